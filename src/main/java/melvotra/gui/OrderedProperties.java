/*
 * Copies a Properties object and hands out its keys in sorted order, so code walking keys() sees
 * them alphabetically rather than in hash order.
 */
package melvotra.gui;

import java.util.Arrays;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

class OrderedProperties extends Properties
{
   private static final long serialVersionUID = 5020980639942066823L;

   public OrderedProperties( Properties toCopy )
   {
      super(toCopy);
      for (Enumeration<Object> e = toCopy.keys(); e.hasMoreElements();)
      {
         // Each key is cast to String, so a non-String key throws ClassCastException.
         String k = (String)e.nextElement();
         put(k, toCopy.get(k));
      }
   }

   @Override
    public Enumeration keys()
   {
      Object[] keys = new Object[this.size()];
      int i = 0;
      for(Enumeration<Object> e = super.keys(); e.hasMoreElements(); i++ )
         keys[i] = e.nextElement();
      // Sorting uses natural ordering, so keys that aren't mutually comparable throw here.
      Arrays.sort(keys);
      Vector<Object> v = new Vector<>(this.size());
      for (i = 0; i < this.size(); i++)
         v.add(keys[i]);
      return v.elements();
   }
}

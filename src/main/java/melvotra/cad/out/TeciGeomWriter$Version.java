/*
 * File format versions; curr is the last constant, V0005, written as 5.
 */
package melvotra.cad.out;

public enum TeciGeomWriter$Version
{
   V0001,
   V0002,
   V0003,
   V0004,
   V0005;

   static TeciGeomWriter$Version curr()
   {
      return values()[values().length - 1];
   }

   public int value()
   {
      return ordinal() + 1;
   }
}

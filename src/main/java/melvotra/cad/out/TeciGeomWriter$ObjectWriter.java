/*
 * Adapts a DataOutput to ObjectOutput so GeomWriter can write through it, leaving writeObject to
 * subclasses.
 */
package melvotra.cad.out;

import java.io.Closeable;
import java.io.DataOutput;
import java.io.Flushable;
import java.io.IOException;
import java.io.ObjectOutput;

import melvotra.io.DataOutputProxy;

abstract class TeciGeomWriter$ObjectWriter extends DataOutputProxy implements ObjectOutput
{
   public TeciGeomWriter$ObjectWriter(DataOutput out)
   {
      super(out);
   }

   @Override
   public void flush() throws IOException
   {
      // Flush and close are passed on only when the wrapped output supports them; otherwise they
      // do nothing.
      if (getOutput() instanceof Flushable)
      {
         ((Flushable)getOutput()).flush();
      }
   }

   @Override
   public void close() throws IOException
   {
      if (getOutput() instanceof Closeable)
      {
         ((Closeable)getOutput()).close();
      }
   }
}

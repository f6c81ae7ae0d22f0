/*
 * Writes material references as int ids taken from a shared material-to-id map, with -1 standing
 * for no material.
 */
package melvotra.cad.out;

import java.io.DataOutput;
import java.io.IOException;
import java.util.Map;

import melvotra.scene3d.geom.IMaterial;

class TeciGeomWriter$MatlRefWriter extends TeciGeomWriter$ObjectWriter
{
   private final Map<IMaterial, Integer> d_matIds;

   public TeciGeomWriter$MatlRefWriter(DataOutput out, Map<IMaterial, Integer> matIds)
   {
      super(out);
      d_matIds = matIds;
   }

   @Override
   public void writeObject(Object obj) throws IOException
   {
      if (obj == null)
      {
         writeInt(-1);
         return;
      }

      // Only IMaterial values with an id already in the map are expected; with assertions off, a
      // missing id would fail when unboxed.
      assert obj instanceof IMaterial;
      IMaterial matl = (IMaterial)obj;

      Integer id = d_matIds.get(matl);
      assert id != null;
      writeInt(id);
   }
}

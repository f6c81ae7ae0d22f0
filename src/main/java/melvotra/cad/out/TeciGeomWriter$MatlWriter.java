/*
 * Writes material parts (attributes, textures, images) for the material table, each preceded by a
 * boolean saying whether a value follows.
 */
package melvotra.cad.out;

import java.io.DataOutput;
import java.io.File;
import java.io.IOException;

import melvotra.image.IImage;
import melvotra.scene3d.GeomWriter;
import melvotra.scene3d.geom.IMatAttrs;
import melvotra.scene3d.geom.Texture;

class TeciGeomWriter$MatlWriter extends TeciGeomWriter$ObjectWriter
{
   private final File d_outDir;

   public TeciGeomWriter$MatlWriter(DataOutput out, File outDir)
   {
      super(out);
      d_outDir = outDir;
   }

   @Override
   public void writeObject(Object obj) throws IOException
   {
      // The flag is written even for null, so a reader sees false and then nothing else.
      writeBoolean(obj != null);
      if (obj == null)
      {
         return;
      }
      if (obj instanceof IMatAttrs)
      {
         GeomWriter.write(this, (IMatAttrs)obj);
      }
      else if (obj instanceof Texture)
      {
         GeomWriter.write(this, (Texture)obj);
      }
      else if (obj instanceof IImage)
      {
         // The image is saved as a separate file in the output directory and only the returned
         // file name goes into the stream; that name can differ from the image's own when a
         // different image with the same name already exists there.
         IImage img = (IImage)obj;
         String aName = new File(img.getFilename()).getName();
         String filename = TeciGeomWriter.writeImage(d_outDir, aName, img);
         TeciGeomWriter.writeString(getOutput(), filename);
      }
      else
      {
         // Any other type is outside what this writer handles.
         assert false;
      }
   }
}

/*
 * Writes a binary scene file: a format version, then background images, then a material table
 * followed by one record per object. Image pixels are not embedded; each image is saved as a file
 * beside the output and referenced by name. writeGeom makes two passes over the objects, first
 * collecting distinct materials to assign ids, then writing each object's record with its
 * materials referred to by those ids. The material and reference writers are thin wrappers over
 * the same stream, so bytes come out in call order.
 */
package melvotra.cad.out;

import java.awt.Color;
import java.io.BufferedOutputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collection;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.vecmath.Matrix4d;

import melvotra.geometry.objs.node.IGeomNode;
import melvotra.image.HashableImage;
import melvotra.image.IImage;
import melvotra.image.Image;
import melvotra.io.FileSystem;
import melvotra.io.IOUtil;
import melvotra.io.streamsrc.IStreamSrc;
import melvotra.scene3d.GeomWriter;
import melvotra.scene3d.geom.DisplayGeom;
import melvotra.scene3d.geom.IMaterial;
import melvotra.scene3d.geom.IPropsSrc;
import melvotra.util.LinkedIdentityHashMap;

public class TeciGeomWriter
{
   private final static Logger LOGGER = Logger.getLogger(TeciGeomWriter.class.getName());

   /**
    * Returns the file name to store in the stream. A new file is written only when none of that
    * name exists, or when the existing one holds a different image; in that case the name becomes
    * hashCode-WxH.png built from the name argument, e.g. name "bg" (hashCode 3141) at 640 by 480
    * gives "3141-640x480.png".
    */
   public static String writeImage(File outDir, String name, IImage image)
   {
      // The first choice of name comes from the image's own file name, not from the name argument.
      String filename = new File(image.getFilename()).getName();

      File imgFile = new File(outDir, filename);
      if (!imgFile.exists())
      {
         LOGGER.log(Level.INFO, String.format("Saving image %s...",  filename));
         image.save(imgFile.getAbsolutePath(), 1);
         LOGGER.log(Level.INFO, "Done");
      }
      else
      {
         if (getWriteAlternateImage(image, imgFile))
         {
            filename = String.format("%d-%dx%d.png", name.hashCode(), image.getWidth(), image.getHeight());
            File imgFileAlt = new File(outDir, filename);
            LOGGER.log(Level.INFO, String.format("A file called \"%s\" already exists! Using alternate name \"%s\"%n", imgFile.getName(), filename));
            image.save(imgFileAlt.getPath(), 1);
         }
      }

      return filename;
   }

   /**
    * Returns false only when the existing file loads and compares equal to the image; a load
    * failure counts as different.
    */
   private static boolean getWriteAlternateImage(IImage image, File imgFile)
   {
      boolean writeAlternate;

      String filename = imgFile.getPath();
      IStreamSrc streamSrc = FileSystem.INSTANCE.getStreamSrc(filename, 3);
      try
      {
         Image img = Image.load(filename, streamSrc);
         HashableImage hashableImg = new HashableImage(img);
         if (!hashableImg.equals(image))
         {
            writeAlternate = true;
         }
         else
         {
            writeAlternate = false;
            LOGGER.log(Level.INFO, String.format("Image \"%s\" already exists and is equal. Write skipped.%n", imgFile.getName()));
         }
      }
      catch (IOException ex)
      {
         LOGGER.log(Level.SEVERE, ex.toString(), ex);

         // if we can't open it then we'll asssume its a different image
         writeAlternate = true;
      }
      return writeAlternate;
   }

   private static void writeBGImages(File outFile, DataOutputStream out, Collection<? extends TeciGeomWriter$BGImage> images) throws IOException
   {
      File outDir = outFile.getParentFile();
      // Layout: the image count, then per image its file name, opacity and the 4x4 transform as 16
      // floats, row by row.
      out.writeInt(images.size());
      for (TeciGeomWriter$BGImage image : images)
      {
         String filename = writeImage(outDir, image.getName(), image.getImage());
         Matrix4d xform = image.getLWXform();
         writeString(out, filename);
         out.writeFloat(image.getOpacity());
         for (int r = 0; r < 4; ++r )
         {
            for (int c = 0; c < 4; ++c )
            {
               out.writeFloat((float)xform.getElement(r, c));
            }
         }
      }
   }

   static void writeString(DataOutput out, String val) throws IOException
   {
      IOUtil.writeUTF8(out, val);
   }

   /**
    * The stream is closed by try-with-resources; IOExceptions pass through unchanged and any other
    * Throwable is wrapped in an IOException.
    */
   public static void writeVis(
      File                                              outFile,
      TeciGeomWriter$Options                            options,
      Collection<? extends TeciGeomWriter$IObject>      objects,
      Collection<? extends TeciGeomWriter$BGImage>      bgImages
      ) throws IOException
   {
      try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(outFile))))
      {
         // Version int first (5 for V0005), then the background images, then the geometry section.
         out.writeInt(TeciGeomWriter$Version.curr().value());

         writeBGImages(outFile, out, bgImages);
         writeGeom(outFile, out, options, objects);
      }
      catch (IOException ex)
      {
         throw ex;
      }
      catch (Throwable ex)
      {
         throw new IOException(ex);
      }
   }

   private static void writeGeom(File outFile, DataOutputStream out, TeciGeomWriter$Options options, Collection<? extends TeciGeomWriter$IObject> objects) throws IOException
   {
      // First pass: skip groups and give each distinct material, compared by identity, an id equal
      // to the map size at insertion, so the first three distinct materials get 0, 1 and 2.
      out.writeInt(GeomWriter.CURR_VERSION);
      Map<IMaterial, Integer> materials = new LinkedIdentityHashMap<>();
      Map<TeciGeomWriter$IObject, DisplayGeom> geoms = new IdentityHashMap<>();
      for (TeciGeomWriter$IObject obj : objects)
      {
         if (obj.getType() == TeciGeomWriter$Type.GROUP)
         {
            continue;
         }

         // The display geometry is cached per object so the second pass writes the same
         // DisplayGeom instance that was scanned here.
         DisplayGeom geom = geoms.computeIfAbsent(obj, TeciGeomWriter$IObject::getDisplay);
         IGeomNode gn = geom.node;
         IPropsSrc ps = geom.props;

         for (int iPS = 0, cPS = gn.getNumPrims(7); iPS < cPS; ++iPS)
         {
            IMaterial matl = ps.get(iPS).getMaterial();
            // Null materials get no id; a material already seen keeps its first id.
            if (matl != null && materials.get(matl) == null)
            {
               materials.put(matl, materials.size());
            }
         }
      }

      File outDir = outFile.getParentFile();

      // Pending buffered bytes are flushed before the material table is written through the
      // wrapper.
      out.flush();
      TeciGeomWriter$MatlWriter projOut = new TeciGeomWriter$MatlWriter(out, outDir);
      projOut.writeInt(materials.size());
      // The table is written in the map's key order, which must match the ids handed out above for
      // references to resolve to the right material.
      for (IMaterial m : materials.keySet())
      {
         GeomWriter.write(projOut, m);
      }
      projOut.flush();

      out.flush();
      TeciGeomWriter$MatlRefWriter refOut = new TeciGeomWriter$MatlRefWriter(out, materials);
      // The count covers all objects, groups included, although groups carry no geometry.
      refOut.writeInt(objects.size());
      for (TeciGeomWriter$IObject obj : objects)
      {
         DisplayGeom geom = geoms.computeIfAbsent(obj, TeciGeomWriter$IObject::getDisplay);
         // Per object: type ordinal, id, parent id, name, count and list of FDS rep ids, then
         // geometry for every type except GROUP.
         refOut.writeInt(obj.getType().ordinal());
         refOut.writeLong(obj.getId());
         refOut.writeLong(obj.getParentId());
         writeString(refOut, obj.getName());
         Collection<Integer> fdsRepIds = obj.getFDSRepIds();
         refOut.writeInt(fdsRepIds.size());
         for (Integer fdsRepId : fdsRepIds)
         {
            refOut.writeInt(fdsRepId);
         }
         if (obj.getType() != TeciGeomWriter$Type.GROUP)
         {
            GeomWriter.write(refOut, geom.node, geom.props, options.displayEdgeError, options.displayFaceError);
         }
      }
      // Only flushed, not closed, so the outer stream stays open until writeVis closes it.
      refOut.flush();
   }

   private static void writeColor(DataOutput out, Color color) throws IOException
   {
      // Writes four bytes in red, green, blue, alpha order.
      out.writeByte(color.getRed());
      out.writeByte(color.getGreen());
      out.writeByte(color.getBlue());
      out.writeByte(color.getAlpha());
   }
}

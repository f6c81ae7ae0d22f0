/*
 * Writes an imported textured box and a background image through TeciGeomWriter.writeVis and reads
 * the file back. The header is read with DataInputStream in write order: background count, image
 * name, opacity, matrix, geometry version and material table. Object records are then found as
 * byte patterns, whose order shows the material table comes before the objects. A final check
 * covers writeImage's fallback file name when a different picture already holds the texture's
 * name.
 */
package melvotra.cad.out;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;
import javax.vecmath.Matrix4d;

import org.jscience.physics.units.SI;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import melvotra.cad.in.CadFiles;
import melvotra.cad.in.CadImporter;
import melvotra.cad.in.IGeomImportSession$Node;
import melvotra.image.IImage;
import melvotra.scene3d.GeomWriter;
import melvotra.scene3d.geom.DisplayGeom;
import melvotra.scene3d.geom.MatChannel;
import melvotra.util.PropertySet;

class TeciGeomWriterTest {

    /**
     * Reads a string as writeVis stores it: an int byte count followed by that many UTF-8 bytes.
     */
    private static String readString(DataInputStream in) throws IOException {
        byte[] b = new byte[in.readInt()];
        in.readFully(b);
        return new String(b, StandardCharsets.UTF_8);
    }

    /** An imported textured box under a group, over a background image, read back from the bytes. */
    @Test
    void writeVisWritesModelWithMaterialsAndBackgroundImages(@TempDir File dir) throws Exception {
        CadFiles.Callback cb = new CadFiles.Callback(dir);
        List<IGeomImportSession$Node> nodes;
        try (CadImporter imp = CadFiles.open(CadFiles.obj(dir))) {
            nodes = CadFiles.importAll(imp, new PropertySet(), cb, SI.METER);
        }
        DisplayGeom box = nodes.get(0).dg;
        IImage tex = cb.made.stream().map(m -> m.getAttributes().getTexture(MatChannel.DIFFUSE))
                .filter(t -> t != null).findFirst().get().image;
        // The rows scale x and y by 2 and translate by (5, 6, 7); the header check expects these
        // values at row-major positions 3, 5 and 11.
        Matrix4d place = new Matrix4d(2, 0, 0, 5, 0, 2, 0, 6, 0, 0, 1, 7, 0, 0, 0, 1);
        TeciGeomWriter$BGImage bg = new TeciGeomWriter$BGImage() {
            public Matrix4d getLWXform() { return place; }
            public float getOpacity() { return 0.5f; }
            public String getName() { return "plan"; }
            public IImage getImage() { return tex; }
        };
        File out = new File(dir, "vis");
        out.mkdir();
        File vis = new File(out, "model.vis");
        // Box is given the OBJ import's DisplayGeom, so its materials and texture come from that
        // import.
        TeciGeomWriter.writeVis(vis, new TeciGeomWriter$Options(0.01, 0.02), List.of(
                new TeciGeomWriter$DefaultObj(TeciGeomWriter$Type.GROUP, "Model", null, List.of(), 1, -1),
                new TeciGeomWriter$DefaultObj(TeciGeomWriter$Type.GENERIC, "Box", box, Collections.singleton(7), 2, 1)),
                List.of(bg));

        // the texture is saved beside the model
        assertTrue(new File(out, "tex.png").isFile());
        byte[] bytes = Files.readAllBytes(vis.toPath());
        try (DataInputStream in = new DataInputStream(new FileInputStream(vis))) {
            assertEquals(5, in.readInt());
            // One background image was passed, and its file name, opacity and 16 matrix floats
            // follow.
            assertEquals(1, in.readInt());
            assertEquals("tex.png", readString(in));
            assertEquals(0.5f, in.readFloat());
            float[] m = new float[16];
            for (int i = 0; i < 16; i++) {
                m[i] = in.readFloat();
            }
            assertEquals(5f, m[3]);
            assertEquals(7f, m[11]);
            assertEquals(2f, m[5]);
            assertEquals(GeomWriter.CURR_VERSION, in.readInt());
            // the box's two materials, the textured one naming its image
            assertEquals(2, in.readInt());
            assertTrue(in.readBoolean());
        }
        // ISO-8859-1 maps each byte to one char, so byte patterns can be searched with indexOf.
        String text = new String(bytes, StandardCharsets.ISO_8859_1);
        int group = text.indexOf("\0\0\0\4\0\0\0\0\0\0\0\1\u00ff\u00ff\u00ff\u00ff\u00ff\u00ff\u00ff\u00ff\0\0\0\5Model\0\0\0\0");
        // The search starts at offset 100 so it skips the background image's tex.png in the header
        // and finds the material table's entry.
        assertTrue(group > text.indexOf("\0\0\0\7tex.png", 100), "material table before the objects");
        // The Box record must follow the group record.
        assertTrue(text.indexOf("\0\0\0\3\0\0\0\0\0\0\0\2\0\0\0\0\0\0\0\1\0\0\0\3Box\0\0\0\1\0\0\0\7", group) > group);

        // another picture already saved as tex.png is kept, and the image is saved under another name
        File other = new File(dir, "other");
        other.mkdir();
        // A different 3×2 picture already holds tex.png in this folder, so writeImage must not
        // overwrite it.
        ImageIO.write(new BufferedImage(3, 2, BufferedImage.TYPE_INT_RGB), "png", new File(other, "tex.png"));
        // The fallback name is the name's hashCode followed by the image's width and height.
        String alt = String.format("%d-%dx%d.png", "plan".hashCode(), tex.getWidth(), tex.getHeight());
        assertEquals(alt, TeciGeomWriter.writeImage(other, "plan", tex));
        assertTrue(new File(other, alt).isFile());
    }
}

/*
 * Writes tiny OBJ, DXF, FBX and glTF files, with known objects, layers, units and materials, into
 * a test folder, and drives CadImporter over them the way the import wizard does. A test opens a
 * file with open, then passes that importer to importAll with a fresh PropertySet and a Callback
 * for the folder. It reads back the finalized nodes, for example as names. Callback keeps every
 * material it makes, in call order, so tests can count and inspect them. Loading the class first
 * loads the native library, and class initialisation fails where that library cannot be found.
 */
package melvotra.cad.in;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

import org.jscience.physics.units.Unit;

import melvotra.scene3d.geom.IMatAttrs;
import melvotra.scene3d.geom.IMaterial;
import melvotra.util.PropertySet;
import melvotra.util.TaskProgress;

/** Small CAD files that the tests write at run time, and the importer set-up they share. */
public final class CadFiles {
    private CadFiles() {}

    static {
        // the native bridge, as the program's start loads it
        System.loadLibrary("nb3d");
    }

    static File write(File dir, String name, String text) throws IOException {
        // Replaces any file of that name; Files.writeString writes the text as UTF-8.
        File f = new File(dir, name);
        Files.writeString(f.toPath(), text);
        return f;
    }

    static byte[] png(Color c) throws IOException {
        // A 4 by 4 RGB image in one colour, pixel i at column i % 4 and row i / 4, returned as PNG
        // bytes.
        BufferedImage img = new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB);
        for (int i = 0; i < 16; i++) {
            img.setRGB(i % 4, i / 4, c.getRGB());
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    /** Object "Box": two faces in material red, four in material tex (green tex.png); "Mixed": a face and a line. */
    public static File obj(File dir) throws IOException {
        // The image sits beside the MTL file, which names it by relative path in map_Kd.
        Files.write(new File(dir, "tex.png").toPath(), png(Color.GREEN));
        write(dir, "cube.mtl", "newmtl red\nKd 1 0 0\nnewmtl tex\nKd 1 1 1\nmap_Kd tex.png\n");
        // OBJ indices are 1-based and run on across objects: Box's corners are 1 to 8, so Mixed's
        // three vertices are 9 to 11, giving the face f 9 10 11 and the line l 9 11, without
        // texture indices.
        return write(dir, "cube.obj", "mtllib cube.mtl\no Box\n"
                + "v 0 0 0\nv 1 0 0\nv 1 1 0\nv 0 1 0\nv 0 0 1\nv 1 0 1\nv 1 1 1\nv 0 1 1\n"
                + "vt 0 0\nvt 1 0\nvt 1 1\nvt 0 1\nusemtl red\nf 1/1 4/4 3/3 2/2\nf 5/1 6/2 7/3 8/4\n"
                + "usemtl tex\nf 1/1 2/2 6/3 5/4\nf 2/1 3/2 7/3 6/4\nf 3/1 4/2 8/3 7/4\nf 4/1 1/2 5/3 8/4\n"
                + "o Mixed\nv 3 0 0\nv 4 0 0\nv 4 1 0\nusemtl red\nf 9 10 11\nl 9 11\n");
    }

    /** Millimetres; layer Walls: two vertical faces, Floor: one face, Grid: one line. */
    public static File dxf(File dir) throws IOException {
        // The header sets $INSUNITS; since the file is in millimetres, 1000 below is a one-metre
        // edge.
        StringBuilder b = new StringBuilder("0\nSECTION\n2\nHEADER\n9\n$INSUNITS\n70\n4\n0\nENDSEC\n0\nSECTION\n2\nENTITIES\n");
        // Each 3DFACE takes four corners, twelve numbers; the LINE takes two points.
        entity(b, "3DFACE", "Walls", 0, 0, 0, 1000, 0, 0, 1000, 0, 1000, 0, 0, 1000);
        entity(b, "3DFACE", "Walls", 1000, 0, 0, 1000, 1000, 0, 1000, 1000, 1000, 1000, 0, 1000);
        entity(b, "3DFACE", "Floor", 0, 0, 0, 1000, 0, 0, 1000, 1000, 0, 0, 1000, 0);
        entity(b, "LINE", "Grid", 0, 0, 0, 5000, 0, 0);
        return write(dir, "plan.dxf", b.append("0\nENDSEC\n0\nEOF\n").toString());
    }

    private static void entity(StringBuilder b, String type, String layer, double... xyz) {
        // Code 0 opens the entity and code 8 gives its layer.
        b.append("0\n").append(type).append("\n8\n").append(layer).append('\n');
        for (int i = 0; i < xyz.length; i++) {
            // Coordinate codes come from i: the first point's x, y and z get 10, 20 and 30, the
            // second's 11, 21 and 31, and so on; i = 4 is the second point's y, 10 * 2 + 1 = 21.
            b.append(10 * (i % 3 + 1) + i / 3).append('\n').append(xyz[i]).append('\n');
        }
    }

    /**
     * An ASCII FBX in inches by the given creator: model "Box" at (1,2,3) holding a square whose
     * material has the given name and specular colour; with two materials a second square uses an
     * identical copy named name2.
     */
    public static File fbx(File dir, String fileName, String creator, String name, String name2, double[] spec) throws IOException {
        // Three comma-separated numbers, so spec needs at least three entries.
        String s = spec[0] + "," + spec[1] + "," + spec[2];
        // The creator is written between quotes as given, so it must not contain a quote itself.
        StringBuilder b = new StringBuilder("; FBX 7.4.0 project file\nFBXHeaderExtension: {\n FBXHeaderVersion: 1003\n FBXVersion: 7400\n Creator: \"")
                .append(creator).append("\"\n}\nGlobalSettings: {\n Version: 1000\n Properties70: {\n  P: \"UnitScaleFactor\", \"double\", \"Number\", \"\",2.54\n }\n}\nObjects: {\n");
        // Ids: geometry 100, model 200, material 300; the second square uses 101, 201 and 301.
        geometry(b, 100, "0,0,0,1,0,0,1,1,0,0,1,0");
        b.append(" Model: 200, \"Model::Box\", \"Mesh\" {\n  Version: 232\n  Properties70: {\n   P: \"Lcl Translation\", \"Lcl Translation\", \"\", \"A\",1,2,3\n  }\n }\n");
        material(b, 300, name, s);
        // Model 200 is tied to the root 0, and geometry 100 and material 300 are tied to model
        // 200.
        String conn = " C: \"OO\",200,0\n C: \"OO\",100,200\n C: \"OO\",300,200\n";
        // Without name2, only the first model is written.
        if (name2 != null) {
            geometry(b, 101, "2,0,0,3,0,0,3,1,0,2,1,0");
            // Box2 has no translation of its own.
            b.append(" Model: 201, \"Model::Box2\", \"Mesh\" {\n  Version: 232\n }\n");
            // The same diffuse and specular values as the first material; only the name differs.
            material(b, 301, name2, s);
            conn += " C: \"OO\",201,0\n C: \"OO\",101,201\n C: \"OO\",301,201\n";
        }
        return write(dir, fileName, b.append("}\nConnections: {\n").append(conn).append("}\n").toString());
    }

    private static void geometry(StringBuilder b, int id, String verts) {
        // PolygonVertexIndex 0,1,2,-4 is one quad: FBX writes a polygon's last index i as -(i +
        // 1), so -4 is vertex 3; AllSame with index 0 gives every polygon the model's first
        // material.
        b.append(" Geometry: ").append(id).append(", \"Geometry::Sq\", \"Mesh\" {\n  Vertices: *12 {\n   a: ").append(verts)
                .append("\n  }\n  PolygonVertexIndex: *4 {\n   a: 0,1,2,-4\n  }\n  GeometryVersion: 124\n")
                .append("  LayerElementMaterial: 0 {\n   Version: 101\n   MappingInformationType: \"AllSame\"\n   ReferenceInformationType: \"IndexToDirect\"\n   Materials: *1 {\n    a: 0\n   }\n  }\n")
                .append("  Layer: 0 {\n   Version: 100\n   LayerElement: {\n    Type: \"LayerElementMaterial\"\n    TypedIndex: 0\n   }\n  }\n }\n");
    }

    private static void material(StringBuilder b, int id, String name, String spec) {
        // Diffuse is always mid grey; only the name and the specular colour vary.
        b.append(" Material: ").append(id).append(", \"Material::").append(name).append("\", \"\" {\n  Version: 102\n  ShadingModel: \"phong\"\n  Properties70: {\n")
                .append("   P: \"DiffuseColor\", \"Color\", \"\", \"A\",0.5,0.5,0.5\n   P: \"SpecularColor\", \"Color\", \"\", \"A\",").append(spec).append("\n  }\n }\n");
    }

    /**
     * A glTF scene: node "Panel" at (0,0,2) with a unit square (texture: an embedded red image,
     * mirrored in u, clamped in v) and its child "Copy" at (3,0,0) showing the same mesh.
     */
    public static File gltf(File dir) throws IOException {
        // 92 bytes: four positions (48 bytes), four texture coordinates (32 bytes) and six indices
        // (12 bytes), matching the three bufferViews at offsets 0, 48 and 80.
        ByteBuffer buf = ByteBuffer.allocate(92).order(ByteOrder.LITTLE_ENDIAN);
        // Twelve floats for the corners (0,0,0), (1,0,0), (1,1,0) and (0,1,0), then eight for
        // their uv pairs.
        for (float v : new float[] {0, 0, 0, 1, 0, 0, 1, 1, 0, 0, 1, 0, 0, 0, 1, 0, 1, 1, 0, 1}) {
            buf.putFloat(v);
        }
        // The two triangles 0 1 2 and 0 2 3 cover the square.
        for (short i : new short[] {0, 1, 2, 0, 2, 3}) {
            buf.putShort(i);
        }
        String data = "data:application/octet-stream;base64," + Base64.getEncoder().encodeToString(buf.array());
        // The texture is embedded too, as a 4 by 4 red PNG.
        String image = "data:image/png;base64," + Base64.getEncoder().encodeToString(png(Color.RED));
        // Copy is Panel's child, so its (3, 0, 0) is relative to Panel's (0, 0, 2).
        return write(dir, "panel.gltf", "{\"asset\":{\"version\":\"2.0\"},\"scene\":0,\"scenes\":[{\"nodes\":[0]}],"
                + "\"nodes\":[{\"name\":\"Panel\",\"translation\":[0,0,2],\"mesh\":0,\"children\":[1]},{\"name\":\"Copy\",\"translation\":[3,0,0],\"mesh\":0}],"
                + "\"meshes\":[{\"primitives\":[{\"attributes\":{\"POSITION\":0,\"TEXCOORD_0\":1},\"indices\":2,\"material\":0}]}],"
                + "\"materials\":[{\"name\":\"Painted\",\"pbrMetallicRoughness\":{\"baseColorFactor\":[1,0.5,0.5,1],\"metallicFactor\":0.25,\"roughnessFactor\":0.75,\"baseColorTexture\":{\"index\":0}}}],"
                + "\"textures\":[{\"source\":0,\"sampler\":0}],\"samplers\":[{\"wrapS\":33648,\"wrapT\":33071}],"
                + "\"images\":[{\"uri\":\"" + image + "\"}],\"buffers\":[{\"byteLength\":92,\"uri\":\"" + data + "\"}],"
                + "\"bufferViews\":[{\"buffer\":0,\"byteOffset\":0,\"byteLength\":48},{\"buffer\":0,\"byteOffset\":48,\"byteLength\":32},{\"buffer\":0,\"byteOffset\":80,\"byteLength\":12}],"
                + "\"accessors\":[{\"bufferView\":0,\"componentType\":5126,\"count\":4,\"type\":\"VEC3\",\"min\":[0,0,0],\"max\":[1,1,0]},"
                + "{\"bufferView\":1,\"componentType\":5126,\"count\":4,\"type\":\"VEC2\"},{\"bufferView\":2,\"componentType\":5123,\"count\":6,\"type\":\"SCALAR\"}]}");
    }

    /** Resolves files beside the imported one and makes a material of each attribute set. */
    public static final class Callback extends GeomImportSession$ACallback {
        /**
         * Every material createMaterial returned, in call order.
         */
        public final List<IMaterial> made = new ArrayList<>();

        public Callback(File dir) {
            super(dir);
        }

        @Override
        public IMaterial createMaterial(GeomImportSession$Material gim, IMatAttrs attrs) {
            // The IMaterial is a lambda that returns the import's attributes unchanged.
            IMaterial m = () -> attrs;
            made.add(m);
            return m;
        }
    }

    /**
     * Imports as the wizard's open and analysis steps do; a unit, when given, is the one the user
     * picks on the units card.
     */
    public static List<IGeomImportSession$Node> importAll(CadImporter imp, PropertySet props, Callback cb, Unit unit) throws Exception {
        // Properties are initialised first; a given unit is set after that and before the session
        // is created from them.
        imp.initProperties(props, true);
        if (unit != null) {
            props.set(IGeomImportSession.SRC_LENGTH_UNIT, unit);
        }
        // The session is created from the props, then setProperties, then importCad fills the
        // session.
        IGeomImportSession session = imp.createCompatibleGeomTarget(cb, props);
        imp.setProperties(props);
        imp.importCad(new TaskProgress(), session);
        // finalizeGeom's nodes are copied into a new list, so tests can index into them.
        return new ArrayList<>(session.finalizeGeom());
    }

    public static List<String> names(Collection<IGeomImportSession$Node> nodes) {
        // Names in the collection's iteration order; a null name stays null in the list.
        return nodes.stream().map(n -> n.name).collect(Collectors.toList());
    }

    /** Opens the file in a new importer, as the wizard's open step does. */
    public static CadImporter open(File f) throws IOException {
        CadImporter imp = new CadImporter();
        // A new importer on each call, so separate tests share no open file.
        imp.openCad(new TaskProgress(), f.getPath());
        return imp;
    }
}

/*
 * Part of the CAD import stand-in (see CadReader): reads DXF, FBX, OBJ, DAE, IFC and the other
 * formats assimp knows through lwjgl-assimp and drives IImportSession from the scene it loads.
 */
package melvotra.stub.cad;

import static melvotra.cad.in.CadImporter.TYPE_FBX;
import static melvotra.cad.in.CadImporter.TYPE_IFC;
import static melvotra.cad.in.CadImporter.TYPE_TEIGHA;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.lwjgl.assimp.AIColor4D;
import org.lwjgl.assimp.AIFace;
import org.lwjgl.assimp.AIMaterial;
import org.lwjgl.assimp.AIMatrix4x4;
import org.lwjgl.assimp.AIMesh;
import org.lwjgl.assimp.AIMetaData;
import org.lwjgl.assimp.AIMetaDataEntry;
import org.lwjgl.assimp.AINode;
import org.lwjgl.assimp.AIScene;
import org.lwjgl.assimp.AIString;
import org.lwjgl.assimp.AITexture;
import org.lwjgl.assimp.AIVector3D;
import org.lwjgl.assimp.Assimp;
import org.lwjgl.system.MemoryUtil;

import melvotra.cad.in.CadImporter.Exporter;
import melvotra.cad.in.IImportSession;
import melvotra.cad.in.IImportSession.MatlChannel;

final class AssimpReader extends CadReader {
    /** assimp texture types and the channels they feed. */
    private static final Object[] TEXTURES = {
        Assimp.aiTextureType_DIFFUSE, MatlChannel.DIFFUSE, Assimp.aiTextureType_BASE_COLOR, MatlChannel.DIFFUSE,
        Assimp.aiTextureType_AMBIENT, MatlChannel.AMBIENT, Assimp.aiTextureType_SPECULAR, MatlChannel.SPECULAR,
        Assimp.aiTextureType_SHININESS, MatlChannel.SHININESS, Assimp.aiTextureType_EMISSIVE, MatlChannel.ILLUMINATION,
        Assimp.aiTextureType_OPACITY, MatlChannel.TRANSPARENCY, Assimp.aiTextureType_HEIGHT, MatlChannel.BUMP,
        Assimp.aiTextureType_NORMALS, MatlChannel.NORMAL, Assimp.aiTextureType_REFLECTION, MatlChannel.REFLECTION,
        Assimp.aiTextureType_DISPLACEMENT, MatlChannel.DISPLACEMENT, Assimp.aiTextureType_METALNESS, MatlChannel.METALLIC,
        Assimp.aiTextureType_DIFFUSE_ROUGHNESS, MatlChannel.ROUGHNESS, Assimp.aiTextureType_LIGHTMAP, MatlChannel.AMBIENT_OCCLUSION,
    };
    /** FBX unit scale factors (centimetres per unit) and their unit codes. */
    private static final double[][] FBX_UNITS = {
        {2.54, 1}, {30.48, 2}, {160934.4, 3}, {0.1, 4}, {1, 5}, {100, 6}, {100000, 7}, {91.44, 10},
    };

    private final AIScene d_scene;

    AssimpReader(java.io.File f, int type) throws IOException {
        super(f, type);
        d_scene = Assimp.aiImportFile(f.getPath(), Assimp.aiProcess_JoinIdenticalVertices);
        if (d_scene == null) {
            throw new IOException(Assimp.aiGetErrorString());
        }
    }

    @Override
    void close() {
        Assimp.aiReleaseImport(d_scene);
    }

    /** assimp makes every scene Y-up, FBX files excepted, which keep the axes they declare. */
    private double[] top() {
        boolean zUp = type == TYPE_FBX && "2".equals(meta("UpAxis"));
        return mul(zUp ? IDENTITY : Y_UP_TO_Z_UP, matrix(d_scene.mRootNode().mTransformation()));
    }

    @Override
    void drive(IImportSession s) {
        for (int i = 0; i < d_scene.mNumTextures(); i++) {
            AITexture t = AITexture.create(d_scene.mTextures().get(i));
            if (t.mHeight() == 0) {
                s.registerImageData("*" + i, t.pcDataCompressed());
            }
        }
        for (int i = 0; i < d_scene.mNumMaterials(); i++) {
            material(s, i, AIMaterial.create(d_scene.mMaterials().get(i)));
        }
        AINode root = d_scene.mRootNode();
        s.pushModelTransform(top());
        if (root.mNumMeshes() > 0) {
            beginNode(s, IDENTITY, root.mName().dataString(), new IImportSession.NodeProps());
            meshes(s, root);
            endNode(s);
        }
        for (int i = 0; i < root.mNumChildren(); i++) {
            AINode child = AINode.create(root.mChildren().get(i));
            node(s, child, child.mName().dataString());
        }
        s.popModelTransform();
    }

    /** DXF layers are the top nodes; IFC nodes are named by their entity first ("IfcWall_..."). */
    private void node(IImportSession s, AINode n, String layer) {
        String name = n.mName().dataString();
        IImportSession.NodeProps props = new IImportSession.NodeProps();
        if (type == TYPE_TEIGHA) {
            props.layer = layer;
        }
        if (type == TYPE_IFC && name.startsWith("Ifc")) {
            props.nodeType = name.split("_")[0];
            props.bimType = s.findBIMType(props.nodeType);
        }
        beginNode(s, matrix(n.mTransformation()), name, props);
        meshes(s, n);
        for (int i = 0; i < n.mNumChildren(); i++) {
            node(s, AINode.create(n.mChildren().get(i)), layer);
        }
        endNode(s);
    }

    private void meshes(IImportSession s, AINode n) {
        for (int k = 0; k < n.mNumMeshes(); k++) {
            int index = n.mMeshes().get(k);
            geom(s, index, x -> mesh(x, AIMesh.create(d_scene.mMeshes().get(index))));
        }
    }

    private static void mesh(IImportSession s, AIMesh m) {
        double[] coords = coords(m);
        if (m.mColors(0) != null) {
            AIColor4D c = m.mColors(0).get(0);
            s.setCurrentColor(byteOf(c.r()), byteOf(c.g()), byteOf(c.b()), 255);
        }
        List<Integer> faces = new ArrayList<>();
        for (int f = 0; f < m.mNumFaces(); f++) {
            AIFace face = m.mFaces().get(f);
            int n = face.mNumIndices();
            if (n == 2) {
                int a = face.mIndices().get(0) * 3, b = face.mIndices().get(1) * 3;
                s.polylineOut(new double[] {coords[a], coords[a + 1], coords[a + 2], coords[b], coords[b + 1], coords[b + 2]});
            } else if (n > 2) {
                faces.add(n);
                for (int k = 0; k < n; k++) {
                    faces.add(face.mIndices().get(k));
                }
            }
        }
        if (faces.isEmpty()) {
            return;
        }
        List<double[]> uvSets = new ArrayList<>();
        for (int c = 0; c < Assimp.AI_MAX_NUMBER_OF_TEXTURECOORDS && m.mTextureCoords(c) != null; c++) {
            AIVector3D.Buffer t = m.mTextureCoords(c);
            double[] uv = new double[m.mNumVertices() * 2];
            for (int v = 0; v < m.mNumVertices(); v++) {
                uv[v * 2] = t.get(v).x();
                uv[v * 2 + 1] = t.get(v).y();
            }
            uvSets.add(uv);
        }
        double[] normals = m.mNormals() != null ? vectors(m.mNormals(), m.mNumVertices()) : null;
        shell(s, coords, faces.stream().mapToInt(Integer::intValue).toArray(), normals, uvSets, m.mMaterialIndex());
    }

    private static int byteOf(float v) {
        return Math.round(Math.max(0, Math.min(1, v)) * 255);
    }

    private static double[] coords(AIMesh m) {
        return vectors(m.mVertices(), m.mNumVertices());
    }

    private static double[] vectors(AIVector3D.Buffer b, int n) {
        double[] d = new double[n * 3];
        for (int i = 0; i < n; i++) {
            d[i * 3] = b.get(i).x();
            d[i * 3 + 1] = b.get(i).y();
            d[i * 3 + 2] = b.get(i).z();
        }
        return d;
    }

    private static double[] matrix(AIMatrix4x4 m) {
        return new double[] {m.a1(), m.a2(), m.a3(), m.a4(), m.b1(), m.b2(), m.b3(), m.b4(),
                m.c1(), m.c2(), m.c3(), m.c4(), m.d1(), m.d2(), m.d3(), m.d4()};
    }

    private static void material(IImportSession s, int id, AIMaterial mat) {
        AIString name = AIString.create();
        Assimp.aiGetMaterialString(mat, Assimp.AI_MATKEY_NAME, 0, 0, name);
        int[] twoSided = {0};
        Assimp.aiGetMaterialIntegerArray(mat, Assimp.AI_MATKEY_TWOSIDED, 0, 0, twoSided, null);
        s.beginMaterial(id, name.dataString(), twoSided[0] != 0);
        color(s, mat, Assimp.AI_MATKEY_COLOR_AMBIENT, MatlChannel.AMBIENT);
        color(s, mat, Assimp.AI_MATKEY_COLOR_DIFFUSE, MatlChannel.DIFFUSE);
        color(s, mat, Assimp.AI_MATKEY_COLOR_SPECULAR, MatlChannel.SPECULAR);
        color(s, mat, Assimp.AI_MATKEY_COLOR_EMISSIVE, MatlChannel.ILLUMINATION);
        color(s, mat, Assimp.AI_MATKEY_COLOR_REFLECTIVE, MatlChannel.REFLECTION);
        float[] v = {0};
        if (Assimp.aiGetMaterialFloatArray(mat, Assimp.AI_MATKEY_SHININESS, 0, 0, v, null) == Assimp.aiReturn_SUCCESS) {
            s.setMatlChnlColor(MatlChannel.SHININESS.ordinal(), v[0], v[0], v[0]);
        }
        if (Assimp.aiGetMaterialFloatArray(mat, Assimp.AI_MATKEY_OPACITY, 0, 0, v, null) == Assimp.aiReturn_SUCCESS) {
            s.setMatlChnlParams(MatlChannel.TRANSPARENCY.ordinal(), 1 - v[0], 0, 0);
        }
        for (int i = 0; i < TEXTURES.length; i += 2) {
            AIString path = AIString.create();
            int[] uvIndex = {0}, mapMode = {0, 0, 0};
            float[] blend = {1};
            if (Assimp.aiGetMaterialTexture(mat, (Integer) TEXTURES[i], 0, path, null, uvIndex, blend, null, mapMode, null) == Assimp.aiReturn_SUCCESS) {
                s.setMatlChnlMap(((MatlChannel) TEXTURES[i + 1]).ordinal(), blend[0], tiling(mapMode[0]), tiling(mapMode[1]),
                        path.dataString(), uvSetName(uvIndex[0]), -1);
            }
        }
        s.endMaterial();
    }

    private static void color(IImportSession s, AIMaterial mat, String key, MatlChannel chnl) {
        AIColor4D c = AIColor4D.create();
        if (Assimp.aiGetMaterialColor(mat, key, 0, 0, c) == Assimp.aiReturn_SUCCESS) {
            s.setMatlChnlColor(chnl.ordinal(), c.r(), c.g(), c.b());
        }
    }

    /** assimp's wrap, clamp, mirror and decal as the session's tiling codes 1 to 4. */
    private static int tiling(int mapMode) {
        switch (mapMode) {
            case Assimp.aiTextureMapMode_Clamp: return 3;
            case Assimp.aiTextureMapMode_Mirror: return 4;
            case Assimp.aiTextureMapMode_Decal: return 2;
            default: return 1;
        }
    }

    @Override
    int countNodes() {
        AINode root = d_scene.mRootNode();
        return count(root) - (root.mNumMeshes() > 0 ? 0 : 1);
    }

    private static int count(AINode n) {
        int c = 1;
        for (int i = 0; i < n.mNumChildren(); i++) {
            c += count(AINode.create(n.mChildren().get(i)));
        }
        return c;
    }

    @Override
    double[] bounds() {
        double[] b = emptyBounds();
        grow(b, top(), d_scene.mRootNode(), true);
        return b;
    }

    private void grow(double[] b, double[] xform, AINode n, boolean root) {
        double[] m = root ? xform : mul(xform, matrix(n.mTransformation()));
        for (int k = 0; k < n.mNumMeshes(); k++) {
            grow(b, m, coords(AIMesh.create(d_scene.mMeshes().get(n.mMeshes().get(k)))));
        }
        for (int i = 0; i < n.mNumChildren(); i++) {
            grow(b, m, AINode.create(n.mChildren().get(i)), false);
        }
    }

    /** DXF: the drawing's $INSUNITS; FBX: its unit scale factor; DAE and IFC: assimp scales to metres. */
    @Override
    int lengthUnit() {
        switch (type) {
            case TYPE_TEIGHA:
                try {
                    List<String> lines = Files.readAllLines(file.toPath(), StandardCharsets.ISO_8859_1);
                    for (int i = 0; i + 2 < lines.size(); i++) {
                        if (lines.get(i).trim().equals("$INSUNITS")) {
                            return Integer.parseInt(lines.get(i + 2).trim());
                        }
                    }
                } catch (IOException | NumberFormatException ex) {
                    // unitless
                }
                return UNITLESS;
            case TYPE_IFC:
                return METRE;
            default:
                String scale = meta("UnitScaleFactor");
                if (scale != null) {
                    for (double[] u : FBX_UNITS) {
                        if (Math.abs(Double.parseDouble(scale) / u[0] - 1) < 1e-6) {
                            return (int) u[1];
                        }
                    }
                }
                return "Collada Importer".equals(meta("SourceAsset_Format")) ? METRE : UNITLESS;
        }
    }

    @Override
    int detectExporter() {
        String generator = String.valueOf(meta("SourceAsset_Generator")).toLowerCase();
        return (generator.contains("unreal") ? Exporter.UNREAL_ENGINE : generator.contains("simlab") ? Exporter.SIMLAB
                : Exporter.UNKNOWN).ordinal();
    }

    /** A scene metadata value as text, or null when the scene has none under that key. */
    private String meta(String key) {
        AIMetaData md = d_scene.mMetaData();
        for (int i = 0; md != null && i < md.mNumProperties(); i++) {
            if (key.equals(md.mKeys().get(i).dataString())) {
                AIMetaDataEntry e = md.mValues().get(i);
                switch (e.mType()) {
                    case Assimp.AI_AISTRING: return AIString.create(MemoryUtil.memAddress(e.mData(AIString.SIZEOF))).dataString();
                    case Assimp.AI_INT32: return String.valueOf(e.mData(4).getInt(0));
                    case Assimp.AI_FLOAT: return String.valueOf(e.mData(4).getFloat(0));
                    case Assimp.AI_DOUBLE: return String.valueOf(e.mData(8).getDouble(0));
                    default: return null;
                }
            }
        }
        return null;
    }
}

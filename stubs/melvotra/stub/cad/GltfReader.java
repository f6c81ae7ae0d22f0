/*
 * Part of the CAD import stand-in (see CadReader): reads glTF and GLB files through jgltf-model and
 * drives IImportSession from the model.
 */
package melvotra.stub.cad;

import static de.javagl.jgltf.model.GltfConstants.GL_CLAMP_TO_EDGE;
import static de.javagl.jgltf.model.GltfConstants.GL_LINES;
import static de.javagl.jgltf.model.GltfConstants.GL_LINE_LOOP;
import static de.javagl.jgltf.model.GltfConstants.GL_LINE_STRIP;
import static de.javagl.jgltf.model.GltfConstants.GL_MIRRORED_REPEAT;
import static de.javagl.jgltf.model.GltfConstants.GL_REPEAT;
import static de.javagl.jgltf.model.GltfConstants.GL_TRIANGLES;
import static de.javagl.jgltf.model.GltfConstants.GL_TRIANGLE_FAN;
import static de.javagl.jgltf.model.GltfConstants.GL_TRIANGLE_STRIP;
import static melvotra.cad.in.CadImporter.TYPE_GLTF;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import de.javagl.jgltf.model.AccessorByteData;
import de.javagl.jgltf.model.AccessorData;
import de.javagl.jgltf.model.AccessorFloatData;
import de.javagl.jgltf.model.AccessorIntData;
import de.javagl.jgltf.model.AccessorModel;
import de.javagl.jgltf.model.AccessorShortData;
import de.javagl.jgltf.model.GltfModel;
import de.javagl.jgltf.model.ImageModel;
import de.javagl.jgltf.model.MaterialModel;
import de.javagl.jgltf.model.MeshModel;
import de.javagl.jgltf.model.MeshPrimitiveModel;
import de.javagl.jgltf.model.NodeModel;
import de.javagl.jgltf.model.TextureModel;
import de.javagl.jgltf.model.io.GltfModelReader;
import de.javagl.jgltf.model.v2.MaterialModelV2;

import melvotra.cad.in.IImportSession;
import melvotra.cad.in.IImportSession.MatlChannel;

final class GltfReader extends CadReader {
    private final GltfModel d_model;

    GltfReader(File f) throws IOException {
        super(f, TYPE_GLTF);
        try {
            d_model = new GltfModelReader().read(f.getAbsoluteFile().toPath());
        } catch (RuntimeException ex) {
            throw new IOException(f.getName() + ": " + ex.getMessage(), ex);
        }
    }

    /** glTF lengths are metres. */
    @Override
    int lengthUnit() {
        return METRE;
    }

    private List<NodeModel> roots() {
        if (!d_model.getSceneModels().isEmpty()) {
            return d_model.getSceneModels().get(0).getNodeModels();
        }
        List<NodeModel> roots = new ArrayList<>();
        for (NodeModel n : d_model.getNodeModels()) {
            if (n.getParent() == null) {
                roots.add(n);
            }
        }
        return roots;
    }

    @Override
    void drive(IImportSession s) {
        List<ImageModel> images = d_model.getImageModels();
        for (int i = 0; i < images.size(); i++) {
            ByteBuffer data = images.get(i).getImageData();
            if (data != null) {
                ByteBuffer copy = ByteBuffer.allocateDirect(data.remaining());
                copy.put(data.duplicate()).flip();
                s.registerImageData(imageKey(images.get(i)), copy);
            }
        }
        List<MaterialModel> materials = d_model.getMaterialModels();
        for (int i = 0; i < materials.size(); i++) {
            if (materials.get(i) instanceof MaterialModelV2) {
                material(s, i, (MaterialModelV2) materials.get(i));
            }
        }
        s.pushModelTransform(Y_UP_TO_Z_UP);
        for (NodeModel n : roots()) {
            node(s, n);
        }
        s.popModelTransform();
    }

    /** An image file's own name, else a name made from its index and type. */
    private String imageKey(ImageModel image) {
        String uri = String.valueOf(image.getUri());
        if (image.getUri() != null && !uri.startsWith("data:")) {
            return uri;
        }
        String type = image.getMimeType() + uri;
        return "image" + d_model.getImageModels().indexOf(image) + (type.contains("jpeg") ? ".jpg" : ".png");
    }

    private void node(IImportSession s, NodeModel n) {
        beginNode(s, local(n), n.getName() != null ? n.getName() : "node" + d_model.getNodeModels().indexOf(n), new IImportSession.NodeProps());
        for (MeshModel mesh : n.getMeshModels()) {
            geom(s, mesh, x -> mesh(x, mesh));
        }
        for (NodeModel child : n.getChildren()) {
            node(s, child);
        }
        endNode(s);
    }

    /** The node's column-major matrix, row-major. */
    private static double[] local(NodeModel n) {
        float[] m = n.computeLocalTransform(null);
        double[] d = new double[16];
        for (int r = 0; r < 4; r++) {
            for (int c = 0; c < 4; c++) {
                d[r * 4 + c] = m[c * 4 + r];
            }
        }
        return d;
    }

    private void mesh(IImportSession s, MeshModel mesh) {
        for (MeshPrimitiveModel p : mesh.getMeshPrimitiveModels()) {
            Map<String, AccessorModel> attrs = p.getAttributes();
            double[] coords = values(attrs.get("POSITION"));
            int[] indexes = indexes(p, coords.length / 3);
            int mode = p.getMode();
            if (mode == GL_LINES || mode == GL_LINE_STRIP || mode == GL_LINE_LOOP) {
                int segs = mode == GL_LINES ? indexes.length / 2 : mode == GL_LINE_STRIP ? indexes.length - 1 : indexes.length;
                for (int i = 0; i < segs; i++) {
                    int a = indexes[mode == GL_LINES ? 2 * i : i] * 3;
                    int b = indexes[mode == GL_LINES ? 2 * i + 1 : (i + 1) % indexes.length] * 3;
                    s.polylineOut(new double[] {coords[a], coords[a + 1], coords[a + 2], coords[b], coords[b + 1], coords[b + 2]});
                }
                continue;
            }
            if (mode != GL_TRIANGLES && mode != GL_TRIANGLE_STRIP && mode != GL_TRIANGLE_FAN) {
                continue;
            }
            int numTris = mode == GL_TRIANGLES ? indexes.length / 3 : Math.max(0, indexes.length - 2);
            int[] faces = new int[numTris * 4];
            for (int t = 0; t < numTris; t++) {
                faces[t * 4] = 3;
                for (int k = 0; k < 3; k++) {
                    int ix = mode == GL_TRIANGLES ? t * 3 + k
                            : mode == GL_TRIANGLE_FAN ? (k == 0 ? 0 : t + k)
                            : t + (t % 2 == 1 && k > 0 ? 3 - k : k);
                    faces[t * 4 + 1 + k] = indexes[ix];
                }
            }
            List<double[]> uvSets = new ArrayList<>();
            for (int c = 0; attrs.containsKey("TEXCOORD_" + c); c++) {
                double[] uv = values(attrs.get("TEXCOORD_" + c));
                for (int i = 1; i < uv.length; i += 2) {
                    uv[i] = 1 - uv[i];
                }
                uvSets.add(uv);
            }
            double[] normals = attrs.containsKey("NORMAL") ? values(attrs.get("NORMAL")) : null;
            shell(s, coords, faces, normals, uvSets, d_model.getMaterialModels().indexOf(p.getMaterialModel()));
        }
    }

    private static int[] indexes(MeshPrimitiveModel p, int numVerts) {
        int[] ix = new int[p.getIndices() != null ? p.getIndices().getCount() : numVerts];
        AccessorData d = p.getIndices() != null ? p.getIndices().getAccessorData() : null;
        for (int i = 0; i < ix.length; i++) {
            ix[i] = d == null ? i : (int) component(d, i, 0, false);
        }
        return ix;
    }

    /** All components of an accessor's elements, normalized integers scaled to 0..1 (or -1..1). */
    private static double[] values(AccessorModel a) {
        AccessorData d = a.getAccessorData();
        int n = d.getNumComponentsPerElement();
        double[] v = new double[d.getNumElements() * n];
        for (int e = 0; e < d.getNumElements(); e++) {
            for (int c = 0; c < n; c++) {
                v[e * n + c] = component(d, e, c, a.isNormalized());
            }
        }
        return v;
    }

    private static double component(AccessorData d, int e, int c, boolean normalized) {
        if (d instanceof AccessorFloatData) {
            return ((AccessorFloatData) d).get(e, c);
        } else if (d instanceof AccessorIntData) {
            return ((AccessorIntData) d).isUnsigned() ? ((AccessorIntData) d).getLong(e, c) : ((AccessorIntData) d).get(e, c);
        } else if (d instanceof AccessorShortData) {
            AccessorShortData s = (AccessorShortData) d;
            return s.getInt(e, c) / (normalized ? (s.isUnsigned() ? 65535.0 : 32767.0) : 1);
        }
        AccessorByteData b = (AccessorByteData) d;
        return b.getInt(e, c) / (normalized ? (b.isUnsigned() ? 255.0 : 127.0) : 1);
    }

    private void material(IImportSession s, int id, MaterialModelV2 m) {
        s.beginMaterial(id, m.getName() != null ? m.getName() : "material" + id, m.isDoubleSided());
        float[] base = m.getBaseColorFactor();
        s.setMatlChnlColor(MatlChannel.DIFFUSE.ordinal(), base[0], base[1], base[2]);
        s.setMatlChnlParams(MatlChannel.TRANSPARENCY.ordinal(), 1 - base[3], 0, 0,
                m.getAlphaMode() == MaterialModelV2.AlphaMode.OPAQUE ? 0 : m.getAlphaMode() == MaterialModelV2.AlphaMode.MASK ? 1 : 2,
                m.getAlphaCutoff());
        s.setMatlChnlColor(MatlChannel.METALLIC.ordinal(), m.getMetallicFactor(), m.getMetallicFactor(), m.getMetallicFactor());
        s.setMatlChnlColor(MatlChannel.ROUGHNESS.ordinal(), m.getRoughnessFactor(), m.getRoughnessFactor(), m.getRoughnessFactor());
        float[] em = m.getEmissiveFactor();
        s.setMatlChnlColor(MatlChannel.ILLUMINATION.ordinal(), em[0], em[1], em[2]);
        map(s, MatlChannel.DIFFUSE, m.getBaseColorTexture(), m.getBaseColorTexcoord(), -1);
        // metallic is read from blue, roughness from green, occlusion from red
        map(s, MatlChannel.METALLIC, m.getMetallicRoughnessTexture(), m.getMetallicRoughnessTexcoord(), 2);
        map(s, MatlChannel.ROUGHNESS, m.getMetallicRoughnessTexture(), m.getMetallicRoughnessTexcoord(), 1);
        map(s, MatlChannel.AMBIENT_OCCLUSION, m.getOcclusionTexture(), m.getOcclusionTexcoord(), 0);
        map(s, MatlChannel.ILLUMINATION, m.getEmissiveTexture(), m.getEmissiveTexcoord(), -1);
        if (map(s, MatlChannel.NORMAL, m.getNormalTexture(), m.getNormalTexcoord(), -1)) {
            s.setMatlChnlParams(MatlChannel.NORMAL.ordinal(), m.getNormalScale());
        }
        s.endMaterial();
    }

    private boolean map(IImportSession s, MatlChannel chnl, TextureModel tex, Integer texcoord, int component) {
        if (tex == null || tex.getImageModel() == null) {
            return false;
        }
        s.setMatlChnlMap(chnl.ordinal(), 1, tiling(tex.getWrapS()), tiling(tex.getWrapT()), imageKey(tex.getImageModel()),
                uvSetName(texcoord != null ? texcoord : 0), component);
        return true;
    }

    /** glTF's REPEAT, CLAMP_TO_EDGE and MIRRORED_REPEAT as the session's tiling codes. */
    private static int tiling(Integer wrap) {
        return wrap == null || wrap == GL_REPEAT ? 1 : wrap == GL_CLAMP_TO_EDGE ? 3 : wrap == GL_MIRRORED_REPEAT ? 4 : 1;
    }

    @Override
    int countNodes() {
        int c = 0;
        List<NodeModel> todo = new ArrayList<>(roots());
        while (!todo.isEmpty()) {
            c++;
            todo.addAll(todo.remove(todo.size() - 1).getChildren());
        }
        return c;
    }

    @Override
    double[] bounds() {
        double[] b = emptyBounds();
        for (NodeModel n : roots()) {
            grow(b, Y_UP_TO_Z_UP, n);
        }
        return b;
    }

    private void grow(double[] b, double[] parent, NodeModel n) {
        double[] m = mul(parent, local(n));
        for (MeshModel mesh : n.getMeshModels()) {
            for (MeshPrimitiveModel p : mesh.getMeshPrimitiveModels()) {
                grow(b, m, values(p.getAttributes().get("POSITION")));
            }
        }
        for (NodeModel child : n.getChildren()) {
            grow(b, m, child);
        }
    }
}

/*
 * Stand-in for the native CAD import library behind melvotra.cad.in.CadImporter: the JNI functions
 * in stubs/native/cad.c forward every call here. It opens the file, reports its type code, bounds
 * and length unit, and drives IImportSession from the file's own content: glTF/GLB through
 * jgltf-model (GltfReader); DXF, FBX, OBJ, DAE, IFC and the other formats assimp reads through
 * lwjgl-assimp (AssimpReader). DWG, which no served package reads, is refused with an IOException.
 * Curve tessellation and IFC grouping settings are accepted and not used: the readers hand over
 * meshes as the files hold them. Progress and cancellation go through CadImporter's progress
 * buffer.
 */
package melvotra.stub.cad;

import static melvotra.cad.in.CadImporter.TYPE_FBX;
import static melvotra.cad.in.CadImporter.TYPE_IFC;
import static melvotra.cad.in.CadImporter.TYPE_TEIGHA;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CancellationException;
import java.util.function.Consumer;

import melvotra.cad.in.CadImporter.Exporter;
import melvotra.cad.in.IImportSession;

public abstract class CadReader {
    /** Length unit codes as ImportConst.UNITS_VALUE: 0 unitless, 6 metre. */
    static final int UNITLESS = 0, METRE = 6;

    static final double[] IDENTITY = {1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1};
    /** Turns a Y-up file into the program's Z-up world: (x, y, z) becomes (x, -z, y). */
    static final double[] Y_UP_TO_Z_UP = {1, 0, 0, 0, 0, 0, -1, 0, 0, 1, 0, 0, 0, 0, 0, 1};

    private static final Map<Long, CadReader> s_open = new HashMap<>();
    private static long s_lastPeer = 0;

    final File file;
    final int type;
    /** Session ids of each shared mesh's first copy; later copies become references to it. */
    private final Map<Object, Long> d_geomIds = new HashMap<>();
    private ByteBuffer d_progress;
    private int d_done;

    CadReader(File file, int type) {
        this.file = file;
        this.type = type;
    }

    /** Sends the whole file to the session: images, materials, then the node tree. */
    abstract void drive(IImportSession s);

    /** minX, minY, minZ, maxX, maxY, maxZ of all geometry in file units. */
    abstract double[] bounds();

    abstract int lengthUnit();

    /** Number of nodes drive() begins, the progress range. */
    abstract int countNodes();

    int detectExporter() {
        return Exporter.UNKNOWN.ordinal();
    }

    void close() {
    }

    //=== entry points of cad.c ===================================================================

    public static synchronized long create() {
        s_open.put(++s_lastPeer, null);
        return s_lastPeer;
    }

    public static synchronized void destroy(long peer) {
        CadReader r = s_open.remove(peer);
        if (r != null) {
            r.close();
        }
    }

    public static int open(long peer, String fileName, ByteBuffer progress) throws IOException {
        CadReader r = read(new File(fileName));
        synchronized (CadReader.class) {
            CadReader old = s_open.put(peer, r);
            if (old != null) {
                old.close();
            }
        }
        return r.type;
    }

    public static void importCad(long peer, IImportSession session, ByteBuffer progress) throws IOException {
        CadReader r = reader(peer);
        r.d_progress = progress;
        r.d_done = 0;
        progress.putInt(4, r.countNodes());
        r.d_geomIds.clear();
        r.drive(session);
    }

    public static int getLengthUnit(long peer) throws IOException {
        return reader(peer).lengthUnit();
    }

    public static double[] getModelBounds(long peer) throws IOException {
        return reader(peer).bounds();
    }

    public static int setTriangulationParams(long peer, double angularTolerance, int betweenKnots) {
        return 0;
    }

    public static int setIfcParameters(long peer, int ifcGrouping) {
        return 0;
    }

    public static int detectExporter(long peer) throws IOException {
        return reader(peer).detectExporter();
    }

    private static synchronized CadReader reader(long peer) throws IOException {
        CadReader r = s_open.get(peer);
        if (r == null) {
            throw new IOException("No file is open");
        }
        return r;
    }

    private static CadReader read(File f) throws IOException {
        if (!f.isFile()) {
            throw new FileNotFoundException(f.getPath());
        }
        String name = f.getName().toLowerCase();
        String ext = name.substring(name.lastIndexOf('.') + 1);
        switch (ext) {
            case "dwg":
                throw new IOException("No DWG reader is available: save " + f.getName() + " as DXF to import it");
            case "gltf":
            case "glb":
                return new GltfReader(f);
            case "dxf":
                return new AssimpReader(f, TYPE_TEIGHA);
            case "ifc":
            case "ifczip":
                return new AssimpReader(f, TYPE_IFC);
            default:
                return new AssimpReader(f, TYPE_FBX);
        }
    }

    //=== helpers for the readers =================================================================

    /** Begins a node placed by xform (row-major, relative to its parent) and counts it done. */
    void beginNode(IImportSession s, double[] xform, String name, IImportSession.NodeProps props) {
        if (d_progress.getInt(8) == 0) {
            throw new CancellationException();
        }
        s.pushModelTransform(xform);
        s.beginNode(name, props);
        d_progress.putInt(0, ++d_done);
    }

    void endNode(IImportSession s) {
        s.endNode();
        s.popModelTransform();
    }

    /** Sends a mesh the first time; later uses of the same mesh insert a reference to it. */
    void geom(IImportSession s, Object mesh, Consumer<IImportSession> send) {
        Long id = d_geomIds.get(mesh);
        if (id != null) {
            s.insertReference(id);
        } else {
            long nid = s.beginGeom();
            send.accept(s);
            s.endGeom();
            d_geomIds.put(mesh, nid);
        }
    }

    /**
     * Sends polygons as one shell. faces holds, per face, its corner count followed by that many
     * vertex indexes; normals (or null) hold x,y,z per vertex and each UV set u,v per vertex.
     */
    static void shell(IImportSession s, double[] coords, int[] faces, double[] normals, List<double[]> uvSets, int material) {
        int numVerts = coords.length / 3;
        String[] uvNames = new String[uvSets.size()];
        double[] uvs = new double[numVerts * 2 * uvSets.size()];
        int[] uvIndexes = new int[faces.length * uvSets.size()];
        for (int c = 0; c < uvSets.size(); c++) {
            uvNames[c] = uvSetName(c);
            System.arraycopy(uvSets.get(c), 0, uvs, c * numVerts * 2, numVerts * 2);
            for (int pos = 0; pos < faces.length; pos += faces[pos] + 1) {
                for (int k = 1; k <= faces[pos]; k++) {
                    uvIndexes[c * faces.length + pos + k] = faces[pos + k] + c * numVerts;
                }
            }
        }
        int perIndex = IImportSession.MeshElementMapping.PER_INDEX.ordinal();
        int none = IImportSession.MeshElementMapping.NONE.ordinal();
        s.shellProc(IImportSession.FaceOrient.CCW.ordinal(), coords, faces,
                uvs, uvNames, uvIndexes, uvSets.isEmpty() ? none : perIndex,
                new double[0], new int[0],
                normals != null ? perIndex : none, normals != null ? normals : new double[0], normals != null ? faces : new int[0],
                none, new boolean[0], new int[0],
                material >= 0 ? new int[] {material} : new int[0]);
    }

    static String uvSetName(int channel) {
        return "uv" + channel;
    }

    static double[] mul(double[] a, double[] b) {
        double[] m = new double[16];
        for (int r = 0; r < 4; r++) {
            for (int c = 0; c < 4; c++) {
                for (int k = 0; k < 4; k++) {
                    m[r * 4 + c] += a[r * 4 + k] * b[k * 4 + c];
                }
            }
        }
        return m;
    }

    static double[] emptyBounds() {
        double[] b = new double[6];
        Arrays.fill(b, 0, 3, Double.POSITIVE_INFINITY);
        Arrays.fill(b, 3, 6, Double.NEGATIVE_INFINITY);
        return b;
    }

    /** Grows bounds by coords (x,y,z per point) placed by the row-major transform m. */
    static void grow(double[] bounds, double[] m, double[] coords) {
        for (int i = 0; i < coords.length; i += 3) {
            for (int r = 0; r < 3; r++) {
                double v = m[r * 4] * coords[i] + m[r * 4 + 1] * coords[i + 1] + m[r * 4 + 2] * coords[i + 2] + m[r * 4 + 3];
                bounds[r] = Math.min(bounds[r], v);
                bounds[r + 3] = Math.max(bounds[r + 3], v);
            }
        }
    }
}

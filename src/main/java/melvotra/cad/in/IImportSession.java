/*
 * Declares the callbacks a CAD reader calls to hand a drawing to an importer: material definition,
 * image registration, a model transform stack, nested nodes, geometry blocks and primitive calls
 * for polygons, shells, meshes, arcs, polylines and text. By name the calls form begin/end and
 * push/pop pairs, though the interface itself checks no order. Per-node building data travels in
 * NodeProps, whose enum fields are int ordinals; the default find methods turn names into ordinals
 * and the NodeProps getters turn them back.
 */
package melvotra.cad.in;

import java.nio.ByteBuffer;
import java.util.logging.Logger;

import javax.vecmath.Vector3d;

import melvotra.cad.bim.BIMCoveringType;
import melvotra.cad.bim.BIMTransportType;
import melvotra.cad.bim.BIMType;
import melvotra.util.theUtil;

public interface IImportSession {

    /**
     * Shared by every implementation, since interface fields are implicitly static.
     */
    static final Logger s_logger = Logger.getLogger(IImportSession.class.getName());

    public enum MatlChannel {
        AMBIENT,
        DIFFUSE,
        NORMAL,
        BUMP,
        SPECULAR,
        SHININESS,
        REFLECTION,
        REFRACTION,
        TRANSPARENCY,
        ILLUMINATION,
        DISPLACEMENT,
        VECTOR_DISPLACEMENT,
        ROUGHNESS,
        GLOSSINESS,
        METALLIC,
        AMBIENT_OCCLUSION;
    }

    //===========================================================================
    public enum MeshElementMapping {
        NONE,
        ALL_SAME,
        PER_FACE,
        PER_INDEX;
    }

    //===========================================================================
    public enum FaceOrient {
        CCW,
        CW;
    }

    //===========================================================================
    default int findBIMType(String name) {
        // The prefix test ignores case but valueOf on the remainder does not: "IfcDoor" and
        // "IFCDoor" both become "Door", which matches only a BIMType constant spelled exactly that
        // way.
        if (theUtil.startsWithIgnoreCase(name, "Ifc")) {
            String trim = name.substring(3);
            try {
                // Returns the ordinal to fit the int bimType field of NodeProps; a remainder with
                // no matching constant throws IllegalArgumentException and ends at UNKNOWN below.
                return BIMType.valueOf(trim).ordinal();
            } catch (java.lang.IllegalArgumentException ex) { /* falls through to UNKNOWN */ }
        }
        return BIMType.UNKNOWN.ordinal();
    }

    default int findBIMCoveringType(String type) {
        // Catching Throwable also covers a null type, for which valueOf throws
        // NullPointerException, so any bad input gives the UNKNOWN ordinal.
        try {
            return BIMCoveringType.valueOf(type).ordinal();
        } catch (Throwable th) { return BIMCoveringType.UNKNOWN.ordinal(); }
    }

    default int findBIMTransportType(String type) {
        // Same pattern as findBIMCoveringType: an exact constant name gives its ordinal, anything
        // else the UNKNOWN ordinal.
        try {
            return BIMTransportType.valueOf(type).ordinal();
        } catch (Throwable th) { return BIMTransportType.UNKNOWN.ordinal(); }
    }

    //===========================================================================
    public static class NodeProps implements Cloneable {
        /**
         * Plain mutable record of node attributes; int fields hold enum ordinals that the get
         * methods below convert back.
         */
        public String
            layer       = "",
            nodeType    = "";
        public boolean
            solid       = false;
        public int
            bimType     = BIMType.UNKNOWN.ordinal();

        // -- door
        public double
            doorWidth   = Double.NaN,
            doorHeight  = Double.NaN;
        /**
         * Starts at -1, like doorFlowrate and the space counts; the door sizes above start as NaN,
         * which must be tested with Double.isNaN because NaN never equals itself.
         */
        public long
            doorOpening = -1;
        /**
         * All zero by default; getDoorDir packs them into a vector.
         */
        public double
            doorDirX        = 0,
            doorDirY        = 0,
            doorDirZ        = 0;
        public boolean
            doorIsAccessible= true;
        public double
            doorFlowrate    = -1;

        // -- floor covering
        public int  coveringType    = BIMCoveringType.UNKNOWN.ordinal();

        // -- transport
        public int  transportType   = BIMTransportType.UNKNOWN.ordinal();

        // -- space
        public int  spaceOccupancyNumber        = -1;   /* design occupant load */
        public double spaceAreaPerOccupant      = -1;   /* design area per occ. */
        public int  spaceOccupancyNumberPeak    = -1;   /* peak occupant load   */

        // -- building
        public String
            buildingPreEvacuationTime   = "-1",
            buildingOccProfilesList     = "-1";

        /**
         * Object.clone copies each field, and every field is a primitive or an immutable String,
         * so the copy can change without touching the source; the catch cannot run because the
         * class implements Cloneable.
         */
        @Override public NodeProps clone() {
            try { return (NodeProps) super.clone(); }
            catch (CloneNotSupportedException cnse) { return null; }
        }

        public BIMType getBIMType() {
            // Example: bimType 2 gives BIMType.values()[2]; -1 or any value past the last constant
            // gives UNKNOWN.
            return getType(BIMType.values(), bimType, BIMType.UNKNOWN);
        }

        public BIMCoveringType getBIMCoveringType() {
            return getType(BIMCoveringType.values(), coveringType, BIMCoveringType.UNKNOWN);
        }

        public BIMTransportType getBIMTransportType() {
            return getType(BIMTransportType.values(), transportType, BIMTransportType.UNKNOWN);
        }

        private static <T extends Enum<T>> T getType(T[] vals, int type, T fallback) {
            T[] srcs = vals;
            // With assertions enabled an out-of-range ordinal throws AssertionError here;
            // otherwise the next line falls back.
            assert (type >= 0 && type < srcs.length);
            return (type >= 0 && type < srcs.length) ?  srcs[type] : fallback;
        }
        
        /**
         * Builds a new vector on each call, so changing it does not alter the three fields.
         */
        public Vector3d getDoorDir() { return new Vector3d(doorDirX, doorDirY, doorDirZ); }
    }

    //===========================================================================
    public void beginMaterial(int id, String name, boolean doubleSided);

    public void setMatlChnlColor(int id, double red, double green, double blue);

    public void setMatlChnlMap(
            int id, double mult, int mapMode, int uvSet,
            String dataType, String imageName, int flags);

    public void setMatlChnlParams(int id, double ... cparams);

    public void endMaterial();

    //===========================================================================
    public void registerImageData(String name, ByteBuffer src);

    //===========================================================================
    public void pushModelTransform(double[] matrix);

    public void popModelTransform();

    public long beginNode(String name, NodeProps npOpt);

    public void endNode();

    public long beginGeom();

    public void endGeom();

    public void endSession();

    //===========================================================================
    public void setCurrentColor(int r, int g, int b, int a);

    public void setCurrentMatl(int id);

    public void insertReference(long id);

    public void polygonOut(double[] coords_xyz, double[] normals, double[] uvs);

    public void polylineOut(double[] coords_xy);

    public void shellProc(
            int numIndices, double[] coords, int[] vIndices, double[] normals, String[] layers,
            int[] lIndices, int numCoords, double[] uvCoords, int[] uvIndices, int numUvCoords,
            double[] colors, int[] cIndices, int numColors, boolean[] edgeVisibility,
            int[] fIndices, int[] fVerts);

    public void meshProc(
            int type, int n1, int n2, double[] coords, boolean[] visible);

    public boolean circleProc(
            double[] center, double radius, double[] axis, double[] coords_xy);

    public void metafileProc(
            double[] matrix, double[] rgba, double[] geomData);

    /**
     * This overload describes the arc by center, radius, axis, start vector and sweep angle, the
     * next by three points; both take a segment count and a coords_xy array.
     */
    public boolean circularArcProc(
            double[] center, double radius, double[] axis, double[] firstVector,
            double arcAngle, int nSegs, double[] coords_xy);

    public boolean circularArcProc(
            double[] firstPt, double[] mid, double[] lastPt, int nSegs, double[] coords_xy);

    public boolean ellipticalArcProc(
            double[] center, double[] axis, double majorIntercept, double[] majorAxis,
            double minorIntercept, double[] minorAxis, double angle1, double angle2,
            double[] transform, int nSegs, double[] coords_xy);

    public boolean plineProc(
            double elevation, double[] coords_xy, double[] widths, double[] bulges, int[] vFlags,
            double normalZ, double[] normals, boolean fillMode, double[] d, int mode, int dupParams);

    public boolean textProc(
            double[] coords_xy,double[] widths, double[] normal, String sText,
            boolean isBLAutoscale, int alignment, double[] transform);
}

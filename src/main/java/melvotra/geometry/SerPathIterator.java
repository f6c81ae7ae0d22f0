/*
 * Captures each segment of a PathIterator as a type plus its coordinates so the path can be
 * serialized and later rebuilt as a Path2D.Double. The constructor walks the iterator once and
 * copies only as many doubles as each segment type uses. toPath replays the stored list in order
 * with the stored winding rule. PathSegment keeps the double coordinates, fills them from float
 * ones during deserialization when they are absent, and reads or writes them as x,y points. A null
 * iterator leaves segs null and windRule -1, and toPath then returns null.
 */
package melvotra.geometry;

import java.awt.geom.Path2D;
import java.awt.geom.PathIterator;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.PrintStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Makes the shapes and paths in Java serializable. (Adding Serializable to most Java shapes would be a big help).
 *
 */
public class SerPathIterator implements Serializable {
    static final long serialVersionUID = 1L;

    /**
     * getSegs hands out this list itself, so segments changed through setPoint show up in a later
     * toPath.
     */
    private final List<PathSegment> segs;
    private final int windRule;


    public SerPathIterator(final PathIterator pathIter) {
        if (pathIter == null) {
            segs = null;
            windRule = -1;
            return;
        } else {
            segs = new ArrayList<>();
        }

        windRule = pathIter.getWindingRule();

        // Scratch buffer reused for every segment. Each segment stores its own trimmed copy, so
        // the next currentSegment call cannot overwrite data already stored.
        final double[] buf = new double[6];     // maximum number of coordinates

        while (!pathIter.isDone()) {
            final int segType = pathIter.currentSegment(buf);
            // For example, a SEG_QUADTO fills buf[0..3] and gets a 4-element array, while
            // SEG_CLOSE gets an empty one.
            final double[] dseg = new double[opArgs(segType)];
            System.arraycopy(buf, 0, dseg, 0, dseg.length);
            segs.add(new PathSegment(segType, dseg));
            // Advancing only after currentSegment has been read keeps segments in path order; the
            // loop ends when isDone reports true.
            pathIter.next();
        }
    }

    public List<PathSegment> getSegs() { return segs; }


    public int getWindRule() { return windRule; }


    /**
     * Prints one line per segment, the type name and then its coordinates, such as "SEG_LINETO
     * [3.0, 4.0]". segs must be non-null, so the object has to have been built from a non-null
     * iterator.
     */
    public void dump(final PrintStream ps) {
        for (final PathSegment seg: segs) {
            ps.println(op2str(seg.segType) + "  " + Arrays.toString(seg.dcoords));
        }
    }

    /**
     * Number of doubles each segment type stores, two per point; it sizes the per-segment copy in
     * the constructor.
     */
    private int opArgs(final int op) {
        switch (op) {
            case PathIterator.SEG_MOVETO:  return 2;
            case PathIterator.SEG_LINETO:  return 2;
            case PathIterator.SEG_QUADTO:  return 4;
            case PathIterator.SEG_CUBICTO: return 6;
            case PathIterator.SEG_CLOSE:   return 0;
        }
        return -1;
    }

    private String op2str(final int op) {
        switch (op) {
            case PathIterator.SEG_MOVETO:  return "SEG_MOVETO";
            case PathIterator.SEG_LINETO:  return "SEG_LINETO";
            case PathIterator.SEG_QUADTO:  return "SEG_QUADTO";
            case PathIterator.SEG_CUBICTO: return "SEG_CUBICTO";
            case PathIterator.SEG_CLOSE:   return "SEG_CLOSE";
        }
        return "Invalid function input: op2str(" + op + ")";
    }


    public Path2D.Double toPath() {
        if (this.segs == null) return null;

        // The segment count is passed as the initial capacity hint.
        final Path2D.Double p2d = new Path2D.Double(windRule, segs.size());
        for (final PathSegment seg: segs) {
            // Each case reads exactly the coordinates the constructor stored for that type. A type
            // matching no case adds nothing to the path.
            switch (seg.segType) {
            case PathIterator.SEG_MOVETO:
                p2d.moveTo(seg.dcoords[0], seg.dcoords[1]);
                break;
            case PathIterator.SEG_LINETO:
                p2d.lineTo(seg.dcoords[0], seg.dcoords[1]);
                break;
            case PathIterator.SEG_QUADTO:
                p2d.quadTo(seg.dcoords[0], seg.dcoords[1], seg.dcoords[2], seg.dcoords[3]);
                break;
            case PathIterator.SEG_CUBICTO:
                p2d.curveTo(seg.dcoords[0], seg.dcoords[1], seg.dcoords[2],
                            seg.dcoords[3], seg.dcoords[4], seg.dcoords[5]);
                break;
            case PathIterator.SEG_CLOSE:
                p2d.closePath();
                break;
            }
        }
        return p2d;
    }

    public static class PathSegment implements Serializable {
        static final long serialVersionUID = 1L;
        public final int         segType;   //the enumeration constant PathIterator.SEG_*
        public final float[]     coords;    //single-precision coordinates, only filled by deserialization
        /**
         * Not final because readObject may assign it after the default fields are read.
         */
        public       double[]    dcoords;


        public PathSegment(final int segType, final double[] dcoords) {
            this.segType = segType;
            this.dcoords = dcoords;     // for this program, dcoords is the interesting one
            this.coords = null;
        }

        /**
         * When a stream carries only floats, each one is widened into a new double array, so
         * getPoint, setPoint and toPath can rely on dcoords.
         */
        private void readObject(final ObjectInputStream ois) throws IOException, ClassNotFoundException {
            ois.defaultReadObject();

            // streams without double coordinates get them converted from the float ones
            if (dcoords == null) {
                assert (coords != null);
                dcoords = new double[coords.length];
                for (int ii = 0; ii < coords.length; ii ++) {
                    dcoords[ii] = coords[ii];
                }
            }
        }


        /**
         * Always half of the stored coordinate count; SEG_CLOSE and unknown types give 0.
         */
        public int getNumPoints() {
            switch (segType) {
                case PathIterator.SEG_MOVETO:  return 1;
                case PathIterator.SEG_LINETO:  return 1;
                case PathIterator.SEG_QUADTO:  return 2;
                case PathIterator.SEG_CUBICTO: return 3;
                default: return 0;
            }
        }

        /**
         * Point ii occupies dcoords[2*ii] and dcoords[2*ii+1]. For example, ii=2 on a cubic reads
         * dcoords[4] and dcoords[5], its end point. The bounds are checked only when assertions
         * are enabled.
         */
        public void getPoint(final int ii, final double[] pts) {
            assert ((ii < getNumPoints()) && (pts.length >= 2));    // pts[] is x,y
            pts[0] = dcoords[2*ii + 0];
            pts[1] = dcoords[2*ii + 1];
        }

        /**
         * Writes in place into the segment's array, which the owning SerPathIterator shares, so
         * the next toPath uses the new point.
         */
        public void setPoint(final int ii, final double[] pts) {
            assert ((ii < getNumPoints()) && (pts.length >= 2));    // pts[] is x,y
            dcoords[2*ii + 0] = pts[0];
            dcoords[2*ii + 1] = pts[1];
        }

    }

}

/*
 * Gathers static helpers that work on java.awt.geom shapes by walking their PathIterator segments.
 * They break a path into LineSeg2D and spline segments, or rebuild a path from such segments, and
 * they reverse each subpath's direction while keeping its winding rule. They also split Bezier
 * curves at parameters, write and read a shape's outline on object streams in a matching order,
 * and build y-up arcs and bulge polylines on top of Arc2D's y-down angles.
 */
package melvotra.geometry;

import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Arc2D;
import java.awt.geom.Area;
import java.awt.geom.CubicCurve2D;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Path2D;
import java.awt.geom.PathIterator;
import java.awt.geom.QuadCurve2D;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.vecmath.Matrix4d;
import javax.vecmath.Point2d;
import javax.vecmath.Point3d;

/**
 * java.awt.geom shapes: iteration, conversion to curve segments, bounds in 3D, reversal,
 * serialization and a few builders. Angles are in radians, counterclockwise with y up.
 */
public final class ShapeUtil
{
	private ShapeUtil() {}

	/** The shape's outline with curves flattened to lines within flatness. */
	public static PathIterator getPathIterator(Shape shape, AffineTransform at, double flatness)
	{
		// A negative flatness is raised to 0 before it is passed to the shape.
		return shape.getPathIterator(at, Math.max(0, flatness));
	}

	public static Point2d extract2d(double[] coords, int off)
	{
		return new Point2d(coords[off], coords[off + 1]);
	}

	/** The shape point (coords[off], coords[off+1], 0) taken to 3D by m. */
	public static Point3d extract3d(Matrix4d m, double[] coords, int off)
	{
		return xform(m, coords[off], coords[off + 1]);
	}

	public static Point3d xform(Matrix4d m, double x, double y)
	{
		Point3d p = new Point3d(x, y, 0);
		m.transform(p);
		return p;
	}

	/** The box of the shape's bounding rectangle (at z = 0) taken to 3D by m. */
	public static AABox getBounds(Shape shape, Matrix4d m)
	{
		AABox box = new AABox();
		Rectangle2D r = shape.getBounds2D();
		// An empty box is returned only when the bounds report as empty with a negative width; a
		// zero-size rectangle still adds its corners.
		if (r.isEmpty() && r.getWidth() < 0)
			return box;
		box.add(xform(m, r.getMinX(), r.getMinY()));
		box.add(xform(m, r.getMaxX(), r.getMinY()));
		box.add(xform(m, r.getMaxX(), r.getMaxY()));
		box.add(xform(m, r.getMinX(), r.getMaxY()));
		return box;
	}

	/**
	 * The path as curve segments: lines, quadratic and cubic splines (flattened to lines when
	 * flatness is above 0), a closing line where a subpath closes away from its start.
	 */
	public static List<IParametric2D> getBoundary2D(Path2D.Double path, AffineTransform at, double flatness)
	{
		List<IParametric2D> out = new ArrayList<>();
		// With flatness 0 or below the curves are kept as quadratic and cubic segments instead of
		// being flattened.
		PathIterator it = flatness > 0 ? path.getPathIterator(at, flatness) : path.getPathIterator(at);
		double[] c = new double[6];
		Point2d start = null, last = null;
		for (; !it.isDone(); it.next())
		{
			switch (it.currentSegment(c))
			{
			case PathIterator.SEG_MOVETO:
				// Each segment begins with the very Point2d object that ended the previous one, so
				// neighbouring segments share point instances.
				start = last = extract2d(c, 0);
				break;
			case PathIterator.SEG_LINETO:
				out.add(new LineSeg2D(last, last = extract2d(c, 0)));
				break;
			case PathIterator.SEG_QUADTO:
				out.add(new Spline2D.Quadratic(last, extract2d(c, 0), last = extract2d(c, 2)));
				break;
			case PathIterator.SEG_CUBICTO:
				out.add(new Spline2D.Cubic(last, extract2d(c, 0), extract2d(c, 2), last = extract2d(c, 4)));
				break;
			case PathIterator.SEG_CLOSE:
				// When the subpath already ends on its start, no zero-length closing line is
				// added. The closing line ends on a copy of start, so it does not share the first
				// segment's point object.
				if (!last.equals(start))
					out.add(new LineSeg2D(last, new Point2d(start)));
				last = start;
				break;
			}
		}
		return out;
	}

	/** Adds a closed subpath made of the segments of one loop. */
	public static void appendAsSubPath(Path2D.Double path, List<IParametric2D> loop)
	{
		if (loop.isEmpty())
			return;
		// The subpath starts at the first segment's point for t = 0, and each append then draws up
		// to that segment's end.
		Point2d p = loop.get(0).get(0);
		path.moveTo(p.x, p.y);
		for (IParametric2D seg : loop)
			seg.append(path);
		path.closePath();
	}

	/** The same region with every subpath running the other way. */
	public static Area reverseBoundary(Area area)
	{
		return new Area(reverseBoundary((Shape) area));
	}

	/** The outline with every subpath running the other way (same winding rule). */
	public static Shape reverseBoundary(Shape shape)
	{
		PathIterator it = shape.getPathIterator(null);
		// The result keeps the source's winding rule, so fill results do not change when the
		// segment order is reversed.
		Path2D.Double out = new Path2D.Double(it.getWindingRule());
		// each subpath: its start point and segments {type, coords...}
		List<double[]> seg = new ArrayList<>();
		double[] c = new double[6];
		boolean closed = false;
		for (; !it.isDone(); it.next())
		{
			int type = it.currentSegment(c);
			// A new MOVETO marks the end of the subpath collected so far, so that subpath is
			// written out reversed before the new one starts.
			if (type == PathIterator.SEG_MOVETO && !seg.isEmpty())
			{
				appendReversed(out, seg, closed);
				seg.clear();
				closed = false;
			}
			if (type == PathIterator.SEG_CLOSE)
				closed = true;
			else
			{
				// Each entry holds the segment type followed by all six coordinate slots, whatever
				// the type actually uses.
				double[] s = new double[7];
				s[0] = type;
				System.arraycopy(c, 0, s, 1, 6);
				seg.add(s);
			}
		}
		if (!seg.isEmpty())
			appendReversed(out, seg, closed);
		return out;
	}

	private static void appendReversed(Path2D.Double out, List<double[]> seg, boolean closed)
	{
		// end point of segment i sits in coords 2*n+1 of its entry, n being its control count
		double[] last = seg.get(seg.size() - 1);
		// The reversed subpath starts where the original one ended, which is the last end point at
		// indices 2n-1 and 2n of the entry.
		int n = segPoints((int) last[0]);
		out.moveTo(last[2 * n - 1], last[2 * n]);
		// Segment i is drawn backwards to the end point of entry i-1. Entry 0 is the MOVETO, so
		// the loop stops at 1 and the last segment drawn ends at the original start point.
		for (int i = seg.size() - 1; i > 0; i--)
		{
			double[] s = seg.get(i), prev = seg.get(i - 1);
			int pn = segPoints((int) prev[0]);
			double px = prev[2 * pn - 1], py = prev[2 * pn];
			switch ((int) s[0])
			{
			case PathIterator.SEG_QUADTO:
				out.quadTo(s[1], s[2], px, py);
				break;
			case PathIterator.SEG_CUBICTO:
				// Reversing a cubic also swaps its two control points, which keeps the curve's
				// shape the same.
				out.curveTo(s[3], s[4], s[1], s[2], px, py);
				break;
			default:
				out.lineTo(px, py);
			}
		}
		// A closed subpath stays closed, so its implicit closing edge still joins the new start
		// and end.
		if (closed)
			out.closePath();
	}

	private static int segPoints(int type)
	{
		// This is the number of points a segment type stores: 2 for a quadratic, 3 for a cubic,
		// and 1 for a move or line. The stream code and the reversal code both read coordinates by
		// this count.
		return type == PathIterator.SEG_QUADTO ? 2 : (type == PathIterator.SEG_CUBICTO ? 3 : 1);
	}

	/** The part of a cubic from t1 to t2 (0 <= t1 <= t2 <= 1). */
	public static CubicCurve2D subcurve(CubicCurve2D c, double t1, double t2)
	{
		double[] x = { c.getX1(), c.getCtrlX1(), c.getCtrlX2(), c.getX2() };
		double[] y = { c.getY1(), c.getCtrlY1(), c.getCtrlY2(), c.getY2() };
		double[][] r = sub(new double[][] { x, y }, t1, t2);
		return new CubicCurve2D.Double(r[0][0], r[1][0], r[0][1], r[1][1], r[0][2], r[1][2], r[0][3], r[1][3]);
	}

	/** The part of a quadratic from t1 to t2 (0 <= t1 <= t2 <= 1). */
	public static QuadCurve2D subcurve(QuadCurve2D c, double t1, double t2)
	{
		double[] x = { c.getX1(), c.getCtrlX(), c.getX2() };
		double[] y = { c.getY1(), c.getCtrlY(), c.getY2() };
		double[][] r = sub(new double[][] { x, y }, t1, t2);
		return new QuadCurve2D.Double(r[0][0], r[1][0], r[0][1], r[1][1], r[0][2], r[1][2]);
	}

	// de Casteljau: keep the part after t1, then the part of that before (t2 - t1) / (1 - t1)
	private static double[][] sub(double[][] ctrl, double t1, double t2)
	{
		double[][] r = new double[ctrl.length][];
		// u maps t2 onto the remaining piece [t1, 1]. For example, t1 = 0.5 and t2 = 0.75 give u =
		// 0.5. When t1 is 1 or more there is no remaining piece, so u is set to 0.
		double u = t1 >= 1 ? 0 : (t2 - t1) / (1 - t1);
		for (int d = 0; d < ctrl.length; d++)
			r[d] = split(split(ctrl[d], t1, false), u, true);
		// When t1 is at or past 1, every control value collapses to the end point, which gives a
		// degenerate curve.
		if (t1 >= 1)
			for (double[] a : r)
				java.util.Arrays.fill(a, a[a.length - 1]);
		return r;
	}

	private static double[] split(double[] p, double t, boolean before)
	{
		int n = p.length;
		// Each pass of de Casteljau interpolation takes one more control value: the first value
		// for the part before t, the last value for the part after t. For example, [0, 1, 2] with
		// t 0.5 and before gives [0, 0.5, 1].
		double[] w = p.clone(), out = new double[n];
		for (int k = 0; k < n; k++)
		{
			if (before)
				out[k] = w[0];
			else
				out[n - 1 - k] = w[n - 1 - k];
			for (int i = 0; i < n - 1 - k; i++)
				w[i] = w[i] + (w[i + 1] - w[i]) * t;
		}
		return out;
	}

	/**
	 * Writes the outline: whether it is an Area, the winding rule, then each segment's type and
	 * coordinates, ended by -1.
	 */
	public static void writeShape(ObjectOutputStream out, Shape shape) throws IOException
	{
		// The flag lets readShape rebuild an Area instead of a plain path.
		out.writeBoolean(shape instanceof Area);
		PathIterator it = shape.getPathIterator(null);
		out.writeInt(it.getWindingRule());
		double[] c = new double[6];
		for (; !it.isDone(); it.next())
		{
			int type = it.currentSegment(c);
			out.writeInt(type);
			// Only the coordinates this segment type uses are written, and SEG_CLOSE writes none,
			// so the reader must read with the same count.
			for (int i = 0; i < 2 * segPoints(type) && type != PathIterator.SEG_CLOSE; i++)
				out.writeDouble(c[i]);
		}
		out.writeInt(-1);
	}

	/** Reads what writeShape wrote: an Area again for an Area, else a path. */
	public static Shape readShape(ObjectInputStream in) throws IOException
	{
		boolean area = in.readBoolean();
		Path2D.Double path = new Path2D.Double(in.readInt());
		int type;
		double[] c = new double[6];
		// The -1 written by writeShape ends the segment list.
		while ((type = in.readInt()) != -1)
		{
			for (int i = 0; i < 2 * segPoints(type) && type != PathIterator.SEG_CLOSE; i++)
				c[i] = in.readDouble();
			switch (type)
			{
			case PathIterator.SEG_MOVETO: path.moveTo(c[0], c[1]); break;
			case PathIterator.SEG_LINETO: path.lineTo(c[0], c[1]); break;
			case PathIterator.SEG_QUADTO: path.quadTo(c[0], c[1], c[2], c[3]); break;
			case PathIterator.SEG_CUBICTO: path.curveTo(c[0], c[1], c[2], c[3], c[4], c[5]); break;
			case PathIterator.SEG_CLOSE: path.closePath(); break;
			// An unknown segment type stops the read with an IOException.
			default: throw new IOException("bad shape segment " + type);
			}
		}
		// Wrapping the path in an Area again restores the Area's region semantics for shapes that
		// were written from an Area.
		return area ? new Area(path) : path;
	}

	public static Shape newCircle(double radius)
	{
		// The circle is centred on the origin.
		return new Ellipse2D.Double(-radius, -radius, 2 * radius, 2 * radius);
	}

	/** A circular arc about (cx, cy) from angle start to end, counterclockwise when ccw. */
	public static Arc2D.Double newCircularArc(double cx, double cy, double radius, double start, double end, boolean ccw)
	{
		return newArc(cx, cy, 2 * radius, 2 * radius, end - start, start, ccw);
	}

	/**
	 * An elliptical arc about (cx, cy) with the given full width and height, from angle start
	 * turning by extent (counterclockwise when ccw, else clockwise, whatever extent's sign).
	 */
	public static Arc2D.Double newArc(double cx, double cy, double width, double height, double extent, double start, boolean ccw)
	{
		// The sign of extent is discarded and the direction comes from ccw alone. For example,
		// start 0 and extent pi/2 with ccw become Arc2D start 0 and extent -90 degrees.
		double ext = ccw ? Math.abs(extent) : -Math.abs(extent);
		// Arc2D measures angles on a y-down screen, so y-up angles change sign
		return new Arc2D.Double(cx - width / 2, cy - height / 2, width, height, -Math.toDegrees(start),
				-Math.toDegrees(ext), Arc2D.OPEN);
	}

	/**
	 * Builds a path of lines and bulge arcs (a bulge is the tangent of a quarter of the arc's
	 * angle, positive for counterclockwise).
	 */
	public static class PolyLineBuilder
	{
		private final Path2D.Double d_path = new Path2D.Double();
		/**
		 * Holds the end of the last segment, which bulgeTo uses as the arc's start, so moveTo must
		 * come before any lineTo or bulgeTo.
		 */
		private Point2d d_last;

		public void moveTo(Point2d p)
		{
			d_path.moveTo(p.x, p.y);
			d_last = p;
		}

		public void lineTo(Point2d p)
		{
			d_path.lineTo(p.x, p.y);
			d_last = p;
		}

		public void bulgeTo(Point2d p, double bulge)
		{
			double chord = d_last.distance(p);
			// A zero bulge or a zero-length chord is drawn as a straight line, which also avoids
			// dividing by zero below.
			if (bulge == 0 || chord == 0)
			{
				lineTo(p);
				return;
			}
			// theta is the arc's signed sweep. Bulge 1 gives theta pi, a semicircle with radius
			// equal to half the chord, and a negative bulge sweeps clockwise.
			double theta = 4 * Math.atan(bulge);
			double radius = chord / (2 * Math.sin(Math.abs(theta) / 2));
			// centre: from the chord's midpoint along its left normal (right for clockwise)
			double mx = (d_last.x + p.x) / 2, my = (d_last.y + p.y) / 2;
			double nx = -(p.y - d_last.y) / chord, ny = (p.x - d_last.x) / chord;
			// The centre's signed offset from the chord midpoint is half the chord over tan(theta
			// / 2). For a semicircle this is about 0, so the centre sits on the midpoint, and a
			// negative theta moves it to the right side.
			double off = (chord / 2) / Math.tan(theta / 2);
			double cx = mx + nx * off, cy = my + ny * off;
			double start = Math.atan2(d_last.y - cy, d_last.x - cx);
			Arc2D.Double arc = newCircularArc(cx, cy, radius, start, start + theta, theta > 0);
			// Connecting the arc turns its opening move into a line from d_last, which is the
			// arc's own start, so the arc continues the current subpath.
			d_path.append(arc, true);
			d_last = p;
		}

		public Path2D.Double getPath()
		{
			return d_path;
		}
	}
}

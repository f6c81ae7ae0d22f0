/*
 * Represents a straight 2D segment as a parametric curve, where t runs from 0 at p1 to 1 at p2.
 * The segment keeps p1 and p2 as it was given them, and setBegin and setEnd change those same
 * point objects. The point, tangent, nearest-t and line-crossing queries all work from the vector
 * p2 - p1. Crossings with a non-line curve are worked out by that curve, and the result is swapped
 * so that this segment's parameter always comes first.
 */
package melvotra.geometry;

import java.awt.geom.Path2D;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.vecmath.Point2d;
import javax.vecmath.Vector2d;

/**
 * A straight 2D segment from p1 to p2.
 */
public class LineSeg2D extends AParametric2D
{
	private static final long serialVersionUID = 1L;

	public final Point2d p1, p2;

	public LineSeg2D(Point2d p1, Point2d p2)
	{
		this.p1 = p1;
		this.p2 = p2;
	}

	@Override
	public Point2d get(double t)
	{
		// At t = 1 the result is an exact copy of p2, since p1 + (p2 - p1) * 1 can differ from p2
		// by rounding.
		return t == 1.0 ? new Point2d(p2) : Util2D.linePoint(p1, p2, t);
	}

	@Override
	public Vector2d getTangent(double t)
	{
		// The tangent is the same for every t and is not normalized: its length equals the
		// segment's length.
		return Util2D.vector(p1, p2);
	}

	@Override
	public double getClosestT(Point2d pt)
	{
		return Inter2D.nearestTOnLineSeg(pt, p1, p2);
	}

	@Override
	public double length()
	{
		return p1.distance(p2);
	}

	@Override
	public boolean isValid(double epsilon)
	{
		// A segment shorter than epsilon, including one whose two points coincide, is invalid.
		return p1.distance(p2) >= epsilon;
	}

	@Override
	public boolean epsilonEquals(IParametric2D other, double epsilon)
	{
		return other instanceof LineSeg2D && p1.epsilonEquals(((LineSeg2D) other).p1, epsilon)
				&& p2.epsilonEquals(((LineSeg2D) other).p2, epsilon);
	}

	@Override
	public List<double[]> getLineIsects(Point2d p, Vector2d dir, double epsilon)
	{
		// Solving p1 + t*r = p + s*dir by crossing both sides with dir gives t = cross(p - p1,
		// dir) / cross(r, dir), and den 0 means the two are parallel. For example, p1 (0,0), p2
		// (2,0), p (1,-1) and dir (0,1) give den 2 and t 0.5, then at (1,0) and s 1, so the result
		// is {0.5, 1}.
		Vector2d r = Util2D.vector(p1, p2);
		double den = Util2D.cross(r, dir);
		if (den == 0)
			return Collections.emptyList();
		Vector2d q = Util2D.vector(p1, p);
		double t = Util.clampTIfValid(Util2D.cross(q, dir) / den, 0, 1, epsilon);
		if (Double.isNaN(t))
			return Collections.emptyList();
		// where the segment point lies along the line, in units of dir
		Point2d at = get(t);
		double s = ((at.x - p.x) * dir.x + (at.y - p.y) * dir.y) / dir.lengthSquared();
		List<double[]> out = new ArrayList<>(1);
		out.add(new double[] { t, s });
		return out;
	}

	@Override
	public List<double[]> getIsects(IParametric2D other, double epsilon)
	{
		if (other instanceof LineSeg2D)
		{
			LineSeg2D o = (LineSeg2D) other;
			double[] t = Inter2D.isectLinesegLineseg(p1, p2, o.p1, o.p2, epsilon);
			return t == null ? Collections.emptyList() : Collections.singletonList(t);
		}
		List<double[]> swapped = new ArrayList<>();
		// The other curve is asked for its crossings with this segment, and each pair is flipped
		// so that element 0 is the parameter on this segment and element 1 is the parameter on the
		// other curve.
		for (double[] t : other.getIsects(this, epsilon))
			swapped.add(new double[] { t[1], t[0] });
		return swapped;
	}

	@Override
	public List<double[][]> getAlignedSegs(IParametric2D other, double epsilon)
	{
		if (!(other instanceof LineSeg2D))
			return Collections.emptyList();
		LineSeg2D o = (LineSeg2D) other;
		double[][] overlap = Inter2D.lineSeglineSegOverlap(p1, p2, o.p1, o.p2, epsilon);
		return overlap == null ? Collections.emptyList() : Collections.singletonList(overlap);
	}

	@Override
	public IParametric2D reverse()
	{
		return new LineSeg2D(p2, p1);
	}

	@Override
	public IParametric2D subsegment(double t1, double t2)
	{
		return new LineSeg2D(get(t1), get(t2));
	}

	@Override
	public void setBegin(Point2d p)
	{
		// The point is written into the existing p1 object, so any other segment or caller holding
		// that same Point2d sees the change too.
		p1.set(p);
	}

	@Override
	public void setEnd(Point2d p)
	{
		p2.set(p);
	}

	@Override
	public void append(Path2D.Double path)
	{
		// Only the end point is drawn, so the path's current point must already be p1, as
		// appendAsSubPath ensures with its moveTo.
		path.lineTo(p2.x, p2.y);
	}
}

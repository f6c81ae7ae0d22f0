/*
 * Defines a planar curve segment over t in [0, 1], with queries for points, tangents, nearest
 * parameters, length and intersections, plus editing operations. Intersection results give
 * matching parameters on both curves, and AParametric2D builds segment crossings from
 * getLineIsects. setBegin and setEnd change the curve in place, while reverse and subsegment
 * return new curves.
 */
package melvotra.geometry;

import java.awt.geom.Path2D;
import java.util.List;

import javax.vecmath.Point2d;
import javax.vecmath.Vector2d;

/**
 * A 2D curve segment by a parameter t, from get(0) to get(1).
 */
public interface IParametric2D
{
	Point2d get(double t);

	/** Derivative direction at t (not normalized). */
	Vector2d getTangent(double t);

	/** Parameter of the curve point nearest pt. */
	double getClosestT(Point2d pt);

	/**
	 * Arc length of the segment from t = 0 to t = 1.
	 */
	double length();

	/** False when the segment is shorter than epsilon (degenerate). */
	boolean isValid(double epsilon);

	boolean epsilonEquals(IParametric2D other, double epsilon);

	/** Crossings with the line p + s*dir as {t on this curve, s}. */
	List<double[]> getLineIsects(Point2d p, Vector2d dir, double epsilon);

	/** Crossings with other as {t on this curve, t on other}. */
	List<double[]> getIsects(IParametric2D other, double epsilon);

	/** Overlapping stretches as {{t0, t1} on this curve, {u0, u1} on other}. */
	List<double[][]> getAlignedSegs(IParametric2D other, double epsilon);

	/**
	 * The same points, run from get(1) to get(0).
	 */
	IParametric2D reverse();

	/** The part from t1 to t2 (reversed when t2 < t1) as a new curve. */
	IParametric2D subsegment(double t1, double t2);

	/** Moves the start point (in place). */
	void setBegin(Point2d p);

	/** Moves the end point (in place). */
	void setEnd(Point2d p);

	/** Adds this segment to a path whose current point is get(0). */
	void append(Path2D.Double path);
}

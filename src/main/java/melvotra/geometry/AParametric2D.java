/*
 * Gives the 2D curve segments a shared way to cross a finite segment. It takes each curve's
 * crossings with the segment's infinite line and keeps those whose parameter on the segment falls
 * within [0, 1], give or take a tolerance.
 */
package melvotra.geometry;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.vecmath.Point2d;

/**
 * Base of the 2D curve segments.
 */
public abstract class AParametric2D implements IParametric2D, Serializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * Crossings with the segment a-b as {t on this curve, t on the segment}, from the crossings
	 * with its line.
	 */
	protected List<double[]> getLinesegIsects(Point2d a, Point2d b, double epsilon)
	{
		List<double[]> out = new ArrayList<>();
		double len = a.distance(b);
		for (double[] t : getLineIsects(a, Util2D.vector(a, b), epsilon))
		{
			// A length tolerance becomes a parameter tolerance by dividing by the segment's
			// length; e.g. epsilon 0.01 on a segment of length 10 allows s within 0.001 of [0, 1].
			// A NaN result drops the crossing.
			double s = Util.clampTIfValid(t[1], 0, 1, len > 0 ? epsilon / len : epsilon);
			if (!Double.isNaN(s))
				out.add(new double[] { t[0], s });
		}
		return out;
	}
}

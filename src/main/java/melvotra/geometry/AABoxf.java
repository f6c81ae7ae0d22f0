/*
 * Holds a float-precision axis-aligned box that starts empty and grows to cover points or other
 * search volumes; the R-tree works with it through add, isValid, volumeEps and clone.
 * Double-precision AABox inputs are widened outward to float, so the float box never ends up
 * smaller than the box it covers.
 */
package melvotra.geometry;

import java.io.Serializable;

/**
 * Axis aligned box in float precision, the key of RTreef. A new box is empty until something is
 * added.
 */
public class AABoxf implements ISearchVol, Cloneable, Serializable
{
	private static final long serialVersionUID = 4150787716536812391L;

	protected float minx, miny, minz, maxx, maxy, maxz;

	public AABoxf()
	{
		// Inverted infinite bounds make isValid false, and they let the first addPoint set every
		// bound at once.
		minx = miny = minz = Float.POSITIVE_INFINITY;
		maxx = maxy = maxz = Float.NEGATIVE_INFINITY;
	}

	public void addPoint(float x, float y, float z)
	{
		if (x < minx) minx = x;
		if (x > maxx) maxx = x;
		if (y < miny) miny = y;
		if (y > maxy) maxy = y;
		if (z < minz) minz = z;
		if (z > maxz) maxz = z;
	}

	@Override
	public void add(ISearchVol v)
	{
		// Empty volumes are skipped because their infinite bounds, passed to addPoint, would
		// stretch this box to infinity.
		if (!v.isValid())
			return;
		if (v instanceof AABoxf)
		{
			AABoxf b = (AABoxf) v;
			addPoint(b.minx, b.miny, b.minz);
			addPoint(b.maxx, b.maxy, b.maxz);
		} else if (v instanceof AABox)
		{
			// rounded outwards so the float box still covers the double one
			AABox b = (AABox) v;
			addPoint(Math.nextDown((float) b.minx), Math.nextDown((float) b.miny), Math.nextDown((float) b.minz));
			addPoint(Math.nextUp((float) b.maxx), Math.nextUp((float) b.maxy), Math.nextUp((float) b.maxz));
		}
	}

	@Override
	public boolean isValid()
	{
		return minx <= maxx && miny <= maxy && minz <= maxz;
	}

	@Override
	public double volumeEps()
	{
		if (!isValid())
			return 0;
		// Each extent is formed in double before VOL_EPS is added, so a flat box with maxx equal
		// to minx still adds VOL_EPS on that axis rather than zero.
		return ((double) maxx - minx + AABox.VOL_EPS) * ((double) maxy - miny + AABox.VOL_EPS)
				* ((double) maxz - minz + AABox.VOL_EPS);
	}

	@Override
	public AABoxf clone()
	{
		try
		{
			return (AABoxf) super.clone();
		} catch (CloneNotSupportedException e)
		{
			throw new InternalError(e);
		}
	}
}

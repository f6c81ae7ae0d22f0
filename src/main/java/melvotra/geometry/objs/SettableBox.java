/*
 * Holds a box's six bounds as an editable array indexed by face name, with minimums in the even
 * slots and maximums in the odd ones. toBox turns them back into a box that keeps the original
 * swizzle and winding.
 */
package melvotra.geometry.objs;

import javax.vecmath.Point3d;

class SettableBox
{
	private final AABoxGeom d_original;
	private final double[] d_coords;

	public SettableBox(AABoxGeom original)
	{
		d_original = original;
		d_coords = getCoords(original.min, original.max);
	}

	protected static double[] getCoords(Point3d min, Point3d max)
	{
		double[] retval = new double[6];
		retval[0] = min.x;
		retval[2] = min.y;
		retval[4] = min.z;
		retval[1] = max.x;
		retval[3] = max.y;
		retval[5] = max.z;
		return retval;
	}

	/**
	 * Clamps each bound so it cannot pass its opposite one: with x in [0, 5], set(MIN_X, 7) stores
	 * 5 and set(MAX_X, -1) stores 0. idx must lie in 0 to 5.
	 */
	public void set(int idx, double newVal)
	{
		double min = -Double.MAX_VALUE;
		double max = +Double.MAX_VALUE;

		switch(idx)
		{
		case AABoxGeom.MIN_X: max = d_coords[AABoxGeom.MAX_X]; break;
		case AABoxGeom.MAX_X: min = d_coords[AABoxGeom.MIN_X]; break;
		case AABoxGeom.MIN_Y: max = d_coords[AABoxGeom.MAX_Y]; break;
		case AABoxGeom.MAX_Y: min = d_coords[AABoxGeom.MIN_Y]; break;
		case AABoxGeom.MIN_Z: max = d_coords[AABoxGeom.MAX_Z]; break;
		case AABoxGeom.MAX_Z: min = d_coords[AABoxGeom.MIN_Z]; break;
		}
		if(newVal < min)
			newVal = min;
		else if(newVal > max)
			newVal = max;

		d_coords[idx] = newVal;
	}

	public double get(int idx)
	{
		return d_coords[idx];
	}

	public AABoxGeom toBox()
	{
		Point3d min = new Point3d(d_coords[0], d_coords[2], d_coords[4]);
		Point3d max = new Point3d(d_coords[1], d_coords[3], d_coords[5]);
		return d_original.modify(min, max, d_original.swizzle, d_original.cw);
	}
}

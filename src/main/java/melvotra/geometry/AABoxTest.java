/*
 * Grows the given box by tol on every side once, at construction, then answers each containment
 * query by passing it to the grown box's own test.
 */
package melvotra.geometry;

import melvotra.geometry.search.Containment;
import melvotra.geometry.search.ITest;

/**
 * Finds the boxes that meet a box grown by a tolerance on every side.
 */
public class AABoxTest implements ITest<AABox>
{
	private final AABox d_box;

	public AABoxTest(AABox box, double tol)
	{
		d_box = new AABox(box.getMinX() - tol, box.getMinY() - tol, box.getMinZ() - tol,
				box.getMaxX() + tol, box.getMaxY() + tol, box.getMaxZ() + tol);
	}

	@Override
	public Containment test(AABox b)
	{
		return d_box.test(b);
	}
}

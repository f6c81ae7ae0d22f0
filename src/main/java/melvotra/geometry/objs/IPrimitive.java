/*
 * Narrows IGeom's transform and optimize so their results are still single primitives.
 */
package melvotra.geometry.objs;

import melvotra.geometry.objs.transform.TransformInfo;

/**
 * A single geometric primitive: a face (type 1), a curve (type 2) or a point (type 4). The types
 * are bit flags, as matched by {@link IGeom#getNumPrims(int)}.
 */
public interface IPrimitive extends IGeom
{
	public int getPrimType();

	@Override
	public IPrimitive transform(TransformInfo xform, int xopts);

	@Override
	public IPrimitive optimize(IPointOptimizer opt);
}

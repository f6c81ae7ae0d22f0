/*
 * Contract for curve primitives. transform and optimize are narrowed to return curves. A curve can
 * also give a segment mesh at a tolerance, project points and reverse itself. Curves are open by
 * default, with close() returning null, so curves that can close override both.
 */
package melvotra.geometry.objs;

import javax.vecmath.Point3d;

import melvotra.geometry.objs.transform.TransformInfo;

/** Curve interface for all defaults */
public interface ICurve extends IPrimitive
{
    /** Orientation of the curve at a given location */
    public static enum Orient
    {
        POSITIVE,
        NEGATIVE;
    }

    @Override
    public abstract ICurve transform(TransformInfo xform, int xopts);

    @Override
    public abstract ICurve optimize(IPointOptimizer optimizer);

    public abstract Mesh getSegments(double eps);

    public abstract Point3d project(Point3d p, double eps);

    public abstract ICurve reverse();

    public default boolean isClosed() { return false; }

    public default ICurve close() { return null; }
}

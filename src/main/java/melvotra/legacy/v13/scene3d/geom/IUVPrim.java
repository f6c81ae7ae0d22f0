package melvotra.legacy.v13.scene3d.geom;

import javax.vecmath.Point2d;

import melvotra.geometry.objs.elem.IElemSource;

/**
 * Legacy texture coordinates of a primitive, from before they were elements.
 */
public interface IUVPrim
{
    /** @return The same coordinates as an element source. */
    public IElemSource<Point2d> convert();
}

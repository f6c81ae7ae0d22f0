/*
 * Caches one converted element source per legacy primitive, keyed by reference.
 */
package melvotra.legacy.v13.scene3d.geom;

import java.util.IdentityHashMap;
import java.util.Map;

import javax.vecmath.Point2d;

import melvotra.geometry.objs.elem.IElemSource;

/**
 * Converts legacy texture coordinates, once for each instance, so that shared ones stay shared.
 */
public class PrimConverter
{
    private final Map<IUVPrim, IElemSource<Point2d>> d_converted = new IdentityHashMap<>();

    public IElemSource<Point2d> get(IUVPrim prim)
    {
        // Because keys are compared by identity, the same instance seen twice gets the first
        // result back, while equal but distinct primitives are converted separately.
        return d_converted.computeIfAbsent(prim, IUVPrim::convert);
    }
}

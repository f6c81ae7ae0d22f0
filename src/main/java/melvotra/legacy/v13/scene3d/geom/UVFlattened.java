/*
 * Holds a row of legacy primitives and converts them into one flattened element source, converting
 * each part through a shared cache.
 */
package melvotra.legacy.v13.scene3d.geom;

import java.io.Serializable;

import javax.vecmath.Point2d;

import melvotra.geometry.objs.elem.ElementFlattened;
import melvotra.geometry.objs.elem.IElemSource;

/**
 * Legacy class to support serialized objects saved in older formats: the coordinates of several
 * primitives in a row.
 */
public class UVFlattened implements Serializable, IUVPrim
{
    static final long serialVersionUID = 1L;

    private IUVPrim[] prims;

    @Override
    @SuppressWarnings("unchecked")
    public IElemSource<Point2d> convert()
    {
        // A new converter is made per call, so sharing is kept only among this row's parts, not
        // across separate convert calls.
        PrimConverter conv = new PrimConverter();
        // An empty row gives an empty array, which is passed on as it is.
        IElemSource<Point2d>[] converted = new IElemSource[prims.length];
        for (int i = 0; i < prims.length; ++i)
            converted[i] = conv.get(prims[i]);
        return new ElementFlattened<>(converted);
    }
}

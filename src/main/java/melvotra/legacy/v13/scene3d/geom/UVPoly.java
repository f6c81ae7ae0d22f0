/*
 * Keeps one stored texture coordinate per vertex and converts the array into an ElementPoly over
 * the same coordinates.
 */
package melvotra.legacy.v13.scene3d.geom;

import java.io.Serializable;

import javax.vecmath.Point2d;

import melvotra.geometry.objs.elem.ElementPoly;
import melvotra.geometry.objs.elem.IElemSource;

/**
 * Legacy class to support serialized objects saved in older formats: a coordinate per vertex.
 */
public class UVPoly implements Serializable, IUVPrim
{
    static final long serialVersionUID = 1L;

    private Point2d[] uv;

    @Override
    public IElemSource<Point2d> convert()
    {
        return new ElementPoly<>(uv);
    }
}

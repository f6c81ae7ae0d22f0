/*
 * Keeps a single stored texture coordinate and converts it into an ElementUniform that holds that
 * one point.
 */
package melvotra.legacy.v13.scene3d.geom;

import java.io.Serializable;

import javax.vecmath.Point2d;

import melvotra.geometry.objs.elem.ElementUniform;
import melvotra.geometry.objs.elem.IElemSource;

/**
 * Legacy class to support serialized objects saved in older formats: one coordinate for all.
 */
public class UVUniform implements Serializable, IUVPrim
{
    static final long serialVersionUID = 1L;

    private Point2d uv;

    @Override
    public IElemSource<Point2d> convert()
    {
        return new ElementUniform<>(uv);
    }
}

package melvotra.legacy.v13.scene3d.geom;

import java.io.Serializable;

import javax.vecmath.Point2d;

import melvotra.geometry.objs.elem.Elements;
import melvotra.geometry.objs.elem.IElemSource;

/**
 * Legacy class to support serialized objects saved in older formats.
 */
public class UVEmpty implements Serializable, IUVPrim
{
    static final long serialVersionUID = 1L;
    
    /**
     * Old streams that reference this shared uniform instance resolve to Elements.NO_UV, not to a
     * UVUniform.
     */
    public static UVUniform UV_OBJ = new UVEmpty$1();
    
    @Override
    public IElemSource<Point2d> convert()
    {
        // Matches the resolve result of UV_OBJ, so both paths give the same empty UV source.
        return Elements.NO_UV;
    }
}

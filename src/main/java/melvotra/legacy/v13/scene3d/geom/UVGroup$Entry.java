/*
 * Serialized group entry holding a UV source and a primitive range; convert rebuilds it as an
 * ElementGroup.Entry.
 */
package melvotra.legacy.v13.scene3d.geom;

import java.io.Serializable;

import javax.vecmath.Point2d;

import melvotra.geometry.objs.elem.ElementGroup;
import melvotra.geometry.objs.elem.IElemSource;

public class UVGroup$Entry implements Serializable
{
    static final long serialVersionUID = 1L;
    
    /**
     * Holds either an IElemSource, which convert uses as is, or an IUVPrim, which convert passes
     * to the converter.
     */
    private Object gen;
    
    private int primBegin;
    
    private int primEnd;
    
    final ElementGroup.Entry<Point2d> convert(PrimConverter conv)
    {
        IElemSource<Point2d> gen;
        if (this.gen instanceof IElemSource<?>)
            gen = (IElemSource<Point2d>) this.gen;
        else
        {
            // This check runs only when assertions are enabled.
            assert this.gen instanceof IUVPrim;
            gen = conv.get((IUVPrim) this.gen);
        }
        return new ElementGroup.Entry<Point2d>(gen, primBegin, primEnd);
    }
}

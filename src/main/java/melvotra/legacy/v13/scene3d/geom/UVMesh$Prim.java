/*
 * Serialized reference to one primitive of a UV mesh; convert wraps it as an ElementMesh.Prim.
 */
package melvotra.legacy.v13.scene3d.geom;

import java.io.Serializable;

import javax.vecmath.Point2d;

import melvotra.geometry.objs.elem.ElementMesh;
import melvotra.geometry.objs.elem.IElemSource;

public class UVMesh$Prim implements Serializable, IUVPrim
{
    static final long serialVersionUID = 1L;
    
    private Object mesh;
    
    private int prim;

    @Override
    public IElemSource<Point2d> convert()
    {
        // The cast requires mesh to hold an ElementMesh when this is called; any other type throws
        // ClassCastException.
        return new ElementMesh.Prim<Point2d>((ElementMesh<Point2d>) mesh, prim);
    }
}

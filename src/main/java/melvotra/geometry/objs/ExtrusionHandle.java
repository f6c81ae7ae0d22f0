/*
 * Drag handle that moves one cap of an ExtrudedPoly along the extrusion direction while the other
 * cap stays put, building a new solid for each drag amount.
 */
package melvotra.geometry.objs;

import javax.vecmath.Vector3d;

import melvotra.geometry.Util3D;
import melvotra.geometry.manip.AExtrudeHandle;
import melvotra.geometry.objs.node.GeomNodeUtil;
import melvotra.geometry.objs.node.IGeomNode;
import melvotra.geometry.objs.transform.ITransform;
import melvotra.geometry.objs.transform.TransformUtil;
import melvotra.util.theUtil;

/** moves either the bottom or the top face of the extruded poly */
class ExtrusionHandle extends AExtrudeHandle<ExtrudedPoly> {
    private final boolean top;
    public ExtrusionHandle(ExtrudedPoly orig, boolean top) {
        super(orig);
        this.top = top;
    }
    
    @Override
    public IGeomNode getGeom() {
        IPolygon newPoly;
        // The displayed node is only the cap being moved: the polygon itself, or for the top, the
        // polygon shifted by the extrusion.
        ExtrudedPoly g = getManipGeom();
        if(top) newPoly = g.poly.transform(TransformUtil.translate(g.extrusion.x, g.extrusion.y, g.extrusion.z).getInfo(), IGeom.XOPT_RETAIN_TYPE);
        else newPoly = g.poly;
        return GeomNodeUtil.newNode(newPoly);
    }

    @Override
    protected Vector3d getExtrudeDir(ExtrudedPoly g) {
        // A near-zero extrusion (length within 1e-6) has no usable direction, so the polygon
        // normal is used instead.
        if(theUtil.eq0(g.extrusion.length(), 1e-06)) return g.poly.getNormal(true);
        else return Util3D.normalize(g.extrusion);
    }

    @Override
    protected ExtrudedPoly extrude(ExtrudedPoly g, Vector3d dir, double amt) {
        dir = Util3D.scale(dir, amt);
        if(top) {
            Vector3d newExtrusion = Util3D.add(g.extrusion, dir);
            return new ExtrudedPoly(g.poly, newExtrusion);
        } else {
            ITransform xform = TransformUtil.translate(dir.x, dir.y, dir.z);
            IPolygon newPoly = g.poly.transform(xform.getInfo(), IGeom.XOPT_RETAIN_TYPE);
            Vector3d newExtrusion = Util3D.sub(g.extrusion, dir);
            return new ExtrudedPoly(newPoly, newExtrusion);
        }
    }
}

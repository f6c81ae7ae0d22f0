/*
 * Drag handle for a single vertex on the bottom or top cap of an ExtrudedPoly. The vertex is held
 * to its cap's plane. Each modify rebuilds the polygon with that one vertex replaced and keeps the
 * result, and end returns the last solid built.
 */
package melvotra.geometry.objs;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import melvotra.geometry.Plane3d;
import melvotra.geometry.Util3D;
import melvotra.geometry.manip.IHandle;
import melvotra.geometry.objs.node.GeomNodeUtil;
import melvotra.geometry.objs.node.IGeomNode;
import melvotra.scene3d.navtools.SnapMode;
import melvotra.scene3d.picking.IIsectFilter;
import melvotra.scene3d.picking.ISnapConstraint;
import melvotra.scene3d.picking.PlanarConstraint;
import melvotra.util.Pair;

class VertHandle implements IHandle {
    private ExtrudedPoly geom;
    private final int loop, vert;
    private final boolean bottom;
    public VertHandle(ExtrudedPoly g, int loop, int vert, boolean bottom) {
        this.geom = g;
        this.loop = loop;
        this.vert = vert;
        this.bottom = bottom;
    }
    
    @Override
    public boolean equals(Object o) {
        if(o == this) return true;
        if(!(o instanceof VertHandle)) return false;
        VertHandle handle = (VertHandle)o;
        // Ignores geom, which modify replaces, so a handle stays equal to any handle at the same
        // loop, vertex and cap.
        return handle.loop == loop && handle.vert == vert && handle.bottom == bottom;
    }
    @Override
    public Pair<SnapMode, IIsectFilter> getPickFilter() {
        return null;
    }
    @Override
    public IGeomNode getGeom() {
        return GeomNodeUtil.newNode(new Point(getLocation()));
    }
    protected Point3d getLocation() {
        Point3d loc = geom.poly.getPoint(loop, vert);
        // A top vertex is only the bottom point plus the extrusion.
        if(!bottom) loc = Util3D.add(loc, geom.extrusion);
        return loc;
    }

    @Override
    public ISnapConstraint getConstraint(Point3d orig) {
        Plane3d plane;
        if(bottom) {
            plane = geom.poly.getPlane(true);
        } else {
            Vector3d normal = geom.poly.getNormal(true);
            // The top plane uses the polygon's normal through the lifted vertex, so it is parallel
            // to the base plane.
            Point3d pt = Util3D.add(geom.poly.getPoint(loop, vert), geom.extrusion);
            plane = new Plane3d(normal, pt);
        }
        return new PlanarConstraint(plane);
    }
    @Override
    public void begin(Point3d p, ISnapConstraint constraint) {
    }
    @Override
    public ExtrudedPoly modify(Point3d to) {
        // Top-cap positions are moved back by the extrusion because the polygon holds bottom
        // points; the extrusion itself is left unchanged here.
        Point3d pt = bottom ? to : Util3D.sub(to, geom.extrusion);
        Point3d pts[][] = PolyUtil.getLoops(geom.poly, true);
        pts[loop][vert] = pt;
        geom = new ExtrudedPoly(PolyUtil.newPoly(pts), geom.extrusion);
        return geom;
    }

    @Override
    public Object end() {
        return geom;
    }
}

/*
 * Mirrors the transformed objects across a plane set by two picked points. The preview draws the
 * line through them, stretched to the frustum edges, in red. The plane passes through the first
 * point, and its normal is the working-plane normal crossed with the direction to the second
 * point. That mirror goes to the manager if its DOF accepts it; otherwise the manager gets the
 * identity. The tool finishes once two points are committed.
 */
package melvotra.scene3d.tools.transform;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import melvotra.geometry.Plane3d;
import melvotra.geometry.Util3D;
import melvotra.geometry.objs.GeomGroup;
import melvotra.geometry.objs.LineSeg;
import melvotra.geometry.objs.Point;
import melvotra.geometry.objs.node.GeomNodeUtil;
import melvotra.geometry.objs.transform.ITransform;
import melvotra.geometry.objs.transform.TransformUtil;
import melvotra.scene3d.geom.IPrimProps;
import melvotra.scene3d.geom.PropsBuilder;
import melvotra.scene3d.nativebuffered.INativeDisplayProps;
import melvotra.scene3d.nativebuffered.ModelScene;
import melvotra.scene3d.navtools.IToolController;
import melvotra.scene3d.tools.AdvancedTool.IAppHook;
import melvotra.scene3d.tools.MouseHistory;

public class MirrorTool extends ATransformTool {

    public MirrorTool(IToolController controller, ITransformMgr xformMgr, ModelScene toolScene, INativeDisplayProps displayProps, IAppHook appHook) {
        super(controller, xformMgr, toolScene, displayProps, appHook);
    }

    protected Plane3d getPlane(Point3d p0, Point3d p1) {
        // For a working normal (0,0,1), p0=(0,0,0) and p1=(1,0,0), the cross product is (0,1,0).
        // That gives the plane y=0, which contains the picked line and the working normal.
        Vector3d n = Util3D.cross(getWorkingPlane().getNormal(), Util3D.vector(p0, p1));
        n.normalize();
        return new Plane3d(n, p0);
    }

    @Override
    public void pointAdded(MouseHistory history, MouseHistory.Point newPoint) {
        final List<Point3d> allPts = history.getAllPoints();
        List objs = new ArrayList<>();
        PropsBuilder propsBuilder = new PropsBuilder();
        if (allPts.size() > 1) {
            Vector3d v = Util3D.vector(allPts.get(0), allPts.get(1));
            // Projecting from the first point in both directions gives a segment that spans the
            // visible area.
            Point3d px = projectToFrustum(allPts.get(0), v);
            // v is negated in place and then reused for the opposite direction.
            v.negate();
            Point3d px2 = projectToFrustum(allPts.get(0), v);
            objs.add(new LineSeg(px, px2));
            propsBuilder.add(new IPrimProps.Edge(Color.RED, 3, IPrimProps.DEF_STIPPLE, 0));
            objs.add(new Point(allPts.get(1)));
            propsBuilder.add(new IPrimProps.Vertex(Color.RED, 10));
        }

        if (allPts.size() > 0) {
            objs.add(new Point(allPts.get(0)));
            propsBuilder.add(new IPrimProps.Vertex(Color.RED, 10));
        }

        // Each props entry is added right after its object, so the two lists stay in step.
        updateToolDisplay(GeomNodeUtil.newNode(new GeomGroup(objs)), propsBuilder.finalizeProps());

        //apply the mirror if the manager accepts it, otherwise fall back to the identity
        ((Runnable) () -> {
            // With fewer than two points, or a rejected mirror, the identity replaces any earlier
            // preview transform.
            if (allPts.size() > 1) {
                Plane3d plane = getPlane(allPts.get(0), allPts.get(1));
                ITransform xform = TransformUtil.mirror(plane);
                if (xform.getInfo().isAccepted(getXformMgr().getDOF())) {
                    setTransform(plane);
                    return;
                }
            }
            getXformMgr().modify(xform -> TransformUtil.IDENTITY);
        }).run();

        //finish once two points have been committed
        if (history.committedSize() == 2) {
            finish();
        }
        repaintSurface();
    }

    protected void setTransform(Plane3d plane) {
        final ITransform xform;
        xform = TransformUtil.mirror(plane);
        // The old transform is ignored; the mirror replaces it outright.
        getXformMgr().modify(oldXform -> xform);
    }

}

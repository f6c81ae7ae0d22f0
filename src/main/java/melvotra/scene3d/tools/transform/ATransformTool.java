/*
 * Base for interactive transform tools. It keeps a preview geometry in a separate tool scene and
 * hands the actual transform to a shared ITransformMgr. On activate the preview display joins the
 * tool scene, and on deactivate it leaves it; subclasses swap the preview through
 * updateToolDisplay. Snapping skips objects the manager is moving, and also objects whose proxy
 * source it is moving. The toggle key, the menu actions and the status message all read or flip
 * the manager's copy/move mode.
 */
package melvotra.scene3d.tools.transform;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import melvotra.Intl;
import melvotra.geometry.AABox;
import melvotra.geometry.Box3d;
import melvotra.geometry.Inter3D;
import melvotra.geometry.Util3D;
import melvotra.geometry.objs.node.IGeomNode;
import melvotra.gui.BooleanAction;
import melvotra.scene3d.geom.DisplayGeom;
import melvotra.scene3d.geom.IDisplayProps;
import melvotra.scene3d.geom.IDisplayableGeomSrc;
import melvotra.scene3d.geom.IPropsSrc;
import melvotra.scene3d.nativebuffered.GeomDisplay;
import melvotra.scene3d.nativebuffered.INativeDisplayProps;
import melvotra.scene3d.nativebuffered.ModelScene;
import melvotra.scene3d.navtools.IToolController;
import melvotra.scene3d.navtools.SnapMode;
import melvotra.scene3d.picking.DefaultFilter;
import melvotra.scene3d.tools.AdvancedTool;
import melvotra.scene3d.tools.AdvancedTool.IAppHook;
import melvotra.scene3d.tools.IAdvancedTool;
import melvotra.scene3d.tools.IToggleListener;
import melvotra.scene3d.tools.MouseHistory;
import melvotra.util.theUtil;

public abstract class ATransformTool extends AdvancedTool implements MouseHistory.IListener {

    /**
     * Package-private, so subclasses in this package, the snap filter, the toggle listener and
     * ModeAction all use this one manager.
     */
    final ITransformMgr d_xformMgr;
    private final ModelScene d_toolScene;
    private final GeomDisplay d_geomDisp;

    //-------------------------------------------------------------------------------------

    public static class GeomSrc implements IDisplayableGeomSrc {
        /**
         * Starts empty and is replaced whole by updateToolDisplay, never changed in place.
         */
        public DisplayGeom display = DisplayGeom.EMPTY;

        @Override
        public AABox getBounds() {
            // Bounds are recomputed from the current node into a fresh box on each call.
            return display.node.getBoundingBox(new AABox());
        }

        @Override
        public DisplayGeom getDisplayGeom(IDisplayProps props) {
            return display;
        }

        @Override
        public boolean isVisible() {
            return true;
        }

        /**
         * Visibility is fixed at true, so this setter does nothing.
         */
        @Override
        public void setVisible(boolean visible) {
        }
    }

    //-------------------------------------------------------------------------------------

    public ATransformTool(IToolController controller, ITransformMgr xformMgr, ModelScene toolScene, INativeDisplayProps displayProps, IAppHook appHook) {
        super(controller, appHook);

        d_xformMgr = xformMgr;
        d_toolScene = toolScene;
        // updateToolDisplay reads this source back and casts it, so it must stay a GeomSrc.
        d_geomDisp = new GeomDisplay(displayProps, new GeomSrc());

        setSnapInfo(SnapMode.FILTERED_ONE_PASS, new DefaultFilter() {
            @Override
            public boolean acceptPickObject(Object obj) {
                // A snap never lands on an object that the current transform is moving.
                return !isTransforming(obj);
            }

            private boolean isTransforming(Object obj) {
                if (d_xformMgr.isTransforming(obj)) {
                    return true;
                }

                Object proxySource = d_xformMgr.getProxySource(obj);
                // The identity check skips a second lookup when the object is its own proxy
                // source.
                return proxySource != obj && d_xformMgr.isTransforming(proxySource);
            }
        });

        //hook ourselves to the CTL key
        addToggleListener(new IToggleListener() {
            @Override
            public void toolToggled(IAdvancedTool tool) {
                // Each toggle flips the mode, and the repaint lets the status text show the new
                // mode.
                d_xformMgr.setCopyMode(!d_xformMgr.getCopyMode());
                repaintSurface();
            }
        });

        //add the copy/move mode items to the tool actions menu
        setMenuBuilder("Menu.ToolActions", (tool, menuBuilder) -> menuBuilder.addMutuallyExclusive(new ModeAction(false), new ModeAction(true)));
    }

    //-------------------------------------------------------------------------------------

    public ITransformMgr getXformMgr() {
        return d_xformMgr;
    }

    protected void updateToolDisplay(IGeomNode node, IPropsSrc props) {
        GeomSrc src = (GeomSrc) d_geomDisp.getSource();
        src.display = new DisplayGeom(node.bakeIfRecommended(), props);
        // The display is refreshed only after the source field has been replaced, so it picks up
        // the new geometry.
        d_geomDisp.update();
        repaintSurface();
    }

    @Override
    public void reset() {
        super.reset();
        // After a reset the preview shows nothing.
        updateToolDisplay(DisplayGeom.EMPTY.node, DisplayGeom.EMPTY.props);
    }

    @Override
    public void activate() {
        // Pausing repaints lets activation and the scene insert cause a single repaint on resume.
        pauseRepaint();
        super.activate();
        d_toolScene.addObjects(d_geomDisp);
        resumeRepaint(true);
    }

    @Override
    public void deactivate() {
        pauseRepaint();
        // The preview leaves the scene before base deactivation, the reverse of the order in
        // activate.
        d_toolScene.removeObjects(d_geomDisp);
        super.deactivate();
        resumeRepaint(true);
    }

    public void finishIfValid() {
        if (getXformMgr().isTransformValid()) {
            finish();
        }
    }

    @Override
    public void finish() {
        // The manager may run this callback after its commit; with no active transform it runs at
        // once. In both cases the preview is cleared before base finishing.
        Runnable afterCommit = () -> {
            pauseRepaint();
            reset();
            // The qualified call reaches AdvancedTool's finish, not this override, so there is no
            // recursion.
            ATransformTool.super.finish();
            resumeRepaint();
        };

        pauseRepaint();
        if (d_xformMgr.isTransforming()) {
            d_xformMgr.commit(afterCommit);
        } else {
            afterCommit.run();
        }
        resumeRepaint();
    }

    @Override
    public boolean cancel() {
        pauseRepaint();
        if (d_xformMgr.isTransforming()) {
            d_xformMgr.cancel();
        }
        reset();
        boolean b = super.cancel();
        resumeRepaint();
        return b;
    }

    protected Point3d projectToFrustum(Point3d start, Vector3d normal) {
        // Treats start plus t times normal as a ray and returns its point on the nearest frustum
        // plane ahead. Planes where the ray is parallel (NaN) are ignored, and so are planes at t
        // at or below E_EPS. For example, hits at t=-2, 8 and 50 give start+8*normal. If no plane
        // qualifies, minT stays 1e20, which is a far point along normal. t is measured in
        // multiples of normal's length.
        Box3d frustum = getView().getFrustum();
        final double E_EPS = 1e-6;
        double minT = 1e20;
        for (int i = 0; i < 6; i++) {
            double t = Inter3D.linePlaneIntersectionT(start, normal, frustum.getPlanes()[i], E_EPS);
            if (!Double.isNaN(t) && !theUtil.le0(t, E_EPS)) {
                if (t < minT) {
                    minT = t;
                }
            }
        }
        return Util3D.linePoint(start, normal, minT);
    }

    @Override
    protected String getStatusMessage() {
        String status = d_xformMgr.getCopyMode() ? ("[" + Intl.intl("Copy Mode") + "] ") : ("[" + Intl.intl("Move Mode") + "] ");
        status += Intl.intl("Press CTRL to change mode ");
        String msg = getValueEditor().getStatusMessage();
        // An HTML editor message that begins with an escaped '<' loses its 6-character "<html>"
        // prefix. The prefix moves to the front of the whole status, so the combined text is one
        // HTML string.
        if (msg.startsWith("<html>&lt;")) {
            status = "<html>" + status;
            msg = msg.substring(6);
        }

        status += msg;
        return status;
    }

    //-------------------------------------------------------------------------------------

    public class ModeAction extends BooleanAction {

        private static final long serialVersionUID = -2264843991704589282L;
        /**
         * The mode this menu item selects.
         */
        private final boolean d_copyMode;

        public ModeAction(boolean copyMode) {
            // The item starts selected when its mode matches the manager's current mode.
            super(copyMode ? Intl.intl("Copy Mode") : Intl.intl("Move Mode"), copyMode == d_xformMgr.getCopyMode());
            d_copyMode = copyMode;
        }

        @Override
        protected void stateChanged() {
            d_xformMgr.setCopyMode(d_copyMode);
        }
    }

}

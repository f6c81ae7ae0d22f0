/*
 * Pans the camera with the mouse using the camera's reference plane. A press records where the
 * pick ray meets that plane. Each drag intersects again, translates the camera in world space by
 * the start hit minus the current hit, and repaints; move and release do nothing.
 */
package melvotra.scene3d.navtools;

import java.awt.Cursor;
import java.awt.event.MouseEvent;

import javax.swing.Icon;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import melvotra.geometry.Inter3D;
import melvotra.geometry.Plane3d;
import melvotra.gui.guiUtil;

/**
 * Tool function that pans the camera by dragging the point picked on the
 * camera's reference plane
 */
public class DragFunc<T extends CursorTool> extends AToolFunction<T> {
    public static final Cursor CURSOR = guiUtil.createTeciCursor("Drag", "DRAG.gif", 15, 15);
    public static final Icon ICON = guiUtil.loadTeciIcon("drag16.gif");

    /**
     * Set on every press. If the start hit or the current hit is null, drags do nothing until the
     * next press.
     */
    private Point3d d_iniPickPos;

    @Override
    public Cursor getCursor(T tool) {
        return CURSOR;
    }

    @Override
    public boolean isDrawable(T tool) {
        // Not drawable, unlike the AToolFunction default.
        return false;
    }

    private Point3d getPickPos(T tool) {
        Plane3d refPlane = tool.getView().getCamera().getRefPlane();
        CursorTool.Ray pickRay = tool.getPickRay();
        return Inter3D.linePlaneIntersection(pickRay.begin, pickRay.dir, refPlane, 1e-9);
    }

    @Override
    public void mousePressed(T tool, MouseEvent event) {
        d_iniPickPos = getPickPos(tool);
    }

    @Override
    public void mouseDragged(T tool, MouseEvent event) {
        Point3d currPick = getPickPos(tool);
        if (d_iniPickPos == null || currPick == null) return;
        Vector3d drop = new Vector3d();
        // The offset is start minus current; for example, a start of (0,0,0) and a current hit of
        // (2,1,0) give (-2,-1,0). The start is never updated during the drag.
        drop.sub(d_iniPickPos, currPick);
        tool.getView().getCamera().translateWorld(drop, true);
        tool.repaintSurface();
    }

    @Override
    public void mouseMoved(T tool, MouseEvent event) { }

    @Override
    public void mouseReleased(T tool, MouseEvent event) { }
}

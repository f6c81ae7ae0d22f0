/*
 * Rubber-band zoom. The press corner is stored in view-screen coordinates, and drags only trigger
 * repaints so the guides follow the mouse. The release computes the zoom from the box and the
 * surface size.
 */
package melvotra.scene3d.navtools;

import java.awt.Cursor;
import java.awt.event.MouseEvent;

import javax.vecmath.Point2d;
import javax.vecmath.Point3d;

import melvotra.scene3d.nativebuffered.Camera;
import melvotra.scene3d.nativebuffered.View;

/**
 * Tool function that zooms to a box dragged on the view: on release the box's center becomes the
 * view's and the box fills the view. A box of under 3 pixels is ignored.
 */
public class ZoomBoxFunc extends AToolFunction<CursorTool>
{
	/**
	 * Minimum box width and height in view-screen units; a smaller box is ignored, so a plain
	 * click does not zoom.
	 */
	private static final double MIN_BOX = 3;

	private Point2d d_corner;

	@Override
	public Cursor getCursor(CursorTool tool) {
		return null;
	}

	@Override
	public boolean showDragGuides(CursorTool tool) {
		return true;
	}

	@Override
	public void mousePressed(CursorTool tool, MouseEvent event) {
		d_corner = tool.getView().windowScreenToViewScreen(event.getPoint());
	}

	@Override
	public void mouseReleased(CursorTool tool, MouseEvent event) {
		final View view = tool.getView();
		final Point2d p = view.windowScreenToViewScreen(event.getPoint());
		final Point2d c = d_corner;
		// Cleared before the checks, so a release without a matching press, or a rejected box,
		// leaves no corner behind.
		d_corner = null;
		if (c == null) return;
		final double w = Math.abs(p.x - c.x), h = Math.abs(p.y - c.y);
		if (w < MIN_BOX || h < MIN_BOX) return;
		// The tighter axis decides: a 200x100 box on an 800x600 surface gives min(4, 6) = 4, so
		// the box's width fills the view.
		final double factor = Math.min(view.getSurface().getWidth() / w, view.getSurface().getHeight() / h);
		final Point3d center = view.screenToCamera(new Point3d((p.x + c.x) / 2, (p.y + c.y) / 2, 0));
		final Camera cam = view.getCamera();
		cam.setZoom(new Point2d(center.x, center.y), cam.getZoom() * factor);
		tool.repaintSurface();
	}

	@Override
	public void mouseDragged(CursorTool tool, MouseEvent event) {
		tool.repaintSurface();
	}

	@Override
	public void mouseMoved(CursorTool tool, MouseEvent event) {
	}
}

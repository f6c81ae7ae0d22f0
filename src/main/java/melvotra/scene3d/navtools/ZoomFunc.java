/*
 * Drag zoom that applies a small factor on every drag event, always about the press point, and
 * forgets both points on release.
 */
package melvotra.scene3d.navtools;

import java.awt.Cursor;
import java.awt.event.MouseEvent;

import javax.vecmath.Point2d;

/**
 * Tool function that zooms the view by dragging: up zooms in, down zooms out, about the press
 * point. Dragging the view's height doubles or halves the zoom.
 */
public class ZoomFunc extends AToolFunction<CursorTool>
{

	private Point2d d_press, d_last;

	@Override
	public Cursor getCursor(CursorTool tool) {
		return null;
	}

	@Override
	public boolean isDrawable(CursorTool tool) {
		return false;
	}

	@Override
	public void mousePressed(CursorTool tool, MouseEvent event) {
		d_press = tool.getView().windowScreenToViewScreen(event.getPoint());
		d_last = d_press;
	}

	@Override
	public void mouseDragged(CursorTool tool, MouseEvent event) {
		// A drag with no press seen starts here, which gives a factor of 1 for this event.
		if (d_press == null) mousePressed(tool, event);
		final Point2d p = tool.getView().windowScreenToViewScreen(event.getPoint());
		// Clamped to 1 so that a zero-height surface cannot cause a division by zero.
		final int height = Math.max(tool.getView().getSurface().getHeight(), 1);
		// Per-event factors multiply to 2 raised to the total y movement over the height. For
		// example, 300 units on a 600-high surface gives 2^0.5 ≈ 1.41, however the drag is split.
		final double factor = Math.pow(2.0, (p.y - d_last.y) / height);
		d_last = p;
		tool.getView().zoomAboutPoint(factor, d_press);
		tool.repaintSurface();
	}

	@Override
	public void mouseReleased(CursorTool tool, MouseEvent event) {
		d_press = d_last = null;
	}

	@Override
	public void mouseMoved(CursorTool tool, MouseEvent event) {
	}
}

/*
 * Supplies default behavior for IToolFunction, so a concrete tool function overrides only what it
 * handles. Lifecycle, key, enter and exit hooks do nothing, cancel reports nothing cancelled, and
 * there is no status message, drag guides or snap constraint.
 */
package melvotra.scene3d.navtools;

import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import melvotra.animate.IAnimSession;
import melvotra.scene3d.picking.IIsectFilter;
import melvotra.scene3d.picking.ISnapConstraint;
import melvotra.util.Pair;

/**
 * Stays abstract because getCursor and the press, release, drag and move handlers are left to
 * subclasses.
 */
public abstract class AToolFunction<T extends CursorTool> implements IToolFunction<T> {

	@Override
	public void activate(T tool) {
	}

	@Override
	public void deactivate(T tool) {
	}

	@Override
	public boolean cancel(T tool) {
		return false;
	}

	@Override
	public String getStatusMessage(T tool) {
		return null;
	}

	@Override
	public boolean showDragGuides(T tool) {
		return false;
	}

	@Override
	public boolean isDrawable(T tool) {
		// Drawing, zoom about the cursor and Alt menu access all default to enabled.
		return true;
	}

	@Override
	public boolean enableZoomAboutPoint(T tool) {
		return true;
	}

	@Override
	public boolean isAltMenuAccessEnabled() {
		return true;
	}

	@Override
	public Pair<SnapMode, IIsectFilter> getSnapInfo(T tool) {
		// Builds a new pair on each call, with snapping off (SnapMode.NONE) and no intersection
		// filter.
		return new Pair<SnapMode, IIsectFilter>(SnapMode.NONE, null);
	}

	@Override
	public ISnapConstraint getSnapConstraint(T tool) {
		return null;
	}

	@Override
	public ISnapConstraint getDefaultConstraint(T tool) {
		return null;
	}

	@Override
	public boolean animate(T tool, IAnimSession session) {
		return true;
	}

	@Override
	public void keyPressed(T tool, KeyEvent keyEvent) {
	}

	@Override
	public void keyReleased(T tool, KeyEvent keyEvent) {
	}

	@Override
	public void mouseEntered(T tool, MouseEvent event) {
	}

	@Override
	public void mouseExited(T tool, MouseEvent event) {
	}
}

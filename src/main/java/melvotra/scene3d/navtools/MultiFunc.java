/*
 * Combines an optional manipulator, a selection function and optional pan and orbit functions
 * behind one cursor tool function. The mode, which starts as SELECT, decides whether left-button
 * input goes to the manipulator or to selection, but while the pan or orbit button drags, that
 * function becomes active instead; cursor, snap, constraint, drawing and status queries go to
 * whichever function is active. Activation, cancel, key, enter, exit and move events reach every
 * wrapped function, while presses and releases are routed by button and mode, and the panned and
 * orbited flags keep a view move from also changing selection or mode on release.
 */
package melvotra.scene3d.navtools;

import java.awt.Cursor;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import melvotra.scene3d.picking.IIsectFilter;
import melvotra.scene3d.picking.ISnapConstraint;
import melvotra.util.Pair;

/** for CAD selection tools, need to delegate some events to selection, some to manipulator, some to view manipulator and still make it intuitive.
 * support a mode where we may be on selection, manipulator, etc mode and buttons change meaning.
 *
 */
public class MultiFunc extends AToolFunction<CursorTool> {
	private static final int PAN_BTN = MouseEvent.BUTTON2;
	private static final int ORBIT_BTN = MouseEvent.BUTTON3;

	private final IToolFunction<CursorTool> d_orbit;
	private final IToolFunction<CursorTool> d_pan;
	private final ManipFunc d_manip;
	private final SelectionFunc d_select;
	/**
	 * Holds manip, select, pan and orbit in that order; absent manip, pan or orbit are left out,
	 * but select is always added.
	 */
	private final List<IToolFunction<CursorTool>> d_allFuncs;

	/**
	 * MANIP is set only while a manipulator exists and reports an active manipulation.
	 */
	enum Mode {
		MANIP, SELECT;
	}

	private Mode d_mode;

	public MultiFunc(SelectionFunc select, IToolFunction<CursorTool> orbit, IToolFunction<CursorTool> pan) {
		// Without a manipulator, the mode never leaves SELECT.
		this(null, select, orbit, pan);
	}

	public MultiFunc(ManipFunc manip, SelectionFunc select, IToolFunction<CursorTool> orbit, IToolFunction<CursorTool> pan) {
		d_manip = manip;
		d_select = select;
		d_orbit = orbit;
		d_pan = pan;
		d_mode = Mode.SELECT;
		d_allFuncs = new ArrayList<>();
		if (d_manip != null)
			d_allFuncs.add(d_manip);
		d_allFuncs.add(d_select);
		if (d_pan != null)
			d_allFuncs.add(d_pan);
		if (d_orbit != null)
			d_allFuncs.add(d_orbit);
	}

	@Override
	public Stream<? extends IToolFunction<CursorTool>> getWrappedFuncs(CursorTool tool) {
		return d_allFuncs.stream();
	}

	/**
	 * A pan or orbit drag takes priority over the mode; MANIP mode never returns null because it
	 * is only entered with a manipulator.
	 */
	public IToolFunction<CursorTool> getActiveFunc(CursorTool tool) {
		if (tool.isDragging(PAN_BTN) && d_pan != null)
			return d_pan;
		if (tool.isDragging(ORBIT_BTN) && d_orbit != null)
			return d_orbit;
		switch (d_mode) {
		case MANIP:
			return d_manip;
		default:
			return d_select;
		}
	}

	public void select(CursorTool tool, MouseEvent e) {
		if (getActiveFunc(tool) instanceof ISelector) {
			((ISelector) getActiveFunc(tool)).select(tool, e);
		}
	}

	@Override
	public Cursor getCursor(CursorTool tool) {
		return getActiveFunc(tool).getCursor(tool);
	}

	@Override
	public void activate(CursorTool tool) {
		// The right button is used for orbit and for mode switching, so it must not cancel the
		// tool.
		tool.setCancelOnRightClick(false);
		for (IToolFunction<CursorTool> f : d_allFuncs) {
			f.activate(tool);
		}
	}

	@Override
	public void deactivate(CursorTool tool) {
		for (IToolFunction<CursorTool> f : d_allFuncs) {
			f.deactivate(tool);
		}
	}

	private boolean t_panned = false;
	private boolean t_orbited = false;

	/**
	 * Clears the view-move flags, cancels every function, returns true if any reported a
	 * cancellation, and falls back to SELECT.
	 */
	@Override
	public boolean cancel(CursorTool tool) {
		t_panned = false;
		t_orbited = false;
		boolean cancelled = false;
		for (IToolFunction<CursorTool> f : d_allFuncs) {
			cancelled |= f.cancel(tool);
		}
		d_mode = Mode.SELECT;
		return cancelled;
	}

	@Override
	public boolean isDrawable(CursorTool tool) {
		return getActiveFunc(tool).isDrawable(tool);
	}

	@Override
	public boolean showDragGuides(CursorTool tool) {
		return getActiveFunc(tool).showDragGuides(tool);
	}

	@Override
	public boolean enableZoomAboutPoint(CursorTool tool) {
		return true;
	}

	@Override
	public boolean isAltMenuAccessEnabled() {
		return false;
	}

	@Override
	public Pair<SnapMode, IIsectFilter> getSnapInfo(CursorTool tool) {
		return getActiveFunc(tool).getSnapInfo(tool);
	}

	@Override
	public ISnapConstraint getDefaultConstraint(CursorTool tool) {
		return getActiveFunc(tool).getDefaultConstraint(tool);
	}

	@Override
	public ISnapConstraint getSnapConstraint(CursorTool tool) {
		return getActiveFunc(tool).getSnapConstraint(tool);
	}

	@Override
	public void keyPressed(CursorTool tool, KeyEvent e) {
		for (IToolFunction<CursorTool> f : d_allFuncs) {
			f.keyPressed(tool, e);
		}
	}

	@Override
	public void keyReleased(CursorTool tool, KeyEvent e) {
		for (IToolFunction<CursorTool> f : d_allFuncs) {
			f.keyReleased(tool, e);
		}
	}

	@Override
	public void mouseEntered(CursorTool tool, MouseEvent e) {
		for (IToolFunction<CursorTool> f : d_allFuncs) {
			f.mouseEntered(tool, e);
		}
	}

	@Override
	public void mouseExited(CursorTool tool, MouseEvent e) {
		for (IToolFunction<CursorTool> f : d_allFuncs) {
			f.mouseExited(tool, e);
		}
	}

	@Override
	public void mouseMoved(CursorTool tool, MouseEvent e) {
		// Every function sees moves, so the manipulator keeps highlighting handles and following
		// the mouse during a manipulation in any mode.
		for (IToolFunction<CursorTool> f : d_allFuncs) {
			f.mouseMoved(tool, e);
		}
	}

	@Override
	public void mousePressed(CursorTool tool, MouseEvent e) {
		// Holding Alt skips the manipulator, so the press goes to selection even over a handle;
		// afterwards the mode follows whether a manipulation is active.
		if (e.getButton() == MouseEvent.BUTTON1) {
			// mode switch
			if (d_manip != null && !tool.isKeyPressed(KeyEvent.VK_ALT)) {
				// may switch mode to manipping
				d_manip.mousePressed(tool, e);
			}
			if ((d_manip != null && d_manip.isManipulating())) {
				d_mode = Mode.MANIP;
			} else {
				// select when we have no manip
				d_mode = Mode.SELECT;
				d_select.mousePressed(tool, e);
			}
		} else if (e.getButton() == PAN_BTN && d_pan != null) {
			d_pan.mousePressed(tool, e);
		} else if (e.getButton() == ORBIT_BTN && d_orbit != null) {
			d_orbit.mousePressed(tool, e);
		}
		// In SELECT mode a right press reaches both orbit and selection; selection later decides
		// on release whether the view moved.
		if (e.getButton() == ORBIT_BTN && d_mode == Mode.SELECT) {
			d_select.mousePressed(tool, e);
		}
		updateToolDisplay(tool);
	}

	@Override
	public void mouseDragged(CursorTool tool, MouseEvent e) {
		IToolFunction<CursorTool> active = getActiveFunc(tool);
		active.mouseDragged(tool, e);
		// remember if view moved otherwise action might happen on mouse up and that would suck
		t_panned |= active == d_pan && tool.isDragging(PAN_BTN);
		t_orbited |= active == d_orbit && tool.isDragging(ORBIT_BTN);
		updateToolDisplay(tool);
	}

	protected void updateToolDisplay(CursorTool tool) {
		// have to update tool info from mouse pos because we could have moved camera so it under mouse has changed
		tool.updateMouseProps();
		tool.showToolCursor();
		tool.markNativeDirty();
		tool.repaintSurface();
	}

	@Override
	public void mouseReleased(CursorTool tool, MouseEvent e) {
		// Snapshots are taken before the flags are reset, so the checks below still see this
		// gesture's view moves.
		boolean panned = t_panned;
		boolean orbited = t_orbited;
		if (e.getButton() == PAN_BTN && d_pan != null) {
			d_pan.mouseReleased(tool, e);
			t_panned = false;
		} else if (e.getButton() == ORBIT_BTN && d_orbit != null) {
			d_orbit.mouseReleased(tool, e);
			t_orbited = false;
		}
		if (d_mode == Mode.SELECT) {
			// By operator precedence a left release always reaches selection; a right release does
			// so only when neither orbit nor pan moved the view.
			if (e.getButton() == MouseEvent.BUTTON1 || (e.getButton() == ORBIT_BTN && !orbited) && !panned) {
				d_select.mouseReleased(tool, e); // only update selection if not orbit or pan
			}
		} else if (d_mode == Mode.MANIP) {
			assert d_manip != null;
			// mode switch
			if (e.getButton() == MouseEvent.BUTTON1 && e.getClickCount() > 1) {
				d_manip.cancel(tool);
				d_mode = Mode.SELECT;
				d_select.mouseReleased(tool, e);
			} else if (e.getButton() == ORBIT_BTN && !orbited && !panned) {
				d_manip.cancel(tool); // cancel manip before switching to selection mode
				d_mode = Mode.SELECT;
			} else if (e.getButton() == MouseEvent.BUTTON1) {
				// The manipulator saves only if the handle was changed; the mode returns to SELECT
				// once the manipulation has ended.
				d_manip.mouseReleased(tool, e);
				if (!d_manip.isManipulating())
					d_mode = Mode.SELECT;
			}
		}
		updateToolDisplay(tool);
	}

	@Override
	public String getStatusMessage(CursorTool tool) {
		return getActiveFunc(tool).getStatusMessage(tool);
	}
}

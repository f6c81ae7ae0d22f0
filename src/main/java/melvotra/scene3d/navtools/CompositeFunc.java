/*
 * Routes input to one inner tool function at a time and forwards cursor, snap, status, drawing,
 * zoom, animation and wheel queries to that current function. An IFuncSupplier picks the function
 * from the event type and the Shift/Alt modifiers; by default it is a KeyModFunctions table keyed
 * by the int ids below. A mouse press reselects before forwarding. A release forwards first,
 * replays a short press-release on the click function, then switches to the move function. Key
 * changes that pick a new function send it synthetic mouse events, so it takes over mid-drag or
 * hover.
 */
package melvotra.scene3d.navtools;

import java.awt.Cursor;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;
import java.util.stream.Stream;

import javax.vecmath.Point2d;

import melvotra.animate.IAnimSession;
import melvotra.scene3d.picking.IIsectFilter;
import melvotra.scene3d.picking.ISnapConstraint;
import melvotra.util.Pair;

/**
 * Tool function that delegates to one of several tool functions, chosen
 * by the mouse and key modifier events
 * 
 */
public class CompositeFunc<T extends CursorTool> extends AToolFunction<T> {

	/**
	 * Keys of the KeyModFunctions table: three modifier states (none, Alt, Shift) times three
	 * roles. Move covers hover and the time after a release, gesture covers a press and its drags,
	 * and click covers a short press-release.
	 */
	public static final int NULL_EVENT_MOVE = 0;
	public static final int NULL_EVENT_GESTURE = 1;
	public static final int NULL_EVENT_CLICK = 2;
	public static final int ALT_EVENT_MOVE = 3;
	public static final int ALT_EVENT_GESTURE = 4;
	public static final int ALT_EVENT_CLICK = 5;
	public static final int SHIFT_EVENT_MOVE = 6;
	public static final int SHIFT_EVENT_GESTURE = 7;
	public static final int SHIFT_EVENT_CLICK = 8;

	/**
	 * The mouse and key flags record where each type comes from; ACTIVATE is neither and arrives
	 * with no event.
	 */
	public enum  EventType {
		MOUSE_PRESS(true, false),
		MOUSE_CLICK(true, false),
		MOUSE_RELEASE(true, false),
		KEY_PRESS(false, true),
		KEY_RELEASE(false, true),
		ACTIVATE(false, false);

		public final boolean mouse;
		public final boolean key;

		private EventType(boolean mouse, boolean key) {
			this.mouse = mouse;
			this.key = key;
		}
	}

	/**
	 * get may return null when nothing is bound, and CompositeFunc then falls back to its inert
	 * default. getAll feeds cancel and getWrappedFuncs.
	 */
	public interface IFuncSupplier<T extends CursorTool> {
		IToolFunction<T> get(T tool, EventType type, MouseEvent mouseEvent, KeyEvent keyEvent);
		Stream<? extends IToolFunction<T>> getAll();
	}

	/**
	 * Inert fallback for unbound slots. It has no cursor, is not drawable, and its press, release,
	 * drag, move, enter and exit handlers ignore events, but the wheel still zooms through the
	 * interface default.
	 */
	private static class DefaultTool<T extends CursorTool> extends AToolFunction<T> {
		public DefaultTool() {
		}

		@Override
		public Cursor getCursor(T tool) {
			return null;
		}

		@Override
		public boolean isDrawable(T tool) {
			return false;
		}

		@Override
		public boolean showDragGuides(T tool) {
			return false;
		}

		@Override
		public void mouseDragged(T tool, MouseEvent event) {
		}

		@Override
		public void mouseMoved(T tool, MouseEvent event) {
		}

		@Override
		public void mousePressed(T tool, MouseEvent event) {
		}

		@Override
		public void mouseReleased(T tool, MouseEvent event) {
		}

		@Override
		public void mouseEntered(T tool, MouseEvent event) {
		}

		@Override
		public void mouseExited(T tool, MouseEvent event) {
		}
	}

	public static class KeyModFunctions<T extends CursorTool> implements IFuncSupplier<T> {
		/**
		 * Insertion order of ids is kept, so getAll streams functions in the order their ids were
		 * first bound.
		 */
		private final Map<Integer, IToolFunction<T>> d_eventToolMap = new LinkedHashMap<>();

		@Override
		public IToolFunction<T> get(T tool, EventType type, MouseEvent event, KeyEvent keyEvent) {
			// Modifiers come from the mouse event if present, else from the key event. With
			// neither, as for ACTIVATE, they stay 0, meaning no modifier.
			int modsEx = 0;
			if (event != null) {
				modsEx = event.getModifiersEx();
			} else if (keyEvent != null) {
				modsEx = keyEvent.getModifiersEx();
			}

			final int modifiers = modsEx;
			// Shift is tested before Alt, so Shift+Alt takes the Shift binding. An unbound slot
			// yields null, with no fallback to the unmodified slot.
			Supplier<IToolFunction> getGestureTool = () -> {
				if (shiftPressed(modifiers))
					return d_eventToolMap.get(SHIFT_EVENT_GESTURE);
				if (altPressed(modifiers))
					return d_eventToolMap.get(ALT_EVENT_GESTURE);
				return d_eventToolMap.get(NULL_EVENT_GESTURE);
			};
			Supplier<IToolFunction> getMoveTool = () -> {
				if (shiftPressed(modifiers))
					return d_eventToolMap.get(SHIFT_EVENT_MOVE);
				if (altPressed(modifiers))
					return d_eventToolMap.get(ALT_EVENT_MOVE);
				return d_eventToolMap.get(NULL_EVENT_MOVE);
			};

			switch (type) {
				case MOUSE_PRESS: return getGestureTool.get();
				case MOUSE_CLICK:
					if (shiftPressed(modifiers))
						return d_eventToolMap.get(SHIFT_EVENT_CLICK);
					if (altPressed(modifiers))
						return d_eventToolMap.get(ALT_EVENT_CLICK);
					return d_eventToolMap.get(NULL_EVENT_CLICK);
				case MOUSE_RELEASE: return getMoveTool.get();
				case KEY_PRESS:
				case KEY_RELEASE:
					// A modifier change during a drag picks the gesture binding; otherwise it
					// picks the move binding.
					return tool.isDragging() ? getGestureTool.get() : getMoveTool.get();
				// Activation ignores modifiers and takes the unmodified move binding.
				case ACTIVATE: return d_eventToolMap.get(NULL_EVENT_MOVE);
				default: assert false; return null;
			}
		}

		@Override
		public Stream<? extends IToolFunction<T>> getAll() {
			// distinct drops repeats when one function is bound to several ids, so callers such as
			// cancel reach it once.
			return d_eventToolMap.values().stream().distinct();
		}

		private boolean shiftPressed(int modifiers) {
			// Tests the extended DOWN_MASK bits, which match getModifiersEx for both mouse and key
			// events.
			return (modifiers & MouseEvent.SHIFT_DOWN_MASK) == MouseEvent.SHIFT_DOWN_MASK;
		}

		private boolean altPressed(int modifiers) {
			return (modifiers & MouseEvent.ALT_DOWN_MASK) == MouseEvent.ALT_DOWN_MASK;
		}

		/**
		 * A null function unbinds the id rather than storing null.
		 */
		public void setEventTool(int eventId, IToolFunction<T> toolFunc) {
			if (toolFunc == null) {
				d_eventToolMap.remove(eventId);
			} else {
				d_eventToolMap.put(eventId, toolFunc);
			}
		}

		public void setToolEvents(IToolFunction<T> func, int... eventIds) {
			for (int id : eventIds) {
				setEventTool(id, func);
			}
		}

		public boolean isAltMenuAccessEnabled() {
			// If any actions are bound to alt key, disable accessing menus
			return !(d_eventToolMap.containsKey(ALT_EVENT_CLICK) ||
					d_eventToolMap.containsKey(ALT_EVENT_GESTURE) ||
					d_eventToolMap.containsKey(ALT_EVENT_MOVE));
		}
	}

	     //--------------------------------------------------------------------
     //	Data
     //--------------------------------------------------------------------    
	private IFuncSupplier<T> d_getFunction = new KeyModFunctions<>();

	/**
	 * Shared fallback target that setCurrentTool substitutes for null, so d_currentTool is never
	 * null.
	 */
	private final IToolFunction d_defaultTool;

	/** Current mouse interaction Tool */
	private IToolFunction<T> d_currentTool;

	public CompositeFunc() {
		d_defaultTool = new DefaultTool<>();
		d_currentTool = d_defaultTool;
	}

	/**
	 * Does not reselect the current function; that waits for the next activate, press, release or
	 * key event.
	 */
	public void setFuncSupplier(IFuncSupplier<T> eventFunc) {
		d_getFunction = eventFunc;
	}

	public IFuncSupplier<T> getFuncSupplier() {
		return d_getFunction;
	}

	@Override
	public boolean cancel(T tool) {
		// The one-element array lets the lambda accumulate. Because |= does not short-circuit,
		// every wrapped function's cancel runs even after one returns true.
		boolean[] r = new boolean[] { false };
		d_getFunction.getAll().forEach(f -> r[0] |= f.cancel(tool));
		return r[0];
	}
	
	/**
	 * If a custom supplier was installed, it is replaced by a new, empty KeyModFunctions, so its
	 * bindings stop being used.
	 */
	private KeyModFunctions<T> getEventFunc() {
		if (! (d_getFunction instanceof KeyModFunctions)) {
			d_getFunction = new KeyModFunctions<>();
		}
		return (KeyModFunctions<T>) d_getFunction;
	}
	
	/**
	 * eventId is one of the constants above; a null function unbinds it.
	 */
	public void setEventTool(int eventId, IToolFunction eventFunc) {
		getEventFunc().setEventTool(eventId, eventFunc);
	}

	public void setToolEvents(IToolFunction eventFunc, int... eventIds) {
		getEventFunc().setToolEvents(eventFunc, eventIds);
	}

	/**
	 * Get the currently active interaction tool func
	 */
	public IToolFunction<T> getCurrentFunc() {
		return d_currentTool;
	}

	/**
	 * Selects the tool func bound to the activate event
	 */
	@Override
	public void activate(T tool) {
		updateFunc(tool, EventType.ACTIVATE, null, null);
	}

	@Override
	public boolean showDragGuides(T tool) {
		return d_currentTool.showDragGuides(tool);
	}

	@Override
	public boolean isDrawable(T tool) {
		return d_currentTool != null && d_currentTool.isDrawable(tool);
	}

	@Override
	public boolean isAltMenuAccessEnabled() {
		// With the key-modifier table, the answer depends only on whether any Alt slot is bound.
		// Other suppliers defer to the current function.
		if (d_getFunction instanceof KeyModFunctions) {
			return ((KeyModFunctions) d_getFunction).isAltMenuAccessEnabled();
		}
		return d_currentTool.isAltMenuAccessEnabled();
	}

	@Override
	public Cursor getCursor(T tool) {
		return d_currentTool.getCursor(tool);
	}

	/**
	 * Builds a synthetic event at the tool's P1 reference snap point, converted to window
	 * coordinates and truncated to ints. It copies the key event's component, time and modifiers
	 * and uses click count 1 with the first pressed button, or NOBUTTON.
	 */
	private MouseEvent newMouseEvent(CursorTool tool, KeyEvent keyEvent, int mouseEventId) {
		int button = tool.getPressedButtons().isEmpty() ? MouseEvent.NOBUTTON : tool.getPressedButtons().iterator().next();
		Point2d pt = tool.getView().viewScreenToWindowScreen(tool.getP1().referenceSnapSc);
		MouseEvent mouseEvent = new MouseEvent(keyEvent.getComponent(), mouseEventId,
				keyEvent.getWhen(), keyEvent.getModifiersEx(), (int) pt.x, (int) pt.y, 1, false, button);
		return mouseEvent;
	}

	/**
	 * Returns early when the new modifiers map to the same function. Example: with Shift and
	 * non-Shift gestures both bound, pressing Shift mid-drag sends the old function a release and
	 * the new one a press at the same point, handing the drag over while the button is held. When
	 * not dragging, the new function gets a move to refresh hover state.
	 */
	private void updateKeyEvent(T tool, EventType keyEventType, KeyEvent keyEvent) {
		IToolFunction toolFunc = d_getFunction.get(tool, keyEventType, null, keyEvent);
		if (toolFunc == d_currentTool) return;
		if (tool.isDragging()) {
			// The release must reach the old function before setCurrentTool replaces
			// d_currentTool.
			MouseEvent mouseEvent = newMouseEvent(tool, keyEvent, MouseEvent.MOUSE_RELEASED);
			d_currentTool.mouseReleased(tool, mouseEvent);
			setCurrentTool(tool, toolFunc);
			mouseEvent = newMouseEvent(tool, keyEvent, MouseEvent.MOUSE_PRESSED);
			d_currentTool.mousePressed(tool, mouseEvent);
		} else {
			setCurrentTool(tool, toolFunc);
			MouseEvent mouseEvent = newMouseEvent(tool, keyEvent, MouseEvent.MOUSE_MOVED);
			d_currentTool.mouseMoved(tool, mouseEvent);
		}
	}

	////////////////////////////////////////////////////////////////////////////////////////////////
	// Input event handling
	////////////////////////////////////////////////////////////////////////////////////////////////

	@Override
	public void keyPressed(T tool, KeyEvent e) {
		updateKeyEvent(tool, EventType.KEY_PRESS, e);
	}

	@Override
	public void keyReleased(T tool, KeyEvent e) {
		updateKeyEvent(tool, EventType.KEY_RELEASE, e);
	}

	@Override
	public void mousePressed(T tool, MouseEvent event) {
		// Selects first so that the function bound for this press and its modifiers receives the
		// press and the drags that follow.
		updateFunc(tool, EventType.MOUSE_PRESS, event, null);
		d_currentTool.mousePressed(tool, event);
	}

	@Override
	public void mouseMoved(T tool, MouseEvent event) {
		// Moves and drags never reselect, so a drag stays with the function chosen at press unless
		// a key event hands it over.
		d_currentTool.mouseMoved(tool, event);
		updateCursor(tool);
	}

	@Override
	public void mouseDragged(T tool, MouseEvent event) {
		d_currentTool.mouseDragged(tool, event);
		updateCursor(tool);
	}

	@Override
	public void mouseReleased(T tool, MouseEvent event) {
		// The release goes to the function that handled the gesture, before any reselection.
		d_currentTool.mouseReleased(tool, event);

		// A release within zero drag tolerance counts as a click. The click function receives both
		// press and release of this same event, without a cursor update, and then the gesture
		// function is restored.
		if (!tool.dragAboveTolerance(0)) {
			// remember the current tool to restore after the click
			IToolFunction oldTool = d_currentTool;

			// switch to the click tool for the modifiers (don't update cursor yet)
			IToolFunction clickTool = d_getFunction.get(tool, EventType.MOUSE_CLICK, event, null);

			// With no click binding for these modifiers, the click step is skipped.
			if (clickTool != null) {
				setCurrentTool(tool, clickTool, false);

				clickTool.mousePressed(tool, event);
				clickTool.mouseReleased(tool, event);

				// restore original tool
				setCurrentTool(tool, oldTool);
			}
		}
		// Then the move binding for the release's modifiers takes over. The extra updateCursor
		// also covers the case where the function did not change, since setCurrentTool then
		// returns early.
		updateFunc(tool, EventType.MOUSE_RELEASE, event, null);
		updateCursor(tool);
	}

	private void updateFunc(T tool, EventType type, MouseEvent mouseEvent, KeyEvent keyEvent) {
		setCurrentTool(tool, d_getFunction.get(tool, type, mouseEvent, keyEvent));
	}

	public void setCurrentTool(T tool, IToolFunction toolFunc) {
		setCurrentTool(tool, toolFunc, true);
	}

	public void setCurrentTool(T tool, IToolFunction toolFunc, boolean updateCursor) {
		// The same function returns before any cursor update, dirty marking or repaint. A null
		// function, such as an unbound slot, becomes the default.
		if (toolFunc == d_currentTool) return;

		if (toolFunc == null) toolFunc = d_defaultTool;
		d_currentTool = toolFunc;
		if (updateCursor) {
			updateCursor(tool);
		}
		tool.markNativeDirty(); // cursor or guides can change
		tool.repaintSurface();
	}

	/**
	 * Pushes the current function's cursor to the tool and shows it; for the default function that
	 * cursor is null.
	 */
	private void updateCursor(T tool) {
		tool.setToolCursor(d_currentTool.getCursor(tool));
		tool.showToolCursor();
	}

	@Override
	public Stream<? extends IToolFunction<T>> getWrappedFuncs(T tool) {
		return d_getFunction.getAll();
	}

	@Override
	public void mouseEntered(T tool, MouseEvent event) {
		// propogate mouse events to current tool
		d_currentTool.mouseEntered(tool, event);
	}

	@Override
	public void mouseExited(T tool, MouseEvent event) {
		// propogate mouse events to current tool
		d_currentTool.mouseExited(tool, event);
	}

	/**
	 * Status, zoom, snap, constraint and animation queries all reflect whichever function is
	 * current at call time.
	 */
	@Override
	public String getStatusMessage(T tool) {
		return d_currentTool.getStatusMessage(tool);
	}

	@Override
	public boolean enableZoomAboutPoint(T tool) {
		return d_currentTool.enableZoomAboutPoint(tool);
	}


	@Override
	public Pair<SnapMode, IIsectFilter> getSnapInfo(T tool) {
		return d_currentTool.getSnapInfo(tool);
	}

	@Override
	public ISnapConstraint getSnapConstraint(T tool) {
		return d_currentTool.getSnapConstraint(tool);
	}

	@Override
	public ISnapConstraint getDefaultConstraint(T tool) {
		return d_currentTool.getDefaultConstraint(tool);
	}

	@Override
	public boolean animate(T tool, IAnimSession session) {
		return d_currentTool.animate(tool, session);
	}

	@Override
	public void mouseWheelMoved(T tool, MouseWheelEvent event) {
		// The wheel goes to the current function; functions that do not override it, the default
		// included, zoom via the interface default.
		d_currentTool.mouseWheelMoved(tool, event);
	}

}

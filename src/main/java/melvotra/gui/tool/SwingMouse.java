/*
 * Records the state of each mouse button from Swing events, keyed by the Swing button constant.
 * Drag times are stamped onto buttons that are held down. The pointer is moved through an AWT
 * Robot. Static helpers convert between the Button enum and BUTTON1 to BUTTON3, and other
 * constants map to no Button.
 */
package melvotra.gui.tool;

import java.awt.AWTException;
import java.awt.Point;
import java.awt.Robot;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SwingMouse extends MouseAdapter implements IMouseDevc {

	private final static Logger LOGGER = Logger.getLogger(SwingMouse.class.getSimpleName());
	
	private static final MouseButtonHistory DEF_HISTORY = new MouseButtonHistory();
	private final Map<Integer, MouseButtonHistory> d_buttons = new HashMap<>();
	private final Robot d_robot; 
		
	/**
	 * If Robot creation throws AWTException, the stack trace is printed and d_robot stays null.
	 */
	public SwingMouse() {
		Robot r = null;
		try {
			r = new Robot();
		} catch (AWTException e) {
			e.printStackTrace();
		}
		d_robot = r;
	}
		
	@Override
	public MouseButtonHistory getHistory(Button btn) {
		// The enum overload converts to the Swing constant first, so both overloads read the same
		// map entries.
		return getHistory(getSwingButton(btn));
	}
	
	@Override
	public MouseButtonHistory getHistory(int swingConst) {
		// Buttons with no entry return the shared DEF_HISTORY without storing it, so handlers
		// never change that instance.
		return d_buttons.getOrDefault(swingConst, DEF_HISTORY);
	}
	
	@Override
	public void clearHistory() {
		d_buttons.clear();
	}
	
	/**
	 * Unlike getHistory, this creates and stores the entry; only the press and release handlers
	 * use it.
	 */
	private MouseButtonHistory history(int swingConst) {
		return d_buttons.computeIfAbsent(swingConst, btn -> new MouseButtonHistory());
	}

	
	
	@Override
	public void mousePressed(MouseEvent a_e) {
		// The supplier form builds the message only when FINE is enabled. Buttons other than the
		// three predefined ones log null.
		LOGGER.log(Level.FINE, () -> "pressed: " + getPredef(a_e));
		final MouseButtonHistory hist = history(a_e.getButton());
		// For example, with lastDragged at 150 and a second press at 200, both times become 200.
		// Then isDragging and wasDragged see 150 < 200 and no longer count the old drag.
		if (hist.isPressed) {
			//released then pressed, set lastReleased to ensure wasDragged and 
			//lastPressed still whether previously pressed or not happens correctly
			hist.lastReleased = a_e.getWhen();
		}
		hist.lastPressed = a_e.getWhen();
		hist.isPressed = true;
	}

	@Override
	public void mouseReleased(MouseEvent a_e) {
		LOGGER.log(Level.FINE, () -> "released: " + getPredef(a_e));
		final MouseButtonHistory hist = history(a_e.getButton());
		// A release with no recorded press sets lastPressed to the same time, which keeps
		// lastPressed <= lastReleased.
		if (!hist.isPressed) {
			//released before pressed, set lastPressed to ensure wasDragged and 
			//lastPressed still whether previously pressed or not happens correctly
			hist.lastPressed = a_e.getWhen();
		} 
		hist.lastReleased = a_e.getWhen();
		hist.isPressed = false;
	}

	@Override
	public void mouseDragged(MouseEvent a_e) {
		//set last dragged time of every pressed button
		d_buttons.values().stream().filter(h -> h.isPressed).forEach(h -> h.lastDragged = a_e.getWhen());
	}

	
	@Override
	public void moveMouse(Point a_screenLoc) {
		d_robot.mouseMove(a_screenLoc.x, a_screenLoc.y);
	}
	
	
	
	//utility methods
	public static Button getPredef(MouseEvent a_e) {
		return getPredef(a_e.getButton());
	}
	
	public static Button getPredef(int swingConst) {
		// A one-element array lets the lambda store its result. It stays null when the constant is
		// not BUTTON1, BUTTON2 or BUTTON3.
		final Button[] res = {null};
		ifPredef(swingConst, b -> res[0] = b);
		return res[0];
	}
	
	public static void ifPredef(MouseEvent a_e, Consumer<Button> a_action) {
		ifPredef(a_e.getButton(), a_action);
	}
	
	public static void ifPredef(int swingConst, Consumer<Button> a_action) {
		// Any other constant, such as NOBUTTON, leaves the action uncalled.
		switch(swingConst) {
		case MouseEvent.BUTTON1: a_action.accept(Button.LEFT); break;
		case MouseEvent.BUTTON2: a_action.accept(Button.MIDDLE); break;
		case MouseEvent.BUTTON3: a_action.accept(Button.RIGHT); break;
		}
	}
	
	public static int getSwingButton(Button btn) {
		switch(btn) {
		case LEFT: return MouseEvent.BUTTON1;
		case MIDDLE: return MouseEvent.BUTTON2;
		case RIGHT: return MouseEvent.BUTTON3;
		// The assert only fires when assertions are enabled; otherwise BUTTON1 is returned.
		default: assert false; return MouseEvent.BUTTON1;
		}
	}

	
}

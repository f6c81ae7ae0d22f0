package melvotra.gui.tool;

import java.awt.Point;
import java.util.stream.Stream;

public interface IMouseDevc {

	public enum Button {

		LEFT,
		
		MIDDLE,
		
		RIGHT;
		
	}

	public class MouseButtonHistory extends ButtonHistory {	
		
		/**
		 * Long.MAX_VALUE stands for "never dragged" and keeps wasDragged false until a drag is
		 * recorded.
		 */
		public long lastDragged = Long.MAX_VALUE;
		
		public boolean isDragging() {
			return lastDragged != Long.MAX_VALUE && lastDragged >= lastPressed;
		}
		
		public boolean wasDragged() {
			// This is true when the last drag came no earlier than the last press and no later than
			// the last release. For example, dragged at 100 and released at 120 gives true.
			return lastDragged >= lastPressed && lastDragged <= lastReleased;
		}
		
	}

	public void moveMouse(Point a_screenLoc);
	
	public MouseButtonHistory getHistory(Button btn);
	
	public MouseButtonHistory getHistory(int swingConst);
	
	public default boolean isAnyPressed() {
		return Stream.of(Button.values()).anyMatch(this::isPressed);
	}
	
	public default boolean isPressed(Button btn) {
		MouseButtonHistory hist = getHistory(btn);
		return hist.isPressed;
	}
	
	public default boolean isPressed(int btn) {
		MouseButtonHistory hist = getHistory(btn);
		return hist.isPressed;
	}
	
	//DOES NOT care if buttons are predefined or not
	public default int getMostRecentlyPressed(Stream<Integer> btns) {
		// get() throws NoSuchElementException when none of the given buttons is pressed.
		return btns.filter(b -> getHistory(b).isPressed).max((b1, b2) -> Long.compare(getHistory(b1).lastPressed, getHistory(b2).lastPressed)).get();
	}
	
	//null if none of the given buttons is pressed
	public default Button getMostRecentlyPressedPredef(Stream<Button> btns) {
		// The pressed button with the latest lastPressed time wins.
		return btns.filter(b -> getHistory(b).isPressed).max((b1, b2) -> Long.compare(getHistory(b1).lastPressed, getHistory(b2).lastPressed)).orElse(null);
	}
	
	
	public void clearHistory();
}

/*
 * Mutable per-key or per-button record of the pressed flag and the last press and release times.
 */
package melvotra.gui.tool;

/**
 * State of one key or button: whether it is down and the event times of its last press and
 * release.
 */
public class ButtonHistory {
	public boolean isPressed;
	public long lastPressed;
	public long lastReleased;
}

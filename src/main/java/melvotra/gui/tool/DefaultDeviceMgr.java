/*
 * Returns the keyboard and the mouse it was constructed with, unchanged, for tools to query. It
 * computes nothing itself and does not check either device for null. Each getter simply hands back
 * the stored reference, so whoever builds it decides which devices the tools see.
 */
package melvotra.gui.tool;

/**
 * Holds one keyboard and one mouse.
 */
public class DefaultDeviceMgr implements IDeviceManager {
	private final IKeyboardDevc d_keyboard;
	private final IMouseDevc d_mouse;

	public DefaultDeviceMgr(IKeyboardDevc keyboard, IMouseDevc mouse) {
		d_keyboard = keyboard;
		d_mouse = mouse;
	}

	@Override public IKeyboardDevc getKeyboard() { return d_keyboard; }
	@Override public IMouseDevc getMouse() { return d_mouse; }
}

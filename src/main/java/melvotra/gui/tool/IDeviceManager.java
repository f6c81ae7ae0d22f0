/*
 * Supplies the keyboard and mouse devices to tools.
 */
package melvotra.gui.tool;

/**
 * Gives tools the state of the keyboard and the mouse.
 */
public interface IDeviceManager {
	IKeyboardDevc getKeyboard();
	IMouseDevc getMouse();
}

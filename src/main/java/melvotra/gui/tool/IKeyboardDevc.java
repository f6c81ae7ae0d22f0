/*
 * Lets callers ask for a key's press history by key code; isPressed reads the pressed flag from
 * that history.
 */
package melvotra.gui.tool;

public interface IKeyboardDevc {

	public ButtonHistory getHistory(int a_keyCode);
	
	public default boolean isPressed(int a_keyCode) {
		return getHistory(a_keyCode).isPressed;
	}
	
	public void clearHistory();
	
}

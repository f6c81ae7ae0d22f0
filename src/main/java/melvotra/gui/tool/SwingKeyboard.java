/*
 * Records keyboard state from Swing key events. A press or release creates the key's history the
 * first time the key is seen, then sets its pressed flag and timestamp. clearHistory drops every
 * entry, so each key reads as the default afterwards.
 */
package melvotra.gui.tool;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.HashMap;
import java.util.Map;

public class SwingKeyboard extends KeyAdapter implements IKeyboardDevc
{
	private static final ButtonHistory DEF_HISTORY = new ButtonHistory();
	private final Map<Integer, ButtonHistory> d_pressedKeys = new HashMap<>();
	
	@Override
	public ButtonHistory getHistory(int a_keyCode) {
		// Keys never seen share the DEF_HISTORY instance, so a lookup never adds an entry to the
		// map.
		return d_pressedKeys.getOrDefault(a_keyCode, DEF_HISTORY);
	}
	
	@Override
	public void keyPressed(KeyEvent a_e) {
		final ButtonHistory hist = d_pressedKeys.computeIfAbsent(a_e.getKeyCode(), code -> new ButtonHistory());
		hist.isPressed = true;
		hist.lastPressed = a_e.getWhen();
	}

	@Override
	public void keyReleased(KeyEvent a_e) {
		final ButtonHistory hist = d_pressedKeys.computeIfAbsent(a_e.getKeyCode(), code -> new ButtonHistory());
		hist.isPressed = false;
		hist.lastReleased = a_e.getWhen();
	}
	
	@Override
	public void clearHistory() {
		d_pressedKeys.clear();
	}

}

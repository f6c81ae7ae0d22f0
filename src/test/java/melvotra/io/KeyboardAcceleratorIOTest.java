/*
 * Exports the hot keys of an application to a JSON file and loads them into a fresh helper, then
 * checks that a file whose entry lacks a key stroke loads as no keys at all. The inner Actions
 * helper supplies the file location in the temp folder, the three action names and the current
 * keys, and it receives the loaded map through updateActionMap.
 */
package melvotra.io;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.KeyStroke;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class KeyboardAcceleratorIOTest {
	@TempDir Path dir;

	/** The actions of an application and their hot keys, kept in a file. */
	class Actions implements KeyboardAcceleratorIO.IKeyboardAcceleratorHelper {
		/**
		 * Insertion-ordered map from action name to key stroke. updateActionMap replaces all of
		 * its content, so the map shows exactly what the last load produced.
		 */
		final Map<String, KeyStroke> keys = new LinkedHashMap<>();
		public String getDefaultFileLocation() { return dir.resolve("hotkeys.json").toString(); }
		public void updateActionMap(Map<String, KeyStroke> hotKeyMap) { keys.clear(); keys.putAll(hotKeyMap); }
		public Collection<String> getSortedActionList() { return List.of("open", "save", "undo"); }
		public KeyStroke getKeyStrokeForActionKey(String actionKey) { return keys.get(actionKey); }
	}

	@Test
	void hotKeysAreExportedAndLoadedAsJson() throws Exception {
		Actions app = new Actions();
		app.keys.put("save", KeyStroke.getKeyStroke(KeyEvent.VK_S, InputEvent.CTRL_DOWN_MASK));
		app.keys.put("undo", KeyStroke.getKeyStroke(KeyEvent.VK_Z, InputEvent.CTRL_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK));
		KeyboardAcceleratorIO.exportHotKeys(app);

		Actions restarted = new Actions();
		KeyboardAcceleratorIO.loadHotKeys(restarted);
		// Map equality ignores order. "open" has no stroke, so an equal map means it was neither
		// written nor invented on load.
		assertEquals(app.keys, restarted.keys, "actions without a key are not written");

		Files.writeString(dir.resolve("hotkeys.json"), "{\"hotkeys\":[{\"function\":\"open\"}]}");
		KeyboardAcceleratorIO.loadHotKeys(restarted);
		// The map held two keys before this load, so an empty map means updateActionMap was called
		// with an empty map rather than skipped.
		assertTrue(restarted.keys.isEmpty(), "a broken file gives the defaults");
	}
}

/*
 * Saves and restores keyboard shortcuts as JSON in a file whose location, like the action data,
 * comes from a helper. loadHotKeys reads a root "hotkeys" array of objects holding a function id,
 * key code and modifiers, builds an ordered map of KeyStrokes, and passes it to
 * helper.updateActionMap. If the file is missing, cannot be parsed or lacks a field, the helper
 * gets an empty map instead. exportHotKeys walks the helper's action list and writes one entry per
 * action that has a keystroke, replacing the file's contents.
 */
package melvotra.io;

import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.KeyStroke;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

import melvotra.Intl;

public class KeyboardAcceleratorIO
{

	/**
	 * Callbacks that supply the file path and the action list, and take the loaded shortcuts.
	 */
	public interface IKeyboardAcceleratorHelper
	{

		String getDefaultFileLocation();

		void updateActionMap(Map<String, KeyStroke> hotKeyMap);

		Collection<String> getSortedActionList();

		KeyStroke getKeyStrokeForActionKey(String actionKey);

	}

	private static final String ROOT_ID = "hotkeys";
	private static final String ACTION_ROOT_ID = "function";
	private static final String KS_ID = "keystroke";
	private static final String MODS_ID = "modifiers";

	public static void loadHotKeys(IKeyboardAcceleratorHelper helper)
	{
		try {
			// try finding file and loading contents first.
			FileReader reader = new FileReader(helper.getDefaultFileLocation());
			JSONParser jsonParser = new JSONParser();
			JSONObject jsonObject = (JSONObject) jsonParser.parse(reader);
			// should be able to parse with key - value pairs
			JSONArray jsonHotKeys = (JSONArray) jsonObject.get(ROOT_ID);
			Map<String, KeyStroke> hotKeyMap = new LinkedHashMap<>();
			// LinkedHashMap keeps the entries in file order for the helper.
			for (JSONObject hotKeyInfo : (Iterable<JSONObject>) jsonHotKeys) {
				String funcId = (String) hotKeyInfo.get(ACTION_ROOT_ID);
				// no collisions allowed
				if (hotKeyMap.containsKey(funcId)) continue;
				// json-simple parses integers as Long, hence the unboxing and then the narrowing
				// to int; a missing field gives null here and ends in the NullPointerException
				// handler below.
				KeyStroke keyStroke = KeyStroke.getKeyStroke((int) (long) (Long) hotKeyInfo.get(KS_ID),
					(int) (long) (Long) hotKeyInfo.get(MODS_ID));
				hotKeyMap.put(funcId, keyStroke);
			}
			helper.updateActionMap(hotKeyMap);
		}
		catch (IOException | ParseException | NullPointerException ex) {
			// A missing "hotkeys" key also lands here, since iterating the null array throws
			// NullPointerException.
			System.out.println(Intl.intl("Keyboard accelerator preferences not detected. Loading defaults"));
			// file's not here, or could not parse.
			helper.updateActionMap(Collections.emptyMap());
		}
	}


	public static void exportHotKeys(IKeyboardAcceleratorHelper helper)
	{
		JSONObject jsObj = new JSONObject();
		JSONArray hotkeys = new JSONArray();
		for (String actKey : helper.getSortedActionList()) {
			KeyStroke ks = helper.getKeyStrokeForActionKey(actKey);
			// Actions with no keystroke are left out of the file.
			if (ks == null) continue;

			JSONObject keyObj = new JSONObject();
			keyObj.put(ACTION_ROOT_ID, actKey);
			keyObj.put(KS_ID, ks.getKeyCode());
			keyObj.put(MODS_ID, ks.getModifiers());

			hotkeys.add(keyObj);
		}
		jsObj.put(ROOT_ID, hotkeys);
		// FileWriter truncates any existing file; an error is only printed, so the caller cannot
		// tell the save failed.
		try (FileWriter keybindFile = new FileWriter(helper.getDefaultFileLocation())) {
			keybindFile.write(jsObj.toJSONString());
		}
		catch (IOException ex) {
			ex.printStackTrace();
		}
	}

}

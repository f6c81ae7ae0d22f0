/*
 * Drives a recent-files menu on the event thread. Entries added with usedFile appear newest first,
 * and a click reports the entry's index and name to the callback. The callback's answer decides
 * whether the entry moves to the top or is removed.
 */
package melvotra.gui;

import static melvotra.app.SwingDriver.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import melvotra.io.MRUFileList;

/** The recent-files menu: picking an entry moves it up, or drops it when the program says so. */
class MRUMenuTest {

	/**
	 * Reads the item texts on the event thread, top to bottom, so the list matches what the menu
	 * shows.
	 */
	static List<String> items(MRUMenu m) throws Exception {
		return onEdt(() -> {
			List<String> rv = new ArrayList<>();
			for (int i = 0; i < m.getItemCount(); i++) rv.add(m.getItem(i).getText());
			return rv;
		});
	}

	@Test
	void pickedFilesMoveUpAndMissingOnesDrop() throws Exception {
		List<String> picked = new ArrayList<>();
		// The callback records each pick and returns false only for "gone.abc", which is how the
		// menu learns that a file has gone.
		MRUMenu menu = onEdt(() -> new MRUMenu("Recent", new MRUFileList("MRU.", "FILE_", 3), (ix, name) -> {
			picked.add(ix + ":" + name);
			return !name.equals("gone.abc");
		}));
		assertFalse(onEdt(menu::isEnabled));
		onEdt(() -> {
			for (String f : new String[] {"a.abc", "gone.abc", "b.abc"}) menu.usedFile(f);
			return null;
		});
		assertEquals(List.of("b.abc", "gone.abc", "a.abc"), items(menu));
		assertTrue(onEdt(menu::isEnabled));

		// Item 2 is "a.abc". The click runs later, and its effect is polled for rather than read
		// at once.
		later(menu.getItem(2)::doClick);
		waitUntil("a moved up", () -> items(menu).get(0).equals("a.abc"));
		assertEquals(List.of("a.abc", "b.abc", "gone.abc"), items(menu));
		later(menu.getItem(2)::doClick);
		// Item 2 is now "gone.abc". The callback refuses it, so the menu shrinks from three
		// entries to two.
		waitUntil("gone dropped", () -> items(menu).size() == 2);
		assertEquals(List.of("2:a.abc", "2:gone.abc"), picked);

		// Lowering the limit to one keeps only the top entry.
		onEdt(() -> { menu.setNumMenuItems(1); return null; });
		assertEquals(List.of("a.abc"), items(menu));
	}
}

/*
 * Checks input limits and stored settings. guiInputDlg.getInteger refuses a value outside its
 * range and returns the accepted one, while getDouble returns null on Cancel. SpinBox stepping
 * stops at its bounds, and a narrowed range clamps the value. ColorMgr keeps colors per named
 * scheme, fires change events, and stores and loads them as properties under a prefix.
 */
package melvotra.gui;

import static melvotra.app.SwingDriver.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.jupiter.api.Test;

import melvotra.gui.colorscheme.ColorMgr;
import melvotra.gui.colorscheme.ColorScheme;
import melvotra.util.IPropertySet;
import melvotra.util.IntVR;

/** Input dialogs, spin boxes and color schemes: their limits and what they keep. */
class WidgetRulesTest {

	@Test
	void inputDialogReturnsTheValueOnlyWhenAcceptedAndInRange() throws Exception {
		// "pending" distinguishes a dialog that is still open from one that returned null.
		AtomicReference<Object> result = new AtomicReference<>("pending");
		later(() -> result.set(guiInputDlg.getInteger(null, "Copies", "How many copies?", IntVR.between(1, 5, true, true), 2)));
		guiDialog dlg = (guiDialog) window("Copies");
		ValueField<?> field = find(dlg, ValueField.class, f -> true);
		// 9 lies outside 1 to 5, so OK only brings up the Invalid Entry message and the dialog
		// stays open.
		GuiDialogTest.type(field, "9");
		click(dlg, "OK");
		answer("Invalid Entry");
		GuiDialogTest.type(field, "4");
		click(dlg, "OK");
		waitUntil("value", () -> !"pending".equals(result.get()));
		// getInteger's result is an Integer, so it compares equal to 4.
		assertEquals(4, result.get());

		result.set("pending");
		later(() -> result.set(guiInputDlg.getDouble(null, "Scale", "Scale:", 1.5)));
		click(window("Scale"), "Cancel");
		waitUntil("cancelled", () -> !"pending".equals(result.get()));
		assertNull(result.get());
	}

	@Test
	void spinBoxStepsWithinItsRangeAndClampsTypedValues() throws Exception {
		onEdt(() -> {
			SpinBox sb = new SpinBox(9, 0, 10);
			List<Integer> seen = new ArrayList<>();
			sb.addActionListener(e -> seen.add(sb.getValue()));
			// Runs the field's "up" action directly. The first call moves 9 to 10, and the second,
			// past the maximum of 10, changes nothing and fires no event.
			sb.d_intField.getActionMap().get("up").actionPerformed(null);
			sb.d_intField.getActionMap().get("up").actionPerformed(null);
			assertEquals(10, sb.getValue());
			assertEquals(List.of(10), seen, "a step past the end is ignored");
			// Narrowing the range to 0..5 clamps the current 10 to 5.
			sb.setValueRange(IntVR.between(0, 5, true, true));
			assertEquals(5, sb.getValue());
			sb.d_intField.getActionMap().get("down").actionPerformed(null);
			assertEquals(4, sb.getValue());
			return null;
		});
	}

	@Test
	void colorSchemesRoundTripThroughPropertiesAndTellListeners() throws Exception {
		IPropertySet.Prop<Color> bg = new IPropertySet.Prop<>("bg", Color.WHITE);
		IPropertySet.Prop<Color> fg = new IPropertySet.Prop<>("fg", Color.BLACK);
		ColorMgr mgr = new ColorMgr();
		mgr.setPrefix("Colors");
		assertEquals(Color.WHITE, mgr.getColor(bg), "no scheme: the default");
		int[] events = {0};
		mgr.addColorChangedListener(e -> events[0]++);
		ColorScheme dark = new ColorScheme("Dark");
		mgr.setCurrentColorScheme(dark);
		mgr.setColor(bg, new Color(10, 20, 30));
		mgr.setCurrentColorScheme("Missing");
		// One event comes from choosing "Dark" and one from setting bg; the unknown name adds
		// none.
		assertEquals(2, events[0], "an unknown scheme name changes nothing");

		Properties props = new Properties();
		mgr.store(props);
		ColorMgr loaded = new ColorMgr();
		loaded.setPrefix("Colors");
		int[] loadedEvents = {0};
		loaded.addColorChangedListener(e -> loadedEvents[0]++);
		// Loading restores the current scheme and its bg color with a single change event.
		loaded.load(props);
		assertEquals("Dark", loaded.getCurrentColorScheme().getName());
		assertEquals(new Color(10, 20, 30), loaded.getColor(bg));
		assertEquals(Color.BLACK, loaded.getColor(fg), "a color the scheme lacks falls back to the default");
		assertEquals(1, loadedEvents[0]);
	}
}

/*
 * Checks the rules the gui helpers rely on, one area per test, each with its own fresh components
 * and TestApp. Tests that create or change Swing components run their body inside onEdt. The pure
 * text helpers in guiUtil run on the test thread, apart from the font metrics taken from a new
 * JLabel. Several tests recover layout by reading GridBagConstraints back from the layout, so what
 * they check is column and weight placement rather than pixels.
 */
package melvotra.gui;

import static melvotra.app.SwingDriver.onEdt;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Observer;
import java.util.TreeMap;
import java.util.function.Supplier;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenuItem;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

import melvotra.app.TestApp;
import melvotra.util.IntVR;
import melvotra.util.TeciProps;

/** The rules the gui jobs rest on: preferences, command lookup, linking, layout and menu helpers, value fields. */
class GuiRulesTest {

	@Test
	void preferencesLayerProgramDataUnderUserDataAndTakeDashDArguments() throws Exception {
		// A name made unique with nanoTime keeps the preference files of earlier runs from being
		// found.
		String app = "GuiRulesPrefs" + System.nanoTime();
		assertThrows(IOException.class, () -> Application.loadPreferences(app), "neither file exists");
		File all = new File(Application.getPrefsProgramDataFilename(app));
		File user = new File(Application.getPrefsFilename(app));
		all.getParentFile().mkdirs();
		user.getParentFile().mkdirs();
		// The program-data file sets Theme and the width, and the user file overrides only Theme,
		// so loading should give the user's Theme and the program-data width.
		Files.writeString(all.toPath(), "Theme=Light\nApplication.size.width=800\n");
		Files.writeString(user.toPath(), "Theme=Classic\n");
		TeciProps props = Application.loadPreferences(app);
		assertEquals("Classic", props.getProperty("Theme"));
		assertEquals(800, props.getInt(Application.PROP_SIZE_WIDTH));
		// A key set in neither file stays null.
		assertNull(props.get(Application.PROP_OFFSET_X));

		TestApp ta = onEdt(TestApp::new);
		// Expect -Dflag and -Dempty= to store an empty string and -Dkey=value to store value,
		// while -Dbad=a=b, with a second equals sign, and plain=1, without -D, are ignored.
		ta.updatePreferences(new String[] {"-Dflag", "-Dempty=", "-Dkey=value", "-Dbad=a=b", "plain=1"});
		assertEquals("", ta.getPreference("flag"));
		assertEquals("", ta.getPreference("empty"));
		assertEquals("value", ta.getPreference("key"));
		assertNull(ta.getPreference("bad"));
		assertNull(ta.getPreference("plain"));
		ta.setBooleanPreference("on", true);
		assertTrue(ta.getBooleanPreference("on"));
		// A boolean preference that was never set reads false.
		assertFalse(ta.getBooleanPreference("missing"));
	}

	static class Named extends AbstractCommand {
		Named(String name) { super(name, null); }
	}

	@Test
	void theLastCommandOfANameWinsAndEditorsAddTheirs() throws Exception {
		TestApp ta = onEdt(TestApp::new);
		Named first = new Named("Copy"), second = new Named("Copy"), paste = new Named("Paste");
		ta.addCommand(first);
		// A second command named Copy replaces the first in lookup.
		ta.addCommand(second);
		assertSame(second, ta.getCommand("Copy"));
		// An editor supplies its commands as an array, and they become findable by name as well.
		ta.addEditor(() -> new Command[] {paste});
		assertSame(paste, ta.getCommand("Paste"));
		// Built-in commands such as APP_QUIT_CMD resolve by name without being added.
		assertSame(Application.APP_QUIT_CMD, ta.getCommand(Application.APP_QUIT_CMD.name()));
		assertNull(ta.getCommand("Cut"));
		// OPTIONS_CMD starts disabled but has an icon.
		assertFalse(Application.OPTIONS_CMD.isEnabled());
		assertNotNull(Application.OPTIONS_CMD.icon());
	}

	@Test
	void linkedComponentsFollowTheirButton() throws Exception {
		onEdt(() -> {
			JCheckBox on = new JCheckBox();
			JPanel box = new JPanel();
			JTextField inner = new JTextField();
			box.add(inner);
			JLabel plain = new JLabel();
			// link applies the checkbox state at once and reaches into containers: inner sits
			// inside box yet is disabled along with plain while on is unselected.
			LinkStatus.link(on, box, plain);
			assertFalse(inner.isEnabled() || plain.isEnabled(), "linked at once, into containers");
			on.setSelected(true);
			assertTrue(inner.isEnabled() && plain.isEnabled());

			JCheckBox off = new JCheckBox();
			JLabel inv = new JLabel();
			JPanel shallow = new JPanel();
			JTextField shallowInner = new JTextField();
			shallow.add(shallowInner);
			// link2 with true inverts the link: the components are enabled while off is unselected
			// and disabled once it is selected, and only the listed components change.
			LinkStatus.link2(off, true, inv, shallow);
			assertTrue(inv.isEnabled() && shallow.isEnabled());
			off.setSelected(true);
			assertFalse(inv.isEnabled() || shallow.isEnabled());
			assertTrue(shallowInner.isEnabled(), "link2 leaves children alone");
			return null;
		});
	}

	@Test
	void gridBagGlueTakesTheSpareRoomBelowAndRight() throws Exception {
		onEdt(() -> {
			JPanel p = new JPanel(new GridBagLayout());
			// Places a at column 0, row 0, two columns wide; the last four numbers end with the
			// right inset, 4, and the anchor defaults to WEST.
			GridBagUtil.add(p, new JLabel("a"), 0, 0, 2, 1, 1, 2, 3, 4);
			GridBagUtil.add(p, new JLabel("b"), 1, 1, 1, 1, 0, 0, 0, 0, GridBagConstraints.HORIZONTAL, 0.5, 0.0, GridBagConstraints.EAST);
			// a spans columns 0 and 1 and b sits in row 1, so addGlue goes at (2,2), one past the
			// last used column and row, with weight 1 both ways to take the spare room.
			GridBagUtil.addGlue(p);
			GridBagLayout gbl = (GridBagLayout) p.getLayout();
			GridBagConstraints a = gbl.getConstraints(p.getComponent(0)), b = gbl.getConstraints(p.getComponent(1));
			GridBagConstraints glue = gbl.getConstraints(p.getComponent(2));
			assertEquals(GridBagConstraints.WEST, a.anchor);
			assertEquals(4, a.insets.right);
			assertEquals(GridBagConstraints.EAST, b.anchor);
			assertEquals(List.of(2, 2, 1.0, 1.0), List.of(glue.gridx, glue.gridy, glue.weightx, glue.weighty));
			// addVerticalGlue goes in column 0 on the row after the glue, row 3, and weighs only
			// vertically.
			GridBagUtil.addVerticalGlue(p);
			GridBagConstraints vglue = gbl.getConstraints(p.getComponent(3));
			assertEquals(List.of(0, 3, 0.0, 1.0), List.of(vglue.gridx, vglue.gridy, vglue.weightx, vglue.weighty));
			return null;
		});
	}

	@Test
	void statusBarPanesKeepTheirOwnColumnsWhenHiddenShownAndAdded() throws Exception {
		onEdt(() -> {
			// Each pane starts as a label with its given text, and every pane after the first has
			// its own separator just before it, so pane i sits at column 2i.
			guiStatusBar bar = new guiStatusBar(new String[] { "a", "b", "c" });
			bar.setMessage(1, "mid");
			assertEquals("mid", ((JLabel) bar.getPane(1)).getText());
			assertEquals("c", ((JLabel) bar.getPane(2)).getText());
			GridBagLayout gbl = (GridBagLayout) bar.getLayout();
			// Maps each component's gridx to its text, or | for a separator; two components in one
			// column would show joined as x+y.
			Supplier<String> shown = () -> {
				TreeMap<Integer, String> cols = new TreeMap<>();
				for (Component c : bar.getComponents())
					cols.merge(gbl.getConstraints(c).gridx, c instanceof JSeparator ? "|" : ((JLabel) c).getText(), (x, y) -> x + "+" + y);
				return cols.toString();
			};
			assertEquals("{0=a, 1=|, 2=mid, 3=|, 4=c}", shown.get());
			bar.togglePane(1, false);
			bar.togglePane(1, false);
			assertEquals("{0=a, 3=|, 4=c}", shown.get(), "hiding a hidden pane changes nothing");
			bar.togglePane(1, true);
			// Showing twice restores pane 1 and its separator only once.
			bar.togglePane(1, true);
			bar.togglePane(2, false);
			assertEquals("{0=a, 1=|, 2=mid}", shown.get(), "the later pane and its own separator go");
			bar.togglePane(2, true);
			bar.togglePane(1, false);
			bar.togglePane(1, true);
			// addPane places the new pane after the last one, at column 6 with its separator at 5,
			// even after the hide and show cycles above.
			bar.addPane(new JLabel("d"), 0);
			assertEquals("{0=a, 1=|, 2=mid, 3=|, 4=c, 5=|, 6=d}", shown.get());
			// removePane drops pane 1 and its separator and leaves the other panes in their
			// columns rather than shifting them left.
			assertTrue(bar.removePane(bar.getPane(1)));
			assertEquals("{0=a, 3=|, 4=c, 5=|, 6=d}", shown.get());
			return null;
		});
	}

	@Test
	void menusShowSeparatorsOnlyBetweenItems() throws Exception {
		onEdt(() -> {
			AbstractAction plain = new AbstractAction("Plain") { @Override public void actionPerformed(ActionEvent e) {} };
			MenuBuilder mb = new MenuBuilder();
			// Leading, doubled and trailing separators are dropped, as is the empty exclusive
			// group, so only the one between Plain and the check item remains.
			mb.addSeparator();
			mb.add(plain);
			mb.addSeparator();
			mb.addSeparator();
			mb.add(new BooleanAction("Check", true));
			mb.addMutuallyExclusive(new MutuallyExclusiveAction("One", true), new MutuallyExclusiveAction("Two", false));
			mb.addMutuallyExclusive(List.of());
			mb.addSeparator();
			JPopupMenu pm = mb.buildPopupMenu();
			List<String> kinds = new ArrayList<>();
			for (Component c : pm.getComponents())
				kinds.add(c instanceof JSeparator ? "-" : c instanceof JCheckBoxMenuItem ? "check"
						: c instanceof JRadioButtonMenuItem ? "radio" : ((JMenuItem) c).getText());
			assertEquals(List.of("Plain", "-", "check", "radio", "radio"), kinds);
			return null;
		});
	}

	@Test
	void valueFieldsMapSpecialTextAndClampToNewRanges() throws Exception {
		onEdt(() -> {
			guiIntField f = new guiIntField(5, IntVR.between(0, 10, true, true));
			// Both aliases parse to 0.
			f.aliasValue(0, "none", "off");
			f.setValue(0);
			assertEquals("none", f.getText(), "the first alias shows");
			f.setText("off");
			assertEquals(0, f.getValue());
			f.setText("x");
			assertEquals("none", f.getText(), "unparsable text is ignored");
			// With empty text allowed, empty text reads as null and still validates.
			f.setEmptyAllowed(true);
			f.setText("");
			assertNull(f.getValue());
			assertTrue(f.validateData(false, false));
			f.setValue(8);
			// Narrowing the range to 0..5 clamps 8 down to 5 without marking the field modified.
			f.setValueRange(IntVR.between(0, 5, true, true));
			assertEquals(5, f.getValue());
			assertFalse(f.isModified());
			GuiDialogTest.type(f, "6");
			// Typed 6 lies outside the narrowed range.
			assertFalse(f.validateData(false, false));
			return null;
		});
	}

	@Test
	void panelsReportNestedChangesThroughTheirComm() throws Exception {
		onEdt(() -> {
			guiPanel outer = new guiPanel(), inner = new guiPanel();
			guiCheckBox cb = new guiCheckBox("x");
			JTextField tf = new JTextField();
			inner.add(cb);
			outer.add(inner);
			outer.add(tf);
			List<Object> seen = new ArrayList<>();
			// Records the argument of each notification that reaches the outer panel.
			Observer o = (obs, arg) -> seen.add(arg);
			outer.addObserver(o);
			// The checkbox click inside a nested panel and the text set in a direct child each
			// report one notification.
			cb.doClick();
			tf.setText("t");
			assertEquals(2, seen.size(), "a nested button and a text field both report");
			assertTrue(outer.isModified());
			seen.clear();
			outer.setModified(false);
			assertFalse(cb.isModified());
			assertSame(outer, seen.get(seen.size() - 1), "setModified tells observers when the whole tree is done");
			return null;
		});
	}

	@Test
	void textHelpersTruncateEscapeAndConfirm() throws Exception {
		// escapeHTML replaces <, >, & and double quotes with entities.
		assertEquals("a &lt;b&gt; &amp; &quot;c&quot;", guiUtil.escapeHTML("a <b> & \"c\""));
		// encodeToHtmlLabel turns newlines into <br> inside html text and returns null for null.
		assertEquals("<html>a<br>b</html>", guiUtil.encodeToHtmlLabel("<html>a\nb</html>"));
		assertNull(guiUtil.encodeToHtmlLabel(null));
		java.awt.FontMetrics fm = new JLabel().getFontMetrics(new java.awt.Font("Dialog", 0, 12));
		// shorten fits text into a pixel width with a trailing ..., and returns an empty string
		// when even that does not fit, as at width 1.
		String s = guiUtil.shorten("A long name for a wall", fm.stringWidth("A long..."), fm);
		assertTrue(s.endsWith("...") && fm.stringWidth(s) <= fm.stringWidth("A long..."), s);
		assertEquals("", guiUtil.shorten("Wall", 1, fm));
		// At the width of one ellipsis character formatText returns just the ellipsis.
		assertEquals("\u2026", guiUtil.formatText(fm, "Wall", fm.charWidth('\u2026')));
		// The DEFAULT_OPTION option type is refused with IllegalArgumentException.
		assertThrows(IllegalArgumentException.class,
				() -> guiUtil.showConfirmDialog(null, "?", "t", JOptionPane.DEFAULT_OPTION, 0));
		// A bare typed key needs the wrapper; a ctrl combination does not.
		assertTrue(guiUtil.keyboardShortcutWrapperNeeded(javax.swing.KeyStroke.getKeyStroke('a')));
		assertFalse(guiUtil.keyboardShortcutWrapperNeeded(javax.swing.KeyStroke.getKeyStroke("ctrl A")));
		// With an empty message, formatError reports the cause's simple class name and message
		// rather than the outer RuntimeException.
		assertEquals("Cause: IOException: disk full", guiUtil.formatError("", new RuntimeException(new IOException("disk full"))));
	}

	@Test
	void strippedListenersMissChangesAndComeBack() throws Exception {
		onEdt(() -> {
			JButton b = new JButton();
			int[] n = {0};
			b.addActionListener(e -> n[0]++);
			// The listeners stay removed until restore, so only the second of the two clicks is
			// counted.
			IListenerStripper st = guiUtil.stripListeners((Component) b);
			b.doClick();
			st.restore();
			b.doClick();
			assertEquals(1, n[0]);
			return null;
		});
	}
}

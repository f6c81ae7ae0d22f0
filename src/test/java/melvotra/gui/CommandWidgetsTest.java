/*
 * Checks that buttons, menu items, a combo box and a check box take their text, icon, enabled and
 * selected state from a Command, and run it when used. Counter is a command whose state the test
 * sets directly and which counts its runs. Everything runs inside one onEdt call on the Swing
 * event thread.
 */
package melvotra.gui;

import static melvotra.app.SwingDriver.onEdt;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.event.ActionEvent;

import javax.swing.JPopupMenu;

import org.junit.jupiter.api.Test;

/** The command-bound widgets take their state from commands and run them. */
class CommandWidgetsTest {

	/** A command enabled while its switch is on; counts its runs. */
	static class Counter extends AbstractCommand {
		/**
		 * on drives isEnabled, sel drives isSelected, and refreshed records that updateStatus was
		 * called.
		 */
		boolean on = true, sel, refreshed;
		int runs;
		Counter(String name) { super(name, "graphics/Copy16.gif"); }
		@Override public void updateStatus() { refreshed = true; }
		@Override public boolean isEnabled() { return on; }
		@Override public boolean isSelected() { return sel; }
		/**
		 * Calls the base execute first, then counts the run.
		 */
		@Override public void execute() { super.execute(); runs++; }
	}

	@Test
	void widgetsFollowAndRunTheirCommands() throws Exception {
		onEdt(() -> {
			Counter cmd = new Counter("Count");
			CmdButton btn = new CmdButton(cmd);
			assertEquals("Count", btn.getText());
			assertNotNull(btn.getIcon());
			btn.doClick();
			assertEquals(1, cmd.runs);
			cmd.on = false;
			// Refreshing calls updateStatus and then copies isEnabled into the button.
			btn.updateEnabled();
			assertTrue(cmd.refreshed);
			assertFalse(btn.isEnabled());
			btn.doClick();
			// A click on a disabled button does not run the command, so the count stays at 1.
			assertEquals(1, cmd.runs);

			// a menu refreshes its items when it opens
			CmdMenu menu = new CmdMenu("Edit");
			CmdMenuItem item = menu.add(cmd);
			CmdCheckBoxMenuItem check = new CmdCheckBoxMenuItem(cmd);
			menu.add(check);
			menu.addSeparator();
			cmd.on = true;
			cmd.sel = true;
			// Opening the menu refreshes its items, so the enabled and selected changes made above
			// show up.
			menu.menuSelectionChanged(true);
			assertTrue(item.isEnabled());
			assertTrue(check.isEnabled() && check.isSelected());
			item.doClick();
			check.doClick();
			// The button's run plus one each from the item and the check box gives 3.
			assertEquals(3, cmd.runs);

			CmdToggleButton toggle = new CmdToggleButton(cmd);
			toggle.doClick();
			CmdComboBox combo = new CmdComboBox(cmd);
			combo.addItem("a");
			combo.addItem("b");
			combo.setSelectedItem("b");
			guiCheckBox cb = new guiCheckBox(cmd);
			assertTrue(cb.isSelected());
			cb.doClick();
			assertTrue(cb.isModified());
			// The toggle, the combo box selections and the check box add four runs together.
			assertEquals(7, cmd.runs);

			// a popup menu built from commands shows their current state
			Counter off = new Counter("Off");
			off.on = false;
			// The popup shows each command's state as it is when the menu is built.
			JPopupMenu pm = ContextMenu.menuFromCommands(new Command[] {cmd, off});
			assertEquals(2, pm.getComponentCount());
			assertTrue(pm.getComponent(0).isEnabled());
			assertFalse(pm.getComponent(1).isEnabled());

			// an action command runs through execute, as a frame's close command does
			int[] acted = {0};
			CommandAction act = new CommandAction("Act", "graphics/Paste16.gif") {
				@Override public void actionPerformed(ActionEvent e) { acted[0]++; }
			};
			guiFrame frame = new guiFrame("cmd");
			frame.setCloseCommand(act);
			// The close command is run through execute, which reaches actionPerformed once.
			assertTrue(frame.close());
			assertEquals(1, acted[0]);
			frame.dispose();
			return null;
		});
	}
}

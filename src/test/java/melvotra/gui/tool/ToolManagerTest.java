/*
 * Drives a ToolManager attached to a JPanel with recording tools that share a log. It feeds the
 * panel synthetic key and mouse events, then checks which tool received them and the order in
 * which tools were activated and deactivated. Modal tools stack over the current one and end back
 * to the tool below. The second test puts the target in a guiFrame, whose wait cursor blocks input
 * to tools. It also pins a modal tool's toolbar button.
 */
package melvotra.gui.tool;

import static melvotra.app.SwingDriver.onEdt;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;

import org.junit.jupiter.api.Test;

/** The tool stack: the current tool gets the target's mouse and keys; modal tools return to the one below. */
class ToolManagerTest {

	/**
	 * Tool that appends "name.event" to the shared log for each lifecycle call and input event.
	 * Key presses log the key code, so VK_A shows as key65. cancel always agrees.
	 */
	static class Rec extends ToolAdapter implements Tool {
		final String name;
		final List<String> log;
		Rec(String name, List<String> log) { this.name = name; this.log = log; }
		@Override public void activate() { log.add(name + ".activate"); }
		@Override public void deactivate() { log.add(name + ".deactivate"); }
		@Override public boolean cancel() { log.add(name + ".cancel"); return true; }
		@Override public void repaintSurface() {}
		@Override public void keyPressed(KeyEvent e) { log.add(name + ".key" + e.getKeyCode()); }
		@Override public void keyReleased(KeyEvent e) { log.add(name + ".keyUp"); }
		@Override public void mousePressed(MouseEvent e) { log.add(name + ".press"); }
		@Override public void mouseDragged(MouseEvent e) { log.add(name + ".drag"); }
		@Override public void mouseReleased(MouseEvent e) { log.add(name + ".release"); }
	}

	/**
	 * Also a PropertyEditor. The tool-properties action is enabled only while such a tool is
	 * current, and each editProperties call increments edits.
	 */
	static class Editable extends Rec implements PropertyEditor {
		int edits;
		Editable(String name, List<String> log) { super(name, log); }
		@Override public void editProperties() { edits++; }
	}

	/**
	 * Calls the component's key listeners directly instead of dispatching, so the manager gets the
	 * events without the panel needing focus.
	 */
	static void key(Component c, int id, int code) {
		KeyEvent e = new KeyEvent(c, id, System.currentTimeMillis(), 0, code, KeyEvent.CHAR_UNDEFINED);
		for (KeyListener l : c.getKeyListeners()) {
			if (id == KeyEvent.KEY_PRESSED) l.keyPressed(e); else l.keyReleased(e);
		}
	}

	static void mouse(Component c, int id, int mods) {
		// Dispatches through the component at point 5,5 as one click of button 1. mods carries the
		// button-down mask, and is zero on release.
		c.dispatchEvent(new MouseEvent(c, id, System.currentTimeMillis(), mods, 5, 5, 1, false, MouseEvent.BUTTON1));
	}

	@Test
	void currentToolGetsInputAndModalToolsStack() throws Exception {
		onEdt(() -> {
			List<String> log = new ArrayList<>();
			JPanel target = new JPanel();
			ToolManager tm = new ToolManager(target);
			Rec select = new Rec("select", log);
			Editable measure = new Editable("measure", log);
			tm.addTool(select, "Select", "Select objects", null);
			// The extra true makes measure a modal tool, which is what lets it stack over select.
			tm.addTool(measure, "Measure", "Measure", null, true, null);

			tm.setCurrentTool(select);
			assertSame(select, tm.getCurrentTool());
			assertFalse(tm.getToolPropsAction().isEnabled());
			key(target, KeyEvent.KEY_PRESSED, KeyEvent.VK_A);
			key(target, KeyEvent.KEY_PRESSED, KeyEvent.VK_A); // auto-repeat reaches the tool once
			// The keyboard device tracks held keys separately from what the tools receive.
			assertTrue(tm.getDevices().getKeyboard().isPressed(KeyEvent.VK_A));
			key(target, KeyEvent.KEY_RELEASED, KeyEvent.VK_A);
			assertFalse(tm.getDevices().getKeyboard().isPressed(KeyEvent.VK_A));
			mouse(target, MouseEvent.MOUSE_PRESSED, InputEvent.BUTTON1_DOWN_MASK);
			assertTrue(tm.getDevices().getMouse().isPressed(IMouseDevc.Button.LEFT));
			mouse(target, MouseEvent.MOUSE_DRAGGED, InputEvent.BUTTON1_DOWN_MASK);
			mouse(target, MouseEvent.MOUSE_RELEASED, 0);
			// Each input reached select exactly once, after its activation.
			assertEquals(List.of("select.activate", "select.key65", "select.keyUp", "select.press", "select.drag", "select.release"), log);
			log.clear();

			// pressing the modal tool's button stacks it over the current one
			tm.getToolbarButton(measure).doClick();
			// measure is now current, and select remains the root tool beneath it.
			assertSame(measure, tm.getCurrentTool());
			assertSame(select, tm.getRootTool());
			assertTrue(tm.getToolPropsAction().isEnabled());
			tm.getToolPropsAction().actionPerformed(null);
			assertEquals(1, measure.edits);
			// a drag whose press happened under the previous tool is not forwarded
			mouse(target, MouseEvent.MOUSE_DRAGGED, InputEvent.BUTTON1_DOWN_MASK);
			key(target, KeyEvent.KEY_PRESSED, KeyEvent.VK_B);
			// Only the stacked modal tool can end; the root select cannot.
			assertTrue(tm.canEnd(measure, false));
			assertFalse(tm.canEnd(select, false));
			// Ending measure deactivates it and reactivates select. The log has no measure.drag,
			// since the earlier drag was not forwarded.
			assertTrue(tm.endTool(measure, false));
			assertSame(select, tm.getCurrentTool());
			assertEquals(List.of("select.deactivate", "measure.activate", "measure.key66", "measure.deactivate", "select.activate"), log);

			// an intercept sees events before the tool
			log.clear();
			// The intercept is another Rec on the same log, so the order of entries shows that it
			// is called before the tool.
			tm.setDeviceIntercept(new Rec("intercept", log));
			key(target, KeyEvent.KEY_PRESSED, KeyEvent.VK_C);
			assertEquals(List.of("intercept.key67", "select.key67"), log);

			// removing the current tool leaves none, and its input stops
			tm.removeTool(select);
			assertNull(tm.getCurrentTool());
			// Removing the current tool also unhooks the manager's key listener from the target.
			assertEquals(0, target.getKeyListeners().length);
			return null;
		});
	}

	@Test
	void blockedInputReachesOnlyTheDevicesAndPinnedToolsStay() throws Exception {
		onEdt(() -> {
			new melvotra.app.TestApp();
			List<String> log = new ArrayList<>();
			melvotra.gui.guiFrame frame = new melvotra.gui.guiFrame("tools");
			JPanel target = new JPanel();
			frame.add(target);
			ToolManager tm = new ToolManager(target);
			Rec select = new Rec("select", log), move = new Rec("move", log);
			tm.addTool(select, "Select", "", null);
			tm.addTool(move, "Move", "", null, true, null);
			tm.setCurrentTool(select);
			log.clear();

			frame.beginWaitCursor();
			key(target, KeyEvent.KEY_PRESSED, KeyEvent.VK_D);
			assertTrue(tm.getDevices().getKeyboard().isPressed(KeyEvent.VK_D), "devices still follow the keys");
			assertEquals(List.of(), log, "the tool does not, while input is blocked");
			frame.endWaitCursor();
			key(target, KeyEvent.KEY_RELEASED, KeyEvent.VK_D);
			// Only the release made after endWaitCursor is logged; the press made while input was
			// blocked never reached select.
			assertEquals(List.of("select.keyUp"), log);

			// a second press of the selected modal tool's button pins it
			ToolToggleButton btn = tm.getToolbarButton(move);
			// The first click makes move current, and the second click, on the already selected
			// button, pins it.
			btn.doClick();
			btn.doClick();
			assertTrue(btn.isSticky());
			assertFalse(tm.canEnd(move, false));
			// A pinned tool ends only when the end is forced with true.
			assertTrue(tm.canEnd(move, true));
			// disabling the current tool returns to the one below
			tm.enableTool(move, false);
			assertSame(select, tm.getCurrentTool());
			// Leaving the tool also clears its pin.
			assertFalse(btn.isSticky());
			frame.dispose();
			return null;
		});
	}
}

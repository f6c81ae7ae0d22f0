/*
 * Drives a guiDialog through SwingDriver the way a user would. Dialogs are built on the event
 * thread, and doModal runs through later so the test thread can go on while it blocks. window,
 * click, close and answer then act on the shown windows, and waitUntil polls for results that
 * arrive asynchronously. A Recorder logs each button the dialog reports, so the tests can see
 * which presses got past validation.
 */
package melvotra.gui;

import static melvotra.app.SwingDriver.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.EventQueue;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.Test;

import melvotra.util.IntVR;

/** A guiDialog with its buttons, its validation and its listeners, driven as a user does. */
class GuiDialogTest {

	/** Replaces the text as typing does (through the document), on the event thread. */
	static void type(JTextComponent f, String text) throws Exception {
		// Removing and then inserting through the Document fires the same document events as
		// typing, which the isModified checks rely on.
		Callable<Void> c = () -> {
			Document d = f.getDocument();
			d.remove(0, d.getLength());
			d.insertString(0, text, null);
			return null;
		};
		// Runs directly when the caller is already on the event thread, as in GuiRulesTest,
		// otherwise hands the change to onEdt.
		if (EventQueue.isDispatchThread()) c.call(); else onEdt(c);
	}

	/**
	 * Logs each listener callback by name in call order; presses is read from the test thread
	 * after waitUntil.
	 */
	static class Recorder implements DlgListener {
		final List<String> presses = new ArrayList<>();
		@Override public void okPressed() { presses.add("ok"); }
		@Override public void applyPressed() { presses.add("apply"); }
		@Override public void resetPressed() { presses.add("reset"); }
		@Override public void cancelPressed() { presses.add("cancel"); }
		@Override public void closePressed() { presses.add("close"); }
		@Override public void helpPressed() { presses.add("help"); }
	}

	@Test
	void okValidatesTheFieldsApplyKeepsTheDialogOpen() throws Exception {
		Recorder rec = new Recorder();
		AtomicInteger status = new AtomicInteger(-1);
		// The field accepts 1 to 10 inclusive and starts at 5.
		guiIntField field = onEdt(() -> new guiIntField(5, IntVR.between(1, 10, true, true)));
		guiDialog dlg = onEdt(() -> {
			guiDialog d = new guiDialog(null, "Spacing", guiDialog.OK | guiDialog.APPLY | guiDialog.CANCEL);
			d.getDialogPane().add(field);
			d.addDlgListener(rec);
			return d;
		});
		// doModal blocks until the dialog closes, so later runs it off this thread and status
		// receives the button code it returns.
		later(() -> status.set(dlg.doModal()));
		window("Spacing");
		assertFalse(onEdt(dlg::isModified));

		type(field, "50");
		assertTrue(onEdt(dlg::isModified));
		// OK with 50 brings up an Invalid Entry message; answer dismisses it and returns its text,
		// and the dialog stays open with the field still at 5.
		click(dlg, "OK");
		assertTrue(answer("Invalid Entry").contains("out of range"));
		assertTrue(onEdt(dlg::isShowing));
		assertEquals(5, field.getValue());

		type(field, "x");
		click(dlg, "Apply");
		assertTrue(answer("Invalid Entry").contains("\"x\""));
		// Neither failed press reached the listener.
		assertEquals(List.of(), rec.presses);

		type(field, "7");
		click(dlg, "Apply");
		// A valid Apply commits 7 and notifies the listener while the dialog stays shown.
		waitUntil("apply", () -> rec.presses.contains("apply"));
		assertTrue(onEdt(dlg::isShowing));
		assertEquals(7, field.getValue());

		click(dlg, "OK");
		waitUntil("ok", () -> status.get() == guiDialog.OK);
		assertEquals(List.of("apply", "ok"), rec.presses);
	}

	@Test
	void cancelAsksTheCancelValidatorAndReportsCancel() throws Exception {
		Recorder rec = new Recorder();
		AtomicInteger status = new AtomicInteger(-1);
		AtomicInteger asked = new AtomicInteger();
		guiDialog dlg = onEdt(() -> {
			guiDialog d = new guiDialog(null, "Confirm", guiDialog.OK | guiDialog.CANCEL);
			d.addDlgListener(rec);
			// The validator allows only from its third call on: calls one and two compare 1 and 2
			// with 2 and veto.
			d.setCancelValidator(x -> asked.incrementAndGet() > 2);
			return d;
		});
		later(() -> status.set(dlg.doModal()));
		window("Confirm");
		// The Cancel button and closing the window both ask the cancel validator.
		click(dlg, "Cancel");
		waitUntil("cancel asked", () -> asked.get() == 1);
		assertTrue(onEdt(dlg::isShowing));
		close(dlg);
		waitUntil("close asked", () -> asked.get() == 2);
		assertTrue(onEdt(dlg::isShowing));
		close(dlg);
		waitUntil("cancel", () -> status.get() == guiDialog.CANCEL);
		// Even though the allowed attempt was a window close, the listener logs cancel, not close.
		assertEquals(List.of("cancel"), rec.presses);
		assertFalse(onEdt(dlg::isShowing));

		AtomicInteger plain = new AtomicInteger(-1);
		// A dialog with only an OK button still returns CANCEL when its window is closed.
		guiDialog other = onEdt(() -> new guiDialog(null, "Plain", guiDialog.OK));
		later(() -> plain.set(other.doModal()));
		window("Plain");
		close(other);
		waitUntil("closed", () -> plain.get() == guiDialog.CANCEL);
		assertFalse(onEdt(other::isShowing));
	}
}

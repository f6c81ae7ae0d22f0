/*
 * Walks the example wizard's cards through a modal WizardDlg driven from the test thread. The
 * Choice card's answer decides whether Next leads to Fight or to Flee, and Back returns to Choice.
 * Cancel and closing the window both ask for confirmation first. doModal's result lands in an
 * AtomicInteger that the test waits on.
 */
package melvotra.gui.wizard;

import static melvotra.app.SwingDriver.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.JOptionPane;

import org.junit.jupiter.api.Test;

/** The example wizard: a choice decides the next card; Back returns; Cancel asks first. */
class WizardDlgTest {

	@Test
	void choiceLeadsToItsCardBackReturnsAndFinishEnds() throws Exception {
		// -1 marks that doModal has not returned yet.
		AtomicInteger status = new AtomicInteger(-1);
		WizardDlg<Object> wd = onEdt(() -> {
			WizardDlg<Object> w = new WizardDlg<>(null, "Adventure", "You face a troll.", new ExampleWizard.Choice());
			w.init(new Object());
			return w;
		});
		later(() -> status.set(wd.doModal()));
		window("Adventure");
		// Before a choice is made, the first card enables neither Next nor Back.
		assertFalse(onEdt(() -> button(wd, "Next").isEnabled()));
		assertFalse(onEdt(() -> button(wd, "< Back").isEnabled()));

		click(wd, "Attack");
		// A failed button lookup counts as not yet enabled.
		waitUntil("next enabled", () -> { try { return button(wd, "Next").isEnabled(); } catch (Exception e) { return false; } });
		click(wd, "Next");
		// The current card is found among the content pane's direct children.
		waitUntil("fight card", () -> !find(wd, ExampleWizard.Fight.class).isEmpty());
		assertTrue(onEdt(() -> button(wd, "Finish").isEnabled() && button(wd, "< Back").isEnabled()));

		click(wd, "< Back");
		waitUntil("choice card", () -> !find(wd, ExampleWizard.Choice.class).isEmpty());
		click(wd, "Run away");
		click(wd, "Next");
		waitUntil("flee card", () -> !find(wd, ExampleWizard.Flee.class).isEmpty());

		// cancelling asks; No keeps the wizard going
		click(wd, "Cancel");
		answer("Confirm Cancel", JOptionPane.NO_OPTION);
		assertTrue(onEdt(wd::isShowing));
		click(wd, "Finish");
		waitUntil("finished", () -> status.get() == WizardDlg.FINISH);

		AtomicInteger status2 = new AtomicInteger(-1);
		WizardDlg<Object> wd2 = onEdt(() -> new WizardDlg<>(null, "Adventure 2", "You face a troll.", new ExampleWizard.Choice()));
		later(() -> status2.set(wd2.doModal()));
		window("Adventure 2");
		// without init() the buttons still follow the first card
		assertFalse(onEdt(() -> button(wd2, "Next").isEnabled() || button(wd2, "< Back").isEnabled()));
		// Closing the window asks the same question as Cancel, and Yes makes doModal return
		// CANCEL.
		close(window("Adventure 2"));
		answer("Confirm Cancel", JOptionPane.YES_OPTION);
		waitUntil("cancelled", () -> status2.get() == WizardDlg.CANCEL);
	}

	/**
	 * Looks only at the content pane's direct children, without searching nested containers.
	 */
	static java.util.List<?> find(WizardDlg<?> wd, Class<? extends java.awt.Component> type) {
		java.util.List<java.awt.Component> rv = new java.util.ArrayList<>();
		for (java.awt.Component c : wd.getContentPane().getComponents()) if (type.isInstance(c)) rv.add(c);
		return rv;
	}
}

package melvotra.scene3d.gui.materialdlg;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JOptionPane;

import melvotra.scene3d.geom.IAdvancedMaterial;

/** This listens to the list and updates the interface. */
class ChoiceListener implements ItemListener {
	final AMaterialDialog dialog;

	ChoiceListener(AMaterialDialog dialog) {
		this.dialog = dialog;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void itemStateChanged(final ItemEvent e) {
		// Only selection events matter. Deselection events are ignored.
		if (e.getStateChange() != ItemEvent.SELECTED)
			return;
		final IAdvancedMaterial sel = (IAdvancedMaterial) e.getItem();
		// The identity check ignores the event raised by setChoice's own panel selection, which
		// prevents re-entering this handler.
		if (sel == dialog.d_choice)
			return;

		// No need to check editor if first load or editor unchanged
		if (dialog.d_choice == null || !dialog.d_editor.isModified()) {
			dialog.setChoice(sel);
			return;
		}

		// Ask user what to do
		switch (dialog.showConfirm()) {
		// Re-selecting the current material moves the list back to it.
		case JOptionPane.CANCEL_OPTION:
			// Get the user out of trouble
			dialog.setChoice(dialog.d_choice);
			return;
		case JOptionPane.NO_OPTION:
			break;
		case JOptionPane.YES_OPTION:
			// Save and switch to new choice
			if (!dialog.handleYes()) {
				// Restore the current material if saving failed
				dialog.setChoice(dialog.d_choice);
				return;
			}
			break;
		default:
			// Get the user out of trouble
			dialog.setChoice(dialog.d_choice);
			return;
		}

		// Move to new material and reinit form
		dialog.setChoice(sel);
	}
}

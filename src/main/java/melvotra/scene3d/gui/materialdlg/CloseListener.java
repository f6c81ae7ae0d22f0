/*
 * Turns both the ESC key and the window close box into a Close button press, so the dialog's own
 * unsaved-changes handling runs instead of a plain hide.
 */
package melvotra.scene3d.gui.materialdlg;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import melvotra.gui.guiDialog;

class CloseListener extends WindowAdapter implements ActionListener {
	final AMaterialDialog dialog;

	CloseListener(AMaterialDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		close();
	}

	@Override
	public void windowClosing(WindowEvent e) {
		close();
	}

	// Report the close button as pressed
	private void close() {
		// Status is set before notifying listeners, matching a real Close press.
		dialog.d_status = guiDialog.CLOSE;
		dialog.fireButtonPressed(guiDialog.CLOSE);
	}
}

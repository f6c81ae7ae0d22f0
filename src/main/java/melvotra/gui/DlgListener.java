/*
 * Receives one callback for each standard dialog button, called when that button is pressed.
 */
package melvotra.gui;

/**
 * Told by guiDialog.fireButtonPressed which button was pressed.
 */
public interface DlgListener {
	void okPressed();
	void applyPressed();
	void resetPressed();
	void cancelPressed();
	void closePressed();
	void helpPressed();
}

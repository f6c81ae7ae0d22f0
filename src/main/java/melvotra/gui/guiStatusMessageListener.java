/*
 * Receives a status message's old and new text on change.
 */
package melvotra.gui;

/**
 * Told by guiStatusMessage when its text changes.
 */
public interface guiStatusMessageListener {
	void statusMessageChanged(String oldMessage, String newMessage);
}

package melvotra.gui;

/**
 * A component whose content can be checked.
 */
public interface Validateable {
	/**
	 * @param postMessages whether a failure may tell the user (popups)
	 * @param focusField second flag the dialogs pass down to their fields
	 * @return true if the content is valid
	 */
	boolean validateData(boolean postMessages, boolean focusField);
}

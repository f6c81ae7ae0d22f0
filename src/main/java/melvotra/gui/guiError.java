/*
 * An error that supplies the message text to show.
 */
package melvotra.gui;

/**
 * An error that Application.error shows to the user.
 */
public interface guiError {
	String getMessage();
}

package melvotra.gui;

/**
 * A view of the application's document, shown in a guiFrame.
 */
public interface View {
	/** @return false if the view refuses to close */
	boolean close();
}

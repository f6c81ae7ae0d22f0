/*
 * Edits a value through a panel: init loads the value into it, and commit writes the panel back.
 * preview writes the same way, for a trial.
 */
package melvotra.gui;

/**
 * A panel that edits a value of type T.
 */
public interface IEditor<T> {
	/** @return the panel that shows the editor */
	guiPanel getEditorPanel();

	/** Loads the panel from value. */
	void init(T value);

	/** Writes the panel's state into value. @return the value written */
	T commit(T value);

	/** Writes the panel's state into value for a preview; by default the same as commit. */
	default T preview(T value) {
		return commit(value);
	}
}

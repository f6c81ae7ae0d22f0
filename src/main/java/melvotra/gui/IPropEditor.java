/*
 * Edits one value through several components, each fetched by index along with the number of grid
 * columns it spans.
 */
package melvotra.gui;

import javax.swing.JComponent;

/**
 * Edits one property value with a row of components.
 */
public interface IPropEditor<T> {
	int getNumComponents();
	JComponent getEditorComponent(int compIdx);
	/** Grid columns the component spans. */
	int getComponentWidth(int compIdx);
	T getValue();
	void setValue(T value);
}

/*
 * Exposes a modified flag that callers read with isModified and set or clear with setModified.
 */
package melvotra.gui;

/**
 * A component that tracks whether the user changed it.
 */
public interface Modifiable {
	boolean isModified();
	void setModified(boolean modified);
}

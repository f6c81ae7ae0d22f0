/*
 * Receives a callback with an event each time colors change.
 */
package melvotra.gui.colorscheme;

/**
 * Told by ColorMgr when its colors change.
 */
public interface ColorChangedListener {
	void colorChanged(ColorChangedEvent e);
}

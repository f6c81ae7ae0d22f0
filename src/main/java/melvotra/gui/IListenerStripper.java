/*
 * Puts back, through restore, the listeners that were taken off a component.
 */
package melvotra.gui;

/**
 * Holds the listeners it took off a component (see guiUtil.stripListeners), so the component can
 * be changed without notifying them; restore puts them back.
 */
public interface IListenerStripper {
	void restore();
}

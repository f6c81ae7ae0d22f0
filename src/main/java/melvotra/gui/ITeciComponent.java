/*
 * Combines modification tracking with an enabled state. setEnabled stores the state, an optional
 * filter can narrow it, and updateEnabled pushes the result onto the component.
 */
package melvotra.gui;

import java.util.function.Predicate;

/**
 * A component that tracks modification and whose enabled state may also depend on a filter.
 */
public interface ITeciComponent extends Modifiable {
	void setEnabled(boolean enabled);
	/** @return the set state, and the filter's answer if there is one */
	boolean isEnabled();
	/** @return whether setEnabled was ever called */
	boolean isEnabledSet();
	void setEnabledFilter(Predicate<ITeciComponent> filter);
	Predicate<ITeciComponent> getEnabledFilter();
	/** Applies isEnabled to the component. */
	void updateEnabled();
}

/*
 * Stores the modified flag, the set enabled value and the optional filter for an owner component.
 * Changes to the enabled value or the filter call back the owner's updateEnabled, so the owner
 * re-reads isEnabled.
 */
package melvotra.gui;

import java.util.function.Predicate;

/**
 * Holds the modified and enabled state of an ITeciComponent.
 */
public class TeciComponentProxy {
	private final ITeciComponent d_owner;
	private boolean d_modified;
	/**
	 * Components start enabled until setEnabled is called.
	 */
	private boolean d_enabled = true;
	private boolean d_enabledSet;
	private Predicate<ITeciComponent> d_filter;

	public TeciComponentProxy(ITeciComponent owner) {
		d_owner = owner;
	}

	public boolean isModified() { return d_modified; }
	public void setModified(boolean b) { d_modified = b; }

	public void setEnabled(boolean b) {
		d_enabled = b;
		d_enabledSet = true;
		d_owner.updateEnabled();
	}

	public boolean isEnabled() {
		// Both must agree: a set value of true with a filter that rejects the owner gives false.
		return d_enabled && (d_filter == null || d_filter.test(d_owner));
	}

	public boolean isEnabledSet() { return d_enabledSet; }

	public void setEnabledFilter(Predicate<ITeciComponent> filter) {
		d_filter = filter;
		d_owner.updateEnabled();
	}

	public Predicate<ITeciComponent> getEnabledFilter() { return d_filter; }
}

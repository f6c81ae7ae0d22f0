/*
 * Does the same grouping as ComponentGroup, but as a mutable ArrayList, so members can be added or
 * removed after construction.
 */
package melvotra.gui;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

/**
 * A typed list of components that are enabled, shown and hidden together.
 */
public class ComponentGroup2<T extends Component> extends ArrayList<T> {
	private static final long serialVersionUID = 1L;

	@SafeVarargs
	public ComponentGroup2(T... comps) {
		// The varargs are wrapped and then copied by ArrayList's constructor, so later changes to
		// the array leave the group alone.
		this(Arrays.asList(comps));
	}

	public ComponentGroup2(Collection<T> comps) {
		super(comps);
	}

	public void setEnabled(boolean b) {
		// Copies the current members into an array, the form Utils.setEnabled takes.
		Utils.setEnabled(toArray(new Component[size()]), b);
	}

	public void setVisible(boolean b) {
		forEach(c -> c.setVisible(b));
	}
}

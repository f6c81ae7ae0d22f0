/*
 * Records menu entries as deferred actions on a popup, with null standing for a separator, and
 * replays them in order in buildPopupMenu. Because each entry only runs at build time, one builder
 * can produce several fresh menus, and separators are placed by looking at what has already been
 * added.
 */
package melvotra.gui;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.Action;
import javax.swing.JPopupMenu;

/**
 * Collects actions, groups of mutually exclusive actions and separators, then builds a popup
 * menu from them. Separators show only between items: leading, trailing and repeated ones are
 * dropped.
 */
public class MenuBuilder {
	/**
	 * Each entry adds its items to the given popup, and a null entry marks a separator.
	 */
	private final List<Consumer<JPopupMenu>> d_items = new ArrayList<>();

	/** Adds an action; a SelectableAction becomes a check item. */
	public void add(Action act) {
		d_items.add(act instanceof SelectableAction
				? pm -> guiUtil.addSelectableMenuItem(pm, (SelectableAction) act)
				: pm -> pm.add(act));
	}

	/** Adds the actions as radio items of which one is selected. */
	public void addMutuallyExclusive(SelectableAction... acts) {
		addMutuallyExclusive(Arrays.asList(acts));
	}

	public void addMutuallyExclusive(Collection<? extends SelectableAction> acts) {
		// The group is copied, so later changes to the caller's collection do not affect the menu.
		// An empty group adds nothing.
		List<SelectableAction> copy = new ArrayList<>(acts);
		if (!copy.isEmpty()) d_items.add(pm -> guiUtil.addMEMenuItems(pm, copy));
	}

	public void addSeparator() {
		d_items.add(null);
	}

	public JPopupMenu buildPopupMenu() {
		JPopupMenu pm = new JPopupMenu();
		boolean sep = false;
		for (Consumer<JPopupMenu> item : d_items) {
			if (item == null) {
				// A separator is only remembered once the menu already has items, which drops
				// leading separators. Emitting it only before the next item drops trailing and
				// repeated ones. For example, [sep, A, sep, sep, B, sep] builds A, a separator,
				// then B.
				sep = pm.getComponentCount() > 0;
			} else {
				if (sep) pm.addSeparator();
				sep = false;
				item.accept(pm);
			}
		}
		return pm;
	}
}

package melvotra.gui;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.tree.DefaultTreeModel;

import melvotra.util.Predicates;

/**
 * A panel that shows a tree whose elements have checkboxes next to them. Each
 * element has a boolean attached, describing the selected state.
 *
 * @param <T>
 */
public class TypedCkBoxListPanel<T> extends guiPanel {
	private static final long serialVersionUID = 3629565284712328956L;
	final Class<? extends T> d_clazz;
	final Function<T, String> d_describeItem;
	private final JTree d_tree;
	int d_overRow, d_mouseDown, d_mouseUp;
	private Map<T, Boolean> d_selected;
	private Predicate<T> d_visFilter = Predicates.alwaysTrue();

	public TypedCkBoxListPanel(Class<? extends T> c) {
		this(c, Object::toString);
	}

	public TypedCkBoxListPanel(Class<? extends T> c, Function<T, String> describe) {
		d_clazz = c;
		d_describeItem = describe;

		// disable the Ctrl+A and Ctrl+C bindings of the tree
		d_tree = new JTree();
		// No action is registered under the new key object, so these keystrokes no longer reach
		// the tree's select-all and copy actions.
		d_tree.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_A, InputEvent.CTRL_MASK), new Object());
		d_tree.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.CTRL_MASK), new Object());

		// -1 means no row, the same value getRowForLocation returns for a point off any row.
		d_overRow = d_mouseDown = d_mouseUp = -1;
		d_selected = new HashMap<>();

		d_tree.setRootVisible(false);

		d_tree.setCellRenderer(new TypedCkBoxListPanel$LayerCkRenderer<>(this, d_tree.getBackground()));
		TypedCkBoxListPanel$MouseHandler<T> handler = new TypedCkBoxListPanel$MouseHandler<>(this, d_tree);
		d_tree.addMouseListener(handler);
		d_tree.addMouseMotionListener(handler);

		// build up the gui layout
		JScrollPane sp = new JScrollPane(d_tree);
		sp.setPreferredSize(new Dimension(115, 0));
		setLayout(new GridBagLayout());
		GridBagUtil.add(this, sp, 0, 0, 1, 1, 0, 0, 0, 0, GridBagConstraints.BOTH, 1.0, 1.0);
	}

	/**
	 * Reset the tree with a new set of items
	 *
	 * @param items
	 */
	public void setItems(Collection<T> items) {
		// Insertion order sets the row order. Duplicate items collapse to one entry, all items
		// start unselected, and no selection events are fired.
		d_selected = new LinkedHashMap<>();
		for (T t : items) {
			d_selected.put(t, false);
		}
		updateTreeModel();
	}

	/**
	 * Get the items in the tree
	 *
	 * @return
	 */
	public Set<T> getItems() {
		// This is the map's live key view, not a copy.
		return d_selected.keySet();
	}

	/**
	 * Tells us which items should be "visible"
	 *
	 * @param filter
	 */
	public void setFilter(Predicate<T> filter) {
		// The filter only hides rows; hidden items keep their selected state.
		d_visFilter = filter;
		updateTreeModel();
	}

	public int visibleCount() {
		// The root is hidden, so this is the number of items that pass the filter.
		return d_tree.getRowCount();
	}

	/**
	 * Rebuild the tree model from the items that pass the filter.
	 */
	private void updateTreeModel() {
		TypedCkBoxListPanel$Node root = new TypedCkBoxListPanel$Node("root");
		// only add items that pass the filter
		for (T t : d_selected.keySet()) {
			if (d_visFilter.test(t)) {
				root.add(new TypedCkBoxListPanel$Node(t));
			}
		}
		// Items are direct children of the root in map order, so a row index equals a child index;
		// the mouse handler relies on this.
		d_tree.setModel(new DefaultTreeModel(root));
	}

	public JTree getTree() {
		return d_tree;
	}

	/**
	 * Set all values to the same one. If the set is filtered, then consider only the
	 * items that pass the filter.
	 *
	 * @param val
	 */
	public void setSelectedAll(boolean val) {
		Set<T> change = new LinkedHashSet<>();
		// Hidden items keep their current value and are not reported.
		d_selected.replaceAll((e, v) -> {
			if (d_visFilter.test(e)) {
				// only report items whose state changes
				if (v != val)
					change.add(e);
				return val;
			} else {
				return v;
			}
		});
		// The event is fired even when no item changed, with an empty set.
		d_comm.touch(val ? new TypedCkBoxListPanel$EvtSelected<>(change)
				: new TypedCkBoxListPanel$EvtUnselected<>(change));
	}

	/**
	 * Set the selected state without any filter to consider
	 *
	 * @param item
	 * @param val
	 */
	public void setSelected(T item, boolean val) {
		// An unknown item is added to the map but gets no row until the tree is rebuilt. The event
		// fires even if the value was already val.
		d_selected.put(item, val);
		d_comm.touch(val ? new TypedCkBoxListPanel$EvtSelected<>(Set.of(item))
				: new TypedCkBoxListPanel$EvtUnselected<>(Set.of(item)));
	}

	/**
	 * Return the selection to an external observer
	 *
	 * @return
	 */
	public Set<T> getSelection() {
		return d_selected.entrySet().stream().filter(Entry::getValue).map(Entry::getKey).collect(Collectors.toSet());
	}

	/**
	 * Set the selection from an external request
	 *
	 * @param s
	 */
	public void setSelection(Set<T> s) {
		// determine which are being cleared out
		Set<T> unselected = new LinkedHashSet<>();
		// Items missing from s become unselected; only those that were selected before are
		// reported.
		d_selected.replaceAll((e, v) -> {
			boolean b = s.contains(e);
			if (v && !b)
				unselected.add(e);
			return b;
		});
		// add in the new ones
		for (T t : s) {
			// Items in s not yet known are added without rebuilding the tree.
			d_selected.put(t, true);
		}
		d_comm.touch(new TypedCkBoxListPanel$EvtUnselected<>(unselected));
		// The selected event carries all of s, including items that were already selected.
		d_comm.touch(new TypedCkBoxListPanel$EvtSelected<>(s));
	}

	/**
	 * Toggle and inform observers
	 *
	 * @param item
	 */
	final void toggleSelected(T item) {
		// computeIfPresent returns null for an unknown item, which is then ignored with no event.
		Boolean b = d_selected.computeIfPresent(item, (p, c) -> !c);// compute if present, invert
		if (b != null)
			d_comm.touch(b ? new TypedCkBoxListPanel$EvtSelected<>(Set.of(item))
					: new TypedCkBoxListPanel$EvtUnselected<>(Set.of(item)));
	}

	/**
	 * Get the selected state, false for unknown items
	 *
	 * @param item
	 * @return
	 */
	public boolean isSelected(T item) {
		return d_selected.getOrDefault(item, false);
	}

}

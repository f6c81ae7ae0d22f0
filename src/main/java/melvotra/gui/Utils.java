package melvotra.gui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.FocusTraversalPolicy;
import java.awt.Window;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

public class Utils {

	/**
	 * Prevent the components of the toolbar from taking focus.
	 *
	 * @param toolbar
	 */
	public static void noToolBarFocus(JToolBar toolbar) {
		// Only direct children are changed; nested components keep their focus setting.
		Component[] children = toolbar.getComponents();
		for (int i = 0; i < children.length; i++)
			children[i].setFocusable(false);

	}

	/**
	 * Actually enable/disable things. Containers other than panels are updated
	 * recursively.
	 *
	 * @param comp
	 * @param b
	 */
	public static void setEnabled(Component comp, boolean b) {

		if (comp instanceof AbstractButton) {

			// may be affected by a RecursiveLinkStatusListener
			// we need to call updateStatus
			comp.setEnabled(b);
			// Only on enable: each RecursiveLinkStatusListener reruns updateStatus after the plain
			// setEnabled call.
			if (b) {
				AbstractButton ab = (AbstractButton) comp;
				ItemListener[] itemListeners = ab.getItemListeners();
				for (int i = 0; i < itemListeners.length; i++) {
					if (itemListeners[i] instanceof RecursiveLinkStatusListener) {
						RecursiveLinkStatusListener cl = (RecursiveLinkStatusListener) itemListeners[i];
						cl.updateStatus();
					}
				}
			}
		} else if (comp instanceof guiPanel) {
			// panels are not recursed into
			comp.setEnabled(b);
		} else if (comp instanceof Container) {
			// Recurse into the children of non-panel containers.
			comp.setEnabled(b);
			setEnabled(((Container) comp).getComponents(), b);
		} else {
			comp.setEnabled(b);
		}
	}

	/**
	 * Handle and entire array of components
	 *
	 * @param comps
	 * @param b
	 */
	public static void setEnabled(Component[] comps, boolean b) {

		// AbstractButtons are collected and done at the end,
		// after the other components have been updated

		ArrayList<Component> abList = new ArrayList();

		// Walks children from last to first. Buttons are deferred so that their listeners see the
		// other components already updated.
		for (int i = comps.length - 1; i >= 0; i--) {
			Component comp = comps[i];
			if (comp instanceof javax.swing.AbstractButton) // abstract include checkboxes, radiobuttons, button,
				// togglebutton, menu items, etc.
				abList.add(comp);
			else
				setEnabled(comp, b);
		}

		// Buttons are handled last, in reverse child order.
		Iterator<Component> iterator = abList.iterator();
		while (iterator.hasNext()) {
			Component component = iterator.next();
			setEnabled(component, b);
		}

	}

	/**
	 * Request focus later, on the event dispatch thread
	 *
	 * @param c
	 */
	public static void requestFocus(Component c) {
		// Runs later on the event dispatch thread, after events already queued.
		SwingUtilities.invokeLater(new Runnable() {

			@Override
			public void run() {
				c.requestFocus();
			}
		});
	}

	/**
	 * For chasing the parent through the nested relationships
	 *
	 * @param w
	 * @return
	 */
	public static Component findParentWindow(Component w) {

		// Returns null when the component is not inside a window.
		if ((w instanceof Window) || (w instanceof Dialog) || (w == null))
			return w;
		return findParentWindow(w.getParent());
	}

	/**
	 * Force a hard focus traversal order
	 *
	 * @param comps
	 * @return
	 */
	public static FocusTraversalPolicy createFocusTraversalPolicy(Component... comps) {
		final List<Component> list = Arrays.asList(comps);
		return new FocusTraversalPolicy() {
			@Override
			public Component getComponentAfter(Container focusCycleRoot, Component aComponent) {
				// A component not in the list gives -1, so the next one is the first entry. The
				// last entry and an empty list give null.
				int idx = list.indexOf(aComponent);
				if ((idx < list.size() - 1))
					return list.get(idx + 1);
				else
					return null; // reached end of list
			}

			@Override
			public Component getComponentBefore(Container focusCycleRoot, Component aComponent) {
				int idx = list.indexOf(aComponent);
				if ((idx > 0))
					return list.get(idx - 1);
				else
					return null; // reached start of list
			}

			@Override
			public Component getDefaultComponent(Container focusCycleRoot) {
				return getFirstComponent(focusCycleRoot);
			}

			@Override
			public Component getFirstComponent(Container focusCycleRoot) {
				// Throws IndexOutOfBoundsException when the policy was created with no components.
				return list.get(0);
			}

			@Override
			public Component getLastComponent(Container focusCycleRoot) {
				return list.get(list.size() - 1);
			}
		};
	}
}

/*
 * Forwards change notifications from the panel's child components to a shared Comm observable,
 * walks the component tree to report, reset and validate modified state, and keeps keyed groups of
 * components. Adding a child through addImpl hooks a listener onto it according to its type. Plain
 * containers are recursed into and also get this panel as container listener, so later adds and
 * removes inside them are hooked and unhooked too. Observers added through addObserver hear of
 * these changes through the Comm. Wait cursor calls take effect only after addNotify finds an
 * enclosing root pane container.
 */
package melvotra.gui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.LayoutManager;
import java.awt.event.ContainerEvent;
import java.awt.event.ContainerListener;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Observer;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.RootPaneContainer;
import javax.swing.SwingUtilities;

public class guiPanel extends JPanel implements ContainerListener, Modifiable, Validateable {
	private static final long serialVersionUID = 21544331146347556L;

	protected final Comm d_comm = new Comm(); // contains observable
	private WaitCursorMgr d_waitCursorMgr;
	/**
	 * Starts as the shared empty map and is replaced by an IdentityHashMap on the first nonzero
	 * option, so components are matched by identity, not by equals. It falls back to the empty map
	 * when its last entry is removed.
	 */
	private Map<Component, Integer> d_validateOpts = Collections.emptyMap(); // <comp, opt>
	private Map<Object, ComponentGroup2<? extends Component>> d_groups = Collections.emptyMap();

	public guiPanel() { this(new BorderLayout()); }
	public guiPanel(LayoutManager lm) {
		super(lm);
	}

	@Override
	public void addNotify() {
		super.addNotify();
		// The manager exists only once the panel sits under a window or other RootPaneContainer;
		// until then every wait cursor method below does nothing.
		Container rootPaneContainer = SwingUtilities.getAncestorOfClass(RootPaneContainer.class, this);
		if (rootPaneContainer != null) {
			d_waitCursorMgr = new WaitCursorMgr(rootPaneContainer);
		}
	}

	public void setValidateOptions(Component comp, int opts) {
		if (opts == 0) {
			d_validateOpts.remove(comp);
			if (d_validateOpts.isEmpty()) d_validateOpts = Collections.emptyMap();
		} else {
			if (d_validateOpts.isEmpty()) d_validateOpts = new IdentityHashMap<>();
			d_validateOpts.put(comp, opts);
		}
	}

	public Comm getComm() { return d_comm; }
	public WaitCursorMgr getWaitCursorMgr() {return d_waitCursorMgr;}
	public void beginWaitCursor() { if (d_waitCursorMgr != null) d_waitCursorMgr.beginWaitCursor(); }
	public void beginWaitCursor(boolean wait) { if (d_waitCursorMgr != null) d_waitCursorMgr.beginWaitCursor(wait); }
	public void beginWaitCursor(int ms) { if (d_waitCursorMgr != null) d_waitCursorMgr.beginWaitCursor(ms); }
	public void endWaitCursor() { if (d_waitCursorMgr != null) d_waitCursorMgr.endWaitCursor(); }

	@Override
	public boolean isModified() {
		return isModified(this);
	}

	// key a group of components so you can access them as a set (eg for setEnabled or setVis) esp applies to radio button groups
	public <T extends Component> ComponentGroup2<T> group(Object key, T... comps) {
		return group(key, Arrays.asList(comps));
	}
	/**
	 * A group stored earlier under the same key is replaced. The map is allocated lazily, like
	 * d_validateOpts.
	 */
	public <T extends Component> ComponentGroup2<T> group(Object key, Collection<T> comps) {
		if (d_groups.isEmpty()) d_groups = new HashMap<>();
		ComponentGroup2<T> v = guiUtil.group(comps);
		d_groups.put(key, v);
		return v;
	}
	public ComponentGroup2<? extends Component> getGroup(Object key) {return d_groups.get(key);}
	public void setGroupEnabled(Object key, boolean b) {
		ComponentGroup2<? extends Component> v = d_groups.get(key);
		if (v != null) v.setEnabled(b);
	}
	public void setGroupVisible(Object key, boolean b) {
		ComponentGroup2<? extends Component> v = d_groups.get(key);
		if (v != null) v.setVisible(b);
	}
	protected void ungroup(Object key) {
		d_groups.remove(key);
		if (d_groups.isEmpty()) d_groups = Collections.emptyMap();
	}

	/**
	 * Returns true at the first Modifiable that reports a change. A Modifiable child that reports
	 * no change is still searched as a Container, because the second test runs whenever the first
	 * one fails.
	 */
	private static boolean isModified(Container container) {
		// check myself recursively
		int count = container.getComponentCount();
		for (int i=0; i<count; ++i) {
			Component comp = container.getComponent(i);
			if (comp instanceof Modifiable && ((Modifiable) comp).isModified()) return true;
			if (comp instanceof Container && isModified((Container)comp)) return true;
		}
		return false;
	}

	/**
	 * The no-argument form always throws, so callers must use validateData(nopopup, quiet).
	 */
	@Deprecated public final boolean validateData() throws Exception {throw new Exception("Fail. Epic Fail.");}

	@Override public boolean validateData(boolean nopopup, boolean quiet) {
		return validateData(this, d_validateOpts, nopopup, quiet);
	}
	/**
	 * Only the top panel's option map is passed down the whole walk, and a child without an entry
	 * gets 0. A Validateable child validates itself and its subtree is not entered here, while
	 * other containers are recursed into. The first failure ends the walk with false.
	 */
	private static boolean validateData(Container container, Map<Component, Integer> validateOpts, boolean nopopup, boolean quiet) {
		int count = container.getComponentCount();
		for (int i=0; i<count; ++i) {
			Component comp = container.getComponent(i);

			if (!guiUtil.shouldValidateChild(comp, validateOpts.getOrDefault(comp, 0))) continue;

			if (comp instanceof Validateable) { if (!((Validateable) comp).validateData(nopopup, quiet)) return false; }
			else if (comp instanceof Container) { if (!validateData((Container)comp, validateOpts, nopopup, quiet)) return false; }
		}
		return true;
	}

	@Override public void setModified(boolean b) {
		// set myself recursively
		setModified(this, b);
		// Called once, after the whole tree has been updated, with this panel as the argument.
		d_comm.touch(this);
	}
	/**
	 * Unlike isModified, this never descends into a Modifiable child and leaves that child to
	 * reset its own subtree.
	 */
	private static void setModified(Container container, boolean b) {
		int count = container.getComponentCount();
		for (int i=0; i<count; ++i) {
			Component comp = container.getComponent(i);
			if (comp instanceof Modifiable)
				((Modifiable)comp).setModified(b);
			else if (comp instanceof Container)
				setModified((Container)comp, b);
		}
	}

	@Override
	protected void addImpl(Component comp, Object constraints, int index) {
		super.addImpl(comp, constraints, index);
		// Container's add methods all route through addImpl, so each direct child is registered
		// here.
		register(comp);
	}

	// hook d_comm up to the change notifications of the component, recursing into plain containers
	protected void register(Component c) {
		assert(c != this);
		// The first matching type wins. A nested guiPanel is hooked through its observer list and
		// never recursed into, and buttons, text fields and combo boxes are not walked as
		// containers. JTable is tested before the generic Container branch for the same reason.
		if (c instanceof guiFormattedFld) {
			((guiFormattedFld)c).addValueChangeListener(d_comm);
		}

		else if (c instanceof JTable) {((JTable)c).getModel().addTableModelListener(d_comm); }
		else if (c instanceof JTextField) { ((JTextField)c).getDocument().addDocumentListener(d_comm); }
		else if (c instanceof AbstractButton) {((AbstractButton)c).addActionListener(d_comm); }
		else if (c instanceof JComboBox) { ((JComboBox)c).addActionListener(d_comm); }
		else if (c instanceof guiPanel) { ((guiPanel)c).addObserver(d_comm); }
		else if (c instanceof Container) {
			((Container)c).addContainerListener(this); // register to get component events for this comp
			// This panel is now the container listener, so componentAdded and componentRemoved
			// below keep children added later to this container hooked up.
			Component[] comps = ((Container)c).getComponents();
			for (int i=0; i<comps.length; ++i) {
				register(comps[i]);
			}
		}
	}
	protected void unregister(Component c) {
		assert(c != this);
		if (c instanceof guiFormattedFld) {
			((guiFormattedFld)c).removeValueChangeListener(d_comm);
		}

		else if (c instanceof JTextField) { ((JTextField)c).getDocument().removeDocumentListener(d_comm); }
		else if (c instanceof AbstractButton) {((AbstractButton)c).removeActionListener(d_comm); }
		else if (c instanceof JComboBox) { ((JComboBox)c).removeActionListener(d_comm); }
		else if (c instanceof guiPanel) { ((guiPanel)c).removeObserver(d_comm); }
		else if (c instanceof Container) {
			((Container)c).removeContainerListener(this); // stop getting component events for this comp
			Component[] comps = ((Container)c).getComponents();
			for (int i=0; i<comps.length; ++i) {
				unregister(comps[i]);
			}
		}
	}

	public void addObserver(Observer observer) {
		d_comm.addObserver(observer);
	}
	public void removeObserver(Observer observer) {
		d_comm.deleteObserver(observer);
	}

	@Override
	public void setEnabled(boolean b) {
		super.setEnabled(b);
		Utils.setEnabled(getComponents(), b); // TODO cleanup and emit to interested groups only (widgets in page vs widgets on page)
	}

	@Override
	public void componentAdded(ContainerEvent e) {
		// Reached for children added to the nested plain containers that register listened to. The
		// new child is hooked up the same way as a direct child.
		register(e.getChild());
	}

	@Override
	public void componentRemoved(ContainerEvent e) {
		unregister(e.getChild());
	}
}

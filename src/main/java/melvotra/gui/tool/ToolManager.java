/*
 * Keeps a set of tools, each with a selectable action, a toolbar toggle button and a radio menu
 * item, and routes mouse and keyboard input from one target component to whichever tool is
 * current. When a tool's action becomes selected, ToolActivatedListener calls setCurrentTool,
 * which unhooks the old tool, rebuilds the tool stack, activates the new tool and attaches the
 * shared EventDispatcher to the target. The stack lets a modal tool run above the bottom-most
 * tool, and endTool returns to the tool beneath it. EventDispatcher first feeds each event to the
 * keyboard and mouse device state, then to an optional intercept and the tool, dropping repeated
 * presses and unmatched releases.
 */
package melvotra.gui.tool;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Deque;
import java.util.EventListener;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiConsumer;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JMenuItem;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.KeyStroke;

import melvotra.Intl;
import melvotra.gui.Application;
import melvotra.gui.BooleanAction;
import melvotra.gui.guiUtil;
import melvotra.util.LinkedIdentityHashSet;
import melvotra.util.theUtil;

public class ToolManager {
	private final Component d_target;
	/**
	 * Package-private so ToolPropsAction can read it; null means no tool is active and the target
	 * has no dispatcher listeners attached.
	 */
	Tool d_currentTool;
	private final ToolPropsAction d_propsAction;
	private final ButtonGroup d_toolbarGroup;
	private final ButtonGroup d_menuGroup;
	/**
	 * An IdentityHashMap, so tools are matched by reference and not by equals.
	 */
	private final Map<Tool, ToolProps> d_tools;
	private final ToolActivatedListener d_toolListener;
	private final DefaultDeviceMgr d_devices;
	final EventDispatcher d_eventDispatcher;
	private final FocusListener d_focusListener;
	/**
	 * The head (push, pop, peek) is the current tool; the last element is the root tool that modal
	 * tools run above.
	 */
	private final Deque<Tool> d_toolStack;
	private final Set<ToolChangeListener> d_toolChangeListeners;
	
	public ToolManager(Component target) {
		d_target = target;
		d_tools = new IdentityHashMap<>();
		d_propsAction = new ToolPropsAction(this);
		d_toolbarGroup = new ButtonGroup();
		d_menuGroup = new ButtonGroup();
		d_toolListener = new ToolActivatedListener(this);
		
		d_devices = new DefaultDeviceMgr(new SwingKeyboard(), new SwingMouse());
		d_eventDispatcher = new EventDispatcher(d_devices);
		
		d_toolChangeListeners = new LinkedIdentityHashSet<ToolChangeListener>();
		d_toolStack = new ArrayDeque<>();
		
		d_focusListener = new FocusListener() {
			// Clearing the pressed keys on focus loss matters because a key released while another
			// component had focus would otherwise stay in the set, and keyPressed would drop its
			// next press as a repeat.
			@Override public void focusLost(FocusEvent e) { getDevices().getKeyboard().clearHistory(); d_eventDispatcher.clearPressedKeys(); }
			@Override public void focusGained(FocusEvent e) {}
		};
	}
	
	public IDeviceManager getDevices() { return d_devices; }
	public void addToolChangeListener(ToolChangeListener l) { d_toolChangeListeners.add(l); }
	public void removeToolChangeListener(ToolChangeListener l) { d_toolChangeListeners.remove(l); }

	public void addTool(Tool tool, String description, String tooltip, Icon icon, 
			boolean modal, Object modalArg) {
		addTool(tool, description, tooltip, icon, modal, modalArg, null);
	}

	public void addTool(Tool tool, String description, String tooltip, Icon icon) {
		addTool(tool, description, tooltip, icon, false, null);
	}
	
	/**
	 * The accelerator is used only by the toolbar button; modal and modalArg are kept in
	 * ToolProps, with modalArg stored as meta.
	 */
	public void addTool(Tool tool, String description, String tooltip, 
			Icon icon, boolean modal, Object modalArg, KeyStroke accel) {
		ToolAction toolAction = new ToolAction(tool, description, tooltip, icon);
		toolAction.addPropertyChangeListener(d_toolListener);
		
		ToolToggleButton toolbarBtn = createToolbarBtn(tool, toolAction, accel, modal);
		JRadioButtonMenuItem menuItem = createRadioItem(tool, toolAction);
		ToolProps props = new ToolProps(toolAction, toolbarBtn, menuItem, modal, modalArg);
		d_tools.put(tool, props);
	}
	
	public Collection<Tool> getTools() {
		return d_tools.keySet();
	}

	/**
	 * Deselecting the current tool first runs setCurrentTool(null), which detaches the dispatcher
	 * and deactivates the tool; an unknown tool leaves everything unchanged.
	 */
	public void removeTool(Tool tool) {
		if (tool == d_currentTool) {
			setCurrentTool(null);
		}
		ToolProps props = d_tools.remove(tool);
		if (props != null) {
			if (props.menuItem != null) {
				d_menuGroup.remove(props.menuItem);
			}
			if (props.toolbarBtn != null) {
				d_toolbarGroup.remove(props.toolbarBtn);
			}
		}
	}
	
	private ToolToggleButton createToolbarBtn(Tool tool, ToolAction toolAction, 
			KeyStroke stroke, boolean modal) {
		ToolToggleButton toolbarBtn = new ToolToggleButton(tool, toolAction, modal, stroke);
		// With an icon the button shows the icon alone, without the description text.
		if (toolAction.getIcon() != null) {
			toolbarBtn.setText("");
		}
		d_toolbarGroup.add(toolbarBtn);
		toolbarBtn.addPropertyChangeListener(toolAction);
		return toolbarBtn;
	}
	
	private JRadioButtonMenuItem createRadioItem(Tool tool, ToolAction toolAction) {
		JRadioButtonMenuItem menuItem = new JRadioButtonMenuItem(toolAction);
		d_menuGroup.add(menuItem);
		menuItem.addPropertyChangeListener(toolAction);
		return menuItem;
	}
	
	public ToolAction getToolAction(Tool tool) {
		ToolProps props = d_tools.get(tool);
		return props != null ? props.action : null;
	}
	
	public ToolToggleButton getToolbarButton(Tool tool) {
		ToolProps props = d_tools.get(tool);
		return props != null ? props.toolbarBtn : null;
	}
	
	public JMenuItem getMenuItem(Tool tool) {
		ToolProps props = d_tools.get(tool);
		return props != null ? props.menuItem : null;
	}
	
	public void setCurrentTool(Tool tool) {
		setCurrentTool(tool, false);
	}
	/**
	 * forceModal true turns off the stack rebuild, so the new tool is pushed above the existing
	 * stack instead of replacing it.
	 */
	public void setCurrentTool(Tool tool, boolean forceModal) {
		setCurrentTool(tool, true, false, !forceModal);
	}

	public void repaintTarget() {
		d_target.repaint();
	}

	public Tool getCurrentTool() { return d_currentTool; }
	/**
	 * The last deque element is the earliest tool still on the stack; an empty stack falls back to
	 * the current tool, which may be null.
	 */
	public Tool getRootTool() { return d_toolStack.isEmpty() ? d_currentTool : d_toolStack.getLast(); }
	public Action getToolPropsAction() { return d_propsAction; }
	public Component getToolComponent() { return d_target; }
	
	/**
	 * select marks the new tool's action as selected, propageSelect becomes the sticky flag of its
	 * toolbar button, and rebuildToolStack pops and cancels the tools on the stack before the new
	 * tool is pushed.
	 */
	protected void setCurrentTool(Tool tool, boolean select, 
			boolean propageSelect, boolean rebuildToolStack) {
		// Reselecting the current tool returns here, so it is neither activated twice nor pushed
		// twice.
		if (tool == d_currentTool) {
			return;
		}
		Tool oldTool = d_currentTool;
		d_currentTool = tool;
		
		// The tool must have been added with addTool, because its ToolProps are read without a
		// null check.
		boolean isModalTool = d_currentTool == null ? false : getProps(d_currentTool).modal;

		if (rebuildToolStack) {
			// a modal tool keeps the bottom-most tool on the stack beneath it
			for (int minSize = isModalTool ? 1 : 0; d_toolStack.size() > minSize; ) {
				Tool popped = d_toolStack.pop();
				popped.cancel();
				getToolbarButton(popped).setSticky(false);
				getToolbarButton(popped).clearPressed();
			}
		}
		
		if (d_currentTool != null) {
			getToolbarButton(d_currentTool).setSticky(propageSelect);
			d_toolStack.push(d_currentTool);
		}
		
		// Listeners run after d_currentTool has changed but before the old tool is deactivated and
		// the new one activated.
		for (ToolChangeListener l : d_toolChangeListeners) {
			l.toolWillChanged(oldTool, d_currentTool);
		}
		
		// Listeners are added only while a tool is current and removed here when one was, so the
		// target never holds the dispatcher twice.
		if (oldTool != null) {
			if (d_target != null) {
				d_target.removeMouseMotionListener(d_eventDispatcher);
				d_target.removeMouseListener(d_eventDispatcher);
				d_target.removeKeyListener(d_eventDispatcher);
				d_target.removeMouseWheelListener(d_eventDispatcher);
				d_target.removeFocusListener(d_focusListener);
				d_eventDispatcher.setTool(null);
			}
			oldTool.deactivate();
			getToolAction(oldTool).setSelected(false);
		}
		
		// Without a current tool, or with one that is not a PropertyEditor, the properties action
		// is disabled.
		d_propsAction.setEnabled(d_currentTool instanceof PropertyEditor);
		if (d_currentTool != null) {
			d_currentTool.activate();
			
			if (select) {
				getToolAction(d_currentTool).setSelected(true);
			}
			if (d_target != null) {
				// The dispatcher gets the new tool before the listeners are attached, so the first
				// event after the switch already reaches it.
				d_eventDispatcher.setTool(d_currentTool);
				d_target.addMouseMotionListener(d_eventDispatcher);
				d_target.addMouseListener(d_eventDispatcher);
				d_target.addKeyListener(d_eventDispatcher);
				d_target.addMouseWheelListener(d_eventDispatcher);
				d_target.addFocusListener(d_focusListener);
			}
			d_currentTool.repaintSurface();
		}
	}
	
	public ToolProps getProps(Tool tool) {
		return d_tools.get(tool);
	}
	
	/**
	 * Disabling the current tool switches back to the root tool, with the stack rebuilt as for a
	 * normal selection.
	 */
	public void enableTool(Tool tool, boolean enable) {
		getToolAction(tool).setEnabled(enable);
		if (!enable && getCurrentTool() == tool) {
			assert !d_toolStack.isEmpty();
			setCurrentTool(d_toolStack.getLast(), false);
		}
	}
	
	/**
	 * A tool can end only when it is on top of at least one other tool, and, unless overrideSticky
	 * is set, when its button is not sticky.
	 */
	public boolean canEnd(Tool tool, boolean overrideSticky) {
		return d_toolStack.size() > 1 && 
			d_toolStack.peek() == tool && 
			(overrideSticky || !getToolbarButton(tool).isSticky());
	}
	
	/**
	 * For example, with stack [B, A], ending B pops B and then A, and setCurrentTool pushes A
	 * again to give [A]. A's sticky state is saved and cleared first because setCurrentTool sets
	 * it again from propageSelect, and the rebuild is off so deeper tools stay on the stack.
	 */
	public boolean endTool(Tool tool, boolean overrideSticky) {
		if (!canEnd(tool, overrideSticky)) {
			return false;
		}
		Tool ended = d_toolStack.pop();
		assert ended == tool;
		getToolbarButton(ended).setSticky(false);
		getToolbarButton(ended).clearPressed();
		Tool prev = d_toolStack.pop();
		boolean stickyState = getToolbarButton(prev).isSticky();
		getToolbarButton(prev).setSticky(false);
		setCurrentTool(prev, true, stickyState, false);
		return true;
	}
	
	/**
	 * Returns whatever the tool's cancel reports, or false when no tool is current.
	 */
	public boolean cancelCurrentTool() {
		Tool tool = getCurrentTool();
		if (tool != null) {
			return tool.cancel();
		}
		return false;
	}
	
	/**
	 * The intercept is placed ahead of the tool in the dispatch chain until it is replaced;
	 * passing null removes it.
	 */
	public void setDeviceIntercept(IDeviceListener deviceIntercept) {
		d_eventDispatcher.setIntercept(deviceIntercept);
	}

	/**
	 * Sends each event to the listeners in the list that implement the matching listener
	 * interface, in list order, using theUtil.filter with that interface class, which runs again
	 * for every event.
	 */
	static class ChainedDeviceListener implements IDeviceListener {
		private final List<EventListener> d_listeners;
		
		public ChainedDeviceListener(List<EventListener> listeners) {
			d_listeners = listeners;
		}
		
		private <T> Collection<T> filter(Class<T> filter) {
			return theUtil.filter(d_listeners, filter);
		}

		@Override
		public void mouseDragged(MouseEvent e) {
			for (MouseMotionListener l : filter(MouseMotionListener.class)) {
				l.mouseDragged(e);
			}
		}

		@Override
		public void mouseMoved(MouseEvent e) {
			for (MouseMotionListener l : filter(MouseMotionListener.class)) {
				l.mouseMoved(e);
			}
		}

		@Override
		public void mouseClicked(MouseEvent e) {
			for (MouseListener l: filter(MouseListener.class)) {
				l.mouseClicked(e);
			}
		}

		@Override
		public void mousePressed(MouseEvent e) {
			for (MouseListener l: filter(MouseListener.class)) {
				l.mousePressed(e);
			}
		}

		@Override
		public void mouseReleased(MouseEvent e) {
			for (MouseListener l: filter(MouseListener.class)) {
				l.mouseReleased(e);
			}
		}

		@Override
		public void mouseEntered(MouseEvent e) {
			for (MouseListener l: filter(MouseListener.class)) {
				l.mouseEntered(e);
			}
		}

		@Override
		public void mouseExited(MouseEvent e) {
			for (MouseListener l: filter(MouseListener.class)) {
				l.mouseExited(e);
			}
		}

		@Override
		public void keyTyped(KeyEvent e) {
			for (KeyListener l : filter(KeyListener.class)) {
				l.keyTyped(e);
			}
		}

		@Override
		public void keyPressed(KeyEvent e) {
			for (KeyListener l : filter(KeyListener.class)) {
				l.keyPressed(e);
			}
		}

		@Override
		public void keyReleased(KeyEvent e) {
			for (KeyListener l : filter(KeyListener.class)) {
				l.keyReleased(e);
			}
		}

		@Override
		public void mouseWheelMoved(MouseWheelEvent e) {
			for (MouseWheelListener l : filter(MouseWheelListener.class)) {
				l.mouseWheelMoved(e);
			}
		}

	}

	/**
	 * The only listener attached to the target. Device listeners always see an event, while the
	 * intercept and the tool see it only when the application is not blocking input for the
	 * event's component.
	 */
	public static class EventDispatcher implements IDeviceListener {
		private final IDeviceManager d_devcMgr;
		private final Set<Integer> d_pressedKeys;
		private final Set<Integer> d_pressedBtns;
		private IDeviceListener d_intercept;
		private Tool d_tool;
		private IDeviceListener d_eventListener;
		private IDeviceListener d_devicesListener;
		
		EventDispatcher(IDeviceManager devices) {
			d_devcMgr = devices;
			d_pressedKeys = new HashSet<>();
			d_pressedBtns = new HashSet<>();
		}
		
		/**
		 * With no Application instance, input is never treated as blocked.
		 */
		private static boolean isEnabled(ComponentEvent e) {
			Application app = Application.getApp();
			return app == null ? true : !app.isInputBlocking(e.getComponent());
		}
		
		public void setIntercept(IDeviceListener intercept) {
			d_intercept = intercept;
			updateListener();
		}
		/**
		 * Resets the device histories and the pressed key and button sets, so a new tool never
		 * sees presses that began under the previous one.
		 */
		public void setTool(Tool tool) {
			d_tool = tool;
			updateListener();
			d_devcMgr.getKeyboard().clearHistory();
			d_devcMgr.getMouse().clearHistory();
			d_pressedKeys.clear();
			d_pressedBtns.clear();
		}
		/**
		 * The keyboard and mouse join the device chain only if they implement EventListener. The
		 * intercept goes ahead of the tool, so it sees each event first; with no intercept the
		 * tool is used directly, without a chain.
		 */
		private void updateListener() {
			List<EventListener> eventListeners = new ArrayList<>();
			List<EventListener> deviceListeners = new ArrayList<>();
			BiConsumer<Object, List<EventListener>> appender = (object, list) -> { 
				if (object instanceof EventListener) {
					list.add((EventListener) object); 
				}};
			appender.accept(d_devcMgr.getKeyboard(), deviceListeners);
			appender.accept(d_devcMgr.getMouse(), deviceListeners);
			d_devicesListener = new ChainedDeviceListener(deviceListeners);

			appender.accept(d_intercept, eventListeners);
			eventListeners.add(d_tool);
			if (eventListeners.size() == 1) {
				d_eventListener = d_tool;
			} else {
				d_eventListener = new ChainedDeviceListener(eventListeners);
			}
		}

		@Override public void keyPressed(KeyEvent e) {
			// Set.add returns false while the key is already down, so auto-repeat presses are
			// dropped and only the first press is forwarded.
			if (d_pressedKeys.add(e.getKeyCode())) {
				d_devicesListener.keyPressed(e);
				if (isEnabled(e)) {
					d_eventListener.keyPressed(e);
				}
			}
		}
		@Override public void keyReleased(KeyEvent e) {
			// A release is forwarded only if its press was recorded here, so releases of keys
			// pressed before the tool was set are ignored.
			if (d_pressedKeys.remove(e.getKeyCode())) {
				d_devicesListener.keyReleased(e);
				if (isEnabled(e)) {
					d_eventListener.keyReleased(e);
				}
			}
		}
		/**
		 * Typed keys are not filtered, because they have no matching press or release state.
		 */
		@Override public void keyTyped(KeyEvent e) {
			d_devicesListener.keyTyped(e);
			if (isEnabled(e)) {
				d_eventListener.keyTyped(e);
			}
		}
		@Override public void mousePressed(MouseEvent e) {
			// As with keys, a second press of a button that is already recorded is dropped.
			if (d_pressedBtns.add(e.getButton())) {
				d_devicesListener.mousePressed(e);
				if (isEnabled(e)) {
					d_eventListener.mousePressed(e);
				}
			}
		}
		
		/**
		 * True only when every bit of the mask is set in bits.
		 */
		private static boolean testBit(int bits, int bit) {
			return (bits & bit) == bit;
		}
		@Override public void mouseDragged(MouseEvent e) {
			// only forward drags of buttons whose press was seen here
			int exMod = e.getModifiersEx();
			boolean btn1 = testBit(exMod, MouseEvent.BUTTON1_DOWN_MASK);
			boolean btn2 = testBit(exMod, MouseEvent.BUTTON2_DOWN_MASK);
			boolean btn3 = testBit(exMod, MouseEvent.BUTTON3_DOWN_MASK);

			// For example, a drag with BUTTON1_DOWN_MASK set is forwarded when BUTTON1 is in
			// d_pressedBtns, but is dropped if the button was pressed before setTool cleared the
			// set.
			if ((btn1 && d_pressedBtns.contains(MouseEvent.BUTTON1)) || 
					(btn2 && d_pressedBtns.contains(MouseEvent.BUTTON2))  || 
					(btn3 && d_pressedBtns.contains(MouseEvent.BUTTON3))) {
				d_devicesListener.mouseDragged(e);
				if (isEnabled(e)) {
					d_eventListener.mouseDragged(e);
				}
			}
		}
		@Override public void mouseReleased(MouseEvent e) {
			// Drops releases of buttons whose press was never recorded, which matches how
			// mousePressed fills the set.
			if (d_pressedBtns.remove(e.getButton())) {
				d_devicesListener.mouseReleased(e);
				if (isEnabled(e)) {
					d_eventListener.mouseReleased(e);
				}
			}
		}
		
		@Override	public void mouseClicked(MouseEvent e) {
			d_devicesListener.mouseClicked(e);
			if (isEnabled(e)) {
				d_eventListener.mouseClicked(e);
			}
		}
		@Override	public void mouseEntered(MouseEvent e) {
			d_devicesListener.mouseEntered(e);
			if (isEnabled(e)) {
				d_eventListener.mouseEntered(e);
			}
		}
		@Override	public void mouseExited(MouseEvent e) {
			d_devicesListener.mouseExited(e);
			if (isEnabled(e)) {
				d_eventListener.mouseExited(e);
			}
		}
		@Override public void mouseMoved(MouseEvent e) {
			d_devicesListener.mouseMoved(e);
			if (isEnabled(e)) {
				d_eventListener.mouseMoved(e);
			}
		}

		@Override public void mouseWheelMoved(MouseWheelEvent e) {
			d_devicesListener.mouseWheelMoved(e);
			if (isEnabled(e)) {
				d_eventListener.mouseWheelMoved(e);
			}
		}
		
		/**
		 * Only the key set is cleared; recorded mouse buttons stay until they are released or
		 * setTool runs.
		 */
		public void clearPressedKeys() {
			d_pressedKeys.clear();
		}
	}

	/**
	 * The action stores its tool so that ToolActivatedListener can find the tool from the event
	 * source, and it keeps the selection in SELECTED_KEY, the key Swing buttons and menu items
	 * bound to the action keep in step with.
	 */
	public static class ToolAction extends BooleanAction {
		private static final long serialVersionUID = -8269822812042123406L;
		private final Tool d_tool;
		private final Icon d_icon;

		public ToolAction(Tool tool, String description, String tooltip, Icon icon) {
			super(description, false, icon);
			d_icon = icon;
			d_tool = tool;
			putValue(SHORT_DESCRIPTION, tooltip);
		}
		
		@Override public Icon getIcon() { return d_icon; }
		
		/**
		 * Unboxes the SELECTED_KEY value directly as a Boolean.
		 */
		@Override public boolean isSelected() { return (Boolean)getValue(Action.SELECTED_KEY); }
		@Override public void setSelected(boolean selected) { putValue(Action.SELECTED_KEY, selected); }
		public Tool getTool() { return d_tool; }
	}

	class ToolActivatedListener implements PropertyChangeListener {
		final ToolManager toolManager;
		
		public ToolActivatedListener(ToolManager toolManager) {
			this.toolManager = toolManager;
		}

		@Override
		public void propertyChange(PropertyChangeEvent evt) {
			// Only a change to selected is acted on; deselection is ignored because setCurrentTool
			// deselects the old tool's action itself.
			if (evt.getPropertyName().equals(Action.SELECTED_KEY) && 
					evt.getNewValue().equals(Boolean.TRUE)) {
				Tool tool = ((ToolAction) evt.getSource()).getTool();
				// select is false since the action is already selected, and the stack is rebuilt
				// as for a user choice.
				toolManager.setCurrentTool(tool, false, false, true);
			}
		}
	}

	public interface ToolChangeListener {
		public void toolWillChanged(Tool oldTool, Tool newTool);
	}

	/**
	 * Holds the per-tool objects created by addTool, with meta holding the modalArg passed there.
	 */
	public static class ToolProps {
		public final ToolAction action;
		public final ToolToggleButton toolbarBtn;
		public final JMenuItem menuItem;
		public final boolean modal;
		public final Object meta;
		
		public ToolProps(ToolAction action, ToolToggleButton toolbarBtn, JMenuItem menuItem, boolean modal, Object meta) {
			this.action = action;
			this.toolbarBtn = toolbarBtn;
			this.menuItem = menuItem;
			this.modal = modal;
			this.meta = meta;
		}
	}

	/**
	 * Its enabled state is kept by setCurrentTool, and actionPerformed checks the type again
	 * before it calls editProperties.
	 */
	public class ToolPropsAction extends AbstractAction {
		private static final long serialVersionUID = -5398871206275054271L;
		final ToolManager toolManager;
		
		public ToolPropsAction(ToolManager toolManager) {
			super(Intl.intl("Tool Properties"), guiUtil.loadTeciIcon("Preferences16.gif"));
			this.toolManager = toolManager;
			putValue(SHORT_DESCRIPTION, Intl.intl("Tool Properties"));
		}
		@Override
		public void actionPerformed(ActionEvent e) {
			if (toolManager.d_currentTool instanceof PropertyEditor) {
				((PropertyEditor) toolManager.d_currentTool).editProperties();
			}
		}
	}
}

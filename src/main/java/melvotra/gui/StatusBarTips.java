package melvotra.gui;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.EventListener;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JMenuItem;

/** 
 * Provide status bar tool tips by "registering"
 * components. And provide a way to remove these triggers based on
 * a component (i.e. handled a common scenario like using mouseover/selection set to
 * set a solo status tooltip.
 */
public class StatusBarTips {
	private final guiStatusBar d_statusBar;
	private final int d_statusBarPane;
	
	public StatusBarTips(guiStatusBar statusBar, int statusBarPane) {
		d_statusBar = statusBar;
		d_statusBarPane = statusBarPane;
	}
	
	public void addTrigger(AbstractButton button) {
		// Buttons without an Action are skipped because their tip comes from the Action's
		// LONG_DESCRIPTION.
		if(button.getAction() != null)
			putTriggerImpl(button, new StatusBarUpdater(this));
	}
	
	public void addTrigger(Component c, String tip) {
		// A null tip registers nothing.
		if(tip != null)
			putTriggerImpl(c, new ConstantUpdater(this, tip));
	}

	/**
	 * @param trigger the component that shows the tip
	 * @param sbu     the listener that updates the status bar
	 */
	private void putTriggerImpl(Component trigger, StatusBarUpdater sbu) {
		trigger.addMouseListener(sbu);
		// Menu items also clear the tip when chosen, not only on mouse exit.
		if(trigger instanceof JMenuItem) {
			((JMenuItem)trigger).addActionListener(sbu);
		}
	}
	
	/**
	 * Remove the tip listeners of this instance from the component.
	 */
	public void removeTrigger(Component trigger) {
		// Only listeners owned by this instance are removed. Tips registered by other
		// StatusBarTips objects on the same component stay.
		for(MouseListener list :trigger.getMouseListeners()) {
			if(isListener(list)) {
				trigger.removeMouseListener(list);
			}
		}
		if(trigger instanceof JMenuItem) {
			JMenuItem item = (JMenuItem) trigger;
			for(ActionListener list :item.getActionListeners()) {
				if(isListener(list)) {
					item.removeActionListener(list);
				}
			}
		}
	}
	
	protected boolean isListener(EventListener list) {
		// Identity comparison ties each listener to the instance that added it.
		return list instanceof StatusBarUpdater && ((StatusBarUpdater)list).getTips() == this;
	}
	
	protected void setTip(String tip) {
		d_statusBar.setMessage(d_statusBarPane, tip);
	}

	static class ConstantUpdater extends StatusBarUpdater {
		private final String d_tip;
		
		public ConstantUpdater(StatusBarTips tips, String tip) {
			super(tips);
			d_tip = tip;
		}

		@Override
		protected Object getTip(Object component) {
			// The component is ignored, so every trigger shows the same fixed text.
			return d_tip;
		}
	}

	static class StatusBarUpdater extends MouseAdapter implements ActionListener {
		private final StatusBarTips d_tips;
		
		public StatusBarUpdater(StatusBarTips tips) {
			d_tips = tips;
		}

		public StatusBarTips getTips() {
			return d_tips;
		}
		
		protected Object getTip(Object component) {
			Object tip = null;
			if(component instanceof AbstractButton) {
				tip = ((AbstractButton)component).getAction();
			}
			
			return tip;
		}
		
		@Override
	    public void mouseEntered(MouseEvent e) {
			Object tip = getTip(e.getSource());
			// An Action is resolved to its LONG_DESCRIPTION. If that is null, the status bar is
			// left unchanged.
			if(tip instanceof Action) {
				tip = ((Action)tip).getValue(Action.LONG_DESCRIPTION);
			}
			
			if(tip != null)
				d_tips.setTip(tip.toString());
		}
		
		@Override
	    public void mouseExited(MouseEvent e) {
	        // An empty string clears the pane.
	        d_tips.setTip("");
		}
		
		@Override
	    public void actionPerformed(ActionEvent e) {
	        d_tips.setTip("");
	    }
	}
}

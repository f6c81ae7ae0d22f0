/*
 * Makes a Swing action usable as a command. Name and icon are read from the action's NAME and
 * SMALL_ICON values, so later putValue changes show up.
 */
package melvotra.gui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;

/**
 * A Swing action that is also a command: execute performs the action.
 */
public abstract class CommandAction extends AbstractAction implements Command {
	private static final long serialVersionUID = 1L;

	protected CommandAction(String name, String iconPath) {
		super(name, AbstractCommand.loadIcon(iconPath));
	}

	@Override public String name() { return (String) getValue(Action.NAME); }
	@Override public Icon icon() { return (Icon) getValue(Action.SMALL_ICON); }
	/**
	 * Never stops the commands that follow.
	 */
	@Override public boolean breakCommandChain() { return false; }

	@Override
	public void execute() {
		// Builds an ACTION_PERFORMED event with this as source and the name as command, so
		// actionPerformed runs just as if a component had fired it.
		actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, name()));
	}
}

/*
 * An action labelled "Remove Unused..." with a localized tooltip; every activation is handed to
 * the dialog's actionRemoveUnused.
 */
package melvotra.scene3d.gui.materialdlg;

import java.awt.event.ActionEvent;

import javax.swing.Action;

import melvotra.Intl;
import melvotra.gui.guiAction;

class AMaterialDialog$RemoveUnusedAction extends guiAction
{
	private static final long serialVersionUID = 1L;
	final AMaterialDialog dialog;

	public AMaterialDialog$RemoveUnusedAction( AMaterialDialog dialog )
	{
		super( Intl.intl("Remove Unused") + "..." );
		this.dialog = dialog;
		// The tooltip states the rule the action offers: materials stored in the global database
		// are kept.
		putValue( Action.SHORT_DESCRIPTION, Intl.intl("Removes unused materials unless stored in the global database.") );
	}

	@Override
	public void actionPerformed( ActionEvent e )
	{
		dialog.actionRemoveUnused( e );
	}
}

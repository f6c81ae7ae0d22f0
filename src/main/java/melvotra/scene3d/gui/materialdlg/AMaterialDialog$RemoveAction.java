/*
 * An action labelled "Remove..." whose every activation is handed straight to the dialog's
 * actionRemove.
 */
package melvotra.scene3d.gui.materialdlg;

import java.awt.event.ActionEvent;

import melvotra.Intl;
import melvotra.gui.guiAction;

/*default*/ class AMaterialDialog$RemoveAction extends guiAction
{
	private static final long serialVersionUID = 1L;

	final AMaterialDialog dialog;

	public AMaterialDialog$RemoveAction( AMaterialDialog dialog )
	{
		super( Intl.intl("Remove") + "..." );
		this.dialog = dialog;
	}

	@Override
	public void actionPerformed( ActionEvent e )
	{
		dialog.actionRemove( e );
	}
}

/*
 * An action labelled "New..." whose every activation is handed straight to the dialog's actionNew.
 */
package melvotra.scene3d.gui.materialdlg;

import java.awt.event.ActionEvent;

import melvotra.Intl;
import melvotra.gui.guiAction;

/*default*/ class AMaterialDialog$NewAction extends guiAction
{
	private static final long serialVersionUID = 1L;
	final AMaterialDialog dialog;

	public AMaterialDialog$NewAction( AMaterialDialog dialog )
	{
		super( Intl.intl("New") + "..." );
		this.dialog = dialog;
	}

	@Override
	public void actionPerformed( ActionEvent e )
	{
		dialog.actionNew( e );
	}
}

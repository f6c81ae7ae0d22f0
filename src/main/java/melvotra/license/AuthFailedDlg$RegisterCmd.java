/*
 * Opens a RegisterDlg on the same license manager. Only a result of 1 stores 1 in the owning
 * dialog and hides it; otherwise the failure dialog stays open for another choice.
 */
package melvotra.license;

import melvotra.Intl;
import melvotra.gui.AbstractCommand;

class AuthFailedDlg$RegisterCmd
	extends AbstractCommand
{
	final AuthFailedDlg dlg;


	public AuthFailedDlg$RegisterCmd( AuthFailedDlg d )
	{
		super( Intl.intl( "Register" ), "" );

		this.dlg = d;
	}


	@Override
	public boolean isEnabled()
	{
		return true;
	}


	@Override
	public void execute()
	{
		if ( new RegisterDlg( dlg.d_ck ).doModal() == 1 )
		{
			dlg.d_status = 1;
			dlg.setVisible( false );
		}
	}
}

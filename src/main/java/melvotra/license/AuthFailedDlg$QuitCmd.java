/*
 * Sets the owning dialog's result to QUIT and hides it; its doModal then returns that value.
 */
package melvotra.license;

import melvotra.gui.AbstractCommand;

class AuthFailedDlg$QuitCmd
	extends AbstractCommand
{
	final AuthFailedDlg dlg;


	public AuthFailedDlg$QuitCmd( AuthFailedDlg d )
	{
		super( "Quit", "" );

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
		dlg.d_status = AuthFailedDlg.QUIT;
		dlg.setVisible( false );
	}
}

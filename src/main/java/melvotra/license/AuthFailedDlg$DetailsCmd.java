/*
 * Builds a text explaining why authorization failed and shows it in an information box when the
 * Details button is used. It asks the license manager in the owning dialog for the authorization
 * status; on failure it tries to set up a trial, then reads version and level to choose one
 * message. The dlg field is the only link to that manager.
 */
package melvotra.license;

import javax.swing.JOptionPane;

import melvotra.gui.AbstractCommand;

class AuthFailedDlg$DetailsCmd
	extends AbstractCommand
{
	final AuthFailedDlg dlg;


	public AuthFailedDlg$DetailsCmd( AuthFailedDlg d )
	{
		super( "Details", "" );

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
		// Any nonzero status counts as a failure: it triggers the trial attempt and is reported
		// with its code.
		int status = dlg.d_ck.getAuthorization( 0 );

		// If we don't have license info, try to create a trial license...
		int trialErr = 0;
		if ( status != 0 )
		{
			// trialErr stays 0 when the status was already 0, so the first branch below can be
			// reached without a trial.
			trialErr = dlg.d_ck.readyToTryDays( -125829120, (short)5,
																					(short)2, (short)1 );
		}

		int version = dlg.d_ck.getVersion();
		int level = dlg.d_ck.getLevel();

		String msg = "Unknown Software Licensing Error.";

		// Branches are tried in order and the first match wins. For example, status 0, version 1
		// and level 5 fail every test, so the default text is kept.
		if ( trialErr == 0 && version <= 1 && version >= 0
				&& ( level == 0 || level == 3 ) )
		{
			msg = dlg.d_ck.getLicenseDesc();
		}
		else if ( status != 0 )
		{
			msg = "Software Licensing Error (" + status + ").\n"
							+ dlg.d_ck.explainErr( 1, status ) + "\n\n"
							+ "Couldn't establish trial license (" + trialErr + ")\n"
							+ dlg.d_ck.explainErr( 9, trialErr );
		}
		else if ( level == 1 || level == 2 )
		{
			msg = "Software Licensing Error.\n\n"
							+ "This license is for an Educational or Research version of PetraSim.\n"
							+ "Please install the correct version and run again.";
		}
		else if ( version > 1 )
		{
			msg = "Software Licensing Error.\n\n"
							+ "This license is for a newer version of PetraSim.\n"
							+ "Please install the latest version and run again.";
		}
		else if ( version < 0 )
		{
			msg = "Software Licensing Error.\n\n"
							+ "This license is for an older version of PetraSim. Please contact\n"
							+ "Northwind Labs for a new Site Key and run again.";
		}

		JOptionPane.showMessageDialog( null, msg, "License Details",
																	 JOptionPane.INFORMATION_MESSAGE );
	}
}

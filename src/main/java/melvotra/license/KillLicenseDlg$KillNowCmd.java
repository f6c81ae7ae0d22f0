/*
 * Command behind "Remove Now". After the user confirms, it asks the license manager to kill the
 * license and refreshes authorization. On success it puts the returned confirmation code into the
 * dialog's field, marks the dialog killed, and appends the code to a file. Once d_killed is set,
 * isEnabled returns false, so the button works for only one successful removal.
 */
package melvotra.license;

import java.io.FileWriter;
import java.io.IOException;

import javax.swing.JOptionPane;

import melvotra.Intl;
import melvotra.gui.AbstractCommand;

class KillLicenseDlg$KillNowCmd
	extends AbstractCommand
{
	final KillLicenseDlg dlg;


	public KillLicenseDlg$KillNowCmd( KillLicenseDlg d )
	{
		super( Intl.intl( "Remove Now" ), "" );

		this.dlg = d;
	}


	@Override
	public String helpText()
	{
		return Intl.intl( "Destroy authorization to run the software on this computer" );
	}


	@Override
	public boolean isEnabled()
	{
		// The new state shows on screen once execute calls updateEnabled at its end.
		return !dlg.d_killed;
	}


	@Override
	public void execute()
	{
		// Verify kill command
		boolean confirm = ( JOptionPane.showConfirmDialog( dlg,
																											 Intl.intl( "Permanently Terminate this Installation?" ),
																											 Intl.intl( "Remove License" ),
																											 JOptionPane.OK_CANCEL_OPTION ) == JOptionPane.OK_OPTION );
		// Cancel or closing the confirmation box returns before anything is changed.
		if ( !confirm )
		{
			return;
		}

		// kill the license
		LMReturn lmr = dlg.d_ck.killLicense();
		// refresh license info
		dlg.d_ck.getAuthorization( 0 );

		// Deal with result of kill
		String confCode = null;
		// On success the LMReturn message carries the confirmation code. On failure its error and
		// message are shown and confCode stays null, so no file is written.
		if ( lmr.success() )
		{
			confCode = lmr.getMessage();
			dlg.d_confCode.getTextField().setText( confCode );
			dlg.d_killed = true;
		}
		else
		{
			JOptionPane.showMessageDialog( dlg,
																		 Intl.intl( "Error removing license" ) + " ("
																											+ lmr.getError() + ")\n"
																											+ lmr.getMessage(),
																		 Intl.intl( "Couldn't Remove License" ),
																		 JOptionPane.ERROR_MESSAGE );

		}

		// Try to write confirmation code to a file
		if ( confCode != null )
		{
			try
			{
				// The second argument true appends to KillConf.txt in the working directory, so
				// codes from earlier removals are kept.
				FileWriter fw = new FileWriter( "KillConf.txt", true );
				fw.write( confCode );
				fw.close();
			}
			// Couldn't write to file. Tell user to write the confirmation code down
			catch ( IOException ioe )
			{
				// The code is shown in the warning itself so the user can record it by hand.
				JOptionPane.showMessageDialog( dlg,
																			 Intl.intl( "WARNING: Failed to write Confirmation Code to a file, so BE\n"
																													+ "SURE TO WRITE IT DOWN. Thunderhead Engineering cannot issue\n"
																													+ "you a replacement Site Key if you don't provide the correct\n"
																													+ "Confirmation Number." + "\n\n" + "Confirmation Code:" )
																						+ confCode,
																			 Intl.intl( "Important" ),
																			 JOptionPane.WARNING_MESSAGE );
			}
		}

		// Update
		dlg.d_killButton.updateEnabled();

	}
}

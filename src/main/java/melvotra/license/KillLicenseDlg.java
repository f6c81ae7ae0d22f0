/*
 * Dialog that lets the user remove the license from this machine. The layout is built in doModal
 * rather than the constructor: license description, warning text, the Remove Now button, and a
 * read-only confirmation-code field with a copy button. KillNowCmd reaches into d_ck, d_confCode,
 * d_killButton and d_killed, and doModal sets these before the dialog is shown. When the dialog
 * closes with result 16 after a completed removal, the whole application quits.
 */
package melvotra.license;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagLayout;

import javax.swing.JFrame;

import melvotra.Intl;
import melvotra.gui.Application;
import melvotra.gui.CmdButton;
import melvotra.gui.GridBagUtil;
import melvotra.gui.MultiLineLabel;
import melvotra.gui.guiDialog;
import melvotra.gui.guiLabel;
import melvotra.gui.guiTFWithButton;
import melvotra.gui.guiTFWithButton.CopyCmd;

/**
 * Allows the user to destroy the license on this machine.
 */
public class KillLicenseDlg
	extends guiDialog
{

	private static final long	serialVersionUID	= 866517801723308824L;

	/**
	 * Shows the confirmation code; only KillNowCmd writes it.
	 */
	guiTFWithButton		d_confCode;

	CmdButton					d_killButton;

	final LicenseManager		d_ck;

	/**
	 * Set by KillNowCmd after a successful removal; it drives both the button state and quitting.
	 */
	boolean						d_killed;


	public KillLicenseDlg( LicenseManager ck )
	{
		// Flag 32 is added only when the application has an open document.
		super( (JFrame)null, Intl.intl( "Remove License" ), 0x10 | ( Application.getApp().getDocument() == null
																																									? 0 : 32 ) );

		setHelpIDString( "kill_license" );

		d_ck = ck;
		d_killed = false;
	}


	@Override
	public int doModal()
	{
		Container cp = getDialogPane();
		cp.setLayout( new GridBagLayout() );
		int gridy = 0;

		// key info

		GridBagUtil.add( cp, new MultiLineLabel( d_ck.getLicenseDesc() ), 0, gridy++,
										 2, 1, 6, 0, 0, 0 );

		// explanation

		GridBagUtil.add( cp,
										 new MultiLineLabel(
																				Intl.intl( "ATTENTION! Clicking 'Remove Now' will destroy the license on this computer."
																											+ "  You will not be able to run the program again"
																											+ " until you obtain a new license from Thunderhead Engineering Consultants. You MUST provide"
																											+ " Thunderhead with the Confirmation Code (shown after removing the license) to receive a new Site Key." ) ),
										 0, gridy++, 2, 1, 12, 0, 0, 0 );

		// kill button

		d_killButton = new CmdButton( new KillLicenseDlg$KillNowCmd( this ) );
		GridBagUtil.add( cp, d_killButton, 0, gridy++, 3, 1,
										 18, 0, 0, 0, 0, 0.0, 0.0, 10 );

		// Confirmation Code

		GridBagUtil.add( cp, new guiLabel( Intl.intl( "Confirmation Code" ) ), 0,
										 gridy, 1, 1, 18, 0, 0, 0,
										 3, 0.0, 1.0,
										 17 );
		// Read-only, so its text comes only from KillNowCmd; the button copies it out.
		d_confCode = new guiTFWithButton( new ClipboardTextArea() );
		d_confCode.getTextField().setEditable( false );
		d_confCode.setButtonCommand( new guiTFWithButton.CopyCmd( d_confCode.getTextField() ) );
		// Keeps the natural height but fixes the preferred width at 250.
		int hh = (int)d_confCode.getPreferredSize().getHeight();
		d_confCode.setPreferredSize( new Dimension( 250, hh ) );
		GridBagUtil.add( cp, d_confCode, 1, gridy, 1, 1, 18, 12, 0, 0,
										 2, 1.0, 0.0, 17 );

		// Show it

		pack();

		int result = super.doModal();

		// Quitting needs both result 16 and a completed removal; every path returns the dialog
		// result unchanged.
		if ( result == 16 )
		{
			if ( d_killed )
			{
				Application.getApp().quit( false );
			}
			return result;
		}

		return result;
	}
}

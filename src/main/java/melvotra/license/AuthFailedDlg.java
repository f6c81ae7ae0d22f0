/*
 * Modal dialog shown when the program is not authorized, offering Register, Details and Quit
 * buttons. Their commands write d_status through the package-visible fields. d_status starts as
 * QUIT, so closing the dialog any other way reports QUIT. doModal returns whatever the commands
 * left there, which is 1 after a successful registration.
 */
package melvotra.license;

import java.awt.Container;
import java.awt.Dimension;

import javax.swing.JFrame;

import melvotra.gui.CmdButton;
import melvotra.gui.MultiLineLabel;
import melvotra.gui.guiDialog;

/**
 * Dialog which pops up if user wants to run the program and does not have it
 * authorized.
 */
public class AuthFailedDlg
	extends guiDialog
{

	private static final long	serialVersionUID	= -976668827825581984L;

	/**
	 * Result value 10, distinct from the 1 stored after a successful registration.
	 */
	public static final int		QUIT				= 10;
	
	final LicenseManager	d_ck;
	
	private final CmdButton	d_registerBtn;
	private final CmdButton	d_quitBtn;
	
	
	/**
	 * Package-private so the command classes can set it; doModal reads it after the dialog closes.
	 */
	int				d_status;


	public AuthFailedDlg( JFrame frame, LicenseManager ck )
	{
		super( frame, "Access Denied" );

		d_ck = ck;
		
		d_status = QUIT;

		setHelpIDString( "site_key" );

		d_registerBtn = new CmdButton( new AuthFailedDlg$RegisterCmd( this ) );
		d_quitBtn = new CmdButton( new AuthFailedDlg$QuitCmd( this ) );

		setButtons( d_registerBtn, new CmdButton( new AuthFailedDlg$DetailsCmd( this ) ), d_quitBtn );

		MultiLineLabel msgLabel
			= new MultiLineLabel( "To continue using PetraSim you must register your Site Code with Northwind Labs."
											+ "  Click 'Register' to register now." );
		msgLabel.setPreferredSize( new Dimension( 200, 50 ) );
		
		Container cp = getDialogPane();
		cp.add( msgLabel );
	}


	@Override
	public int doModal()
	{
		super.doModal();
		return d_status;
	}
}

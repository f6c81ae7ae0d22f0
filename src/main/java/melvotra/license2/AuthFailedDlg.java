/*
 * Shows the startup authorization error and offers three ways on: register through the license
 * manager, view the manager's current error, or end the manager and exit. Only a successful
 * registration closes the dialog.
 */
package melvotra.license2;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

import melvotra.Intl;
import melvotra.gui.MultiLineLabel;
import melvotra.gui.guiDialog;

/**
 * Dialog to show when authorization fails at startup.
 *
 */
public class AuthFailedDlg extends guiDialog {
	private static final long serialVersionUID = -2316017488412811963L;
	final LicenseManager d_lm;
	private final JButton d_registerBtn;
	private final JButton d_detailsBtn;
	private final JButton d_quitBtn;

	public AuthFailedDlg(JFrame frame, final LicenseManager lm, String error) {
		super(frame, "Access Denied");
		d_lm = lm;

		d_registerBtn = new JButton(Intl.intl("Register") + "...");
		d_registerBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// When registration fails, the dialog stays open. On success it records 1 in the
				// inherited status before hiding, so the caller can tell a registration apart from
				// other closings.
				boolean success = d_lm.register();
				if (success) {
					d_status = 1;
					setVisible(false);
				}
			}
		});

		d_detailsBtn = new JButton(Intl.intl("Details") + "...");
		d_detailsBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// isAuthorized runs first because it refreshes the error that getError returns.
				// When the app is already authorized, the button does nothing.
				if (!d_lm.isAuthorized())
					JOptionPane.showMessageDialog(null, d_lm.getError(), "License Details", JOptionPane.INFORMATION_MESSAGE);
			}
		});

		d_quitBtn = new JButton(Intl.intl("Quit"));
		d_quitBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The manager is ended before System.exit, since that call does not return.
				d_lm.endLicenseManager();
				System.exit(0);
			}
		});

		setButtons(d_registerBtn, d_detailsBtn, d_quitBtn);

		// message area
		MultiLineLabel jl = new MultiLineLabel(error);
		jl.setPreferredSize(new Dimension(200, 50));
		getDialogPane().add(jl);
	}
}

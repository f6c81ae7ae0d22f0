/*
 * Blocks startup while a network license is unavailable. The dialog closes once the license
 * manager reports authorization, either on a one-minute timer or when the user presses Retry. Quit
 * ends the manager and exits.
 */
package melvotra.license2;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.Timer;

import melvotra.gui.MultiLineLabel;
import melvotra.gui.guiDialog;

/**
 * Dialog to show while waiting for a network license.
 */
public class NetworkWaitDlg extends guiDialog {
	private static final long serialVersionUID = -6516312946792229983L;
	final LicenseManager d_lm;
	private final JButton d_detailsBtn;
	private final JButton d_quitBtn;

	public NetworkWaitDlg(JFrame frame, final LicenseManager lm) {
		super(frame, "Network License");
		d_lm = lm;

		d_detailsBtn = new JButton("Retry...");
		d_detailsBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Retry asks again for authorization. If still unauthorized, it shows the
				// refreshed error and keeps waiting; if authorized, it hides the dialog so doModal
				// returns.
				if (!d_lm.isAuthorized())
					JOptionPane.showMessageDialog(null, d_lm.getError(), "License Details", JOptionPane.INFORMATION_MESSAGE);
				else
					setVisible(false);
			}
		});

		d_quitBtn = new JButton("Quit");
		d_quitBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				d_lm.endLicenseManager();
				System.exit(0);
			}
		});

		setButtons(d_detailsBtn, d_quitBtn);

		// message area
		MultiLineLabel jl = new MultiLineLabel("Waiting for network license.\nWill retry automatically in 1 minute.");
		jl.setPreferredSize(new Dimension(200, 50));
		getDialogPane().add(jl);
	}

	public int doModal() {
		// The timer must start before super.doModal, because that call blocks until the dialog is
		// hidden. Swing timers fire on the event thread, so the 60000 ms polling keeps running
		// while the modal dialog waits.
		Timer timer = new Timer(60000, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				boolean auth = d_lm.isAuthorized();
				if (auth)
					setVisible(false);
			}
		});
		timer.setRepeats(true);
		timer.start();
		int ret = super.doModal();
		System.out.println("(@*$)  Stopping timer...  (*&$%");
		// The timer is stopped once the dialog closes, so no more authorization checks run.
		timer.stop();

		return ret;
	}
}

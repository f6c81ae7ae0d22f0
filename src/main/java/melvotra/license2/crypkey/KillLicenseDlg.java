/*
 * Shows the current license description and a warning, and lets the user destroy the license on
 * this computer. Remove Now asks for confirmation and calls the library kill. It then shows the
 * returned confirmation code in a read-only, copyable field and appends the code to a local text
 * file. Callers check isKilled after doModal.
 */
package melvotra.license2.crypkey;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DateFormat;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

import melvotra.Intl;
import melvotra.gui.GridBagUtil;
import melvotra.gui.MultiLineLabel;
import melvotra.gui.guiDialog;
import melvotra.gui.guiLabel;
import melvotra.gui.guiTFWithButton;
import melvotra.license2.ClipboardTextArea;

public class KillLicenseDlg extends guiDialog {
	private static final long serialVersionUID = -2462113696308711657L;
	private final CrypKeyLM d_ck;
	private final guiTFWithButton d_confCode;
	/**
	 * Set only when a kill succeeds with a message; that message is the confirmation code.
	 */
	private String d_confirmationCode;
	/**
	 * This field is package-visible and written by the Remove Now listener. It stays false if the
	 * user declines.
	 */
	boolean d_killed;
	
	public KillLicenseDlg(JFrame frame, CrypKeyLM lic) {
		super(frame, Intl.intl("Remove License"), 16);
		d_ck = lic;
		
		// Layout
		Container dp = getDialogPane();
		dp.setLayout(new GridBagLayout());
		int y = 0;
		GridBagUtil.add(dp, new MultiLineLabel(d_ck.getLicenseDesc()), 0, y++, 2, 1, 6, 0, 0, 0);
		
		GridBagUtil.add(dp, new MultiLineLabel(Intl.intl("ATTENTION! Clicking 'Remove Now' will destroy the license on " +
				"this computer.  You will not be able to run the program again until you obtain a new license from " +
				"Thunderhead Engineering Consultants. You MUST provide Thunderhead with the Confirmation Code (shown " +
				"after removing the license) to receive a new Site Key.")), 0, y++, 2, 1, 12, 0, 0, 0);
		JButton b = new JButton(Intl.intl("Remove Now") + "...");
		b.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				d_killed = killPressed();
				// Disabling the button after a confirmed removal blocks a second kill from the
				// same dialog.
				if (d_killed)
					((JButton) e.getSource()).setEnabled(false);
			}
		});
		GridBagUtil.add(dp, b, 0, y++, 3, 1, 18, 0, 0, 0, 0, 0.0, 0.0, 10);
		
		guiLabel jl = new guiLabel(Intl.intl("Confirmation Code"));
		GridBagUtil.add(dp, jl, 0, y, 1, 1, 18, 0, 0, 0, 3, 0.0, 1.0, 17);
		d_confCode = new guiTFWithButton(new ClipboardTextArea());
		// The field is read-only; its button copies the code to the system clipboard through
		// CopyCmd.
		d_confCode.getTextField().setEditable(false);
		d_confCode.setButtonCommand(new guiTFWithButton.CopyCmd(d_confCode.getTextField()));
		int preferredWidth = 300;
		int preferredHeight = (int) d_confCode.getPreferredSize().getHeight();
		d_confCode.setPreferredSize(new Dimension(preferredWidth, preferredHeight));
		GridBagUtil.add(dp, d_confCode, 1, y, 1, 1, 18, 12, 0, 0, 2, 1.0, 0.0, 17);
		
		pack();
		pack();
	}
	
	/** Called when "kill license" button is pressed */
	final boolean killPressed() {
		String ques = Intl.intl("Are you sure you want to terminate this license and Exit?");
		int response = JOptionPane.showConfirmDialog(this, ques, Intl.intl("Remove License"), JOptionPane.YES_NO_OPTION);
		// OK_OPTION has the same value as YES_OPTION, so only Yes continues. No, or closing the
		// prompt, returns false and leaves the license untouched.
		boolean yes = response == JOptionPane.OK_OPTION;
		if (!yes)
			return false;
				
		// Actually kill license
		LMReturn lmr = CrypKeyAPI.killLicense();
		// Authorization is queried again right after the kill, and the result is not used.
		CrypKeyAPI.getAuthorization2(0);

		// Both the success flag and a non-null message are needed, since the message carries the
		// confirmation code.
		if (lmr.success() && lmr.getMessage() != null) {
			d_confirmationCode = lmr.getMessage();
			d_confCode.getTextField().setText(d_confirmationCode);
			try {
				// The file is opened in append mode, so each removal adds a line to KillConf.txt
				// in the working directory instead of replacing earlier codes.
				FileWriter output = new FileWriter("KillConf.txt", true);
				output.write("License Killed. Date: " + DateFormat.getDateInstance(DateFormat.SHORT).format(new Date()) + " Confirmation Code: " +
						d_confirmationCode + "\n");
				output.close();
			} catch (IOException ioe) {
				String warning = Intl.intl("WARNING: Failed to write Confirmation Code to a file, so BE\n" +
						"SURE TO WRITE IT DOWN. Thunderhead Engineering cannot issue\n" +
						"you a replacement Site Key if you don't provide the correct\n" +
						"Confirmation Number.\n" +
						"\n" +
						"Confirmation Code:");
				// If the file cannot be written, the code is shown in this warning so it is not
				// lost.
				JOptionPane.showMessageDialog(this, warning + d_confirmationCode, Intl.intl("Important"), JOptionPane.WARNING_MESSAGE);
			}
		}
		else {
			String title = Intl.intl("Couldn't Kill License");
			// Combines the library error code with its message; a null message appears as the text
			// null.
			String msg = Intl.intl("Error removing license") + " (" + lmr.getError() + ")\n" + lmr.getMessage();
			JOptionPane.showMessageDialog(this, msg, title, JOptionPane.ERROR_MESSAGE);
		}
		
		return true;
	}
	
	public boolean isKilled() {
		return d_killed;
	}
}

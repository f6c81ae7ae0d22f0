package melvotra.license2.crypkey;

import java.awt.event.ActionEvent;

import javax.swing.JFrame;

import melvotra.Intl;
import melvotra.gui.Application;
import melvotra.gui.guiAction;

/** Allow the user to completely kill this license and remove it from the computer. */
public class KillLicenseAction extends guiAction {
	private static final long serialVersionUID = -8245208598265881877L;
	private final KillLicenseDlg d_dlg;

	public KillLicenseAction(JFrame frame, CrypKeyLM lic) {
		super(Intl.intl("Kill License") + "...");
		// The dialog is built once, so its license description is fixed when the action is created
		// and reused on every invocation.
		d_dlg = new KillLicenseDlg(frame, lic);
	}

	public void actionPerformed(ActionEvent e) {
		d_dlg.doModal();
		if (d_dlg.isKilled()) {
			// The license is gone, so the application quits at once.
			Application.getApp().quit(false);
		}
	}
}

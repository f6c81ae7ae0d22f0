/*
 * Builds and runs a modal registration dialog: it shows the license description, a read-only site
 * code with a copy button and an empty site key field with a paste button. When the base dialog
 * returns 1, register() saves the entered key through CrypKeyAPI and then asks the shared
 * CrypKeyLM whether the product is now authorized, reporting either outcome in a message box. The
 * fields are created inside doModal, so register relies on doModal having built them first.
 */
package melvotra.license2.crypkey;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import melvotra.Intl;
import melvotra.gui.GridBagUtil;
import melvotra.gui.MultiLineLabel;
import melvotra.gui.guiDialog;
import melvotra.gui.guiLabel;
import melvotra.gui.guiTFWithButton;
import melvotra.license2.ClipboardTextArea;

public class RegisterDlg extends guiDialog {

	private static final long serialVersionUID = -5410422866640440047L;
	
	private guiTFWithButton  d_siteCodeField;
	private guiTFWithButton  d_siteKeyField;
	
	/**
	 * Queried for the description text, then after saving the key for authorization state and the
	 * error message.
	 */
	private final CrypKeyLM  d_ck;

	public RegisterDlg(JFrame parent, CrypKeyLM ck) {
		super(parent, Intl.intl("Register"), 9);
		
		d_ck = ck;
	}
	
	public int doModal() {
		Container content = this.getDialogPane();
		
		content.setLayout(new GridBagLayout());
		
		// Post-increments place the description on row 0, the site code pair on row 1 and the site
		// key pair on row 2.
		int row = 0;
		GridBagUtil.add( content, new MultiLineLabel(d_ck.getLicenseDesc()),
				0, row++, 3, 1, 6, 0, 0, 0);
		
		// site code
		GridBagUtil.add( content, new guiLabel(Intl.intl("Site Code:")), 
				0, row,
				1, 1, 12, 0, 0, 0, GridBagConstraints.NONE, 0.0, 0.0,
				GridBagConstraints.WEST);
		
		// The site code is read once, when the dialog is built; the width of 300 is fixed while
		// the computed preferred height is kept.
		d_siteCodeField = new guiTFWithButton(new ClipboardTextArea(CrypKeyAPI.getSiteCode2()));
		d_siteCodeField.getTextField().setEditable(false);
		d_siteCodeField.setButtonCommand(new guiTFWithButton.CopyCmd(d_siteCodeField.getTextField()));
		d_siteCodeField.setPreferredSize(new Dimension(300, d_siteCodeField.getPreferredSize().height));
		
		GridBagUtil.add( content, d_siteCodeField, 
				1, row++,
				2, 1, 12, 12, 0, 0, GridBagConstraints.HORIZONTAL, 1.0, 1.0);
		
		// site key
		GridBagUtil.add( content, new guiLabel(Intl.intl("Site Key:")), 
				0, row,
				1, 1, 12, 0, 0, 0, GridBagConstraints.NONE, 0.0, 0.0,
				GridBagConstraints.WEST);
		
		d_siteKeyField = new guiTFWithButton(new ClipboardTextArea());
		d_siteKeyField.setButtonCommand(new guiTFWithButton.PasteCmd(d_siteKeyField.getTextField()));
		
		GridBagUtil.add( content, d_siteKeyField, 
				1, row,
				1, 1, 12, 12, 0, 0, GridBagConstraints.HORIZONTAL, 1.0, 1.0,
				GridBagConstraints.WEST);
		
		// A result of 1 becomes 1 only if registration succeeds and 8 if it fails; any other
		// result passes through unchanged.
		int res = super.doModal();
		if (res == 1) {
			if (register()) {
				return 1;
		    } else {
		    	return 8;
		    }
		}
		
		return res;
	}

	public boolean register()
	{
		super.validateData(true, true);
		
		// A nonzero code is shown with its explanation and ends registration before authorization
		// is checked.
		int result = CrypKeyAPI.saveSiteKey(d_siteKeyField.getTextField().getValue());
		
		if (result != 0) {
			JOptionPane.showMessageDialog(null,
					"Software Licensing Error (" + result + ").\n" +
					CrypKeyAPI.explainErr(3, result),
	  				"Access Denied", JOptionPane.ERROR_MESSAGE);
			return false;
		}

		// A zero save result is not enough: success also requires the license manager to report
		// authorization.
		if (d_ck.isAuthorized()) {
			JOptionPane.showMessageDialog(null, 
					Intl.intl("Registration Successful.") + "\n\n" + d_ck.getLicenseDesc(),
					Intl.intl("Thank You"), JOptionPane.INFORMATION_MESSAGE);
			return true;
		} else {
			JOptionPane.showMessageDialog(this, 
					d_ck.getError(),
					"Access Denied", JOptionPane.INFORMATION_MESSAGE);
			return false;
		}
	}
}

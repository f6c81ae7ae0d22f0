/*
 * Shows how the look and feel's error icon appears. It opens a standard error message dialog,
 * prints the UIManager error icon and the pane's own icon, then displays that UIManager icon
 * inside a black-bordered label in a guiDialog.
 */
package melvotra.gui.wizard;

import java.awt.Color;
import java.awt.FlowLayout;

import javax.swing.Icon;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.UIManager;
import javax.swing.border.LineBorder;

import melvotra.gui.guiDialog;
import melvotra.gui.guiLabel;

public class WarningIcon {

	public static void main(String[] args) {
		try {
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		} catch (Exception e) {
			e.printStackTrace();
		}
		JOptionPane jop = new JOptionPane("Error?", JOptionPane.ERROR_MESSAGE);
		JDialog jlop = jop.createDialog(null, "Hello");
		// The option-pane dialog is modal, so the prints below run only after it is closed.
		jlop.setVisible(true);
		System.out.println(UIManager.get("OptionPane.errorIcon"));
		Icon x = jop.getIcon();
		System.out.println(x);
		
		guiDialog dlg = new guiDialog(null, "Input?", guiDialog.OK);
		guiLabel lab = new guiLabel((Icon)UIManager.get("OptionPane.errorIcon"));
		// The black border shows the label's exact bounds around the icon.
		lab.setBorder(new LineBorder(Color.BLACK));
		dlg.getDialogPane().setLayout(new FlowLayout());
		dlg.getDialogPane().add(lab);
		dlg.doModal();
	}

}

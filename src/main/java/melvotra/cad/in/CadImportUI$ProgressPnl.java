/*
 * Message label above a 0–100 progress bar. Both fields are package-visible so startProgressTimer
 * can update them directly.
 */
package melvotra.cad.in;

import javax.swing.JProgressBar;

import melvotra.gui.GridBagHelper;
import melvotra.gui.guiLabel;
import melvotra.gui.guiPanel;

class CadImportUI$ProgressPnl extends guiPanel {

    private static final long serialVersionUID = -2760625913955266920L;
    final guiLabel d_msg = new guiLabel("");
    final JProgressBar d_progBar = new JProgressBar(0, 100);

    public CadImportUI$ProgressPnl() {
        GridBagHelper helper = new GridBagHelper(this, true);

        helper.addRow(d_msg, 0);
        helper.addFilledRow(d_progBar);
    }
}

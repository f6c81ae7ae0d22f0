/*
 * Dialog that wraps a compressor settings panel with OK and Cancel buttons. The caller picks the
 * starting compressor with load, shows the dialog, and reads the result with save, which writes
 * the edited values into the selected compressor and returns it. When a selection is required,
 * validation refuses to pass while no compressor is selected. The shorter constructor fixes the
 * data rate unit to kilobits per second.
 */
package melvotra.gui.video;

import java.awt.BorderLayout;
import java.awt.Window;
import java.util.List;

import javax.swing.JOptionPane;

import org.jscience.physics.units.SI;

import melvotra.Intl;
import melvotra.gui.guiDialog;
import melvotra.gui.guiPanel;
import melvotra.units.ConstantUnitSrc;
import melvotra.units.IUnitSrc;
import melvotra.video.IVideoCompressor;
import melvotra.video.IVideoCompressors;

/**
 * A dialog which allows users to configure settings for video compressors.
 */
public class VideoCompressorDlg extends guiDialog {

    private static final long serialVersionUID = 5543201500422578399L;

    private final VideoCompressorPnl d_pnl;
    /**
     * When true, validateData fails while save() returns null, that is, while no compressor is
     * selected.
     */
    private final boolean d_selectionRequired;
    
    public VideoCompressorDlg(Window owner, String title, IVideoCompressors.Type intent, List<IVideoCompressor> compressors, boolean selectionRequired) {
        // Uses a constant unit source labelled "kbit" per second, so data rates are shown and
        // entered in kilobits per second.
        this(owner,
             title,
             intent,
             compressors,
             new ConstantUnitSrc(SI.KILO(SI.BIT).label("kbit").divide(SI.SECOND)),
             selectionRequired);
    }
    
    public VideoCompressorDlg(Window owner, String title, IVideoCompressors.Type intent, List<IVideoCompressor> compressors, IUnitSrc unitSrc, boolean selectionRequired) {
        super(owner, title, OK | CANCEL);
        this.d_pnl = new VideoCompressorPnl(intent, compressors, unitSrc);
        this.d_selectionRequired = selectionRequired;
        guiPanel dialogPane = getDialogPane();
        dialogPane.setLayout(new BorderLayout());
        dialogPane.add(d_pnl, BorderLayout.CENTER);
        setResizable(true);
    }
    
    public void load(IVideoCompressor selCompressor) {
        d_pnl.load(selCompressor);
    }
    
    public IVideoCompressor save() {
        return d_pnl.save();
    }

    @Override
    public boolean validateData(boolean reportError, boolean includeWarnings) {
        if( !super.validateData(reportError, includeWarnings) ) {
            return false;
        }
        // Calling save() here also writes the panel's current values into the selected compressor,
        // so validation changes that compressor as a side effect.
        if( d_selectionRequired && save() == null ) {
            // The error message is shown only when the caller asks for reporting; the result is
            // false either way.
            if( reportError )
                JOptionPane.showMessageDialog(this, Intl.intl("A compressor must be selected"), Intl.intl("No Compressor Selected"), JOptionPane.ERROR_MESSAGE);
            return false;
        }
        return true;
    }
    
}

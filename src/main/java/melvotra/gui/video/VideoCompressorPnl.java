/*
 * Panel that lists compressors, sorted by description, beside editors for quality, target data
 * rate and keyframe interval. Changing the list selection first writes the edited values back into
 * the previously selected compressor, then loads the new compressor's values into the fields. The
 * field `d_selCompressor` records which compressor the fields currently belong to. A switched-off
 * data rate or keyframe setting is stored as the negated value: loading treats a negative value as
 * an unticked box and shows its absolute value, and saving negates the value again when the box is
 * unticked.
 */
package melvotra.gui.video;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.ListSelectionModel;

import org.jscience.physics.units.NonSI;
import org.jscience.physics.units.SI;
import org.jscience.physics.units.Unit;

import melvotra.Intl;
import melvotra.gui.GridBagHelper;
import melvotra.gui.InvisibleSplitPane;
import melvotra.gui.ValueField;
import melvotra.gui.ValueFields;
import melvotra.gui.guiCheckBox;
import melvotra.gui.guiLabel;
import melvotra.gui.guiPanel;
import melvotra.gui.guiSliderVal;
import melvotra.gui.guiUtil;
import melvotra.units.IUnitSrc;
import melvotra.units.UnitDouble;
import melvotra.units.UnitDoubleVR;
import melvotra.util.Global;
import melvotra.util.IntVR;
import melvotra.util.theUtil;
import melvotra.video.IVideoCompressor;
import melvotra.video.IVideoCompressors.Type;

/**
 * Widget that edits the config of a single compressor.
 * 
 * <p>Currently does NOT validate input: the caller should call {@link #save()} to associate inputted data with
 * the selected compressor.
 */
public class VideoCompressorPnl extends guiPanel {

    private static final long serialVersionUID = -5781393488300368134L;
    
    // register display labels for bit and byte based units
    static {
        SI.GIGA(SI.BIT).label("Gb");
        SI.MEGA(SI.BIT).label("Mb");
        SI.KILO(SI.BIT).label("Kb");
        SI.GIGA(NonSI.BYTE).label("GB");
        SI.MEGA(NonSI.BYTE).label("MB");
        SI.KILO(NonSI.BYTE).label("KB");
    }
    
    private final JList<IVideoCompressor> d_compressorsList;
    private final guiSliderVal d_quality;
    private final guiLabel d_defQualityLbl;
    private final guiCheckBox d_dataRateCB;
    private final ValueField<UnitDouble> d_dataRateFld;
    private final guiCheckBox d_keyframeCB;
    private final ValueField<Integer> d_keyframeFld;
    private final guiLabel d_defKeyframeLbl;
    private final JButton d_configureBtn;
    private final JButton d_aboutBtn;
    /**
     * Compressor whose values the fields hold; null until the first selection, and the target of
     * every write-back.
     */
    private IVideoCompressor d_selCompressor;

    /**
     * Constructor
     * @param compressors list of compressors to show. Must not be null.
     */
    public VideoCompressorPnl(Type intent, List<IVideoCompressor> compressors, IUnitSrc datarateUnitSrc) {
        // Sorting a copy leaves the caller's list in its original order; the comparison ignores
        // case, so "avi" and "AVI" sort together.
        List<IVideoCompressor> sortedComps = new ArrayList<>(compressors);
        sortedComps.sort((v1, v2) -> v1.get(IVideoCompressor.DESCRIPTION).compareToIgnoreCase(v2.get(IVideoCompressor.DESCRIPTION)));
        d_compressorsList = new JList<IVideoCompressor>(theUtil.toArray(sortedComps, IVideoCompressor.class));
        d_compressorsList.setCellRenderer(new DefaultListCellRenderer() {
            private static final long serialVersionUID = -7603744802181756378L;

            @Override
            public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
                super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
                // Reuses the default renderer's colours and focus border but shows the
                // compressor's description as the text.
                setText(((IVideoCompressor)value).get(IVideoCompressor.DESCRIPTION));
                return this;
            }
        });
        d_compressorsList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        d_compressorsList.addListSelectionListener( e -> {
            // Intermediate events fired while the user drags are skipped, so each finished change
            // writes back and reloads only once.
            if( e.getValueIsAdjusting() ) return;
            syncSelection();
        });
        final JScrollPane compressorsListPane = new JScrollPane(d_compressorsList);
        compressorsListPane.setPreferredSize(new Dimension(200, 100));

        //-- quality bar
        d_quality = new guiSliderVal();
        guiLabel qualityLabel = new guiLabel(Intl.intl("Default Quality:"));
        d_defQualityLbl = new guiLabel("");
        // Registers these components under the property key, so setGroupEnabled can switch them on
        // or off together.
        group(IVideoCompressor.QUALITY, new JComponent[]{d_quality, qualityLabel, d_defQualityLbl});
        
        //-- data rate fields
        d_dataRateCB = new guiCheckBox(Intl.intl("Specify target data rate:"));
        d_dataRateFld = ValueFields.udFld(
            datarateUnitSrc,
            UnitDoubleVR.above(0.0, SI.BIT.divide(SI.SECOND), false)
            );
        group(IVideoCompressor.DATARATE, new JComponent[]{d_dataRateCB, d_dataRateFld});

        //-- keyframe interval fields
        d_keyframeCB = new guiCheckBox(Intl.intl("Keyframe interval:"));
        d_keyframeFld = ValueFields.intFld(IntVR.above(1, true));
        final guiLabel keyframeUnitsLbl = new guiLabel(Intl.intl("frames"));
        guiLabel defaultkeyframeLbl = new guiLabel(Intl.intl("Default Keyframe Interval:"));
        d_defKeyframeLbl = new guiLabel("");
        group(IVideoCompressor.KEYFRAME_INTERVAL, new JComponent[]{
              d_keyframeCB,
              d_keyframeFld,
              keyframeUnitsLbl,
              defaultkeyframeLbl,
              d_defKeyframeLbl
              });

        //-- set up config buttons
        d_configureBtn = new JButton(Intl.intl("Configure..."));
        // The button acts on whichever compressor is selected when it is clicked, not the one
        // selected when the listener was added.
        d_configureBtn.addActionListener( e -> d_selCompressor.showPropsDlg(this) );
        d_aboutBtn = new JButton(Intl.intl("About..."));
        d_aboutBtn.addActionListener( e -> d_selCompressor.showAboutDlg(this) );
        
        //-- link fields together
        guiUtil.link(d_dataRateCB, new Component[]{d_dataRateFld});
        guiUtil.link(d_keyframeCB, new Component[]{d_keyframeFld, keyframeUnitsLbl});
        
        //-- layout
        guiPanel defaults = new guiPanel();
        defaults.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY),
                                                              BorderFactory.createEmptyBorder(12,12,12,12)));
        GridBagHelper defaultsHelp = new GridBagHelper(defaults);
        defaultsHelp.addRow(qualityLabel, d_defQualityLbl);
        defaultsHelp.addRow(defaultkeyframeLbl, d_defKeyframeLbl);
        defaultsHelp.finalizeRows();
        
        guiPanel configs = new guiPanel();
        GridBagHelper configsHelp = new GridBagHelper(configs);
        configsHelp.add(d_configureBtn, d_aboutBtn );
        configsHelp.finalizeRows();
        
        guiPanel qualityBar = new guiPanel();
        GridBagHelper qualityHelp = new GridBagHelper(qualityBar);
        qualityHelp.addRow(Intl.intl("Quality:"), d_quality, 1.0, 0 );
        
        guiPanel compressionPnl = new guiPanel();
        GridBagHelper compressionHelp = new GridBagHelper(compressionPnl);
        compressionHelp.addRow(qualityBar, 1.0, 0);
        compressionHelp.addRow(d_dataRateCB, d_dataRateFld, 1.0);
        compressionHelp.addRow(d_keyframeCB, d_keyframeFld, 1.0, keyframeUnitsLbl );
        compressionHelp.addFilledRow(defaults);
        compressionHelp.addRow(configs, GridBagHelper.Anchor.CENTER, 0.0, 0);
        compressionHelp.finalizeRows();
        // The minimum size is fixed at the preferred size, so the split divider cannot squeeze the
        // settings column below its natural layout.
        compressionPnl.setMinimumSize(compressionPnl.getPreferredSize());
        
        InvisibleSplitPane split = new InvisibleSplitPane(JSplitPane.HORIZONTAL_SPLIT, compressorsListPane, compressionPnl);

        setLayout(new BorderLayout());
        add(split, BorderLayout.CENTER);
        
        //-- load first compressor, or disable if none
        if( !sortedComps.isEmpty() ) {
            // Selecting index 0 fires the listener, which loads the first compressor into the
            // fields. With an empty list the panel is disabled and `d_selCompressor` stays null,
            // so save() returns null.
            d_compressorsList.setSelectedIndex(0);
        } else {
            setEnabled(false);
        }
    }
    
    private void syncSelection() {
        IVideoCompressor newSel = d_compressorsList.getSelectedValue();
        // A null selection, such as after load(null), returns here and leaves `d_selCompressor`
        // and the fields as they were. Reselecting the same compressor also skips the
        // save-and-reload.
        if( newSel == null || newSel == d_selCompressor ) return;
        // Example: switching from A to B stores the displayed values into A before B's values
        // replace them in the fields.
        if( d_selCompressor != null )
            save(d_selCompressor);
        d_selCompressor = newSel;
        syncCompressor(d_selCompressor);
    }
    
    private void syncCompressor(IVideoCompressor compressor) {
        syncButtons(compressor);
        //-- sync quality
        boolean qualitySupported = compressor.isSupported(IVideoCompressor.QUALITY);
        setGroupEnabled(IVideoCompressor.QUALITY, qualitySupported);
        if( qualitySupported ) {
            // Quality is read as a dimensionless fraction. The default is shown as a percentage,
            // so a default of 0.75 displays as 75.
            UnitDouble unitQ = compressor.get(IVideoCompressor.QUALITY).abs();
            d_quality.setValue((float)unitQ.get(Unit.ONE));
            d_defQualityLbl.setText(Global.format(compressor.getDefault(IVideoCompressor.QUALITY).abs().convert(NonSI.PERCENT)));
        } else {
            // An unsupported quality leaves the slider at 1.0 with an empty default label. save()
            // ignores it, because it checks support before writing.
            d_quality.setValue(1.0f);
            d_defQualityLbl.setText("");
        }

        //-- sync keyframe
        boolean keyframeSupported = compressor.isSupported(IVideoCompressor.KEYFRAME_INTERVAL);
        setGroupEnabled(IVideoCompressor.KEYFRAME_INTERVAL, keyframeSupported);
        if( keyframeSupported ) {
            int keyframe = compressor.get(IVideoCompressor.KEYFRAME_INTERVAL);
            // Zero counts as enabled. Example: a stored value of -30 gives an unticked box showing
            // 30, and saving with the box still unticked stores -30 again.
            d_keyframeCB.setSelected(keyframe >= 0);
            d_keyframeFld.setValue(Math.abs(keyframe));
            d_defKeyframeLbl.setText(Integer.toString(Math.abs(compressor.getDefault(IVideoCompressor.KEYFRAME_INTERVAL))));
        } else {
            d_keyframeCB.setSelected(false);
            d_keyframeFld.setValue(null);
            d_defKeyframeLbl.setText("");
        }
        
        //-- sync datarate
        boolean dataRateSupported = compressor.isSupported(IVideoCompressor.DATARATE);
        setGroupEnabled(IVideoCompressor.DATARATE, dataRateSupported);
        if( dataRateSupported ) {
            UnitDouble datarate = compressor.get(IVideoCompressor.DATARATE);
            // The sign of the raw value decides the checkbox, as for keyframes, and the field
            // always receives the non-negative magnitude.
            d_dataRateCB.setSelected(datarate.getValueNoUnit() >= 0);
            d_dataRateFld.setValue(datarate.abs());
        } else {
            d_dataRateCB.setSelected(false);
            d_dataRateFld.setValue(null);
        }
    }

    @Override
    public void addNotify() {
        super.addNotify();
        // The button state is refreshed here because syncButtons does nothing until the panel is
        // displayable, and the constructor's first selection happens before that.
        syncButtons(d_selCompressor);
    }
    
    private void syncButtons(IVideoCompressor compressor) {
        // A null compressor leaves the buttons in whatever state they already had.
        if( isDisplayable() && compressor != null ) {
            d_aboutBtn.setEnabled( compressor.hasAboutDlg(this) );
            d_configureBtn.setEnabled( compressor.hasPropsDlg(this) );
        }
    }
    
    /**
     * Loads compressor config settings for the given compressor.
     * @param compressor compressor to load. If null, the list selection is cleared.
     */
    public void load(IVideoCompressor compressor) {
        // Because syncSelection ignores a null selection, clearing the list does not reset
        // `d_selCompressor`.
        if( compressor == null )
            d_compressorsList.setSelectedIndex(-1);
        else
            d_compressorsList.setSelectedValue(compressor, true);
    }
    
    /**
     * Saves displayed values to the currently-selected compressor. If no compressor is selected,
     * this will do nothing and will return null.
     * @return selected compressor, or null if no compressor is selected
     */
    public IVideoCompressor save() {
        IVideoCompressor comp = d_selCompressor;
        if( comp == null )
            return null;
        // Returns the same compressor instance after updating it in place.
        save(comp);
        return comp;
    }
    
    /**
     * Writes only the properties the compressor supports. For data rate and keyframe interval, an
     * unticked checkbox turns the field value into its negation before it is stored.
     */
    private void save(IVideoCompressor comp) {
        if( comp.isSupported(IVideoCompressor.DATARATE) ) {
            UnitDouble rate = d_dataRateFld.getValue();
            if( !d_dataRateCB.isSelected() )
                rate = rate.negate();
            comp.set(IVideoCompressor.DATARATE, rate);
        }
        if( comp.isSupported(IVideoCompressor.KEYFRAME_INTERVAL) ) {
            int keyframe = d_keyframeFld.getValue();
            if( !d_keyframeCB.isSelected() )
                keyframe = -keyframe;
            comp.set(IVideoCompressor.KEYFRAME_INTERVAL, keyframe);
        }
        if( comp.isSupported(IVideoCompressor.QUALITY) ) {
            // The slider value is stored as a dimensionless fraction, matching the unit read back
            // in syncCompressor.
            double q = d_quality.getValue();
            comp.set(IVideoCompressor.QUALITY, new UnitDouble(q, Unit.ONE));
        }
    }
    
}

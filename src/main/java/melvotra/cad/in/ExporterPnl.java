/*
 * Shows a labelled combo box asking which program exported an FBX file, and turns the answer into
 * import presets in an IPropertySet. The constructor reads DETECTED_EXPORTER to mark that entry,
 * init copies the stored EXPORTER into the combo, and commit writes the selection back. When
 * commit finds the selection differs from the stored EXPORTER, it first calls the static
 * initExporter, which records the exporter and presets the transparency, material-merging, normal
 * and PBR options for that program.
 */
package melvotra.cad.in;

import java.util.Arrays;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import melvotra.Intl;
import melvotra.gui.GridBagHelper;
import melvotra.gui.IEditor;
import melvotra.gui.guiComboBox;
import melvotra.gui.guiLabel;
import melvotra.gui.guiPanel;
import melvotra.gui.guiUtil;
import melvotra.scene3d.geom.IMatAttrs;
import melvotra.scene3d.geom.MatChannel;
import melvotra.util.IPropertySet;
import melvotra.util.Pair;

@SuppressWarnings({ "unchecked", "rawtypes" })
public class ExporterPnl extends guiPanel implements IEditor<IPropertySet> {

    private static final long serialVersionUID = 1843191537870041567L;

    public static final IPropertySet.Prop<CadImporter.Exporter> EXPORTER = new IPropertySet.Prop<>("ExporterPnl.EXPORTER", CadImporter.Exporter.UNKNOWN);
    // The caller sets this before construction; its default is null, and then no combo entry gets
    // the detected suffix.
    public static final IPropertySet.Prop<CadImporter.Exporter> DETECTED_EXPORTER = new IPropertySet.Prop<>("ExporterPnl.DETECTED_EXPORTER", null);

    public static final List<IPropertySet.Prop<?>> PROPS = Arrays.asList(EXPORTER, DETECTED_EXPORTER);

    private final guiComboBox<CadImporter.Exporter> d_exporterCB;

    private CadImporter.Exporter
        d_detectedExporter = null;

    public ExporterPnl(IPropertySet initParams) {
        // Read before the combo is built, since the label function below compares each entry
        // against this field.
        d_detectedExporter = initParams.get(DETECTED_EXPORTER);

        d_exporterCB = guiUtil.newCombo((CadImporter.Exporter p) -> {
            String name = p.name;
            // Identity comparison is exact for enum constants; UNKNOWN is never tagged, so a
            // detected UNKNOWN still shows its plain name.
            if(p == d_detectedExporter && p != CadImporter.Exporter.UNKNOWN)
                name = String.format("%s (detected)", name);

            return new Pair<>(name, p.desc);
        }, CadImporter.Exporter.values());

        GridBagHelper gbh = new GridBagHelper(this);

        guiLabel step3lbl = new guiLabel(Intl.intl("Which software was used to export the FBX file?"));
        step3lbl.setToolTipText(Intl.intl("This controls which options are selected in the following steps."));

        gbh.addFilledRow(step3lbl);
        gbh.addIdentRow(d_exporterCB, 0);
        gbh.finalizeRows();
    }

    @Override
    public void init(IPropertySet arg) {
        d_exporterCB.setSelectedItem(arg.get(EXPORTER));
    }

    @Override
    public IPropertySet commit(IPropertySet out) {
        CadImporter.Exporter exporter = d_exporterCB.getSelectedItem();

        // if the exporter selection has changed, reset the other options
        if(exporter != out.get(EXPORTER)) { initExporter(out, exporter); }

        // Written only after the comparison above; writing it first would make that test always
        // false and initExporter would never run.
        out.setIfNotDefault(EXPORTER, exporter);
        return out;
    }

    //==============================================================================
    public static void initExporter(IPropertySet ps, CadImporter.Exporter expt) {
        ps.set(EXPORTER, expt);
        // A null expt makes this switch throw NullPointerException; EXPORTER is already set above,
        // so the cases only preset dependent options.
        switch(expt) {
        case SIMLAB:
            ps.setIfNotDefault(IGeomImportSession.IGNORE_TRANSPARENCY_COLOR, true);
            ps.setIfNotDefault(IGeomImportSession.REPLACE_IDENTICAL_MATERIALS, true);
            break;

        case UNREAL_ENGINE:
            ps.setIfNotDefault(IGeomImportSession.IGNORE_TRANSPARENCY_COLOR, false);
            ps.setIfNotDefault(IGeomImportSession.REPLACE_IDENTICAL_MATERIALS, false);
            ps.setIfNotDefault(IGeomImportSession.DIRECTX_NORMALS, true);
            // Maps each target channel to one component of the SPECULAR channel: METALLIC from B,
            // ROUGHNESS from G, AMBIENT_OCCLUSION from R.
            Map<MatChannel, MaterialPbrConversion.SrcInfo> unrealConv = 
                    new EnumMap<>(MatChannel.class);
            unrealConv.put(MatChannel.METALLIC,
                    MaterialPbrConversion.channel(
                            MatChannel.SPECULAR,
                            IMatAttrs.Component.B));
            unrealConv.put(MatChannel.ROUGHNESS,
                    MaterialPbrConversion.channel(
                            MatChannel.SPECULAR,
                            IMatAttrs.Component.G));
            unrealConv.put(MatChannel.AMBIENT_OCCLUSION,
                    MaterialPbrConversion.channel(
                            MatChannel.SPECULAR,
                            IMatAttrs.Component.R));
            // Replaces the default PBR_CONVERSION, which uses the SPECULAR workflow with an empty
            // map and flags 0, by the METALLIC workflow plus OPT_INVERT_AO.
            ps.setIfNotDefault(IGeomImportSession.PBR_CONVERSION,
                    new MaterialPbrConversion(IMatAttrs.Workflow.METALLIC, unrealConv, IMatAttrs.OPT_INVERT_AO));
            break;

        case UNKNOWN:
            ps.setIfNotDefault(IGeomImportSession.IGNORE_TRANSPARENCY_COLOR, false);
            ps.setIfNotDefault(IGeomImportSession.REPLACE_IDENTICAL_MATERIALS, false);
            break;

        // Any other exporter changes nothing beyond EXPORTER, so earlier option values stay as
        // they were.
        default: break;
        }
    }

    // The panel serves as its own editor view.
    @Override public guiPanel getEditorPanel() { return this; }
}

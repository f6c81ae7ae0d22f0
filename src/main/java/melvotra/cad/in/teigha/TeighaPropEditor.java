/*
 * Builds the Teigha import-options panel in three parts: "Curve Quality" with the triangulation
 * panel, the shared options panel, and "Materials" with a MaterialPnl limited to one property. The
 * init and commit methods pass the same property set to the three panels in that order, and PROPS
 * gathers all of their keys.
 */
package melvotra.cad.in.teigha;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import melvotra.Intl;
import melvotra.cad.in.IGeomImportSession;
import melvotra.cad.in.MaterialPnl;
import melvotra.cad.in.OptionsPnl;
import melvotra.gui.GridBagHelper;
import melvotra.gui.IEditor;
import melvotra.gui.TitleSeparator;
import melvotra.gui.guiPanel;
import melvotra.util.IPropertySet;

public class TeighaPropEditor extends guiPanel implements IEditor<IPropertySet> {
    private static final long serialVersionUID = -4274459483888395075L;

    /**
     * The only material switch offered for this importer is REPLACE_IDENTICAL_MATERIALS.
     */
    private static final List<IPropertySet.Prop<?>> MAT_PROPS = Arrays.asList(IGeomImportSession.REPLACE_IDENTICAL_MATERIALS);
    /**
     * Keys are listed in the order triangulation, options, materials, the same order the panels
     * appear in.
     */
    public static final List<IPropertySet.Prop<?>> PROPS = new ArrayList<>();
    static {
        PROPS.addAll(TeighaTriangulationPnl.PROPS);
        PROPS.addAll(OptionsPnl.PROPS);
        PROPS.addAll(MAT_PROPS);
    }

    private final TeighaTriangulationPnl d_triPnl = new TeighaTriangulationPnl();
    private final OptionsPnl d_options = new OptionsPnl();
    private final MaterialPnl d_materials = new MaterialPnl(MAT_PROPS);

    public TeighaPropEditor() {
        super();

        // Section titles come from TitleSeparator filled rows. The options panel uses a plain row
        // with no title.
        final GridBagHelper hlp = new GridBagHelper(this);
        hlp.addFilledRow(new TitleSeparator(Intl.intl("Curve Quality")));
        hlp.addIdentRow(d_triPnl, 0, 1.0);
        hlp.addRow(d_options, 0, 1.0);
        hlp.addFilledRow(new TitleSeparator(Intl.intl("Materials")));
        hlp.addIdentRow(d_materials, 0, 1.0);
        hlp.finalizeRows();
    }

    @Override
    public void init(IPropertySet properties) {
        // Each panel loads only its own keys from the shared set.
        d_triPnl.init(properties);
        d_options.init(properties);
        d_materials.init(properties);
    }

    @Override
    public IPropertySet commit(IPropertySet properties) {
        // All three panels write into the same instance, which is returned afterwards.
        d_triPnl.commit(properties);
        d_options.commit(properties);
        d_materials.commit(properties);
        return properties;
    }

    @Override
    public guiPanel getEditorPanel() { return this; }
}

/*
 * Builds the IFC material-options panel: a "Materials" title over one MaterialPnl that is limited
 * to three session properties. The init and commit methods pass the property set straight to that
 * panel.
 */
package melvotra.cad.in.ifc;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import melvotra.Intl;
import melvotra.cad.in.IGeomImportSession;
import melvotra.cad.in.MaterialPnl;
import melvotra.gui.GridBagHelper;
import melvotra.gui.IEditor;
import melvotra.gui.guiPanel;
import melvotra.util.IPropertySet;

public class IfcMaterialEditor extends guiPanel implements IEditor<IPropertySet> {
    private static final long serialVersionUID = 1874068199809235926L;

    public enum IfcGrouping {SPATIAL, TYPE}

    /**
     * Same switches as the FBX material list except IGNORE_TRANSPARENCY_COLOR, which this panel
     * does not offer.
     */
    private static final List<IPropertySet.Prop<?>> MAT_PROPS = Arrays.asList(IGeomImportSession.REPLACE_IDENTICAL_MATERIALS,
            IGeomImportSession.DIRECTX_NORMALS, IGeomImportSession.PBR_CONVERSION);
    /**
     * Declared with key "GeomImportSession.IFC_GROUPING" and default SPATIAL, but this class never
     * adds it to PROPS or edits it.
     */
    public static final IPropertySet.Prop<IfcGrouping> IFC_GROUPING = new IPropertySet.Prop<>("GeomImportSession.IFC_GROUPING", IfcGrouping.SPATIAL);
    /**
     * Holds only the three material keys. The static block adds MAT_PROPS and nothing else.
     */
    public static final List<IPropertySet.Prop<?>> PROPS = new ArrayList<>();
    static { PROPS.addAll(MAT_PROPS); }

    private final MaterialPnl d_materials = new MaterialPnl(MAT_PROPS);

    public IfcMaterialEditor() {
        super();

        final GridBagHelper hlp = new GridBagHelper(this);
        // Uses the helper's plain title row instead of a filled TitleSeparator row.
        hlp.addTitle(Intl.intl("Materials"));
        hlp.addIdentRow(d_materials, 0, 1.0);
        hlp.finalizeRows();
    }

    @Override
    public void init(IPropertySet properties) {
        d_materials.init(properties);
    }

    @Override
    public IPropertySet commit(IPropertySet properties) {
        // The panel writes straight into the caller's set, and that set is returned.
        d_materials.commit(properties);
        return properties;
    }

    @Override
    public guiPanel getEditorPanel() { return this; }
}

/*
 * Builds the FBX import panel for material options: a titled "Materials" section holding one
 * MaterialPnl limited to four session properties. The init and commit methods pass the same
 * property set straight to that panel, so all loading and saving happens there.
 */
package melvotra.cad.in.fbx;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import melvotra.Intl;
import melvotra.cad.in.IGeomImportSession;
import melvotra.cad.in.MaterialPnl;
import melvotra.gui.GridBagHelper;
import melvotra.gui.IEditor;
import melvotra.gui.TitleSeparator;
import melvotra.gui.guiPanel;
import melvotra.util.IPropertySet;

public class FbxMaterialEditor extends guiPanel implements IEditor<IPropertySet> {
    private static final long serialVersionUID = -7121490821922554144L;

    /**
     * Fixed-size list that picks which material switches the MaterialPnl shows. FBX is the only
     * editor here that includes IGNORE_TRANSPARENCY_COLOR.
     */
    private static final List<IPropertySet.Prop<?>> MAT_PROPS = Arrays.asList(IGeomImportSession.REPLACE_IDENTICAL_MATERIALS,
        IGeomImportSession.IGNORE_TRANSPARENCY_COLOR, IGeomImportSession.DIRECTX_NORMALS, IGeomImportSession.PBR_CONVERSION);
    /**
     * Public, growable copy of MAT_PROPS, filled once in the static block, so callers can see
     * which keys this editor reads and writes.
     */
    public static final List<IPropertySet.Prop<?>> PROPS = new ArrayList<>();
    static { PROPS.addAll(MAT_PROPS); }

    private final MaterialPnl d_materials = new MaterialPnl(MAT_PROPS);

    public FbxMaterialEditor() {
        super();

        final GridBagHelper hlp = new GridBagHelper(this);
        hlp.addFilledRow(new TitleSeparator(Intl.intl("Materials")));
        hlp.addIdentRow(d_materials, 0, 1.0);
        hlp.finalizeRows();
    }

    @Override
    public void init(IPropertySet properties) {
        d_materials.init(properties);
    }

    @Override
    public IPropertySet commit(IPropertySet properties) {
        // The same set is returned after being written in place, so a caller may chain on the
        // result or ignore it.
        d_materials.commit(properties);
        return properties;
    }

    @Override
    public guiPanel getEditorPanel() { return this; }
}

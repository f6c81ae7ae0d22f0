/*
 * Builds the glTF import-options panel: one OptionsPnl in a single grid row, with init and commit
 * passing the caller's property set straight through to it.
 */
package melvotra.cad.in.gltf;

import java.util.ArrayList;
import java.util.List;

import melvotra.cad.in.OptionsPnl;
import melvotra.gui.GridBagHelper;
import melvotra.gui.IEditor;
import melvotra.gui.guiPanel;
import melvotra.util.IPropertySet;

public class GltfPropEditor extends guiPanel implements IEditor<IPropertySet> {
    private static final long serialVersionUID = -7121490821922554144L;

    /**
     * Copies OptionsPnl.PROPS at class load, so this editor's keys match the options panel's.
     */
    public static final List<IPropertySet.Prop<?>> PROPS = new ArrayList<>();
    static { PROPS.addAll(OptionsPnl.PROPS); }

    private final OptionsPnl d_options = new OptionsPnl();

    public GltfPropEditor() {
        super();

        final GridBagHelper hlp = new GridBagHelper(this);
        hlp.addRow(d_options, 0, 1.0);
        hlp.finalizeRows();
    }

    @Override
    public void init(IPropertySet properties) {
        d_options.init(properties);
    }

    @Override
    public IPropertySet commit(IPropertySet properties) {
        // Returns the caller's set after the panel has written into it.
        d_options.commit(properties);
        return properties;
    }

    @Override
    public guiPanel getEditorPanel() { return this; }
}

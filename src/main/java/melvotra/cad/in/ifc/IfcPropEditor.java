/*
 * Builds the IFC import-options panel: the shared OptionsPnl on top, then an "Objects" section
 * whose combo box chooses how imported objects are grouped. The init and commit methods pass the
 * same property set to both sub-panels in that order, and PROPS lists every key the two of them
 * handle.
 */
package melvotra.cad.in.ifc;

import java.util.ArrayList;
import java.util.List;

import melvotra.Intl;
import melvotra.cad.in.OptionsPnl;
import melvotra.gui.GridBagHelper;
import melvotra.gui.IEditor;
import melvotra.gui.guiComboBox;
import melvotra.gui.guiPanel;
import melvotra.gui.guiUtil;
import melvotra.util.IPropertySet;

public class IfcPropEditor extends guiPanel implements IEditor<IPropertySet> {
    private static final long serialVersionUID = 1874068199809235926L;

    public enum IfcGrouping {SPATIAL, TYPE}

    /**
     * If the set holds no grouping value, reading this gives SPATIAL, so the combo starts on
     * spatial grouping.
     */
    public static final IPropertySet.Prop<IfcGrouping> IFC_GROUPING = new IPropertySet.Prop<>("GeomImportSession.IFC_GROUPING", IfcGrouping.SPATIAL);
    /**
     * Holds the option keys first and the grouping key last, built once at class load.
     */
    public static final List<IPropertySet.Prop<?>> PROPS = new ArrayList<>();
    static {
        PROPS.addAll(OptionsPnl.PROPS);
        PROPS.add(IFC_GROUPING);
    }

    private final OptionsPnl d_options = new OptionsPnl();
    /**
     * Nested panel that owns the grouping combo and reads and writes IFC_GROUPING.
     */
    private final ObjectsPnl d_objects = new ObjectsPnl();

    public IfcPropEditor() {
        super();

        final GridBagHelper hlp = new GridBagHelper(this);
        hlp.addRow(d_options, 0, 1.0);
        hlp.addTitle(Intl.intl("Objects"));
        hlp.addIdentRow(d_objects, 0, 1.0);
        hlp.finalizeRows();
    }

    @Override
    public void init(IPropertySet properties) {
        // Each sub-panel reads only its own keys, so the order only decides which panel is filled
        // first.
        d_options.init(properties);
        d_objects.init(properties);
    }

    @Override
    public IPropertySet commit(IPropertySet properties) {
        d_options.commit(properties);
        // Both panels write into the same instance, which is then returned.
        d_objects.commit(properties);
        return properties;
    }

    @Override
    public guiPanel getEditorPanel() { return this; }

    /**
     * Small editor for one setting: a combo box bound to IFC_GROUPING.
     */
    static class ObjectsPnl extends guiPanel implements IEditor<IPropertySet> {
        private static final long serialVersionUID = -346394712777796963L;

        /**
         * Each entry pairs an enum value with a translated label and tooltip. SPATIAL is listed
         * first, TYPE second.
         */
        private final guiComboBox<IfcGrouping> d_grouping = guiUtil.newCombo(IfcGrouping.SPATIAL, Intl.intl("Spatial"), Intl.intl("Groups objects by their spatial structure. For example, Building->Floor 1->Slab 1"),
                IfcGrouping.TYPE, Intl.intl("By Type"), Intl.intl("Groups objects by their type. For example, Wall -> {Wall 1, Wall 2}"));

        public ObjectsPnl() {
            super();

            final GridBagHelper hlp = new GridBagHelper(this);
            hlp.addRow(Intl.intl("Object Grouping:"), d_grouping, 0);
            hlp.finalizeRows();
        }

        @Override
        public void init(IPropertySet properties) {
            // Selects whichever enum value the set holds, the default SPATIAL if none.
            d_grouping.setSelectedItem(properties.get(IFC_GROUPING));
        }

        @Override
        public IPropertySet commit(IPropertySet properties) {
            // Only IfcGrouping values are ever added to the combo.
            properties.set(IFC_GROUPING, d_grouping.getSelectedItem());
            // Returns the set that was just written to.
            return properties;
        }

        @Override
        public guiPanel getEditorPanel() { return this; }
    }
}

/*
 * Lets one option bit choose between two alternative sets of channel editors. Each set is laid out
 * on its own card of a card panel, and a combo box holding the two option names switches the
 * visible card. load sets the combo from the bit and loads both sets. save lets only the set whose
 * entry is selected write to the material, then sets or clears the bit. add places the labelled
 * combo above the card panel.
 */
package melvotra.scene3d.gui.materialdlg;

import java.awt.CardLayout;
import java.awt.GridBagLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.List;

import javax.swing.JLabel;

import melvotra.gui.Comm;
import melvotra.gui.GridBagHelper;
import melvotra.gui.GridBagUtil;
import melvotra.gui.guiComboBox;
import melvotra.gui.guiPanel;
import melvotra.scene3d.geom.IAdvancedMaterial;
import melvotra.scene3d.geom.IMatAttrs;
import melvotra.scene3d.geom.MatAttrs;

    public class AMaterialDialog$EditorPnl$SwapChannelProps implements AMaterialDialog$EditorPnl$IChannelProps
    {
        private final int optflag;
        private final String name;
        private final List<AMaterialDialog$EditorPnl$IChannelProps> option1;
        private final List<AMaterialDialog$EditorPnl$IChannelProps> option2;
        final guiComboBox<String> combo;
        /**
         * Reports combo changes to the owner; it is added only in load, so changes made before the
         * first load are not reported.
         */
        private final ItemListener comboModifedListener;
        final CardLayout cardLayout = new CardLayout();
        final guiPanel cardPanel;

        public AMaterialDialog$EditorPnl$SwapChannelProps(Comm owner, int optflag, String copy1Name, List<AMaterialDialog$EditorPnl$IChannelProps> copy1
            , String option1Name, List<AMaterialDialog$EditorPnl$IChannelProps> copy2, String option2Name)
        {
            this.optflag = optflag;
            this.name = copy1Name;
            this.option1 = copy1;
            this.option2 = copy2;
            guiPanel copy1Panel = new guiPanel(new GridBagLayout());
            guiPanel copy2Panel = new guiPanel(new GridBagLayout());
            this.cardPanel = new guiPanel(this.cardLayout);
            this.cardPanel.add(copy1Panel, option1Name);
            this.cardPanel.add(copy2Panel, option2Name);
            GridBagHelper helper1 = new GridBagHelper(copy1Panel);
            GridBagHelper helper2 = new GridBagHelper(copy2Panel);

            // Each set gets its own helper and panel, and vertical glue after it.
            for(AMaterialDialog$EditorPnl$IChannelProps channelProps : copy1)
            {
                channelProps.add(helper1);
            }

            GridBagUtil.addVerticalGlue(helper1.getPanel());

            for(AMaterialDialog$EditorPnl$IChannelProps channelProps : copy2)
            {
                channelProps.add(helper2);
            }

            GridBagUtil.addVerticalGlue(helper2.getPanel());
            // The first card is shown to match the combo's initial first entry.
            this.cardLayout.show(this.cardPanel, option1Name);
            String[] items = new String[]{option1Name, option2Name};
            this.combo = new guiComboBox<>(items);
            // Switches cards by comparing the selected item with the two names; if both names were
            // equal, the first card would always win.
            this.combo.addItemListener(new ItemListener() {
                @Override
                public void itemStateChanged(ItemEvent event) {
                    if(AMaterialDialog$EditorPnl$SwapChannelProps.this.combo.getSelectedItem().equals(option1Name))
                    {
                        AMaterialDialog$EditorPnl$SwapChannelProps.this.cardLayout.show(AMaterialDialog$EditorPnl$SwapChannelProps.this.cardPanel, option1Name);
                    }

                    else if(AMaterialDialog$EditorPnl$SwapChannelProps.this.combo.getSelectedItem().equals(option2Name))
                    {
                        AMaterialDialog$EditorPnl$SwapChannelProps.this.cardLayout.show(AMaterialDialog$EditorPnl$SwapChannelProps.this.cardPanel, option2Name);
                    }
                }
            });
            this.comboModifedListener = new ItemListener() {
                @Override
                public void itemStateChanged(ItemEvent event) {
                    // Runs for the deselected and for the selected item alike, so the owner is
                    // called for each event of a change.
                    owner.touch(event);
                }
            };
        }

        @Override
        public void load(IAdvancedMaterial mat)
        {
            IMatAttrs attrs = mat.getAttributes();
            // The listener is detached while the index is set from the bit, so loading does not
            // report a change; on the first call it has not been added yet.
            this.combo.removeItemListener(this.comboModifedListener);

            if((attrs.getOptions() & this.optflag) == 0)
            {
                // Index 0 stands for the bit clear and index 1 for the bit set; save uses the same
                // mapping.
                this.combo.setSelectedIndex(0);
            }

            else
            {
                this.combo.setSelectedIndex(1);
            }

            this.combo.addItemListener(this.comboModifedListener);

            // Both sets are loaded so either card shows current values if the user switches later.
            for(AMaterialDialog$EditorPnl$IChannelProps channelProps : this.option1)
            {
                channelProps.load(mat);
            }

            for(AMaterialDialog$EditorPnl$IChannelProps channelProps : this.option2)
            {
                channelProps.load(mat);
            }
        }

        @Override
        public void save(IAdvancedMaterial mat)
        {
            if(this.combo.getSelectedIndex() == 0)
            {
                for(AMaterialDialog$EditorPnl$IChannelProps channelProps : this.option1)
                {
                    channelProps.save(mat);
                }

                // The attributes are re-read after the editors have saved, because each of them
                // replaces the material's attributes; reading them earlier would drop those
                // changes.
                MatAttrs attrs = (MatAttrs) mat.getAttributes();
                int options = attrs.getOptions();
                mat.setAttributes(attrs.apply(IMatAttrs.OPTIONS, Integer.valueOf(options & ~this.optflag)));
            }

            else
            {
                for(AMaterialDialog$EditorPnl$IChannelProps channelProps : this.option2)
                {
                    channelProps.save(mat);
                }

                MatAttrs attrs = (MatAttrs) mat.getAttributes();
                int options = attrs.getOptions();
                mat.setAttributes(attrs.apply(IMatAttrs.OPTIONS, Integer.valueOf(options | this.optflag)));
            }
        }

        @Override
        public void add(GridBagHelper p)
        {
            JLabel comboLabel = new JLabel(name);
            // The label shows the first set's name, which the constructor also takes as the first
            // combo item.
            p.addRow(comboLabel, combo, 0, 1.0);
            p.indent();
            p.addRow(this.cardPanel, 0, 1.0);
            p.unindent();
        }
    }

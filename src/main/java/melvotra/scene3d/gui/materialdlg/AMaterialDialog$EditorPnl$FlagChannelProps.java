/*
 * Edits one bit of a material's option mask with a checkbox: load ticks the box when the bit is
 * set, save sets or clears only that bit and keeps the rest, and add puts the box on an indented
 * row.
 */
package melvotra.scene3d.gui.materialdlg;

import melvotra.gui.Comm;
import melvotra.gui.GridBagHelper;
import melvotra.gui.guiCheckBox;
import melvotra.scene3d.geom.IAdvancedMaterial;
import melvotra.scene3d.geom.IMatAttrs;
import melvotra.scene3d.geom.MatAttrs;

    public class AMaterialDialog$EditorPnl$FlagChannelProps implements AMaterialDialog$EditorPnl$IChannelProps
    {
        private final int optflag;
        public final guiCheckBox valueFld;

        public AMaterialDialog$EditorPnl$FlagChannelProps(Comm owner, int optflag, String title)
        {
            this.optflag = optflag;
            this.valueFld = new guiCheckBox(title);
            this.valueFld.addActionListener(owner);
        }

        @Override
        public void load(IAdvancedMaterial mat)
        {
            if(mat == null)
            {
                this.valueFld.setSelected(false);
            }

            else
            {
                // With options 0b0110 the AND gives 0b0010 for optflag 0b0010, so the box is
                // ticked, and 0 for optflag 0b0001, so it is cleared.
                boolean selected = (mat.getAttributes().getOptions() & this.optflag) != 0;
                this.valueFld.setSelected(selected);
            }
        }

        @Override
        public void save(IAdvancedMaterial mat)
        {
            // For example, options 0b0101 with optflag 0b0010 become 0b0111 when ticked and stay
            // 0b0101 when not.
            MatAttrs attrs = (MatAttrs) mat.getAttributes();
            int options = attrs.getOptions();

            if(this.valueFld.isSelected())
            {
                mat.setAttributes(attrs.apply(IMatAttrs.OPTIONS, Integer.valueOf(options | this.optflag)));
            }

            else
            {
                mat.setAttributes(attrs.apply(IMatAttrs.OPTIONS, Integer.valueOf(options & ~this.optflag)));
            }
        }

        @Override
        public void add(GridBagHelper p)
        {
            p.indent();
            p.addRow(this.valueFld, 0);
            p.unindent();
        }
    }

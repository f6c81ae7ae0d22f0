/*
 * Edits one texture-only material channel: a None radio or a texture image, plus a
 * colour-component combo that is visible only when IMatAttrs has a component property for the
 * channel. The constructor wires the radios, the image button and the combo to the owner, and
 * falls back to None when choosing an image from the radio is cancelled. load and save move the
 * texture and its component between the controls and the material's attributes, and add lays them
 * out under a title.
 */
package melvotra.scene3d.gui.materialdlg;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;

import melvotra.Intl;
import melvotra.gui.Comm;
import melvotra.gui.GridBagHelper;
import melvotra.gui.ImageBtn;
import melvotra.gui.LinkStatus;
import melvotra.gui.TitleSeparator;
import melvotra.gui.guiButtonGroup;
import melvotra.gui.guiComboBox;
import melvotra.gui.guiRadioButton;
import melvotra.scene3d.geom.IAdvancedMaterial;
import melvotra.scene3d.geom.IMatAttrs;
import melvotra.scene3d.geom.MatAttrs;
import melvotra.scene3d.geom.MatChannel;
import melvotra.scene3d.geom.Texture;
import melvotra.util.TriFunction;

    public class AMaterialDialog$EditorPnl$TextureChannelProps implements AMaterialDialog$EditorPnl$IChannelProps
    {
        public final MatChannel channel;
        public final String name;
        public final String tooltip;
        public final boolean extend;
        public final ImageBtn texButton = AMaterialDialog.cinit(new ImageBtn());
        public final guiComboBox<IMatAttrs.Component> texComp;

        final guiRadioButton noneRB = new guiRadioButton(Intl.intl("None"));
        final guiRadioButton imgRB = new guiRadioButton(Intl.intl("Texture Image:"));

        public AMaterialDialog$EditorPnl$TextureChannelProps(Comm owner, TriFunction<ImageBtn, String, Boolean, Boolean> chooseImage
            , MatChannel channel, String name, String tooltip, boolean extend)
        {
            this.channel = channel;
            this.name = name;
            this.tooltip = tooltip;
            this.extend = extend;
            this.texComp = AMaterialDialog.cinit(AMaterialDialog$EditorPnl.newCompCB());
            // Only visibility depends on the channel; save still writes the combo's selection.
            this.texComp.setVisible(IMatAttrs.getCompProp(channel) != null);
            this.noneRB.addActionListener(owner);
            this.imgRB.addActionListener(owner);
            this.imgRB.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent event) {
                    // The radio passes false to the chooser; on false the group goes back to None.
                    if(!chooseImage.apply(AMaterialDialog$EditorPnl$TextureChannelProps.this.texButton, name, false))
                    {
                        AMaterialDialog$EditorPnl$TextureChannelProps.this.noneRB.setSelected(true);
                    }
                }
            });
            new guiButtonGroup(this.noneRB, this.imgRB);
            this.texButton.addActionListener(e -> chooseImage.apply(this.texButton, name, true));
            this.texButton.addObserver(owner, false);
            // Only the selected side of a combo change is reported, so each change calls the owner
            // once.
            this.texComp.addItemListener(e -> {
                if(e.getStateChange() == ItemEvent.SELECTED)
                {
                    owner.touch(e);
                }
            });
            LinkStatus.link(this.imgRB, new Component[]{this.texButton, this.texComp});
        }

        @Override
        public void load(IAdvancedMaterial mat)
        {
            // With no material the component combo keeps its current selection.
            if(mat == null)
            {
                this.noneRB.setSelected(true);
                this.texButton.setImage(null);
            }

            else
            {
                final IMatAttrs attrs = mat.getAttributes();
                final Texture tex = attrs.getTexture(this.channel);

                if(tex == null)
                {
                    this.texButton.setImage(null);
                    this.noneRB.setSelected(true);
                    // Without a texture the component resets to R.
                    this.texComp.setSelectedItem(IMatAttrs.Component.R);
                }

                else
                {
                    this.imgRB.setSelected(true);
                    this.texButton.setImage(tex.image);
                    final IMatAttrs.Component texComp = attrs.getTexComp(this.channel);
                    // A null component leaves the combo on its previous selection.
                    if(texComp != null)
                    {
                        this.texComp.setSelectedItem(texComp);
                    }
                }
            }
        }

        @Override
        public void save(IAdvancedMaterial mat)
        {
            MatAttrs attrs = (MatAttrs) mat.getAttributes();
            Texture tex = attrs.getTexture(this.channel);

            // A texture is kept when None is not selected and an image is present, reusing the
            // existing UV set or "uvset".
            if(!this.noneRB.isSelected() && this.texButton.getImage() != null)
            {
                final String uvSet = tex != null ? tex.uvSet : "uvset";
                Texture newTex = Texture.repeated(this.texButton.getImage(), uvSet);
                tex = newTex;
            }

            else
            {
                tex = null;
            }

            if(this.channel != null)
            {
                // The selected component is written even when the texture is null.
                attrs = attrs.applyTexture(this.channel, tex)
                    .applyTexComp(this.channel, this.texComp.getSelectedItem());
            }

            mat.setAttributes(attrs);
        }

        @Override
        public void add(GridBagHelper p)
        {
            TitleSeparator label = new TitleSeparator(this.name);
            label.setToolTipText(this.tooltip);
            p.addFilledRow(label); p.indent();

            // extend gives the None row and the image row a weight of 1.0; otherwise the rows use
            // the forms without it.
            if(this.extend)
            {
                p.addRow(this.noneRB, 0, 1.0);
                p.addRow(this.imgRB, this.texButton, 1.0, this.texComp);
            }

            else
            {
                p.addRow(this.noneRB, 0);
                p.addRow(this.imgRB, this.texButton, this.texComp);
            }

            p.unindent();
        }
    }

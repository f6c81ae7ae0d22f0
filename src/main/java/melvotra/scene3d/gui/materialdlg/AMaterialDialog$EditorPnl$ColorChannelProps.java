/*
 * Edits one colour channel of a material through a group of radio buttons: a plain colour, a
 * texture image and, where IMatAttrs allows it for the channel, taking the values from
 * Diffuse/Albedo or from the object colour. Every button reports to the owner. load chooses a
 * radio and fills the colour and image buttons from the material's attributes. save turns the
 * chosen radio back into texture, colour, redirect and fade settings, and add lays the controls
 * out under a title. The radio state and the two value buttons are the state that load and save
 * share.
 */
package melvotra.scene3d.gui.materialdlg;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ItemEvent;
import java.util.stream.Stream;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;

import melvotra.Intl;
import melvotra.gui.Comm;
import melvotra.gui.GridBagHelper;
import melvotra.gui.ImageBtn;
import melvotra.gui.LinkStatus;
import melvotra.gui.TitleSeparator;
import melvotra.gui.colorscheme.ColorButton;
import melvotra.gui.guiRadioButton;
import melvotra.gui.guiUtil;
import melvotra.scene3d.geom.IAdvancedMaterial;
import melvotra.scene3d.geom.IMatAttrs;
import melvotra.scene3d.geom.MatAttrs;
import melvotra.scene3d.geom.MatChannel;
import melvotra.scene3d.geom.Texture;
import melvotra.util.TriFunction;
import melvotra.util.theUtil;

    public class AMaterialDialog$EditorPnl$ColorChannelProps implements AMaterialDialog$EditorPnl$IChannelProps
    {
        public final MatChannel channel;
        public final String name;
        public final String tooltip;
        public final boolean extend;
        public final ColorButton colorBtn = AMaterialDialog.cinit(new ColorButton(1));
        public final ImageBtn texButton = AMaterialDialog.cinit(new ImageBtn());

        private final guiRadioButton colorRB = new guiRadioButton(Intl.intl("Color:"));
        private final guiRadioButton imgRB = new guiRadioButton(Intl.intl("Texture Image:"));
        /**
         * Null when the channel does not support this source, so each later use checks for null
         * first.
         */
        private final guiRadioButton fromDiffuseRB;
        private final guiRadioButton fromObjRB;

        public AMaterialDialog$EditorPnl$ColorChannelProps(Comm owner, TriFunction<ImageBtn, String, Boolean, Boolean> chooseImage
            , MatChannel channel, String name, String tooltip, boolean extend)
        {
            this.channel = channel;
            this.name = name;
            this.tooltip = tooltip;
            this.extend = extend;

            if(IMatAttrs.canRedirect(channel))
            {
                this.fromDiffuseRB = new guiRadioButton(Intl.intl("From Diffuse/Albedo"));
                this.fromDiffuseRB.setToolTipText(Intl.intl("Takes the properties from the Diffuse/Albedo settings, which may help to improve the brightness of a material."));
            }

            else
            {
                this.fromDiffuseRB = null;
            }

            if(IMatAttrs.isNonMaterialFadeSourceSupported(channel))
            {
                this.fromObjRB = new guiRadioButton(Intl.intl("From Object Color"));
                this.fromObjRB.setToolTipText(Intl.intl("The value is determined by the object color."));
            }

            else
            {
                this.fromObjRB = null;
            }

            // The optional buttons may be null, so they are filtered out before the owner is
            // registered.
            Stream.of(this.colorRB, this.imgRB, this.fromDiffuseRB, this.fromObjRB)
                .filter(x -> x != null)
                .forEach(x -> x.addActionListener(owner))
                ;

            final ButtonGroup group = guiUtil.group(new AbstractButton[]{this.colorRB, this.imgRB, this.fromDiffuseRB, this.fromObjRB});
            // Remembers the last selected non-image button, restored when choosing an image is cancelled
            final AbstractButton[] last = new AbstractButton[]{null};

            theUtil.toStream(group.getElements()).forEach(b ->
                b.addItemListener(e -> {
                    // imgRB is not recorded, so a cancelled image choice can go back to whichever
                    // source was selected before it.
                    if(e.getStateChange() == ItemEvent.SELECTED && b != this.imgRB)
                    {
                        last[0] = b;
                    }
                }));

            this.imgRB.addActionListener(e -> {
                // Choosing from the radio passes false; when the chooser returns false the earlier
                // non-image choice is restored, and if no such choice was ever made imgRB stays
                // selected.
                if(!chooseImage.apply(this.texButton, name, false))
                {
                    if(last[0] != null)
                    {
                        last[0].setSelected(true);
                    }
                }
            });

            this.colorBtn.addObserver(owner);
            // A click on the image button calls the chooser with true, and its result is ignored
            // here.
            this.texButton.addActionListener(e -> chooseImage.apply(this.texButton, name, true));
            this.texButton.addObserver(owner, true);

            LinkStatus.link(this.colorRB, new Component[]{this.colorBtn});
            LinkStatus.link(this.imgRB, new Component[]{this.texButton});
        }

        @Override
        public void load(IAdvancedMaterial mat)
        {
            // With no material the editor resets to a white colour, no image and the colour radio.
            if(mat == null)
            {
                this.colorRB.setSelected(true);
                this.colorBtn.setColor(Color.WHITE);
                this.texButton.setImage(null);

            }

            else if(this.channel != null)
            {
                // With a null channel nothing is loaded and the controls keep their current
                // values.
                final IMatAttrs attrs = mat.getAttributes();
                final Texture tex = attrs.getTexture(this.channel);

                // The colour and the image are both loaded whichever radio ends up selected, so
                // switching radios later still shows the stored values.
                final Color color = attrs.getColor(this.channel);
                this.colorBtn.setColor(color);
                this.texButton.setImage(tex != null ? tex.image : null);

                // Order of precedence is redirect, then texture, then object colour, then plain
                // colour; a channel redirected to DIFFUSE that also has a texture shows From
                // Diffuse.
                if(this.fromDiffuseRB != null && attrs.getRedirect(this.channel) == MatChannel.DIFFUSE)
                {
                    fromDiffuseRB.setSelected(true);
                }

                else if(tex != null)
                {
                    this.imgRB.setSelected(true);
                }

                else if(this.fromObjRB != null
                    && attrs.getFadeSource(this.channel) == IMatAttrs.ChannelFadeSrc.FROM_VERT_ATTR
                    && attrs.getFade(this.channel) == 0.0)
                {
                    this.fromObjRB.setSelected(true);
                }

                else
                {
                    this.colorRB.setSelected(true);
                }
            }
        }

        @Override
        public void save(IAdvancedMaterial mat)
        {
            MatAttrs attrs = (MatAttrs) mat.getAttributes();
            Texture tex = attrs.getTexture(this.channel);

            // A texture is kept only when the image radio is selected and an image is present; it
            // reuses the UV set of the existing texture, or "uvset" when there is none.
            if(this.imgRB.isSelected() && this.texButton.getImage() != null)
            {
                final String uvSet = tex != null ? tex.uvSet : "uvset";
                Texture newTex = Texture.repeated(this.texButton.getImage(), uvSet);
                tex = newTex;
            }

            else
            {
                tex = null;
            }

            final Color rgb = this.colorBtn.getColor();
            // Alpha is forced to 255, and the colour is written whichever radio is selected.
            final Color rgba = new Color(rgb.getRed(), rgb.getGreen(), rgb.getBlue(), 255);
            double fade = 1.0;
            IMatAttrs.ChannelFadeSrc src = IMatAttrs.ChannelFadeSrc.FROM_MATERIAL;
            // These defaults (fade 1.0, material source, redirect to the channel itself) apply to
            // the colour and image choices; the two branches below override one of them.
            MatChannel redirect = this.channel;

            if(this.fromDiffuseRB != null && this.fromDiffuseRB.isSelected())
            {
                redirect = MatChannel.DIFFUSE;
            }

            else if(this.fromObjRB != null && this.fromObjRB.isSelected())
            {
                fade = 0.0;
                src = IMatAttrs.ChannelFadeSrc.FROM_VERT_ATTR;
            }

            // With a null channel the attributes are written back unchanged.
            if(this.channel != null)
            {
                attrs = attrs.applyTexture(this.channel, tex)
                        .applyColor(this.channel, rgba)
                        .applyRedirect(this.channel, redirect)
                        .applyFade(this.channel, fade)
                        .applyFadeSrc(this.channel, src);
            }

            mat.setAttributes(attrs);
        }

        @Override
        public void add(GridBagHelper p)
        {
            TitleSeparator label = new TitleSeparator(this.name);
            label.setToolTipText(this.tooltip);
            p.addFilledRow(label);
            p.indent();

            // extend lets the colour and image buttons take extra width through weight 1.0;
            // otherwise the weight is 0.0.
            final double weight = this.extend ? 1.0 : 0.0;

            if(this.fromDiffuseRB != null)
            {
                p.addRow(this.fromDiffuseRB, 0);
            }

            if(this.fromObjRB != null)
            {
                p.addRow(this.fromObjRB, 0);
            }

            p.addRow(this.colorRB, this.colorBtn, 0, weight);
            p.addRow(this.imgRB, this.texButton, 0, weight);
            p.unindent();
        }
    }

/*
 * Edits one material channel whose setting is either a plain number or a texture image, picked by
 * a pair of radio buttons. The constructor builds a unit-aware value field, a texture button and a
 * colour-component combo, and registers the shared Comm so every switch, commit or new image
 * notifies the editor. load copies a material's texture, value and component into the controls.
 * save writes them back into the material's attributes. add lays the controls out under a titled
 * separator.
 */
package melvotra.scene3d.gui.materialdlg;

import java.awt.Dimension;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import org.jscience.physics.units.Unit;

import melvotra.Intl;
import melvotra.gui.Comm;
import melvotra.gui.GridBagHelper;
import melvotra.gui.ImageBtn;
import melvotra.gui.LinkStatus;
import melvotra.gui.TitleSeparator;
import melvotra.gui.ValueField;
import melvotra.gui.ValueFields;
import melvotra.gui.guiButtonGroup;
import melvotra.gui.guiComboBox;
import melvotra.gui.guiRadioButton;
import melvotra.scene3d.geom.IAdvancedMaterial;
import melvotra.scene3d.geom.IMatAttrs;
import melvotra.scene3d.geom.MatAttrs;
import melvotra.scene3d.geom.MatChannel;
import melvotra.scene3d.geom.Texture;
import melvotra.units.IUnitSrc;
import melvotra.units.UnitDouble;
import melvotra.util.DoubleVR;
import melvotra.util.TriFunction;
import melvotra.util.ValueRange;

public class AMaterialDialog$EditorPnl$ValueChannelProps
	implements
		AMaterialDialog$EditorPnl$IChannelProps {
	public final MatChannel channel;
	public final String name, tooltip;
	public final boolean extend;
	/**
	 * Clicking this button always calls the chooser with forceNew true, so a new image is picked
	 * even when one is already shown.
	 */
	public final ImageBtn texButton = AMaterialDialog.cinit(new ImageBtn());
	/**
	 * Selects which colour component of the texture supplies the value; it is hidden for channels
	 * that have no component property.
	 */
	public final guiComboBox<IMatAttrs.Component> texComp;
	public final ValueField<UnitDouble> valueFld;
	/**
	 * Shown when no material is loaded, or when the channel uses a texture instead of a value.
	 */
	private final UnitDouble d_defValue;
	/**
	 * The unit the material stores the value in; on save the field's value is converted back to
	 * this unit.
	 */
	private final Unit d_nativeUnit;
	/**
	 * Grouped below, so only one of the two can be selected at a time.
	 */
	final guiRadioButton imgRB = new guiRadioButton(
		Intl.intl("Texture Image:")
	), valueRB = new guiRadioButton(Intl.intl("Value:"));

	public AMaterialDialog$EditorPnl$ValueChannelProps(
		Comm comm,
		TriFunction<ImageBtn, String, Boolean, Boolean> imgChooser,
		MatChannel channel,
		String name,
		String tooltip,
		boolean extend,
		IUnitSrc uSrc,
		double defValue,
		ValueRange<Double> range,
		Unit nativeUnit
	) {
		this.channel = channel;
		this.name = name;
		this.tooltip = tooltip;
		this.extend = extend;
		// range is cast, so callers must pass a DoubleVR or construction throws
		// ClassCastException.
		this.valueFld = AMaterialDialog.cinit(ValueFields
			.udFld(
				defValue, (DoubleVR) range, nativeUnit,
				uSrc
			));
		this.texComp = AMaterialDialog.cinit(AMaterialDialog$EditorPnl.newCompCB());
		this.texComp.setVisible(IMatAttrs.getCompProp(channel) != null);
		this.d_nativeUnit = nativeUnit;
		d_defValue = new UnitDouble(defValue, nativeUnit);
		// Comm listens to both radio buttons, so switching mode triggers a preview update.
		this.valueRB.addActionListener(comm);
		imgRB.addActionListener(comm);
		// Selecting the image mode calls the chooser with forceNew false; with the editor panel's
		// chooser, that opens a dialog only when the button has no image yet.
		imgRB
			.addActionListener(
				new AbstractAction() {
					private static final long serialVersionUID = 1L;

					@Override
					@SuppressWarnings("synthetic-access")
					public void actionPerformed(ActionEvent e) {
						imgChooser
							.apply(
								texButton, name, false
							);
					}
				}
			);
		new guiButtonGroup(valueRB, imgRB);
		this.valueFld.addValueCommitListener(comm);
		texButton
			.addActionListener(
				e -> imgChooser
					.apply(texButton, name, true)
			);
		texButton.addObserver(comm, false);
		LinkStatus.link(valueRB, valueFld);
		LinkStatus.link(imgRB, texButton, texComp);
		// let the value field width follow the texture button
		valueFld
			.setPreferredSize(
				new Dimension(
					texButton.getPreferredSize().width,
					valueFld.getPreferredSize().height
				)
			);
	}

	@Override
	public void load(final IAdvancedMaterial material) {
		// With no material, the controls fall back to their defaults, and the radio selection is
		// left as it was.
		if (material == null) {
			valueFld.setValue(d_defValue);
			texButton.setImage(null);
			texComp.setSelectedItem(IMatAttrs.Component.R);
			return;
		}
		if (channel != null) {
			final IMatAttrs attrs = material.getAttributes();
			final Texture tex = attrs.getTexture(channel);
			final double value = attrs.getValue(channel);
			// With no texture the stored value is shown in value mode; with a texture, image mode
			// is selected and the value field resets to the default.
			if (tex == null) {
				valueRB.setSelected(true);
				valueFld.setValue(
					new UnitDouble(value, d_nativeUnit)
				);
				texButton.setImage(null);
			}
			else {
				imgRB.setSelected(true);
				valueFld.setValue(d_defValue);
				texButton.setImage(tex.image);
			}
			// When the attributes give no component, the previous combo selection stays.
			if (attrs.getTexComp(channel) != null) {
				texComp.setSelectedItem(attrs.getTexComp(channel));
			}
		}
	}

	@Override
	public void save(IAdvancedMaterial material) {
		// The cast requires MatAttrs attributes; the editor panel enables itself only for such
		// materials.
		MatAttrs attrs = (MatAttrs) material.getAttributes();
		final Texture oldTex = attrs.getTexture(channel);
		Texture tex = null;
		// A texture is built only in image mode with an image set; otherwise tex stays null, and
		// null is passed to applyTexture.
		if ((imgRB.isSelected() && (texButton.getImage() != null))) {
			// Reuses the old texture's uvSet, so replacing the image keeps its mapping; new
			// textures get "uvset".
			final String uvSet = (oldTex != null) ? oldTex.uvSet : "uvset";
			tex = Texture.repeated(texButton.getImage(), uvSet);
		}
		// The value is saved even in image mode, converted to the native unit; opacity, for
		// example, is stored in Unit.ONE within 0..1.
		final UnitDouble value = valueFld.getValue();
		if (channel != null) {
			// Each apply call returns an attributes object that is reassigned, and the final one
			// is stored with setAttributes.
			attrs = attrs.applyTexture(
				channel, tex
			)
				.applyTexComp(channel, texComp.getSelectedItem())
				.applyValue(
					channel,
					value.getValue(d_nativeUnit)
				);
		}
		material.setAttributes(attrs);
	}

	@Override
	public void add(GridBagHelper gbh) {
		TitleSeparator sep = new TitleSeparator(name);
		sep.setToolTipText(tooltip);
		gbh.addFilledRow(sep);
		gbh.indent();
		// With extend, both rows get an extra weight of 1.0.
		if (extend) {
			gbh.addRow(valueRB, valueFld, 0, 1.0);
			gbh.addRow(imgRB, texButton, 1.0, texComp);
		}
		else {
			gbh.addRow(valueRB, valueFld, 0);
			gbh.addRow(imgRB, texButton, texComp);
		}
		gbh.unindent();
	}
}

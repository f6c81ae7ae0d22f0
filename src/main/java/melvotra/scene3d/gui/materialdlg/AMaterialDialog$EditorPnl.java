/*
 * A panel that edits one material: its name, texture width and height, diffuse and opacity
 * channels, masking mode, and a button for the advanced materials dialog, with image and tiled
 * previews. init clones the source into d_previewObj and loads the controls from it. Every Comm
 * notification reaches update, which writes the controls into that clone and repaints the
 * previews. commit with temp false hands the clone's size and attributes to the parent dialog. A
 * one-permit semaphore makes update ignore notifications fired while init loads the controls.
 */
package melvotra.scene3d.gui.materialdlg;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Window;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.Semaphore;
import java.util.function.Function;

import javax.swing.JButton;
import javax.swing.JTabbedPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import org.jscience.physics.units.SI;
import org.jscience.physics.units.Unit;

import melvotra.Intl;
import melvotra.gui.GridBagHelper;
import melvotra.gui.ImageBtn;
import melvotra.gui.TitleSeparator;
import melvotra.gui.ValueField;
import melvotra.gui.ValueFields;
import melvotra.gui.guiComboBox;
import melvotra.gui.guiDialog;
import melvotra.gui.guiLabel;
import melvotra.gui.guiPanel;
import melvotra.gui.guiUtil;
import melvotra.scene3d.geom.IAdvancedMaterial;
import melvotra.scene3d.geom.IMatAttrs;
import melvotra.scene3d.geom.MatAttrs;
import melvotra.scene3d.geom.MatChannel;
import melvotra.units.UnitDouble;
import melvotra.util.DoubleVR;

public class AMaterialDialog$EditorPnl extends guiPanel
	implements
		Observer {
	private static final long serialVersionUID = 1L;
	/**
	 * Supplies the length and percentage units, the image chooser listener and the final material
	 * commit.
	 */
	private final AMaterialDialog d_parentdlg;
	private final JButton d_advMatBtn;
	private final ValueField<UnitDouble> d_wid, d_ht;
	private final guiLabel d_title;
	private final AMaterialDialog$ImagePanel d_preview;
	private final TiledPanel d_tiled;
	private final AMaterialDialog$EditorPnl$ColorChannelProps diffuseProps;
	private final AMaterialDialog$EditorPnl$ValueChannelProps opacityProps;
	private final guiComboBox<IMatAttrs.Masking> masking;
	/**
	 * A clone of the material being edited; control changes go into it, and the source material is
	 * not touched here.
	 */
	protected IAdvancedMaterial d_previewObj;

	/**
	 * One permit; while init holds it, the control changes it makes fire update, which fails
	 * tryAcquire and returns.
	 */
	private final Semaphore d_lock = new Semaphore(1);

	public AMaterialDialog$EditorPnl(AMaterialDialog parentdlg) {
		super();
		d_parentdlg = parentdlg;
		this.d_preview = new AMaterialDialog$ImagePanel(MatChannel.DIFFUSE);
		d_preview.setPreferredSize(new Dimension(400, 300));
		this.d_tiled = new TiledPanel(MatChannel.DIFFUSE);
		d_tiled.setPreferredSize(new Dimension(400, 300));

		d_title = new guiLabel();
		d_title.setFont(
			new Font("Sans Serif", Font.BOLD, 11)
		);

		guiLabel l1 = new guiLabel(Intl.intl("Texture Width:"));
		// Width and height are entered in the parent dialog's length unit.
		d_wid = AMaterialDialog.cinit(ValueFields.udFld(d_parentdlg.getLengthUnit()));

		guiLabel l2 = new guiLabel(Intl.intl("Texture Height:"));
		d_ht = AMaterialDialog.cinit(ValueFields.udFld(d_parentdlg.getLengthUnit()));

		d_advMatBtn = new JButton(Intl.intl("Advanced Materials..."));
		d_advMatBtn
			.addActionListener(
				e -> {
					final Window parent = SwingUtilities
						.getWindowAncestor(
							(Component) e.getSource()
						);
					// Attributes are captured before the dialog, which edits d_previewObj
					// directly, so they can be compared afterwards.
					IMatAttrs oldAttrs = d_previewObj
						.getAttributes();
					final AdvancedMaterialsDlg dlg = new AdvancedMaterialsDlg(
						parent, this::chooseImage, d_previewObj
					);
					if (dlg.doModal() == guiDialog.OK) {
						final IMatAttrs newAttrs = d_previewObj
							.getAttributes();
						// Marks the material modified only when the lock is free and some
						// attribute differs under IMatAttrs.ALL.
						if (d_lock.tryAcquire()) {
							try {
								if (!newAttrs.compare(
									oldAttrs, IMatAttrs.ALL
								)) {
									setModified(true);
								}
							}
							finally {
								d_lock.release();
							}
						}
					}
				}
			);

		this.diffuseProps = new AMaterialDialog$EditorPnl$ColorChannelProps(
			getComm(), this::chooseImage, MatChannel.DIFFUSE,
			Intl.intl("Diffuse/Albedo"), Intl.intl(
				"Diffuse defines the base color of the material."
			), false
		);

		// Opacity defaults to 1, is limited to 0..1 inclusive, is stored in Unit.ONE and is shown
		// in the parent's percentage unit.
		this.opacityProps = new AMaterialDialog$EditorPnl$ValueChannelProps(
			getComm(), this::chooseImage, MatChannel.OPACITY,
			Intl.intl("Opacity"), Intl.intl(
				"Opacity defines how transparent the material is."
			), false, d_parentdlg.getPercentageUnit(), 1.,
			DoubleVR.between(0., 1., true, true), Unit.ONE
		);

		guiLabel wl = guiUtil.lbl(
			Intl.intl("Masking:"),
			"<html>"
				+ Intl.intl(
					"Whether to enable masking for the material. If enabled, opacity values &ge; .5 will<br>be treated as if they are 1.0, and values &lt; .5 are not drawn. Masking can help<br>improve the appearance of some materials used for foliage, text, billboarding, etc."
				)
		);
		masking = guiUtil
			.newCombo(
				IMatAttrs.Masking.AUTO, Intl.intl("Automatic"),
				"<html>"
					+ Intl.intl(
						"Masking will be determined automatically. In this case, masking will be enabled if<br>the opacity contains both opaque and transparent values."
					),
				IMatAttrs.Masking.MASKED, Intl.intl("Enabled"),
				Intl.intl(
					"Masking is enabled for the material."
				),
				IMatAttrs.Masking.UNMASKED, Intl.intl("Disabled"),
				Intl.intl(
					"Masking is disabled."
				)
			);

		// Gives both opacity controls the masking combo's width and the colour button's height, so
		// the rows line up.
		opacityProps.valueFld
			.setPreferredSize(
				new Dimension(
					masking.getPreferredSize().width,
					diffuseProps.colorBtn.getPreferredSize().height
				)
			);
		opacityProps.texButton
			.setPreferredSize(
				new Dimension(
					masking.getPreferredSize().width,
					diffuseProps.colorBtn.getPreferredSize().height
				)
			);

		JTabbedPane imgTabs = new JTabbedPane();
		imgTabs.setTabPlacement(SwingConstants.BOTTOM);
		imgTabs.add(Intl.intl("Image"), d_preview);
		imgTabs.add(Intl.intl("Tiled"), d_tiled);

		GridBagHelper gbh = new GridBagHelper(this, true);
		gbh.addRow(Intl.intl("Name:"), d_title, 0);
		gbh.addRow(l1, d_wid, 0);
		gbh.addRow(l2, d_ht, 0);

		diffuseProps.add(gbh);
		opacityProps.add(gbh);
		gbh.addIdentRow(wl, masking);
		gbh.addRow(d_advMatBtn, 0, GridBagHelper.Anchor.RIGHT);
		gbh.addFilledRow(
			new TitleSeparator(Intl.intl("Preview"))
		);
		final double[] wts = { 1., 1. };
		final int[] anchors = { 0, 0 };
		gbh.addIdentRow(imgTabs, wts, anchors);
		gbh.finalizeRows();
		// Registers for Comm notifications, so every edit in the controls above leads to update.
		d_comm.addObserver(this);
	}

	/**
	 * With forceNew false and an image already on the button, it returns true without opening a
	 * dialog; otherwise the parent's listener chooses a new image.
	 */
	private boolean chooseImage(
		ImageBtn btn,
		String channel,
		boolean forceNew
	) {
		// used by the advanced materials dialog
		if (forceNew || (btn.getImage() == null)) {
			return d_parentdlg.getImageBtnListener()
				.chooseNewImage(btn, channel);
		}
		return true;
	}

	@Override
	public void
	update(Observable o, Object arg) {
		// Returns silently while init holds the lock; otherwise, if the data validates, it applies
		// the controls to the preview clone and repaints both previews.
		if (!d_lock.tryAcquire()) {
			return;
		}
		try {
			if ((d_previewObj != null)
				&& validateData(false, false)) {
				commit(d_previewObj, true);
				d_preview.repaint();
				d_tiled.repaint();
			}
		}
		finally {
			d_lock.release();
		}
	}

	public void init(final IAdvancedMaterial src) {
		// init must not run re-entrantly; with assertions off, a held lock just makes it return.
		assert d_lock.availablePermits() == 1;
		if (!d_lock.tryAcquire()) {
			return;
		}
		try {
			// Edits go to a clone, so src is left unchanged.
			d_previewObj = (src != null) ? (IAdvancedMaterial) src
				.clone() : null;
			// Enabled only when the attributes are MatAttrs, because the save methods cast to that
			// type.
			setEnabled(
				(src != null)
					&& (src.getAttributes() instanceof MatAttrs)
			);
			if (src != null) {
				String name = src.getName();
				d_title.setText(name);
			}

			diffuseProps.load(src);
			opacityProps.load(src);

			masking.setSelectedItem(
				(src != null)
					? src.getAttributes()
						.get(IMatAttrs.MASKING)
					: IMatAttrs.MASKING.defVal
			);
			// With no source, the title reads "No Material" and both sizes are zero metres.
			if (src == null) {
				d_title.setText(Intl.intl("No Material"));
				d_wid
					.setValue(new UnitDouble(0., SI.METER));
				d_ht.setValue(new UnitDouble(0., SI.METER));
			}
			else {
				d_wid.setValue(src.getWidth());
				d_ht.setValue(src.getHeight());
			}
			this.d_preview.seIAppearance(d_previewObj);
			this.d_tiled.seIAppearance(d_previewObj);

			// Loading the controls is not itself an edit, so the modified flag is cleared.
			setModified(false);
		}
		finally {
			d_lock.release();
		}
	}

	/**
	 * temp true writes the controls into mat. temp false passes the preview clone's size and
	 * attributes to the parent, so the clone must already be current.
	 */
	public void commit(IAdvancedMaterial mat, boolean temp) {
		if (temp) {
			apply(mat);
			return;
		}
		d_parentdlg
			.commitMaterial(
				mat,
				d_previewObj.getWidth(),
				d_previewObj.getHeight(),
				d_previewObj.getAttributes(),
				this
			);
	}

	/**
	 * Order: size, then diffuse and opacity, then masking; each step replaces the attributes, so
	 * masking is applied to the result of the channel saves.
	 */
	protected void apply(IAdvancedMaterial mat) {
		mat
			.setSize(
				d_wid.getValue(),
				d_ht.getValue()
			);

		diffuseProps.save(mat);
		opacityProps.save(mat);

		mat
			.setAttributes(
				((MatAttrs) mat.getAttributes())
					.apply(
						IMatAttrs.MASKING,
						masking.getSelectedItem()
					)
			);
	}

	/**
	 * Builds a combo of the R, G, B and A components with tooltips; descf fills the colour name
	 * into the localized template.
	 */
	static guiComboBox<IMatAttrs.Component> newCompCB(
	) {
		Function<String, String> descf = eng -> String.format(
			Intl.intl(
				"The value is taken from the %s color component of the image."
			),
			eng
		);
		return guiUtil.newCombo(
			IMatAttrs.Component.R, Intl.intl("R"),
			descf.apply(Intl.intl("red")),
			IMatAttrs.Component.G, Intl.intl("G"),
			descf.apply(Intl.intl("green")),
			IMatAttrs.Component.B, Intl.intl("B"),
			descf.apply(Intl.intl("blue")),
			IMatAttrs.Component.A, Intl.intl("A"),
			Intl.intl(
				"The value is taken from the alpha component of the image."
			)
		);
	}

}

/*
 * Edits the material import options held in an IPropertySet: checkboxes for merging identical
 * materials, ignoring transparency color and DirectX normals, plus a workflow combo that switches
 * between per-workflow PBR source panels. The constructor lays out only the rows whose properties
 * appear in the given collection. init copies values from a property set into the widgets, and
 * commit writes them back. Each PbrConversionPnl turns a MaterialPbrConversion into Source rows
 * and back, and each Source maps one target channel to either a constant or an imported channel
 * and component.
 */
package melvotra.cad.in;

import static java.awt.event.ItemEvent.SELECTED;
import static melvotra.Intl.intl;
import static melvotra.cad.in.IGeomImportSession.DIRECTX_NORMALS;
import static melvotra.cad.in.IGeomImportSession.IGNORE_TRANSPARENCY_COLOR;
import static melvotra.cad.in.IGeomImportSession.PBR_CONVERSION;
import static melvotra.cad.in.IGeomImportSession.REPLACE_IDENTICAL_MATERIALS;
import static melvotra.cad.in.MaterialPbrConversion.getDefaultSrcInfo;
import static melvotra.gui.ValueFields.udFld;
import static melvotra.gui.guiUtil.group;
import static melvotra.gui.guiUtil.link;
import static melvotra.gui.guiUtil.newCombo;
import static melvotra.scene3d.geom.IMatAttrs.Component.A;
import static melvotra.scene3d.geom.IMatAttrs.Component.B;
import static melvotra.scene3d.geom.IMatAttrs.Component.G;
import static melvotra.scene3d.geom.IMatAttrs.Component.R;
import static melvotra.scene3d.geom.IMatAttrs.getDoubleProp;
import static melvotra.scene3d.geom.IMatAttrs.isSingleCompChannel;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.BiConsumer;

import org.jscience.physics.units.NonSI;
import org.jscience.physics.units.Unit;

import melvotra.cad.in.MaterialPbrConversion.SrcInfo;
import melvotra.gui.GridBagHelper;
import melvotra.gui.IEditor;
import melvotra.gui.TitleSeparator;
import melvotra.gui.ValueField;
import melvotra.gui.colorscheme.ColorButton;
import melvotra.gui.guiCheckBox;
import melvotra.gui.guiComboBox;
import melvotra.gui.guiLabel;
import melvotra.gui.guiPanel;
import melvotra.gui.guiRadioButton;
import melvotra.scene3d.geom.IMatAttrs;
import melvotra.scene3d.geom.IMatAttrs.Workflow;
import melvotra.scene3d.geom.MatChannel;
import melvotra.units.UnitDouble;
import melvotra.util.DoubleVR;
import melvotra.util.IPropertySet;
import melvotra.util.IPropertySet.Prop;
import melvotra.util.theUtil;

public class MaterialPnl extends guiPanel implements IEditor<IPropertySet>
{
	private static final long serialVersionUID = 766074330327519721L;

	/**
	 * Copied into a HashSet so that contains checks in the constructor, init and commit decide
	 * which rows exist and whether PBR conversion is read and written.
	 */
	private final Set<Prop<?>> d_props;
	private final guiCheckBox  d_replaceIdentMats, d_ignoreTransparencyColor, d_directXNormals;

	private final guiComboBox<Workflow> workflow;
	private final CardLayout            d_workflowLayout;

	/**
	 * Holds one conversion panel per workflow combo item, filled only when PBR_CONVERSION is among
	 * the props; otherwise it stays empty and is never queried.
	 */
	private final Map<Workflow, PbrConversionPnl> d_convPnls;

	public MaterialPnl(Collection<Prop<?>> props)
	{
		d_props = new HashSet<>(props);
		d_replaceIdentMats = new guiCheckBox(intl("Merge identical materials"));
		d_replaceIdentMats.setToolTipText("<html>" +
				intl("Some exporters create many copies of a single material. Selecting<br>" //
						+ "this option allows materials with duplicate properties to be merged back<br>" //
						+ "into one material."));

		d_ignoreTransparencyColor = new guiCheckBox(intl("Ignore transparency color"));
		d_ignoreTransparencyColor.setToolTipText("<html>" +
				intl("Some exporters only write a transparency factor and not a transparency color.<br>" //
						+ "Checking this box ensures that transparency will be read correctly from these<br>" //
						+ "files."));

		d_directXNormals = new guiCheckBox(intl("DirectX normal maps"));
		d_directXNormals.setToolTipText(intl("Whether normal maps are specified using the DirectX convention where +Y is down."));

		guiLabel lW = new guiLabel(intl("Workflow:"));
		lW.setToolTipText("<html>" +
				intl("Some files do not directly support PBR materials, but might encode them using<br>" //
						+ "basic material parameters. Changing the workflow allows batch conversion of<br>" //
						+ "materials from a basic workflow to a PBR workflow."));
		// The SPECULAR item is shown as the as-in-file choice; each group of three arguments is
		// value, label and tooltip.
		workflow = newCombo(Workflow.SPECULAR, intl("As defined in file"), intl("Imports materials as they were defined in the file. Note that many files do not directly support PBR materials."),

				Workflow.METALLIC, intl("Metallic (PBR)"), intl("Forces all materials to use a metallic workflow."),
				Workflow.SPECULAR_PBR, intl("Specular (PBR)"), intl("Forces all materials to use a specular workflow."));
		d_workflowLayout = new CardLayout();
		d_convPnls = new LinkedHashMap<>();

		GridBagHelper h = new GridBagHelper(this);

		// All three checkboxes are always constructed but are placed in the layout only when their
		// property is offered.
		if (d_props.contains(REPLACE_IDENTICAL_MATERIALS)) h.addRow(d_replaceIdentMats, 0);
		if (d_props.contains(IGNORE_TRANSPARENCY_COLOR)) h.addFilledRow(d_ignoreTransparencyColor);
		if (d_props.contains(DIRECTX_NORMALS)) h.addFilledRow(d_directXNormals);

		if (d_props.contains(PBR_CONVERSION))
		{
			guiPanel pnlCnv = new guiPanel(d_workflowLayout);
			// Each card is registered under the workflow's enum name, which is the key the item
			// listener uses to show it.
			for (Workflow enu : workflow.getAllItems())
			{
				PbrConversionPnl pnl = new PbrConversionPnl(enu);
				d_convPnls.put(enu, pnl);
				pnlCnv.add(pnl, enu.name());
			}

			workflow.addItemListener(evt -> {
				// A change of combo item also fires a DESELECTED event; only the SELECTED one
				// switches the card.
				if (evt.getStateChange() != SELECTED) return;
				d_workflowLayout.show(pnlCnv, workflow.getSelectedItem().name());
			});

			h.addRow(lW, workflow, 0);
			h.addFilledRow(pnlCnv);
		}

		h.finalizeRows();
	}

	@Override
	public void init(IPropertySet v)
	{
		// The checkboxes are read from v regardless of which rows are shown.
		d_replaceIdentMats.setSelected(v.get(REPLACE_IDENTICAL_MATERIALS));
		d_ignoreTransparencyColor.setSelected(v.get(IGNORE_TRANSPARENCY_COLOR));
		d_directXNormals.setSelected(v.get(DIRECTX_NORMALS));

		if (d_props.contains(PBR_CONVERSION))
		{
			MaterialPbrConversion cnv = v.get(PBR_CONVERSION);
			// When the selection changes, this fires the item listener, which brings that
			// workflow's card to the front before it is loaded.
			workflow.setSelectedItem(cnv.workflow);

			// Only the panel for the stored workflow is loaded; the others keep their constructor
			// defaults.
			PbrConversionPnl pnl = d_convPnls.get(cnv.workflow);
			pnl.load(cnv);
		}
	}

	@Override
	public IPropertySet commit(IPropertySet v)
	{
		v.set(REPLACE_IDENTICAL_MATERIALS, d_replaceIdentMats.isSelected());
		v.set(IGNORE_TRANSPARENCY_COLOR, d_ignoreTransparencyColor.isSelected());
		v.set(DIRECTX_NORMALS, d_directXNormals.isSelected());

		if (d_props.contains(PBR_CONVERSION))
		{
			// Only the selected workflow's panel is saved, so values left on other cards are not
			// written.
			Workflow          enu = this.workflow.getSelectedItem();
			PbrConversionPnl  pnl = d_convPnls.get(enu);
			MaterialPbrConversion cnv = pnl.save();
			v.set(PBR_CONVERSION, cnv);
		}

		return v;
	}

	@Override
	public guiPanel getEditorPanel()
	{
		return this;
	}

	/**
	 * Edits one MaterialPbrConversion for a fixed workflow, holding a Source for each PBR target
	 * channel and choosing which rows to lay out.
	 */
	static class PbrConversionPnl extends guiPanel
	{
		private static final long serialVersionUID = 1L;

		public final Workflow workflow;
		/**
		 * All five sources are built for every workflow, so load and save can reference them
		 * without null checks even when their rows are not laid out.
		 */
		public final Source metallic, specular,
				roughness, glossiness, ao;
		public final guiCheckBox invertAo;

		public PbrConversionPnl(Workflow wrk)
		{
			workflow = wrk;
			metallic = new Source(MatChannel.METALLIC, intl("Metallic:"), false);
			specular = new Source(MatChannel.SPECULAR, intl("Specular:"), false);
			roughness = new Source(MatChannel.ROUGHNESS, intl("Roughness:"), true);
			glossiness = new Source(MatChannel.GLOSSINESS, intl("Glossiness:"), true);
			ao = new Source(MatChannel.AMBIENT_OCCLUSION, intl("Ambient Occlusion:"), false);
			invertAo = new guiCheckBox(intl("Invert Ambient Occlusion"));

			// The as-in-file workflow gets an empty card with no layout and no listeners.
			if (Workflow.SPECULAR == wrk) return;

			GridBagHelper h = new GridBagHelper(this);
			TitleSeparator title = h.addTitle(intl("PBR sources"));
			title.setToolTipText("<html>" +
			                     intl("Sets the source for each PBR material property. Any source that is<br>" //
			                        + "specified for a PBR property will not be used for its original purpose."));
			h.indent();
			// Only metallic or specular is laid out, matching the workflow; SPECULAR cannot get
			// here because of the return above.
			switch (wrk)
			{
				case SPECULAR:
					assert false;
					break;
				case METALLIC:
					metallic.add(h);
					break;

				case SPECULAR_PBR:
					specular.add(h);
					break;
			}
			roughness.add(h);
			glossiness.add(h);
			ao.add(h);
			h.addIdentRow(invertAo, 0);
			h.finalizeRows();

			// Roughness and glossiness are the alternative sources built with radio buttons.
			// Grouping makes the choice exclusive, and it defaults to roughness until load sets it
			// from the options.
			group(roughness.radioBtn, glossiness.radioBtn);
			roughness.radioBtn.setSelected(true);

			// Reapplies row visibility and enables the invert checkbox only while ambient
			// occlusion is taken from an imported channel rather than a constant.
			Runnable refreshVis = () -> {
				boolean vis = Workflow.SPECULAR != wrk;
				boolean metal = (Workflow.METALLIC == wrk);
				metallic.updateVisibility(vis && metal);
				specular.updateVisibility(vis && !metal);
				roughness.updateVisibility(vis);
				glossiness.updateVisibility(vis);
				ao.updateVisibility(vis);
				invertAo.setVisible(vis);
				invertAo.setEnabled(ao.srcChnl.getSelectedItem().isPresent());
				title.setVisible(vis);
			};
			ItemListener onRefresh = e -> {
				if (e.getStateChange() != SELECTED) return;
				refreshVis.run();
			};

			// Runs on these source changes so the invert checkbox stays in step; the final call
			// sets the initial state.
			glossiness.srcChnl.addItemListener(onRefresh);
			roughness.srcChnl.addItemListener(onRefresh);
			ao.srcChnl.addItemListener(onRefresh);
			refreshVis.run();
		}

		public void load(MaterialPbrConversion cnv)
		{
			if (Workflow.SPECULAR == workflow) return;

			// option bit 0x40: invert ambient occlusion
			invertAo.setSelected( 0 != (cnv.matOptions & IMatAttrs.OPT_INVERT_AO) );
			switch (workflow)
			{
				case SPECULAR: assert false;
					break;
				case METALLIC:
					metallic.init(cnv);
					break;

				case SPECULAR_PBR:
					specular.init(cnv);
					break;
			}
			roughness.init(cnv);
			glossiness.init(cnv);
			ao.init(cnv);

			// option bit 4: glossiness instead of roughness
			if (0 != (cnv.matOptions & IMatAttrs.OPT_USE_GLOSSINESS)) glossiness.radioBtn.setSelected(true);
			else roughness.radioBtn.setSelected(true);
		}
		public MaterialPbrConversion save()
		{
			// The as-in-file workflow carries no sources and no option bits.
			if (Workflow.SPECULAR == workflow) return new MaterialPbrConversion(workflow, Collections.emptyMap(), 0);

			int opt=0;

			Map<MatChannel,SrcInfo> map = new EnumMap<>(MatChannel.class);
			switch (workflow)
			{
				case SPECULAR: assert false;
					break;
				case METALLIC:
					metallic.commit(map);
					break;

				case SPECULAR_PBR:
					specular.commit(map);
					break;
			}

			// Both roughness and glossiness are written whatever the radio choice; the choice is
			// recorded only as the OPT_USE_GLOSSINESS bit. For example, glossiness selected and
			// invert checked give opt = OPT_USE_GLOSSINESS | OPT_INVERT_AO.
			roughness.commit(map);
			glossiness.commit(map);
			if (glossiness.radioBtn.isSelected()) opt |= IMatAttrs.OPT_USE_GLOSSINESS;

			ao.commit(map);
			if (invertAo.isSelected()) opt |= IMatAttrs.OPT_INVERT_AO;

			return new MaterialPbrConversion(workflow, map, opt);
		}

		/**
		 * One target channel's source row: a label or radio button, a channel combo whose empty
		 * entry means constant, a component combo, and a color button or number field for the
		 * constant.
		 */
		static class Source
		{
			public final MatChannel targetChnl;
			public final guiRadioButton radioBtn;
			public final guiLabel                      lbl;

			public final guiComboBox<Optional<MatChannel>> srcChnl;
			public final guiComboBox<IMatAttrs.Component>  srcComp;
			public final ColorButton                       color;
			public final ValueField<UnitDouble>            value;
			/**
			 * Holds the last visibility applied, so a change of source can reapply it without
			 * knowing whether the row is hidden.
			 */
			private      boolean                           d_visible = true;

			public Source(MatChannel targetChnl, String title, boolean alt)
			{
				this.targetChnl = targetChnl;
				// Alternative sources get a radio button instead of a label; exactly one of lbl
				// and radioBtn is non-null.
				if (alt)
				{
					radioBtn = new guiRadioButton(title);
					lbl = null;
				}
				else
				{
					lbl = new guiLabel(title);
					radioBtn = null;
				}

				// Filled in groups of three (value, label, tooltip), the same shape as the inline
				// arguments newCombo takes after the constant entry.
				List<Object> lsSrc = new ArrayList<>();
				BiConsumer<MatChannel,String> addSrcItem
						= (chnl, nm) -> {
					lsSrc.add(Optional.of(chnl));
					lsSrc.add(String.format(intl("From %s"), nm));
					lsSrc.add(String.format(intl("Retrieves the value from the imported %s material parameter."), nm));
				};
				addSrcItem.accept(MatChannel.AMBIENT, intl("Ambient"));
				addSrcItem.accept(MatChannel.EMISSIVE, intl("Emissive"));
				addSrcItem.accept(MatChannel.SPECULAR, intl("Specular"));
				addSrcItem.accept(MatChannel.OPACITY, intl("Opacity"));
				srcChnl = newCombo(Optional.empty(), intl("<constant>"), intl("All imported materials will have the same value, unless a value is already defined in the file."), theUtil.toArray(lsSrc,Object.class));
				srcComp = newCombo(R, intl("R"), intl("Imports from the Red color component"),
						G, intl("G"), intl("Imports from the Green color component"),
						B, intl("B"), intl("Imports from the Blue color component"),
						A, intl("A"), intl("Imports from the Alpha component"));

				color = new ColorButton(1);
				// The constant field shows percent. Targets for which getDoubleProp returns a
				// property accept any value from zero up; the others are limited to 0 to 100
				// percent.
				value = udFld(getDoubleProp(targetChnl) != null ? DoubleVR.above(0.,true) : DoubleVR.between(0., 100., true, true), NonSI.PERCENT);
				// Matches the color button's width to the number field so that both constant
				// editors take the same column width.
				color.setPreferredSize(new Dimension(value.getPreferredSize().width, color.getPreferredSize().height));

				if (alt) link(radioBtn, srcChnl, srcComp, color, value);
				srcChnl.addItemListener(e -> {
					if (e.getStateChange() != SELECTED) return;
					updateVisibility(d_visible);
				});
				updateVisibility(true);
				load(getDefaultSrcInfo(this.targetChnl));
			}
			/**
			 * Shows the component combo only when a channel is selected, and the color and value
			 * editors only for a constant. For example, choosing From Emissive shows R/G/B/A and
			 * hides both constant editors.
			 */
			final void updateVisibility(boolean b)
			{
				Optional<MatChannel> chnl = srcChnl.getSelectedItem();
				if (lbl!= null) lbl.setVisible(b);
				else             radioBtn.setVisible(b);
				srcChnl.setVisible(b);
				srcComp.setVisible(b && chnl.isPresent());
				color.setVisible(b && chnl.isEmpty());
				value.setVisible(b && chnl.isEmpty());
				d_visible = b;
			}

			public void add(GridBagHelper h)
			{
				var comp = (lbl != null) ? lbl : radioBtn;

				// Single-component targets put the component combo and the value field side by
				// side in one cell, while other targets use the color button; updateVisibility
				// hides whichever does not apply.
				if (isSingleCompChannel(targetChnl))
				{
					guiPanel pnl = new guiPanel(new FlowLayout(FlowLayout.LEFT, 0,0));
					pnl.add(srcComp);
					pnl.add(value);
					h.addRow(comp, srcChnl, pnl);
				}
				else h.addRow(comp, srcChnl, color);
			}

			public void init(MaterialPbrConversion cnv)
			{
				load(cnv.getSrcInfo(targetChnl));
			}
			/**
			 * Constants fill the value field from cVal.x in Unit.ONE for single-component targets,
			 * and otherwise a Color from x, y and z, whose float constructor rejects components
			 * outside 0 to 1. A null chnlComp leaves the component combo's current choice.
			 */
			private void load(SrcInfo src)
			{
				switch (src.type)
				{
					case CHANNEL:
						srcChnl.setSelectedItem(Optional.of(src.chnl));
						if (src.chnlComp != null) srcComp.setSelectedItem(src.chnlComp);
						break;

					case CONSTANT:
						srcChnl.setSelectedItem(Optional.empty());
						if (isSingleCompChannel(targetChnl))
							value.setValue(new UnitDouble(src.cVal.x, Unit.ONE));
						else
							color.setColor(new Color((float)src.cVal.x, (float)src.cVal.y, (float)src.cVal.z));
						break;
				}
			}
			/**
			 * Reads the widgets into one SrcInfo keyed by targetChnl, replacing any earlier entry.
			 * A component is passed only for single-component targets and is null otherwise; for
			 * example, roughness taken from Specular's G becomes channel(SPECULAR, G).
			 */
			public void commit(Map<MatChannel, SrcInfo> map)
			{
				Optional<MatChannel> chnl = srcChnl.getSelectedItem();
				SrcInfo info;
				if (chnl.isEmpty())
				{
					if (isSingleCompChannel(targetChnl))
						info = MaterialPbrConversion.constant(value.getValue().get(Unit.ONE));
					else
						info = MaterialPbrConversion.constant(color.getColor());
				}
				else {
					IMatAttrs.Component comp = isSingleCompChannel(targetChnl) ? srcComp.getSelectedItem() : null;
					info = MaterialPbrConversion.channel(chnl.get(), comp);
				}
				map.put(targetChnl, info);
			}
		}
	}

}

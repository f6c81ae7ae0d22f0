/*
 * Builds a dialog with OK, Apply and Cancel buttons that edits the channels, options and shading
 * workflow of one IAdvancedMaterial. The constructor creates one property editor per channel,
 * option or scalar, each handed the same Comm; the dialog observes that Comm and marks itself
 * modified on any notification. A common panel holds ambient, emissive, normal/bump, parallax and
 * the workflow combo, and a CardLayout panel below it shows the editors of the selected workflow.
 * load() copies the material into every editor as the constructor's last step. On Apply or OK,
 * save() writes the editors back, switches the workflow and then clears textures of channels the
 * chosen options and workflow do not use.
 */
package melvotra.scene3d.gui.materialdlg;

import java.awt.CardLayout;
import java.awt.Container;
import java.awt.GridBagLayout;
import java.awt.Window;
import java.awt.event.ItemEvent;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.function.Function;

import javax.swing.JOptionPane;

import org.jscience.physics.units.NonSI;
import org.jscience.physics.units.Unit;

import melvotra.Intl;
import melvotra.gui.Comm;
import melvotra.gui.DlgListener;
import melvotra.gui.GridBagHelper;
import melvotra.gui.GridBagUtil;
import melvotra.gui.ImageBtn;
import melvotra.gui.LinkStatus;
import melvotra.gui.TitleSeparator;
import melvotra.gui.guiComboBox;
import melvotra.gui.guiDialog;
import melvotra.gui.guiPanel;
import melvotra.gui.guiUtil;
import melvotra.scene3d.geom.IAdvancedMaterial;
import melvotra.scene3d.geom.IMatAttrs;
import melvotra.scene3d.geom.MatAttrs;
import melvotra.scene3d.geom.MatChannel;
import melvotra.units.ConstantUnitSrc;
import melvotra.util.DoubleVR;
import melvotra.util.TriFunction;

/**
 * Acts as its own Observer of the shared Comm and as its own DlgListener, so both editor changes
 * and button presses come back to this class.
 */
public class AdvancedMaterialsDlg extends guiDialog implements Observer, DlgListener {
	private static final long serialVersionUID = 1;
	/**
	 * Editors for the common panel; the normal/bump and parallax editors are also combined through
	 * normalBumpProps and the LinkStatus links set up in the constructor.
	 */
	private final AMaterialDialog$EditorPnl$ColorChannelProps ambientProps;
	private final AMaterialDialog$EditorPnl$ColorChannelProps emissiveProps;
	private final AMaterialDialog$EditorPnl$TextureChannelProps normalProps;
	private final AMaterialDialog$EditorPnl$FlagChannelProps normalTypeProp;
	private final AMaterialDialog$EditorPnl$TextureChannelProps bumpProps;
	private final AMaterialDialog$EditorPnl$ValueOnlyChannelProps bumpScaleProps;
	private final AMaterialDialog$EditorPnl$SwapChannelProps normalBumpProps;
	private final AMaterialDialog$EditorPnl$TextureChannelProps parallaxProps;
	private final AMaterialDialog$EditorPnl$ValueOnlyChannelProps parallaxScaleProps;
	private final AMaterialDialog$EditorPnl$FlagChannelProps parallaxUseHeightProps;
	/**
	 * Selects which per-workflow card is shown and which card's editors save() writes.
	 */
	private final guiComboBox<IMatAttrs.Workflow> workflowCB;
	/**
	 * The per-workflow editors come in separate sets, with SPECULAR, roughness/glossiness and
	 * ambient occlusion each built twice, because each card needs its own Swing components and a
	 * component can belong to only one container.
	 */
	private final AMaterialDialog$EditorPnl$ColorChannelProps specularPropsBasic;
	private final AMaterialDialog$EditorPnl$ValueChannelProps shininessProps;
	private final AMaterialDialog$EditorPnl$ValueChannelProps metallicProps;
	private final AMaterialDialog$EditorPnl$SwapChannelProps roughGlossPropsMetallic;
	private final AMaterialDialog$EditorPnl$ValueChannelProps ambientOcclusionPropsMetallic;
	private final AMaterialDialog$EditorPnl$FlagChannelProps invertAoPropsMetallic;
	private final AMaterialDialog$EditorPnl$ColorChannelProps specularPropsSpecular;
	private final AMaterialDialog$EditorPnl$SwapChannelProps roughGlossPropsSpecular;
	private final AMaterialDialog$EditorPnl$ValueChannelProps ambientOcclusionPropsSpecular;
	private final AMaterialDialog$EditorPnl$FlagChannelProps invertAoPropsSpecular;
	
	/**
	 * Observable shared by every editor; this dialog is its only observer registered here.
	 */
	private final Comm d_comm;
	/**
	 * The material being edited; load() tolerates null by disabling the dialog and returning,
	 * while save() reads and casts its attributes without a check.
	 */
	private final IAdvancedMaterial entry;
	
	
	/**
	 * browseAction is passed unchanged to every editor that can hold a texture, so the caller
	 * decides how an image is picked.
	 */
	public AdvancedMaterialsDlg(final Window parent, final TriFunction<ImageBtn,String,Boolean,Boolean> browseAction,
	                            final IAdvancedMaterial entry) {
		super(parent, Intl.intl("Advanced Materials"), OK | APPLY | CANCEL);
		d_comm = new Comm();
		this.entry = entry;
		
		// Value editors receive one of these sources: unity for free scalars such as bump and
		// parallax scale, percent for the 0 to 1 channels; all of them pass Unit.ONE as their
		// unit.
		ConstantUnitSrc sourceUnity = new ConstantUnitSrc(Unit.ONE);
		ConstantUnitSrc sourcePercent = new ConstantUnitSrc(NonSI.PERCENT);
		
		// Registered before any editor exists, so no notification from an editor can reach the
		// Comm without also calling update().
		d_comm.addObserver(this);
		ambientProps = new AMaterialDialog$EditorPnl$ColorChannelProps(d_comm, browseAction, MatChannel.AMBIENT, Intl.intl("Ambient"),
		                                     Intl.intl("Ambient defines the ambient lighting applied to the material."),
		                                     true);
		
		emissiveProps = new AMaterialDialog$EditorPnl$ColorChannelProps(d_comm, browseAction, MatChannel.EMISSIVE, Intl.intl("Emissive"),
		                                      Intl.intl("Emissive defines how much light the material emits."), true);
		normalProps = new AMaterialDialog$EditorPnl$TextureChannelProps(d_comm, browseAction, MatChannel.NORMAL, Intl.intl("Normal"),
		                                      Intl.intl("Normal maps add detail by varying the shading of a material."),
		                                      true);
		normalTypeProp = new AMaterialDialog$EditorPnl$FlagChannelProps(d_comm, IMatAttrs.OPT_USE_DX_NORMALS,
		                                      Intl.intl("Y-Down (DirectX) Normals"));
		// Ties the DirectX-normals checkbox to the normal editor's None radio button, with the
		// same true argument used for the bump-scale and parallax links below.
		LinkStatus.link(normalProps.noneRB, true, normalTypeProp.valueFld);
		bumpProps = new AMaterialDialog$EditorPnl$TextureChannelProps(d_comm, browseAction, MatChannel.BUMP, Intl.intl("Bump"),
		                                    Intl.intl("Bump maps add detail by varying the shading of a material."),
		                                    true);
		// Bump scale starts at 1 and is tied to the bump editor's None button through both its
		// label and field.
		bumpScaleProps = new AMaterialDialog$EditorPnl$ValueOnlyChannelProps(d_comm, IMatAttrs.BUMP_SCALE, Intl.intl("Bump Scale:"), true,
		                                           sourceUnity, 1, Unit.ONE);
		LinkStatus.link(bumpProps.noneRB, true, bumpScaleProps.label, bumpScaleProps.valueFld);
		// The flag OPT_USE_BUMP must match the bit that save() tests. Combo index 0 selects the Normal
		// list and any other index selects the Bump list, which validateData relies on.
		normalBumpProps = new AMaterialDialog$EditorPnl$SwapChannelProps(d_comm, IMatAttrs.OPT_USE_BUMP, Intl.intl("Normal/Bump:"),
		                                       Arrays.asList(normalProps, normalTypeProp), Intl.intl("Normal"),
		                                       Arrays.asList(bumpProps, bumpScaleProps), Intl.intl("Bump"));
		parallaxProps = new AMaterialDialog$EditorPnl$TextureChannelProps(d_comm, browseAction, MatChannel.PARALLAX,
		                                        Intl.intl("Displacement/Height"),
		                                        Intl.intl(
		                                                "Displacement/Height maps add an illusion of depth to a material."),
		                                        true);
		// Parallax scale starts at 0.05; the scale and the height flag below are linked to the
		// parallax None button in two separate calls.
		parallaxScaleProps = new AMaterialDialog$EditorPnl$ValueOnlyChannelProps(d_comm, IMatAttrs.PARALLAX_SCALE, Intl.intl("Parallax Scale:"),
		                                               true, sourceUnity, 0.05, Unit.ONE);
		parallaxUseHeightProps = new AMaterialDialog$EditorPnl$FlagChannelProps(d_comm, IMatAttrs.OPT_USE_HEIGHT,
		                                              Intl.intl("Invert Parallax (Height)"));
		LinkStatus.link(parallaxProps.noneRB, true, parallaxScaleProps.label, parallaxScaleProps.valueFld);
		LinkStatus.link(parallaxProps.noneRB, true, parallaxUseHeightProps.valueFld);
		specularPropsBasic = new AMaterialDialog$EditorPnl$ColorChannelProps(d_comm, browseAction, MatChannel.SPECULAR, Intl.intl("Specular"),
		                                           Intl.intl("Specular defines how reflective a material is."), true);
		// Shininess takes its range from IMatAttrs.SHININESS rather than the 0 to 1 range used by
		// the PBR channels, and starts at 0.
		shininessProps = new AMaterialDialog$EditorPnl$ValueChannelProps(d_comm, browseAction, MatChannel.SHININESS, Intl.intl("Shininess"),
		                                       Intl.intl("Shininess defines how shiny a material is."), true,
		                                       sourceUnity, 0, IMatAttrs.SHININESS.range, Unit.ONE);
		// Metallic starts at 0 within the inclusive range 0 to 1.
		metallicProps = new AMaterialDialog$EditorPnl$ValueChannelProps(d_comm, browseAction, MatChannel.METALLIC, Intl.intl("Metallic"),
		                                      Intl.intl("Metallic defines whether a material is metallic or not."),
		                                      true,
		                                      sourcePercent, 0, DoubleVR.between(0, 1, true, true), Unit.ONE);
		// Roughness and glossiness both start at 1; these two are local because only the swap
		// editor that wraps them is kept in a field.
		AMaterialDialog$EditorPnl$ValueChannelProps roughnessPropsM = new AMaterialDialog$EditorPnl$ValueChannelProps(d_comm, browseAction, MatChannel.ROUGHNESS,
		                                                          Intl.intl("Roughness"),
		                                                          Intl.intl(
		                                                                  "Roughness defines how rough a material's microsurface is."),
		                                                          true, sourcePercent, 1,
		                                                          DoubleVR.between(0, 1, true, true), Unit.ONE);
		AMaterialDialog$EditorPnl$ValueChannelProps glossinessPropsM = new AMaterialDialog$EditorPnl$ValueChannelProps(d_comm, browseAction, MatChannel.GLOSSINESS,
		                                                           Intl.intl("Glossiness"),
		                                                           Intl.intl(
		                                                                   "Glossiness defines how smooth a material's microsurface is."),
		                                                           true, sourcePercent, 1,
		                                                           DoubleVR.between(0, 1, true, true), Unit.ONE);
		// Swaps between the roughness and glossiness editors through OPT_USE_GLOSSINESS; the
		// specular card builds a second swap with the same flag over its own editors.
		roughGlossPropsMetallic = new AMaterialDialog$EditorPnl$SwapChannelProps(d_comm, IMatAttrs.OPT_USE_GLOSSINESS,
		                                               Intl.intl("Roughness/Glossiness:"),
		                                               Collections.singletonList(roughnessPropsM),
		                                               Intl.intl("Roughness"), Collections.singletonList(glossinessPropsM),
		                                               Intl.intl("Glossiness"));
		ambientOcclusionPropsMetallic = new AMaterialDialog$EditorPnl$ValueChannelProps(d_comm, browseAction, MatChannel.AMBIENT_OCCLUSION,
		                                                      Intl.intl("Ambient Occlusion"),
		                                                      Intl.intl(
		                                                              "Ambient Occlusion provides extra shading for the material."),
		                                                      true, sourcePercent, 1,
		                                                      DoubleVR.between(0, 1, true, true), Unit.ONE);
		// Builds one invert-AO checkbox per card, each linked to the image radio button of the
		// given AO editor, so the factory is applied once for each PBR card.
		Function<AMaterialDialog$EditorPnl$ValueChannelProps,AMaterialDialog$EditorPnl$FlagChannelProps> invertAoFactory = props -> {
			AMaterialDialog$EditorPnl$FlagChannelProps flag = new AMaterialDialog$EditorPnl$FlagChannelProps(d_comm, IMatAttrs.OPT_INVERT_AO,
			                                             Intl.intl("Invert Ambient Occlusion"));
			flag.valueFld.setToolTipText("<html>" +
			                             Intl.intl("Treats values in the ambient occlusion texture as if they are the amount of<br>occlusion rather than the amount of visible light."));
			// Unlike the None links, this link passes no boolean and uses the image radio button.
			LinkStatus.link(props.imgRB, flag.valueFld);
			return flag;
		};
		invertAoPropsMetallic = invertAoFactory.apply(ambientOcclusionPropsMetallic);
		// Second SPECULAR editor, placed on the Specular (PBR) card.
		specularPropsSpecular = new AMaterialDialog$EditorPnl$ColorChannelProps(d_comm, browseAction, MatChannel.SPECULAR, Intl.intl("Specular"),
		                                              Intl.intl("Specular defines how reflective a material is."), true);
		AMaterialDialog$EditorPnl$ValueChannelProps roughnessPropsS = new AMaterialDialog$EditorPnl$ValueChannelProps(d_comm, browseAction, MatChannel.ROUGHNESS,
		                                                          Intl.intl("Roughness"),
		                                                          Intl.intl(
		                                                                  "Roughness defines how rough a material's microsurface is."),
		                                                          true, sourcePercent, 1,
		                                                          DoubleVR.between(0, 1, true, true), Unit.ONE);
		AMaterialDialog$EditorPnl$ValueChannelProps glossinessPropsS = new AMaterialDialog$EditorPnl$ValueChannelProps(d_comm, browseAction, MatChannel.GLOSSINESS,
		                                                           Intl.intl("Glossiness"),
		                                                           Intl.intl(
		                                                                   "Glossiness defines how smooth a material's microsurface is."),
		                                                           true, sourcePercent, 1,
		                                                           DoubleVR.between(0, 1, true, true), Unit.ONE);
		roughGlossPropsSpecular = new AMaterialDialog$EditorPnl$SwapChannelProps(d_comm, IMatAttrs.OPT_USE_GLOSSINESS,
		                                               Intl.intl("Roughness/Glossiness:"),
		                                               Collections.singletonList(roughnessPropsS),
		                                               Intl.intl("Roughness"), Collections.singletonList(glossinessPropsS),
		                                               Intl.intl("Glossiness"));
		ambientOcclusionPropsSpecular = new AMaterialDialog$EditorPnl$ValueChannelProps(d_comm, browseAction, MatChannel.AMBIENT_OCCLUSION,
		                                                      Intl.intl("Ambient Occlusion"),
		                                                      Intl.intl(
		                                                              "Ambient Occlusion provides extra shading for the material."),
		                                                      true, sourcePercent, 1,
		                                                      DoubleVR.between(0, 1, true, true), Unit.ONE);
		invertAoPropsSpecular = invertAoFactory.apply(ambientOcclusionPropsSpecular);
		
		// The three workflows are the ones save() switches over; each also names one card in the
		// CardLayout.
		workflowCB = guiUtil.newCombo(IMatAttrs.Workflow.SPECULAR, Intl.intl("Specular (Basic)"),
		                              IMatAttrs.Workflow.METALLIC, Intl.intl("Metallic (PBR)"),
		                              IMatAttrs.Workflow.SPECULAR_PBR, Intl.intl("Specular (PBR)"));
		
		// Routes the dialog's button presses to applyPressed, okPressed and the empty handlers at
		// the end.
		addDlgListener(this);
		
		final guiPanel common = new guiPanel();
		{
			GridBagHelper h = new GridBagHelper(common);
			ambientProps.add(h);
			emissiveProps.add(h);
			normalBumpProps.add(h);
			h.addFilledRow(new TitleSeparator(Intl.intl("Parallax:")));
			// Indents only the three parallax rows under their title separator.
			h.indent();
			parallaxProps.add(h);
			parallaxScaleProps.add(h);
			parallaxUseHeightProps.add(h);
			h.unindent();
			h.addRow(Intl.intl("Workflow:"), workflowCB, 0, 1.0);
		}
		
		// one card per workflow, shown according to the combo selection
		final CardLayout layout = new CardLayout();
		final guiPanel chosen = new guiPanel(layout);
		// A selection change fires a DESELECTED event for the old item and a SELECTED event for
		// the new one; reacting only to SELECTED switches the card once per change. The card key
		// is the enum name, matching the key used when each card is added.
		workflowCB.addItemListener(e -> {
			if(e.getStateChange() == ItemEvent.SELECTED) {
				layout.show(chosen, workflowCB.getSelectedItem().name());
				setModified(true);
			}
		});
		// Maps each workflow to the layout helper of its card, so the editors below can be placed
		// by workflow.
		Map<IMatAttrs.Workflow,GridBagHelper> map = new HashMap<>();
		// One card is created for each Workflow constant, so any workflow the combo can hold has a
		// card to show.
		for(IMatAttrs.Workflow workflow : IMatAttrs.Workflow.values()) {
			guiPanel m = new guiPanel(new GridBagLayout());
			chosen.add(m, workflow.name());
			GridBagHelper h = new GridBagHelper(m);
			h.indent();
			map.put(workflow, h);
		}
		GridBagHelper s = map.get(IMatAttrs.Workflow.SPECULAR);
		specularPropsBasic.add(s);
		shininessProps.add(s);
		// Vertical glue at the bottom of each card keeps its rows packed at the top when the card
		// is taller than its content.
		GridBagUtil.addVerticalGlue(s.getPanel());
		GridBagHelper m = map.get(IMatAttrs.Workflow.METALLIC);
		metallicProps.add(m);
		roughGlossPropsMetallic.add(m);
		ambientOcclusionPropsMetallic.add(m);
		invertAoPropsMetallic.add(m);
		GridBagUtil.addVerticalGlue(m.getPanel());
		GridBagHelper p = map.get(IMatAttrs.Workflow.SPECULAR_PBR);
		specularPropsSpecular.add(p);
		roughGlossPropsSpecular.add(p);
		ambientOcclusionPropsSpecular.add(p);
		invertAoPropsSpecular.add(p);
		GridBagUtil.addVerticalGlue(p.getPanel());
		
		// The common panel goes in grid row 0 and the card panel in row 1, each spanning three
		// columns with weight 1.0 in both directions.
		Container pane = getDialogPane();
		pane.setLayout(new GridBagLayout());
		GridBagUtil.add(pane, common, 0, 0, 3, 1, 0, 0, 0, 0, 2,
		                1.0, 1.0);
		GridBagUtil.add(pane, chosen, 0, 1, 3, 1, 0, 0, 0, 0, 2,
		                1.0, 1.0);
		
		// Runs last because it reads every editor field assigned above.
		load();
	}
	
	
	/**
	 * Any notification on the shared Comm, whatever its argument, marks the dialog modified.
	 */
	@Override
	public void update(Observable o, Object arg) {
		setModified(true);
	}
	

	/**
	 * Copies the entry into every editor, including those on cards not shown, so switching the
	 * workflow displays the material's values.
	 */
	private void load() {
		// Enabled only when an entry exists and its attributes are a MatAttrs, which save() casts
		// to.
		this.setEnabled(this.entry != null && this.entry.getAttributes() instanceof MatAttrs);
		if(this.entry == null) return;
		ambientProps.load(this.entry);
		emissiveProps.load(this.entry);
		normalBumpProps.load(this.entry);
		parallaxProps.load(this.entry);
		parallaxScaleProps.load(this.entry);
		parallaxUseHeightProps.load(this.entry);
		// Selecting the stored workflow fires the combo listener when the selection changes, which
		// shows the matching card.
		workflowCB.setSelectedItem(this.entry.getAttributes().getWorkflow());
		specularPropsBasic.load(this.entry);
		shininessProps.load(this.entry);
		metallicProps.load(this.entry);
		roughGlossPropsMetallic.load(this.entry);
		ambientOcclusionPropsMetallic.load(this.entry);
		invertAoPropsMetallic.load(this.entry);
		specularPropsSpecular.load(this.entry);
		roughGlossPropsSpecular.load(this.entry);
		ambientOcclusionPropsSpecular.load(this.entry);
		invertAoPropsSpecular.load(this.entry);
	}
	
	/**
	 * Writes the editors in two stages: the common editors first, then only the editors of the
	 * selected workflow's card.
	 */
	private void save() {
		ambientProps.save(this.entry);
		emissiveProps.save(this.entry);
		normalBumpProps.save(this.entry);
		parallaxProps.save(this.entry);
		parallaxScaleProps.save(this.entry);
		parallaxUseHeightProps.save(this.entry);
		// applyWorkflow returns new attributes, so they are stored back before the switch reads
		// the workflow from the entry.
		final MatAttrs prev = (MatAttrs)this.entry.getAttributes();
		this.entry.setAttributes(prev.applyWorkflow(workflowCB.getSelectedItem()));
		// Editors on the cards not selected are not written, so edits made there are discarded.
		switch(this.entry.getAttributes().getWorkflow()) {
			case SPECULAR:
				specularPropsBasic.save(this.entry);
				shininessProps.save(this.entry);
				break;
			case METALLIC:
				metallicProps.save(this.entry);
				roughGlossPropsMetallic.save(this.entry);
				ambientOcclusionPropsMetallic.save(this.entry);
				invertAoPropsMetallic.save(this.entry);
				break;
			case SPECULAR_PBR:
				specularPropsSpecular.save(this.entry);
				roughGlossPropsSpecular.save(this.entry);
				ambientOcclusionPropsSpecular.save(this.entry);
				invertAoPropsSpecular.save(this.entry);
				break;
		}
		// drop the textures of channels not used by the chosen options and workflow
		MatAttrs now = (MatAttrs)this.entry.getAttributes();
		// OPT_USE_BUMP is the flag owned by normalBumpProps. When it is set the normal texture is
		// dropped, otherwise the bump texture is, so only one of the pair survives.
		if((now.getOptions() & IMatAttrs.OPT_USE_BUMP) != 0) now = now.applyTexture(MatChannel.NORMAL, null);
		else now = now.applyTexture(MatChannel.BUMP, null);
		// OPT_USE_GLOSSINESS is the roughness/glossiness swap flag shared by both PBR cards. Exactly one of the
		// two textures is kept.
		if((now.getOptions() & IMatAttrs.OPT_USE_GLOSSINESS) != 0) now = now.applyTexture(MatChannel.ROUGHNESS, null);
		else now = now.applyTexture(MatChannel.GLOSSINESS, null);
		// Clears the textures of channels the workflow does not use. For example, METALLIC with
		// OPT_USE_BUMP clear and OPT_USE_GLOSSINESS set ends with the BUMP, ROUGHNESS, SPECULAR
		// and SHININESS textures cleared, while NORMAL, GLOSSINESS, METALLIC and AMBIENT_OCCLUSION
		// keep theirs.
		switch(now.getWorkflow()) {
			case SPECULAR:
				// The basic specular workflow clears roughness and glossiness together, whatever
				// OPT_USE_GLOSSINESS selected above.
				now = now.applyTexture(MatChannel.METALLIC, null)
				         .applyTexture(MatChannel.ROUGHNESS, null)
				         .applyTexture(MatChannel.GLOSSINESS, null)
				         .applyTexture(MatChannel.AMBIENT_OCCLUSION, null);
				break;
			case METALLIC:
				now = now.applyTexture(MatChannel.SPECULAR, null)
				         .applyTexture(MatChannel.SHININESS, null);
				break;
			case SPECULAR_PBR:
				now = now.applyTexture(MatChannel.SHININESS, null).applyTexture(MatChannel.METALLIC, null);
				break;
		}
		// The filtered attributes replace the entry's attributes in a single final set.
		this.entry.setAttributes(now);
	}
	
	
	/**
	 * Fails when the superclass check fails, or when a parallax image is chosen and the
	 * normal/bump slot selected in the swap combo is set to None.
	 */
	@Override
	public boolean validateData(boolean dispMsgs, boolean stopAtFirst) {
		if(!super.validateData(dispMsgs, stopAtFirst)) return false;
		if(parallaxProps.imgRB.isSelected()) {
			// Example: parallax image selected, combo on Bump, bump editor on None, so the warning
			// is shown and false is returned.
			if(normalBumpProps.combo.getSelectedIndex() != 0) {
				if(bumpProps.noneRB.isSelected()) {
					if(dispMsgs)
						JOptionPane.showMessageDialog(this,
						                              Intl.intl("Parallax maps will create incorrect lighting without a bump or normal map."),
						                              Intl.intl("Material Warning"), JOptionPane.WARNING_MESSAGE);
					// False is returned even when dispMsgs is false, so a silent validation fails
					// the same way as one that shows the message.
					return false;
				}
			}
			else if(normalProps.noneRB.isSelected()) {
				if(dispMsgs)
					JOptionPane.showMessageDialog(this,
					                              Intl.intl("Parallax maps will create incorrect lighting without a bump or normal map."),
					                              Intl.intl("Material Warning"), JOptionPane.WARNING_MESSAGE);
				return false;
			}
		}
		return true;
	}

	/**
	 * Apply writes every editor back into the entry through save().
	 */
	@Override
	public void applyPressed() {
		save();
	}

	/**
	 * OK delegates to Apply, so both buttons write the same data.
	 */
	@Override
	public void okPressed() {
		applyPressed();
	}

	@Override
	public void resetPressed() { }

	/**
	 * Cancel writes nothing; the entry changes only in save().
	 */
	@Override
	public void cancelPressed() { }

	@Override
	public void closePressed() { }

	@Override
	public void helpPressed() { }

}

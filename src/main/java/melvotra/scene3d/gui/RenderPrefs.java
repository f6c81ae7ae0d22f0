/*
 * Manages rendering preferences stored as typed properties: it applies them to live surfaces and
 * scenes, derives per-adapter defaults by having a render surface test its capabilities, and
 * offers fixed compatibility and preferred presets. detectVideoAdapter compares the stored adapter
 * ID, and on Intel the driver build, with the current surface and reloads defaults when they
 * differ or when resume is set. The Intel warning waits for a component's resources to initialise,
 * then shows a modal dialog on the event thread. PrefsUI binds the same four preference keys to
 * Swing controls and tracks whether a multisample change needs a restart.
 */
package melvotra.scene3d.gui;

import static melvotra.Intl.intl;
import static melvotra.gui.guiUtil.loadPref;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.GridBagConstraints;
import java.awt.event.ActionListener;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.Stream;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import melvotra.gui.GridBagHelper;
import melvotra.gui.ValueField;
import melvotra.gui.ValueFields;
import melvotra.gui.guiCheckBox;
import melvotra.gui.guiComboBox;
import melvotra.gui.guiDialog;
import melvotra.gui.guiLabel;
import melvotra.gui.guiPanel;
import melvotra.gui.guiUtil;
import melvotra.scene3d.nativebuffered.IRenderSurface;
import melvotra.scene3d.nativebuffered.IRenderSurface.Adapter;
import melvotra.scene3d.nativebuffered.IRenderSurface.OpenGLInfo;
import melvotra.scene3d.nativebuffered.IRenderSurface.SurfPrefs;
import melvotra.scene3d.nativebuffered.ISceneRenderOptions;
import melvotra.scene3d.nativebuffered.ModelScene;
import melvotra.scene3d.nativebuffered.RenderComponent;
import melvotra.scene3d.nativebuffered.SurfaceProps;
import melvotra.util.DoubleVR;
import melvotra.util.IPropertySet;
import melvotra.util.IntVR;
import melvotra.util.TeciProps;
import melvotra.util.TypedProp;
import melvotra.util.TypedProps;

public class RenderPrefs {
	/**
	 * Bookkeeping keys for the last detected adapter and the Intel warning; PrefsUI neither shows
	 * nor saves them.
	 */
	public static final TypedProp<String>	VIDEO_ADAPTER	= TypedProps.newProp("System.videoAdapter", "");
	public static final TypedProp<Integer>	ADAPTER_VERSION	= TypedProps.newProp("System.videoAdapter.version", -1);
	public static final TypedProp<Boolean>	INTEL_WARNING_SHOWN	= TypedProps.newProp("System.intelWarningShown", false);
	public static final TypedProp<Boolean>	INTEL_SAFE_MODE	= TypedProps.newProp("System.intelSafeMode", false);

	/**
	 * The four user-facing preferences; their defVal values also fill in when an adapter test
	 * reports no value.
	 */
	public static final TypedProp<Boolean>	PREF_USEVERTEXBUFFERS = TypedProps.newProp("UseVertexBuffers", true);
	public static final TypedProp<Boolean>	PREF_SCENESHADERS = TypedProps.newProp("UseSceneShaders", true);
	public static final TypedProp<Double>	PREF_ANISOTROPIC_FILTERING = TypedProps.newProp("AnisotropicFiltering", 4.0);
	public static final TypedProp<Integer>	PREF_MULTISAMPLES = TypedProps.newProp("Multisamples", 4);
	
	public static SurfaceProps getDefaultSurfaceProps(TeciProps props) {
		SurfaceProps out = new SurfaceProps();
		// Only the multisample count comes from the props; other SurfaceProps fields keep their
		// constructor values.
		out.multisamples = props.getInt(PREF_MULTISAMPLES);
		return out;
	}

	public static void applyPrefs(TeciProps props, Stream<IRenderSurface> surfs, Stream<ModelScene> scenes, Stream<ISceneRenderOptions> options) {
		// apply model scene settings
		boolean vertexBuffers = props.getBoolean(PREF_USEVERTEXBUFFERS);
		// Vertex buffers are turned off by forcing immediate-mode drawing, so the stored flag is
		// inverted here.
		scenes.forEach(c->c.forceImmediate(!vertexBuffers));
		
		// apply surface settings
		boolean sceneShaders = props.getBoolean(PREF_SCENESHADERS);
		double anisoF = props.getDouble(PREF_ANISOTROPIC_FILTERING);
		// Each stream is consumed by forEach, so callers must pass fresh streams on every call.
		surfs.forEach(c->{
			c.setProp(IRenderSurface.PROP_MAX_TEXTURE_ANISOTROPY, anisoF);
			c.setMaterialShadersEnabled(sceneShaders,true);
		});
	}

	/** <p>Detects video adapter changes.</p>
	 * 
	 * @param props		properties to check for video adapter changes and update with changes
	 * @param forSafe	if true this method does nothing and returns false.
	 * @param reportSrf	surface to get details of the video adapter from
	 * @param resume	if true the default preferences are reloaded even if the adapter has not changed.
	 * @param setRenderPrefs	called with the new default preferences and the tested surface preferences
	 * 							to set further base properties.
	 * @return	true if there was a change in video adapter / driver version.
	 */
	public static boolean detectVideoAdapter(TeciProps props, boolean forSafe,
			IRenderSurface reportSrf, boolean resume, BiConsumer<TeciProps,SurfPrefs> setRenderPrefs)
	{
		if (forSafe)
			return false;
		
		// load previous adapter details
		String lastAdapter = props.getString(VIDEO_ADAPTER);
		int lastAdapterVersion= props.getInt(ADAPTER_VERSION);
		
		String adapter = reportSrf.getRenderID();
		System.out.println("Detected Video Adapter = " + adapter);

		// A build of -1 is not printed, but it still takes part in the Intel comparison below.
		int adapterVersion = reportSrf.getOpenGLInfo().build;
		if (adapterVersion != -1)
			System.out.println("Video Adapter Version = " + adapterVersion);

		// has it changed? if so set default props
		if (resume || !adapter.equals(lastAdapter) || (reportSrf.getAdapter() == Adapter.INTEL && adapterVersion != lastAdapterVersion)) {
			// load default settings
			loadDefaultPrefs(props, reportSrf, true, setRenderPrefs);
			// Reached when resume is set, the render ID differs from the stored one, or an Intel
			// adapter reports a different build; a build change on any other adapter alone never
			// gets here.
			return true;
		}
		return false;
	}

	private static void loadDefaultPrefs(TeciProps props, IRenderSurface srf, boolean resetIntelWarning, BiConsumer<TeciProps,SurfPrefs> setBaseProps) {
		// Defaults are computed first so they can be compared with the current props before being
		// written over them.
		TeciProps def = getDefaultPrefs(srf, setBaseProps);

		// reset intel warning if requested and the defaults
		// differ from the current props
		if (resetIntelWarning && !props.partialEquals(def))
			props.set(INTEL_WARNING_SHOWN	, false);
		
		// apply to current props and update video adapter data
		props.putAll(def);
		int adapterVersion = srf.getOpenGLInfo().build;
		// The adapter ID and build are stored after the defaults, so the next detectVideoAdapter
		// call sees no change.
		props.set(ADAPTER_VERSION, adapterVersion);
		props.set(VIDEO_ADAPTER, srf.getRenderID());
	}
	
	public static TeciProps getDefaultPrefs(IRenderSurface reportSrf,  BiConsumer<TeciProps,SurfPrefs> setBaseProps) {
		String adapter = reportSrf.getRenderID();
		System.out.print("Testing " + adapter +  "...");
		
    	SurfPrefs prefs = reportSrf.testRenderPrefs();

    	TeciProps props = new TeciProps();
		// The callback runs before the four standard keys are set, so it can add extra keys, but
		// any of those four it sets are overwritten.
		setBaseProps.accept(props, prefs);
		props.set(PREF_USEVERTEXBUFFERS, prefs.vertexBuffers);
		props.set(PREF_SCENESHADERS, prefs.shaders);
		// A NaN anisotropy or a multisample count of -1 from the test means no value, and the
		// key's default (4.0 or 4) is used instead.
		props.set(PREF_ANISOTROPIC_FILTERING, !Double.isNaN(prefs.anisotropicFiltering) ? prefs.anisotropicFiltering : PREF_ANISOTROPIC_FILTERING.defVal);
		props.set(PREF_MULTISAMPLES, prefs.multisamples != -1 ? prefs.multisamples : PREF_MULTISAMPLES.defVal);
    	System.out.printf("done%n");
    	
    	// on Intel, record whether safe mode applies; the Intel warning uses this
		if (reportSrf.getAdapter() == Adapter.INTEL) {
			// On other adapters this key is not set in the returned props.
			props.set(INTEL_SAFE_MODE, prefs.isSafe());
		}
    	return props;
	}
	
	/**
	 * Leaves vertex buffers unset; loadSafeModeProps adds that key itself.
	 */
	public static TeciProps getCompatibilityPrefs() {
		// no shaders, no anisotropic filtering and no multisampling
		TeciProps props = new TeciProps();
		props.set(PREF_SCENESHADERS, false);
		props.set(PREF_ANISOTROPIC_FILTERING, 1.0);
		props.set(PREF_MULTISAMPLES, 0);
		return props;
	}

	public static TeciProps getPreferredPrefs() {
		TeciProps props = new TeciProps();
		props.set(PREF_SCENESHADERS, PREF_SCENESHADERS.defVal);
		// Anisotropy is raised to 8.0 from its default of 4.0; the other three keys take their
		// defaults.
		props.set(PREF_ANISOTROPIC_FILTERING, 8.0);
		props.set(PREF_MULTISAMPLES, PREF_MULTISAMPLES.defVal);
		props.set(PREF_USEVERTEXBUFFERS, PREF_USEVERTEXBUFFERS.defVal);
		return props;
	}
	
	public static void loadSafeModeProps(TeciProps props) {
		// compatibility rendering without vertex buffers
		TeciProps safeProps = getCompatibilityPrefs();
		// Safe mode is the compatibility preset plus vertex buffers off, so all four preference
		// keys are forced.
		safeProps.set(PREF_USEVERTEXBUFFERS, false);

		// apply to props, overriding any existing values
		for (Map.Entry<?,?> entry : safeProps.entrySet())
			System.out.printf("Setting preference \"%s\"=%s%n", entry.getKey(), entry.getValue());
		props.putAll(safeProps);
	}

	public static void showIntelWarning(String appName, RenderComponent cv, TeciProps props) {
		// wait for canvas to init, then show warning
		cv.addResourceInitListener(c->{
			// Skipped once the user has kept the do-not-show box ticked, since that choice is
			// stored under INTEL_WARNING_SHOWN.
			if (cv.getAdapter() == Adapter.INTEL && !props.getBoolean(INTEL_WARNING_SHOWN)) {
				EventQueue.invokeLater(()->showIntelWarning(	cv,appName,
																()->cv.getOpenGLInfo(),
																b->props.set(INTEL_WARNING_SHOWN,b),
																props.getBoolean(RenderPrefs.INTEL_SAFE_MODE)));
			}
		});
	}

	public static void showIntelWarning(Component parent, String appName, Supplier<OpenGLInfo> getInfo, Consumer<Boolean> setShowWarning, boolean isSafeMode) {
		OpenGLInfo info = getInfo.get();

		String text;
		if (isSafeMode) {
			text = intl("%1$s has detected an outdated Intel graphics driver (%2$s)\n" + 
					"and has disabled some graphics features. To improve performance and\n" +
					"visualization quality, please update to the latest drivers for your\n" +
					"GPU: %3$s");
			// In safe mode the driver version shown is the GLSL vendor version string.
			text = String.format(text, appName, info.glslVersion.vendorVer, info.renderer);
		}
		else {
			text = intl("%1$s has detected Intel graphics. In some cases, out-of-date drivers for this adapter\n" +
					"(%2$s) have been associated with rendering errors, including\n" +
					"blank and corrupted visualization.\n" +
					"\n" +
					"If you experience display issues, go to the <b>File</b> menu and select <b>Preferences</b>.\n" +
					"On the <b>Rendering</b> tab, choose <b>Max Compatibility</b>.");
			text = String.format(text, appName, info.renderer);
		}
		
		// convert text to html
		text = "<html>" + text.replace("\n", "<br>");
		
		// show the warning
		guiDialog dlg = new guiDialog(SwingUtilities.getWindowAncestor(parent), intl("Intel Graphics Detected"), guiDialog.OK);

		guiCheckBox chk = new guiCheckBox(intl("Do not show this warning again."));
		// The box starts ticked, so just pressing OK stores true and suppresses the warning next
		// time.
		chk.setSelected(true);
		
		GridBagHelper help = new GridBagHelper(dlg.getDialogPane());
		help.addRow(text, GridBagConstraints.BOTH, 1.0);
		help.addRow(chk);		
		help.finalizeRows();
		
		// The checkbox state is read only after doModal returns.
		dlg.doModal();
		
		// store the "do not show again" choice
		setShowWarning.accept(chk.isSelected());
	}

	public static guiPanel getRenderPrefsBtns(	Supplier<IPropertySet> def, Supplier<IPropertySet> maxQuality, 
				Supplier<IPropertySet> compatibility, Consumer<IPropertySet> setData)
	{
		JButton highQuality = new JButton(intl("Max Quality"));
		highQuality.setToolTipText(intl("Loads rendering preferences for maximum quality rendering."));
		
		JButton defButton = new JButton(intl("Default"));
		defButton.setToolTipText(intl("Loads the default preferences for your graphics card and driver."));

		JButton compatButton = new JButton(intl("Max Compatibility"));
		compatButton.setToolTipText(intl("Loads rendering preferences for maximum compatibility with older graphics cards and drivers."));

		// Builds one listener per preset; the supplier is called on every click, so each preset is
		// computed fresh and handed to setData.
		Function<Supplier<IPropertySet>,ActionListener> partialApply = defFldVals->e->{
			setData.accept(defFldVals.get());
		};
		highQuality	.addActionListener(partialApply.apply(maxQuality));
		defButton	.addActionListener(partialApply.apply(def));
		compatButton.addActionListener(partialApply.apply(compatibility));
		
		guiPanel pnl = new guiPanel();
		GridBagHelper help = new GridBagHelper(pnl);
		help.addRow(highQuality,defButton,compatButton);
		return pnl;
	}

	/** Easy to use preferences UI for render preferences such as anti aliasing & texture anisotropy. */
	public static class PrefsUI {
		private final String					d_appName;
		private final guiCheckBox 				d_useVertexBuffers;
		private final guiComboBox<Boolean> 		d_sceneGeomRender;
		private final ValueField<Double>		d_anisotropicFiltering;
		private final ValueField<Integer> 		d_multisamples;
		
		/**
		 * Set by any multisample value change; cleared by saveData, and by loadData when asked.
		 */
		private boolean							d_needsRestart = false;
		
		public PrefsUI(String appName) {
			d_appName = appName;

			// controls
			d_useVertexBuffers = new guiCheckBox(intl("Hardware accelerated vertex buffers"));
			d_useVertexBuffers.setToolTipText(intl("Allows geometry data to be stored on the GPU. Enabling can greatly improve performance in the 3D and 2D Views"));
			d_sceneGeomRender = guiUtil.newCombo(	true,	intl("Use Hardware Shaders"),
													false,	intl("Use Compatibility Renderer"));
			// Ranges start at 1.0 for anisotropy and 0 for multisamples, matching the
			// compatibility preset values.
			d_anisotropicFiltering = ValueFields.doubleFld(DoubleVR.above(1.0, true));
			d_multisamples = ValueFields.intFld(IntVR.above(0, true));
			d_multisamples.addValueListener(ValueField.VAL_CHANGE, e->d_needsRestart=true);
		}
		
		public void addTo(GridBagHelper help) {
			// labels
			guiLabel sceneGeomRenLbl = new guiLabel(intl("Scene Geometry:"));
			sceneGeomRenLbl.setToolTipText("<html>" + intl(
					"Determines how scene geometry is rendered.<br>" + 
					"<b>Use Hardware Shaders</b>: Improves shading quality and may improve rendering performance with some GPUs.<br>" +
					"<b>Use Compatibility Renderer</b>: For use on older GPUs."));
			
			guiLabel anisotropicFilterLbl = new guiLabel(intl("Anisotropic Filtering:"));
			anisotropicFilterLbl.setToolTipText(intl("Controls the quality of textures when viewed at a large angle to the camera."));

			guiLabel multisamplesLbl = new guiLabel(intl("Multisamples (requires restart):"));
			multisamplesLbl.setToolTipText(intl("Controls the anti-aliasing quality. Set to 0 to disable for improved performance."));

			// tune sizes
			Consumer<Component> tune = c->{
				// Each value field takes the combo box's preferred width but keeps its own height,
				// so the right-hand column lines up.
				c.setPreferredSize(new Dimension(d_sceneGeomRender.getPreferredSize().width, c.getPreferredSize().height));
			};
			tune.accept(d_multisamples);
			tune.accept(d_anisotropicFiltering);
			
			// add to dialog
			help.addRow(d_useVertexBuffers, 0);
			help.addRow(sceneGeomRenLbl,d_sceneGeomRender);
			help.addRow(multisamplesLbl,d_multisamples);
			help.addRow(anisotropicFilterLbl,d_anisotropicFiltering);
		}

		/**
		 * ifSet is passed through to loadPref for each control; pass resetNeedsRestart when
		 * loading stored values so restoring them does not prompt a restart.
		 */
		public void loadData(IPropertySet set, boolean ifSet, boolean resetNeedsRestart) {
			loadPref(set,ifSet,d_useVertexBuffers,PREF_USEVERTEXBUFFERS);
			loadPref(set,ifSet,d_sceneGeomRender,PREF_SCENESHADERS);
			loadPref(set,ifSet,d_anisotropicFiltering,PREF_ANISOTROPIC_FILTERING);
			loadPref(set,ifSet,d_multisamples,PREF_MULTISAMPLES);
			
			if (resetNeedsRestart)
				d_needsRestart = false;
		}

		public void saveData(IPropertySet set) {
			set.set(PREF_USEVERTEXBUFFERS,		d_useVertexBuffers.isSelected());
			set.set(PREF_SCENESHADERS,			d_sceneGeomRender.getSelectedItem());
			set.set(PREF_ANISOTROPIC_FILTERING, d_anisotropicFiltering.getValue());
			set.set(PREF_MULTISAMPLES, 			d_multisamples.getValue());
			// Clears the restart flag, so validateData only prompts if it runs before saveData.
			d_needsRestart = false;
		}

		public boolean validateData(boolean showDialog, boolean isOkBtn) {
			// Only informs the user: the method returns true in every case, and isOkBtn is not
			// consulted.
			if (d_needsRestart && showDialog) {
				JOptionPane.showMessageDialog(	SwingUtilities.getWindowAncestor(d_anisotropicFiltering),
						String.format(intl("%s must be restarted for the changes to take place."), d_appName),
						intl("Restart Required"),
						JOptionPane.INFORMATION_MESSAGE);
			}
			return true;
		}
	}
}

/*
 * Builds and runs the program. main queues checkLicense on the event thread; it starts the licence
 * from the preferences or through the activation dialog, and only then calls startLicensed.
 * startLicensed builds the main window around a ModelView, its ViewTools and the menus from
 * createMenus. The menu actions work on the ModelDoc that createDocument supplies, with
 * d_callbacks serving deletion, renaming and tag queries. Render preferences are applied when the
 * view's render context initialises its resources, and again when the preferences dialog is
 * confirmed.
 */
package melvotra.app;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.stream.Stream;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JMenuBar;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.vecmath.Matrix4d;

import melvotra.Intl;
import melvotra.cad.in.CadImportUI;
import melvotra.cad.in.IGeomImportSession$Node;
import melvotra.cad.in.IImportSession;
import melvotra.cad.out.TeciGeomWriter$BGImage;
import melvotra.cad.out.TeciGeomWriter$Options;
import melvotra.cad.out.TeciGeomWriter;
import melvotra.geometry.AABox;
import melvotra.geometry.objs.BGImageXform;
import melvotra.geometry.objs.transform.TransformUtil;
import melvotra.gui.Application;
import melvotra.gui.Document;
import melvotra.gui.GridBagHelper;
import melvotra.gui.MRUMenu;
import melvotra.gui.Mediator;
import melvotra.gui.RenameDialog;
import melvotra.gui.ThemeChooserMenu;
import melvotra.gui.animate.TimeView;
import melvotra.gui.dialogs.ShowObjectsDialog;
import melvotra.gui.dialogs.ShowTaggedObjsDialog;
import melvotra.gui.framework.Deletion;
import melvotra.gui.guiAction;
import melvotra.gui.guiDialog;
import melvotra.gui.guiFileChooser;
import melvotra.gui.guiJFXFileChooser;
import melvotra.gui.guiMenu;
import melvotra.gui.video.VideoCompressorDlg;
import melvotra.gui.wizard.WizardDlg;
import melvotra.image.IImage;
import melvotra.image.Image;
import melvotra.image.ImageManager;
import melvotra.io.MRUFileList;
import melvotra.license3.ActivationDlg;
import melvotra.license3.LicenseManager;
import melvotra.license3.LicensePrompt;
import melvotra.license3.TopBanner;
import melvotra.scene3d.IntermediateGraphicsXfer;
import melvotra.scene3d.geom.DisplayGeom;
import melvotra.scene3d.geom.Material;
import melvotra.scene3d.gui.BGImageDlg;
import melvotra.scene3d.gui.GPUInfoPnl;
import melvotra.scene3d.gui.MaterialDialog;
import melvotra.scene3d.gui.RenderPrefs;
import melvotra.scene3d.gui.ToolPrefsPnl;
import melvotra.scene3d.nativebuffered.VideoCompressors;
import melvotra.units.ConstantUnitSrc;
import melvotra.units.UnitDouble;
import melvotra.util.IPropertySet;
import melvotra.util.LWPropertySet;
import melvotra.util.Pair;
import melvotra.util.TeciProps;
import melvotra.util.TypedProp;
import melvotra.util.TypedProps;
import melvotra.util.VersionUtil.CheckForUpdatesDlg;
import melvotra.util.VersionUtil.IVersionSource;
import melvotra.util.VersionUtil;
import melvotra.video.IVideoCompressor;
import melvotra.video.IVideoCompressors.Type;

import org.jscience.physics.units.SI;

/**
 * The program: Application's start sequence, the licence check, then (behind it) the main window
 * with the 3D view of the model, its tools and the menus.
 */
public class MelvotraApp extends Application {
	public static final String NAME = "Melvotra";
	public static final String VERSION = "1.0";

	/** The local licence folder */
	public static final TypedProp<String> PROP_LICENSE_DIR = TypedProps.newProp("License.Folder",
			new File(String.valueOf(System.getenv("PROGRAMDATA")), NAME + File.separator + "license").getPath());
	/** The floating licence server, "port@host" */
	public static final TypedProp<String> PROP_LICENSE_SERVER = TypedProps.newProp("License.Server", "");
	/** Where updates are listed: a JSON file or a URL; empty for the vendor's */
	public static final TypedProp<String> PROP_UPDATES_SRC = TypedProps.newProp("Updates.Source", "");
	/**
	 * Whether updates are checked at start; it is written only when the update dialog closes with
	 * OK.
	 */
	public static final TypedProp<Boolean> PROP_UPDATES_ON_START = TypedProps.newProp("Updates.CheckOnStart", false);
	/**
	 * The version the update dialog was told to skip, written through the dialog's callback.
	 */
	public static final TypedProp<String> PROP_UPDATES_SKIP = TypedProps.newProp("Updates.Skip", "");

	/** Days before its end from which a licence asks to be renewed */
	static final int DAYS_ELIGIBLE_FOR_RENEW = 30;

	/**
	 * Holds the licence state for this program name and version; the update check also reads
	 * version data from it.
	 */
	LicenseManager d_lm = new LicenseManager(NAME, "<>", VERSION, Collections.emptyList());
	/**
	 * Loaded in startLicensed and stored in savePreferences; the recent-files menu built on it is
	 * updated by importCad.
	 */
	final MRUFileList d_recent = new MRUFileList();
	/**
	 * The view, tools, recent menu and callbacks are set only in startLicensed and createMenus, so
	 * they are null until a licence check succeeds.
	 */
	ModelView d_view;
	ViewTools d_tools;
	MRUMenu d_recentMenu;
	DocCallbacks d_callbacks;
	/**
	 * Created on the first showTimeView call and kept for later toggles.
	 */
	TimeView d_timeView;
	/** The compressor chosen for videos */
	IVideoCompressor d_compressor;
	/**
	 * Passed to the background image dialog on each editBackground call.
	 */
	final IntermediateGraphicsXfer<String> d_graphics = new IntermediateGraphicsXfer<>();

	/** The colours of the background image editor */
	static final Map<BGImageDlg.Colors, IPropertySet.Prop<Color>> BG_COLORS = new EnumMap<>(BGImageDlg.Colors.class);
	static {
		// Holds one default per BGImageDlg.Colors constant, taken by ordinal, so this array must
		// follow the enum's order and have at least as many entries.
		Color[] defaults = { Color.WHITE, Color.BLACK, Color.GRAY, Color.BLACK, Color.RED };
		// Each colour becomes a property named "BGImage." followed by the constant's string form.
		for (BGImageDlg.Colors c : BGImageDlg.Colors.values())
			BG_COLORS.put(c, new IPropertySet.Prop<>("BGImage." + c, defaults[c.ordinal()]));
	}

	/**
	 * Shared by the Help menu and the renew prompt in checkLicense.
	 */
	final guiAction d_licensing = action(Intl.intl("Licensing and Activation") + "...", e -> showActivationDlg());

	public MelvotraApp(String[] args) {
		super(NAME, args, MelvotraApp.class.getResource("splash.png"), OPT_NATIVE_LOGGING);
	}

	static guiAction action(String name, ActionListener l) {
		return new guiAction(name, l);
	}

	@Override
	protected void loadLibraries() {
		loadLib("nb3d");
	}

	@Override
	protected void loadSafeModeProps(TeciProps props) {
		super.loadSafeModeProps(props);
		// Adds the render preferences' safe-mode values to the base class's ones.
		RenderPrefs.loadSafeModeProps(props);
	}

	@Override
	public boolean isInstallFolder(File folder) {
		return isInstallFolderDefault(folder);
	}

	@Override
	public Document createDocument() {
		return new ModelDoc();
	}

	@Override
	public ModelDoc getDocument() {
		// The cast holds because createDocument always returns a ModelDoc.
		return (ModelDoc) super.getDocument();
	}

	/**
	 * The licence check at start: the licence the preferences name, else the activation dialog,
	 * which quits the program when it closes unlicensed. A licence near its end asks to be
	 * renewed; then the program starts.
	 */
	public void checkLicense() {
		// False when the preferences yield no licence; the splash is hidden before the modal
		// activation dialog opens.
		if (!d_lm.startFromPrefs(getPrefs(), PROP_LICENSE_DIR, PROP_LICENSE_SERVER)) {
			if (getSplash() != null) getSplash().hideSplash();
			showActivationDlg();
			// Returns without starting when the dialog closed unauthorised, so the main window is
			// never built.
			if (!d_lm.isAuthorized()) return;
		}
		// Gets d_licensing so that a licence near its end can be reactivated from the prompt.
		LicensePrompt.checkRenewPrompt(getMainFrame(), d_lm, NAME, "https://www.vendor.example/renew", null, d_licensing,
				DAYS_ELIGIBLE_FOR_RENEW, getSplash());
		startLicensed();
	}

	void showActivationDlg() {
		String title = Intl.intl("Licensing and Activation");
		// The same dialog serves the first activation and the Help menu; it works on the licence
		// folder and server properties in the preferences.
		new ActivationDlg(getMainFrame(), d_lm, title, NAME, NAME + " " + VERSION,
				new TopBanner(NAME + " " + VERSION, title, new Color(0.61f, 0.76f, 0.93f), null),
				getPrefs(), PROP_LICENSE_DIR, PROP_LICENSE_SERVER).doModal();
	}

	/** What follows a successful licence check: the main window, its 3D view and menus. */
	public void startLicensed() {
		// The recent list is loaded before createMenus builds the recent-files menu on it.
		d_recent.load(getPrefs());
		// d_callbacks must exist before the menus, because their delete, rename and tag actions
		// use it.
		d_callbacks = new DocCallbacks(getDocument());
		d_view = new ModelView(getDocument(), RenderPrefs.getDefaultSurfaceProps(getPrefs()));
		setActiveView(d_view);
		RenderPrefs.showIntelWarning(NAME, d_view.d_rc, getPrefs());
		// Render preferences are applied only once the render context reports its resources ready,
		// after the video adapter has been detected.
		d_view.d_rc.addResourceInitListener(rc -> {
			RenderPrefs.detectVideoAdapter(getPrefs(), isSafeMode(), rc, false, (p, s) -> {});
			applyRenderPrefs();
		});
		// ViewTools needs the view, so it is built after the view is set active.
		d_tools = new ViewTools(getDocument(), d_view, getPrefs());
		getMainFrame().add(d_tools.getToolBar(), BorderLayout.NORTH);
		getMainFrame().add(d_view.getComponent(), BorderLayout.CENTER);
		getMainFrame().add(d_tools.getStatusBar(), BorderLayout.SOUTH);
		// The menus come after the tools and callbacks they reference, and the frame is shown
		// last, once all its parts are in place.
		getMainFrame().setJMenuBar(createMenus());
		getMainFrame().setVisible(true);
	}

	JMenuBar createMenus() {
		ModelDoc doc = getDocument();
		JMenuBar bar = new JMenuBar();

		guiMenu file = new guiMenu(Intl.intl("File"));
		file.add(action(Intl.intl("Import CAD") + "...", e -> {
			// Only a chosen file is imported; a cancelled chooser returns null.
			File f = new guiJFXFileChooser(null, getWorkingDir(), Intl.intl("Import CAD"), true, true, true,
					CadImportUI.getFileFilters()).showOpenDialog();
			if (f != null) importCad(f);
		}));
		// Picking a recent entry imports it again; importCad returns false without doing anything
		// if the file no longer exists.
		d_recentMenu = new MRUMenu(Intl.intl("Recent Files"), d_recent, (i, name) -> importCad(new File(name)));
		file.add(d_recentMenu);
		file.add(action(Intl.intl("Export") + "...", e -> export()));
		file.addSeparator();
		file.add(APP_QUIT_CMD);
		bar.add(file);

		guiMenu edit = new guiMenu(Intl.intl("Edit"));
		guiAction undo = action(Intl.intl("Undo"), e -> doc.getTasks().undo());
		// Undo and Redo recheck their enabled state on every change of the task history.
		undo.setEnabledUpdator(doc.getTasks()::canUndo);
		guiAction redo = action(Intl.intl("Redo"), e -> doc.getTasks().redo());
		redo.setEnabledUpdator(doc.getTasks()::canRedo);
		doc.getTasks().addObserver((o, arg) -> {
			undo.updateEnabled();
			redo.updateEnabled();
		});
		edit.add(undo);
		edit.add(redo);
		edit.addSeparator();
		edit.add(action(Intl.intl("Find") + "...", e -> new DocCallbacks.FindDlg(getMainFrame(), doc).doModal()));
		guiAction rename = action(Intl.intl("Rename") + "...", e -> rename());
		guiAction showTagged = action(Intl.intl("Show Tagged Objects") + "...", e -> showTagged());
		guiAction delete = action(Intl.intl("Delete"), e -> new Deletion<>(d_callbacks).uiDelete(this, doc.getSelection(), true));
		for (guiAction a : List.of(rename, showTagged, delete)) {
			// Rename, Show Tagged Objects and Delete are enabled only while something is selected,
			// checked now and again on each document event.
			a.setEnabledUpdator(() -> !doc.getSelection().isEmpty());
			a.updateEnabled();
			edit.add(a);
		}
		doc.getEvents().addObserver(events -> List.of(rename, showTagged, delete).forEach(guiAction::updateEnabled));
		bar.add(edit);

		guiMenu view = new guiMenu(Intl.intl("View"));
		view.add(action(Intl.intl("Fit Model"), e -> d_view.fit()));
		JCheckBoxMenuItem time = new JCheckBoxMenuItem(Intl.intl("Time View"));
		// The check box's state decides whether the time view is shown or hidden.
		time.addActionListener(e -> showTimeView(time.isSelected()));
		view.add(time);
		view.add(action(Intl.intl("Background Image") + "...", e -> editBackground()));
		view.add(action(Intl.intl("Materials") + "...",
				e -> new MaterialDialog(getMainFrame(), doc.getEvents(), doc.getMaterials(), null).doModal()));
		view.add(new ThemeChooserMenu(Intl.intl("Theme")));
		bar.add(view);

		guiMenu tools = new guiMenu(Intl.intl("Tools"));
		tools.add(action(Intl.intl("Preferences") + "...", e -> showPreferences()));
		tools.add(action(Intl.intl("Video Compression") + "...", e -> {
			VideoCompressorDlg dlg = new VideoCompressorDlg(getMainFrame(), Intl.intl("Video Compression"), Type.RECORD,
					new VideoCompressors().getCompressors(Type.RECORD), true);
			// The dialog starts from the last chosen compressor, null at first, and replaces it
			// only on OK.
			dlg.load(d_compressor);
			if (dlg.doModal() == guiDialog.OK) d_compressor = dlg.save();
		}));
		bar.add(tools);

		guiMenu help = new guiMenu(Intl.intl("Help"));
		help.add(action(Intl.intl("Check for Updates") + "...", e -> checkForUpdates()));
		help.add(d_licensing);
		bar.add(help);
		return bar;
	}

	void rename() {
		// Copied so the dialog, the name generation and the rename step all use one fixed order of
		// objects.
		List<ModelObj> sel = new ArrayList<>(getDocument().getSelection());
		RenameDialog<ModelObj> dlg = new RenameDialog<>(getMainFrame(), d_callbacks, RenameDialog.getDefaultKeywords(d_callbacks, sel), sel);
		// A cancelled dialog, or one that yields no names, renames nothing.
		List<String> names = dlg.doModal() == guiDialog.OK ? dlg.generateNames(sel) : List.of();
		if (!names.isEmpty()) getDocument().rename(sel, names, Intl.intl("Rename"));
	}

	/** The objects that share the selection's layers: listed, or selected */
	void showTagged() {
		// A sorted set collects each tag once across all selected objects.
		Set<String> tags = new TreeSet<>();
		getDocument().getSelection().forEach(o -> tags.addAll(d_callbacks.getTags(o)));
		ShowTaggedObjsDialog dlg = new ShowTaggedObjsDialog(getMainFrame());
		dlg.setTags(tags, t -> t);
		if (dlg.doModal() != guiDialog.OK) return;
		Set<ModelObj> objs = dlg.getTaggedObjs(d_callbacks, tags);
		// SELECT replaces the selection with the tagged objects; any other mode lists them in a
		// dialog instead.
		if (dlg.getShowMode() == ShowTaggedObjsDialog.ShowObjectsMode.SELECT) getDocument().select(objs);
		else new ShowObjectsDialog<>(getMainFrame(), Intl.intl("Tagged Objects"), true, d_callbacks, objs).doModal();
	}

	void showTimeView(boolean show) {
		// Built lazily on the tools' animation session, which also serves as the Mediator.
		if (d_timeView == null) d_timeView = new TimeView((Mediator) d_tools.getAnimSession(), d_tools.getAnimSession(), TimeView.OPT_LOOP);
		// The south component is the status bar added in startLicensed; the time view goes in at
		// index 0, ahead of the bar's own contents.
		JComponent south = (JComponent) ((BorderLayout) getMainFrame().getContentPane().getLayout()).getLayoutComponent(BorderLayout.SOUTH);
		if (show) {
			d_timeView.connect();
			south.add(d_timeView.getViewUI(), 0);
		} else {
			d_timeView.disconnect();
			south.remove(d_timeView.getViewUI());
		}
		// validate lays the frame out again after the child was added or removed.
		getMainFrame().validate();
	}

	/** Places an image in the model, chosen from a file, behind the model */
	void editBackground() {
		BGImageDlg.ImageInfo image = BGImageDlg.editImage(getMainFrame(), d_view.d_rc, d_tools.getColors(), BG_COLORS,
				new BGImageDlg.IImageLoader() {
					@Override
					public File choose(Component parent, File img) {
						guiFileChooser chooser = new guiFileChooser(new FileNameExtensionFilter(Intl.intl("Images"),
								"png", "jpg", "jpeg", "gif", "bmp"));
						chooser.setDialogTitle(Intl.intl("Background Image"));
						// Returns null when the chooser is cancelled.
						return chooser.showOpenDialog(parent) == JFileChooser.APPROVE_OPTION ? chooser.getSelectedFile() : null;
					}

					@Override
					public Pair<Image, BGImageXform> load(File imgref) throws IOException {
						Image image = (Image) ImageManager.getImage(imgref.getPath());
						// A missing or zero-width image becomes an IOException that names the
						// file.
						if (image == null || image.getWidth() == 0) throw new IOException(String.format(Intl.intl("Cannot read %s"), imgref.getName()));
						// No placement is supplied with the image.
						return new Pair<>(image, null);
					}
				}, SI.METER, d_graphics, getDocument().getBackground());
		// Only a non-null result replaces the background; a null one leaves it as it was.
		if (image != null) getDocument().setBackground(image);
	}

	/** Imports a CAD file through the import wizard into the model, as one step that can be undone. */
	public boolean importCad(File file) {
		// Returns false only for a path that is not an existing file; otherwise it returns true
		// after the wizard closes, whether it finished or was cancelled.
		if (!file.isFile()) return false;
		IPropertySet s = new LWPropertySet();
		s.set(CadImportUI.FILE, file);
		// Lengths are taken in metres.
		s.set(CadImportUI.LENGTH_UNIT_SRC, new ConstantUnitSrc(SI.METER));
		// Materials the importer creates are collected here and added to the library only when the
		// wizard finishes, so a cancelled import leaves the library as it was.
		List<Material> materials = Collections.synchronizedList(new ArrayList<>());
		s.set(CadImportUI.MAT_FACTORY, (name, attrs) -> {
			Material m = new Material(name, attrs, new UnitDouble(1, SI.METER), new UnitDouble(1, SI.METER));
			materials.add(m);
			return m;
		});
		try {
			if (CadImportUI.createWizard(getMainFrame(), s).doModal() == WizardDlg.FINISH) {
				materials.forEach(getDocument().getMaterials()::add);
				List<IGeomImportSession$Node> nodes = new ArrayList<>(CadImportUI.finalizeResult(s));
				// The bounds of all imported nodes are computed only when the quad asks for them.
				DisplayGeom quad = CadImportUI.createBackgroundQuad(s, () -> {
					AABox b = new AABox();
					nodes.forEach(n -> CadImportUI.getBounds(n, b));
					return b;
				});
				// The background quad goes first, as an extra root with the identity transform,
				// default props and no children, so addNodes makes it a top-level object.
				if (quad != null) nodes.add(0, new IGeomImportSession$Node(0, Intl.intl("Blank Rectangle"), TransformUtil.IDENTITY,
						new IImportSession.NodeProps(), quad, List.of()));
				getDocument().addNodes(nodes, String.format(Intl.intl("Import %s"), file.getName()));
				d_view.fit();
			}
		} finally {
			// Cleanup runs even when the wizard or the import throws.
			CadImportUI.cleanup(s);
		}
		// The file joins the recent list whether or not the wizard finished.
		d_recentMenu.usedFile(file.getPath());
		return true;
	}

	void export() {
		guiFileChooser chooser = new guiFileChooser("vis", Intl.intl("Model Geometry"));
		chooser.setDialogTitle(Intl.intl("Export"));
		if (chooser.showSaveDialog(getMainFrame()) != JFileChooser.APPROVE_OPTION) return;
		BGImageDlg.ImageInfo bg = getDocument().getBackground();
		// The list is empty when there is no background; otherwise it holds one adapter that reads
		// the background's transform, opacity, image and file name when the writer asks for them.
		List<TeciGeomWriter$BGImage> bgs = bg == null ? List.of() : List.of(new TeciGeomWriter$BGImage() {
			@Override public Matrix4d getLWXform() { return bg.xform.toMatrix(true); }
			@Override public float getOpacity() { return bg.opacity; }
			@Override public String getName() { return new File(bg.image.getFilename()).getName(); }
			@Override public IImage getImage() { return bg.image; }
		});
		try {
			TeciGeomWriter.writeVis(chooser.getSelectedFile(), new TeciGeomWriter$Options(0.01, 0.01),
					getDocument().getObjects(), bgs);
		} catch (IOException ex) {
			// A write failure is reported in an error dialog instead of being passed on.
			error(Intl.intl("Export"), ex.getMessage());
		}
	}

	void applyRenderPrefs() {
		// Applies the preferences to the single view's render context, scene and draw properties.
		RenderPrefs.applyPrefs(getPrefs(), Stream.of(d_view.d_rc), Stream.of(d_view.d_scene),
				Stream.of(d_view.d_scene.getDrawProps()));
	}

	/** Render, GPU and tool preferences */
	void showPreferences() {
		RenderPrefs.PrefsUI render = new RenderPrefs.PrefsUI(NAME);
		ToolPrefsPnl toolPrefs = new ToolPrefsPnl();
		guiDialog dlg = new guiDialog(getMainFrame(), Intl.intl("Preferences"), guiDialog.OK | guiDialog.CANCEL) {
			private static final long serialVersionUID = 1L;

			@Override
			public boolean validateData(boolean postMessages, boolean focusField) {
				// OK is accepted only when the dialog, the render panel and the tool panel all
				// validate; the render panel is always asked with focusField true.
				return super.validateData(postMessages, focusField) && render.validateData(postMessages, true)
						&& toolPrefs.validateData(postMessages, focusField);
			}
		};
		GridBagHelper g = new GridBagHelper(dlg.getDialogPane());
		g.addTitle(Intl.intl("Rendering"));
		render.addTo(g);
		// The preset buttons load the default, preferred or compatibility settings into the render
		// panel without saving them.
		g.addRow(RenderPrefs.getRenderPrefsBtns(() -> RenderPrefs.getDefaultPrefs(d_view.d_rc, (p, s) -> {}),
				RenderPrefs::getPreferredPrefs, RenderPrefs::getCompatibilityPrefs, p -> render.loadData(p, true, false)), 0);
		g.addRow(toolPrefs, 0);
		g.addTitle(Intl.intl("Graphics Card"));
		g.addRow(new GPUInfoPnl(d_view.d_rc::getOpenGLInfo, true), 0);
		g.finalizeRows();
		// Both panels are filled from the current preferences before the dialog opens.
		render.loadData(getPrefs(), false, true);
		toolPrefs.load(getPrefs());
		if (dlg.doModal() == guiDialog.OK) {
			render.saveData(getPrefs());
			toolPrefs.save(getPrefs());
			// Only on OK are the panels saved and the render preferences applied to the view
			// again.
			applyRenderPrefs();
		}
	}

	CompletableFuture<? extends IVersionSource> getVersionSource() {
		String src = getPrefs().getString(PROP_UPDATES_SRC);
		// An empty source uses the default source, and a path to an existing file is read locally.
		// Anything else is treated as a URL and opened off the calling thread.
		if (src.isEmpty()) return VersionUtil.getDefaultSrc(NAME);
		if (new File(src).isFile()) return CompletableFuture.completedFuture(new VersionUtil.LocalVersionSource(src, NAME));
		return CompletableFuture.supplyAsync(() -> {
			try {
				return new VersionUtil.URLVersionSource(src, NAME);
			} catch (Exception e) {
				// Wrapping the exception makes the future complete exceptionally with the original
				// cause.
				throw new CompletionException(e);
			}
		});
	}

	void checkForUpdates() {
		CheckForUpdatesDlg dlg = new CheckForUpdatesDlg(getMainFrame(), getVersionSource(),
				getPrefs().getBoolean(PROP_UPDATES_ON_START), null, VersionUtil.getVersionSupplier(d_lm), VERSION,
				v -> getPrefs().set(PROP_UPDATES_SKIP, v));
		// Skipped versions are written by the callback above, but the check-on-start flag is
		// written only on OK.
		if (dlg.doModal() == guiDialog.OK) getPrefs().set(PROP_UPDATES_ON_START, dlg.isCheckOnStart());
	}

	@Override
	public void savePreferences() {
		// The recent list is put into the preferences before the base class's own save runs.
		d_recent.store(getPrefs());
		super.savePreferences();
	}

	public static void main(String[] args) {
		MelvotraApp app = new MelvotraApp(args);
		// The licence check, and with it all window building, runs on the event dispatch thread.
		EventQueue.invokeLater(app::checkLicense);
	}
}

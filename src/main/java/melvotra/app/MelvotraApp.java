package melvotra.app;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.stream.Stream;

import javax.swing.JFileChooser;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;

import melvotra.Intl;
import melvotra.cad.in.CadImportUI;
import melvotra.cad.out.TeciGeomWriter;
import melvotra.cad.out.TeciGeomWriter$Options;
import melvotra.gui.Application;
import melvotra.gui.Document;
import melvotra.gui.GridBagHelper;
import melvotra.gui.MRUMenu;
import melvotra.gui.ThemeChooserMenu;
import melvotra.gui.guiAction;
import melvotra.gui.guiDialog;
import melvotra.gui.guiFileChooser;
import melvotra.gui.guiJFXFileChooser;
import melvotra.gui.guiMenu;
import melvotra.gui.wizard.WizardDlg;
import melvotra.io.MRUFileList;
import melvotra.license3.ActivationDlg;
import melvotra.license3.LicenseManager;
import melvotra.license3.LicensePrompt;
import melvotra.license3.TopBanner;
import melvotra.scene3d.gui.GPUInfoPnl;
import melvotra.scene3d.gui.RenderPrefs;
import melvotra.units.ConstantUnitSrc;
import melvotra.util.IPropertySet;
import melvotra.util.LWPropertySet;
import melvotra.util.TeciProps;
import melvotra.util.TypedProp;
import melvotra.util.TypedProps;
import melvotra.util.VersionUtil;
import melvotra.util.VersionUtil.CheckForUpdatesDlg;
import melvotra.util.VersionUtil.IVersionSource;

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
	public static final TypedProp<Boolean> PROP_UPDATES_ON_START = TypedProps.newProp("Updates.CheckOnStart", false);
	public static final TypedProp<String> PROP_UPDATES_SKIP = TypedProps.newProp("Updates.Skip", "");

	/** Days before its end from which a licence asks to be renewed */
	static final int DAYS_ELIGIBLE_FOR_RENEW = 30;

	LicenseManager d_lm = new LicenseManager(NAME, "<>", VERSION, Collections.emptyList());
	final MRUFileList d_recent = new MRUFileList();
	ModelView d_view;
	MRUMenu d_recentMenu;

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
		return (ModelDoc) super.getDocument();
	}

	/**
	 * The licence check at start: the licence the preferences name, else the activation dialog,
	 * which quits the program when it closes unlicensed. A licence near its end asks to be
	 * renewed; then the program starts.
	 */
	public void checkLicense() {
		if (!d_lm.startFromPrefs(getPrefs(), PROP_LICENSE_DIR, PROP_LICENSE_SERVER)) {
			if (getSplash() != null) getSplash().hideSplash();
			showActivationDlg();
			if (!d_lm.isAuthorized()) return;
		}
		LicensePrompt.checkRenewPrompt(getMainFrame(), d_lm, NAME, "https://www.vendor.example/renew", null, d_licensing,
				DAYS_ELIGIBLE_FOR_RENEW, getSplash());
		startLicensed();
	}

	void showActivationDlg() {
		String title = Intl.intl("Licensing and Activation");
		new ActivationDlg(getMainFrame(), d_lm, title, NAME, NAME + " " + VERSION,
				new TopBanner(NAME + " " + VERSION, title, new Color(0.61f, 0.76f, 0.93f), null),
				getPrefs(), PROP_LICENSE_DIR, PROP_LICENSE_SERVER).doModal();
	}

	/** What follows a successful licence check: the main window, its 3D view and menus. */
	public void startLicensed() {
		d_recent.load(getPrefs());
		d_view = new ModelView(getDocument(), RenderPrefs.getDefaultSurfaceProps(getPrefs()));
		setActiveView(d_view);
		RenderPrefs.showIntelWarning(NAME, d_view.d_rc, getPrefs());
		d_view.d_rc.addResourceInitListener(rc -> {
			RenderPrefs.detectVideoAdapter(getPrefs(), isSafeMode(), rc, false, (p, s) -> {});
			applyRenderPrefs();
		});
		getMainFrame().add(d_view.getComponent(), BorderLayout.CENTER);
		getMainFrame().setJMenuBar(createMenus());
		getMainFrame().setVisible(true);
	}

	JMenuBar createMenus() {
		ModelDoc doc = getDocument();
		JMenuBar bar = new JMenuBar();

		guiMenu file = new guiMenu(Intl.intl("File"));
		file.add(action(Intl.intl("Import CAD") + "...", e -> {
			File f = new guiJFXFileChooser(null, getWorkingDir(), Intl.intl("Import CAD"), true, true, true,
					CadImportUI.getFileFilters()).showOpenDialog();
			if (f != null) importCad(f);
		}));
		d_recentMenu = new MRUMenu(Intl.intl("Recent Files"), d_recent, (i, name) -> importCad(new File(name)));
		file.add(d_recentMenu);
		file.add(action(Intl.intl("Export") + "...", e -> export()));
		file.addSeparator();
		file.add(APP_QUIT_CMD);
		bar.add(file);

		guiMenu edit = new guiMenu(Intl.intl("Edit"));
		guiAction undo = action(Intl.intl("Undo"), e -> doc.getTasks().undo());
		undo.setEnabledUpdator(doc.getTasks()::canUndo);
		guiAction redo = action(Intl.intl("Redo"), e -> doc.getTasks().redo());
		redo.setEnabledUpdator(doc.getTasks()::canRedo);
		doc.getTasks().addObserver((o, arg) -> {
			undo.updateEnabled();
			redo.updateEnabled();
		});
		edit.add(undo);
		edit.add(redo);
		bar.add(edit);

		guiMenu view = new guiMenu(Intl.intl("View"));
		view.add(action(Intl.intl("Fit Model"), e -> d_view.fit()));
		view.add(new ThemeChooserMenu(Intl.intl("Theme")));
		bar.add(view);

		guiMenu tools = new guiMenu(Intl.intl("Tools"));
		tools.add(action(Intl.intl("Preferences") + "...", e -> showPreferences()));
		bar.add(tools);

		guiMenu help = new guiMenu(Intl.intl("Help"));
		help.add(action(Intl.intl("Check for Updates") + "...", e -> checkForUpdates()));
		help.add(d_licensing);
		bar.add(help);
		return bar;
	}

	/** Imports a CAD file through the import wizard into the model, as one step that can be undone. */
	public boolean importCad(File file) {
		if (!file.isFile()) return false;
		IPropertySet s = new LWPropertySet();
		s.set(CadImportUI.FILE, file);
		s.set(CadImportUI.LENGTH_UNIT_SRC, new ConstantUnitSrc(SI.METER));
		try {
			if (CadImportUI.createWizard(getMainFrame(), s).doModal() == WizardDlg.FINISH) {
				getDocument().addNodes(CadImportUI.finalizeResult(s), String.format(Intl.intl("Import %s"), file.getName()));
				d_view.fit();
			}
		} finally {
			CadImportUI.cleanup(s);
		}
		d_recentMenu.usedFile(file.getPath());
		return true;
	}

	void export() {
		guiFileChooser chooser = new guiFileChooser("vis", Intl.intl("Model Geometry"));
		chooser.setDialogTitle(Intl.intl("Export"));
		if (chooser.showSaveDialog(getMainFrame()) != JFileChooser.APPROVE_OPTION) return;
		try {
			TeciGeomWriter.writeVis(chooser.getSelectedFile(), new TeciGeomWriter$Options(0.01, 0.01),
					getDocument().getObjects(), Collections.emptyList());
		} catch (IOException ex) {
			error(Intl.intl("Export"), ex.getMessage());
		}
	}

	void applyRenderPrefs() {
		RenderPrefs.applyPrefs(getPrefs(), Stream.of(d_view.d_rc), Stream.of(d_view.d_scene),
				Stream.of(d_view.d_scene.getDrawProps()));
	}

	/** Render, GPU and tool preferences */
	void showPreferences() {
		RenderPrefs.PrefsUI render = new RenderPrefs.PrefsUI(NAME);
		guiDialog dlg = new guiDialog(getMainFrame(), Intl.intl("Preferences"), guiDialog.OK | guiDialog.CANCEL) {
			private static final long serialVersionUID = 1L;

			@Override
			public boolean validateData(boolean postMessages, boolean focusField) {
				return super.validateData(postMessages, focusField) && render.validateData(postMessages, true);
			}
		};
		GridBagHelper g = new GridBagHelper(dlg.getDialogPane());
		g.addTitle(Intl.intl("Rendering"));
		render.addTo(g);
		g.addRow(RenderPrefs.getRenderPrefsBtns(() -> RenderPrefs.getDefaultPrefs(d_view.d_rc, (p, s) -> {}),
				RenderPrefs::getPreferredPrefs, RenderPrefs::getCompatibilityPrefs, p -> render.loadData(p, true, false)), 0);
		g.addTitle(Intl.intl("Graphics Card"));
		g.addRow(new GPUInfoPnl(d_view.d_rc::getOpenGLInfo, true), 0);
		g.finalizeRows();
		render.loadData(getPrefs(), false, true);
		if (dlg.doModal() == guiDialog.OK) {
			render.saveData(getPrefs());
			applyRenderPrefs();
		}
	}

	CompletableFuture<? extends IVersionSource> getVersionSource() {
		String src = getPrefs().getString(PROP_UPDATES_SRC);
		if (src.isEmpty()) return VersionUtil.getDefaultSrc(NAME);
		if (new File(src).isFile()) return CompletableFuture.completedFuture(new VersionUtil.LocalVersionSource(src, NAME));
		return CompletableFuture.supplyAsync(() -> {
			try {
				return new VersionUtil.URLVersionSource(src, NAME);
			} catch (Exception e) {
				throw new CompletionException(e);
			}
		});
	}

	void checkForUpdates() {
		CheckForUpdatesDlg dlg = new CheckForUpdatesDlg(getMainFrame(), getVersionSource(),
				getPrefs().getBoolean(PROP_UPDATES_ON_START), null, VersionUtil.getVersionSupplier(d_lm), VERSION,
				v -> getPrefs().set(PROP_UPDATES_SKIP, v));
		if (dlg.doModal() == guiDialog.OK) getPrefs().set(PROP_UPDATES_ON_START, dlg.isCheckOnStart());
	}

	@Override
	public void savePreferences() {
		d_recent.store(getPrefs());
		super.savePreferences();
	}

	public static void main(String[] args) {
		MelvotraApp app = new MelvotraApp(args);
		EventQueue.invokeLater(app::checkLicense);
	}
}

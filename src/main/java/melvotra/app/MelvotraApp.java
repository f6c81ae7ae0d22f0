package melvotra.app;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.Collections;

import javax.swing.JMenuBar;

import melvotra.Intl;
import melvotra.gui.Application;
import melvotra.gui.Document;
import melvotra.gui.guiAction;
import melvotra.gui.guiMenu;
import melvotra.license3.ActivationDlg;
import melvotra.license3.LicenseManager;
import melvotra.license3.LicensePrompt;
import melvotra.license3.TopBanner;
import melvotra.util.TypedProp;
import melvotra.util.TypedProps;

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

	/** Days before its end from which a licence asks to be renewed */
	static final int DAYS_ELIGIBLE_FOR_RENEW = 30;

	final LicenseManager d_lm = new LicenseManager(NAME, "<>", VERSION, Collections.emptyList());

	final guiAction d_licensing = new guiAction(Intl.intl("Licensing and Activation") + "...") {
		private static final long serialVersionUID = 1L;

		@Override
		public void actionPerformed(ActionEvent e) {
			showActivationDlg();
		}
	};

	ModelView d_view;

	public MelvotraApp(String[] args) {
		super(NAME, args, MelvotraApp.class.getResource("splash.png"), OPT_NATIVE_LOGGING);
	}

	@Override
	protected void loadLibraries() {
		loadLib("nb3d");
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
		d_view = new ModelView(getDocument());
		setActiveView(d_view);
		getMainFrame().add(d_view.getComponent(), BorderLayout.CENTER);
		getMainFrame().setJMenuBar(createMenus());
		getMainFrame().setVisible(true);
	}

	JMenuBar createMenus() {
		JMenuBar bar = new JMenuBar();
		guiMenu file = new guiMenu(Intl.intl("File"));
		file.add(APP_QUIT_CMD);
		bar.add(file);
		guiMenu help = new guiMenu(Intl.intl("Help"));
		help.add(d_licensing);
		bar.add(help);
		return bar;
	}

	public static void main(String[] args) {
		MelvotraApp app = new MelvotraApp(args);
		EventQueue.invokeLater(app::checkLicense);
	}
}

/*
 * Shows a licensing dialog that reports the license manager's status and host information and lets
 * the user choose between a local license folder and a floating license server, install a license
 * file, or activate online with a key. The radio buttons and link labels all end in restartLm,
 * which blocks mouse input through the glass pane, restarts the manager on a background thread,
 * then refreshes the status text on the dispatch thread. Two nested panel classes hold the folder
 * path and the "port@server" string, and load them from and save them to the preferences object
 * given to the constructor. Closing the dialog through doModal saves those settings, records which
 * location was chosen, restarts the manager if anything changed, and asks the application to quit
 * if it is still unlicensed. Online activation writes the returned license text to a temporary
 * file, copies it into the license folder and restarts the manager from there.
 */
package melvotra.license3;

import com.reprisesoftware.rlm.RlmLicense;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseListener;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.ConnectException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JRootPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.HyperlinkEvent;

import net.miginfocom.swing.MigLayout;

import melvotra.Intl;
import melvotra.gui.LinkStatus;
import melvotra.gui.MultiLineLabel;
import melvotra.gui.guiDialog;
import melvotra.gui.guiIntField;
import melvotra.gui.guiJFXFileChooser;
import melvotra.gui.guiLabel;
import melvotra.gui.guiPanel;
import melvotra.gui.guiProgressMonitor;
import melvotra.gui.guiRadioButton;
import melvotra.gui.guiSeparator;
import melvotra.gui.guiTextField;
import melvotra.gui.guiUtil;
import melvotra.io.CopyFile;
import melvotra.util.FileFilters;
import melvotra.util.OnlineLicenseReq;
import melvotra.util.TaskProgress;
import melvotra.util.TeciProps;
import melvotra.util.TypedProp;
import melvotra.util.TypedProps;
import melvotra.util.Win32Native;

public class ActivationDlg extends melvotra.gui.guiDialog {
	private static final long serialVersionUID = -5473590092572781810L;
	
	/** 
	 * Preference value indicating that no preference is currently set.
	 */
	public static final String LOCATION_NONE = "not_set";
	/**
	 * Preference value indicating that the file location type
	 * should be used to obtain a license.
	 */
	public static final String LOCATION_FILE = "file";
	/**
	 * Preference value indicating that the server location 
	 * type should be used to obtain a license.
	 */
	public static final String LOCATION_SERVER = "server";
	
	/**
	 * Location of the LicenseManager instance.
	 * <ul>
	 * <li>Default Value: {@link #LOCATION_NONE}</li>
	 * </ul>
	 */
	public static final melvotra.util.TypedProp<String> PROP_LOCATION = melvotra.util.TypedProps.newProp("melvotra.license3.LicenseManager.location", LOCATION_NONE);
	
	/**
	 * Rewritten by updateStatusText and restartLm; their current text is also copied into the
	 * support details.
	 */
	private guiLabel d_status = null;
	private MultiLineLabel d_details = null;
	
	/**
	 * Package-private so the nested AuthMessage and DirChooserPanel can reach the manager through
	 * their owner field.
	 */
	LicenseManager d_lm = null;
	final guiRadioButton d_dirRadio;
	private final guiRadioButton d_srvRadio;
	private final DirChooserPanel d_dirPanel;
	final SrvChooserPanel d_srvPanel;

	private MultiLineLabel d_hostid = null;
	private final String d_productName;
	private final String d_productNameFull;
	private final TeciProps d_prefs;
	private final TypedProp<String> d_dirProp;
	private final TypedProp<String> d_srvProp;
	
	/**
	 * 
	 * @param parent parent frame
	 * @param lm LicenseManager instance
	 * @param title dialog title
	 * @param productName name of the product
	 * @param productNameFull full name of the product
	 * @param banner title banner of the dialog
	 * @param prefs preferences used to store license location settings
	 * @param dirProp property used to store local license management settings
	 * @param srvProp property used to store network license management settings
	 */
	public ActivationDlg(JFrame parent, LicenseManager lm, String title, String productName, String productNameFull, TopBanner banner, TeciProps prefs, TypedProp<String> dirProp, TypedProp<String> srvProp) {
		super(parent, title, 16);
		this.d_lm = lm;
		this.d_productName = productName;
		this.d_productNameFull = productNameFull;
		this.d_prefs = prefs;
		this.d_dirProp = dirProp;
		this.d_srvProp = srvProp;
		
		Font std_font = new guiLabel().getFont();
		// Passes the style and size of a default label, so the returned font differs from standard
		// labels only in family.
		final Font mono_font = melvotra.gui.guiUtil.getFontFromStack(
				Intl.intl("This test string is used to determine if a font supports required characters."),
				std_font.getStyle(), std_font.getSize(),
				"Cascadia Code", "Consolas", Font.MONOSPACED);
		
		//BUTTONS
		ImageIcon icon = guiUtil.loadTeciIcon("Copy16.gif");
		JButton clipboard = new JButton(Intl.intl("Copy"), icon);
		clipboard.setToolTipText(Intl.intl("Copy details to system clipboard"));
		clipboard.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// The details are built when the button is clicked, so the clipboard gets the
				// dialog's state at that moment rather than at construction.
				StringSelection ss = new StringSelection(getSupportDetails());
				Clipboard cb = Toolkit.getDefaultToolkit().getSystemClipboard();
				// A null owner means no callback is made when another application later replaces
				// the clipboard contents.
				cb.setContents(ss, null);
			}
		});
		super.setButtons(clipboard, getButton(16));
		// Pressing Enter activates the same button that follows the copy button in the button row.
		super.getRootPane().setDefaultButton(getButton(16));
		//END BUTTONS
		//LABELS
		this.d_hostid = new MultiLineLabel(this.d_lm.getHostIDs(), MultiLineLabel.Type.SELECTABLE);
		this.d_hostid.setFont(mono_font);
		this.d_hostid.setLineWrap(false);
		//END LABELS
		
		getDialogPane().setBorder(BorderFactory.createEmptyBorder());
		getDialogPane().setLayout(new MigLayout("insets 0, gap 0, fillx"));
		
		// The banner is optional; without it the status panel is the first row.
		if ( banner != null ) {
			getDialogPane().add(banner, "growx, span, wrap");
		}
		//Status Panel
		guiPanel pnl = new guiPanel(new MigLayout("flowy, insets 12 12 6 12, gap 6, fillx"));
		getDialogPane().add(pnl, "growx, span, wrap");
		this.d_status = new guiLabel(Intl.intl("Not Licensed"));
		this.d_status.setFont(mono_font);
		this.d_details = new MultiLineLabel("", MultiLineLabel.Type.SELECTABLE);
		this.d_details.setLineWrap(false);
		this.d_details.setFont(mono_font);
		
		guiLabel infoLabel = new guiLabel(Intl.intl("Computer Information"));
		infoLabel.setFont(mono_font);
		pnl.add(this.d_status, "gap left 12, aligny top");
		pnl.add(this.d_details, "gap left 12, aligny top, wrap");
		pnl.add(infoLabel, "gap left 12, top");
		pnl.add(this.d_hostid, "gap left 12, top");
		
		d_dirRadio = new guiRadioButton(Intl.intl("Local License Folder"));
		d_srvRadio = new guiRadioButton(Intl.intl("Floating License Server"));

		d_dirPanel = new DirChooserPanel(this, this, d_dirProp, Intl.intl("Location:"));
		// Ties each location link to its radio button through LinkStatus.
		d_dirPanel.linkStatus(d_dirRadio);
		d_srvPanel = new SrvChooserPanel(this, this, d_srvProp, Intl.intl("Server:"));
		d_srvPanel.linkStatus(d_srvRadio);

		guiUtil.group(new AbstractButton[] {d_dirRadio, d_srvRadio});
		// Choosing a location restarts the manager at once, with no follow-up action.
		d_dirRadio.addActionListener((e) -> {
			restartLm(Location.FOLDER, null);
		});
		d_srvRadio.addActionListener((e) -> {
			restartLm(Location.NETWORK, null);
		});

		// toActionEvent turns the href fragment into the action command; the handler does the same
		// thing whichever link is clicked.
		JEditorPane activationCodeLabel = guiUtil.getHtmlLabel(String.format("<a href=\"%s\">%s</a>", "#promptForKey", Intl.intl("Enter an online activation key")), (evt) -> {
			d_dirPanel.handleOnlineActivation(toActionEvent(evt));
		});

		JEditorPane activationFileLabel = guiUtil.getHtmlLabel(String.format("<a href=\"%s\">%s</a>", "#promptForFile", Intl.intl("Use an existing license file")), (evt) -> {
			d_dirPanel.handleExistingLicenseFile(toActionEvent(evt));
		});

		JEditorPane srvConfigLabel = guiUtil.getHtmlLabel(String.format("<a href=\"%s\">%s</a>", "#editServerConfig", Intl.intl("Edit floating license settings")), (evt) -> {
			d_srvPanel.getServer(toActionEvent(evt));
		});

		getDialogPane().add(new guiSeparator(), "growx, span, wrap");
		
		pnl = new guiPanel(new MigLayout("insets 12, gap 6, fillx"));
		getDialogPane().add(pnl, "growx, span, wrap");

		pnl.add(activationCodeLabel, "gap left 12, span, wrap");
		pnl.add(Box.createGlue(), "wrap");

		pnl.add(activationFileLabel, "gap left 12, span, wrap");
		pnl.add(Box.createGlue(), "wrap");
		
		pnl.add(srvConfigLabel, "gap left 12, span, wrap");
		pnl.add(Box.createGlue(), "wrap");
		
		pnl.add(d_dirRadio, "gap left 12, span 2, wrap");
		pnl.add(d_dirPanel.getLocationComp(), "gap left 32, span, wrap");

		pnl.add(d_srvRadio, "gap left 12, span 2, wrap");
		pnl.add(d_srvPanel.getLocationComp(), "gap left 32, span, wrap");

		pack();
		
		// The panels must hold their stored paths before anything, such as a radio click, triggers
		// restartLM, which reads the location from them.
		loadPrefs();
		// The radio selection reflects the license actually in use where possible, not only the
		// stored preference.
		updateRadioButtonState(inferCurrentLicenseLocation());
		updateStatusText();
	}

	/**
	 * Keeps the order of pKeys; a key missing from pMap gives the text "null" rather than leaving
	 * the entry out.
	 */
	private Map<String, String> getProps(Map<?, ?> pMap, String... pKeys) {
		final Map<String, String> ret = new LinkedHashMap<String, String>();
		
		for (String key : pKeys) {
			ret.put(key, Objects.toString(pMap.get(key)));
		}
		
		return ret;
	}

	/**
	 * Builds plain text: three "#" header lines (full product name, dialog title, current time)
	 * followed by one key=value line per entry, in insertion order. A description of "Status\nKey:
	 * ABC" becomes the single line "ui.description=Status; Key: ABC".
	 */
	final String getSupportDetails() {
		final Map<String, String> details = new LinkedHashMap<String, String>();
		
		details.putAll(getProps(System.getProperties(), "user.name", "os.name", "java.vendor", "java.version"));
		details.put("ui.status", d_status.getText());
		details.put("ui.description", d_details.getText());
		details.put("ui.hostinfo", d_hostid.getText());
		details.put("ui.licensefolder.active", Boolean.toString(d_dirRadio.isSelected()));
		details.put("ui.licensefolder", d_dirPanel.getLicenseDir());
		details.put("ui.server.active", Boolean.toString(d_srvRadio.isSelected()));
		details.put("ui.server", d_srvPanel.getLocationRlmString());
		
		// Stored preference entries carry a "[pref]" prefix, so they can be told apart from the
		// live UI values above.
		details.put("[pref]" + Objects.toString(PROP_LOCATION.key), d_prefs.get(PROP_LOCATION));
		details.put("[pref]" + Objects.toString(d_dirProp.key), d_prefs.get(d_dirProp));
		details.put("[pref]" + Objects.toString(d_srvProp.key), d_prefs.get(d_srvProp));

		details.put("lm.lastError", d_lm.getLastError());
		details.put("lm.isRoaming", Boolean.toString(d_lm.isRoaming()));
		details.put("lm.licLocation", d_lm.getLicenseLocation());
		// Joins every address as "[a, b]"; an empty list gives "[]".
		details.put("lm.eth0", d_lm.getAllEth0().stream().map(String::valueOf).collect(Collectors.joining(", ", "[", "]")));
		
		final RlmLicense productLic = d_lm.getProductLicense();
		details.put("lm.productlicense.exists", Boolean.toString(productLic != null));
		// The license fields are only added when a product license exists, so their absence in the
		// output marks that case.
		if ( null != productLic ) {
			details.put("lm.productlicense.issued", productLic.getIssued());
			details.put("lm.productlicense.contract", productLic.getContract());
			details.put("lm.productlicense.server", productLic.getServer());
			details.put("lm.productlicense.hostid", productLic.getHostID());
			details.put("lm.productlicense.product", productLic.getProduct());
			details.put("lm.productlicense.version", productLic.getVersion());
			details.put("lm.productlicense.expdate", productLic.getExpiration());
			details.put("lm.productlicense.count", Integer.toString(productLic.getCount()));
		}
		
		final StringBuilder buf = new StringBuilder();
		buf.append(String.format("# %s%n", d_productNameFull));
		buf.append(String.format("# %s%n", this.getTitle()));
		buf.append(String.format("# %s%n", new Date().toString()));
		for (Map.Entry<String, String> e : details.entrySet()) {
			// \R+ matches any run of line breaks, so "a\r\n\r\nb" becomes "a; b" and each entry
			// stays on one line.
			buf.append(String.format("%s=%s%n", e.getKey(), e.getValue().replaceAll("\\R+", "; ")));
		}

		return buf.toString();
	}
	
	@Override
	public boolean validateData(boolean accepting, boolean focus) {
		return super.validateData(accepting, focus);
	}
	
	private void loadPrefs() {
		d_dirPanel.load(d_prefs);
		d_srvPanel.load(d_prefs);
	}
	
	private void updateRadioButtonState(Location loc) {
		// Both buttons are set explicitly, so for FOLDER or NETWORK exactly one of them ends up
		// selected.
		d_dirRadio.setSelected(Location.FOLDER == loc);
		d_srvRadio.setSelected(Location.NETWORK == loc);
	}
	
	/**
	 * With an authorized manager, the description decides: "floating" (checked first, ignoring
	 * case) means NETWORK and "node-locked" means FOLDER. An unauthorized manager, or a
	 * description matching neither word, falls back to the stored preference.
	 */
	private Location inferCurrentLicenseLocation() {
		if ( d_lm.isAuthorized() ) {
			String desc = d_lm.getDescription();
			if ( desc.toLowerCase().contains("floating") ) {
				return Location.NETWORK;
			}
			else if ( desc.toLowerCase().contains("node-locked") ) {
				return Location.FOLDER;
			}
			else {
				// After this message the stored preference decides instead.
				System.err.println("Unable to infer license location from description: " + desc);
			}
		}
		return getLicenseLocationFromPrefs();
	}
	
	final void updateStatusText() {
		// Precedence is authorized, then queued, then not licensed; a queued manager is not
		// counted as authorized.
		if ( d_lm.isAuthorized() ) {
			d_status.setText(Intl.intl("Status: Licensed"));
		}
		else if ( d_lm.inQueue() ) {
			d_status.setText(Intl.intl("Status: Licensed (Waiting in Queue)"));
		}
		else {
			d_status.setText(Intl.intl("Status: Not Licensed"));
		}
		
		String desc = d_lm.getDescription();
		
		// The update notice is added only when both markers appear in the description; one alone
		// adds nothing.
		if ( desc.contains("-59") && desc.contains("-142") ) {
			desc += "\n";
			desc += Intl.intl("Floating license server too old.\nThunderhead License Manager update required.");
		}
		
		// The license's contract value is shown as an extra "Key: ..." line; a null or empty
		// contract is skipped.
		if ( d_lm.getProductLicense() != null ) {
			String tmp = d_lm.getProductLicense().getContract();
			if ( tmp != null && !tmp.isEmpty() ) {
				desc = String.format("%s%n%s", desc, String.format(Intl.intl("Key: %s"), tmp));
			}
		}
		
		Color fg = UIManager.getColor("Label.foreground");
		Color fatal = new Color(0.9f, 0.1f, 0.1f);
		d_details.setText(desc);
		// Anything short of authorized, including waiting in the queue, shows the details in red.
		if ( !d_lm.isAuthorized() ) {
			d_details.setForeground(fatal);
		}
		else {
			d_details.setForeground(fg);
		}
		// Packs again because the new text can change the label sizes.
		pack();
	}
	
	/**
	 * An empty listener is enough: once the visible glass pane has a mouse listener, it consumes
	 * clicks so they do not reach the components below while a restart runs.
	 */
	static final MouseListener MOUSE_TRAP = new MouseAdapter() {};
	
	/**
	 * Must be called on the dispatch thread. It marks the dialog modified so that doModal restarts
	 * the manager again on close, shows a "checking" state, then runs the blocking restartLM on a
	 * new thread. The cursor, glass pane, status text and pOnExit are all handled back on the
	 * dispatch thread once the restart ends.
	 */
	final void restartLm(Location loc, Runnable pOnExit) {
		setModified(true);
		d_status.setText(Intl.intl("Status: Checking for License..."));
		d_details.setText("");
		// Selecting the matching radio here keeps the buttons in step when the restart comes from
		// a link rather than a radio click.
		updateRadioButtonState(loc);
		
		JRootPane root = getRootPane();
		root.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		Component glass = root.getGlassPane();
		glass.addMouseListener(MOUSE_TRAP);
		glass.setVisible(true);
		
		new Thread() {

			@Override
			public void run() {
				restartLM(loc);

				// Swing components may only be touched on the dispatch thread, so the cleanup and
				// the callback are posted there.
				SwingUtilities.invokeLater(new Runnable() {

					@Override
					public void run() {
						JRootPane root = getRootPane();
						root.setCursor(Cursor.getDefaultCursor());
						Component glass = root.getGlassPane();
						glass.removeMouseListener(MOUSE_TRAP);
						glass.setVisible(false);
						
						updateStatusText();
						
						// Runs after updateStatusText, so a callback such as AuthMessage sees the
						// manager's new state.
						if ( null != pOnExit ) {
							pOnExit.run();
						}
					}

				});
			}

		}.start();
	}
	
	/**
	 * Only the exact value "server" (the same text as LOCATION_SERVER) gives NETWORK;
	 * LOCATION_NONE, LOCATION_FILE or any other value gives FOLDER.
	 */
	private Location getLicenseLocationFromPrefs() {
		if ( "server".equals(d_prefs.get(PROP_LOCATION)) ) {
			return Location.NETWORK;
		}
		return Location.FOLDER;
	}
	
	/**
	 * Runs synchronously on the caller's thread: a worker thread when called from restartLm, the
	 * dispatch thread when called from doModal. The manager is closed before it is started again,
	 * with a "port@server" string for NETWORK or a folder path for FOLDER; a null location throws.
	 */
	final void restartLM(Location loc) {
		d_lm.closeLM();
		if ( Location.NETWORK == loc ) {
			String serverstring = d_srvPanel.getLocationRlmString();
			d_lm.startLM(serverstring);
		}
		else if ( Location.FOLDER == loc ) {
			String localdir = d_dirPanel.getLicenseDir();
			d_lm.startLM(localdir);
		}
		else {
			throw new RuntimeException("Invalid location: " + loc);
		}
	}
	
	@Override
	public int doModal() {
		// Clearing the flag first means that only changes made while this dialog is open cause the
		// restart below.
		setModified(false);
		
		// Blocks until the dialog closes; everything below runs whichever way it was closed.
		int doModal = super.doModal();
		
		//Save the chosen license location as part of dialog closing.
		d_dirPanel.save(d_prefs);
		d_srvPanel.save(d_prefs);
		// If neither radio is selected, the stored location keeps its previous value.
		if ( d_srvRadio.isSelected() ) {
			d_prefs.set(PROP_LOCATION, LOCATION_SERVER);
			assert getLicenseLocationFromPrefs() == Location.NETWORK;
		}
		else if ( d_dirRadio.isSelected() ) {
			d_prefs.set(PROP_LOCATION, LOCATION_FILE);
			assert getLicenseLocationFromPrefs() == Location.FOLDER;
		}
		// The restart uses the preference just written, so it follows the final radio choice: a
		// selected server radio stores LOCATION_SERVER, which maps back to NETWORK.
		if ( isModified() ) {
			restartLM(getLicenseLocationFromPrefs());
		}
		
		// The quit request is posted to run later, after this method has returned, and only when
		// an application instance exists; the dialog result is still returned.
		if ( !d_lm.isAuthorized() ) {
			JOptionPane.showMessageDialog(getParent(), String.format(Intl.intl("%s is not Licensed and will close."), d_productName), String.format(Intl.intl("%s (Unlicensed)"), d_productName), JOptionPane.ERROR_MESSAGE);
			EventQueue.invokeLater(() -> {
				if ( melvotra.gui.Application.getApp() != null ) {
					boolean exitOnClose = false;
					melvotra.gui.Application.getApp().quit(exitOnClose);
				}
			});
		}
		return doModal;
	}
	
	/**
	 * Writes the license text to a temp file named from the lowercased product name plus a
	 * twelve-digit stamp running from two-digit year to seconds, then installs it like a chosen
	 * file. The temp copy is deleted when the JVM exits. On an IOException the error is only
	 * printed and pOnExit never runs.
	 */
	final void installLicenseFromString(String pLicenseString, Runnable pOnExit) {
		try {
			Calendar cal = Calendar.getInstance();
			final String datestamp = new SimpleDateFormat("yyMMddHHmmss").format(cal.getTime());
			String tempdir = System.getProperty("java.io.tmpdir");
			File lelicense = new File(tempdir, d_productName.toLowerCase() + datestamp + ".lic");
			lelicense.deleteOnExit();
			// PrintWriter(File) can throw FileNotFoundException, which the IOException handler
			// below catches.
			PrintWriter pw = new PrintWriter(lelicense);
			pw.println(pLicenseString);
			pw.close();
			installLicenseFile(lelicense, pOnExit);
		}
		catch ( IOException e ) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Copies the file into the current license folder under its own name and restarts the manager
	 * from that folder. If a file of that name already exists there, nothing is copied, restarted
	 * or shown, and pOnExit does not run.
	 */
	private void installLicenseFile(File pLicensePath, Runnable pOnExit) {
		File dir = new File(d_dirPanel.getLicenseDir());
		File local = new File(d_dirPanel.getLicenseDir(), pLicensePath.getName());
		if ( !local.exists() ) {
			try {
				if ( !dir.exists() ) {
					// mkdirs also creates any missing parent folders of the license folder.
					dir.mkdirs();
				}
				CopyFile.copy(pLicensePath, local);
				// pOnExit is handed on to run on the dispatch thread once the restart has
				// finished.
				restartLm(Location.FOLDER, pOnExit);
			}
			catch ( IOException e ) {
				JOptionPane.showMessageDialog(this, Intl.intl("Could not copy license file to Local License folder."), Intl.intl("License Copy Error"), JOptionPane.ERROR_MESSAGE);
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Shows a file chooser dialog to ask the user for a license file to install. After the user has selected one,
	 * the ActivationDlg will copy it into the 'Local License' directory and restart the license manager from there.
	 */
	final void installLicenseFile(Runnable pOnExit) {
		guiJFXFileChooser chooser = new guiJFXFileChooser(null, null, null, false, false, true, FileFilters.EXT_FILTER_LICENSE);
		File licensepath = chooser.showOpenDialog();
		// A cancelled chooser ends here, so pOnExit is not run.
		if ( null == licensepath ) {
			return;
		}
		
		installLicenseFile(licensepath, pOnExit);
	}
	
	/**
	 * Keeps the original source so that handlers can find its window with getWindowAncestor; the
	 * link's href becomes the action command.
	 */
	static ActionEvent toActionEvent(HyperlinkEvent evt) {
		return new ActionEvent(evt.getSource(), ActionEvent.ACTION_PERFORMED, evt.getDescription());
	}
	
	/**
	 * Given as the follow-up to restartLm after an online activation, so it normally runs on the
	 * dispatch thread and takes the direct path.
	 */
	static class AuthMessage implements Runnable {
		final ActivationDlg owner;
		
		AuthMessage(ActivationDlg pOwner) {
			this.owner = pOwner;
		}
		
		/**
		 * Runs on the dispatch thread, re-dispatching itself there when called from another thread.
		 */
		public void run() {
			if ( !EventQueue.isDispatchThread() ) {
				try {
					// Waits until the dispatch thread has run this same object, then returns, so
					// the message is shown only once.
					EventQueue.invokeAndWait(this);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return;
			}
			
			String message = Intl.intl("Authorization Failed");
			
			if ( owner.d_lm.isAuthorized() ) {
				// For example, 30 gives "Days Remaining: 30".
				int daysleft = owner.d_lm.getDaysRemaining();
				// check for unlimited days
				String days = ( 0 == daysleft ) ? Intl.intl("Unlimited") : Integer.toString(daysleft);
				message = Intl.intl("Authorization Successful") + "\n"
						+ String.format(Intl.intl("Days Remaining: %s"), days);
				
				// The activated license was installed into the local folder, so the folder option
				// is selected; setSelected fires no action event, so no further restart follows.
				owner.d_dirRadio.setSelected(true);
			}
			
			JOptionPane.showMessageDialog(owner, message, Intl.intl("Online Authorization"), JOptionPane.INFORMATION_MESSAGE);
		}
	}

	/**
	 * Holds the local license folder path and shows it as a link that opens the folder in the
	 * desktop file browser.
	 */
	static class DirChooserPanel {
		private final TypedProp<String> d_preferenceKey;
		
		private String d_location;
		
		private final JEditorPane d_locationComp;
		final ActivationDlg owner;
		
		public DirChooserPanel(ActivationDlg pOwner, guiDialog dlg, TypedProp<String> pPreferenceKey, String pLabel) {
			this.owner = pOwner;
			d_preferenceKey = pPreferenceKey;
			// Stays empty until load is called.
			d_location = "";
			
			d_locationComp = guiUtil.getHtmlLabel("notset", (evt) -> {
				try {
					// An empty or missing path makes Desktop.open fail, and the error dialog below
					// is shown instead.
					Desktop.getDesktop().open(new File(getLicenseDir()));
				}
				catch ( Exception e ) {
					guiUtil.showError(owner, Intl.intl("Error"), Intl.intl("Error opening license folder"), e);
					e.printStackTrace();
				}
			});
		}
		
		private void setLicenseDir(String pdir) {
			d_location = pdir;
			// The link text is the raw path; the href fragment is not read by the click handler.
			d_locationComp.setText(String.format("<a href=\"%s\">%s</a>", "#browseLocalLicense", pdir));
		}
		
		public void handleExistingLicenseFile(ActionEvent evt) {
	        // Passes null, so nothing extra runs after the restart.
	        owner.installLicenseFile(null);
		}
		
		public void handleOnlineActivation(ActionEvent evt) {
			ActionEvent ae = evt;
    		Window componentWindow = SwingUtilities.getWindowAncestor((Component) ae.getSource());
    		guiDialog auth_dlg = new guiDialog(componentWindow, Intl.intl("Online Activation"), 9);
    		auth_dlg.setResizable(true);
    		guiTextField key = new guiTextField();
			key.setColumns(30);
    		
    		guiPanel dlgpane = new guiPanel(new MigLayout("insets 0, gap 6"));
    		dlgpane.add(new guiLabel(Intl.intl("Key:")), "grow");
    		dlgpane.add(key, "grow");
    		auth_dlg.setDialogComponent(dlgpane);
    		int result = auth_dlg.doModal();
    		// The key is only sent when doModal returns 1. The worker thread starts before
    		// progress.begin and cancels taskProgress itself when it finishes.
    		if ( result == 1 ) {
    			TaskProgress taskProgress = new TaskProgress();
    			guiProgressMonitor progress = new guiProgressMonitor(componentWindow, Intl.intl("Loading license..."), true, taskProgress, 0);
    			Runnable r = () -> onlineActivation(key, taskProgress);
    			new Thread(r).start();
    			progress.begin();
    		}
		}
		
		/**
		 * Runs on the worker thread. The key is trimmed, uppercased and stripped of everything but
		 * hex digits, so "ab-12 cd.ef" is sent as "AB12CDEF". Connection and other failures become
		 * error responses instead of escaping the method.
		 */
		private void onlineActivation(guiTextField key, TaskProgress taskProgress) {
			Cursor prevcursor = owner.getCursor();
			try {
				owner.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				String creds = key.getText();
				key.setModified(false);
				creds = creds.trim().toUpperCase().replaceAll("[^0-9A-F]", ""); // allow the use of = . - , etc
				OnlineLicenseReq.Response resp = null;
				try {
					try {
						// UnsatisfiedLinkError arises when the native method cannot be bound; it
						// is logged and the request goes ahead without proxy settings.
						Win32Native.setJVMDefaultProxyProps(Win32Native.getProxyConfig());
					}
					catch ( UnsatisfiedLinkError e ) {
						e.printStackTrace();
					}
	    			resp = OnlineLicenseReq.getAuth(creds, owner.d_lm.getHostID(1), owner.d_lm.getEth0("000000000000"));
				}
				catch ( ConnectException e ) {
					e.printStackTrace();
					// Only a failed connection gets err -10, which selects the proxy hint below.
					resp = new OnlineLicenseReq.Response();
					resp.err = -10;
				}
				catch ( Exception e ) {
					e.printStackTrace();
					resp = new OnlineLicenseReq.Response();
					// Any other failure carries its class name and message in the license field,
					// with err -1.
					resp.license = e.getClass().getName() + ": " + e.getLocalizedMessage();
					resp.err = -1;
				}
    			// If the user cancelled the progress monitor, the result is dropped without
    			// installing anything or showing an error.
    			if ( !taskProgress.isRunning() ) {
    				return;
    			}
    			if ( !resp.isError() ) {
    				// On success the license is installed with AuthMessage as the follow-up, which
    				// reports the outcome once the restart is done.
    				owner.installLicenseFromString(resp.getLicenseString(), new AuthMessage(owner));
					taskProgress.cancel();
    			}
    			else {
				    // The message repeats the key exactly as typed, before normalization.
				    String message = resp.getErrorString() +
									"\n" + Intl.intl("Submitted registration key: ") + key.getText() + "\n" +
									Intl.intl("For additional information, please contact Thunderhead Engineering.\n");
				    
				    // -10: the activation server could not be reached
				    if ( resp.err == -10 ) {
                        String appProxyMsg = String.format(
                                Intl.intl("Your computer may be behind a proxy server.%n" +
                                        "To activate your license, please contact Thunderhead Engineering.%n" +
                                        "Automated activation is available at: %s"), "https://store.vendor.example/activate");
                        // For err -10 this replaces the generic text and drops the typed key.
                        message = resp.getErrorString() + "\n" + appProxyMsg;
				    }
					taskProgress.cancel();
					JOptionPane.showMessageDialog(owner, message, Intl.intl("Online Authorization Failed"), JOptionPane.INFORMATION_MESSAGE);
    			}
			}
			finally {
				// Restores the cursor on every path, including the early return after
				// cancellation.
				owner.setCursor(prevcursor);
			}
		}
		
		public Component getLocationComp() {
			return d_locationComp;
		}
		
		public void load(TeciProps pPrefs) {
			String tmp = pPrefs.getString(d_preferenceKey);
			// A missing preference becomes an empty path rather than null.
			if ( null == tmp ) {
				tmp = "";
			}
			setLicenseDir(tmp);
		}
		
		public void save(TeciProps pPrefs) {
			// The current path is stored even when it is empty.
			String curlocation = getLicenseDir();
			pPrefs.set(d_preferenceKey, curlocation);
		}
		
		public String getLicenseDir() {
			return d_location;
		}
		
		public void linkStatus(guiRadioButton pRadio) {
			LinkStatus.link(pRadio, new Component[] {d_locationComp});
		}
	}
	
	/**
	 * Enumeration used by ActivationDlg to indicate which type of location where a license should be obtained.
	 */
	enum Location {
		FOLDER,
		NETWORK
	}
	
	/**
	 * Holds the floating license server as a host and a port, stored and passed to the manager as
	 * one "port@server" string.
	 */
	static class SrvChooserPanel {
		private final TypedProp<String> d_preferenceKey;
		
		private String d_server;
		private int d_port;

		private final JEditorPane d_locationComp;
		
		private static final String SERVER_DEFAULT = "localhost";
		private static final int PORT_DEFAULT = 52100;
		final ActivationDlg owner;
		
		public SrvChooserPanel(ActivationDlg pOwner, guiDialog dlg, TypedProp<String> pPreferenceKey, String pLabel) {
			this.owner = pOwner;
			d_preferenceKey = pPreferenceKey;
			
			// Placeholder values that load replaces; the constructor of the dialog always calls
			// load.
			d_server = "unset";
			d_port = PORT_DEFAULT;
			
			// Clicking the link opens the same server editor as the "Edit floating license
			// settings" link.
			d_locationComp = guiUtil.getHtmlLabel("notset", (evt) -> { owner.d_srvPanel.getServer(ActivationDlg.toActionEvent(evt)); });
		}
		
		public Component getLocationComp() {
			return d_locationComp;
		}
		
		/**
		 * Splits on the first "@" only. "52100@host" gives port 52100 and host "host"; "host"
		 * keeps the default port; "abc@host" prints the parse error and keeps the default port;
		 * "a@b@c" has a non-numeric port and keeps server "b@c".
		 */
		private void setLocation(String pSettings) {
			String[] tokens = pSettings.split("@", 2);
			String server = SERVER_DEFAULT;
			int port = PORT_DEFAULT;
			if ( tokens.length == 1 ) {
				server = tokens[0];
			}
			else if ( tokens.length == 2 ) {
				try {
					port = Integer.parseInt(tokens[0]);
				}
				catch (NumberFormatException e) {
					e.printStackTrace();
				}
				server = tokens[1];
			}
			setLocation(server, port);
		}
		
		private void setLocation(String pServer, int pPort) {
			// A null or blank server, such as the empty string from load, falls back to
			// "localhost".
			if ( null == pServer || pServer.trim().isBlank() ) {
				pServer = SERVER_DEFAULT;
			}
			d_server = pServer.trim();
			d_port = pPort;
			// The link shows the combined string, for example "52100@localhost" for the defaults.
			d_locationComp.setText(String.format("<a href=\"%s\">%s</a>", "#editNetworkSettings", getLocationRlmString()));
		}
		
		public String getLocationRlmString() {
			return String.format("%s@%s", d_port, d_server);
		}
		
		public void load(TeciProps pPrefs) {
			String tmp = pPrefs.getString(d_preferenceKey);
			if ( null == tmp ) {
				tmp = "";
			}
			setLocation(tmp);
		}
		
		/**
		 * The saved text is in the same "port@server" form that setLocation(String) parses back.
		 */
		public void save(TeciProps pPrefs) {
			String locationrlm = getLocationRlmString();
			pPrefs.set(d_preferenceKey, locationrlm);
		}
		
		public void linkStatus(guiRadioButton pRadio) {
			LinkStatus.link(pRadio, new Component[] {d_locationComp});
		}
		
		/**
		 * Opens a small dialog prefilled with the current server and port. Only a doModal result
		 * of 1 stores the new values and restarts on the network location, which also selects the
		 * server radio. Any other result changes nothing.
		 */
		public void getServer(ActionEvent evt) {
			Window componentWindow = SwingUtilities.getWindowAncestor((Component) evt.getSource());
			guiDialog srv_dlg = new guiDialog(componentWindow, Intl.intl("License Server"), 9);
			guiPanel dlgpane_srv = srv_dlg.getDialogPane();
			
			guiLabel srvlabel = new guiLabel(Intl.intl("Server:"));
			guiTextField srv_server = new guiTextField(d_server);
			srv_server.setColumns(20);
    		
    		guiLabel portalbel = new guiLabel(Intl.intl("Port:"));
    		guiIntField srv_port = new guiIntField(d_port);
    		srv_port.setColumns(20);
			
			dlgpane_srv.setLayout(new MigLayout("insets 0, gap 6, fill"));
			dlgpane_srv.add(srvlabel, "");
			dlgpane_srv.add(srv_server, "wrap");
			dlgpane_srv.add(portalbel, "");
			dlgpane_srv.add(srv_port, "wrap");
    		
			if ( srv_dlg.doModal() == 1 ) {
				setLocation(srv_server.getValue(), srv_port.getValue());
				owner.restartLm(Location.NETWORK, null);
			}
		}
	}

	/**
	 * Shows this dialog modally without a parent frame, using stub preferences.
	 * @param args unused
	 * @throws Exception
	 */
	public static void main(String[] args) throws Exception {
		// Registers both FlatLaf themes and then uses the light one.
		com.formdev.flatlaf.FlatLightLaf.installLafInfo();
		com.formdev.flatlaf.FlatDarkLaf.installLafInfo();
		UIManager.setLookAndFeel(com.formdev.flatlaf.FlatLightLaf.class.getName());

        String tepath = System.getenv("programdata");

        TeciProps prefs = new TeciProps();
        // Stub preference keys whose default values stand in for stored settings.
        TypedProp<String> dirProp = TypedProps.newProp("dir.stub", tepath + "\\PyroSim\\license");
        TypedProp<String> srvProp = TypedProps.newProp("net.stub", "52100@licsrv.example");
        String productName = "PyroSim";
        LicenseManager lm = new LicenseManager(
            productName, "<>", "2024.02", Collections.emptyList()
        );

        // Starts the manager from the folder before the dialog is built, so the first status shown
        // reflects that attempt.
        lm.startLM(prefs.get(dirProp));
        Color banner_blue = new Color(0.61f, 0.76f, 0.93f);
        TopBanner banner = new TopBanner(productName + " 2024.02.0222", "", banner_blue, null);

        // A null parent frame is passed; the dialog result is ignored.
        new ActivationDlg(
        	null,
        	lm,
        	"Licensing and Activation",
        	productName,
        	productName + " 2024.1.0125",
        	banner,
        	prefs,
        	dirProp,
        	srvProp
        ).doModal();
	}
}

package melvotra.util;

import com.formdev.flatlaf.FlatLightLaf;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Window;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.logging.Logger;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

import melvotra.Intl;
import melvotra.gui.GridBagHelper;
import melvotra.gui.GridBagUtil;
import melvotra.gui.HTMLLabel;
import melvotra.gui.guiCheckBox;
import melvotra.gui.guiDialog;
import melvotra.gui.guiLabel;
import melvotra.gui.guiPanel;
import melvotra.io.TeciLogging;
import melvotra.io.UrlDataLoader;
import melvotra.license3.LicenseManager;

/**
 * Static utility functions that help with detecting, comparing, and displaying
 * software version info.
 */
public class VersionUtil {
	private static final Logger LOGGER = Logger.getLogger(VersionUtil.class
			.getSimpleName());

	/** Flag.  Set once a check-for-updates dialog has been made visible. */
	static boolean CHECK_FOR_UPDATES_DLG_OPENED = false;

	public static Supplier<String> getVersionSupplier(LicenseManager lm) {
		// The license manager is queried on each get, not when the supplier is created.
		return () -> lm.getLicenseVersion();
	}

	/**
	 * Get the most recent version/revision in the given source.
	 * @return Version/revision string with the latest version.  Returns an
	 * empty string if the source has no revision list.
	 * @throws NullPointerException  if {@code source} is {@code null}.
	 * @see IVersionSource#getRevisions
	 */
	public static String getHeadVersionString(Supplier<String> getLicenseMgrVersion,
			IVersionSource source) {
		List<RevisionDesc> revisions = source.getRevisions();
		if (revisions == null) {
			return "";
		}
		// The sort is in place on the source's own list and puts the newest first, so index 0 is
		// the head.
		Collections.sort(revisions, RevisionDesc.getComparator());
		RevisionDesc[] arr = new RevisionDesc[revisions.size()];
		revisions.toArray(arr);

		return revisions.get(0).name;
	}

	/**
	 * Loads the version source for the given product asynchronously.  If the
	 * partner ID is set to a value other than "PartnerID", then append it as a
	 * URL parameter.
	 */
	public static CompletableFuture<URLVersionSource> getDefaultSrc(String productName) {
		// supplyAsync runs the blocking network read in the URLVersionSource constructor on the
		// common ForkJoinPool, off the event dispatch thread.
		return CompletableFuture.supplyAsync(() -> {
			String versionUrl = "https://api.vendor.example/version.json";
			String partnerId = Intl.intl("PartnerID");
			// The partner ID is URL-encoded as UTF-8 so reserved characters cannot break the query
			// string.
			if (!"PartnerID".equals(partnerId)) {
				versionUrl += String.format("?partnerid=%s",
						URLEncoder.encode(partnerId, StandardCharsets.UTF_8));
			}
			try {
				return new URLVersionSource(versionUrl, productName);
			} catch (ParseException | IOException | URISyntaxException e) {
				// The RuntimeException here will be wrapped inside a
				// ExecutionException once this lambda finished.
				throw new RuntimeException(e);
			}
		});
	}

	/**
	 * Check for software updates on startup, if enabled.  This happens
	 * asynchronously and without user action.
	 * @param productName  Product name, as referenced in the JSON for every
	 * subtree of revisions.
	 * @param props  Property set holding the settings below.
	 * @param checkEnabled  Flag {@link IPropertySet} key that enables
	 * checking.
	 * @param skipEnabled  Flag {@link IPropertySet} key that enables skip
	 * logic; if enabled, then this function will return without doing
	 * anything when {@code skipVersion} is the same as the result of
	 * {@link #getHeadVersionString(Supplier, IVersionSource)
	 * getHeadVersionString(getLicenseMgrVersion, source)}.
	 * @param skipVersion  {@link IPropertySet} key that stores the version
	 * that should be skipped.
	 * @param fnBuildDialog  Function to construct the main {@link CheckForUpdatesDlg}
	 * dialog.  This is provided so it can more easily be managed by the calling
	 * code.
	 * @param fnSaveStartupPref  Method reference to receive the value of the
	 * {@link CheckForUpdatesDlg#isCheckOnStart()
	 * dialog.isCheckOnStart} <code>boolean</code> flag after the user has
	 * exited the dialog.  This will only occur if the dialog has been
	 * {@linkplain CheckForUpdatesDlg#isConnected() connected} to the source.
	 * @see CheckForUpdatesDlg
	 * @see CheckForUpdatesDlg#doModal()
	 * @see CheckForUpdatesDlg#isCheckOnStart
	 * @see CheckForUpdatesDlg#isConnected
	 */
	public static void checkForUpdatesOnStartup(String productName,
			TeciProps props,
			IPropertySet.Prop<Boolean> checkEnabled,
			IPropertySet.Prop<Boolean> skipEnabled,
			IPropertySet.Prop<String> skipVersion,
			Supplier<String> getLicenseMgrVersion,
			Function<IVersionSource, CheckForUpdatesDlg> fnBuildDialog,
			Consumer<Boolean> fnSaveStartupPref) {
		// Nothing is fetched unless checking is enabled.
		if (!props.getBoolean(checkEnabled)) {
			return;
		}

			getDefaultSrc(productName)
			.whenComplete((source, t) -> {
				// Failures from getDefaultSrc arrive here wrapped, and the check then ends with
				// only the log entry.
				if (t != null) {
					// Exception occurred, log and never show window.
					TeciLogging.log(LOGGER, t);
					return;
				}

				// Show the dialog on the event dispatch thread.
				SwingUtilities.invokeLater(() -> {
					// Throwable is caught so that a failure while building or showing the dialog
					// is logged instead of escaping the event-queue task.
					try {
						// Check to see whether skip-update is enabled and current
						// source head revision has been set to be skipped.
						boolean isSkipUpdate = props.getBoolean(skipEnabled)
								&& getHeadVersionString(getLicenseMgrVersion,
										source).equals(props.getString(skipVersion));
						// getHeadVersionString sorts the source's list in place. For a
						// URLVersionSource that is the cached list, so later readers see it newest
						// first.
						if (isSkipUpdate) {
							return;
						}

						final CheckForUpdatesDlg dialog = fnBuildDialog.apply(source);
						// The dialog opens only when the source loaded, a newer revision exists,
						// and no check-for-updates dialog has been shown yet in this process. The
						// flag is set in setVisible and never cleared here.
						if (!dialog.isUpToDate() && dialog.isConnected() && !CHECK_FOR_UPDATES_DLG_OPENED) {
							// The startup preference is saved only when doModal returns OK.
							if (dialog.doModal() == guiDialog.OK) {
								fnSaveStartupPref.accept(dialog.isCheckOnStart());
							}
						}
					} catch (Throwable ex) {
						TeciLogging.log(LOGGER, ex);
					}
				});
			});
	}

	/** Test harness for running dialog. */
	@SuppressWarnings("boxing")
	public static void main(String[] args) throws Exception {
		UIManager.setLookAndFeel(FlatLightLaf.class.getName());

		// Revisions are read from a local JSON file.
		CompletableFuture<LocalVersionSource> future = CompletableFuture.completedFuture(
				new LocalVersionSource("C:\\Users\\someuser\\Desktop\\version.json", "PyroSim"));

		// Some test cases.
		String[] t0 = { "2023.2.0816", "2023.08" };
		String[] t1 = { "2023.1.0524", "2023.05" };
		String[] t2 = { "2023.2.0816", "2023.08" };
		String[] t3 = { "2023.2.0701", "2023.07" };
		String[] t4 = { "2023.1.0701", "2023.09" };
		String[] t5 = { "2023.1.0401", "2023.07" };
		
		@SuppressWarnings("boxing")
		var dialog = new CheckForUpdatesDlg(null, future, false,
				new ImageIcon(new URI("https://placehold.co/163x312/png").toURL()),
				() -> t5[1], // return mock of version date...
				t5[0], v -> {});
		dialog.doModal();
	}

	abstract static class AVersionSource implements IVersionSource {
		protected final String d_product;
		
		protected AVersionSource(String product) {
			d_product = product;
		}
		
		/** See {@link IVersionSource#getProductName()}. */
		@Override
		public String getProductName() {
			return d_product;
		}

		/**
		 * Creates a list of revisions for this product from the specified file
		 * content.
		 * @param content  A JSON file with formatted version and date info.
		 * @return List of revisions for this product, extracted from the content.
		 * @throws ParseException  if the content is not valid JSON.
		 */
		protected List<RevisionDesc> parseVersionFile(String content) throws ParseException {
			var parser = new JSONParser();
			Object containerObj = parser.parse(content);

			// Search JSON tree topology based on product key:
			var productKey = d_product.toLowerCase();
			// The lookup key is the product name in lower case, so JSON keys must be lower case. A
			// missing key yields an empty, immutable list. A root that is not an object, or a
			// value that is not an array, throws ClassCastException.
			JSONArray arr = (JSONArray) ((JSONObject) containerObj).get(productKey);
			if (arr == null) {
				return Collections.emptyList();
			}

			var list = new ArrayList<RevisionDesc>();
			for (var entry : arr) {
				// Entry form: {"revision":..., "date":..., "address":...}
				JSONObject obj = (JSONObject) entry;
				// Each entry needs a string "revision" in a form RevisionDesc parses. A missing
				// "address" or "date" stays null.
				list.add(new RevisionDesc((String) obj.get("revision"),
						(String) obj.get("address"), (String) obj.get("date")));
			}
			return list;
		}
	}

	/**
	 * Dialog displays when checking for updates.  Initially reports whether the
	 * product version is up-to-date.  There is an option to check for updates on
	 * startup.
	 */
	@SuppressWarnings("nls")
	public static class CheckForUpdatesDlg extends guiDialog {
		private static final long serialVersionUID = 8149604019173451612L;

		private CheckForUpdatesPnl d_updates;
		private final guiCheckBox d_checkOnStartCB;
		private final JButton d_okButton;
		private final ImageIcon d_bannerIcon;

		/**
		 * Supplies the version reported by the license manager.
		 */
		final Supplier<String> d_licenseManagerVersion;
		private final String d_currVersion;
		private final Consumer<String> d_skipVersion;

		/**
		 * Destination where all the UI happens.  The panel waits briefly for
		 * the version source and otherwise updates itself once the source
		 * has loaded.
		 * @param owner  Window parent of the dialog.  May be {@code null}.
		 * @param future  Asynchronous command where the connection happens.  May be
		 * immediately constructed and passed into this dialog constructor.  May
		 * not be {@code null}.
		 * @param checkOnStart  Default value for the "check for updates on start"
		 * checkbox.
		 * @param fnLicenseMgrVersion  Function used to query the version of software
		 * used when the software was licensed.
		 * @param currVersion  Version of the running software.
		 * @param fnSkipLatest  Callback that will receive the head version of the
		 * {@link IVersionSource source of product revisions} that will be
		 * skipped when asking about new versions.  Receives argument when
		 * the user confirms the "Skip Update" button.
		 */
		public CheckForUpdatesDlg(Window owner, CompletableFuture<? extends IVersionSource> future,
				boolean checkOnStart,
				ImageIcon bannerIcon,
				Supplier<String> fnLicenseMgrVersion,
				String currVersion,
				Consumer<String> fnSkipLatest) {
			super(owner, Intl.intl("Check for Updates"));
			d_bannerIcon = bannerIcon;
			d_licenseManagerVersion = fnLicenseMgrVersion;
			d_currVersion = currVersion;
			d_skipVersion = fnSkipLatest;

			// The OK button and the checkbox exist before init runs, because buildPanel's branches
			// and the layout both use them.
			d_okButton = new OkBtn(this);
			setButtons(d_okButton);
			getRootPane().setDefaultButton(d_okButton);

			d_checkOnStartCB = new guiCheckBox(Intl.intl("Check for newer version on startup"));
			
			// Initialize the components and event handling.
			init(checkOnStart, future);
		}

		protected guiPanel getMainPnl() {
			return d_updates;
		}

		/**
		 * Overrides default {@link java.awt.Dialog#setVisible(boolean)} to set
		 * the global {@link VersionUtil#CHECK_FOR_UPDATES_DLG_OPENED} flag when
		 * shown.
		 */
		@Override
		public void setVisible(boolean b) {
			if (b) {
				// The flag is set by any showing, including a manual check, and suppresses the
				// startup dialog from then on.
				VersionUtil.CHECK_FOR_UPDATES_DLG_OPENED = true;
			}
			super.setVisible(b);
		}

		/**
		 * Tests whether installed product version is up-to-date.
		 * @return  {@code true} if the current version is the newest revision in
		 * the download source; {@code false} if the dialog is not yet connected
		 * or this copy of the software is out of date.
		 * @see #isConnected()
		 */
		public boolean isUpToDate() {
			return d_updates.isUpToDate();
		}

		/** Tests whether the version source was loaded without error. */
		public boolean isConnected() {
			return d_updates.isConnected();
		}
		
		/** @see guiCheckBox#isSelected() */
		public boolean isCheckOnStart() {
			return d_checkOnStartCB.isSelected();
		}

		protected ActionListener newSkipUpdatesAction(IVersionSource source) {
			return e -> {
				int retval = new SkipUpdateDialog(this, source).doModal();
				// The stored version is the source head, the same value checkForUpdatesOnStartup
				// compares against. A later, newer head therefore differs and is shown again.
				if (retval == OK) {
					// Also prune from startup check enablement.
					d_skipVersion.accept(VersionUtil.getHeadVersionString(
							d_licenseManagerVersion, source));
					// Close this dialog.
					setVisible(false);				
				}
			};
		}

		/**
		 * Builds a call-to-action component for one revision of the
		 * {@link #buildPanel dialog's internal panel}.
		 * @param sortedRevisions Server's version history for a given product.
		 *        must be sorted according to {@link RevisionDesc#getComparator()}.
		 * @param inx  Index into <code>sortedRevisions</code> to show when
		 *        constructing the UI components.  A negative value places
		 *        glue instead of an actual revision.
		 * @param reqKey  Version text intl-key, as requested by subclass
		 * @param mandNmKey  Version text after intl-lookup, as placed in resource
		 *        bundle.
		 * @return  component used to display download location version info to the
		 *        user.
		 * @see Intl
		 */
		private Component getCtaComp(List<RevisionDesc> sortedRevisions, int inx,
				final String reqKey, final String mandNmKey) {
			// Default when no controls are desired.
			if (sortedRevisions.isEmpty() || inx < 0) {
				return Box.createGlue();
			}

			Component comp;
			final RevisionDesc desc = sortedRevisions.get(inx);
			// The download link is shown only when no partner ID is configured.
			if (Objects.equals("PartnerID", Intl.intl("PartnerID"))) {
				final String htmlized = String.format("<a href=%s>%s</a> - <i>%s</i>",
						desc.address, desc.name, desc.getReleaseDate());
				comp = new HTMLLabel(htmlized);
			} else {
				String diagnostic = String.format("<p>%s - <i>%s</i></p>",
						desc.name, desc.getReleaseDate());
				// Fall back to the revision text when the key has no translation.
				if (Objects.equals(reqKey, mandNmKey)) {
					comp = new HTMLLabel(diagnostic);
				} else {					
					comp = new HTMLLabel(mandNmKey);
				}
			}
			return comp;
		}

		/**
		 * Creates panel that displays result of checking for application updates.
		 * The panel can update itself (background thread) after the UI is
		 * constructed if <code>source</code> hasn't yet returned a list of
		 * revisions.
		 * @param fnLicensedVersion  Function to retrieve licensed version, as set
		 *        by the full-build software license manager class located in
		 *        another module.
		 * @param currVersion  Current software version.
		 * @param future  An asynchronous command to load the version info, which
		 *        may take time if waiting on a read from a URL.
		 * @return  Panel configured with appropriate state to aid users in
		 *        determining what is the best course of action.
		 * @see #getMainPnl()
		 */
		protected CheckForUpdatesPnl buildPanel(Supplier<String> fnLicensedVersion,
				final String currVersion,
				final CompletableFuture<? extends IVersionSource> future) {
			final CheckForUpdatesPnl pnl = new CheckForUpdatesPnl();	
			pnl.setLayout(new GridBagLayout());

			// Functional helper to encapsulate the dialog-building logic.
			Consumer<IVersionSource> fnBuildComp = (source) -> {
				List<RevisionDesc> sortedRevisions = source.getRevisions();

				// Set up the skip-update button.
				final JButton skipLatestBtn = new JButton(Intl.intl("Skip Update"));
				skipLatestBtn.addActionListener(newSkipUpdatesAction(source));

				String licensedVersion = fnLicensedVersion.get();
				// Appending "99" turns the licensed version into an end-of-period marker. For
				// example, license version "2023.07" becomes "2023.0799": year 2023, no ordinal,
				// date 799. That sorts older than "2023.2.0801" (date 801) and newer than
				// "2023.1.0731" (date 731), so every July build counts as covered by the license.
				RevisionDesc licensedDesc = new RevisionDesc(licensedVersion + "99", null, null);
				Collections.sort(sortedRevisions, RevisionDesc.getComparator());
				RevisionDesc[] arr = new RevisionDesc[sortedRevisions.size()];
				sortedRevisions.toArray(arr);
				// Arrays.binarySearch needs the array sorted by this same comparator, which is why
				// the list is sorted just above. Because the order is newest first, an insertion
				// point equals the number of revisions newer than the key.
				int inxLicensed = Arrays.binarySearch(arr, licensedDesc, RevisionDesc.getComparator());  
				int inxCurr = Arrays.binarySearch(arr,
						new RevisionDesc(currVersion, null, null),
						RevisionDesc.getComparator());
				int inxPd = 0;
				// A failed search returns (-(insertion point) - 1); use the insertion point.
				if (inxLicensed < 0) inxLicensed = (-1 * (inxLicensed + 1));
				if (inxCurr < 0) inxCurr = (-1 * (inxCurr + 1));
				
				/*
				 * inxLicensed: newest revision covered by the license.
				 * inxPd: newest revision overall.
				 */
				Component cfuFreeCta = getCtaComp(sortedRevisions, inxLicensed,
						"cfu_freeup_html", Intl.intl("cfu_freeup_html")); //$NON-NLS-1$
				Component cfuPaidCta = getCtaComp(sortedRevisions, inxPd,
						"cfu_paidup_html", Intl.intl("cfu_paidup_html")); //$NON-NLS-1$

				final GridBagHelper grid = new GridBagHelper(pnl);
				
				// inxCurr is 0 both when the current version is the head and when it sorts newer
				// than every listed revision.
				if (inxCurr == 0) {
					// CASE Current version is the newest revision.
					guiLabel guiLabel1 = new guiLabel(String.format(
							Intl.intl("You are using the latest version of %s."),
							source.getProductName()));
					grid.addRow(guiLabel1);
					guiLabel guiLabel2 = new guiLabel(
							String.format(Intl.intl("Current Version: %s"), currVersion));
					grid.addRow(guiLabel2);
					// Only this branch marks the panel up to date. Every other outcome keeps the
					// false set by the panel constructor, so the startup check will show the
					// dialog.
					pnl.setUpToDate(true);
					
				} else if (inxCurr <= inxLicensed && RevisionDesc.getComparator()
						.compare(new RevisionDesc(currVersion, null, null),
								licensedDesc) > 0) {
					// CASE Server revision bigger than installed revision.
					guiLabel guiLabel1 = new guiLabel(Intl.intl("You are using the latest version supported by your license."));
					// Reached when the installed build sorts after the license boundary but its
					// index does not pass inxLicensed. That makes it the newest build the license
					// covers, while the head is newer still.
					guiLabel guiLabel2 = new guiLabel(Intl.intl("A newer version is available:"));
					grid.addRow(guiLabel1);
					grid.addRow(guiLabel2);
					grid.addIdentRow(cfuPaidCta);

					guiLabel guiLabel3 = new guiLabel(
							String.format(Intl.intl("Current Version: %s"),
									currVersion));
					grid.addRow(guiLabel3);
		
					setButtons(skipLatestBtn, d_okButton);
					getRootPane().setDefaultButton(d_okButton);
					
				} else if (inxCurr > 0 && inxCurr > inxLicensed && inxLicensed == inxPd) {
					// CASE The newest revision is a free upgrade for this license.
					guiLabel guiLabel2 = new guiLabel(Intl.intl("You are not using the latest version supported by your license."));
					guiLabel guiLabel3 = new guiLabel(Intl.intl("A free upgrade is available:"));
					grid.addRow(guiLabel2);
					grid.addRow(guiLabel3);
					grid.addIdentRow(cfuFreeCta);

					// Show the current version.
					guiLabel guiLabel4 = new guiLabel(
							String.format(Intl.intl("Current Version: %s"),
									currVersion));
					grid.addRow(guiLabel4);

					setButtons(skipLatestBtn, d_okButton);
					getRootPane().setDefaultButton(d_okButton);
					
				} else {
					// CASE Mixed:  blend the strings and call-to-actions.
					guiLabel guiLabel2 = new guiLabel(Intl.intl("You are not using the latest version supported by your license."));
					guiLabel guiLabel3 = new guiLabel(Intl.intl("A free upgrade is available:"));
					guiLabel guiLabel4 = new guiLabel(Intl.intl("A newer version is available:"));
					grid.addRow(guiLabel2);
					grid.addRow(guiLabel3);
					grid.addIdentRow(cfuFreeCta);
					grid.addRowSpace(0);
					grid.addRow(guiLabel4);
					grid.addIdentRow(cfuPaidCta);
					// Show the current version.
					guiLabel guiLabel5 = new guiLabel(
							String.format(Intl.intl("Current Version: %s"),
									currVersion));
					grid.addRow(guiLabel5);
					
					setButtons(skipLatestBtn, d_okButton);
					getRootPane().setDefaultButton(d_okButton);
				}

				grid.finalizeRows();
			};

			try {
				final int msWait = 100;
				// The short bounded wait lets an already completed future build the final panel
				// synchronously. isUpToDate and isConnected then hold their final values as soon
				// as the constructor returns.
				fnBuildComp.accept(future.get(msWait, TimeUnit.MILLISECONDS));

			} catch (InterruptedException | ExecutionException e) {
				buildFailedStatusPanel(pnl, e);

			} catch (TimeoutException e) {
				// Until the future completes, the panel reports connected but not up to date.
				final GridBagHelper grid = new GridBagHelper(pnl);
				grid.addFilledRow(Intl.intl("Checking for updates..."));
				grid.finalizeRows();
				
				// Temporarily reserve a minimum width until the result arrives.
				pnl.setPreferredSize(
						new Dimension(Math.max(200, pnl.getPreferredSize().width), 10));

				// Set up code to display correct version info once the source has
				// successfully loaded the version info.
				future.whenComplete((source, t) -> {
					// Trigger the UI update for this panel.
					EventQueue.invokeLater(() -> {
						// Remove any temporary size issues.
						pnl.setPreferredSize(null);
						// This runs on the event queue because whenComplete may call back on
						// whichever thread completed the future, and Swing components must be
						// changed on the event dispatch thread. The placeholder row is cleared so
						// the rebuild starts from an empty grid.
						pnl.removeAll();
						// Builds the status panel:  failed form, or correct
						// revision info.
						if (t != null) {
							buildFailedStatusPanel(pnl, t);
							
						} else {
							fnBuildComp.accept(source);
						}
						// Re-layout the dialog and redraw the panel.
						pack();
						// pack resizes the dialog for the final content, which replaces the
						// 200-pixel-wide placeholder.
						pnl.repaint();
					});
				});
			}

			return pnl;
		}
		
		private static void buildFailedStatusPanel(CheckForUpdatesPnl parent,
				Throwable t) {
			// Marking the panel disconnected keeps the startup check from opening a dialog that
			// only shows an error.
			parent.setConnectionStatus(false);
			final GridBagHelper grid = new GridBagHelper(parent);

			// Get root cause.
			while (t.getCause() != null) {
				t = t.getCause();
			}

			String details =  "";
			// The loop above strips the ExecutionException and the RuntimeException added in
			// getDefaultSrc. An unknown host therefore gets a plain message rather than the
			// wrapper's class name.
			if (t instanceof UnknownHostException) {
				details = Intl.intl("Could not connect to server");
			} else if (t.getLocalizedMessage() != null){
				String errType = t.getClass().getSimpleName();
				details = String.format("%s: %s", errType, t.getLocalizedMessage());
			} else {
				details = t.getClass().getSimpleName();
			}
			
			guiLabel label = new guiLabel(Intl.intl("Error checking for updated version."));
			label.setFont(label.getFont().deriveFont(Font.BOLD));
			grid.addFilledRow(label);
			grid.addFilledRow(details);
			grid.finalizeRows();
		}

		/**
		 * Creates main component and lays out children.
		 * @see #buildPanel
		 */
		protected void init(boolean checkedOnStart,
				CompletableFuture<? extends IVersionSource> source) {
			d_updates = buildPanel(d_licenseManagerVersion, d_currVersion, source);

			// Initialize checkbox:  parent provides this flag.
			d_checkOnStartCB.setSelected(checkedOnStart);
			
			// Layout of dialog.  Add contents to parent's internal panel.
			final guiPanel pnl = getDialogPane();
			pnl.setLayout(new GridBagLayout());
			GridBagUtil.add(pnl, new guiLabel(d_bannerIcon), 0, 0, 1, 1,
					0, 0, 0, 18,
					GridBagConstraints.NONE, 0.0, 0.0, GridBagConstraints.NORTHWEST);
			GridBagUtil.add(pnl, d_updates, 1, 0, 1, 1,
					0, 0, 0, 0,
					GridBagConstraints.BOTH, 0.0, 0.0, GridBagConstraints.NORTHWEST);
			GridBagUtil.addGlue(pnl);

			// Construct South control panel.
			super.getContentPane().remove(super.getButtonPanel());
			
			// The button panel was taken out of the content pane so it can be re-added here, with
			// the checkbox at its left in the south strip.
			guiPanel ctrlPnl = new guiPanel(new GridBagLayout());
			GridBagUtil.add(ctrlPnl, d_checkOnStartCB, 0, 0, 1, 1,
					6, 12, 0, 12,
					GridBagConstraints.NONE, 0.0, 0.0);
			GridBagUtil.add(ctrlPnl, Box.createGlue(), 1, 0, 1, 1,
					0, 0, 0, 0,
					GridBagConstraints.HORIZONTAL, 1.0, 0.0);
			GridBagUtil.add(ctrlPnl, getButtonPanel(), 2, 0, 1, 1,
					0, 12, 0, 0,
					GridBagConstraints.NONE, 0.0, 0.0);
			super.getContentPane().add(ctrlPnl, BorderLayout.SOUTH);
			
			// Size the dialog to fit its contents.
			pack();
		}

		class SkipUpdateDialog extends guiDialog {
			private static final long serialVersionUID = 2757012068115022415L;

			public SkipUpdateDialog(Window parent, IVersionSource source) {
				super(parent, Intl.intl("Skip Update"), OK | CANCEL);
				String version = VersionUtil.getHeadVersionString(
						CheckForUpdatesDlg.this.d_licenseManagerVersion, source);

				var grid = new GridBagHelper(getDialogPane());
				guiLabel comp;
				comp = new guiLabel(String.format(Intl.intl(
						"You will not be notified again about the %s release."),
						version));
				grid.addRow(comp, 0);

				grid.finalizeRows();
			}
		}
	}

	/**
	 * Main control panel for the {@link CheckForUpdatesDlg}.
	 */
	static class CheckForUpdatesPnl extends guiPanel {
		private static final long serialVersionUID = -5398251607557433541L;

		private boolean d_isUpToDate;
		private boolean d_connectionStatus;

		public CheckForUpdatesPnl() {
			// A new panel counts as connected but not up to date until a result or a failure
			// changes that.
			setUpToDate(false);
			setConnectionStatus(true);
		}

		public void setUpToDate(boolean upToDate) {
			d_isUpToDate = upToDate;
		}
		
		public void setConnectionStatus(boolean connectedState) {
			d_connectionStatus = connectedState;
		}

		public boolean isUpToDate() {
			return d_isUpToDate;
		}

		public boolean isConnected() {
			return d_connectionStatus;
		}
	}

	public interface IVersionSource {
		/**
		 * Unsorted list of known/available/retrievable revisions for any given
		 * product, as provided by the resource.
		 */
		List<RevisionDesc> getRevisions();

		/**
		 * Retrieves product name associated with revisions (used to "filter"
		 * JSON results).  
		 */
		String getProductName();
	}

	/**
	 * This class mimics a {@link #getRevisions() real (URL-based) source}, but
	 * it reads the JSON info from a local file resource instead of a URL.
	 */
	public static class LocalVersionSource extends AVersionSource {
		private final String d_fileName;

		/** Construct from a local JSON file. */
		public LocalVersionSource(String filename, String prodName) {
			super(prodName);
			d_fileName = filename;
		}
		
		/**
		 * Get historical versions of software.
		 * @return Newly-created list of revisions for current product, in file
		 *         order.  Errors while reading or parsing the file result in
		 *         <code>null</code> being returned.
		 */
		@Override
		public List<RevisionDesc> getRevisions() {
			try {
				byte[] encoded = Files.readAllBytes(Paths.get(d_fileName));
				// The file is read again on every call and decoded with the platform default
				// charset.
				return parseVersionFile(new String(encoded));
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
	}

	static class RevisionDesc {
		public final String name;
		public final String address;
		public final String readableDate;
		public final int year;
		public final int ordinal;
		public final int date;

		public RevisionDesc(String name, String address, String readableDate) {
			super();
			this.name = name;
			this.address = address;
			this.readableDate = readableDate;
			
			// 2023.2.0527 => y.o.m2d2
			// 2023.08 => m1d1
			String[] arrName = name.split("\\.");
			if (arrName.length == 3) {
				this.year = Integer.parseInt(arrName[0]);
				this.ordinal = Integer.parseInt(arrName[1]);
				this.date = Integer.parseInt(arrName[2]);
			} else if (arrName.length == 2) {
				this.year = Integer.parseInt(arrName[0]);
				this.date = Integer.parseInt(arrName[1]);
				// -1 makes the comparator skip the ordinal, so a two-part name is ordered by year
				// and then date alone.
				this.ordinal = -1;
			} else {
				// A one-part name throws ArrayIndexOutOfBoundsException here, and parts after the
				// third are ignored.
				this.year = Integer.parseInt(arrName[0]);
				this.ordinal = Integer.parseInt(arrName[1]);
				this.date = Integer.parseInt(arrName[2]);
			}
		}
		
		public String getReleaseDate() {
			return readableDate;
		}

		/**
		 * Get comparator that orders revisions newest first.
		 * @return comparator on year, ordinal and date fields, descending.
		 */
		public static Comparator<RevisionDesc> getComparator() {
			// Ordering is newest first, so a positive result means o1 is older. Ordinals decide
			// only when both names have one, and an ordinal of 0 counts as absent. For "2023.08"
			// against "2023.2.0816" the dates 8 and 816 decide, so the three-part name comes
			// first.
			return (RevisionDesc o1, RevisionDesc o2) -> {
				// Year field YYYY (e.g. '2019', '2022', '2021' => '2022', '2021', '2019')
				int yearDiff = Integer.compare(o2.year, o1.year);
				if (yearDiff != 0) {
					return yearDiff;
				}

				// Comparison of ordinal field, when both have a positive one.
				if (o1.ordinal > 0 && o2.ordinal > 0) {
					final int ordiffDiff = Integer.compare(o2.ordinal, o1.ordinal);
					if (ordiffDiff != 0) {
						return ordiffDiff;
					}
				}

				// Comparison of date field ('06', '07', '05' => '07', '06', '05').
				return Integer.compare(o2.date, o1.date);
			};
		}

		@Override
		public boolean equals(Object obj) {
			if (!(obj instanceof RevisionDesc)) {
				return false;
			}
			RevisionDesc other = (RevisionDesc) obj;
			// Equality is by name text alone, so "2023.08" and "2023.8" differ here even though
			// the comparator ties them.
			return other.name.equals(this.name);
		}
	}

	/**
	 * Version source that reads the JSON info from a URL.
	 */
	public static class URLVersionSource extends AVersionSource {
		private final List<RevisionDesc> d_revisions;

		/** Construct by reading the JSON from the given URL. */
		@SuppressWarnings("resource")
		public URLVersionSource(String url, String prodName)
				throws ParseException, IOException, URISyntaxException {
			super(prodName);
			// The read happens in the constructor, so construction blocks for the whole network
			// round trip.
			d_revisions = parseVersionFile(
					new UrlDataLoader(new URI(url).toURL(), 
							HttpsURLConnection.getDefaultHostnameVerifier(),
							defaultTrustManager())
			        .connectAndRead());
		}

		/** Platform default trust manager, which validates server certificates. */
		private static X509TrustManager defaultTrustManager() throws IOException {
			try {
				TrustManagerFactory tmf = TrustManagerFactory.getInstance(
						TrustManagerFactory.getDefaultAlgorithm());
				// A null KeyStore makes the factory use the platform's default trust store.
				tmf.init((KeyStore) null);
				// The first X509TrustManager found is used.
				for (TrustManager tm : tmf.getTrustManagers()) {
					if (tm instanceof X509TrustManager) {
						return (X509TrustManager) tm;
					}
				}
			} catch (GeneralSecurityException e) {
				throw new IOException(e);
			}
			throw new IOException("No default X509 trust manager available");
		}

		/**
		 * Retrieval results from {@link URLVersionSource#URLVersionSource} cached
		 * at object construction.
		 * @return the results, as constructed in the constructor function.
		 */
		@Override
		public List<RevisionDesc> getRevisions() {
			// The same list is returned on every call, so in-place sorts by getHeadVersionString
			// and buildPanel persist.
			return d_revisions;
		}
	}
}

package melvotra.license2.crypkey;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import melvotra.Intl;
import melvotra.gui.Application;
import melvotra.license2.LicenseManager;
import melvotra.license2.NetworkWaitDlg;

/**
 * License Manager implementation interfacing with CrypKey software
 * 
 */
public class CrypKeyLM implements LicenseManager {
	/**
	 * Configuration for a ready-to-try license.
	 */
	public static class ReadyToTryConfig {
		private final int d_type;

		private final int d_count;

		private final int d_auth;

		private final int d_trialVer;

		public static final int DAYS = 0;

		public static final int RUNS = 1;

		/**
		 * count_type must be DAYS or RUNS; for any other value both isDaysLimited and
		 * isRunsLimited are false.
		 */
		public ReadyToTryConfig(int count_type,
		/** Type of ready-to-try license: DAYS or RUNS */
		int count,
		/** Number of days/runs allowed */
		int trialVer, int auth
		/**
		 * Authorization bits. See CrypKey docs for AuthorizeKey() for more
		 * details.
		 */
		) {
			d_type = count_type;
			d_count = count;
			d_auth = auth;
			d_trialVer = trialVer;
		}

		public boolean isDaysLimited() {
			return d_type == DAYS;
		}

		public boolean isRunsLimited() {
			return d_type == RUNS;
		}

		public int getCount() {
			return d_count;
		}

		public int getTrialVer() {
			return d_trialVer;
		}

		public int getAuthBits() {
			return d_auth;
		}
	}

	private final String d_filepath;

	/** Master key used for CrypKey */
	private final String d_masterKey;

	/** User key used for CrypKey */
	private final String d_userKey;

	/** This CrypKey application's readyToTry configuration */
	private final ReadyToTryConfig d_rttc;

	/** Current error string */
	private String d_currError;
	
	/** The required level for this program. */
	private final int d_requiredLevel;

	/** Is this the first call to isAuthorized? */
	private boolean d_firstAuth = true;

	/**
	 * Number of option bits allocated by CKDEF.
	 */
	private final static int NUM_OPTION_BITS = 25;

	/** How often to recheck the license (for a network license) */
	private final static int NETWORK_MAX_CHECKTIME = 9 * 60;

	/** Is the floppy drive allowed? */
	private final static boolean ALLOW_FLOPPY = false;

	private static final String APP_NOT_AUTHORIZED = Intl.intl("Application not authorized. Please obtain a Site Key.");

	private static final String OPTION_NOT_ALLOWED = Intl.intl("The requested operation is not authorized. It can be enabled by obtaining a new Site Key.");
	private static final String LEVEL_TOO_LOW = Intl.intl("The current license will not work with this version. Please obtain a new Site Key.");

	/**
	 * Create a CrypKey License Manager.
	 */
	public CrypKeyLM(String directory,
	/** Path handed to CrypKey on initialization */
	String masterKey,
	/** Master key used by CrypKey */
	String userKey,
	/** User key used by CrypKey */
	ReadyToTryConfig rttc,
	/** The RTT configuration for this program */
	final int requiredLevel) {
		d_filepath = directory;
		d_masterKey = masterKey;
		d_userKey = userKey;
		d_rttc = rttc;
		d_requiredLevel = requiredLevel;
	}

	private int readyToTry(ReadyToTryConfig rttc) {
		// Count and trial version are narrowed to short, so values above 32767 wrap.
		int ret = CrypKeyAPI.readyToTryDays(rttc.getAuthBits(), (short) rttc.getCount(), (short) rttc.getTrialVer(), (short) 1);
		return ret;
	}

	/**
	 * Start the license manager.
	 * 
	 * <p>
	 * Must be called before any other license methods.
	 * </p>
	 * 
	 * @return True if successful. If False is returned, then getError will
	 *         provide an explanation.
	 */
	public final boolean startLicenseManager() {
		// A nonzero result means initialization failed; the explanation is kept for getError.
		int ret = CrypKeyAPI.initCrypkey(d_filepath, d_masterKey, d_userKey, ALLOW_FLOPPY ? 1 : 0, NETWORK_MAX_CHECKTIME);
		if (ret != 0) {
			d_currError = CrypKeyAPI.explainErr(8, ret);
			return false;
		}

		// Check for network license. Might need to prompt user...
		ret = CrypKeyAPI.getAuthorization2(1);
		if (ret > 0) {
			NetworkWaitDlg dlg = new NetworkWaitDlg(null, this);
			dlg.doModal();
			ret = CrypKeyAPI.getAuthorization2(0);
		}

		// A still-failing result falls back to isAuthorized, which on this first call may start a
		// trial and sets the error text.
		if (ret != 0 && !isAuthorized())
			return false;

		// Cleared here as well, so later isAuthorized calls never start the trial again.
		d_firstAuth = false;

		return true;
	}

	/**
	 * Terminate the license manager.
	 * 
	 * <p>
	 * Methods must not be called on the license manager after this.
	 * </p>
	 */
	public final void endLicenseManager() {
		CrypKeyAPI.endCrypkey();
	}

	/**
	 * Is any version of this application authorized?
	 * 
	 * @return True if the license allows the app. False otherwise.
	 */
	public final boolean isAuthorized() {
		// The trial is tried only while d_firstAuth is set; after that the result of
		// getAuthorization2 is not checked here and the level check alone decides.
		int ret = CrypKeyAPI.getAuthorization2(0);
		if (ret != 0 && d_firstAuth) {
			int trialRet = readyToTry(d_rttc);
			if (trialRet != 0) {
				System.out.println(ret);
				d_currError = CrypKeyAPI.explainErr(1, ret) + " ("
						+ CrypKeyAPI.explainErr(9, trialRet) + ")";
				return false;
			}
		}

		// Only authorize on first call of this function
		if (d_firstAuth) {
			d_firstAuth = false;
			CrypKeyAPI.getAuthorization2(1);
		}
		
		return isLevelAllowed();
	}

	/** Returns true if the given option is authorized. */
	public final boolean isOptionAllowed(int option) {
		if (!isAuthorized())
			return false;

		// 0 means the option is disabled and -1 that the application itself is unauthorized; any
		// other value allows it.
		int ret = CrypKeyAPI.getOption(NUM_OPTION_BITS, option);
		if (ret == 0) {
			d_currError = OPTION_NOT_ALLOWED;
			return false;
		}
		if (ret == -1) {
			d_currError = APP_NOT_AUTHORIZED;
			return false;
		}
		return true;
	}

	/** Returns true if the license level satisfies d_requiredLevel. */
	public final boolean isLevelAllowed() {
		return isLevelAllowed(d_requiredLevel);
	}
	
	/** Returns true if the minimum release level is satisfied. */
	public final boolean isLevelAllowed(int levelRequired) {
		// Level checks are refused until the first authorization has completed.
		if (d_firstAuth) return false;
		int level = CrypKeyAPI.getLevel(NUM_OPTION_BITS);
		if (level < levelRequired) {
			d_currError = LEVEL_TOO_LOW;
			return false;
		}
		return true;
	}
	
	/**
	 * Get the current authorization error. Call this after isAuthorized returns
	 * false.
	 * 
	 * @return String describing the error, or null if there isn't one.
	 */
	public String getError() {
		return d_currError;
	}

	/** Show the registration dialog */
	public final boolean register() {
		// True only when the registration dialog ends with status 1.
		RegisterDlg rd = new RegisterDlg(Application.getApp().getMainFrame(), this);
		int ret = rd.doModal();

		return ret == 1;
	}

	/**
	 * Show the dialog which allows the user to completely kill the license.
	 * 
	 * @return True if the license was killed. Application should then exit
	 *         immediately.
	 */
	public final boolean kill() {
		KillLicenseDlg kill = new KillLicenseDlg(Application.getApp().getMainFrame(), this);
		kill.doModal();

		return kill.isKilled();
	}

	/**
	 * Get a description of the current license.
	 * 
	 * @return Text description of the current license, one item per line.
	 */
	public String getLicenseDesc() {
		// Auth option 0 is perpetual, 1 day-limited, 2 run-limited; any other value is reported as
		// None.
		int auth = CrypKeyAPI.getAuthOpt();
		int levelMonths = CrypKeyAPI.getLevel(NUM_OPTION_BITS);
		int multiUsers = CrypKeyAPI.getNumMultiUsers();
		String dsc = Intl.intl("Current License") + ": ";
		if (multiUsers > 0)
			dsc = dsc + Intl.intl("Floating,") + " ";
		else
			dsc = dsc + Intl.intl("Node-Locked,") + " ";
		if (auth == 0)
			dsc = dsc + Intl.intl("Perpetual");
		else if (auth == 1)
			dsc = dsc + Intl.intl("Time-Limited\nDays used") + ": " + CrypKeyAPI.getNumUsed() + "\n" + Intl.intl("Days licensed") + ": "
					+ CrypKeyAPI.getNumAllowed();
		else if (auth == 2)
			dsc = dsc + Intl.intl("Runs-limited\nRuns used") + ": " + CrypKeyAPI.getNumUsed() + "\n" + Intl.intl("Runs licensed") + ": "
					+ CrypKeyAPI.getNumAllowed();
		else
			dsc = dsc + Intl.intl("None");

		if (multiUsers > 0)
			dsc = dsc + "\n" + Intl.intl("Max Users") + ": " + multiUsers;

		// support until
		Calendar support = Calendar.getInstance();
		support.set(2005, 10, 5);
		support.add(Calendar.MONTH, levelMonths);

		// The cast assumes the default locale's date format is a SimpleDateFormat; otherwise it
		// throws ClassCastException.
		SimpleDateFormat dateFormat = (SimpleDateFormat) DateFormat.getDateInstance(DateFormat.SHORT);
		dateFormat.applyPattern("MMMM yyyy");

		dsc = dsc + "\n" + Intl.intl("Support Ends") + ": " + dateFormat.format(support.getTime());

		return dsc;
	}
}

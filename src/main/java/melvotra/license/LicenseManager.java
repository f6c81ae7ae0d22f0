/*
 * Wraps static CrypKeyAPI calls in instance methods and passes the fixed bit counts of the license
 * layout. Several calls return numeric codes, and explainErr turns a code into text when it is
 * given the number of the call that produced it. getLevel and getVersion both read the same
 * four-bit level value and split it. getLicenseDesc builds a readable summary from the
 * authorization option and the usage counters.
 */
package melvotra.license;

import melvotra.license2.crypkey.CrypKeyAPI;

/**
 * The license of this computer, read through the CrypKey library: authorization, trial, level,
 * version, site code and key, simulator options and removal.
 */
public class LicenseManager
{
	/** The simulator modes a license can enable, paired by index with OPTS. */
	public static final String[] OPT_NAMES = { "Simulator Mode 1", "Simulator Mode 2", "Simulator Mode 3" };

	/** The license option bit of each simulator mode in OPT_NAMES. */
	public static final int[] OPTS = { 1, 2, 3 };

	/** Number of option bits the license holds. */
	private static final int NUM_OPTION_BITS = 25;

	/** Number of level bits: the low two give the level, the high two the version. */
	private static final int NUM_LEVEL_BITS = 4;


	/** @return 0 if authorized, else an error code for explainErr( 1, code ) */
	public int getAuthorization( int useUp )
	{
		return CrypKeyAPI.getAuthorization2( useUp );
	}


	/** @return 0 if a trial license was started, else an error code for explainErr( 9, code ) */
	public int readyToTryDays( int authBits, short days, short trialVersion, short flags )
	{
		return CrypKeyAPI.readyToTryDays( authBits, days, trialVersion, flags );
	}


	/** @return 0 standard, 1 educational, 2 research, 3 full */
	public int getLevel()
	{
		// Keeps the low two bits: a level value of 6 gives 6 & 3 = 2, research.
		return CrypKeyAPI.getLevel( NUM_LEVEL_BITS ) & 3;
	}


	/** @return the license version: 0 or 1 run this release, above is newer, below older */
	public int getVersion()
	{
		// Drops the two level bits: a level value of 6 gives 6 >> 2 = 1.
		return CrypKeyAPI.getLevel( NUM_LEVEL_BITS ) >> 2;
	}


	/** @return 1 if the option is enabled, 0 if not, -1 if the program is not authorized */
	public int getOption( int option )
	{
		return CrypKeyAPI.getOption( NUM_OPTION_BITS, option );
	}


	public String getLicenseDesc()
	{
		int auth = CrypKeyAPI.getAuthOpt();
		// Authorization options 0, 1 and 2 pick perpetual, days-limited or runs-limited; any other
		// value reads as no license.
		if ( auth == 0 )
			return "Current License: Perpetual";
		if ( auth == 1 )
			return "Current License: Time-Limited\nDays used: " + CrypKeyAPI.getNumUsed()
							+ "\nDays licensed: " + CrypKeyAPI.getNumAllowed();
		if ( auth == 2 )
			return "Current License: Runs-Limited\nRuns used: " + CrypKeyAPI.getNumUsed()
							+ "\nRuns licensed: " + CrypKeyAPI.getNumAllowed();
		return "Current License: None";
	}


	/** @param function the call that failed (1 authorization, 3 site key, 9 trial) */
	public String explainErr( int function, int error )
	{
		return CrypKeyAPI.explainErr( function, error );
	}


	public String getSiteCode()
	{
		return CrypKeyAPI.getSiteCode2();
	}


	/** @return 0 if the key was saved, else an error code for explainErr( 3, code ) */
	public int saveSiteKey( String key )
	{
		return CrypKeyAPI.saveSiteKey( key );
	}


	/** Destroys the license on this computer; on success the message is the confirmation code. */
	public LMReturn killLicense()
	{
		melvotra.license2.crypkey.LMReturn r = CrypKeyAPI.killLicense();
		// Copies the error and message into this package's LMReturn, choosing success or failure
		// from the underlying result.
		return r.success() ? LMReturn.createSuccess( r.getError(), r.getMessage() )
						: LMReturn.createFail( r.getError(), r.getMessage() );
	}
}

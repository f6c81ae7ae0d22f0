/*
 * Immutable result of a license manager call: a success flag, an error code and a message. The
 * constructor is private, so instances come only from the two factories. Both factories accept any
 * error code, so callers test success() rather than the code. In KillNowCmd, a successful result's
 * message holds the confirmation code.
 */
package melvotra.license;

/**
 * Holds the result of a call to certain methods to LicenseManager
 */
public class LMReturn
{
	private final boolean success;

	private final int error;

	private final String message;


	// Factory Methods

	public static LMReturn createSuccess( int error,
																				String msg )
	{
		return new LMReturn( true, error, msg );
	}


	public static LMReturn createFail( int error,
																		 String msg )
	{
		return new LMReturn( false, error, msg );
	}

	// Constructor


	private LMReturn( boolean success,
										int error,
										String msg )
	{
		this.success = success;
		this.error = error;
		this.message = msg;
	}


	// Methods

	public int getError()
	{
		return error;
	}


	public String getMessage()
	{
		return message;
	}


	public boolean success()
	{
		return success;
	}

}

/*
 * Holds the result of a license kill: a success flag, a code and a message. It is built only
 * through the two factories and never changed afterwards.
 */
package melvotra.license2.crypkey;

/** Status info about a 'kill license' operation. */
public class LMReturn {
	
	private final boolean d_success;
	/**
	 * Holds the status on success and the error code on failure; getError returns it either way.
	 */
	private final int d_err;
	private final String d_msg;
	
	public static LMReturn createSuccess(int status, String msg) {
		return new LMReturn(true, status, msg);
	}
	
	public static LMReturn createFail(int err, String msg) {
		return new LMReturn(false, err, msg);
	}
	
	private LMReturn(boolean success, int err, String msg) {
		d_success = success; d_err = err; d_msg  = msg;
	}
	
	public int getError() { return d_err; }
	public String getMessage() { return d_msg; }
	public boolean success() { return d_success; }

}

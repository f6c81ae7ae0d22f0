/*
 * Checked exception for signalling that an operation was cancelled, optionally wrapping the cause.
 */
package melvotra.util;

public class CancelledException extends Exception {

	private static final long serialVersionUID = -6806627048488736948L;

	public CancelledException() {
		super();
	}
	
	public CancelledException(Throwable cause) {
		super(cause);
	}

}

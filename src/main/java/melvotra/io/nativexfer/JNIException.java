package melvotra.io.nativexfer;

/**
 * Signals that some error occurred within the native library during a call of
 * any native method.
 */
public class JNIException extends RuntimeException {
	
	private static final long serialVersionUID = -6814434869047535084L;

	/**
	 * Creates a default exception (no message)
	 */
	public JNIException()
	{
		super();
	}
	
	/**
	 * Creates an exception whose message describes the native failure.
	 */
	public JNIException(String a_message)
	{
		super(a_message);
	}
}

/*
 * Sends the exceptions the program catches to java.util.logging. Ordinary and unhandled exceptions
 * go at SEVERE, and flow-control exceptions go at FINE, which the default logging configuration
 * does not print. init must run once at start-up so that uncaught thread exceptions are routed
 * here.
 */
package melvotra.io;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Logging of the exceptions that the program catches and goes on from.
 */
public final class TeciLogging {

	private static final Logger LOGGER = Logger.getLogger("melvotra");

	private TeciLogging() {}

	/** Routes the exceptions that no thread catches to {@link #logUnhandledException}. */
	public static void init() {
		// This replaces any earlier default handler for all threads, and only the throwable is
		// logged, not the thread it came from.
		Thread.setDefaultUncaughtExceptionHandler((thread, t) -> logUnhandledException(t));
	}

	/**
	 * Sets up logging of the native libraries. They have no logging hook of their own here; they
	 * write to the standard streams, which the output log already keeps.
	 * @return False, as no native logging was set up.
	 */
	public static boolean tryInitNative() {
		LOGGER.fine("Native logging is not available; native output goes to the standard streams.");
		return false;
	}

	public static void log(Logger logger, Throwable t) {
		// String.valueOf turns a null message into the text "null" rather than failing.
		logger.log(Level.SEVERE, String.valueOf(t.getLocalizedMessage()), t);
	}

	public static void log(Logger logger, String message, Throwable t) {
		logger.log(Level.SEVERE, message, t);
	}

	/** Logs an exception that was caught only because nothing better could be done with it. */
	public static void logUnhandledException(Throwable t) {
		LOGGER.log(Level.SEVERE, "Unhandled exception", t);
	}

	/** Logs an exception that signals a normal change of the flow, such as a cancellation. */
	public static void logFlowControlException(Throwable t) {
		LOGGER.log(Level.FINE, "Flow control exception", t);
	}
}

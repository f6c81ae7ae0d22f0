/*
 * Holds the single NativeManager and its key generator, and runs work on the manager's dispatch
 * executor while the caller blocks until it is done. Failures come back as they were when
 * unchecked, and as JNIException otherwise.
 */
package melvotra.io.nativexfer;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;

import melvotra.util.KeyGenerator;

/**
 * The process-wide command stream to the native renderer, its key generator, and the thread that
 * every native call runs on.
 */
public final class Native
{
	public static final NativeManager manager = new NativeManager();
	public static final KeyGenerator keygen = manager.getKeyGenerator();

	private Native() {}

	/**
	 * Runs r on the native dispatch thread and waits for it to finish.
	 */
	public static void invokeAndWait(Runnable r) {
		// The Runnable is wrapped to return null, so both forms share one path.
		invokeAndWait(Executors.callable(r));
	}

	/**
	 * Calls c on the native dispatch thread and returns its result. A failure in c is rethrown
	 * here, unchecked ones as they are.
	 */
	public static <T> T invokeAndWait(Callable<T> c) {
		try {
			return manager.getDispatchExecutor().submit(c).get();
		} catch (ExecutionException ex) {
			final Throwable cause = ex.getCause();
			if (cause instanceof RuntimeException) throw (RuntimeException) cause;
			if (cause instanceof Error) throw (Error) cause;
			// A checked cause keeps only its text; the cause object itself is not attached.
			throw new JNIException(String.valueOf(cause));
		} catch (InterruptedException ex) {
			// The interrupt flag is restored before failing, so callers further up the stack still
			// see it.
			Thread.currentThread().interrupt();
			throw new JNIException("interrupted");
		}
	}
}

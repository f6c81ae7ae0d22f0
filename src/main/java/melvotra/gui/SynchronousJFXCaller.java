/*
 * Posts the callable to the JavaFX thread and blocks the caller on two latches. The first latch
 * marks that the call has started and is bounded by the timeout. The second marks that it has
 * ended and has no limit. The result or the exception crosses threads through atomic references.
 */
package melvotra.gui;

import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicReference;

import javafx.application.Platform;

/**
 * Runs a callable on the JavaFX application thread and waits for its result on the calling
 * thread. The timeout bounds the wait for the JavaFX thread to start the call, not the call
 * itself (which may be a dialog open for a long time).
 */
public class SynchronousJFXCaller<T> {
	private final Callable<T> d_callable;

	public SynchronousJFXCaller(Callable<T> callable) {
		d_callable = callable;
	}

	public T call(long startTimeout, TimeUnit units) throws Exception {
		// On the JavaFX thread the call runs directly, since blocking that thread would stop it
		// from ever running the posted task.
		if (Platform.isFxApplicationThread()) return d_callable.call();
		CountDownLatch started = new CountDownLatch(1);
		CountDownLatch done = new CountDownLatch(1);
		AtomicReference<T> result = new AtomicReference<>();
		AtomicReference<Exception> error = new AtomicReference<>();
		Platform.runLater(() -> {
			// The start signal is given before the call, so a long-running call does not count
			// against the timeout.
			started.countDown();
			try {
				result.set(d_callable.call());
			} catch (Exception ex) {
				error.set(ex);
			} finally {
				// The finally block wakes the waiter even when the callable throws.
				done.countDown();
			}
		});
		if (!started.await(startTimeout, units)) throw new TimeoutException("The JavaFX thread did not start the call in time.");
		// This wait has no time limit, because the call itself may take any time.
		done.await();
		// An exception from the callable is rethrown on the calling thread.
		if (error.get() != null) throw error.get();
		return result.get();
	}
}

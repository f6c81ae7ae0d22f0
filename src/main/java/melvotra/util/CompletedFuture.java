/*
 * Future that already holds its value, so it is always done and never cancelled. Both get methods
 * return at once without blocking, and the timeout is ignored.
 */
package melvotra.util;

import java.io.Serializable;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

public class CompletedFuture<T> implements Serializable, Future<T> {

	private static final long serialVersionUID = 1L;
	
	private final T val;
	
	public CompletedFuture(T val) {
		this.val = val;
	}

	@Override
	public boolean cancel(boolean mayInterruptIfRunning) {
		// Returns false because the result is already present; state never changes.
		return false;
	}

	@Override
	public boolean isCancelled() {
		return false;
	}

	@Override
	public boolean isDone() {
		return true;
	}

	@Override
	public T get() {
		return val;
	}

	@Override
	public T get(long timeout, TimeUnit unit) {
		return val;
	}

}

/*
 * Synchronized reference count that starts at zero, so the creator must acquire too.
 */
package melvotra.util;

/**
 * A {@link Disposable} that calls {@link #dispose()} when its last holder releases it.
 */
public abstract class DisposableObject implements Disposable {

	private int d_refCount;

	@Override
	public synchronized void acquire() {
		d_refCount++;
	}

	@Override
	public synchronized void release() {
		assert d_refCount > 0;
		// dispose runs inside the lock, once each time the count drops to zero.
		if (--d_refCount == 0)
			dispose();
	}

	/** Frees the resources held. */
	public abstract void dispose();
}

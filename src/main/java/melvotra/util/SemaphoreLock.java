package melvotra.util;

import java.util.concurrent.Semaphore;

/**
 * Convenient way to use a semaphore that guarantees release when one's done with it.
 */
public class SemaphoreLock implements AutoCloseable {

    private final Semaphore d_lock;
    private final int d_numPermits;
    private boolean d_valid;

    /**
     * A convenient way to run code while holding a semaphore.
     * @param lock The semaphore to hold.
     * @param toRun The code.
     * @return Whether the code actually ran.
     */
    public static boolean whileHeld(Semaphore lock, Runnable toRun) {
        // try-with-resources releases the permits even if toRun throws.
        try(var held = new SemaphoreLock(lock)) {
            if(held.isValid()) {
                toRun.run();
                return true;
            } else return false;
        }
    }

    /**
     * Takes a single permit.
     */
    public SemaphoreLock(Semaphore lock) {
        this(lock, 1);
    }

    /**
     * Will try to acquire the lock. Retrieve result using isValid.
     * @param lock The lock to use. A null lock is always valid.
     * @param numPermits The number of permits to attempt to acquire.
     */
    public SemaphoreLock(Semaphore lock, int numPermits) {
        //Very simple wrapper
        d_lock = lock;
        d_numPermits = numPermits;
        
        // tryAcquire never blocks. A null lock counts as valid without acquiring any permits.
        d_valid = (this.d_lock == null) || this.d_lock.tryAcquire(this.d_numPermits);
    }

    public boolean isValid() {
        return d_valid;
    }

    @Override
    public void close() {
        // Releases only permits that were actually acquired. Clearing d_valid makes a second close
        // do nothing.
        if(!d_valid || d_lock == null) return;

        d_lock.release(d_numPermits);
        d_valid = false;
    }

}

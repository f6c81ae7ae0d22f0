/*
 * Runs the worker loop for a pooled thread. While running, it executes any assigned runner under
 * the owner's lock, clears it, and then waits for the next notify.
 */
package melvotra.util.mtproc;

import melvotra.io.TeciLogging;

class MTListProcessorThread$ThreadProc implements Runnable {
    final MTListProcessorThread owner;
    MTListProcessorThread$ThreadProc(MTListProcessorThread owner) {
        this.owner = owner;
    }
    @Override
    public void run() {
        synchronized (owner.d_lock) {
            while (owner.d_running) {
                if (owner.d_runnable != null) {
                    try {
                        owner.d_runnable.run(owner.d_threadId);
                    } catch (RuntimeException e) {
                        TeciLogging.logUnhandledException(e);
                    }
                    // Clearing the runner after it runs keeps a spurious wakeup from running the
                    // same work twice.
                    owner.d_runnable = null;
                }
                try {
                    owner.d_lock.wait();
                } catch (InterruptedException e) {
                    TeciLogging.logUnhandledException(e);
                }
            }
            // Wakes a stop(true) caller that is waiting on the lock once the loop has exited.
            owner.d_lock.notifyAll();
        }
    }
}

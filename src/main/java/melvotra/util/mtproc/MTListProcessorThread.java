/*
 * Wraps one started thread that waits for work handed over through run. run, stop and the worker
 * loop share d_lock, d_runnable and d_running.
 */
package melvotra.util.mtproc;

import melvotra.io.TeciLogging;

public class MTListProcessorThread {

    private final Thread d_thread;
    final int d_threadId;
    MTListProcessorThread$IRunner d_runnable;
    final Object d_lock;
    boolean d_running;

    public MTListProcessorThread(final int threadId) {
        d_threadId = threadId;
        d_running = true;
        d_lock = new Object();
        d_thread = new Thread(new MTListProcessorThread$ThreadProc(this), String.format("MTListProcessor Thread: %d", threadId));
        d_thread.start();
    }

    public long getUnderlyingThreadId() {
        return d_thread.getId();
    }

    public Thread getThread() {
        return d_thread;
    }

    /**
     * Blocks while the worker holds d_lock to run a job. The worker checks d_runnable before each
     * wait, so work set before it first waits still runs.
     */
    public void run(MTListProcessorThread$IRunner runnable) {
        synchronized (d_lock) {
            d_runnable = runnable;
            d_lock.notifyAll();
        }
    }

    public void stop(final boolean waitUntilShutdown) {
        synchronized (d_lock) {
            d_running = false;
            d_lock.notifyAll();
            // With waitUntilShutdown set, this waits for the worker's final notifyAll after its
            // loop exits.
            if (waitUntilShutdown) {
                try {
                    d_lock.wait();
                } catch (InterruptedException e) {
                    TeciLogging.logUnhandledException(e);
                }
            }
        }
    }

    public boolean isRunning() {
        synchronized (d_lock) {
            return d_running;
        }
    }

}

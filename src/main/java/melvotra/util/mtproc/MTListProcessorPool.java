/*
 * Keeps a growable list of started worker threads that MTProcessor reuses across calls, with each
 * thread's id equal to its list position.
 */
package melvotra.util.mtproc;

import java.util.ArrayList;
import java.util.List;

public class MTListProcessorPool {

    private final ArrayList<MTListProcessorThread> d_threads;

    public MTListProcessorPool() {
        d_threads = new ArrayList<>();
    }

    /** Returns the pooled threads, growing the pool to at least threadCount threads. */
    public synchronized List<MTListProcessorThread> getThreads(final int threadCount) {
        // resize to required thread count
        if (d_threads.size() < threadCount) {
            // New threads get ids that continue from the current size, so ids run
            // 0..threadCount-1.
            final int threadsSize = d_threads.size();
            d_threads.ensureCapacity(threadCount);
            for (int ii = threadsSize; ii < threadCount; ii++) {
                d_threads.add(new MTListProcessorThread(ii));
            }
        }
        return d_threads;
    }

    public synchronized List<MTListProcessorThread> getThreads() {
        return d_threads;
    }

    public synchronized void stopAndClearThreads() {
        for (MTListProcessorThread thread : d_threads) {
            // stop(false) only signals each thread and does not wait, so threads may still be
            // exiting when the list is cleared.
            thread.stop(false);
        }
        d_threads.clear();
    }

}

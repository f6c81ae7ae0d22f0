package melvotra.util.mtproc;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

// Runner shared by all worker threads of one process call; each thread processes its share of the range according to the schedule
public class MTProcessor$Runner implements MTListProcessorThread$IRunner {

    private final MTProcessor d_processor;
    private final MTProcessor$IIntProc d_currProc; // must be non-null
    private final int d_count;
    /**
     * This is the call's threadCount, which can be lower than the processor's configured thread
     * count.
     */
    private final int d_numThreads;
    /**
     * Written under this object's lock. The caller reads it after the latch await, which orders
     * the read after the write.
     */
    Throwable d_caughtException = null;
    private final CountDownLatch d_countDown;

    public MTProcessor$Runner(
            final MTProcessor processor,
            final MTProcessor$IIntProc iintProc,
            final int count,
            final CountDownLatch countDown,
            final int numThreads)
    {
        d_processor = processor;
        d_currProc = iintProc;
        d_count = count;
        d_numThreads = numThreads;
        d_countDown = countDown;
    }

    @Override
    public void run(final int threadId) {
        try
        {
            process(threadId);
        }
        catch (Throwable t)
        {
            synchronized (this) {
                // only capture the first exception if possible
                if (d_caughtException == null) {
                    d_caughtException = t;
                }
            }
        }
        // Kept outside the try so that a worker that throws still releases the caller's await.
        d_countDown.countDown();
    }

    protected void process(final int threadId) {
        final int count;
        final int numThreads;
        final AtomicInteger ix;
        final Object guidedLock;
        count = d_count;
        numThreads = d_numThreads;
        ix = d_processor.d_ix;
        guidedLock = d_processor.d_guidedLock;

        // implement scheduling characteristics
        switch (d_processor.d_schedule) {
            case STATIC:
            {
                // find actual size of data that this thread is to process
                final int baseSize = count / numThreads;
                final int rem = count % numThreads; // the remainder is spread over the first threads
                final int currSize = (threadId < rem) ? baseSize + 1 : baseSize;
                // Example: count 10 over 4 threads gives sizes 3,3,2,2 with starts 0,3,6,8.
                final int start = (threadId < rem) ? currSize * threadId : currSize * threadId + rem;
                final int end = start + currSize;
                for (int ii = start; ii < end; ii++) {
                    d_currProc.process(threadId, ii);
                }
                break;
            }
            case DYNAMIC:
            {
                // do actual work until all items have been processed
                while (true) {
                    // Each index is claimed atomically exactly once. Overshooting past count only
                    // ends the loop.
                    final int ii = ix.getAndIncrement();
                    if (ii >= count) {
                        break;
                    }
                    d_currProc.process(threadId, ii);
                }
                break;
            }
            case GUIDED:
            {
                // do actual work until all items have been processed
                int ii;
                int iiSize;
                while (true) {
                    synchronized (guidedLock) {
                        ii = d_processor.d_guidedOffset;
                        final int remaining = count - ii;
                        // Chunks shrink as work runs out. Example: 100 items over 4 threads gives
                        // 25, then 19, then 14, and so on, down to 1.
                        iiSize = (int) Math.ceil((double) remaining / (double) numThreads);
                        assert remaining == 0 || !(iiSize > remaining);
                        // Advanced inside the lock so chunks never overlap. At remaining 0 the
                        // chunk size is 0, so the offset stays at count for the other threads.
                        d_processor.d_guidedOffset += iiSize;
                        if (remaining == 0) {
                            // no more items to process so return out immediately (thread is done)
                            return;
                        }
                    }
                    final int iiEnd = ii + iiSize;
                    for (; ii < iiEnd; ii++) {
                        d_currProc.process(threadId, ii);
                    }
                }
            }
        }
    }

}

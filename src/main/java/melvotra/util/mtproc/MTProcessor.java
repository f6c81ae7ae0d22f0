package melvotra.util.mtproc;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;
import java.util.function.IntConsumer;
import java.util.function.Predicate;

/**
 * MTProcessor - Multi-Threaded Processor
 * <p>
 * One reason to use this class is just to use it's surface API with threading
 * already taken care of.  Another (VERY useful) reason to use this class is to
 * get access during processing of a list to each object within the list, along
 * with it's index and the thread (worker) ID that is processing that particular
 * piece of data.  The thread ID allows for memory access hazards to be greatly
 * reduced, as each thread has an ID starting at zero, ranging up to the maximum
 * thread count.  This means that arrays can be sized to the thread count and
 * accessed using the worker ID without any worry that two different threads are
 * accessing the same shared memory.
 * <p/>
 */
public class MTProcessor {

    /**
     * d_ix, d_guidedOffset and d_schedule are reset by every process call and shared by its
     * workers, so calls on one instance must not overlap.
     */
    private final int d_numThreads;
    final AtomicInteger d_ix;
    final Object d_guidedLock;
    private final MTProcessor$Schedule d_defSchedule;
    MTProcessor$Schedule d_schedule;
    int d_guidedOffset;
    private final MTListProcessorPool d_mtlpPool;

    public MTProcessor(
            final int numThreads,
            final MTProcessor$Schedule defSchedule,
            final MTListProcessorPool mtlpPool)
    {
        d_numThreads = numThreads;
        d_guidedLock = new Object();
        d_ix = new AtomicInteger();
        d_defSchedule = defSchedule;
        d_mtlpPool = mtlpPool;
    }

    public int getNumThreads() {
        return d_numThreads;
    }

    public MTProcessor$Schedule getDefaultSchedule() {
        return d_defSchedule;
    }

    // allow for usual Java8 lambda variants with lists etc
    public <T> void process(final List<? extends T> list, final Consumer<T> consumer) throws ExecutionException {
        process(d_defSchedule, list, consumer);
    }
    public <T> void process(final List<? extends T> list, final Predicate<T> pred, final Consumer<T> consumer)
            throws ExecutionException
    {
        process(d_defSchedule, list, pred, consumer);
    }

    public <T> void process(
            final MTProcessor$Schedule mode,
            final List<? extends T> list,
            final Consumer<T> consumer)
            throws ExecutionException
    {
        process(mode, list.size(), (threadId, intValue) -> consumer.accept(list.get(intValue)));
    }

    public <T> void process(
            final MTProcessor$Schedule mode,
            final List<? extends T> list,
            final Predicate<T> pred,
            final Consumer<T> consumer)
            throws ExecutionException
    {
        process(mode, list.size(), (threadId, intValue) -> {
            final T t = list.get(intValue);
            if (pred.test(t)) {
                consumer.accept(t);
            }
        });
    }

    public <T> void process(
            final List<T> list,
            final MTProcessor$IProc<T> process)
            throws ExecutionException
    {
        process(list, process, d_defSchedule);
    }

    public <T> void process(
            final List<? extends T> list,
            final MTProcessor$IProc<T> process,
            final MTProcessor$Schedule mode)
            throws ExecutionException
    {
        process(mode, list.size(), (threadId, intValue) -> process.process(list.get(intValue), threadId, intValue));
    }

    /**
     * Uses the default schedule. Note that the argument order is reversed here.
     */
    public <T> void process(
            final MTProcessor$IIntProc iintProc,
            final int rangeCount)
            throws ExecutionException
    {
        process(d_defSchedule, rangeCount, iintProc);
    }

    public <T> void process(final int rangeCount, final IntConsumer intConsumer) throws ExecutionException {
        process(d_defSchedule, rangeCount, (threadId, intValue) -> intConsumer.accept(intValue));
    }

    public <T> void process(
            final MTProcessor$Schedule mode,
            final int rangeCount,
            final MTProcessor$IIntProc iintProc)
            throws ExecutionException
    {
        // An empty range returns before any threads are touched. A negative rangeCount makes
        // CountDownLatch throw IllegalArgumentException.
        if (rangeCount == 0) {
            return;
        }

        // initialize counter -- must happen BEFORE starting threads!
        d_ix.set(0);
        d_guidedOffset = 0;
        d_schedule = mode;

        // create actual thread count that makes sense (i.e. don't thread much if there aren't many items)
        final int threadCount = Math.min(rangeCount, d_numThreads);

        // fetch the worker threads from the pool; the calling thread acts as the last worker
        final List<MTListProcessorThread> threads = d_mtlpPool.getThreads(threadCount - 1);

        // create processor runner thingy
        final CountDownLatch countdown = new CountDownLatch(threadCount);
        final MTProcessor$Runner runner = new MTProcessor$Runner(this, iintProc, rangeCount, countdown, threadCount);

        // do actual thread work
        for (int ii = 0; ii < threadCount - 1; ii++ ) {
            // This may block until that pool thread finishes any job it is already running.
            threads.get(ii).run(runner);
        }

        // do the main thread's worth of processing
        runner.run(threadCount-1);

        // ensure all threads have finished before returning out of the processList method
        boolean interrupted = false;
        while (true) {
            try {
                countdown.await();
                break;
            } catch (InterruptedException e) {
                interrupted = true;
            }
        }
        if (interrupted) {
            Thread.currentThread().interrupt();
        }

        // provide a mechanism for the caller to detect and fail if they want to
        if (runner.d_caughtException != null) {
            throw new ExecutionException(runner.d_caughtException);
        }
    }

    /**
     * DYNAMIC yields the next shared index with a chunk size of 1. Every other schedule yields
     * null.
     */
    protected int[] getNextProcParams(final int numThreads) {
        switch (d_schedule)
        {
            case DYNAMIC:
                return new int[] { d_ix.getAndIncrement(), 1 };
        default:
            return null;
        }
    }

}

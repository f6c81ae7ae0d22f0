package melvotra.util.mtproc;

/**
 * Per-index work. Each index in the range is passed exactly once, and different indices may run at
 * the same time on different threads.
 */
public interface MTProcessor$IIntProc {
    /**
     * process - work item for one index of the range
     *
     * @param threadId the given thread of execution 0..threadMax
     * @param intValue the given index within the entire dataset
     */
    void process(final int threadId, final int intValue);
}

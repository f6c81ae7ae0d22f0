package melvotra.util.mtproc;

/**
 * Called once per list element, possibly from several threads at once. threadId is below the
 * thread count of that call.
 */
public interface MTProcessor$IProc<T> {
    /**
     * process - work item for this <T> of data
     *
     * @param current data element to process
     * @param threadId the given thread of execution 0..threadMax
     * @param index the given index within the entire dataset
     */
    void process(final T current, final int threadId, final int index);
}

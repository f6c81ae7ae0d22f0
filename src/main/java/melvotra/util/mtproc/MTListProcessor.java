/*
 * Binds one list to an MTProcessor so callers can run an IProc over it with the default schedule
 * or a given one. setList must be called before process, because the stored list is passed on and
 * read by the worker threads during the call.
 */
package melvotra.util.mtproc;

import java.util.List;
import java.util.concurrent.ExecutionException;

public class MTListProcessor<T> extends MTProcessor {

    private List<? extends T> d_list;

    public MTListProcessor(
            final int numThreads,
            final MTProcessor$Schedule defSchedule,
            final MTListProcessorPool mtlpPool)
    {
        super(numThreads, defSchedule, mtlpPool);
    }

    public void setList(final List<? extends T> list) {
        d_list = list;
    }

    public List<? extends T> getList() {
        return d_list;
    }

    public void process(final MTProcessor$IProc<T> process) throws ExecutionException {
        process(process, getDefaultSchedule());
    }

    public void process(
            final MTProcessor$IProc<T> process,
            final MTProcessor$Schedule mode)
            throws ExecutionException
    {
        super.process(d_list, process, mode);
    }

}

/*
 * Runs a function on a new thread as soon as it is constructed, storing the result or the
 * unwrapped error under the Task's lock. However the thread ends, it cancels progress, clears the
 * running flag and wakes waiters, so isRunning, which reads progress, turns false. cancel blocks
 * until the thread has finished, and validate rethrows a stored error.
 */
package melvotra.cad.in;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.function.Function;

import melvotra.io.TeciLogging;
import melvotra.util.TaskProgress;

class CadImportUI$Task<T> {

    private T d_data;
    private Throwable d_caughtError;
    public final TaskProgress progress;
    private boolean d_running = true;

    public CadImportUI$Task(Function<TaskProgress, T> taskCode) {
        progress = new TaskProgress();

        Runnable r = () -> {
            try {
                T data = taskCode.apply(progress);

                // Inside the lambda, this refers to the Task, so the worker and the synchronized
                // methods share one lock.
                synchronized (this) {
                    d_data = data;
                }
            } catch (RuntimeException ex) {
                synchronized (this) {
                    // Keeps the cause of the RuntimeException, or the exception itself, for validate.
                    d_caughtError = ex.getCause() != null ? ex.getCause() : ex;
                }
            } finally {
                synchronized (this) {
                    // Progress is cancelled on every exit, including success, which is how
                    // isRunning reports completion.
                    progress.cancel();
                    d_running = false;
                    notifyAll();
                }
            }
        };

        new Thread(r).start();
    }

    public synchronized T get() {
        return d_data;
    }

    /**
     * wait releases the lock so the worker can enter its finally block. The loop repeats on
     * spurious wakeups, and an interrupt is only logged while waiting continues.
     */
    public synchronized void cancel() {
        while (d_running) {
            progress.cancel();
            try {
                wait();
            } catch (InterruptedException ex) {
                TeciLogging.logUnhandledException(ex);
            }
        }
    }

    /**
     * A failed or cancelled task has no result, so it never counts as finished.
     */
    public boolean isFinished() {
        return !progress.isRunning() && get() != null;
    }

    public boolean isRunning() {
        return progress.isRunning();
    }

    public synchronized void validate()
            throws ExecutionException, CancellationException {
        // Cancellation raised by the task body is rethrown as a fresh CancellationException; any
        // other stored error is wrapped in an ExecutionException.
        if (d_caughtError instanceof CancellationException) {
            throw new CancellationException();
        } else if (d_caughtError != null) {
            throw new ExecutionException(d_caughtError);
        }
    }

}

/*
 * Work callback that a pooled thread invokes with its own thread id.
 */
package melvotra.util.mtproc;

public interface MTListProcessorThread$IRunner {
    public abstract void run(int threadId);
}

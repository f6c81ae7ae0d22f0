/*
 * Tracks whether a mirrored object's native copy is stale, and pushes it through
 * Native.manager.markPeerDirty only when it is dirty and no pause is open. Pauses nest: after
 * pause, pause, markNativeDirty, resume, nothing is sent; the second resume brings the counter to
 * 0 and sends one update.
 */
package melvotra.io.nativexfer;

public class NativeMirroredHelper {

    private final INativelyMirrored d_obj;
    private int d_pauseCounter = 0;
    private boolean d_nativeDirty = false;

    public NativeMirroredHelper(INativelyMirrored a_obj) {
        d_obj = a_obj;
    }

    /**
     * Returns a fresh helper for the copy, with no pause open and a clean flag.
     */
    public NativeMirroredHelper clone(INativelyMirrored a_obj) {
        return new NativeMirroredHelper(a_obj);
    }

    public void pauseUpdates() {
        ++d_pauseCounter;
    }

    public void resumeUpdates() {
        --d_pauseCounter;
        assert d_pauseCounter >= 0;
        tryUpdate();
    }

    protected void tryUpdate() {
        if (d_pauseCounter == 0 && isNativeDirty())
            forceUpdate();
    }

    protected void forceUpdate() {
        Native.manager.markPeerDirty(d_obj);
    }

    public void markNativeDirty() {
        d_nativeDirty = true;
        tryUpdate();
    }

    public void markNativeClean() {
        d_nativeDirty = false;
    }

    public final boolean isNativeDirty() {
        return d_nativeDirty;
    }
}

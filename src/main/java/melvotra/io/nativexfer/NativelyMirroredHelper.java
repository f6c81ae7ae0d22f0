/*
 * Mirrored variant of the helper that queues a native update as soon as the object turns dirty.
 */
package melvotra.io.nativexfer;

public final class NativelyMirroredHelper extends NativeObjectHelper {

	private static final long serialVersionUID = -558218550125458202L;

	public NativelyMirroredHelper(INativelyMirrored a_obj) {
		super(a_obj);
	}
	
	@Override
	protected INativelyMirrored getBaseObject() {
		return (INativelyMirrored) super.getBaseObject();
	}
	
	@Override
	public void markNativeDirty() {
		// Only the clean-to-dirty change queues an update; further calls send nothing until
		// markNativeClean runs.
		if (!isNativeDirty()) {
			super.markNativeDirty();
			Native.manager.markPeerDirty(getBaseObject());
		}
	}
}
/* end class NativelyMirroredHelper*/

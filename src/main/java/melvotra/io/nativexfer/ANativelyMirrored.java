/*
 * Hands the dirty and clean marks to its own NativeMirroredHelper instead of using the base
 * class's handling.
 */
package melvotra.io.nativexfer;

/**
 * A native object whose data is mirrored: marking it dirty writes its data to the peer.
 */
public abstract class ANativelyMirrored extends ANativeObject implements INativelyMirrored
{
	private static final long serialVersionUID = 1L;

	/**
	 * The field is set only after the base constructors return, so the marks work only from then
	 * on. It is transient and is not serialized.
	 */
	private final transient NativeMirroredHelper d_mirror = new NativeMirroredHelper(this);

	protected ANativelyMirrored() {
		super();
	}

	protected ANativelyMirrored(Integer key, long nativePtr) {
		super(key, nativePtr);
	}

	@Override
	public void markNativeDirty() {
		d_mirror.markNativeDirty();
	}

	@Override
	public void markNativeClean() {
		d_mirror.markNativeClean();
	}
}

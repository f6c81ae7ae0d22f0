package melvotra.scene3d.nativebuffered;

import melvotra.io.nativexfer.ABufferedNativeStream;
import melvotra.io.nativexfer.Native;

/** Render component that copies information from host surface to "paste" onto layer. */
public class QuickSaveRestoreLayer extends RenderPanel
{
	private static final long serialVersionUID = -5643879806578676289L;

	/**
	 * Neither flag is set here, so both hold the native peer's initial values until a setter is
	 * called.
	 */
	public QuickSaveRestoreLayer() { }
	protected QuickSaveRestoreLayer(Integer type, long key) { super(type, key); }
	@Override public Class resolveNativeClass() { return QuickSaveRestoreLayer.class; }

	/** Sets whether to read/write color buffer upon render. */
	public void setColorEnabled(boolean enable) {
		// Forwarded to the native peer. No Java-side state is kept.
		Native.manager.execMethod(QuickSaveRestoreLayer.class, this, QuickSaveRestoreLayer$Methods.setColorEnabled, enable);
	}
	/** Gets whether to read/write color buffer upon render. */
	public boolean isColorEnabled() {
		// Read back from the native peer on every call; nothing is cached.
		return Native.manager.exec(QuickSaveRestoreLayer.class, this, QuickSaveRestoreLayer$Methods.isColorEnabled, ABufferedNativeStream::readBoolean);
	}
	/** Sets whether to read/write depth buffer upon render. */
	public void setDepthEnabled(boolean enable) {
		Native.manager.execMethod(QuickSaveRestoreLayer.class, this, QuickSaveRestoreLayer$Methods.setDepthEnabled, enable);
	}
	/** Gets whether to read/write depth buffer upon render. */
	public boolean isDepthEnabled() {
		return Native.manager.exec(QuickSaveRestoreLayer.class, this, QuickSaveRestoreLayer$Methods.isDepthEnabled, ABufferedNativeStream::readBoolean);
	}
}

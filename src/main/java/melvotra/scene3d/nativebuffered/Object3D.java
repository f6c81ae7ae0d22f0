/*
 * Base scene object whose bounds and visibility live on the native side and are read or set
 * through Native.manager calls keyed by Object3D$Methods.
 */
package melvotra.scene3d.nativebuffered;

import melvotra.geometry.AABox;
import melvotra.io.nativexfer.ABufferedNativeStream;
import melvotra.io.nativexfer.ANativeObject;
import melvotra.io.nativexfer.Native;

public class Object3D extends ANativeObject implements IObject
{
	private static final long serialVersionUID = 2012844412343966239L;
	public Object3D() {}
	protected Object3D(Integer nativeType, long key) { super(nativeType, key); }
	@Override public Class resolveNativeClass() { return Object3D.class; }

	public AABox getBoundingBox()
	{
		// A fresh calculator is filled by getBounds, then asked for its box.
		return getBounds(new BoundsCalculator()).getBounds();
	}

	public BoundsCalculator getBounds(BoundsCalculator calc)
	{
		// The calculator goes out as the call argument and the same instance comes back, so a
		// caller-supplied calculator can be read after the call.
		Native.manager.execMethod(Object3D.class, this, Object3D$Methods.getBounds, calc);
		return calc;
	}

	public void setVisible(boolean v)
	{
		Native.manager.execMethod(Object3D.class, this, Object3D$Methods.setVisible, v);
	}

	public boolean isVisible()
	{
		// The reply stream is decoded with readBoolean.
		return Native.manager.exec(Object3D.class, this, Object3D$Methods.isVisible, ABufferedNativeStream::readBoolean);
	}
}

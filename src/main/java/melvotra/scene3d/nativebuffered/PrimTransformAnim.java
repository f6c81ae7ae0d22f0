/*
 * Native-backed animation object whose one Java-side operation sends a transform matrix through
 * Native.manager. Its static block registers the package's native types when the class
 * initializes.
 */
package melvotra.scene3d.nativebuffered;

import javax.vecmath.Matrix4d;

import melvotra.io.nativexfer.ANativeObject;
import melvotra.io.nativexfer.Native;

public class PrimTransformAnim extends ANativeObject implements IPrimTransformAnim
{
	private static final long serialVersionUID = 1L;

	static { nb3dUtil.registerTypes(); }

	public PrimTransformAnim() { }
	/**
	 * Wraps an existing native object by type and key.
	 */
	protected PrimTransformAnim(Integer nativeType, long key) { super(nativeType, key); }
	@Override public Class resolveNativeClass() { return PrimTransformAnim.class; }

	public void setTransform(Matrix4d m) {
		Native.manager.execMethod(PrimTransformAnim.class, this, PrimTransformAnim$Methods.setTransform, m);
	}
}

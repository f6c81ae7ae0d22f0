/*
 * Displays an origin marker whose transform and color are held natively and reached through
 * Native.manager, keyed by OriginDisp$Methods. The public constructors send visibility, color and
 * transform in that order. The protected constructor wraps an existing native object by type and
 * key and sends none of these. Getters go through execGet with the expected result class.
 */
package melvotra.scene3d.nativebuffered;

import java.awt.Color;

import javax.vecmath.Matrix4d;

import melvotra.geometry.GeomConstants;
import melvotra.io.nativexfer.Native;

/** Origin representation. */
public class OriginDisp extends Object3D implements IRenderable
{
	private static final long serialVersionUID = 7450798864568248544L;

	static { nb3dUtil.registerTypes(); }

	/**
	 * Defaults to the identity transform.
	 */
	public OriginDisp() { this(GeomConstants.IDENTITY4d); }
	public OriginDisp(Matrix4d xform)
	{
		// This is the inherited Object3D setter, so it is keyed by Object3D$Methods rather than
		// OriginDisp$Methods.
		this.setVisible(true);
		this.setColor(Color.BLACK);
		this.setTransform(xform);
	}

	/**
	 * Wraps an existing native instance; no defaults are sent.
	 */
	protected OriginDisp(Integer nativeType, long key) { super(nativeType, key); }

	private void exec(OriginDisp$Methods m, Object... params)
	{
		Native.manager.execMethod(OriginDisp.class, this, m, params);
	}

	/**
	 * Like exec, but returns the reply decoded as resultClass.
	 */
	private <T> T execGet(OriginDisp$Methods m, Class<T> resultClass, Object... params)
	{
		return Native.manager.execGet(OriginDisp.class, this, m, resultClass, params);
	}

	@Override public Class resolveNativeClass() { return OriginDisp.class; }

	public void setTransform(Matrix4d xform)
	{
		// A null transform becomes identity before it is sent, so this setter never forwards null.
		if (xform == null) xform = GeomConstants.IDENTITY4d;
		exec(OriginDisp$Methods.setTransform, xform);
	}
	public Matrix4d getTransform() { return execGet(OriginDisp$Methods.getTransform, Matrix4d.class); }
	/**
	 * Unlike setTransform, a null color is forwarded unchanged.
	 */
	public void setColor(Color c) { exec(OriginDisp$Methods.setColor, c); }
	public Color getColor() { return execGet(OriginDisp$Methods.getColor, Color.class); }
}

/*
 * Native-backed raster object with an image, opacity, selection, visibility and transform, each
 * sent through Native.manager and keyed by RasterObj$Methods. The constructor sends defaults: no
 * image, visible, unselected, identity transform and full opacity. setVisible is overridden to use
 * RasterObj's identifier, while isVisible is still the inherited Object3D call.
 */
package melvotra.scene3d.nativebuffered;

import javax.vecmath.Matrix4d;

import melvotra.geometry.GeomConstants;
import melvotra.io.nativexfer.Native;

public class RasterObj extends Object3D implements IRenderable
{
	private static final long serialVersionUID = -2986148648345594124L;

	static { nb3dUtil.registerTypes(); }

	public RasterObj()
	{
		// A null image is sent as the starting state.
		this.setImage(null);
		this.setVisible(true);
		this.setSelected(false);
		this.setTransform(GeomConstants.IDENTITY4d);
		this.setOpacity(1.f);
	}

	@Override public Class resolveNativeClass() { return RasterObj.class; }

	private void exec(RasterObj$Methods m, Object... params)
	{
		Native.manager.execMethod(RasterObj.class, this, m, params);
	}

	public void setSelected(boolean value)
	{
		exec(RasterObj$Methods.setSelected, (Object)value);
	}

	@Override
	public void setVisible(boolean value)
	{
		exec(RasterObj$Methods.setVisible, (Object)value);
	}

	public void setImage(NativeImage img)
	{
		exec(RasterObj$Methods.setImage, img);
	}

	public NativeImage getImage()
	{
		// The reply is decoded as a NativeImage.
		return Native.manager.execGet(RasterObj.class, this, RasterObj$Methods.getImage, NativeImage.class);
	}

	public void setTransform(Matrix4d xform)
	{
		exec(RasterObj$Methods.setTransform, xform);
	}

	public void setOpacity(float opacity)
	{
		exec(RasterObj$Methods.setOpacity, opacity);
	}
}

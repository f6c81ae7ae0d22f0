/*
 * Presents a render surface whose rendering is done natively through a backing concrete surface.
 * Getting and setting the backing surface, rendering and asking for the maximum size are each one
 * VirtualRenderSurfaceMethods call through Native.manager.
 */
package melvotra.scene3d.nativebuffered;

import java.awt.Dimension;

import melvotra.io.nativexfer.Native;

public class VirtualRenderSurface
		extends
			ARenderSurface
{
	/**
	 * Registers the package's native types when the class loads, before any instance is built.
	 */
	static
	{
		nb3dUtil.registerTypes();
	}

	private static final long serialVersionUID = -2920751078900287775L;

	public VirtualRenderSurface(IConcreteRenderSurface p_backingSurface)
	{
		// A new surface sends its backing surface to the native side straight away.
		setBackingSurface(p_backingSurface);
	}

	protected VirtualRenderSurface(Integer id, long p_cookie)
	{
		super(id, p_cookie);
	}

	@Override
	public Class resolveNativeClass()
	{
		return VirtualRenderSurface.class;
	}

	public IConcreteRenderSurface getBackingSurface()
	{
		return Native.manager.execGet(VirtualRenderSurface.class, this, VirtualRenderSurfaceMethods.getBackingSurface, IConcreteRenderSurface.class);
	}

	public void setBackingSurface(IConcreteRenderSurface p_backingSurface)
	{
		Native.manager.execMethod(VirtualRenderSurface.class, this, VirtualRenderSurfaceMethods.setBackingSurface, p_backingSurface);
	}

	@Override
	protected void forceRender(Viewport p_viewport)
	{
		Native.manager.execMethod(VirtualRenderSurface.class, this, VirtualRenderSurfaceMethods.render, p_viewport);
		// The manager is flushed right after the render call is queued.
		Native.manager.flush();
	}

	public Dimension getMaximumSize()
	{
		return Native.manager.exec(VirtualRenderSurface.class, this, VirtualRenderSurfaceMethods.getMaximumSize, nb3dUtil::readDimension);
	}

	@Override
	public void repaint()
	{
		// Repainting renders at once through render instead of scheduling a later paint.
		render();
	}
}

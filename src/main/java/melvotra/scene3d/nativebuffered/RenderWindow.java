/*
 * Native-backed concrete render surface that also stores which surface, if any, its context should
 * share resources with. RenderComponent reads and swaps that surface before the native context is
 * created.
 */
package melvotra.scene3d.nativebuffered;

import melvotra.io.nativexfer.Native;

public class RenderWindow extends ConcreteRenderSurface
{
	private static final long serialVersionUID = 4737823715714583606L;
	
	enum Methods {getFirstGoodIntelBuild};
	
	///////
	
	private IRenderSurface d_sharingSurface = null;
	
	public RenderWindow()
	{
		this((IRenderSurface)null);
	}

	public RenderWindow(IRenderSurface sharingSurface)
	{
		d_sharingSurface = sharingSurface;
	}

	protected RenderWindow(Integer csInitKey, long constructionID)
	{
		super(csInitKey, constructionID);
	}
	
	@Override
	public Class resolveNativeClass()
	{
		return RenderWindow.class;
	}

	public IRenderSurface getSharingSurface()
	{
		return d_sharingSurface;
	}

	public void setSharingSurface(IRenderSurface sharingSurface)
	{
		d_sharingSurface = sharingSurface;
	}

	public static int getFirstGoodIntelBuild()
	{
		// The write buffer stays locked from sending the static call, through the flush, to
		// reading the int reply, so no other thread's commands or reads can interleave. The
		// finally block unlocks it even if the read fails.
		Native.manager.lockWriteBuffer();
		try
		{
			Native.manager.execStaticMethod(RenderWindow.class, Methods.getFirstGoodIntelBuild, new Object[]{});
			Native.manager.flush();
			return Native.manager.readInt();
		}
		finally
		{
			Native.manager.unlockWriteBuffer();
		}
	}
	
}

/*
 * Java proxy for a native render target whose pixels are exchanged as a ByteBuffer through the
 * Native transfer layer. getBuffer and setBuffer flush the queued commands, then run a native
 * method with this object's key inside Native.invokeAndWait and block until it returns. render
 * instead queues a method call by index and then flushes.
 */
package melvotra.scene3d.nativebuffered;

import java.nio.ByteBuffer;
import java.util.concurrent.Callable;

import melvotra.io.nativexfer.Native;

public class RenderBuffer extends VirtualRenderSurface
{
	private static final long serialVersionUID = -7488373456814292050L;
	/**
	 * Index sent to the native side through execMethod to select its render method.
	 */
	private static final int method_render = 0;
	
	static
	{
		// Registers the package's types with the native layer once, when the class is loaded,
		// before any instance is built.
		nb3dUtil.registerTypes();
	}
	
	/////////////////////
	
	public RenderBuffer(IConcreteRenderSurface renderContext)
	{
		super(renderContext);
	}

	protected RenderBuffer(Integer csInitKey, long constructionID)
	{
		super(csInitKey, constructionID);
	}
	
	@Override
	public Class resolveNativeClass()
	{
		return RenderBuffer.class;
	}
	
	final native ByteBuffer getBuffer(int key);
	public ByteBuffer getBuffer()
	{
		// must flush before waiting on return
		Native.manager.flush();
		
		return Native.invokeAndWait(new Callable<ByteBuffer>()
			{
				public ByteBuffer call()
				{
					return getBuffer(getKey());
				}
			}
		);
	}

	final native void setBuffer(int key, ByteBuffer buffer, int pitch);
	public void setBuffer(ByteBuffer buffer, int pitch)
	{
		// must flush before waiting on return
		Native.manager.flush();
		
		Native.invokeAndWait(new Runnable()
			{
				public void run()
				{
					setBuffer(getKey(), buffer, pitch);
				}
			}
		);
	}
	
	@Override
	public void render(Viewport clippingVP)
	{
		Native.manager.execMethod(RenderBuffer.class, this, method_render, new Object[]{clippingVP});
		Native.manager.flush();
	}
	
}

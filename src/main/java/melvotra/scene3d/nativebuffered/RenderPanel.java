/*
 * Java proxy for a native panel that lays out render content within a viewport. Every method
 * forwards to the native object, tagging the call with a Methods constant. Setters queue the call
 * through execMethod without flushing. Getters use exec or execGet and return the value the native
 * side sends back.
 */
package melvotra.scene3d.nativebuffered;

import melvotra.io.nativexfer.ABufferedNativeStream;
import melvotra.io.nativexfer.ANativeObject;
import melvotra.io.nativexfer.Native;

public class RenderPanel extends ANativeObject implements IRenderContainer
{
	private static final long serialVersionUID = -4070844826304052042L;
	
	// option flags for setOptions
	public static int OPT_DISABLE_INHERIT_MULTISAMPLES_FROM_SURFACE = 1;
	/**
	 * Each option is a separate bit, so options can be combined with | and passed to setOptions;
	 * e.g. OPT_GAMMA_CORRECT | OPT_RENDER_SRGB gives 12.
	 */
	public static int OPT_DISABLE_FRAMEBUFFER = 1<<1;
	public static int OPT_GAMMA_CORRECT = 1<<2;
	public static int OPT_RENDER_SRGB = 1<<3;
	public static int OPT_COLOR_ONLY = 1<<4;
	
	enum Methods {setLayoutManager, getLayoutManager, setVisible, isVisible, setViewport, layoutComponents, setOptions, getOptions};

	////////////
	
	public RenderPanel()
	{
		// A new panel starts with a BoxLayout manager set on the native side.
		setLayoutManager(new BoxLayout());
	}

	protected RenderPanel(Integer csInitKey, long constructionID)
	{
		super(csInitKey, constructionID);
	}

	@Override
	public Class resolveNativeClass()
	{
		return RenderPanel.class;
	}

	@Override
	public void setVisible(boolean visible)
	{
		Native.manager.execMethod(RenderPanel.class, this, Methods.setVisible, new Object[]{visible});
	}
	
	@Override
	public boolean isVisible()
	{
		// The reply is decoded from the native stream by readBoolean and then unboxed.
		return (boolean)Native.manager.exec(RenderPanel.class, this, Methods.isVisible, ABufferedNativeStream::readBoolean);
	}
	
	@Override
	public void setLayoutManager(ILayoutManager layouter)
	{
		Native.manager.execMethod(RenderPanel.class, this, Methods.setLayoutManager, new Object[]{layouter});
	}
	
	@Override
	public ILayoutManager getLayoutManager()
	{
		return Native.manager.execGet(RenderPanel.class, this, Methods.getLayoutManager, ILayoutManager.class);
	}
	
	public void setViewport(int x, int y, int width, int height)
	{
		Native.manager.execMethod(RenderPanel.class, this, Methods.setViewport, new Object[]{x, y, width, height});
	}
	
	public void layoutComponents()
	{
		Native.manager.execMethod(RenderPanel.class, this, Methods.layoutComponents, new Object[]{});		
	}

	public void setOptions(int options)
	{
		Native.manager.execMethod(RenderPanel.class, this, Methods.setOptions, new Object[]{options});
	}

	public int getOptions()
	{
		return Native.manager.execGet(RenderPanel.class, this, Methods.getOptions, Integer.class);
	}
	
}

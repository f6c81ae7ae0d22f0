/*
 * Render target that extends RenderBuffer so its output can be written to a file by the native
 * side. Each method queues a native call, named by a Methods constant, through Native.manager.
 * render and writeFile flush right after queuing; setFilename does not.
 */
package melvotra.scene3d.nativebuffered;

import java.awt.Dimension;

import melvotra.io.nativexfer.ABufferedNativeStream;
import melvotra.io.nativexfer.Native;

public class RenderFile extends RenderBuffer
{
	private static final long serialVersionUID = -3406626669404675239L;
	
	static
	{
		nb3dUtil.registerTypes();
	}

	
	/**
	 * Constants passed to execMethod and exec to name the native method being called.
	 */
	enum Methods {writeFile, render, setFilename, getFilename};
	
	//////////////////
	
	public RenderFile(IConcreteRenderSurface renderContext)
	{
		super(renderContext);
	}

	protected RenderFile(Integer csInitKey, long constructionID)
	{
		super(csInitKey, constructionID);
	}
	
	public void setFilename(String filename)
	{
		// A null filename is sent as an empty string, and getFilename maps an empty string back to
		// null.
		Native.manager.execMethod(RenderFile.class, this, Methods.setFilename, new Object[]{(filename == null) ? "" : filename});
	}
	
	public String getFilename()
	{
		String f = Native.manager.exec(RenderFile.class, this, Methods.getFilename, ABufferedNativeStream::readString);
		return f.isEmpty() ? null : f;
	}
	
	@Override
	public Class resolveNativeClass()
	{
		return RenderFile.class;
	}
	
	@Override
	public void render(Viewport clippingVP)
	{
		Native.manager.execMethod(RenderFile.class, this, Methods.render, new Object[]{clippingVP});
		Native.manager.flush();
	}
	
	public void writeFile(String filename, Viewport clippingVP)
	{
		// A null viewport means the whole component, taken from getSize in AWT units rather than
		// device pixels.
		if (clippingVP == null)
		{
			Dimension size = getSize();
			clippingVP = new Viewport(0, 0, size.width, size.height); 
		}
		
		Native.manager.execMethod(RenderFile.class, this, Methods.writeFile, new Object[]{filename, clippingVP});
		Native.manager.flush();
	}
	
	public void writeFile(String filename)
	{
		Dimension size = getSize();
		writeFile(filename, new Viewport(0, 0, size.width, size.height));
	}
	
}

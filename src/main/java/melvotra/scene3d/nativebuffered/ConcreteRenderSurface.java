/*
 * Render surface whose drawing happens on the native side. forceRender queues a render call that
 * carries the viewport, then flushes the manager so the queued calls go out at once. getZValue is
 * a round trip: it sends the pixel coordinates and reads back one float. The static block
 * registers the package's types before the class is first used.
 */
package melvotra.scene3d.nativebuffered;

import melvotra.io.nativexfer.Native;
import melvotra.io.nativexfer.NativeManager;

public class ConcreteRenderSurface extends ARenderSurface {
	private static final long serialVersionUID = 8815253727963862785L;
	/**
	 * Integer method keys, used here instead of an enum.
	 */
	private static final int method_render  = 0;
	private static final int method_getZValue = 1;
	
	static{nb3dUtil.registerTypes();}
	
	public    ConcreteRenderSurface() { }
	protected ConcreteRenderSurface(Integer nativeId, long nativePtr) {
	    super(nativeId, nativePtr);
	}
	
	@Override
	public Class resolveNativeClass() { return ConcreteRenderSurface.class; }
	
	@Override
	protected void forceRender(Viewport viewport) {
		Native.manager.execMethod(ConcreteRenderSurface.class, this, method_render, viewport);
	    Native.manager.flush();
	}
	
	@Override
	public void repaint() {
		// A repaint is sent through the inherited render() path.
		render();
	}
	
	public float getZValue(int x, int y) {
		// The lambda reads the reply, a single float, from the manager's deserializer.
		return Native.manager.exec(ConcreteRenderSurface.class, this, method_getZValue
			, (NativeManager deserializer) -> deserializer.readFloat()
			, new Object[] { x, y });
	}
}

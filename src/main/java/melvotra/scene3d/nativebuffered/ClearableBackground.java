/*
 * Background render component that clears the color, depth and stencil buffers. Each setter sends
 * one named method call with its values through the shared native manager, and no setting is kept
 * on the Java side. The public constructor sets up clearing with a white color and depth 1.0. The
 * protected constructor wraps an existing native object by id and pointer.
 */
package melvotra.scene3d.nativebuffered;

import java.awt.Color;

import melvotra.io.nativexfer.Native;

public class ClearableBackground extends ARenderComponent implements IRenderComponent {
    private static final long serialVersionUID = -6667844167907546703L;
    
    public ClearableBackground(boolean clearColor, boolean clearDepth) {
        setColorClearEnabled(clearColor);
        setClearColor(Color.WHITE);
        setDepthClearEnabled(clearDepth);
        setClearDepth(1.0);
    }
    
    protected ClearableBackground(Integer nativeId, long nativePtr) {
        super(nativeId, nativePtr);
    }
    
    @Override
    public Class resolveNativeClass() {
        return ClearableBackground.class;
    }

    
    /**
     * Every setter turns into one native call keyed by its Methods constant; nothing is cached, so
     * the getters have nothing to return here.
     */
    public void setColorClearEnabled(boolean  x) { exec(Methods.setColorClearEnabled,  x); }
    public void setDepthClearEnabled(boolean  x) { exec(Methods.setDepthClearEnabled,  x); }
    public void setStencilClearEnabled(boolean  x) { exec(Methods.setStencilClearEnabled,  x); }
    /**
     * Alias of setClearColor.
     */
    public void     setColor( Color x) {        setClearColor( x); }
    public void     setClearColor( Color x) {
        float[] comps = new float[4];
        // getComponents fills red, green, blue and alpha as floats in 0..1; Color.WHITE gives
        // 1,1,1,1.
        x.getComponents(comps);
        exec(Methods.setClearColor, comps[0], comps[1], comps[2], comps[3]);
    }
    public void       setClearDepth(double x) { exec(Methods.setClearDepth, x); }
    public void     setClearStencil(int    x) { exec(Methods.setClearStencil, x); }
    
    private void exec(Methods m, Object...args) {
        Native.manager.execMethod(ClearableBackground.class, this, m, args);
    }
    
    /**
     * Each constant is the method key passed to the native manager by exec; each constant names
     * one setter above.
     */
    enum Methods {
        setColorClearEnabled,
        setDepthClearEnabled,
        setStencilClearEnabled,
        setClearColor,
        setClearDepth,
        setClearStencil,
    }
}

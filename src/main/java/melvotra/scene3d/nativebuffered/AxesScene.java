package melvotra.scene3d.nativebuffered;

import java.awt.Color;

import melvotra.io.nativexfer.Native;

/**
 * Render component drawing axes and a box, with configurable colors, font and base camera
 */
public class AxesScene extends ARenderComponent {
    private static final long serialVersionUID = -1958597397810033372L;
    
    /**
     * Ordinals are the native method ids, so the order of these constants must not change.
     */
    static enum Methods {
        setAxesAxisColor,
        setAxesBoxColor,
        setAxesTextColor,
        setAxesBackgroundColor,
        setFontFace,
        setBaseCamera
    }

    /**
     * Applied only by the public constructor; scenes built through the proxy constructor keep
     * their native font.
     */
    public static final String DEFAULT_FACE = TextRenderer.getDefaultFont();

    @Override
    public Class resolveNativeClass() {
        return AxesScene.class;
    }

    /**
     * Create a copy of the input scene
     * 
     * @param proxy shallow copy
     */
    protected AxesScene(final Integer proxy, final long handle) {
        super(proxy, handle);
    }

    /**
     * Create an AxesScene
     */
    public AxesScene() {
        super();
        setFontFace(DEFAULT_FACE);
    }

    /**
     * Sets the axis color.
     * 
     * @param color the new axis color
     */
    public void setAxisColor(final Color color) {
        // Sent as four floats, the colour's components plus alpha (for sRGB: r, g, b, a in 0..1).
        // The cast keeps the array a single argument; a null colour throws NullPointerException.
        Native.manager.execMethod(AxesScene.class, this, Methods.setAxesAxisColor.ordinal(), (Object) color.getComponents(
                new float[4]));
    }

    /**
     * Sets the box color.
     * 
     * @param color the new box color
     */
    public void setBoxColor(final Color color) {
        Native.manager.execMethod(AxesScene.class, this, Methods.setAxesBoxColor.ordinal(), (Object) color.getComponents(
                new float[4]));
    }

    /**
     * Sets the text color.
     * 
     * @param color the new text color
     */
    public void setTextColor(final Color color) {
        Native.manager.execMethod(AxesScene.class, this, Methods.setAxesTextColor.ordinal(), (Object) color.getComponents(
                new float[4]));
    }

    /**
     * Sets the background color.
     * 
     * @param color the new background color
     */
    public void setBackgroundColor(final Color color) {
        Native.manager.execMethod(AxesScene.class, this, Methods.setAxesBackgroundColor.ordinal(), (Object) color.getComponents(
                new float[4]));
    }

    /**
     * Sets the base camera of the scene.
     * 
     * @param camera the base camera
     */
    public void setBaseCamera(final Camera camera) {
        Native.manager.execMethod(AxesScene.class, this, Methods.setBaseCamera.ordinal(), camera);
    }

    /**
     * Sets the font face used for the text.
     * 
     * @param ttfFontURI the font face
     */
    public void setFontFace(final String ttfFontURI) {
        Native.manager.execMethod(AxesScene.class, this, Methods.setFontFace.ordinal(), ttfFontURI);
    }
}

/*
 * Native background filled with a two-color gradient, set by an orientation code and a location
 * code. Colors and the two codes are sent to the native side as soon as they are set. A stored
 * variation lets setColor derive the second color from the first by taking each color channel's
 * distance from the variation.
 */
package melvotra.scene3d.nativebuffered;

import java.awt.Color;

import melvotra.io.nativexfer.Native;

public class GradientBG extends ARenderComponent {
    private static final long serialVersionUID = 7891197936241150799L;
    
    static{nb3dUtil.registerTypes();}
    
    /**
     * Orientation and location codes passed unchanged to setParams.
     */
    public static final int GBORIENT_HORIZONTAL = 0, GBORIENT_VERTICAL   = 1
                          , GBLOC_SIDE          = 0, GBLOC_MIDDLE        = 1;
    private float d_variation = 0;

    public GradientBG(float variation) {
        // By default the gradient is vertical and centered in the middle.
        this(GBORIENT_VERTICAL, GBLOC_MIDDLE, variation);
    }
    
    public GradientBG(int orient, int loc, float variation) {
        this(Color.WHITE, Color.WHITE, orient, loc);
        // The variation is set after the white colors are sent, so it affects only later setColor
        // calls.
        d_variation = variation;
    }
    
    public GradientBG(Color c1, Color c2, int orient, int loc) {
        setColors(c1, c2);
        setParams(orient, loc);
    }

    protected GradientBG(Integer nativeId, long nativePtr) {
        super(nativeId, nativePtr);
    }
    
    @Override
    public Class resolveNativeClass() {
        return GradientBG.class;
    }
    
    private static float getBGComp(float comp, float variation) {
        // The distance reflects around the variation: with variation 0.2, 0.9 gives 0.7 and 0.1
        // gives 0.1. Results above 1 make the Color constructor throw, for example variation 1.5
        // on a zero channel.
        return Math.abs(comp - variation);
    }
    
    public static Color getColor2(Color c1, float variation) {
        Color c2;
        float[] comps = new float[4];
        
        c1.getComponents(comps);
                
        // Alpha is copied unchanged; only red, green and blue are shifted.
        c2 = new Color(  getBGComp(comps[0], variation), getBGComp(comps[1], variation)
                       , getBGComp(comps[2], variation), comps[3]);
        
        return c2;
    }
    
    public void setColor(Color c) {
        setColors(c, getColor2(c, d_variation));
    }
    
    public void setColors(Color c1, Color c2) {
        Native.manager.execMethod(GradientBG.class, this, Methods.setColors, c1, c2);
    }
    public void setParams(int orient, int loc) {
        Native.manager.execMethod(GradientBG.class, this, Methods.setParams, orient, loc);
    }
    
    enum Methods {
        setColors,
        setParams,
    }
}

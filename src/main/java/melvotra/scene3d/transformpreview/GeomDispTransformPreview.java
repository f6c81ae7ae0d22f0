package melvotra.scene3d.transformpreview;

import java.util.Collection;
import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.vecmath.Matrix4d;

import melvotra.geometry.GeomConstants;
import melvotra.scene3d.IDisplayMgr;
import melvotra.scene3d.nativebuffered.PrimTransformAnim;
import melvotra.util.Pair;
import melvotra.util.theUtil;

/**
 * An {@link ITransformPreview} that animates transforming the displays of objects
 * in an {@link IDisplayMgr}.<br>
 * <br>
 * If the {@link ITransformPreview} is in copy mode, the transformation will be isolated
 * to a copy of the objects, using a separate {@link IDisplayMgr}.<br>
 * <br>
 * Application hooks are provided via {@link IAppHook}.
 */
public class GeomDispTransformPreview<T, DispT> implements ITransformPreview {
    /**
     * This is shared by every preview and handed to displays in end(). No code here mutates it.
     */
    public static final PrimTransformAnim IDENTITY_ANIM = new PrimTransformAnim();
    
    private final IDisplayMgr<T> d_mgr;
    private final IDisplayMgr<T> d_copyMgr;
    private final List<DispT> d_displays;
    private final Collection<? extends T> d_objs;
    private final PrimTransformAnim d_transformToolAnim;   
    
    private final IAppHook<T,DispT> d_appHook;
    
    private boolean d_copyMode;
    private boolean d_copyAdded = false;
    private Matrix4d d_xform = null;
    
    public interface IAppHook<T,DispT> {
        /**
         * Gets the display of the specified object in the specified manager.
         * @param mgr The display manager
         * @param obj The object
         * @return The display, or {@code null} if there is none
         */
        public DispT getDisplay(IDisplayMgr<T> mgr, T obj);
        
        /**
         * Notifies the Application that the current transformation was updated.
         * @param mgr The clone source
         */
        public void transformUpdated(IDisplayMgr<T> mgr);
        
        /**
         * Sets the animation of the specified displays in the specified {@link IDisplayMgr}.
         * @param mgr The display manager to update
         * @param displays A Collection of displays to update
         * @param anim The animation function
         */
        public void setDispAnim(IDisplayMgr<T> mgr, Collection<? extends DispT> displays, Function<DispT,PrimTransformAnim> anim);
        
        /**
         * Hides the specified displays.
         * @param mgr The display manager holding the displays
         * @param displays A Collection of displays to hide
         */
        public void hide(IDisplayMgr<T> mgr, Collection<? extends DispT> displays);
        
        /**
         * Copies the visibility of displays in the clone source to their
         * counterparts in the clone destination.
         * @param mgr The clone source
         * @param clone The clone destination
         * @param pairs A Collection of Pairs of (source, destination) displays.
         */
        public void copyVis(IDisplayMgr<T> mgr, IDisplayMgr<T> clone, Collection<Pair<DispT,DispT>> pairs);
    }
    
    /**
     * Constructs a {@link ITransformPreview} that will animate objects.
     * @param d_mgr The display manager containing the objects to clone from
     * @param d_copyMgr The display manager containing the clone of the objects
     * @param d_objs The objects to clone
     * @param copyMode Whether to start in copy mode or not
     * @param d_appHook An {@link IAppHook} of callbacks used to do the work on the
     * actual concrete {@link IDisplayMgr} types being affected
     */
    public GeomDispTransformPreview(IDisplayMgr<T> d_mgr,
                                    IDisplayMgr<T> d_copyMgr,
                                    Collection<? extends T> d_objs, 
                                    boolean copyMode,
                                    IAppHook<T,DispT> d_appHook) {
        this.d_mgr = d_mgr;
        this.d_copyMgr = d_copyMgr;
        this.d_appHook = d_appHook;
        
        // Objects with no display in d_mgr are dropped, so d_displays may be shorter than d_objs.
        this.d_displays = d_objs.stream().map(o -> d_appHook.getDisplay(d_mgr, o))
            .filter(o -> o != null).collect(Collectors.toList());
                
        this.d_objs = d_objs;
        this.d_transformToolAnim = new PrimTransformAnim();
        this.d_copyMode = false;
        
        // All originals share one animation object. Setting its transform moves every display at
        // once.
        this.d_appHook.setDispAnim(this.d_mgr, this.d_displays, o -> this.d_transformToolAnim);
        
        // d_copyMode starts false so a true copyMode really runs setCopyMode and adds the copy.
        // With false it returns early, so nothing is hidden or synced yet.
        setCopyMode(copyMode);
    }
    
    @Override
    public void setTransform(Matrix4d xform) {
        d_xform = xform;
        syncTransform();
    }
    
    private void syncTransform() {
        // In copy mode the originals are held at identity, and only transformUpdated carries the
        // change. Otherwise the originals carry d_xform themselves.
        if (!d_copyMode)
            d_transformToolAnim.setTransform(d_xform);
        else
            d_transformToolAnim.setTransform(GeomConstants.IDENTITY4d);
            
        d_appHook.transformUpdated(d_mgr);
    }

    /**
     * Sets the originals back to the identity animation. Displays in d_copyMgr are left as they
     * are.
     */
    @Override
    public void end() {
        d_appHook.setDispAnim(d_mgr, d_displays, o -> IDENTITY_ANIM);
    }
    
    @Override
    public void setCopyMode(boolean copy) {
        if (copy == this.d_copyMode)
            return;
        
        this.d_copyMode = copy;            
        
        if (this.d_copyMode) {
            // The first switch into copy mode adds the displays to d_copyMgr. Later switches reuse
            // them and only copy visibility over from the originals.
            if (!d_copyAdded) {
                d_copyMgr.addDisplays(d_objs);
                d_copyAdded = true;
            } else {
                d_appHook.copyVis(
                    d_mgr,
                    d_copyMgr, 
                    theUtil.filter(
                        theUtil.map(
                            d_objs,
                            o -> {
                                final DispT mine = d_appHook.getDisplay(d_mgr, o);
                                assert mine != null;
                                // This null check matters only when assertions are off. A pair is
                                // skipped if either side has no display.
                                if (mine == null)
                                    return null;
                                
                                final DispT copied = d_appHook.getDisplay(d_copyMgr, o);
                                if (copied == null)
                                    return null;
                                
                                return new Pair<>(mine, copied);
                            }
                        ), 
                        pair -> pair != null
                    )
                );
            }
        } else {
            // Leaving copy mode only hides the copies, so a later switch back reuses them through
            // copyVis.
            d_appHook.hide(
                d_copyMgr,
                theUtil.filter(theUtil.map(d_objs, o -> d_appHook.getDisplay(d_copyMgr, o)), o -> o != null)
            );
        }
        
        // The stored transform is applied again under the new mode. This is why d_xform is kept
        // and not only forwarded.
        syncTransform();
    }
}

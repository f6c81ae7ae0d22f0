package melvotra.scene3d.transformpreview;

import java.util.Collection;

import javax.vecmath.Matrix4d;

import melvotra.scene3d.IDisplayMgr;

/**
 * A base class for {@link ITransformPreview} that displays the final transformed
 * objects and the original objects together, and toggles between showing
 * the original or hiding them.
 * @see GeomDispTransformPreview
 * @param <T> The Object
 */
public class BasicTransformPreview<T> implements ITransformPreview {
    /**
     * Originals are shown only in copy mode. Otherwise they are removed from the scene so that
     * only the displays in d_xformDispMgr are seen.
     */
    private final IDisplayMgr d_mgr;
    private final IDisplayMgr<? super T> d_xformDispMgr;
    private final Collection<? extends T> d_objs;
    
    private boolean d_copyMode;
    
    public BasicTransformPreview(IDisplayMgr<T> d_mgr,
                                 IDisplayMgr<? super T> d_xformDispMgr,
                                 Collection<? extends T> d_objs,
                                 boolean copyMode) {
        this.d_mgr = d_mgr;
        this.d_xformDispMgr = d_xformDispMgr;
        this.d_objs = d_objs;
        this.d_copyMode = copyMode;
        
        // Every object gets a display in the transform manager, whatever the starting mode. The
        // originals' visibility is then set from the mode.
        this.d_xformDispMgr.addDisplays((Collection)d_objs);
        
        setOriginalsVisible(this.d_copyMode);
    }

    @Override
    public void setTransform(Matrix4d xform) {
    }

    @Override
    public void setCopyMode(boolean copy) {
        // An unchanged mode returns early, so the originals are not added to or removed from the
        // scene again.
        if (copy == this.d_copyMode)
            return;
        
        this.d_copyMode = copy;
        setOriginalsVisible(this.d_copyMode);
    }

    /**
     * Puts the originals back in the scene. The displays added to d_xformDispMgr are not removed
     * here.
     */
    @Override
    public void end() {
        // Show the original objects
        setOriginalsVisible(true);
    }
    
    private void setOriginalsVisible(boolean visible) {
        if (!visible)
            d_mgr.removeFromScene((Collection)d_objs);
        else
            d_mgr.addToScene((Collection)d_objs);
    }
    
}

/*
 * Implements every transform-preview call as a no-op, for when nothing needs previewing.
 */
package melvotra.scene3d.transformpreview;

import javax.vecmath.Matrix4d;

/**
 * A trivial {@link ITransformPreview} that does nothing.
 */
public class EmptyTransformPreview implements ITransformPreview {
    /**
     * Holds no state, so this single instance can be shared.
     */
    public static final EmptyTransformPreview INSTANCE = new EmptyTransformPreview();
    
    @Override
    public void setTransform(Matrix4d xform) {}
    
    @Override
    public void setCopyMode(boolean copy) {}
    
    @Override
    public void end() {}
}

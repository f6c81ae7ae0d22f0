/*
 * Forwards each transform-preview call unchanged to every child, in the collection's iteration
 * order, so several previews can be driven as one.
 */
package melvotra.scene3d.transformpreview;

import java.util.Collection;

import javax.vecmath.Matrix4d;

/**
 * A trivial {@link ITransformPreview} that applies itself to a {@link Collection} of 
 * child {@link ITransformPreview}.
 */
public class CompositeTransformPreview implements ITransformPreview {
    /**
     * Holds the caller's collection itself, so later changes to it change which children receive
     * calls.
     */
    public final Collection<ITransformPreview> d_transformers;
    
    public CompositeTransformPreview(Collection<ITransformPreview> transformers) {
        d_transformers = transformers;
    }
    
    @Override
    public void setTransform(Matrix4d xform) {
        d_transformers.forEach(t -> t.setTransform(xform));
    }

    @Override
    public void setCopyMode(boolean copy) {
        d_transformers.forEach(t -> t.setCopyMode(copy));
    }

    @Override
    public void end() {
        d_transformers.forEach(t -> t.end());
    }
}

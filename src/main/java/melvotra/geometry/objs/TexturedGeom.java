/*
 * Wraps another geometry together with an array of 2D texture coordinates. Rebuilding through
 * modify or replace puts the same texuv array reference onto the new inner geometry. Explosion is
 * refused and collapse yields null.
 */
package melvotra.geometry.objs;

import java.util.Collection;

import javax.vecmath.Point2d;

@Deprecated
public class TexturedGeom extends AProxyGeom
{
    static final long serialVersionUID = 1L;
    
    /**
     * Shared by reference with every wrapper built from this one.
     */
    public final Point2d[] texuv;
    
    public TexturedGeom(IGeom geom, Point2d[] texuv)
    {
        super(geom);
        this.texuv = texuv;
    }

    @Override
    public IProxyGeom modify(IGeom newInner)
    {
        return new TexturedGeom(newInner, texuv);
    }
    
    @Override
    public IProxyGeom collapse()
    {
        return null;
    }

    @Override
    protected AProxyGeom replace(IGeom newGeom)
    {
        return new TexturedGeom(newGeom, texuv);
    }

    @Override
    public boolean canExplode()
    {
        return false;
    }

    @Override
    public Collection<IGeom> explode(Collection<IGeom> bucket)
    {
        // not exploded; the bucket is returned unchanged
        return bucket;
    }

}

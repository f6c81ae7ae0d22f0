/*
 * Fixes, as final methods, how a single primitive answers composition queries. It is a shell,
 * never an axis-aligned block, cannot be exploded, and reports itself as its only primitive.
 */
package melvotra.geometry.objs;

import java.util.Collection;
import java.util.Iterator;

import melvotra.geometry.AABox;
import melvotra.geometry.objs.transform.TransformInfo;
import melvotra.geometry.search.Containment;
import melvotra.geometry.search.IResult;
import melvotra.geometry.search.ITest;
import melvotra.util.theUtil;

/**
 * Base class for IPrimitive. Contains functions related to composition.
 */
public abstract class APrimitive implements IPrimitive 
{
    private static final long serialVersionUID = 1L;
    
    @Override
    public final boolean isAxisAlignedBlock(TransformInfo xform)
    {
        return false;
    }
    
    @Override
    public final boolean isShell()
    {
        return true;
    }
    
    @Override
    public final boolean canExplode()
    {
        return false;
    }
    
    @Override
    public final Collection<IGeom> explode(Collection<IGeom> output)
    {
        // Nothing is added; the given collection is returned as is.
        return output;
    }
    
    @Override
    public final void find(ITest<AABox> bounds, IResult<? super IGeom.FoundPrimitive> inout)
    {
        // The bounds are not tested; the primitive is reported at index 0 as intersecting whatever
        // the test.
        inout.mark(new FoundPrimitive(0, this), Containment.INTERSECTS);
    }

    @Override
    public final void getAll(IResult<? super IPrimitive> inout)
    {
        inout.mark(this, Containment.INSIDE);
    }
    
    
    @Override
    public final int getNumPrims(int flags)
    {
         // Counts 1 only when flags share a bit with getPrimType, so flags 0 gives 0.
         return (flags & getPrimType()) != 0 ? 1 : 0;
    }
    
    @Override
    public final Iterator<Byte> iteratePrimTypes(int flags)
    {
        // Callers must pass 0; the single type is passed to theUtil.iterate with count 1.
        assert(flags == 0);
        
        return theUtil.iterate( (byte)getPrimType(), 1 ); 
    }
}

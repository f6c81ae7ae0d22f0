package melvotra.geometry.objs;

import java.io.Serializable;
import java.util.Collection;
import java.util.Iterator;
import java.util.function.IntUnaryOperator;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import melvotra.geometry.AABox;
import melvotra.geometry.ConvexHull;
import melvotra.geometry.objs.elem.IElemSource;
import melvotra.geometry.objs.elem.IPrimElements;
import melvotra.geometry.objs.transform.TransformInfo;
import melvotra.geometry.search.IResult;
import melvotra.geometry.search.ITest;
import melvotra.scene3d.picking.CancelObjectPicking;
import melvotra.scene3d.picking.IIsectFilter;
import melvotra.util.Pair;

/**
 * Interface for basic modeling geometry elements
 */
public interface IGeom extends Serializable
{
    public static final IPrimElements NO_ELEMENTS = IPrimElements.NONE;

    public static final int XOPT_RETAIN_TYPE = 1;

    public abstract IGeom optimize(IPointOptimizer opt);

    public abstract AABox getBoundingBox(AABox result);
    
    public abstract IDOF getDOF();

    public abstract IDOF getRetainingDOF();

    /**
     * Transforms this geometry.
     * @param xform
     * @param xopts
     * @return Transformed geometry.
     * @reqCap {@link #getBoundingBox(AABox)}
     */
    public abstract IGeom transform(TransformInfo xform, int xopts);

    /**
     * @param xform
     * @return this geometry is an axis-aligned block rotated by the given transform.
     * @reqCap {@link #canExplode()}, {@link #explode(Collection)}, {@link #getBoundingBox(AABox)}
     */
    public abstract boolean isAxisAlignedBlock(TransformInfo xform);
    
    public abstract boolean isShell();

    /**
     * @return A report about the number of primitives matching the flags
     */
    public abstract int getNumPrims(int matchFlags);

    /**
     * @param firstPrimIx
     * @return An iterator over the primitive types with indices starting at the provided prim index
     */
    public abstract Iterator<Byte> iteratePrimTypes(int firstPrimIx);

    /**
     * @param ignoreStraySegments Whether to check the primitive count instead of identity with {@link EmptyGeom#INSTANCE}
     * @return Return if this geometry contains absolutely nothing
     * @reqCap {@link #getNumPrims(int)}
     */
    public default boolean isEmpty(boolean ignoreStraySegments)
    {
        // With the flag set, empty means zero prims counted with flags 7. Without it, only
        // EmptyGeom.INSTANCE is empty, compared by identity.
        return ignoreStraySegments ? getNumPrims(7) == 0 : this == EmptyGeom.INSTANCE;
    }

    /**
     * @return Can this geometry be divided into topological components?
     */
    public abstract boolean canExplode();

    /**
     * Explodes the geometry into its constituent parts
     * @param result A target for accepting the geometry parts.
     * @return The given result
     * @reqCap {@link #canExplode()}, {@link #iteratePrimTypes(int)}, {@link #getNumPrims(int)}
     */
    public abstract Collection<IGeom> explode(Collection<IGeom> result);

    /**
     * Pick geometry by a 3D vector
     */
    public abstract void pickPoints(IIsectCollector collector, IIsectFilter filter, Object owner, 
            IElemSource<Boolean> isSelected, Point3d linePt, Vector3d lineDir, double dist, ITest<AABox> pruner);

 
    public abstract void pickBox(Object owner,  IElemSource<Boolean> isSelected, IIsectFilter filter, 
            ConvexHull planes, IBoxCollector result) throws CancelObjectPicking;

    /**
     * Search for primitives inside the given area/volume.
     * @param test
     * @param result A target for receiving primitive search results
     * @reqCap {@link #getAll(IResult)}
     */
    public abstract void find(ITest<AABox> test, IResult<? super FoundPrimitive> result);

    /**
     * Gathers up ALL (refs included) primitives in this geom
     * @param result A target for receiving primitive search results
     */
    public abstract void getAll(IResult<? super IPrimitive> result);

    /**
     * @return Should some modeling action be done before placing this geom
     */
    public default boolean getBakeTransform() { return false; }

    /**
     * @return Whether this geometry is already manifold
     */
    public default boolean isManifold()
    {
        // Geometry is not manifold unless an implementation says so.
        return false;
    }

    /**
     * @return Whether this geometry can be easily made manifold
     */
    public default boolean canBeMadeManifold()
    {
        // By default, only geometry that is already manifold qualifies.
        return isManifold();
    }

    /**
     * @return Potential new manifold version of this geometry and primitive ix mapping function
     */
    public default Pair<IGeom, IntUnaryOperator> makeManifold()
    {
        // Manifold geometry returns itself with an identity index mapping. Anything else returns
        // null, so callers must check.
        if (isManifold()) return new Pair<>(this, ix -> ix);
        return null;
    }

    /**
     * A primitive and its index. GeomGroup shifts the index by the reporting child's offset so it
     * is group-wide.
     */
    public static class FoundPrimitive
    {
        public final int primIx;
        public final IPrimitive prim;

        public FoundPrimitive(int primIx, IPrimitive prim)
        {
            this.primIx = primIx;
            this.prim = prim;
        }
    }   
}

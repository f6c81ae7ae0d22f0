/*
 * Stands for a geometry that holds nothing. Counts are zero, iteration yields nothing, and it
 * reports itself as empty and as a shell. Transform and optimize hand back the same object.
 * Caller-supplied boxes and collections come back untouched, and the picking and search calls
 * return without reporting anything. A shared INSTANCE exists, and readResolve maps deserialized
 * objects onto it.
 */
package melvotra.geometry.objs;

import java.io.ObjectStreamException;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import melvotra.geometry.AABox;
import melvotra.geometry.ConvexHull;
import melvotra.geometry.objs.elem.IElemSource;
import melvotra.geometry.objs.transform.TransformInfo;
import melvotra.geometry.search.IResult;
import melvotra.geometry.search.ITest;
import melvotra.scene3d.picking.CancelObjectPicking;
import melvotra.scene3d.picking.IIsectFilter;

public class EmptyGeom implements IGeom {
    /** for serialization: */
    private static final long serialVersionUID = 1;
    
    /**
     * Shared instance; deserialization resolves to this object rather than to a fresh copy.
     */
    public static final EmptyGeom INSTANCE = new EmptyGeom();
    
    /**
     * Java serialization calls this after reading; returning INSTANCE discards the freshly read
     * object, which has no instance fields anyway.
     */
    private Object readResolve() throws ObjectStreamException {
        return INSTANCE;
    }
    
    @Override
    public AABox getBoundingBox(AABox result) {
        // Nothing to contribute, so the box comes back exactly as passed in.
        return result;
    }
    @Override
    public EmptyGeom optimize(IPointOptimizer bookkeeper) {
        return this;
    }

    @Override
    public int getNumPrims(int type) {
        return 0;
    }

    @Override
    public Iterator<Byte> iteratePrimTypes(int above) {
        return Collections.emptyIterator();
    }

    @Override
    public boolean isEmpty(boolean orWeirdShouldThisBeAParameter) {
        // True whatever the flag says.
        return true;
    }

    @Override
    public boolean canExplode() {
        return false;
    }

    @Override
    public Collection<IGeom> explode(Collection<IGeom> result) {
        // No pieces exist, so nothing is added, matching canExplode returning false.
        return result;
    }

    @Override
    public IDOF getDOF() {
        return IDOF.FREE;
    }

    @Override
    public IDOF getRetainingDOF() {
        return IDOF.FREE;
    }

    @Override
    public IGeom transform(TransformInfo xform, int xopts) {
        return this; // transforming nothing is... you guessed it, nothing
    }

    @Override
    public boolean isAxisAlignedBlock(TransformInfo xform) {
        return false; // empty geom doesn't really count as a block
    }

    @Override
    public boolean isShell() {
        return true;
    }

    /**
     * The picking and search methods below report no hits and never throw.
     */
    @Override
    public void pickBox(Object owningGeomNode, IElemSource<Boolean> elemMask,
                        IIsectFilter isectFilter, ConvexHull hull, IBoxCollector result) throws CancelObjectPicking {}

    @Override
    public void pickPoints(IIsectCollector result,
                            IIsectFilter isectFilter,
                            Object owningGeomNode,
                            IElemSource<Boolean> elemMask, Point3d orig, Vector3d dir,
                            double maxDist, ITest<AABox> boxTest) {}

    @Override
    public void find(ITest<AABox> boxTest, IResult<? super FoundPrimitive> intersections) {}

    @Override
    public void getAll(IResult<? super IPrimitive> result) {}
}

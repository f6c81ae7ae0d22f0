/*
 * Models a prism: a polygon, possibly with several loops, forms the bottom cap and is swept along
 * the extrusion vector to form the top cap. Most queries explode it into a bottom cap polygon, a
 * top cap polygon and a mesh of side quads, choosing cap windings from the sign of
 * normal·extrusion. Picking, finding and listing rebuild those pieces on each call. Both fields
 * are final, and transform and optimize return a new instance whenever anything changes. Handles
 * are produced for every vertex on both caps and for each cap's extrusion.
 */
package melvotra.geometry.objs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.IntConsumer;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import melvotra.geometry.AABox;
import melvotra.geometry.ConvexHull;
import melvotra.geometry.Util3D;
import melvotra.geometry.manip.IHandle;
import melvotra.geometry.manip.IManipulatable;
import melvotra.geometry.objs.elem.IElemSource;
import melvotra.geometry.objs.transform.TransformInfo;
import melvotra.geometry.objs.transform.TransformUtil;
import melvotra.geometry.search.IResult;
import melvotra.geometry.search.ITest;
import melvotra.scene3d.picking.CancelObjectPicking;
import melvotra.scene3d.picking.IIsectFilter;
import melvotra.util.MutableInt;
import melvotra.util.theUtil;

public class ExtrudedPoly implements IManipulatable, IGeom {
    /** for serialization: */
    private static final long serialVersionUID = 1;

    public final IPolygon poly;
    public final Vector3d extrusion;
    
    public ExtrudedPoly(IPolygon poly, Vector3d extrusion) {
        this.poly = poly;
        this.extrusion = extrusion;
    }

    @Override
    public ExtrudedPoly optimize(IPointOptimizer bookkeeper) {
        IPolygon newPoly = poly.optimize(bookkeeper);
        return newPoly == poly ? this : new ExtrudedPoly(newPoly, extrusion);
    }
    @Override
    public AABox getBoundingBox(AABox result) {
        // Fills result with the base polygon's box first, then hands it to getTransformedBounds
        // with the polygon shifted by the extrusion, which is where the top cap lies.
        poly.getBoundingBox(result);
        GeomUtil.getTransformedBounds(TransformUtil.translate(extrusion.x, extrusion.y, extrusion.z).getInfo(), poly, result);
        return result;
    }
    @Override
    public boolean isManifold() {
        // A zero extrusion, or one lying in the polygon's plane (normal·extrusion is 0), gives a
        // flat solid.
        return extrusion.lengthSquared() > 0 && poly.getNormal(true).dot(extrusion) != 0;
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
        if(xform.isIdentity()) return this;
        IPolygon newPoly = poly.transform(xform, xopts);
        Vector3d newExtrusion = Util3D.xform(xform.getMatrix(), extrusion);
        return new ExtrudedPoly(newPoly, newExtrusion);
    }
    @Override
    public boolean getBakeTransform() {
        return true;
    }

    @Override
    public boolean canExplode() {
        return true;
    }

    @Override
    public int getNumPrims(int above) {
        // Two caps, hence the doubling. When bit 1 of above is set, each loop edge adds a side
        // quad; for example, a single 4-point loop adds 4.
        int result = poly.getNumPrims(above) * 2;
        if((above & 1) != 0) {
            // this is cheap and gives at least an upper bound:
            for(int i = 0; i < poly.getNumLoops(); i++)
                result += poly.getNumPoints(i);
        }
        return result;
    }

    @Override
    public Iterator<Byte> iteratePrimTypes(int above) {
        return theUtil.iterate((byte)1, getNumPrims(1) - above);
    }

    @Override
    public Collection<IGeom> explode(Collection<IGeom> result) {
        final IPolygon poly = this.poly;
        final Vector3d extrusion = this.extrusion;
        // When the extrusion points along the normal, the bottom points are reversed before the
        // bottom cap is built. Otherwise the original polygon serves as the bottom and the top
        // points are reversed instead, so exactly one half of pts ends up reversed.
        final boolean alongNormal = poly.getNormal(true).dot(extrusion) >= 0;
        if(!alongNormal) result.add(poly);
        // Start index of each loop within the flattened point array.
        final int[] offsets = PolyUtil.getLoopOffsets(poly, false);
        int n = 0;
        for(int i  = 0; i < poly.getNumLoops(); i++)
            n += poly.getNumPoints(i);
        int i = 0;
        // bottom points followed by the extruded top points
        final Point3d[] pts = new Point3d[n * 2];
        for(int j = 0; j < poly.getNumLoops(); j++)
            for(int k = 0; k < poly.getNumPoints(j); k++)
                pts[i++] = poly.getPoint(j, k);
        // Each top point j is bottom point j-n moved by the extrusion. Fresh Point3d objects keep
        // the top half from aliasing the bottom half.
        for(int j = n; j < pts.length; j++) {
            Point3d pt = new Point3d();
            pt.add(pts[j - n], extrusion);
            pts[j] = pt;
        }
        // reverses the vertex order of every loop starting at the given offset
        BiConsumer<Point3d[], Integer> flip = (Point3d[] pa, Integer off) -> {
            for(int i2 = 0; i2 < offsets.length; i2++) {
                int loopstart = offsets[i2];
                // The last loop has no following offset, so its length comes from the polygon.
                int loopn = (i2 < offsets.length - 1) ? offsets[i2+1] - loopstart
                                                      : poly.getNumPoints(i2);
                theUtil.reverse(pa, off + loopstart, loopn);
            }
        };
        if(alongNormal) {
            flip.accept(pts, 0);
            result.add(PolyUtil.newPoly(Arrays.copyOf(pts, n), offsets));
        } else {
            flip.accept(pts, n);
        }
        result.add(PolyUtil.newPoly(Arrays.copyOfRange(pts, n, n*2), offsets));
        // Four indices per side quad and one quad per edge; a loop of L points has L edges, so
        // there are n quads in all.
        int[] indices = new int[n * 4];
        final MutableInt inext = new MutableInt(0);
        for(int j = 0; j < offsets.length; j++) {
            // loopendidx - 1 - kj maps a bottom index to its twin in the top half, where one of
            // the two loops is reversed. For a single 4-point loop, n = 4 and loopendidx = 8, so
            // bottom 0 pairs with 7 and bottom 1 with 6.
            final int loopstart = offsets[j], loopn = poly.getNumPoints(j), loopendidx = n + 2 * loopstart + loopn;
            // one quad per loop edge, connecting it to the matching edge of the reversed top loop
            IntConsumer addFace = (int i2) -> {
                // kjnext wraps to the loop start after the last vertex, closing the loop.
                final int kj = loopstart + i2, kjnext = loopstart + (i2+1)%loopn;
                indices[inext.postInc()] = kjnext;
                indices[inext.postInc()] = kj;
                indices[inext.postInc()] = loopendidx - 1 - kj;
                indices[inext.postInc()] = loopendidx - 1 - kjnext;
            };
            if(!alongNormal) {
                for(int k = 0; k < loopn; k++)
                    addFace.accept(k);
            } else {
                // With the bottom reversed, quads are emitted for edges L-2 down to 0 and then for
                // the closing edge L-1; for L = 4 the order is 2, 1, 0, 3.
                for(int k = loopn-2; k >= 0; k--)
                    addFace.accept(k);
                addFace.accept(loopn-1);
            }
        }
        // The mesh shares pts, including whichever half was reversed in place, which the twin
        // mapping above relies on.
        result.add(new Mesh(pts, indices, (byte)3));
        return result;
    }
    /**
     * Always three pieces: two caps and the side mesh.
     */
    private List<IGeom> explode() {
        List<IGeom> result = new ArrayList<>(3);
        explode(result);
        return result;
    }

    @Override
    public boolean isAxisAlignedBlock(TransformInfo xform) {
        return false;
    }
    @Override
    public boolean isShell() {
        return Boolean.FALSE;
    }

    @Override
    public void pickBox(Object owningGeomNode, IElemSource<Boolean> elemMask,
                        IIsectFilter isectFilter, ConvexHull hull, IBoxCollector result)
            throws CancelObjectPicking
    {
        // Explodes afresh on every call and delegates to a group of the pieces; nothing is cached.
        IGeom group = new GeomGroup(explode());
        group.pickBox(owningGeomNode, elemMask, isectFilter, hull, result);
    }
    @Override
    public void pickPoints(IIsectCollector result, IIsectFilter isectFilter, Object owningGeomNode,
                           IElemSource<Boolean> elemMask, Point3d orig, Vector3d dir, double maxDist,
                           ITest<AABox> boxTest)
    {
        IGeom group = new GeomGroup(explode());
        group.pickPoints(result, isectFilter, owningGeomNode, elemMask, orig, dir, maxDist, boxTest);
    }
    @Override
    public void find(ITest<AABox> boxTest, IResult<? super FoundPrimitive> intersections) {
        IGeom group = new GeomGroup(explode());
        group.find(boxTest, intersections);
    }

    @Override
    public void getAll(IResult<? super IPrimitive> result) {
        for(IGeom g : explode())
            g.getAll(result);
    }


    @Override
    public void generateManipHandles(Consumer<? super IHandle> result) {
        // z = 0 yields the bottom vertex handles (the last VertHandle argument is its bottom flag)
        // and z = 1 the top ones. That gives 2n vertex handles, followed by one extrusion handle
        // per cap.
        for(int z = 0; z < 2; z++) {
            boolean on = z == 0;
            for(int j = 0, l = poly.getNumLoops(); j < l; j++) {
                for(int i = 0, m = poly.getNumPoints(j); i < m; i++)
                    result.accept(new VertHandle(this, j, i, on));
            }
        }
        result.accept(new ExtrusionHandle(this, true));
        result.accept(new ExtrusionHandle(this, false));
    }
}

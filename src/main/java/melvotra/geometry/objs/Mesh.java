/*
 * Stores points, line segments, triangles or quads as a vertex array plus a flat index array,
 * where each primitive takes a fixed run of indices that point into the vertex array. Spatial
 * queries such as volume picking, ray picking and find all go through getSearcher. For small
 * meshes it marks every primitive; otherwise it walks a lazily built R-tree over groups of
 * consecutive primitives, and callers then run the exact per-primitive tests. The manifold result
 * and the R-tree are held in transient caches that readObject recreates after deserialization.
 * Operations that change geometry (transform, optimize, merge, fix and the vertex handle) return
 * new Mesh instances and reuse arrays that did not change. Fixer records a merge or split decision
 * for each quad in getFixes, then rewrites quad-based index arrays into triangle-based ones.
 */
package melvotra.geometry.objs;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.IntFunction;
import java.util.function.IntUnaryOperator;
import java.util.function.Supplier;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import melvotra.geometry.AABox;
import melvotra.geometry.ConvexHull;
import melvotra.geometry.Inter3D;
import melvotra.geometry.Plane3d;
import melvotra.geometry.RTree;
import melvotra.geometry.Util3D;
import melvotra.geometry.manip.IHandle;
import melvotra.geometry.manip.IManipulatable;
import melvotra.geometry.objs.elem.ElementMesh;
import melvotra.geometry.objs.elem.ElementMesh.Mapping;
import melvotra.geometry.objs.elem.Elements;
import melvotra.geometry.objs.elem.IElemSource;
import melvotra.geometry.objs.node.GeomNodeUtil;
import melvotra.geometry.objs.node.IGeomNode;
import melvotra.geometry.objs.transform.TransformInfo;
import melvotra.geometry.search.Containment;
import melvotra.geometry.search.IResult;
import melvotra.geometry.search.ITest;
import melvotra.scene3d.navtools.SnapMode;
import melvotra.scene3d.picking.CancelObjectPicking;
import melvotra.scene3d.picking.GeomType;
import melvotra.scene3d.picking.IIsectFilter;
import melvotra.scene3d.picking.ISnapConstraint;
import melvotra.util.CachedValue;
import melvotra.util.Pair;
import melvotra.util.SoftCachedValue;
import melvotra.util.UnorderedPair;
import melvotra.util.theUtil;

/**
 * A collection of primitives in vertex array + index array format.  Can represent solid/open/closed meshes of the following types
 * of primitives: point, linesegment, triangle, quad.  Arrays can be shared across instances to save memory.  Mesh is immutable.
 * Internally it maintains a lazily constructed r-tree for spatial queries.
 */
public class Mesh implements IManipulatable, IGeom {

    static final long serialVersionUID = 1L;

    /**
     * Number of consecutive primitives whose bounds are combined into one R-tree entry; for
     * example, 250 primitives give entries for the ranges [0,100), [100,200) and [200,250).
     */
    private static final int MAX_RTREE_GROUP_SIZE = 100;

    /**
     * Type codes stored in primtype; getNumVertsPerElement maps them to the index stride 1, 2, 3
     * or 4.
     */
    public static final byte
            PT_POINTS =     0,
            PT_LINESEGS =   1,
            PT_TRIANGLES =  2,
            PT_QUADS =      3;

    /**
     * Bit flags read through testFlag; FLAG_SOLID decides isShell and is toggled by toSolid and
     * toShell.
     */
    public static final int
            FLAG_SMOOTHNORMALS =        1 << 1,
            FLAG_SOLID =                1 << 2;

    public final byte primtype;
    public final Point3d [] vertices;
    /**
     * Each primitive occupies getNumVertsPerPrim consecutive entries, and each entry must be a
     * valid position in vertices, which is what isValid checks.
     */
    public final int [] indices;
    public final int flags;

    //  Caches are transient and recreated in readObject.
    private transient CachedValue<Boolean> d_manifold = new CachedValue<>();

    /**
     * Each R-tree entry maps a bounding box to a half-open range {start, end} of primitive numbers
     * (not index positions).
     */
    private transient SoftCachedValue<RTree<int []>> d_searchTree = new SoftCachedValue<>();

    /**
     * Flags of 0 mean the mesh is a shell without smooth normals.
     */
    public Mesh(Point3d [] verts, int [] ixes, byte primtype) {
        this(verts, ixes, primtype, 0);
    }

    /**
     * The arrays are stored as given, so later writes by the caller to the same arrays show
     * through this mesh and any mesh sharing them; the assertion requires the index count to be a
     * whole number of primitives.
     */
    public Mesh(Point3d [] verts, int [] ixes, byte primtype, int flags) {
        assert ixes.length % getNumVertsPerElement(primtype) == 0;
        this.vertices = verts;
        this.indices = ixes;
        this.flags = flags;
        this.primtype = primtype;
    }

    /**
     * Transient fields come back null from default deserialization because field initializers do
     * not run, so both caches must be recreated here before any query uses them.
     */
    private void readObject(ObjectInputStream in) throws ClassNotFoundException,IOException
    {
        in.defaultReadObject();
        d_searchTree = new SoftCachedValue<>();
        d_manifold = new CachedValue<>();
    }

    /**
     * Returns a search function that reports primitive numbers, with a Containment value, to the
     * given result; the exact per-primitive geometry test is always left to the caller.
     */
    private BiConsumer<ITest<AABox>,IResult<? super Integer>> getSearcher() {
        // With fewer than 300 primitives of any kind, no tree is built; every primitive is then
        // marked INTERSECTS whatever the test, so callers must still test each primitive exactly.
        if (getNumPrims(7) < 300)
            //  just do linear search if mesh is small.
            return (test,coll) -> {
                int n = getNumVertsPerPrim();
                for (int ii=0, len=(indices.length/n); ii < len; ii++)
                    coll.mark(ii,Containment.INTERSECTS);
            };

        // The tree is built once and kept in d_searchTree; every later call reuses it while the
        // cache holds it.
        RTree<int []> tree = d_searchTree.get(() -> {
            RTree<int []> rv = new RTree<>();

            int n = getNumVertsPerPrim();
            int ixStart = 0, groupSize = 0;
            AABox box = new AABox();
            // One pass per primitive grows the running box with each of its vertices.
            for (int ii=0,len=indices.length; ii < len; ii += n ) {
                for (int jj=0; jj < n; jj++) {
                    Point3d p = vertices[indices[ii + jj]];
                    box.addPoint(p.x,p.y,p.z);
                }
                // Once a group is full, a copy of the box is inserted, because the same box object
                // is reset and reused for the next group.
                if (++groupSize == MAX_RTREE_GROUP_SIZE) {
                    rv.insert(new AABox(box),new int[] { ixStart, ixStart + groupSize });
                    ixStart += groupSize;
                    groupSize = 0;
                    box.reset();
                }
            }
            // The last, partial group is inserted with the box itself, since it is no longer
            // reused.
            if (groupSize > 0)
                rv.insert(box, new int [] { ixStart, ixStart + groupSize });
            return rv;
        });
        // Each matching range is expanded into its primitive numbers; all of them get the
        // containment c that the tree reported for the group's box.
        return (test,coll) -> tree.find(test, (range,c) -> {
            for (int ii=range[0]; ii < range[1]; ii++)
                coll.mark(ii, c);
        });
    }

    /**
     * DANGER: when enabled, this optimization MAY CHANGE THE STRUCTURE OF THE MESH due to merging vertices.  This can create 0 area
     * elements, or partially flatten elements.
     * @param optimizer point optimizer
     */
    @Override
    public IGeom optimize(IPointOptimizer optimizer) {
        // A single-primitive mesh is optimized as that primitive, so the result may not be a Mesh.
        if (getNumPrims(7) == 1)
            return getPrimitive(0).optimize(optimizer);
        if (optimizer instanceof NullOptimizer) return this;
        // same stays true only if the optimizer returned each original Point3d object itself
        // (reference comparison); an unchanged mesh then returns this instead of a copy.
        boolean same = true;
        Point3d [] out = new Point3d[vertices.length];
        for (int ii=0; ii < vertices.length; ii++) {
            out[ii] = optimizer.getExisting(vertices[ii]);
            same &= out[ii] == vertices[ii];
        }
        // The index array is shared with the new mesh; only the vertex array is new.
        return same ? this : new Mesh(out, indices, primtype, flags);
    }

    public Mesh toSolid() {
        // The flags are already set, so the same instance is returned instead of a copy.
        if (testFlag(FLAG_SOLID)) return this;
        return new Mesh(vertices, indices, primtype, flags | FLAG_SOLID);
    }

    public Mesh toShell() {
        // The solid flag is already clear, so the same instance is returned.
        if (!testFlag(FLAG_SOLID)) return this;
        return new Mesh(vertices, indices, primtype, flags & ~FLAG_SOLID);
    }

    /**
     * Generate a line segment representation of this face mesh, suitable for drawing wireframe outlines. Every polygon edge
     * is emitted once, so internal edges of the mesh appear in the output.
     * @return line segment mesh, or the original mesh if this mesh is not a face mesh.
     */
    public Mesh generateOutlines() {
        // Points and line-segment meshes are returned unchanged.
        if (!isFaceMesh())
            return this;

        // Edges are deduplicated by vertex index in either direction; two coincident vertices
        // stored at different indices still give separate edges.
        Set<UnorderedPair<Integer, Integer>> edgeHashes = new HashSet<>();
        List<Integer> newIxes = new ArrayList<>();

        int n = getNumVertsPerPrim();
        for (int ii=0; ii < indices.length; ) {
            int iEnd = ii + n;
            // iPrev starts at the polygon's last vertex, so the closing edge comes first; for
            // example, triangle 4,5,6 yields edges (6,4), (4,5), (5,6).
            int iPrev = indices[ii + n - 1];

            for (; ii < iEnd; ii++) {
                final int id = iPrev, id2 = indices[ii];
                if (edgeHashes.add(new UnorderedPair<>(id,id2))) {
                    newIxes.add(id);
                    newIxes.add(id2);
                }
                iPrev = id2;
            }
        }
        // The result shares the vertex array and is built with flags 0.
        return new Mesh(vertices, theUtil.toIntArray(newIxes), PT_LINESEGS);
    }

    public boolean testFlag(int f) {
        // Every bit of f must be set for true; testFlag(0) is always true.
        return (flags & f) == f;
    }

    public int getNumVertsPerPrim() {
        return getNumVertsPerElement(primtype);
    }

    @Override
    public AABox getBoundingBox(AABox box) {
        // All stored vertices are added, including any that no index refers to.
        box.add(vertices);
        return box;
    }

    @Override
    public boolean getBakeTransform() {
        // Only a mesh holding exactly one primitive reports true.
        return getNumPrims(7) == 1;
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
    public Mesh transform(TransformInfo info, int xopts) {
        if (info.isIdentity()) return this;

        // The transformed vertices go into a new mesh that shares this mesh's index array,
        // primtype and flags.
        return new Mesh(GeomUtil.xformVerts(vertices, info.getMatrix()), indices, primtype, flags);
    }

    @Override
    public boolean isAxisAlignedBlock(TransformInfo info) {
        return false;
    }

    @Override
    public boolean isShell() {
        return !testFlag(FLAG_SOLID);
    }

    @Override
    public synchronized boolean isManifold() {
        if (!isFaceMesh())
            return false;

        return d_manifold.get(this::calcIsManifold);
    }

    /**
     * Edges are keyed by vertex coordinates, not indices, so faces that use duplicated but equal
     * vertices still count as sharing an edge.
     */
    private boolean calcIsManifold() {
        //  The mesh is manifold if every edge is shared by exactly 2 faces.
        Map<UnorderedPair<Point3d, Point3d>,Integer> edges = new HashMap<>();

        int n = getNumVertsPerPrim();
        for (int ii=0; ii < indices.length; ) {
            //  a zero area polygon makes the mesh non-manifold
            final int fi = ii;
            // The polygon's n points are gathered through fi, because ii is advanced inside the
            // edge loop below; an exactly zero area ends the test with false.
            if (Util3D.simplePolygonArea(theUtil.toList(kk -> vertices[indices[fi + kk]], n)) == 0)
                return false;

            // p1 starts at the last vertex so the closing edge is counted; ii is advanced here
            // rather than in the outer loop header.
            Point3d p1 = vertices[indices[ii + n - 1]];
            for (int jj=0; jj < n; jj++) {
                Point3d p2 = vertices[indices[ii++]];
                // Counts faces per undirected coordinate edge; any edge with a count other than 2
                // makes the result false.
                edges.merge(new UnorderedPair<>(p1,p2), 1, Integer::sum);
                p1 = p2;
            }
        }

        //  Must be manifold if there are no edges.
        return edges.isEmpty() || edges.values().stream().allMatch(x -> x == 2);
    }

    public boolean isFaceMesh() {
        switch (primtype) {
        case PT_TRIANGLES:
        case PT_QUADS:
            return true;
        default:
            return false;
        }
    }

    /**
     * Unknown type codes give 0.
     */
    public static int getNumVertsPerElement(byte pt) {
        switch (pt) {
        case PT_POINTS:
            return 1;
        case PT_LINESEGS:
            return 2;
        case PT_TRIANGLES:
            return 3;
        case PT_QUADS:
            return 4;
        default:
            return 0;
        }
    }

    @Override
    public boolean canExplode() {
        return true;
    }

    /**
     * Each mesh holds one kind of primitive, so mask 7 always returns the total count; for
     * example, 12 quad indices give 3 for mask 1 or 7 and 0 for mask 2 or 4.
     */
    @Override
    public int getNumPrims(int pt) {
        //  pt is a bit mask: 1 = faces, 2 = edges, 4 = vertices
        if ((pt & 1) != 0 && (primtype == PT_TRIANGLES || primtype == PT_QUADS))
            return indices.length / getNumVertsPerElement(primtype);
        else if ((pt & 2) != 0 && primtype == PT_LINESEGS)
            return indices.length / 2;
        else if ((pt & 4) != 0 && primtype == PT_POINTS)
            return indices.length;
        else
            return 0;
    }

    /**
     * The values match the getNumPrims mask bits, so getNumPrims(getPrimType()) is the total
     * primitive count.
     */
    public byte getPrimType() {
        //  Return the generic primitive type
        switch (primtype) {
        case PT_POINTS:
            return 4;
        case PT_LINESEGS:
            return 2;
        case PT_TRIANGLES:
        case PT_QUADS:
            return 1;
        default:
            assert false;
            return 4;
        }
    }

    @Override
    public Iterator<Byte> iteratePrimTypes(int start) {
        byte gtype = getPrimType();
        // The count passed is the number of primitives left after start.
        return theUtil.iterate(gtype, getNumPrims(gtype) - start);
    }

    /**
     * The converters take an index position, not a primitive number; callers multiply by the
     * stride first.
     */
    private Point toPoint(int ii) {
        return new Point(vertices[indices[ii]]);
    }

    private LineSeg toLineSeg(int ii) {
        final Point3d a = vertices[indices[ii++]];
        final Point3d b = vertices[indices[ii]];
        return new LineSeg(a,b);
    }

    private Triangle toTri(int ii) {
        final Point3d a = vertices[indices[ii++]];
        final Point3d b = vertices[indices[ii++]];
        final Point3d c = vertices[indices[ii]];
        return new Triangle(a,b,c);
    }

    private Quad toQuad(int ii) {
        final Point3d a = vertices[indices[ii++]];
        final Point3d b = vertices[indices[ii++]];
        final Point3d c = vertices[indices[ii++]];
        final Point3d d = vertices[indices[ii]];
        return new Quad(a,b,c,d);
    }

    @Override
    public Collection<IGeom> explode(Collection<IGeom> out) {
        switch (primtype) {
        case PT_POINTS:
            for (int ii=0; ii < indices.length; ii++)
                out.add(toPoint(ii));
            break;
        case PT_LINESEGS:
            for (int ii=0; ii < indices.length; ii+=2)
                out.add(toLineSeg(ii));
            break;
        case PT_TRIANGLES:
            for (int ii=0; ii < indices.length; ii+=3)
                out.add(toTri(ii));
            break;
        case PT_QUADS:
            for (int ii=0; ii < indices.length; ii+=4)
                out.add(toQuad(ii));
            break;
        }

        return out;
    }

    /**
     * An empty index array is valid.
     */
    public boolean isValid() {
        for (int ix : indices)
            if (ix >= vertices.length || ix < 0)
                return false;

        return true;
    }

    public boolean isClosed() {
        // True only for a CLOSED result, so single faces and point or segment meshes are never
        // closed.
        return testClosed().v1 == ClosedTest.CLOSED;
    }

    public Pair<ClosedTest,Object> testClosed() {
        //  Tests whether the mesh is closed.  For an open edge, its two end points are returned.

        if (primtype != PT_TRIANGLES && primtype != PT_QUADS)
            return new Pair<>(ClosedTest.WRONG_TYPE, null);

        int n = primtype == PT_TRIANGLES ? 3 : 4;
        // A mesh that is exactly one face is reported as ONE_FACE before any edge counting.
        if (indices.length == n)
            return new Pair<>(ClosedTest.ONE_FACE, null);

        // The insertion-ordered map makes the reported open edge the first one met in index order;
        // EdgeHash treats (a,b) and (b,a) as the same edge.
        Map<EdgeHash,Integer> counts = new LinkedHashMap<>();
        for (int ii=0; ii < indices.length; ii+=n) {
            for (int jj=0; jj < n; jj++) {
                // (jj+1)%n wraps the last corner back to the first, closing the polygon.
                int i1 = indices[ii + jj], i2 = indices[ii + ((jj+1)%n)];
                EdgeHash key = new EdgeHash(i1, i2);
                Integer count = counts.get(key);
                Integer count2 = count == null ? 1 : count+1;
                counts.put(key, count2);
            }
        }

        //  If there is a hole, an edge is not shared by 2 faces.
        for (Map.Entry<EdgeHash,Integer> vv : counts.entrySet()) {
            // Any edge seen more than once counts as covered; only an edge used by a single face
            // is reported as open.
            if (vv.getValue() > 1)
                continue;

            Point3d v0 = vertices[vv.getKey().e1], v1 = vertices[vv.getKey().e2];

            return new Pair<>(ClosedTest.EDGE_OPEN, new Point3d [] { v0, v1 });
        }

        return new Pair<>(ClosedTest.CLOSED, null);
    }

    public static Mesh merge(Mesh... meshes) {
        // With no input, an empty point mesh is returned.
        if (meshes.length == 0) return new Mesh(new Point3d [] { }, new int[] { }, PT_POINTS);

        // The result takes the first mesh's primtype and flags 0; other meshes must share the same
        // type, which is checked only by the assertion.
        byte pt = meshes[0].primtype;
        // Vertices are merged by Point3d equality across and within meshes; insertion order makes
        // each value's index match its position in keySet, for example inputs [A,B] and [B,C] give
        // [A,B,C], and the second mesh's indices 0,1 become 1,2.
        Map<Point3d,Integer> indexLookup = new LinkedHashMap<>();
        List<Integer> allIxes = new ArrayList<>();

        for (Mesh s : meshes) {
            assert s.primtype == pt;

            //  Add vertices to the lookup and record the new indexes.
            int [] newIndexes = new int[s.vertices.length];
            for (int ii=0; ii < s.vertices.length; ii++) {
                Point3d v = s.vertices[ii];
                Integer index = indexLookup.get(v);
                if (index == null) {
                    // A vertex seen for the first time gets the next free index, the map size
                    // before insertion.
                    index = indexLookup.size();
                    indexLookup.put(v,index);
                }
                newIndexes[ii] = index;
            }

            // Every index of the mesh is remapped through newIndexes into the merged vertex array.
            for (int ii : s.indices) {
                allIxes.add(newIndexes[ii]);
            }
        }
        return new Mesh(indexLookup.keySet().toArray(new Point3d [indexLookup.size()]), theUtil.toIntArray(allIxes), pt);
    }

    public List<IPrimitive> getPrimitives() {
        // The list is a live view that builds each primitive on demand through getPrimitive.
        return new PrimList(this);
    }

    @Override
    public void pickBox(Object owner, IElemSource<Boolean> fnVisible, IIsectFilter filter, ConvexHull vol, IBoxCollector collector) throws CancelObjectPicking {
        // For each primitive type, only the first accepted geometry kind is picked: for segments
        // EDGE before EDGE_VERTEX, and for faces FACE, then FACE_EDGE, then FACE_VERTEX.
        switch (primtype) {
        case PT_POINTS:
            if (filter.acceptGeomType(owner, GeomType.VERTEX))
                getAllVerts(vol, (vi,v) -> {
                    if (vol.contains(v, 1e-06))
                        collector.addNonFace(owner, vi, NO_ELEMENTS);
                });
            break;
        case PT_LINESEGS:
            if (filter.acceptGeomType(owner, GeomType.EDGE))
                getSearcher().accept(vol, (pi,result) -> {
                    // A segment the search reports as wholly INSIDE is accepted without the exact
                    // segment-volume test.
                    if (result == Containment.INSIDE)
                        collector.addNonFace(owner, pi, NO_ELEMENTS);
                    else {
                        // Segment pi starts at index position pi*2.
                        int ii = pi *2;
                        if (vol.intersectsLineSeg(vertices[indices[ii++]],vertices[indices[ii++]],1e-06))
                            collector.addNonFace(owner, pi, NO_ELEMENTS);
                    }
                });
            else if (filter.acceptGeomType(owner, GeomType.EDGE_VERTEX))
                getAllVerts(vol, (vi,v) -> {
                    if (vol.contains(v, 1e-06))
                        collector.addNonFace(owner, vi, NO_ELEMENTS);
                });
            break;
        case PT_QUADS:
        case PT_TRIANGLES:
            if (filter.acceptGeomType(owner, GeomType.FACE)) {
                int n = getNumVertsPerElement(primtype);
                // poly and p are reused for every candidate face, so anything kept past the
                // callback must be copied first.
                final Point3d [] poly = new Point3d[n];
                final Plane3d p = new Plane3d();
                getSearcher().accept(vol, (pi,result) -> {
                    for (int ii=pi*n, jj=0; jj < poly.length; ii++)
                        poly[jj++] = vertices[indices[ii]];

                    p.set(true, poly);
                    // Faces whose points do not give a valid plane are skipped.
                    if (!p.isValid())
                        return;

                    if (result == Containment.INSIDE || vol.intersectsConvexPoly(1e-06, p, poly)) {
                        // poly is copied because the supplier may run after poly has been
                        // overwritten for a later face.
                        Point3d[] poly2 = Arrays.copyOf(poly, poly.length);
                        Vector3d normal = p.getNormal();
                        collector.addFace(owner, pi, () -> new Pair<>(Util3D.simplePolygonCentroid(poly2), normal), NO_ELEMENTS);
                    }
                });
            } else if (filter.acceptGeomType(owner, GeomType.FACE_EDGE)) {
                int n = getNumVertsPerElement(primtype);
                getSearcher().accept(vol, (pi,result) -> {
                    for (int ii=pi*n, jj=0; jj < n; ii++,jj++) {
                        // Edge jj runs from corner jj to corner (jj+1)%n, and the visibility
                        // source is asked about it by primitive and corner; the collector receives
                        // the face number pi.
                        if (!fnVisible.getPrimVertElement(pi, jj))
                            continue;
                        if (result == Containment.INSIDE)
                            collector.addNonFace(owner, pi, NO_ELEMENTS);
                        else if (vol.intersectsLineSeg(vertices[indices[ii]], vertices[indices[pi * n + (jj + 1) % n]], 1e-06))
                            collector.addNonFace(owner, pi, NO_ELEMENTS);
                    }
                });
            } else if (filter.acceptGeomType(owner, GeomType.FACE_VERTEX))
                forEachVisibleFaceVert(fnVisible, vol, (vi,v) -> {
                    if (vol.contains(v))
                        collector.addNonFace(owner, vi, NO_ELEMENTS);
                });

            break;
        }
    }

    @Override
    public void pickPoints(IIsectCollector collector, IIsectFilter filter, final Object owner, final IElemSource<Boolean> fnVisible, Point3d origin, Vector3d dir, final double maxDist, final ITest<AABox> test) {
        // An empty mesh has nothing to pick.
        if (indices.length == 0) return;  //  nothing to pick in an empty mesh

        // A null kind means it does not apply to this primtype.
        GeomType vertGeom = null, edgeGeom = null, faceGeom = null, centroidGeom = null;
        switch (primtype) {
        case PT_POINTS:
            vertGeom = GeomType.VERTEX;
            break;
        case PT_LINESEGS:
            vertGeom = GeomType.EDGE_VERTEX;
            edgeGeom = GeomType.EDGE;
            break;
        case PT_TRIANGLES:
        case PT_QUADS:
            vertGeom = GeomType.FACE_VERTEX;
            edgeGeom = GeomType.FACE_EDGE;
            faceGeom = GeomType.FACE;
            centroidGeom = GeomType.FACE_CENTROID;
            break;
        }
        if (vertGeom != null && filter.acceptGeomType(owner, vertGeom))
            pickVerts(collector, owner, fnVisible, vertGeom, test);
        if (edgeGeom != null && filter.acceptGeomType(owner, edgeGeom))
            pickEdges(collector, owner, fnVisible, origin, dir, maxDist, test);
        if (faceGeom != null && filter.acceptGeomType(owner, faceGeom))
            pickFaces(collector, owner, origin, dir, maxDist, test, centroidGeom != null && primtype == PT_QUADS && filter.acceptGeomType(owner, centroidGeom));
    }

    private void pickVerts(IIsectCollector collector, Object owner, final IElemSource<Boolean> fnVisible, GeomType gtype, ITest<AABox> testBox) {
        // Vertices of point and segment meshes ignore fnVisible; only face vertices go through the
        // visibility filter.
        if (gtype != GeomType.FACE_VERTEX) {
            getAllVerts(testBox,(vi,v) -> collector.addNonFace(owner, v, gtype, vi, NO_ELEMENTS));
        } else {
            forEachVisibleFaceVert(fnVisible, testBox,(vi,v) -> collector.addNonFace(owner, v, gtype, vi, NO_ELEMENTS));
        }
    }

    /**
     * For point meshes the callback gets the point's index as vi; otherwise a BitSet reports each
     * vertex index once, together with the number of the first primitive found that uses it.
     */
    private void getAllVerts(ITest<AABox> testBox, IVertConsumer fn) {
        BiConsumer<ITest<AABox>,IResult<? super Integer>> searcher = getSearcher();
        int n = getNumVertsPerPrim();
        if (n == 1) {
            searcher.accept(testBox, (pi,result) -> {
                int vi = indices[pi];
                fn.accept(pi, vertices[vi]);
            });
        } else {
            BitSet used = new BitSet(vertices.length);
            searcher.accept(testBox, (pi,result) -> {
                for (int jj=pi*n, kk=0; kk < n; jj++,kk++) {
                    int vi = indices[jj];
                    if (!used.get(vi)) {
                        used.set(vi);
                        fn.accept(pi, vertices[vi]);
                    }
                }
            });
        }
    }

    private void forEachVisibleFaceVert(IElemSource<Boolean> fnVisible, ITest<AABox> testBox, IVertConsumer fn) {
        // When one value covers every element, visibility is decided once: true reports all
        // vertices and false reports none.
        Optional<Boolean> uval = Elements.getUniformVal(fnVisible);
        if (uval.isPresent()) {
            if (uval.get())
                getAllVerts(testBox,fn);
        } else {
            int n = getNumVertsPerPrim();
            BiConsumer<ITest<AABox>, IResult<? super Integer>> searcher = getSearcher();

            BitSet used = new BitSet(vertices.length);
            searcher.accept(testBox, (pi, result) -> {
                for (int jj = pi * n, kk = 0; kk < n; jj++, kk++) {
                    // A vertex is reported when it ends at least one visible edge of a found face;
                    // edge kk joins corners kk and (kk+1)%n.
                    int vi = indices[jj], vj = indices[pi * n + (kk + 1) % n];
                    boolean indexed1 = used.get(vi), indexed2 = used.get(vj);
                    // When both ends are already reported, the visibility lookup is skipped.
                    if (indexed1 && indexed2)
                        continue;
                    if (!fnVisible.getPrimVertElement(pi,kk))
                        continue;
                    if (!indexed1) {
                        used.set(vi);
                        fn.accept(pi,vertices[vi]);
                    }
                    if (!indexed2) {
                        used.set(vj);
                        fn.accept(pi, vertices[vj]);
                    }
                }
            });
        }
    }
    
    private void pickEdges(final IIsectCollector collector, final Object owner, final IElemSource<Boolean> fnVisible, final Point3d origin, final Vector3d direction, final double maxDist, final ITest<AABox> testBox) {
        BiConsumer<ITest<AABox>,IResult<? super Integer>> searcher = getSearcher();

        if (primtype == PT_LINESEGS) {
            searcher.accept(testBox,(pi,result) -> {
                int ii = pi * 2;
                Point3d a = vertices[indices[ii++]], b = vertices[indices[ii]];
                // A null t means the ray passes no closer than the tolerance within maxDist; t[1]
                // is the parameter along the segment used to place the hit point.
                double [] t = Inter3D.rayLineSegProximityT(origin, direction, maxDist, a, b, 1e-06);
                if (t != null)
                    collector.addNonFace(owner, Util3D.linesegPoint(a, b, t[1]), GeomType.EDGE, pi, NO_ELEMENTS);
                else
                    collector.validate();
            });
        } else {
            int n = getNumVertsPerPrim();
            searcher.accept(testBox,(pi,result) -> {
                for (int kk=pi*n,ii=0; ii < n; kk++,ii++) {
                    if (!fnVisible.getPrimVertElement(pi, ii))
                        continue;
                    // vj wraps to the face's first corner for its last edge.
                    int vi = indices[kk], vj = indices[pi * n + (ii + 1) % n];
                    Point3d v0 = vertices[vi], v1 = vertices[vj];

                    double [] t = Inter3D.rayLineSegProximityT(origin, direction, maxDist, v0, v1, 1e-06);
                    if (t != null)
                        collector.addNonFace(owner, Util3D.linesegPoint(v0, v1, t[1]), GeomType.FACE_EDGE, pi, NO_ELEMENTS);
                    else
                        collector.validate();
                }
            });
        }
    }

    private void pickFaces(IIsectCollector collector, Object owner, Point3d origin, Vector3d direction, double maxDist, ITest<AABox> testBox, boolean reportCentroid) {
        Plane3d p = new Plane3d();
        int n = getNumVertsPerPrim();

        BiConsumer<ITest<AABox>,IResult<? super Integer>> searcher = getSearcher();
        final Point3d [] poly = new Point3d[n];

        searcher.accept(testBox, (pi,result) -> {
            for (int ii=pi*n, jj=0; jj < n; ii++,jj++)
                poly[jj] = vertices[indices[ii]];

            p.set(0, true, poly);
            if (!p.isValid())
                return;

            // A hit needs the ray to meet the face plane within maxDist and the hit point to lie
            // inside the polygon.
            Point3d v = Inter3D.rayPlaneIntersection(origin, direction, maxDist, p, 1e-06);
            if (v == null || !Inter3D.pointInPoly(1e-06, v, poly)) {
                collector.validate();
            } else {
                Vector3d normal = p.getNormal();
                // The polygon is copied because poly is refilled for the next face before the
                // supplier is called.
                Point3d[] polyCopy = Arrays.copyOf(poly, poly.length);
                collector.addFace(owner, v, pi, () -> PolyUtil.newPoly(polyCopy), () -> normal, NO_ELEMENTS);
            }

            // The centroid is the plain average of the corners, for example
            // (0,0,0),(2,0,0),(2,2,0),(0,2,0) gives (1,1,0); it is reported for each searched face
            // whether or not the ray hit it.
            if (reportCentroid) {
                final Point3d centroid = new Point3d();
                for (int jj=0; jj < poly.length; jj++) {
                    centroid.x += poly[jj].x;
                    centroid.y += poly[jj].y;
                    centroid.z += poly[jj].z;
                }
                centroid.x /= poly.length;
                centroid.y /= poly.length;
                centroid.z /= poly.length;
                collector.addNonFace(owner, centroid, GeomType.FACE_CENTROID, pi, NO_ELEMENTS);
            }
        });
    }

    @Override
    public void find(ITest<AABox> test, final IResult<? super FoundPrimitive> coll) {
        // The converter is chosen once per call instead of once per primitive; it expects an index
        // position, hence pi * len below.
        IntFunction<IPrimitive> fn = ((Supplier<IntFunction<IPrimitive>>) () -> {
            switch (primtype) {
            case PT_POINTS:
                return this::toPoint;
            case PT_LINESEGS:
                return this::toLineSeg;
            case PT_TRIANGLES:
                return this::toTri;
            case PT_QUADS:
                return this::toQuad;
            default:
                assert false;
                return null;
            }
        }).get();
        final int len = getNumVertsPerPrim();
        getSearcher().accept(test, (pi,result) -> {
            coll.mark(new FoundPrimitive(pi, fn.apply(pi * len)), result);
        });
    }

    @Override
    public void getAll(IResult<? super IPrimitive> coll) {
        // Every primitive is marked INSIDE without testing.
        for (IGeom geom : explode(new ArrayList<>(getNumPrims(7))))
            coll.mark((IPrimitive) geom, Containment.INSIDE);
    }

    public Fixer getFixes() {
        // Meshes that are not quads get an empty Fixer, which needs no correction and leaves
        // arrays unchanged.
        if (primtype != PT_QUADS)
            return new Fixer();

        Point3d [] q = new Point3d[4];
        Fixer rv = new Fixer(indices.length);
        for (int qi=0, ii=0; ii < indices.length; qi++ ) {
            //  Find duplicate quad vertexes.
            for (int jj=0; jj < 4; )
                q[jj++] = vertices[indices[ii++]];
            boolean coincidentVerts = false;
            for (int jj=0; jj < 4; jj++) {
                // Each corner is compared with the corner that GeomUtil.PLUS1MOD4 gives for it;
                // the first equal pair records a merge at slot jj.
                if (q[jj].equals(q[GeomUtil.PLUS1MOD4[jj]])) {
                    // Only the first coincident pair of a quad is recorded, so each quad counts
                    // as one merge.
                    rv.addMerge(qi, jj);
                    coincidentVerts = true;
                    break;
                }
            }
            // A non-coplanar quad is marked for splitting; once any quad is recorded, the array
            // starts filled with -1, so coplanar quads without an entry are split too.
            if (!coincidentVerts && !Util3D.areCoplanar(1e-06,q)) {
                rv.addSplit(qi);
            }
        }
        return rv;
    }

    /**
     * Collapses quads with coincident vertexes into triangles and splits the other quads into two triangles.
     * @return fixed mesh.
     */
    public Mesh fix() {
        // Returns this mesh itself when no quad needed a merge or split.
        return getFixes().fix(this);
    }

    /**
     * Single-value form used for per-primitive mappings: writes one entry and returns the next
     * free position.
     */
    static int addTri(int [] ixes, int pos, int v0) {
        ixes[pos++] = v0;
        return pos;
    }

    /**
     * Writes three entries and returns the position after them.
     */
    static int addTri(int [] ixes, int pos, int v0, int v1, int v2) {
        ixes[pos++] = v0;
        ixes[pos++] = v1;
        ixes[pos++] = v2;
        return pos;
    }

    public IPrimitive getPrimitive(int ii) {
        //  primitive index, unit vertex width.
        int pi = ii * getNumVertsPerElement(primtype);

        switch (primtype) {
        case PT_POINTS:
            return new Point(vertices[indices[pi]]);
        case PT_LINESEGS: {
            Point3d a = vertices[indices[pi++]], b = vertices[indices[pi]];
            return new LineSeg(a, b);
        }
        case PT_TRIANGLES: {
            Point3d a = vertices[indices[pi++]], b = vertices[indices[pi++]], c = vertices[indices[pi]];
            return new Triangle(a, b, c);
        }
        case PT_QUADS: {
            Point3d a = vertices[indices[pi++]], b = vertices[indices[pi++]], c = vertices[indices[pi++]], d = vertices[indices[pi]];
            return new Quad(a, b, c, d);
        }
        }
        return null;
    }

    @Override
    public void generateManipHandles(Consumer<? super IHandle> consumer) {
        //  Generate a handle for each vertex.  No filtering.
        for (int ii=0; ii < vertices.length; ii++)
            consumer.accept(new VertHandle(this, ii));
    }

    /**
     * Status from testClosed; EDGE_OPEN comes with the two end points of the first open edge.
     */
    public enum ClosedTest {

        CLOSED, WRONG_TYPE, ONE_FACE, EDGE_OPEN
    }

    /**
     * Undirected edge between two vertex indices; the sum hash gives (3,5) and (5,3) the same
     * bucket.
     */
    static class EdgeHash {

        final int e1, e2;

        public EdgeHash(int e1, int e2) {
            this.e1 = e1;
            this.e2 = e2;
        }

        @Override
        public int hashCode() {
            return e1 + e2;
        }

        @Override
        public boolean equals(Object obj) {
            if (!(obj instanceof EdgeHash))
                return false;

            EdgeHash ee = (EdgeHash) obj;
            return (obj instanceof EdgeHash) && ee.e1 == e1 && ee.e2 == e2 || ee.e1 == e2 && ee.e2 == e1;
        }
    }

    public static class Fixer {

        /**
         * Index count of the quad mesh; divided by 4 it gives the number of quads.
         */
        private final int d_numIxes;

        /**
         * merge info for geometry primitives.  positions with -1 are to be split, rather than merged.
         */
        private int [] d_mergePrims = null;

        /**
         * Number of quads collapsing to one triangle; each other recorded quad becomes two.
         */
        private int d_numMerges = 0;

        Fixer() {
            this(0);
        }

        Fixer(int numIxes) {
            d_numIxes = numIxes;
        }

        /**
         * ix is the quad number, v the slot of the coincident pair or -1 for a split; the array is
         * allocated lazily on the first call and filled with -1.
         */
        final void addMerge(int ix, int v) {
            if (d_mergePrims == null) {
                d_mergePrims = new int[d_numIxes / 4];
                Arrays.fill(d_mergePrims, -1);
            }

            d_mergePrims[ix] = v;
            if (v != -1)
                d_numMerges++;
        }

        final void addSplit(int ix) {
            addMerge(ix, -1);
        }

        public Mesh fix(Mesh m) {
            // The mesh's own indices use the per-corner mapping; the result is a triangle mesh
            // that shares the vertex array and keeps the flags.
            int [] ixes = fixMeshIndices(Mapping.PER_PRIM_VERTEX, m.indices, null);
            if (ixes == m.indices) return m;

            return new Mesh(m.vertices,ixes, PT_TRIANGLES, m.flags);
        }

        public <ElemT> ElementMesh<ElemT> fixVertElements(ElementMesh<ElemT> m) {
            return fixElements(m,null);
        }

        public <ElemT> ElementMesh<ElemT> fixEdgeElements(ElementMesh<ElemT> m, IntUnaryOperator replacementEdge) {
            return fixElements(m,replacementEdge);
        }

        private <ElemT> ElementMesh<ElemT> fixElements(ElementMesh<ElemT> mesh, IntUnaryOperator replacementEdge) {
            int [] ixes = fixMeshIndices(mesh.mapping, mesh.indices, replacementEdge);
            // An unchanged index array means nothing needed fixing, so the same mesh is returned.
            if (ixes == mesh.indices) return mesh;

            return new ElementMesh<>(mesh.mapping, mesh.elements, ixes, 3);
        }

        public boolean needsMeshCorrection() {
            // True once any merge or split was recorded.
            return d_mergePrims != null;
        }

        /**
         *
         * @param mapping mapping of the index array
         * @param arr array of indices of type 'mapping'
         * @param replacementEdge edge replacement function used when splitting quads; may be null.
         * @return transformed array
         */
        private int [] fixMeshIndices(ElementMesh.Mapping mapping, int [] arr, IntUnaryOperator replacementEdge) {
            // Returning the input array itself lets callers detect "no change" by reference
            // comparison.
            if (d_mergePrims == null || mapping == Mapping.ALL_SAME) return arr;

            int numOutPrims = d_numIxes / 4;

            //  Calculate the new array length, in prims.
            int newLen = d_numMerges + (numOutPrims - d_numMerges) * 2;
            // New length in primitives, for example 5 quads with 2 merges give 2 + 3*2 = 8
            // triangles; with a per-primitive mapping and every quad merged, the count is
            // unchanged and the input is returned.
            if (numOutPrims - d_numMerges == 0 && mapping != Mapping.PER_PRIM_VERTEX) return arr;

            // The input holds one value per quad for PER_PRIM or one per quad corner otherwise; an
            // empty input means each position stands for its own value.
            assert arr.length == (mapping == Mapping.PER_PRIM ? numOutPrims : d_numIxes) || arr.length == 0;

            // Per-primitive output holds one value per triangle; per-corner output holds three.
            int[] out = new int[mapping == Mapping.PER_PRIM ? newLen : newLen * 3];
            int ii=0, jj=0, base=0;
            for (int qi=0; qi < numOutPrims; qi++, base+=4) {

                switch (mapping) {
                case PER_PRIM:
                    // With an empty input, the running position ii itself is used as the value.
                    int vv = arr.length == 0 ? ii++ : arr[ii++];
                    switch (d_mergePrims[qi]) {
                    // A split quad emits its value twice, once for each triangle.
                    case -1: jj = addTri(out, addTri(out, jj, vv), vv); break;
                    default: jj = addTri(out, jj, vv); break;
                    }
                    break;
                case PER_PRIM_VERTEX:
                    //  Mappings come in (q0,q1,q2,q3)
                    int q0, q1, q2, q3;
                    if (arr.length == 0) {
                        q0 = ii++;
                        q1 = ii++;
                        q2 = ii++;
                        q3 = ii++;
                    } else {
                        q0 = arr[ii++];
                        q1 = arr[ii++];
                        q2 = arr[ii++];
                        q3 = arr[ii++];
                    }
                    switch (d_mergePrims[qi]) {
                    case -1:
                        if (replacementEdge == null) {
                            // Splits along the q0-q2 diagonal into (q0,q1,q2) and (q0,q2,q3).
                            jj = addTri(out, addTri(out, jj, q0, q1, q2), q0, q2, q3);
                        } else {
                            //  Use the replacement edges on the split diagonal.
                            int q0r = replacementEdge.applyAsInt(base + 2);
                            // base is the quad's first index position; the value from base+2
                            // replaces q2 in the first triangle, and the value from base replaces
                            // q0 in the second.
                            int q2r = replacementEdge.applyAsInt(base);
                            jj=addTri(out, addTri(out, jj, q0, q1, q0r), q2r, q2, q3);
                        }

                        break;
                    // A merge keeps three corners: slot 0 drops q1, slot 1 drops q2, and slots 2
                    // and 3 drop q3.
                    case 0:
                        jj=addTri(out, jj, q0, q2, q3);
                        break;
                    case 1:
                        jj=addTri(out, jj, q0, q1, q3);
                        break;
                    case 2:
                        jj=addTri(out, jj, q0, q1, q2);
                        break;
                    case 3:
                        jj=addTri(out, jj, q0, q1, q2);
                        break;
                    }
                    break;
                }
            }

            // Every output slot must be filled, matching the length computed from newLen.
            assert jj == out.length;
            return out;
        }

        public boolean needsPropFix() {
            if (d_mergePrims == null) return false;

            // True when at least one quad is split and so needs its property emitted twice.
            return d_numIxes/4 - d_numMerges > 0;
        }

        public <T> void fixProps(Iterator<T> src, Consumer<T> out) {
            //  One property per quad; properties of split quads are emitted twice.
            for (int ii=0, len=d_numIxes / 4; src.hasNext() && ii < len; ii++) {
                T val = src.next();
                out.accept(val);

                if (d_mergePrims != null && d_mergePrims[ii] == -1)
                    out.accept(val);
            }
        }
    }

    /**
     * The first argument gets the primitive number from the search callback; for point meshes this
     * is also the index position.
     */
    interface IVertConsumer {

        void accept(int vi, Point3d v);
    }

    static class PrimList extends AbstractList<IPrimitive> {

        public final Mesh mesh;
        public final int primCount;

        public PrimList(Mesh g) {
            this.mesh = g;
            // The size is fixed when the view is built.
            primCount = g.getNumPrims(7);
        }

        @Override
        public int size() {
            return primCount;
        }

        @Override
        public IPrimitive get(int index) {
            return mesh.getPrimitive(index);
        }
    }

    /**
     * Moves one vertex: begin copies the vertex array, each modify writes the given point into
     * that copy and builds a new Mesh sharing the indices, and end drops the copy; the starting
     * mesh is never altered.
     */
    static class VertHandle implements IHandle {

        private Mesh d_geom;
        private final int d_vertIx;
        private Point3d [] t_verts;

        public VertHandle(Mesh geom, int vertIx) {
            this.d_geom = geom;
            this.d_vertIx = vertIx;
        }

        @Override
        public boolean equals(Object obj) {
            // Equality looks only at the vertex index, not at which mesh the handle belongs to.
            return obj == this || (obj instanceof VertHandle && ((VertHandle) obj).d_vertIx == d_vertIx);
        }

        @Override
        public IGeomNode getGeom() {
            // Reads from the latest mesh, so after modify it shows the moved vertex.
            return GeomNodeUtil.newNode(new Point(d_geom.vertices[d_vertIx]));
        }

        @Override
        public Pair<SnapMode,IIsectFilter> getPickFilter() {
            return null;
        }

        @Override
        public ISnapConstraint getConstraint(Point3d pos) {
            return null;
        }

        @Override
        public void begin(Point3d startPos, ISnapConstraint snap) {
            // begin must be called before modify, which writes into this copy.
            t_verts = Arrays.copyOf(d_geom.vertices, d_geom.vertices.length);
        }

        @Override
        public Object modify(Point3d delta) {
            // The same copy is reused on every call, so each Mesh built during the session shares
            // it.
            t_verts[d_vertIx] = delta;
            d_geom = new Mesh(t_verts, d_geom.indices, d_geom.primtype, d_geom.flags);
            return d_geom;
        }

        @Override
        public Object end() {
            t_verts = null;
            return d_geom;
        }
    }
}

/*
 * Keeps a boundary model of vertices, edges and faces in one owning Group, with three spatial
 * indexes (one per kind) that must be updated whenever an object is added, removed or changes
 * bounds. New geometry is first built in a small scratch Model and then combined through merge,
 * whose forceMerge runs vertex, edge and face passes in a fixed order, snapping, splitting and
 * pairing objects of both models before copying what is left over. Faces hold ordered loops of
 * edge uses or single vertices, and the split and join methods rewrite those loops while keeping
 * optional per-face vertex attributes in step when an interpolator is set. Point-in-face and
 * containment tests use ray-crossing parity within DIST_TOL, and custom serialization writes
 * topology after the default fields and rebuilds the indexes on read.
 */
package melvotra.geometry.nmt;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.NavigableMap;
import java.util.Random;
import java.util.Set;
import java.util.Stack;
import java.util.TreeMap;
import java.util.function.BiConsumer;
import java.util.function.BiFunction;
import java.util.function.DoubleFunction;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.vecmath.Matrix4d;
import javax.vecmath.Point3d;
import javax.vecmath.Tuple3d;
import javax.vecmath.Vector3d;

import melvotra.geometry.AABox;
import melvotra.geometry.AABoxTest;
import melvotra.geometry.BoundingSphere;
import melvotra.geometry.IParametric3D;
import melvotra.geometry.Inter3D;
import melvotra.geometry.LineSeg3D;
import melvotra.geometry.LineSegRTreeTest;
import melvotra.geometry.Plane3d;
import melvotra.geometry.RTree;
import melvotra.geometry.Ray3d;
import melvotra.geometry.Util;
import melvotra.geometry.Util3D;
import melvotra.geometry.objs.transform.ITransform;
import melvotra.geometry.objs.transform.ITransform.ITransformer;
import melvotra.geometry.objs.transform.TransformUtil;
import melvotra.geometry.search.ITest;
import melvotra.util.Filters;
import melvotra.util.IdentityHashSet;
import melvotra.util.LinkedIdentityHashMap;
import melvotra.util.LinkedIdentityHashSet;
import melvotra.util.Pair;
import melvotra.util.Predicates;
import melvotra.util.TriFunction;
import melvotra.util.UnorderedPair;
import melvotra.util.theUtil;
import melvotra.geometry.search.CollResult;

/**
 * Faces, edges and vertices are owned through d_mainGroup, and the three GeomSearcher fields
 * mirror those collections by bounding box. Every mutating method either goes through the
 * addXToRegion and deleteX helpers or calls updateXSearch itself, so the indexes stay consistent
 * with the collections.
 */
public class Model implements Serializable, Cloneable {
    static final long serialVersionUID = 1;
    
    /**
     * Action codes for updateSearch: ADD inserts, UPDATE removes and reinserts with fresh bounds,
     * and REMOVE deletes; any other value leaves the index unchanged.
     */
    public static final int SEARCHACTION_ADD = 0;
    public static final int SEARCHACTION_UPDATE = 1;
    public static final int SEARCHACTION_REMOVE = 2;

    /**
     * Two points closer than this count as the same point in compare(Point3d, Point3d); the same
     * value serves for plane distance, edge snapping and search box padding.
     */
    public static final double DIST_TOL = 1.0e-6;
    /**
     * Square of DIST_TOL (1.0e-6 squared is 1.0e-12), used wherever squared distances are compared
     * so no square root is needed.
     */
    public static final double DIST_TOL_SQ = 1.0e-12;
    public static final boolean DEBUG = false;

    private static final Logger LOGGER = Logger.getLogger(Model.class.getName());
    
    /**
     * Owns every object in the model. The default constructors use LinkedIdentityHashSet
     * collections, so membership is by identity and iteration follows insertion order, which fixes
     * the order of serialization and of the merge passes.
     */
    private Group d_mainGroup;
    
    /**
     * When null, all per-face vertex attribute work is skipped; when set, splits, merges and
     * copies carry or interpolate attributes for the faces involved.
     */
    private IAttribInterpolator d_attribInterp;
    
    /**
     * Transient, so readObject rebuilds all three indexes through updateSearches; clone either
     * remaps them or rebuilds them from the kept objects.
     */
    private transient GeomSearcher<Face> d_faceSearch = newSearcher();
    private transient GeomSearcher<Edge> d_edgeSearch = newSearcher();
    private transient GeomSearcher<Vertex> d_vertSearch = newSearcher();
    
    /**
     * Every index in this class is created here, so the searcher kind is chosen in one place; it
     * is always a TreeSearcher.
     */
    private static <T extends AModelObj> GeomSearcher<T> newSearcher() {
        return new TreeSearcher<>();
    }

    public Model() {
        // The cast picks the generic constructor, since a bare null would match both it and
        // Model(Group).
        this((IAttribInterpolator) null);
    }

    public<T> Model(IAttribInterpolator<T> interp) {
        // The owning group gets id -1; objects carry their own group ids independently of it.
        this.d_mainGroup = new Group(-1, LinkedIdentityHashSet.class);
        this.d_attribInterp = interp;
    }
    
    /**
     * Adopts the given group's collections without copying them, then indexes their current
     * contents; the attribute interpolator is left null.
     */
    public Model(Group parent) {
        this.d_mainGroup = parent;
        updateSearches();
    }

    /**
     * Writes the default fields (the group and the interpolator) first, then the version ordinal,
     * then per-object topology for faces, edges and vertices in that order. readObject reads back
     * in exactly this order, so the two methods must change together.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        out.writeInt(Version.curr().ordinal());

        for (Face face : d_mainGroup.faces)
            face.writeTopology(out);
        for (Edge edge : d_mainGroup.edges)
            edge.writeTopology(out);
        for (Vertex vert : d_mainGroup.verts)
            vert.writeTopology(out);
    }

    /**
     * Restores topology in the order writeObject wrote it, drops faces that come back with no
     * loops, reattaches vertex-loop vertices that were missing from the vertex collection, and
     * finally rebuilds the transient indexes.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        // The stored ordinal indexes Version.values(), so versions may only be appended to the
        // enum, never reordered or removed.
        Version version = Version.values()[in.readInt()];

        List<Face> invalidFaces = new ArrayList<>();
        // Pairs of a face and a vertex-loop vertex that the face references but the group's vertex
        // collection does not contain.
        List<Pair<Face, Vertex>> orphanedVertLoops = new ArrayList<>();
        for (Face face : d_mainGroup.faces) {
            face.readTopology(in, version);
            if (face.edgeLoops.isEmpty())
                invalidFaces.add(face);
            else {
                for (FaceLoop loop : face.edgeLoops) {
                    // Edge loops have no vertex and are skipped, as are vertex loops whose vertex
                    // is already in the group.
                    if (loop.vert == null || d_mainGroup.verts.contains(loop.vert))
                        continue;
                    orphanedVertLoops.add(new Pair(face, loop.vert));
                }
            }
        }
        // Removed after the loop so the face collection is not changed while it is being iterated.
        d_mainGroup.faces.removeAll(invalidFaces);

        for (Edge edge : d_mainGroup.edges)
            edge.readTopology(in, version);
        for (Vertex vert : d_mainGroup.verts)
            vert.readTopology(in, version);
        
        // These vertices were not in the group when vertex topology was read, so readTopology
        // never ran for them; their transient state is initialized separately, then they are added
        // to the group and pointed back at their face.
        for (Pair<Face, Vertex> pair : orphanedVertLoops) {
            pair.v2.initTransientsForBadDeserialization();
            d_mainGroup.verts.add(pair.v2);
            pair.v2.face = pair.v1;
        }

        // Done last, since object bounds are only meaningful once all topology has been restored.
        updateSearches();
    }

    /**
     * Replaces the three indexes with fresh ones and inserts every current object, so any stale
     * entries are discarded.
     */
    private void updateSearches() {
        d_faceSearch = newSearcher();
        d_edgeSearch = newSearcher();
        d_vertSearch = newSearcher();
        
        for (Face face : d_mainGroup.faces)
            updateFaceSearch(face, SEARCHACTION_ADD);
        for (Edge edge : d_mainGroup.edges)
            updateEdgeSearch(edge, SEARCHACTION_ADD);
        for (Vertex vert : d_mainGroup.verts)
            updateVertexSearch(vert, SEARCHACTION_ADD);
    }

    /**
     * A non-null interpolator always replaces the current one; a null one is ignored when an
     * interpolator is already set, so attributes can not be switched off through this method.
     */
    public <T> void setAttributeInterpolator(IAttribInterpolator<T> interp) {
        if (d_attribInterp != null && interp == null)
            return;
        d_attribInterp = interp;
    }

    public IAttribInterpolator<?> getAttributeInterpolator() {
        return d_attribInterp;
    }

    /**
     * Adds the id to every vertex, edge and face in the model.
     */
    public void addGroupId(int groupId) {
        for (Vertex vert : d_mainGroup.verts)
            vert.addGroup(groupId);
        for (Edge edge : d_mainGroup.edges)
            edge.addGroup(groupId);
        for (Face face : d_mainGroup.faces)
            face.addGroup(groupId);
    }
    
    /**
     * Strips the given ids from every object; objects keep any ids not listed.
     */
    public void removeGroupIds(int... groupIds) {
        for (Vertex vert : d_mainGroup.verts)
            vert.removeGroups(groupIds);
        for (Edge edge : d_mainGroup.edges)
            edge.removeGroups(groupIds);
        for (Face face : d_mainGroup.faces)
            face.removeGroups(groupIds);
    }

    /**
     * Full deep copy: all three predicates accept everything.
     */
    @Override
    public Model clone() {
        return clone(Predicates.alwaysTrue(), Predicates.alwaysTrue(), Predicates.alwaysTrue());
    }

    /**
     * Copies the objects selected by the predicates into a new Model. A face kept by faceTest
     * pulls in its edges and vertices, so the copy never references an object it lacks. Vertices
     * are cloned first, then edges, which look up their cloned endpoints in cloneMap, then faces,
     * which look up their cloned edges and vertices. Returns null only if Object.clone refuses.
     */
    public Model clone(Predicate<Vertex> vertTest, Predicate<Edge> edgeTest, Predicate<Face> faceTest) {
        Model model;

        try {
            // The shallow copy shares the interpolator and, for now, the index fields; the group
            // is replaced next and the indexes at the end.
            model = (Model)super.clone();
        } catch (CloneNotSupportedException ex) {
            return null;
        }
        
        model.d_mainGroup = new Group(d_mainGroup.id, LinkedIdentityHashSet.class);

        // Maps each original vertex, edge and face to its clone; the edge and face clone methods
        // resolve their references through it, and the index clones use it to remap their entries.
        CloneMap cloneMap = new CloneMap();

        // An edge is kept if edgeTest accepts it or any face using it passes faceTest; when
        // Predicates reports faceTest as always true the wrapper adds nothing, so edgeTest is used
        // directly.
        Predicate<Edge> actualEdgeTest = Predicates.alwaysTrue(faceTest) ? edgeTest :
                (Edge edge) -> {
                    if (edgeTest.test(edge)) return true;
                    for (Face face : edge.faces)
                        if (faceTest.test(face))
                            return true;
                    return false;
                };
        // A vertex is kept if vertTest accepts it, if it is the vertex loop of an accepted face,
        // or if it is an endpoint of a kept edge, so every kept edge and face finds its vertices
        // in cloneMap.
        Predicate<Vertex> actualVertTest = Predicates.alwaysTrue(faceTest) && Predicates.alwaysTrue(actualEdgeTest) ? vertTest :
                (Vertex vert) -> {
                    if (vertTest.test(vert)) return true;
                    if (vert.face != null && faceTest.test(vert.face)) return true;
                    for (Edge edge : vert.edges)
                        if (actualEdgeTest.test(edge))
                            return true;
                    return false;
                };

        // The counters decide below whether an index can be cloned with remapping or has to be
        // rebuilt from the kept objects.
        int nSkippedVerts = 0;
        int nSkippedEdges = 0;
        int nSkippedFaces = 0;

        for (Vertex vert : d_mainGroup.verts) {
            if (!actualVertTest.test(vert)) {
                ++nSkippedVerts;
                continue;
            }
            Vertex clone = vert.clone();
            cloneMap.put(vert, clone);
            model.d_mainGroup.verts.add(clone);
        }
        for (Edge edge : d_mainGroup.edges) {
            if (!actualEdgeTest.test(edge)) {
                ++nSkippedEdges;
                continue;
            }
            Edge clone = edge.clone(cloneMap);
            cloneMap.put(edge, clone);
            // Connects the cloned edge to its cloned vertices, which were created without
            // connections.
            clone.buildConnections();
            model.d_mainGroup.edges.add(clone);
        }
        for (Face face : d_mainGroup.faces) {
            if (!faceTest.test(face)) {
                ++nSkippedFaces;
                continue;
            }
            Face clone = face.clone(cloneMap);
            // An invalid face is still copied; the check only logs a warning.
            if (!clone.isValid(this))
                LOGGER.log(Level.WARNING, "0x73849e Invalid face orient");
            cloneMap.put(face, clone);
            clone.buildConnections();
            model.d_mainGroup.faces.add(clone);
        }
        
        // With nothing skipped every index entry has a clone, so the tree can be remapped as it
        // is; otherwise remapping would meet objects with no clone, so a new index is filled from
        // the clones instead.
        if (nSkippedVerts == 0)
            model.d_vertSearch = d_vertSearch.clone(cloneMap.getVertMap());
        else
            model.d_vertSearch = initSearches(cloneMap.getVertMap().values());
        
        if (nSkippedEdges == 0)
            model.d_edgeSearch = d_edgeSearch.clone(cloneMap.getEdgeMap());
        else
            model.d_edgeSearch = initSearches(cloneMap.getEdgeMap().values());
        
        if (nSkippedFaces == 0)
            model.d_faceSearch = d_faceSearch.clone(cloneMap.getFaceMap());
        else
            model.d_faceSearch = initSearches(cloneMap.getFaceMap().values());

        return model;
    }

    /**
     * Builds a fresh index holding each given object under its current bounds.
     */
    private<T extends AModelObj> GeomSearcher<T> initSearches(Collection<T> values) {
        GeomSearcher<T> search = newSearcher();
        values.forEach(search::add);
        return search;
    }

    /**
     * Empties the indexes and the owning group; the attribute interpolator is kept.
     */
    public void clear() {
        d_faceSearch.clear();
        d_edgeSearch.clear();
        d_vertSearch.clear();
        d_mainGroup.clear();
    }

    public boolean isEmpty() {
        return d_mainGroup.isEmpty();
    }

    public Collection<Face> getFaces() {
        return d_mainGroup.faces;
    }

    public Collection<Edge> getEdges() {
        return d_mainGroup.edges;
    }

    public Collection<Vertex> getVerts() {
        return d_mainGroup.verts;
    }

    /**
     * Unions the bounds of the three indexes, so a model holding only vertices or only edges still
     * gets a box.
     */
    public AABox getBoundingBox() {
        AABox box = new AABox();
        box.add(d_vertSearch.getBounds());
        box.add(d_edgeSearch.getBounds());
        box.add(d_faceSearch.getBounds());
        return box;
    }

    /**
     * Splits every edge longer than maxEdgeLen into the fewest equal parameter steps that bring
     * the average piece length to at most maxEdgeLen. Zero, negative, infinite or Double.MAX_VALUE
     * limits mean no limit. The edges are copied to an array first because splitting adds new
     * edges to the group while it is being walked; the new pieces are therefore not split again.
     */
    public void divideEdges(double maxEdgeLen) {
        if (maxEdgeLen == Double.MAX_VALUE || Double.isInfinite(maxEdgeLen) || maxEdgeLen <= 0.0)
            return;
        Edge[] edges = d_mainGroup.edges.toArray(new Edge[d_mainGroup.edges.size()]);
        for (Edge edge : edges)
            divideEdge(edge, maxEdgeLen);
    }

    /**
     * The piece count is the ceiling of length over limit, with a 1.0e-6 slack so an exact
     * multiple is not rounded up. Example: length 2.5 with limit 1 gives 2.5, floor 2, fraction
     * 0.5, so 3 pieces cut at t = 1/3 and 2/3; length 2.0 gives exactly 2 pieces cut at t = 0.5.
     */
    private void divideEdge(Edge edge, double maxEdgeLen) {
        double curveLen = edge.curve.length();
        if (curveLen > maxEdgeLen) {
            double nDivs = curveLen / maxEdgeLen;
            double floor = Math.floor(nDivs);
            if (theUtil.gt0(nDivs - floor, 1.0e-6))
                ++floor;
            IParametric3D curve = edge.curve;
            int[] groups = edge.groups;
            // One new vertex per interior cut, floor - 1 of them; the vertices are created with
            // the edge's groups before the edge is split at them.
            double[] tVals = new double[(int)floor - 1];
            Vertex[] verts = new Vertex[tVals.length];
            for (int i = 1; i < floor; ++i) {
                double t = i / floor;
                tVals[i - 1] = t;
                verts[i - 1] = addVertexToRegion(curve.get(t), groups);
            }
            // tVals are parameters on the original curve; addVerticesToEdge converts them to the
            // shrinking remainder as it splits.
            addVerticesToEdge(edge, tVals, verts);
        }
    }

    /**
     * Triangulates every face into shared buffers: pointMap gives each distinct point one index in
     * first-seen order (Point3d equality is by value), so faces sharing corners reuse the same
     * entry, and indexes collects each face's index output in face order.
     */
    public Triangulation triangulate(Face.RefinementOptions options) {
        Map<Point3d, Integer> pointMap = new LinkedHashMap<>();
        List<Integer> indexes = new ArrayList<>();
        
        for (Face face : d_mainGroup.faces)
            face.triangulate(options, pointMap, indexes);
        
        return new Triangulation(pointMap.keySet().toArray(new Point3d[pointMap.size()]), theUtil.toIntArray(indexes));
    }

    public void addEdges(int groupId, Collection<? extends IParametric3D> curves) {
        addEdges(curves, groupId);
    }
    
    /**
     * nCopies repeats the same groupIds array reference for every curve.
     */
    public void addEdges(Collection<? extends IParametric3D> curves, int... groupIds) {
        addEdges(curves, Collections.nCopies(curves.size(), groupIds));
    }
    
    /**
     * Adds each curve separately with its matching group array, so later curves are split against
     * earlier ones during their own merges. One scratch model is reused for all curves.
     */
    public void addEdges(Collection<? extends IParametric3D> curves, Collection<int[]> groups) {
        assert(curves.size() == groups.size());
        
        Model others = new Model();
        Iterator<int[]> it = groups.iterator();
        assert(groups.size() == curves.size());
        for (IParametric3D curve : curves)
            addEdge(curve, others, it.next());
    }
    
    public void addEdge(int groupId, IParametric3D curve) {
        addEdge(curve, groupId);
    }
    
    public void addEdge(IParametric3D curve, int... groupIds) {
        Model others = new Model();
        addEdge(curve, others, groupIds);
    }

    /**
     * Builds a two-vertex, one-edge scratch model for the curve and merges it in, which snaps the
     * endpoints to existing vertices and splits the curve and existing edges where they cross.
     * Curves of length DIST_TOL or less are rejected with false.
     */
    private boolean addEdge(IParametric3D curve, Model scratch, int... groupIds) {
        if (curve.length() <= DIST_TOL)
            return false;

        Point3d p0 = curve.get(0.0);
        Point3d p1 = curve.get(1.0);
        // Clearing is needed before each reuse: the scratch still holds the previous curve's
        // objects or, after a merge that swapped groups, this model's former collections.
        scratch.clear();
        Vertex v0 = scratch.addVertexToRegion(p0, groupIds);
        Vertex v1 = scratch.addVertexToRegion(p1, groupIds);
        scratch.addEdgeToRegion(curve, v0, v1, groupIds);

        merge(scratch);

        return true;
    }

    /**
     * Each copied object keeps its own group ids.
     */
    public void addFace(Face face) {
        addFace(face, (AModelObj obj) -> obj.groups);
    }
    
    /**
     * Every copied object, the face included, gets exactly groupIds.
     */
    public void addFace(Face face, int... groupIds) {
        addFace(face, (AModelObj obj) -> groupIds);
    }

    /**
     * Copies one face, possibly from another model, into this one. The face's vertices are copied
     * once each by identity, then its edges with their copied endpoints, then its loops with the
     * same edge orientations. The result is built in a fresh Model and merged, so it is split
     * against and joined with existing geometry. groupsGetter supplies the group ids for each
     * copied vertex, edge and face.
     */
    public void addFace(Face other, Function<AModelObj, int[]> groupsGetter) {
        Model clone = new Model(d_attribInterp);
        Map<Vertex, Vertex> vertMap = new IdentityHashMap<>();
        Map<Edge, Edge> edgeMap = new IdentityHashMap<>();
        List<Pair<Vertex, Object>> faceAttribs = new ArrayList<>();

        for (FaceLoop thisLoop : other.edgeLoops) {
            for (Vertex vert : thisLoop.getVerts()) {
                // computeIfAbsent copies a vertex used by several loops or edges only once; its
                // attribute for the source face is remembered, to be set once the copied face
                // exists.
                vertMap.computeIfAbsent(vert, (Vertex v) -> {
                    int[] groups = groupsGetter.apply(v);
                    Vertex clonedVert = clone.addVertexToRegion(v.loc, groups);
                    Object faceAttrib = v.getFaceAttrib(other);
                    if (faceAttrib != null)
                        faceAttribs.add(new Pair<>(clonedVert, faceAttrib));
                    return clonedVert;
                });
            }
        }

        for (FaceLoop thisLoop : other.edgeLoops) {
            for (EdgeUse use : thisLoop.edges) {
                // An edge used twice in the face's loops, there and back, is copied only once.
                if (edgeMap.containsKey(use.edge))
                    continue;
                int[] groups = groupsGetter.apply(use.edge);
                Edge clonedEdge = clone.addEdgeToRegion(use.edge.curve,
                        vertMap.get(use.edge.v1), vertMap.get(use.edge.v2), groups);
                edgeMap.put(use.edge, clonedEdge);
            }
        }

        // Loops keep their order, so the outer loop stays at index 0.
        List<FaceLoop> loops = new ArrayList<>(other.edgeLoops.size());
        for (FaceLoop oldLoop : other.edgeLoops) {
            FaceLoop loop = new FaceLoop(other.edgeLoops.size());
            if (oldLoop.vert != null) {
                assert(vertMap.get(oldLoop.vert) != null);
                loop.vert = vertMap.get(oldLoop.vert);
            }
            for (EdgeUse use : oldLoop.edges) {
                Edge edge = edgeMap.get(use.edge);
                assert(edge != null);
                loop.edges.add(new EdgeUse(edge, use.orient));
            }
            // Loops left with neither a vertex nor edges are dropped.
            if (loop.vert != null || !loop.edges.isEmpty())
                loops.add(loop);
        }

        int[] copyGroups = groupsGetter.apply(other);
        Face cloneFace = clone.addFaceToRegion(other.plane, loops, copyGroups);
        // Attributes can only be set once the face exists, hence the deferred list.
        for (Pair<Vertex, Object> pair : faceAttribs)
            pair.v1.setFaceAttrib(cloneFace, pair.v2);

        merge(clone);
    }
    
    /**
     * Copies the given faces, edges and vertices into this model. Objects that faces reference but
     * the collections omit are still copied on demand, and each original is copied only once
     * through the identity maps. If this model is empty the copies are built directly into it and
     * no merge happens; otherwise they go into a fresh model that is merged in at the end.
     */
    public void add(Collection<Face> faces, Collection<Edge> edges, Collection<Vertex> verts) {
        // Use this model if I'm empty, no need to create a new one (and add everything to it).
        boolean thisIsEmpty = isEmpty();
        Model clone = thisIsEmpty ? this : new Model(d_attribInterp);
        
        Map<Vertex, Vertex> cloneToOrigMap;
        BiConsumer<Vertex, Vertex> vertCopied; // vert1:original -> vert2:clone
        
        // The reverse clone-to-original map is needed only to look up face attributes, so without
        // an interpolator a no-op callback and an empty map are used.
        if (d_attribInterp != null) {
            cloneToOrigMap = new IdentityHashMap<>();
            vertCopied = (orig, clone1) -> cloneToOrigMap.put(clone1, orig);
        }
        else {
            cloneToOrigMap = Collections.emptyMap();
            vertCopied = (orig, clone1) -> {};
        }
        
        Map<Vertex, Vertex> vertMap = new IdentityHashMap<>();
        Function<Vertex, Vertex> vertGet = (Vertex v) -> {
            Vertex clonedVert = clone.addVertexToRegion(v.loc, v.groups);
            vertCopied.accept(v, clonedVert);
            return clonedVert;
        };

        Map<Edge, Edge> edgeMap = new IdentityHashMap<>();
        Function<Edge, Edge> edgeGet = (Edge e) -> {
            // Endpoints go through vertMap, so edges sharing a vertex in the source share one
            // copied vertex.
            Vertex v0 = vertMap.computeIfAbsent(e.v1, vertGet);
            Vertex v1 = vertMap.computeIfAbsent(e.v2, vertGet);
            Edge clonedEdge = clone.addEdgeToRegion(e.curve, v0, v1, e.groups);
            return clonedEdge;
        };

        // Clone all the given vertices
        for (Vertex vert : verts) {
            vertMap.computeIfAbsent(vert, vertGet);
        }
        // Clone all the given edges
        for (Edge edge : edges) {
            edgeMap.computeIfAbsent(edge, edgeGet);
        }
        // Clone the faces, and the edges/verts used by them.
        for (Face face : faces) {
            List<FaceLoop> loops = new ArrayList<>(face.edgeLoops.size());
            for (FaceLoop oldLoop : face.edgeLoops) {
                FaceLoop loop = new FaceLoop(face.edgeLoops.size());
                if (oldLoop.vert != null)
                    loop.vert = vertMap.computeIfAbsent(oldLoop.vert, vertGet);
                for (EdgeUse use : oldLoop.edges) {
                    Edge edge = edgeMap.computeIfAbsent(use.edge, edgeGet);
                    loop.edges.add(new EdgeUse(edge, use.orient));
                }
                if (loop.vert != null || !loop.edges.isEmpty())
                    loops.add(loop);
            }

            int[] groups = face.groups;
            Face newFace = clone.addFaceToRegion(face.plane, loops, groups);
            // Each vertex of the new face is mapped back to its original to fetch that vertex's
            // attribute for the source face.
            if (d_attribInterp != null) {
                for (FaceLoop loop : newFace.edgeLoops) {
                    for (Vertex newVert : loop) {
                        Vertex origVert = cloneToOrigMap.get(newVert);
                        assert(origVert != null);
                        Object faceAttrib = origVert.getFaceAttrib(face);
                        if (faceAttrib != null) {
                            newVert.setFaceAttrib(newFace, faceAttrib);
                        }
                    }
                }
            }
        }

        // When the copies were built directly into this model there is nothing to merge.
        if (!thisIsEmpty)
            merge(clone);
    }

    /**
     * Removes a face and, on request, the edges and vertices it leaves unconnected. Attributes and
     * the index entry are removed before the connections are cleared; the face object keeps its
     * loops, which the cleanup then reads to find candidates. Edges and vertices are deleted only
     * when isConnected reports nothing else holding them.
     */
    public void deleteFace(Face face, boolean cleanOnEdges, boolean cleanOnVerts) {
        if (d_attribInterp != null) {
            for (FaceLoop loop : face.edgeLoops) {
                for (Vertex vert : loop)
                    vert.removeFaceAttrib(face);
            }
        }
        updateFaceSearch(face, SEARCHACTION_REMOVE);
        face.clearConnections();
        d_mainGroup.faces.remove(face);
        
        if (cleanOnEdges || cleanOnVerts) {
            for (FaceLoop loop : face.edgeLoops) {
                // A vertex loop's vertex is deleted only when cleanOnVerts is set and it is no
                // longer connected; otherwise each edge of the loop that is no longer connected is
                // deleted, passing cleanOnVerts on to its endpoints.
                if (loop.vert != null && cleanOnVerts && !loop.vert.isConnected())
                    deleteVertex(loop.vert);
                else {
                    for (EdgeUse use : loop.edges) {
                        if (!use.edge.isConnected())
                            deleteEdge(use.edge, cleanOnVerts);
                    }
                }
            }
        }
    }

    /**
     * The edge must already have no faces. Its endpoints are deleted only when cleanOnVerts is set
     * and they have nothing else connected.
     */
    public void deleteEdge(Edge edge, boolean cleanOnVerts) {
        assert(edge.faces.isEmpty());
        updateEdgeSearch(edge, SEARCHACTION_REMOVE);
        edge.clearConnections();
        d_mainGroup.edges.remove(edge);
        if (cleanOnVerts) {
            if (!edge.v1.isConnected()) {
                deleteVertex(edge.v1);
            }
            if (!edge.v2.isConnected()) {
                deleteVertex(edge.v2);
            }
        }
    }

    /**
     * The vertex must have no edges and belong to no face as a vertex loop; its attributes and
     * index entry are removed before it leaves the group.
     */
    public void deleteVertex(Vertex vert) {
        assert(vert.edges.isEmpty() && vert.face == null);
        vert.clearFaceAttribs();
        updateVertexSearch(vert, SEARCHACTION_REMOVE);
        d_mainGroup.verts.remove(vert);
    }

    /**
     * Single-loop polygon: the face, every edge and every vertex get groupId, and no attributes
     * are set.
     */
    public boolean addPolygonFace(int groupId, Plane3d plane, Point3d... points) {
        int[] groups = new int[] {groupId};
        return addPolygonFace(plane, new Point3d[][] {points},
                groups, Collections.nCopies(points.length, groups), Collections.emptyList());
    }

    /**
     * Adds a planar polygon face given as point loops. A single loop with no duplicate points that
     * is a triangle or convex is built directly, one edge per side, with edgeGroups and attrs
     * consumed in point order; edge i runs from point i to point i+1, wrapping. Everything else is
     * turned into curves and handed to addFace, which works out the interior by classification.
     * Returns false for a single loop with fewer than three distinct points, a collinear triangle,
     * or when addFace adds nothing.
     */
    public<T> boolean addPolygonFace(Plane3d plane, Point3d[][] polygon, int[] groups,
            Collection<int[]> edgeGroups, Collection<? extends T> attrs) {
        if (polygon.length == 1) {
            Point3d[] loop = polygon[0];
            // The fast path below is taken only when the same array comes back, meaning no point
            // was removed.
            Point3d[] newLoop = Util3D.deleteDupPoints(DIST_TOL, true, loop);
            if (newLoop.length < 3)
                return false;
            
            // Triangles and convex loops without duplicate points are built directly.
            if (loop == newLoop) {
                // Sets one attribute per vertex in loop order, only when an interpolator is set
                // and attributes were given; attrs must then hold at least as many items as the
                // loop has points.
                BiConsumer<Face, Supplier<Stream<Vertex>>> vertSetter = (face, verts) -> {
                    if (d_attribInterp != null && !attrs.isEmpty()) {
                        Iterator<? extends T> it = attrs.iterator();
                        verts.get().forEach((Vertex v) -> v.setFaceAttrib(face, it.next()));
                    }
                };

                if (newLoop.length == 3) {
                    // Reject collinear points.
                    Vector3d vec = Util3D.vector(newLoop[0], newLoop[1]);
                    // Squared distance of the third point from the line through the first two.
                    // Example: (0,0,0), (1,0,0), (2,0,0) give 0, which does not exceed
                    // DIST_TOL_SQ, so the triangle is rejected.
                    double distSq = Inter3D.distSqToNearestPtOnLine(newLoop[0], vec, newLoop[2]);
                    if (distSq <= DIST_TOL_SQ)
                        return false;

                    Model model = new Model(d_attribInterp);

                    Vertex v0 = model.addVertexToRegion(newLoop[0], groups);
                    Vertex v1 = model.addVertexToRegion(newLoop[1], groups);
                    Vertex v2 = model.addVertexToRegion(newLoop[2], groups);
                    
                    Iterator<int[]> it = edgeGroups.iterator();
                    Edge edge01 = model.addEdgeToRegion(new LineSeg3D(newLoop[0], newLoop[1]), v0, v1, it.next());
                    Edge edge12 = model.addEdgeToRegion(new LineSeg3D(newLoop[1], newLoop[2]), v1, v2, it.next());
                    Edge edge20 = model.addEdgeToRegion(new LineSeg3D(newLoop[2], newLoop[0]), v2, v0, it.next());
                    
                    EdgeUse use0 = new EdgeUse(edge01, true);
                    EdgeUse use1 = new EdgeUse(edge12, true);
                    EdgeUse use2 = new EdgeUse(edge20, true);
                    
                    Face face = model.addFaceToRegion(plane, toLoops(use0, use1, use2), false, groups);
                    vertSetter.accept(face, () -> Stream.of(v0, v1, v2));

                    // Merging the finished scratch model splits it against existing geometry.
                    merge(model);
                    
                    return true;
                }
                else if (Util3D.isConvex(DIST_TOL, newLoop)) {
                    Model model = new Model(d_attribInterp);
                    
                    Vertex[] verts = new Vertex[newLoop.length];
                    for (int i = 0; i < newLoop.length; ++i) {
                        Vertex v = model.addVertexToRegion(newLoop[i], groups);
                        verts[i] = v;
                    }

                    List<EdgeUse> uses = new ArrayList<>(newLoop.length);
                    Iterator<int[]> it = edgeGroups.iterator();
                    for (int i = 0; i < newLoop.length; ++i) {
                        // j wraps to 0 on the last side, closing the loop.
                        int j = (i + 1) % newLoop.length;
                        Edge edge = model.addEdgeToRegion(new LineSeg3D(newLoop[i], newLoop[j]),
                                verts[i], verts[j], it.next());
                        uses.add(new EdgeUse(edge, true));
                    }
                    
                    Face face = model.addFaceToRegion(plane, toLoops(uses), false, groups);
                    vertSetter.accept(face, () -> Stream.of(verts));
                    
                    merge(model);
                    
                    return true;
                }
            }
        }

        // Multi-loop polygons, loops that lost points and non-convex loops all come here; each
        // loop's points become connected curves.
        List<IParametric3D> edges = new ArrayList<>();
        for (Point3d[] inputLoop : polygon)
            edges.addAll(NmtUtil.toCurves(inputLoop));

        return addFace(plane, edges, groups, edgeGroups, attrs);
    }
    
    public boolean addFace(int groupId, Plane3d plane, Collection<? extends IParametric3D> edges) {
        return addFace(plane, edges, groupId);
    }
    
    public boolean addFace(Plane3d plane, Collection<? extends IParametric3D> edges, int... groups) {
        return addFace(plane, edges, groups, Collections.nCopies(edges.size(), groups), Collections.emptyList());
    }

    /**
     * Adds the region bounded by arbitrary edges in a plane. A padded rectangle enclosing all
     * edges is built in a scratch model under a group id the input does not use, the edges are
     * merged in so they cut the rectangle into faces, and the faces are classified by how many
     * edges separate them from the rectangle's outer region. Faces at an odd count lie inside the
     * input and are the only ones copied into this model. Returns false when the edges span
     * nothing along one plane direction, when the outer region is not found, or when no inside
     * face results.
     */
    public<T> boolean addFace(Plane3d plane, Collection<? extends IParametric3D> edges,
            int[] groups, Collection<int[]> edgeGroups, Collection<? extends T> interpInfo) {
        // Use a temporary group for now, update at the end.
        assert(edgeGroups.size() == 0 || edgeGroups.size() == edges.size());

        // Bounds are taken in plane-local coordinates, where the plane is the local xy plane, and
        // only from curve endpoints.
        Matrix4d worldToPlane = Util.getWorldToLocalXform(plane);
        
        AABox fBox = new AABox();
        for (IParametric3D edge : edges) {
            Point3d p0 = Util3D.xform(worldToPlane, edge.get(0.0));
            Point3d p1 = Util3D.xform(worldToPlane, edge.get(1.0));
            fBox.add(p0);
            fBox.add(p1);
        }
        
        // A zero extent along local x or y, for example all endpoints on one line, can not enclose
        // any area.
        if (fBox.getMinX() >= fBox.getMaxX() || fBox.getMinY() >= fBox.getMaxY())
            return false;
        
        double deltaX = fBox.getMaxX() - fBox.getMinX();
        double deltaY = fBox.getMaxY() - fBox.getMinY();
        // Pads each side by half the extent, but at least 10 * DIST_TOL. Example: a box from (0,0)
        // to (4,2) gets padX 2 and padY 1 and becomes (-2,-1) to (6,3), so the input never reaches
        // the rectangle.
        double padY = Math.max(deltaY * 0.5, DIST_TOL * 10.0);
        double padX = Math.max(deltaX * 0.5, DIST_TOL * 10.0);
        
        fBox.set(new Point3d(fBox.getMinX() - padX, fBox.getMinY() - padY, 0.0),
                new Point3d(fBox.getMaxX() + padX, fBox.getMaxY() + padY, 0.0));

        Matrix4d xform = Util.getLocalToWorldXform(plane);
        Point3d[] pts = new Point3d[] {
            Util3D.xformEq(xform, new Point3d(fBox.getMinX(), fBox.getMinY(), 0.0)),
            Util3D.xformEq(xform, new Point3d(fBox.getMaxX(), fBox.getMinY(), 0.0)),
            Util3D.xformEq(xform, new Point3d(fBox.getMaxX(), fBox.getMaxY(), 0.0)),
            Util3D.xformEq(xform, new Point3d(fBox.getMinX(), fBox.getMaxY(), 0.0))
        };

        // Starting at 0, minId is raised past values found in groups and in the edge group arrays,
        // rechecking all of them after each raise, so the rectangle's pieces can be told apart from
        // the input later.
        int minId = 0;
        // Searches for the smallest id found neither in groups nor in any edge group array;
        // raising it for one array can land on an id in groups or an earlier array, hence the
        // recheck. Example: groups {0,1}, edge groups [{2}]: 0 and 1 are in groups, giving 2; the
        // edge array holds 2, giving 3 and another pass; 3 is found nowhere, so the id is 3.
        while (true) {
            if (NmtUtil.findGroup(groups, minId)) {
                ++minId;
                continue;
            }
            
            final int checkedId = minId;
            Iterator<int[]> edgeGroupsIt = edgeGroups.iterator();
            while (edgeGroupsIt.hasNext()) {
                int[] vertGroups = edgeGroupsIt.next();
                while (NmtUtil.findGroup(vertGroups, minId))
                    ++minId;
            }
            if (minId == checkedId)
                break;
        }

        // Rectangle pieces carry only this id, which identifies them after the input edges are
        // merged in.
        final int INSERT_GROUP_ID = minId;
        
        Model insertModel = new Model(d_attribInterp);
        Vertex[] vertices = new Vertex[pts.length];
        for (int i = 0; i < pts.length; ++i)
            vertices[i] = insertModel.addVertexToRegion(pts[i], INSERT_GROUP_ID);
        
        List<EdgeUse> uses = new ArrayList<>(pts.length);
        for (int i = 0; i < pts.length; ++i) {
            Vertex v0 = vertices[i];
            Vertex v1 = vertices[(i + 1) % vertices.length];
            Edge edge = insertModel.addEdgeToRegion(new LineSeg3D(v0.loc, v1.loc), v0, v1, INSERT_GROUP_ID);
            uses.add(new EdgeUse(edge, true));
        }
        
        // The rectangle becomes the single face of the scratch model; the input edges merged in
        // next cut it wherever they close off a region.
        insertModel.addFaceToRegion(plane, toLoops(uses), INSERT_GROUP_ID);
        
        // Add the input edges
        insertModel.addEdges(edges, edgeGroups);
        
        Face insertFace = null;
        // An edge carrying only the temporary id is a rectangle edge, since the input never
        // reaches the padded rectangle, and the face beside it is the outer region.
        for (Edge edge : insertModel.getEdges()) {
            if (edge.groups.length != 1 || edge.groups[0] != INSERT_GROUP_ID)
                continue;
            if (edge.faces.isEmpty())
                continue;
            assert(edge.faces.size() == 1);
            insertFace = edge.faces.get(0);
            break;
        }
        if (insertFace == null)
            return false;
        
        // Faces reached by crossing an odd number of edges from the outer region lie inside the
        // input loops; a hole inside a loop sits at an even count and is left out.
        Map<Face, Integer> classifies = classifyFaces(insertModel, insertFace);
        List<Entry<Face, Integer>> odds = classifies.entrySet().stream()
                .filter((Entry<Face, Integer> x) -> x.getValue() % 2 != 0)
                .collect(Collectors.toList());

        // Attributes are given per input curve and tied to the curve's start point; each vertex of
        // an inside face takes the nearest one within DIST_TOL. Vertices with none nearby, such as
        // points where input edges cross, get attributes from the face's interpolation info after
        // the direct ones are set.
        if (d_attribInterp != null && !interpInfo.isEmpty()) {
            RTree<Pair<Point3d, Object>> attribMap = new RTree<>();
            Iterator<? extends T> attribIt = interpInfo.iterator();
            for (IParametric3D curve : edges) {
                Point3d loc = curve.get(0.0);
                attribMap.insert(new AABox(loc, loc), new Pair<>(loc, attribIt.next()));
            }

            Iterator<Face> it = theUtil.map(odds, Entry::getKey).iterator();
            while (it.hasNext()) {
                Face oddFace = it.next();
                List<Vertex> missing = new ArrayList<>();
                for (FaceLoop loop : oddFace.edgeLoops) {
                    for (Vertex vert : loop.getVerts()) {
                        List<Pair<Point3d, Object>> nearby = new ArrayList<>();
                        attribMap.find(new BoundingSphere(vert.loc, DIST_TOL), (p, c) -> nearby.add(p));
                        if (nearby.isEmpty()) {
                            missing.add(vert);
                            continue;
                        }
                        Pair<Point3d, Object> closest = nearby.stream().min((a, b) ->
                                Double.compare(a.v1.distanceSquared(vert.loc), b.v1.distanceSquared(vert.loc))).get();
                        vert.setFaceAttrib(oddFace, closest.v2);
                    }
                }

                if (!missing.isEmpty()) {
                    Face.IFaceAttribInterp faceInterpInfo = oddFace.getInterpInfo();
                    for (Vertex vert : missing) {
                        Object faceAttr = faceInterpInfo.getNewAttributes(d_attribInterp, vert.loc);
                        vert.setFaceAttrib(oddFace, faceAttr);
                    }
                }
            }
        }

        // Each inside face is copied into this model with its own groups replaced by groups, while
        // its edges and vertices keep their groups minus the temporary id. Faces are copied and
        // merged one at a time, so neighbouring inside faces end up sharing their edges.
        final int[] newFaceGroups = groups;
        odds.stream().map(Entry::getKey).forEach((Face face) -> {
            addFace(face, (AModelObj obj) -> {
                if (obj == face) return newFaceGroups;
                return NmtUtil.removeGroupId(obj.groups, INSERT_GROUP_ID);
            });
        });

        return !odds.isEmpty();
    }

    /**
     * Labels every face reachable from face with its level, the fewest shared edges crossed on a
     * path from face. stack0 holds the current level and stack1 the next; when stack0 runs out
     * they swap and the level rises. A face pushed twice is labelled on its first pop and skipped
     * afterwards. Example: outer region 0, a square inside it 1, a hole in the square 2.
     */
    private static Map<Face, Integer> classifyFaces(Model model, Face face) {
        Map<Face, Integer> classifies = new LinkedIdentityHashMap<>();
        Stack<Face> stack0 = new Stack<>();
        Stack<Face> stack1 = new Stack<>();
        stack0.push(face);
        int nC = 0;
        while (!stack0.isEmpty()) {
            Face next = stack0.pop();
            if (!classifies.containsKey(next)) {
                classifies.put(next, nC);
                for (FaceLoop loop : next.edgeLoops) {
                    for (EdgeUse use : loop.edges) {
                        for (Face neighbor : use.edge.faces)
                            if (neighbor != next && !classifies.containsKey(neighbor))
                                stack1.push(neighbor);
                    }
                }
            }
            // Level nC ends only when its stack is empty, so every face of one level is labelled
            // before any face of the next.
            if (stack0.isEmpty()) {
                ++nC;
                Stack<Face> swap = stack0;
                stack0 = stack1;
                stack1 = swap;
            }
        }
        return classifies;
    }

    /**
     * Tries midpoints between the start of one curve and the middle of another, pairing every
     * curve with every curve including itself, and returns the first point that classifies INSIDE
     * the loop, or null.
     */
    private static Point3d findPointInLoop(Plane3d plane, List<IParametric3D> edges) {
        for (IParametric3D curve0 : edges) {
            Point3d pt0 = curve0.get(0.0);
            for (IParametric3D curve1 : edges) {
                Point3d pt1 = curve1.get(0.5);
                Point3d pt = Util3D.getMidPoint(pt0, pt1);
                if (testPointInLoop(edges, plane, pt) == FaceClassify.INSIDE)
                    return pt;
            }
        }
        return null;
    }

    /**
     * Same search as findPointInFace, but with the edge order shuffled by random, so different
     * random states can yield different points.
     */
    public Point3d findRandomPointInFace(Face face, Random random) {
        List<EdgeUse> randomEdges = face.getEdges(true);
        Collections.shuffle(randomEdges, random);
        return findPointInFace(face, randomEdges);
    }
    
    /**
     * Tries the midpoint between the start of edge i and the middle of edge j for each ordered
     * pair with i != j, returning the first that lies in the face's plane within DIST_TOL and
     * classifies INSIDE. Returns null when no pair works, as for a face with a single edge.
     */
    private Point3d findPointInFace(Face f, List<EdgeUse> edges) {
        for (int i = 0; i < edges.size(); ++i) {
            int ix0 = i;
            IParametric3D curve0 = edges.get(ix0).edge.curve;
            Point3d pt0 = curve0.get(0.0);
            for (int j = 0; j < edges.size(); ++j) {
                if (i == j) continue;
                int ix1 = j;
                IParametric3D curve2 = edges.get(ix1).edge.curve;
                Point3d pt2 = curve2.get(0.5);
                Point3d pt1 = Util3D.getMidPoint(pt0, pt2);
                // Coinciding points mean a degenerate pair, for example edge i's start equal to
                // edge j's middle.
                if (compare(pt1, pt0) || compare(pt1, pt2))
                    continue;
                Point3d pt = f.plane.projectOntoPlane(pt1);
                if (!compare(pt, pt1))
                    continue;
                if (testPointOnFace(f, pt) == FaceClassify.INSIDE)
                    return pt;
            }
        }
        return null;
    }

    public Point3d findPointInFace(Face f) {
        return findPointInFace(f, f.getEdges());
    }

    /**
     * Adds the ids to the object, then places it in the owning group's collection for its kind.
     */
    private void addToGroups(AModelObj o, int... groupIds) {
        o.addGroups(groupIds);
        d_mainGroup.add(o);
    }

    public Group getGroup(int groupId) {
        return getGroup(groupId,
            true, // includeFaces
            true, // includeEdges
            true  // includeVerts
        );
    }

    /**
     * Returns a new Group holding this model's matching objects in ArrayLists; the objects
     * themselves are shared, and later changes to the model do not update the returned lists.
     */
    public Group getGroup(int groupId, boolean includeFaces, boolean includeEdges, boolean includeVerts) {
        Group g = new Group(groupId, ArrayList.class);

        if (includeFaces) {
            for (Face face : d_mainGroup.faces) {
                if (face.partOfGroup(groupId))
                    g.faces.add(face);
            }
        }

        if (includeEdges) {
            for (Edge edge : d_mainGroup.edges) {
                if (edge.partOfGroup(groupId))
                    g.edges.add(edge);
            }
        }

        if (includeVerts) {
            for (Vertex vert : d_mainGroup.verts) {
                if (vert.partOfGroup(groupId))
                    g.verts.add(vert);
            }
        }

        return g;
    }

    public Collection<Face> getFaces(int groupId) {
        return getComponents(d_mainGroup.faces, groupId);
    }

    public Collection<Face> getFaces(Predicate<Face> predicate) {
        return getComponents(d_mainGroup.faces, predicate);
    }

    public Collection<Edge> getEdges(int groupId) {
        return getComponents(d_mainGroup.edges, groupId);
    }
    
    public Collection<Edge> getEdges(Predicate<Edge> predicate) {
        return getComponents(d_mainGroup.edges, predicate);
    }

    public Collection<Vertex> getVerts(int groupId) {
        return getComponents(d_mainGroup.verts, groupId);
    }
    
    public Collection<Vertex> getVerts(Predicate<Vertex> predicate) {
        return getComponents(d_mainGroup.verts, predicate);
    }

    private static<T extends AModelObj> Collection<T> getComponents(Collection<T> objs, int groupId) {
        return getComponents(objs, (T t) -> t.partOfGroup(groupId));
    }

    /**
     * Filters the live collection through theUtil.filter.
     */
    private static<T> Collection<T> getComponents(Collection<T> objs, Predicate<T> test) {
        return theUtil.filter(objs, test);
    }

    /**
     * Splits edge at several parameters of the original curve, given in increasing order. After
     * each split the remainder is a new edge whose curve covers the rest, so each t is rescaled
     * with u = (t - minT) / (1 - minT), which assumes trim maps the kept span linearly onto 0..1.
     * Example: cuts at 1/3 and 2/3 give u = 1/3, then (2/3 - 1/3) / (2/3) = 0.5. edge keeps the
     * first piece; the returned array holds the later pieces in order.
     */
    private Edge[] addVerticesToEdge(Edge edge, double[] tVals, Vertex[] verts) {
        assert(tVals.length == verts.length);

        Edge[] newEdges = new Edge[verts.length];
        
        double minT = 0.0;
        Edge thisEdge = edge;
        for (int i = 0; i < tVals.length; ++i) {
            double t = tVals[i];
            double u = (t - minT) / (1.0 - minT);
            newEdges[i] = addVertexToEdge(thisEdge, u, verts[i]);
            thisEdge = newEdges[i];
            minT = t;
        }
        
        return newEdges;
    }

    /**
     * Splits edge at t: edge keeps the part from 0 to t and now ends at vert, and a new edge runs
     * from vert to the old end with the same groups and faces. Every face loop using edge gets the
     * new edge inserted next to it in traversal order, missing face attributes for vert are
     * interpolated when an interpolator is set, and internal-edge status carries over. Returns the
     * new edge.
     */
    private Edge addVertexToEdge(Edge edge, double t, Vertex vert) {
        Vertex origEndVert = edge.v2;
        IParametric3D a = edge.curve.trim(0.0, t);
        IParametric3D b = edge.curve.trim(t, 1.0);

        edge.curve = a;
        edge.v2 = vert;
        // The old end vertex no longer touches edge; it stays the end of the new piece.
        origEndVert.edges.remove(edge);
        vert.addEdge(edge);
        // The shortened curve has new bounds, so the index entry is refreshed.
        updateEdgeSearch(edge, SEARCHACTION_UPDATE);

        Edge newEdge = addEdgeToRegion(b, vert, origEndVert, edge.groups);
        newEdge.faces.addAll(edge.faces);
        vert.addEdge(newEdge);

        for (Face face : edge.faces) {
            // Starts true when there is no interpolator, so the attribute step is skipped;
            // otherwise the attribute is computed at most once per face.
            boolean addedFaceAttr = d_attribInterp == null;
            boolean isInternalEdge = face.isInternalEdge(edge);

            for (FaceLoop loop : face.edgeLoops) {
                ListIterator<EdgeUse> it = loop.edges.listIterator();
                while (it.hasNext()) {
                    EdgeUse use = it.next();
                    if (use.edge != edge)
                        continue;
                    EdgeUse newUse = new EdgeUse(newEdge, use.orient);
                    // Order matters: a forward use runs from v1 to the old v2, so the new piece
                    // follows it; a reversed use runs from the old v2 towards v1, so the new
                    // piece, also reversed, comes first, and set followed by add places the
                    // original use after it.
                    if (!use.orient) {
                        it.set(newUse);
                        it.add(use);
                    }
                    else
                        it.add(newUse);
                    
                    // Interpolated on the first use found in the face, and only when vert has no
                    // attribute for that face yet.
                    if (!addedFaceAttr && vert.getFaceAttrib(face) == null) {
                        Object interpAttr = face.getInterpInfo().getNewAttributes(d_attribInterp, vert.loc);
                        vert.setFaceAttrib(face, interpAttr);
                        addedFaceAttr = true;
                    }
                }
            }

            // Both halves of an internal edge stay internal.
            if (isInternalEdge)
                face.addInternalEdge(newEdge);
            if (!face.isValid(this))
                LOGGER.log(Level.WARNING, "0a Invalid face orient");
        }

        validateVertLoops();

        return newEdge;
    }
    
    public boolean removeVertexFromEdges(Vertex vert) {
        return removeVerticesFromEdges(Collections.singleton(vert));
    }
    
    /**
     * Removes vertices that only join two edges, replacing each run of such edges by one straight
     * segment between the kept ends. A vertex qualifies when it has exactly two distinct edges
     * bordering the same set of faces. Face loops through removed vertices are rebuilt, chains of
     * edges without faces are joined separately, and anything still used by a face afterwards is
     * kept. Returns false only for an empty argument.
     */
    public boolean removeVerticesFromEdges(Collection<Vertex> vertPtrs) {
        if (vertPtrs.isEmpty())
            return false;
        
        Set<Face> modifiedFaces = new LinkedIdentityHashSet<>();
        Set<Vertex> removedVerts = new IdentityHashSet<>();
        Set<Edge> removedEdges = new LinkedIdentityHashSet<>();
        Set<Vertex> idealVerts = new LinkedIdentityHashSet<>();

        // Valid only for a vertex with exactly two edges: returns the one that is not e.
        BiFunction<Edge, Vertex, Edge> getOtherEdge = (Edge e, Vertex commonVert) ->
                (e == commonVert.edges.get(0)) ? commonVert.edges.get(1) : commonVert.edges.get(0);

        // Joined segments are cached by unordered endpoint pair, so a chain reached from two faces
        // or from both ends gets a single new edge.
        Map<UnorderedPair<Vertex, Vertex>, Edge> addedEdges = new HashMap<>();

        // Returns first unchanged when it already joins p0 and p1; otherwise walks the chain from
        // first through degree-two vertices to the far end, collecting every group id on the way,
        // and creates one straight edge carrying the union of those ids.
        TriFunction<Edge, Vertex, Vertex, Edge> joinEdges = (Edge first, Vertex p0, Vertex p1) -> {
            if (first.otherVert(p0) == p1)
                return first;
            return addedEdges.computeIfAbsent(new UnorderedPair<>(p0, p1), (UnorderedPair<Vertex, Vertex> pair) -> {
                Set<Integer> groupIds = new LinkedHashSet<>();
                Edge thisEdge = first;
                Vertex nextVert = thisEdge.otherVert(pair.v1);
                while (nextVert != pair.v2) {
                    for (int id : thisEdge.groups)
                        groupIds.add(id);
                    thisEdge = getOtherEdge.apply(thisEdge, nextVert);
                    nextVert = thisEdge.otherVert(nextVert);
                }
                for (int id : thisEdge.groups)
                    groupIds.add(id);

                int[] newEdgeGroups = theUtil.toIntArray(groupIds);
                Edge edge = addEdgeToRegion(new LineSeg3D(pair.v1.loc, pair.v2.loc), pair.v1, pair.v2, newEdgeGroups);
                return edge;
            });
        };

        for (Vertex vert : vertPtrs) {
            // Example: a vertex in the middle of a square's side, splitting it into two edges that
            // both border only the square, qualifies; a corner where a third edge meets does not.
            if (vert.edges.size() != 2)
                continue;
            Edge e0 = vert.edges.get(0);
            Edge e1 = vert.edges.get(1);
            if (e0 == e1) continue;
            if (!theUtil.setsEqual(e0.faces, e1.faces))
                continue;
            // Vertices on chains with no faces are joined below, since no face loop will trigger
            // their joining.
            if (e0.faces.isEmpty())
                idealVerts.add(vert);
            removedVerts.add(vert);
            modifiedFaces.addAll(e0.faces);
            removedEdges.add(e0);
            removedEdges.add(e1);
        }
        
        // For each unvisited chain vertex, walk one way until reaching a vertex that is not
        // removable, or the start again; that end is currentVert. Then walk the other way from
        // there, marking vertices visited, to find the far end lastVert. A ring made only of
        // removable vertices ends with currentVert equal to lastVert and gets no new edge.
        if (!idealVerts.isEmpty()) {
            Set<Vertex> visitedVerts = new IdentityHashSet<>();
            for (Vertex vert : idealVerts) {
                if (!visitedVerts.add(vert)) continue;

                Vertex firstVert = vert;
                Vertex currentVert = firstVert;
                Edge endEdge = currentVert.edges.get(0);
                do {
                    endEdge = getOtherEdge.apply(endEdge, currentVert);
                    currentVert = endEdge.otherVert(currentVert);
                } while (idealVerts.contains(currentVert) && currentVert != firstVert);
                
                Vertex lastVert = endEdge.otherVert(currentVert);
                Edge thisEdge = endEdge;
                
                while (lastVert != currentVert && idealVerts.contains(lastVert)) {
                    visitedVerts.add(lastVert);
                    thisEdge = getOtherEdge.apply(thisEdge, lastVert);
                    lastVert = thisEdge.otherVert(lastVert);
                }

                if (currentVert != lastVert)
                    joinEdges.apply(endEdge, currentVert, lastVert);
            }
        }
        
        // Rebuilds each edge loop of a modified face that passes through a removed vertex.
        // openEdgeIx is the first use whose start vertex is kept; the scan stops once both that
        // index and a removed start vertex are known.
        for (Face face : modifiedFaces) {
            boolean changed = false;
            for (int li = 0; li < face.edgeLoops.size(); ++li) {
                FaceLoop loop = face.edgeLoops.get(li);
                if (loop.vert != null)
                    continue;
                
                boolean badVert = false;
                int openEdgeIx = -1;
                for (int ei = 0; ei < loop.edges.size(); ++ei) {
                    if (openEdgeIx != -1 && badVert)
                        break;
                    if (removedVerts.contains(loop.edges.get(ei).v1()))
                        badVert = true;
                    else if (openEdgeIx == -1)
                        openEdgeIx = ei;
                }
                
                if (!badVert)
                    continue;
                
                assert(openEdgeIx != -1);
                // A loop whose every start vertex is removed has no kept anchor and is left
                // unchanged.
                if (openEdgeIx == -1) continue;

                ArrayList<EdgeUse> uses = new ArrayList<>();
                // Replaces the uses from startIx through endIx, wrapping, by one use: a single use
                // is kept as is, otherwise a joined edge from the run's start vertex to its end
                // vertex is used, oriented forward when that edge starts at v0. A run that starts
                // and ends at the same vertex adds nothing.
                BiConsumer<Integer, Integer> addSegment = (Integer startIx, Integer endIx) -> {
                    EdgeUse startUse = loop.edges.get(startIx);
                    if (startIx.equals(endIx)) {
                        uses.add(startUse);
                    }
                    else {
                        EdgeUse endUse = loop.edges.get(endIx);
                        Vertex v0 = startUse.v1();
                        Vertex v1 = endUse.v2();
                        if (v0 == v1) return;
                        Edge edge = joinEdges.apply(startUse.edge, v0, v1);
                        boolean orient = v0 == edge.v1;
                        uses.add(new EdgeUse(edge, orient));
                    }
                };

                // A run ends at each use whose end vertex is kept. Example: uses A (v0 to v1), B
                // (v1 to v2), C (v2 to v0) with v1 removed: openEdgeIx is 0, A ends at v1 so the
                // run continues, B ends at v2 giving one joined use from v0 to v2, and C forms its
                // own run, so the new loop is [v0 to v2, C].
                int startIx = openEdgeIx;
                for (int ei = 0; ei < loop.edges.size(); ++ei) {
                    int testIx = (ei + openEdgeIx) % loop.edges.size();
                    if (!removedVerts.contains(loop.edges.get(testIx).v2())) {
                        addSegment.accept(startIx, testIx);
                        startIx = (testIx + 1) % loop.edges.size();
                    }
                }

                FaceLoop newLoop = new FaceLoop(uses);
                // The new loop takes the old one's index, so an outer loop stays at index 0.
                face.edgeLoops.set(li, newLoop);
                newLoop.addFace(face);
                changed = true;
            }
            
            if (changed) {
                face.buildConnections();
                face.recalcInternalEdges();
                if (!face.isValid(this))
                    LOGGER.log(Level.WARNING, "0x29384f Invalid face");
            }
        }

        // Anything still referenced by any face loop after the rewrite survives, even if it was
        // marked for removal.
        for (Face f : getFaces()) {
            for (FaceLoop loop : f.edgeLoops) {
                if (loop.vert != null)
                    removedVerts.remove(loop.vert);
                else {
                    for (EdgeUse use : loop.edges) {
                        removedEdges.remove(use.edge);
                        removedVerts.remove(use.v1());
                        removedVerts.remove(use.v2());
                    }
                }
            }
        }

        // deleteEdge requires an edge without faces, so the stale face list is cleared first.
        for (Edge edge : removedEdges) {
            edge.faces.clear();
            deleteEdge(edge, false);
        }
        
        for (Vertex vert : removedVerts)
            deleteVertex(vert);

        validateVertLoops();

        return true;
    }

    /**
     * Places vert inside face as an isolated vertex loop, with an interpolated attribute when an
     * interpolator is set and vert has none for the face.
     */
    private void addVertexToFace(Face face, Vertex vert) {
        assert(vert != null);
        FaceLoop loop = new FaceLoop();
        loop.vert = vert;
        vert.face = face;
        face.edgeLoops.add(loop);
        if (d_attribInterp != null && vert.getFaceAttrib(face) == null) {
            Object interpAttr = face.getInterpInfo().getNewAttributes(d_attribInterp, vert.loc);
            vert.setFaceAttrib(face, interpAttr);
        }
        if (!face.isValid(this))
            LOGGER.log(Level.WARNING, "0x3ff3a invalid face");
        validateVertLoops();
    }
    
    /**
     * Reverses addVertexToFace for a vertex with no edges: its vertex loop is taken out of the
     * face and the vertex is deleted from the model.
     */
    public void removeVertexFromFace(Vertex vert) {
        assert(vert.edges.isEmpty() && vert.face != null);

        for (int i = 0; i < vert.face.edgeLoops.size(); ++i) {
            if (vert.face.edgeLoops.get(i).vert == vert) {
                vert.face.edgeLoops.remove(i);
                break;
            }
        }
        
        if (!vert.face.isValid(this))
            LOGGER.log(Level.WARNING, "0x3ff3a invalid face");

        vert.face = null;
        deleteVertex(vert);
        validateVertLoops();
    }

    /**
     * Creates a vertex at loc with the ids and adds it to the group and the index; no snapping to
     * existing vertices happens here.
     */
    private Vertex addVertexToRegion(Point3d loc, int... groupIds) {
        Vertex v = new Vertex(loc);
        addToGroups(v, groupIds);
        updateVertexSearch(v, SEARCHACTION_ADD);
        return v;
    }

    private boolean validateVertLoops() {
        return true;
    }

    /**
     * Inserts edge into face, whose loops already hold its endpoints, at the positions from
     * findInsertPos. Cases: both ends isolated vertices, one end isolated, ends on two different
     * edge loops (loops joined), or both ends on the same loop (face split). Returns the new face
     * only in the split case, otherwise null.
     */
    private Face addEdgeToFace(Face face, Edge edge, FaceEdgeInsert ins0, FaceEdgeInsert ins1) {
        edge.addFace(face);

        FaceLoop loop0 = ins0.loop;
        int pos0 = ins0.edgeIx;

        FaceLoop loop1 = ins1.loop;
        int pos1 = ins1.edgeIx;

        Face newFace = null;
        
        // One or both vertices have no edges connected.
        if (loop0.vert != null && loop1.vert != null) {
            // Two vertex loops become one loop going along the edge and back, and the edge is
            // internal to the face.
            loop0.removeFace(face);
            loop1.removeFace(face);
            face.edgeLoops.remove(loop0);
            face.edgeLoops.remove(loop1);
            FaceLoop loop = new FaceLoop();
            loop.edges.add(new EdgeUse(edge, true));
            loop.edges.add(new EdgeUse(edge, false));
            face.edgeLoops.add(loop);
            face.addInternalEdge(edge);
            validateVertLoops();
            if (!face.isValid(this))
                LOGGER.log(Level.WARNING, "0 Invalid face orient");
        }
        else if (loop0.vert != null) {
            // p0 was isolated: a spur is inserted into p1's loop at its position, arriving at p1,
            // running back to p0 and returning, so the loop stays closed.
            loop0.removeFace(face);
            face.edgeLoops.remove(loop0);
            ListIterator<EdgeUse> it1 = loop1.edges.listIterator(pos1);
            it1.add(new EdgeUse(edge, false));
            it1.add(new EdgeUse(edge, true));
            face.addInternalEdge(edge);
            validateVertLoops();
            if (!face.isValid(this))
                LOGGER.log(Level.WARNING, "4 Invalid face orient");
        }
        else if (loop1.vert != null) {
            loop1.removeFace(face);
            face.edgeLoops.remove(loop1);
            ListIterator<EdgeUse> it0 = loop0.edges.listIterator(pos0);
            it0.add(new EdgeUse(edge, true));
            it0.add(new EdgeUse(edge, false));
            face.addInternalEdge(edge);
            validateVertLoops();
            if (!face.isValid(this))
                LOGGER.log(Level.WARNING, "5 Invalid face orient");
        }
        else if (loop0 != loop1) {
            // Joins two loops: at pos0 in loop0 the path goes out along the edge, around all of
            // loop1 from pos1 with wrapping, and back along the edge. The edge borders the face on
            // both sides, so it is internal.
            ListIterator<EdgeUse> it0 = loop0.edges.listIterator(pos0);
            ListIterator<EdgeUse> it1;
            if (pos1 == loop1.edges.size())
                it1 = loop1.edges.listIterator();
            else
                it1 = loop1.edges.listIterator(pos1);
            it0.add(new EdgeUse(edge, true));
            for (int i = 0; i < loop1.edges.size(); ++i) {
                it0.add(it1.next());
                if (!it1.hasNext())
                    it1 = loop1.edges.listIterator();
            }
            it0.add(new EdgeUse(edge, false));
            
            // If loop1 was the outer loop at index 0, removing loop0 leaves loop1 there and set
            // replaces it, so the joined loop becomes the outer loop; otherwise loop1 simply
            // disappears.
            if (loop1 == face.outerLoop()) {
                face.edgeLoops.remove(loop0);
                face.edgeLoops.set(0, loop0); // Outer loop is always at index 0
            }
            else
                face.edgeLoops.remove(loop1);
            
            face.addInternalEdge(edge);
            validateVertLoops();
            if (!face.isValid(this))
                LOGGER.log(Level.WARNING, "1 Invalid face orient");
        }
        else {
            // Splits one loop in two: loop0Edges takes the edge forward then the uses from pos1 up
            // to pos0, loop1Edges the edge reversed then the uses from pos0 up to pos1. loop0Edges
            // stays with face and loop1Edges becomes a new face.
            face.clearConnections();
            
            FaceLoop loop = loop0;

            boolean isOuterLoop = loop == face.outerLoop();

            // A position equal to the size means after the last use; as 0 it matches the wrapped
            // iterator's nextIndex.
            if (pos1 == loop.edges.size())
                pos1 = 0;
            if (pos0 == loop.edges.size())
                pos0 = 0;

            ListIterator<EdgeUse> it0 = loop.edges.listIterator(pos1);
            List<EdgeUse> loop0Edges = new ArrayList<>();
            loop0Edges.add(new EdgeUse(edge, true));
            while (it0.nextIndex() != pos0) {
                loop0Edges.add(it0.next());
                if (!it0.hasNext())
                    it0 = loop.edges.listIterator();
            }

            ListIterator<EdgeUse> it1 = loop.edges.listIterator(pos0);
            List<EdgeUse> loop1Edges = new ArrayList<>();
            loop1Edges.add(new EdgeUse(edge, false));
            while (it1.nextIndex() != pos1) {
                loop1Edges.add(it1.next());
                if (!it1.hasNext())
                    it1 = loop.edges.listIterator();
            }
            
            // For a split hole loop the halves swap unless getFaceOrient reports 2 for loop0Edges,
            // which decides which half stays on the existing face.
            if (!isOuterLoop && NmtUtil.getFaceOrient(loop0Edges, face.plane) != 2) {
                List<EdgeUse> swap = loop0Edges;
                loop0Edges = loop1Edges;
                loop1Edges = swap;
            }

            loop0 = new FaceLoop(loop0Edges.size());
            loop0.edges.addAll(loop0Edges);
            face.edgeLoops.remove(loop);
            if (isOuterLoop)
                face.edgeLoops.add(0, loop0);
            else
                face.edgeLoops.add(loop0);

            loop1 = new FaceLoop(loop1Edges.size());
            loop1.edges.addAll(loop1Edges);

            // The new face copies plane and groups and, when cached, shares the interpolation
            // info.
            newFace = addFaceToRegion(face.plane, Collections.singletonList(loop1), true, face.groups);
            if (face.isInterpInfoCached())
                newFace.setInterpInfo(face.getInterpInfo());

            // Try assigning other loops to the other face if they land inside it
            FaceLoop[] loops = face.edgeLoops.toArray(new FaceLoop[face.edgeLoops.size()]);
            // Holes and vertex loops of face that lie inside the new face move to it; each is
            // tested by one representative vertex.
            List<FaceLoop> loopsToSwap = new ArrayList<>(loops.length);
            for (FaceLoop potentialLoop : loops) {
                if (potentialLoop == loop0) continue;
                Vertex loopVert = findVertex(potentialLoop);
                if (loopVert == null)
                    continue;
                FaceClassify classify = this.testPointOnFace(newFace, loopVert.loc);
                if (classify.inside)
                    loopsToSwap.add(potentialLoop);
            }
            
            if (!loopsToSwap.isEmpty()) {
                for (FaceLoop swapLoop : loopsToSwap) {
                    face.edgeLoops.remove(swapLoop);
                    newFace.edgeLoops.add(swapLoop);
                    swapLoop.addFace(newFace);
                }
            }

            face.buildConnections();

            // recalculate the internal edges
            for (Edge internalEdge : new ArrayList<>(face.getInternalEdges())) {
                // An internal edge that now borders both faces is a boundary between them and
                // stops being internal; one bordering only the new face moves to it. Iterating a
                // copy allows removal during the loop.
                boolean isOldFaceAdjacent = internalEdge.faces.contains(face);
                boolean isNewFaceAdjacent = internalEdge.faces.contains(newFace);
                if (isOldFaceAdjacent && isNewFaceAdjacent) {
                    face.removeInternalEdge(internalEdge);
                }
                else if (isNewFaceAdjacent) {
                    face.removeInternalEdge(internalEdge);
                    newFace.addInternalEdge(internalEdge);
                }
            }

            // Only a split outer loop can shrink the face's bounds.
            if (isOuterLoop) {
                face.invalidateBounds();
                updateFaceSearch(face, SEARCHACTION_UPDATE);
            }

            if (d_attribInterp != null) {
                for (FaceLoop newFaceLoop : newFace.edgeLoops) {
                    for (Vertex vert : newFaceLoop) {
                        // An attribute is copied when the vertex still touches the old face and
                        // moved off it otherwise.
                        Object attr = vert.isAdjacent(face) ? vert.getFaceAttrib(face) : vert.removeFaceAttrib(face);
                        if (attr != null)
                            vert.setFaceAttrib(newFace, attr);
                    }
                }
            }

            validateVertLoops();

            if (!face.isValid(this))
                LOGGER.log(Level.WARNING, "2 Invalid face orient");
            if (!newFace.isValid(this))
                LOGGER.log(Level.WARNING, "3 Invalid face orient");
        }

        return newFace;
    }

    /**
     * Representative vertex of a loop: its isolated vertex or the start of its first use; null
     * with a warning for an empty edge loop.
     */
    private static Vertex findVertex(FaceLoop loop) {
        if (loop.vert != null)
            return loop.vert;
        else {
            assert(!loop.edges.isEmpty());
            if (loop.edges.isEmpty()) {
                LOGGER.log(Level.WARNING, "[Model.findVertex] Found empty loop.");
                return null;
            }   
            EdgeUse use = loop.edges.get(0);
            return use.v1();
        }
    }

    /**
     * Merges the two faces on either side of edge into one and deletes the edge. face1's outer
     * loop is joined with face0's loop through the edge, face1's holes and groups move to face0,
     * missing attributes come from face1, and face1 is deleted without cleanup so its edges and
     * vertices stay. Returns false unless the edge borders exactly two faces, is internal to
     * neither, and is found in both.
     */
    public boolean removeEdgeFromFaces(Edge edge) {
        if (edge.faces.size() != 2)
            return false;
        Face face0 = edge.faces.get(0);
        Face face1 = edge.faces.get(1);

        if (face0.isInternalEdge(edge) || face1.isInternalEdge(edge)) {
            LOGGER.log(Level.WARNING, "Found an edge shared between two faces that is marked as internal. " +
                    "Edge endpoints: " + edge.v1 + " and " + edge.v2);
            return false;
        }
        
        FaceEdgeInsert ins0 = findFaceEdgeDeletion(face0, edge);
        if (ins0 == null)
            return false;
        FaceEdgeInsert ins1 = findFaceEdgeDeletion(face1, edge);
        if (ins1 == null)
            return false;
        
        assert(!face0.isInternalEdge(edge) && !face1.isInternalEdge(edge));
        
        face0.clearConnections();
        face1.clearConnections();

        // The joined loop must come from face1's outer loop; if face1 uses the edge in a hole
        // instead, the faces swap roles.
        if (face1.outerLoop() != ins1.loop) {
            assert(face0.outerLoop() == ins0.loop);
            FaceEdgeInsert swapIns = ins1;
            ins1 = ins0;
            ins0 = swapIns;
            Face swapFace = face0;
            face0 = face1;
            face1 = swapFace;
        }
        
        boolean isOuterLoop0 = face0.outerLoop() == ins0.loop;
        boolean isOuterLoop1 = face1.outerLoop() == ins1.loop;

        assert(isOuterLoop1);

        ListIterator<EdgeUse> it0 = ins0.loop.edges.listIterator(ins0.edgeIx);
        EdgeUse use0 = it0.next();
        if (!it0.hasNext())
            it0 = ins0.loop.edges.listIterator();

        ListIterator<EdgeUse> it1 = ins1.loop.edges.listIterator(ins1.edgeIx);
        EdgeUse use1 = it1.next();
        
        List<EdgeUse> edgeUses = new ArrayList<>(ins0.loop.edges.size() + ins1.loop.edges.size() - 2);
        // face1's loop is walked so its direction agrees with face0's: forward from after the edge
        // when the two uses are opposite, backward with reversed uses when they match. Either walk
        // stops before the edge, so neither use of it ends up in the joined loop.
        if (use0.orient != use1.orient) {
            if (!it1.hasNext())
                it1 = ins1.loop.edges.listIterator();
            while (it1.nextIndex() != ins1.edgeIx) {
                edgeUses.add(it1.next());
                if (!it1.hasNext())
                    it1 = ins1.loop.edges.listIterator();
            }
        }
        else {
            it1.previous();
            if (!it1.hasPrevious())
                it1 = ins1.loop.edges.listIterator(ins1.loop.edges.size());
            while (it1.previousIndex() != ins1.edgeIx) {
                edgeUses.add(it1.previous().reverse());
                if (!it1.hasPrevious())
                    it1 = ins1.loop.edges.listIterator(ins1.loop.edges.size());
            }
        }

        // Then face0's loop from just after the edge back around to it.
        while (it0.nextIndex() != ins0.edgeIx) {
            edgeUses.add(it0.next());
            if (!it0.hasNext())
                it0 = ins0.loop.edges.listIterator();
        }
        
        FaceLoop loopToUse = new FaceLoop();
        loopToUse.edges.addAll(edgeUses);

        // If the edge was on face0's outer loop the joined loop replaces it at index 0; if on a
        // hole, that hole is swapped for the joined loop.
        if (isOuterLoop0)
            face0.edgeLoops.set(0, loopToUse); // Set the outer loop.
        else {
            face0.edgeLoops.remove(ins0.loop);
            face0.edgeLoops.add(loopToUse);
        }

        for (int i = 1; i < face1.edgeLoops.size(); ++i) // Skip face1's outer loop.
            face0.edgeLoops.add(face1.edgeLoops.get(i));
        // face0 gains face1's groups in addition to its own.
        face0.addGroups(face1.groups);
        
        // face1's attributes are copied before deleteFace strips them from its vertices.
        if (d_attribInterp != null) {
            for (FaceLoop loop : face0.edgeLoops) {
                for (Vertex vert : loop) {
                    Object faceAttrib = vert.getFaceAttrib(face0);
                    if (faceAttrib == null) {
                        faceAttrib = vert.getFaceAttrib(face1);
                        if (faceAttrib != null)
                            vert.setFaceAttrib(face0, faceAttrib);
                    }
                }
            }
            face0.markInterpInfoDirty();
        }

        // Deleting face1 without cleanup keeps all shared edges and vertices; the edge's face list
        // is cleared because deleteEdge requires none.
        deleteFace(face1, false, false);
        edge.faces.clear();
        deleteEdge(edge, false);

        face0.recalcInternalEdges();

        face0.buildConnections();
        face0.invalidateBounds();
        updateFaceSearch(face0, SEARCHACTION_UPDATE);
        
        if (!face0.isValid(this))
            LOGGER.log(Level.WARNING, "0x1193f invalid face");
        
        validateVertLoops();

        return true;
    }

    /**
     * Removes an internal edge, one used twice within one loop of its only face, splitting that
     * loop. When the two uses are adjacent on both sides the loop was just the edge and becomes
     * two vertex loops; adjacent on one side leaves a spur whose tip becomes a vertex loop; not
     * adjacent leaves two edge loops. Returns false when the edge is not used twice in one loop.
     */
    public boolean removeEdgeFromFace(Edge edge) {
        assert(edge.faces.size() == 1);
        Face face = edge.faces.get(0);

        FaceLoop loopToRemoveFrom = null;
        int index0 = -1, index1 = -1;
        
        scan:
        for (FaceLoop loop : face.edgeLoops) {
            for (int i = 0; i < loop.edges.size(); ++i) {
                if (loop.edges.get(i).edge == edge) {
                    loopToRemoveFrom = loop;
                    if (index0 == -1) {
                        index0 = i;
                    }
                    else {
                        index1 = i;
                        break scan;
                    }
                }
            }
            if (loopToRemoveFrom != null)
                break;
        }

        if (loopToRemoveFrom == null || index0 == -1 || index1 == -1)
            return false;
        
        assert(face.isInternalEdge(edge));

        face.clearConnections();

        EdgeUse use0 = loopToRemoveFrom.edges.get(index0);
        // Leading: the use at index1 comes right before index0; trailing: index0 comes right
        // before index1. A two-use loop is both.
        boolean isLeadingEdge = (index1 + 1) % loopToRemoveFrom.edges.size() == index0;
        boolean isTrailingEdge = (index0 + 1) % loopToRemoveFrom.edges.size() == index1;
        FaceLoop loop1;
        FaceLoop loop2;

        if (isLeadingEdge && isTrailingEdge) {
            loop1 = new FaceLoop();
            loop1.vert = use0.v1();
            loop2 = new FaceLoop();
            loop2.vert = use0.v2();

            assert(loopToRemoveFrom != face.outerLoop());
            face.edgeLoops.remove(loopToRemoveFrom);
            face.edgeLoops.add(loop1);
            face.edgeLoops.add(loop2);
        }
        else if (!isLeadingEdge && !isTrailingEdge) {
            loop1 = new FaceLoop();
            for (int ix = (index0 + 1) % loopToRemoveFrom.edges.size(); ix != index1;
                    ix = (ix + 1) % loopToRemoveFrom.edges.size()) {
                loop1.edges.add(loopToRemoveFrom.edges.get(ix));
            }
            loop2 = new FaceLoop();
            for (int ix = (index1 + 1) % loopToRemoveFrom.edges.size(); ix != index0;
                    ix = (ix + 1) % loopToRemoveFrom.edges.size()) {
                loop2.edges.add(loopToRemoveFrom.edges.get(ix));
            }

            // The outer loop splits into two loops; loop1 becomes the outer one only when it is
            // open and getFaceOrient reports 1 for it, otherwise loop2 does.
            if (loopToRemoveFrom == face.outerLoop()) {
                // Choose which of the two loops becomes the outer loop.
                boolean swap = false;

                if (loop1.isOpen() && NmtUtil.getFaceOrient(loop1.edges, face.plane) == 1)
                    swap = true;

                if (swap) {
                    face.edgeLoops.set(0, loop1);
                    face.edgeLoops.add(loop2);
                }
                else {
                    face.edgeLoops.set(0, loop2);
                    face.edgeLoops.add(loop1);
                }
            }
            else {
                face.edgeLoops.remove(loopToRemoveFrom);
                face.edgeLoops.add(loop1);
                face.edgeLoops.add(loop2);
            }
        }
        else {
            // Vertex on one side or the other.

            int leadingIx, trailingIx;
            if (isLeadingEdge) {
                loop1 = new FaceLoop();
                loop1.vert = use0.v1();
                leadingIx = index0;
                trailingIx = index1;
            }
            else {
                loop1 = new FaceLoop();
                loop1.vert = use0.v2();
                leadingIx = index1;
                trailingIx = index0;
            }

            loop2 = new FaceLoop();
            for (int ix = (leadingIx + 1) % loopToRemoveFrom.edges.size(); ix != trailingIx;
                    ix = (ix + 1) % loopToRemoveFrom.edges.size()) {
                loop2.edges.add(loopToRemoveFrom.edges.get(ix));
            }

            if (loopToRemoveFrom == face.outerLoop()) {
                face.edgeLoops.set(0, loop2);
                face.edgeLoops.add(loop1);
            }
            else {
                face.edgeLoops.remove(loopToRemoveFrom);
                face.edgeLoops.add(loop2);
                face.edgeLoops.add(loop1);
            }
        }

        // After clearing, buildConnections re-registers face on the edges its loops still use; an
        // edge no longer in any loop keeps an empty list and is deleted.
        edge.faces.clear();
        face.buildConnections();

        if (edge.faces.isEmpty()) {
            deleteEdge(edge, false);
            face.removeInternalEdge(edge);
        }
        
        if (!face.isValid(this))
            LOGGER.log(Level.WARNING, "0x923984 invalid face");

        validateVertLoops();

        return true;
    }
    
    /**
     * First use of edge in any loop of face, or null.
     */
    private static FaceEdgeInsert findFaceEdgeDeletion(Face face, Edge edge) {
        for (FaceLoop loop : face.edgeLoops) {
            for (int i = 0; i < loop.edges.size(); ++i)
                if (loop.edges.get(i).edge == edge)
                    return new FaceEdgeInsert(loop, i);
        }
        return null;
    }

    /**
     * Insertion positions for both ends of a new curve from p0 to p1, or null if either end has
     * none.
     */
    private static FaceEdgeInsert[] findInsertPos(Face face, Vertex p0, Vertex p1, IParametric3D curve) {
        FaceEdgeInsert ins0 = findInsertPos(face, p0, curve, true);
        if (ins0 == null)
            return null;
        FaceEdgeInsert ins1 = findInsertPos(face, p1, curve, false);
        if (ins1 == null)
            return null;
        return new FaceEdgeInsert[] {ins0, ins1};
    }

    /**
     * Picks where a new curve leaving targetPt fits into face's loops. An isolated vertex loop at
     * targetPt is used directly at index 0. Otherwise, among uses ending at targetPt, the one
     * whose reversed end tangent is at the smallest angle0To2PI from the new direction about the
     * face normal wins, and the insertion index is right after it. If the following use's start
     * tangent is at an even smaller angle, the new curve does not lie in the wedge between them
     * and null is returned.
     */
    private static FaceEdgeInsert findInsertPos(Face face, Vertex targetPt, IParametric3D curve, boolean start0end1) {
        FaceEdgeInsert ins = new FaceEdgeInsert();
        for (FaceLoop loop : face.edgeLoops) {
            if (loop.vert == targetPt) {
                ins.loop = loop;
                ins.edgeIx = 0;
                return ins;
            }
        }
        
        final Vector3d faceNormal = face.plane.getNormal();
        double bestAngleDelta = Double.MAX_VALUE;
        Vector3d newEdgeDir;
        if (start0end1) {
            // The tangent at the end the vertex sits on, negated in the end case, so both cases
            // measure the curve leaving targetPt.
            newEdgeDir = curve.getTangent(0.0);
        }
        else {
            newEdgeDir = curve.getTangent(1.0);
            newEdgeDir.negate();
        }
        
        for (FaceLoop loop : face.edgeLoops) {
            if (loop.vert != null) continue;
            ListIterator<EdgeUse> it = loop.edges.listIterator();
            while (it.hasNext()) {
                EdgeUse use = it.next();
                if (use.v2() != targetPt)
                    continue;
                Vector3d refEdgeVec = use.curve().getTangent(1.0);
                refEdgeVec.negate();
                double angle = Util3D.angle0To2PI(newEdgeDir, refEdgeVec, faceNormal);
                if (angle < bestAngleDelta) {
                    bestAngleDelta = angle;
                    ins.loop = loop;
                    ins.edgeIx = it.nextIndex();
                }
            }
        }
        
        if (ins.loop == null)
            return null;

        // An index at the end wraps to the first use, which follows the last one in the loop.
        EdgeUse use = ins.edgeIx == ins.loop.edges.size() ? ins.loop.edges.get(0) :
            ins.loop.edges.get(ins.edgeIx);
        Vector3d nextEdgeVec = use.getTangent(0.0);
        double angle = Util3D.angle0To2PI(newEdgeDir, nextEdgeVec, faceNormal);

        if (angle < bestAngleDelta)
            return null;

        return ins;
    }

    /**
     * Creates the edge, tags it, connects it and indexes it; no check for overlap with existing
     * edges happens here.
     */
    private Edge addEdgeToRegion(IParametric3D curve, Vertex v0, Vertex v1, int... groupIds) {
        Edge edge = new Edge(v0, v1, curve);
        addToGroups(edge, groupIds);
        edge.buildConnections();
        updateEdgeSearch(edge, SEARCHACTION_ADD);
        return edge;
    }

    private static List<FaceLoop> toLoops(EdgeUse... edges) {
        return toLoops(Arrays.asList(edges));
    }

    private static List<FaceLoop> toLoops(List<EdgeUse> edges) {
        return toLoops(edges, Collections.EMPTY_LIST);
    }
    
    /**
     * Groups consecutive uses into loops, starting a new loop whenever a use does not start where
     * the previous one ended; the first loop comes first and becomes the outer loop. Each given
     * vertex is appended as its own vertex loop. Example: a to b, b to c, d to e give [a to b, b
     * to c] and [d to e].
     */
    private static List<FaceLoop> toLoops(List<EdgeUse> edges, List<Vertex> verts) {
        List<FaceLoop> loops = new ArrayList<>();

        assert(!edges.isEmpty());

        FaceLoop loop = new FaceLoop();
        EdgeUse lastUse = edges.get(0);
        loop.edges.add(lastUse);

        for (int i = 1; i < edges.size(); ++i) {
            EdgeUse thisUse = edges.get(i);

            if (thisUse.v1() != lastUse.v2()) {
                loops.add(loop);
                loop = new FaceLoop();
            }

            loop.edges.add(thisUse);
            lastUse = thisUse;
        }

        loops.add(loop);

        for (Vertex v : verts) {
            FaceLoop vLoop = new FaceLoop();
            assert(v != null);
            vLoop.vert = v;
            loops.add(vLoop);
        }

        return loops;
    }

    private Face addFaceToRegion(Plane3d plane, List<FaceLoop> loops, int... groupIds) {
        return addFaceToRegion(plane, loops, true, groupIds);
    }

    /**
     * Builds the face from its loops, logs a warning if it is invalid but adds it anyway, then
     * tags, connects and indexes it.
     */
    private Face addFaceToRegion(Plane3d plane, List<FaceLoop> loops, boolean orient, int... groupIds) {
        assert(!loops.isEmpty());
        Face face = new Face(plane, loops, orient);
        if (!face.isValid(this))
            LOGGER.log(Level.WARNING, "0x234f invalid face");
        addToGroups(face, groupIds);
        face.buildConnections();
        updateFaceSearch(face, SEARCHACTION_ADD);
        return face;
    }

    public void updateVertexSearch(Vertex vert, int action) {
        updateSearch(d_vertSearch, vert, action);
    }
    
    public void updateEdgeSearch(Edge edge, int action) {
        updateSearch(d_edgeSearch, edge, action);
    }
    
    public void updateFaceSearch(Face face, int action) {
        updateSearch(d_faceSearch, face, action);
    }
    
    private<T extends AModelObj> void updateSearch(GeomSearcher<T> search, T obj, int action) {
        switch (action) {
            case SEARCHACTION_ADD:
                search.add(obj);
                break;

            case SEARCHACTION_UPDATE:
                search.update(obj);
                break;

            case SEARCHACTION_REMOVE:
                search.remove(obj);
                break;
        }
    }

    public List<Vertex> findVerts(AABox box) {
        return find(d_vertSearch, box);
    }
    
    public List<Vertex> findVerts(ITest<AABox> test) {
        return find(d_vertSearch, test);
    }
    
    public List<Edge> findEdges(AABox box) {
        return find(d_edgeSearch, box);
    }
    
    public List<Edge> findEdge(ITest<AABox> test) {
        return find(d_edgeSearch, test);
    }
    
    public List<Face> findFaces(AABox box) {
        return find(d_faceSearch, box);
    }
    
    public List<Face> findFaces(ITest<AABox> test) {
        return find(d_faceSearch, test);
    }
    
    /**
     * Box queries use AABoxTest with DIST_TOL, so objects whose boxes only touch or come within
     * the tolerance are included.
     */
    private static<T extends AModelObj> List<T> find(GeomSearcher<T> search, AABox box) {
        return search.find(new AABoxTest(box, DIST_TOL));
    }

    private static<T extends AModelObj> List<T> find(GeomSearcher<T> search, ITest<AABox> test) {
        return search.find(test);
    }

    /**
     * Nearest-plane face that holds p inside or on its boundary, or null.
     */
    public Face findFace(Point3d p) {
        Pair<Face, FaceClassify> result = findFace(p, NmtUtil.acceptPointsOnFace());
        if (result == null)
            return null;
        return result.v1;
    }

    /**
     * Checks faces whose boxes contain p, requiring p to lie within DIST_TOL of the face's plane,
     * and keeps the one with the smallest plane distance whose classification passes filter. The
     * distance test runs before the costlier classification. Returns null if none passes.
     */
    public Pair<Face, FaceClassify> findFace(Point3d p, Predicate<FaceClassify> filter) {
        Face resultFace = null;
        FaceClassify resultClassify = null;
        double bestDistSq = Double.MAX_VALUE;

        Iterator<Face> it = findFaces(new AABox(p, p)).iterator();
        while (it.hasNext()) {
            Face face = it.next();

            Point3d pt = face.plane.projectOntoPlane(p);
            if (!compare(pt, p))
                continue;

            double distSq = pt.distanceSquared(p);
            if (distSq >= bestDistSq)
                continue;

            FaceClassify classify = testPointOnFace(face, pt);
            if (!filter.test(classify))
                continue;

            resultFace = face;
            bestDistSq = distSq;
            resultClassify = classify;
        }

        return resultFace == null ? null : new Pair<>(resultFace, resultClassify);
    }

    /**
     * Like findFace, but reports every face that passes instead of only the nearest.
     */
    public void findFaces(Point3d p, Predicate<FaceClassify> filter, BiConsumer<Face, FaceClassify> consumer) {
        Iterator<Face> it = findFaces(new AABox(p, p)).iterator();
        while (it.hasNext()) {
            Face face = it.next();

            Point3d pt = face.plane.projectOntoPlane(p);
            if (!compare(pt, p))
                continue;

            FaceClassify classify = testPointOnFace(face, pt);
            if (!filter.test(classify))
                continue;

            consumer.accept(face, classify);
        }
    }

    /**
     * Merges other into this model. The side with fewer objects is merged into the one with more:
     * if other is larger, this model is merged into other and then the groups and indexes are
     * swapped, so this model ends with the result and other with this model's former collections.
     * other is changed in both cases, and the interpolators are not swapped.
     */
    public void merge(Model other) {
        if (other.isEmpty())
            return;

        int cSelf = d_mainGroup.verts.size() + d_mainGroup.edges.size() + d_mainGroup.faces.size();
        int cOther = other.d_mainGroup.verts.size() + other.d_mainGroup.edges.size() + other.d_mainGroup.faces.size();
        
        if (cOther > cSelf) {
            other.forceMerge(this);
            
            GeomSearcher<Edge> swapEdge = d_edgeSearch;
            d_edgeSearch = other.d_edgeSearch;
            other.d_edgeSearch = swapEdge;
            
            GeomSearcher<Face> swapFace = d_faceSearch;
            d_faceSearch = other.d_faceSearch;
            other.d_faceSearch = swapFace;
            
            GeomSearcher<Vertex> swapVert = d_vertSearch;
            d_vertSearch = other.d_vertSearch;
            other.d_vertSearch = swapVert;
            
            Group swapGroup = d_mainGroup;
            d_mainGroup = other.d_mainGroup;
            other.d_mainGroup = swapGroup;
        }
        else
            forceMerge(other);
    }

    /**
     * Merges other into this model, changing both so they agree. Each other object starts with a
     * null mate; the passes fill in mates by matching, splitting both models where they touch or
     * cross, and finally copying unmatched objects into this model. Vertex passes run first so
     * edge passes can find endpoint mates, and edge passes before face passes because faces are
     * matched through their edges.
     */
    public void forceMerge(Model other) {
        if (other.isEmpty())
            return;

        Map<Vertex, Vertex> thisToOtherVerts = new LinkedIdentityHashMap<>(); // thisModel, otherModel
        Map<Vertex, Vertex> otherToThisVerts = new LinkedIdentityHashMap<>(); // otherModel, thisModel
        Map<Edge, Edge> thisToOtherEdges = new LinkedIdentityHashMap<>(); // thisModel, otherModel
        Map<Edge, Edge> otherToThisEdges = new LinkedIdentityHashMap<>(); // otherModel, thisModel
        Map<Face, Face> otherToThisFaces = new LinkedIdentityHashMap<>(); // otherModel, thisModel

        // Keys of the otherToThis maps list every other object to process; a null value means no
        // counterpart in this model yet. Pieces created later by splitting are added with null.
        for (Vertex vert : other.d_mainGroup.verts)
            setMate(otherToThisVerts, vert, null);
        for (Edge edge : other.d_mainGroup.edges)
            setMate(otherToThisEdges, edge, null);
        for (Face face : other.d_mainGroup.faces)
            setMate(otherToThisFaces, face, null);

        // Work stacks shared by the passes; each pass that fills one runs until it is empty again.
        Stack<Edge> edges = new Stack<>();
        Stack<Face> faces = new Stack<>();

        // Verts on verts: Merge groups
        vv(this, other, thisToOtherVerts, otherToThisVerts);
        // Verts on edges: Split the edge at the vert
        ve(this, other, thisToOtherVerts, otherToThisVerts, thisToOtherEdges, otherToThisEdges);
        // Verts on faces: Add the vert to the face
        vf(this, other, thisToOtherVerts, otherToThisVerts, otherToThisFaces);
        // Verts on Regions: Copy the vert to the other region.
        vr(this, other, thisToOtherVerts, otherToThisVerts);

        // Edges on edges: Merge groups
        ee(this, other, edges, thisToOtherVerts, otherToThisVerts, thisToOtherEdges, otherToThisEdges);
        // Edges on faces: Add the edge to the face
        ef(this, other, edges, faces, thisToOtherVerts, otherToThisVerts, thisToOtherEdges, otherToThisEdges, otherToThisFaces);
        // Edges on Regions: Copy the edge to the other region.
        er(this, other, otherToThisVerts, otherToThisEdges);

        // Faces on faces: Merge groups
        ff(this, other, faces, thisToOtherVerts, otherToThisVerts, thisToOtherEdges, otherToThisEdges, otherToThisFaces);
        // Faces on Regions: Copy the face to the other region.
        fr(this, other, otherToThisVerts, otherToThisEdges, otherToThisFaces);

        validateVertLoops();
    }

    private static <T> void setMate(Map<T, T> map, T t0, T t1) {
        map.put(t0, t1);
    }
    
    /**
     * Records a pair in both directions: t0 to t1 in map0 and t1 to t0 in map1.
     */
    private static <T> void setMates(Map<T, T> map0, Map<T, T> map1, T t0, T t1) {
        map0.put(t0, t1);
        map1.put(t1, t0);
    }
    
    private static<T> T getMate(Map<T, T> map, T t0) {
        return map.get(t0);
    }

    private void debugFindVert(Point3d loc, int id) {
    }

    /**
     * Pairs each other vertex with a vertex of this model within DIST_TOL, if any, and unions
     * their group ids both ways.
     */
    private static void vv(Model thisModel, Model otherModel,
            Map<Vertex, Vertex> thisToOtherVerts, Map<Vertex, Vertex> otherToThisVerts) {
        Vertex thisParent;
        
        for (Vertex otherVert : otherToThisVerts.keySet()) {
            thisParent = thisModel.findVertex(otherVert.loc);
            if (thisParent != null) {
                setMates(thisToOtherVerts, otherToThisVerts, thisParent, otherVert);
                thisParent.addGroups(otherVert.groups);
                otherVert.addGroups(thisParent.groups);
            }
        }
    }

    /**
     * First, this model's unpaired vertices that lie within DIST_TOL of an other edge split that
     * edge in the other model at the nearest point; then the other model's unpaired vertices split
     * this model's edges the same way. Each split creates a paired vertex and a new edge piece
     * with no mate yet.
     */
    private static void ve(Model thisModel, Model otherModel,
            Map<Vertex, Vertex> thisToOtherVerts, Map<Vertex, Vertex> otherToThisVerts,
            Map<Edge, Edge> thisToOtherEdges, Map<Edge, Edge> otherToThisEdges) {
        Vertex otherNewVert,
               thisNewVert;
        Edge otherNewEdge,
             thisNewEdge;
        thisModel.validateVertLoops();

        // Candidates come from the boxes of other edges; the set drops vertices found through more
        // than one edge.
        Set<Vertex> thisUnmappedVerts = new LinkedIdentityHashSet<>();
        for (Edge edge : otherToThisEdges.keySet()) {
            List<Vertex> verts = thisModel.findVerts(edge.getBounds());
            for (Vertex vert : verts) {
                if (getMate(thisToOtherVerts, vert) != null)
                    continue;
                thisUnmappedVerts.add(vert);
            }
        }

        for (Vertex vert : thisUnmappedVerts) {
            double bestT = 0.0;
            Point3d bestLoc = null;
            Edge bestEdge = null;
            double bestD = DIST_TOL;

            for (Edge otherEdge : otherModel.findEdges(vert.getBounds())) {
                double t = otherEdge.curve.getClosestT(vert.loc);
                Point3d loc = otherEdge.curve.get(t);
                double d = loc.distance(vert.loc);
                // With <=, among edges at equal distance the last one found wins.
                if (d <= bestD) {
                    bestD = d;
                    bestEdge = otherEdge;
                    bestT = t;
                    bestLoc = loc;
                }
            }

            if (bestEdge != null) {
                otherModel.debugFindVert(bestLoc, 600116);
                // The vertex takes the edge's groups too, and the new vertex in the other model
                // gets the merged ids.
                vert.groups = NmtUtil.mergeGroupIds(vert.groups, bestEdge.groups);
                otherNewVert = otherModel.addVertexToRegion(bestLoc, vert.groups);
                otherNewEdge = otherModel.addVertexToEdge(bestEdge, bestT, otherNewVert);
                setMates(thisToOtherVerts, otherToThisVerts, vert, otherNewVert);
                setMate(otherToThisEdges, otherNewEdge, null);
            }

            thisModel.validateVertLoops();
        }

        // Second half: other vertices that neither vv nor the first half paired.
        for (Entry<Vertex, Vertex> otherToThisVert : otherToThisVerts.entrySet()) {
            if (otherToThisVert.getValue() != null)
                continue;

            Vertex otherVert = otherToThisVert.getKey();
            double bestT = 0.0;
            Point3d bestLoc = null;
            Edge bestEdge = null;
            double bestD = DIST_TOL;

            for (Edge thisEdge : thisModel.findEdges(otherVert.getBounds())) {
                double t = thisEdge.curve.getClosestT(otherVert.loc);
                Point3d loc = thisEdge.curve.get(t);
                double d = loc.distance(otherVert.loc);
                if (d <= bestD) {
                    bestD = d;
                    bestEdge = thisEdge;
                    bestT = t;
                    bestLoc = loc;
                }
            }

            if (bestEdge != null) {
                thisModel.debugFindVert(bestLoc, 593789949);
                otherVert.groups = NmtUtil.mergeGroupIds(otherVert.groups, bestEdge.groups);
                thisNewVert = thisModel.addVertexToRegion(bestLoc, otherVert.groups);
                thisNewEdge = thisModel.addVertexToEdge(bestEdge, bestT, thisNewVert);
                setMates(thisToOtherVerts, otherToThisVerts, thisNewVert, otherVert);
                setMate(thisToOtherEdges, thisNewEdge, null);
            }

            thisModel.validateVertLoops();
        }
    }

    /**
     * Handles vertices lying strictly inside a face of the other model: this model's unpaired
     * vertices are added to other faces as vertex loops, then the other model's unpaired vertices
     * to this model's faces. Only INSIDE counts; points on face boundaries were handled by the
     * edge splitting in ve.
     */
    private static void vf(Model thisModel, Model otherModel,
            Map<Vertex, Vertex> thisToOtherVerts, Map<Vertex, Vertex> otherToThisVerts,
            Map<Face, Face> otherToThisFaces) {
        Vertex newVert;
        Point3d bestPt;
        Face bestFace;
        double bestDsq;
        double dsq;

        // Each unpaired vertex of this model with the other faces whose boxes it falls in.
        Map<Vertex, List<Face>> thisUnmappedVerts = new LinkedIdentityHashMap<>();

        for (Face otherFace : otherToThisFaces.keySet()) {
            List<Vertex> verts = thisModel.findVerts(otherFace.getBounds());
            for (Vertex vert : verts) {
                if (getMate(thisToOtherVerts, vert) != null)
                    continue;
                List<Face> ml = thisUnmappedVerts.get(vert);
                if (ml == null) {
                    ml = new ArrayList<>(2);
                    thisUnmappedVerts.put(vert, ml);
                }
                ml.add(otherFace);
            }
        }

        thisModel.validateVertLoops();

        for (Entry<Vertex, List<Face>> thisUnmappedVert : thisUnmappedVerts.entrySet()) {
            Vertex vert = thisUnmappedVert.getKey();
            List<Face> faces = thisUnmappedVert.getValue();

            bestDsq = Double.MAX_VALUE;
            bestPt = null;
            bestFace = null;

            for (Face otherFace : faces) {
                Point3d plPt = otherFace.plane.projectOntoPlane(vert.loc);
                if (!compare(plPt, vert.loc))
                    continue;

                dsq = plPt.distanceSquared(vert.loc);
                if (dsq >= bestDsq)
                    continue;

                FaceClassify fr = otherModel.testPointOnFace(otherFace, plPt);
                if (fr != FaceClassify.INSIDE)
                    continue;

                bestDsq = dsq;
                bestPt = plPt;
                bestFace = otherFace;
            }

            if (bestFace != null) {
                otherModel.debugFindVert(bestPt, 153352767);
                vert.groups = NmtUtil.mergeGroupIds(vert.groups, bestFace.groups);
                newVert = otherModel.addVertexToRegion(bestPt, vert.groups);
                otherModel.addVertexToFace(bestFace, newVert);
                setMates(thisToOtherVerts, otherToThisVerts, vert, newVert);
            }

            thisModel.validateVertLoops();
        }

        // Second half: other vertices still unpaired after the first half.
        for (Entry<Vertex, Vertex> otherToThisVert : otherToThisVerts.entrySet()) {
            if (otherToThisVert.getValue() != null)
                continue;

            Vertex otherVert = otherToThisVert.getKey();

            bestDsq = Double.MAX_VALUE;
            bestPt = null;
            bestFace = null;

            for (Face thisFace : thisModel.findFaces(otherVert.getBounds())) {
                Point3d plPt = thisFace.plane.projectOntoPlane(otherVert.loc);
                if (!compare(plPt, otherVert.loc))
                    continue;

                dsq = plPt.distanceSquared(otherVert.loc);
                if (dsq >= bestDsq)
                    continue;

                FaceClassify fr = thisModel.testPointOnFace(thisFace, plPt);
                if (fr != FaceClassify.INSIDE)
                    continue;

                bestDsq = dsq;
                bestPt = plPt;
                bestFace = thisFace;
            }

            if (bestFace != null) {
                thisModel.debugFindVert(bestPt, 35882234);
                otherVert.groups = NmtUtil.mergeGroupIds(otherVert.groups, bestFace.groups);
                newVert = thisModel.addVertexToRegion(bestPt, otherVert.groups);
                thisModel.addVertexToFace(bestFace, newVert);
                setMates(thisToOtherVerts, otherToThisVerts, newVert, otherVert);
            }

            thisModel.validateVertLoops();
        }
    }

    /**
     * Copies every other vertex still without a mate into this model, with its groups, and pairs
     * the two.
     */
    private static void vr(Model thisModel, Model otherModel,
            Map<Vertex, Vertex> thisToOtherVerts, Map<Vertex, Vertex> otherToThisVerts) {
        for (Entry<Vertex, Vertex> otherToThisVert : otherToThisVerts.entrySet()) {
            if (otherToThisVert.getValue() != null) continue;

            Vertex vert = otherToThisVert.getKey();
            thisModel.debugFindVert(vert.loc, 215290);
            vert = thisModel.addVertexToRegion(vert.loc, vert.groups);
            setMates(thisToOtherVerts, otherToThisVerts, vert, otherToThisVert.getKey());
        }
        thisModel.validateVertLoops();
    }

    /**
     * Processes unmatched other edges from a stack. An edge whose endpoint mates are the ends of a
     * this-model edge, in either order, is the same edge: groups are unioned and the two are
     * paired. Otherwise the first this edge it crosses, ignoring ones sharing an endpoint mate, is
     * split in both models at the crossing, and both other pieces go back on the stack to be
     * tested again.
     */
    private static void ee(Model thisModel, Model otherModel, Stack<Edge> edges,
            Map<Vertex, Vertex> thisToOtherVerts, Map<Vertex, Vertex> otherToThisVerts,
            Map<Edge, Edge> thisToOtherEdges, Map<Edge, Edge> otherToThisEdges) {
        for (Entry<Edge, Edge> otherToThisEdge : otherToThisEdges.entrySet()) {
            if (otherToThisEdge.getValue() != null) continue;
            edges.push(otherToThisEdge.getKey());
        }

        while (!edges.isEmpty()) {
            Edge edge = edges.pop();
            List<Edge> mates = thisModel.findEdges(edge.getBounds());
            boolean found = false;

            for (Edge matchEdge : mates) {
                // Edge on edge, merge groups
                if (compare(matchEdge, edge, thisToOtherVerts)) {
                    matchEdge.addGroups(edge.groups);
                    edge.addGroups(matchEdge.groups);
                    setMates(thisToOtherEdges, otherToThisEdges, matchEdge, edge);
                    found = true;
                    break;
                }
            }

            if (found)
                continue;

            for (Edge matchEdge : mates) {
                Vertex matchEdgeOtherV0 = getMate(otherToThisVerts, edge.v1);
                Vertex matchEdgeOtherV1 = getMate(otherToThisVerts, edge.v2);
                assert(matchEdgeOtherV0 != null);
                assert(matchEdgeOtherV1 != null);
                // Edges sharing an endpoint meet only at that endpoint, so they are not tested for
                // crossing.
                if (matchEdgeOtherV0 == matchEdge.v1 || matchEdgeOtherV0 == matchEdge.v2
                        || matchEdgeOtherV1 == matchEdge.v1 || matchEdgeOtherV1 == matchEdge.v2) {
                    continue;
                }

                // isect intersects the straight segments between the curves' endpoints and returns
                // the parameter on each.
                double[] ts = isect(matchEdge.curve, edge.curve);
                if (ts == null || ts.length == 0)
                    continue;

                Point3d matchPt = matchEdge.curve.get(ts[0]);
                Point3d editPt = edge.curve.get(ts[1]);
                // Crossings at an endpoint of either edge are left to the vertex passes.
                if (compare(matchPt, matchEdge.curve.get(0.0)) || compare(matchPt, matchEdge.curve.get(1.0)))
                    continue;
                if (compare(editPt, edge.curve.get(0.0)) || compare(editPt, edge.curve.get(1.0)))
                    continue;

                thisModel.validateVertLoops();

                int[] mergedGroups = NmtUtil.mergeGroupIds(matchEdge.groups, edge.groups);

                thisModel.debugFindVert(matchPt, 65167);
                Vertex matchVert = thisModel.addVertexToRegion(matchPt, mergedGroups);
                Edge matchEdgeNew = thisModel.addVertexToEdge(matchEdge, ts[0], matchVert);

                otherModel.debugFindVert(editPt, 63485);
                Vertex editVert = otherModel.addVertexToRegion(editPt, mergedGroups);
                Edge editEdgeNew = otherModel.addVertexToEdge(edge, ts[1], editVert);

                setMates(thisToOtherVerts, otherToThisVerts, matchVert, editVert);
                setMate(thisToOtherEdges, matchEdgeNew, null);
                setMate(otherToThisEdges, editEdgeNew, null);

                thisModel.validateVertLoops();

                edges.push(edge);
                edges.push(editEdgeNew);

                break;
            }
        }
    }

    private static boolean isConnected(Vertex v0, Vertex v1, Face face) {
        return (v0 != null && v0.face == face) || (v1 != null && v1.face == face);
    }

    /**
     * First loop: for each other face, this model's unmatched edges near it. An edge lying in the
     * face's plane with both endpoints paired is copied into the other model and inserted into the
     * face, which may split it; any new face is pushed to be processed too. An edge crossing the
     * face inside it is split there, and a matching vertex is added to the face. Second loop: the
     * same with other edges against this model's faces, where split pieces are pushed again.
     */
    private static void ef(Model thisModel, Model otherModel,
            Stack<Edge> edgeStack, Stack<Face> faceStack,
            Map<Vertex, Vertex> thisToOtherVerts, Map<Vertex, Vertex> otherToThisVerts,
            Map<Edge, Edge> thisToOtherEdges, Map<Edge, Edge> otherToThisEdges,
            Map<Face, Face> otherToThisFaces) {
        Vertex editVert0;
        Vertex editVert1;
        Vertex editVert;
        Point3d isectPt;
        Point3d edgePt0;
        Point3d edgePt1;
        Edge editEdge;
        FaceEdgeInsert[] inserts;
        Face newFace;
        Pair<Double, FaceClassify>[] fcs;
        
        for (Face otherFace : otherToThisFaces.keySet())
            faceStack.push(otherFace);

        while (!faceStack.isEmpty()) {
            Face currentFace = faceStack.pop();
            List<Edge> mates = thisModel.findEdges(currentFace.getBounds());
            for (Edge edgeToAdd : mates) { // Edges to add to the currentFace
                if (getMate(thisToOtherEdges, edgeToAdd) != null)
                    continue;

                editVert0 = getMate(thisToOtherVerts, edgeToAdd.v1);
                editVert1 = getMate(thisToOtherVerts, edgeToAdd.v2);

                // The in-plane test samples the curve at its start, middle and end; an edge ending
                // at a vertex loop of the face already meets it and is left alone.
                if (curveOnSurface(edgeToAdd.curve, currentFace)) { // Edge lies in the face's plane.
                    if (editVert0 == null || editVert1 == null)
                        continue;
                    
                    inserts = findInsertPos(currentFace, editVert0, editVert1, edgeToAdd.curve);
                    if (inserts == null)
                        continue;

                    int[] mergedGroups = NmtUtil.mergeGroupIds(edgeToAdd.groups, currentFace.groups);
                    edgeToAdd.groups = mergedGroups;
                    editEdge = otherModel.addEdgeToRegion(edgeToAdd.curve, editVert0, editVert1, mergedGroups);
                    newFace = otherModel.addEdgeToFace(currentFace, editEdge, inserts[0], inserts[1]);

                    setMates(thisToOtherEdges, otherToThisEdges, edgeToAdd, editEdge);

                    if (newFace != null) {
                        setMate(otherToThisFaces, newFace, null);
                        faceStack.push(newFace);
                    }
                }
                else if (isConnected(editVert0, editVert1, currentFace)) {
                    // Do nothing, already connected.
                }
                else {
                    // Only crossings strictly inside the face are split here; tolerance 0 is
                    // passed to the plane intersection.
                    fcs = otherModel.isect(edgeToAdd.curve, currentFace, Filters.accept(FaceClassify.INSIDE), 0.0);

                    if (fcs.length <= 0)
                        continue;

                    edgePt0 = edgeToAdd.curve.get(0.0);
                    edgePt1 = edgeToAdd.curve.get(1.0);

                    assert(fcs.length == 1);

                    for (Pair<Double, FaceClassify> fc : fcs) {
                        isectPt = edgeToAdd.curve.get(fc.v1);

                        if (compare(isectPt, edgePt0) || compare(isectPt, edgePt1))
                            continue;

                        int[] mergedGroups = NmtUtil.mergeGroupIds(edgeToAdd.groups, currentFace.groups);
                        
                        thisModel.debugFindVert(isectPt, 2751);
                        Vertex addVert = thisModel.addVertexToRegion(isectPt, mergedGroups);
                        Edge addEdge = thisModel.addVertexToEdge(edgeToAdd, fc.v1, addVert);

                        otherModel.debugFindVert(isectPt, 403279);
                        editVert = otherModel.addVertexToRegion(isectPt, mergedGroups);
                        otherModel.addVertexToFace(currentFace, editVert);

                        setMates(thisToOtherVerts, otherToThisVerts, addVert, editVert);
                        setMate(thisToOtherEdges, addEdge, null);
                    }
                }
            }
        }

        for (Entry<Edge, Edge> otherToThisEdge : otherToThisEdges.entrySet()) {
            if (otherToThisEdge.getValue() != null) continue;
            edgeStack.push(otherToThisEdge.getKey());
        }

        while (!edgeStack.isEmpty()) {
            Edge edgeToAdd = edgeStack.pop();

            List<Face> thisFaces = thisModel.findFaces(edgeToAdd.getBounds());
            for (Face currentFace : thisFaces) { // Faces to add the edge to
                editVert0 = getMate(otherToThisVerts, edgeToAdd.v1);
                editVert1 = getMate(otherToThisVerts, edgeToAdd.v2);

                if (curveOnSurface(edgeToAdd.curve, currentFace)) { // Edge lies in the face's plane.
                    if (editVert0 == null || editVert1 == null) {
                        LOGGER.log(Level.WARNING, "2 Missing a vertex mate for " + edgeToAdd);
                        continue;
                    }

                    inserts = findInsertPos(currentFace, editVert0, editVert1, edgeToAdd.curve);
                    if (inserts == null)
                        continue;

                    int[] mergedGroups = NmtUtil.mergeGroupIds(edgeToAdd.groups, currentFace.groups);
                    edgeToAdd.groups = mergedGroups;
                    editEdge = thisModel.addEdgeToRegion(edgeToAdd.curve, editVert0, editVert1, mergedGroups);
                    thisModel.addEdgeToFace(currentFace, editEdge, inserts[0], inserts[1]);

                    setMates(thisToOtherEdges, otherToThisEdges, editEdge, edgeToAdd);
                    
                    // An in-plane edge is inserted into at most one face.
                    break; // This edge can only be on one of 'thisFaces'.
                }
                else if (isConnected(editVert0, editVert1, currentFace)) {
                    // Do nothing, already connected.
                }
                else {
                    fcs = thisModel.isect(edgeToAdd.curve, currentFace, Filters.accept(FaceClassify.INSIDE), 0.0);

                    if (fcs.length <= 0)
                        continue;

                    edgePt0 = edgeToAdd.curve.get(0.0);
                    edgePt1 = edgeToAdd.curve.get(1.0);

                    assert(fcs.length == 1);

                    for (Pair<Double, FaceClassify> fc : fcs) {
                        isectPt = edgeToAdd.curve.get(fc.v1);

                        if (compare(isectPt, edgePt0) || compare(isectPt, edgePt1))
                            continue;

                        int[] mergedGroups = NmtUtil.mergeGroupIds(currentFace.groups, edgeToAdd.groups);

                        otherModel.debugFindVert(isectPt, 74655);
                        Vertex addVert = otherModel.addVertexToRegion(isectPt, mergedGroups);
                        Edge addEdge = otherModel.addVertexToEdge(edgeToAdd, fc.v1, addVert);

                        thisModel.debugFindVert(isectPt, 156815);
                        editVert = thisModel.addVertexToRegion(isectPt, mergedGroups);
                        thisModel.addVertexToFace(currentFace, editVert);

                        setMates(thisToOtherVerts, otherToThisVerts, editVert, addVert);
                        setMate(otherToThisEdges, addEdge, null);

                        edgeStack.push(addEdge);
                    }
                }
            }
        }
    }

    /**
     * Copies other edges still without a mate into this model between their endpoints' mates; an
     * edge missing an endpoint mate is logged and skipped.
     */
    private static void er(Model thisModel, Model otherModel,
            Map<Vertex, Vertex> otherToThisVerts, Map<Edge, Edge> otherToThisEdges) {
        for (Entry<Edge, Edge> otherToThisEdge : otherToThisEdges.entrySet()) {
            if (otherToThisEdge.getValue() != null) continue;

            Edge edge = otherToThisEdge.getKey();
            Vertex v0 = getMate(otherToThisVerts, edge.v1);
            Vertex v1 = getMate(otherToThisVerts, edge.v2);
            
            if (v0 == null || v1 == null) {
                LOGGER.log(Level.WARNING, "3 Missing a vertex mate for " + edge);
                continue;
            }

            Edge newEdge = thisModel.addEdgeToRegion(edge.curve, v0, v1, edge.groups);
            setMate(otherToThisEdges, edge, newEdge);
        }
    }

    /**
     * Processes unmatched other faces from a stack. A this-model face with matching loops is the
     * same face: groups are unioned, missing attributes copied, and the faces paired. Otherwise,
     * for a this face that shares vertices with it along the line where their planes meet, one
     * edge between consecutive shared vertices is added to both faces, and the face goes back on
     * the stack to look for more.
     */
    private static void ff(Model thisModel, Model otherModel,
            Stack<Face> faces,
            Map<Vertex, Vertex> thisToOtherVerts, Map<Vertex, Vertex> otherToThisVerts,
            Map<Edge, Edge> thisToOtherEdges, Map<Edge, Edge> otherToThisEdges,
            Map<Face, Face> otherToThisFaces) {
        for (Entry<Face, Face> otherToThisFace : otherToThisFaces.entrySet()) {
            if (otherToThisFace.getValue() != null)
                continue;
            faces.push(otherToThisFace.getKey());
        }

        while (!faces.isEmpty()) {
            Face e = faces.pop();

            boolean found = false;
            List<Face> fsec = thisModel.findFaces(e.getBounds());
            if (fsec.isEmpty())
                continue;

            for (Face fseci : fsec) {
                // Face on face, merge groups.
                if (compare(fseci, e, thisToOtherVerts, thisToOtherEdges)) {
                    fseci.addGroups(e.groups);
                    e.addGroups(fseci.groups);
                    setMate(otherToThisFaces, e, fseci);

                    // Attributes set on the other face's vertices are copied to the matched face
                    // only where that face has none yet.
                    if (otherModel.d_attribInterp != null && thisModel.d_attribInterp != null) {
                        // Add face attributes from `e` to `fseci`.
                        for (FaceLoop loop : e.edgeLoops) {
                            for (Vertex vert : loop) {
                                Object fa0 = vert.getFaceAttrib(e);
                                if (fa0 == null) continue;
                                Vertex otherVert = getMate(otherToThisVerts, vert);
                                Object fa1 = otherVert.getFaceAttrib(fseci);
                                if (fa1 != null)
                                    continue;
                                otherVert.setFaceAttrib(fseci, fa0);
                            }
                        }
                    }

                    found = true;
                    break;
                }
            }
            if (found)
                continue;

            // Vertices of e, used to keep only the vertices fseci shares with it.
            IdentityHashSet<Vertex> eVerts = new IdentityHashSet<>();
            for (FaceLoop loop : e.edgeLoops)
                for (Vertex vert : Vertices.get(loop))
                    eVerts.add(vert);

            for (Face fseci : fsec) {
                LineSeg3D isectSeg = isect(fseci.plane, e.plane);
                if (isectSeg == null)
                    continue;

                NavigableMap<Double, Pair<Vertex, Vertex>> posMap = new TreeMap<>();
                for (int lix = 0; lix < fseci.edgeLoops.size(); ++lix) {
                    for (Vertex vert : Vertices.get(fseci.edgeLoops.get(lix))) {
                        Vertex editVert = getMate(thisToOtherVerts, vert);
                        if (editVert == null || !eVerts.contains(editVert))
                            continue;
                        // Keyed by position along the plane intersection line; two vertices at the
                        // same position keep the last one.
                        posMap.put(Util3D.tOnLineSeg(isectSeg.p1, isectSeg.p2, vert.loc), new Pair<>(vert, editVert));
                    }
                }

                if (posMap.size() <= 1)
                    continue;

                int[] mergedGroups = NmtUtil.mergeGroupIds(fseci.groups, e.groups);

                Iterator<Entry<Double, Pair<Vertex, Vertex>>> it = posMap.entrySet().iterator();

                Entry<Double, Pair<Vertex, Vertex>> d0e = it.next();
                boolean addedEdge = false;
                while (it.hasNext()) {
                    Entry<Double, Pair<Vertex, Vertex>> d1e = it.next();
                    Point3d edgePt0 = isectSeg.get(d0e.getKey());
                    Point3d edgePt1 = isectSeg.get(d1e.getKey());
                    Vertex v1 = d1e.getValue().v1;
                    Vertex v0 = d0e.getValue().v1;
                    Vertex v1e = d1e.getValue().v2;
                    Vertex v0e = d0e.getValue().v2;

                    // Advanced before the checks below, so a skipped pair still moves the walk on.
                    d0e = d1e;

                    if (edgePt0.distance(edgePt1) <= DIST_TOL)
                        continue;

                    // Both segments run from the later vertex to the earlier one, so the two new
                    // edges have matching directions.
                    LineSeg3D addSeg = new LineSeg3D(v1.loc, v0.loc);
                    LineSeg3D editSeg = new LineSeg3D(v1e.loc, v0e.loc);

                    // findEdge only checks whether the two vertices are already joined by some
                    // edge.
                    if (thisModel.findEdge(addSeg, v1, v0) || otherModel.findEdge(editSeg, v1e, v0e))
                        continue;

                    // Both insertion positions are found before any edge is created, so a failure
                    // on either face leaves both models unchanged.
                    FaceEdgeInsert[] inserts = findInsertPos(fseci, v1, v0, addSeg);
                    if (inserts == null)
                        continue;

                    FaceEdgeInsert[] editInserts = findInsertPos(e, v1e, v0e, editSeg);
                    if (editInserts == null)
                        continue;

                    Edge addEdge = thisModel.addEdgeToRegion(addSeg, v1, v0, mergedGroups);
                    Edge editEdge = otherModel.addEdgeToRegion(editSeg, v1e, v0e, mergedGroups);

                    setMates(thisToOtherEdges, otherToThisEdges, addEdge, editEdge);

                    Face addFace = thisModel.addEdgeToFace(fseci, addEdge, inserts[0], inserts[1]);
                    Face editFace = otherModel.addEdgeToFace(e, editEdge, editInserts[0], editInserts[1]);

                    if (editFace != null) {
                        setMate(otherToThisFaces, editFace, null);
                        faces.push(editFace);
                    }

                    // One edge per pass: after a successful insertion e is pushed back and the
                    // face search restarts.
                    if (addFace != null || editFace != null) {
                        addedEdge = true;
                        break;
                    }
                }

                if (!addedEdge)
                    continue;

                faces.push(e); // An edge was added, push e back to see if more are to be added.
                break;
            }
        }
    }

    /**
     * Copies each other face still without a mate into this model, rebuilding its loops from the
     * mates of its edges and vertices. Each use's orientation is recomputed from whether the mated
     * edge starts at the mate of the use's start vertex. Missing mates and vertex mates already
     * used by another face are logged and skipped; a face left with no loops is not copied.
     */
    private static void fr(Model thisModel, Model otherModel,
            Map<Vertex, Vertex> otherToThisVerts, Map<Edge, Edge> otherToThisEdges, Map<Face, Face> otherToThisFaces) {
        for (Entry<Face, Face> otherToThisFace : otherToThisFaces.entrySet()) {
            if (otherToThisFace.getValue() != null)
                continue;

            Face face = otherToThisFace.getKey();

            List<FaceLoop> loops = new ArrayList<>(face.edgeLoops.size());
            for (FaceLoop loop : face.edgeLoops) {
                FaceLoop newLoop = new FaceLoop(loop.edges.size());

                if (loop.vert != null) {
                    Vertex otherVert = getMate(otherToThisVerts, loop.vert);
                    if (otherVert == null) {
                        LOGGER.log(Level.WARNING, "5 Missing a vertex mate for " + loop.vert);
                        continue;
                    }
                    
                    if (otherVert.face != null) {
                        LOGGER.log(Level.WARNING, "5a Vertex loop already assigned to another face");
                        continue;
                    }

                    newLoop.vert = otherVert;
                }

                for (EdgeUse use : loop.edges) {
                    Edge edge = getMate(otherToThisEdges, use.edge);
                    Vertex otherStartVert = getMate(otherToThisVerts, use.v1());
                    if (edge == null || otherStartVert == null){
                        LOGGER.log(Level.WARNING, "6 Missing a vertex or edge mate for " + use.edge + " " + use.v1());
                        continue;
                    }
                    assert(edge != null && otherStartVert != null);
                    boolean orient = edge.v1 == otherStartVert;
                    newLoop.edges.add(new EdgeUse(edge, orient));
                }

                if (newLoop.vert != null || !newLoop.edges.isEmpty())
                    loops.add(newLoop);
            }

            if (loops.isEmpty()) {
                LOGGER.log(Level.WARNING, "7 Face has no loops");
                continue;
            }

            Face newFace = thisModel.addFaceToRegion(face.plane, loops, face.groups);
            setMate(otherToThisFaces, face, newFace);

            // Attributes are carried only when both models have interpolators.
            if (thisModel.d_attribInterp != null && otherModel.d_attribInterp != null) {
                for (FaceLoop faceLoop : face.edgeLoops) {
                    for (Vertex otherVert : faceLoop) {
                        Object oAttrib = otherVert.getFaceAttrib(face);
                        if (oAttrib == null) continue;
                        Vertex thisVert = getMate(otherToThisVerts, otherVert);
                        assert(thisVert != null);
                        assert(thisVert.isAdjacent(newFace));
                        if (thisVert.isAdjacent(newFace))
                            thisVert.setFaceAttrib(newFace, oAttrib);
                    }
                }
            }

            thisModel.validateVertLoops();
        }
    }

    /**
     * Nearest vertex within DIST_TOL of p, or null; the box query is followed by an exact
     * squared-distance check.
     */
    private Vertex findVertex(Point3d p) {
        Vertex foundVert = null;
        double bestDSq = DIST_TOL_SQ;

        Iterator<Vertex> it = findVerts(new AABox(p)).iterator();
        while (it.hasNext()) {
            Vertex vert = it.next();
            double dSq = p.distanceSquared(vert.loc);
            if (dSq <= bestDSq) {
                bestDSq = dSq;
                foundVert = vert;
            }
        }
        
        return foundVert;
    }

    /**
     * True when some edge already joins v0 and v1, whatever its curve; the vertex with fewer edges
     * is the one scanned.
     */
    private boolean findEdge(IParametric3D curve, Vertex v0, Vertex v1) {
        if (v0.edges.size() > v1.edges.size()) {
            Vertex swap = v0;
            v0 = v1;
            v1 = swap;
        }
        
        for (int i = 0; i < v0.edges.size(); ++i) {
            Edge edge = v0.edges.get(i);
            Vertex otherV = edge.v1 == v0 ? edge.v2 : edge.v1;
            if (otherV == v1)
                return true;
        }
        
        return false;
    }


    // Returns null if the ray hits the loop at an edge endpoint.
    private static FaceClassify testPointInLoop(List<IParametric3D> edges, final Point3d pt, Vector3d dir) {
        // Ray-crossing parity of pt against the straight segments between each curve's endpoints:
        // ON_EDGE if pt is within DIST_TOL of any curve, otherwise INSIDE for an odd number of
        // forward crossings and OUTSIDE for an even one. A crossing near a segment endpoint is
        // ambiguous, since the ray may pass through a shared corner, so null is returned and the
        // caller tries another ray.
        boolean onLoop = false;
        int nC = 0;
        double[] ds = new double[2];

        for (IParametric3D curve : edges) {
            double t = curve.getClosestT(pt);
            Point3d closePt = curve.get(t);
            
            if (compare(closePt, pt))
                return FaceClassify.ON_EDGE;
            
            Point3d edgePt0 = curve.get(0.0);
            Point3d edgePt1 = curve.get(1.0);
            // Tolerance as a fraction of the segment, for comparing the segment parameter: a
            // segment of length 2 gives ct = 5.0e-7.
            double ct = DIST_TOL / edgePt0.distance(edgePt1);

            boolean isect = Inter3D.copLineLineSeg(pt, dir, edgePt0, edgePt1, ds, DIST_TOL, ct);
            // Only hits ahead of pt count; the negated test also rejects a NaN distance.
            if (!isect || !(ds[0] > 0.0))
                continue;

            if (theUtil.eq0(ds[1], ct) || theUtil.eq(ds[1], 1.0, ct))
                onLoop = true;
            else
                ++nC;
        }

        if (onLoop)
            return null;

        // Example: inside a square with one hole, a ray from the solid part crosses one side, 1,
        // INSIDE; from a point in the hole it crosses the outer side and the hole's side, 2,
        // OUTSIDE.
        return nC % 2 != 0 ? FaceClassify.INSIDE : FaceClassify.OUTSIDE;
    }

    /**
     * Uniform value in [-1, 1).
     */
    private static double randomVecComp(Random random) {
        return random.nextDouble() * 2.0 - 1.0;
    }

    private static Vector3d newRandomVec2D(Random random) {
        return new Vector3d(randomVecComp(random), randomVecComp(random), 0.0);
    }

    private static Vector3d newRandomVec3D(Random random) {
        return new Vector3d(randomVecComp(random), randomVecComp(random), randomVecComp(random));
    }

    /**
     * Tries three in-plane directions from a fixed seed, so results repeat between calls, then
     * rays towards each curve's midpoint, returning the first unambiguous answer. If every ray is
     * ambiguous a warning is logged and OUTSIDE returned.
     */
    private static FaceClassify testPointInLoop(List<IParametric3D> edges,
            Plane3d plane, Point3d pt) {
        Random random = new Random(1);
        Matrix4d xform = Util.getLocalToWorldXform(plane);
        int nIters = 3;

        for (int ix = 0; ix < nIters; ++ix) {
            Vector3d dir = newRandomVec2D(random);
            // The direction is built in plane-local xy and turned into world space;
            // Matrix4d.transform on a Vector3d ignores translation.
            xform.transform(dir);
            FaceClassify classify = testPointInLoop(edges, pt, dir);
            if (classify != null)
                return classify;
        }

        // Fall back to rays towards each edge's midpoint.
        for (IParametric3D edge : edges) {
            Vector3d dir = Util3D.vector(pt, edge.get(0.5));
            if (dir.length() <= DIST_TOL)
                continue;
            FaceClassify classify = testPointInLoop(edges, pt, dir);
            if (classify != null)
                return classify;
        }

        LOGGER.log(Level.WARNING, String.format("No result found for pointInLoop %s%n", pt.toString()));

        return FaceClassify.OUTSIDE;
    }

    /**
     * For faces with many edges: the ray is cut where it leaves the loop box, and only edges near
     * that segment that border the face and are not internal to it are tested. A ray missing the
     * box gives OUTSIDE.
     */
    private FaceClassify testPointInEdgeLoop(Face face, Point3d pt, Vector3d dir, AABox loopBox) {
        double[] ds = Inter3D.rayAABoxIsect(pt, dir, loopBox.getMin(), loopBox.getMax(), DIST_TOL);

        if (ds == null)
            return FaceClassify.OUTSIDE;

        Point3d rayPt = Util3D.linePoint(pt, dir, ds[1]);
        List<Edge> edges = find(d_edgeSearch, new LineSegRTreeTest(pt, rayPt));
        List<IParametric3D> curves = new ArrayList<>(edges.size());
        
        for (int i = 0; i < edges.size(); ++i) {
            Edge edge = edges.get(i);
            if (!edge.faces.contains(face) || face.isInternalEdge(edge))
                continue;
            curves.add(edge.curve);
        }

        return testPointInLoop(curves, pt, dir);
    }

    /**
     * Same retry scheme as testPointInLoop: three seeded random directions, then rays towards each
     * edge's midpoint, then OUTSIDE with a warning.
     */
    private FaceClassify testPointInEdgeLoop(Face face, Plane3d plane, Point3d pt, AABox loopBox) {
        Random random = new Random(1);
        Matrix4d mat = Util.getLocalToWorldXform(plane);
        int nIters = 3;

        for (int ix = 0; ix < nIters; ++ix) {
            Vector3d dir = newRandomVec2D(random);
            mat.transform(dir);
            FaceClassify classify = testPointInEdgeLoop(face, pt, dir, loopBox);
            if (classify != null)
                return classify;
        }

        for (int i = 0; i < face.edgeLoops.size(); ++i) {
            FaceLoop loop = face.edgeLoops.get(i);
            for (int j = 0; j < loop.edges.size(); ++j) {
                EdgeUse use = loop.edges.get(j);
                Vector3d dir = Util3D.vector(pt, use.edge.curve.get(0.5));
                if (dir.length() <= DIST_TOL)
                    continue;
                FaceClassify classify = testPointInEdgeLoop(face, pt, dir, loopBox);
                if (classify != null)
                    return classify;
            }
        }

        LOGGER.log(Level.WARNING, String.format("No result found for pointInLoop %s%n", pt.toString()));

        return FaceClassify.OUTSIDE;
    }

    /**
     * Points outside the face's box widened by DIST_TOL are OUTSIDE at once. Faces with more than
     * 30 edge uses go through the edge index; smaller faces test all loop curves directly, where
     * an internal edge appears twice in its loop so its two equal crossings cancel in the parity
     * count.
     */
    public FaceClassify testPointOnFace(Face face, Point3d pt) {
        if (!face.getBounds().contains(pt, DIST_TOL))
            return FaceClassify.OUTSIDE;
        
        int nE = 0;
        for (FaceLoop loop : face.edgeLoops)
            nE += loop.edges.size();
        
        FaceClassify classify;
        if (nE > 30)
            classify = testPointInEdgeLoop(face, face.plane, pt, face.getBounds());
        else {
            List<IParametric3D> curves = new ArrayList<>(nE);
            for (int li = 0; li < face.edgeLoops.size(); ++li) {
                FaceLoop loop = face.edgeLoops.get(li);
                for (int i = 0; i < loop.edges.size(); ++i)
                    curves.add(loop.edges.get(i).edge.curve);
            }
            classify = testPointInLoop(curves, face.plane, pt);
        }
        return classify;
    }

    /**
     * Parity test along seg: counts how often it crosses the faces and returns true for an odd
     * count. If a face's first hit is right at the segment's start, the point is on the boundary
     * and counts as contained.
     */
    private boolean pointInSolid(Collection<Face> faces, LineSeg3D seg) {
        int nC = 0;
        
        for (Face testFace : faces) {
            Pair<Double, FaceClassify>[] isects =
                    isect(seg, testFace, Filters.acceptAll(FaceClassify.class), DIST_TOL);
            if (isects.length <= 0)
                continue;

            Point3d bestPt = seg.get(isects[0].v1);
            if (compare(bestPt, seg.get(0.0)))
                return true;

            nC += isects.length;
        }

        return nC % 2 != 0;
    }

    /**
     * The point must lie in the model's box; the ray is clipped at the box exit to look up
     * candidate faces, then tested as a segment of length max(1, twice the exit distance), which
     * reaches past the box.
     */
    private boolean contains(Point3d pt, Vector3d dir) {
        AABox box = getBoundingBox();
        if (!box.contains(pt, DIST_TOL))
            return false;

        double[] ds = Inter3D.rayAABoxIsect(pt, dir, box.getMin(), box.getMax(), DIST_TOL);
        if (ds == null)
            return false;

        Point3d ptB = Util3D.linePoint(pt, dir, ds[1]);
        List<Face> faces;
        // A point at the box exit would give a zero-length query segment, so a point box is used
        // instead.
        if (compare(pt, ptB))
            faces = find(d_faceSearch, new AABox(pt));
        else
            faces = find(d_faceSearch, new LineSegRTreeTest(pt, ptB));

        double maxD = Math.max(1.0, ds[1] * 2.0);
        LineSeg3D seg = new LineSeg3D(pt, Util3D.linePoint(pt, dir, maxD));
        return pointInSolid(faces, seg);
    }

    /**
     * Fixed seed 1, so the same point always gets the same ray direction.
     */
    public boolean contains(Point3d pt) {
        Vector3d dir = newRandomVec3D(new Random(1));
        return contains(pt, dir);
    }

    private static boolean pointOnLoop(Point3d pt, List<IParametric3D> curves) {
        for (IParametric3D curve : curves) {
            double t = curve.getClosestT(pt);
            Point3d closePt = curve.get(t);
            if (compare(closePt, pt))
                return true;
        }
        return false;
    }

    /**
     * True when pt lies within DIST_TOL of an edge of face. Under 10 edge uses all loop curves are
     * checked; otherwise only edges from the index near pt that border the face.
     */
    public boolean pointOnBoundary(Point3d pt, Face face) {
        int nE = 0;
        for (FaceLoop loop : face.edgeLoops)
            nE += loop.edges.size();
        
        if (nE < 10) {
            for (FaceLoop loop : face.edgeLoops)
                if (pointOnLoop(pt, loop.getCurves()))
                    return true;
        }
        else {
            List<Edge> edges = findEdges(new AABox(pt));
            for (Edge edge : edges) {
                if (!edge.faces.contains(face))
                    continue;

                double t = edge.curve.getClosestT(pt);
                Point3d closePoint = edge.curve.get(t);
                if (compare(closePoint, pt)) // got one, this is it.
                    return true;
            }
        }

        return false;
    }

    // Returns double[]{t0, t1} or null
    public static double[] isect(IParametric3D curve0, IParametric3D curve1) {
        // Only the curves' endpoints are used, so curved edges are intersected as their chords;
        // the result holds the parameter on each segment.
        Point3d p0 = curve0.get(0.0);
        Point3d p1 = curve0.get(1.0);
        Point3d p2 = curve1.get(0.0);
        Point3d p3 = curve1.get(1.0);

        return Inter3D.getLineSegLineSegIntersection(p0, p1, p2, p3, 0.0, DIST_TOL_SQ);
    }

    /**
     * True when the mates of subject's endpoints are test's endpoints, in either order; the curves
     * are not compared.
     */
    private static boolean compare(Edge subject, Edge test, Map<Vertex, Vertex> vertMap) {
        Vertex subjectSubjectV0 = getMate(vertMap, subject.v1);
        Vertex subjectSubjectV1 = getMate(vertMap, subject.v2);
        return subjectSubjectV0 == test.v1 && subjectSubjectV1 == test.v2
                || subjectSubjectV0 == test.v2 && subjectSubjectV1 == test.v1;
    }

    /**
     * Intersects the curve with the face's plane and keeps the parameters whose points lie on the
     * face, INSIDE or ON_EDGE, and pass the filter.
     */
    public Pair<Double, FaceClassify>[] isect(IParametric3D curve, Face face,
            Predicate<FaceClassify> classifyFilter, double tol) {
        double[] ts = curve.getIsects(face.plane, tol);
        return classifyIsects(ts, t -> curve.get(t), face, classifyFilter, tol);
    }
    
    public Pair<Double, FaceClassify>[] isect(Ray3d ray, Face face,
            Predicate<FaceClassify> classifyFilter, double tol) {
        // NaN signals no intersection within the ray's length.
        double t = Inter3D.rayPlaneIntersectionT(ray.origin, ray.dir, ray.length, face.plane, tol);
        if (Double.isNaN(t)) return new Pair[0];
        return classifyIsects(new double[] {t}, ray::get, face, classifyFilter, tol);
    }

    /**
     * Returns an empty array for null or empty input; OUTSIDE points are always dropped, whatever
     * the filter accepts.
     */
    public Pair<Double, FaceClassify>[] classifyIsects(double[] ts, DoubleFunction<Point3d> get,
            Face face, Predicate<FaceClassify> classifyFilter, double tol) {
        if (ts == null || ts.length <= 0)
            return new Pair[0];

        List<Pair<Double, FaceClassify>> pairs = new ArrayList<>(ts.length);
        for (double t : ts) {
            Point3d pt = get.apply(t);
            FaceClassify classify = testPointOnFace(face, pt);
            if (!classify.on || !classifyFilter.test(classify))
                continue;
            pairs.add(new Pair<>(t, classify));
        }

        return theUtil.toArray(pairs, Pair.class);
    }

    /**
     * Faces match when they have the same number of loops and every subject loop has a matching
     * test loop.
     */
    private static boolean compare(Face subject, Face test,
            Map<Vertex, Vertex> vertMap, Map<Edge, Edge> edgeMap) {
        if (subject.edgeLoops.size() != test.edgeLoops.size())
            return false;
        
        for (FaceLoop subjectLoop : subject.edgeLoops) {
            boolean foundLoop = false;

            for (FaceLoop testLoop : test.edgeLoops) {
                if (compare(subjectLoop, testLoop, vertMap, edgeMap)) {
                    foundLoop = true;
                    break;
                }
            }

            if (!foundLoop)
                return false;
        }

        return true;
    }

    /**
     * Vertex loops match by mated vertex. Edge loops match when they have the same size and every
     * subject edge's mate occurs in the test loop, ignoring order and orientation.
     */
    private static boolean compare(FaceLoop loop0, FaceLoop loop1,
            Map<Vertex, Vertex> map, Map<Edge, Edge> edgeMap) {
        if (loop0.vert != null) {
            Vertex otherVert = map.get(loop0.vert);
            return otherVert != null && otherVert == loop1.vert;
        }
        else {
            if (loop0.edges.size() != loop1.edges.size())
                return false;

            for (EdgeUse use0 : loop0.edges) {
                Edge thisEdge = edgeMap.get(use0.edge);
                if (thisEdge == null)
                    return false;

                boolean foundEdge = false;
                for (EdgeUse use1 : loop1.edges) {
                    if (use1.edge == thisEdge) {
                        foundEdge = true;
                        break;
                    }
                }

                if (!foundEdge)
                    return false;
            }
            return true;
        }
    }

    /**
     * Points within DIST_TOL of each other count as equal.
     */
    public static boolean compare(Point3d pt0, Point3d pt1) {
        return pt0.distance(pt1) <= DIST_TOL;
    }
    
    /**
     * Checks only the start, middle and end of the curve against the plane.
     */
    private static boolean curveOnSurface(IParametric3D curve, Face face) {
        double tol = DIST_TOL; 
        return face.plane.distance(curve.get(0.5)) <= tol && face.plane.distance(curve.get(0.0)) <= tol && face.plane.distance(curve.get(1.0)) <= tol;
    }

    /**
     * Turns the plane intersection into a segment from a point on the line along the returned
     * direction; callers treat it as a line, with parameters outside 0..1 allowed. null when the
     * planes do not intersect.
     */
    private static LineSeg3D isect(Plane3d p0, Plane3d p1) {
        Tuple3d[] result = Inter3D.planePlaneIsect(p0, p1, 0.0);
        if (result == null)
            return null;
        Tuple3d isectTuple = result[0];
        Tuple3d dirTuple = result[1];
        return new LineSeg3D((Point3d)isectTuple, Util3D.add((Point3d)isectTuple, dirTuple));
    }

    /**
     * Transforms the model in place when transform has no scaling step, keeping topology;
     * otherwise rebuilds it from curves transformed by xform.
     */
    public void transform(ITransform transform, Matrix4d xform) {
        if (getCanUseUnsafeXform(transform))
            transformUnsafe(transform);
        else
            transformSafe(xform);
    }

    /**
     * Scaling is detected by searching the transform chain with TransformUtil.SCALING_FILTER.
     */
    public static boolean getCanUseUnsafeXform(ITransform transform) {
        return TransformUtil.findTransformLastToFirst(transform, TransformUtil.SCALING_FILTER) == null;
    }

    /**
     * Moves every vertex and curve by the matrix, transforms attributes when an interpolator is
     * set, recomputes face planes and bounds, and refreshes every index entry; topology is
     * untouched.
     */
    private void transformUnsafe(ITransform transform) {
        Matrix4d xform = transform.toMatrix(false);
        ITransformer xformer = transform.getTransformer();

        for (Vertex vert : d_mainGroup.verts) {
            vert.loc = Util3D.xform(xform, vert.loc);
            if (d_attribInterp != null)
                vert.transformAttribs(d_attribInterp, xformer);
            updateVertexSearch(vert, SEARCHACTION_UPDATE);
        }

        for (Edge edge : d_mainGroup.edges) {
            edge.curve = edge.curve.transform(xform);
            updateEdgeSearch(edge, SEARCHACTION_UPDATE);
        }

        for (Face face : d_mainGroup.faces) {
            face.calcPlane();
            face.invalidateBounds();
            updateFaceSearch(face, SEARCHACTION_UPDATE);
        }
    }

    /**
     * Rebuilds the model in a scratch Model: vertices, then edges through addEdge, then each face
     * through addFace from its transformed boundary curves, with each edge taken once even if a
     * loop uses it twice. The result then replaces this model's group and indexes.
     */
    private void transformSafe(Matrix4d xform) {
        Model scratch = new Model();

        for (Vertex vert : d_mainGroup.verts)
            scratch.addVertexToRegion(Util3D.xform(xform, vert.loc), vert.groups);
        for (Edge edge : d_mainGroup.edges)
            scratch.addEdge(edge.curve.transform(xform), edge.groups);

        List<IParametric3D> crv = new ArrayList<>();
        Set<Edge> edgeSet = new IdentityHashSet<>();

        for (Face face : d_mainGroup.faces) {
            crv.clear();
            edgeSet.clear();

            for (FaceLoop loop : face.edgeLoops) {
                if (loop.vert != null)
                    continue;
                for (EdgeUse use : loop.edges) {
                    if (!edgeSet.add(use.edge))
                        continue;
                    crv.add(use.edge.curve.transform(xform));
                }
            }

            scratch.addFace(face.plane.transformBy(xform), crv, face.groups);
        }

        steal(scratch);
    }

    /**
     * Takes over other's group and indexes by reference; this model's interpolator is kept.
     */
    private void steal(Model other) {
        d_edgeSearch = other.d_edgeSearch;
        d_faceSearch = other.d_faceSearch;
        d_mainGroup = other.d_mainGroup;
        d_vertSearch = other.d_vertSearch;
    }

    /**
     * Makes objects with equal group id arrays share one array, keeping the first one seen;
     * vertices, edges and faces share a single map.
     */
    public void optimize() {
        Map<IntArrHash, int[]> groups = new HashMap<>();
        optimize(d_mainGroup.verts, groups);
        optimize(d_mainGroup.edges, groups);
        optimize(d_mainGroup.faces, groups);
    }

    private static void optimize(Collection<? extends AModelObj> objs, Map<IntArrHash, int[]> groupsMap) {
        for (AModelObj obj : objs) {
            IntArrHash hash = new IntArrHash(obj.groups);
            int[] groups = groupsMap.get(hash);
            if (groups == null)
                groupsMap.put(hash, obj.groups);
            else
                obj.groups = groups;
        }
    }

    // =====================================================================================================================
    // BRep versioning!
    // To make changes, add new version 'VXXX' at the *end*, then add version-specific code. Change all non-version checks
    // to new version: (thisVersion >= VXXX && thisVersion < VYYY) {...}
    // =====================================================================================================================

    public enum Version {
      V000,
      V001;

      /**
       * The last constant is always the current version, and writeObject stores its ordinal.
       */
      public static Version curr() { return values()[values().length - 1]; }
      public int compare(Version v) { return Integer.compare(ordinal(), v.ordinal()); }
      public boolean lt(Version v) { return ordinal() <  v.ordinal(); }
      public boolean le(Version v) { return ordinal() <= v.ordinal(); }
      public boolean gt(Version v) { return ordinal() >  v.ordinal(); }
      public boolean ge(Version v) { return ordinal() >= v.ordinal(); }
    }

    /** Simple group collection with collections of each subcomponent */
    public static class Group implements Serializable, Cloneable {
      static final long serialVersionUID = 1;
      /** ID of this group */
      public final int id;

      /** all faces of this Group, if any */ public final Collection<Face> faces;
      /** all edges of this Group, if any */ public final Collection<Edge> edges;
      /** all verts of this Group, if any */ public final Collection<Vertex> verts;

      /**
       * collClass needs an accessible no-argument constructor; the three collections are separate
       * instances.
       */
      public Group(int id, Class<? extends Collection> collClass) {
        this.id = id;
        faces = newCollection(collClass);
        edges = newCollection(collClass);
        verts = newCollection(collClass);
      }

      private static <T> Collection<T> newCollection(Class<? extends Collection> cl) {
        try {
          return (Collection) cl.getDeclaredConstructor().newInstance();
        } catch (Exception e) {
          return new ArrayList<>(); // fall back if the collection class cannot be instantiated
        }
      }

      /** Adds (unordered) model object to appropriate member collection */
      public void add(AModelObj o) {
        // Objects of any other type are ignored.
        if (o instanceof Vertex) verts.add((Vertex) o);
        else if (o instanceof Edge) edges.add((Edge) o);
        else if (o instanceof Face) faces.add((Face) o);
      }

      /** Clears all member collections */
      public void clear() {
        faces.clear();
        edges.clear();
        verts.clear();
      }

      /** returns true if this group has no objs */
      public boolean isEmpty() {
        return faces.isEmpty() && edges.isEmpty() && verts.isEmpty();
      }
    }

    /**
     * Example: ON_EDGE has on true, inside false and outside false; OUTSIDE is the only value with
     * on false.
     */
    public enum FaceClassify {
      OUTSIDE(false,false),
      INSIDE(true,false),
      ON_EDGE(false,true);
      public final boolean on, outside, inside, onEdge;

      FaceClassify(boolean inside, boolean onEdge) {
        this.on = inside || onEdge;
        this.outside = !on;
        this.inside = inside;
        this.onEdge = onEdge;
      }
    }

    /**
     * Position in a loop: edgeIx is a use index, where the loop's size means after the last use;
     * for a vertex loop it is 0.
     */
    static class FaceEdgeInsert {
      public FaceLoop loop;
      public int edgeIx;

      public FaceEdgeInsert() {}
      public FaceEdgeInsert(FaceLoop loop, int edgeIx) {
        this.loop = loop;
        this.edgeIx = edgeIx;
      }
    }

    // int array key hashed and compared by value
    static class IntArrHash {
      public final int[] vals;
      public IntArrHash(int[] vals) { this.vals = vals; }
      /**
       * Order-blind sum: {1,2}, {2,1} and {3} all hash to 3, and equals tells them apart through
       * NmtUtil.equal.
       */
      @Override public int hashCode() {
        int hash = 0;
        for (int i : vals) hash += i;
        return hash;
      }

      @Override public boolean equals(Object o) {
        return o == this || (o instanceof IntArrHash && NmtUtil.equal(((IntArrHash) o).vals, vals));
      }
    }

    public static class Vertices
    {
      // iterates the start vertex of each edge use, or the single vertex of a vertex loop
      public static Iterable<Vertex> get(final FaceLoop loop) {
        return new Iterable<Vertex>() {
          @Override public Iterator<Vertex> iterator()
          {
            return new LoopVertexIterator(loop);
          }
        };
      }
    }

    /**
     * Walks a loop once: one vertex for a vertex loop, otherwise one per use, its start vertex;
     * remove is not supported.
     */
    public static class LoopVertexIterator implements Iterator<Vertex>
    {
      private final FaceLoop d_loop;
      private int d_index;

      public LoopVertexIterator(FaceLoop loop) {
        d_loop = loop;
        d_index = 0;
      }

      @Override public boolean hasNext() {
        if (d_loop.vert != null) return d_index == 0; // hacky way to ensure only return 1 vertex
        else return d_index < d_loop.edges.size();
      }

      @Override public Vertex next() {
        Vertex ret;
        if (d_loop.vert != null) ret = d_loop.vert;
        else ret = d_loop.edges.get(d_index).v1();
        ++d_index;
        return ret;
      }

      @Override public void remove() {
        throw new UnsupportedOperationException();
      }
    }

    /**
     * Spatial index over objects' bounding boxes: an entry must be updated whenever its object's
     * bounds change, and clone must be given a mapping for every indexed object.
     */
    interface GeomSearcher<T extends AModelObj> extends Cloneable
    {
      void add(T obj);
      void remove(T obj);
      void update(T obj);
      void clear();
      List<T> find(ITest<AABox> predicate);
      GeomSearcher<T> clone(Map<T,T> remap);
      AABox getBounds();
    }

    /** Dumb linear geometry searcher */
    static class ListSearcher<T extends AModelObj> implements GeomSearcher<T> {
      /**
       * Boxes are taken at add or update time; a change in an object's bounds is not seen until
       * update is called.
       */
      private Map<T, AABox> d_boxCache = new LinkedIdentityHashMap<>();
      private AABox d_cachedBounds;

      private ListSearcher() {}

      @Override public void add(T obj) {
        d_boxCache.put(obj, obj.getBounds());
        d_cachedBounds = null;
      }

      @Override public void remove(T obj) {
        d_boxCache.remove(obj);
        d_cachedBounds = null;
      }

      @Override public void update(T obj) {
        d_boxCache.remove(obj);
        d_boxCache.put(obj, obj.getBounds());
        d_cachedBounds = null;
      }

      @Override public void clear() {
        d_boxCache = new LinkedIdentityHashMap<>();
        d_cachedBounds = null;
      }

      @Override public List<T> find(ITest<AABox> test) {
        List<T> ret = new ArrayList<>();
        for (Map.Entry<T, AABox> e : d_boxCache.entrySet()) {
          if (test.test(e.getValue()).positive) {
            ret.add(e.getKey());
          }
        }
        return ret;
      }

      /**
       * Remaps each key through remap while sharing the same AABox values; cached bounds are
       * copied.
       */
      @SuppressWarnings("unchecked") @Override public GeomSearcher<T> clone(Map<T,T> remap)
      {
        ListSearcher<T> ret;
        try {
          ret = (ListSearcher<T>) super.clone();
        } catch (CloneNotSupportedException e) { return null; }

        ret.d_boxCache = new LinkedIdentityHashMap<>(d_boxCache.size());
        for(Map.Entry<T, AABox> e : d_boxCache.entrySet()) {
          ret.d_boxCache.put(remap.get(e.getKey()), e.getValue());
        }

        if (d_cachedBounds != null) ret.d_cachedBounds = d_cachedBounds.clone();
        return ret;
      }

      /**
       * Lazy union of all boxes, reset on every change.
       */
      @Override public AABox getBounds() {
        if (d_cachedBounds == null) {
          d_cachedBounds = new AABox();
          for(AABox box : d_boxCache.values()) {
            d_cachedBounds.add(box);
          }
        }

        return d_cachedBounds;
      }
    }

    /** Uses RTree; used when big num of objs */
    static class TreeSearcher<T extends AModelObj> implements GeomSearcher<T> {
      /**
       * Holds each object under the box it had when inserted; update removes and reinserts it.
       */
      private RTree<T> d_searchTree = new RTree<>();

      @Override public void add(T obj) { d_searchTree.insert(obj.getBounds(), obj); }

      @Override public void remove(T obj) { d_searchTree.remove(obj); }

      @Override public void update(T obj) {
        // cannot update RTree atomically here, must just erase + reinsert
        d_searchTree.remove(obj);
        d_searchTree.insert(obj.getBounds(), obj);
      }

      @Override public void clear() { d_searchTree.clear(); }

      @Override public List<T> find(ITest<AABox> test) {
        List<T> ret = new ArrayList<>();
        d_searchTree.find(test, new CollResult<T>(ret));
        return ret;
      }

      @SuppressWarnings("unchecked")
      @Override
      public GeomSearcher<T> clone(Map<T,T> remap) {
        TreeSearcher<T> ret;
        try {
          ret = (TreeSearcher<T>) super.clone();
        } catch (CloneNotSupportedException e) { return null; }

        // The tree is remapped by its own clone with the given map.
        ret.d_searchTree = this.d_searchTree.clone(remap);

        return ret;
      }

      @Override public AABox getBounds() {
        return d_searchTree.getBoundingBox();
      }
    }

    /**
     * CrossoverSearcher uses a linear pass over a list of out-of-date bounding boxes, then once
     * size crosses threshold, inserts all into a tree and forwards requests there.
     * Reverses process and goes back to linear scan if tree size drops below threshold.
     */
    static class CrossoverSearcher<T extends AModelObj> implements GeomSearcher<T> {
      /**
       * At 30 entries the map is loaded into a tree and dropped; when removals bring the tree down
       * to 29 it goes back to a map of the tree's cached boxes. Exactly one of d_boxCache and
       * d_searchTree is non-null at any time.
       */
      private static final int CROSSOVER = 30;

      private RTree<T> d_searchTree;
      private AABox d_cachedBounds;
      // Used only if size < CROSSOVER
      private Map<T, AABox> d_boxCache = new LinkedIdentityHashMap<>();

      private CrossoverSearcher() {}

      @Override public void add(T obj) {
        if (d_boxCache != null) {
          // small size & cache
          d_boxCache.put(obj, obj.getBounds());
          // Equality suffices, since the map is dropped as soon as it reaches 30 entries.
          if (d_boxCache.size() == CROSSOVER) {
            // at crossover point, build tree
            d_searchTree = new RTree<>();
            for(Map.Entry<T, AABox> e : d_boxCache.entrySet()) {
              d_searchTree.insert(e.getValue(), e.getKey());
            }
            d_boxCache = null;
          }
        } else {
          // big size & no cache
          d_searchTree.insert(obj.getBounds(), obj);
        }
        d_cachedBounds = null;
      }

      @Override public void remove(T obj) {
        if (d_searchTree != null) {
          // big size & no cache
          d_searchTree.remove(obj);
          // check if past crossover
          if (d_searchTree.count() == CROSSOVER - 1) {
            // go back to cached boxes... save old search tree boxes
            d_boxCache = d_searchTree.getCachedBounds();
            // The removed object is also taken out of the map read back from the tree.
            d_boxCache.remove(obj);
            d_searchTree = null;
          }
        } else {
          // small size & cache
          d_boxCache.remove(obj);
        }
        d_cachedBounds = null;
      }

      @Override public void update(T obj) {
        if (d_searchTree != null) {
          // big size & no cache
          // cannot update RTree atomically here, must just erase + reinsert
          d_searchTree.remove(obj);
          d_searchTree.insert(obj.getBounds(), obj);
        } else {
          // small size & cache
          d_boxCache.remove(obj);
          d_boxCache.put(obj, obj.getBounds());
        }
        d_cachedBounds = null;
      }

      @Override public void clear() {
        // could try to reuse cache/tree, but edge case anyways
        d_boxCache = new LinkedIdentityHashMap<>();
        d_searchTree = null;
        d_cachedBounds = null;
      }

      @Override public List<T> find(ITest<AABox> test) {
        List<T> ret = new ArrayList<>();
        if (d_searchTree != null) {
          // big size & no cache
          d_searchTree.find(test, new CollResult<T>(ret));
        } else {
          // small size & cache
          for(Map.Entry<T, AABox> e : d_boxCache.entrySet()) {
            if (test.test(e.getValue()).positive) { ret.add(e.getKey()); }
          }
        }
        return ret;
      }

      @SuppressWarnings("unchecked") @Override public GeomSearcher<T> clone(Map<T,T> remap) {
        CrossoverSearcher<T> ret;
        try {
          ret = (CrossoverSearcher<T>) super.clone();
        } catch (CloneNotSupportedException e) { return null; }

        // handle tree
        if (d_boxCache != null) {
          ret.d_boxCache = new LinkedIdentityHashMap<>(d_boxCache.size());
          for(Map.Entry<T, AABox> e : d_boxCache.entrySet()) {
            ret.d_boxCache.put(remap.get(e.getKey()), e.getValue());
          }
        } else {
          ret.d_searchTree = this.d_searchTree.clone(remap);
        }

        // handle caches
        if (d_cachedBounds != null) ret.d_cachedBounds = this.d_cachedBounds.clone();

        return ret;
      }

      /**
       * The tree reports its own box; in map mode the union is cached until the next change.
       */
      @Override public AABox getBounds() {
        if (d_searchTree != null) {
          return d_searchTree.getBoundingBox();
        } else {
          if (d_cachedBounds == null) {
            d_cachedBounds = new AABox();
            for (AABox b : d_boxCache.values()) {
              d_cachedBounds.add(b);
            }
          }
          return d_cachedBounds;
        }
      }
    }
}

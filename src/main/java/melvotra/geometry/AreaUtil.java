/*
 * Measures, converts, splits and merges java.awt.geom.Area shapes. Area is found by triangulating
 * the flattened outline and summing the triangles. getBoundaryLoops turns an outline into a tree
 * of Loop objects, one per subpath, with each loop holding the loops nested directly inside it;
 * separation, simple components and union read that tree by depth, where even depths are filled
 * and odd depths are holes. union builds a shared graph from the boundary pieces of both areas:
 * ParmDiv records split parameters along each piece, LoopVert objects are keyed by position
 * rounded to ROUND_DECIMALS so both areas share vertices, and LoopEdge objects register at both
 * ends sorted by direction angle. Closed outlines are traced edge by edge through that graph, and
 * loops touching no intersection are added afterwards according to their nesting depth inside the
 * other area.
 */
package melvotra.geometry;

import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.Path2D;
import java.awt.geom.PathIterator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.Stack;
import java.util.TreeMap;

import javax.vecmath.Matrix4d;
import javax.vecmath.Point2d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector2d;

import melvotra.delaunay.Mesh;
import melvotra.delaunay.MeshBuilder;
import melvotra.delaunay.TriangulatorInfo;
import melvotra.geometry.objs.IPolygon;
import melvotra.geometry.objs.PolyUtil;
import melvotra.util.LinkedIdentityHashSet;
import melvotra.util.theUtil;

public class AreaUtil {
    /**
     * Positions are rounded to this many decimals before use as map keys, so points from a and b
     * that agree to 6 places resolve to the same LoopVert.
     */
    private static final int ROUND_DECIMALS = 6;
    
    /**
     * Sums the triangles of triangulate(...), so the result is only as exact as the outline
     * flattened with flatness, after xform. An empty area returns 0 without building a mesh.
     */
    public static double area(Area area, AffineTransform xform, double flatness, double tol){
        if(area.isEmpty()) return 0.0;
        double area2 = 0.0;
        TriangulatorInfo info = triangulate(area, xform, flatness, tol);
        // The triangles array holds three point indices per triangle, hence the step of 3.
        for(int i = 0; i < info.triangles.length; i +=3){ 
            area2 += Util2D.triArea(
                info.points[info.triangles[i + 0]], 
                info.points[info.triangles[i + 1]], 
                info.points[info.triangles[i + 2]]);
        }
        return area2;
    }
    
    /**
     * Casts lines from the midpoint (t = 0.5) of the first boundary piece in up to 10
     * pseudo-random directions. Each line is trimmed to its inside spans, and the midpoint of the
     * first span longer than tol is returned. Seed 0 gives the same direction sequence on every
     * call, so results repeat. An empty list gives null. If no usable span is found, startPt is
     * returned, which lies on the boundary rather than inside it.
     */
    static Point2d findPointInPoly(List<? extends IParametric2D> parms, double tol){
        if(parms.isEmpty()) return null;
        Point2d startPt = parms.get(0).get(0.5);
        Vector2d vec;
        Random rand = new Random(0);
        for(int i = 0; i < 10; i++){
            vec = randomVec(rand);
            for(double[] ab : trimLineToPoly(parms, startPt, vec, tol)){
                // A span whose ends agree within tol would put its midpoint on the boundary, so it
                // is skipped.
                if(theUtil.eq(ab[0], ab[1], tol)) continue;
                return Util2D.linePoint(startPt, vec, (ab[0] + ab[1])*0.5);
            }
        }
        return startPt;
    }
    
    /**
     * nextDouble is in [0, 1), so each component lies in [-0.5, 0.5). The loop retries until the
     * vector is non-zero, which the line parameterisation needs.
     */
    private static Vector2d randomVec(Random rand){
        double x = 0.0;
        double y = 0.0;
        while(x == 0.0 && y == 0.0){ 
            x = rand.nextDouble() - 0.5; 
            y = rand.nextDouble() - 0.5;
        }
        return new Vector2d(x, y);
    }
    
    /**
     * Finds where the line pt + t*vec crosses the pieces, sorts those line parameters and pairs
     * them as [enter, exit] spans. In each hit, element 0 is used as the piece's parameter and
     * element 1 as the line's.
     */
    public static List<double[]> trimLineToPoly(List<? extends IParametric2D> parms, Point2d pt, Vector2d vec, final double tol){
        List<double[]> isects;
        Vector2d tan;
        boolean zero;
        boolean one;
        List<Double> tInPoly = new ArrayList<>();
        for(IParametric2D p : parms){
            isects = p.getLineIsects(pt, vec, tol);
            for(double[] ostensiblyGood : isects){
                zero = theUtil.eq0(ostensiblyGood[0], tol);
                one  = theUtil.eq(ostensiblyGood[0], 1.0, tol);
                // At a vertex shared by two pieces the line hits both, once at t = 1 and once at t
                // = 0. The reversed end tangent and the start tangent both point away from the
                // vertex. For a crossing they lie on opposite sides of the line, so only one hit
                // passes the positive cross test. For a touch both count or neither does, which
                // keeps the total even.
                if(zero || one){
                    tan = p.getTangent(ostensiblyGood[0]);
                    if(one) tan.negate();
                    if(theUtil.gt0(Util2D.cross(vec, tan), tol)) tInPoly.add(ostensiblyGood[1]);
                } else {
                    tInPoly.add(ostensiblyGood[1]);
                }
            }
        }
        
        // No hits means the line misses the polygon. A single hit cannot bound a span, so it is
        // logged and treated as no hits.
        if(tInPoly.isEmpty()){
            return Collections.emptyList();
        } else if(tInPoly.size() == 1){
            System.err.println("Encountered 1 intersection during line to poly trim.");
            return Collections.emptyList();
        }
        
        // The sort uses the tolerance comparator, so values within tol of each other compare as
        // equal.
        Collections.sort(tInPoly, (a, b)-> theUtil.compare(a, b, tol));
        // With an odd count, pairing would leave one value over. The outermost hits are returned
        // as a single span instead, after logging.
        if(tInPoly.size() % 2 != 0){
            System.err.println("Encounterd odd number of intersections during line to poly trim");
            return Arrays.asList(new double[][]{{tInPoly.get(0), tInPoly.get(tInPoly.size() - 1)}});
        }
        
        ArrayList<double[]> segs = new ArrayList<>();
        double[] tArr = theUtil.toDoubleArray(tInPoly);
        // Consecutive sorted values pair up. For example, [-2, -1, 3, 5] yields spans [-2, -1] and
        // [3, 5].
        for(int i = 0; i < tArr.length - 1; i += 2){
            segs.add(new double[]{tArr[i], tArr[i + 1]});
        }
        segs.trimToSize();
        return segs;
    }
    
    /**
     * Flattens the area into z = 0 points, transformed by xform when it is given. contourIndices
     * lists the index in verts where each contour starts. For example, two contours of 4 points
     * give 8 vertices and indices [0, 4].
     */
    public static IPolygon toPoly(Area area, Matrix4d xform, double flatness){
        List<Point3d> verts = new ArrayList<>();
        List<Integer> contourIndices = new ArrayList<>();
        contourIndices.add(0);
        // No transform is passed to the iterator; xform is applied to each point below instead.
        // The two-slot coords array relies on flattened segments.
        PathIterator pIter = ShapeUtil.getPathIterator(area, null, flatness);
        double[] coords = new double[2];
        int contourStart = 0;
        Point3d moveToPoint = null;
        Point3d pTemp;
        while(pIter.isDone() == false){
            switch(pIter.currentSegment(coords)){
                case PathIterator.SEG_MOVETO:
                    // Index 0 is already present, so the first MOVETO adds nothing. Each later
                    // MOVETO records where the new contour begins.
                    if(verts.size() > contourStart) contourIndices.add(verts.size());
                    contourStart = verts.size();
                    moveToPoint = new Point3d(coords[0], coords[1], 0.0);
                    if(xform != null) xform.transform(moveToPoint);
                    verts.add(moveToPoint);
                    break;
                case PathIterator.SEG_CLOSE:
                    // Closing is implied by the contour index list, so no vertex is added here.
                    break;
                default:
                    pTemp = new Point3d(coords[0], coords[1], 0.0);
                    if(xform != null) xform.transform(pTemp);
                    // Drops a point equal to the contour's transformed start, such as a final
                    // segment back to the start, which would otherwise duplicate vertex 0.
                    if(pTemp.equals(moveToPoint) == false)
                        verts.add(pTemp);
            }
            pIter.next();
        }
        return PolyUtil.newPoly(verts.toArray(new Point3d[verts.size()]), theUtil.toIntArray(contourIndices));
    }
    
    /**
     * Feeds every straight segment of the transformed, flattened outline into a MeshBuilder as an
     * edge, then triangulates the mesh with triangulateEvenOdd(0). The single-point coords array
     * relies on the iterator yielding only move, line and close segments.
     */
    public static TriangulatorInfo triangulate(Area area, AffineTransform xform, double flatness, double tol){
        MeshBuilder merger = new MeshBuilder(tol);
        PathIterator pIter = ShapeUtil.getPathIterator(area, xform, flatness);
        double[] coords = new double[2];
        Point2d startPoint = null;
        Point2d lastPoint = null;
        Point2d pTemp;
        while(pIter.isDone() == false){
            switch(pIter.currentSegment(coords)){
                case PathIterator.SEG_MOVETO:
                    pTemp = new Point2d(coords[0], coords[1]);
                    startPoint = pTemp;
                    lastPoint = pTemp;
                    break;
                case PathIterator.SEG_CLOSE:
                    // Adds the closing edge back to the subpath start. Without it each contour
                    // would reach the mesh as an open chain.
                    merger.addEdge(lastPoint, startPoint);
                    break;
                default:
                    pTemp = new Point2d(coords[0], coords[1]);
                    merger.addEdge(lastPoint, pTemp);
                    // lastPoint advances so the next edge starts where this one ended.
                    lastPoint = pTemp;
            }
            pIter.next();
        }
        Mesh mesh = merger.build();
        mesh.triangulateEvenOdd(0);
        return mesh.getOutput();
    }
    
    /**
     * Replaces the area's contents with a new Area built from its own outline. The path copy must
     * be taken before reset, or it would be empty.
     */
    public static void cleanupArea(Area area){
        Path2D.Double path = new Path2D.Double(area);
        area.reset();
        area.add(new Area(path));
    }
    
    public static List<List<IParametric2D>> toParametrics(Area area, AffineTransform xform, double flatness){
        // Builds the loop tree first, then converts every loop in it with no containment kept in
        // the result.
        return toParametrics(getBoundaryLoops(area), xform, flatness);
    }
    
    /**
     * Walks the loop tree with a stack. Every loop, outer or nested, becomes its own list of
     * pieces, so the output is flat and carries no nesting. Pops come in reverse order of each
     * list pushed.
     */
    public static List<List<IParametric2D>> toParametrics(List<Loop> loops, AffineTransform xform, double flatness){
        List<List<IParametric2D>> out = new ArrayList<>();
        Stack<Loop>childStack = new Stack<>();
        childStack.addAll(loops);
        while(childStack.isEmpty() == false){
            Loop loop = childStack.pop();
            Path2D.Double path = new Path2D.Double();
            loop.addToPath(path);
            out.add(ShapeUtil.getBoundary2D(path, xform, flatness));
            childStack.addAll(loop.children);
        }
        return out;
    }
    
    /**
     * Each outer loop becomes a ComponentArea with its direct children as holes. Loops inside
     * those holes start new components through the recursion. For example, a square with a hole
     * that holds an island gives two components: the square with its hole, and the island with
     * none.
     */
    public static List<ComponentArea> toSimpleAreas(Area area){
        ArrayList<ComponentArea> comps = new ArrayList<>();
        toSimpleAreas(comps, getBoundaryLoops(area));
        return comps;
    }
    
    private static void toSimpleAreas(List<ComponentArea> comps, Collection<Loop> loops){
        for(Loop loop : loops){
            Path2D.Double path = loop.toPath();
            List<Path2D.Double> negComps = new ArrayList<>();
            for(Loop subLoop : loop.children) negComps.add(subLoop.toPath());
            comps.add(new ComponentArea(path, negComps));
            // Grandchildren are islands inside holes, so they are passed on as new outer loops.
            for(Loop subLoop : loop.children) toSimpleAreas(comps, subLoop.children);
        }
    }
    
    /**
     * Reads the x, y pair starting at offset i.
     */
    private static Point2d getCoords(double[] coords, int i){
        return new Point2d(coords[i], coords[i + 1]);
    }
    
    /**
     * Collects the end point of each segment: offset 0 for moves and lines, 2 for quads and 4 for
     * cubics, so control points are skipped. The set keeps first-seen order, and Point2d compares
     * by value, so repeated points are kept once. Close commands add nothing.
     */
    private static Set<Point2d> getPathPoints(Collection<PathCommand> commands){
        Set<Point2d> points = new LinkedHashSet<>();
        for(PathCommand com : commands){
            switch(com.type){
                case PathIterator.SEG_MOVETO:
                    points.add(getCoords(com.coords, 0));
                    break;
                case PathIterator.SEG_LINETO:
                    points.add(getCoords(com.coords, 0));
                    break;
                case PathIterator.SEG_QUADTO:
                    points.add(getCoords(com.coords, 2));
                    break;
                case PathIterator.SEG_CUBICTO:
                    points.add(getCoords(com.coords, 4));
                    break;
            }
        }
        return points;
    }
    
    /**
     * Builds one Loop per subpath, keeping both a Path2D and the raw commands so the subpath can
     * later be replayed into other paths. The loops are then nested by containment. An area
     * reporting the even-odd winding rule gives null.
     */
    public static List<Loop> getBoundaryLoops(Area area){
        PathIterator pIter = area.getPathIterator(null);
        if(pIter.getWindingRule() == PathIterator.WIND_EVEN_ODD){
            return null;
        }
        
        List<Loop> loops = new LinkedList<>();
        Loop loop = null;
        while(pIter.isDone() == false){
            PathCommand pCom = new PathCommand();
            pCom.type = pIter.currentSegment(pCom.coords);
            switch(pCom.type){
                case PathIterator.SEG_MOVETO:
                    // Each new subpath starts a new Loop with the area's own winding rule.
                    loop = new Loop(pIter.getWindingRule());
                    loops.add(loop);
                    loop.path.moveTo(pCom.coords[0], pCom.coords[1]);
                    loop.commands.add(pCom);
                    break;
                case PathIterator.SEG_LINETO:
                    loop.path.lineTo(pCom.coords[0], pCom.coords[1]);
                    loop.commands.add(pCom);
                    break;
                case PathIterator.SEG_QUADTO:
                    loop.path.quadTo(pCom.coords[0], pCom.coords[1], pCom.coords[2], pCom.coords[3]);
                    loop.commands.add(pCom);
                    break;
                case PathIterator.SEG_CUBICTO:
                    loop.path.curveTo(pCom.coords[0], pCom.coords[1], pCom.coords[2], pCom.coords[3], pCom.coords[4], pCom.coords[5]);
                    loop.commands.add(pCom);
                    break;
                case PathIterator.SEG_CLOSE:
                    loop.path.closePath();
                    loop.commands.add(pCom);
                    // The point set is computed at close, once the loop's commands are complete.
                    loop.points = getPathPoints(loop.commands);
                    break;
            }
            pIter.next();
        }
        
        // Each loop is moved under the first other loop in the list found to contain it. A loop
        // already moved under a parent is no longer in the list, so it is not offered as a parent
        // afterwards.
        Iterator<Loop> loopIter = loops.iterator();
        while(loopIter.hasNext()){
            Loop subLoop = loopIter.next();
            for(Loop possibleParent : loops){
                if(subLoop == possibleParent) continue;
                if(possibleParent.contains(subLoop)){
                    possibleParent.children.add(subLoop);
                    loopIter.remove();
                    break;
                }
            }
        }
        
        return loops;
    }
    
    /**
     * An area with multiple disconnects returns multiple smaller areas.
     * @param area The area to separate into connected areas
     */
    public static Collection<Area> separateUnconnectedAreas(Area area){
        // Each top-level loop starts at depth 0. Filled levels start a new path and holes join
        // their parent's path, so each outer boundary with its holes becomes one Area, and islands
        // inside holes become separate Areas.
        List<Loop> loops = getBoundaryLoops(area);
        ArrayList<Area> areas = new ArrayList<>(loops.size());
        for(Loop loop : loops) loop.createAreas(areas, null, 0);
        return areas;
    }
    
    public static boolean overlap(Area a, Area b){
        // The intersection is computed on a clone, so a stays unchanged.
        Area c = (Area) a.clone();
        c.intersect(b);
        return c.isEmpty() == false;
    }
    
    public static boolean overlap(Area a, Area b, double flatness, double tol){
        // A zero tolerance falls back to the exact emptiness test. Otherwise the intersection must
        // have a triangulated area above tol, so touching shapes or slivers smaller than tol
        // report false.
        if(tol == 0.0) return overlap(a, b);
        Area c = (Area) a.clone();
        c.intersect(b);
        return AreaUtil.area(c, null, flatness, tol) > tol;
    }
    
    /**
     * Neither a nor b are modified by this function.
     * @param a The first area to inspect
     * @param b The second area to inspect
     * @return The union of a and b
     */
    public static Area union(Area a, Area b){
        // Equal areas skip the graph work and return a clone.
        if(a.equals(b)) return (Area) a.clone();
        
        List<Loop> aLoops = getBoundaryLoops(a);
        List<Loop> bLoops = getBoundaryLoops(b);
        // No transform and flatness 0 are passed, so pieces follow the loop commands as given.
        List<List<IParametric2D>> aParms = toParametrics(aLoops, null, 0.0);
        List<List<IParametric2D>> bParms = toParametrics(bLoops, null, 0.0);
        List<List<IParametric2D>> aFreeLoops = new ArrayList<>();
        List<List<IParametric2D>> bFreeLoops = new ArrayList<>();
        
        // Fills aFreeLoops and bFreeLoops with loops that meet no intersection. The result holds
        // the intersection vertices and every vertex reachable from them by edges.
        Collection<LoopVert> verts = getIsects(aParms, bParms, aFreeLoops, bFreeLoops);
        Collection<LoopEdge> edges = getExitingEdges(verts);
        
        Path2D.Double path = new Path2D.Double();
        // Each pass traces one closed outline. It starts at an exiting edge's v1 and appends each
        // edge's piece. At every vertex reached it asks v2.nextEdge for the continuation, and
        // stops when it gets back to the start vertex. Used edges leave the start set and the
        // graph, so they are not traced twice.
        while(edges.isEmpty() == false){
            LoopEdge edge = edges.iterator().next();
            LoopVert v1 = edge.v1;
            path.moveTo(v1.p.x, v1.p.y);
            
            LoopEdge nextEdge = edge;
            while(true){
                nextEdge.parm.append(path);
                edges.remove(nextEdge);
                LoopVert v2 = nextEdge.v2;
                if(v2 == v1){
                    break;
                }
                LoopEdge priorEdge = nextEdge;
                nextEdge = v2.nextEdge(nextEdge);
                // The previous edge is disconnected only after nextEdge has run, because nextEdge
                // looks up the arriving edge by its angle at v2 and needs it still registered.
                priorEdge.disconnect();
                assert(nextEdge != null);
                assert(nextEdge != priorEdge);
            }
            // The closing edge broke out of the loop before its disconnect, so it is removed here.
            nextEdge.disconnect();
            path.closePath();
        }
        
        // level is -1 outside every loop of the other area, 0 inside a filled outer loop, 1 inside
        // a hole, and so on. Java keeps the sign of the remainder, so -1 % 2 is -1. Loops outside
        // the other area or inside one of its holes are kept, while loops covered by its filled
        // regions are dropped.
        int level;
        for(List<IParametric2D> freeALoop : aFreeLoops){
            level = findImmediateParentLevel(bLoops, freeALoop);
            if(level % 2 != 0) ShapeUtil.appendAsSubPath(path, freeALoop);
        }
        for(List<IParametric2D> freeBLoop : bFreeLoops){
            level = findImmediateParentLevel(aLoops, freeBLoop);
            if(level % 2 != 0) ShapeUtil.appendAsSubPath(path, freeBLoop);
        }
        return new Area(path);
    }
    
    /**
     * Picks a point inside freeLoop and descends the loop tree. At each level the first loop whose
     * path contains the point raises the level by one, and the search continues in that loop's
     * children. The result is -1 when no inside point is found or no top-level loop contains it.
     */
    private static int findImmediateParentLevel(List<Loop> path, List<IParametric2D> freeLoop){
        Point2d startPt = findPointInPoly(freeLoop, 1e-6);
        if(startPt == null) return -1;
        List<Loop> bLevel = path;
        int level = -1;
        while(bLevel != null){
            List<Loop> nextLevel = null;
            for(Loop loop : bLevel){
                if(loop.path.contains(startPt.x, startPt.y)){
                    nextLevel = loop.children;
                    ++level;
                    break;
                }
            }
            bLevel = nextLevel;
        }
        return level;
    }
    
    /**
     * 
     * @param a Set of {@link IParametric2D} loops
     * @param b Set of {@link IParametric2D} loops
     * @param freeA A place to store all free parametric loops from a
     * @param freeB A place to store all free parametric loops from b
     * @return The intersection vertices together with all vertices connected to them by edges
     */
    private static Collection<LoopVert> getIsects(List<List<IParametric2D>> a, 
            List<List<IParametric2D>> b,
            List<List<IParametric2D>> freeA,
            List<List<IParametric2D>> freeB){
        // Invalid pieces are dropped before any vertex exists, so they create neither vertices nor
        // edges.
        a = removeInvalidSegs(a);
        b = removeInvalidSegs(b);
        Map<Point2d, LoopVert> pToVerts = new LinkedHashMap<>();
        // Both areas fill the same map, so an endpoint shared by a and b becomes a single
        // LoopVert.
        List<List<ParmDiv>> aPDivs = initVerts(pToVerts, a);
        List<List<ParmDiv>> bPDivs = initVerts(pToVerts, b);
        // Intersections must be recorded as divisions before edges are built, because
        // constructEdges splits pieces only at recorded divisions.
        getIsects(aPDivs, bPDivs, pToVerts);
        constructEdges(0, aPDivs);
        constructEdges(1, bPDivs);
        // Edges must already be connected, since intersection vertices are recognised by the areas
        // of their attached edges.
        Collection<LoopVert> isectVerts = getIsectVerts(pToVerts.values());
        getNonIsectLoops(aPDivs, isectVerts, freeA);
        getNonIsectLoops(bPDivs, isectVerts, freeB);
        return isectVerts;
    }
    
    /**
     * Evaluates the piece and rounds the result the same way as the keys of pToVerts.
     */
    private static Point2d get(IParametric2D parm, double t){
        return Util2D.round(parm.get(t), ROUND_DECIMALS);
    }
    
    /**
     * The start of each piece is rounded and looked up, so each distinct rounded position gets one
     * LoopVert, though the vertex keeps the unrounded point. The end vertex of piece i is the
     * start vertex of piece i + 1, wrapping to piece 0, so each loop closes on itself. For
     * example, in a loop of 3 pieces, piece 2 ends at piece 0's start.
     */
    private static List<List<ParmDiv>> initVerts(Map<Point2d, LoopVert> verts, List<List<IParametric2D>> parms){
        List<List<ParmDiv>> polygonDivs = new ArrayList<>(parms.size());
        LoopVert loopVert;
        Point2d p2d;
        Point2d vertKey;
        for(List<IParametric2D> poly : parms){
            List<LoopVert> polyVerts = new ArrayList<>(poly.size());
            for(IParametric2D parm : poly){
                p2d = parm.get(0.0);
                vertKey = Util2D.round(p2d, ROUND_DECIMALS);
                loopVert = verts.get(vertKey);
                if(loopVert == null){
                    loopVert = new LoopVert(p2d);
                    verts.put(vertKey, loopVert);
                }
                polyVerts.add(loopVert);
            }
            
            List<ParmDiv> divs = new ArrayList<>(poly.size());
            polygonDivs.add(divs);
            for(int i = 0; i < poly.size(); ++i){
                IParametric2D parm = poly.get(i);
                LoopVert startVert = polyVerts.get(i);
                LoopVert endVert = polyVerts.get((i+1) % polyVerts.size());
                divs.add(new ParmDiv(parm, startVert, endVert));
            }
        }
        return polygonDivs;
    }
    
    /**
     * Removes segments that are not valid, and loops left without any valid segment.
     * @param loops The parametric loops to filter
     */
    private static List<List<IParametric2D>> removeInvalidSegs(List<List<IParametric2D>> loops){
        // New lists are built, so the input lists are not changed. Validity is tested with a
        // tolerance of 1e-6.
        List<List<IParametric2D>> shellList = new ArrayList<>(loops.size());
        for(List<IParametric2D> path : loops){
            ArrayList<IParametric2D> validSegs = new ArrayList<>(path.size());
            for(IParametric2D p2 : path){
                if(p2.isValid(1e-6)){
                    validSegs.add(p2);
                }
            }
            if(validSegs.size() > 0) shellList.add(validSegs);
        }
        return shellList;
    }
    
    /**
     * The ParmDivs in a and b are updated with division points
     * along the edges. pToVerts is similarly updated.
     * @param a IParametric2D polygons to intersect
     * @param b IParametric2D polygons to intersect
     * @param pToVerts Vertices keyed by their rounded position
     */
    private static void getIsects(List<List<ParmDiv>> a, List<List<ParmDiv>> b, Map<Point2d, LoopVert> pToVerts){
        // Compares every piece of a against every piece of b. A hit counts only when both pieces
        // give the same rounded point, and that point selects or creates the shared vertex. The
        // containsValue checks keep a vertex from being added twice to one piece, for example an
        // endpoint already present at t = 0 or 1.
        List<ParmDiv> aPDivs;
        List<ParmDiv> bPDivs;
        IParametric2D aParm;
        IParametric2D bParm;
        TreeMap<Double, LoopVert> aDivs;
        TreeMap<Double, LoopVert> bDivs;
        Point2d p2d;
        LoopVert isectVert;
        for(Iterator<List<ParmDiv>> aIter = a.iterator(); aIter.hasNext();){
            aPDivs = aIter.next();
            for(Iterator<ParmDiv> pdivIter = aPDivs.iterator(); pdivIter.hasNext();){
                ParmDiv aP = pdivIter.next();
                aParm = aP.parm;
                aDivs = aP.divs;
                for(Iterator<List<ParmDiv>> bIter = b.iterator(); bIter.hasNext();){
                    bPDivs = bIter.next();
                    for(Iterator<ParmDiv> bPIter = bPDivs.iterator(); bPIter.hasNext();){
                        ParmDiv bP = bPIter.next();
                        bParm = bP.parm;
                        bDivs = bP.divs;
                        for(double[] isect : isect(aParm, bParm)){
                            p2d = get(aParm, isect[0]);
                            // Parameters that land on points differing after rounding are not
                            // treated as one crossing.
                            if(p2d.equals(get(bParm, isect[1])) == false){
                                continue;
                            }

                            isectVert = pToVerts.get(p2d);
                            if(isectVert == null){
                                isectVert = new LoopVert(p2d);
                                pToVerts.put(p2d, isectVert);
                            }
                            if(aDivs.containsValue(isectVert) == false){
                                // The stored parameter is recomputed from the vertex's own point,
                                // which may come from an earlier, slightly different hit. This
                                // keeps each division consistent with its vertex.
                                isect[0] = aParm.getClosestT(isectVert.p);
                                aDivs.put(isect[0], isectVert);
                            }
                            if(bDivs.containsValue(isectVert) == false){
                                isect[1] = bParm.getClosestT(isectVert.p);
                                bDivs.put(isect[1], isectVert);
                            }
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Splits every parametric at its division points and connects the pieces
     * as edges between the division vertices.
     * @param whichArea Index of the area the edges belong to
     * @param pdivs The divided parametric loops of that area
     */
    private static void constructEdges(int whichArea, List<List<ParmDiv>> pdivs){
        // Walks each piece's divisions in increasing t and creates one edge between each
        // consecutive pair of vertices. The t = 0 entry only sets the starting vertex. Subsegment
        // ends are set to the vertex points, so edges meeting at a vertex share exact coordinates.
        // For example, divisions {0: A, 0.4: X, 1: B} give edges A to X over [0, 0.4] and X to B
        // over [0.4, 1].
        List<ParmDiv> loops;
        ParmDiv pdiv;
        TreeMap<Double, LoopVert> divs;
        double deltaT;
        double priorT;
        LoopVert priorV;
        IParametric2D subSeg;
        LoopEdge edge;
        
        for(Iterator<List<ParmDiv>> loopIter = pdivs.iterator(); loopIter.hasNext();){
            loops = loopIter.next();
            for(Iterator<ParmDiv> pdivIter = loops.iterator(); pdivIter.hasNext();){
                pdiv = pdivIter.next();
                divs = pdiv.divs;
                priorT = -1.0;
                priorV = null;
                for(Map.Entry<Double, LoopVert> entry : divs.entrySet()){
                    deltaT = entry.getKey();
                    LoopVert v2 = entry.getValue();
                    // Skips the t = 0 entry, the only one without a previous vertex.
                    if(deltaT > 0.0){
                        subSeg = pdiv.parm.subsegment(priorT, deltaT);
                        subSeg.setBegin(priorV.p);
                        subSeg.setEnd(v2.p);
                        edge = new LoopEdge(whichArea, priorV, v2, subSeg);
                        edge.connect();
                    }
                    priorT = deltaT;
                    priorV = v2;
                }
            }
        }
    }
    
    /**
     * Seeds a queue with vertices whose edges come from both areas, then floods outward along
     * edges. The result therefore holds every vertex connected to an intersection. Identity sets
     * are used because LoopVert keeps the default equals.
     */
    private static Collection<LoopVert> getIsectVerts(Collection<LoopVert> pToVerts){
        Set<LoopVert> queue = new LinkedIdentityHashSet<>();
        LinkedIdentityHashSet<LoopVert> isectVerts = new LinkedIdentityHashSet<>();
        
        for(LoopVert vert : pToVerts){
            if(vert.isIntersectVert()) queue.add(vert);
        }
        isectVerts.addAll(queue);
        LoopVert vert;
        while(queue.isEmpty() == false){
            // Taking the first element of the linked set gives first-in, first-out order.
            vert = queue.iterator().next();
            queue.remove(vert);
            for(List<LoopEdge> list : vert.edges.values()){
                for(LoopEdge edge : list){
                    LoopVert other = edge.v1 == vert ? edge.v2 : edge.v1;
                    if(isectVerts.add(other)) queue.add(other);
                }
            }
        }
        
        return isectVerts;
    }
    
    /**
     * out is not cleared
     * @param pparms The divided parametric loops to inspect
     * @param isectVerts Vertices connected to an intersection
     * @param out Receives the loops that touch none of isectVerts
     */
    private static void getNonIsectLoops(List<List<ParmDiv>> pparms,
            Collection<LoopVert> isectVerts,
            List<List<IParametric2D>> out){
        // A loop is free only if none of its division vertices, endpoints included, is connected
        // to an intersection. The labelled continue moves to the next loop as soon as one such
        // vertex is found. Free loops are returned as their original, unsplit pieces.
        List<IParametric2D> ipParms;
        ITERATE_LOOP:
        for(Iterator<List<ParmDiv>> loopIter = pparms.iterator(); loopIter.hasNext();){
            List<ParmDiv> loop = loopIter.next();
            for(Iterator<ParmDiv> pdivIter = loop.iterator(); pdivIter.hasNext();){
                ParmDiv pdiv = pdivIter.next();
                for(Iterator<LoopVert> vertIter = pdiv.divs.values().iterator(); vertIter.hasNext();){
                    LoopVert vert = vertIter.next();
                    if(isectVerts.contains(vert)) continue ITERATE_LOOP;
                }
            }
            
            ipParms = new ArrayList<>(loop.size());
            for(Iterator<ParmDiv> pdivIter = loop.iterator(); pdivIter.hasNext();){
                ParmDiv pdiv = pdivIter.next();
                ipParms.add(pdiv.parm);
            }
            out.add(ipParms);
        }
    }
    
    /**
     * Gathers, from every given vertex, the edges that leave it and for which prevEdge finds a
     * neighbouring edge. The identity set keeps each edge once, even if reached from two vertices.
     */
    private static Collection<LoopEdge> getExitingEdges(Collection<LoopVert> verts){
        LoopVert startVert;
        Set<LoopEdge> set = new LinkedIdentityHashSet<>();
        for(Iterator<LoopVert> vertIter = verts.iterator(); vertIter.hasNext();){
            startVert = vertIter.next();
            for(Iterator<List<LoopEdge>> edgeIter = startVert.edges.values().iterator(); edgeIter.hasNext();){
                List<LoopEdge> edges = edgeIter.next();
                for(Iterator<LoopEdge> e2Iter = edges.iterator(); e2Iter.hasNext();){
                    LoopEdge edge = e2Iter.next();
                    if(isEdgeExiting(edge, startVert)){
                        set.add(edge);
                    }
                }
            }
        }
        return set;
    }
    
    /**
     * An edge arriving at vert never exits it. Otherwise the edge exits when prevEdge's angular
     * checks accept it and return a neighbour.
     */
    private static boolean isEdgeExiting(LoopEdge edge, LoopVert vert){
        if(edge.v2 == vert) return false;
        return vert.prevEdge(edge) != null;
    }
    
    /**
     * Handles a pair of line segments. When they have no crossing, each overlapping collinear part
     * found by getAlignedSegs becomes two hits, one for each end of the overlap. overlap[0] holds
     * a's parameters and overlap[1] holds b's, matching the [a t, b t] pair layout used by
     * callers.
     */
    private static List<double[]> isect(IParametric2D a, IParametric2D b){
        if(a instanceof LineSeg2D && b instanceof LineSeg2D){
            List<double[]> isects = a.getIsects(b, 1e-6);
            if(isects.isEmpty()){
                List<double[][]> overlaps = a.getAlignedSegs(b, 1e-6);
                isects = new ArrayList<>(overlaps.size()*2);
                for(double[][] overlap : overlaps){
                    isects.add(new double[]{overlap[0][0], overlap[1][0]});
                    isects.add(new double[]{overlap[0][1], overlap[1][1]});
                }
            }
            return isects;
        } else {
            return null;
        }
    }
    
    /**
     * Holds one filled outline and the outlines of its direct holes, storing the references it is
     * given.
     */
    public static class ComponentArea {
        public final Path2D.Double posComp;
        public final Collection<Path2D.Double> negComps;
        
        public ComponentArea(Path2D.Double posComp, Collection<Path2D.Double> negComps){
            this.posComp = posComp;
            this.negComps = negComps;
        }
    }
    
    /**
     * One closed subpath. path is built while reading, commands are kept so the subpath can be
     * replayed into other paths, children are loops nested directly inside, and points are the
     * segment end points set when the subpath closes.
     */
    static class Loop {
        public final Path2D.Double path;
        public final List<PathCommand> commands = new ArrayList<>();
        public final List<Loop> children = new ArrayList<>();
        public Set<Point2d> points;
        
        public Loop(int windingRule){
            this.path = new Path2D.Double(windingRule);
        }
        
        public boolean contains(Loop loop){
            // A single inside point of the other loop decides containment, so the result assumes
            // the two loops do not cross.
            Point2d p = AreaUtil.findPointInPoly(ShapeUtil.getBoundary2D(loop.path, null, 0.0), 1e-6);
            return path.contains(p.x, p.y);
        }
        
        public Path2D.Double toPath(){
            Path2D.Double path = new Path2D.Double();
            addToPath(path);
            return path;
        }
        
        /**
         * Appends to the given path rather than replacing it, so several loops can be combined
         * into one path.
         */
        public void addToPath(Path2D.Double path){
            for(PathCommand com : commands){
                switch(com.type){
                    case PathIterator.SEG_MOVETO:
                        path.moveTo(com.coords[0], com.coords[1]);
                        break;
                    case PathIterator.SEG_LINETO:
                        path.lineTo(com.coords[0], com.coords[1]);
                        break;
                    case PathIterator.SEG_QUADTO:
                        path.quadTo(com.coords[0], com.coords[1], com.coords[2], com.coords[3]);
                        break;
                    case PathIterator.SEG_CUBICTO:
                        path.curveTo(com.coords[0], com.coords[1], com.coords[2], com.coords[3], com.coords[4], com.coords[5]);
                        break;
                    case PathIterator.SEG_CLOSE:
                        path.closePath();
                        break;
                }
            }
        }

        /**
         * An even level is a filled region and starts a new path. An odd level is a hole and is
         * added to its parent's path, and a hole's children at the next even level start paths of
         * their own. The Area is added after the children run, so holes are already in the path.
         * For an outer loop, a hole and an island, the island's Area is added before the outer
         * one.
         */
        public void createAreas(Collection<Area> areas, Path2D.Double basePath, int subLoopLevel) {
            boolean isNewPath = subLoopLevel % 2 == 0;
            if(isNewPath) basePath = new Path2D.Double();
            addToPath(basePath);
            ++subLoopLevel;
            for(Loop subLoop : children){
                subLoop.createAreas(areas, basePath, subLoopLevel);
            }
            if(isNewPath) areas.add(new Area(basePath));
        }
    }
    
    /**
     * A directed piece from v1 to v2, tagged 0 for area a or 1 for area b. Both connect and
     * disconnect find the edge by its tangent angle at each end, so parm must not change between
     * them.
     */
    static class LoopEdge {
        public final int whichArea;
        public final LoopVert v1;
        public final LoopVert v2;
        public final IParametric2D parm;
        
        public LoopEdge(int whichArea, LoopVert v1, LoopVert v2, IParametric2D parm){
            this.whichArea = whichArea;
            this.v1 = v1;
            this.v2 = v2;
            this.parm = parm;
        }
        
        public void connect(){
            v1.add(this);
            v2.add(this);
        }
        
        public void disconnect(){
            v1.remove(this);
            v2.remove(this);
        }
        
        @Override
        public String toString(){
            return "[LoopEdge: " + v1.p + " -> " + v2.p + "]";
        }
    }
    
    /**
     * Views an edge in either direction: positive keeps v1 to v2, otherwise the ends are swapped.
     */
    static class LoopEdgeUse {
        public final LoopEdge edge;
        public final boolean positive;
        
        public LoopEdgeUse(LoopEdge edge, boolean positive){
            this.edge = edge;
            this.positive = positive;
        }
        
        public LoopVert v1(){ return positive ? edge.v1 : edge.v2; }
        public LoopVert v2(){ return positive ? edge.v2 : edge.v1; }
    }
    
    /**
     * Stores attached edges keyed by the angle of the direction leaving this vertex along each
     * edge, measured from +x. Each key holds a list because overlapping edges share a direction.
     * The keys are exact doubles, so add and remove must compute the same angle for an edge.
     */
    static class LoopVert {
        private static final Vector2d s_baseDir = new Vector2d(1.0, 0.0);
        final TreeMap<Double, List<LoopEdge>> edges = new TreeMap<>();
        public final Point2d p;
        
        public LoopVert(Point2d p){
            this.p = p;
        }
        
        public void add(LoopEdge edge){
            Vector2d relDir = getRelativeDir(edge);
            double angle = Util2D.angle(s_baseDir, relDir);
            List<LoopEdge> list = edges.get(angle);
            if(list == null){
                list = new ArrayList<>(2);
                edges.put(angle, list);
            }
            list.add(edge);
        }
        
        public void remove(LoopEdge edge){
            Vector2d relDir = getRelativeDir(edge);
            double angle = Util2D.angle(s_baseDir, relDir);
            List<LoopEdge> list = edges.get(angle);
            assert list != null;
            list.remove(edge);
            if(list.isEmpty()) edges.remove(angle);
        }
        
        /**
         * Returns true as soon as an edge tagged with a different area from the first one seen
         * appears. Edges from only one area give false.
         */
        public boolean isIntersectVert(){
            int whichArea = -1;
            for(Iterator<List<LoopEdge>> listIter = edges.values().iterator(); listIter.hasNext();){
                List<LoopEdge> list = listIter.next();
                for(Iterator<LoopEdge> edgeIter = list.iterator(); edgeIter.hasNext();){
                    LoopEdge edge = edgeIter.next();
                    if(whichArea == -1){
                        whichArea = edge.whichArea;
                    } else if(edge.whichArea != whichArea){
                        return true;
                    }
                }
            }
            return false;
        }
        
        /**
         * Uses the start tangent for an edge leaving here and the reversed end tangent for one
         * arriving, so both directions point away from this vertex.
         */
        private Vector2d getRelativeDir(LoopEdge edge){
            if(edge.v1 == this){
                return edge.parm.getTangent(0.0);
            } else {
                Vector2d ret = edge.parm.getTangent(1.0);
                ret.negate();
                return ret;
            }
        }
        
        /**
         * Takes the nearest angle strictly below, wrapping to the largest when none is below, so
         * the angular order is treated as a cycle. prevEdges mirrors this with the nearest angle
         * above.
         */
        private List<LoopEdge> nextEdges(double angle){
            Map.Entry<Double, List<LoopEdge>> entry = edges.lowerEntry(angle);
            return entry == null ? edges.lastEntry().getValue() : entry.getValue();
        }
        
        private List<LoopEdge> prevEdges(double angle){
            Map.Entry<Double, List<LoopEdge>> entry = edges.higherEntry(angle);
            return entry == null ? edges.firstEntry().getValue() : entry.getValue();
        }
        
        /**
         * Only for an edge arriving here. Returns null if another edge in the same direction
         * starts here, or if the neighbouring list below this angle holds an edge ending here.
         * Otherwise the first edge of that neighbouring list continues the trace.
         */
        public LoopEdge nextEdge(LoopEdge edge){
            if(edge.v1 == this) return null;
            Vector2d relDir = getRelativeDir(edge);
            double angle = Util2D.angle(s_baseDir, relDir);
            List<LoopEdge> list = edges.get(angle);
            assert list != null;
            for(Iterator<LoopEdge> listIter  = list.iterator(); listIter.hasNext();){
                LoopEdge nextEdge = listIter.next();
                if(nextEdge.v1 == this) return null;
            }
            
            List<LoopEdge> bestList = nextEdges(angle);
            for(Iterator<LoopEdge> listIter  = bestList.iterator(); listIter.hasNext();){
                LoopEdge nextEdge = listIter.next();
                if(nextEdge.v2 == this) return null;
            }
            
            LoopEdge bestEdge = bestList.get(0);
            return bestEdge;
        }
        
        /**
         * Mirrors nextEdge for an edge leaving here. Returns null if any edge in the same
         * direction does not start here, or if the neighbouring list above this angle holds an
         * edge starting here. Otherwise it returns the first edge of that list.
         */
        public LoopEdge prevEdge(LoopEdge edge){
            if(edge.v2 == this) return null;
            Vector2d relDir = getRelativeDir(edge);
            double angle = Util2D.angle(s_baseDir, relDir);
            List<LoopEdge> list = edges.get(angle);
            assert list != null;
            for(Iterator<LoopEdge> listIter  = list.iterator(); listIter.hasNext();){
                LoopEdge nextEdge = listIter.next();
                if(nextEdge.v1 != this) return null;
            }
            
            List<LoopEdge> bestList = prevEdges(angle);
            for(Iterator<LoopEdge> listIter  = bestList.iterator(); listIter.hasNext();){
                LoopEdge nextEdge = listIter.next();
                if(nextEdge.v1 == this) return null;
            }
            
            LoopEdge bestEdge = bestList.get(0);
            return bestEdge;
        }
        
        @Override
        public String toString(){
            return p.toString();
        }
    }
    
    /**
     * Maps a piece's parameter to the vertex at that point, sorted by t. Entries at 0 and 1 hold
     * the piece's start and end vertices before intersections are added between them.
     */
    static class ParmDiv {
        public final IParametric2D parm;
        public final TreeMap<Double, LoopVert> divs;
        
        public ParmDiv(IParametric2D parm, LoopVert p1, LoopVert p2){
            this.parm = parm;
            divs = new TreeMap<>();
            divs.put(0.0, p1);
            divs.put(1.0, p2);
        }
    }
    
    static class PathCommand {
        public int type;
        /**
         * Six slots hold the three points of a cubic, the most PathIterator.currentSegment writes.
         */
        public double[] coords = new double[6];
    }
    
    /**
     * Orders doubles with theUtil.compare, so values within tol compare as equal.
     */
    static class TolComp implements Comparator<Double>{
        private final double tol;
        
        public TolComp(double tol){
            this.tol = tol;
        }

        @Override
        public int compare(Double a, Double b){
            return theUtil.compare(a, b, tol);
        }
    }
}

/*
 * Turns a screen point or screen rectangle into the scene geometry under it. A point pick builds a
 * world-space ray through the pixel. For each pick config of a session, it clips that ray to the
 * config's clipping region, picks either an exact segment test or a screen-tolerance frustum test,
 * and lets the config's spatial search feed pickables to a RaySearchResult, whose IsectCollector
 * keeps the IsectInfo hits that pass a VisibilityFilter. Hits from all configs are sorted by
 * IsectSorter and, when occlusion filtering is enabled, screened by OcclusionFilter, which casts a
 * second ray toward each hit and calls findOccluder to look for a face in between. Box picks
 * collect object ids instead, and every search runs between session.begin() and session.end().
 */
package melvotra.scene3d.picking;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.CancellationException;
import java.util.function.BooleanSupplier;
import java.util.function.DoubleConsumer;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;

import javax.vecmath.Matrix4d;
import javax.vecmath.Point2d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import melvotra.geometry.AABox;
import melvotra.geometry.Box3d;
import melvotra.geometry.ConvexHull;
import melvotra.geometry.Inter3D;
import melvotra.geometry.LineSegRTreeTest;
import melvotra.geometry.Plane3d;
import melvotra.geometry.Ray3d;
import melvotra.geometry.Util3D;
import melvotra.geometry.objs.IFace;
import melvotra.geometry.objs.IPrimitive;
import melvotra.geometry.objs.elem.Elements;
import melvotra.geometry.objs.elem.IPrimElements;
import melvotra.geometry.search.Containment;
import melvotra.geometry.search.IResult;
import melvotra.geometry.search.ITest;
import melvotra.io.TeciLogging;
import melvotra.scene3d.geom.IPrimProps;
import melvotra.scene3d.nativebuffered.Camera;
import melvotra.scene3d.nativebuffered.View;
import melvotra.util.Filters;
import melvotra.util.LinkedIdentityHashSet;
import melvotra.util.Pair;
import melvotra.util.Predicates;
import melvotra.util.TaskProgress;
import melvotra.util.theTimer;
import melvotra.util.theUtil;

public class GeomPicker {
    /**
     * When false, d_timer stays null and both profiling hooks are empty lambdas, so the timer
     * methods are never reached.
     */
    private static final boolean PROFILE = false;
    /**
     * Built from an always-true predicate; the shorter pick and pickBox overloads pass it as their
     * filter.
     */
    public static final IIsectFilter ACCEPT_ALL = new DefaultFilter(Predicates.alwaysTrue());

    private final theTimer d_timer = PROFILE ? new theTimer() : null;
    private final IPickRoot d_geometry; // document
    final View d_view;
    /**
     * Starts true in the constructor; pick only builds and applies an OcclusionFilter while it is
     * set.
     */
    private boolean d_occlusionFilterEnabled;
    /**
     * Chosen once per instance from PROFILE, so pick can call the hook without testing the flag.
     */
    private final Runnable profileStart = PROFILE ? () -> {
        resetTimer();
    } : () -> {
    };
    private final Runnable profileEnd = PROFILE ? () -> {
        printPickTime();
    } : () -> {
    };

    public GeomPicker(IPickRoot geometry, View view) {
        d_geometry = geometry;
        d_view = view;
        d_occlusionFilterEnabled = true;
    }

    public void setOcclusionFilteringEnabled(boolean newVal) {
        d_occlusionFilterEnabled = newVal;
    }

    public boolean isOcclusionFilteringEnabled() {
        return d_occlusionFilterEnabled;
    }

    public IPickRoot getGeomSource() {
        return d_geometry;
    }

    /**
     * Uses ACCEPT_ALL, does not let guides be occluded, and keeps searching after the first hit.
     */
    public Collection<IsectInfo> pick(Runnable progressCheck, Mode mode, Point2d screenPoint, double screenTol) {
        return pick(progressCheck, mode, screenPoint, screenTol, ACCEPT_ALL, false, false);
    }

    /**
     * Asks the filter about every GeomType with a null object and returns true only if the given
     * type is the single accepted one. For example, a filter accepting FACE and EDGE gives false
     * for FACE.
     */
    private static boolean acceptsOnly(IIsectFilter filter, GeomType type) {
        if (!filter.acceptGeomType(null, type)) return false;
        for (GeomType t : GeomType.values()) {
            if (t != type && filter.acceptGeomType(null, t)) return false;
        }
        return true;
    }

    public Collection<IsectInfo> pick(Runnable progressCheck, Mode mode, Point2d screenPoint, double screenTol, IIsectFilter filter, boolean occludeGuides, boolean stopOnFirstFound) {
        profileStart.run();
        // RayTolProxDetector.testTolerance gives faces a screen distance of zero, so a tolerance
        // adds nothing for a face-only search and the exact segment path can be used.
        if (screenTol > 0 && acceptsOnly(filter, GeomType.FACE)) {
            screenTol = 0; // use faster ray test.
        }
        // The ray runs from the pixel's point at screen depth 0 to its point at depth 1.
        final Ray3d ray = getPickRay(screenPoint);
        final List<IsectInfo> isectList = new ArrayList<>();
        // The session is begun here and ended in the finally block, which covers exceptions and
        // the early empty return.
        final IPickSession session = d_geometry.beginPicking();
        session.begin();
        try {
            for (final IPickConfig config : session.getPickConfigs()) {
                // Each config has its own clipping region; a null result means the ray lies wholly
                // outside it, so that config is skipped.
                final Ray3d clippedRay = trim(ray, config.getClippingRegion());
                if (clippedRay == null) continue;
                final ITest<AABox> test;
                final IRayProxDetector proxDetector;
                if (screenTol > 0.0) {

                    // The pixel's tolerance frustum is cut down to the config's clipping region
                    // and then used both to prune the spatial search and to accept points.
                    final ConvexHull frustum = intersect(d_view.toFrustum(screenPoint, screenTol), config.getClippingRegion());
                    test = new CHTest(frustum);
                    // The detector gets the unclipped ray's origin, so distances from every config
                    // are measured from the same start point and can be compared during sorting.
                    proxDetector = new RayTolProxDetector(d_view, ray.origin, screenPoint, screenTol, frustum);
                } else {
                    // No tolerance: the segment test covers only the clipped part of the ray,
                    // while RayProxDetector still measures from the full ray's origin.
                    test = new LineSegRTreeTest(clippedRay.p1(), clippedRay.p2());
                    proxDetector = new RayProxDetector(ray.origin, clippedRay);
                }
                // Adds the config's visibility and wireframe-face rules to the caller's filter.
                final IIsectFilter visibleFilter = new VisibilityFilter(filter, session, config);
                final RaySearchResult collector = new RaySearchResult(progressCheck, d_view, session, mode, visibleFilter, clippedRay, test, proxDetector, config);
                config.find(test, collector, stopOnFirstFound);
                isectList.addAll(collector.getIsects());
            }
            // The comparator calls session.compare for ties, so sorting has to happen before
            // session.end().
            final IsectSorter isectSorter = new IsectSorter(mode, session);
            final IsectInfo[] isectArray = theUtil.toArray(isectList, IsectInfo.class);
            Arrays.parallelSort(isectArray, isectSorter);

            // Arrays.asList gives a fixed-size list view backed by the sorted array.
            @SuppressWarnings("unchecked") final Collection<IsectInfo> isectSortedList = Arrays.asList(isectArray);

            Collection<IsectInfo> allVisibleSortedList = isectSortedList;
            Optional<OcclusionFilter> occFilter = Optional.empty();
            if (d_occlusionFilterEnabled) {
                // Built from the unclipped pick ray and the caller's occludeGuides flag.
                occFilter = Optional.of(new OcclusionFilter(this, session, progressCheck, ray, occludeGuides));
                allVisibleSortedList = theUtil.filter(allVisibleSortedList, Filters.cache(occFilter.get()));
            }

            // When nothing is left, a fresh empty list is returned and the progress reset below is
            // not needed.
            if (allVisibleSortedList.isEmpty()) {
                return Collections.emptyList();
            }
            occFilter.ifPresent((notused) -> notused.setProgress(() -> {
            })); // stop reporting progress once picking has returned.

            profileEnd.run();
            return allVisibleSortedList;
        } finally {
            session.end();
        }
    }

    /**
     * Clips the ray to the convex hull by gathering distances t along the ray, from 0 to
     * ray.length, at points inside the hull. It uses the two endpoints if they are inside, plus
     * every plane crossing within the segment whose crossing point is itself inside. Example:
     * length 10, p1 outside, p2 inside, one crossing at t=4 inside → range [4,10] → ray starting
     * at ray.get(4) with length 6.
     */
    private static Ray3d trim(Ray3d ray, ConvexHull tvClip) {
        // An unbounded region returns the very same Ray3d object; RayProxDetector relies on that
        // identity to skip a projection.
        if (tvClip.acceptsAll()) return ray;
        if (tvClip.acceptsNone()) return null;
        final Vector3d dir = ray.dir;
        final double tol = 1e-09;
        // Starts as an empty range (min above max) so the first accepted t sets both ends.
        double[] minmax = new double[]{Double.MAX_VALUE, -Double.MAX_VALUE};
        DoubleConsumer minMaxAdder = t -> {
            if (t < minmax[0]) minmax[0] = t;
            if (t > minmax[1]) minmax[1] = t;
        };
        BooleanSupplier isFullLineRange = () -> minmax[0] <= 0d && minmax[1] >= 1d;
        if (tvClip.contains(ray.p1(), tol)) minMaxAdder.accept(0d);
        if (tvClip.contains(ray.p2(), tol)) minMaxAdder.accept(ray.length);
        Plane3d[] planes = tvClip.getPlanes();
        for (int n = 0; n < planes.length && !isFullLineRange.getAsBoolean(); ++n) {
            final Plane3d plane = planes[n];
            double t = Inter3D.linePlaneIntersectionT(ray.origin, dir, plane, tol);
            if (!Double.isNaN(t) && theUtil.ge0(t, tol) && theUtil.le(t, ray.length, tol)) {
                final Point3d p = ray.evaluate(t);
                if (tvClip.contains(p, tol)) {
                    minMaxAdder.accept(t);
                }
            }
        }
        // No t was added, so the ray never enters the region.
        if (minmax[0] > minmax[1]) {
            return null;
        }
        return new Ray3d(ray.get(minmax[0]), ray.dir, minmax[1] - minmax[0]);
    }

    private static ConvexHull intersect(Box3d box, ConvexHull with) {
        return box.toConvexHull().intersect(with, true);
    }

    public Collection<Object> pickBox(Point2d corner1, Point2d corner2) {
        return pickBox(corner1, corner2, ACCEPT_ALL);
    }

    /**
     * Unprojects the rectangle to a frustum box, then for each config clips it to the config's
     * region and collects the ids of visible objects that meet it.
     */
    public Collection<Object> pickBox(Point2d corner1, Point2d corner2, IIsectFilter filter) {
        final Box3d box = d_view.toFrustum(corner1, corner2);

        final IPickSession session = d_geometry.beginPicking();
        session.begin();
        try {
            final IPickConfig[] configs = session.getPickConfigs();
            // With one config a plain list is enough; with several, ids from every config go into
            // one LinkedIdentityHashSet instead of being appended to a list.
            final Collection<Object> objs = configs.length == 1 ? new ArrayList<>() : new LinkedIdentityHashSet<>();

            for (final IPickConfig config : configs) {
                final VisibilityFilter visFilter = new VisibilityFilter(filter, session, config);
                final ConvexHull clipBox = intersect(box, config.getClippingRegion());
                final BoxSearchResult result = new BoxSearchResult(d_view, visFilter, clipBox, session);
                // The last argument is false, so a box search does not stop at its first find.
                config.find(new CHTest(clipBox), result, false);
                objs.addAll(result.d_objs);
            }
            return objs;
        } finally {
            session.end();
        }
    }

    private Ray3d getPickRay(Point2d screenPoint) {
        Point3d p1 = d_view.screenToWorld(new Point3d(screenPoint.x, screenPoint.y, 0));
        Point3d p2 = d_view.screenToWorld(new Point3d(screenPoint.x, screenPoint.y, 1));
        return new Ray3d(p1, p2);
    }

    /**
     * Returns the squared distance from pWS to the occluder hit that was found, or NaN when
     * nothing occludes it, with no progress callback.
     */
    public double findOccluderDistSq(Point3d pWS) {
        IsectInfo occluder = findOccluder(() -> {
        }, pWS);
        return occluder == null ? Double.NaN : occluder.isectPoint.distanceSquared(pWS);
    }

    public IsectInfo findOccluder(Runnable progressCheck, Point3d pWS) {
        return findOccluder(progressCheck, pWS, false);
    }

    /**
     * Projects pWS to the screen, sets its depth to 0 and unprojects it again, which gives the
     * point on the same pixel at the near end. The ray from there to pWS crosses anything drawn in
     * front of pWS at that pixel. With findClosest, the search runs to the end and keeps the hit
     * nearest the ray start rather than the first one found.
     */
    public IsectInfo findOccluder(Runnable progressCheck, Point3d pWS, boolean findClosest) {
        final Matrix4d wsXform = d_view.getTransform(Camera.CS_WORLD, Camera.CS_SCREEN);
        final Matrix4d swXform = d_view.getTransform(Camera.CS_SCREEN, Camera.CS_WORLD);
        final Point3d pSc = Util3D.xform(wsXform, pWS, true);
        pSc.z = 0;
        final Point3d pWS2 = Util3D.xform(swXform, pSc, true);
        final Ray3d originalRay = new Ray3d(pWS2, pWS);
        return findOccluder(progressCheck, originalRay, findClosest);
    }

    /**
     * Runs a face-only segment search along the ray in SNAP mode for each config.
     * OccludedPointIsectFilter records the occluder itself and never lets a hit be collected, so
     * the collectors' lists stay empty and the filter's occluder field is the result.
     */
    protected IsectInfo findOccluder(Runnable progressCheck, Ray3d originalRay, boolean findClosest) {
        final IPickSession session = d_geometry.beginPicking();
        session.begin();
        try {
            final Point3d rayEnd = originalRay.p2();
            // Created once outside the config loop, so an occluder recorded in one config carries
            // over to the later configs.
            final OccludedPointIsectFilter filter = new OccludedPointIsectFilter(session, rayEnd, findClosest);
            try {
                for (final IPickConfig config : session.getPickConfigs()) {
                    final Ray3d clippedRay = trim(originalRay, config.getClippingRegion());
                    if (clippedRay == null) continue;
                    final LineSegRTreeTest test = new LineSegRTreeTest(clippedRay.p1(), clippedRay.p2());
                    final IRayProxDetector proxDetector = new RayProxDetector(originalRay.origin, clippedRay);
                    final VisibilityFilter visibleFilter = new VisibilityFilter(filter, session, config);
                    config.find(test, new RaySearchResult(progressCheck, d_view, session, Mode.SNAP, visibleFilter, clippedRay, proxDetector, config), false);
                }
            } catch (HaltException halt) {
                TeciLogging.logFlowControlException(halt);
            }
            return filter.occluder;
        } finally {
            session.end();
        }
    }

    @Deprecated
    protected final double findOccluderDistSq(TaskProgress progress, Ray3d originalRay, IFace occluder, Ray3d ray2) {
        return Double.NaN;
    }

    /**
     * Tests one known face, instead of the whole scene, for a point on ray2 that hides ray2's end
     * point. The collector accepts only face points: a point that is not the end itself and, with
     * OPT_CULLFACE, is not back-facing is stored and the search is halted. Returns the squared
     * distance from that point to ray2's end, or NaN when none qualifies. OcclusionFilter uses it
     * to try faces it has already found.
     */
    protected double findOccluderDistSq(Runnable progressCheck, Ray3d originalRay, IFace occluder, IPrimProps props, Ray3d ray2, Function<Point3d, Vector3d> viewVectorAt) {
        final ITest<AABox> test;
        final Point3d rayEnd = ray2.p2();
        test = new LineSegRTreeTest(ray2.origin, rayEnd);
        // A one-element array lets the anonymous collector hand the hit back out.
        final Point3d[] pHit = new Point3d[]{null};
        try {
            occluder.pickPoints(new melvotra.geometry.objs.IIsectCollector() {
                @Override
                public void validate() throws CancellationException {
                    progressCheck.run();
                }

                @Override
                public void addNonFace(Object obj, Point3d pObj, GeomType type, int primIx, IPrimElements elements) {
                    assert false;
                }

                @Override
                public void addInfinite(Object obj, Point3d pObj, GeomType type, IPrimitive prim) {
                    assert false;
                }

                @Override
                public void addFace(Object obj, Point3d pObj, int primIx, Supplier<IFace> face, Supplier<Vector3d> getNormal, IPrimElements elements) {
                    // A point within 1e-06 of the end point is the target surface itself, not
                    // something in front of it.
                    if (pObj.distance(rayEnd) <= 1e-06) return;
                    // OPT_CULLFACE: back faces don't occlude
                    if (props.testOptions(IPrimProps.OPT_CULLFACE)) {
                        Vector3d normal = getNormal.get();
                        Vector3d viewVec = viewVectorAt.apply(pObj);
                        // A dot product of exactly zero, an edge-on face, is treated like a back
                        // face and skipped too.
                        if (normal.dot(viewVec) >= 0d) return;
                    }
                    pHit[0] = pObj;
                    // The first qualifying point is enough, so the pick is ended at once; the
                    // catch below swallows it.
                    throw new HaltException();
                }
            }, new DefaultFilter(GeomType.FACE), null, Elements.ALL_CREASE, ray2.origin, ray2.dir, ray2.length, test);
        } catch (HaltException halt) {
            TeciLogging.logFlowControlException(halt);
        }
        return pHit[0] == null ? Double.NaN : pHit[0].distanceSquared(rayEnd);
    }

    private void printPickTime() {
        // curr() is read as seconds and printed as milliseconds.
        double time = d_timer.curr();
        System.out.printf("pick time = %.1f ms%n", time * 1000d);
    }

    private void resetTimer() {
        d_timer.reset();
    }

    /**
     * One hit is enough per object: the id is added to the owning BoxSearchResult, and
     * CancelObjectPicking then tells the session to stop looking at that object's other
     * primitives.
     */
    public static class BoxCollector implements IBoxCollector {
        private final BoxSearchResult d_result;

        public BoxCollector(View view, BoxSearchResult result) {
            this.d_result = result;
        }

        @Override
        public void addNonFace(Object id, int primIx, IPrimElements elements) throws CancelObjectPicking {
            addObj(id);
        }

        @Override
        public void addFace(Object id, int primIx, Supplier<Pair<Point3d, Vector3d>> pointNormal, IPrimElements elements, IPrimProps props) throws CancelObjectPicking {
            addObj(id);// ignoring normals; looking for all objs that intersect rect
        }

        private void addObj(Object id) throws CancelObjectPicking {
            d_result.d_objs.add(id);
            throw new CancelObjectPicking(); // done, no need to keep looking at this obj.
        }
    }

    /**
     * Receives pickables from the spatial search. One that is fully INSIDE the hull adds every
     * object its getAll reports through the filter, with no per-primitive test. Any other
     * containment goes to the session's pickBox, which tests primitives against the hull and
     * reports hits to the BoxCollector. pickBox reads d_objs after the search.
     */
    static class BoxSearchResult implements IResult<IPickable> {
        public final List<Object> d_objs;
        private final ConvexHull d_tester;
        private final IIsectFilter d_searchFilter;
        private final IPickSession d_display;
        private final BoxCollector d_result;

        public BoxSearchResult(View view, IIsectFilter searchFilter, ConvexHull tester, IPickSession display) {
            this.d_tester = tester;
            this.d_objs = new ArrayList<>();
            this.d_searchFilter = searchFilter;
            this.d_display = display;
            d_result = new BoxCollector(view, this);
        }

        @Override
        public void mark(IPickable pickable, Containment containment) {
            switch (containment) {
                case INSIDE:
                    pickable.getAll(d_objs::add, d_searchFilter);
                    break;
                default:
                    d_display.pickBox(pickable, d_result, d_searchFilter, d_tester);
                    break;
            }
        }
    }

    /**
     * Lets the spatial search prune bounding boxes against a convex hull, with a default tolerance
     * of 1e-09.
     */
    static class CHTest implements ITest<AABox> {
        public final ConvexHull ch;
        public final double tol;

        public CHTest(ConvexHull ch) {
            this(ch, 1e-09);
        }

        public CHTest(ConvexHull ch, double tol) {
            this.ch = ch;
            this.tol = tol;

        }

        @Override
        public Containment test(AABox box) {
            return ch.test(box, tol);
        }

    }

    // thrown to stop a search early.
    static class HaltException extends RuntimeException {
        private static final long serialVersionUID = 9214616345186185418L;
    }

    /**
     * Returns null when a point does not count as lying on or near the ray; isInf marks points
     * from infinite primitives.
     */
    interface IRayProxDetector {
        RayPointProx getProximity(Point3d pWS, GeomType type, boolean isInf);
    }

    /**
     * Collects the accepted intersections into a list.
     * The same IsectCollector is used for multiple calls to pickPoints().
     */
    public static class IsectCollector implements IIsectCollector {
        private final IPickSession d_pickRoot;
        private final View d_view;
        private final IPickConfig d_config;
        final IIsectFilter d_searchFilter;
        private final List<IsectInfo> d_points;
        private final IRayProxDetector d_proxDet;
        private final Runnable d_progress;
        /**
         * Fetched once from the camera and used to cull back faces in addFace.
         */
        private final Function<Point3d, Vector3d> d_getViewVector;

        public IsectCollector(Runnable progressCheck, View view, IPickSession pickRoot, IIsectFilter filter, IRayProxDetector proxDetector, IPickConfig cfg) {
            d_view = view;
            d_pickRoot = pickRoot;
            d_searchFilter = filter;
            d_progress = progressCheck;
            d_proxDet = proxDetector;
            d_points = new ArrayList<>();
            d_config = cfg;
            d_getViewVector = d_view.getCamera().getViewVectorFunction();
        }

        @Override
        public void validate() throws CancellationException {
            d_progress.run();
        }

        public List<IsectInfo> getIsects() {
            return d_points;
        }

        /**
         * Used for non-face and infinite hits, which do not come with their own primitive props.
         */
        private static final IPrimProps.GenericProps DEF_PROPS = new IPrimProps.GenericProps(Color.BLACK, null, 1, -1, 1, 0);

        @Deprecated public final void add(Object obj, Point3d pObj, GeomType type) {
        }

        @Override
        public void addInfinite(Object obj, Point3d pObj, GeomType type, IPrimitive prim) {
            // The primitive is wrapped in a supplier only when present, and isInf is set so a
            // tolerance detector tests the point against its infinite frustum.
            add(obj, pObj, type, prim != null ? () -> prim : null, null, IPrimElements.NONE, DEF_PROPS, true);
        }

        @Override
        public void addNonFace(Object obj, Point3d pObj, GeomType searchType, int primIx, IPrimElements elements) {
            add(obj, pObj, searchType, null, null, elements, DEF_PROPS, false);
        }

        @Override
        public void addFace(Object obj, Point3d pObj, int primIx, Supplier<IFace> face, Supplier<Vector3d> getNormal, IPrimElements elements, IPrimProps props) {
            // OPT_CULLFACE: skip faces turned away from the viewer
            if (props.testOptions(IPrimProps.OPT_CULLFACE)) {
                // A dot product of zero or more means the face looks away from the viewer or is
                // edge-on, so it is not collected.
                final Vector3d normal = getNormal.get();
                final Vector3d viewVec = d_getViewVector.apply(pObj);
                if (viewVec.dot(normal) >= 0d) return;
            }
            add(obj, pObj, GeomType.FACE, face, getNormal, elements, props, false);
        }

        /**
         * Shared end point for every kind of hit. validate runs the progress check first, so
         * cancellation can stop collection here. A point the detector rejects (null proximity) is
         * dropped. Otherwise an IsectInfo is built and kept only if the filter accepts it.
         */
        private void add(Object obj, Point3d pObj, GeomType searchType, Supplier<? extends IPrimitive> prim, Supplier<Vector3d> normal, IPrimElements selOption, IPrimProps props, boolean isInf) {
            validate();
            final RayPointProx prox = d_proxDet.getProximity(pObj, searchType, isInf);
            if (prox != null) {
                // The remap happens before the filter and the sorter see the hit. For example, a
                // FACE_EDGE on a wireframe object becomes EDGE and moves from selection priority 4
                // to 1.
                if ((searchType == GeomType.FACE_EDGE || searchType == GeomType.FACE_VERTEX) && d_pickRoot.isWireframe(d_config, obj)) {
                    searchType = searchType == GeomType.FACE_EDGE ? GeomType.EDGE : GeomType.EDGE_VERTEX; // wireframe drawing ignores faces so shouldn't pick them either!
                }
                final IsectInfo info = new IsectInfo(searchType, obj, pObj, prim, normal, selOption, props, prox);
                if (d_searchFilter.acceptIntersection(info)) {
                    d_points.add(info);
                }
            }
        }

    }

    // Orders by the mode's geometry type priority, then by proximity, then by the session's object order.
    public static class IsectSorter implements Comparator<IsectInfo> {
        /**
         * Snap order: all three vertex kinds first (0), then both edge kinds (1), then faces (2).
         * Any GeomType not set here keeps the array default of 0.
         */
        private static final int[] s_snapTypePriorities = new int[GeomType.values().length];
        private static final int[] s_selTypePriorities;

        static {
            s_snapTypePriorities[GeomType.VERTEX.ordinal()] = 0;
            s_snapTypePriorities[GeomType.FACE_VERTEX.ordinal()] = 0;
            s_snapTypePriorities[GeomType.EDGE_VERTEX.ordinal()] = 0;
            s_snapTypePriorities[GeomType.EDGE.ordinal()] = 1;
            s_snapTypePriorities[GeomType.FACE_EDGE.ordinal()] = 1;
            s_snapTypePriorities[GeomType.FACE.ordinal()] = 2;
            // Selection order ranks plain vertices and edges ahead of edge vertices and faces, and
            // face edges and face vertices last.
            s_selTypePriorities = new int[GeomType.values().length];
            s_selTypePriorities[GeomType.VERTEX.ordinal()] = 0; // sel & snap order VE's differently
            s_selTypePriorities[GeomType.EDGE.ordinal()] = 1;
            s_selTypePriorities[GeomType.EDGE_VERTEX.ordinal()] = 2;
            s_selTypePriorities[GeomType.FACE.ordinal()] = 3;
            s_selTypePriorities[GeomType.FACE_EDGE.ordinal()] = 4;
            s_selTypePriorities[GeomType.FACE_VERTEX.ordinal()] = 4;
        }

        private final IPickSession d_geometry;
        private final int[] d_searchPriorities;

        public IsectSorter(Mode searchMode, IPickSession geometry) {
            d_searchPriorities = searchMode == Mode.SNAP ? s_snapTypePriorities : s_selTypePriorities;
            d_geometry = geometry;
        }

        @Override
        public int compare(IsectInfo o1, IsectInfo o2) {
            final int s1 = d_searchPriorities[o1.searchType.ordinal()];
            final int s2 = d_searchPriorities[o2.searchType.ordinal()];
            if (s1 == s2) {
                int d = o1.prox.compareTo(o2.prox);
                if (d == 0) {
                    if (o1.obj == o2.obj) {
                        return 0;
                    }
                    d = d_geometry.compare(o1.obj, o2.obj);
                }
                return d;
            }
            return s1 - s2; // lower priority value sorts first.
        }
    }

    /**
     * SNAP selects the snap priority table and every other mode the selection table; findOccluder
     * always searches in SNAP mode.
     */
    public enum Mode {
        SNAP,
        PICK
    }

    /**
     * A face filter used only for its side effect: acceptIntersection records the occluding hit in
     * occluder and always returns false. Objects are limited to those the session reports as
     * occlusion sources.
     */
    static class OccludedPointIsectFilter extends DefaultFilter {
        private final IPickSession d_pickRoot;
        private final Point3d d_searchPoint;
        private final boolean d_findClosest;
        public IsectInfo occluder = null;

        public OccludedPointIsectFilter(IPickSession pickRoot, Point3d searchPoint, boolean closest) {
            super(GeomType.FACE);
            d_pickRoot = pickRoot;
            d_searchPoint = searchPoint;
            d_findClosest = closest;
        }

        @Override
        public boolean acceptPickObject(Object id) {
            return d_pickRoot.isOcclusionSource(id);
        }

        @Override
        public boolean acceptIntersection(IsectInfo i) {
            final double dist = i.isectPoint.distance(d_searchPoint);
            // A hit within 1e-06 of the search point is the point's own surface and is ignored.
            if (dist > 1e-06) {
                // Keeps the hit farthest from the search point, which on a ray ending at that
                // point is the one nearest the ray start. Hits 2 and 5 units away leave the 5-unit
                // one.
                if (occluder == null || dist > occluder.isectPoint.distance(d_searchPoint)) {
                    occluder = i;
                }
                // Without findClosest the first qualifying hit is final, and the exception aborts
                // the whole search.
                if (!d_findClosest) {
                    throw new HaltException();
                }
            }
            return false;
        }


    }

    /**
     * Keeps a hit unless a face hides it from the viewer. Results are cached by hit point, and
     * faces already found to occlude are retried first, each on its own, before a full
     * findOccluder search of the scene.
     */
    static class OcclusionFilter implements Predicate<IsectInfo> {
        final GeomPicker picker;
        private Runnable d_progress;
        private final IPickSession d_session;
        private final Ray3d d_originalRay;
        private final Map<Point3d, Boolean> d_occludedCache;
        private final List<IsectInfo> d_foundOccluders;
        private final Matrix4d d_wsXform, d_swXform;
        private final Function<Point3d, Vector3d> d_getViewVector;
        private final boolean d_occludeGuides;

        public OcclusionFilter(GeomPicker picker, IPickSession session, Runnable progressCheck, Ray3d originalRay, boolean occludeGuides) {
            this.picker = picker;
            d_occludedCache = new HashMap<>();
            d_foundOccluders = new ArrayList<>();
            d_session = session;
            d_progress = progressCheck;
            d_wsXform = picker.d_view.getTransform(Camera.CS_WORLD, Camera.CS_SCREEN);
            d_swXform = picker.d_view.getTransform(Camera.CS_SCREEN, Camera.CS_WORLD);
            d_originalRay = originalRay;
            d_getViewVector = picker.d_view.getCamera().getViewVectorFunction();
            d_occludeGuides = occludeGuides;
        }

        /**
         * pick swaps in an empty callback just before returning its result.
         */
        public void setProgress(Runnable progressCheck) {
            d_progress = progressCheck;
        }

        @Override
        public boolean test(IsectInfo i) {
            d_progress.run();
            // Each test begins and ends the session itself, since it may run its own occlusion
            // searches.
            d_session.begin();
            try {
                // Only objects the session names as occlusion targets are checked; all others
                // pass.
                if (d_session.isOcclusionTarget(i.obj, d_occludeGuides)) {
                    Boolean occ = d_occludedCache.get(i.isectPoint);
                    // Point3d equality compares coordinates, so two hits at the same point share
                    // one cached answer.
                    if (occ == null) {
                        final Ray3d ray;
                        // A zero rDist reuses the pick ray, cut at the hit's distance. Otherwise
                        // the hit is off the pick ray, and a new ray runs from the hit's depth-0
                        // screen point to the hit, as findOccluder builds it.
                        if (i.prox.getRDist() == 0) {
                            ray = new Ray3d(d_originalRay.origin, d_originalRay.dir, d_originalRay.distance(i.isectPoint));
                        } else {
                            final Point3d pSc = Util3D.xform(d_wsXform, i.isectPoint, true);
                            pSc.z = 0;
                            final Point3d pWS2 = Util3D.xform(d_swXform, pSc, true);
                            ray = new Ray3d(pWS2, i.isectPoint);
                        }
                        try {
                            for (IsectInfo occluder : d_foundOccluders) {
                                // Only occluders that carry a primitive were stored, so getPrim is
                                // present here.
                                final IFace face = (IFace) occluder.getPrim.get();
                                double distSq = picker.findOccluderDistSq(d_progress, d_originalRay, face, occluder.props, ray, d_getViewVector);
                                if (!Double.isNaN(distSq)) {
                                    occ = true;
                                    break;
                                }
                            }
                            if (occ == null) {
                                final IsectInfo newOcc = picker.findOccluder(d_progress, ray, false);
                                // An occluder without a primitive still marks this hit as
                                // occluded, but it cannot be retried on later hits.
                                if (newOcc != null && newOcc.getPrim != null) {
                                    d_foundOccluders.add(newOcc);
                                }
                                occ = newOcc != null;
                            }
                            d_occludedCache.put(i.isectPoint, occ);
                        } catch (HaltException halt) {
                            occ = true;
                        }
                    }
                    return !occ;
                }
                return true;
            } finally {
                d_session.end();
            }
        }
    }

    static class RayProxDetector implements IRayProxDetector {
        private final Point3d d_rayOriginWorld;
        private final Ray3d d_ray;

        public RayProxDetector(Point3d rayOriginWorld, Ray3d ray) {
            d_rayOriginWorld = rayOriginWorld;
            d_ray = ray;
        }

        /**
         * Accepts only points on the segment itself. rdist is the point's distance along the ray,
         * and the point must lie within 1e-09 of the ray at that distance. Example: length 10, a
         * point on the line at 3 → proximity (3, 0); at 11, or 1e-06 off the line → null.
         */
        @Override
        public RayPointProx getProximity(Point3d pWS, GeomType type, boolean isInf) {
            final double rdist = d_ray.distance(pWS);
            if (theUtil.lt0(rdist, 1e-09) || theUtil.gt(rdist, d_ray.length, 1e-09)) return null; // the point must lie along the ray segment
            Point3d p2 = d_ray.get(rdist);
            if (p2.distance(pWS) > 1e-09) return null;
            final double dist;
            // Reference equality holds when trim returned the unclipped ray, whose origin is the
            // very same object.
            if (d_rayOriginWorld == d_ray.origin) { // same origin: reuse the ray distance.
                dist = rdist;
            } else {
                // For a clipped ray the distance is measured from the full ray's origin, keeping
                // hits from differently clipped configs on one scale.
                dist = Inter3D.nearestTOnLine(d_rayOriginWorld, d_ray.dir, pWS);
            }
            if (Double.isNaN(dist)) {
                assert false;
                return null;
            }
            return new RayPointProx(dist, 0.0);
        }
    }

    /**
     * Hands each pickable reached by the spatial search to the session's pickPoints, along with
     * the shared collector, its filter and the same test. Containment is ignored, so every marked
     * pickable is tested primitive by primitive.
     */
    static class RaySearchResult implements IResult<IPickable> {
        private final IPickSession d_session;
        private final Runnable d_progress;
        private final ITest<AABox> d_tester;
        private final Ray3d d_ray;
        private final IsectCollector d_isectCollector;

        public RaySearchResult(Runnable progressCheck, View view, IPickSession session, Mode searchMode, IIsectFilter searchFilter, Ray3d ray, IRayProxDetector proxDetector, IPickConfig cfg) {
            // Builds a segment test over the ray's two end points; findOccluder uses this form.
            this(progressCheck, view, session, searchMode, searchFilter, ray, new LineSegRTreeTest(ray.p1(), ray.p2()), proxDetector, cfg);
        }

        public RaySearchResult(Runnable progressCheck, View view, IPickSession session, Mode searchMode, IIsectFilter searchFilter, Ray3d ray, ITest<AABox> tester, IRayProxDetector proxDetector, IPickConfig cfg) {
            d_session = session;
            d_progress = progressCheck;
            d_tester = tester;
            d_ray = ray;
            d_isectCollector = new IsectCollector(d_progress, view, d_session, searchFilter, proxDetector, cfg);
        }

        public List<IsectInfo> getIsects() {
            return d_isectCollector.getIsects();
        }

        @Override
        public void mark(IPickable obj, Containment contains) {
            d_progress.run();
            d_session.pickPoints(obj, d_isectCollector, d_isectCollector.d_searchFilter, d_ray.origin, d_ray.dir, d_ray.length, d_tester);
        }
    }

    static class RayTolProxDetector implements IRayProxDetector {
        /**
         * Infinite primitives are tested against the unbounded frustum and finite ones against the
         * clipped frustum given by the caller.
         */
        private final ConvexHull d_infTolFrustum;
        private final ConvexHull d_tolFrustum;
        private final Point3d d_rayOriginWorld;
        private final Point2d d_rayOriginSc;
        private final double d_tolScrSq;
        private final Matrix4d d_wsXform;

        public RayTolProxDetector(View view, Point3d rayOriginWorld, Point2d rayOriginSc, double screenTol, ConvexHull tolFrustum) {
            d_rayOriginWorld = rayOriginWorld;
            d_infTolFrustum = view.toInfiniteFrustum(rayOriginSc, screenTol);
            d_tolFrustum = tolFrustum;
            d_rayOriginSc = rayOriginSc;
            // The tolerance is squared once so each test can compare squared screen distances
            // without a square root.
            d_tolScrSq = screenTol * screenTol;
            d_wsXform = view.getTransform(Camera.CS_WORLD, Camera.CS_SCREEN);
        }

        @Override
        public RayPointProx getProximity(Point3d pWS, GeomType type, boolean isInf) {
            // Passing the screen-distance test is not enough; the point must also lie in the
            // frustum that fits its kind of primitive.
            final RayPointProx prox = testTolerance(pWS, type);
            if (prox != null) {
                // being within the screen tolerance is not enough; the point must also lie inside the matching frustum.
                if (isInf && d_infTolFrustum.contains(pWS, 1e-06)
                        || (!isInf && d_tolFrustum.contains(pWS, 1e-06))) {
                    return prox;
                }
            }
            return null;
        }

        /**
         * Faces get screen distance 0; other points are projected to the screen and measured from
         * the pick pixel. Example with tolerance 4 (limit 16): offset (3,3) gives 18 and is
         * rejected; (2,3) gives 13 and yields screen distance √13 ≈ 3.61. The first value is the
         * straight-line world distance from the ray origin.
         */
        private RayPointProx testTolerance(Point3d pWS, GeomType type) {
            final double distSq;
            if (type == GeomType.FACE) {
                distSq = 0;
            } else {
                final Point3d pSc = Util3D.xform(d_wsXform, pWS, true);
                final double dx = pSc.x - d_rayOriginSc.x;
                final double dy = pSc.y - d_rayOriginSc.y;
                distSq = dx * dx + dy * dy;
            }
            if (distSq > d_tolScrSq) {
                return null;
            }
            final double rdist = d_rayOriginWorld.distance(pWS);
            if (Double.isNaN(rdist) || Double.isNaN(distSq)) {
                assert false;
                return null;
            }
            return new RayPointProx(rdist, Math.sqrt(distSq));
        }

    }

    /**
     * Passes every question to the base filter, adding two rules: faces of wireframe objects are
     * refused, and objects must be visible in this config.
     */
    static class VisibilityFilter implements IIsectFilter {
        private final IIsectFilter d_baseFilter;
        private final IPickSession d_display;
        private final IPickConfig d_config;

        public VisibilityFilter(IIsectFilter baseFilter, IPickSession display, IPickConfig cfg) {
            d_display = display;
            d_baseFilter = baseFilter;
            d_config = cfg;
        }

        @Override
        public boolean acceptIntersection(IsectInfo info) {
            return d_baseFilter.acceptIntersection(info);
        }

        @Override
        public boolean acceptGeomType(Object obj, GeomType type) {
            // With a null object, as acceptsOnly asks, the wireframe rule is skipped and the base
            // filter decides alone.
            if (obj != null && type == GeomType.FACE && d_display.isWireframe(d_config, obj)) {
                return false;
            }
            return d_baseFilter.acceptGeomType(obj, type);
        }

        @Override
        public boolean acceptPickObjType(Class<?> type) {
            return d_baseFilter.acceptPickObjType(type);
        }

        @Override
        public boolean acceptPickObject(Object id) {
            // Requires both the base filter's consent and visibility in this config.
            return d_baseFilter.acceptPickObject(id) && d_display.isVisible(d_config, id);
        }
    }
}

package melvotra.cad.in;

import java.awt.Color;
import java.awt.Window;
import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;
import java.util.function.BiPredicate;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.stream.Stream;

import javafx.stage.FileChooser.ExtensionFilter;

import javax.swing.Timer;
import javax.vecmath.Matrix4d;
import javax.vecmath.Point3d;

import org.jscience.physics.units.SI;

import melvotra.Intl;
import melvotra.cad.bim.BIMType;
import melvotra.geometry.AABox;
import melvotra.geometry.GeomConstants;
import melvotra.geometry.Util;
import melvotra.geometry.objs.GeomUtil;
import melvotra.geometry.objs.Quad;
import melvotra.geometry.objs.node.GeomNodeUtil;
import melvotra.geometry.objs.transform.ITransform;
import melvotra.geometry.objs.transform.MatrixXform;
import melvotra.geometry.objs.transform.TransformUtil;
import melvotra.gui.wizard.AWizardCard;
import melvotra.gui.wizard.WizardDlg;
import melvotra.scene3d.geom.DisplayGeom;
import melvotra.scene3d.geom.IMatAttrs;
import melvotra.scene3d.geom.IMaterial;
import melvotra.scene3d.geom.IPrimProps;
import melvotra.units.IUnitSrc;
import melvotra.units.UnitDouble;
import melvotra.util.IPropertySet;
import melvotra.util.Pair;
import melvotra.util.Predicates;
import melvotra.util.TaskProgress;
import melvotra.util.Warning;
import melvotra.util.WarningReport;
import melvotra.util.theUtil;

/**
 * Entry point of the CAD import wizard. The property keys are either inputs set by the caller or
 * outputs stored by the wizard cards. The static helpers post-process the imported node trees.
 */
public class CadImportUI {

    // Input settings...
    public static final IPropertySet.Prop<File> FILE = new IPropertySet.Prop<>("SepImportCAD.FILE", null);
    public static final IPropertySet.Prop<IUnitSrc> LENGTH_UNIT_SRC = new IPropertySet.Prop<>("SepImportCAD.LENGTH_UNIT_SRC", null);
    /**
     * By default every material name maps to a null material.
     */
    public static final IPropertySet.Prop<BiFunction<String, IMatAttrs, IMaterial>> MAT_FACTORY
            = new IPropertySet.Prop<>("SepImportCAD.MAT_FACTORY", (s, attrs) -> null);
    /**
     * The key names a Z location, but the options panel seeds the X, Y and Z offset fields from
     * this value.
     */
    public static final IPropertySet.Prop<UnitDouble> DEF_OFFSET = new IPropertySet.Prop<>("SepImportCAD.DEF_Z_LOC", new UnitDouble(0.0, SI.METER));
    public static final IPropertySet.Prop<Boolean> INCLUDE_ELEMENT_SUBTRACTIONS = new IPropertySet.Prop<>("SepImportCAD.INCLUDE_ELEMENT_SUBTRACTIONS", false);

    /**
     * Warnings enqueued during the import process.
     */
    public static final IPropertySet.Prop<WarningReport<Warning>> WARNINGS = new IPropertySet.Prop<>("CadImportUI.WARNINGS", null);

    // Output settings...
    static final IPropertySet.Prop<CadImportUI$CADImportMgr> MGR = new IPropertySet.Prop<>("SepImportCAD.MGR", null);
    static final IPropertySet.Prop<Boolean> IMPORT_LINES = new IPropertySet.Prop<>("IMPORT_LINES", false);
    static final IPropertySet.Prop<Boolean> IMPORT_FACES = new IPropertySet.Prop<>("IMPORT_FACES", false);
    /**
     * No default. finalizeResult calls getRawValue on all three offsets, so the options card's
     * saveTo must have stored them first.
     */
    static final IPropertySet.Prop<UnitDouble> Z_OFFSET = new IPropertySet.Prop<>("Z_OFFSET", null);
    static final IPropertySet.Prop<UnitDouble> X_OFFSET = new IPropertySet.Prop<>("X_OFFSET", null);
    static final IPropertySet.Prop<UnitDouble> Y_OFFSET = new IPropertySet.Prop<>("Y_OFFSET", null);
    static final IPropertySet.Prop<Boolean> MOVE_TO_ORIGIN = new IPropertySet.Prop<>("MOVE_TO_ORIGIN", false);

    /**
     * When true, finalizeResult squashes the geometry's z range onto its minimum z.
     */
    static final IPropertySet.Prop<Boolean> FLATTEN = new IPropertySet.Prop<>("FLATTEN", false);

    /**
     * A null colour means createBackgroundQuad returns null and no quad is made.
     */
    static final IPropertySet.Prop<Color> BG_QUADS_COLOR = new IPropertySet.Prop<>("BG_QUADS_COLOR", null);

    /**
     * Supplies the importer-specific properties edited in the wizard.
     */
    static final IPropertySet.Prop<Supplier<Stream<? extends IPropertySet.Prop<?>>>> IMPORTER_PROPS = new IPropertySet.Prop<>("IMPORTER_PROPS", Collections.<IPropertySet.Prop<?>>emptyList()::stream);

    /**
     * Returns a list of JavaFX ExtensionFilters for use in FileChoosers.
     *
     * @return the list of filter
     */
    public static ExtensionFilter[] getFileFilters() {
        return CadImporter.getSupportedFileFormats();
    }

    /**
     * Returns a chain of cards to select the import.
     */
    public static AWizardCard<IPropertySet> getFirstWizardCard(IPropertySet s) {
        // The new manager replaces any earlier one in s without cleaning it up. Only cleanup(s)
        // cancels its tasks and closes its importer.
        s.set(MGR, new CadImportUI$CADImportMgr());
        return new CadImportUI$OpenCard(s);
    }

    /**
     * Creates and returns a "wizard" which will guide the user through importing
     * a CAD file.
     *
     * @param parent window parent, for modal dialog
     * @param s the property set - must contain the FILE parameter pointing to
     * the real file
     * @return the wizard
     */
    public static WizardDlg<IPropertySet> createWizard(Window parent, IPropertySet s) {
        // FILE must be set because its name goes into the title.
        WizardDlg<IPropertySet> wizard = new WizardDlg<>(parent, Intl.intl("Import"),
                String.format(Intl.intl("Import %s"), s.get(FILE).getName()),
                getFirstWizardCard(s));
        wizard.init(s);

        return wizard;
    }

    /**
     * Cleans up the (rather horrible) side effects from the import card chain,
     */
    public static void cleanup(IPropertySet s) {
        // The manager's cleanup cancels the open and analyze tasks and waits for their threads to
        // end, so this can block.
        CadImportUI$CADImportMgr mgr = s.get(MGR);
        if (mgr != null) {
            mgr.cleanup();
            s.setIfNotDefault(MGR, null);
        }
    }

    /**
     * Wraps currentBounds so that boxes added through the wrapper are first mapped by this node's
     * transform. The wrapper is passed to the children, so the transforms compound down the tree.
     */
    public static void getBounds(IGeomImportSession$Node n, AABox currentBounds) {
        AABox myBounds = GeomUtil.getBoundsTransformer(n.transform.getInfo(), currentBounds);
        n.dg.node.getBoundingBox(myBounds);

        for (IGeomImportSession$Node child : n.children) {
            getBounds(child, myBounds);
        }
    }

    /**
     * Requires MGR with a finished analysis. Order: drop subtraction elements, split faces and
     * lines, measure bounds, build one matrix for offset, origin move and flattening, apply it to
     * the roots, then drop unsafe leaves.
     */
    public static Collection<IGeomImportSession$Node> finalizeResult(IPropertySet s) {
        Collection<IGeomImportSession$Node> result = s.get(MGR).analyze.get().importedNodes;

        Predicate<IGeomImportSession$Node> filter = Predicates.alwaysTrue();
        // Subtraction elements are removed with their whole subtrees unless the user asked to keep
        // them.
        if (!s.get(INCLUDE_ELEMENT_SUBTRACTIONS)) {
            filter = Predicates.and(filter, n -> !n.props.getBIMType().isDescendentOf(BIMType.FeatureElementSubtraction));
        }

        result = filter(result, filter);

        ArrayList<IGeomImportSession$Node> full = new ArrayList<>();
        CadSplitter splitter = new CadSplitter();

        // Bounds are taken after splitting, so geometry types left out of the import do not move
        // the origin.
        for (IGeomImportSession$Node n : result) {
            full.add(split(s, splitter, n));
        }

        result = full;

        // Any non-zero offset forces a move. All three offsets must be non-null here.
        boolean doMove = !theUtil.eq0(s.get(X_OFFSET).getRawValue(), 1e-09)
                || !theUtil.eq0(s.get(Y_OFFSET).getRawValue(), 1e-09)
                || !theUtil.eq0(s.get(Z_OFFSET).getRawValue(), 1e-09);

        AABox b = new AABox();
        for (IGeomImportSession$Node n : result) {
            getBounds(n, b);
        }

        // Translations are in the last column
        Matrix4d m = new Matrix4d(GeomConstants.IDENTITY4d);

        if (doMove || s.get(MOVE_TO_ORIGIN)) {
            double dz = s.get(Z_OFFSET).getValue(s.get(IGeomImportSession.DST_LENGTH_UNIT));
            double dx = s.get(X_OFFSET).getValue(s.get(IGeomImportSession.DST_LENGTH_UNIT));
            double dy = s.get(Y_OFFSET).getValue(s.get(IGeomImportSession.DST_LENGTH_UNIT));

            // Moves the bounding box's minimum corner onto the offset. For example, minZ 3.2 with
            // a Z offset of 0 gives dz = -3.2.
            if (s.get(MOVE_TO_ORIGIN)) {
                dz -= b.getMinZ();
                dx -= b.getMinX();
                dy -= b.getMinY();
            }

            // m is still the identity here, so afterwards it is exactly this translation.
            m.mul(Util.translateMat(dx, dy, dz));
        }

        // Skipped when the geometry is already flat (height under 1e-6). Because mul
        // post-multiplies, this scale is applied to points before the translation. With minZ 5, z
        // values from 5 to 15 map to about 5.000000005 to 5.000000015 and are then translated.
        if (s.get(FLATTEN) && !theUtil.eq0(b.getHeight(), 1e-06)) {
            // Keep an extremely small z-computation on *every* geometry vertex
            // figured from the original: this allows the geometry to still be
            // distinct when flattened (rather than sharing flat z)
            m.mul(new Matrix4d(1.0, 0.0, 0.0, 0.0,
                               0.0, 1.0, 0.0, 0.0,
                               0.0, 0.0, 0.000000001, b.getMinZ(),
                               0.0, 0.0, 0.0, 1.0));
        }

        // Nothing is rebuilt when no move or flattening was requested. Only the roots get t; their
        // children keep their own transforms and inherit it.
        if (!m.equals(GeomConstants.IDENTITY4d)) {
            ITransform t = new MatrixXform(m);

            ArrayList<IGeomImportSession$Node> ans = new ArrayList<>(result.size());

            for (IGeomImportSession$Node n : result) {
                // The shared transform t is concatenated with each root's own transform.
                ans.add(new IGeomImportSession$Node(n.id, n.name, t.concatenate(n.transform), n.props, n.dg, n.children));
            }

            result = ans;
        }

        // Runs last, so the unsafe-bounds test sees the final offset and flattening.
        return removeUnsafeGeometry(result, s);
    }

    /**
     * Computes or retrieves from the cache the cumulative transform for the
     * given node.
     *
     * @param parents path so far
     * @param n current item to compute
     * @param cache caches cumulative transform
     * @return transform to apply to item
     */
    private static ITransform computeTransform(List<IGeomImportSession$Node> parents,
            IGeomImportSession$Node n, Map<IGeomImportSession$Node, ITransform> cache) {
        // A root's transform is its own. Otherwise the parent's cumulative transform is memoized
        // in the cache (keyed by node identity) and combined with this node's transform. The
        // subList views share the caller's parents list.
        if (parents.isEmpty()) {
            return n.transform;
        }
        return cache.computeIfAbsent(
                parents.get(parents.size() - 1),
                p -> computeTransform(parents.subList(0, parents.size() - 1), p, cache)
        ).concatenate(n.transform);
    }

    /**
     * Applies heuristics to remove geometry which may cause problems for the
     * solver, such as geometry with excessively large bounds.
     *
     * @param nodes the original nodes from the import.
     * @return a new list which contains suitably filtered nodes.
     */
    private static Collection<IGeomImportSession$Node> removeUnsafeGeometry(Collection<IGeomImportSession$Node> nodes, IPropertySet s) {
        final WarningReport<Warning> warnings = s.get(WARNINGS);
        // IdentityHashMap keeps distinct node objects apart even if they compare equal.
        Map<IGeomImportSession$Node, ITransform> transforms = new IdentityHashMap<>();

        return filter(nodes,
                (parents, n) -> {
            // Only leaves are tested. Group nodes are always kept, even if every child is removed.
            if (n.children.isEmpty()) {
                ITransform t = computeTransform(parents, n, transforms);

                AABox bounds = new AABox();
                AABox transformed = GeomUtil.getBoundsTransformer(t.getInfo(), bounds);
                n.dg.node.getBoundingBox(transformed);

                // Geometry without valid bounds, such as empty geometry, is kept.
                if (!bounds.isValid()) {
                    return true;
                }

                boolean ans = !bounds.hasUnsafeBounds();
                // The WARNINGS property is optional. Without it, unsafe geometry is dropped
                // silently.
                if (!ans && warnings != null) {
                    warnings.addWarning(new Warning(String.format(Intl.intl("Geometry \"%s\" is unsafe - excessively large bounds."), n.name),
                            Intl.intl("Geometry was ignored during import.")
                    ));
                }

                return ans;
            }

            return true;
        });
    }

    /**
     * Creates and returns a DisplayGeom for a background quad.
     *
     * @param s the property which may contain the instructions to create the
     * DisplayGeom
     * @param bounds supplier of the geometry's bounds
     * @return the new geometry or null if none is to be created
     */
    public static DisplayGeom createBackgroundQuad(IPropertySet s, Supplier<AABox> bounds) {
        if (s.get(BG_QUADS_COLOR) != null) {
            return createBackgroundQuad(bounds.get(), s.get(BG_QUADS_COLOR));
        }

        return null;
    }

    /**
     * Creates and returns a DisplayGeom for a background quad.
     *
     * @param bounds the geometry's bounds
     * @param c color of the background
     * @return the new geometry, never null
     */
    public static DisplayGeom createBackgroundQuad(AABox bounds, Color c) {
        // The quad covers the bounds enlarged by a factor of 1.05 and lies in the plane of the
        // bounds' minimum z.
        AABox b = bounds.scale(1.05);

        Quad quad = new Quad(new Point3d(b.getMinX(), b.getMinY(), b.getMinZ()),
                new Point3d(b.getMaxX(), b.getMinY(), b.getMinZ()),
                new Point3d(b.getMaxX(), b.getMaxY(), b.getMinZ()),
                new Point3d(b.getMinX(), b.getMaxY(), b.getMinZ())
        );

        // The face is built from the colour alone.
        IPrimProps.Face f = new IPrimProps.Face(c, null, 0);

        return new DisplayGeom(GeomNodeUtil.newNode(quad), f);
    }

    /**
     * Keeps the nodes of the given collection for which the given filter
     * returns true. Children in rejected nodes are NOT considered.
     *
     * @param nodes the nodes to filter.
     * @param filter filter which generates true for all nodes which are
     * allowed. This will be applied recursively.
     * @return the given nodes list if the filter is always true. Otherwise a
     * new list is returned with the nodes which survived the filter.
     */
    public static Collection<IGeomImportSession$Node> filter(Collection<IGeomImportSession$Node> nodes, Predicate<IGeomImportSession$Node> filter) {
        // With an always-true filter the same collection is returned, not a copy.
        if (Predicates.alwaysTrue(filter)) {
            return nodes;
        }

        return filter(nodes, (parents, n) -> filter.test(n));
    }

    /**
     * Keeps the nodes of the given collection for which the given filter
     * returns true. Children in rejected nodes are NOT considered.
     *
     * @param nodes the nodes to filter.
     * @param filter filter which generates true for all nodes which are
     * allowed, given the path of parents. This will be applied recursively.
     * @return a new list with the nodes which survived the filter.
     */
    public static Collection<IGeomImportSession$Node> filter(Collection<IGeomImportSession$Node> nodes,
            BiPredicate<List<IGeomImportSession$Node>, IGeomImportSession$Node> filter) {
        // parents is one shared list that grows and shrinks during the walk. Predicates must not
        // keep a reference to it.
        List<IGeomImportSession$Node> ans = new ArrayList<>();
        List<IGeomImportSession$Node> parents = new ArrayList<>();
        for (IGeomImportSession$Node n : nodes) {
            IGeomImportSession$Node x = filter(parents, n, filter);
            if (x != null) {
                ans.add(x);
            }
        }
        return ans;
    }

    /*
     * Returns a new node which represents the given node with any rejected
     * children removed, or null if the given node itself is rejected.
     */
    private static IGeomImportSession$Node filter(List<IGeomImportSession$Node> parents,
            IGeomImportSession$Node n, BiPredicate<List<IGeomImportSession$Node>, IGeomImportSession$Node> filter) {
        // A rejected node drops its whole subtree, and its children are never tested.
        if (!filter.test(parents, n)) {
            return null;
        }

        // The push here and the pop below keep parents equal to the ancestor path of the node
        // being tested.
        parents.add(n);

        List<IGeomImportSession$Node> children = new ArrayList<>();
        for (IGeomImportSession$Node child : n.children) {
            IGeomImportSession$Node x = filter(parents, child, filter);
            if (x != null) {
                children.add(x);
            }
        }

        parents.remove(parents.size() - 1);

        // Surviving nodes are always rebuilt, even when no child was removed.
        return new IGeomImportSession$Node(n.id, n.name, n.transform, n.props, n.dg, children);
    }

    /**
     * Returns a new node which is a representation of the given node where
     * DisplayGeom instances are split so that faces and lines are separate
     * geometries. Must have the IMPORT_FACES and IMPORT_LINES properties.
     *
     * @param s gets the IMPORT_FACES and IMPORT_LINES properties
     * @param splitter to split geometry
     * @param n node to convert
     * @return converted node
     */
    static IGeomImportSession$Node split(IPropertySet s, CadSplitter splitter, IGeomImportSession$Node n) {
        List<IGeomImportSession$Node> children = new ArrayList<>();

        // Compared by identity with the EMPTY instance. Empty nodes only recurse into their
        // children.
        if (n.dg != DisplayGeom.EMPTY) {
            Pair<DisplayGeom, DisplayGeom> split = splitter.splitDisplay(n.dg);

            // v1 holds the faces and v2 the lines. Either may be null when the geometry has none
            // of that kind.
            boolean importFaces = s.get(IMPORT_FACES) && split.v1 != null;
            boolean importLines = s.get(IMPORT_LINES) && split.v2 != null;

            if (importFaces) {
                String name = n.name;
                // The suffix is added whenever the geometry also has lines, even if lines are not
                // being imported.
                if (split.v2 != null) {
                    name = String.format(Intl.intl("%s [Faces]"), name);
                }

                // The split parts sit under n, which keeps n's transform, so their own transform
                // is the identity.
                children.add(new IGeomImportSession$Node(n.id, name, TransformUtil.IDENTITY,
                        n.props, split.v1, Collections.emptyList())
                );
            }

            if (importLines) {
                String name = n.name;
                if (split.v1 != null) {
                    name = String.format(Intl.intl("%s [Lines]"), name);
                }

                children.add(new IGeomImportSession$Node(n.id, name, TransformUtil.IDENTITY,
                        n.props, split.v2, Collections.emptyList())
                );
            }

            // A leaf that yields exactly one part is replaced by that part, with n's transform
            // folded in, instead of wrapping it in a group node.
            if (n.children.isEmpty() && children.size() == 1) {
                // Resolve - simple transform
                IGeomImportSession$Node c = children.get(0);
                return new IGeomImportSession$Node(c.id, c.name,
                        n.transform.concatenate(c.transform),
                        c.props, c.dg, c.children
                );
            }
        }

        for (IGeomImportSession$Node cn : n.children) {
            children.add(split(s, splitter, cn));
        }

        // The result always carries EMPTY geometry. Its children are the split parts followed by
        // the split original children.
        return new IGeomImportSession$Node(n.id, n.name, n.transform, n.props, DisplayGeom.EMPTY, children);
    }

    /*
     * Starts a timer to maintain the given ProgressPnl for the given TaskProgress.
     * Returns immediately; the timer runs onFinish when the task is finished.
     * The timer is returned and should be stopped if the task is cancelled
     * before finishing.
     */
    static Timer startProgressTimer(TaskProgress progress, CadImportUI$ProgressPnl pnl, Runnable onFinish) {
        // Polls every 16 ms (about 60 times a second) on the Swing event thread, so onFinish also
        // runs on that thread.
        Timer timer = new Timer(16, e -> {
            if (!progress.isRunning()) {
                ((Timer) e.getSource()).stop();
                onFinish.run();
            } else {
                int[] p = progress.getProgress();
                // A null progress array means the total is unknown.
                boolean indeterminate = p == null;
                if (indeterminate != pnl.d_progBar.isIndeterminate()) {
                    pnl.d_progBar.setIndeterminate(indeterminate);
                }
                if (!indeterminate) {
                    // p[1] is the total and p[0] the amount done. The maximum is set first so the
                    // value is not clipped to an old maximum.
                    pnl.d_progBar.setMaximum(p[ 1]);
                    pnl.d_progBar.setValue(p[ 0]);
                }

                pnl.d_msg.setText(progress.getMessage());
            }
        });

        timer.start();

        return timer;
    }
}

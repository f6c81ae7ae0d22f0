/*
 * Checks the importer's rules at the edges of an import. These cover IFC name lookup for BIM types
 * and the wizard's subtree filter, refusal of DWG files, cancellation, and an importer with
 * nothing open. They also test the analysis that tells floor plans from models, and
 * finalizeResult's offset, move-to-origin and flatten options. Last, they drive GeomImportSession
 * directly: joining polylines, scaling units, resolving references and dropping empty nodes.
 */
package melvotra.cad.in;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.CancellationException;

import org.jscience.physics.units.NonSI;
import org.jscience.physics.units.SI;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import melvotra.cad.bim.BIMType;
import melvotra.geometry.AABox;
import melvotra.scene3d.geom.DisplayGeom;
import melvotra.units.UnitDouble;
import melvotra.util.PropertySet;
import melvotra.util.TaskProgress;

class CadImportRulesTest {

    @Test
    void bimTypesFollowTheIfcHierarchy() {
        IImportSession s = new ImportSessionStub();
        // findBIMType returns an ordinal, so the result indexes BIMType.values() to get the enum
        // back.
        BIMType opening = BIMType.values()[s.findBIMType("IfcOpeningElement")];
        assertEquals(BIMType.OpeningElement, opening);
        assertTrue(opening.isDescendentOf(BIMType.FeatureElementSubtraction));
        assertTrue(BIMType.WallStandardCase.isDescendentOf(BIMType.Wall));
        assertTrue(!BIMType.Wall.isDescendentOf(BIMType.FeatureElementSubtraction));
        // Lookup needs the full IFC entity name with its Ifc prefix; a bare type name or an
        // unknown entity gives UNKNOWN's ordinal.
        assertEquals(BIMType.UNKNOWN.ordinal(), s.findBIMType("OpeningElement"));
        assertEquals(BIMType.UNKNOWN.ordinal(), s.findBIMType("IfcNoSuchEntity"));
        // The legacy enum's convert maps a constant to the current enum constant of the same name.
        assertEquals(BIMType.Wall, melvotra.legacy.v16.cad.BIMType.Wall.convert());

        // the wizard's filter drops a rejected node with its whole subtree
        IImportSession.NodeProps voidProps = new IImportSession.NodeProps();
        voidProps.bimType = opening.ordinal();
        // hole is a top-level node; a second node with the same id and props sits under wall and
        // holds inHole.
        IGeomImportSession$Node hole = new IGeomImportSession$Node(2, "Hole", null, voidProps, DisplayGeom.EMPTY, List.of());
        IGeomImportSession$Node inHole = new IGeomImportSession$Node(3, "Sill", null, new IImportSession.NodeProps(), DisplayGeom.EMPTY, List.of());
        // inHole appears twice, once under the nested Hole and once directly under Wall, so the
        // test can tell a dropped subtree from a kept sibling.
        IGeomImportSession$Node wall = new IGeomImportSession$Node(1, "Wall", null, new IImportSession.NodeProps(), DisplayGeom.EMPTY,
                List.of(new IGeomImportSession$Node(2, "Hole", null, voidProps, DisplayGeom.EMPTY, List.of(inHole)), inHole));
        // The predicate rejects any node whose BIM type descends from FeatureElementSubtraction,
        // which is the opening type above; the result is copied into a List so it can be indexed.
        List<IGeomImportSession$Node> kept = List.copyOf(CadImportUI.filter(List.of(wall, hole),
                n -> !n.props.getBIMType().isDescendentOf(BIMType.FeatureElementSubtraction)));
        assertEquals(List.of("Wall"), CadFiles.names(kept));
        // Only the Sill directly under Wall survives; the one inside the nested Hole went with its
        // parent.
        assertEquals(List.of("Sill"), CadFiles.names(kept.get(0).children));
    }

    @Test
    void importerRefusesDwgAndStopsWhenCancelled(@TempDir File dir) throws Exception {
        // The file has a .dwg name and a short text header, which is enough for openCad to reject
        // it.
        File dwg = CadFiles.write(dir, "plan.dwg", "AC1032");
        try (CadImporter imp = CadFiles.open(CadFiles.obj(dir))) {
            IOException ex = assertThrows(IOException.class, () -> imp.openCad(new TaskProgress(), dwg.getPath()));
            assertTrue(ex.getMessage().contains("DWG"), ex.getMessage());
            // a failed open keeps the file opened before
            assertTrue(imp.createCompatibleGeomTarget(new CadFiles.Callback(dir), unitProps()) instanceof GeomImportSession);
            TaskProgress cancelled = new TaskProgress();
            // The progress is cancelled before importCad starts, so the import throws at once and
            // the counting session is never reached, leaving its count at 0.
            cancelled.cancel();
            CountingImportSession counting = new CountingImportSession();
            assertThrows(CancellationException.class, () -> imp.importCad(cancelled, counting));
            assertEquals(0, counting.getCount());
        }
        // A new importer with no file opened has no target to offer and returns null.
        try (CadImporter imp = new CadImporter()) {
            assertNull(imp.createCompatibleGeomTarget(new CadFiles.Callback(dir), unitProps()));
        }
    }

    /**
     * Gives createCompatibleGeomTarget a source unit of metres to build its session from.
     */
    private static PropertySet unitProps() {
        PropertySet p = new PropertySet();
        p.set(IGeomImportSession.SRC_LENGTH_UNIT, SI.METER);
        return p;
    }

    /** A floor plan is flat or holds no faces; faces that stack up in z make a model. */
    @Test
    void analysisTellsFloorPlansFromModels(@TempDir File dir) throws Exception {
        List<IGeomImportSession$Node> layers;
        try (CadImporter imp = CadFiles.open(CadFiles.dxf(dir))) {
            layers = CadFiles.importAll(imp, new PropertySet(), new CadFiles.Callback(dir), null);
        }
        IGeomImportSession$Node floor = layers.get(1), grid = layers.get(2);
        // Grid alone is a floor plan, and Floor alone is a model. With Grid, Floor still gives a
        // floor plan, but all three layers together give a model.
        assertEquals(CadImportUI$Analysis$Type.FLOORPLAN, new CadImportUI$Analysis(List.of(grid)).detectedType);
        assertEquals(CadImportUI$Analysis$Type.MODEL, new CadImportUI$Analysis(List.of(floor)).detectedType);
        assertEquals(CadImportUI$Analysis$Type.FLOORPLAN, new CadImportUI$Analysis(List.of(floor, grid)).detectedType);
        assertEquals(CadImportUI$Analysis$Type.MODEL, new CadImportUI$Analysis(layers).detectedType);
        PropertySet s = new PropertySet();
        // For a floor plan, the suggested options turn lines and flatten on and faces off.
        new CadImportUI$Analysis(List.of(floor, grid)).getConvertOptions(s);
        assertTrue(s.get(CadImportUI.IMPORT_LINES) && s.get(CadImportUI.FLATTEN) && !s.get(CadImportUI.IMPORT_FACES));
    }

    /** The options card's offset, move to origin and flattening, as finalizeResult applies them. */
    @Test
    void finalizeResultMovesAndFlattens(@TempDir File dir) throws Exception {
        PropertySet s = new PropertySet();
        s.set(CadImportUI.FILE, CadFiles.dxf(dir));
        CadImportUI$CADImportMgr mgr = new CadImportUI$CADImportMgr();
        s.set(CadImportUI.MGR, mgr);
        AABox b = new AABox(), moved = new AABox();
        try {
            // open runs as a task; it must finish before its unit properties are merged into s and
            // before analyze runs.
            mgr.open(s);
            finish(mgr.open);
            // Only the UnitsPnl.PROPS keys of the open result are copied into s.
            s.merge(mgr.open.get(), UnitsPnl.PROPS);
            // analyze gets a factory, so each call receives a fresh Callback writing into the temp
            // directory.
            mgr.analyze(s, x -> new CadFiles.Callback(dir));
            finish(mgr.analyze);
            s.set(CadImportUI.IMPORT_FACES, true);
            s.set(CadImportUI.IMPORT_LINES, true);
            s.set(CadImportUI.X_OFFSET, new UnitDouble(1.0, SI.METER));
            s.set(CadImportUI.Y_OFFSET, new UnitDouble(0.0, SI.METER));
            // -10 inches is -0.254 m, the flattened z seen in both min and max z below.
            s.set(CadImportUI.Z_OFFSET, new UnitDouble(-10.0, NonSI.INCH));
            s.set(CadImportUI.MOVE_TO_ORIGIN, true);
            // With move to origin and flatten, x spans 1 to 6: the drawing's 5 m width shifted by
            // the 1 m x offset, with z collapsed to the z offset.
            s.set(CadImportUI.FLATTEN, true);
            for (IGeomImportSession$Node n : CadImportUI.finalizeResult(s)) {
                CadImportUI.getBounds(n, b);
            }
            // offsets that add up to zero still move the model
            s.set(CadImportUI.Y_OFFSET, new UnitDouble(-1.0, SI.METER));
            // Here the x and y offsets are 1 and -1 m with z at 0, and the bounds still show that
            // shift.
            s.set(CadImportUI.Z_OFFSET, new UnitDouble(0.0, SI.METER));
            s.set(CadImportUI.MOVE_TO_ORIGIN, false);
            s.set(CadImportUI.FLATTEN, false);
            for (IGeomImportSession$Node n : CadImportUI.finalizeResult(s)) {
                CadImportUI.getBounds(n, moved);
            }
        } finally {
            // Cleanup runs in finally, so the manager's tasks and open files are released even
            // when a step fails.
            CadImportUI.cleanup(s);
        }
        assertEquals(1.0, b.getMinX(), 1e-6);
        assertEquals(6.0, b.getMaxX(), 1e-6);
        assertEquals(-0.254, b.getMinZ(), 1e-6);
        assertEquals(-0.254, b.getMaxZ(), 1e-6);
        assertEquals(1.0, moved.getMinX(), 1e-6);
        assertEquals(-1.0, moved.getMinY(), 1e-6);
    }

    /**
     * Polls every 20 ms until the task stops running, then calls validate on it.
     */
    private static void finish(CadImportUI$Task<?> task) throws Exception {
        while (task.isRunning()) {
            Thread.sleep(20);
        }
        task.validate();
    }

    /** Line segments that continue one another become one polyline. */
    @Test
    void sessionJoinsContinuingPolylines(@TempDir File dir) throws Exception {
        PropertySet p = new PropertySet();
        p.set(IGeomImportSession.SRC_LENGTH_UNIT, SI.METER);
        GeomImportSession s = new GeomImportSession(new CadFiles.Callback(dir), p);
        s.beginNode("Path", new IImportSession.NodeProps());
        // Each segment starts where the one before it ended, (0,0,0) to (1,0,0), (1,0,0) to
        // (1,1,0), then (1,1,0) to (0,1,0), so the session joins them into one primitive.
        s.polylineOut(new double[] {0, 0, 0, 1, 0, 0});
        s.polylineOut(new double[] {1, 0, 0, 1, 1, 0});
        s.polylineOut(new double[] {1, 1, 0, 0, 1, 0});
        s.endNode();
        IGeomImportSession$Node path = s.finalizeGeom().iterator().next();
        assertEquals(1, path.dg.node.getNumPrims(2));
    }

    /** Unit scaling of lengths, instanced references and dropped empty nodes in the session. */
    @Test
    void sessionScalesUnitsAndResolvesReferences(@TempDir File dir) throws Exception {
        // The same import runs with COMBINE_NODES off and on; only the wrapper structure should
        // differ.
        for (boolean combine : new boolean[] {false, true}) {
            PropertySet p = new PropertySet();
            p.set(IGeomImportSession.SRC_LENGTH_UNIT, NonSI.INCH);
            p.set(GeomImportSession.COMBINE_NODES, combine);
            GeomImportSession s = new GeomImportSession(new CadFiles.Callback(dir), p);
            IImportSession.NodeProps door = new IImportSession.NodeProps();
            // 36 inches becomes 0.9144 m in the finished node's props, since 36 × 0.0254 = 0.9144.
            door.doorWidth = 36;
            // beginNode returns the id that insertReference uses later to instance this node.
            long a = s.beginNode("Door", door);
            s.polygonOut(new double[] {0, 0, 0, 10, 0, 0, 10, 10, 0}, null, new double[0]);
            s.endNode();
            // The matrix is row-major, with a translation of 100 inches in x. The polygon's max x
            // of 10 therefore lands at 110 inches, which is 2.794 m.
            s.pushModelTransform(new double[] {1, 0, 0, 100, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1});
            s.insertReference(a);
            s.popModelTransform();
            // A node with no geometry is dropped, so only the two Door nodes remain.
            s.beginNode("Empty", new IImportSession.NodeProps());
            s.endNode();
            List<IGeomImportSession$Node> nodes = List.copyOf(s.finalizeGeom());

            assertEquals(List.of("Door", "Door"), CadFiles.names(nodes));
            assertEquals(0.9144, nodes.get(0).props.doorWidth, 1e-9);
            AABox b = new AABox();
            CadImportUI.getBounds(nodes.get(1), b);
            assertEquals(2.794, b.getMaxX(), 1e-9);
            // a wrapper node holds the reference's transform unless nodes are combined
            assertEquals(combine ? 0 : 1, nodes.get(1).children.size());
            // The reference shares the original's DisplayGeom object and does not copy it, whether
            // it sits on the node itself or on its wrapper's child.
            assertSame(nodes.get(0).dg, combine ? nodes.get(1).dg : nodes.get(1).children.iterator().next().dg);
        }
    }
}

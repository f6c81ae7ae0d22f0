/*
 * Runs small CAD fixtures through the importer and checks what its import paths produce. One OBJ
 * import feeds a counting session and a console session together, with System.out captured to read
 * the console's trace. A DXF import is checked for its layer nodes, source unit and session type.
 * Two FBX imports check that exporter presets rewrite and merge materials. A mixed OBJ node is
 * split into faces and lines, both directly and through the wizard's split options.
 */
package melvotra.cad.in;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.List;

import org.jscience.physics.units.SI;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import melvotra.cad.in.teigha.TeighaGeomImportSession;
import melvotra.geometry.AABox;
import melvotra.scene3d.geom.IMatAttrs;
import melvotra.scene3d.geom.MatAttrs;
import melvotra.scene3d.geom.MatChannel;
import melvotra.util.Pair;
import melvotra.util.PropertySet;
import melvotra.util.TaskProgress;

class CadImportJobsTest {

    @Test
    void consoleAndCountingSessionsFollowOneImport(@TempDir File dir) throws Exception {
        // The counting session and the console session get the same importCad call, so both see
        // one import.
        CountingImportSession counting = new CountingImportSession();
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        // System.out is saved so that the finally block can restore it for later tests.
        PrintStream out = System.out;
        try (CadImporter imp = CadFiles.open(CadFiles.obj(dir))) {
            // Output is redirected only after the file is open, so the log holds only the import's
            // trace; autoflush pushes each println into the buffer.
            System.setOut(new PrintStream(log, true));
            imp.importCad(new TaskProgress(), counting, new ConsoleImportSession());
        } finally {
            // This runs even when importCad throws, so a failure cannot leave System.out pointing
            // at the buffer.
            System.setOut(out);
        }
        assertEquals(2, counting.getCount());
        String text = log.toString();
        assertTrue(text.contains("setMatlChnlMap[chnl=1, blendFactor=1.0, uTiling=1, vTiling=1, component=-1, filename=tex.png]"), text);
        assertTrue(text.contains("beginNode[type=Mixed, solid=false]"), text);
        // The indentation shows nesting: calls inside a beginNode are indented three spaces, and
        // calls inside a beginGeom six.
        assertTrue(text.contains("\n   beginGeom[beginGeom]\n      polylineOut\n      shellProc\n"), text);
        // The console trace ends with a line of asterisks once the import is done.
        assertTrue(text.endsWith("*****\n"), text);
    }

    @Test
    void teighaSessionFlattensADrawingToOneNodePerLayer(@TempDir File dir) throws Exception {
        PropertySet props = new PropertySet();
        List<IGeomImportSession$Node> layers;
        try (CadImporter imp = CadFiles.open(CadFiles.dxf(dir))) {
            layers = CadFiles.importAll(imp, props, new CadFiles.Callback(dir), null);
            // After the DXF import, the importer offers a Teigha session as its matching geometry
            // target.
            assertTrue(imp.createCompatibleGeomTarget(new CadFiles.Callback(dir), props) instanceof TeighaGeomImportSession);
        }
        // the drawing's millimetres
        assertEquals(1.0, props.get(IGeomImportSession.SRC_LENGTH_UNIT).getConverterTo(SI.METER).convert(1000), 1e-9);
        // Layers come back as top-level nodes in the drawing's order, each wrapping its geometry
        // in a single child.
        assertEquals(List.of("Walls", "Floor", "Grid"), CadFiles.names(layers));
        IGeomImportSession$Node walls = layers.get(0).children.iterator().next();
        assertEquals(1, layers.get(0).children.size());
        assertEquals(2, walls.dg.node.getNumPrims(1));
        IGeomImportSession$Node grid = layers.get(2).children.iterator().next();
        assertEquals(1, grid.dg.node.getNumPrims(2));
        AABox b = new AABox();
        // getBounds grows b over the grid layer's whole subtree.
        CadImportUI.getBounds(layers.get(2), b);
        assertEquals(5.0, b.getMaxX(), 1e-9);
    }

    @Test
    void exporterPresetsConvertAndMergeMaterials(@TempDir File dir) throws Exception {
        // Each channel gets a distinct value, so a swap is caught: 0.2 must come out as occlusion,
        // 0.6 as roughness and 0.9 as metalness.
        double[] spec = {0.2, 0.6, 0.9};
        // Unreal Engine: the specular colour carries occlusion (R), roughness (G) and metalness (B)
        PropertySet props = new PropertySet();
        CadFiles.Callback cb = new CadFiles.Callback(dir);
        // The exporter name is written into the file, and that is what selects the preset.
        try (CadImporter imp = CadFiles.open(CadFiles.fbx(dir, "u.fbx", "Unreal Engine 4 FBX Exporter", "Steel", null, spec))) {
            CadFiles.importAll(imp, props, cb, null);
        }
        assertEquals(CadImporter.Exporter.UNREAL_ENGINE, props.get(ExporterPnl.DETECTED_EXPORTER));
        IMatAttrs a = cb.made.get(0).getAttributes();
        assertEquals(IMatAttrs.Workflow.METALLIC, a.get(IMatAttrs.WORKFLOW));
        assertEquals(0.9, a.getValue(MatChannel.METALLIC), 0.01);
        assertEquals(0.6, a.getValue(MatChannel.ROUGHNESS), 0.01);
        assertEquals(0.2, a.getValue(MatChannel.AMBIENT_OCCLUSION), 0.01);
        // Once its channels are moved out, the specular colour goes back to the MatAttrs default
        // and is not kept as a colour as well.
        assertEquals(new MatAttrs().getColor(MatChannel.SPECULAR), a.getColor(MatChannel.SPECULAR));
        // inverted occlusion and DirectX normals
        assertEquals(0x50, a.getOptions() & 0x54);

        // SimLab: its numbered copies of one material become that material again
        PropertySet props2 = new PropertySet();
        CadFiles.Callback cb2 = new CadFiles.Callback(dir);
        List<IGeomImportSession$Node> nodes;
        // Two materials, Material~1 and Material~2, are numbered copies of one name.
        try (CadImporter imp = CadFiles.open(CadFiles.fbx(dir, "s.fbx", "SimLab Composer 9", "Material~1", "Material~2", spec))) {
            nodes = CadFiles.importAll(imp, props2, cb2, null);
        }
        assertEquals(CadImporter.Exporter.SIMLAB, props2.get(ExporterPnl.EXPORTER));
        assertEquals(List.of("Box", "Box2"), CadFiles.names(nodes));
        // Box2 uses Material~2, yet it points at the first material made, so the copy was merged
        // into Material~1's material.
        assertSame(cb2.made.get(0), nodes.get(1).dg.props.get(0).getMaterial());
        // SimLab materials stay in the specular workflow, unlike the Unreal conversion above.
        assertEquals(IMatAttrs.Workflow.SPECULAR, cb2.made.get(0).getAttributes().get(IMatAttrs.WORKFLOW));
    }

    @Test
    void splitterSeparatesFacesFromLines(@TempDir File dir) throws Exception {
        PropertySet props = new PropertySet();
        List<IGeomImportSession$Node> nodes;
        try (CadImporter imp = CadFiles.open(CadFiles.obj(dir))) {
            // Metres are passed as the destination unit, so lengths are scaled into metres.
            nodes = CadFiles.importAll(imp, props, new CadFiles.Callback(dir), SI.METER);
        }
        IGeomImportSession$Node mixed = nodes.get(1);
        // The pair holds the faces half in v1 and the lines half in v2, as the wizard's names
        // below show.
        Pair<IGeomImportSession$Node, IGeomImportSession$Node> halves = new CadSplitter().splitNode(mixed);
        // Each half keeps its own kind of primitive and none of the other kind.
        assertEquals(1, halves.v1.dg.node.getNumPrims(1));
        assertEquals(0, halves.v1.dg.node.getNumPrims(6));
        assertEquals(1, halves.v2.dg.node.getNumPrims(2));
        assertEquals(0, halves.v2.dg.node.getNumPrims(1));
        // the wizard keeps both kinds under the node, or puts the one kind in its place
        props.set(CadImportUI.IMPORT_FACES, true);
        props.set(CadImportUI.IMPORT_LINES, true);
        // With both kinds on, the node keeps its geometry in two children whose names get the
        // suffixes.
        assertEquals(List.of("Mixed [Faces]", "Mixed [Lines]"), CadFiles.names(CadImportUI.split(props, new CadSplitter(), mixed).children));
        props.set(CadImportUI.IMPORT_LINES, false);
        // With only faces on, the faces half itself is returned, with no children and no line
        // primitives.
        IGeomImportSession$Node faces = CadImportUI.split(props, new CadSplitter(), mixed);
        assertEquals("Mixed [Faces]", faces.name);
        assertEquals(0, faces.children.size());
        assertEquals(0, faces.dg.node.getNumPrims(2));
    }
}

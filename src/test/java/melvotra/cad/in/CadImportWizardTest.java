/*
 * Drives the CAD import wizard end to end on a glTF fixture. The dialog is built on the Swing
 * event thread and shown modally through a later call, so the test thread can wait for each card,
 * click through it and wait for the dialog to close. The nodes and materials are then taken from
 * finalizeResult and the material factory, and checked for units, axes, split children, colour,
 * workflow and texture wrapping.
 */
package melvotra.cad.in;

import static melvotra.app.SwingDriver.click;
import static melvotra.app.SwingDriver.later;
import static melvotra.app.SwingDriver.onEdt;
import static melvotra.app.SwingDriver.waitUntil;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.awt.Color;
import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jscience.physics.units.SI;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import melvotra.geometry.AABox;
import melvotra.gui.wizard.WizardDlg;
import melvotra.scene3d.geom.IMatAttrs;
import melvotra.scene3d.geom.IMaterial;
import melvotra.scene3d.geom.MatChannel;
import melvotra.scene3d.geom.Texture;
import melvotra.units.ConstantUnitSrc;
import melvotra.util.IPropertySet;
import melvotra.util.PropertySet;

class CadImportWizardTest {

    /**
     * The wizard opens a glTF file, shows its units and settings cards, analyses it as a 3D model
     * and yields a node tree in the caller's unit (millimetres) with its textured material.
     */
    @Test
    void wizardTurnsAFileIntoANodeTreeWithMaterialsAndTextures(@TempDir File dir) throws Exception {
        File f = CadFiles.gltf(dir);
        IPropertySet s = new PropertySet();
        s.set(CadImportUI.FILE, f);
        // The source unit comes from a fixed metre source, while results are wanted in
        // millimetres.
        s.set(CadImportUI.LENGTH_UNIT_SRC, new ConstantUnitSrc(SI.METER));
        s.set(IGeomImportSession.DST_LENGTH_UNIT, SI.MILLI(SI.METER));
        List<IMaterial> made = new ArrayList<>();
        // Every material the import asks for is built here and recorded, so the test can check how
        // many were made and which node uses each one.
        s.set(CadImportUI.MAT_FACTORY, (name, attrs) -> {
            IMaterial m = () -> attrs;
            made.add(m);
            return m;
        });

        // The wizard is built on the event thread; doModal is queued with later so its modal loop
        // does not block the test thread.
        WizardDlg<IPropertySet> w = onEdt(() -> CadImportUI.createWizard(null, s));
        later(w::doModal);
        // the open card skips itself once the file is open: then units, glTF settings, analysis
        waitUntil("the units card", () -> s.get(CadImportUI.IMPORTER_PROPS).get().count() > 0);
        assertEquals(SI.METER, s.get(IGeomImportSession.SRC_LENGTH_UNIT));
        // The first Next leaves the units card and the second leaves the glTF settings card.
        click(w, "Next >");
        click(w, "Next >");
        // The analysis sets IMPORT_FACES when it finishes, which is the signal that Finish can be
        // pressed.
        waitUntil("the analysis", () -> s.get(CadImportUI.IMPORT_FACES));
        click(w, "Finish");
        waitUntil("the wizard to close", () -> !w.isShowing());

        // The result is taken after the dialog closes, and cleanup then releases what the wizard
        // opened.
        Collection<IGeomImportSession$Node> nodes = CadImportUI.finalizeResult(s);
        CadImportUI.cleanup(s);
        assertEquals(1, nodes.size());
        IGeomImportSession$Node panel = nodes.iterator().next();
        assertEquals("Panel", panel.name);
        // the panel's faces, split off as the import options ask, come before its child
        assertEquals(List.of("Panel", "Copy"), CadFiles.names(panel.children));
        // glTF's y-up metres become z-up millimetres: the panels 2 m along glTF's z lie at y -2000
        AABox b = new AABox();
        CadImportUI.getBounds(panel, b);
        assertArrayEquals(new double[] {0, -2000, 0, 4000, -2000, 1000},
                new double[] {b.getMinX(), b.getMinY(), b.getMinZ(), b.getMaxX(), b.getMaxY(), b.getMaxZ()}, 1e-6);

        assertEquals(1, made.size());
        IMatAttrs attrs = made.get(0).getAttributes();
        // The faces child split off from Panel carries the one material made.
        assertSame(made.get(0), panel.children.iterator().next().dg.props.get(0).getMaterial());
        assertEquals(new Color(255, 128, 128), attrs.getColor(MatChannel.DIFFUSE));
        assertEquals(IMatAttrs.Workflow.METALLIC, attrs.get(IMatAttrs.WORKFLOW));
        Texture tex = attrs.getTexture(MatChannel.DIFFUSE);
        assertNotNull(tex);
        assertEquals(4, tex.image.getWidth());
        // The two wrap modes differ, so a swap between the S and T axes would fail.
        assertEquals(Texture.Wrap.MIRRORED_REPEAT, tex.wrapS);
        assertEquals(Texture.Wrap.CLAMP_TO_EDGE, tex.wrapT);
    }
}

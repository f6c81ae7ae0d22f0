/*
 * Drives the material gallery and the advanced materials dialog on the event thread through
 * SwingUtilities.invokeAndWait. The gallery edits a MaterialLibrary whose used-test accepts any
 * material whose name starts with "Used". The test adds materials, edits and applies the tile
 * width, imports an image, removes the selection and then removes unused materials, checking the
 * library after each step. The advanced dialog test changes the workflow and checks that applying
 * it writes the workflow back without touching the ambient colour.
 */
package melvotra.scene3d.gui;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.JComboBox;
import javax.swing.SwingUtilities;

import org.jscience.physics.units.SI;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import melvotra.app.TestApp;
import melvotra.gui.Application;
import melvotra.gui.ValueField;
import melvotra.scene3d.StandIn;
import melvotra.scene3d.geom.IMatAttrs;
import melvotra.scene3d.geom.MatAttrs;
import melvotra.scene3d.geom.MatChannel;
import melvotra.scene3d.geom.Material;
import melvotra.scene3d.gui.materialdlg.AdvancedMaterialsDlg;
import melvotra.units.UnitDouble;
import melvotra.util.Events;

/**
 * The material gallery: new, import, edit and apply, remove and remove unused, and the advanced
 * materials dialog.
 */
class MaterialDialogTest
{
	static { StandIn.load(); }

	@TempDir Path dir;

	@SuppressWarnings("unchecked")
	private static <T extends Component> List<T> find(Container c, Class<T> type, List<T> out) {
		for (Component child : c.getComponents()) {
			if (type.isInstance(child)) out.add((T) child);
			if (child instanceof Container) find((Container) child, type, out);
		}
		return out;
	}

	private static List<String> names(MaterialLibrary lib) {
		final List<String> n = new ArrayList<>();
		// Lists the material names in the flattened order of the library.
		for (Material m : lib.flatten(Material.class)) n.add(m.getName());
		return n;
	}

	@Test
	@SuppressWarnings("unchecked")
	void galleryEditsTheDocumentsMaterials() throws Exception {
		final File png = dir.resolve("oak.png").toFile();
		ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", png);
		final Events events = new Events();
		// The predicate decides which materials count as used. Only "Used stone" passes, so
		// removing unused materials keeps it alone.
		final MaterialLibrary lib = new MaterialLibrary(events, m -> m.getName().startsWith("Used"));
		final Material used = new Material("Used stone", new MatAttrs(), new UnitDouble(1, SI.METER), new UnitDouble(1, SI.METER));
		lib.add(used);

		SwingUtilities.invokeAndWait(() -> {
			if (Application.getApp() == null) new TestApp(); // the program, whose preferences the gallery reads
			final MaterialDialog dlg = new MaterialDialog(null, events, lib, null);
			dlg.actionNew(null);
			dlg.actionNew(null);
			// New materials go to the end and take the next free name: Material, then Material 2.
			assertEquals(List.of("Used stone", "Material", "Material 2"), names(lib));
			// with nothing selected, the first new material is
			final Material first = dlg.getSelectedEntry();
			assertEquals("Material", first.getName());

			// the editor's tile width, applied, reaches the material
			final ValueField<UnitDouble> width = find(dlg.getContentPane(), ValueField.class, new ArrayList<>()).get(0);
			width.setValue(new UnitDouble(2.5, SI.METER));
			dlg.applyPressed();
			assertEquals(2.5, first.getWidth().get(SI.METER), 1e-9);
			// an edit not applied yet outlives a change to another material; applied, it is saved
			width.setValue(new UnitDouble(3, SI.METER));
			lib.changed(used);
			// lib.changed fires for another material while the field holds 3. The field keeps 3
			// instead of reloading the saved 2.5.
			assertEquals(3, width.getValue().get(SI.METER), 1e-9);
			dlg.applyPressed();
			assertEquals(3, first.getWidth().get(SI.METER), 1e-9);
			// After apply nothing is pending, so isModified is false.
			assertFalse(dlg.isModified());

			final Material oak = dlg.importImage(png);
			// An imported material takes the file name without its extension, and the image
			// becomes its diffuse texture.
			assertEquals("oak", oak.getName());
			assertEquals(png.getPath(), oak.getAttributes().getTexture(MatChannel.DIFFUSE).image.getFilename());

			dlg.actionRemove(null);
			// Removal takes the selected entry, which is still the one named Material.
			assertEquals(List.of("Used stone", "Material 2", "oak"), names(lib));
			dlg.actionRemoveUnused(null);
			// Only the used stone remains, because Material 2 and oak are unused.
			assertEquals(List.of("Used stone"), names(lib));
			dlg.dispose();
		});
	}

	@Test
	@SuppressWarnings("unchecked")
	void advancedDialogWritesTheWorkflowBack() throws Exception {
		final Material mat = new Material("Steel", new MatAttrs().applyColor(MatChannel.AMBIENT, Color.GRAY),
			new UnitDouble(1, SI.METER), new UnitDouble(1, SI.METER));
		SwingUtilities.invokeAndWait(() -> {
			final AdvancedMaterialsDlg dlg = new AdvancedMaterialsDlg(null, (btn, channel, force) -> false, mat);
			JComboBox<Object> workflow = null;
			// The workflow box is the combo box whose first item is a Workflow constant.
			for (JComboBox<Object> cb : find(dlg.getContentPane(), JComboBox.class, new ArrayList<>()))
				if (cb.getItemCount() > 0 && cb.getItemAt(0) instanceof IMatAttrs.Workflow) workflow = cb;
			// A material whose workflow was never set shows SPECULAR.
			assertEquals(IMatAttrs.Workflow.SPECULAR, workflow.getSelectedItem());
			workflow.setSelectedItem(IMatAttrs.Workflow.METALLIC);
			dlg.applyPressed();
			dlg.dispose();
		});
		// These checks run on the test thread after invokeAndWait has returned and the dialog is
		// gone.
		assertEquals(IMatAttrs.Workflow.METALLIC, mat.getAttributes().getWorkflow());
		assertEquals(Color.GRAY, mat.getAttributes().getColor(MatChannel.AMBIENT));
	}
}

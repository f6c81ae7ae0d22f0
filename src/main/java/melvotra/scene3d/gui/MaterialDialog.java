/*
 * Connects the document's MaterialLibrary to the generic material dialog. The inherited actions
 * add, import, remove and commit materials through the library, which reports each change through
 * the document's events. Lengths use a constant meter unit, and percentages and plain numbers have
 * their own constant units. The folder an image was last taken from is kept in d_imageDir and is
 * shared by import and the image buttons, so each chooser opens there.
 */
package melvotra.scene3d.gui;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import javax.swing.JFrame;

import org.jscience.physics.units.NonSI;
import org.jscience.physics.units.SI;
import org.jscience.physics.units.Unit;

import melvotra.Intl;
import melvotra.gui.ImageBtn;
import melvotra.gui.guiJFXFileChooser;
import melvotra.image.IImage;
import melvotra.image.ImageManager;
import melvotra.scene3d.geom.IMatAttrs;
import melvotra.scene3d.geom.MatAttrs;
import melvotra.scene3d.geom.Material;
import melvotra.scene3d.geom.Texture;
import melvotra.scene3d.gui.materialdlg.AMaterialDialog;
import melvotra.scene3d.gui.materialdlg.IImageBtnListener;
import melvotra.units.ConstantUnitSrc;
import melvotra.units.IUnitSrc;
import melvotra.units.UnitDouble;
import melvotra.util.Events;

/**
 * The material gallery of the program: the document's materials, edited in place. New materials
 * start plain, imported ones take an image as their diffuse texture; tile sizes are in meters.
 */
public class MaterialDialog extends AMaterialDialog<Material, MaterialLibrary>
{
	private static final long serialVersionUID = 1L;
	/**
	 * The side of a new material's tile in meters; tile() wraps it in a fresh UnitDouble for both
	 * width and height.
	 */
	private static final double TILE_SIZE_M = 1;

	/**
	 * Null until an image is read or setDefaultFile is called; until then the chooser gets a null
	 * start path.
	 */
	private File d_imageDir;

	public MaterialDialog(JFrame parent, Events events, MaterialLibrary library, Material selection) {
		super(parent, Intl.intl("Materials"), events, Material.class, library, selection, false);
	}

	private static UnitDouble tile() {
		return new UnitDouble(TILE_SIZE_M, SI.METER);
	}

	private String newName(String base) {
		final ArrayList<String> names = new ArrayList<>();
		// Names are collected once per call, and a name counts as taken only on an exact,
		// case-sensitive match.
		for (Material m : d_texDB.flatten(Material.class)) names.add(m.getName());
		String name = base;
		// Appends a number from 2 upward until the name is unused: with "Brick" and "Brick 2"
		// taken, the base "Brick" gives "Brick 3".
		for (int i = 2; names.contains(name); ++i) name = base + " " + i;
		return name;
	}

	private File chooseImage(String title) {
		return new guiJFXFileChooser(null, d_imageDir == null ? null : d_imageDir.getPath(), title,
			true, true, true, d_texDB.getFileFilters()).showOpenDialog();
	}

	@Override
	protected void actionNew(ActionEvent e) {
		// A new material gets empty attributes, a 1 m by 1 m tile and a unique name based on the
		// translated "Material".
		d_texDB.add(new Material(newName(Intl.intl("Material")), new MatAttrs(), tile(), tile()));
	}

	@Override
	protected void actionImport(ActionEvent e) {
		final File file = chooseImage(Intl.intl("Import Material"));
		if (file != null) importImage(file);
	}

	/** Adds a material named after the image, with the image as its diffuse texture. */
	public Material importImage(File file) {
		final IImage image = ImageManager.getImage(file.getPath());
		// An image of width 0 is treated like a missing one: the error is shown, null is returned
		// and no material is added.
		if (image == null || image.getWidth() == 0) {
			showException(new IOException(file.getPath()), String.format(Intl.intl("Cannot read %s"), file.getName()));
			return null;
		}
		// The folder is remembered only after a successful read.
		d_imageDir = file.getParentFile();
		// Strips only the last extension: "oak.floor.jpg" becomes "oak.floor", and a name without
		// a dot stays as it is.
		final String name = file.getName().replaceFirst("\\.[^.]*$", "");
		// The image, as a repeated texture, goes to the inherited newAttrs; the tile is 1 m square
		// as for new materials.
		final Material m = new Material(newName(name), newAttrs(Texture.repeated(image, "uvset")), tile(), tile());
		d_texDB.add(m);
		return m;
	}

	@Override
	protected void actionRemove(ActionEvent e) {
		// Does nothing when no entry is selected.
		if (getSelectedEntry() != null) d_texDB.remove(getSelectedEntry());
	}

	@Override
	protected void actionRemoveUnused(ActionEvent e) {
		// flatten returns a copy, so removing materials during the loop does not disturb the
		// iteration.
		for (Material m : d_texDB.flatten(Material.class))
			if (!d_texDB.isUsed(m)) d_texDB.remove(m);
	}

	@Override
	protected void commitMaterial(Material material, UnitDouble width, UnitDouble height, IMatAttrs attrs, Component parent) {
		// Size and attributes are set before changed is sent, so listeners see the finished
		// material; the parent component is not used here.
		material.setSize(width, height);
		material.setAttributes(attrs);
		d_texDB.changed(material);
	}

	@Override
	protected IUnitSrc getLengthUnit() {
		return new ConstantUnitSrc(SI.METER);
	}

	@Override
	protected IUnitSrc getPercentageUnit() {
		return new ConstantUnitSrc(NonSI.PERCENT);
	}

	@Override
	protected IUnitSrc getUnitlessUnit() {
		return new ConstantUnitSrc(Unit.ONE);
	}

	@Override
	protected IImageBtnListener getImageBtnListener() {
		return new IImageBtnListener() {
			@Override
			public boolean chooseNewImage(ImageBtn btn, String channel) {
				final File file = chooseImage(channel);
				if (file == null) return false;
				final IImage image = ImageManager.getImage(file.getPath());
				// Returning false leaves the button's image as it was and the remembered folder
				// unchanged.
				if (image == null) return false;
				d_imageDir = file.getParentFile();
				btn.setImage(image);
				return true;
			}

			@Override
			public void setDefaultFile(File dir) {
				// Sets the folder the next chooser opens in.
				d_imageDir = dir;
			}
		};
	}
}

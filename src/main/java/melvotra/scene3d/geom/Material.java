/*
 * Holds a material's name, attributes and tile size; everything can be replaced except the name.
 * toString returns the name.
 */
package melvotra.scene3d.geom;

import java.io.Serializable;

import melvotra.units.UnitDouble;

/**
 * A named material of the document: its attributes and the size one texture tile covers.
 */
public class Material implements IAdvancedMaterial, Serializable
{
	private static final long serialVersionUID = 1L;

	private String d_name;
	private IMatAttrs d_attrs;
	private UnitDouble d_width, d_height;

	public Material(String name, IMatAttrs attrs, UnitDouble width, UnitDouble height) {
		d_name = name;
		d_attrs = attrs;
		d_width = width;
		d_height = height;
	}

	@Override public String getName()           { return d_name; }
	@Override public IMatAttrs getAttributes()  { return d_attrs; }
	@Override public void setAttributes(IMatAttrs attrs) { d_attrs = attrs; }
	@Override public UnitDouble getWidth()      { return d_width; }
	@Override public UnitDouble getHeight()     { return d_height; }

	@Override
	public void setSize(UnitDouble width, UnitDouble height) {
		d_width = width;
		d_height = height;
	}

	@Override
	public Material clone() {
		try {
			// A shallow copy: the clone shares the attributes and the width and height objects
			// with the original, so replace those rather than change them in place.
			return (Material) super.clone();
		} catch (CloneNotSupportedException ex) {
			// This cannot happen, because IAdvancedMaterial extends Cloneable.
			throw new AssertionError(ex);
		}
	}

	@Override
	public String toString() {
		return d_name;
	}
}

/*
 * Adds to a material a name, replaceable attributes and a tile size as unit-carrying width and
 * height. clone returns Object, and implementations may narrow its type.
 */
package melvotra.scene3d.geom;

import melvotra.units.UnitDouble;

/**
 * An editable, named material with a texture size, as listed and edited by the material dialogs.
 */
public interface IAdvancedMaterial extends IMaterial, Cloneable
{
	String getName();
	void setAttributes(IMatAttrs attrs);
	/** The size one texture tile covers. */
	UnitDouble getWidth();
	UnitDouble getHeight();
	void setSize(UnitDouble width, UnitDouble height);
	Object clone();
}

/*
 * Gives a fresh builder for normals, crease flags or UV coordinates on each call, each seeded with
 * the Elements constant for that property.
 */
package melvotra.geometry.objs.elem;

import javax.vecmath.Point2d;
import javax.vecmath.Vector3d;

/**
 * Element builders for the well-known properties, each starting from the property's empty source.
 */
public final class ElementBuilders
{
	/**
	 * Not meant to be instantiated; only the static factories are used.
	 */
	private ElementBuilders() {}

	public static ElementBuilder<Vector3d> normal()
	{
		return new ElementBuilder<>(Elements.NO_NORMAL);
	}

	public static ElementBuilder<Boolean> crease()
	{
		return new ElementBuilder<>(Elements.ALL_CREASE);
	}

	public static ElementBuilder<Point2d> uv()
	{
		return new ElementBuilder<>(Elements.NO_UV);
	}
}

/*
 * A plain material exposes only its attribute set.
 */
package melvotra.scene3d.geom;

/**
 * A material that primitives refer to; its look is its attributes.
 */
public interface IMaterial
{
	IMatAttrs getAttributes();
}

/*
 * Entry point for picking, returning the IPickSession that queries run in.
 */
package melvotra.scene3d.picking;

/**
 * The document side of picking: opens a session over the pickable contents of a view.
 */
public interface IPickRoot
{
	IPickSession beginPicking();
}

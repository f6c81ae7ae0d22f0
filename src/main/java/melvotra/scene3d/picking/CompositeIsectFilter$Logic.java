/*
 * Chooses whether CompositeIsectFilter needs both of its filters or either one.
 */
package melvotra.scene3d.picking;

public enum CompositeIsectFilter$Logic
{
	ACCEPT_ALL,
	ACCEPT_ANY
}

/*
 * Identifiers OrthoCamera passes to Native.manager for its world height setter and getter.
 */
package melvotra.scene3d.nativebuffered;

enum OrthoCamera$Methods
{
	setHeight, getHeight
}

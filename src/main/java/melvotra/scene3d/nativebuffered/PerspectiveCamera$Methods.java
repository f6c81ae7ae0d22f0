/*
 * Identifiers PerspectiveCamera passes to Native.manager for its field-of-view setter and getter.
 */
package melvotra.scene3d.nativebuffered;

enum PerspectiveCamera$Methods
{
	setFOV, getFOV
}

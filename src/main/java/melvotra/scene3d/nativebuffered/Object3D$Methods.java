/*
 * Method identifiers Object3D passes to Native.manager for bounds and visibility calls.
 */
package melvotra.scene3d.nativebuffered;

enum Object3D$Methods
{
	getBounds, setVisible, isVisible
}

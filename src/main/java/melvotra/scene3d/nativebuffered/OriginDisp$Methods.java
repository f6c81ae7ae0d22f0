/*
 * Method identifiers OriginDisp passes to Native.manager for transform, color and visibility
 * calls.
 */
package melvotra.scene3d.nativebuffered;

enum OriginDisp$Methods
{
	setTransform, getTransform, setColor, getColor,
	setVisible, isVisible
}

/*
 * Identifiers RasterObj passes to Native.manager for image, opacity, selection, visibility and
 * transform calls.
 */
package melvotra.scene3d.nativebuffered;

enum RasterObj$Methods
{
	setImage, getImage, setOpacity, setSelected, setVisible, setTransform
}

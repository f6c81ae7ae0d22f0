/*
 * Adds only a visibility flag to a native scene object.
 */
package melvotra.scene3d.nativebuffered;

import melvotra.io.nativexfer.INativeObject;

/**
 * An object in a 3D scene that can be shown or hidden.
 */
public interface IObject extends INativeObject
{
	void setVisible(boolean visible);
	boolean isVisible();
}

/*
 * A native object with a visibility flag, placed inside a render surface's panels.
 */
package melvotra.scene3d.nativebuffered;

import melvotra.io.nativexfer.INativeObject;

/**
 * A component drawn inside a render surface's panels.
 */
public interface IRenderComponent extends INativeObject
{
	void setVisible(boolean visible);
	boolean isVisible();
}

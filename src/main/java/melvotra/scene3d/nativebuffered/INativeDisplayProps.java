/*
 * Adds a lookup from materials to native materials on top of the tessellation and wireframe
 * settings.
 */
package melvotra.scene3d.nativebuffered;

import melvotra.scene3d.geom.IDisplayProps;
import melvotra.scene3d.geom.IMaterial;

/**
 * Display properties that also give the native material of each material (null for the default).
 */
public interface INativeDisplayProps extends IDisplayProps
{
	NativeMaterial getNativeMat(IMaterial material);
}

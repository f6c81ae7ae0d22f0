/*
 * Identifiers QuickSaveRestoreLayer passes to Native.manager for its color and depth flag
 * accessors.
 */
package melvotra.scene3d.nativebuffered;

enum QuickSaveRestoreLayer$Methods
{
	setColorEnabled, isColorEnabled, setDepthEnabled, isDepthEnabled
}

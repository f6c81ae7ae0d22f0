/*
 * Names the operations VirtualRenderSurface can ask the native side to run.
 */
package melvotra.scene3d.nativebuffered;

enum VirtualRenderSurfaceMethods
{
	render,
	getMaximumSize,
	setBackingSurface,
	getBackingSurface
}

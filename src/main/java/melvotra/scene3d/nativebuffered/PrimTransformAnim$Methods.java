/*
 * Identifier PrimTransformAnim passes to Native.manager when sending its transform.
 */
package melvotra.scene3d.nativebuffered;

enum PrimTransformAnim$Methods
{
	setTransform
}

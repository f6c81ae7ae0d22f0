package melvotra.scene3d.nativebuffered;

/**
 * Sent by ordinal. Adding or reordering constants shifts the numbers the native side receives.
 */
enum OverlayLayout$Methods
{
	add, remove, clear
}

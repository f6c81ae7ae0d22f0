/*
 * Names the only operation VideoCompressors asks the native side to run.
 */
package melvotra.scene3d.nativebuffered;

enum VideoCompressorsMethods
{
	getCompressors
}

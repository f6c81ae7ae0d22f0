/*
 * Names of static operations that NativeImage sends to native code.
 */
package melvotra.scene3d.nativebuffered;

enum NativeImage$SMethods {
	getImageTypes
}

/*
 * Names of instance operations that NativeImage sends to native code.
 */
package melvotra.scene3d.nativebuffered;

enum NativeImage$Methods {
	unused, setFilename
}

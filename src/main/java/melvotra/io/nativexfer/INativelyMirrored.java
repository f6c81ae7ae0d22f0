/*
 * A native object whose whole state is written by writeNativeData whenever it is marked dirty,
 * including once at the end of construction.
 */
package melvotra.io.nativexfer;

/**
 * A native object whose peer mirrors its data: writeNativeData sends the whole state, and a
 * dirty object is written again.
 */
public interface INativelyMirrored extends INativeObject
{
	void writeNativeData(INativeStream out);
	void markNativeDirty();
	void markNativeClean();
	/** Called at the end of each constructor with its class; the most derived one sends the data. */
	void nativeConstructed(Class nativeClass);
}

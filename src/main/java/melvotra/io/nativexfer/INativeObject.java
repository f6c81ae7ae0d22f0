/*
 * A keyed object whose peer's class, as returned by resolveNativeClass, is named in the commands
 * sent to it.
 */
package melvotra.io.nativexfer;

import melvotra.util.Keyable;

/**
 * A Java object with a native peer, addressed by its key. Commands to the peer name the native
 * class that resolveNativeClass returns.
 */
public interface INativeObject extends Keyable
{
	Class resolveNativeClass();
}

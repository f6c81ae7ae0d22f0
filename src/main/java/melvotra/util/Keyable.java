/*
 * Exposes an object's Integer key, by which other code can identify it.
 */
package melvotra.util;

/**
 * An object identified by an integer key, such as the key of its native peer.
 */
public interface Keyable {

	public Integer getKey();
}

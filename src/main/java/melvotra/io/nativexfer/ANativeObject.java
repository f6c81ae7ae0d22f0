/*
 * Ties a Java object's life to a native peer through Native.manager. Peers that the object creates
 * or connects get a cleaner action that deletes them by key after collection, while peers named by
 * a reply key are left to their owner. nativeConstructed sends a mirrored object's data only once
 * the most derived constructor has run.
 */
package melvotra.io.nativexfer;

/**
 * Base of Java objects with a native peer. A new object creates its peer; one built from a native
 * reply (key, pointer) either names an existing peer by its key or, with no key, connects a new
 * key to the native pointer. Peers that Java created or connected are deleted once the object is
 * collected.
 */
public abstract class ANativeObject extends NativeKeyedObject implements INativeObject
{
	private static final long serialVersionUID = 1L;

	protected ANativeObject() {
		super();
		Native.manager.createPeer(this);
		registerDelete();
	}

	protected ANativeObject(Integer key, long nativePtr) {
		super(key);
		if (key == null) {
			Native.manager.registerPeer(this, getKey(), nativePtr);
			registerDelete();
		}
	}

	private void registerDelete() {
		final int key = getKey();
		// The action captures only the int key, not this, because a cleaning action that refers to
		// the object would keep it reachable so it would never run.
		NativeCleanerSingleton.getCleaner().register(this, () -> Native.manager.deletePeer(key));
	}

	/**
	 * The most derived constructor's call (its class is the resolved native class) sends the
	 * object's data.
	 */
	public void nativeConstructed(Class nativeClass) {
		// Calls from base-class constructors name their own class and do nothing, so data is sent
		// only after every field is set.
		if (nativeClass.equals(resolveNativeClass()))
			markNativeDirty();
	}

	/**
	 * Sends the data of a mirrored object; plain native objects have none.
	 */
	public void markNativeDirty() {
		if (this instanceof INativelyMirrored)
			Native.manager.markPeerDirty((INativelyMirrored) this);
	}

	public void markNativeClean() {
	}
}

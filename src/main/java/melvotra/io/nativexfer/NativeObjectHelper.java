/*
 * Owns the native peer of a base object. createPeer queues a create command under the base
 * object's native class and this helper's key. It then registers a cleanup that queues deletion of
 * that key. Deserialization and clone each give the helper a new key, so both create a new peer.
 */
package melvotra.io.nativexfer;

import java.io.IOException;
import java.io.ObjectInputStream;

public class NativeObjectHelper extends NativeKeyedObject {

	private static final long serialVersionUID = 4676871932476490425L;

	private boolean d_nativeDirty = false;
	private INativeObject d_baseObject;
	
	public NativeObjectHelper(INativeObject a_obj) {
		d_baseObject = a_obj;
	}
	
	public void nativeConstructed(Class a_nativeClass) {
		// Calls for any other class leave the flag unchanged.
		if (a_nativeClass.equals(d_baseObject.resolveNativeClass()))
			markNativeDirty();
	}
	
	public void createPeer() {
		Native.manager.createPeer(d_baseObject.resolveNativeClass(), getKey());
		final int key = getKey();
		// The key is copied to a local so the cleanup action does not refer to this helper.
		NativeCleanerSingleton.getCleaner().register(this, () -> Native.manager.deletePeer(key));
	}
	
	protected INativeObject getBaseObject() {
		return d_baseObject;
	}
	
	// Readable
	private void readObject(ObjectInputStream ois)
			throws IOException, ClassNotFoundException {
		ois.defaultReadObject();
		// The superclass readObject has already run and assigned a fresh key, so the peer is
		// created under that key.
		createPeer();
	}
	
	public Object clone(INativeObject a_baseObject) {
		NativeObjectHelper obj = (NativeObjectHelper) super.clone();
		obj.d_baseObject = a_baseObject;
		// Reset first so that the markNativeDirty call below sees a clean state. In
		// NativelyMirroredHelper that clean state is what lets the copy's data be sent.
		obj.d_nativeDirty = false;
		obj.createPeer();
		obj.markNativeDirty();
		
		return obj;
	}
	
	public void markNativeDirty() {
		d_nativeDirty = true;
	}

	public void markNativeClean() {
		d_nativeDirty = false;
	}

	public final boolean isNativeDirty() {
		return d_nativeDirty;
	}
}
/* end class NativeObjectHelper*/

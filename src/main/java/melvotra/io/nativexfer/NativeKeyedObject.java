/*
 * Gives each instance an Integer key from Native.keygen and looks objects up by that key. The key
 * is either generated or, when supplied, registered as given. Once keyed, a cleaner action is
 * registered that hands the key back to the generator. Deserialized and cloned copies start
 * without a key and get their own.
 */
package melvotra.io.nativexfer;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;

import melvotra.io.TeciLogging;
import melvotra.util.Keyable;

public class NativeKeyedObject implements Serializable, Cloneable, Keyable {

	static final long serialVersionUID = 1L;

	/**
	 * Transient, so it is null after deserialization until ensureKeyed assigns a new key.
	 */
	private transient Integer d_key = null;

	public NativeKeyedObject() {
		super();
		ensureKeyed();
	}

	protected NativeKeyedObject(Integer a_key) {
		super();
		if (a_key == null)
			ensureKeyed();
		else {
			d_key = a_key;
			Native.keygen.registerKey(this, a_key);
			registerKeyedObjectCleaner();
		}
	}
	
	protected void ensureKeyed() {
		// Guard so that a second call, such as from clone or readObject, keeps the existing key.
		if (d_key != null)
			return;
		
		d_key = Native.keygen.generateKey(this);

		registerKeyedObjectCleaner();
	}

	private void registerKeyedObjectCleaner() {
		final Integer key = getKey();
		assert key != null;

		// The action captures only the key, not this object.
		NativeCleanerSingleton.getCleaner().register(this, () -> Native.keygen.returnKey(key, null));
	}

	// Readable
	private void readObject(ObjectInputStream ois)
			throws IOException, ClassNotFoundException {
		ois.defaultReadObject();
		ensureKeyed();
	}
	
	public static Keyable get(int a_key) {
		return Native.keygen.get(a_key);
	}
	
	@Override
	public Integer getKey() {
		return d_key;
	}
	
	// Cloneable
	@Override
	public Object clone() {
		NativeKeyedObject obj = null;
		try {
			obj = (NativeKeyedObject) super.clone();
			// Cleared so the copy gets its own key instead of sharing the original's.
			obj.d_key = null;
			obj.ensureKeyed();
			return obj;
		} catch (CloneNotSupportedException ex) {
			assert false;
			TeciLogging.logUnhandledException(ex);
			return null;
		}
	}
}
/* end class NativeKeyedObject*/

package melvotra.util;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Random;
import java.util.Set;

/**
 * Generates and stores a system of index keys (aka, integers) that 1:1 bijectively indexes an assigned object.
 * 
 */
public class KeyGenerator {
	
	private static final Random s_rand = new Random();
	/**
	 * 0 is never handed out by generateKey.
	 */
	public static final int NO_KEY = 0;
	
	/**
	 * Weak references let keyed objects be collected. A dead entry stays until its key is
	 * returned, and get then yields null.
	 */
	private final Map<Integer, WeakReference<Keyable>> d_objects = Collections.synchronizedMap(new HashMap<>());
	private int d_reserveKeysCount = 0;
	/* Keys returned while reserving, which are not handed out again until reserving ends */
	private Set<Integer> d_reservedKeys = new HashSet<>();
	
	public int getNumKeys() { return d_objects.size(); }
	
	public synchronized void beginReserveKeys() {
		++d_reserveKeysCount;
	}
	
	public synchronized void endReserveKeys() {
		--d_reserveKeysCount;
		// Reservations nest, and the reserved set is cleared only when the outermost one ends.
		if (d_reserveKeysCount == 0 && !d_reservedKeys.isEmpty())
			d_reservedKeys = new HashSet<>();
	}
	
	public Keyable get(Integer key) {
		if (key == null)
			return null;
		WeakReference<Keyable> keyRef = d_objects.get(key);
		if (keyRef == null)
			return null;
		
		return keyRef.get();
	}
	
	/**
	 * A thread safe method to assign a new key to {@code obj}. The key may be
	 * reused for an object previously returned by this class.
	 * 
	 * @return The integer key for {@code obj}.
	 */
	public synchronized Integer generateKey(Keyable obj) {
		Set<Integer> reserved = isReservingKeys() ? d_reservedKeys : Collections.emptySet();
		// Starts from the identity hash and probes random ints until the key is not NO_KEY, not in
		// use and not reserved.
		int key = System.identityHashCode(obj);
		synchronized (d_objects) {
			while (key == NO_KEY || d_objects.containsKey(key) || reserved.contains(key))
				key = s_rand.nextInt();
			
			d_objects.put(key, new WeakReference<>(obj));
			return key;
		}
	}
	
	public void registerKey(Keyable obj, Integer key) {
		// Overwrites any mapping, asserting that it was absent or already collected.
		WeakReference<Keyable> old = d_objects.put(key, new WeakReference<>(obj));
		assert old == null || old.get() == null;
	}
	
	/**
	 * Returns {@code key} so it can be reused for a new object.
	 * 
	 * @return If the key was in use and removed.
	 */
	public boolean returnKey(Integer key, Keyable obj) {
		if (key == null)
			return false;
		
		synchronized (d_objects) {
			Keyable objRef = get(key);
			// Removes the entry only if its object was collected or is the same reference as obj.
			// A null obj with a live mapping fails the assertion.
			if (objRef == null || obj != null && objRef == obj) {
				return d_objects.remove(key) != null;
			} else {
				assert false;
			}
		}
		synchronized (this) {
			if (isReservingKeys())
				d_reservedKeys.add(key);
		}
		
		return false;
	}
	
	private boolean isReservingKeys() {
		return d_reserveKeysCount > 0;
	}
}

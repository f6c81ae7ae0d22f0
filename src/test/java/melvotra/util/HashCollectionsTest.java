/*
 * Checks the project's own hash collections: LinkedIdentityHashSet and theLinkedHashMap for order
 * through growth, cloning and serialization, and SortedMap for edits made through its views.
 * roundTrip writes an object with Java serialization and reads back a new copy, which the checks
 * compare against the original.
 */
package melvotra.util;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.List;

import org.junit.jupiter.api.Test;

class HashCollectionsTest {

	@SuppressWarnings("unchecked")
	static <T> T roundTrip(T obj) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
			out.writeObject(obj);
		}
		try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
			return (T) in.readObject();
		}
	}

	@Test
	void linkedHashesKeepOrderAndTheirHasherThroughGrowthAndSerialization() throws Exception {
		LinkedIdentityHashSet<String> set = new LinkedIdentityHashSet<>();
		List<String> order = new ArrayList<>();
		for (int i = 0; i < 100; i++) {
			// new String makes 100 distinct objects for only 10 distinct values, so an identity
			// set keeps all 100 where an equality set would keep 10.
			String s = new String("n" + (i % 10));
			order.add(s);
			set.add(s);
		}
		assertEquals(100, set.size(), "equal strings are distinct by reference");
		// The literal n1 is a different object from every element.
		assertFalse(set.contains("n1"));
		assertEquals(order, new ArrayList<>(set), "insertion order survives resizing");

		LinkedIdentityHashSet<String> copy = set.clone();
		copy.remove(order.get(0));
		assertEquals(100, set.size(), "a clone is independent");

		// Deserialized elements are new objects, so the read set finds its own elements but not
		// the originals.
		LinkedIdentityHashSet<String> read = roundTrip(set);
		assertEquals(100, read.size());
		assertEquals(order.get(5), read.toArray()[5]);
		assertFalse(read.contains(order.get(5)), "read elements are new objects");
		assertTrue(read.contains(read.iterator().next()));

		// With true as the third argument a get moves the key to the end.
		theLinkedHashMap<String, Integer> lru = new theLinkedHashMap<>(16, .75f, true);
		lru.put("a", 1);
		lru.put("b", 2);
		lru.put("c", 3);
		lru.get("a");
		assertEquals(List.of("b", "c", "a"), new ArrayList<>(lru.keySet()), "access order moves a read key last");
		Iterator<String> it = lru.keySet().iterator();
		it.next();
		it.remove();
		assertEquals(List.of("c", "a"), new ArrayList<>(lru.keySet()));
		// The iterator fails fast: the put after stale was created makes next throw.
		Iterator<String> stale = lru.keySet().iterator();
		lru.put("d", 4);
		assertThrows(ConcurrentModificationException.class, stale::next);
		assertEquals(List.of("c", "a", "d"), new ArrayList<>(roundTrip(lru).keySet()));
	}

	@Test
	void aSortedMapsViewsKeepItsLookupsInStep() {
		SortedMap<String, Integer> map = new SortedMap<>();
		// Each value is the key's distance from a, so a=0, b=1, c=2, d=3.
		for (String k : List.of("d", "c", "b", "a")) map.put(k, k.charAt(0) - 'a');
		// Removing a through keySet and value 1, which is b, through values leaves c and d; the
		// entry iterator then sets c to 20 and removes d, and every lookup below must agree with
		// those view edits.
		map.keySet().remove("a");
		map.values().remove(1);
		Iterator<java.util.Map.Entry<String, Integer>> it = map.entrySet().iterator();
		it.next().setValue(20);
		it.next();
		it.remove();
		assertEquals(List.of("c"), new ArrayList<>(map.keySet()));
		assertFalse(map.containsKey("a") || map.containsKey("b") || map.containsKey("d"));
		assertEquals(20, map.get("c"));
	}
}

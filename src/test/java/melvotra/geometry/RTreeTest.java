/*
 * Fills an R-tree with 200 random boxes from a fixed seed, removes 60 of them, and checks that
 * region and segment searches return exactly what a brute-force scan over the remaining boxes
 * finds. It also checks the tree's bounds against the union of the remaining boxes. A clone made
 * with an object map must hold only the mapped objects.
 */
package melvotra.geometry;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import javax.vecmath.Point3d;

import org.junit.jupiter.api.Test;

import melvotra.geometry.search.CollResult;
import melvotra.geometry.search.ITest;

class RTreeTest
{
	/**
	 * Collects the hits into a set so the comparison ignores order and repeats.
	 */
	static Set<String> find(RTree<String> tree, ITest<AABox> test)
	{
		List<String> out = new ArrayList<>();
		tree.find(test, new CollResult<>(out));
		return new HashSet<>(out);
	}

	/** Random boxes: searches match a brute-force scan after inserts and removals. */
	@Test
	void searchAgreesWithScan()
	{
		// A fixed seed so the boxes, and any failure, repeat from run to run.
		Random r = new Random(7);
		RTree<String> tree = new RTree<>();
		Map<String, AABox> boxes = new IdentityHashMap<>();
		for (int i = 0; i < 200; i++)
		{
			Point3d p = new Point3d(r.nextDouble() * 100, r.nextDouble() * 100, r.nextDouble() * 100);
			AABox b = new AABox(p, new Point3d(p.x + r.nextDouble() * 5, p.y + r.nextDouble() * 5, p.z + r.nextDouble() * 5));
			String key = "b" + i;
			boxes.put(key, b);
			assertTrue(tree.insert(b, key));
		}
		// An empty box is refused, so the count stays at 200 before removal.
		assertFalse(tree.insert(new AABox(), "empty"), "an empty box is not stored");
		List<String> keys = new ArrayList<>(boxes.keySet());
		for (int i = 0; i < 60; i++)
		{
			String k = keys.get(i);
			assertTrue(tree.remove(k));
			boxes.remove(k);
		}
		// 200 inserted minus 60 removed leaves 140.
		assertEquals(140, tree.count());
		assertEquals(1, tree.validate());

		ITest<AABox> region = new AABoxTest(new AABox(20, 20, 20, 60, 50, 70), 0);
		ITest<AABox> ray = new LineSegRTreeTest(new Point3d(0, 0, 0), new Point3d(100, 100, 100));
		for (ITest<AABox> test : List.<ITest<AABox>>of(region, ray))
		{
			Set<String> expect = new HashSet<>();
			boxes.forEach((k, b) -> {
				// Brute force: every remaining box the test rates positive.
				if (test.test(b).positive)
					expect.add(k);
			});
			assertEquals(expect, find(tree, test));
		}

		// bounds are the union of what is left; a clone maps every object
		AABox all = new AABox();
		boxes.values().forEach(all::add);
		assertEquals(all, tree.getBoundingBox());
		Map<String, String> map = new IdentityHashMap<>();
		// Upper-case copies let the clone's contents be told apart: every hit in the copy must
		// start with "B".
		boxes.keySet().forEach(k -> map.put(k, k.toUpperCase()));
		RTree<String> copy = tree.clone(map);
		assertEquals(140, copy.count());
		assertTrue(find(copy, region).stream().allMatch(s -> s.startsWith("B")));
	}
}

/*
 * Builds a small domain of materials and of objects that refer to them. It then asks a dependency
 * snapshot which objects use a material of interest. References are found in two ways: plain
 * fields scanned by reflection unless marked SkipDep, and references an object lists itself
 * through takeDepSnapshot with a callback that can replace them. The second test checks that
 * ancestor walks over objects that refer to each other in a cycle return, under a timeout.
 */
package melvotra.dependencies;

import static org.junit.jupiter.api.Assertions.*;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

import melvotra.gui.IDomainObject;
import melvotra.gui.Mediator;

class DepSnapshotTest {
	/**
	 * A bare subclass that serves as the domain type for every test object.
	 */
	static class Domain extends Mediator {}

	static class Obj implements IDomainObject<Domain> {
		Domain domain;
		public void setDomain(Domain d) { domain = d; }
		public Domain getDomain() { return domain; }
	}

	static class Material extends Obj {}

	/** Refers to its material through a plain field, found by reflection. */
	static class Obstruction extends Obj {
		Material material;
		/**
		 * Marked SkipDep, so the window's preview of steel must not count as a use.
		 */
		@SkipDep Material preview;
	}

	/** Lists its own reference, which may be replaced. */
	static class Vent extends Obj implements IDirectDependent<Domain> {
		Material surface;
		/**
		 * A weak link to a Material. The lambdas give the referenced objects, accept any
		 * replacement, read the field, do nothing in the second step and write the field. The last
		 * lambda picks the replacement only where the stored value is the old one.
		 */
		static final DepCallback<Domain, Vent, Material, Material> SURFACE = new DepCallback<>(DLink.WEAK, Material.class,
				(d, v, m) -> Stream.of(m), (Material r) -> true,
				new DepCallback.ReplaceDep<Domain, Vent, Material, Material>((d, v) -> v.surface, (d, v, old) -> {},
						(d, v, m) -> v.surface = m, (d, v, val, old, repl) -> val == old ? repl : val));
		public void takeDepSnapshot(DepList<Domain> deps) { deps.add(this, surface, SURFACE); }
	}

	/** Refers to two other objects through plain fields. */
	static class Part extends Obj {
		Obj other, ref;
	}

	/**
	 * No children are walked, and any Domain-typed value is skippable, which covers the domain
	 * field every Obj holds.
	 */
	static final DepSnapshot$ICallback WALK = new DepSnapshot$ICallback() {
		public Iterable<?> getChildren(Object parent) { return List.of(); }
		public boolean getDomainRequiresAtLeastOne(Object parent) { return false; }
		public boolean isSkippable(Class<?> type) { return Domain.class.isAssignableFrom(type); }
	};

	@Test
	void snapshotFindsWhatUsesAnObjectToBeDeleted() {
		Domain domain = new Domain();
		Material steel = new Material(), glass = new Material();
		Obstruction wall = new Obstruction();
		wall.material = steel;
		Obstruction window = new Obstruction();
		window.material = glass;
		window.preview = steel;
		Vent vent = new Vent();
		vent.surface = steel;

		// Created as an anonymous subclass, with steel as the only object of interest.
		DepSnapshot<Domain> snapshot = new DepSnapshot<Domain>(domain, WALK, List.of(steel)) {};
		snapshot.start(domain, List.of(wall, window, vent, steel, glass));

		// wall uses steel through its field and vent through its listed reference; window counts
		// only through its skipped preview, so it is absent.
		assertEquals(Set.of(wall, vent), snapshot.findAllDependents(IDomainObject.class, steel));
		assertTrue(snapshot.findAllDependents(IDomainObject.class, glass).isEmpty(), "glass is not of interest");
		assertEquals(Set.of(steel), Set.copyOf(snapshot.getAllDirectDependedOn()));

		Set<Dependency<Domain, ? extends IDirectDependent<Domain>, ? super Object, ? super Material>> deps = snapshot.getDependents(steel);
		assertEquals(1, deps.size(), "only listed references are direct dependencies");
		Dependency dep = deps.iterator().next();
		assertSame(vent, dep.source);
		assertTrue(dep.supportsNullReplacement());
		// The stored value equals the old one, so the callback's setter writes glass into the
		// field.
		dep.replaceDependency(domain, steel, glass);
		assertSame(glass, vent.surface);
	}

	@Test
	void ancestorWalksEndOnCycles() {
		Domain domain = new Domain();
		Material steel = new Material(), glass = new Material();
		Part a = new Part(), b = new Part();
		Vent vent = new Vent();
		vent.surface = steel;
		a.ref = vent;
		a.other = b;
		// a and b refer to each other, so any walk through them meets a cycle.
		b.other = a;

		DepSnapshot<Domain> snapshot = new DepSnapshot<Domain>(domain, WALK, List.of(steel)) {};
		snapshot.start(domain, List.of(a, b, vent, steel, glass));

		// the parts refer to each other, and no material is above steel
		List<Object> found = new ArrayList<>();
		// A preemptive timeout makes a walk that never ends fail the test instead of hanging it.
		assertTimeoutPreemptively(Duration.ofSeconds(10), () -> {
			assertTrue(snapshot.getAncestors(Material.class, steel).isEmpty());
			snapshot.getAncestors(Material.class, steel, d -> true, found::add);
			snapshot.getAncestors(Material.class, glass, d -> true, found::add);
		});
		assertTrue(found.isEmpty());
	}
}

/*
 * Covers predicate combinators, which fold constant operands, and set-based accept and reject
 * filters. FilterMgr applies per-type filters, where true from filter means the object is filtered
 * out. Every change to its filters raises an event through the Events it was given.
 */
package melvotra.util;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import org.junit.jupiter.api.Test;

class FiltersTest {

	@Test
	void combinatorsFoldConstantsAndSetFiltersCompareAsSets() {
		Predicate<Object> strings = new TypeFilter<>(String.class);
		// An always-true operand is dropped and the other operand is returned as it is.
		assertSame(strings, Predicates.and(Predicates.alwaysTrue(), strings));
		assertTrue(Predicates.alwaysFalse(Predicates.and(strings, Predicates.alwaysFalse())));
		assertTrue(Predicates.alwaysTrue(Predicates.or(strings, Filters.acceptAll())));
		assertTrue(Predicates.alwaysTrue(Predicates.and()));
		assertTrue(Predicates.alwaysFalse(Filters.accept(List.of())), "accepting nothing rejects all");

		Predicate<Object> shortStrings = Predicates.and(strings, o -> o.toString().length() < 4);
		assertTrue(shortStrings.test("ab"));
		assertFalse(shortStrings.test("abcd"));
		// 12 has a short string form, so only the type filter can reject it.
		assertFalse(shortStrings.test(12));
		assertTrue(((APredicate<Object>) strings).negate().test(12));

		// Filters built from the same values compare equal and hash alike whatever the order of
		// the values.
		assertEquals(Filters.reject("a", "b"), Filters.reject(List.of("b", "a")));
		assertEquals(Filters.reject("a", "b").hashCode(), Filters.reject(List.of("b", "a")).hashCode());
		assertNotEquals(Filters.reject("a", "b"), Filters.accept("a", "b"));
		assertTrue(Filters.accept("a", "b").test("b"));
		assertFalse(Filters.reject("a", "b", "c", "d", "e").test("e"));

		List<Object> asked = new ArrayList<>();
		// The wrapped predicate records each object it is asked about.
		Predicate<Object> cached = Predicates.cache(o -> asked.add(o));
		cached.test("x");
		cached.test("x");
		assertEquals(List.of("x"), asked, "a cached filter asks once per object");
	}

	@Test
	void filterManagerAppliesTheMostSpecificTypesFilters() {
		Events events = new Events();
		int[] changes = {0};
		events.addObserver(e -> changes[0]++);
		FilterMgr mgr = new FilterMgr(events);
		Predicate<CharSequence> nonEmpty = s -> s.length() > 0;
		Predicate<CharSequence> shortOnly = s -> s.length() < 3;

		mgr.registerFilter(CharSequence.class, nonEmpty);
		mgr.registerFilter(CharSequence.class, shortOnly);
		assertTrue(mgr.filter(""), "the filters of a type all apply");
		assertTrue(mgr.filter("long"));
		// "ok" passes both the non-empty and short filters, so it is not filtered out; "" fails
		// the first and "long" the second.
		assertFalse(mgr.filter("ok"));
		assertFalse(mgr.filter(new StringBuilder("ok")));

		mgr.filterAllOfType(String.class);
		// Once all Strings are filtered, "ok" is filtered out, while a StringBuilder still goes
		// through the CharSequence filters.
		assertTrue(mgr.filter("ok"), "the class's own filter outranks its interface's");
		assertTrue(mgr.isFilteringAllOf(String.class));
		assertFalse(mgr.filter(new StringBuilder("ok")));

		mgr.removeFilter(CharSequence.class, shortOnly);
		// With only the non-empty filter left, "long" passes.
		assertFalse(mgr.filter(new StringBuilder("long")));
		mgr.reset();
		assertFalse(mgr.filter("long"));
		// Five changes, each raising one event: two registrations, filterAllOfType, removeFilter
		// and reset.
		assertEquals(5, changes[0]);
	}
}

/*
 * Reads and changes JavaScript objects and Maps through Java Map views and then asserts that the
 * polyglot map, map entry and to-host conversion nodes were loaded from the build output and
 * initialized. Writes through an entry or a map reach the JavaScript object, so each assertion
 * depends on the ones before it.
 */
package com.oracle.truffle.polyglot;

import static com.oracle.truffle.js.EngineTestSupport.assertRanFromOurBuild;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.List;
import java.util.Map;

import org.graalvm.polyglot.Context;
import org.junit.jupiter.api.Test;

/**
 * JavaScript objects seen from Java as maps, with their entries and values converted to host values.
 */
class PolyglotMapTest {

    @Test
    @SuppressWarnings("unchecked")
    void javaScriptObjectsAsMaps() throws Exception {
        try (Context context = Context.create("js")) {
            Map<String, Object> map = context.eval("js", "({a: 1, b: 'two', c: [3]})").as(Map.class);
            StringBuilder seen = new StringBuilder();
            for (Map.Entry<String, Object> e : map.entrySet()) {
                // A JavaScript array arrives as a List and is reduced to its first element, so c
                // prints as 3.
                seen.append(e.getKey()).append('=').append(e.getValue() instanceof List ? ((List<Object>) e.getValue()).get(0) : e.getValue()).append(';');
            }
            assertEquals("a=1;b=two;c=3;", seen.toString());
            // The first entry is a, since the object keeps insertion order. setValue writes
            // through to the object, which the get below reads back.
            Map.Entry<String, Object> first = map.entrySet().iterator().next();
            first.setValue(5);
            assertEquals(5, map.get("a"));
            // remove returns the old value 'two' and deletes the property, leaving a and c.
            assertEquals("two", map.remove("b"));
            assertFalse(map.containsKey("b"));
            assertEquals(2, map.size());
            // Entries of a JavaScript Map are its own keys and values, so the number 1 is a key
            // and the array [2] arrives as a List that prints as [2].
            Map<Object, Object> hash = context.eval("js", "new Map([[1, 'one'], ['k', [2]]])").as(Map.class);
            StringBuilder entries = new StringBuilder();
            for (Map.Entry<Object, Object> e : hash.entrySet()) {
                entries.append(e.getKey()).append('=').append(e.getValue()).append(';');
            }
            assertEquals("1=one;k=[2];", entries.toString());
        }
        // The context is already closed here, which does not matter, since class initialization
        // belongs to the JVM.
        assertRanFromOurBuild("com.oracle.truffle.polyglot.PolyglotMapEntryFactory$CacheFactory$GetNodeGen");
        assertRanFromOurBuild("com.oracle.truffle.polyglot.PolyglotMapFactory$CacheFactory$RemoveNodeGen");
        assertRanFromOurBuild("com.oracle.truffle.polyglot.PolyglotToHostNodeGen$Inlined");
        assertRanFromOurBuild("com.oracle.truffle.polyglot.PolyglotLanguageContextFactory$ToHostValueNodeGen$Inlined");
    }
}

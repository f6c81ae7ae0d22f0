/*
 * Checks Object functions, WeakSet, Symbol and Map.groupBy in one shared context. Each test
 * compares the joined result of a snippet and then asserts that the named builtin node classes
 * were loaded from the build output and initialized.
 */
package com.oracle.truffle.js;

import static com.oracle.truffle.js.EngineTestSupport.assertRanFromOurBuild;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.graalvm.polyglot.Context;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ObjectAndCollectionsTest {
    static final String BUILTINS = "com.oracle.truffle.js.builtins.";
    static Context js;

    @BeforeAll
    static void open() {
        js = EngineTestSupport.contextBuilder().build();
    }

    @AfterAll
    static void close() {
        js.close();
    }

    @Test
    void objectAssignAndGetOwnPropertyDescriptors() throws Exception {
        // Object.assign copies a and then b into the empty target. A property from an object
        // literal is reported as writable, enumerable and configurable.
        assertEquals("{\"a\":1,\"b\":2}|{\"x\":{\"value\":1,\"writable\":true,\"enumerable\":true,\"configurable\":true}}", js.eval("js",
                        "JSON.stringify(Object.assign({}, {a: 1}, {b: 2})) + '|' + JSON.stringify(Object.getOwnPropertyDescriptors({x: 1}))").asString());
        assertRanFromOurBuild(BUILTINS + "ObjectFunctionBuiltinsFactory$AssignPropertiesNodeGen",
                        BUILTINS + "ObjectFunctionBuiltinsFactory$ObjectGetOwnPropertyDescriptorsNodeGen");
    }

    @Test
    void weakSet() throws Exception {
        // The constructor adds o from the iterable. A new {} is a different object, so has gives
        // false.
        assertEquals("true|false", js.eval("js", "var o = {}; var ws = new WeakSet([o]); ws.has(o) + '|' + ws.has({})").asString());
        assertRanFromOurBuild(BUILTINS + "ConstructorBuiltinsFactory$ConstructWeakSetNodeGen");
    }

    @Test
    void symbol() throws Exception {
        // The description is returned without the Symbol( ) wrapper, and valueOf returns the
        // primitive symbol itself.
        assertEquals("Symbol(desc)|desc|symbol", js.eval("js", "var s = Symbol('desc'); [s.toString(), s.description, typeof s.valueOf()].join('|')").asString());
        assertRanFromOurBuild(BUILTINS + "SymbolPrototypeBuiltinsFactory$SymbolToStringNodeGen",
                        BUILTINS + "SymbolPrototypeBuiltinsFactory$SymbolGetDescriptionNodeGen", BUILTINS + "SymbolPrototypeBuiltinsFactory$SymbolValueOfNodeGen");
    }

    @Test
    void mapGroupBy() throws Exception {
        // Groups keep the order in which their key first appears, and 1 is odd, so odd comes
        // before even. Spreading the Map gives [key, array] pairs.
        assertEquals("[[\"odd\",[1,3]],[\"even\",[2,4]]]", js.eval("js", "JSON.stringify([...Map.groupBy([1, 2, 3, 4], x => x % 2 ? 'odd' : 'even')])").asString());
        assertRanFromOurBuild(BUILTINS + "MapFunctionBuiltinsFactory$MapGroupByNodeGen", "com.oracle.truffle.js.nodes.access.GroupByNodeGen");
    }
}

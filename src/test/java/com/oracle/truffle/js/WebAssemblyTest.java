/*
 * Checks the JavaScript WebAssembly API for globals, instances and tables in the shared JavaScript
 * and WebAssembly context. Each test compares a result and then asserts that the builtin and
 * value-conversion node classes were loaded from the build output and initialized.
 */
package com.oracle.truffle.js;

import static com.oracle.truffle.js.EngineTestSupport.assertRanFromOurBuild;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.graalvm.polyglot.Context;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class WebAssemblyTest {
    static final String WASM = "com.oracle.truffle.js.builtins.wasm.";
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
    void globals() throws Exception {
        // The Global is created mutable, so assigning 43 is allowed. value and valueOf then both
        // return 43, converted through ToJSValue, while the assignment goes through
        // ToWebAssemblyValue.
        assertEquals("43|43", js.eval("js", "var g = new WebAssembly.Global({value: 'i32', mutable: true}, 42); g.value = 43; g.value + '|' + g.valueOf()").asString());
        assertRanFromOurBuild("com.oracle.truffle.js.builtins.ConstructorBuiltinsFactory$ConstructWebAssemblyGlobalNodeGen",
                        WASM + "WebAssemblyGlobalPrototypeBuiltinsFactory$WebAssemblyGlobalGetValueNodeGen",
                        WASM + "WebAssemblyGlobalPrototypeBuiltinsFactory$WebAssemblyGlobalSetValueNodeGen",
                        "com.oracle.truffle.js.nodes.wasm.ToWebAssemblyValueNodeGen", "com.oracle.truffle.js.nodes.wasm.ToJSValueNodeGen");
    }

    @Test
    void instances() throws Exception {
        // a module that exports add(i32, i32) -> i32
        assertEquals(5, js.eval("js", "var bytes = new Uint8Array([0,97,115,109,1,0,0,0,1,7,1,96,2,127,127,1,127,3,2,1,0,7,7,1,3,97,100,100,0,0,10,9,1,7,0,32,0,32,1,106,11]);" +
                        " new WebAssembly.Instance(new WebAssembly.Module(bytes)).exports.add(2, 3)").asInt());
        // The exports getter runs when the instance's exports are read, before add(2, 3) is
        // called.
        assertRanFromOurBuild(WASM + "WebAssemblyInstancePrototypeBuiltinsFactory$WebAssemblyInstanceGetExportsNodeGen");
    }

    @Test
    void tables() throws Exception {
        // A table created with 2 slots and grown by 1 has length 3. Index 0 is set to null and
        // read back as null. The index and size arguments go through
        // ToWebAssemblyIndexOrSizeNodeGen.
        assertEquals("3|null", js.eval("js", "var t = new WebAssembly.Table({element: 'anyfunc', initial: 2}); t.grow(1); t.set(0, null); t.length + '|' + t.get(0)").asString());
        String table = WASM + "WebAssemblyTablePrototypeBuiltinsFactory$";
        assertRanFromOurBuild(table + "WebAssemblyTableGrowNodeGen", table + "WebAssemblyTableSetNodeGen", table + "WebAssemblyTableGetNodeGen",
                        table + "WebAssemblyTableGetLengthNodeGen", "com.oracle.truffle.js.nodes.wasm.ToWebAssemblyIndexOrSizeNodeGen");
    }
}

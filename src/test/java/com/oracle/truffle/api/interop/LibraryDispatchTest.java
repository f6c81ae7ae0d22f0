/*
 * Runs one JavaScript function over eleven different foreign values: Java arrays and lists,
 * polyglot proxies, a StringBuilder, and a WebAssembly module with four of its exports. All of
 * them reach the same property-access site. Inside a single context, the test checks the exact
 * typeof string that each value produces. After the context closes, it asserts that the dispatch
 * classes of our build served those reads, including the cached-to-uncached path and the Default
 * library's cached variant.
 */
package com.oracle.truffle.api.interop;

import static com.oracle.truffle.js.EngineTestSupport.assertRanFromOurBuild;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.graalvm.polyglot.Context;
import org.graalvm.polyglot.HostAccess;
import org.graalvm.polyglot.Source;
import org.graalvm.polyglot.Value;
import org.graalvm.polyglot.io.ByteSequence;
import org.graalvm.polyglot.proxy.ProxyArray;
import org.graalvm.polyglot.proxy.ProxyExecutable;
import org.graalvm.polyglot.proxy.ProxyObject;
import org.junit.jupiter.api.Test;

/**
 * Interop library dispatch: one JavaScript access site that meets more kinds of foreign objects than
 * it caches, served by the dispatch classes of our build. WebAssembly's objects choose their
 * library at run time (InteropLibraryGen$Default).
 */
class LibraryDispatchTest {

    @Test
    void accessSitesPastTheirCacheLimit() throws Exception {
        // WebAssembly must be enabled next to JavaScript so the module can be evaluated, and
        // HostAccess.ALL lets JavaScript see the members of the Java objects, such as
        // StringBuilder's methods.
        try (Context context = Context.newBuilder("js", "wasm").allowHostAccess(HostAccess.ALL).build()) {
            // a module that exports a function f, a table t, a memory m and a global g
            Value wasm = context.eval(Source.newBuilder("wasm", ByteSequence.create(new byte[]{0, 97, 115, 109, 1, 0, 0, 0, 1, 5, 1, 96, 0, 1, 127, 3, 2, 1, 0, 4, 4, 1, 112, 0, 1,
                            5, 3, 1, 0, 1, 6, 6, 1, 127, 1, 65, 1, 11, 7, 17, 4, 1, 109, 2, 0, 1, 103, 3, 0, 1, 116, 1, 0, 1, 102, 0, 0, 10, 6, 1, 4, 0, 65, 42, 11}), "m.wasm").build());
            // The array order fixes the order of the entries in the expected string: Java int
            // array, map-backed proxy, array proxy, List, executable proxy, StringBuilder, then
            // the module and its f, t, m and g exports.
            context.getBindings("js").putMember("foreign", new Object[]{new int[]{1}, ProxyObject.fromMap(new HashMap<>(Map.of("x", 2))), ProxyArray.fromArray(3, 4),
                            List.of(5), (ProxyExecutable) args -> 7, new StringBuilder("8"), wasm, wasm.getMember("f"), wasm.getMember("t"), wasm.getMember("m"), wasm.getMember("g")});
            // Array.prototype.map calls read once per element, so the one o.x and o.length site in
            // read sees every kind in turn. It records only typeof, so values that reject a member
            // still yield undefined rather than throwing.
            String result = context.eval("js", "function read(o) { return typeof o.x + ':' + typeof o.length; } foreign.map(read).join()").asString();
            // Only the map-backed proxy has x, giving number:undefined. The sixth entry is
            // undefined:function because the StringBuilder exposes length as a host method rather
            // than a number.
            assertEquals("undefined:number,number:undefined,undefined:number,undefined:number,undefined:number,undefined:function," +
                            "undefined:undefined,undefined:number,undefined:undefined,undefined:number,undefined:undefined", result);
        }
        // Checked after the try block, once the context has closed and every read has run.
        assertRanFromOurBuild("com.oracle.truffle.api.interop.InteropLibraryGen$CachedDispatch", "com.oracle.truffle.api.interop.InteropLibraryGen$CachedToUncachedDispatch",
                        "com.oracle.truffle.api.interop.InteropLibraryGen$UncachedDispatch", "com.oracle.truffle.api.interop.InteropLibraryGen$Default$Cached");
    }
}

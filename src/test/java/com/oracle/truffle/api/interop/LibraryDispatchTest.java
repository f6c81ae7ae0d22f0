package com.oracle.truffle.api.interop;

import static com.oracle.truffle.js.EngineTestSupport.assertRanFromOurBuild;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.graalvm.polyglot.Context;
import org.graalvm.polyglot.HostAccess;
import org.graalvm.polyglot.proxy.ProxyArray;
import org.graalvm.polyglot.proxy.ProxyExecutable;
import org.graalvm.polyglot.proxy.ProxyObject;
import org.junit.jupiter.api.Test;

/**
 * Interop and dynamic-object library dispatch: one JavaScript access site that meets more receiver
 * kinds than it caches, served by the dispatch classes of our build.
 */
class LibraryDispatchTest {

    @Test
    void accessSitesPastTheirCacheLimit() throws Exception {
        try (Context context = Context.newBuilder("js").allowHostAccess(HostAccess.ALL).build()) {
            context.getBindings("js").putMember("foreign", new Object[]{new int[]{1}, ProxyObject.fromMap(new HashMap<>(Map.of("x", 2))), ProxyArray.fromArray(3, 4),
                            List.of(5), (ProxyExecutable) args -> 7, new StringBuilder("8")});
            String result = context.eval("js", "function bump(o) { o.x = (o.x | 0) + 1; return o.x; }" +
                            "const kinds = [{}, [], function() {}, new Date(0), /r/, new Map(), new Set(), new Error(), Object.create(null), new (class A {})()," +
                            " new Uint8Array(2), Promise.resolve(), new WeakMap(), new ArrayBuffer(1), new Number(1), new String('s')];" +
                            "let total = 0; for (let i = 0; i < 3; i++) for (const k of kinds) total += bump(k);" +
                            "function read(o) { return typeof o.x + ':' + typeof o.length; }" +
                            "total + ' ' + foreign.map(read).join()").asString();
            assertEquals("96 undefined:number,number:undefined,undefined:number,undefined:number,undefined:number,undefined:function", result);
        }
        assertRanFromOurBuild("com.oracle.truffle.api.interop.InteropLibraryGen$CachedDispatch");
        assertRanFromOurBuild("com.oracle.truffle.api.interop.InteropLibraryGen$CachedToUncachedDispatch");
        assertRanFromOurBuild("com.oracle.truffle.api.interop.InteropLibraryGen$UncachedDispatch");
        assertRanFromOurBuild("com.oracle.truffle.api.interop.InteropLibraryGen$Default$Cached");
        assertRanFromOurBuild("com.oracle.truffle.api.object.DynamicObjectLibraryGen$CachedToUncachedDispatch");
        assertRanFromOurBuild("com.oracle.truffle.api.object.DynamicObjectLibraryGen$Default$Cached");
    }
}

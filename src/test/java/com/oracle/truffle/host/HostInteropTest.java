/*
 * Shares a Java int array, a List, a Map and a map-backed proxy with JavaScript, mutates them from
 * script, and then checks that the changes reached the Java objects. Out-of-range and wrongly
 * typed accesses must fail with the matching Java exceptions. A second test uses method scoping so
 * that an argument passed into a host method stops working once the call returns. Each test ends
 * by asserting which host interop node classes of our build ran.
 */
package com.oracle.truffle.host;

import static com.oracle.truffle.js.EngineTestSupport.assertRanFromOurBuild;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.graalvm.polyglot.Context;
import org.graalvm.polyglot.HostAccess;
import org.graalvm.polyglot.Value;
import org.graalvm.polyglot.proxy.ProxyObject;
import org.junit.jupiter.api.Test;

/**
 * Java host objects, arrays, lists, maps and proxies used from JavaScript, with the host interop
 * classes of our build standing in for the engine's.
 */
class HostInteropTest {

    @Test
    void arraysListsMapsAndProxiesFromJavaScript() throws Exception {
        // HostAccess.ALL lets script call list.add and reach every public member without export
        // annotations.
        try (Context context = Context.newBuilder("js").allowHostAccess(HostAccess.ALL).build()) {
            int[] array = {1, 2, 3};
            List<Object> list = new ArrayList<>(List.of("a"));
            Map<String, Object> map = new HashMap<>(Map.of("k", 1));
            Value js = context.getBindings("js");
            js.putMember("array", array);
            js.putMember("list", list);
            js.putMember("proxy", ProxyObject.fromMap(new HashMap<>(Map.of("p", 5))));
            // Traced: array[1] becomes 1 + 3 = 4. The list goes from [a] to [a, b] and then [z,
            // b]. proxy.q is 5 * 2 = 10, which leaves the keys p and q, hence 2.
            Value result = context.eval("js", "array[1] = array[0] + array[2]; list.add('b'); list[0] = 'z'; proxy.q = proxy.p * 2;" +
                            "[array[1], array.length, list.length, list[1], proxy.q, Object.keys(proxy).length].join()");
            assertEquals("4,3,2,b,10,2", result.asString());
            // Script writes go straight into the shared Java array and list, not into copies.
            assertEquals(4, array[1]);
            assertEquals(List.of("z", "b"), list);
            // The array has length 3, so index 3 is already past its end, for writes as well as
            // reads.
            assertThrows(ArrayIndexOutOfBoundsException.class, () -> context.asValue(array).setArrayElement(3, 1));
            assertThrows(ArrayIndexOutOfBoundsException.class, () -> context.asValue(array).getArrayElement(5));
            // An int array cannot hold a string, so the element write fails with
            // ClassCastException rather than coercing the value.
            assertThrows(ClassCastException.class, () -> context.asValue(array).setArrayElement(0, "x"));

            Value hostMap = context.asValue(map);
            assertTrue(hostMap.hasHashEntry("k"));
            assertFalse(hostMap.hasHashEntry("x"));
            // A key of the wrong type (an integer against String keys) reports absent rather than
            // throwing.
            assertFalse(hostMap.hasHashEntry(2));
        }
        assertRanFromOurBuild("com.oracle.truffle.host.HostObjectFactory$ArrayGetNodeGen$Inlined");
        assertRanFromOurBuild("com.oracle.truffle.host.HostObjectFactory$ArraySetNodeGen$Inlined");
        assertRanFromOurBuild("com.oracle.truffle.host.HostObjectFactory$ContainsKeyNodeGen$Inlined");
        assertRanFromOurBuild("com.oracle.truffle.host.HostObjectGen$InteropLibraryExports$Uncached");
        assertRanFromOurBuild("com.oracle.truffle.host.HostProxyGen$InteropLibraryExports");
    }

    /**
     * Stores the Value it receives so the test can try to use it after the call has returned.
     */
    public static class Greeter {
        Value kept;

        @HostAccess.Export
        public String greet(Value person) {
            kept = person;
            return "hello " + person.getMember("name").asString();
        }
    }

    @Test
    void scopedObjectsLiveForTheCallOnly() throws Exception {
        // With method scoping, Value arguments of exported host methods are valid only during that
        // call. EXPLICIT means only @HostAccess.Export members, such as greet, are visible.
        HostAccess scoped = HostAccess.newBuilder(HostAccess.EXPLICIT).methodScoping(true).build();
        try (Context context = Context.newBuilder("js").allowHostAccess(scoped).build()) {
            Greeter greeter = new Greeter();
            context.getBindings("js").putMember("greeter", greeter);
            assertEquals("hello Ada", context.eval("js", "greeter.greet({name: 'Ada'})").asString());
            // The object literal was released when greet returned, so any access through the
            // stored Value throws IllegalStateException.
            assertThrows(IllegalStateException.class, () -> greeter.kept.getMember("name"));
        }
        assertRanFromOurBuild("com.oracle.truffle.host.ScopedObjectGen$ReflectionLibraryExports$Cached");
    }
}

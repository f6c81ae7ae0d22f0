/*
 * Runs small JavaScript snippets in one shared polyglot context and checks the values they print.
 * It then passes assertRanFromOurBuild the generated read and write element cache classes named
 * for the kinds of receiver each snippet uses. One test instead builds two read cache nodes by
 * reflection. It checks, through the DSL introspection API, how their specializations report
 * before and after the node's state field is written. The context is built once before all tests
 * and closed after them, so the tests share global variables.
 */
package com.oracle.truffle.js;

import static com.oracle.truffle.js.EngineTestSupport.assertRanFromOurBuild;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.graalvm.polyglot.Context;
import org.graalvm.polyglot.Value;
import org.graalvm.polyglot.proxy.ProxyArray;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.oracle.truffle.api.dsl.Introspection;
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.js.runtime.array.TypedArray;
import com.oracle.truffle.js.runtime.array.TypedArrayFactory;

class ElementAccessTest {
    /**
     * Prefix of the nested generated classes; a class name is appended to it, as with WRITE below.
     */
    static final String READ = "com.oracle.truffle.js.nodes.access.ReadElementNodeFactory$";
    static final String WRITE = "com.oracle.truffle.js.nodes.access.WriteElementNodeFactory$";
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
    void arrays() throws Exception {
        // a holds ints, d doubles, h has a hole and o objects; a[10] is past the end, so it reads
        // undefined and join turns it into an empty string, hence the trailing comma.
        assertEquals("5,3.5,2,y,", js.eval("js",
                        "var a = [1, 2, 3]; a[1] = 5; var d = [1.5, 2.5]; d[0] = 3.5; var h = [1, , 3]; h[1] = 2; var o = [{}, 'x']; o[0] = 'y';" +
                                        " [a[1], d[0], h[1], o[0], a[10]].join()").asString());
        assertRanFromOurBuild(READ + "ArrayReadElementCacheDispatchNodeGen", READ + "WritableArrayReadElementCacheNodeGen",
                        READ + "HolesObjectArrayReadElementCacheNodeGen", WRITE + "IntArrayWriteElementCacheNodeGen",
                        WRITE + "DoubleArrayWriteElementCacheNodeGen", WRITE + "HolesObjectArrayWriteElementCacheNodeGen",
                        WRITE + "ObjectArrayWriteElementCacheNodeGen");
    }

    @Test
    void typedArrays() throws Exception {
        // 4294967295 is 2^32 - 1, the largest Uint32 value and above the int range, so it reads
        // back as a number an int cannot hold; the BigInt 5n prints as 5.
        assertEquals("7,1.5,4294967295,5", js.eval("js",
                        "var i = new Int32Array(3); i[1] = 7; var f = new Float64Array(2); f[0] = 1.5; var u = new Uint32Array(1); u[0] = 4294967295;" +
                                        " var b = new BigInt64Array(1); b[0] = 5n; [i[1], f[0], u[0], b[0]].join()").asString());
        assertRanFromOurBuild(READ + "TypedIntArrayReadElementCacheNodeGen", READ + "TypedFloatArrayReadElementCacheNodeGen",
                        READ + "Uint32ArrayReadElementCacheNodeGen", WRITE + "TypedIntArrayWriteElementCacheNodeGen",
                        WRITE + "TypedFloatArrayWriteElementCacheNodeGen", WRITE + "TypedBigIntArrayWriteElementCacheNodeGen");
    }

    @Test
    void readCacheIntrospectionStates() throws Exception {
        Class<?> uint32 = Class.forName(READ + "Uint32ArrayReadElementCacheNodeGen");
        Class<?> writable = Class.forName(READ + "WritableArrayReadElementCacheNodeGen");
        // create is looked up on the generated class itself; the Uint32 cache takes an array type,
        // the writable one takes none.
        Method create = uint32.getMethod("create", TypedArray.class);
        create.setAccessible(true);
        Method createWritable = writable.getMethod("create");
        createWritable.setAccessible(true);
        Node[] nodes = {(Node) create.invoke(null, TypedArrayFactory.Uint32Array.createArrayType(false, false)), (Node) createWritable.invoke(null)};
        String[][] names = {{"doTypedUint32Array", "doTypedUint32ArrayDouble"}, {"doWritableArrayInt", "doWritableArrayDouble"}};
        for (int i = 0; i < nodes.length; i++) {
            for (String name : names[i]) {
                // A fresh node has run nothing, so no specialization is active or excluded yet.
                Introspection.SpecializationInfo info = Introspection.getSpecialization(nodes[i], name);
                assertFalse(info.isActive(), name);
                assertFalse(info.isExcluded(), name);
            }
            // getDeclaredField finds the field even if it is private, and setAccessible allows the
            // write below.
            Field state = nodes[i].getClass().getDeclaredField("state");
            state.setAccessible(true);
            state.setInt(nodes[i], 0b1010); // both narrower specializations excluded
            // With only the state bits written, each specialization reports excluded but not
            // active.
            for (String name : names[i]) {
                Introspection.SpecializationInfo info = Introspection.getSpecialization(nodes[i], name);
                assertFalse(info.isActive(), name);
                assertTrue(info.isExcluded(), name);
            }
        }
    }

    @Test
    void foreignObjects() throws Exception {
        int[] javaArray = {1, 2, 3};
        List<Object> list = new ArrayList<>(List.of(1, 2, 3));
        // The Java int array goes in as a host object, so writes from the script land in it, as
        // the assertions below check.
        js.getBindings("js").putMember("javaArray", javaArray);
        js.getBindings("js").putMember("proxy", ProxyArray.fromList(list));
        // proxy.length comes from the list's size, 3.
        assertEquals("20,10,3", js.eval("js", "javaArray[1] = 20; proxy[0] = 10; [javaArray[1], proxy[0], proxy.length].join()").asString());
        assertArrayEquals(new int[]{1, 20, 3}, javaArray);
        // The element stored by the proxy is converted through the polyglot API before it is read
        // as an int.
        assertEquals(10, Value.asValue(list.get(0)).asInt());
        assertRanFromOurBuild(READ + "ForeignObjectReadElementTypeCacheNodeGen", WRITE + "ForeignObjectWriteElementTypeCacheNodeGen");
    }

    @Test
    void primitiveReceivers() throws Exception {
        // The script is not in strict mode, so each write to an element of a primitive is dropped
        // without an error; 'str'[1] reads t and the other reads are undefined, and map(String)
        // turns them into the word undefined where join alone would give empty strings.
        assertEquals("t,undefined,undefined,undefined,7", js.eval("js",
                        "var n = 5; n[0] = 1; true[0] = 1; 1n[0] = 1; 's'[0] = 1; Symbol()[0] = 1; ['str'[1], (5)[0], true[0], 1n[0], 7].map(String).join()").asString());
        assertRanFromOurBuild("com.oracle.truffle.js.nodes.access.ReadElementNodeFactory$ReadElementTypeCacheDispatchNodeGen",
                        READ + "NumberReadElementTypeCacheNodeGen", READ + "BooleanReadElementTypeCacheNodeGen", READ + "BigIntReadElementTypeCacheNodeGen",
                        WRITE + "NumberWriteElementTypeCacheNodeGen", WRITE + "BooleanWriteElementTypeCacheNodeGen", WRITE + "BigIntWriteElementTypeCacheNodeGen",
                        WRITE + "StringWriteElementTypeCacheNodeGen", WRITE + "SymbolWriteElementTypeCacheNodeGen");
    }
}

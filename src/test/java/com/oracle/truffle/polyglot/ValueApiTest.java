/*
 * Drives the host-side Value API over a JavaScript object holding an array, a function, a Map, an
 * ArrayBuffer, a Date and a class, then asserts that a sample of the interop value dispatch nodes
 * ran from the build output. Operations change the same values in order, so later assertions
 * depend on earlier writes: b ends as [10, 2] and m ends holding y and w.
 */
package com.oracle.truffle.polyglot;

import static com.oracle.truffle.js.EngineTestSupport.assertRanFromOurBuild;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.ByteOrder;
import java.time.Instant;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import org.graalvm.polyglot.Context;
import org.graalvm.polyglot.PolyglotException;
import org.graalvm.polyglot.Value;
import org.junit.jupiter.api.Test;

/**
 * The Java-side Value API on JavaScript values, dispatched by the Value nodes of our build.
 */
class ValueApiTest {

    @Test
    void valueApiOnJavaScriptValues() throws Exception {
        try (Context context = Context.create("js")) {
            // Date.UTC counts months from 0, so month 1 is February and d is 3 February 2020 at
            // midnight UTC.
            Value o = context.eval("js", "({a: 1, b: [1, 2, 3], f(x) { return x + this.a }, m: new Map([['x', 1], ['y', 2]]), " +
                            "buf: new ArrayBuffer(8), d: new Date(Date.UTC(2020, 1, 3)), C: class Point { constructor(x) { this.x = x } }})");
            // members
            assertTrue(o.hasMembers() && o.hasMember("a") && !o.hasMember("z"));
            // z is added and read back, and removeMember gives true because z is there.
            o.putMember("z", 3);
            assertEquals(3, o.getMember("z").asInt());
            assertTrue(o.removeMember("z"));
            // arrays
            Value b = o.getMember("b");
            // b starts as [1, 2, 3]; setting index 0 to 10 and removing index 2 leaves [10, 2].
            b.setArrayElement(0, 10);
            assertTrue(b.removeArrayElement(2));
            assertEquals(2, b.getArraySize());
            assertEquals(10, b.getArrayElement(0).asInt());
            // hashes
            Value m = o.getMember("m");
            assertTrue(m.hasHashEntries() && m.hasHashEntry("x"));
            // After w is added and x removed, m holds y and w, so its size is 2, and the absent
            // key q yields the default 9.
            m.putHashEntry("w", 4);
            assertTrue(m.removeHashEntry("x"));
            assertEquals(2, m.getHashValue("y").asInt());
            assertEquals(9, m.getHashValueOrDefault("q", 9).asInt());
            assertEquals(2, m.getHashSize());
            List<String> keys = new ArrayList<>();
            for (Value it = m.getHashKeysIterator(); it.hasIteratorNextElement();) {
                keys.add(it.getIteratorNextElement().asString());
            }
            // Map keys keep insertion order, so y, which was put in before w, comes first.
            assertEquals(List.of("y", "w"), keys);
            // The first entry is the pair [y, 2], an array of size 2, and the first value is 2, so
            // the sum is 4.
            assertEquals(4, m.getHashEntriesIterator().getIteratorNextElement().getArraySize() + m.getHashValuesIterator().getIteratorNextElement().asInt());
            // iterators
            Value it = b.getIterator();
            assertTrue(b.hasIterator() && it.isIterator());
            // The iterator starts at index 0, which now holds 10.
            assertEquals(10, it.getIteratorNextElement().asInt());
            // buffers
            Value buf = context.eval("js", "new Uint8Array([1, 2, 3, 4, 5, 6, 7, 8]).buffer");
            assertTrue(buf.hasBufferElements() && buf.isBufferWritable());
            buf.writeBufferByte(0, (byte) 9);
            buf.writeBufferShort(ByteOrder.LITTLE_ENDIAN, 2, (short) 0x0102);
            // A big-endian 0x01020304 stores 01 02 03 04 at offsets 4 to 7, so the little-endian
            // read at 4 gives 0x04030201.
            buf.writeBufferInt(ByteOrder.BIG_ENDIAN, 4, 0x01020304);
            assertEquals(9, buf.readBufferByte(0));
            assertEquals(0x0102, buf.readBufferShort(ByteOrder.LITTLE_ENDIAN, 2));
            assertEquals(0x04030201, buf.readBufferInt(ByteOrder.LITTLE_ENDIAN, 4));
            buf.writeBufferLong(ByteOrder.BIG_ENDIAN, 0, 7L);
            assertEquals(7L, buf.readBufferLong(ByteOrder.BIG_ENDIAN, 0));
            buf.writeBufferDouble(ByteOrder.BIG_ENDIAN, 0, 1.5);
            assertEquals(1.5, buf.readBufferDouble(ByteOrder.BIG_ENDIAN, 0));
            buf.writeBufferFloat(ByteOrder.BIG_ENDIAN, 0, 2.5f);
            assertEquals(2.5f, buf.readBufferFloat(ByteOrder.BIG_ENDIAN, 0));
            // Offset 6 leaves only 2 of the 8 bytes, too few for a 4-byte int.
            assertThrows(IndexOutOfBoundsException.class, () -> buf.readBufferInt(ByteOrder.BIG_ENDIAN, 6));
            // meta objects
            Value point = o.getMember("C").newInstance(5);
            Value meta = point.getMetaObject();
            assertTrue(meta.isMetaObject() && meta.isMetaInstance(point) && !meta.isMetaInstance(o));
            assertEquals("Point", meta.getMetaSimpleName());
            assertEquals("Point", meta.getMetaQualifiedName());
            assertEquals(5, point.getMember("x").asInt());
            // execute and invoke
            assertTrue(o.getMember("f").canExecute() && o.getMember("C").canInstantiate());
            assertEquals(42, o.invokeMember("f", 41).asInt());
            // a holds the number 1, which cannot be executed, so invoking it throws.
            assertThrows(UnsupportedOperationException.class, () -> o.invokeMember("a"));
            // as and is
            assertTrue(o.getMember("a").isNumber() && o.getMember("a").fitsInInt());
            assertEquals(LocalDate.of(2020, 2, 3), o.getMember("d").asDate());
            assertEquals(Instant.parse("2020-02-03T00:00:00Z"), o.getMember("d").asInstant());
            assertTrue(o.getMember("d").isDate() && o.getMember("d").isTime() && o.getMember("d").isTimeZone());
            assertFalse(o.getMember("d").isDuration() || o.isNull() || o.isNativePointer() || o.isException());
            // The List view reflects the changes above, [10, 2].
            assertEquals(List.of(10, 2), b.as(List.class));
            Value error = context.eval("js", "new RangeError('bad')");
            assertTrue(error.isException());
            // throwException raises the JavaScript error as a PolyglotException whose message is
            // the error's name and message.
            PolyglotException thrown = assertThrows(PolyglotException.class, error::throwException);
            assertEquals("RangeError: bad", thrown.getMessage());
        }
        // Nested classes of the generated InteropValue factory. A data class named with Data is
        // initialized only when its node first creates an instance of it, so listing one checks
        // that its specialization was used.
        for (String node : List.of("GetHashSizeNodeGen", "GetIteratorNodeGen", "GetIteratorNextElementNodeGen", "SetArrayElementNodeGen", "WriteBufferShortNodeGen",
                        "WriteBufferLongNodeGen", "SharedExecuteNodeGen$Default0Data", "GetHashValueNodeGen$Cached0Data", "HasIteratorNodeGen$Cached0Data")) {
            assertRanFromOurBuild("com.oracle.truffle.polyglot.PolyglotValueDispatchFactory$InteropValueFactory$" + node);
        }
    }
}

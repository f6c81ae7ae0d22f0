/*
 * Performs the inlined node's array write with no recorded state. On every call it checks the
 * array-type and value-box pairs in the fixed order boolean, byte, short, char, int, long, float,
 * double, then Object[]. It is used through the single shared instance from the factory, so
 * nothing can be kept per call site.
 */
package com.oracle.truffle.host;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.UnsupportedSpecializationException;
import com.oracle.truffle.api.nodes.DenyReplace;
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.api.nodes.NodeCost;

@GeneratedBy(HostObject.ArraySet.class)
@DenyReplace
final class HostObjectFactory$ArraySetNodeGen$Uncached extends HostObject.ArraySet {

    @Override
    @CompilerDirectives.TruffleBoundary
    protected void execute(Node node, java.lang.Object array, int index, Object value) {
        if (array instanceof boolean[] booleanArray && value instanceof Boolean booleanValue) {
            doBoolean(booleanArray, index, booleanValue);
            return;
        }
        if (array instanceof byte[] byteArray && value instanceof Byte byteValue) {
            doByte(byteArray, index, byteValue);
            return;
        }
        if (array instanceof short[] shortArray && value instanceof Short shortValue) {
            doShort(shortArray, index, shortValue);
            return;
        }
        if (array instanceof char[] charArray && value instanceof Character charValue) {
            doChar(charArray, index, charValue);
            return;
        }
        if (array instanceof int[] intArray && value instanceof Integer intValue) {
            doInt(intArray, index, intValue);
            return;
        }
        if (array instanceof long[] longArray && value instanceof Long longValue) {
            doLong(longArray, index, longValue);
            return;
        }
        if (array instanceof float[] floatArray && value instanceof Float floatValue) {
            doFloat(floatArray, index, floatValue);
            return;
        }
        if (array instanceof double[] doubleArray && value instanceof Double doubleValue) {
            doDouble(doubleArray, index, doubleValue);
            return;
        }
        // Any value passes into an Object[], unlike the primitive branches, which each require the
        // exact wrapper type.
        if (array instanceof Object[] objectArray) {
            doObject(objectArray, index, value);
            return;
        }
        // Reached on any mismatch, for example a Double stored into a float[], since no widening
        // or narrowing is applied.
        throw new UnsupportedSpecializationException(this, new Node[] {null, null, null, null}, node, array, index, value);
    }

    @Override
    public NodeCost getCost() {
        // Megamorphic because the full check chain may run on every call.
        return NodeCost.MEGAMORPHIC;
    }

    @Override
    public boolean isAdoptable() {
        return false;
    }

}

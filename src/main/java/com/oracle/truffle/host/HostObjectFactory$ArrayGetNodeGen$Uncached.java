/*
 * Performs the same array element read as the inlined variant but keeps no state, testing the
 * array's type against each element type in a fixed order on every call. One shared instance
 * serves callers that have no node to hold specialization state.
 */
package com.oracle.truffle.host;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.UnsupportedSpecializationException;
import com.oracle.truffle.api.nodes.DenyReplace;
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.api.nodes.NodeCost;

@GeneratedBy(HostObject.ArrayGet.class)
@DenyReplace
final class HostObjectFactory$ArrayGetNodeGen$Uncached extends HostObject.ArrayGet {

    @Override
    @CompilerDirectives.TruffleBoundary
    protected Object execute(Node node, java.lang.Object array, int index) {
        if (array instanceof boolean[] booleanArray) {
            return doBoolean(booleanArray, index);
        }
        if (array instanceof byte[] byteArray) {
            return doByte(byteArray, index);
        }
        if (array instanceof short[] shortArray) {
            return doShort(shortArray, index);
        }
        if (array instanceof char[] charArray) {
            return doChar(charArray, index);
        }
        if (array instanceof int[] intArray) {
            return doInt(intArray, index);
        }
        if (array instanceof long[] longArray) {
            return doLong(longArray, index);
        }
        if (array instanceof float[] floatArray) {
            return doFloat(floatArray, index);
        }
        if (array instanceof double[] doubleArray) {
            return doDouble(doubleArray, index);
        }
        if (array instanceof Object[] objectArray) {
            return doObject(objectArray, index);
        }
        // Thrown for null or any non-array value, with one null entry per argument in the node
        // array.
        throw new UnsupportedSpecializationException(this, new Node[] {null, null, null}, node, array, index);
    }

    @Override
    public NodeCost getCost() {
        // Reported as megamorphic because every call may walk the full type chain.
        return NodeCost.MEGAMORPHIC;
    }

    @Override
    public boolean isAdoptable() {
        return false;
    }

}

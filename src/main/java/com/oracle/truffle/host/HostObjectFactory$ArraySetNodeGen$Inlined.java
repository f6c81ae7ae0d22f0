/*
 * Writes one value into a Java array as an inlined Truffle node, choosing the branch from both the
 * array's runtime type and the boxed type of the value. Nine state bits, held in the host node's
 * field, record which array/value pairs have been seen, and execute tries only those. Any miss
 * invalidates compiled code and goes through executeAndSpecialize, which sets the matching bit and
 * performs the write. A value whose box type differs from the array's element type, such as an
 * Integer stored into a long[], matches no primitive branch.
 */
package com.oracle.truffle.host;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.InlineSupport;
import com.oracle.truffle.api.dsl.UnsupportedSpecializationException;
import com.oracle.truffle.api.nodes.DenyReplace;
import com.oracle.truffle.api.nodes.Node;

@GeneratedBy(HostObject.ArraySet.class)
@DenyReplace
final class HostObjectFactory$ArraySetNodeGen$Inlined extends HostObject.ArraySet {

    /**
     * Same bit layout as the read node: bit 0 for boolean through bit 7 for double, and bit 8 for
     * Object[].
     */
    private final InlineSupport.StateField state;

    HostObjectFactory$ArraySetNodeGen$Inlined(InlineSupport.InlineTarget target) {
        assert target.getTargetClass().isAssignableFrom(HostObject.ArraySet.class);
        this.state = target.getState(0, 9);
    }

    @Override
    protected void execute(Node node, java.lang.Object array, int index, Object value) {
        int state = this.state.get(node);
        if (state != 0) {
            // Both the array and the value must match, so a boolean[] paired with a non-Boolean
            // value falls through the remaining checks and ends in specialization.
            if ((state & 0b1) != 0 /* is-active doBoolean */ && array instanceof boolean[] booleanArray && value instanceof Boolean booleanValue) {
                doBoolean(booleanArray, index, booleanValue);
                return;
            }
            if ((state & 0b10) != 0 /* is-active doByte */ && array instanceof byte[] byteArray && value instanceof Byte byteValue) {
                doByte(byteArray, index, byteValue);
                return;
            }
            if ((state & 0b100) != 0 /* is-active doShort */ && array instanceof short[] shortArray && value instanceof Short shortValue) {
                doShort(shortArray, index, shortValue);
                return;
            }
            if ((state & 0b1000) != 0 /* is-active doChar */ && array instanceof char[] charArray && value instanceof Character charValue) {
                doChar(charArray, index, charValue);
                return;
            }
            if ((state & 0b10000) != 0 /* is-active doInt */ && array instanceof int[] intArray && value instanceof Integer intValue) {
                doInt(intArray, index, intValue);
                return;
            }
            if ((state & 0b100000) != 0 /* is-active doLong */ && array instanceof long[] longArray && value instanceof Long longValue) {
                doLong(longArray, index, longValue);
                return;
            }
            if ((state & 0b1000000) != 0 /* is-active doFloat */ && array instanceof float[] floatArray && value instanceof Float floatValue) {
                doFloat(floatArray, index, floatValue);
                return;
            }
            if ((state & 0b10000000) != 0 /* is-active doDouble */ && array instanceof double[] doubleArray && value instanceof Double doubleValue) {
                doDouble(doubleArray, index, doubleValue);
                return;
            }
            // The Object[] branch places no check on the value, so any value, including null,
            // reaches doObject.
            if ((state & 0b100000000) != 0 /* is-active doObject */ && array instanceof Object[] objectArray) {
                doObject(objectArray, index, value);
                return;
            }
        }
        // Leaving compiled code before the state changes ensures that the next compilation sees
        // the newly added bit.
        CompilerDirectives.transferToInterpreterAndInvalidate();
        executeAndSpecialize(node, array, index, value);
        return;
    }

    private void executeAndSpecialize(Node node, java.lang.Object array, int index, Object value) {
        // Example: an int[] with an Integer sets bit 4 (0b10000). A later call with the same int[]
        // and a Long matches no branch here and throws, leaving the state unchanged.
        int state = this.state.get(node);
        if (array instanceof boolean[] booleanArray && value instanceof Boolean booleanValue) {
            this.state.set(node, state | 0b1 /* add-active doBoolean */);
            doBoolean(booleanArray, index, booleanValue);
            return;
        }
        if (array instanceof byte[] byteArray && value instanceof Byte byteValue) {
            this.state.set(node, state | 0b10 /* add-active doByte */);
            doByte(byteArray, index, byteValue);
            return;
        }
        if (array instanceof short[] shortArray && value instanceof Short shortValue) {
            this.state.set(node, state | 0b100 /* add-active doShort */);
            doShort(shortArray, index, shortValue);
            return;
        }
        if (array instanceof char[] charArray && value instanceof Character charValue) {
            this.state.set(node, state | 0b1000 /* add-active doChar */);
            doChar(charArray, index, charValue);
            return;
        }
        if (array instanceof int[] intArray && value instanceof Integer intValue) {
            this.state.set(node, state | 0b10000 /* add-active doInt */);
            doInt(intArray, index, intValue);
            return;
        }
        if (array instanceof long[] longArray && value instanceof Long longValue) {
            this.state.set(node, state | 0b100000 /* add-active doLong */);
            doLong(longArray, index, longValue);
            return;
        }
        if (array instanceof float[] floatArray && value instanceof Float floatValue) {
            this.state.set(node, state | 0b1000000 /* add-active doFloat */);
            doFloat(floatArray, index, floatValue);
            return;
        }
        if (array instanceof double[] doubleArray && value instanceof Double doubleValue) {
            this.state.set(node, state | 0b10000000 /* add-active doDouble */);
            doDouble(doubleArray, index, doubleValue);
            return;
        }
        if (array instanceof Object[] objectArray) {
            this.state.set(node, state | 0b100000000 /* add-active doObject */);
            doObject(objectArray, index, value);
            return;
        }
        // Thrown when the array is null or not an array, and when a primitive array's value box
        // does not match; the node array holds one null per argument.
        throw new UnsupportedSpecializationException(this, new Node[] {null, null, null, null}, node, array, index, value);
    }

    @Override
    public boolean isAdoptable() {
        // Like the other inlined nodes, this one has no place of its own in the tree.
        return false;
    }

}

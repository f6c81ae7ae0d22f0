/*
 * Reads one element from a Java array of any primitive or reference element type, as an inlined
 * Truffle node whose only state is nine bits of a state field owned by the node it is inlined
 * into. The fast path in execute checks the bits for element types already seen and passes the
 * array to the matching do* method of HostObject.ArrayGet. On any miss it drops to the
 * interpreter, where executeAndSpecialize sets the bit for the array's type and performs the read.
 * Bits are only ever added, so once a node has seen both int[] and Object[], both checks stay on
 * its fast path.
 */
package com.oracle.truffle.host;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.InlineSupport;
import com.oracle.truffle.api.dsl.UnsupportedSpecializationException;
import com.oracle.truffle.api.nodes.DenyReplace;
import com.oracle.truffle.api.nodes.Node;

@GeneratedBy(HostObject.ArrayGet.class)
@DenyReplace
final class HostObjectFactory$ArrayGetNodeGen$Inlined extends HostObject.ArrayGet {

    /**
     * Bits 0-8 mark which element-type branches are active, in the order boolean, byte, short,
     * char, int, long, float, double, Object; the value is read and written through the host node
     * passed to execute, not held in this object.
     */
    private final InlineSupport.StateField state;

    HostObjectFactory$ArrayGetNodeGen$Inlined(InlineSupport.InlineTarget target) {
        assert target.getTargetClass().isAssignableFrom(HostObject.ArrayGet.class);
        // Claims the first nine bits of the host's state, matching the bits = 9 that the factory's
        // inline method requires.
        this.state = target.getState(0, 9);
    }

    @Override
    protected Object execute(Node node, java.lang.Object array, int index) {
        int state = this.state.get(node);
        // A zero state means this host node has not read anything yet, so all checks are skipped
        // and the first call goes straight to specialization.
        if (state != 0) {
            if ((state & 0b1) != 0 /* is-active doBoolean */ && array instanceof boolean[] booleanArray) {
                return doBoolean(booleanArray, index);
            }
            if ((state & 0b10) != 0 /* is-active doByte */ && array instanceof byte[] byteArray) {
                return doByte(byteArray, index);
            }
            if ((state & 0b100) != 0 /* is-active doShort */ && array instanceof short[] shortArray) {
                return doShort(shortArray, index);
            }
            if ((state & 0b1000) != 0 /* is-active doChar */ && array instanceof char[] charArray) {
                return doChar(charArray, index);
            }
            if ((state & 0b10000) != 0 /* is-active doInt */ && array instanceof int[] intArray) {
                return doInt(intArray, index);
            }
            if ((state & 0b100000) != 0 /* is-active doLong */ && array instanceof long[] longArray) {
                return doLong(longArray, index);
            }
            if ((state & 0b1000000) != 0 /* is-active doFloat */ && array instanceof float[] floatArray) {
                return doFloat(floatArray, index);
            }
            if ((state & 0b10000000) != 0 /* is-active doDouble */ && array instanceof double[] doubleArray) {
                return doDouble(doubleArray, index);
            }
            // Object[] matches any reference-type array such as String[], so it is tested after
            // every primitive type.
            if ((state & 0b100000000) != 0 /* is-active doObject */ && array instanceof Object[] objectArray) {
                return doObject(objectArray, index);
            }
        }
        // Invalidation is needed because a new bit is about to be set; compiled code built for the
        // old bits would otherwise never reach the new branch.
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return executeAndSpecialize(node, array, index);
    }

    private Object executeAndSpecialize(Node node, java.lang.Object array, int index) {
        // Example: with state 0b10000 (int seen), a double[] argument gives 0b10010000, so later
        // int and double reads both take the fast path.
        int state = this.state.get(node);
        if (array instanceof boolean[] booleanArray) {
            this.state.set(node, state | 0b1 /* add-active doBoolean */);
            return doBoolean(booleanArray, index);
        }
        if (array instanceof byte[] byteArray) {
            this.state.set(node, state | 0b10 /* add-active doByte */);
            return doByte(byteArray, index);
        }
        if (array instanceof short[] shortArray) {
            this.state.set(node, state | 0b100 /* add-active doShort */);
            return doShort(shortArray, index);
        }
        if (array instanceof char[] charArray) {
            this.state.set(node, state | 0b1000 /* add-active doChar */);
            return doChar(charArray, index);
        }
        if (array instanceof int[] intArray) {
            this.state.set(node, state | 0b10000 /* add-active doInt */);
            return doInt(intArray, index);
        }
        if (array instanceof long[] longArray) {
            this.state.set(node, state | 0b100000 /* add-active doLong */);
            return doLong(longArray, index);
        }
        if (array instanceof float[] floatArray) {
            this.state.set(node, state | 0b1000000 /* add-active doFloat */);
            return doFloat(floatArray, index);
        }
        if (array instanceof double[] doubleArray) {
            this.state.set(node, state | 0b10000000 /* add-active doDouble */);
            return doDouble(doubleArray, index);
        }
        if (array instanceof Object[] objectArray) {
            this.state.set(node, state | 0b100000000 /* add-active doObject */);
            return doObject(objectArray, index);
        }
        // Reached for null or any non-array argument; no bit is set, so the next such call lands
        // here again.
        throw new UnsupportedSpecializationException(this, new Node[] {null, null, null}, node, array, index);
    }

    @Override
    public boolean isAdoptable() {
        // An inlined node has no node of its own in the tree, so it must not be adopted as a
        // child.
        return false;
    }

}

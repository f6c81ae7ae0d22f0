/*
 * Dispatches a search for any of several int values to five routines chosen by the string's stride
 * and the number of values, remembering each routine used as one bit in the host node's state.
 * Strides 0 and 1 split by whether exactly one value or more is given, while stride 2 has a single
 * routine. execute tries every enabled routine in bit order and falls back to
 * executeAndSpecialize, which marks the first guard that holds and runs it.
 */
package com.oracle.truffle.api.strings;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.InlineSupport.InlineTarget;
import com.oracle.truffle.api.dsl.InlineSupport.StateField;
import com.oracle.truffle.api.dsl.UnsupportedSpecializationException;
import com.oracle.truffle.api.nodes.DenyReplace;
import com.oracle.truffle.api.nodes.Node;

@GeneratedBy(TStringOpsNodes.IndexOfAnyIntNode.class)
@DenyReplace
final class TStringOpsNodesFactory$IndexOfAnyIntNodeGen$Inlined extends TStringOpsNodes.IndexOfAnyIntNode {

    private final StateField state;

    TStringOpsNodesFactory$IndexOfAnyIntNodeGen$Inlined(InlineTarget target) {
        assert target.getTargetClass().isAssignableFrom(TStringOpsNodes.IndexOfAnyIntNode.class);
        // Claims 5 bits from bit 0, one per routine, matching the width the factory declares.
        this.state = target.getState(0, 5);
    }

    @Override
    int execute(Node node, AbstractTruffleString a, Object arrayA, int fromIndex, int maxIndex, int[] values) {
        int s = state.get(node);
        // A zero state skips every check and goes to specialization.
        if (s != 0) {
            if ((s & 0b1) != 0 && TStringGuards.isStride0(a) && (values.length == 1)) {
                return stride0(a, arrayA, fromIndex, maxIndex, values);
            }
            if ((s & 0b10) != 0 && TStringGuards.isStride0(a) && (values.length > 1)) {
                return stride0MultiValue(a, arrayA, fromIndex, maxIndex, values);
            }
            if ((s & 0b100) != 0 && TStringGuards.isStride1(a) && (values.length == 1)) {
                return stride1(a, arrayA, fromIndex, maxIndex, values);
            }
            if ((s & 0b1000) != 0 && TStringGuards.isStride1(a) && (values.length > 1)) {
                return stride1MultiValue(a, arrayA, fromIndex, maxIndex, values);
            }
            if ((s & 0b10000) != 0 && TStringGuards.isStride2(a)) {
                return stride2(a, arrayA, fromIndex, maxIndex, values);
            }
        }
        // A miss, including an enabled routine whose guard fails for these inputs, deoptimizes
        // before new bits are set.
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return executeAndSpecialize(node, a, arrayA, fromIndex, maxIndex, values);
    }

    private int executeAndSpecialize(Node node, AbstractTruffleString a, Object arrayA, int fromIndex, int maxIndex, int[] values) {
        int s = state.get(node);
        // Example: a stride-1 string with three values fails the first two guards, passes the
        // fourth and sets bit 0b1000.
        if (TStringGuards.isStride0(a) && (values.length == 1)) {
            s |= 0b1;
            state.set(node, s);
            return stride0(a, arrayA, fromIndex, maxIndex, values);
        }
        if (TStringGuards.isStride0(a) && (values.length > 1)) {
            s |= 0b10;
            state.set(node, s);
            return stride0MultiValue(a, arrayA, fromIndex, maxIndex, values);
        }
        if (TStringGuards.isStride1(a) && (values.length == 1)) {
            s |= 0b100;
            state.set(node, s);
            return stride1(a, arrayA, fromIndex, maxIndex, values);
        }
        if (TStringGuards.isStride1(a) && (values.length > 1)) {
            s |= 0b1000;
            state.set(node, s);
            return stride1MultiValue(a, arrayA, fromIndex, maxIndex, values);
        }
        // Stride 2 takes any value count, including zero.
        if (TStringGuards.isStride2(a)) {
            s |= 0b10000;
            state.set(node, s);
            return stride2(a, arrayA, fromIndex, maxIndex, values);
        }
        // Reached for a string of another stride, or a stride-0 or stride-1 string with no values.
        throw new UnsupportedSpecializationException(this, new Node[] {null, null, null, null, null, null}, node, a, arrayA, fromIndex, maxIndex, values);
    }

    @Override
    public boolean isAdoptable() {
        return false;
    }

}

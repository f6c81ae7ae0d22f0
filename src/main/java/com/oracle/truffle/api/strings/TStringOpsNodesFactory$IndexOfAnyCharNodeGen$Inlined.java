/*
 * Dispatches a search for any of several chars to one of three routines chosen by the string's
 * stride and the number of values, recording each routine used as one bit in the host node's
 * state. Bits only accumulate, so execute checks every enabled routine in a fixed order before
 * falling back to executeAndSpecialize, which sets the bit for the first guard that holds and runs
 * that routine.
 */
package com.oracle.truffle.api.strings;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.InlineSupport.InlineTarget;
import com.oracle.truffle.api.dsl.InlineSupport.StateField;
import com.oracle.truffle.api.dsl.UnsupportedSpecializationException;
import com.oracle.truffle.api.nodes.DenyReplace;
import com.oracle.truffle.api.nodes.Node;

@GeneratedBy(TStringOpsNodes.IndexOfAnyCharNode.class)
@DenyReplace
final class TStringOpsNodesFactory$IndexOfAnyCharNodeGen$Inlined extends TStringOpsNodes.IndexOfAnyCharNode {

    private final StateField state;

    TStringOpsNodesFactory$IndexOfAnyCharNodeGen$Inlined(InlineTarget target) {
        assert target.getTargetClass().isAssignableFrom(TStringOpsNodes.IndexOfAnyCharNode.class);
        // Claims 3 bits from bit 0, one per routine, matching the factory's declared width.
        this.state = target.getState(0, 3);
    }

    @Override
    int execute(Node node, AbstractTruffleString a, Object arrayA, int fromIndex, int maxIndex, char[] values) {
        int s = state.get(node);
        // Zero means no routine has run yet, so every guard is skipped.
        if (s != 0) {
            if ((s & 0b1) != 0 && TStringGuards.isStride0(a) && (values.length == 1)) {
                return stride0(a, arrayA, fromIndex, maxIndex, values);
            }
            if ((s & 0b10) != 0 && TStringGuards.isStride0(a) && (values.length > 1)) {
                return stride0MultiValue(a, arrayA, fromIndex, maxIndex, values);
            }
            if ((s & 0b100) != 0 && TStringGuards.isStride1(a)) {
                return stride1(a, arrayA, fromIndex, maxIndex, values);
            }
        }
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return executeAndSpecialize(node, a, arrayA, fromIndex, maxIndex, values);
    }

    private int executeAndSpecialize(Node node, AbstractTruffleString a, Object arrayA, int fromIndex, int maxIndex, char[] values) {
        int s = state.get(node);
        // Guards are tried in the same order as in execute, so the same inputs always pick the
        // same routine.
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
        // No length check here: any number of values, including none, goes to stride1 on a
        // stride-1 string.
        if (TStringGuards.isStride1(a)) {
            s |= 0b100;
            state.set(node, s);
            return stride1(a, arrayA, fromIndex, maxIndex, values);
        }
        // Reached for a string of another stride, or a stride-0 string with an empty values array,
        // since neither stride-0 guard accepts length 0.
        throw new UnsupportedSpecializationException(this, new Node[] {null, null, null, null, null, null}, node, a, arrayA, fromIndex, maxIndex, values);
    }

    @Override
    public boolean isAdoptable() {
        return false;
    }

}

/*
 * Runs the same guard chain as the inlined node on every call without recording anything, so
 * stride and value count are checked afresh each time; inputs that match no guard throw just as
 * they do in the inlined form.
 */
package com.oracle.truffle.api.strings;

import com.oracle.truffle.api.CompilerDirectives.TruffleBoundary;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.UnsupportedSpecializationException;
import com.oracle.truffle.api.nodes.DenyReplace;
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.api.nodes.NodeCost;

@GeneratedBy(TStringOpsNodes.IndexOfAnyCharNode.class)
@DenyReplace
final class TStringOpsNodesFactory$IndexOfAnyCharNodeGen$Uncached extends TStringOpsNodes.IndexOfAnyCharNode {

    /**
     * The boundary keeps this branch-heavy dispatch from being inlined into compiled callers.
     */
    @TruffleBoundary
    @Override
    int execute(Node node, AbstractTruffleString a, Object arrayA, int fromIndex, int maxIndex, char[] values) {
        if (TStringGuards.isStride0(a) && (values.length == 1)) {
            return stride0(a, arrayA, fromIndex, maxIndex, values);
        }
        if (TStringGuards.isStride0(a) && (values.length > 1)) {
            return stride0MultiValue(a, arrayA, fromIndex, maxIndex, values);
        }
        if (TStringGuards.isStride1(a)) {
            return stride1(a, arrayA, fromIndex, maxIndex, values);
        }
        throw new UnsupportedSpecializationException(this, new Node[] {null, null, null, null, null, null}, node, a, arrayA, fromIndex, maxIndex, values);
    }

    @Override
    public boolean isAdoptable() {
        return false;
    }

    @Override
    public NodeCost getCost() {
        return NodeCost.MEGAMORPHIC;
    }

}

/*
 * Runs the five-way dispatch on stride and value count directly on every call, keeping no state
 * and marking nothing, so the choice is made again each time. The order matches the inlined node,
 * and inputs no guard accepts throw the same UnsupportedSpecializationException.
 */
package com.oracle.truffle.api.strings;

import com.oracle.truffle.api.CompilerDirectives.TruffleBoundary;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.UnsupportedSpecializationException;
import com.oracle.truffle.api.nodes.DenyReplace;
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.api.nodes.NodeCost;

@GeneratedBy(TStringOpsNodes.IndexOfAnyIntNode.class)
@DenyReplace
final class TStringOpsNodesFactory$IndexOfAnyIntNodeGen$Uncached extends TStringOpsNodes.IndexOfAnyIntNode {

    /**
     * Kept behind a boundary so compiled callers call this dispatch rather than inlining it.
     */
    @TruffleBoundary
    @Override
    int execute(Node node, AbstractTruffleString a, Object arrayA, int fromIndex, int maxIndex, int[] values) {
        if (TStringGuards.isStride0(a) && (values.length == 1)) {
            return stride0(a, arrayA, fromIndex, maxIndex, values);
        }
        if (TStringGuards.isStride0(a) && (values.length > 1)) {
            return stride0MultiValue(a, arrayA, fromIndex, maxIndex, values);
        }
        if (TStringGuards.isStride1(a) && (values.length == 1)) {
            return stride1(a, arrayA, fromIndex, maxIndex, values);
        }
        if (TStringGuards.isStride1(a) && (values.length > 1)) {
            return stride1MultiValue(a, arrayA, fromIndex, maxIndex, values);
        }
        if (TStringGuards.isStride2(a)) {
            return stride2(a, arrayA, fromIndex, maxIndex, values);
        }
        // The array holds one null for each of the six reported values.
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

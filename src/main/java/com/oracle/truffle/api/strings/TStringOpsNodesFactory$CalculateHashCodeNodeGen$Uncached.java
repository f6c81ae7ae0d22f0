/*
 * Computes the hash with no cached state: each call reads the compaction level from the string's
 * stride and passes that same level as both level arguments, so nothing is remembered between
 * calls.
 */
package com.oracle.truffle.api.strings;

import com.oracle.truffle.api.CompilerDirectives.TruffleBoundary;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.nodes.DenyReplace;
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.api.nodes.NodeCost;

@GeneratedBy(TStringOpsNodes.CalculateHashCodeNode.class)
@DenyReplace
final class TStringOpsNodesFactory$CalculateHashCodeNodeGen$Uncached extends TStringOpsNodes.CalculateHashCodeNode {

    /**
     * The boundary keeps this stateless path from being inlined into compiled callers.
     */
    @TruffleBoundary
    @Override
    int execute(Node node, AbstractTruffleString a, Object arrayA) {
        return TStringOpsNodes.CalculateHashCodeNode.cached(node, a, arrayA, TruffleString.CompactionLevel.fromStride(a.stride()), TruffleString.CompactionLevel.fromStride(a.stride()));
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

/*
 * Uncached code-point-set search that calls indexOfUncached with shared uncached helpers,
 * including an iterator step node, so no set-specific search node is built and any set goes
 * through this one instance.
 */
package com.oracle.truffle.api.strings;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.nodes.DenyReplace;
import com.oracle.truffle.api.nodes.NodeCost;

@GeneratedBy(TruffleString.ByteIndexOfCodePointSetNode.class)
@DenyReplace
final class TruffleStringFactory$ByteIndexOfCodePointSetNodeGen$Uncached extends TruffleString.ByteIndexOfCodePointSetNode {

    /**
     * Kept behind a TruffleBoundary so compiled callers make an ordinary call into this generic
     * path rather than inlining it.
     */
    @CompilerDirectives.TruffleBoundary
    @Override
    public int execute(AbstractTruffleString a, int fromIndex, int maxIndex, TruffleString.CodePointSet set) {
        return indexOfUncached(a, fromIndex, maxIndex, set, TruffleStringFactory.ToIndexableNodeGen.getUncached(), TStringInternalNodesFactory.GetCodeRangeForIndexCalculationNodeGen.getUncached(), TruffleStringIteratorFactory.InternalNextNodeGen.getUncached());
    }

    @Override
    public NodeCost getCost() {
        return NodeCost.MEGAMORPHIC;
    }

    @Override
    public boolean isAdoptable() {
        return false;
    }
}

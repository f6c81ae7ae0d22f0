/*
 * Creates a backward code point iterator with uncached helper nodes on each call and keeps no
 * state. It refuses adoption and reports megamorphic cost, so one shared instance can serve any
 * caller.
 */
package com.oracle.truffle.api.strings;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.nodes.DenyReplace;
import com.oracle.truffle.api.nodes.NodeCost;

@GeneratedBy(TruffleString.CreateBackwardCodePointIteratorNode.class)
@DenyReplace
final class TruffleStringFactory$CreateBackwardCodePointIteratorNodeGen$Uncached extends TruffleString.CreateBackwardCodePointIteratorNode {

    /**
     * The boundary makes compiled callers call this method instead of inlining it.
     */
    @CompilerDirectives.TruffleBoundary
    @Override
    public TruffleStringIterator execute(AbstractTruffleString a, TruffleString.Encoding encoding, TruffleString.ErrorHandling errors) {
        return createIterator(a, encoding, errors, TruffleStringFactory.ToIndexableNodeGen.getUncached(), TStringInternalNodesFactory.GetCodeRangeForIndexCalculationNodeGen.getUncached());
    }

    /**
     * Because it cannot be adopted, the shared instance is never attached as a child of any tree.
     */
    @Override
    public boolean isAdoptable() {
        return false;
    }

    @Override
    public NodeCost getCost() {
        return NodeCost.MEGAMORPHIC;
    }

}

/*
 * Uncached byte-index-of-code-point search that hands each call to doIndexOf with the shared
 * uncached helper nodes (to-indexable conversion, code range lookup for index math, raw code point
 * search), so the object keeps no per-call state of its own.
 */
package com.oracle.truffle.api.strings;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.nodes.DenyReplace;
import com.oracle.truffle.api.nodes.NodeCost;

@GeneratedBy(TruffleString.ByteIndexOfCodePointNode.class)
@DenyReplace
final class TruffleStringFactory$ByteIndexOfCodePointNodeGen$Uncached extends TruffleString.ByteIndexOfCodePointNode {

    /**
     * TruffleBoundary keeps this generic path out of compiled callers, and the uncached helpers
     * are fetched on each call rather than held in fields.
     */
    @CompilerDirectives.TruffleBoundary
    @Override
    public int execute(AbstractTruffleString a, int c, int fromIndex, int maxIndex, TruffleString.Encoding expectedEncoding) {
        return doIndexOf(a, c, fromIndex, maxIndex, expectedEncoding, TruffleStringFactory.ToIndexableNodeGen.getUncached(), TStringInternalNodesFactory.GetCodeRangeForIndexCalculationNodeGen.getUncached(), TStringInternalNodesFactory.IndexOfCodePointRawNodeGen.getUncached());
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

/*
 * Uncached byte-index-of-string search. execute hands both strings to indexOfString with separate
 * uncached to-indexable and code range helpers for a and for b, plus the uncached raw substring
 * search. execute here is package-private, so only code in this package can call it.
 */
package com.oracle.truffle.api.strings;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.nodes.DenyReplace;
import com.oracle.truffle.api.nodes.NodeCost;

@GeneratedBy(TruffleString.ByteIndexOfStringNode.class)
@DenyReplace
final class TruffleStringFactory$ByteIndexOfStringNodeGen$Uncached extends TruffleString.ByteIndexOfStringNode {

    /**
     * TruffleBoundary keeps this generic path out of compiled callers, and the five helpers are
     * fetched on each call rather than stored.
     */
    @CompilerDirectives.TruffleBoundary
    @Override
    int execute(AbstractTruffleString a, AbstractTruffleString b, int fromIndex, int maxIndex, byte[] allowedEncodings, TruffleString.Encoding expectedEncoding) {
        return indexOfString(a, b, fromIndex, maxIndex, allowedEncodings, expectedEncoding, TruffleStringFactory.ToIndexableNodeGen.getUncached(), TruffleStringFactory.ToIndexableNodeGen.getUncached(), TStringInternalNodesFactory.GetCodeRangeForIndexCalculationNodeGen.getUncached(), TStringInternalNodesFactory.GetCodeRangeForIndexCalculationNodeGen.getUncached(), TStringInternalNodesFactory.IndexOfStringRawNodeGen.getUncached());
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

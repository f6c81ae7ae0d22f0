/*
 * Uncached form of last-index-of-code-point, kept out of node trees because isAdoptable returns
 * false. execute runs behind a TruffleBoundary and passes the inherited doIndexOf the uncached
 * helpers for indexable conversion, code point length, code range and the code point search.
 * Compared with the byte-index form above, it adds the code point length helper.
 */
package com.oracle.truffle.api.strings;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.nodes.DenyReplace;
import com.oracle.truffle.api.nodes.NodeCost;

@GeneratedBy(TruffleString.LastIndexOfCodePointNode.class)
@DenyReplace
final class TruffleStringFactory$LastIndexOfCodePointNodeGen$Uncached extends TruffleString.LastIndexOfCodePointNode {

    @Override
    @CompilerDirectives.TruffleBoundary
    public int execute(AbstractTruffleString a, int fromIndex, int toIndex, int codepoint, TruffleString.Encoding expectedEncoding) {
        return doIndexOf(a, fromIndex, toIndex, codepoint, expectedEncoding, TruffleStringFactory.ToIndexableNodeGen.getUncached(), TStringInternalNodes.GetCodePointLengthNode.getUncached(), TStringInternalNodesFactory.GetCodeRangeForIndexCalculationNodeGen.getUncached(),
                        TStringInternalNodesFactory.LastIndexOfCodePointNodeGen.getUncached());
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

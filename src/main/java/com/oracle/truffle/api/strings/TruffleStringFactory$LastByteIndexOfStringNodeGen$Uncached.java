/*
 * Uncached form of last-byte-index-of-string. execute runs behind a TruffleBoundary and passes
 * both strings, the range, tableA and the expected encoding to the inherited
 * lastByteIndexOfString. With them go uncached helpers: two indexable, two code range and one raw
 * string search. isAdoptable returns false, so this node stays out of any node tree.
 */
package com.oracle.truffle.api.strings;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.nodes.DenyReplace;
import com.oracle.truffle.api.nodes.NodeCost;

@GeneratedBy(TruffleString.LastByteIndexOfStringNode.class)
@DenyReplace
final class TruffleStringFactory$LastByteIndexOfStringNodeGen$Uncached extends TruffleString.LastByteIndexOfStringNode {

    @Override
    @CompilerDirectives.TruffleBoundary
    int execute(AbstractTruffleString a, AbstractTruffleString b, int fromIndex, int maxIndex, byte[] tableA, TruffleString.Encoding expectedEncoding) {
        return lastByteIndexOfString(a, b, fromIndex, maxIndex, tableA, expectedEncoding, TruffleStringFactory.ToIndexableNodeGen.getUncached(), TruffleStringFactory.ToIndexableNodeGen.getUncached(), TStringInternalNodesFactory.GetCodeRangeForIndexCalculationNodeGen.getUncached(), TStringInternalNodesFactory.GetCodeRangeForIndexCalculationNodeGen.getUncached(),
                        TStringInternalNodesFactory.LastIndexOfStringRawNodeGen.getUncached());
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

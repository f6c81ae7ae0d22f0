/*
 * Uncached form of last-index-of-string, kept out of any node tree because isAdoptable returns
 * false. execute runs behind a TruffleBoundary and passes both strings, fromIndex, maxIndex and
 * the expected encoding to the inherited lastIndexOfString. With them go uncached helpers in pairs
 * (two indexable, two code point length and two code range helpers), then one string search
 * helper. getCost reports MEGAMORPHIC for this generic path.
 */
package com.oracle.truffle.api.strings;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.nodes.DenyReplace;
import com.oracle.truffle.api.nodes.NodeCost;

@GeneratedBy(TruffleString.LastIndexOfStringNode.class)
@DenyReplace
final class TruffleStringFactory$LastIndexOfStringNodeGen$Uncached extends TruffleString.LastIndexOfStringNode {

    @Override
    @CompilerDirectives.TruffleBoundary
    public int execute(AbstractTruffleString a, AbstractTruffleString b, int fromIndex, int maxIndex, TruffleString.Encoding expectedEncoding) {
        return lastIndexOfString(a, b, fromIndex, maxIndex, expectedEncoding, TruffleStringFactory.ToIndexableNodeGen.getUncached(), TruffleStringFactory.ToIndexableNodeGen.getUncached(), TStringInternalNodes.GetCodePointLengthNode.getUncached(),
                        TStringInternalNodes.GetCodePointLengthNode.getUncached(), TStringInternalNodesFactory.GetCodeRangeForIndexCalculationNodeGen.getUncached(), TStringInternalNodesFactory.GetCodeRangeForIndexCalculationNodeGen.getUncached(), TStringInternalNodesFactory.LastIndexOfStringNodeGen.getUncached());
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

/*
 * Uncached form of the code point byte length query. execute runs behind a compilation boundary
 * and fetches the uncached form of each of its three helpers on every call, so the node keeps no
 * state of its own. It refuses both replacement and adoption, so one instance can be shared and
 * called outside any node tree.
 */
package com.oracle.truffle.api.strings;

import com.oracle.truffle.api.CompilerDirectives.TruffleBoundary;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.nodes.DenyReplace;
import com.oracle.truffle.api.nodes.NodeCost;

@GeneratedBy(TruffleString.ByteLengthOfCodePointNode.class)
@DenyReplace
final class TruffleStringFactory$ByteLengthOfCodePointNodeGen$Uncached extends TruffleString.ByteLengthOfCodePointNode {

    @TruffleBoundary
    @Override
    public int execute(AbstractTruffleString string, int byteOffset, TruffleString.Encoding encoding, TruffleString.ErrorHandling errorHandling) {
        return translate(string, byteOffset, encoding, errorHandling, TruffleStringFactory.ToIndexableNodeGen.getUncached(), TStringInternalNodesFactory.GetCodeRangeForIndexCalculationNodeGen.getUncached(), TStringInternalNodesFactory.ByteLengthOfCodePointNodeGen.getUncached());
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

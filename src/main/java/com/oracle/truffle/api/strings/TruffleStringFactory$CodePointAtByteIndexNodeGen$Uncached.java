/*
 * Uncached form of reading a code point at a byte index. execute runs behind a compilation
 * boundary and fetches the uncached form of each of its three helpers on every call, so the node
 * keeps no state. It refuses both replacement and adoption, so one instance can be shared and
 * called outside any node tree.
 */
package com.oracle.truffle.api.strings;

import com.oracle.truffle.api.CompilerDirectives.TruffleBoundary;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.nodes.DenyReplace;
import com.oracle.truffle.api.nodes.NodeCost;

@GeneratedBy(TruffleString.CodePointAtByteIndexNode.class)
@DenyReplace
final class TruffleStringFactory$CodePointAtByteIndexNodeGen$Uncached extends TruffleString.CodePointAtByteIndexNode {

    @TruffleBoundary
    @Override
    public int execute(AbstractTruffleString string, int byteIndex, TruffleString.Encoding expectedEncoding, TruffleString.ErrorHandling errorHandling) {
        return readCodePoint(string, byteIndex, expectedEncoding, errorHandling, TruffleStringFactory.ToIndexableNodeGen.getUncached(), TStringInternalNodesFactory.GetCodeRangeForIndexCalculationNodeGen.getUncached(), TStringInternalNodesFactory.CodePointAtRawNodeGen.getUncached());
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

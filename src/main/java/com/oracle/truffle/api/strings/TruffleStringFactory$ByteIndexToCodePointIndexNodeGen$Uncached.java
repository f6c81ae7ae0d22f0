/*
 * Uncached form of the byte-to-code-point index conversion. execute runs behind a compilation
 * boundary and fetches the uncached form of each of its three helpers on every call, so the node
 * keeps no state of its own. It refuses both replacement and adoption, so one instance can be
 * shared and called outside any node tree.
 */
package com.oracle.truffle.api.strings;

import com.oracle.truffle.api.CompilerDirectives.TruffleBoundary;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.nodes.DenyReplace;
import com.oracle.truffle.api.nodes.NodeCost;

@GeneratedBy(TruffleString.ByteIndexToCodePointIndexNode.class)
@DenyReplace
final class TruffleStringFactory$ByteIndexToCodePointIndexNodeGen$Uncached extends TruffleString.ByteIndexToCodePointIndexNode {

    @TruffleBoundary
    @Override
    public int execute(AbstractTruffleString string, int fromByteIndex, int toByteIndex, TruffleString.Encoding expectedEncoding) {
        return translate(string, fromByteIndex, toByteIndex, expectedEncoding, TruffleStringFactory.ToIndexableNodeGen.getUncached(), TStringInternalNodesFactory.GetCodeRangeForIndexCalculationNodeGen.getUncached(), TStringInternalNodesFactory.RawIndexToCodePointIndexNodeGen.getUncached());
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

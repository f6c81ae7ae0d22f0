/*
 * Uncached form of the UTF-16 search for any of several chars. execute runs behind a compilation
 * boundary and passes the uncached form of each helper on every call, so no state is kept. It
 * refuses both replacement and adoption, so one shared instance works outside any node tree.
 */
package com.oracle.truffle.api.strings;

import com.oracle.truffle.api.CompilerDirectives.TruffleBoundary;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.nodes.DenyReplace;
import com.oracle.truffle.api.nodes.NodeCost;

@GeneratedBy(TruffleString.CharIndexOfAnyCharUTF16Node.class)
@DenyReplace
final class TruffleStringFactory$CharIndexOfAnyCharUTF16NodeGen$Uncached extends TruffleString.CharIndexOfAnyCharUTF16Node {

    @TruffleBoundary
    @Override
    public int execute(AbstractTruffleString string, int fromIndex, int maxIndex, char[] values) {
        return indexOfRaw(string, fromIndex, maxIndex, values, TruffleStringFactory.ToIndexableNodeGen.getUncached(), TStringInternalNodesFactory.GetCodeRangeForIndexCalculationNodeGen.getUncached(), TStringOpsNodesFactory.IndexOfAnyCharNodeGen.getUncached());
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

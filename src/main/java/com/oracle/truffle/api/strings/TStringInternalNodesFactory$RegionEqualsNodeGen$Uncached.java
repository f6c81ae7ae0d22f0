/*
 * Dispatches a RegionEqualsNode query with no cached state and returns the boolean from either
 * direct or decode, choosing between them afresh on each call.
 */
package com.oracle.truffle.api.strings;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.UnsupportedSpecializationException;
import com.oracle.truffle.api.nodes.DenyReplace;
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.api.nodes.NodeCost;

@GeneratedBy(TStringInternalNodes.RegionEqualsNode.class)
@DenyReplace
final  class TStringInternalNodesFactory$RegionEqualsNodeGen$Uncached extends TStringInternalNodes.RegionEqualsNode {
    TStringInternalNodesFactory$RegionEqualsNodeGen$Uncached() {
    }

    /**
     * The two guards are exact opposites. direct handles calls where isFixedWidth(codeRangeA,
     * codeRangeB) is true, and decode handles every other call.
     */
    @Override
    @CompilerDirectives.TruffleBoundary
    boolean execute(Node thisNode_, AbstractTruffleString a, Object arrayA, int codeRangeA, int offsetA, AbstractTruffleString b, Object arrayB, int codeRangeB, int offsetB, int length, TruffleString.Encoding encoding) {
        if (TStringGuards.isFixedWidth(codeRangeA, codeRangeB)) {
            return direct(a, arrayA, codeRangeA, offsetA, b, arrayB, codeRangeB, offsetB, length, encoding);
        }
        if (!(TStringGuards.isFixedWidth(codeRangeA, codeRangeB))) {
            // decode receives uncached InternalNextNode instances for the a and b sides in place
            // of the inlined iterator nodes.
            return TStringInternalNodes.RegionEqualsNode.decode(thisNode_, a, arrayA, codeRangeA, offsetA, b, arrayB, codeRangeB, offsetB, length, encoding, TruffleStringIteratorFactory.InternalNextNodeGen.getUncached(), TruffleStringIteratorFactory.InternalNextNodeGen.getUncached());
        }
        throw new UnsupportedSpecializationException(this, new Node[] { null, null, null, null, null, null, null, null, null, null, null }, thisNode_, a, arrayA, codeRangeA, offsetA, b, arrayB, codeRangeB, offsetB, length, encoding);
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

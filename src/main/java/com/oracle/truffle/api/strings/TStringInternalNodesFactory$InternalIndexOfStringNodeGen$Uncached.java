/*
 * Runs index-of-string search without cached state: each call tests isFixedWidth on both offsets,
 * then calls direct with an uncached raw search node, or decode with two uncached decoders.
 */
package com.oracle.truffle.api.strings;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.UnsupportedSpecializationException;
import com.oracle.truffle.api.nodes.DenyReplace;
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.api.nodes.NodeCost;

@GeneratedBy(TStringInternalNodes.InternalIndexOfStringNode.class)
@DenyReplace
final class TStringInternalNodesFactory$InternalIndexOfStringNodeGen$Uncached extends TStringInternalNodes.InternalIndexOfStringNode {

    TStringInternalNodesFactory$InternalIndexOfStringNodeGen$Uncached() {
    }

    @Override
    @CompilerDirectives.TruffleBoundary
    int execute(Node $node, AbstractTruffleString a, Object arrayA, int offsetA, AbstractTruffleString b, Object arrayB, int offsetB, int fromIndex, int maxIndex, TruffleString.Encoding encoding) {
        // Uses the same guard order as the inlined form, so both forms choose the same path for
        // the same offsets.
        if (TStringGuards.isFixedWidth(offsetA, offsetB /* is-direct-start */)) {
            return TStringInternalNodes.InternalIndexOfStringNode.direct($node, a, arrayA, offsetA, b, arrayB, offsetB, fromIndex, maxIndex, encoding, TStringOpsNodesFactory.RawIndexOfStringNodeGen.getUncached());
        } else if (!TStringGuards.isFixedWidth(offsetA, offsetB /* is-decode-start */)) {
            // decode takes a separate next node for each string, so the uncached decoder is
            // supplied twice.
            return TStringInternalNodes.InternalIndexOfStringNode.decode($node, a, arrayA, offsetA, b, arrayB, offsetB, fromIndex, maxIndex, encoding, TruffleStringIteratorFactory.InternalNextNodeGen.getUncached(), TruffleStringIteratorFactory.InternalNextNodeGen.getUncached());
        } else {
            // Reached only if both guards fail; the ten nulls pair with the ten reported values.
            throw new UnsupportedSpecializationException(this, new Node[] { null, null, null, null, null, null, null, null, null, null }, $node, a, arrayA, offsetA, b, arrayB, offsetB, fromIndex, maxIndex, encoding);
        }
    }

    @Override
    public NodeCost getCost() {
        // Reports MEGAMORPHIC because one shared instance covers every case.
        return NodeCost.MEGAMORPHIC;
    }

    @Override
    public boolean isAdoptable() {
        // Returns false so the shared instance is never placed under a parent node.
        return false;
    }

}

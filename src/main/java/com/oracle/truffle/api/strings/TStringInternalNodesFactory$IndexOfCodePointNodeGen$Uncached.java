/*
 * Stateless form of the code point search. Each call tests the stride and runs doFixedWidth with
 * the uncached raw index-of node or decode with the uncached iterator step. It records no state,
 * so every call makes the same choice afresh.
 */
package com.oracle.truffle.api.strings;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.UnsupportedSpecializationException;
import com.oracle.truffle.api.nodes.DenyReplace;
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.api.nodes.NodeCost;

@GeneratedBy(TStringInternalNodes.IndexOfCodePointNode.class)
@DenyReplace
final class TStringInternalNodesFactory$IndexOfCodePointNodeGen$Uncached extends TStringInternalNodes.IndexOfCodePointNode {

    /**
     * A boundary, so compiled callers do not inline this branching general path.
     */
    @CompilerDirectives.TruffleBoundary
    @Override
    int execute(Node node, AbstractTruffleString string, Object arrayA, int stride, TruffleString.Encoding encoding, int fromIndex, int toIndex, int searchChar) {
        // Fixed-width strides use the raw search helper directly.
        if (TStringGuards.isFixedWidth(stride)) {
            return TStringInternalNodes.IndexOfCodePointNode.doFixedWidth(node, string, arrayA, stride, encoding, fromIndex, toIndex, searchChar, TStringOpsNodesFactory.RawIndexOfCodePointNodeGen.getUncached());
        } else if (!TStringGuards.isFixedWidth(stride)) {
            // Other strides go through the decoding iterator, one code point at a time.
            return TStringInternalNodes.IndexOfCodePointNode.decode(node, string, arrayA, stride, encoding, fromIndex, toIndex, searchChar, TruffleStringIteratorFactory.InternalNextNodeGen.getUncached());
        } else {
            // Raised with the eight argument values and matching null node entries when neither
            // guard matches.
            throw new UnsupportedSpecializationException(this, new Node[]{null, null, null, null, null, null, null, null}, node, string, arrayA, stride, encoding, fromIndex, toIndex, searchChar);
        }
    }

    @Override
    public NodeCost getCost() {
        // Megamorphic because both paths stay available on every call without any profiling.
        return NodeCost.MEGAMORPHIC;
    }

    @Override
    public boolean isAdoptable() {
        return false;
    }
}

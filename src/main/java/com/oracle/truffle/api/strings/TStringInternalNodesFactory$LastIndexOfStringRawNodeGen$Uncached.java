/*
 * Chooses between the same two last-index-of specializations as the inlined node but stores no
 * state: every call tests both guards again and passes uncached helper nodes, so one instance can
 * serve any caller.
 */
package com.oracle.truffle.api.strings;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.UnsupportedSpecializationException;
import com.oracle.truffle.api.nodes.DenyReplace;
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.api.nodes.NodeCost;

@GeneratedBy(TStringInternalNodes.LastIndexOfStringRawNode.class)
@DenyReplace
final class TStringInternalNodesFactory$LastIndexOfStringRawNodeGen$Uncached extends TStringInternalNodes.LastIndexOfStringRawNode {

    @Override
    @CompilerDirectives.TruffleBoundary
    int execute(Node node, AbstractTruffleString a, Object arrayA, int codeRangeA, AbstractTruffleString b, Object arrayB, int codeRangeB, int fromIndex, int toIndex, byte[] regionTable,
                    TruffleString.Encoding expectedEncoding) {
        // The guard order matches the inlined node: a supported encoding or a fixed-width code
        // range selects lios8SameEncoding before the unsupported path is considered.
        if ((TStringGuards.isSupportedEncoding(expectedEncoding) || TStringGuards.isFixedWidth(codeRangeA))) {
            return TStringInternalNodes.LastIndexOfStringRawNode.lios8SameEncoding(node, a, arrayA, codeRangeA, b, arrayB, codeRangeB, fromIndex, toIndex, regionTable, expectedEncoding,
                            TStringOpsNodesFactory.RawLastIndexOfStringNodeGen.getUncached());
        } else if (TStringGuards.isUnsupportedEncoding(expectedEncoding) && !TStringGuards.isFixedWidth(codeRangeA)) {
            // Both previous-iterator parameters receive the object returned by the same uncached
            // getter.
            return TStringInternalNodes.LastIndexOfStringRawNode.unsupported(node, a, arrayA, codeRangeA, b, arrayB, codeRangeB, fromIndex, toIndex, regionTable, expectedEncoding,
                            TruffleStringIteratorFactory.InternalNextNodeGen.getUncached(),
                            TruffleStringIteratorFactory.InternalPreviousNodeGen.getUncached(),
                            TruffleStringIteratorFactory.InternalPreviousNodeGen.getUncached());
        }
        // Thrown when neither guard holds; the eleven nulls line up with the eleven execute
        // arguments, none of them backed by a child node.
        throw new UnsupportedSpecializationException(this, new Node[]{null, null, null, null, null, null, null, null, null, null, null}, node, a, arrayA, codeRangeA, b, arrayB, codeRangeB, fromIndex, toIndex,
                        regionTable, expectedEncoding);
    }

    /**
     * Reports megamorphic cost, since this one instance covers every argument shape without
     * specializing.
     */
    @Override
    public NodeCost getCost() {
        return NodeCost.MEGAMORPHIC;
    }

    @Override
    public boolean isAdoptable() {
        return false;
    }
}

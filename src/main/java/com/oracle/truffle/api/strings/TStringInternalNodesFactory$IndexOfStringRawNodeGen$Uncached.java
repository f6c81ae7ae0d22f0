/*
 * Runs the raw string search with no recorded state: each call checks the guards again and passes
 * shared uncached helper nodes into the static search methods of IndexOfStringRawNode.
 */
package com.oracle.truffle.api.strings;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.UnsupportedSpecializationException;
import com.oracle.truffle.api.nodes.DenyReplace;
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.api.nodes.NodeCost;

/**
 * One instance serves every caller, so it keeps no fields and carries no specialization flags.
 */
@GeneratedBy(TStringInternalNodes.IndexOfStringRawNode.class)
@DenyReplace
final class TStringInternalNodesFactory$IndexOfStringRawNodeGen$Uncached extends TStringInternalNodes.IndexOfStringRawNode {

    TStringInternalNodesFactory$IndexOfStringRawNodeGen$Uncached() {
    }

    @Override
    @CompilerDirectives.TruffleBoundary
    int execute(Node $node, AbstractTruffleString a, Object arrayA, int offsetA, AbstractTruffleString b, Object arrayB, int offsetB, int fromIndex, int maxIndex, byte[] tables, TruffleString.Encoding encoding) {
        // The supported path is taken when isSupportedEncoding(encoding) holds or when
        // isFixedWidth(offsetA) holds; the inner checks run only when both fail.
        if ( !(TStringGuards.isSupportedEncoding(encoding)) && !(TStringGuards.isFixedWidth(offsetA))) {
            if ( (TStringGuards.isUnsupportedEncoding(encoding)) && !(TStringGuards.isFixedWidth(offsetA))) {
                // The same uncached decoder is passed twice, once for each string's next-node
                // argument.
                return TStringInternalNodes.IndexOfStringRawNode.unsupported($node, a, arrayA, offsetA, b, arrayB, offsetB, fromIndex, maxIndex, tables, encoding, TruffleStringIteratorFactory.InternalNextNodeGen.getUncached(), TruffleStringIteratorFactory.InternalNextNodeGen.getUncached());
            }
            // Neither path applies, so every argument is reported: the array holds eleven nulls,
            // one for each reported value, $node included.
            throw new UnsupportedSpecializationException(this, new Node[] { null, null, null, null, null, null, null, null, null, null, null }, $node, a, arrayA, offsetA, b, arrayB, offsetB, fromIndex, maxIndex, tables, encoding);
        }
        return TStringInternalNodes.IndexOfStringRawNode.supported($node, a, arrayA, offsetA, b, arrayB, offsetB, fromIndex, maxIndex, tables, encoding, TStringOpsNodesFactory.RawIndexOfStringNodeGen.getUncached());
    }

    @Override
    public NodeCost getCost() {
        // Reports MEGAMORPHIC because the single shared instance handles every case on each call.
        return NodeCost.MEGAMORPHIC;
    }

    @Override
    public boolean isAdoptable() {
        // Returns false so the shared instance is never adopted into a node tree.
        return false;
    }

}

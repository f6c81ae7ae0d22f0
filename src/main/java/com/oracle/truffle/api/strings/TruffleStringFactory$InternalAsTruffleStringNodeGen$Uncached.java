/*
 * Uncached form of the same conversion. Each call tests the string type directly, with no state
 * bits and no invalidation, and a MutableTruffleString uses the uncached buffer conversion node.
 * The TruffleBoundary keeps this path out of compiled callers, and other inputs raise the same
 * exception as in the inlined form.
 */
package com.oracle.truffle.api.strings;

import com.oracle.truffle.api.CompilerDirectives.TruffleBoundary;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.UnsupportedSpecializationException;
import com.oracle.truffle.api.nodes.DenyReplace;
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.api.nodes.NodeCost;

@GeneratedBy(TruffleString.InternalAsTruffleStringNode.class)
@DenyReplace
final class TruffleStringFactory$InternalAsTruffleStringNodeGen$Uncached extends TruffleString.InternalAsTruffleStringNode {

    /**
     * inliningTarget is only forwarded to fromMutableString; this node reads no state from it.
     */
    @Override
    @TruffleBoundary
    TruffleString execute(Node inliningTarget, AbstractTruffleString string, TruffleString.Encoding expectedEncoding) {
        if (string instanceof TruffleString) {
            TruffleString immutableString = (TruffleString) string;
            return TruffleString.InternalAsTruffleStringNode.immutable(immutableString, expectedEncoding);
        }
        if (string instanceof MutableTruffleString) {
            MutableTruffleString mutableString = (MutableTruffleString) string;
            // The uncached buffer conversion node stands in for the inlined child used by the
            // cached form.
            return TruffleString.InternalAsTruffleStringNode.fromMutableString(inliningTarget, mutableString, expectedEncoding, TStringInternalNodes.FromBufferWithStringCompactionKnownAttributesNode.getUncached());
        }
        // Null or any other string subtype ends here, just as in the inlined form.
        throw new UnsupportedSpecializationException(this, new Node[] {null, null, null}, inliningTarget, string, expectedEncoding);
    }

    /**
     * Megamorphic, since one instance handles every string kind without specializing.
     */
    @Override
    public NodeCost getCost() {
        return NodeCost.MEGAMORPHIC;
    }

    /**
     * A shared singleton, so it must never be given a parent.
     */
    @Override
    public boolean isAdoptable() {
        return false;
    }
}

/*
 * Takes a substring with no recorded state. Each call tests the four cases in the same order as
 * the inlined node: zero length, whole string, copied range, lazy view. It runs the first case
 * whose guard holds. The shared uncached attributes node and profiles are passed where the inlined
 * node passes its state-backed ones.
 */
package com.oracle.truffle.api.strings;

import com.oracle.truffle.api.CompilerDirectives.TruffleBoundary;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.UnsupportedSpecializationException;
import com.oracle.truffle.api.nodes.DenyReplace;
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.api.nodes.NodeCost;
import com.oracle.truffle.api.profiles.InlinedConditionProfile;
import com.oracle.truffle.api.strings.TruffleString.Encoding;

@GeneratedBy(TStringInternalNodes.SubstringNode.class)
@DenyReplace
@SuppressWarnings("unused")
final class TStringInternalNodesFactory$SubstringNodeGen$Uncached extends TStringInternalNodes.SubstringNode {

    /**
     * Marked as a boundary so compiled code calls this method instead of inlining its whole guard
     * chain.
     */
    @Override
    @TruffleBoundary
    TruffleString execute(Node $node, AbstractTruffleString a, Object arrayA, int offsetA, Encoding encoding, int fromIndex, int length
                    , boolean lazy) {
        if (length == 0) {
            return lengthZero(a, arrayA, offsetA, encoding, fromIndex, length, lazy);
        }
        if (a instanceof TruffleString) {
            TruffleString aTS = (TruffleString) a;
            if ((fromIndex == 0) && (length == TStringGuards.length(aTS))) {
                return sameStr(aTS, arrayA, offsetA, encoding, fromIndex, length, lazy);
            }
        }
        if ((length > 0) && (length != TStringGuards.length(a) || a.isMutable()) && (!lazy)) {
            // Both condition profiles here are the shared uncached instance, which records no
            // counts.
            return materializeSubstring($node, a, arrayA, offsetA, encoding, fromIndex, length, lazy, TStringInternalNodesFactory.CalcStringAttributesNodeGen.getUncached(), InlinedConditionProfile.getUncached(), InlinedConditionProfile.getUncached());
        }
        if (a instanceof TruffleString) {
            TruffleString aTS = (TruffleString) a;
            if ((length > 0) && (length != TStringGuards.length(aTS)) && (lazy)) {
                return createLazySubstring($node, aTS, arrayA, offsetA, encoding, fromIndex, length, lazy, TStringInternalNodesFactory.CalcStringAttributesNodeGen.getUncached(), InlinedConditionProfile.getUncached(),
                                InlinedConditionProfile.getUncached());
            }
        }
        // Thrown when no guard holds, as for a lazy request on a source that is not a
        // TruffleString.
        throw new UnsupportedSpecializationException(this, new Node[] {null, null, null, null, null, null, null, null}, $node, a, arrayA, offsetA, encoding, fromIndex, length, lazy);
    }

    @Override
    public boolean isAdoptable() {
        return false;
    }

    /**
     * Reported as megamorphic because every case is checked on every call, with no profiling to
     * narrow it.
     */
    @Override
    public NodeCost getCost() {
        return NodeCost.MEGAMORPHIC;
    }
}

/*
 * Runs ReadByteNode without cached state. Each call re-tests the encoding in the order UTF-16,
 * UTF-32, neither, and calls the first specialization whose guard matches.
 */
package com.oracle.truffle.api.strings;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.UnsupportedSpecializationException;
import com.oracle.truffle.api.nodes.DenyReplace;
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.api.nodes.NodeCost;
import com.oracle.truffle.api.profiles.InlinedConditionProfile;

@GeneratedBy(TStringInternalNodes.ReadByteNode.class)
@DenyReplace
final  class TStringInternalNodesFactory$ReadByteNodeGen$Uncached extends TStringInternalNodes.ReadByteNode {
    TStringInternalNodesFactory$ReadByteNodeGen$Uncached() {
    }

    /**
     * The TruffleBoundary keeps this dispatch out of compiled code. The uncached profiles record
     * nothing, so doUTF16 and doUTF32 get no branch feedback here.
     */
    @Override
    @CompilerDirectives.TruffleBoundary
    int execute(Node thisNode_, AbstractTruffleString a, Object arrayA, int i, TruffleString.Encoding enc) {
        if (TStringGuards.isUTF16(enc)) {
            return TStringInternalNodes.ReadByteNode.doUTF16(thisNode_, a, arrayA, i, enc, InlinedConditionProfile.getUncached());
        }
        if (TStringGuards.isUTF32(enc)) {
            return TStringInternalNodes.ReadByteNode.doUTF32(thisNode_, a, arrayA, i, enc, InlinedConditionProfile.getUncached(), InlinedConditionProfile.getUncached());
        }
        if (!(TStringGuards.isUTF16Or32(enc))) {
            return TStringInternalNodes.ReadByteNode.doRest(a, arrayA, i, enc);
        }
        // Reached only if enc fails all three guards.
        throw new UnsupportedSpecializationException(this, new Node[] { null, null, null, null, null }, thisNode_, a, arrayA, i, enc);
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

/*
 * Uncached form of the copy. execute calls doCopy with the uncached ToIndexableNode and five
 * uncached condition profiles, so no call leaves any state behind. The TruffleBoundary keeps this
 * path out of compiled callers.
 */
package com.oracle.truffle.api.strings;

import com.oracle.truffle.api.CompilerDirectives.TruffleBoundary;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.nodes.DenyReplace;
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.api.nodes.NodeCost;
import com.oracle.truffle.api.profiles.InlinedConditionProfile;

@GeneratedBy(TruffleString.InternalCopyToByteArrayNode.class)
@DenyReplace
final class TruffleStringFactory$InternalCopyToByteArrayNodeGen$Uncached extends TruffleString.InternalCopyToByteArrayNode {

    /**
     * The other arguments are forwarded unchanged, exactly as the inlined form passes them.
     */
    @Override
    @TruffleBoundary
    void execute(Node inliningTarget, AbstractTruffleString string, int fromIndex, byte[] buffer, int byteArrayOffset, int length, TruffleString.Encoding encoding) {
        // Uncached profiles record nothing. The five profiles are passed in the same order as
        // utf16, utf16S0, utf32, utf32S0 and utf32S1 in the inlined form.
        doCopy(inliningTarget, string, fromIndex, buffer, byteArrayOffset, length, encoding, TruffleStringFactory.ToIndexableNodeGen.getUncached(), InlinedConditionProfile.getUncached(), InlinedConditionProfile.getUncached(), InlinedConditionProfile.getUncached(),
                        InlinedConditionProfile.getUncached(), InlinedConditionProfile.getUncached());
    }

    /**
     * Megamorphic, as one instance serves every input without specializing.
     */
    @Override
    public NodeCost getCost() {
        return NodeCost.MEGAMORPHIC;
    }

    /**
     * Shared singleton, so it must never be adopted into a tree.
     */
    @Override
    public boolean isAdoptable() {
        return false;
    }
}

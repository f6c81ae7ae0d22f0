/*
 * Shared, unprofiled variant of the int-array UTF-32 conversion: execute passes uncached profiles
 * to the inherited doNonEmpty, and because the node can be neither adopted nor replaced, one
 * instance can serve every caller without a node tree.
 */
package com.oracle.truffle.api.strings;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.nodes.DenyReplace;
import com.oracle.truffle.api.nodes.NodeCost;
import com.oracle.truffle.api.profiles.InlinedBranchProfile;
import com.oracle.truffle.api.profiles.InlinedConditionProfile;

@GeneratedBy(TruffleString.FromIntArrayUTF32Node.class)
@DenyReplace
final class TruffleStringFactory$FromIntArrayUTF32NodeGen$Uncached extends TruffleString.FromIntArrayUTF32Node {

    TruffleStringFactory$FromIntArrayUTF32NodeGen$Uncached() {
    }

    @Override
    @CompilerDirectives.TruffleBoundary
    public TruffleString execute(int[] codePoints, int fromIndex, int length) {
        return doNonEmpty(codePoints, fromIndex, length, InlinedConditionProfile.getUncached(), InlinedConditionProfile.getUncached(), InlinedBranchProfile.getUncached());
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

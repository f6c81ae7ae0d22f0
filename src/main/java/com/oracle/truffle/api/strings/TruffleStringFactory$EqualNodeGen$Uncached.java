/*
 * Compares two strings for equality without cached state. Pairs that `TStringGuards.identical`
 * accepts go to `sameObject`; all other pairs go to `check` with shared uncached helpers and
 * profiles.
 */
package com.oracle.truffle.api.strings;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.UnsupportedSpecializationException;
import com.oracle.truffle.api.nodes.DenyReplace;
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.api.nodes.NodeCost;
import com.oracle.truffle.api.profiles.InlinedBranchProfile;
import com.oracle.truffle.api.profiles.InlinedConditionProfile;

@GeneratedBy(TruffleString.EqualNode.class)
@DenyReplace
final class TruffleStringFactory$EqualNodeGen$Uncached extends TruffleString.EqualNode {

    @CompilerDirectives.TruffleBoundary
    @Override
    public boolean execute(AbstractTruffleString a, AbstractTruffleString b, TruffleString.Encoding expectedEncoding) {
        // Identical arguments take the `sameObject` route instead of the full `check`.
        if (TStringGuards.identical(a, b)) {
            return TruffleString.EqualNode.sameObject(a, b, expectedEncoding);
        } else if (!TStringGuards.identical(a, b)) {
            // The second guard is the negation of the first, so the `check` branch handles every
            // pair the first guard rejects.
            return check(a, b, expectedEncoding, TruffleStringFactory.ToIndexableNodeGen.getUncached(), TruffleStringFactory.ToIndexableNodeGen.getUncached(), InlinedConditionProfile.getUncached(), InlinedBranchProfile.getUncached(), InlinedConditionProfile.getUncached());
        }
        throw new UnsupportedSpecializationException(this, new Node[] {null, null, null}, a, b, expectedEncoding);
    }

    /**
     * Not adoptable, so the shared instance is never attached to a tree.
     */
    @Override
    public boolean isAdoptable() {
        return false;
    }

    @Override
    public NodeCost getCost() {
        return NodeCost.MEGAMORPHIC;
    }

}

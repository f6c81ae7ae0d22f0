/*
 * Parses a double with no cached state: each call derives the compaction level from the string's
 * stride and passes it as both level arguments, together with the uncached branch profile.
 */
package com.oracle.truffle.api.strings;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.nodes.DenyReplace;
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.api.nodes.NodeCost;
import com.oracle.truffle.api.profiles.InlinedBranchProfile;

@GeneratedBy(TStringInternalNodes.ParseDoubleNode.class)
@DenyReplace
final class TStringInternalNodesFactory$ParseDoubleNodeGen$Uncached extends TStringInternalNodes.ParseDoubleNode {

    @Override
    @CompilerDirectives.TruffleBoundary
    double execute(Node node, AbstractTruffleString a, Object arrayA) throws TruffleString.NumberFormatException {
        // Both level arguments come from a.stride() through the same conversion, so doParse always
        // gets two equal levels here.
        return TStringInternalNodes.ParseDoubleNode.doParse(node, a, arrayA, TruffleString.CompactionLevel.fromStride(a.stride()), TruffleString.CompactionLevel.fromStride(a.stride()),
                        InlinedBranchProfile.getUncached());
    }

    /**
     * Reported as megamorphic because this one instance serves every string regardless of its
     * level.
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

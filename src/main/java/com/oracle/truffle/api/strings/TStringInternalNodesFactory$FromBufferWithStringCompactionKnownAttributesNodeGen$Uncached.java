/*
 * Shared, profile-free variant of the known-attributes buffer compaction node. execute forwards
 * its four arguments to the static fromBufferWithStringCompaction helper, together with uncached
 * code-point-length and precise-code-range nodes and five uncached condition profiles, so no
 * per-call-site state is kept.
 */
package com.oracle.truffle.api.strings;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.nodes.DenyReplace;
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.api.nodes.NodeCost;
import com.oracle.truffle.api.profiles.InlinedConditionProfile;

@GeneratedBy(TStringInternalNodes.FromBufferWithStringCompactionKnownAttributesNode.class)
@DenyReplace
final class TStringInternalNodesFactory$FromBufferWithStringCompactionKnownAttributesNodeGen$Uncached extends TStringInternalNodes.FromBufferWithStringCompactionKnownAttributesNode {

    /**
     * Marked as a Truffle boundary so partial evaluation does not inline this generic path into
     * compiled callers.
     */
    @CompilerDirectives.TruffleBoundary
    @Override
    TruffleString execute(Node arg0Value, AbstractTruffleString arg1Value, boolean arg2Value, TruffleString.Encoding arg3Value) {
        return TStringInternalNodes.FromBufferWithStringCompactionKnownAttributesNode.fromBufferWithStringCompaction(arg0Value, arg1Value, arg2Value, arg3Value, TStringInternalNodes.GetCodePointLengthNode.getUncached(), TStringInternalNodesFactory.GetPreciseCodeRangeNodeGen.getUncached(), InlinedConditionProfile.getUncached(), InlinedConditionProfile.getUncached(), InlinedConditionProfile.getUncached(), InlinedConditionProfile.getUncached(), InlinedConditionProfile.getUncached());
    }

    @Override
    public NodeCost getCost() {
        return NodeCost.MEGAMORPHIC;
    }

    /**
     * Returns false because the single instance is shared and must not be adopted into any tree.
     */
    @Override
    public boolean isAdoptable() {
        return false;
    }
}

/*
 * Shared uncached form of the buffer compaction node. execute forwards its seven arguments to the
 * static fromBufferWithStringCompaction helper with ten uncached condition profiles, one for each
 * profile slot that the inlined form keeps in state bits.
 */
package com.oracle.truffle.api.strings;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.nodes.DenyReplace;
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.api.nodes.NodeCost;
import com.oracle.truffle.api.profiles.InlinedConditionProfile;

@GeneratedBy(TStringInternalNodes.FromBufferWithStringCompactionNode.class)
@DenyReplace
final class TStringInternalNodesFactory$FromBufferWithStringCompactionNodeGen$Uncached extends TStringInternalNodes.FromBufferWithStringCompactionNode {

    /**
     * Kept behind a Truffle boundary so compiled callers call this generic path instead of
     * inlining it.
     */
    @CompilerDirectives.TruffleBoundary
    @Override
    TruffleString execute(Node arg0Value, Object arg1Value, int arg2Value, int arg3Value, TruffleString.Encoding arg4Value, boolean arg5Value, boolean arg6Value) {
        return TStringInternalNodes.FromBufferWithStringCompactionNode.fromBufferWithStringCompaction(arg0Value, arg1Value, arg2Value, arg3Value, arg4Value, arg5Value, arg6Value, InlinedConditionProfile.getUncached(), InlinedConditionProfile.getUncached(), InlinedConditionProfile.getUncached(), InlinedConditionProfile.getUncached(), InlinedConditionProfile.getUncached(), InlinedConditionProfile.getUncached(), InlinedConditionProfile.getUncached(), InlinedConditionProfile.getUncached(), InlinedConditionProfile.getUncached(), InlinedConditionProfile.getUncached());
    }

    @Override
    public NodeCost getCost() {
        // Reports megamorphic cost since the uncached profiles gather no specialization data.
        return NodeCost.MEGAMORPHIC;
    }

    @Override
    public boolean isAdoptable() {
        // Never adoptable, so the static singleton cannot be attached as a child of any tree.
        return false;
    }

}

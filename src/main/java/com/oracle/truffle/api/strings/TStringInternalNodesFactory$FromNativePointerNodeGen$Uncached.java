/*
 * Shared uncached form of the native pointer conversion node. execute hands its six arguments and
 * seven uncached condition profiles to fromNativePointerInternal, so the same instance serves
 * every caller without recording branch history.
 */
package com.oracle.truffle.api.strings;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.nodes.DenyReplace;
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.api.nodes.NodeCost;
import com.oracle.truffle.api.profiles.InlinedConditionProfile;

@GeneratedBy(TStringInternalNodes.FromNativePointerNode.class)
@DenyReplace
final class TStringInternalNodesFactory$FromNativePointerNodeGen$Uncached extends TStringInternalNodes.FromNativePointerNode {

    /**
     * The Truffle boundary keeps this generic call out of partial evaluation.
     */
    @CompilerDirectives.TruffleBoundary
    @Override
    TruffleString execute(Node arg0Value, AbstractTruffleString.NativePointer arg1Value, int arg2Value, int arg3Value, TruffleString.Encoding arg4Value, boolean arg5Value) {
        return TStringInternalNodes.FromNativePointerNode.fromNativePointerInternal(arg0Value, arg1Value, arg2Value, arg3Value, arg4Value, arg5Value, InlinedConditionProfile.getUncached(), InlinedConditionProfile.getUncached(), InlinedConditionProfile.getUncached(), InlinedConditionProfile.getUncached(), InlinedConditionProfile.getUncached(), InlinedConditionProfile.getUncached(), InlinedConditionProfile.getUncached());
    }

    @Override
    public NodeCost getCost() {
        // Reported as megamorphic because this variant does not specialize.
        return NodeCost.MEGAMORPHIC;
    }

    @Override
    public boolean isAdoptable() {
        // Shared instance, so it must not be adopted.
        return false;
    }

}

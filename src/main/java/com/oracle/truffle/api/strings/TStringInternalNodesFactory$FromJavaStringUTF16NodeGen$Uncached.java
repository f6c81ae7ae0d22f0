/*
 * Shared uncached form of the UTF-16 Java string conversion node that calls doNonEmpty with an
 * uncached profile instead of per-site state.
 */
package com.oracle.truffle.api.strings;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.nodes.DenyReplace;
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.api.nodes.NodeCost;
import com.oracle.truffle.api.profiles.InlinedConditionProfile;

@GeneratedBy(TStringInternalNodes.FromJavaStringUTF16Node.class)
@DenyReplace
final class TStringInternalNodesFactory$FromJavaStringUTF16NodeGen$Uncached extends TStringInternalNodes.FromJavaStringUTF16Node {

    /**
     * The Truffle boundary keeps this generic path out of compiled callers, and the uncached
     * profile records no branch history.
     */
    @CompilerDirectives.TruffleBoundary
    @Override
    TruffleString execute(Node arg0Value, String arg1Value, int arg2Value, int arg3Value, boolean arg4Value) {
        return TStringInternalNodes.FromJavaStringUTF16Node.doNonEmpty(arg0Value, arg1Value, arg2Value, arg3Value, arg4Value, InlinedConditionProfile.getUncached());
    }

    @Override
    public NodeCost getCost() {
        return NodeCost.MEGAMORPHIC;
    }

    @Override
    public boolean isAdoptable() {
        // Not adoptable because the one instance is shared by all users.
        return false;
    }

}

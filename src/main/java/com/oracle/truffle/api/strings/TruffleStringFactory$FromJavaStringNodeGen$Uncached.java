/*
 * Unprofiled, shareable variant of the Java-string conversion: execute calls the inherited doUTF16
 * with the uncached forms of both helper nodes and an uncached profile, and the TruffleBoundary
 * stops partial evaluation at this method. With isAdoptable returning false and DenyReplace set,
 * one instance can serve all callers outside any node tree.
 */
package com.oracle.truffle.api.strings;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.nodes.DenyReplace;
import com.oracle.truffle.api.nodes.NodeCost;
import com.oracle.truffle.api.profiles.InlinedConditionProfile;

@GeneratedBy(TruffleString.FromJavaStringNode.class)
@DenyReplace
final class TruffleStringFactory$FromJavaStringNodeGen$Uncached extends TruffleString.FromJavaStringNode {

    TruffleStringFactory$FromJavaStringNodeGen$Uncached() {
    }

    @Override
    @CompilerDirectives.TruffleBoundary
    public TruffleString execute(java.lang.String javaString, int fromIndex, int length, TruffleString.Encoding encoding, boolean lazy) {
        return doUTF16(javaString, fromIndex, length, encoding, lazy, TStringInternalNodesFactory.FromJavaStringUTF16NodeGen.getUncached(), TruffleStringFactory.InternalSwitchEncodingNodeGen.getUncached(), InlinedConditionProfile.getUncached());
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

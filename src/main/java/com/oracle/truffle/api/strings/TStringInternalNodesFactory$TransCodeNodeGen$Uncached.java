/*
 * Uncached transcode node that keeps no specialization state: each call passes the uncached
 * profile and the uncached transcoder to the same static transcode routine that the inlined form
 * uses.
 */
package com.oracle.truffle.api.strings;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.nodes.DenyReplace;
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.api.nodes.NodeCost;
import com.oracle.truffle.api.profiles.InlinedConditionProfile;

@DenyReplace
@GeneratedBy(TStringInternalNodes.TransCodeNode.class)
final class TStringInternalNodesFactory$TransCodeNodeGen$Uncached extends TStringInternalNodes.TransCodeNode {

    /**
     * The boundary keeps partial evaluation from compiling through this generic path.
     */
    @CompilerDirectives.TruffleBoundary
    @Override
    TruffleString execute(Node location, AbstractTruffleString a, Object bytes, int codeRangeA, int codePointLengthA, TruffleString.Encoding targetEncoding, TranscodingErrorHandler onError) {
        return TStringInternalNodes.TransCodeNode.transcode(location, a, bytes, codeRangeA, codePointLengthA, targetEncoding, onError, InlinedConditionProfile.getUncached(), TStringInternalNodesFactory.TransCodeIntlWithErrorHandlerNodeGen.getUncached());
    }

    @Override
    public NodeCost getCost() {
        // Reported as megamorphic because it handles every input without caching.
        return NodeCost.MEGAMORPHIC;
    }

    @Override
    public boolean isAdoptable() {
        return false;
    }
}

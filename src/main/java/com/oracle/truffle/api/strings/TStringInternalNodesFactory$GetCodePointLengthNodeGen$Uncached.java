/*
 * Stateless form of the code point length operation. Every call goes through
 * GetCodePointLengthNode.get with the shared uncached profile and helper nodes, so no
 * specialization is ever recorded.
 */
package com.oracle.truffle.api.strings;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.nodes.DenyReplace;
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.api.nodes.NodeCost;
import com.oracle.truffle.api.profiles.InlinedConditionProfile;

@GeneratedBy(TStringInternalNodes.GetCodePointLengthNode.class)
@DenyReplace
final class TStringInternalNodesFactory$GetCodePointLengthNodeGen$Uncached extends TStringInternalNodes.GetCodePointLengthNode {

    /**
     * A boundary, so compiled callers call this general path rather than inline it.
     */
    @CompilerDirectives.TruffleBoundary
    @Override
    int execute(Node node, AbstractTruffleString string, TruffleString.Encoding encoding) {
        return TStringInternalNodes.GetCodePointLengthNode.get(node, string, encoding, InlinedConditionProfile.getUncached(), TruffleStringFactory.ToIndexableNodeGen.getUncached(), TStringInternalNodesFactory.CalcStringAttributesNodeGen.getUncached());
    }

    @Override
    public NodeCost getCost() {
        // Megamorphic because it serves every input with the same unspecialized code.
        return NodeCost.MEGAMORPHIC;
    }

    @Override
    public boolean isAdoptable() {
        return false;
    }
}

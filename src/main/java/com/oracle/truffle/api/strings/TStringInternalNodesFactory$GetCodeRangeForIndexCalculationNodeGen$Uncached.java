/*
 * Stateless form of the index-calculation code range lookup. Each call uses
 * GetCodeRangeForIndexCalculationNode.get with the uncached profile and helpers, so results come
 * from the general path on every input.
 */
package com.oracle.truffle.api.strings;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.nodes.DenyReplace;
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.api.nodes.NodeCost;
import com.oracle.truffle.api.profiles.InlinedConditionProfile;

@GeneratedBy(TStringInternalNodes.GetCodeRangeForIndexCalculationNode.class)
@DenyReplace
final class TStringInternalNodesFactory$GetCodeRangeForIndexCalculationNodeGen$Uncached extends TStringInternalNodes.GetCodeRangeForIndexCalculationNode {

    /**
     * A boundary, so partial evaluation stops here instead of compiling the unspecialized logic
     * into the caller.
     */
    @CompilerDirectives.TruffleBoundary
    @Override
    int execute(Node node, AbstractTruffleString string, TruffleString.Encoding encoding) {
        return TStringInternalNodes.GetCodeRangeForIndexCalculationNode.get(node, string, encoding, InlinedConditionProfile.getUncached(), TruffleStringFactory.ToIndexableNodeGen.getUncached(), TStringInternalNodesFactory.CalcStringAttributesNodeGen.getUncached());
    }

    @Override
    public NodeCost getCost() {
        // Megamorphic, because nothing is specialized or cached per call site.
        return NodeCost.MEGAMORPHIC;
    }

    @Override
    public boolean isAdoptable() {
        return false;
    }
}

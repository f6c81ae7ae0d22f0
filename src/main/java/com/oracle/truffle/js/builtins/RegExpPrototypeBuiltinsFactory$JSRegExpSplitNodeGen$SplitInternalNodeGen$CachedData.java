package com.oracle.truffle.js.builtins;

import com.oracle.truffle.api.CompilerDirectives.CompilationFinal;
import com.oracle.truffle.api.dsl.DSLSupport.SpecializationDataNode;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.nodes.DenyReplace;
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.api.nodes.NodeCost;

@GeneratedBy(RegExpPrototypeBuiltins.JSRegExpSplitNode.SplitInternalNode.class)
@DenyReplace
final class RegExpPrototypeBuiltinsFactory$JSRegExpSplitNodeGen$SplitInternalNodeGen$CachedData extends Node implements SpecializationDataNode {

    /**
     * Cached compiled regex for the specialization. It is marked compilation-final, so compiled
     * code treats it as a constant.
     */
    @CompilationFinal Object tRegexCompiledRegex_;

    @Override
    public NodeCost getCost() {
        return NodeCost.NONE;
    }

}

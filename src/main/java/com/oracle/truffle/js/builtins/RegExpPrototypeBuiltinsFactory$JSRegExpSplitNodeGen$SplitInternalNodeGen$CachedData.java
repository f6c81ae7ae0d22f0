package com.oracle.truffle.js.builtins;

import com.oracle.truffle.api.CompilerDirectives.CompilationFinal;
import com.oracle.truffle.api.dsl.DSLSupport.SpecializationDataNode;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.nodes.DenyReplace;
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.api.nodes.NodeCost;

/**
 * Holder for the cache key. It extends Node so that shared children created together with the
 * entry can be adopted under it, and so that it can be inserted into the tree.
 */
@GeneratedBy(RegExpPrototypeBuiltins.JSRegExpSplitNode.SplitInternalNode.class)
@DenyReplace
final class RegExpPrototypeBuiltinsFactory$JSRegExpSplitNodeGen$SplitInternalNodeGen$CachedData extends Node implements SpecializationDataNode {

    /**
     * Cached compiled regex for the specialization. Written only before the entry is published
     * with the CAS and never changed afterwards, which lets it be compilation-final.
     */
    @CompilationFinal Object tRegexCompiledRegex_;

    @Override
    public NodeCost getCost() {
        return NodeCost.NONE;
    }

}

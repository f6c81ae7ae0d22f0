/*
 * Hands out the two forms of the hash node: one shared stateless instance, and a new inlined
 * instance per target that keeps its cache in 12 state bits of the host node.
 */
package com.oracle.truffle.api.strings;

import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.InlineSupport.InlineTarget;
import com.oracle.truffle.api.dsl.InlineSupport.RequiredField;
import com.oracle.truffle.api.dsl.InlineSupport.StateField;
import com.oracle.truffle.api.dsl.NeverDefault;

@GeneratedBy(TStringOpsNodes.CalculateHashCodeNode.class)
final class TStringOpsNodesFactory$CalculateHashCodeNodeGen {

    private static final TStringOpsNodesFactory.CalculateHashCodeNodeGen.Uncached UNCACHED = new TStringOpsNodesFactory.CalculateHashCodeNodeGen.Uncached();

    @NeverDefault
    public static TStringOpsNodes.CalculateHashCodeNode getUncached() {
        return UNCACHED;
    }

    @NeverDefault
    public static TStringOpsNodes.CalculateHashCodeNode inline(@RequiredField(value = StateField.class, bits = 12) InlineTarget target) {
        return new TStringOpsNodesFactory.CalculateHashCodeNodeGen.Inlined(target);
    }

}

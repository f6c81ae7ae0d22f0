/*
 * Provides the any-int search node as either one shared stateless instance or a fresh inlined
 * instance per target, which keeps its five specialization flags in the host node.
 */
package com.oracle.truffle.api.strings;

import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.InlineSupport.InlineTarget;
import com.oracle.truffle.api.dsl.InlineSupport.RequiredField;
import com.oracle.truffle.api.dsl.InlineSupport.StateField;
import com.oracle.truffle.api.dsl.NeverDefault;

@GeneratedBy(TStringOpsNodes.IndexOfAnyIntNode.class)
final class TStringOpsNodesFactory$IndexOfAnyIntNodeGen {

    private static final TStringOpsNodesFactory.IndexOfAnyIntNodeGen.Uncached UNCACHED = new TStringOpsNodesFactory.IndexOfAnyIntNodeGen.Uncached();

    @NeverDefault
    public static TStringOpsNodes.IndexOfAnyIntNode getUncached() {
        return UNCACHED;
    }

    @NeverDefault
    public static TStringOpsNodes.IndexOfAnyIntNode inline(@RequiredField(value = StateField.class, bits = 5) InlineTarget target) {
        return new TStringOpsNodesFactory.IndexOfAnyIntNodeGen.Inlined(target);
    }

}

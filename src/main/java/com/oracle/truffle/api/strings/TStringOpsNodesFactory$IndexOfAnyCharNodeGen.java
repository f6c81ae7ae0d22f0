/*
 * Supplies the any-char search node either as one shared stateless instance or as a new inlined
 * instance bound to a target that lends it 3 state bits.
 */
package com.oracle.truffle.api.strings;

import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.InlineSupport.InlineTarget;
import com.oracle.truffle.api.dsl.InlineSupport.RequiredField;
import com.oracle.truffle.api.dsl.InlineSupport.StateField;
import com.oracle.truffle.api.dsl.NeverDefault;

@GeneratedBy(TStringOpsNodes.IndexOfAnyCharNode.class)
final class TStringOpsNodesFactory$IndexOfAnyCharNodeGen {

    private static final TStringOpsNodesFactory.IndexOfAnyCharNodeGen.Uncached UNCACHED = new TStringOpsNodesFactory.IndexOfAnyCharNodeGen.Uncached();

    @NeverDefault
    public static TStringOpsNodes.IndexOfAnyCharNode getUncached() {
        return UNCACHED;
    }

    @NeverDefault
    public static TStringOpsNodes.IndexOfAnyCharNode inline(@RequiredField(value = StateField.class, bits = 3) InlineTarget target) {
        return new TStringOpsNodesFactory.IndexOfAnyCharNodeGen.Inlined(target);
    }

}

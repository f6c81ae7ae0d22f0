/*
 * Entry points for StrideFromCodeRangeNode. getUncached returns one shared stateless instance, and
 * inline builds the inlined variant over a target whose state field must give 3 bits, one flag per
 * specialization.
 */
package com.oracle.truffle.api.strings;

import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.InlineSupport;
import com.oracle.truffle.api.dsl.NeverDefault;

@GeneratedBy(TStringInternalNodes.StrideFromCodeRangeNode.class)
final  class TStringInternalNodesFactory$StrideFromCodeRangeNodeGen {
    private static final TStringInternalNodesFactory.StrideFromCodeRangeNodeGen.Uncached UNCACHED = new TStringInternalNodesFactory.StrideFromCodeRangeNodeGen.Uncached();

    @NeverDefault
    public static TStringInternalNodes.StrideFromCodeRangeNode getUncached() {
        return UNCACHED;
    }

    @NeverDefault
    public static TStringInternalNodes.StrideFromCodeRangeNode inline(@InlineSupport.RequiredField(value = InlineSupport.StateField.class, bits = 3) InlineSupport.InlineTarget target) {
        return new TStringInternalNodesFactory.StrideFromCodeRangeNodeGen.Inlined(target);
    }

}

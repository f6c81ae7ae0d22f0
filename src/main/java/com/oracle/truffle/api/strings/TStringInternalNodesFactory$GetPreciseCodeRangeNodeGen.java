/*
 * Gives out the two forms of the precise code range operation. inline builds an instance over a
 * caller-supplied 25-bit state field. getUncached returns one shared stateless instance.
 */
package com.oracle.truffle.api.strings;

import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.InlineSupport;
import com.oracle.truffle.api.dsl.NeverDefault;

@GeneratedBy(TStringInternalNodes.GetPreciseCodeRangeNode.class)
final class TStringInternalNodesFactory$GetPreciseCodeRangeNodeGen {

    /**
     * Shared by all callers, because the uncached form keeps no per-use state.
     */
    private static final TStringInternalNodesFactory.GetPreciseCodeRangeNodeGen.Uncached UNCACHED = new TStringInternalNodesFactory.GetPreciseCodeRangeNodeGen.Uncached();

    @NeverDefault
    public static TStringInternalNodes.GetPreciseCodeRangeNode inline(@InlineSupport.RequiredField(bits = 25, value = InlineSupport.StateField.class) InlineSupport.InlineTarget inlineTarget) {
        return new TStringInternalNodesFactory.GetPreciseCodeRangeNodeGen.Inlined(inlineTarget);
    }

    @NeverDefault
    public static TStringInternalNodes.GetPreciseCodeRangeNode getUncached() {
        return UNCACHED;
    }
}

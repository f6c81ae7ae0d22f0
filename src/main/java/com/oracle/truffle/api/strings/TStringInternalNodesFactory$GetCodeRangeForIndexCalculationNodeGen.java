/*
 * Supplies the index-calculation code range operation in two forms. inline wraps a 25-bit state
 * field that the caller must reserve. getUncached returns a single shared stateless instance.
 */
package com.oracle.truffle.api.strings;

import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.InlineSupport;
import com.oracle.truffle.api.dsl.NeverDefault;

@GeneratedBy(TStringInternalNodes.GetCodeRangeForIndexCalculationNode.class)
final class TStringInternalNodesFactory$GetCodeRangeForIndexCalculationNodeGen {

    /**
     * A single instance serves every caller, which works only because the uncached form holds no
     * fields.
     */
    private static final TStringInternalNodesFactory.GetCodeRangeForIndexCalculationNodeGen.Uncached UNCACHED = new TStringInternalNodesFactory.GetCodeRangeForIndexCalculationNodeGen.Uncached();

    @NeverDefault
    public static TStringInternalNodes.GetCodeRangeForIndexCalculationNode inline(@InlineSupport.RequiredField(bits = 25, value = InlineSupport.StateField.class) InlineSupport.InlineTarget inlineTarget) {
        return new TStringInternalNodesFactory.GetCodeRangeForIndexCalculationNodeGen.Inlined(inlineTarget);
    }

    @NeverDefault
    public static TStringInternalNodes.GetCodeRangeForIndexCalculationNode getUncached() {
        return UNCACHED;
    }
}

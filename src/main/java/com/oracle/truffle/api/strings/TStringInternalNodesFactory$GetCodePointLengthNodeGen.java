/*
 * Hands out the two forms of the code point length operation. inline builds a new instance over a
 * caller-supplied 25-bit state field. getUncached returns one shared stateless instance.
 */
package com.oracle.truffle.api.strings;

import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.InlineSupport;
import com.oracle.truffle.api.dsl.NeverDefault;

@GeneratedBy(TStringInternalNodes.GetCodePointLengthNode.class)
final class TStringInternalNodesFactory$GetCodePointLengthNodeGen {

    /**
     * Built once and shared by all callers, since the uncached form keeps no per-use state.
     */
    private static final TStringInternalNodesFactory.GetCodePointLengthNodeGen.Uncached UNCACHED = new TStringInternalNodesFactory.GetCodePointLengthNodeGen.Uncached();

    @NeverDefault
    public static TStringInternalNodes.GetCodePointLengthNode inline(@InlineSupport.RequiredField(bits = 25, value = InlineSupport.StateField.class) InlineSupport.InlineTarget inlineTarget) {
        return new TStringInternalNodesFactory.GetCodePointLengthNodeGen.Inlined(inlineTarget);
    }

    @NeverDefault
    public static TStringInternalNodes.GetCodePointLengthNode getUncached() {
        return UNCACHED;
    }
}

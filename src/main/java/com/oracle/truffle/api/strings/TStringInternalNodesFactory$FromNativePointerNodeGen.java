/*
 * Factory that hands out the shared uncached native pointer node or an inlined one bound to
 * caller-owned state bits.
 */
package com.oracle.truffle.api.strings;

import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.InlineSupport;
import com.oracle.truffle.api.dsl.NeverDefault;

@GeneratedBy(TStringInternalNodes.FromNativePointerNode.class)
final class TStringInternalNodesFactory$FromNativePointerNodeGen {

    private static final TStringInternalNodesFactory.FromNativePointerNodeGen.Uncached UNCACHED = new TStringInternalNodesFactory.FromNativePointerNodeGen.Uncached();

    @NeverDefault
    public static TStringInternalNodes.FromNativePointerNode getUncached() {
        return UNCACHED;
    }

    /**
     * Requires a 14-bit state field, which holds the seven two-bit profiles that the inlined
     * constructor slices out.
     */
    @NeverDefault
    public static TStringInternalNodes.FromNativePointerNode inline(@InlineSupport.RequiredField(value = InlineSupport.StateField.class, bits = 14) InlineSupport.InlineTarget target) {
        return new TStringInternalNodesFactory.FromNativePointerNodeGen.Inlined(target);
    }

}

/*
 * Supplies the raw-index conversion node either as one shared uncached instance or as an inlined
 * instance over a single 10-bit state field in the host node; 10 bits is the width the inlined
 * constructor reads.
 */
package com.oracle.truffle.api.strings;

import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.InlineSupport;
import com.oracle.truffle.api.dsl.NeverDefault;

@GeneratedBy(TStringInternalNodes.RawIndexToCodePointIndexNode.class)
final class TStringInternalNodesFactory$RawIndexToCodePointIndexNodeGen {

    private static final TStringInternalNodesFactory.RawIndexToCodePointIndexNodeGen.Uncached UNCACHED = new TStringInternalNodesFactory.RawIndexToCodePointIndexNodeGen.Uncached();

    @NeverDefault
    public static TStringInternalNodes.RawIndexToCodePointIndexNode getUncached() {
        return UNCACHED;
    }

    @NeverDefault
    public static TStringInternalNodes.RawIndexToCodePointIndexNode inline(@InlineSupport.RequiredField(bits = 10, value = InlineSupport.StateField.class) InlineSupport.InlineTarget target) {
        return new TStringInternalNodesFactory.RawIndexToCodePointIndexNodeGen.Inlined(target);
    }
}

/*
 * Supplies the code-point-index-to-raw-index node either as a new inlined node bound to a host's
 * state bits or as the single uncached instance held in a static field.
 */
package com.oracle.truffle.api.strings;

import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.InlineSupport.InlineTarget;
import com.oracle.truffle.api.dsl.InlineSupport.RequiredField;
import com.oracle.truffle.api.dsl.InlineSupport.StateField;
import com.oracle.truffle.api.dsl.NeverDefault;

@GeneratedBy(TStringInternalNodes.CodePointIndexToRawNode.class)
final class TStringInternalNodesFactory$CodePointIndexToRawNodeGen {

    private static final TStringInternalNodesFactory.CodePointIndexToRawNodeGen.Uncached UNCACHED = new TStringInternalNodesFactory.CodePointIndexToRawNodeGen.Uncached();

    /**
     * Requires a 6-bit state field, exactly the bits the inlined node reads and writes, one per
     * case.
     */
    @NeverDefault
    public static TStringInternalNodes.CodePointIndexToRawNode inline(@RequiredField(bits = 6, value = StateField.class) InlineTarget target) {
        return new TStringInternalNodesFactory.CodePointIndexToRawNodeGen.Inlined(target);
    }

    @NeverDefault
    public static TStringInternalNodes.CodePointIndexToRawNode getUncached() {
        return UNCACHED;
    }

}

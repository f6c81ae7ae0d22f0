/*
 * Gives access to LastIndexOfCodePointNode: getUncached returns one shared uncached instance, and
 * inline wraps caller-owned state fields.
 */
package com.oracle.truffle.api.strings;

import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.InlineSupport;
import com.oracle.truffle.api.dsl.NeverDefault;

@GeneratedBy(TStringInternalNodes.LastIndexOfCodePointNode.class)
final class TStringInternalNodesFactory$LastIndexOfCodePointNodeGen {

    /**
     * Created once and returned to every getUncached caller.
     */
    private static final TStringInternalNodesFactory.LastIndexOfCodePointNodeGen.Uncached UNCACHED = new TStringInternalNodesFactory.LastIndexOfCodePointNodeGen.Uncached();

    @NeverDefault
    public static TStringInternalNodes.LastIndexOfCodePointNode getUncached() {
        return UNCACHED;
    }

    /**
     * Only two state fields are required, 14 and 21 bits, and no reference field, since the
     * Inlined constructor reads state slots 0 and 1 only.
     */
    @NeverDefault
    public static TStringInternalNodes.LastIndexOfCodePointNode inline(@InlineSupport.RequiredFields({@InlineSupport.RequiredField(bits = 14, value = InlineSupport.StateField.class), @InlineSupport.RequiredField(bits = 21, value = InlineSupport.StateField.class)}) InlineSupport.InlineTarget target) {
        return new TStringInternalNodesFactory.LastIndexOfCodePointNodeGen.Inlined(target);
    }

}

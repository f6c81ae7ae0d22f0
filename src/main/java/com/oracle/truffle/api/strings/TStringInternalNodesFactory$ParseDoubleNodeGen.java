/*
 * Supplies ParseDoubleNode variants: one shared uncached instance, or an inlined instance over a
 * state field provided by the caller.
 */
package com.oracle.truffle.api.strings;

import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.InlineSupport;
import com.oracle.truffle.api.dsl.NeverDefault;

@GeneratedBy(TStringInternalNodes.ParseDoubleNode.class)
final class TStringInternalNodesFactory$ParseDoubleNodeGen {

    private static final TStringInternalNodesFactory.ParseDoubleNodeGen.Uncached UNCACHED = new TStringInternalNodesFactory.ParseDoubleNodeGen.Uncached();

    @NeverDefault
    public static TStringInternalNodes.ParseDoubleNode getUncached() {
        return UNCACHED;
    }

    /**
     * The 15 bits cover the Inlined layout: three slots of four bits each (a flag plus a level)
     * and three profile bits.
     */
    @NeverDefault
    public static TStringInternalNodes.ParseDoubleNode inline(@InlineSupport.RequiredField(value = InlineSupport.StateField.class, bits = 15) InlineSupport.InlineTarget target) {
        return new TStringInternalNodesFactory.ParseDoubleNodeGen.Inlined(target);
    }
}

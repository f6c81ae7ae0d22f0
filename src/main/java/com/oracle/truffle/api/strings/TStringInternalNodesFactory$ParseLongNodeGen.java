/*
 * Hands out the node for the long-parsing operation in one of two forms: a shared uncached
 * instance, or an inlined instance bound to the host node's state fields. inline must be given
 * fields of 17 and 21 bits, the widths the inlined constructor reads.
 */
package com.oracle.truffle.api.strings;

import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.InlineSupport;
import com.oracle.truffle.api.dsl.NeverDefault;

@GeneratedBy(TStringInternalNodes.ParseLongNode.class)
final class TStringInternalNodesFactory$ParseLongNodeGen {

    private static final TStringInternalNodesFactory.ParseLongNodeGen.Uncached UNCACHED = new TStringInternalNodesFactory.ParseLongNodeGen.Uncached();

    @NeverDefault
    public static TStringInternalNodes.ParseLongNode getUncached() {
        return UNCACHED;
    }

    @NeverDefault
    public static TStringInternalNodes.ParseLongNode inline(@InlineSupport.RequiredFields({@InlineSupport.RequiredField(bits = 17, value = InlineSupport.StateField.class),
            @InlineSupport.RequiredField(bits = 21, value = InlineSupport.StateField.class)}) InlineSupport.InlineTarget target) {
        return new TStringInternalNodesFactory.ParseLongNodeGen.Inlined(target);
    }
}

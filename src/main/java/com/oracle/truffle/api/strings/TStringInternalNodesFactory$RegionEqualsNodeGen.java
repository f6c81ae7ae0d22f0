/*
 * Entry points for RegionEqualsNode. getUncached returns one shared stateless instance. inline
 * needs two state fields of 23 and 21 bits, matching the inlined node's split into two flag bits
 * plus one 21-bit block per iterator node.
 */
package com.oracle.truffle.api.strings;

import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.InlineSupport;
import com.oracle.truffle.api.dsl.NeverDefault;

@GeneratedBy(TStringInternalNodes.RegionEqualsNode.class)
final  class TStringInternalNodesFactory$RegionEqualsNodeGen {
    private static final TStringInternalNodesFactory.RegionEqualsNodeGen.Uncached UNCACHED = new TStringInternalNodesFactory.RegionEqualsNodeGen.Uncached();

    @NeverDefault
    public static TStringInternalNodes.RegionEqualsNode getUncached() {
        return UNCACHED;
    }

    @NeverDefault
    public static TStringInternalNodes.RegionEqualsNode inline(@InlineSupport.RequiredFields({@InlineSupport.RequiredField(value = InlineSupport.StateField.class, bits = 23), @InlineSupport.RequiredField(value = InlineSupport.StateField.class, bits = 21)}) InlineSupport.InlineTarget target) {
        return new TStringInternalNodesFactory.RegionEqualsNodeGen.Inlined(target);
    }

}

/*
 * Entry points for ReadByteNode. getUncached returns one shared stateless instance, and inline
 * wraps a target whose state field must supply the 7 flag and profile bits that the inlined node
 * reads.
 */
package com.oracle.truffle.api.strings;

import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.InlineSupport;
import com.oracle.truffle.api.dsl.NeverDefault;

@GeneratedBy(TStringInternalNodes.ReadByteNode.class)
final  class TStringInternalNodesFactory$ReadByteNodeGen {
    private static final TStringInternalNodesFactory.ReadByteNodeGen.Uncached UNCACHED = new TStringInternalNodesFactory.ReadByteNodeGen.Uncached();

    @NeverDefault
    public static TStringInternalNodes.ReadByteNode getUncached() {
        return UNCACHED;
    }

    @NeverDefault
    public static TStringInternalNodes.ReadByteNode inline(@InlineSupport.RequiredField(value = InlineSupport.StateField.class, bits = 7) InlineSupport.InlineTarget target) {
        return new TStringInternalNodesFactory.ReadByteNodeGen.Inlined(target);
    }

}

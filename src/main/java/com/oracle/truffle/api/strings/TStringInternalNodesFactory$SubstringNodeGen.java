/*
 * Hands out substring nodes: either one shared stateless instance for uncached use, or a new
 * inlined instance bound to 28 bits of a host node's state.
 */
package com.oracle.truffle.api.strings;

import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.InlineSupport.InlineTarget;
import com.oracle.truffle.api.dsl.InlineSupport.RequiredField;
import com.oracle.truffle.api.dsl.InlineSupport.StateField;
import com.oracle.truffle.api.dsl.NeverDefault;

@GeneratedBy(TStringInternalNodes.SubstringNode.class)
@SuppressWarnings("unused")
final class TStringInternalNodesFactory$SubstringNodeGen {

    /**
     * Built once and returned by every getUncached call. This works because the uncached node
     * keeps no state.
     */
    private static final TStringInternalNodesFactory.SubstringNodeGen.Uncached UNCACHED = new TStringInternalNodesFactory.SubstringNodeGen.Uncached();

    @NeverDefault
    public static TStringInternalNodes.SubstringNode getUncached() {
        return UNCACHED;
    }

    @NeverDefault
    public static TStringInternalNodes.SubstringNode inline(@RequiredField(value = StateField.class, bits = 28) InlineTarget $inlineTarget) {
        return new TStringInternalNodesFactory.SubstringNodeGen.Inlined($inlineTarget);
    }

}

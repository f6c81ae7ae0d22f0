/*
 * Factory for the buffer compaction node, returning a shared uncached singleton or an inlined node
 * that stores its profiles in a caller-owned state field.
 */
package com.oracle.truffle.api.strings;

import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.InlineSupport;
import com.oracle.truffle.api.dsl.NeverDefault;

@GeneratedBy(TStringInternalNodes.FromBufferWithStringCompactionNode.class)
final class TStringInternalNodesFactory$FromBufferWithStringCompactionNodeGen {

    private static final TStringInternalNodesFactory.FromBufferWithStringCompactionNodeGen.Uncached UNCACHED = new TStringInternalNodesFactory.FromBufferWithStringCompactionNodeGen.Uncached();

    @NeverDefault
    public static TStringInternalNodes.FromBufferWithStringCompactionNode getUncached() {
        return UNCACHED;
    }

    /**
     * The required 20-bit state field matches the ten two-bit profiles sliced out by the inlined
     * constructor.
     */
    @NeverDefault
    public static TStringInternalNodes.FromBufferWithStringCompactionNode inline(@InlineSupport.RequiredField(value = InlineSupport.StateField.class, bits = 20) InlineSupport.InlineTarget target) {
        return new TStringInternalNodesFactory.FromBufferWithStringCompactionNodeGen.Inlined(target);
    }

}

/*
 * Factory for the known-attributes buffer compaction node that hands out either the one shared
 * uncached instance or an inlined instance bound to state fields of the caller.
 */
package com.oracle.truffle.api.strings;

import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.InlineSupport;
import com.oracle.truffle.api.dsl.NeverDefault;

@GeneratedBy(TStringInternalNodes.FromBufferWithStringCompactionKnownAttributesNode.class)
final class TStringInternalNodesFactory$FromBufferWithStringCompactionKnownAttributesNodeGen {

    /**
     * Created once at class initialization and returned by every getUncached call.
     */
    private static final TStringInternalNodesFactory.FromBufferWithStringCompactionKnownAttributesNodeGen.Uncached UNCACHED = new TStringInternalNodesFactory.FromBufferWithStringCompactionKnownAttributesNodeGen.Uncached();

    @NeverDefault
    public static TStringInternalNodes.FromBufferWithStringCompactionKnownAttributesNode getUncached() {
        return UNCACHED;
    }

    /**
     * The caller must supply two state fields, of 31 and 29 bits, for the inlined node to keep its
     * state in.
     */
    @NeverDefault
    public static TStringInternalNodes.FromBufferWithStringCompactionKnownAttributesNode inline(@InlineSupport.RequiredFields({@InlineSupport.RequiredField(value = InlineSupport.StateField.class, bits = 31), @InlineSupport.RequiredField(value = InlineSupport.StateField.class, bits = 29)}) InlineSupport.InlineTarget target) {
        return new TStringInternalNodesFactory.FromBufferWithStringCompactionKnownAttributesNodeGen.Inlined(target);
    }

}

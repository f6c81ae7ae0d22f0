/*
 * Hands out the two forms of the forward-step node: one shared stateless instance, and an inlined
 * instance bound to a caller-supplied state field.
 */
package com.oracle.truffle.api.strings;

import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.InlineSupport;
import com.oracle.truffle.api.dsl.NeverDefault;

@GeneratedBy(TruffleStringIterator.InternalNextNode.class)
@SuppressWarnings("unchecked")
final class TruffleStringIteratorFactory$InternalNextNodeGen {

    private static final TruffleStringIteratorFactory.InternalNextNodeGen.Uncached UNCACHED = new TruffleStringIteratorFactory.InternalNextNodeGen.Uncached();

    @NeverDefault
    public static TruffleStringIterator.InternalNextNode getUncached() {
        return UNCACHED;
    }

    /**
     * The target must supply a 21-bit state field, covering the nine flag bits plus the twelve
     * reader bits that the inlined node claims.
     */
    @NeverDefault
    public static TruffleStringIterator.InternalNextNode inline(@InlineSupport.RequiredField(bits = 21, value = InlineSupport.StateField.class) InlineSupport.InlineTarget $inlineTarget) {
        return new TruffleStringIteratorFactory.InternalNextNodeGen.Inlined($inlineTarget);
    }

}

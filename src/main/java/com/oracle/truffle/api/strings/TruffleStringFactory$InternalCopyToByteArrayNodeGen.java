/*
 * Factory for the copy node, never instantiated itself. getUncached returns one shared instance.
 * inline wraps the host state field described by the target in a new Inlined node.
 */
package com.oracle.truffle.api.strings;

import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.InlineSupport;
import com.oracle.truffle.api.dsl.InlineSupport.InlineTarget;
import com.oracle.truffle.api.dsl.InlineSupport.RequiredField;
import com.oracle.truffle.api.dsl.NeverDefault;

@GeneratedBy(TruffleString.InternalCopyToByteArrayNode.class)
final class TruffleStringFactory$InternalCopyToByteArrayNodeGen {

    /**
     * Built once when the class initializes and shared by every caller.
     */
    private static final TruffleStringFactory.InternalCopyToByteArrayNodeGen.Uncached UNCACHED = new TruffleStringFactory.InternalCopyToByteArrayNodeGen.Uncached();

    @NeverDefault
    public static TruffleString.InternalCopyToByteArrayNode getUncached() {
        return UNCACHED;
    }

    /**
     * The target must supply one state field of at least 17 bits, matching the bit layout used in
     * the inlined node's constructor.
     */
    @NeverDefault
    public static TruffleString.InternalCopyToByteArrayNode inline(@RequiredField(value = InlineSupport.StateField.class, bits = 17) InlineTarget target) {
        return new TruffleStringFactory.InternalCopyToByteArrayNodeGen.Inlined(target);
    }
}

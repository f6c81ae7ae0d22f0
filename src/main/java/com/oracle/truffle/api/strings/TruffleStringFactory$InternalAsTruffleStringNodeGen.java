/*
 * Factory for the conversion node; it has no instances of its own. getUncached returns one shared
 * stateless node. inline builds an Inlined node bound to the two state fields the target supplies
 * from its host.
 */
package com.oracle.truffle.api.strings;

import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.InlineSupport;
import com.oracle.truffle.api.dsl.InlineSupport.InlineTarget;
import com.oracle.truffle.api.dsl.InlineSupport.RequiredField;
import com.oracle.truffle.api.dsl.NeverDefault;

@GeneratedBy(TruffleString.InternalAsTruffleStringNode.class)
final class TruffleStringFactory$InternalAsTruffleStringNodeGen {

    /**
     * One stateless instance is shared by all callers.
     */
    private static final TruffleStringFactory.InternalAsTruffleStringNodeGen.Uncached UNCACHED = new TruffleStringFactory.InternalAsTruffleStringNodeGen.Uncached();

    /**
     * Never null; returns the same object on every call.
     */
    @NeverDefault
    public static TruffleString.InternalAsTruffleStringNode getUncached() {
        return UNCACHED;
    }

    /**
     * The target must supply two 31-bit state fields. The first holds the two specialization flags
     * and part of the child's state, the second holds only child state.
     */
    @NeverDefault
    public static TruffleString.InternalAsTruffleStringNode inline(@RequiredField(value = InlineSupport.StateField.class, bits = 31) @RequiredField(value = InlineSupport.StateField.class, bits = 31) InlineTarget target) {
        // Each call builds a new accessor object, while the state itself stays in the host fields.
        return new TruffleStringFactory.InternalAsTruffleStringNodeGen.Inlined(target);
    }
}

/*
 * Supplies ArraySet nodes: getUncached returns one stateless instance shared by all callers, while
 * inline wraps a caller-provided InlineTarget whose state field must offer nine bits, one per
 * array branch.
 */
package com.oracle.truffle.host;

import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.InlineSupport;
import com.oracle.truffle.api.dsl.NeverDefault;

@GeneratedBy(HostObject.ArraySet.class)
final class HostObjectFactory$ArraySetNodeGen {

    private static final HostObjectFactory.ArraySetNodeGen.Uncached UNCACHED = new HostObjectFactory.ArraySetNodeGen.Uncached();

    @NeverDefault
    public static HostObject.ArraySet getUncached() {
        return UNCACHED;
    }

    @NeverDefault
    public static HostObject.ArraySet inline(@InlineSupport.RequiredField(bits = 9, value = InlineSupport.StateField.class) InlineSupport.InlineTarget target) {
        return new HostObjectFactory.ArraySetNodeGen.Inlined(target);
    }
}

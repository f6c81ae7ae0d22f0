/*
 * Entry points for obtaining an ArrayGet node: getUncached returns one shared stateless instance,
 * and inline builds a node that keeps its state in nine bits of a field the caller supplies.
 */
package com.oracle.truffle.host;

import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.InlineSupport;
import com.oracle.truffle.api.dsl.NeverDefault;

@GeneratedBy(HostObject.ArrayGet.class)
final class HostObjectFactory$ArrayGetNodeGen {

    private static final HostObjectFactory.ArrayGetNodeGen.Uncached UNCACHED = new HostObjectFactory.ArrayGetNodeGen.Uncached();

    @NeverDefault
    public static HostObject.ArrayGet getUncached() {
        return UNCACHED;
    }

    @NeverDefault
    public static HostObject.ArrayGet inline(@InlineSupport.RequiredField(bits = 9, value = InlineSupport.StateField.class) InlineSupport.InlineTarget target) {
        return new HostObjectFactory.ArrayGetNodeGen.Inlined(target);
    }
}

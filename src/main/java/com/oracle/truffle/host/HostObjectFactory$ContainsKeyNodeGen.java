/*
 * Hands out ContainsKey nodes: either one shared uncached instance, or an inlined node built over
 * storage the caller provides. The inline parameter asks for a five-bit state field plus one Node
 * reference field, which the inlined node splits among its two branch bits, the nested
 * HostToTypeNode and the branch profile.
 */
package com.oracle.truffle.host;

import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.InlineSupport;
import com.oracle.truffle.api.dsl.NeverDefault;
import com.oracle.truffle.api.nodes.Node;

@GeneratedBy(HostObject.ContainsKeyNode.class)
final class HostObjectFactory$ContainsKeyNodeGen {

    private static final HostObjectFactory.ContainsKeyNodeGen.Uncached UNCACHED = new HostObjectFactory.ContainsKeyNodeGen.Uncached();

    @NeverDefault
    public static HostObject.ContainsKeyNode getUncached() {
        return UNCACHED;
    }

    @NeverDefault
    public static HostObject.ContainsKeyNode inline(@InlineSupport.RequiredFields({@InlineSupport.RequiredField(bits = 5, value = InlineSupport.StateField.class), @InlineSupport.RequiredField(type = Node.class, value = InlineSupport.ReferenceField.class)}) InlineSupport.InlineTarget target) {
        return new HostObjectFactory.ContainsKeyNodeGen.Inlined(target);
    }
}

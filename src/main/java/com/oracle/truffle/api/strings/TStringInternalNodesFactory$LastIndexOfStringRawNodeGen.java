/*
 * Hands out LastIndexOfStringRawNode variants: a single shared uncached instance, or an inlined
 * instance bound to the fields of an inline target.
 */
package com.oracle.truffle.api.strings;

import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.InlineSupport;
import com.oracle.truffle.api.dsl.NeverDefault;
import com.oracle.truffle.api.nodes.Node;

@GeneratedBy(TStringInternalNodes.LastIndexOfStringRawNode.class)
final class TStringInternalNodesFactory$LastIndexOfStringRawNodeGen {

    private static final TStringInternalNodesFactory.LastIndexOfStringRawNodeGen.Uncached UNCACHED = new TStringInternalNodesFactory.LastIndexOfStringRawNodeGen.Uncached();

    @NeverDefault
    public static TStringInternalNodes.LastIndexOfStringRawNode getUncached() {
        return UNCACHED;
    }

    /**
     * The required fields are a 24-bit state, two 21-bit states and a Node reference, listed in
     * the order the Inlined constructor fetches them by index 0 to 3; changing one side means
     * changing the other.
     */
    @NeverDefault
    public static TStringInternalNodes.LastIndexOfStringRawNode inline(@InlineSupport.RequiredFields({@InlineSupport.RequiredField(value = InlineSupport.StateField.class, bits = 24),
                    @InlineSupport.RequiredField(value = InlineSupport.StateField.class, bits = 21), @InlineSupport.RequiredField(value = InlineSupport.StateField.class, bits = 21),
                    @InlineSupport.RequiredField(value = InlineSupport.ReferenceField.class, type = Node.class)}) InlineSupport.InlineTarget target) {
        return new TStringInternalNodesFactory.LastIndexOfStringRawNodeGen.Inlined(target);
    }
}

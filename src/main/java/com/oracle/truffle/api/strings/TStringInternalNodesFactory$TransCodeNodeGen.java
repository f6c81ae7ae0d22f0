/*
 * Factory for the transcode node, offering either one shared uncached instance or an inlined
 * instance bound to state fields in a host node.
 */
package com.oracle.truffle.api.strings;

import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.InlineSupport;
import com.oracle.truffle.api.dsl.NeverDefault;
import com.oracle.truffle.api.nodes.Node;

@GeneratedBy(TStringInternalNodes.TransCodeNode.class)
final class TStringInternalNodesFactory$TransCodeNodeGen {

    /**
     * A single stateless instance serves all uncached callers.
     */
    private static final TStringInternalNodesFactory.TransCodeNodeGen.Uncached UNCACHED = new TStringInternalNodesFactory.TransCodeNodeGen.Uncached();

    @NeverDefault
    public static TStringInternalNodes.TransCodeNode getUncached() {
        return UNCACHED;
    }

    /**
     * The required fields list eight state fields of 25, 26, 25, 25, 25, 24, 32 and 25 bits and
     * one Node reference, in the order the inlined constructor fetches them by index 0 to 8.
     */
    @NeverDefault
    public static TStringInternalNodes.TransCodeNode inline(@InlineSupport.RequiredFields({@InlineSupport.RequiredField(bits = 25, value = InlineSupport.StateField.class), @InlineSupport.RequiredField(bits = 26, value = InlineSupport.StateField.class), @InlineSupport.RequiredField(bits = 25, value = InlineSupport.StateField.class), @InlineSupport.RequiredField(bits = 25, value = InlineSupport.StateField.class), @InlineSupport.RequiredField(bits = 25, value = InlineSupport.StateField.class), @InlineSupport.RequiredField(bits = 24, value = InlineSupport.StateField.class), @InlineSupport.RequiredField(bits = 32, value = InlineSupport.StateField.class), @InlineSupport.RequiredField(bits = 25, value = InlineSupport.StateField.class), @InlineSupport.RequiredField(type = Node.class, value = InlineSupport.ReferenceField.class)}) InlineSupport.InlineTarget target) {
        return new TStringInternalNodesFactory.TransCodeNodeGen.Inlined(target);
    }
}

/*
 * Gives access to InternalIndexOfStringNode: getUncached returns a single shared uncached
 * instance, and inline builds an instance backed by caller-supplied state and reference fields.
 */
package com.oracle.truffle.api.strings;

import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.InlineSupport;
import com.oracle.truffle.api.dsl.NeverDefault;
import com.oracle.truffle.api.nodes.Node;

@GeneratedBy(TStringInternalNodes.InternalIndexOfStringNode.class)
final class TStringInternalNodesFactory$InternalIndexOfStringNodeGen {

    /**
     * Built once at class initialization and shared by all getUncached callers.
     */
    private static final TStringInternalNodesFactory.InternalIndexOfStringNodeGen.Uncached UNCACHED = new TStringInternalNodesFactory.InternalIndexOfStringNodeGen.Uncached();

    @NeverDefault
    public static TStringInternalNodes.InternalIndexOfStringNode getUncached() {
        return UNCACHED;
    }

    /**
     * Requires a 24-bit state field, a 21-bit state field and a Node reference field, in that
     * order, matching indexes 0, 1 and 2 read by the Inlined constructor.
     */
    @NeverDefault
    public static TStringInternalNodes.InternalIndexOfStringNode inline(@InlineSupport.RequiredFields({@InlineSupport.RequiredField(bits = 24, value = InlineSupport.StateField.class), @InlineSupport.RequiredField(bits = 21, value = InlineSupport.StateField.class), @InlineSupport.RequiredField(value = InlineSupport.ReferenceField.class, type = Node.class)}) InlineSupport.InlineTarget target) {
        return new TStringInternalNodesFactory.InternalIndexOfStringNodeGen.Inlined(target);
    }

}

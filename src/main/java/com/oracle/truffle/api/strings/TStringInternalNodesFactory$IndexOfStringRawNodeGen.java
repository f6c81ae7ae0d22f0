/*
 * Gives access to IndexOfStringRawNode in two forms: getUncached returns one shared uncached
 * instance, and inline builds an instance whose specialization state lives in fields the caller
 * supplies.
 */
package com.oracle.truffle.api.strings;

import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.InlineSupport;
import com.oracle.truffle.api.dsl.NeverDefault;
import com.oracle.truffle.api.nodes.Node;

@GeneratedBy(TStringInternalNodes.IndexOfStringRawNode.class)
final class TStringInternalNodesFactory$IndexOfStringRawNodeGen {

    /**
     * Created once when the class is initialized and returned to every getUncached caller.
     */
    private static final TStringInternalNodesFactory.IndexOfStringRawNodeGen.Uncached UNCACHED = new TStringInternalNodesFactory.IndexOfStringRawNodeGen.Uncached();

    @NeverDefault
    public static TStringInternalNodes.IndexOfStringRawNode getUncached() {
        return UNCACHED;
    }

    /**
     * The caller must supply two state fields of 24 and 21 bits and one Node reference field, in
     * that order.
     */
    @NeverDefault
    public static TStringInternalNodes.IndexOfStringRawNode inline(@InlineSupport.RequiredFields({@InlineSupport.RequiredField(bits = 24, value = InlineSupport.StateField.class), @InlineSupport.RequiredField(bits = 21, value = InlineSupport.StateField.class), @InlineSupport.RequiredField(value = InlineSupport.ReferenceField.class, type = Node.class)}) InlineSupport.InlineTarget target) {
        return new TStringInternalNodesFactory.IndexOfStringRawNodeGen.Inlined(target);
    }

}

/*
 * Supplies the entry point that builds inlined PolyglotToHostNode instances bound to an inlining
 * target's fields.
 */
package com.oracle.truffle.polyglot;

import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.InlineSupport;
import com.oracle.truffle.api.dsl.NeverDefault;
import com.oracle.truffle.api.nodes.Node;

@GeneratedBy(PolyglotToHostNode.class)
final class PolyglotToHostNodeGen {

    /**
     * The required fields, a 4-bit state, an Object reference and a Node reference, line up with
     * indexes 0, 1 and 2 read by the inlined constructor.
     */
    @NeverDefault
    public static PolyglotToHostNode inline(@InlineSupport.RequiredFields({@InlineSupport.RequiredField(value = InlineSupport.StateField.class, bits = 4), @InlineSupport.RequiredField(value = InlineSupport.ReferenceField.class, type = Object.class), @InlineSupport.RequiredField(value = InlineSupport.ReferenceField.class, type = Node.class)}) InlineSupport.InlineTarget target) {
        return new PolyglotToHostNodeGen.Inlined(target);
    }

}

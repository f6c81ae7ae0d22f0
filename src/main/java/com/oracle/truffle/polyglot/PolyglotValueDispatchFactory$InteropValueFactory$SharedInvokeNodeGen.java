/*
 * Holds the state-field accessor for the per-entry state word of the cached invoke entries, and a
 * factory that wraps an inline target in the inlined invoke node.
 */
package com.oracle.truffle.polyglot;

import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.InlineSupport;
import com.oracle.truffle.api.dsl.InlineSupport.InlineTarget;
import com.oracle.truffle.api.dsl.InlineSupport.RequiredField;
import com.oracle.truffle.api.dsl.InlineSupport.RequiredFields;
import com.oracle.truffle.api.dsl.NeverDefault;
import com.oracle.truffle.api.nodes.Node;

@GeneratedBy(PolyglotValueDispatch.InteropValue.SharedInvokeNode.class)
final class PolyglotValueDispatchFactory$InteropValueFactory$SharedInvokeNodeGen {

    /**
     * Bound to the default0_state_0_ int of each entry, so every list entry gets its own converter
     * and profile bits.
     */
    static final InlineSupport.StateField DEFAULT0__SHARED_INVOKE_NODE_DEFAULT0_STATE_0_UPDATER = InlineSupport.StateField.create(PolyglotValueDispatchFactory.InteropValueFactory.SharedInvokeNodeGen.Default0Data.lookup_(), "default0_state_0_");

    /**
     * The target must supply an 8-bit state field, a Node reference for the list head and an
     * Object reference for the uncached converter, in that order, matching indices 0, 1 and 2 used
     * by the constructor.
     */
    @NeverDefault
    public static PolyglotValueDispatch.InteropValue.SharedInvokeNode inline(@RequiredFields({@RequiredField(bits = 8, value = InlineSupport.StateField.class), @RequiredField(type = Node.class, value = InlineSupport.ReferenceField.class), @RequiredField(type = Object.class, value = InlineSupport.ReferenceField.class)}) InlineTarget target) {
        return new PolyglotValueDispatchFactory.InteropValueFactory.SharedInvokeNodeGen.Inlined(target);
    }
}

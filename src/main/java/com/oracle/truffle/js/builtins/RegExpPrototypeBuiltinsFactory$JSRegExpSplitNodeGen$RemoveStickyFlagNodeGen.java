/*
 * Hands out the remove-sticky-flag node in inlined form. A caller passes an InlineTarget that
 * names fields in its own node, and the inline method wraps that target in the Inlined
 * implementation, which binds its six readers to those fields.
 */
package com.oracle.truffle.js.builtins;

import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.InlineSupport;
import com.oracle.truffle.api.dsl.NeverDefault;
import com.oracle.truffle.api.nodes.Node;

@GeneratedBy(RegExpPrototypeBuiltins.JSRegExpSplitNode.RemoveStickyFlagNode.class)
public final class RegExpPrototypeBuiltinsFactory$JSRegExpSplitNodeGen$RemoveStickyFlagNodeGen {

    /**
     * Holds no instance state; all use goes through the static inline method.
     */
    protected RegExpPrototypeBuiltinsFactory$JSRegExpSplitNodeGen$RemoveStickyFlagNodeGen() {
    }

    /**
     * Never returns null; each call builds a new wrapper over the given target, so callers
     * normally create it once and keep it.
     */
    @NeverDefault
    public static RegExpPrototypeBuiltins.JSRegExpSplitNode.RemoveStickyFlagNode inline(
                    @InlineSupport.RequiredFields({
                    // The first required field is the 30-bit state, split into six 5-bit slices.
                    // It is followed by twelve Node references, two per boolean reader. This order
                    // is the index order the Inlined constructor requests, 0 for state and 1 to 12
                    // for references, so reordering it here breaks the binding.
                    @InlineSupport.RequiredField(bits = 30, value = InlineSupport.StateField.class),
                    @InlineSupport.RequiredField(value = InlineSupport.ReferenceField.class, type = Node.class),
                    @InlineSupport.RequiredField(value = InlineSupport.ReferenceField.class, type = Node.class),
                    @InlineSupport.RequiredField(value = InlineSupport.ReferenceField.class, type = Node.class),
                    @InlineSupport.RequiredField(value = InlineSupport.ReferenceField.class, type = Node.class),
                    @InlineSupport.RequiredField(value = InlineSupport.ReferenceField.class, type = Node.class),
                    @InlineSupport.RequiredField(value = InlineSupport.ReferenceField.class, type = Node.class),
                    @InlineSupport.RequiredField(value = InlineSupport.ReferenceField.class, type = Node.class),
                    @InlineSupport.RequiredField(value = InlineSupport.ReferenceField.class, type = Node.class),
                    @InlineSupport.RequiredField(value = InlineSupport.ReferenceField.class, type = Node.class),
                    @InlineSupport.RequiredField(value = InlineSupport.ReferenceField.class, type = Node.class),
                    @InlineSupport.RequiredField(value = InlineSupport.ReferenceField.class, type = Node.class),
                    @InlineSupport.RequiredField(value = InlineSupport.ReferenceField.class, type = Node.class)})
                    InlineSupport.InlineTarget target) {
        // The check that the target's class fits this node is done by the assertion in the Inlined
        // constructor.
        return new RegExpPrototypeBuiltinsFactory$JSRegExpSplitNodeGen$RemoveStickyFlagNodeGen$Inlined(target);
    }
}

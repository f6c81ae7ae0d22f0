package com.oracle.truffle.js.nodes.access;

import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.InlineSupport;
import com.oracle.truffle.api.dsl.NeverDefault;

/**
 * Entry point for the inlined form of this node. The returned instance holds no state of its own;
 * its state lives in fields of the target node.
 */
@GeneratedBy(ArrayBufferViewGetByteLengthNode.class)
public final class ArrayBufferViewGetByteLengthNodeGen {

    /**
     * Creates the inlined version of this node. The target must provide a 3-bit state field and
     * a reference field for the cached array type.
     */
    @NeverDefault
    public static ArrayBufferViewGetByteLengthNode inline(
                    @InlineSupport.RequiredFields({@InlineSupport.RequiredField(value = InlineSupport.StateField.class, bits = 3),
                                    @InlineSupport.RequiredField(value = InlineSupport.ReferenceField.class, type = Object.class)}) InlineSupport.InlineTarget target) {
        // The two required fields map to index 0 (3-bit state) and index 1 (cache) in the
        // constructor, so their order must stay the same.
        return new ArrayBufferViewGetByteLengthNodeGen$Inlined(target);
    }

}

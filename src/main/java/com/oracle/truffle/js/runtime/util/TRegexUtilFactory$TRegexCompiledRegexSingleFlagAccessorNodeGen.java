/*
 * Exposes only an inline factory for the single-flag accessor, so each host node gets an instance
 * that stores its state in the host's own fields.
 */
package com.oracle.truffle.js.runtime.util;

import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.InlineSupport.InlineTarget;
import com.oracle.truffle.api.dsl.InlineSupport.ReferenceField;
import com.oracle.truffle.api.dsl.InlineSupport.RequiredField;
import com.oracle.truffle.api.dsl.InlineSupport.RequiredFields;
import com.oracle.truffle.api.dsl.InlineSupport.StateField;
import com.oracle.truffle.api.dsl.NeverDefault;
import com.oracle.truffle.api.nodes.Node;

@GeneratedBy(TRegexUtil.TRegexCompiledRegexSingleFlagAccessorNode.class)
@SuppressWarnings("unused")
public final class TRegexUtilFactory$TRegexCompiledRegexSingleFlagAccessorNodeGen {

    /**
     * Requires seven state bits and three node references, which match the Inlined constructor:
     * reference 1 goes to the flags-object read, and references 2 and 3 go to the flag read.
     */
    @NeverDefault
    public static TRegexUtil.TRegexCompiledRegexSingleFlagAccessorNode inline(@RequiredFields({@RequiredField(bits = 7, value = StateField.class), @RequiredField(type = Node.class, value = ReferenceField.class), @RequiredField(type = Node.class, value = ReferenceField.class), @RequiredField(type = Node.class, value = ReferenceField.class)}) InlineTarget target) {
        return new TRegexUtilFactory.TRegexCompiledRegexSingleFlagAccessorNodeGen.Inlined(target);
    }

}

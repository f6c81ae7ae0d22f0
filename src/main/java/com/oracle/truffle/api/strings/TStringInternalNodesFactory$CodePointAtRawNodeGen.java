/*
 * Hands out the two forms of the code-point-at-raw-index node: a new inlined node for each target,
 * or one uncached instance created once when this class loads and shared by every caller.
 */
package com.oracle.truffle.api.strings;

import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.InlineSupport.InlineTarget;
import com.oracle.truffle.api.dsl.InlineSupport.RequiredField;
import com.oracle.truffle.api.dsl.InlineSupport.StateField;
import com.oracle.truffle.api.dsl.NeverDefault;

@GeneratedBy(TStringInternalNodes.CodePointAtRawNode.class)
final class TStringInternalNodesFactory$CodePointAtRawNodeGen {

    private static final TStringInternalNodesFactory.CodePointAtRawNodeGen.Uncached UNCACHED = new TStringInternalNodesFactory.CodePointAtRawNodeGen.Uncached();

    /**
     * The target must supply an 18-bit state field, matching the 18 bits the inlined node claims
     * for its flags and profiles.
     */
    @NeverDefault
    public static TStringInternalNodes.CodePointAtRawNode inline(@RequiredField(bits = 18, value = StateField.class) InlineTarget target) {
        return new TStringInternalNodesFactory.CodePointAtRawNodeGen.Inlined(target);
    }

    @NeverDefault
    public static TStringInternalNodes.CodePointAtRawNode getUncached() {
        return UNCACHED;
    }

}

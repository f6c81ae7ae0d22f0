/*
 * Factory that returns either the shared uncached UTF-16 Java string conversion node or an inlined
 * one bound to a caller's state field.
 */
package com.oracle.truffle.api.strings;

import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.InlineSupport;
import com.oracle.truffle.api.dsl.NeverDefault;

@GeneratedBy(TStringInternalNodes.FromJavaStringUTF16Node.class)
final class TStringInternalNodesFactory$FromJavaStringUTF16NodeGen {

    /**
     * Single instance built at class initialization and shared by every getUncached caller.
     */
    private static final TStringInternalNodesFactory.FromJavaStringUTF16NodeGen.Uncached UNCACHED = new TStringInternalNodesFactory.FromJavaStringUTF16NodeGen.Uncached();

    @NeverDefault
    public static TStringInternalNodes.FromJavaStringUTF16Node getUncached() {
        return UNCACHED;
    }

    /**
     * The target must reserve two state bits, exactly what the inlined node's one profile
     * occupies.
     */
    @NeverDefault
    public static TStringInternalNodes.FromJavaStringUTF16Node inline(@InlineSupport.RequiredField(value = InlineSupport.StateField.class, bits = 2) InlineSupport.InlineTarget target) {
        return new TStringInternalNodesFactory.FromJavaStringUTF16NodeGen.Inlined(target);
    }

}

/*
 * Overrides only toDisplayString for RegexFlags receivers and forwards it to the receiver. Every
 * other interop message, including accepts, comes from the AbstractConstantKeysObject cached
 * export.
 */
package com.oracle.truffle.regex;

import com.oracle.truffle.api.dsl.GeneratedBy;

@GeneratedBy(RegexFlags.class)
final class RegexFlagsGen$InteropLibraryExports$Cached extends AbstractConstantKeysObjectGen.InteropLibraryExports.Cached {

    protected RegexFlagsGen$InteropLibraryExports$Cached(Object receiver) {
        super(receiver);
    }

    @Override
    public Object toDisplayString(Object receiver_, boolean allowSideEffects) {
        assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
        // Checks that this cached instance has been adopted into a node tree before it is used.
        assert this.assertAdopted();
        // A plain cast suffices because the assert above has already run accepts on this receiver.
        RegexFlags receiver__ = (RegexFlags) receiver_;
        return receiver__.toDisplayString(allowSideEffects);
    }

}

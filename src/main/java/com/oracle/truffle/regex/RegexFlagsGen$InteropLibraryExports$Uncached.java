/*
 * Uncached RegexFlags export. It puts a TruffleBoundary on accepts and forwards toDisplayString to
 * the receiver. All other messages come from the AbstractConstantKeysObject uncached export.
 * DenyReplace marks the node as one that may not be replaced in a tree.
 */
package com.oracle.truffle.regex;

import com.oracle.truffle.api.CompilerDirectives.TruffleBoundary;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.nodes.DenyReplace;

@GeneratedBy(RegexFlags.class)
@DenyReplace
final class RegexFlagsGen$InteropLibraryExports$Uncached extends AbstractConstantKeysObjectGen.InteropLibraryExports.Uncached {

    protected RegexFlagsGen$InteropLibraryExports$Uncached(Object receiver) {
        super(receiver);
    }

    /**
     * Adds only a boundary; the acceptance rule itself is the parent's.
     */
    @TruffleBoundary
    @Override
    public boolean accepts(Object receiver_) {
        return super.accepts(receiver_);
    }

    @TruffleBoundary
    @Override
    public Object toDisplayString(Object receiver_, boolean allowSideEffects) {
        assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
        // The accepts assertion above guards this cast when assertions are enabled; otherwise a
        // wrong receiver fails here with a ClassCastException.
        RegexFlags receiver__ = (RegexFlags) receiver_;
        return receiver__.toDisplayString(allowSideEffects);
    }

}

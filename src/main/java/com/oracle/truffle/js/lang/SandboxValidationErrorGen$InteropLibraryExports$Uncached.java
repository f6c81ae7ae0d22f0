/*
 * Carries the same message delegation as the cached variant, but is shaped for uncached use. Each
 * message method is a TruffleBoundary, so compiled code calls it instead of inlining it. getCost
 * reports MEGAMORPHIC because one instance handles every receiver without specializing.
 * DenyReplace forbids this node from being replaced in a tree. The instance holds no state, so a
 * single shared object serves all callers.
 */
package com.oracle.truffle.js.lang;

import com.oracle.truffle.api.CompilerDirectives.TruffleBoundary;
import com.oracle.truffle.api.TruffleLanguage;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.interop.ExceptionType;
import com.oracle.truffle.api.interop.InteropLibrary;
import com.oracle.truffle.api.interop.UnsupportedMessageException;
import com.oracle.truffle.api.nodes.DenyReplace;
import com.oracle.truffle.api.nodes.NodeCost;

@GeneratedBy(SandboxValidationError.class)
@DenyReplace
final class SandboxValidationErrorGen$InteropLibraryExports$Uncached extends InteropLibrary {

    /**
     * Like the cached variant, this variant takes its assertion switch from
     * SandboxValidationErrorGen, so both variants enable or disable their checks together.
     */
    private static final boolean assertionsOff = !SandboxValidationErrorGen.class.desiredAssertionStatus();

    protected SandboxValidationErrorGen$InteropLibraryExports$Uncached() {
    }

    /**
     * Returns <code>true</code> if the receiver is a {@link SandboxValidationError}.
     */
    @TruffleBoundary
    @Override
    public boolean accepts(Object receiver) {
        // When assertions are on, this rejects a receiver that also has a dynamic dispatch target,
        // because this export binds its messages by class alone.
        if (!assertionsOff) {
            if (receiver instanceof SandboxValidationError && SandboxValidationErrorGen.DYNAMIC_DISPATCH_LIBRARY_.getUncached().dispatch(receiver) != null) {
                throw new AssertionError("Invalid library export. Exported receiver with dynamic dispatch found but not expected.");
            }
        }
        return receiver instanceof SandboxValidationError;
    }

    @Override
    public boolean isAdoptable() {
        // The library is not adoptable, so the single UNCACHED instance is never attached to a
        // node and can be shared freely.
        return false;
    }

    @Override
    public NodeCost getCost() {
        // MEGAMORPHIC tells cost reporting that this node covers any receiver through the general
        // path.
        return NodeCost.MEGAMORPHIC;
    }

    @TruffleBoundary
    @Override
    public ExceptionType getExceptionType(Object receiverValue) throws UnsupportedMessageException {
        // Here accepts() runs inside the boundary, so this assertion check is also never compiled
        // inline.
        if (!assertionsOff && !accepts(receiverValue)) {
            throw new AssertionError("Invalid library usage. Library does not accept given receiver.");
        }
        SandboxValidationError receiver = (SandboxValidationError) receiverValue;
        return receiver.getExceptionType();
    }

    @TruffleBoundary
    @Override
    public boolean hasLanguage(Object receiverValue) {
        if (!assertionsOff && !accepts(receiverValue)) {
            throw new AssertionError("Invalid library usage. Library does not accept given receiver.");
        }
        SandboxValidationError receiver = (SandboxValidationError) receiverValue;
        return receiver.hasLanguage();
    }

    @TruffleBoundary
    @Override
    public Class<? extends TruffleLanguage<?>> getLanguage(Object receiverValue) throws UnsupportedMessageException {
        // The check is the same as in the other messages. Without assertions, a non-matching
        // receiver fails at the cast below.
        if (!assertionsOff && !accepts(receiverValue)) {
            throw new AssertionError("Invalid library usage. Library does not accept given receiver.");
        }
        SandboxValidationError receiver = (SandboxValidationError) receiverValue;
        return receiver.getLanguage();
    }

    @TruffleBoundary
    @Override
    public Object toDisplayString(Object receiverValue, boolean allowSideEffects) {
        if (!assertionsOff && !accepts(receiverValue)) {
            throw new AssertionError("Invalid library usage. Library does not accept given receiver.");
        }
        SandboxValidationError receiver = (SandboxValidationError) receiverValue;
        return receiver.toDisplayString(allowSideEffects);
    }

}

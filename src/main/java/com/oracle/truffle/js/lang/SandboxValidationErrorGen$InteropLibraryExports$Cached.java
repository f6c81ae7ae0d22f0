/*
 * Answers the interop messages a SandboxValidationError supports at cached call sites. Those
 * messages are its exception type, whether it has a language, which language that is, and its
 * display string. Each message forwards to the receiver's own method of the same name. accepts()
 * is a plain instanceof check, and each message repeats that check only when assertions are
 * enabled, then casts and delegates. One stateless instance serves every receiver.
 */
package com.oracle.truffle.js.lang;

import com.oracle.truffle.api.TruffleLanguage;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.interop.ExceptionType;
import com.oracle.truffle.api.interop.InteropLibrary;
import com.oracle.truffle.api.interop.UnsupportedMessageException;

@GeneratedBy(SandboxValidationError.class)
final class SandboxValidationErrorGen$InteropLibraryExports$Cached extends InteropLibrary {

    /**
     * This flag is read once when the class loads, so the checks below cost nothing when
     * assertions are disabled. It follows the assertion status of SandboxValidationErrorGen, not
     * the status of this class.
     */
    private static final boolean assertionsOff = !SandboxValidationErrorGen.class.desiredAssertionStatus();

    protected SandboxValidationErrorGen$InteropLibraryExports$Cached() {
    }

    /**
     * Returns <code>true</code> if the receiver is a {@link SandboxValidationError}.
     */
    @Override
    public boolean accepts(Object receiver) {
        // When assertions are on, a receiver that also resolves through DynamicDispatchLibrary is
        // reported as an error, because this export binds its messages by class alone.
        if (!assertionsOff) {
            if (receiver instanceof SandboxValidationError && SandboxValidationErrorGen.DYNAMIC_DISPATCH_LIBRARY_.getUncached().dispatch(receiver) != null) {
                throw new AssertionError("Invalid library export. Exported receiver with dynamic dispatch found but not expected.");
            }
        }
        return receiver instanceof SandboxValidationError;
    }

    @Override
    public boolean isAdoptable() {
        // The library is not adoptable, so it is never attached to a node tree, and the single
        // shared CACHE instance can be handed to every call site.
        return false;
    }

    @Override
    public ExceptionType getExceptionType(Object receiverValue) throws UnsupportedMessageException {
        // This catches callers that skip accepts(). With assertions off, a wrong receiver instead
        // fails at the cast with a ClassCastException.
        if (!assertionsOff && !accepts(receiverValue)) {
            throw new AssertionError("Invalid library usage. Library does not accept given receiver.");
        }
        SandboxValidationError receiver = (SandboxValidationError) receiverValue;
        return receiver.getExceptionType();
    }

    @Override
    public boolean hasLanguage(Object receiverValue) {
        if (!assertionsOff && !accepts(receiverValue)) {
            throw new AssertionError("Invalid library usage. Library does not accept given receiver.");
        }
        SandboxValidationError receiver = (SandboxValidationError) receiverValue;
        return receiver.hasLanguage();
    }

    @Override
    public Class<? extends TruffleLanguage<?>> getLanguage(Object receiverValue) throws UnsupportedMessageException {
        if (!assertionsOff && !accepts(receiverValue)) {
            throw new AssertionError("Invalid library usage. Library does not accept given receiver.");
        }
        SandboxValidationError receiver = (SandboxValidationError) receiverValue;
        return receiver.getLanguage();
    }

    @Override
    public Object toDisplayString(Object receiverValue, boolean allowSideEffects) {
        if (!assertionsOff && !accepts(receiverValue)) {
            throw new AssertionError("Invalid library usage. Library does not accept given receiver.");
        }
        SandboxValidationError receiver = (SandboxValidationError) receiverValue;
        // allowSideEffects passes through unchanged, so the receiver decides what the flag means.
        return receiver.toDisplayString(allowSideEffects);
    }

}

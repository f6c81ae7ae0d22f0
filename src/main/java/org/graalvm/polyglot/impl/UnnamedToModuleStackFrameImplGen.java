/*
 * Wraps an object of the stack-frame implementation type and forwards each accessor through method
 * handles resolved once in the static initializer. Only the receiver is passed, except for the int
 * argument to toStringImpl, and failures from the target are rethrown unchanged.
 */
package org.graalvm.polyglot.impl;

import java.lang.invoke.MethodHandles;
import java.util.Objects;

final class UnnamedToModuleStackFrameImplGen extends UnnamedToModuleBridge.UnnamedToModuleStackFrameImpl {

    /**
     * HANDLES is null if the inherited methodHandleLookup() returned null. The accessors below all
     * dereference it.
     */
    private static UnnamedToModuleStackFrameImplGen$Handles HANDLES;
    final Object receiver;

    static {
        MethodHandles.Lookup lookup = methodHandleLookup();
        if (lookup != null) {
            try {
                HANDLES = new UnnamedToModuleStackFrameImplGen$Handles(lookup);
            } catch (ReflectiveOperationException reflectiveOperationException) {
                throw new InternalError("Failed to initialize method handles for module bridge.", reflectiveOperationException);
            }
        } else {
            HANDLES = null;
        }
    }

    public UnnamedToModuleStackFrameImplGen(Object delegate) {
        this.receiver = Objects.requireNonNull(delegate);
    }

    @Override
    public Object getLanguage() {
        try {
            // The (Object) cast keeps the call-site return type Object, matching the handle. The
            // value is returned as the target produced it.
            return (Object) HANDLES.getLanguageHandle.invoke(receiver);
        } catch (Throwable t) {
            throw handleException(t);
        }
    }

    @Override
    public String getRootName() {
        try {
            return (String) HANDLES.getRootNameHandle.invoke(receiver);
        } catch (Throwable t) {
            throw handleException(t);
        }
    }

    @Override
    public Object getSourceLocation() {
        try {
            return (Object) HANDLES.getSourceLocationHandle.invoke(receiver);
        } catch (Throwable t) {
            throw handleException(t);
        }
    }

    @Override
    public boolean isHostFrame() {
        try {
            return (boolean) HANDLES.isHostFrameHandle.invoke(receiver);
        } catch (Throwable t) {
            throw handleException(t);
        }
    }

    @Override
    public StackTraceElement toHostFrame() {
        try {
            return (StackTraceElement) HANDLES.toHostFrameHandle.invoke(receiver);
        } catch (Throwable t) {
            throw handleException(t);
        }
    }

    @Override
    public String toStringImpl(int languageInfo) {
        try {
            // The int is passed unboxed because the call-site type (Object, int) matches the
            // handle's int parameter.
            return (String) HANDLES.toStringImplHandle.invoke(receiver, languageInfo);
        } catch (Throwable t) {
            throw handleException(t);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException handleException(Throwable e) throws T {
        throw (T) e;
    }
}

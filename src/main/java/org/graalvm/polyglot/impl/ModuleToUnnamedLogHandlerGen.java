/*
 * Forwards log, flush and fatalError to an untyped log-handler receiver, using handles resolved
 * once at class initialization and shared by all instances. Each call passes its arguments
 * unchanged, and anything the receiver throws is rethrown unchanged through handleException.
 */
package org.graalvm.polyglot.impl;

import java.lang.invoke.MethodHandles;
import java.util.Objects;

final class ModuleToUnnamedLogHandlerGen extends ModuleToUnnamedBridge.ModuleToUnnamedLogHandler {

    private static ModuleToUnnamedLogHandlerGen$Handles HANDLES;
    static {
        MethodHandles.Lookup lookup = methodHandleLookup();
        if (lookup != null) {
            try {
                HANDLES = new ModuleToUnnamedLogHandlerGen$Handles(lookup);
            } catch (ReflectiveOperationException e) {
                throw new InternalError("Failed to initialize method handles for module bridge.", e);
            }
        } else {
            HANDLES = null;
        }
    }

    final Object receiver;

    public ModuleToUnnamedLogHandlerGen(Object receiver) {
        // The receiver must be an instance of the looked-up LogHandler class; otherwise its first
        // call fails with ClassCastException.
        this.receiver = Objects.requireNonNull(receiver);
    }

    public void fatalError() {
        try {
            HANDLES.fatalError_.invoke(receiver);
        } catch (Throwable t) {
            throw handleException(t);
        }
    }

    public void flush() {
        try {
            HANDLES.flush_.invoke(receiver);
        } catch (Throwable t) {
            throw handleException(t);
        }
    }

    public void log(org.graalvm.nativeimage.c.type.CCharPointer bytes, org.graalvm.word.UnsignedWord length) {
        try {
            // bytes and length are passed as they are. The handle was built with the
            // CCharPointer and UnsignedWord classes that the lookup resolves.
            HANDLES.log_.invoke(receiver, bytes, length);
        } catch (Throwable t) {
            throw handleException(t);
        }
    }

    // Rethrows any throwable unchecked, preserving its original type.
    private static <T extends Throwable> RuntimeException handleException(Throwable t) throws T {
        throw (T) t;
    }
}

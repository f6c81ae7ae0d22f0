/*
 * Forwards IO-access calls to an untyped accessor receiver through handles built once at class
 * initialization, sharing them across instances and rethrowing whatever the target throws. File
 * systems crossing the boundary are converted: the argument to createIOAccess goes through
 * toFileSystem, and the result of getFileSystem goes through fromFileSystem.
 */
package org.graalvm.polyglot.impl;

import java.lang.invoke.MethodHandles;
import java.util.Objects;

final class ModuleToUnnamedIOAccessorGen extends ModuleToUnnamedBridge.ModuleToUnnamedIOAccessor {

    private static ModuleToUnnamedIOAccessorGen$Handles HANDLES;
    static {
        MethodHandles.Lookup lookup = methodHandleLookup();
        if (lookup != null) {
            try {
                HANDLES = new ModuleToUnnamedIOAccessorGen$Handles(lookup);
            } catch (ReflectiveOperationException e) {
                throw new InternalError("Failed to initialize method handles for module bridge.", e);
            }
        } else {
            HANDLES = null;
        }
    }

    final Object receiver;

    public ModuleToUnnamedIOAccessorGen(Object receiver) {
        this.receiver = Objects.requireNonNull(receiver);
    }

    public Object createIOAccess(String owner, boolean allowHostFileAccess, boolean allowHostSocketAccess, org.graalvm.polyglot.io.FileSystem customFileSystem) {
        try {
            // The converted file system is cast to Object, so the call site does not name this
            // side's FileSystem type. invoke then casts it to the looked-up FileSystem class the
            // handle expects and throws ClassCastException if it is not one.
            return HANDLES.createIOAccess_.invoke(receiver, owner, allowHostFileAccess, allowHostSocketAccess, (Object) toFileSystem(customFileSystem));
        } catch (Throwable t) {
            throw handleException(t);
        }
    }

    public Exception createVetoException(String message) {
        try {
            return (Exception) HANDLES.createVetoException_.invoke(receiver, message);
        } catch (Throwable t) {
            throw handleException(t);
        }
    }

    public org.graalvm.polyglot.io.FileSystem getFileSystem(Object ioAccess) {
        try {
            // No cast is written here: the handle's result goes straight to fromFileSystem, whose
            // result this method returns.
            return fromFileSystem(HANDLES.getFileSystem_.invoke(receiver, ioAccess));
        } catch (Throwable t) {
            throw handleException(t);
        }
    }

    public boolean hasHostFileAccess(Object ioAccess) {
        try {
            return (boolean) HANDLES.hasHostFileAccess_.invoke(receiver, ioAccess);
        } catch (Throwable t) {
            throw handleException(t);
        }
    }

    public boolean hasHostSocketAccess(Object ioAccess) {
        try {
            return (boolean) HANDLES.hasHostSocketAccess_.invoke(receiver, ioAccess);
        } catch (Throwable t) {
            throw handleException(t);
        }
    }

    public boolean isVetoException(Throwable exception) {
        try {
            return (boolean) HANDLES.isVetoException_.invoke(receiver, exception);
        } catch (Throwable t) {
            throw handleException(t);
        }
    }

    // Rethrows any throwable unchecked, preserving its original type.
    private static <T extends Throwable> RuntimeException handleException(Throwable t) throws T {
        throw (T) t;
    }
}

/*
 * Forwards ProcessHandler.start to a receiver held as Object. The command is converted with
 * toProcessCommand before the call, and the result is cast to Process. The handle is resolved once
 * during class initialization. Any exception thrown by the target, checked ones included, is
 * rethrown unwrapped.
 */
package org.graalvm.polyglot.impl;

import java.lang.invoke.MethodHandles;
import java.util.Objects;

import org.graalvm.polyglot.io.ProcessHandler;

/**
 * Generated class to access an object of type org.graalvm.polyglot.io.ProcessHandler from module
 * APIs.
 */
final class ModuleToUnnamedProcessHandlerGen extends ModuleToUnnamedBridge.ModuleToUnnamedProcessHandler {

    /**
     * Assigned only in the static initializer; start dereferences it on every call.
     */
    private static ModuleToUnnamedProcessHandlerGen$Handles HANDLES;

    static {
        MethodHandles.Lookup lookup = methodHandleLookup();
        if (lookup != null) {
            try {
                HANDLES = new ModuleToUnnamedProcessHandlerGen$Handles(lookup);
            } catch (ReflectiveOperationException re) {
                throw new InternalError("Failed to initialize method handles for module bridge.", re);
            }
        } else {
            HANDLES = null;
        }
    }

    final Object receiver;

    /**
     * Creates a module bridge instance from an instance of the API in an unnamed module.
     */
    public ModuleToUnnamedProcessHandlerGen(Object receiver) {
        // A null receiver fails here with NullPointerException instead of at the first start call.
        this.receiver = Objects.requireNonNull(receiver);
    }

    @Override
    public Process start(ProcessHandler.ProcessCommand command) {
        try {
            // The (Process) cast sets the call site's return type. Process is a platform class, so
            // the receiver's result is returned without further conversion.
            return (Process) HANDLES.start_.invoke(receiver, ModuleToUnnamedBridge.ModuleToUnnamedProcessHandler.toProcessCommand(command));
        } catch (Throwable e) {
            throw handleException_(e);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException handleException_(Throwable e) throws T {
        throw (T) e;
    }

}

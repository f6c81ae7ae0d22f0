/*
 * Forwards the five MessageEndpoint send operations to a receiver held as Object, using handles
 * resolved once when the class is initialized. Arguments pass through without conversion because
 * ByteBuffer and String are shared platform types. Any exception from the target is rethrown
 * unwrapped.
 */
package org.graalvm.polyglot.impl;

import java.lang.invoke.MethodHandles;
import java.nio.ByteBuffer;
import java.util.Objects;

/**
 * Generated class to access an object of type org.graalvm.polyglot.io.MessageEndpoint from module
 * APIs.
 */
final class ModuleToUnnamedMessageEndpointGen extends ModuleToUnnamedBridge.ModuleToUnnamedMessageEndpoint {

    private static ModuleToUnnamedMessageEndpointGen$Handles HANDLES;

    static {
        MethodHandles.Lookup lookup = methodHandleLookup();
        if (lookup != null) {
            try {
                HANDLES = new ModuleToUnnamedMessageEndpointGen$Handles(lookup);
            } catch (ReflectiveOperationException re) {
                // Because InternalError is an Error, it propagates from the static initializer as
                // is, and the class stays unusable afterwards.
                throw new InternalError("Failed to initialize method handles for module bridge.", re);
            }
        } else {
            HANDLES = null;
        }
    }

    /**
     * Cast to the looked-up MessageEndpoint type on each invoke; a receiver of another type fails
     * with ClassCastException.
     */
    final Object receiver;

    /**
     * Creates a module bridge instance from an instance of the API in an unnamed module.
     */
    public ModuleToUnnamedMessageEndpointGen(Object receiver) {
        this.receiver = Objects.requireNonNull(receiver);
    }

    @Override
    public void sendBinary(ByteBuffer data) {
        try {
            // The call is used as a statement, so its void type matches the handle's void return
            // and invoke needs no return conversion.
            HANDLES.sendBinary_.invoke(receiver, data);
        } catch (Throwable e) {
            throw handleException_(e);
        }
    }

    @Override
    public void sendClose() {
        try {
            // Only the receiver is passed, matching the no-argument sendClose signature.
            HANDLES.sendClose_.invoke(receiver);
        } catch (Throwable e) {
            throw handleException_(e);
        }
    }

    @Override
    public void sendPing(ByteBuffer data) {
        try {
            HANDLES.sendPing_.invoke(receiver, data);
        } catch (Throwable e) {
            throw handleException_(e);
        }
    }

    @Override
    public void sendPong(ByteBuffer data) {
        try {
            HANDLES.sendPong_.invoke(receiver, data);
        } catch (Throwable e) {
            throw handleException_(e);
        }
    }

    @Override
    public void sendText(String text) {
        try {
            HANDLES.sendText_.invoke(receiver, text);
        } catch (Throwable e) {
            throw handleException_(e);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException handleException_(Throwable e) throws T {
        throw (T) e;
    }

}

/*
 * Forwards each message endpoint send call to a receiver object through method handles built once
 * in the static initializer. Arguments such as a ByteBuffer or a String are passed through exactly
 * as given. Every handle returns void, and any throwable from the target is rethrown unchanged to
 * the caller.
 */
package org.graalvm.polyglot.impl;

import java.lang.invoke.MethodHandles;
import java.nio.ByteBuffer;
import java.util.Objects;

final class UnnamedToModuleMessageEndpointGen extends UnnamedToModuleBridge.UnnamedToModuleMessageEndpoint {
    /**
     * Stays null if methodHandleLookup() gives no lookup; the send methods read from it and need
     * it to be set.
     */
    private static UnnamedToModuleMessageEndpointGen$Handles HANDLES;
    /**
     * On every call, invoke casts this to the endpoint type that the lookup resolved.
     */
    final Object receiver;
    
    static {
        MethodHandles.Lookup lookup = methodHandleLookup();
        if (lookup != null) {
            try {
                HANDLES = new UnnamedToModuleMessageEndpointGen$Handles(lookup);
            } catch (ReflectiveOperationException ex) {
                // Because this is an Error, it escapes the static initializer unwrapped and leaves
                // the class unusable.
                throw new InternalError("Failed to initialize method handles for module bridge.", ex);
            }
        } else {
            HANDLES = null;
        }
    }
    
    public UnnamedToModuleMessageEndpointGen(Object receiver) {
        // A null receiver fails here rather than at the first send.
        this.receiver = Objects.requireNonNull(receiver);
    }
    
    @Override
    public void sendBinary(final ByteBuffer bytes) {
        try {
            // With a void handle, invoke adapts the call site to the type (Object,
            // ByteBuffer)void; nothing is returned.
            HANDLES.sendBinary_.invoke(receiver, bytes);
        } catch (Throwable ex) {
            throw handleException_(ex);
        }
    }
    
    @Override
    public void sendClose() {
        try {
            // Only the receiver is passed, which matches the handle's single parameter.
            HANDLES.sendClose_.invoke(receiver);
        } catch (Throwable ex) {
            throw handleException_(ex);
        }
    }
    
    @Override
    public void sendPing(final ByteBuffer data) {
        try {
            HANDLES.sendPing_.invoke(receiver, data);
        } catch (Throwable ex) {
            throw handleException_(ex);
        }
    }
    
    @Override
    public void sendPong(final ByteBuffer data) {
        try {
            HANDLES.sendPong_.invoke(receiver, data);
        } catch (Throwable ex) {
            throw handleException_(ex);
        }
    }
    
    @Override
    public void sendText(final String text) {
        try {
            HANDLES.sendText_.invoke(receiver, text);
        } catch (Throwable ex) {
            throw handleException_(ex);
        }
    }
    
    // Rethrows the throwable unchanged, whether checked or not.
    private static <T extends Throwable> RuntimeException handleException_(Throwable ex) throws T {
        // Called as throw handleException_(ex); T is inferred as RuntimeException, so checked
        // exceptions from the endpoint escape without being declared.
        throw (T) ex;
    }
}

/*
 * Resolves, through a lookup passed in by the caller, the five send operations of the
 * MessageEndpoint type as method handles. The endpoint type is looked up by name in the lookup's
 * context. Each operation is then bound by its name and exact parameter list, and any failure ends
 * construction with a ReflectiveOperationException.
 */
package org.graalvm.polyglot.impl;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.nio.ByteBuffer;
import java.util.List;

import org.graalvm.polyglot.io.MessageEndpoint;

final class UnnamedToModuleMessageEndpointGen$Handles {
    final MethodHandle sendBinary_;
    final MethodHandle sendClose_;
    final MethodHandle sendPing_;
    final MethodHandle sendPong_;
    final MethodHandle sendText_;
    
    UnnamedToModuleMessageEndpointGen$Handles(MethodHandles.Lookup lookup) throws ReflectiveOperationException {
        // Found by name, so every handle is bound on the MessageEndpoint class as it is seen from
        // the lookup's context.
        Class<?> messageEndpoint = lookup.findClass(MessageEndpoint.class.getName());
        sendBinary_ = lookup.findVirtual(messageEndpoint, "sendBinary", MethodType.methodType(void.class, List.of(ByteBuffer.class)));
        // The parameter list is empty, so once findVirtual adds the receiver, this handle takes
        // the endpoint and nothing else.
        sendClose_ = lookup.findVirtual(messageEndpoint, "sendClose", MethodType.methodType(void.class, List.of()));
        sendPing_ = lookup.findVirtual(messageEndpoint, "sendPing", MethodType.methodType(void.class, List.of(ByteBuffer.class)));
        sendPong_ = lookup.findVirtual(messageEndpoint, "sendPong", MethodType.methodType(void.class, List.of(ByteBuffer.class)));
        sendText_ = lookup.findVirtual(messageEndpoint, "sendText", MethodType.methodType(void.class, List.of(String.class)));
    }
}

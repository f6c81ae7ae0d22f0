/*
 * Resolves the five send methods of MessageEndpoint as method handles through a supplied lookup,
 * for use by the endpoint bridge class. Each handle returns void and takes the endpoint as its
 * first argument, followed by a ByteBuffer, a String or nothing.
 */
package org.graalvm.polyglot.impl;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.nio.ByteBuffer;
import java.util.List;

import org.graalvm.polyglot.io.MessageEndpoint;

/**
 * Generated method handles class to access objects of type org.graalvm.polyglot.io.MessageEndpoint
 * from module APIs.
 */
final class ModuleToUnnamedMessageEndpointGen$Handles {

    final MethodHandle sendBinary_;
    final MethodHandle sendClose_;
    final MethodHandle sendPing_;
    final MethodHandle sendPong_;
    final MethodHandle sendText_;

    ModuleToUnnamedMessageEndpointGen$Handles(MethodHandles.Lookup lookup) throws ReflectiveOperationException {
        // the types used in the target signatures are resolved through the lookup
        Class<?> MessageEndpoint_ = lookup.findClass(MessageEndpoint.class.getName());
        // Only MessageEndpoint is resolved by name through the lookup; ByteBuffer and String are
        // platform classes and appear in the signatures directly.
        sendBinary_ = lookup.findVirtual(MessageEndpoint_, "sendBinary",
                        MethodType.methodType(void.class, List.of(ByteBuffer.class)));
        // sendClose_ has the type (MessageEndpoint)void, so it is invoked with the receiver alone.
        sendClose_ = lookup.findVirtual(MessageEndpoint_, "sendClose",
                        MethodType.methodType(void.class, List.of()));
        sendPing_ = lookup.findVirtual(MessageEndpoint_, "sendPing",
                        MethodType.methodType(void.class, List.of(ByteBuffer.class)));
        sendPong_ = lookup.findVirtual(MessageEndpoint_, "sendPong",
                        MethodType.methodType(void.class, List.of(ByteBuffer.class)));
        sendText_ = lookup.findVirtual(MessageEndpoint_, "sendText",
                        MethodType.methodType(void.class, List.of(String.class)));
    }

}

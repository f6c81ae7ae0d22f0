package org.graalvm.polyglot.impl;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.net.URI;
import java.util.List;

import org.graalvm.polyglot.io.MessageEndpoint;
import org.graalvm.polyglot.io.MessageTransport;

/**
 * Generated method handles class to access objects of type org.graalvm.polyglot.io.MessageTransport
 * from module APIs.
 */
final class ModuleToUnnamedMessageTransportGen$Handles {

    final MethodHandle open_;
    final MethodHandle toString_;

    ModuleToUnnamedMessageTransportGen$Handles(MethodHandles.Lookup lookup) throws ReflectiveOperationException {
        // the types used in the target signatures are resolved through the lookup
        Class<?> MessageEndpoint_ = lookup.findClass(MessageEndpoint.class.getName());
        Class<?> MessageTransport_ = lookup.findClass(MessageTransport.class.getName());
        // Object is resolved through the lookup too.
        Class<?> Object_ = lookup.findClass(Object.class.getName());
        open_ = lookup.findVirtual(MessageTransport_, "open",
                        MethodType.methodType(MessageEndpoint_, List.of(URI.class, MessageEndpoint_)));
        // The handle is bound on Object.toString, and virtual dispatch still reaches the
        // receiver's override.
        toString_ = lookup.findVirtual(Object_, "toString",
                        MethodType.methodType(String.class, List.of()));
    }

}

/*
 * Bridges MessageTransport by forwarding open and toString to a receiver held as Object, through
 * handles resolved once at class initialization. For open, the peer endpoint goes through
 * toMessageEndpoint before the call, and the returned endpoint goes through fromMessageEndpoint
 * afterwards. Exceptions from the target are rethrown unwrapped.
 */
package org.graalvm.polyglot.impl;

import java.lang.invoke.MethodHandles;
import java.net.URI;
import java.util.Objects;

import org.graalvm.polyglot.io.MessageEndpoint;

/**
 * Generated class to access an object of type org.graalvm.polyglot.io.MessageTransport from module
 * APIs.
 */
final class ModuleToUnnamedMessageTransportGen extends ModuleToUnnamedBridge.ModuleToUnnamedMessageTransport {

    /**
     * Set only in the static initializer; both forwarding methods dereference it.
     */
    private static ModuleToUnnamedMessageTransportGen$Handles HANDLES;

    static {
        MethodHandles.Lookup lookup = methodHandleLookup();
        if (lookup != null) {
            try {
                HANDLES = new ModuleToUnnamedMessageTransportGen$Handles(lookup);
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
    public ModuleToUnnamedMessageTransportGen(Object receiver) {
        // A null receiver is rejected here with NullPointerException rather than on the first
        // forwarded call.
        this.receiver = Objects.requireNonNull(receiver);
    }

    @Override
    public MessageEndpoint open(URI uri, MessageEndpoint peerEndpoint) {
        try {
            // The result of invoke is typed Object at this call site and is handed to
            // fromMessageEndpoint to obtain the MessageEndpoint returned here.
            return ModuleToUnnamedBridge.ModuleToUnnamedMessageTransport.fromMessageEndpoint(HANDLES.open_.invoke(receiver, uri, ModuleToUnnamedBridge.ModuleToUnnamedMessageTransport.toMessageEndpoint(peerEndpoint)));
        } catch (Throwable e) {
            throw handleException_(e);
        }
    }

    @Override
    public String toString() {
        try {
            // The (String) cast sets the call site's return type to String. The handle was found
            // on Object, so it dispatches to the receiver's own toString override. A failure is
            // rethrown, not replaced by a fallback string.
            return (String) HANDLES.toString_.invoke(receiver);
        } catch (Throwable e) {
            throw handleException_(e);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException handleException_(Throwable e) throws T {
        throw (T) e;
    }

}

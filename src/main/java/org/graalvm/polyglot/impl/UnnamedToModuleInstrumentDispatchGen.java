/*
 * Forwards each instrument dispatch call to a receiver object through method handles that are
 * built once per class and kept in HANDLES. The static initializer builds the handles from
 * methodHandleLookup(). Each override then invokes its handle with the receiver as the first
 * argument and the instrument as the second. Whatever the target throws is rethrown unchanged, and
 * turning the options result into OptionDescriptors is left to fromOptionDescriptors.
 */
package org.graalvm.polyglot.impl;

import java.lang.invoke.MethodHandles;
import java.util.Objects;

import org.graalvm.options.OptionDescriptors;

final class UnnamedToModuleInstrumentDispatchGen extends UnnamedToModuleBridge.UnnamedToModuleInstrumentDispatch {
    /**
     * Set once during class initialization and stays null when no lookup is available; every
     * delegating method reads from it, so they need it to be set.
     */
    private static UnnamedToModuleInstrumentDispatchGen$Handles HANDLES;
    /**
     * Must be an instance of the dispatch type that the handles were resolved against, because
     * invoke casts it on every call and throws ClassCastException otherwise.
     */
    final Object receiver;
    
    static {
        MethodHandles.Lookup lookup = methodHandleLookup();
        if (lookup != null) {
            try {
                HANDLES = new UnnamedToModuleInstrumentDispatchGen$Handles(lookup);
            } catch (ReflectiveOperationException ex) {
                // An Error thrown from a static initializer propagates unwrapped, so class
                // initialization fails and any later use of the class raises NoClassDefFoundError.
                throw new InternalError("Failed to initialize method handles for module bridge.", ex);
            }
        } else {
            HANDLES = null;
        }
    }
    
    public UnnamedToModuleInstrumentDispatchGen(Object receiver) {
        // A null receiver is rejected here, at construction, rather than at the first forwarded
        // call.
        this.receiver = Objects.requireNonNull(receiver);
    }
    
    @Override
    public String getId(final Object instrument) {
        try {
            // invoke adapts the call-site type (Object, Object)String to the handle's type by
            // casting only the receiver; the (String) cast fixes the return type at the call site.
            return (String) HANDLES.getId_.invoke(receiver, instrument);
        } catch (Throwable ex) {
            throw handleException_(ex);
        }
    }
    
    @Override
    public String getName(final Object instrument) {
        try {
            return (String) HANDLES.getName_.invoke(receiver, instrument);
        } catch (Throwable ex) {
            throw handleException_(ex);
        }
    }
    
    @Override
    public OptionDescriptors getOptions(final Object instrument) {
        try {
            // The (Object) cast makes this call site return Object, so nothing is cast to this
            // side's OptionDescriptors before fromOptionDescriptors receives the value.
            return UnnamedToModuleBridge.UnnamedToModuleInstrumentDispatch.fromOptionDescriptors((Object) HANDLES.getOptions_.invoke(receiver, instrument));
        } catch (Throwable ex) {
            throw handleException_(ex);
        }
    }
    
    @Override
    public String getVersion(final Object instrument) {
        try {
            return (String) HANDLES.getVersion_.invoke(receiver, instrument);
        } catch (Throwable ex) {
            throw handleException_(ex);
        }
    }
    
    @Override
    public String getWebsite(final Object instrument) {
        try {
            return (String) HANDLES.getWebsite_.invoke(receiver, instrument);
        } catch (Throwable ex) {
            throw handleException_(ex);
        }
    }
    
    @Override
    public <T> T lookup(final Object instrument, final Class<T> type) {
        try {
            // The (T) cast is unchecked and does nothing at runtime; a result of the wrong type
            // fails only where the caller uses it as T.
            return (T) (Object) HANDLES.lookup_.invoke(receiver, instrument, (Class<?>) type);
        } catch (Throwable ex) {
            throw handleException_(ex);
        }
    }
    
    // Rethrows the throwable unchanged, whether checked or not.
    private static <T extends Throwable> RuntimeException handleException_(Throwable ex) throws T {
        // At each call site T is inferred as RuntimeException, so checked exceptions need no
        // throws clause; no value is ever returned, and the return type only lets callers write
        // throw so the compiler sees the method end.
        throw (T) ex;
    }
}

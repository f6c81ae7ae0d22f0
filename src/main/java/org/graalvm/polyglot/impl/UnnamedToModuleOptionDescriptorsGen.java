/*
 * Presents a receiver object as option descriptors by forwarding lookup and iteration calls
 * through method handles built once and kept in HANDLES. get passes its result through
 * fromOptionDescriptor. iterator and spliterator return the receiver's objects under unchecked
 * casts, and forEach passes the action on unchanged. Exceptions from the target are rethrown as
 * they are.
 */
package org.graalvm.polyglot.impl;

import java.lang.invoke.MethodHandles;
import java.util.Iterator;
import java.util.Objects;
import java.util.Spliterator;
import java.util.function.Consumer;

import org.graalvm.options.OptionDescriptor;

final class UnnamedToModuleOptionDescriptorsGen extends UnnamedToModuleBridge.UnnamedToModuleOptionDescriptors {
    /**
     * Stays null when methodHandleLookup() gives no lookup; every forwarding method reads from it.
     */
    private static UnnamedToModuleOptionDescriptorsGen$Handles HANDLES;
    /**
     * Must be both an Iterable and the OptionDescriptors type resolved by the lookup, because
     * invoke casts it to the type each handle was bound on.
     */
    final Object receiver;
    
    static {
        MethodHandles.Lookup lookup = methodHandleLookup();
        if (lookup != null) {
            try {
                HANDLES = new UnnamedToModuleOptionDescriptorsGen$Handles(lookup);
            } catch (ReflectiveOperationException ex) {
                throw new InternalError("Failed to initialize method handles for module bridge.", ex);
            }
        } else {
            HANDLES = null;
        }
    }
    
    public UnnamedToModuleOptionDescriptorsGen(Object receiver) {
        // A null receiver fails here rather than at the first forwarded call.
        this.receiver = Objects.requireNonNull(receiver);
    }
    
    @Override
    public OptionDescriptor get(final String optionName) {
        try {
            // The result is received as Object, so nothing is cast to this side's
            // OptionDescriptor; fromOptionDescriptor receives the raw result.
            return UnnamedToModuleBridge.UnnamedToModuleOptionDescriptors.fromOptionDescriptor((Object) HANDLES.get_.invoke(receiver, optionName));
        } catch (Throwable ex) {
            throw handleException_(ex);
        }
    }
    
    @Override
    public Iterator<OptionDescriptor> iterator() {
        try {
            // This cast is unchecked: only the Iterator type is verified, and elements are not
            // checked until the caller reads them.
            return (Iterator<org.graalvm.options.OptionDescriptor>) HANDLES.iterator_.invoke(receiver);
        } catch (Throwable ex) {
            throw handleException_(ex);
        }
    }
    
    @Override
    public void forEach(final Consumer<? super OptionDescriptor> action) {
        try {
            // The receiver's own forEach calls the action with its own elements, and nothing here
            // converts them.
            HANDLES.forEach_.invoke(receiver, action);
        } catch (Throwable ex) {
            throw handleException_(ex);
        }
    }
    
    @Override
    public Spliterator<OptionDescriptor> spliterator() {
        try {
            return (Spliterator<org.graalvm.options.OptionDescriptor>) HANDLES.spliterator_.invoke(receiver);
        } catch (Throwable ex) {
            throw handleException_(ex);
        }
    }
    
    // Rethrows the throwable unchanged, whether checked or not.
    private static <T extends Throwable> RuntimeException handleException_(Throwable ex) throws T {
        // T is inferred as RuntimeException wherever this is called, so checked throwables from
        // the receiver pass through without a throws clause.
        throw (T) ex;
    }
}

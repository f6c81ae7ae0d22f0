/*
 * Forwards OptionDescriptors calls to a receiver held as Object through handles resolved once at
 * class initialization. Only get converts its result, through fromOptionDescriptor. forEach passes
 * the consumer unchanged, and iterator and spliterator return the target's own objects under an
 * unchecked cast. Exceptions from the target are rethrown unwrapped.
 */
package org.graalvm.polyglot.impl;

import java.lang.invoke.MethodHandles;
import java.util.Iterator;
import java.util.Objects;
import java.util.Spliterator;
import java.util.function.Consumer;

import org.graalvm.options.OptionDescriptor;

/**
 * Generated class to access an object of type org.graalvm.options.OptionDescriptors from module
 * APIs.
 */
final class ModuleToUnnamedOptionDescriptorsGen extends ModuleToUnnamedBridge.ModuleToUnnamedOptionDescriptors {

    /**
     * Shared by all instances and assigned only while the class initializes.
     */
    private static ModuleToUnnamedOptionDescriptorsGen$Handles HANDLES;

    static {
        MethodHandles.Lookup lookup = methodHandleLookup();
        if (lookup != null) {
            try {
                HANDLES = new ModuleToUnnamedOptionDescriptorsGen$Handles(lookup);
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
    public ModuleToUnnamedOptionDescriptorsGen(Object receiver) {
        // Rejects a null receiver with NullPointerException at construction.
        this.receiver = Objects.requireNonNull(receiver);
    }

    @Override
    public void forEach(Consumer<? super OptionDescriptor> action) {
        try {
            // The action is passed unchanged, so it receives whatever elements the receiver's
            // iteration yields, without the conversion that get applies.
            HANDLES.forEach_.invoke(receiver, action);
        } catch (Throwable e) {
            throw handleException_(e);
        }
    }

    @Override
    public OptionDescriptor get(String optionName) {
        try {
            // Whatever the receiver's get returns for this name, including null, is handed to
            // fromOptionDescriptor before being returned.
            return ModuleToUnnamedBridge.ModuleToUnnamedOptionDescriptors.fromOptionDescriptor(HANDLES.get_.invoke(receiver, optionName));
        } catch (Throwable e) {
            throw handleException_(e);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public Iterator<OptionDescriptor> iterator() {
        try {
            // The cast is unchecked: elements are neither checked nor converted here. A mismatch
            // shows up as ClassCastException only where an element is read as an OptionDescriptor.
            return (Iterator<OptionDescriptor>) HANDLES.iterator_.invoke(receiver);
        } catch (Throwable e) {
            throw handleException_(e);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public Spliterator<OptionDescriptor> spliterator() {
        try {
            // This is the same unchecked cast as in iterator; the spliterator comes from the
            // receiver's override or Iterable's default.
            return (Spliterator<OptionDescriptor>) HANDLES.spliterator_.invoke(receiver);
        } catch (Throwable e) {
            throw handleException_(e);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException handleException_(Throwable e) throws T {
        throw (T) e;
    }

}

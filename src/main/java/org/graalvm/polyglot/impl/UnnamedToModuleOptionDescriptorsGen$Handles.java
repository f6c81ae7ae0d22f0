/*
 * Resolves, through a lookup passed in by the caller, the method handles used to forward lookups
 * and iteration over option descriptors. forEach and spliterator are bound on Iterable, while get
 * and iterator are bound on OptionDescriptors. Each handle is bound by name and signature, and any
 * failure ends construction with a ReflectiveOperationException.
 */
package org.graalvm.polyglot.impl;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.util.Iterator;
import java.util.List;
import java.util.Spliterator;
import java.util.function.Consumer;

import org.graalvm.options.OptionDescriptor;
import org.graalvm.options.OptionDescriptors;

final class UnnamedToModuleOptionDescriptorsGen$Handles {
    final MethodHandle forEach_;
    final MethodHandle get_;
    final MethodHandle iterator_;
    final MethodHandle spliterator_;
    
    UnnamedToModuleOptionDescriptorsGen$Handles(MethodHandles.Lookup lookup) throws ReflectiveOperationException {
        // Resolved by name so that get_ returns the OptionDescriptor class visible from the
        // lookup's context.
        Class<?> optionDescriptor = lookup.findClass(OptionDescriptor.class.getName());
        Class<?> iterable = lookup.findClass(Iterable.class.getName());
        Class<?> optionDescriptors = lookup.findClass(OptionDescriptors.class.getName());
        // The handle is bound on Iterable, so the receiver passed later must be an Iterable, and
        // virtual dispatch picks whichever forEach the receiver's class provides.
        forEach_ = lookup.findVirtual(iterable, "forEach", MethodType.methodType(void.class, List.of(Consumer.class)));
        get_ = lookup.findVirtual(optionDescriptors, "get", MethodType.methodType(optionDescriptor, List.of(String.class)));
        iterator_ = lookup.findVirtual(optionDescriptors, "iterator", MethodType.methodType(Iterator.class, List.of()));
        spliterator_ = lookup.findVirtual(iterable, "spliterator", MethodType.methodType(Spliterator.class, List.of()));
    }
}

/*
 * Resolves four method handles for OptionDescriptors through a supplied lookup, for use by the
 * descriptors bridge class. get and iterator are found on OptionDescriptors itself, while forEach
 * and spliterator are found on Iterable. Each handle takes the receiver as its first argument.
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

/**
 * Generated method handles class to access objects of type org.graalvm.options.OptionDescriptors
 * from module APIs.
 */
final class ModuleToUnnamedOptionDescriptorsGen$Handles {

    final MethodHandle forEach_;
    final MethodHandle get_;
    final MethodHandle iterator_;
    final MethodHandle spliterator_;

    ModuleToUnnamedOptionDescriptorsGen$Handles(MethodHandles.Lookup lookup) throws ReflectiveOperationException {
        // the types used in the target signatures are resolved through the lookup
        Class<?> OptionDescriptor_ = lookup.findClass(OptionDescriptor.class.getName());
        Class<?> Iterable_ = lookup.findClass(Iterable.class.getName());
        Class<?> OptionDescriptors_ = lookup.findClass(OptionDescriptors.class.getName());
        // forEach and spliterator are looked up on Iterable, where they are declared. findVirtual
        // still dispatches on the receiver's runtime class, so an override in the receiver is the
        // one called.
        forEach_ = lookup.findVirtual(Iterable_, "forEach",
                        MethodType.methodType(void.class, List.of(Consumer.class)));
        // get_ returns the looked-up OptionDescriptor class, and the bridge passes its result
        // through fromOptionDescriptor before using it on this side.
        get_ = lookup.findVirtual(OptionDescriptors_, "get",
                        MethodType.methodType(OptionDescriptor_, List.of(String.class)));
        // Iterator and Spliterator are platform types, so these two return types need no by-name
        // resolution.
        iterator_ = lookup.findVirtual(OptionDescriptors_, "iterator",
                        MethodType.methodType(Iterator.class, List.of()));
        spliterator_ = lookup.findVirtual(Iterable_, "spliterator",
                        MethodType.methodType(Spliterator.class, List.of()));
    }

}

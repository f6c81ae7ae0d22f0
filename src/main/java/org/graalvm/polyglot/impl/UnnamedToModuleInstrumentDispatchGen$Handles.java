/*
 * Resolves, through a lookup passed in by the caller, one method handle for each instrument
 * dispatch operation that the bridge forwards. The constructor first finds the dispatch type and
 * the OptionDescriptors type by name. It then binds each operation by its name and signature. Any
 * lookup failure ends construction with a ReflectiveOperationException, so a built instance holds
 * every handle.
 */
package org.graalvm.polyglot.impl;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.util.List;

import org.graalvm.options.OptionDescriptors;

final class UnnamedToModuleInstrumentDispatchGen$Handles {
    final MethodHandle getId_;
    final MethodHandle getName_;
    final MethodHandle getOptions_;
    final MethodHandle getVersion_;
    final MethodHandle getWebsite_;
    final MethodHandle lookup_;
    
    UnnamedToModuleInstrumentDispatchGen$Handles(MethodHandles.Lookup lookup) throws ReflectiveOperationException {
        // The type is found by name through the lookup, not from the class literal, so getOptions_
        // returns the OptionDescriptors class as it is seen from the lookup's context.
        Class<?> optionDescriptorsClass = lookup.findClass(org.graalvm.options.OptionDescriptors.class.getName());
        Class<?> instrumentDispatch = lookup.findClass(AbstractPolyglotImpl.AbstractInstrumentDispatch.class.getName());
        // findVirtual adds the receiver type in front of the listed parameters, so getId_ has the
        // type (AbstractInstrumentDispatch, Object)String, where Object is the instrument
        // argument.
        getId_ = lookup.findVirtual(instrumentDispatch, "getId", MethodType.methodType(String.class, List.of(Object.class)));
        getName_ = lookup.findVirtual(instrumentDispatch, "getName", MethodType.methodType(String.class, List.of(Object.class)));
        getOptions_ = lookup.findVirtual(instrumentDispatch, "getOptions", MethodType.methodType(optionDescriptorsClass, List.of(Object.class)));
        getVersion_ = lookup.findVirtual(instrumentDispatch, "getVersion", MethodType.methodType(String.class, List.of(Object.class)));
        getWebsite_ = lookup.findVirtual(instrumentDispatch, "getWebsite", MethodType.methodType(String.class, List.of(Object.class)));
        // The generic method lookup(Object, Class<T>) erases to a method that returns Object, and
        // that erased signature is the one matched here.
        lookup_ = lookup.findVirtual(instrumentDispatch, "lookup", MethodType.methodType(Object.class, List.of(Object.class, Class.class)));
    }
}

/*
 * Resolves six virtual method handles on the ManagementAccess type through a caller-supplied
 * lookup, so that the bridge class in this package can call those methods on a receiver it holds
 * only as Object. The constructor does all of the resolution once. Each final field then holds a
 * handle whose first parameter is the receiver, followed by the argument types listed in its
 * signature.
 */
package org.graalvm.polyglot.impl;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.util.List;

/**
 * Generated method handles class to access objects of type
 * org.graalvm.polyglot.impl.AbstractPolyglotImpl.ManagementAccess from module APIs.
 */
final class ModuleToUnnamedManagementAccessGen$Handles {

    /**
     * Each handle takes the receiver as its leading argument; for example,
     * getExecutionEventDispatch_ has the type (ManagementAccess,
     * Object)AbstractExecutionEventDispatch.
     */
    final MethodHandle getExecutionEventDispatch_;
    final MethodHandle getExecutionEventReceiver_;
    final MethodHandle getExecutionListenerDispatch_;
    final MethodHandle getExecutionListenerReceiver_;
    final MethodHandle newExecutionEvent_;
    final MethodHandle newExecutionListener_;

    /**
     * A class name or method signature that does not resolve surfaces as a
     * ReflectiveOperationException, such as ClassNotFoundException, NoSuchMethodException or
     * IllegalAccessException, and no partly built instance reaches the caller.
     */
    ModuleToUnnamedManagementAccessGen$Handles(MethodHandles.Lookup lookup) throws ReflectiveOperationException {
        // the types used in the target signatures are resolved through the lookup
        Class<?> AbstractPolyglotImpl_AbstractExecutionEventDispatch_ = lookup.findClass(AbstractPolyglotImpl.AbstractExecutionEventDispatch.class.getName());
        Class<?> AbstractPolyglotImpl_AbstractExecutionListenerDispatch_ = lookup.findClass(AbstractPolyglotImpl.AbstractExecutionListenerDispatch.class.getName());
        // Resolving by name through the lookup ties each Class to the lookup's class loader. That
        // Class can be a different object than the identically named literal compiled here, so the
        // handle types match what the target side declares.
        Class<?> AbstractPolyglotImpl_ManagementAccess_ = lookup.findClass(AbstractPolyglotImpl.ManagementAccess.class.getName());
        getExecutionEventDispatch_ = lookup.findVirtual(AbstractPolyglotImpl_ManagementAccess_, "getExecutionEventDispatch",
                        MethodType.methodType(AbstractPolyglotImpl_AbstractExecutionEventDispatch_, List.of(Object.class)));
        getExecutionEventReceiver_ = lookup.findVirtual(AbstractPolyglotImpl_ManagementAccess_, "getExecutionEventReceiver",
                        MethodType.methodType(Object.class, List.of(Object.class)));
        getExecutionListenerDispatch_ = lookup.findVirtual(AbstractPolyglotImpl_ManagementAccess_, "getExecutionListenerDispatch",
                        MethodType.methodType(AbstractPolyglotImpl_AbstractExecutionListenerDispatch_, List.of(Object.class)));
        getExecutionListenerReceiver_ = lookup.findVirtual(AbstractPolyglotImpl_ManagementAccess_, "getExecutionListenerReceiver",
                        MethodType.methodType(Object.class, List.of(Object.class)));
        // For the two factory handles, the first parameter is the looked-up dispatch class, so the
        // caller must pass an object of that resolved type rather than this side's dispatch.
        newExecutionEvent_ = lookup.findVirtual(AbstractPolyglotImpl_ManagementAccess_, "newExecutionEvent",
                        MethodType.methodType(Object.class, List.of(AbstractPolyglotImpl_AbstractExecutionEventDispatch_, Object.class)));
        newExecutionListener_ = lookup.findVirtual(AbstractPolyglotImpl_ManagementAccess_, "newExecutionListener",
                        MethodType.methodType(Object.class, List.of(AbstractPolyglotImpl_AbstractExecutionListenerDispatch_, Object.class)));
    }

}

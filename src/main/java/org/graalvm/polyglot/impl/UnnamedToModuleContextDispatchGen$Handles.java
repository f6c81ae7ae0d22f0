/*
 * Resolves, against the AbstractContextDispatch class loaded by name through the given lookup, one
 * virtual handle for each context dispatch method the bridge forwards. Every handle takes the
 * dispatch receiver first, followed by the listed parameters, most of them typed Object.
 * findVirtual needs an exact match of parameter and return types, so any change to those
 * signatures on either side makes the constructor throw ReflectiveOperationException.
 */
package org.graalvm.polyglot.impl;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.time.Duration;
import java.util.List;

final class UnnamedToModuleContextDispatchGen$Handles {
        final MethodHandle asValue_;
        final MethodHandle close_;
        final MethodHandle eval_;
        final MethodHandle explicitEnter_;
        final MethodHandle explicitLeave_;
        final MethodHandle getBindings_;
        final MethodHandle getPolyglotBindings_;
        final MethodHandle initializeLanguage_;
        final MethodHandle interrupt_;
        final MethodHandle parse_;
        final MethodHandle resetLimits_;
        final MethodHandle safepoint_;
        final MethodHandle setAPI_;
        UnnamedToModuleContextDispatchGen$Handles(MethodHandles.Lookup lookup) throws ReflectiveOperationException {
            // getName() gives the binary name of the nested class, with a dollar sign between the
            // outer and inner names, which is the form findClass expects.
            Class abstractDispatch_ = lookup.findClass(AbstractPolyglotImpl.AbstractContextDispatch.class.getName());
            asValue_ = lookup.findVirtual(abstractDispatch_, "asValue", MethodType.methodType(Object.class, List.of(Object.class, Object.class)));
            // close and the other void-returning methods are resolved with a void return type, and
            // the boolean parameter stays primitive.
            close_ = lookup.findVirtual(abstractDispatch_, "close", MethodType.methodType(void.class, List.of(Object.class, boolean.class)));
            // eval and parse share the shape (Object, String, Object)Object.
            eval_ = lookup.findVirtual(abstractDispatch_, "eval", MethodType.methodType(Object.class, List.of(Object.class, String.class, Object.class)));
            explicitEnter_ = lookup.findVirtual(abstractDispatch_, "explicitEnter", MethodType.methodType(void.class, List.of(Object.class)));
            explicitLeave_ = lookup.findVirtual(abstractDispatch_, "explicitLeave", MethodType.methodType(void.class, List.of(Object.class)));
            getBindings_ = lookup.findVirtual(abstractDispatch_, "getBindings", MethodType.methodType(Object.class, List.of(Object.class, String.class)));
            getPolyglotBindings_ = lookup.findVirtual(abstractDispatch_, "getPolyglotBindings", MethodType.methodType(Object.class, List.of(Object.class)));
            initializeLanguage_ = lookup.findVirtual(abstractDispatch_, "initializeLanguage", MethodType.methodType(boolean.class, List.of(Object.class, String.class)));
            // interrupt takes a java.time.Duration, a JDK type both sides share, so it needs no
            // conversion.
            interrupt_ = lookup.findVirtual(abstractDispatch_, "interrupt", MethodType.methodType(boolean.class, List.of(Object.class, Duration.class)));
            parse_ = lookup.findVirtual(abstractDispatch_, "parse", MethodType.methodType(Object.class, List.of(Object.class, String.class, Object.class)));
            resetLimits_ = lookup.findVirtual(abstractDispatch_, "resetLimits", MethodType.methodType(void.class, List.of(Object.class)));
            safepoint_ = lookup.findVirtual(abstractDispatch_, "safepoint", MethodType.methodType(void.class, List.of(Object.class)));
            setAPI_ = lookup.findVirtual(abstractDispatch_, "setAPI", MethodType.methodType(void.class, List.of(Object.class, Object.class)));
        }
    }

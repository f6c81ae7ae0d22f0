/*
 * Looks up, through a caller-supplied MethodHandles.Lookup, a virtual method handle for each
 * engine dispatch operation and keeps the handles in final fields for
 * UnnamedToModuleEngineDispatchGen to invoke. The dispatch class and the SandboxPolicy,
 * ProcessHandler and OptionDescriptors types are resolved by name through the lookup. The method
 * types are therefore built from the classes the lookup sees, not from this file's own class
 * references. All lookups happen in the constructor. If any method is missing, inaccessible or has
 * another type, the constructor throws and no handle set is produced.
 */
package org.graalvm.polyglot.impl;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.time.ZoneId;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Predicate;

import org.graalvm.options.OptionDescriptors;
import org.graalvm.polyglot.SandboxPolicy;
import org.graalvm.polyglot.io.ProcessHandler;

final class UnnamedToModuleEngineDispatchGen$Handles {

    final MethodHandle attachExecutionListener;
    final MethodHandle close;
    final MethodHandle createContext;
    final MethodHandle getCachedSources;
    final MethodHandle getImplementationName;
    final MethodHandle getInstruments;
    final MethodHandle getLanguages;
    final MethodHandle getOptions;
    final MethodHandle getSandboxPolicy;
    final MethodHandle getVersion;
    final MethodHandle hostToGuestException;
    final MethodHandle requirePublicInstrument;
    final MethodHandle requirePublicLanguage;
    final MethodHandle setAPI;
    final MethodHandle shutdown;
    /**
     * Each findVirtual adds the receiver as a leading parameter, so a handle's type is the
     * dispatch class followed by the listed parameters; for close that is (AbstractEngineDispatch,
     * Object, Object, boolean)void. Types must match the target declarations exactly, because
     * findVirtual does no adaptation.
     */
    UnnamedToModuleEngineDispatchGen$Handles(MethodHandles.Lookup lookup) throws ReflectiveOperationException {
        // findClass loads the name as the lookup class would, which can yield a different Class
        // object than SandboxPolicy.class here when class loaders differ; the handle types below
        // must use the resolved class to match.
        Class<?> sandboxPolicy = lookup.findClass(SandboxPolicy.class.getName());
        Class<?> processHandler = lookup.findClass(ProcessHandler.class.getName());
        Class<?> optionDescriptors = lookup.findClass(OptionDescriptors.class.getName());
        Class<?> enginedispatch = lookup.findClass(AbstractPolyglotImpl.AbstractEngineDispatch.class.getName());
        // Parameter order and primitive booleans must mirror the target signature one to one;
        // reordering any entry makes findVirtual throw NoSuchMethodException.
        this.attachExecutionListener = lookup.findVirtual(enginedispatch, "attachExecutionListener", MethodType.methodType(Object.class, List.of(Object.class, Consumer.class, Consumer.class, boolean.class, boolean.class, boolean.class, Predicate.class, Predicate.class, boolean.class, boolean.class, boolean.class)));
        this.close = lookup.findVirtual(enginedispatch, "close", MethodType.methodType(void.class, List.of(Object.class, Object.class, boolean.class)));
        // The two lookup-resolved classes sit at the second and twenty-first entries; the
        // wrapper's converted arguments arg1 and arg20 rely on exactly these positions.
        this.createContext = lookup.findVirtual(enginedispatch, "createContext", MethodType.methodType(Object.class, List.of(Object.class, sandboxPolicy, OutputStream.class, OutputStream.class, InputStream.class, boolean.class, Object.class, Object.class, boolean.class, boolean.class, boolean.class, boolean.class, boolean.class, Predicate.class, Map.class, Map.class, String[].class, Object.class, Object.class, boolean.class, processHandler, Object.class, Map.class, ZoneId.class, Object.class, String.class, String.class, ClassLoader.class, boolean.class, boolean.class)));
        this.getCachedSources = lookup.findVirtual(enginedispatch, "getCachedSources", MethodType.methodType(Set.class, List.of(Object.class)));
        this.getImplementationName = lookup.findVirtual(enginedispatch, "getImplementationName", MethodType.methodType(String.class, List.of(Object.class)));
        this.getInstruments = lookup.findVirtual(enginedispatch, "getInstruments", MethodType.methodType(Map.class, List.of(Object.class)));
        this.getLanguages = lookup.findVirtual(enginedispatch, "getLanguages", MethodType.methodType(Map.class, List.of(Object.class)));
        // getOptions and getSandboxPolicy return the lookup-resolved types, so these handles yield
        // objects of those classes, which may differ from the ones this file imports.
        this.getOptions = lookup.findVirtual(enginedispatch, "getOptions", MethodType.methodType(optionDescriptors, List.of(Object.class)));
        this.getSandboxPolicy = lookup.findVirtual(enginedispatch, "getSandboxPolicy", MethodType.methodType(sandboxPolicy, List.of(Object.class)));
        this.getVersion = lookup.findVirtual(enginedispatch, "getVersion", MethodType.methodType(String.class, List.of(Object.class)));
        this.hostToGuestException = lookup.findVirtual(enginedispatch, "hostToGuestException", MethodType.methodType(RuntimeException.class, List.of(Object.class, Throwable.class)));
        this.requirePublicInstrument = lookup.findVirtual(enginedispatch, "requirePublicInstrument", MethodType.methodType(Object.class, List.of(Object.class, String.class)));
        this.requirePublicLanguage = lookup.findVirtual(enginedispatch, "requirePublicLanguage", MethodType.methodType(Object.class, List.of(Object.class, String.class)));
        this.setAPI = lookup.findVirtual(enginedispatch, "setAPI", MethodType.methodType(void.class, List.of(Object.class, Object.class)));
        this.shutdown = lookup.findVirtual(enginedispatch, "shutdown", MethodType.methodType(void.class, List.of(Object.class)));
    }
}

/*
 * Resolves, through one caller-supplied MethodHandles.Lookup, the polyglot implementation class
 * and the API types its methods use. It then looks up one virtual method handle per bridged
 * operation and keeps each in a final field. Each type written as a .class literal is turned into
 * its name and resolved again with lookup.findClass. The resulting Class objects therefore come
 * from the lookup's own loader and access context, not from this file's compile-time classes. The
 * constructor does all the work; after it returns, no field changes, and callers invoke a handle
 * with the target object as its first argument.
 */
package org.graalvm.polyglot.impl;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.net.URI;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;

/**
 * Either every field is filled or construction throws, because any failed class or method lookup
 * aborts the constructor before the object is published.
 */
final class UnnamedToModulePolyglotImplGen$Handles {

    /**
     * Each field holds a handle from findVirtual. Its type is the looked-up method type with the
     * implementation class prepended as the receiver parameter, so asValue_ has type
     * (implementation class, Object)Object.
     */
    final MethodHandle allowLanguageHomeAccess_;
    final MethodHandle asValue_;
    final MethodHandle buildEngine_;
    final MethodHandle buildLimits_;
    final MethodHandle buildSource_;
    final MethodHandle copyResources_;
    final MethodHandle createHostAccess_;
    final MethodHandle createHostLanguage_;
    final MethodHandle createThreadScope_;
    final MethodHandle createUnionOptionDescriptors_;
    /**
     * findLanguage has three overloads, so these handles differ only in the parameter type used at
     * lookup: findLanguage_ takes File, findLanguage1_ takes String and findLanguage2_ takes URL.
     */
    final MethodHandle findLanguage_;
    final MethodHandle findLanguage1_;
    final MethodHandle findLanguage2_;
    /**
     * The two findMimeType overloads are split the same way: findMimeType_ takes File and
     * findMimeType1_ takes URL.
     */
    final MethodHandle findMimeType_;
    final MethodHandle findMimeType1_;
    final MethodHandle getCurrentContext_;
    final MethodHandle getPriority_;
    final MethodHandle initializeModuleToUnnamedAccess_;
    final MethodHandle isDefaultProcessHandler_;
    final MethodHandle isHostFileSystem_;
    final MethodHandle isInternalFileSystem_;
    final MethodHandle loadLanguageClass_;
    final MethodHandle newDefaultFileSystem_;
    final MethodHandle newDefaultProcessHandler_;
    final MethodHandle newFileSystem_;
    final MethodHandle newIOAccess_;
    final MethodHandle newLogHandler_;
    final MethodHandle newNIOFileSystem_;
    final MethodHandle newReadOnlyFileSystem_;
    final MethodHandle newTargetTypeMapping_;
    final MethodHandle preInitializeEngine_;
    final MethodHandle resetPreInitializedEngine_;

    /**
     * Throws ReflectiveOperationException if a class can't be found, or if a method with exactly
     * the given signature is missing or not accessible to the lookup. ClassNotFoundException,
     * NoSuchMethodException and IllegalAccessException are all subclasses of it. The classes are
     * resolved first because the method types below are built from them.
     */
    UnnamedToModulePolyglotImplGen$Handles(MethodHandles.Lookup lookup) throws ReflectiveOperationException {
        // Save classes to be looked up
        Class<?> fileSystemClass_ = lookup.findClass(org.graalvm.polyglot.io.FileSystem.class.getName());
        Class<?> sandboxPolicyClass_ = lookup.findClass(org.graalvm.polyglot.SandboxPolicy.class.getName());
        Class<?> messageTransportClass_ = lookup.findClass(org.graalvm.polyglot.io.MessageTransport.class.getName());
        // getName on a nested class yields its binary name, with a dollar sign before ThreadScope,
        // which is the form findClass expects.
        Class<?> threadScopeClass_ = lookup.findClass(org.graalvm.polyglot.impl.AbstractPolyglotImpl.ThreadScope.class.getName());
        Class<?> optionDescriptorsClass_ = lookup.findClass(org.graalvm.options.OptionDescriptors.class.getName());
        // findClass also accepts an array class name, so the array type is resolved by the same
        // lookup as optionDescriptorsClass_ instead of being taken from this file's literal.
        Class<?> optionDescriptorsArrayClass_ = lookup.findClass(org.graalvm.options.OptionDescriptors[].class.getName());
        Class<?> processHandlerClass_ = lookup.findClass(org.graalvm.polyglot.io.ProcessHandler.class.getName());
        Class<?> targetMappingPrecedenceClass_ = lookup.findClass(org.graalvm.polyglot.HostAccess.TargetMappingPrecedence.class.getName());
        // Every findVirtual below uses this class as the receiver type, so a call dispatches
        // virtually to whatever subclass the receiver actually is.
        Class<?> polyglotImplClass_ = lookup.findClass(org.graalvm.polyglot.impl.AbstractPolyglotImpl.class.getName());

        // Lookup methods on polyglot impl class
        allowLanguageHomeAccess_ = lookup.findVirtual(polyglotImplClass_, "allowLanguageHomeAccess", MethodType.methodType(fileSystemClass_, List.of(fileSystemClass_)));
        asValue_ = lookup.findVirtual(polyglotImplClass_, "asValue", MethodType.methodType(Object.class, List.of(Object.class)));
        // The parameter list must match the declaration exactly, in order: fourteen parameters.
        // Primitive flags are written as boolean.class, since findVirtual does no boxing when it
        // matches a signature.
        buildEngine_ = lookup.findVirtual(polyglotImplClass_, "buildEngine", MethodType.methodType(Object.class, List.of(String[].class, sandboxPolicyClass_, OutputStream.class, OutputStream.class, InputStream.class, Map.class, boolean.class, boolean.class, messageTransportClass_, Object.class, Object.class, boolean.class, boolean.class, Object.class)));
        buildLimits_ = lookup.findVirtual(polyglotImplClass_, "buildLimits", MethodType.methodType(Object.class, List.of(long.class, Predicate.class, Consumer.class)));
        buildSource_ = lookup.findVirtual(polyglotImplClass_, "buildSource", MethodType.methodType(Object.class, List.of(String.class, Object.class, URI.class, String.class, String.class, Object.class, boolean.class, boolean.class, boolean.class, Charset.class, URL.class, String.class)));
        // A varargs method is looked up by its array parameter, here String[].class, rather than
        // by its element type.
        copyResources_ = lookup.findVirtual(polyglotImplClass_, "copyResources", MethodType.methodType(boolean.class, List.of(Path.class, String[].class)));
        createHostAccess_ = lookup.findVirtual(polyglotImplClass_, "createHostAccess", MethodType.methodType(Object.class, List.of()));
        createHostLanguage_ = lookup.findVirtual(polyglotImplClass_, "createHostLanguage", MethodType.methodType(Object.class, List.of(Object.class)));
        createThreadScope_ = lookup.findVirtual(polyglotImplClass_, "createThreadScope", MethodType.methodType(threadScopeClass_, List.of()));
        createUnionOptionDescriptors_ = lookup.findVirtual(polyglotImplClass_, "createUnionOptionDescriptors", MethodType.methodType(optionDescriptorsClass_, List.of(optionDescriptorsArrayClass_)));
        findLanguage_ = lookup.findVirtual(polyglotImplClass_, "findLanguage", MethodType.methodType(String.class, List.of(File.class)));
        findLanguage1_ = lookup.findVirtual(polyglotImplClass_, "findLanguage", MethodType.methodType(String.class, List.of(String.class)));
        findLanguage2_ = lookup.findVirtual(polyglotImplClass_, "findLanguage", MethodType.methodType(String.class, List.of(URL.class)));
        findMimeType_ = lookup.findVirtual(polyglotImplClass_, "findMimeType", MethodType.methodType(String.class, List.of(File.class)));
        findMimeType1_ = lookup.findVirtual(polyglotImplClass_, "findMimeType", MethodType.methodType(String.class, List.of(URL.class)));
        getCurrentContext_ = lookup.findVirtual(polyglotImplClass_, "getCurrentContext", MethodType.methodType(Object.class, List.of()));
        getPriority_ = lookup.findVirtual(polyglotImplClass_, "getPriority", MethodType.methodType(int.class, List.of()));
        initializeModuleToUnnamedAccess_ = lookup.findVirtual(polyglotImplClass_, "initializeModuleToUnnamedAccess", MethodType.methodType(Object.class, List.of(MethodHandles.Lookup.class, Object.class, Object.class, Object.class, Object.class)));
        isDefaultProcessHandler_ = lookup.findVirtual(polyglotImplClass_, "isDefaultProcessHandler", MethodType.methodType(boolean.class, List.of(processHandlerClass_)));
        isHostFileSystem_ = lookup.findVirtual(polyglotImplClass_, "isHostFileSystem", MethodType.methodType(boolean.class, List.of(fileSystemClass_)));
        isInternalFileSystem_ = lookup.findVirtual(polyglotImplClass_, "isInternalFileSystem", MethodType.methodType(boolean.class, List.of(fileSystemClass_)));
        loadLanguageClass_ = lookup.findVirtual(polyglotImplClass_, "loadLanguageClass", MethodType.methodType(Class.class, List.of(String.class)));
        newDefaultFileSystem_ = lookup.findVirtual(polyglotImplClass_, "newDefaultFileSystem", MethodType.methodType(fileSystemClass_, List.of(String.class)));
        newDefaultProcessHandler_ = lookup.findVirtual(polyglotImplClass_, "newDefaultProcessHandler", MethodType.methodType(processHandlerClass_, List.of()));
        newFileSystem_ = lookup.findVirtual(polyglotImplClass_, "newFileSystem", MethodType.methodType(Object.class, List.of(fileSystemClass_)));
        newIOAccess_ = lookup.findVirtual(polyglotImplClass_, "newIOAccess", MethodType.methodType(Object.class, List.of(String.class, boolean.class, boolean.class, fileSystemClass_)));
        newLogHandler_ = lookup.findVirtual(polyglotImplClass_, "newLogHandler", MethodType.methodType(Object.class, List.of(Object.class)));
        newNIOFileSystem_ = lookup.findVirtual(polyglotImplClass_, "newNIOFileSystem", MethodType.methodType(fileSystemClass_, List.of(java.nio.file.FileSystem.class)));
        newReadOnlyFileSystem_ = lookup.findVirtual(polyglotImplClass_, "newReadOnlyFileSystem", MethodType.methodType(fileSystemClass_, List.of(fileSystemClass_)));
        newTargetTypeMapping_ = lookup.findVirtual(polyglotImplClass_, "newTargetTypeMapping", MethodType.methodType(Object.class, List.of(Class.class, Class.class, Predicate.class, Function.class, targetMappingPrecedenceClass_)));
        // Methods that return nothing are looked up with void.class as the return type; calls
        // through these handles yield no value.
        preInitializeEngine_ = lookup.findVirtual(polyglotImplClass_, "preInitializeEngine", MethodType.methodType(void.class, List.of()));
        resetPreInitializedEngine_ = lookup.findVirtual(polyglotImplClass_, "resetPreInitializedEngine", MethodType.methodType(void.class, List.of()));
    }
}

/*
 * Resolves, through a lookup passed in by the caller, one method handle for each language dispatch
 * query that the bridge forwards. The types are found by name in the lookup's context, and each
 * operation is bound by name and signature. findVirtual adds the dispatch type as the leading
 * receiver parameter of each handle. A missing or inaccessible method ends construction with a
 * ReflectiveOperationException.
 */
package org.graalvm.polyglot.impl;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.util.List;
import java.util.Set;

import org.graalvm.options.OptionDescriptors;

final class UnnamedToModuleLanguageDispatchGen$Handles {
    final MethodHandle getDefaultMimeType_;
    final MethodHandle getId_;
    final MethodHandle getImplementationName_;
    final MethodHandle getMimeTypes_;
    final MethodHandle getName_;
    final MethodHandle getOptions_;
    final MethodHandle getVersion_;
    final MethodHandle getWebsite_;
    final MethodHandle isInteractive_;
    
    UnnamedToModuleLanguageDispatchGen$Handles(MethodHandles.Lookup lookup) throws ReflectiveOperationException {
        // Found by name so that getOptions_ returns the OptionDescriptors class visible from the
        // lookup's context, not the one referred to by the class literal.
        Class<?> optionDescriptorsClass = lookup.findClass(org.graalvm.options.OptionDescriptors.class.getName());
        Class<?> languageDispatch = lookup.findClass(AbstractPolyglotImpl.AbstractLanguageDispatch.class.getName());
        getDefaultMimeType_ = lookup.findVirtual(languageDispatch, "getDefaultMimeType", MethodType.methodType(String.class, List.of(Object.class)));
        getId_ = lookup.findVirtual(languageDispatch, "getId", MethodType.methodType(String.class, List.of(Object.class)));
        getImplementationName_ = lookup.findVirtual(languageDispatch, "getImplementationName", MethodType.methodType(String.class, List.of(Object.class)));
        // The raw Set is the erased form of the Set<String> return type; element types are not
        // part of a method handle's type.
        getMimeTypes_ = lookup.findVirtual(languageDispatch, "getMimeTypes", MethodType.methodType(Set.class, List.of(Object.class)));
        getName_ = lookup.findVirtual(languageDispatch, "getName", MethodType.methodType(String.class, List.of(Object.class)));
        getOptions_ = lookup.findVirtual(languageDispatch, "getOptions", MethodType.methodType(optionDescriptorsClass, List.of(Object.class)));
        getVersion_ = lookup.findVirtual(languageDispatch, "getVersion", MethodType.methodType(String.class, List.of(Object.class)));
        getWebsite_ = lookup.findVirtual(languageDispatch, "getWebsite", MethodType.methodType(String.class, List.of(Object.class)));
        // The return type is the primitive boolean, so the handle's type is
        // (AbstractLanguageDispatch, Object)boolean and callers can receive the result without
        // boxing.
        isInteractive_ = lookup.findVirtual(languageDispatch, "isInteractive", MethodType.methodType(boolean.class, List.of(Object.class)));
    }
}

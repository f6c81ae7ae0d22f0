/*
 * Builds, from a given lookup, one method handle per operation of the source-section dispatch
 * type, for use by the forwarding section dispatch class. The constructor resolves the dispatch
 * class by name through the lookup, then binds each handle with findVirtual against exact return
 * and parameter types. Each handle's type is therefore the receiver followed by an Object section
 * argument, plus the other object for equals. A class, signature or access mismatch makes the
 * constructor throw ReflectiveOperationException.
 */
package org.graalvm.polyglot.impl;

import java.lang.invoke.MethodHandles;

final class UnnamedToModuleSourceSectionDispatchGen$Handles {

    final java.lang.invoke.MethodHandle equalsHandle;
    final java.lang.invoke.MethodHandle getCharEndIndexHandle;
    final java.lang.invoke.MethodHandle getCharIndexHandle;
    final java.lang.invoke.MethodHandle getCharLengthHandle;
    final java.lang.invoke.MethodHandle getCodeHandle;
    final java.lang.invoke.MethodHandle getEndColumnHandle;
    final java.lang.invoke.MethodHandle getEndLineHandle;
    final java.lang.invoke.MethodHandle getStartColumnHandle;
    final java.lang.invoke.MethodHandle getStartLineHandle;
    final java.lang.invoke.MethodHandle hasCharIndexHandle;
    final java.lang.invoke.MethodHandle hasColumnsHandle;
    final java.lang.invoke.MethodHandle hasLinesHandle;
    /**
     * This resolves the dispatch's own hashCode(Object) overload rather than Object.hashCode(),
     * because the requested type has one Object parameter. equals and toString are matched the
     * same way.
     */
    final java.lang.invoke.MethodHandle hashCodeHandle;
    final java.lang.invoke.MethodHandle isAvailableHandle;
    final java.lang.invoke.MethodHandle toStringHandle;

    UnnamedToModuleSourceSectionDispatchGen$Handles(MethodHandles.Lookup lookup) throws ReflectiveOperationException {
        // Unlike the source handles, no byte-sequence class is resolved here, because every handle
        // in this set uses only platform types in its signature.
        Class<?> SourceSectionDispatch = lookup.findClass(org.graalvm.polyglot.impl.AbstractPolyglotImpl.AbstractSourceSectionDispatch.class.getName());
        // findVirtual matches names and types exactly. Renaming a target method or changing its
        // return type, for example from int to long, turns into NoSuchMethodException here.
        this.equalsHandle = lookup.findVirtual(SourceSectionDispatch, "equals", java.lang.invoke.MethodType.methodType(Boolean.TYPE, java.util.List.of(java.lang.Object.class, java.lang.Object.class)));
        this.getCharEndIndexHandle = lookup.findVirtual(SourceSectionDispatch, "getCharEndIndex", java.lang.invoke.MethodType.methodType(Integer.TYPE, java.util.List.of(java.lang.Object.class)));
        this.getCharIndexHandle = lookup.findVirtual(SourceSectionDispatch, "getCharIndex", java.lang.invoke.MethodType.methodType(Integer.TYPE, java.util.List.of(java.lang.Object.class)));
        this.getCharLengthHandle = lookup.findVirtual(SourceSectionDispatch, "getCharLength", java.lang.invoke.MethodType.methodType(Integer.TYPE, java.util.List.of(java.lang.Object.class)));
        // getCode is the only handle returning CharSequence. Besides toString, the rest return int
        // or boolean.
        this.getCodeHandle = lookup.findVirtual(SourceSectionDispatch, "getCode", java.lang.invoke.MethodType.methodType(java.lang.CharSequence.class, java.util.List.of(java.lang.Object.class)));
        this.getEndColumnHandle = lookup.findVirtual(SourceSectionDispatch, "getEndColumn", java.lang.invoke.MethodType.methodType(Integer.TYPE, java.util.List.of(java.lang.Object.class)));
        this.getEndLineHandle = lookup.findVirtual(SourceSectionDispatch, "getEndLine", java.lang.invoke.MethodType.methodType(Integer.TYPE, java.util.List.of(java.lang.Object.class)));
        this.getStartColumnHandle = lookup.findVirtual(SourceSectionDispatch, "getStartColumn", java.lang.invoke.MethodType.methodType(Integer.TYPE, java.util.List.of(java.lang.Object.class)));
        this.getStartLineHandle = lookup.findVirtual(SourceSectionDispatch, "getStartLine", java.lang.invoke.MethodType.methodType(Integer.TYPE, java.util.List.of(java.lang.Object.class)));
        this.hasCharIndexHandle = lookup.findVirtual(SourceSectionDispatch, "hasCharIndex", java.lang.invoke.MethodType.methodType(Boolean.TYPE, java.util.List.of(java.lang.Object.class)));
        this.hasColumnsHandle = lookup.findVirtual(SourceSectionDispatch, "hasColumns", java.lang.invoke.MethodType.methodType(Boolean.TYPE, java.util.List.of(java.lang.Object.class)));
        this.hasLinesHandle = lookup.findVirtual(SourceSectionDispatch, "hasLines", java.lang.invoke.MethodType.methodType(Boolean.TYPE, java.util.List.of(java.lang.Object.class)));
        this.hashCodeHandle = lookup.findVirtual(SourceSectionDispatch, "hashCode", java.lang.invoke.MethodType.methodType(Integer.TYPE, java.util.List.of(java.lang.Object.class)));
        this.isAvailableHandle = lookup.findVirtual(SourceSectionDispatch, "isAvailable", java.lang.invoke.MethodType.methodType(Boolean.TYPE, java.util.List.of(java.lang.Object.class)));
        this.toStringHandle = lookup.findVirtual(SourceSectionDispatch, "toString", java.lang.invoke.MethodType.methodType(java.lang.String.class, java.util.List.of(java.lang.Object.class)));
    }

}

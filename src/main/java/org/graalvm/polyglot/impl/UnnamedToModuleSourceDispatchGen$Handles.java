/*
 * Builds, from one given lookup, a method handle for each operation of the source dispatch type.
 * The constructor first resolves the byte-sequence and source-dispatch classes by name through
 * that lookup. It then binds every handle with findVirtual against exact parameter and return
 * types. The handles are final once built, and the forwarding source dispatch class reads them
 * through the single instance it keeps in a static field. Any class, signature or access failure
 * aborts the constructor with a ReflectiveOperationException, so no partly filled instance is ever
 * returned.
 */
package org.graalvm.polyglot.impl;

import java.lang.invoke.MethodHandles;

final class UnnamedToModuleSourceDispatchGen$Handles {

    /**
     * Each handle comes from findVirtual, so its type has the dispatch receiver prepended: this
     * one is (dispatch, Object, Object) returning boolean. Every other field follows the same
     * pattern with its own parameters.
     */
    final java.lang.invoke.MethodHandle equalsHandle;
    final java.lang.invoke.MethodHandle getByteArrayHandle;
    final java.lang.invoke.MethodHandle getBytesHandle;
    final java.lang.invoke.MethodHandle getCharactersHandle;
    /**
     * This is a second handle for the getCharacters overload that also takes an int. It needs its
     * own field because the two overloads share a name and differ only in parameters.
     */
    final java.lang.invoke.MethodHandle getCharactersIndexedHandle;
    final java.lang.invoke.MethodHandle getColumnNumberHandle;
    final java.lang.invoke.MethodHandle getInputStreamHandle;
    final java.lang.invoke.MethodHandle getLanguageHandle;
    final java.lang.invoke.MethodHandle getLengthHandle;
    final java.lang.invoke.MethodHandle getLineCountHandle;
    final java.lang.invoke.MethodHandle getLineLengthHandle;
    final java.lang.invoke.MethodHandle getLineNumberHandle;
    final java.lang.invoke.MethodHandle getLineStartOffsetHandle;
    final java.lang.invoke.MethodHandle getMimeTypeHandle;
    final java.lang.invoke.MethodHandle getNameHandle;
    final java.lang.invoke.MethodHandle getPathHandle;
    final java.lang.invoke.MethodHandle getReaderHandle;
    final java.lang.invoke.MethodHandle getURIHandle;
    final java.lang.invoke.MethodHandle getURLHandle;
    final java.lang.invoke.MethodHandle hasBytesHandle;
    final java.lang.invoke.MethodHandle hasCharactersHandle;
    /**
     * This binds the dispatch's own hashCode(Object), not Object.hashCode(), because the requested
     * type has one Object parameter. equals and toString are matched the same way.
     */
    final java.lang.invoke.MethodHandle hashCodeHandle;
    final java.lang.invoke.MethodHandle isCachedHandle;
    final java.lang.invoke.MethodHandle isInteractiveHandle;
    final java.lang.invoke.MethodHandle isInternalHandle;
    final java.lang.invoke.MethodHandle toStringHandle;

    /**
     * The two classes must be resolved before any handle that names them. The handle lookups
     * themselves do not depend on one another.
     */
    UnnamedToModuleSourceDispatchGen$Handles(MethodHandles.Lookup lookup) throws ReflectiveOperationException {
        // Classes are resolved by binary name through the lookup, so they are the types as seen
        // from the lookup's class and loader. findClass throws ClassNotFoundException or
        // IllegalAccessException if the name cannot be loaded or accessed from there.
        Class<?> ByteSequence = lookup.findClass(org.graalvm.polyglot.io.ByteSequence.class.getName());
        Class<?> SourceDispatch = lookup.findClass(org.graalvm.polyglot.impl.AbstractPolyglotImpl.AbstractSourceDispatch.class.getName());
        // findVirtual needs the exact return and parameter types. If the target method's signature
        // differs in any way, NoSuchMethodException aborts construction, and a method the lookup
        // cannot access gives IllegalAccessException.
        this.equalsHandle = lookup.findVirtual(SourceDispatch, "equals", java.lang.invoke.MethodType.methodType(Boolean.TYPE, java.util.List.of(java.lang.Object.class, java.lang.Object.class)));
        this.getByteArrayHandle = lookup.findVirtual(SourceDispatch, "getByteArray", java.lang.invoke.MethodType.methodType(byte[].class, java.util.List.of(java.lang.Object.class)));
        // The return type is the ByteSequence class resolved through the lookup above, not the
        // compile-time class, so the handle matches the method as the lookup's loader sees it.
        this.getBytesHandle = lookup.findVirtual(SourceDispatch, "getBytes", java.lang.invoke.MethodType.methodType(ByteSequence, java.util.List.of(java.lang.Object.class)));
        this.getCharactersHandle = lookup.findVirtual(SourceDispatch, "getCharacters", java.lang.invoke.MethodType.methodType(java.lang.CharSequence.class, java.util.List.of(java.lang.Object.class)));
        this.getCharactersIndexedHandle = lookup.findVirtual(SourceDispatch, "getCharacters", java.lang.invoke.MethodType.methodType(java.lang.CharSequence.class, java.util.List.of(java.lang.Object.class, Integer.TYPE)));
        this.getColumnNumberHandle = lookup.findVirtual(SourceDispatch, "getColumnNumber", java.lang.invoke.MethodType.methodType(Integer.TYPE, java.util.List.of(java.lang.Object.class, Integer.TYPE)));
        this.getInputStreamHandle = lookup.findVirtual(SourceDispatch, "getInputStream", java.lang.invoke.MethodType.methodType(java.io.InputStream.class, java.util.List.of(java.lang.Object.class)));
        this.getLanguageHandle = lookup.findVirtual(SourceDispatch, "getLanguage", java.lang.invoke.MethodType.methodType(java.lang.String.class, java.util.List.of(java.lang.Object.class)));
        this.getLengthHandle = lookup.findVirtual(SourceDispatch, "getLength", java.lang.invoke.MethodType.methodType(Integer.TYPE, java.util.List.of(java.lang.Object.class)));
        this.getLineCountHandle = lookup.findVirtual(SourceDispatch, "getLineCount", java.lang.invoke.MethodType.methodType(Integer.TYPE, java.util.List.of(java.lang.Object.class)));
        this.getLineLengthHandle = lookup.findVirtual(SourceDispatch, "getLineLength", java.lang.invoke.MethodType.methodType(Integer.TYPE, java.util.List.of(java.lang.Object.class, Integer.TYPE)));
        this.getLineNumberHandle = lookup.findVirtual(SourceDispatch, "getLineNumber", java.lang.invoke.MethodType.methodType(Integer.TYPE, java.util.List.of(java.lang.Object.class, Integer.TYPE)));
        this.getLineStartOffsetHandle = lookup.findVirtual(SourceDispatch, "getLineStartOffset", java.lang.invoke.MethodType.methodType(Integer.TYPE, java.util.List.of(java.lang.Object.class, Integer.TYPE)));
        this.getMimeTypeHandle = lookup.findVirtual(SourceDispatch, "getMimeType", java.lang.invoke.MethodType.methodType(java.lang.String.class, java.util.List.of(java.lang.Object.class)));
        this.getNameHandle = lookup.findVirtual(SourceDispatch, "getName", java.lang.invoke.MethodType.methodType(java.lang.String.class, java.util.List.of(java.lang.Object.class)));
        this.getPathHandle = lookup.findVirtual(SourceDispatch, "getPath", java.lang.invoke.MethodType.methodType(java.lang.String.class, java.util.List.of(java.lang.Object.class)));
        this.getReaderHandle = lookup.findVirtual(SourceDispatch, "getReader", java.lang.invoke.MethodType.methodType(java.io.Reader.class, java.util.List.of(java.lang.Object.class)));
        this.getURIHandle = lookup.findVirtual(SourceDispatch, "getURI", java.lang.invoke.MethodType.methodType(java.net.URI.class, java.util.List.of(java.lang.Object.class)));
        this.getURLHandle = lookup.findVirtual(SourceDispatch, "getURL", java.lang.invoke.MethodType.methodType(java.net.URL.class, java.util.List.of(java.lang.Object.class)));
        this.hasBytesHandle = lookup.findVirtual(SourceDispatch, "hasBytes", java.lang.invoke.MethodType.methodType(Boolean.TYPE, java.util.List.of(java.lang.Object.class)));
        this.hasCharactersHandle = lookup.findVirtual(SourceDispatch, "hasCharacters", java.lang.invoke.MethodType.methodType(Boolean.TYPE, java.util.List.of(java.lang.Object.class)));
        this.hashCodeHandle = lookup.findVirtual(SourceDispatch, "hashCode", java.lang.invoke.MethodType.methodType(Integer.TYPE, java.util.List.of(java.lang.Object.class)));
        this.isCachedHandle = lookup.findVirtual(SourceDispatch, "isCached", java.lang.invoke.MethodType.methodType(Boolean.TYPE, java.util.List.of(java.lang.Object.class)));
        this.isInteractiveHandle = lookup.findVirtual(SourceDispatch, "isInteractive", java.lang.invoke.MethodType.methodType(Boolean.TYPE, java.util.List.of(java.lang.Object.class)));
        this.isInternalHandle = lookup.findVirtual(SourceDispatch, "isInternal", java.lang.invoke.MethodType.methodType(Boolean.TYPE, java.util.List.of(java.lang.Object.class)));
        this.toStringHandle = lookup.findVirtual(SourceDispatch, "toString", java.lang.invoke.MethodType.methodType(java.lang.String.class, java.util.List.of(java.lang.Object.class)));
    }

}

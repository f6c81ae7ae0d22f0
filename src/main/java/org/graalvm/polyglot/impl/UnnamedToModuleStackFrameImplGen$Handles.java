/*
 * Builds, from a given lookup, method handles for the stack-frame implementation type. The class
 * is resolved by name through the lookup, and each method is bound with findVirtual against its
 * exact signature. Every handle except toStringImpl takes only the receiver, which findVirtual
 * adds as the first parameter.
 */
package org.graalvm.polyglot.impl;

import java.lang.invoke.MethodHandles;

final class UnnamedToModuleStackFrameImplGen$Handles {

    final java.lang.invoke.MethodHandle getLanguageHandle;
    final java.lang.invoke.MethodHandle getRootNameHandle;
    final java.lang.invoke.MethodHandle getSourceLocationHandle;
    final java.lang.invoke.MethodHandle isHostFrameHandle;
    final java.lang.invoke.MethodHandle toHostFrameHandle;
    final java.lang.invoke.MethodHandle toStringImplHandle;

    UnnamedToModuleStackFrameImplGen$Handles(MethodHandles.Lookup lookup) throws ReflectiveOperationException {
        Class<?> StackFrameImpl = lookup.findClass(org.graalvm.polyglot.impl.AbstractPolyglotImpl.AbstractStackFrameImpl.class.getName());
        // List.of() means no arguments beyond the receiver. getLanguage and getSourceLocation are
        // bound with Object return types, so their handles match only methods declared to return
        // Object.
        this.getLanguageHandle = lookup.findVirtual(StackFrameImpl, "getLanguage", java.lang.invoke.MethodType.methodType(java.lang.Object.class, java.util.List.of()));
        this.getRootNameHandle = lookup.findVirtual(StackFrameImpl, "getRootName", java.lang.invoke.MethodType.methodType(java.lang.String.class, java.util.List.of()));
        this.getSourceLocationHandle = lookup.findVirtual(StackFrameImpl, "getSourceLocation", java.lang.invoke.MethodType.methodType(java.lang.Object.class, java.util.List.of()));
        this.isHostFrameHandle = lookup.findVirtual(StackFrameImpl, "isHostFrame", java.lang.invoke.MethodType.methodType(Boolean.TYPE, java.util.List.of()));
        this.toHostFrameHandle = lookup.findVirtual(StackFrameImpl, "toHostFrame", java.lang.invoke.MethodType.methodType(java.lang.StackTraceElement.class, java.util.List.of()));
        this.toStringImplHandle = lookup.findVirtual(StackFrameImpl, "toStringImpl", java.lang.invoke.MethodType.methodType(java.lang.String.class, java.util.List.of(Integer.TYPE)));
    }

}

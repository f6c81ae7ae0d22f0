/*
 * Resolves, once per lookup, a method handle for every ModuleAccess method the access bridge
 * forwards, and keeps them in final fields so later calls need no reflection. The target class is
 * loaded by name through the given lookup, so each handle is bound to the ModuleAccess seen from
 * the lookup class's loader rather than to the class literal compiled here. Every handle is
 * virtual: it takes the receiver first, then the listed parameters. A missing method, or a
 * signature that differs in any parameter or return type, makes the constructor throw
 * ReflectiveOperationException, which the owning class turns into InternalError.
 */
package org.graalvm.polyglot.impl;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.util.List;

final class UnnamedToModuleAccessGen$Handles {
        final MethodHandle fromByteSequence_;
        final MethodHandle fromFileSystem_;
        final MethodHandle fromLogHandler_;
        final MethodHandle fromMessageEndpoint_;
        final MethodHandle fromMessageTransport_;
        final MethodHandle fromOptionDescriptor_;
        final MethodHandle fromOptionDescriptors_;
        final MethodHandle fromProcessHandler_;
        final MethodHandle fromSandboxPolicy_;
        final MethodHandle fromThreadScope_;
        final MethodHandle toFileSystem_;
        final MethodHandle toLogHandler_;
        final MethodHandle toMessageEndpoint_;
        final MethodHandle toMessageTransport_;
        final MethodHandle toProcessHandler_;
        final MethodHandle toSandboxPolicy_;
        final MethodHandle toTargetMappingPrecedence_;
        UnnamedToModuleAccessGen$Handles(MethodHandles.Lookup lookup) throws ReflectiveOperationException {
            // Only the name of the class literal is used; findClass resolves it with the lookup
            // class's loader and access rights, so the handles below fit objects from that side.
            Class moduleAccess_ = lookup.findClass(ModuleAccess.class.getName());
            fromByteSequence_ = lookup.findVirtual(moduleAccess_, "fromByteSequence", MethodType.methodType(Object.class, List.of(Object.class)));
            fromFileSystem_ = lookup.findVirtual(moduleAccess_, "fromFileSystem", MethodType.methodType(Object.class, List.of(Object.class)));
            fromLogHandler_ = lookup.findVirtual(moduleAccess_, "fromLogHandler", MethodType.methodType(Object.class, List.of(Object.class)));
            fromMessageEndpoint_ = lookup.findVirtual(moduleAccess_, "fromMessageEndpoint", MethodType.methodType(Object.class, List.of(Object.class)));
            fromMessageTransport_ = lookup.findVirtual(moduleAccess_, "fromMessageTransport", MethodType.methodType(Object.class, List.of(Object.class)));
            // fromOptionDescriptor is the one lookup here whose return type is Object[];
            // findVirtual needs the exact type, so changing it on either side breaks resolution.
            fromOptionDescriptor_ = lookup.findVirtual(moduleAccess_, "fromOptionDescriptor", MethodType.methodType(Object[].class, List.of(Object.class)));
            fromOptionDescriptors_ = lookup.findVirtual(moduleAccess_, "fromOptionDescriptors", MethodType.methodType(Object.class, List.of(Object.class)));
            fromProcessHandler_ = lookup.findVirtual(moduleAccess_, "fromProcessHandler", MethodType.methodType(Object.class, List.of(Object.class)));
            // fromSandboxPolicy returns a primitive int, and toSandboxPolicy and
            // toTargetMappingPrecedence below take one, so these values cross as plain ints with
            // no boxing.
            fromSandboxPolicy_ = lookup.findVirtual(moduleAccess_, "fromSandboxPolicy", MethodType.methodType(int.class, List.of(Object.class)));
            fromThreadScope_ = lookup.findVirtual(moduleAccess_, "fromThreadScope", MethodType.methodType(Object.class, List.of(Object.class)));
            toFileSystem_ = lookup.findVirtual(moduleAccess_, "toFileSystem", MethodType.methodType(Object.class, List.of(Object.class)));
            toLogHandler_ = lookup.findVirtual(moduleAccess_, "toLogHandler", MethodType.methodType(Object.class, List.of(Object.class)));
            toMessageEndpoint_ = lookup.findVirtual(moduleAccess_, "toMessageEndpoint", MethodType.methodType(Object.class, List.of(Object.class)));
            toMessageTransport_ = lookup.findVirtual(moduleAccess_, "toMessageTransport", MethodType.methodType(Object.class, List.of(Object.class)));
            toProcessHandler_ = lookup.findVirtual(moduleAccess_, "toProcessHandler", MethodType.methodType(Object.class, List.of(Object.class)));
            toSandboxPolicy_ = lookup.findVirtual(moduleAccess_, "toSandboxPolicy", MethodType.methodType(Object.class, List.of(int.class)));
            toTargetMappingPrecedence_ = lookup.findVirtual(moduleAccess_, "toTargetMappingPrecedence", MethodType.methodType(Object.class, List.of(int.class)));
        }
    }

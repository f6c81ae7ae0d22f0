package org.graalvm.polyglot.impl;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.util.List;

import org.graalvm.nativeimage.c.type.CCharPointer;
import org.graalvm.word.UnsignedWord;

final class ModuleToUnnamedLogHandlerGen$Handles {
    final MethodHandle fatalError_;
    final MethodHandle flush_;
    final MethodHandle log_;

    ModuleToUnnamedLogHandlerGen$Handles(MethodHandles.Lookup lookup) throws ReflectiveOperationException {
            // Resolved by name through the lookup, like the other bridges.
            Class bridge1 = lookup.findClass(org.graalvm.nativeimage.LogHandler.class.getName());
            this.fatalError_ = lookup.findVirtual(bridge1, "fatalError", MethodType.methodType(Void.TYPE, List.of()));
            this.flush_ = lookup.findVirtual(bridge1, "flush", MethodType.methodType(Void.TYPE, List.of()));
            // The word types are resolved by name through the lookup as well, so they match
            // the ones the looked-up LogHandler declares log with.
            this.log_ = lookup.findVirtual(bridge1, "log", MethodType.methodType(Void.TYPE, List.of(lookup.findClass(CCharPointer.class.getName()), lookup.findClass(UnsignedWord.class.getName()))));
        }
}

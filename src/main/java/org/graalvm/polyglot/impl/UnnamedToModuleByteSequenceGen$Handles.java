/*
 * Resolves the method handles that forward ByteSequence calls, including equals, hashCode and
 * toString, with every class loaded by name through the given lookup so the handles match objects
 * from the lookup side.
 */
package org.graalvm.polyglot.impl;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.util.List;
import java.util.stream.IntStream;

import org.graalvm.polyglot.io.ByteSequence;

final class UnnamedToModuleByteSequenceGen$Handles {
        final MethodHandle byteAt_;
        final MethodHandle bytes_;
        final MethodHandle equals_;
        final MethodHandle hashCode_;
        final MethodHandle length_;
        final MethodHandle subSequence_;
        final MethodHandle toByteArray_;
        final MethodHandle toString_;
        UnnamedToModuleByteSequenceGen$Handles(MethodHandles.Lookup lookup) throws ReflectiveOperationException {
            // byteSequence_ serves as the return type of subSequence and byteSequence_2 as the
            // receiver class; both load the same name through the same lookup.
            Class byteSequence_ = lookup.findClass(ByteSequence.class.getName());
            Class byteSequence_2 = lookup.findClass(ByteSequence.class.getName());
            Class object_ = lookup.findClass(Object.class.getName());
            byteAt_ = lookup.findVirtual(byteSequence_2, "byteAt", MethodType.methodType(byte.class, List.of(int.class)));
            bytes_ = lookup.findVirtual(byteSequence_2, "bytes", MethodType.methodType(IntStream.class, List.of()));
            // equals, hashCode and toString are found on Object, so each call dispatches virtually
            // to the receiver's own override.
            equals_ = lookup.findVirtual(object_, "equals", MethodType.methodType(boolean.class, List.of(Object.class)));
            hashCode_ = lookup.findVirtual(object_, "hashCode", MethodType.methodType(int.class, List.of()));
            length_ = lookup.findVirtual(byteSequence_2, "length", MethodType.methodType(int.class, List.of()));
            // The result type is the looked-up ByteSequence, so the caller gets an object of the
            // lookup side's type.
            subSequence_ = lookup.findVirtual(byteSequence_2, "subSequence", MethodType.methodType(byteSequence_, List.of(int.class, int.class)));
            toByteArray_ = lookup.findVirtual(byteSequence_2, "toByteArray", MethodType.methodType(byte[].class, List.of()));
            toString_ = lookup.findVirtual(object_, "toString", MethodType.methodType(String.class, List.of()));
        }
    }

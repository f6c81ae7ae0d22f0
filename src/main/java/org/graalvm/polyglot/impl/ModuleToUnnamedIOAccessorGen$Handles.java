/*
 * Resolves one handle per IO-accessor operation, each bound virtually on the accessor class that
 * the lookup finds by name, with FileSystem also taken as the looked-up class.
 */
package org.graalvm.polyglot.impl;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.util.List;

final class ModuleToUnnamedIOAccessorGen$Handles {
    final MethodHandle createIOAccess_;
    final MethodHandle createVetoException_;
    final MethodHandle getFileSystem_;
    final MethodHandle hasHostFileAccess_;
    final MethodHandle hasHostSocketAccess_;
    final MethodHandle isVetoException_;

    ModuleToUnnamedIOAccessorGen$Handles(MethodHandles.Lookup lookup) throws ReflectiveOperationException {
            Class bridge1 = lookup.findClass(org.graalvm.polyglot.io.FileSystem.class.getName());
            Class bridge2 = lookup.findClass(org.graalvm.polyglot.impl.AbstractPolyglotImpl.IOAccessor.class.getName());
            // FileSystem appears in this handle's type as the looked-up class bridge1, not the
            // literal, so the type matches the method as the accessor class declares it. Any
            // argument passed in that slot must be an instance of bridge1.
            this.createIOAccess_ = lookup.findVirtual(bridge2, "createIOAccess", MethodType.methodType(Object.class, List.of(String.class, Boolean.TYPE, Boolean.TYPE, bridge1)));
            this.createVetoException_ = lookup.findVirtual(bridge2, "createVetoException", MethodType.methodType(Exception.class, List.of(String.class)));
            this.getFileSystem_ = lookup.findVirtual(bridge2, "getFileSystem", MethodType.methodType(bridge1, List.of(Object.class)));
            this.hasHostFileAccess_ = lookup.findVirtual(bridge2, "hasHostFileAccess", MethodType.methodType(Boolean.TYPE, List.of(Object.class)));
            this.hasHostSocketAccess_ = lookup.findVirtual(bridge2, "hasHostSocketAccess", MethodType.methodType(Boolean.TYPE, List.of(Object.class)));
            this.isVetoException_ = lookup.findVirtual(bridge2, "isVetoException", MethodType.methodType(Boolean.TYPE, List.of(Throwable.class)));
        }
}

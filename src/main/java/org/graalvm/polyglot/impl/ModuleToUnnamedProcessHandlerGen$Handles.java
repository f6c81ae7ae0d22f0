package org.graalvm.polyglot.impl;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.util.List;

import org.graalvm.polyglot.io.ProcessHandler;

/**
 * Generated method handles class to access objects of type org.graalvm.polyglot.io.ProcessHandler
 * from module APIs.
 */
final class ModuleToUnnamedProcessHandlerGen$Handles {

    final MethodHandle start_;

    ModuleToUnnamedProcessHandlerGen$Handles(MethodHandles.Lookup lookup) throws ReflectiveOperationException {
        // the types used in the target signatures are resolved through the lookup
        Class<?> ProcessCommand_ = lookup.findClass(ProcessHandler.ProcessCommand.class.getName());
        Class<?> ProcessHandler_ = lookup.findClass(ProcessHandler.class.getName());
        // ProcessCommand is resolved before the handle because start takes it as a parameter.
        // Process stays a class literal.
        start_ = lookup.findVirtual(ProcessHandler_, "start",
                        MethodType.methodType(Process.class, List.of(ProcessCommand_)));
    }

}

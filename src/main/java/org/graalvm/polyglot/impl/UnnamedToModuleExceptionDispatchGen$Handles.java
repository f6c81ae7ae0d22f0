/*
 * Looks up, through a caller-supplied MethodHandles.Lookup, a virtual method handle for each
 * exception dispatch operation and keeps the handles in final fields for
 * UnnamedToModuleExceptionDispatchGen to invoke. Only the dispatch class is resolved by name,
 * because every parameter and return type here comes from java.base. The constructor does all
 * lookups and fails as a whole with ReflectiveOperationException if any one method is missing,
 * inaccessible or of another type.
 */
package org.graalvm.polyglot.impl;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.util.List;

final class UnnamedToModuleExceptionDispatchGen$Handles {

    final MethodHandle asHostException;
    final MethodHandle getExitStatus;
    final MethodHandle getGuestObject;
    final MethodHandle getMessage;
    final MethodHandle getPolyglotStackTrace;
    final MethodHandle getSourceLocation;
    final MethodHandle getStackTrace;
    final MethodHandle isCancelled;
    final MethodHandle isExit;
    final MethodHandle isHostException;
    final MethodHandle isIncompleteSource;
    final MethodHandle isInternalError;
    final MethodHandle isInterrupted;
    final MethodHandle isResourceExhausted;
    final MethodHandle isSyntaxError;
    final MethodHandle onCreate;
    /**
     * The two printStackTrace overloads need separate fields, named by their output type, because
     * the handles can only be told apart by their PrintStream or PrintWriter parameter.
     */
    final MethodHandle printStackTraceStream;
    final MethodHandle printStackTraceWriter;
    /**
     * Each handle takes the receiver first, so isExit's handle has type
     * (AbstractExceptionDispatch, Object)boolean.
     */
    UnnamedToModuleExceptionDispatchGen$Handles(MethodHandles.Lookup lookup) throws ReflectiveOperationException {
        // Resolved through the lookup so the handles bind to the dispatch class as the lookup
        // class's loader sees it, which can be a different Class object than the one named here.
        Class<?> exceptionDispatch = lookup.findClass(AbstractPolyglotImpl.AbstractExceptionDispatch.class.getName());
        this.asHostException = lookup.findVirtual(exceptionDispatch, "asHostException", MethodType.methodType(Throwable.class, List.of(Object.class)));
        // The return type is the primitive int, not Integer; findVirtual would reject a boxed
        // type, and the wrapper's (int) cast matches it.
        this.getExitStatus = lookup.findVirtual(exceptionDispatch, "getExitStatus", MethodType.methodType(int.class, List.of(Object.class)));
        this.getGuestObject = lookup.findVirtual(exceptionDispatch, "getGuestObject", MethodType.methodType(Object.class, List.of(Object.class)));
        this.getMessage = lookup.findVirtual(exceptionDispatch, "getMessage", MethodType.methodType(String.class, List.of(Object.class)));
        this.getPolyglotStackTrace = lookup.findVirtual(exceptionDispatch, "getPolyglotStackTrace", MethodType.methodType(Iterable.class, List.of(Object.class)));
        this.getSourceLocation = lookup.findVirtual(exceptionDispatch, "getSourceLocation", MethodType.methodType(Object.class, List.of(Object.class)));
        this.getStackTrace = lookup.findVirtual(exceptionDispatch, "getStackTrace", MethodType.methodType(StackTraceElement[].class, List.of(Object.class)));
        this.isCancelled = lookup.findVirtual(exceptionDispatch, "isCancelled", MethodType.methodType(boolean.class, List.of(Object.class)));
        this.isExit = lookup.findVirtual(exceptionDispatch, "isExit", MethodType.methodType(boolean.class, List.of(Object.class)));
        this.isHostException = lookup.findVirtual(exceptionDispatch, "isHostException", MethodType.methodType(boolean.class, List.of(Object.class)));
        this.isIncompleteSource = lookup.findVirtual(exceptionDispatch, "isIncompleteSource", MethodType.methodType(boolean.class, List.of(Object.class)));
        this.isInternalError = lookup.findVirtual(exceptionDispatch, "isInternalError", MethodType.methodType(boolean.class, List.of(Object.class)));
        this.isInterrupted = lookup.findVirtual(exceptionDispatch, "isInterrupted", MethodType.methodType(boolean.class, List.of(Object.class)));
        this.isResourceExhausted = lookup.findVirtual(exceptionDispatch, "isResourceExhausted", MethodType.methodType(boolean.class, List.of(Object.class)));
        this.isSyntaxError = lookup.findVirtual(exceptionDispatch, "isSyntaxError", MethodType.methodType(boolean.class, List.of(Object.class)));
        this.onCreate = lookup.findVirtual(exceptionDispatch, "onCreate", MethodType.methodType(void.class, List.of(Object.class, RuntimeException.class)));
        // Both overloads are looked up by the same name; the second parameter type alone selects
        // which printStackTrace declaration each handle binds to.
        this.printStackTraceStream = lookup.findVirtual(exceptionDispatch, "printStackTrace", MethodType.methodType(void.class, List.of(Object.class, PrintStream.class)));
        this.printStackTraceWriter = lookup.findVirtual(exceptionDispatch, "printStackTrace", MethodType.methodType(void.class, List.of(Object.class, PrintWriter.class)));
    }
}

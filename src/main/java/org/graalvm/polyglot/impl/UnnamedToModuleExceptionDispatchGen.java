/*
 * Implements UnnamedToModuleBridge.UnnamedToModuleExceptionDispatch by forwarding each call, with
 * the stored receiver prepended, to the matching handle. The handles live in one shared
 * UnnamedToModuleExceptionDispatchGen$Handles instance built in the static initializer. No
 * argument or result goes through a conversion helper. The casts on invoke only set the call-site
 * return type to match the handle, such as int for getExitStatus and boolean for the is- queries.
 * Throwables raised by a target are rethrown unchanged through handleException.
 */
package org.graalvm.polyglot.impl;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.lang.invoke.MethodHandles;
import java.util.Objects;

final class UnnamedToModuleExceptionDispatchGen extends UnnamedToModuleBridge.UnnamedToModuleExceptionDispatch {

    /**
     * Shared by all instances and set once during class initialization. It is null when
     * methodHandleLookup() returns null, and the forwarding methods dereference it without a
     * check, so they require a lookup to have been available.
     */
    private static UnnamedToModuleExceptionDispatchGen$Handles HANDLES;
    /**
     * Becomes the first argument of every handle call; invoke casts it to the lookup-resolved
     * exception dispatch class, so a receiver of another type fails at call time with
     * ClassCastException.
     */
    final Object receiver;

    static {
        MethodHandles.Lookup lookup = methodHandleLookup();
        if (lookup != null) {
            try {
                HANDLES = new UnnamedToModuleExceptionDispatchGen$Handles(lookup);
            } catch (ReflectiveOperationException e) {
                // Thrown as an Error, this ends class initialization directly; later attempts to
                // use the class get NoClassDefFoundError.
                throw new InternalError("Failed to initialize method handles for module bridge.", e);
            }
        } else {
            HANDLES = null;
        }
    }

    public UnnamedToModuleExceptionDispatchGen(Object receiver) {
        // Rejecting null here moves the failure from the first forwarded call to construction.
        this.receiver = Objects.requireNonNull(receiver);
    }

    @Override
    public Throwable asHostException(Object arg0) {
        try {
            return (Throwable) HANDLES.asHostException.invoke(receiver, arg0);
        } catch(Throwable e) {
            throw handleException(e);
        }
    }

    @Override
    public int getExitStatus(Object arg0) {
        try {
            // The (int) cast makes the call-site return type int, equal to the handle's, so invoke
            // hands the value over without boxing.
            return (int) HANDLES.getExitStatus.invoke(receiver, arg0);
        } catch(Throwable e) {
            throw handleException(e);
        }
    }

    @Override
    public Object getGuestObject(Object arg0) {
        try {
            return HANDLES.getGuestObject.invoke(receiver, arg0);
        } catch(Throwable e) {
            throw handleException(e);
        }
    }

    @Override
    public String getMessage(Object arg0) {
        try {
            return (String) HANDLES.getMessage.invoke(receiver, arg0);
        } catch(Throwable e) {
            throw handleException(e);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public Iterable<Object> getPolyglotStackTrace(Object arg0) {
        try {
            // The unchecked cast only changes the static element type of the Iterable; no element
            // is inspected.
            return (Iterable<Object>) HANDLES.getPolyglotStackTrace.invoke(receiver, arg0);
        } catch(Throwable e) {
            throw handleException(e);
        }
    }

    @Override
    public Object getSourceLocation(Object arg0) {
        try {
            return HANDLES.getSourceLocation.invoke(receiver, arg0);
        } catch(Throwable e) {
            throw handleException(e);
        }
    }

    @Override
    public StackTraceElement[] getStackTrace(Object arg0) {
        try {
            return (StackTraceElement[]) HANDLES.getStackTrace.invoke(receiver, arg0);
        } catch(Throwable e) {
            throw handleException(e);
        }
    }

    @Override
    public boolean isCancelled(Object arg0) {
        try {
            // As with getExitStatus, the (boolean) cast gives the call site the handle's exact
            // primitive return type; the other is- queries below follow the same pattern.
            return (boolean) HANDLES.isCancelled.invoke(receiver, arg0);
        } catch(Throwable e) {
            throw handleException(e);
        }
    }

    @Override
    public boolean isExit(Object arg0) {
        try {
            return (boolean) HANDLES.isExit.invoke(receiver, arg0);
        } catch(Throwable e) {
            throw handleException(e);
        }
    }

    @Override
    public boolean isHostException(Object arg0) {
        try {
            return (boolean) HANDLES.isHostException.invoke(receiver, arg0);
        } catch(Throwable e) {
            throw handleException(e);
        }
    }

    @Override
    public boolean isIncompleteSource(Object arg0) {
        try {
            return (boolean) HANDLES.isIncompleteSource.invoke(receiver, arg0);
        } catch(Throwable e) {
            throw handleException(e);
        }
    }

    @Override
    public boolean isInternalError(Object arg0) {
        try {
            return (boolean) HANDLES.isInternalError.invoke(receiver, arg0);
        } catch(Throwable e) {
            throw handleException(e);
        }
    }

    @Override
    public boolean isInterrupted(Object arg0) {
        try {
            return (boolean) HANDLES.isInterrupted.invoke(receiver, arg0);
        } catch(Throwable e) {
            throw handleException(e);
        }
    }

    @Override
    public boolean isResourceExhausted(Object arg0) {
        try {
            return (boolean) HANDLES.isResourceExhausted.invoke(receiver, arg0);
        } catch(Throwable e) {
            throw handleException(e);
        }
    }

    @Override
    public boolean isSyntaxError(Object arg0) {
        try {
            return (boolean) HANDLES.isSyntaxError.invoke(receiver, arg0);
        } catch(Throwable e) {
            throw handleException(e);
        }
    }

    @Override
    public void onCreate(Object arg0, RuntimeException arg1) {
        try {
            HANDLES.onCreate.invoke(receiver, arg0, arg1);
        } catch(Throwable e) {
            throw handleException(e);
        }
    }

    @Override
    public void printStackTrace(Object arg0, PrintStream arg1) {
        try {
            // Uses the handle bound to the PrintStream overload; the PrintWriter overload below
            // must use printStackTraceWriter instead.
            HANDLES.printStackTraceStream.invoke(receiver, arg0, arg1);
        } catch(Throwable e) {
            throw handleException(e);
        }
    }

    @Override
    public void printStackTrace(Object arg0, PrintWriter arg1) {
        try {
            HANDLES.printStackTraceWriter.invoke(receiver, arg0, arg1);
        } catch(Throwable e) {
            throw handleException(e);
        }
    }

    /**
     * Rethrows t unchanged, whatever its type: the cast to T is unchecked and erased, so checked
     * exceptions from a target escape without wrapping. Declaring a RuntimeException result lets
     * each caller write throw handleException(e), so the compiler accepts the catch block as
     * ending the method, including those with non-void results.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException handleException(Throwable t) throws T {
        throw (T) t;
    }
}

/*
 * Each forwarding method hands receiver and its arguments to the matching handle from a static
 * table built once when the class initializes, then casts and returns the result; void methods
 * only make the call. Arguments and results pass through as given, with no wrapping or conversion,
 * so objects such as the Duration for interrupt or the values from eval are whatever the two sides
 * exchange. The table is built only when methodHandleLookup() returns a lookup, and a failed
 * resolution stops class initialization with InternalError. Exceptions from the target are
 * rethrown unchanged, checked ones included.
 */
package org.graalvm.polyglot.impl;

import java.lang.invoke.MethodHandles;
import java.time.Duration;
import java.util.Objects;

/**
 * Forwards context dispatch calls to a receiver of the lookup-side
 * AbstractPolyglotImpl.AbstractContextDispatch, using one method handle per call.
 */
final class UnnamedToModuleContextDispatchGen extends UnnamedToModuleBridge.UnnamedToModuleContextDispatch {
    final Object receiver;
    /**
     * Shared by all instances and assigned only by the static initializer.
     */
    private static UnnamedToModuleContextDispatchGen$Handles HANDLES;
    static {
        MethodHandles.Lookup lookup = methodHandleLookup();
        if (lookup != null) {
            try {
                HANDLES = new UnnamedToModuleContextDispatchGen$Handles(lookup);
            } catch (ReflectiveOperationException e) {
                // As an Error this escapes the initializer unwrapped, and later uses of the class
                // then throw NoClassDefFoundError.
                throw new InternalError("Failed to initialize method handles for module bridge.", e);
            }
        } else {
            HANDLES = null;
        }
    }
    public UnnamedToModuleContextDispatchGen(Object delegate) {
        // Rejects a null delegate at construction.
        this.receiver = Objects.requireNonNull(delegate);
    }

    @Override
    public Object asValue(Object arg0, Object arg1) {
        try {
            // invoke casts receiver to the looked-up AbstractContextDispatch type; a receiver of
            // another class throws ClassCastException, which is rethrown as is.
            Object res = (Object) HANDLES.asValue_.invoke(receiver, arg0, arg1);
            return res;
        } catch (Throwable e_) {
            throw handleException_(e_);
        }
    }

    @Override
    public void close(Object arg0, boolean arg1) {
        try {
            // With no result used, this call site returns void, which fits the handle's void
            // return.
            HANDLES.close_.invoke(receiver, arg0, arg1);
        } catch (Throwable e_) {
            throw handleException_(e_);
        }
    }

    @Override
    public Object eval(Object arg0, String arg1, Object arg2) {
        try {
            Object res = (Object) HANDLES.eval_.invoke(receiver, arg0, arg1, arg2);
            return res;
        } catch (Throwable e_) {
            throw handleException_(e_);
        }
    }

    @Override
    public void explicitEnter(Object arg0) {
        try {
            HANDLES.explicitEnter_.invoke(receiver, arg0);
        } catch (Throwable e_) {
            throw handleException_(e_);
        }
    }

    @Override
    public void explicitLeave(Object arg0) {
        try {
            HANDLES.explicitLeave_.invoke(receiver, arg0);
        } catch (Throwable e_) {
            throw handleException_(e_);
        }
    }

    @Override
    public Object getBindings(Object arg0, String arg1) {
        try {
            Object res = (Object) HANDLES.getBindings_.invoke(receiver, arg0, arg1);
            return res;
        } catch (Throwable e_) {
            throw handleException_(e_);
        }
    }

    @Override
    public Object getPolyglotBindings(Object arg0) {
        try {
            Object res = (Object) HANDLES.getPolyglotBindings_.invoke(receiver, arg0);
            return res;
        } catch (Throwable e_) {
            throw handleException_(e_);
        }
    }

    @Override
    public boolean initializeLanguage(Object arg0, String arg1) {
        try {
            // The boolean cast gives the call site a primitive boolean return, matching the
            // handle's.
            boolean res = (boolean) HANDLES.initializeLanguage_.invoke(receiver, arg0, arg1);
            return res;
        } catch (Throwable e_) {
            throw handleException_(e_);
        }
    }

    @Override
    public boolean interrupt(Object arg0, Duration arg1) {
        try {
            // The Duration goes to the target unchanged.
            boolean res = (boolean) HANDLES.interrupt_.invoke(receiver, arg0, arg1);
            return res;
        } catch (Throwable e_) {
            throw handleException_(e_);
        }
    }

    @Override
    public Object parse(Object arg0, String arg1, Object arg2) {
        try {
            Object res = (Object) HANDLES.parse_.invoke(receiver, arg0, arg1, arg2);
            return res;
        } catch (Throwable e_) {
            throw handleException_(e_);
        }
    }

    @Override
    public void resetLimits(Object arg0) {
        try {
            HANDLES.resetLimits_.invoke(receiver, arg0);
        } catch (Throwable e_) {
            throw handleException_(e_);
        }
    }

    @Override
    public void safepoint(Object arg0) {
        try {
            HANDLES.safepoint_.invoke(receiver, arg0);
        } catch (Throwable e_) {
            throw handleException_(e_);
        }
    }

    @Override
    public void setAPI(Object arg0, Object arg1) {
        try {
            HANDLES.setAPI_.invoke(receiver, arg0, arg1);
        } catch (Throwable e_) {
            throw handleException_(e_);
        }
    }

    // Rethrows any throwable without wrapping it, checked or not.
    private static <T extends Throwable> RuntimeException handleException_(Throwable e) throws T {
        // T is inferred as RuntimeException and the cast is erased, so the throwable leaves
        // exactly as the target threw it.
        throw (T) e;
    }

}

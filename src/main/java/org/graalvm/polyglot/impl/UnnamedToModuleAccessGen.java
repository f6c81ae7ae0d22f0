/*
 * Implements the access bridge type by forwarding each call to a delegate object held in receiver,
 * through method handles that are resolved once when the class initializes and shared by all
 * instances. Initialization asks methodHandleLookup() for a lookup. With one, it builds the handle
 * table and turns any resolution failure into InternalError; without one, it leaves the table
 * null. Each forwarding method passes receiver plus its arguments to the matching handle, casts
 * the result to its declared type and returns it. Anything thrown by the target, checked or not,
 * is rethrown unchanged through handleException_.
 */
package org.graalvm.polyglot.impl;

import java.lang.invoke.MethodHandles;
import java.util.Objects;

final class UnnamedToModuleAccessGen extends UnnamedToModuleBridge.UnnamedToModuleAccess {
    final Object receiver;
    /**
     * Shared by every instance and written only by the static initializer below.
     */
    private static UnnamedToModuleAccessGen$Handles HANDLES;
    static {
        MethodHandles.Lookup lookup = methodHandleLookup();
        if (lookup != null) {
            try {
                HANDLES = new UnnamedToModuleAccessGen$Handles(lookup);
            } catch (ReflectiveOperationException e) {
                // InternalError is an Error, so the class initializer rethrows it as is; the class
                // is then marked failed and later uses of it throw NoClassDefFoundError.
                throw new InternalError("Failed to initialize method handles for module bridge.", e);
            }
        } else {
            HANDLES = null;
        }
    }
    public UnnamedToModuleAccessGen(Object delegate) {
        // A null delegate fails here with NullPointerException rather than at the first forwarded
        // call.
        this.receiver = Objects.requireNonNull(delegate);
    }

    @Override
    public Object fromByteSequence(Object arg0) {
        try {
            // invoke, not invokeExact, adapts this call's (Object, Object)Object shape to the
            // handle's type by casting receiver to the looked-up ModuleAccess; a receiver of any
            // other class throws ClassCastException, which is rethrown as is.
            Object res = (Object) HANDLES.fromByteSequence_.invoke(receiver, arg0);
            return res;
        } catch (Throwable e_) {
            // handleException_ never returns normally; the throw keyword only lets the compiler
            // see that the method cannot fall through without a value.
            throw handleException_(e_);
        }
    }

    @Override
    public Object fromFileSystem(Object arg0) {
        try {
            Object res = (Object) HANDLES.fromFileSystem_.invoke(receiver, arg0);
            return res;
        } catch (Throwable e_) {
            throw handleException_(e_);
        }
    }

    @Override
    public Object fromLogHandler(Object arg0) {
        try {
            Object res = (Object) HANDLES.fromLogHandler_.invoke(receiver, arg0);
            return res;
        } catch (Throwable e_) {
            throw handleException_(e_);
        }
    }

    @Override
    public Object fromMessageEndpoint(Object arg0) {
        try {
            Object res = (Object) HANDLES.fromMessageEndpoint_.invoke(receiver, arg0);
            return res;
        } catch (Throwable e_) {
            throw handleException_(e_);
        }
    }

    @Override
    public Object fromMessageTransport(Object arg0) {
        try {
            Object res = (Object) HANDLES.fromMessageTransport_.invoke(receiver, arg0);
            return res;
        } catch (Throwable e_) {
            throw handleException_(e_);
        }
    }

    @Override
    public Object[] fromOptionDescriptor(Object arg0) {
        try {
            // The cast matches the handle's Object[] return type.
            Object[] res = (Object[]) HANDLES.fromOptionDescriptor_.invoke(receiver, arg0);
            return res;
        } catch (Throwable e_) {
            throw handleException_(e_);
        }
    }

    @Override
    public Object fromOptionDescriptors(Object arg0) {
        try {
            Object res = (Object) HANDLES.fromOptionDescriptors_.invoke(receiver, arg0);
            return res;
        } catch (Throwable e_) {
            throw handleException_(e_);
        }
    }

    @Override
    public Object fromProcessHandler(Object arg0) {
        try {
            Object res = (Object) HANDLES.fromProcessHandler_.invoke(receiver, arg0);
            return res;
        } catch (Throwable e_) {
            throw handleException_(e_);
        }
    }

    @Override
    public int fromSandboxPolicy(Object arg0) {
        try {
            // Declaring res as int gives the call site an int return, which matches the handle's
            // int return with no boxing.
            int res = (int) HANDLES.fromSandboxPolicy_.invoke(receiver, arg0);
            return res;
        } catch (Throwable e_) {
            throw handleException_(e_);
        }
    }

    @Override
    public Object fromThreadScope(Object arg0) {
        try {
            Object res = (Object) HANDLES.fromThreadScope_.invoke(receiver, arg0);
            return res;
        } catch (Throwable e_) {
            throw handleException_(e_);
        }
    }

    @Override
    public Object toFileSystem(Object arg0) {
        try {
            Object res = (Object) HANDLES.toFileSystem_.invoke(receiver, arg0);
            return res;
        } catch (Throwable e_) {
            throw handleException_(e_);
        }
    }

    @Override
    public Object toLogHandler(Object arg0) {
        try {
            Object res = (Object) HANDLES.toLogHandler_.invoke(receiver, arg0);
            return res;
        } catch (Throwable e_) {
            throw handleException_(e_);
        }
    }

    @Override
    public Object toMessageEndpoint(Object arg0) {
        try {
            Object res = (Object) HANDLES.toMessageEndpoint_.invoke(receiver, arg0);
            return res;
        } catch (Throwable e_) {
            throw handleException_(e_);
        }
    }

    @Override
    public Object toMessageTransport(Object arg0) {
        try {
            Object res = (Object) HANDLES.toMessageTransport_.invoke(receiver, arg0);
            return res;
        } catch (Throwable e_) {
            throw handleException_(e_);
        }
    }

    @Override
    public Object toProcessHandler(Object arg0) {
        try {
            Object res = (Object) HANDLES.toProcessHandler_.invoke(receiver, arg0);
            return res;
        } catch (Throwable e_) {
            throw handleException_(e_);
        }
    }

    @Override
    public Object toSandboxPolicy(int arg0) {
        try {
            // arg0 stays a primitive int, matching the int parameter the handle was resolved with.
            Object res = (Object) HANDLES.toSandboxPolicy_.invoke(receiver, arg0);
            return res;
        } catch (Throwable e_) {
            throw handleException_(e_);
        }
    }

    @Override
    public Object toTargetMappingPrecedence(int arg0) {
        try {
            Object res = (Object) HANDLES.toTargetMappingPrecedence_.invoke(receiver, arg0);
            return res;
        } catch (Throwable e_) {
            throw handleException_(e_);
        }
    }

    // Rethrows any throwable without wrapping it, checked or not.
    private static <T extends Throwable> RuntimeException handleException_(Throwable e) throws T {
        // At each call site T is inferred as RuntimeException, and the cast is erased to
        // Throwable, so no check happens at run time and checked exceptions pass without being
        // declared or wrapped.
        throw (T) e;
    }

}

/*
 * Implements the engine dispatch operations of
 * UnnamedToModuleBridge.UnnamedToModuleEngineDispatch. Each call is forwarded, with the stored
 * receiver as first argument, to the matching method handle in a shared
 * UnnamedToModuleEngineDispatchGen$Handles instance. That handle set is built once in the static
 * initializer from methodHandleLookup(); instances differ only in their receiver. SandboxPolicy,
 * ProcessHandler and OptionDescriptors values cross through the to- and from- conversion helpers,
 * while other arguments and results pass through with casts only. Any Throwable from a handle,
 * checked or not, is rethrown as is through handleException.
 */
package org.graalvm.polyglot.impl;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.invoke.MethodHandles;
import java.time.ZoneId;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Predicate;

import org.graalvm.options.OptionDescriptors;
import org.graalvm.polyglot.SandboxPolicy;
import org.graalvm.polyglot.io.ProcessHandler;

final class UnnamedToModuleEngineDispatchGen extends UnnamedToModuleBridge.UnnamedToModuleEngineDispatch {

    /**
     * Shared by all instances and written only by the static initializer. It stays null when
     * methodHandleLookup() returns null, and the forwarding methods read it without a check, so
     * they need a non-null lookup at class initialization.
     */
    private static UnnamedToModuleEngineDispatchGen$Handles HANDLES;
    /**
     * Passed as the leading argument of every handle; invoke casts it to the dispatch class
     * resolved by the lookup, so an object of another type fails at call time with
     * ClassCastException.
     */
    final Object receiver;

    static {
        MethodHandles.Lookup lookup = methodHandleLookup();
        if (lookup != null) {
            try {
                HANDLES = new UnnamedToModuleEngineDispatchGen$Handles(lookup);
            } catch (ReflectiveOperationException e) {
                // InternalError is an Error, so it leaves class initialization unwrapped and the
                // class becomes unusable; later uses get NoClassDefFoundError.
                throw new InternalError("Failed to initialize method handles for module bridge.", e);
            }
        } else {
            HANDLES = null;
        }
    }

    public UnnamedToModuleEngineDispatchGen(Object receiver) {
        // Null is rejected here so that a missing receiver fails at construction rather than on
        // the first forwarded call.
        this.receiver = Objects.requireNonNull(receiver);
    }

    /**
     * The Consumer and Predicate arguments pass through erased, since the handle's type names only
     * the raw interfaces; their type arguments are not checked on the way.
     */
    @SuppressWarnings("unchecked")
    @Override
    public Object attachExecutionListener(Object arg0, Consumer<Object> arg1, Consumer<Object> arg2, boolean arg3, boolean arg4, boolean arg5, Predicate<Object> arg6, Predicate<String> arg7, boolean arg8, boolean arg9, boolean arg10) {
        try {
            return HANDLES.attachExecutionListener.invoke(receiver, arg0, arg1, arg2, arg3, arg4, arg5, arg6, arg7, arg8, arg9, arg10);
        } catch(Throwable e) {
            throw handleException(e);
        }
    }

    @Override
    public void close(Object arg0, Object arg1, boolean arg2) {
        try {
            HANDLES.close.invoke(receiver, arg0, arg1, arg2);
        } catch(Throwable e) {
            throw handleException(e);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public Object createContext(Object arg0, SandboxPolicy arg1, OutputStream arg2, OutputStream arg3, InputStream arg4, boolean arg5, Object arg6, Object arg7, boolean arg8, boolean arg9, boolean arg10, boolean arg11, boolean arg12, Predicate<String> arg13, Map<String, String> arg14, Map<String, String[]> arg15, String[] arg16, Object arg17, Object arg18, boolean arg19, ProcessHandler arg20, Object arg21, Map<String, String> arg22, ZoneId arg23, Object arg24, String arg25, String arg26, ClassLoader arg27, boolean arg28, boolean arg29) {
        try {
            // The (Object) casts make the call-site types of the signature-polymorphic invoke
            // Object at these two positions. Invoke then inserts runtime casts to the
            // lookup-resolved SandboxPolicy and ProcessHandler classes, instead of requiring the
            // converted values' static types to match exactly.
            return HANDLES.createContext.invoke(receiver, arg0, (Object) toSandboxPolicy(arg1), arg2, arg3, arg4, arg5, arg6, arg7, arg8, arg9, arg10, arg11, arg12, arg13, arg14, arg15, arg16, arg17, arg18, arg19, (Object) toProcessHandler(arg20), arg21, arg22, arg23, arg24, arg25, arg26, arg27, arg28, arg29);
        } catch(Throwable e) {
            throw handleException(e);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public Set<Object> getCachedSources(Object arg0) {
        try {
            // The unchecked cast only changes the static type of the returned Set; its elements
            // are not checked.
            return (Set<Object>) HANDLES.getCachedSources.invoke(receiver, arg0);
        } catch(Throwable e) {
            throw handleException(e);
        }
    }

    @Override
    public String getImplementationName(Object arg0) {
        try {
            return (String) HANDLES.getImplementationName.invoke(receiver, arg0);
        } catch(Throwable e) {
            throw handleException(e);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public Map<String, Object> getInstruments(Object arg0) {
        try {
            return (Map<String, Object>) HANDLES.getInstruments.invoke(receiver, arg0);
        } catch(Throwable e) {
            throw handleException(e);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public Map<String, Object> getLanguages(Object arg0) {
        try {
            return (Map<String, Object>) HANDLES.getLanguages.invoke(receiver, arg0);
        } catch(Throwable e) {
            throw handleException(e);
        }
    }

    @Override
    public OptionDescriptors getOptions(Object arg0) {
        try {
            // The handle returns an instance of the lookup-resolved OptionDescriptors class, which
            // is passed to fromOptionDescriptors to produce the type this method declares.
            return fromOptionDescriptors(HANDLES.getOptions.invoke(receiver, arg0));
        } catch(Throwable e) {
            throw handleException(e);
        }
    }

    @Override
    public SandboxPolicy getSandboxPolicy(Object arg0) {
        try {
            // The (Object) cast makes the call-site return type Object, so invoke adds no cast to
            // this file's SandboxPolicy class, which may differ from the lookup-resolved one;
            // fromSandboxPolicy then produces the declared result.
            return fromSandboxPolicy((Object) HANDLES.getSandboxPolicy.invoke(receiver, arg0));
        } catch(Throwable e) {
            throw handleException(e);
        }
    }

    @Override
    public String getVersion(Object arg0) {
        try {
            return (String) HANDLES.getVersion.invoke(receiver, arg0);
        } catch(Throwable e) {
            throw handleException(e);
        }
    }

    @Override
    public RuntimeException hostToGuestException(Object arg0, Throwable arg1) {
        try {
            // The exception produced by the target is returned to the caller, not thrown; only
            // failures during the call itself reach handleException.
            return (RuntimeException) HANDLES.hostToGuestException.invoke(receiver, arg0, arg1);
        } catch(Throwable e) {
            throw handleException(e);
        }
    }

    @Override
    public Object requirePublicInstrument(Object arg0, String arg1) {
        try {
            return HANDLES.requirePublicInstrument.invoke(receiver, arg0, arg1);
        } catch(Throwable e) {
            throw handleException(e);
        }
    }

    @Override
    public Object requirePublicLanguage(Object arg0, String arg1) {
        try {
            return HANDLES.requirePublicLanguage.invoke(receiver, arg0, arg1);
        } catch(Throwable e) {
            throw handleException(e);
        }
    }

    @Override
    public void setAPI(Object arg0, Object arg1) {
        try {
            HANDLES.setAPI.invoke(receiver, arg0, arg1);
        } catch(Throwable e) {
            throw handleException(e);
        }
    }

    @Override
    public void shutdown(Object arg0) {
        try {
            HANDLES.shutdown.invoke(receiver, arg0);
        } catch(Throwable e) {
            throw handleException(e);
        }
    }

    /**
     * Rethrows t unchanged, whatever its type: the cast to T is unchecked and erased, so checked
     * exceptions escape without wrapping. The RuntimeException return type lets callers write
     * throw handleException(e), so the compiler treats the catch block as ending the method; the
     * method never actually returns.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException handleException(Throwable t) throws T {
        throw (T) t;
    }
}

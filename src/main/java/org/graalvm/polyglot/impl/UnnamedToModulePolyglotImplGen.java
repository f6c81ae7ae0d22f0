/*
 * Implements the bridge's abstract polyglot implementation by forwarding each call to a receiver
 * object through method handles held in one static Handles instance. The handles are looked up
 * once, at class initialization, with the lookup from methodHandleLookup(); each instance only
 * stores its receiver. Every forwarding method follows the same path. Polyglot API arguments pass
 * through a to... call before invoke, and API-typed results pass through a from... call.
 * Primitive, String and Class results are cast, and any Throwable from the call is rethrown
 * unchanged through handleException_.
 */
package org.graalvm.polyglot.impl;

import java.lang.invoke.MethodHandles;
import java.util.Objects;

/**
 * methodHandleLookup() and the to.../from... helpers are called unqualified, and no static imports
 * exist, so they are members inherited from this superclass.
 */
final class UnnamedToModulePolyglotImplGen extends UnnamedToModuleBridge.UnnamedToModulePolyglotImpl {

    /**
     * This object is passed as the first argument to every handle. invoke casts it to the
     * implementation class resolved by the lookup, so a receiver of any other class fails there
     * with ClassCastException.
     */
    final Object receiver;
    // Method handles for the polyglot implementation methods
    private static UnnamedToModulePolyglotImplGen$Handles HANDLES;

    // Initialize all handles at load time
    static {
        // The instance methods dereference HANDLES, so they depend on this lookup having been
        // non-null when the class was initialized.
        MethodHandles.Lookup lookup = methodHandleLookup();
        if (lookup != null) {
            try {
                HANDLES = new UnnamedToModulePolyglotImplGen$Handles(lookup);
            } catch (ReflectiveOperationException e) {
                // Throwing from a static initializer makes class initialization fail; later
                // attempts to use the class then get NoClassDefFoundError.
                throw new InternalError("Failed to initialize method handles for module bridge.", e);
            }
        } else {
            HANDLES = null;
        }
    }

    /**
     * A null receiver fails here at once with NullPointerException instead of at the first
     * forwarded call.
     */
    public UnnamedToModulePolyglotImplGen(Object receiver) {
        this.receiver = Objects.requireNonNull(receiver);
    }

    @Override
    public org.graalvm.polyglot.io.FileSystem allowLanguageHomeAccess(org.graalvm.polyglot.io.FileSystem arg0) {
        try {
           // invoke, unlike invokeExact, adapts the call site's static types to the handle's type.
           // That lets the Object from toFileSystem feed the lookup's FileSystem parameter.
           // fromFileSystem then yields the FileSystem this method declares.
           return fromFileSystem(HANDLES.allowLanguageHomeAccess_.invoke(receiver, toFileSystem(arg0)));
        } catch (Throwable e) {
            // handleException_ never returns normally; the throw here only tells the compiler the
            // method can't fall through without a return value.
            throw handleException_(e);
        }
    }

    @Override
    public Object asValue(Object arg0) {
        try {
           return HANDLES.asValue_.invoke(receiver, arg0);
        } catch (Throwable e) {
            throw handleException_(e);
        }
    }

    @Override
    public Object buildEngine(java.lang.String[] arg0, org.graalvm.polyglot.SandboxPolicy arg1, java.io.OutputStream arg2, java.io.OutputStream arg3, java.io.InputStream arg4, java.util.Map<java.lang.String,java.lang.String> arg5, boolean arg6, boolean arg7, org.graalvm.polyglot.io.MessageTransport arg8, Object arg9, Object arg10, boolean arg11, boolean arg12, Object arg13) {
        try {
           // Only SandboxPolicy and MessageTransport go through conversion. The array, streams,
           // map, flags and Object arguments are passed as they are.
           return HANDLES.buildEngine_.invoke(receiver, arg0, toSandboxPolicy(arg1), arg2, arg3, arg4, arg5, arg6, arg7, toMessageTransport(arg8), arg9, arg10, arg11, arg12, arg13);
        } catch (Throwable e) {
            throw handleException_(e);
        }
    }

    @Override
    public Object buildLimits(long arg0, java.util.function.Predicate<Object> arg1, java.util.function.Consumer<Object> arg2) {
        try {
           return HANDLES.buildLimits_.invoke(receiver, arg0, arg1, arg2);
        } catch (Throwable e) {
            throw handleException_(e);
        }
    }

    @Override
    public Object buildSource(java.lang.String arg0, java.lang.Object arg1, java.net.URI arg2, java.lang.String arg3, java.lang.String arg4, java.lang.Object arg5, boolean arg6, boolean arg7, boolean arg8, java.nio.charset.Charset arg9, java.net.URL arg10, java.lang.String arg11) {
        try {
           return HANDLES.buildSource_.invoke(receiver, arg0, arg1, arg2, arg3, arg4, arg5, arg6, arg7, arg8, arg9, arg10, arg11);
        } catch (Throwable e) {
            throw handleException_(e);
        }
    }

    @Override
    public boolean copyResources(java.nio.file.Path arg0, java.lang.String... arg1) {
        try {
           // The cast gives the call site a boolean return type, which matches the handle's
           // boolean return; without it the result would come back boxed as Object. The varargs
           // array arg1 is passed as a single argument.
           return (boolean) HANDLES.copyResources_.invoke(receiver, arg0, arg1);
        } catch (Throwable e) {
            throw handleException_(e);
        }
    }

    @Override
    public Object createHostAccess() {
        try {
           return HANDLES.createHostAccess_.invoke(receiver);
        } catch (Throwable e) {
            throw handleException_(e);
        }
    }

    @Override
    public Object createHostLanguage(Object arg0) {
        try {
           return HANDLES.createHostLanguage_.invoke(receiver, arg0);
        } catch (Throwable e) {
            throw handleException_(e);
        }
    }

    @Override
    public org.graalvm.polyglot.impl.AbstractPolyglotImpl.ThreadScope createThreadScope() {
        try {
           return fromThreadScope(HANDLES.createThreadScope_.invoke(receiver));
        } catch (Throwable e) {
            throw handleException_(e);
        }
    }

    @Override
    public org.graalvm.options.OptionDescriptors createUnionOptionDescriptors(org.graalvm.options.OptionDescriptors... arg0) {
        try {
           // The whole array is passed through toOptionDescriptorsArray because the handle's
           // parameter type is the array class resolved through the lookup.
           return fromOptionDescriptors(HANDLES.createUnionOptionDescriptors_.invoke(receiver, toOptionDescriptorsArray(arg0)));
        } catch (Throwable e) {
            throw handleException_(e);
        }
    }

    @Override
    public java.lang.String findLanguage(java.io.File arg0) {
        try {
           // The cast to String sets the call site's return type; a non-String result would fail
           // with ClassCastException inside invoke.
           return (java.lang.String) HANDLES.findLanguage_.invoke(receiver, arg0);
        } catch (Throwable e) {
            throw handleException_(e);
        }
    }

    @Override
    public java.lang.String findLanguage(java.lang.String arg0) {
        try {
           return (java.lang.String) HANDLES.findLanguage1_.invoke(receiver, arg0);
        } catch (Throwable e) {
            throw handleException_(e);
        }
    }

    @Override
    public java.lang.String findLanguage(java.net.URL arg0) {
        try {
           return (java.lang.String) HANDLES.findLanguage2_.invoke(receiver, arg0);
        } catch (Throwable e) {
            throw handleException_(e);
        }
    }

    @Override
    public java.lang.String findMimeType(java.io.File arg0) {
        try {
           return (java.lang.String) HANDLES.findMimeType_.invoke(receiver, arg0);
        } catch (Throwable e) {
            throw handleException_(e);
        }
    }

    @Override
    public java.lang.String findMimeType(java.net.URL arg0) {
        try {
           return (java.lang.String) HANDLES.findMimeType1_.invoke(receiver, arg0);
        } catch (Throwable e) {
            throw handleException_(e);
        }
    }

    @Override
    public Object getCurrentContext() {
        try {
           return HANDLES.getCurrentContext_.invoke(receiver);
        } catch (Throwable e) {
            throw handleException_(e);
        }
    }

    @Override
    public int getPriority() {
        try {
           // The int cast makes the call-site type match the handle exactly, so the result is not
           // boxed on the way back.
           return (int) HANDLES.getPriority_.invoke(receiver);
        } catch (Throwable e) {
            throw handleException_(e);
        }
    }

    @Override
    public Object initializeModuleToUnnamedAccess(MethodHandles.Lookup arg0, Object arg1, Object arg2, Object arg3, Object arg4) {
        try {
           // The Lookup argument is a JDK type and is passed without conversion, like the four
           // Object arguments.
           return HANDLES.initializeModuleToUnnamedAccess_.invoke(receiver, arg0, arg1, arg2, arg3, arg4);
        } catch (Throwable e) {
            throw handleException_(e);
        }
    }

    @Override
    public boolean isDefaultProcessHandler(org.graalvm.polyglot.io.ProcessHandler arg0) {
        try {
           return (boolean) HANDLES.isDefaultProcessHandler_.invoke(receiver, toProcessHandler(arg0));
        } catch (Throwable e) {
            throw handleException_(e);
        }
    }

    @Override
    public boolean isHostFileSystem(org.graalvm.polyglot.io.FileSystem arg0) {
        try {
           return (boolean) HANDLES.isHostFileSystem_.invoke(receiver, toFileSystem(arg0));
        } catch (Throwable e) {
            throw handleException_(e);
        }
    }

    @Override
    public boolean isInternalFileSystem(org.graalvm.polyglot.io.FileSystem arg0) {
        try {
           return (boolean) HANDLES.isInternalFileSystem_.invoke(receiver, toFileSystem(arg0));
        } catch (Throwable e) {
            throw handleException_(e);
        }
    }

    @Override
    public java.lang.Class<?> loadLanguageClass(java.lang.String arg0) {
        try {
           return (java.lang.Class<?>) HANDLES.loadLanguageClass_.invoke(receiver, arg0);
        } catch (Throwable e) {
            throw handleException_(e);
        }
    }

    @Override
    public org.graalvm.polyglot.io.FileSystem newDefaultFileSystem(java.lang.String arg0) {
        try {
           return fromFileSystem(HANDLES.newDefaultFileSystem_.invoke(receiver, arg0));
        } catch (Throwable e) {
            throw handleException_(e);
        }
    }

    @Override
    public org.graalvm.polyglot.io.ProcessHandler newDefaultProcessHandler() {
        try {
           // The handle returns the lookup's ProcessHandler type; fromProcessHandler produces the
           // ProcessHandler this method declares.
           return fromProcessHandler(HANDLES.newDefaultProcessHandler_.invoke(receiver));
        } catch (Throwable e) {
            throw handleException_(e);
        }
    }

    @Override
    public Object newFileSystem(org.graalvm.polyglot.io.FileSystem arg0) {
        try {
           return HANDLES.newFileSystem_.invoke(receiver, toFileSystem(arg0));
        } catch (Throwable e) {
            throw handleException_(e);
        }
    }

    @Override
    public Object newIOAccess(java.lang.String arg0, boolean arg1, boolean arg2, org.graalvm.polyglot.io.FileSystem arg3) {
        try {
           return HANDLES.newIOAccess_.invoke(receiver, arg0, arg1, arg2, toFileSystem(arg3));
        } catch (Throwable e) {
            throw handleException_(e);
        }
    }

    @Override
    public Object newLogHandler(Object arg0) {
        try {
           return HANDLES.newLogHandler_.invoke(receiver, arg0);
        } catch (Throwable e) {
            throw handleException_(e);
        }
    }

    @Override
    public org.graalvm.polyglot.io.FileSystem newNIOFileSystem(java.nio.file.FileSystem arg0) {
        try {
           return fromFileSystem(HANDLES.newNIOFileSystem_.invoke(receiver, arg0));
        } catch (Throwable e) {
            throw handleException_(e);
        }
    }

    @Override
    public org.graalvm.polyglot.io.FileSystem newReadOnlyFileSystem(org.graalvm.polyglot.io.FileSystem arg0) {
        try {
           return fromFileSystem(HANDLES.newReadOnlyFileSystem_.invoke(receiver, toFileSystem(arg0)));
        } catch (Throwable e) {
            throw handleException_(e);
        }
    }

    @Override
    public <S, T> Object newTargetTypeMapping(java.lang.Class<S> arg0, java.lang.Class<T> arg1, java.util.function.Predicate<S> arg2, java.util.function.Function<S,T> arg3, org.graalvm.polyglot.HostAccess.TargetMappingPrecedence arg4) {
        try {
           // S and T erase to Class, Predicate and Function, matching the raw types in the
           // handle's lookup, so only the precedence argument needs conversion.
           return HANDLES.newTargetTypeMapping_.invoke(receiver, arg0, arg1, arg2, arg3, toTargetMappingPrecedence(arg4));
        } catch (Throwable e) {
            throw handleException_(e);
        }
    }

    @Override
    public void preInitializeEngine() {
        try {
            // Called as a statement, a void handle gets a void call-site type, so no result is
            // produced or discarded.
            HANDLES.preInitializeEngine_.invoke(receiver);
        } catch (Throwable e) {
            throw handleException_(e);
        }
    }

    @Override
    public void resetPreInitializedEngine() {
        try {
            HANDLES.resetPreInitializedEngine_.invoke(receiver);
        } catch (Throwable e) {
            throw handleException_(e);
        }
    }

    /**
     * Rethrows e without wrapping. The cast to T is unchecked and erased, and T is inferred as
     * RuntimeException at each call site, so checked exceptions from the receiver propagate out of
     * methods that don't declare them. The RuntimeException return type exists only so callers can
     * write throw handleException_(e).
     */
    private static <T extends Throwable> RuntimeException handleException_(Throwable e) throws T {
        throw (T) e;
    }

}

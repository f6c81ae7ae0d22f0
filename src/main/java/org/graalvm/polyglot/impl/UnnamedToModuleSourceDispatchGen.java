/*
 * Adapts an object of the source dispatch type to the bridge's source dispatch base type by
 * forwarding each call through method handles. The handles are built once, at class
 * initialization. The static initializer asks the inherited methodHandleLookup() for a lookup and,
 * when it gets one, builds the handle set stored in HANDLES. Each instance stores only the target
 * object as its receiver. Every override invokes the matching handle with the receiver prepended
 * to its own arguments, casts the result back, and rethrows anything the target throws unchanged
 * through handleException; getBytes alone passes its result through fromByteSequence instead of a
 * plain cast.
 */
package org.graalvm.polyglot.impl;

import java.lang.invoke.MethodHandles;
import java.util.Objects;

import org.graalvm.polyglot.io.ByteSequence;

final class UnnamedToModuleSourceDispatchGen extends UnnamedToModuleBridge.UnnamedToModuleSourceDispatch {

    /**
     * HANDLES is shared by all instances and written only by the static initializer. It stays null
     * when no lookup was available, and every dispatch method dereferences it, so those methods
     * need the non-null case.
     */
    private static UnnamedToModuleSourceDispatchGen$Handles HANDLES;
    /**
     * This is the target of every handle call. It is typed Object here and converted to the
     * dispatch type by invoke, so a receiver of another type fails with ClassCastException at call
     * time.
     */
    final Object receiver;

    static {
        MethodHandles.Lookup lookup = methodHandleLookup();
        if (lookup != null) {
            try {
                HANDLES = new UnnamedToModuleSourceDispatchGen$Handles(lookup);
            } catch (ReflectiveOperationException reflectiveOperationException) {
                // InternalError is itself an Error, so it escapes the initializer unwrapped and
                // the class is marked as failed. Later attempts to use the class throw
                // NoClassDefFoundError.
                throw new InternalError("Failed to initialize method handles for module bridge.", reflectiveOperationException);
            }
        } else {
            HANDLES = null;
        }
    }

    public UnnamedToModuleSourceDispatchGen(Object delegate) {
        // A null delegate is rejected here with NullPointerException instead of failing later
        // inside a handle call.
        this.receiver = Objects.requireNonNull(delegate);
    }

    @Override
    public boolean equals(Object source, Object other) {
        try {
            // The (boolean) cast fixes the call-site return type, so invoke adapts the handle to
            // (Object, Object, Object)boolean and no boxing is needed. The other int and boolean
            // methods rely on the same rule.
            return (boolean) HANDLES.equalsHandle.invoke(receiver, source, other);
        } catch (Throwable t) {
            throw handleException(t);
        }
    }

    @Override
    public byte[] getByteArray(Object source) {
        try {
            return (byte[]) HANDLES.getByteArrayHandle.invoke(receiver, source);
        } catch (Throwable t) {
            throw handleException(t);
        }
    }

    @Override
    public ByteSequence getBytes(Object source) {
        try {
            // Unlike the other methods, this one passes the raw Object result to the inherited
            // fromByteSequence instead of casting it. So invoke returns the value as Object, and
            // the conversion to the declared ByteSequence return type is left to that method.
            return fromByteSequence(HANDLES.getBytesHandle.invoke(receiver, source));
        } catch (Throwable t) {
            throw handleException(t);
        }
    }

    @Override
    public java.lang.CharSequence getCharacters(Object source) {
        try {
            return (java.lang.CharSequence) HANDLES.getCharactersHandle.invoke(receiver, source);
        } catch (Throwable t) {
            throw handleException(t);
        }
    }

    @Override
    public java.lang.CharSequence getCharacters(Object source, int index) {
        try {
            // This uses the separate indexed handle. The int goes through as a primitive because
            // the call-site type matches the handle's int parameter.
            return (java.lang.CharSequence) HANDLES.getCharactersIndexedHandle.invoke(receiver, source, index);
        } catch (Throwable t) {
            throw handleException(t);
        }
    }

    @Override
    public int getColumnNumber(Object source, int charIndex) {
        try {
            return (int) HANDLES.getColumnNumberHandle.invoke(receiver, source, charIndex);
        } catch (Throwable t) {
            throw handleException(t);
        }
    }

    @Override
    public java.io.InputStream getInputStream(Object source) {
        try {
            return (java.io.InputStream) HANDLES.getInputStreamHandle.invoke(receiver, source);
        } catch (Throwable t) {
            throw handleException(t);
        }
    }

    @Override
    public String getLanguage(Object source) {
        try {
            return (String) HANDLES.getLanguageHandle.invoke(receiver, source);
        } catch (Throwable t) {
            throw handleException(t);
        }
    }

    @Override
    public int getLength(Object source) {
        try {
            return (int) HANDLES.getLengthHandle.invoke(receiver, source);
        } catch (Throwable t) {
            throw handleException(t);
        }
    }

    @Override
    public int getLineCount(Object source) {
        try {
            return (int) HANDLES.getLineCountHandle.invoke(receiver, source);
        } catch (Throwable t) {
            throw handleException(t);
        }
    }

    @Override
    public int getLineLength(Object source, int lineNumber) {
        try {
            return (int) HANDLES.getLineLengthHandle.invoke(receiver, source, lineNumber);
        } catch (Throwable t) {
            throw handleException(t);
        }
    }

    @Override
    public int getLineNumber(Object source, int charIndex) {
        try {
            return (int) HANDLES.getLineNumberHandle.invoke(receiver, source, charIndex);
        } catch (Throwable t) {
            throw handleException(t);
        }
    }

    @Override
    public int getLineStartOffset(Object source, int lineNumber) {
        try {
            return (int) HANDLES.getLineStartOffsetHandle.invoke(receiver, source, lineNumber);
        } catch (Throwable t) {
            throw handleException(t);
        }
    }

    @Override
    public String getMimeType(Object source) {
        try {
            return (String) HANDLES.getMimeTypeHandle.invoke(receiver, source);
        } catch (Throwable t) {
            throw handleException(t);
        }
    }

    @Override
    public String getName(Object source) {
        try {
            return (String) HANDLES.getNameHandle.invoke(receiver, source);
        } catch (Throwable t) {
            throw handleException(t);
        }
    }

    @Override
    public String getPath(Object source) {
        try {
            return (String) HANDLES.getPathHandle.invoke(receiver, source);
        } catch (Throwable t) {
            throw handleException(t);
        }
    }

    @Override
    public java.io.Reader getReader(Object source) {
        try {
            return (java.io.Reader) HANDLES.getReaderHandle.invoke(receiver, source);
        } catch (Throwable t) {
            throw handleException(t);
        }
    }

    @Override
    public java.net.URI getURI(Object source) {
        try {
            return (java.net.URI) HANDLES.getURIHandle.invoke(receiver, source);
        } catch (Throwable t) {
            throw handleException(t);
        }
    }

    @Override
    public java.net.URL getURL(Object source) {
        try {
            return (java.net.URL) HANDLES.getURLHandle.invoke(receiver, source);
        } catch (Throwable t) {
            throw handleException(t);
        }
    }

    @Override
    public boolean hasBytes(Object source) {
        try {
            return (boolean) HANDLES.hasBytesHandle.invoke(receiver, source);
        } catch (Throwable t) {
            throw handleException(t);
        }
    }

    @Override
    public boolean hasCharacters(Object source) {
        try {
            return (boolean) HANDLES.hasCharactersHandle.invoke(receiver, source);
        } catch (Throwable t) {
            throw handleException(t);
        }
    }

    @Override
    public int hashCode(Object source) {
        try {
            return (int) HANDLES.hashCodeHandle.invoke(receiver, source);
        } catch (Throwable t) {
            throw handleException(t);
        }
    }

    @Override
    public boolean isCached(Object source) {
        try {
            return (boolean) HANDLES.isCachedHandle.invoke(receiver, source);
        } catch (Throwable t) {
            throw handleException(t);
        }
    }

    @Override
    public boolean isInteractive(Object source) {
        try {
            return (boolean) HANDLES.isInteractiveHandle.invoke(receiver, source);
        } catch (Throwable t) {
            throw handleException(t);
        }
    }

    @Override
    public boolean isInternal(Object source) {
        try {
            return (boolean) HANDLES.isInternalHandle.invoke(receiver, source);
        } catch (Throwable t) {
            throw handleException(t);
        }
    }

    @Override
    public String toString(Object source) {
        try {
            // toString and hashCode here forward to the dispatch's one-argument forms, not to this
            // object's own Object methods.
            return (String) HANDLES.toStringHandle.invoke(receiver, source);
        } catch (Throwable t) {
            throw handleException(t);
        }
    }

    /**
     * Rethrows e unchanged, checked or not, without declaring it. At each call T is inferred as
     * RuntimeException, so the compiler accepts the throws clause, and the erased cast does
     * nothing at run time. The RuntimeException return type is never produced; it only lets
     * callers write throw handleException(t).
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException handleException(Throwable e) throws T {
        throw (T) e;
    }
}

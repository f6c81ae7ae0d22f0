/*
 * Presents an object of the source-section dispatch type through the bridge's section dispatch
 * base type by invoking method handles on it. The handles are built once in the static initializer
 * from the lookup returned by the inherited methodHandleLookup(), and all instances share them
 * through HANDLES. Each instance holds only the target receiver. Each override prepends the
 * receiver to its arguments, invokes the matching handle, casts the result, and lets
 * handleException rethrow any failure unchanged.
 */
package org.graalvm.polyglot.impl;

import java.lang.invoke.MethodHandles;
import java.util.Objects;

final class UnnamedToModuleSourceSectionDispatchGen extends UnnamedToModuleBridge.UnnamedToModuleSourceSectionDispatch {

    /**
     * HANDLES is written only in the static initializer. It is null when no lookup was obtained,
     * and in that case every dispatch method here fails with NullPointerException on its first
     * access.
     */
    private static UnnamedToModuleSourceSectionDispatchGen$Handles HANDLES;
    final Object receiver;

    static {
        MethodHandles.Lookup lookup = methodHandleLookup();
        if (lookup != null) {
            try {
                HANDLES = new UnnamedToModuleSourceSectionDispatchGen$Handles(lookup);
            } catch (ReflectiveOperationException reflectiveOperationException) {
                // Being an Error, this escapes class initialization unwrapped and leaves the class
                // unusable. Later accesses throw NoClassDefFoundError.
                throw new InternalError("Failed to initialize method handles for module bridge.", reflectiveOperationException);
            }
        } else {
            HANDLES = null;
        }
    }

    public UnnamedToModuleSourceSectionDispatchGen(Object delegate) {
        // A null delegate is rejected immediately. A non-null one of the wrong type is caught only
        // when a handle converts it, via ClassCastException.
        this.receiver = Objects.requireNonNull(delegate);
    }

    @Override
    public boolean equals(Object sourceSection, Object other) {
        try {
            // The boolean cast sets the call-site type to (Object, Object, Object)boolean, which
            // invoke adapts to the handle's dispatch receiver type.
            return (boolean) HANDLES.equalsHandle.invoke(receiver, sourceSection, other);
        } catch (Throwable t) {
            throw handleException(t);
        }
    }

    @Override
    public int getCharEndIndex(Object sourceSection) {
        try {
            return (int) HANDLES.getCharEndIndexHandle.invoke(receiver, sourceSection);
        } catch (Throwable t) {
            throw handleException(t);
        }
    }

    @Override
    public int getCharIndex(Object sourceSection) {
        try {
            return (int) HANDLES.getCharIndexHandle.invoke(receiver, sourceSection);
        } catch (Throwable t) {
            throw handleException(t);
        }
    }

    @Override
    public int getCharLength(Object sourceSection) {
        try {
            return (int) HANDLES.getCharLengthHandle.invoke(receiver, sourceSection);
        } catch (Throwable t) {
            throw handleException(t);
        }
    }

    @Override
    public java.lang.CharSequence getCode(Object sourceSection) {
        try {
            // The result is only cast to CharSequence; no conversion step is needed because the
            // handle already returns a platform type.
            return (java.lang.CharSequence) HANDLES.getCodeHandle.invoke(receiver, sourceSection);
        } catch (Throwable t) {
            throw handleException(t);
        }
    }

    @Override
    public int getEndColumn(Object sourceSection) {
        try {
            return (int) HANDLES.getEndColumnHandle.invoke(receiver, sourceSection);
        } catch (Throwable t) {
            throw handleException(t);
        }
    }

    @Override
    public int getEndLine(Object sourceSection) {
        try {
            return (int) HANDLES.getEndLineHandle.invoke(receiver, sourceSection);
        } catch (Throwable t) {
            throw handleException(t);
        }
    }

    @Override
    public int getStartColumn(Object sourceSection) {
        try {
            return (int) HANDLES.getStartColumnHandle.invoke(receiver, sourceSection);
        } catch (Throwable t) {
            throw handleException(t);
        }
    }

    @Override
    public int getStartLine(Object sourceSection) {
        try {
            return (int) HANDLES.getStartLineHandle.invoke(receiver, sourceSection);
        } catch (Throwable t) {
            throw handleException(t);
        }
    }

    @Override
    public boolean hasCharIndex(Object sourceSection) {
        try {
            return (boolean) HANDLES.hasCharIndexHandle.invoke(receiver, sourceSection);
        } catch (Throwable t) {
            throw handleException(t);
        }
    }

    @Override
    public boolean hasColumns(Object sourceSection) {
        try {
            return (boolean) HANDLES.hasColumnsHandle.invoke(receiver, sourceSection);
        } catch (Throwable t) {
            throw handleException(t);
        }
    }

    @Override
    public boolean hasLines(Object sourceSection) {
        try {
            return (boolean) HANDLES.hasLinesHandle.invoke(receiver, sourceSection);
        } catch (Throwable t) {
            throw handleException(t);
        }
    }

    @Override
    public int hashCode(Object sourceSection) {
        try {
            return (int) HANDLES.hashCodeHandle.invoke(receiver, sourceSection);
        } catch (Throwable t) {
            throw handleException(t);
        }
    }

    @Override
    public boolean isAvailable(Object sourceSection) {
        try {
            return (boolean) HANDLES.isAvailableHandle.invoke(receiver, sourceSection);
        } catch (Throwable t) {
            throw handleException(t);
        }
    }

    @Override
    public String toString(Object sourceSection) {
        try {
            // This calls the dispatch's toString(Object) through its handle. It is unrelated to
            // this object's own toString().
            return (String) HANDLES.toStringHandle.invoke(receiver, sourceSection);
        } catch (Throwable t) {
            throw handleException(t);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException handleException(Throwable e) throws T {
        throw (T) e;
    }
}

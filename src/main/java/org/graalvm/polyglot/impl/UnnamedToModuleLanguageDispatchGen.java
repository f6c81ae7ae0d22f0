/*
 * Forwards each language dispatch query to a receiver object through method handles that are built
 * once per class and shared in HANDLES. Each override calls its handle with the receiver first and
 * the language object second, then casts the result at the call site. Exceptions from the target
 * are rethrown unchanged. The options result is passed through fromOptionDescriptors instead of
 * being cast directly.
 */
package org.graalvm.polyglot.impl;

import java.lang.invoke.MethodHandles;
import java.util.Objects;
import java.util.Set;

import org.graalvm.options.OptionDescriptors;

final class UnnamedToModuleLanguageDispatchGen extends UnnamedToModuleBridge.UnnamedToModuleLanguageDispatch {
    /**
     * Shared by all instances and left null when methodHandleLookup() returns null; the delegating
     * methods read from it and need it to be set.
     */
    private static UnnamedToModuleLanguageDispatchGen$Handles HANDLES;
    /**
     * invoke casts this to the language dispatch type on every call, so a receiver of any other
     * type fails there with ClassCastException.
     */
    final Object receiver;
    
    static {
        MethodHandles.Lookup lookup = methodHandleLookup();
        if (lookup != null) {
            try {
                HANDLES = new UnnamedToModuleLanguageDispatchGen$Handles(lookup);
            } catch (ReflectiveOperationException ex) {
                // Because this is an Error, it leaves the static initializer without being
                // wrapped, and the class cannot be used afterwards.
                throw new InternalError("Failed to initialize method handles for module bridge.", ex);
            }
        } else {
            HANDLES = null;
        }
    }
    
    public UnnamedToModuleLanguageDispatchGen(Object receiver) {
        // Rejecting null here moves the failure from the first forwarded call to construction.
        this.receiver = Objects.requireNonNull(receiver);
    }
    
    @Override
    public String getDefaultMimeType(final Object language) {
        try {
            // For example, invoke adapts the call-site type (Object, Object)String to the handle's
            // type (AbstractLanguageDispatch, Object)String by casting the receiver alone.
            return (String) HANDLES.getDefaultMimeType_.invoke(receiver, language);
        } catch (Throwable ex) {
            throw handleException_(ex);
        }
    }
    
    @Override
    public String getId(final Object language) {
        try {
            return (String) HANDLES.getId_.invoke(receiver, language);
        } catch (Throwable ex) {
            throw handleException_(ex);
        }
    }
    
    @Override
    public String getImplementationName(final Object language) {
        try {
            return (String) HANDLES.getImplementationName_.invoke(receiver, language);
        } catch (Throwable ex) {
            throw handleException_(ex);
        }
    }
    
    @Override
    public Set<String> getMimeTypes(final Object language) {
        try {
            // This cast is unchecked: the handle's return type checks only that the result is a
            // Set, and the element types are never verified.
            return (Set<String>) HANDLES.getMimeTypes_.invoke(receiver, language);
        } catch (Throwable ex) {
            throw handleException_(ex);
        }
    }
    
    @Override
    public String getName(final Object language) {
        try {
            return (String) HANDLES.getName_.invoke(receiver, language);
        } catch (Throwable ex) {
            throw handleException_(ex);
        }
    }
    
    @Override
    public OptionDescriptors getOptions(final Object language) {
        try {
            // Taking the result as Object avoids any cast to this side's OptionDescriptors, so
            // fromOptionDescriptors receives the value exactly as the target returned it.
            return UnnamedToModuleBridge.UnnamedToModuleLanguageDispatch.fromOptionDescriptors((Object) HANDLES.getOptions_.invoke(receiver, language));
        } catch (Throwable ex) {
            throw handleException_(ex);
        }
    }
    
    @Override
    public String getVersion(final Object language) {
        try {
            return (String) HANDLES.getVersion_.invoke(receiver, language);
        } catch (Throwable ex) {
            throw handleException_(ex);
        }
    }
    
    @Override
    public String getWebsite(final Object language) {
        try {
            return (String) HANDLES.getWebsite_.invoke(receiver, language);
        } catch (Throwable ex) {
            throw handleException_(ex);
        }
    }
    
    @Override
    public boolean isInteractive(final Object language) {
        try {
            // The (boolean) cast gives the call site a primitive return type that matches the
            // handle's type exactly, so invoke needs no boxing or unboxing.
            return (boolean) HANDLES.isInteractive_.invoke(receiver, language);
        } catch (Throwable ex) {
            throw handleException_(ex);
        }
    }
    
    // Rethrows the throwable unchanged, whether checked or not.
    private static <T extends Throwable> RuntimeException handleException_(Throwable ex) throws T {
        // T is inferred as RuntimeException at each call site, so checked throwables pass without
        // a throws clause; callers write throw only so the compiler sees the method end there.
        throw (T) ex;
    }
}

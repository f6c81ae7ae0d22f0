/*
 * Forwards ThreadScope.close to a receiver held as Object through a handle resolved once at class
 * initialization, and rethrows any failure from the target unwrapped. Unlike the other bridges
 * here, its constructor also takes an AbstractPolyglotImpl and passes it to the superclass.
 */
package org.graalvm.polyglot.impl;

import java.lang.invoke.MethodHandles;
import java.util.Objects;

/**
 * Generated class to access an object of type org.graalvm.polyglot.impl.AbstractPolyglotImpl.ThreadScope
 * from module APIs.
 */
final class ModuleToUnnamedThreadScopeGen extends ModuleToUnnamedBridge.ModuleToUnnamedThreadScope {

    /**
     * Set only while the class initializes; close dereferences it.
     */
    private static ModuleToUnnamedThreadScopeGen$Handles HANDLES;

    static {
        MethodHandles.Lookup lookup = methodHandleLookup();
        if (lookup != null) {
            try {
                HANDLES = new ModuleToUnnamedThreadScopeGen$Handles(lookup);
            } catch (ReflectiveOperationException re) {
                throw new InternalError("Failed to initialize method handles for module bridge.", re);
            }
        } else {
            HANDLES = null;
        }
    }

    final Object receiver;

    /**
     * Creates a module bridge instance from an instance of the API in an unnamed module.
     */
    public ModuleToUnnamedThreadScopeGen(AbstractPolyglotImpl polyglot, Object receiver) {
        // The polyglot instance goes to the superclass constructor first, so a null receiver is
        // reported only after that constructor has run.
        super(polyglot);
        this.receiver = Objects.requireNonNull(receiver);
    }

    @Override
    public void close() {
        try {
            // close takes no arguments, so only the receiver is passed; an exception from the
            // target's close propagates unchanged.
            HANDLES.close_.invoke(receiver);
        } catch (Throwable e) {
            throw handleException_(e);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException handleException_(Throwable e) throws T {
        throw (T) e;
    }

}

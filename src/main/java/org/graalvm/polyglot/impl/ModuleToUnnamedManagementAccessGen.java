/*
 * Implements the ManagementAccess bridge by forwarding each call to a receiver held as Object,
 * through method handles resolved once per class in the static initializer. Dispatch objects
 * crossing the boundary go through the bridge's helpers. Results of the two dispatch getters pass
 * through the from... helpers, and the dispatch arguments of the two factories pass through the
 * to... helpers. Plain Object arguments and results pass unchanged. Every failure from the target,
 * checked or not, is rethrown unwrapped through handleException_.
 */
package org.graalvm.polyglot.impl;

import java.lang.invoke.MethodHandles;
import java.util.Objects;

/**
 * Generated class to access an object of type org.graalvm.polyglot.impl.AbstractPolyglotImpl.ManagementAccess
 * from module APIs.
 */
final class ModuleToUnnamedManagementAccessGen extends ModuleToUnnamedBridge.ModuleToUnnamedManagementAccess {

    /**
     * Shared by all instances and set only during class initialization. Every instance method
     * dereferences it, so forwarding depends on methodHandleLookup having returned a non-null
     * lookup.
     */
    private static ModuleToUnnamedManagementAccessGen$Handles HANDLES;

    static {
        MethodHandles.Lookup lookup = methodHandleLookup();
        if (lookup != null) {
            try {
                HANDLES = new ModuleToUnnamedManagementAccessGen$Handles(lookup);
            } catch (ReflectiveOperationException re) {
                // InternalError is an Error, so it leaves the static initializer as is rather than
                // being wrapped, and later uses of the class fail with NoClassDefFoundError.
                throw new InternalError("Failed to initialize method handles for module bridge.", re);
            }
        } else {
            HANDLES = null;
        }
    }

    /**
     * Target of every forwarded call. MethodHandle.invoke casts it to the looked-up
     * ManagementAccess type, so a receiver of any other type fails with ClassCastException at call
     * time, not at construction.
     */
    final Object receiver;

    /**
     * Creates a module bridge instance from an instance of the API in an unnamed module.
     */
    public ModuleToUnnamedManagementAccessGen(Object receiver) {
        // Fails fast with NullPointerException here instead of on the first forwarded call.
        this.receiver = Objects.requireNonNull(receiver);
    }

    @Override
    public AbstractPolyglotImpl.AbstractExecutionEventDispatch getExecutionEventDispatch(Object eventNode) {
        try {
            // invoke adapts the Object-typed call site to the handle's type. The raw result is
            // then passed through fromAbstractExecutionEventDispatch before being returned as this
            // side's dispatch type.
            return ModuleToUnnamedBridge.ModuleToUnnamedManagementAccess.fromAbstractExecutionEventDispatch(HANDLES.getExecutionEventDispatch_.invoke(receiver, eventNode));
        } catch (Throwable e) {
            throw handleException_(e);
        }
    }

    @Override
    public Object getExecutionEventReceiver(Object eventRoot) {
        try {
            // Returned as is, because the handle already returns Object and no conversion applies.
            return HANDLES.getExecutionEventReceiver_.invoke(receiver, eventRoot);
        } catch (Throwable e) {
            throw handleException_(e);
        }
    }

    @Override
    public AbstractPolyglotImpl.AbstractExecutionListenerDispatch getExecutionListenerDispatch(Object eventNode) {
        try {
            return ModuleToUnnamedBridge.ModuleToUnnamedManagementAccess.fromAbstractExecutionListenerDispatch(HANDLES.getExecutionListenerDispatch_.invoke(receiver, eventNode));
        } catch (Throwable e) {
            throw handleException_(e);
        }
    }

    @Override
    public Object getExecutionListenerReceiver(Object eventRoot) {
        try {
            return HANDLES.getExecutionListenerReceiver_.invoke(receiver, eventRoot);
        } catch (Throwable e) {
            throw handleException_(e);
        }
    }

    @Override
    public Object newExecutionEvent(AbstractPolyglotImpl.AbstractExecutionEventDispatch dispatch, Object eventContext) {
        try {
            // The dispatch is first converted with toAbstractExecutionEventDispatch so that it
            // fits the handle's looked-up parameter type; eventContext passes unchanged.
            return HANDLES.newExecutionEvent_.invoke(receiver, ModuleToUnnamedBridge.ModuleToUnnamedManagementAccess.toAbstractExecutionEventDispatch(dispatch), eventContext);
        } catch (Throwable e) {
            throw handleException_(e);
        }
    }

    @Override
    public Object newExecutionListener(AbstractPolyglotImpl.AbstractExecutionListenerDispatch dispatch, Object eventContext) {
        try {
            return HANDLES.newExecutionListener_.invoke(receiver, ModuleToUnnamedBridge.ModuleToUnnamedManagementAccess.toAbstractExecutionListenerDispatch(dispatch), eventContext);
        } catch (Throwable e) {
            throw handleException_(e);
        }
    }

    /**
     * Rethrows any Throwable unchanged by casting it to an unchecked type variable. At each call
     * site T is inferred as RuntimeException, so checked exceptions escape without being declared
     * or wrapped. The method never returns; its return type only lets callers write throw, so the
     * compiler sees the catch block end.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException handleException_(Throwable e) throws T {
        throw (T) e;
    }

}

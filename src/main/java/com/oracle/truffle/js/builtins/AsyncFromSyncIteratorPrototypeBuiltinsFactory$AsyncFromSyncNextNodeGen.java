/*
 * Runs the async-from-sync iterator next builtin, choosing a path from the type of the receiver.
 * It evaluates two argument nodes, then calls next when the receiver is a
 * JSAsyncFromSyncIteratorObject and incompatibleReceiver otherwise. The int state_0_ records which
 * paths have been seen, and its upper bits also hold the inlined condition profile passed to next.
 * execute tries only the paths already marked active. On a miss it drops to the interpreter, and
 * executeAndSpecialize sets the matching bit before calling that path. getCost and
 * getIntrospectionData read the same bits to report the node's state.
 */
package com.oracle.truffle.js.builtins;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.CompilerDirectives.CompilationFinal;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.InlineSupport;
import com.oracle.truffle.api.dsl.InlineSupport.UnsafeAccessedField;
import com.oracle.truffle.api.dsl.Introspection;
import com.oracle.truffle.api.dsl.NeverDefault;
import com.oracle.truffle.api.frame.VirtualFrame;
import com.oracle.truffle.api.nodes.Node.Child;
import com.oracle.truffle.api.nodes.NodeCost;
import com.oracle.truffle.api.profiles.InlinedConditionProfile;
import com.oracle.truffle.js.nodes.JavaScriptNode;
import com.oracle.truffle.js.nodes.function.JSBuiltin;
import com.oracle.truffle.js.runtime.JSContext;
import com.oracle.truffle.js.runtime.builtins.JSAsyncFromSyncIteratorObject;

import java.lang.invoke.MethodHandles;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@GeneratedBy(AsyncFromSyncIteratorPrototypeBuiltins.AsyncFromSyncNext.class)
@SuppressWarnings("javadoc")
public final class AsyncFromSyncIteratorPrototypeBuiltinsFactory$AsyncFromSyncNextNodeGen extends AsyncFromSyncIteratorPrototypeBuiltins.AsyncFromSyncNext implements Introspection.Provider {

    /**
     * Updater over state_0_, so the inlined profile can keep its data inside this node's own state
     * word instead of in a separate field.
     */
    private static final InlineSupport.StateField STATE_0_AsyncFromSyncNext_UPDATER = InlineSupport.StateField.create(MethodHandles.lookup(), "state_0_");
    /**
     * The profile uses two bits starting at bit 2 of state_0_. Bits 0 and 1 stay free for the path
     * flags, and the two layouts must not overlap.
     */
    private static final InlinedConditionProfile INLINED_NEXT_VALUE_PRESENCE_PROFILE_ = InlinedConditionProfile.inline(InlineSupport.InlineTarget.create(InlinedConditionProfile.class, STATE_0_AsyncFromSyncNext_UPDATER.subUpdater(2, 2)));

    /**
     * Bit 0 means next is active, bit 1 means incompatibleReceiver is active, and bits 2 and 3
     * belong to the profile. Because the field is compilation-final, any write is preceded by
     * transferToInterpreterAndInvalidate in execute.
     */
    @CompilationFinal @UnsafeAccessedField private int state_0_;
    @Child private JavaScriptNode arguments0_;
    @Child private JavaScriptNode arguments1_;

    private AsyncFromSyncIteratorPrototypeBuiltinsFactory$AsyncFromSyncNextNodeGen(JSContext context, JSBuiltin builtin, JavaScriptNode[] nodes) {
        super(context, builtin);
        // A null or short array leaves the child null. execute calls both children without a
        // check, so the node needs at least two entries.
        this.arguments0_ = nodes != null && nodes.length > 0 ? nodes[0] : null;
        this.arguments1_ = nodes != null && nodes.length > 1 ? nodes[1] : null;
    }

    @Override
    public JavaScriptNode[] getArguments() {
        // Returns a fresh array on each call, in the order receiver then argument.
        return new JavaScriptNode[] { arguments0_, arguments1_ };
    }

    @Override
    public Object execute(VirtualFrame frameValue) {
        int state_0 = state_0_;
        // Both arguments are evaluated before dispatch, so their side effects happen once
        // whichever path runs.
        Object argument0Value = arguments0_.execute(frameValue);
        Object argument1Value = arguments1_.execute(frameValue);
        // With state 0, no path is active yet, and control goes straight to specialization.
        if ((state_0 & 0b11) != 0 /* is-active next(JSAsyncFromSyncIteratorObject, Object, InlinedConditionProfile) || incompatibleReceiver(Object, Object) */) {
            if ((state_0 & 0b1) != 0 /* is-active next(JSAsyncFromSyncIteratorObject, Object, InlinedConditionProfile) */ && argument0Value instanceof JSAsyncFromSyncIteratorObject) {
                JSAsyncFromSyncIteratorObject argument0Value_ = (JSAsyncFromSyncIteratorObject) argument0Value;
                return next(frameValue, argument0Value_, argument1Value, INLINED_NEXT_VALUE_PRESENCE_PROFILE_);
            }
            // Example: with state 0b10 and an iterator-object receiver, the guard returns false,
            // so the call falls through and bit 0 gets added.
            if ((state_0 & 0b10) != 0 /* is-active incompatibleReceiver(Object, Object) */ && fallbackGuard_(state_0, argument0Value, argument1Value)) {
                return incompatibleReceiver(argument0Value, argument1Value);
            }
        }
        // Leaves compiled code, because executeAndSpecialize writes the compilation-final state.
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return executeAndSpecialize(frameValue, argument0Value, argument1Value);
    }

    @Override
    public void executeVoid(VirtualFrame frameValue) {
        // Runs the full dispatch and discards the result.
        execute(frameValue);
    }

    /**
     * Only the receiver type picks the path. Bits are ORed in and never cleared: a plain object
     * first gives 0b10, and a later iterator object makes it 0b11.
     */
    private Object executeAndSpecialize(VirtualFrame frameValue, Object argument0Value, Object argument1Value) {
        int state_0 = state_0_;
        if (argument0Value instanceof JSAsyncFromSyncIteratorObject) {
            JSAsyncFromSyncIteratorObject argument0Value_ = (JSAsyncFromSyncIteratorObject) argument0Value;
            this.state_0_ = state_0 | 0b1 /* add next(JSAsyncFromSyncIteratorObject, Object, InlinedConditionProfile) */;
            return next(frameValue, argument0Value_, argument1Value, INLINED_NEXT_VALUE_PRESENCE_PROFILE_);
        }
        this.state_0_ = state_0 | 0b10 /* add incompatibleReceiver(Object, Object) */;
        return incompatibleReceiver(argument0Value, argument1Value);
    }

    @Override
    public NodeCost getCost() {
        int state_0 = state_0_;
        if ((state_0 & 0b11) == 0) {
            return NodeCost.UNINITIALIZED;
        } else {
            // x & (x - 1) is zero only when a single bit is set, so 0b01 or 0b10 is monomorphic
            // and 0b11 is polymorphic.
            if (((state_0 & 0b11) & ((state_0 & 0b11) - 1)) == 0) {
                return NodeCost.MONOMORPHIC;
            }
        }
        return NodeCost.POLYMORPHIC;
    }

    @Override
    public Introspection getIntrospectionData() {
        // Slot 0 holds 0, and each later slot holds a triple: the path name, byte 1 if active or 0
        // if not, and a cached-values list that is filled only for an active next.
        Object[] data = new Object[3];
        data[0] = 0;
        int state_0 = state_0_;
        {
            Object[] t = new Object[3];
            t[0] = "next";
            if ((state_0 & 0b1) != 0 /* is-active */) {
                t[1] = (byte) 1;
                List<Object> cached = new ArrayList<>();
                cached.add(Arrays.asList(INLINED_NEXT_VALUE_PRESENCE_PROFILE_));
                t[2] = cached;
            }
            if (t[1] == null) {
                t[1] = (byte) (0);
            }
            data[1] = t;
        }
        {
            Object[] t = new Object[3];
            t[0] = "incompatibleReceiver";
            if ((state_0 & 0b10) != 0 /* is-active */) {
                t[1] = (byte) 1;
            }
            if (t[1] == null) {
                t[1] = (byte) (0);
            }
            data[2] = t;
        }
        return Introspection.Provider.create(data);
    }

    /**
     * Returns false only when next is not yet active and the receiver would qualify for it. That
     * way such a receiver is specialized instead of being treated as incompatible.
     */
    private boolean fallbackGuard_(int state_0, Object argument0Value, Object argument1Value) {
        if ((state_0 & 0b1) == 0 /* is-not next(JSAsyncFromSyncIteratorObject, Object, InlinedConditionProfile) */ && argument0Value instanceof JSAsyncFromSyncIteratorObject) {
            return false;
        }
        return true;
    }

    @NeverDefault
    public static AsyncFromSyncIteratorPrototypeBuiltins.AsyncFromSyncNext create(JSContext context, JSBuiltin builtin, JavaScriptNode[] nodes) {
        return new AsyncFromSyncIteratorPrototypeBuiltinsFactory$AsyncFromSyncNextNodeGen(context, builtin, nodes);
    }

}

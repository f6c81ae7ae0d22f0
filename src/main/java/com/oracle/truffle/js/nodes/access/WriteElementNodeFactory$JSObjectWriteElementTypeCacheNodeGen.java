/*
 * Routes an element write on a JS object target to one of two paths, chosen by the runtime type of
 * the index, and records in state_0_ which paths it has seen. A Long index goes to
 * doJSObjectIntegerIndex and any other index goes to doJSObject. Both execute overloads read the
 * state and try the active paths in that order. On a miss they drop to the interpreter and call
 * executeAndSpecialize, which sets the chosen path's bit before writing. The same two condition
 * profiles and array dispatch node, kept inline in state_0_ and arrayDispatch_field1_, are handed
 * to whichever path runs.
 */
package com.oracle.truffle.js.nodes.access;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.InlineSupport;
import com.oracle.truffle.api.dsl.Introspection;
import com.oracle.truffle.api.dsl.NeverDefault;
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.api.nodes.NodeCost;
import com.oracle.truffle.api.profiles.InlinedConditionProfile;

import java.lang.invoke.MethodHandles;
import java.util.ArrayList;
import java.util.Arrays;

@GeneratedBy(WriteElementNode.JSObjectWriteElementTypeCacheNode.class)
final class WriteElementNodeFactory$JSObjectWriteElementTypeCacheNodeGen extends WriteElementNode.JSObjectWriteElementTypeCacheNode implements Introspection.Provider {

    /**
     * Bits 0 and 1 of state_0_ mark the active paths, and bits 2 to 6 belong to the inlined
     * profiles and dispatch node. That is why every path test below masks with 0b1, 0b10 or 0b11.
     */
    private static final InlineSupport.StateField STATE_UPDATER = InlineSupport.StateField.create(MethodHandles.lookup(), "state_0_");
    private static final InlinedConditionProfile INLINED_ARRAY_IF = InlinedConditionProfile.inline(InlineSupport.InlineTarget.create(InlinedConditionProfile.class, STATE_UPDATER.subUpdater(2, 2)));
    private static final InlinedConditionProfile INLINED_INT_OR_STRING_INDEX_IF = InlinedConditionProfile.inline(InlineSupport.InlineTarget.create(InlinedConditionProfile.class, STATE_UPDATER.subUpdater(4, 2)));
    /**
     * The dispatch node keeps one state bit (bit 6) in state_0_ and its node reference in
     * arrayDispatch_field1_. The field name given here must match that declared field.
     */
    private static final WriteElementNode.ArrayWriteElementCacheDispatchNode INLINED_ARRAY_DISPATCH = WriteElementNodeFactory$ArrayWriteElementCacheDispatchNodeGen.inline(InlineSupport.InlineTarget.create(WriteElementNode.ArrayWriteElementCacheDispatchNode.class, STATE_UPDATER.subUpdater(6, 1), InlineSupport.ReferenceField.create(MethodHandles.lookup(), "arrayDispatch_field1_", Node.class)));

    /**
     * Compiled code treats these bits as constants, so executeAndSpecialize changes the path bits
     * only after transferToInterpreterAndInvalidate has discarded that code.
     */
    @CompilerDirectives.CompilationFinal @InlineSupport.UnsafeAccessedField private int state_0_;
    @Node.Child @InlineSupport.UnsafeAccessedField private Node arrayDispatch_field1_;

    private WriteElementNodeFactory$JSObjectWriteElementTypeCacheNodeGen() {
    }

    @Override
    protected void executeWithTargetAndIndexUnguarded(Object arg0Value, Object arg1Value, Object arg2Value, Object arg3Value, WriteElementNode arg4Value) {
        int state = state_0_;
        if ((state & 0b11) != 0 /* is-active doJSObjectIntegerIndex(Object, long, Object, Object, WriteElementNode, InlinedConditionProfile, InlinedConditionProfile, ArrayWriteElementCacheDispatchNode) || doJSObject(Object, Object, Object, Object, WriteElementNode, InlinedConditionProfile, InlinedConditionProfile, ArrayWriteElementCacheDispatchNode) */) {
            if ((state & 0b1) != 0 /* is-active doJSObjectIntegerIndex(Object, long, Object, Object, WriteElementNode, InlinedConditionProfile, InlinedConditionProfile, ArrayWriteElementCacheDispatchNode) */ && arg1Value instanceof Long) {
                long arg1Value_ = (long) arg1Value;
                doJSObjectIntegerIndex(arg0Value, arg1Value_, arg2Value, arg3Value, arg4Value, INLINED_ARRAY_IF, INLINED_INT_OR_STRING_INDEX_IF, INLINED_ARRAY_DISPATCH);
                return;
            }
            if ((state & 0b10) != 0 /* is-active doJSObject(Object, Object, Object, Object, WriteElementNode, InlinedConditionProfile, InlinedConditionProfile, ArrayWriteElementCacheDispatchNode) */) {
                doJSObject(arg0Value, arg1Value, arg2Value, arg3Value, arg4Value, INLINED_ARRAY_IF, INLINED_INT_OR_STRING_INDEX_IF, INLINED_ARRAY_DISPATCH);
                return;
            }
        }
        // A miss means the path bits are about to change, so compiled code that assumed the old
        // bits is invalidated first.
        CompilerDirectives.transferToInterpreterAndInvalidate();
        executeAndSpecialize(arg0Value, arg1Value, arg2Value, arg3Value, arg4Value);
        return;
    }

    @Override
    protected void executeWithTargetAndIndexUnguarded(Object arg0Value, long arg1Value, Object arg2Value, Object arg3Value, WriteElementNode arg4Value) {
        int state = state_0_;
        if ((state & 0b11) != 0 /* is-active doJSObjectIntegerIndex(Object, long, Object, Object, WriteElementNode, InlinedConditionProfile, InlinedConditionProfile, ArrayWriteElementCacheDispatchNode) || doJSObject(Object, Object, Object, Object, WriteElementNode, InlinedConditionProfile, InlinedConditionProfile, ArrayWriteElementCacheDispatchNode) */) {
            if ((state & 0b1) != 0 /* is-active doJSObjectIntegerIndex(Object, long, Object, Object, WriteElementNode, InlinedConditionProfile, InlinedConditionProfile, ArrayWriteElementCacheDispatchNode) */) {
                doJSObjectIntegerIndex(arg0Value, arg1Value, arg2Value, arg3Value, arg4Value, INLINED_ARRAY_IF, INLINED_INT_OR_STRING_INDEX_IF, INLINED_ARRAY_DISPATCH);
                return;
            }
            if ((state & 0b10) != 0 /* is-active doJSObject(Object, Object, Object, Object, WriteElementNode, InlinedConditionProfile, InlinedConditionProfile, ArrayWriteElementCacheDispatchNode) */) {
                doJSObject(arg0Value, arg1Value, arg2Value, arg3Value, arg4Value, INLINED_ARRAY_IF, INLINED_INT_OR_STRING_INDEX_IF, INLINED_ARRAY_DISPATCH);
                return;
            }
        }
        CompilerDirectives.transferToInterpreterAndInvalidate();
        // The long is boxed here, so executeAndSpecialize sees a Long and activates the integer
        // path whenever the miss comes through this entry point.
        executeAndSpecialize(arg0Value, arg1Value, arg2Value, arg3Value, arg4Value);
        return;
    }

    /**
     * Picks the path from the index type alone and ORs its bit into the state, so both paths can
     * end up active. This code only adds bits. The new state is stored before the write runs.
     */
    private void executeAndSpecialize(Object arg0Value, Object arg1Value, Object arg2Value, Object arg3Value, WriteElementNode arg4Value) {
        int state = state_0_;
        if (arg1Value instanceof Long) {
            long arg1Value_ = (long) arg1Value;
            this.state_0_ = state = state | 0b1 /* add-active doJSObjectIntegerIndex(Object, long, Object, Object, WriteElementNode, InlinedConditionProfile, InlinedConditionProfile, ArrayWriteElementCacheDispatchNode) */;
            doJSObjectIntegerIndex(arg0Value, arg1Value_, arg2Value, arg3Value, arg4Value, INLINED_ARRAY_IF, INLINED_INT_OR_STRING_INDEX_IF, INLINED_ARRAY_DISPATCH);
            return;
        }
        this.state_0_ = state = state | 0b10 /* add-active doJSObject(Object, Object, Object, Object, WriteElementNode, InlinedConditionProfile, InlinedConditionProfile, ArrayWriteElementCacheDispatchNode) */;
        doJSObject(arg0Value, arg1Value, arg2Value, arg3Value, arg4Value, INLINED_ARRAY_IF, INLINED_INT_OR_STRING_INDEX_IF, INLINED_ARRAY_DISPATCH);
        return;
    }

    @Override
    public NodeCost getCost() {
        int state = state_0_;
        // Only the two path bits count. x & (x - 1) clears the lowest set bit, so it is zero when
        // exactly one path is active. For example, 0b01 or 0b10 gives MONOMORPHIC, while 0b11 &
        // 0b10 = 0b10 gives POLYMORPHIC.
        if ((state & 0b11) == 0 /* is-not-active doJSObjectIntegerIndex(Object, long, Object, Object, WriteElementNode, InlinedConditionProfile, InlinedConditionProfile, ArrayWriteElementCacheDispatchNode) || doJSObject(Object, Object, Object, Object, WriteElementNode, InlinedConditionProfile, InlinedConditionProfile, ArrayWriteElementCacheDispatchNode) */) {
            return NodeCost.UNINITIALIZED;
        } else {
            if ((state & 0b11 & (state & 0b11) - 1) == 0 /* is-single-active doJSObjectIntegerIndex(Object, long, Object, Object, WriteElementNode, InlinedConditionProfile, InlinedConditionProfile, ArrayWriteElementCacheDispatchNode) || doJSObject(Object, Object, Object, Object, WriteElementNode, InlinedConditionProfile, InlinedConditionProfile, ArrayWriteElementCacheDispatchNode) */) {
                return NodeCost.MONOMORPHIC;
            }
            return NodeCost.POLYMORPHIC;
        }
    }

    @Override
    public Introspection getIntrospectionData() {
        // Builds [0, entry for doJSObjectIntegerIndex, entry for doJSObject]. Each entry is [name,
        // 1 or 0 for active, list of cached values], and the list stays null while the path is
        // inactive.
        Object[] s0 = new Object[3];
        s0[0] = 0;
        int state = state_0_;
        Object[] s1 = new Object[3];
        s1[0] = "doJSObjectIntegerIndex";
        if ((state & 0b1) != 0 /* is-active doJSObjectIntegerIndex(Object, long, Object, Object, WriteElementNode, InlinedConditionProfile, InlinedConditionProfile, ArrayWriteElementCacheDispatchNode) */) {
            s1[1] = (byte) 1;
            ArrayList<Object> if0 = new ArrayList<>();
            // Both paths list the same shared profiles and dispatch node, because those are static
            // inline descriptors and not per-path instances.
            if0.add(Arrays.<Object> asList(INLINED_ARRAY_IF, INLINED_INT_OR_STRING_INDEX_IF, INLINED_ARRAY_DISPATCH));
            s1[2] = if0;
        }
        if (s1[1] == null) {
            s1[1] = (byte) 0;
        }
        s0[1] = s1;
        Object[] s2 = new Object[3];
        s2[0] = "doJSObject";
        if ((state & 0b10) != 0 /* is-active doJSObject(Object, Object, Object, Object, WriteElementNode, InlinedConditionProfile, InlinedConditionProfile, ArrayWriteElementCacheDispatchNode) */) {
            s2[1] = (byte) 1;
            ArrayList<Object> if0 = new ArrayList<>();
            if0.add(Arrays.<Object> asList(INLINED_ARRAY_IF, INLINED_INT_OR_STRING_INDEX_IF, INLINED_ARRAY_DISPATCH));
            s2[2] = if0;
        }
        if (s2[1] == null) {
            s2[1] = (byte) 0;
        }
        s0[2] = s2;
        return Introspection.Provider.create(s0);
    }

    @NeverDefault
    public static WriteElementNode.JSObjectWriteElementTypeCacheNode create() {
        return new WriteElementNodeFactory$JSObjectWriteElementTypeCacheNodeGen();
    }

}

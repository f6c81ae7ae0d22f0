/*
 * Routes a write of one element into an array that holds JS objects to doJSObjectArray, passing
 * the same five arguments plus nine fixed profiles. The profiles keep their counts in bit slices
 * of two int fields, and bit 0 of state_0_ marks the path as active. executeSetArray uses the fast
 * path once that bit is set. Otherwise it drops to executeAndSpecialize, which sets the bit for an
 * AbstractJSObjectArray and throws for any other array. getCost and getIntrospectionData report
 * from the same bit.
 */
package com.oracle.truffle.js.nodes.access;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.CompilerDirectives.CompilationFinal;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.InlineSupport;
import com.oracle.truffle.api.dsl.InlineSupport.UnsafeAccessedField;
import com.oracle.truffle.api.dsl.Introspection;
import com.oracle.truffle.api.dsl.NeverDefault;
import com.oracle.truffle.api.dsl.UnsupportedSpecializationException;
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.api.nodes.NodeCost;
import com.oracle.truffle.api.profiles.InlinedBranchProfile;
import com.oracle.truffle.api.profiles.InlinedConditionProfile;
import com.oracle.truffle.js.runtime.array.ScriptArray;
import com.oracle.truffle.js.runtime.array.dyn.AbstractJSObjectArray;
import com.oracle.truffle.js.runtime.array.dyn.AbstractWritableArray;
import com.oracle.truffle.js.runtime.objects.JSDynamicObject;

import java.lang.invoke.MethodHandles;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@GeneratedBy(WriteElementNode.JSObjectArrayWriteElementCacheNode.class)
@SuppressWarnings("unqualified-field-access")
final class WriteElementNodeFactory$JSObjectArrayWriteElementCacheNodeGen extends WriteElementNode.JSObjectArrayWriteElementCacheNode implements Introspection.Provider {

    /**
     * Handles on the two int fields, found by name through a MethodHandles lookup.
     * subUpdater(offset, width) on these gives each profile its own bit range.
     */
    private static final InlineSupport.StateField STATE_0_JSObjectArrayWriteElementCacheNode_UPDATER = InlineSupport.StateField.create(MethodHandles.lookup(), "state_0_");
    private static final InlineSupport.StateField STATE_1_JSObjectArrayWriteElementCacheNode_UPDATER = InlineSupport.StateField.create(MethodHandles.lookup(), "state_1_");
    /**
     * Bit layout of state_0_: bit 0 is the active flag, and the two value-branch profiles use bits
     * 1 and 2. The 2-bit condition profiles follow: in-bounds-fast uses bits 3–4, in-bounds 5–6,
     * supported 7–8, contiguous 9–10 and holes 11–12. The need-prototype branch uses bit 13.
     */
    private static final InlinedBranchProfile INLINED_JS_OBJECT_VALUE_BRANCH_ = InlinedBranchProfile.inline(
                    com.oracle.truffle.api.dsl.InlineSupport.InlineTarget.create(InlinedBranchProfile.class, STATE_0_JSObjectArrayWriteElementCacheNode_UPDATER.subUpdater(1, 1)));
    private static final InlinedBranchProfile INLINED_OBJECT_VALUE_BRANCH_ = InlinedBranchProfile.inline(
                    com.oracle.truffle.api.dsl.InlineSupport.InlineTarget.create(InlinedBranchProfile.class, STATE_0_JSObjectArrayWriteElementCacheNode_UPDATER.subUpdater(2, 1)));
    private static final InlinedConditionProfile INLINED_IN_BOUNDS_FAST_IF_ = InlinedConditionProfile.inline(
                    com.oracle.truffle.api.dsl.InlineSupport.InlineTarget.create(InlinedConditionProfile.class, STATE_0_JSObjectArrayWriteElementCacheNode_UPDATER.subUpdater(3, 2)));
    private static final InlinedConditionProfile INLINED_IN_BOUNDS_IF_ = InlinedConditionProfile.inline(
                    com.oracle.truffle.api.dsl.InlineSupport.InlineTarget.create(InlinedConditionProfile.class, STATE_0_JSObjectArrayWriteElementCacheNode_UPDATER.subUpdater(5, 2)));
    private static final InlinedConditionProfile INLINED_SUPPORTED_IF_ = InlinedConditionProfile.inline(
                    com.oracle.truffle.api.dsl.InlineSupport.InlineTarget.create(InlinedConditionProfile.class, STATE_0_JSObjectArrayWriteElementCacheNode_UPDATER.subUpdater(7, 2)));
    private static final InlinedConditionProfile INLINED_SUPPORTED_CONTIGUOUS_IF_ = InlinedConditionProfile.inline(
                    com.oracle.truffle.api.dsl.InlineSupport.InlineTarget.create(InlinedConditionProfile.class, STATE_0_JSObjectArrayWriteElementCacheNode_UPDATER.subUpdater(9, 2)));
    private static final InlinedConditionProfile INLINED_SUPPORTED_HOLES_IF_ = InlinedConditionProfile.inline(
                    com.oracle.truffle.api.dsl.InlineSupport.InlineTarget.create(InlinedConditionProfile.class, STATE_0_JSObjectArrayWriteElementCacheNode_UPDATER.subUpdater(11, 2)));
    private static final InlinedBranchProfile INLINED_NEED_PROTOTYPE_BRANCH_ = InlinedBranchProfile.inline(
                    com.oracle.truffle.api.dsl.InlineSupport.InlineTarget.create(InlinedBranchProfile.class, STATE_0_JSObjectArrayWriteElementCacheNode_UPDATER.subUpdater(13, 1)));
    /**
     * This profile is 21 bits wide and fills bits 0 to 20 of state_1_, apart from all the others.
     */
    private static final AbstractWritableArray.SetSupportedProfileAccess INLINED_SET_SUPPORTED_PROFILE_ = AbstractWritableArray.SetSupportedProfileAccess.inline(
                    com.oracle.truffle.api.dsl.InlineSupport.InlineTarget.create(AbstractWritableArray.SetSupportedProfileAccess.class, STATE_1_JSObjectArrayWriteElementCacheNode_UPDATER.subUpdater(0, 21)));

    @CompilationFinal @UnsafeAccessedField private int state_0_;
    @CompilationFinal @UnsafeAccessedField private int state_1_;

    /**
     * Instances are made only through create().
     */
    private WriteElementNodeFactory$JSObjectArrayWriteElementCacheNodeGen() {
    }

    @Override
    protected boolean executeSetArray(JSDynamicObject arg0Value, ScriptArray arg1Value, long arg2Value, Object arg3Value, WriteElementNode arg4Value) {
        // The fast path needs the active bit and an AbstractJSObjectArray. On a first call, or
        // with any other array, control goes to the slow path.
        int state_0 = state_0_;
        if ((state_0 & 0b1) != 0 /* is-active doJSObjectArray(JSDynamicObject, AbstractJSObjectArray, long, Object, WriteElementNode, InlinedBranchProfile, InlinedBranchProfile, InlinedConditionProfile, InlinedConditionProfile, InlinedConditionProfile, InlinedConditionProfile, InlinedConditionProfile, InlinedBranchProfile, AbstractWritableArray.SetSupportedProfileAccess) */
                        && arg1Value instanceof AbstractJSObjectArray) {
            AbstractJSObjectArray arg1Value_ = (AbstractJSObjectArray) arg1Value;
            return doJSObjectArray(arg0Value, arg1Value_, arg2Value, arg3Value, arg4Value, INLINED_JS_OBJECT_VALUE_BRANCH_, INLINED_OBJECT_VALUE_BRANCH_, INLINED_IN_BOUNDS_FAST_IF_, INLINED_IN_BOUNDS_IF_, INLINED_SUPPORTED_IF_, INLINED_SUPPORTED_CONTIGUOUS_IF_, INLINED_SUPPORTED_HOLES_IF_, INLINED_NEED_PROTOTYPE_BRANCH_, INLINED_SET_SUPPORTED_PROFILE_);
        }
        // The node leaves compiled code before executeAndSpecialize can change state_0_.
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return executeAndSpecialize(arg0Value, arg1Value, arg2Value, arg3Value, arg4Value);
    }

    /**
     * Marks the path active and does the write, or rejects the array.
     */
    private boolean executeAndSpecialize(JSDynamicObject arg0Value, ScriptArray arg1Value, long arg2Value, Object arg3Value, WriteElementNode arg4Value) {
        int state_0 = state_0_;
        if (arg1Value instanceof AbstractJSObjectArray) {
            // The bit is set before doJSObjectArray runs, so an exception from that call does not
            // clear it.
            state_0 = state_0 | 0b1;
            this.state_0_ = state_0;
            return doJSObjectArray(arg0Value, (AbstractJSObjectArray) arg1Value, arg2Value, arg3Value, arg4Value, INLINED_JS_OBJECT_VALUE_BRANCH_, INLINED_OBJECT_VALUE_BRANCH_, INLINED_IN_BOUNDS_FAST_IF_, INLINED_IN_BOUNDS_IF_, INLINED_SUPPORTED_IF_, INLINED_SUPPORTED_CONTIGUOUS_IF_, INLINED_SUPPORTED_HOLES_IF_, INLINED_NEED_PROTOTYPE_BRANCH_, INLINED_SET_SUPPORTED_PROFILE_);
        }
        // Other array kinds are not supported. There is one null per argument because none of the
        // five comes from a child node. Since the state stays unchanged, such arrays come back
        // here and throw on each call.
        throw new UnsupportedSpecializationException(this, new Node[]{null, null, null, null, null}, arg0Value, arg1Value, arg2Value, arg3Value, arg4Value);
    }

    @Override
    public NodeCost getCost() {
        // The result depends only on bit 0: 0 gives UNINITIALIZED, and 1 gives MONOMORPHIC.
        int state_0 = state_0_;
        if ((state_0 & 0b1) == 0 /* is-not-active doJSObjectArray(JSDynamicObject, AbstractJSObjectArray, long, Object, WriteElementNode, InlinedBranchProfile, InlinedBranchProfile, InlinedConditionProfile, InlinedConditionProfile, InlinedConditionProfile, InlinedConditionProfile, InlinedConditionProfile, InlinedBranchProfile, AbstractWritableArray.SetSupportedProfileAccess) */) {
            return NodeCost.UNINITIALIZED;
        } else {
            return NodeCost.MONOMORPHIC;
        }
    }

    @Override
    public Introspection getIntrospectionData() {
        // The layout is {0, {name, state, cached}}. The state is byte 1 when active, and cached
        // then holds one list of the nine profiles.
        Object[] data = new Object[2];
        data[0] = 0;
        int state_0 = state_0_;
        Object[] s0_ = new Object[3];
        s0_[0] = "doJSObjectArray";
        if ((state_0 & 0b1) != 0 /* is-active doJSObjectArray(JSDynamicObject, AbstractJSObjectArray, long, Object, WriteElementNode, InlinedBranchProfile, InlinedBranchProfile, InlinedConditionProfile, InlinedConditionProfile, InlinedConditionProfile, InlinedConditionProfile, InlinedConditionProfile, InlinedBranchProfile, AbstractWritableArray.SetSupportedProfileAccess) */) {
            s0_[1] = (byte) 1;
            List<Object> s0_2_ = new ArrayList<>();
            s0_2_.add(Arrays.asList(INLINED_JS_OBJECT_VALUE_BRANCH_, INLINED_OBJECT_VALUE_BRANCH_, INLINED_IN_BOUNDS_FAST_IF_, INLINED_IN_BOUNDS_IF_, INLINED_SUPPORTED_IF_, INLINED_SUPPORTED_CONTIGUOUS_IF_, INLINED_SUPPORTED_HOLES_IF_, INLINED_NEED_PROTOTYPE_BRANCH_,
                            INLINED_SET_SUPPORTED_PROFILE_));
            s0_[2] = s0_2_;
        }
        // This happens only when the path is inactive: the state becomes 0 and cached stays null.
        if (s0_[1] == null) {
            s0_[1] = (byte) 0;
        }
        data[1] = s0_;
        return Introspection.Provider.create(data);
    }

    /**
     * This always returns a new node whose state fields start at zero, so it is never null.
     */
    @NeverDefault
    public static WriteElementNode.JSObjectArrayWriteElementCacheNode create() {
        return new WriteElementNodeFactory$JSObjectArrayWriteElementCacheNodeGen();
    }

}

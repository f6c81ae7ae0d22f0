/*
 * Handles element writes whose array storage is a HolesObjectArray by forwarding them to
 * doHolesObjectArray, the only case this node supports. A single int, state_0_, holds all node
 * state: bit 0 marks the case active, and bits 1 to 30 hold the six profiles passed on each call.
 * A call made while bit 0 is clear goes through executeAndSpecialize, which sets the bit and
 * performs the write. Later calls with the same array type take the fast path, and any other array
 * type is rejected with an exception.
 */
package com.oracle.truffle.js.nodes.access;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.InlineSupport;
import com.oracle.truffle.api.dsl.InlineSupport.InlineTarget;
import com.oracle.truffle.api.dsl.Introspection;
import com.oracle.truffle.api.dsl.NeverDefault;
import com.oracle.truffle.api.dsl.UnsupportedSpecializationException;
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.api.nodes.NodeCost;
import com.oracle.truffle.api.profiles.InlinedBranchProfile;
import com.oracle.truffle.api.profiles.InlinedConditionProfile;
import com.oracle.truffle.js.runtime.array.ScriptArray;
import com.oracle.truffle.js.runtime.array.dyn.AbstractWritableArray;
import com.oracle.truffle.js.runtime.array.dyn.HolesObjectArray;
import com.oracle.truffle.js.runtime.objects.JSDynamicObject;

import java.lang.invoke.MethodHandles;
import java.util.ArrayList;
import java.util.Arrays;

@GeneratedBy(WriteElementNode.HolesObjectArrayWriteElementCacheNode.class)
final class WriteElementNodeFactory$HolesObjectArrayWriteElementCacheNodeGen extends WriteElementNode.HolesObjectArrayWriteElementCacheNode implements Introspection.Provider {

    /**
     * The profiles below keep their counts in a node's state_0_ through this updater and not in
     * fields of their own, so the static instances can be shared by every node of this class.
     */
    private static final InlineSupport.StateField STATE_0_HolesObjectArrayWriteElementCacheNode_UPDATER = InlineSupport.StateField.create(MethodHandles.lookup(), "state_0_");
    /**
     * Ranges are (offset, width) in state_0_: the three two-bit condition profiles fill bits 1 to
     * 6, the supported profile takes bits 7 and 8, and the one-bit prototype branch takes bit 9.
     */
    private static final InlinedConditionProfile INLINED_IN_BOUNDS_FAST_IF_ = InlinedConditionProfile.inline(InlineTarget.create(InlinedConditionProfile.class, STATE_0_HolesObjectArrayWriteElementCacheNode_UPDATER.subUpdater(1, 2)));
    private static final InlinedConditionProfile INLINED_IN_BOUNDS_IF_ = InlinedConditionProfile.inline(InlineTarget.create(InlinedConditionProfile.class, STATE_0_HolesObjectArrayWriteElementCacheNode_UPDATER.subUpdater(3, 2)));
    private static final InlinedConditionProfile INLINED_IN_BOUNDS_FAST_HOLE_IF_ = InlinedConditionProfile.inline(InlineTarget.create(InlinedConditionProfile.class, STATE_0_HolesObjectArrayWriteElementCacheNode_UPDATER.subUpdater(5, 2)));
    private static final InlinedConditionProfile INLINED_SUPPORTED_IF_ = InlinedConditionProfile.inline(InlineTarget.create(InlinedConditionProfile.class, STATE_0_HolesObjectArrayWriteElementCacheNode_UPDATER.subUpdater(7, 2)));
    private static final InlinedBranchProfile INLINED_NEED_PROTOTYPE_BRANCH_ = InlinedBranchProfile.inline(InlineTarget.create(InlinedBranchProfile.class, STATE_0_HolesObjectArrayWriteElementCacheNode_UPDATER.subUpdater(9, 1)));
    /**
     * With 21 bits starting at offset 10, this profile ends at bit 30. Together with the active
     * flag, 31 of the 32 bits are used, so one state field is enough.
     */
    private static final AbstractWritableArray.SetSupportedProfileAccess INLINED_SET_SUPPORTED_PROFILE_ = AbstractWritableArray.SetSupportedProfileAccess.inline(InlineTarget.create(AbstractWritableArray.SetSupportedProfileAccess.class, STATE_0_HolesObjectArrayWriteElementCacheNode_UPDATER.subUpdater(10, 21)));

    /**
     * Compilation-final, so compiled code reads it as a constant, and it may change only after
     * that code has been invalidated.
     */
    @CompilerDirectives.CompilationFinal @InlineSupport.UnsafeAccessedField private int state_0_;

    private WriteElementNodeFactory$HolesObjectArrayWriteElementCacheNodeGen() {
    }

    /**
     * Forwards straight to doHolesObjectArray when the case is active and the array is a
     * HolesObjectArray, returning its boolean result unchanged.
     */
    @Override
    protected boolean executeSetArray(JSDynamicObject object, ScriptArray array, long index, Object value, WriteElementNode node) {
        int state_0 = state_0_;
        if ((state_0 & 0b1) != 0 /* is-active doHolesObjectArray(JSDynamicObject, HolesObjectArray, long, Object, WriteElementNode, InlinedConditionProfile, InlinedConditionProfile, InlinedConditionProfile, InlinedConditionProfile, InlinedBranchProfile, SetSupportedProfileAccess) */ && array instanceof HolesObjectArray) {
            HolesObjectArray arrayCast = (HolesObjectArray) array;
            return doHolesObjectArray(object, arrayCast, index, value, node, INLINED_IN_BOUNDS_FAST_IF_, INLINED_IN_BOUNDS_IF_, INLINED_IN_BOUNDS_FAST_HOLE_IF_, INLINED_SUPPORTED_IF_, INLINED_NEED_PROTOTYPE_BRANCH_, INLINED_SET_SUPPORTED_PROFILE_);
        }
        // Reached on the first call or with an array of another type; compiled code built on the
        // current state is dropped before the state can change.
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return executeAndSpecialize(object, array, index, value, node);
    }

    /**
     * Sets bit 0 before delegating, so the next matching call stays on the fast path; a zero state
     * becomes 1, and getCost then reports MONOMORPHIC.
     */
    private boolean executeAndSpecialize(JSDynamicObject object, ScriptArray arrayArg, long index, Object value, WriteElementNode node) {
        int state_0 = state_0_;
        if (arrayArg instanceof HolesObjectArray) {
            HolesObjectArray array = (HolesObjectArray) arrayArg;
            this.state_0_ = state_0 | 0b1 /* add-active doHolesObjectArray(JSDynamicObject, HolesObjectArray, long, Object, WriteElementNode, InlinedConditionProfile, InlinedConditionProfile, InlinedConditionProfile, InlinedConditionProfile, InlinedBranchProfile, SetSupportedProfileAccess) */;
            return doHolesObjectArray(object, array, index, value, node, INLINED_IN_BOUNDS_FAST_IF_, INLINED_IN_BOUNDS_IF_, INLINED_IN_BOUNDS_FAST_HOLE_IF_, INLINED_SUPPORTED_IF_, INLINED_NEED_PROTOTYPE_BRANCH_, INLINED_SET_SUPPORTED_PROFILE_);
        }
        // No other case exists, so a store with any array that is not a HolesObjectArray fails
        // here, even once the case is active. The five nulls match the five arguments, none of
        // which comes from a child node.
        throw new UnsupportedSpecializationException(this, new Node[] {null, null, null, null, null}, object, arrayArg, index, value, node);
    }

    /**
     * UNINITIALIZED until bit 0 is set, MONOMORPHIC afterwards.
     */
    @Override
    public NodeCost getCost() {
        int state_0 = state_0_;
        if ((state_0 & 0b1) == 0) {
            return NodeCost.UNINITIALIZED;
        } else {
            return NodeCost.MONOMORPHIC;
        }
    }

    /**
     * Reports one entry named doHolesObjectArray with an active byte of 1 or 0. When active, it
     * also carries a list holding the six profiles in the order they are passed on each call;
     * otherwise that list is null.
     */
    @Override
    public Introspection getIntrospectionData() {
        int state_0 = state_0_;
        Object[] doHolesObjectArray_cached_data_ = null;
        if ((state_0 & 0b1) != 0 /* is-active doHolesObjectArray(JSDynamicObject, HolesObjectArray, long, Object, WriteElementNode, InlinedConditionProfile, InlinedConditionProfile, InlinedConditionProfile, InlinedConditionProfile, InlinedBranchProfile, SetSupportedProfileAccess) */) {
            doHolesObjectArray_cached_data_ = new Object[] {INLINED_IN_BOUNDS_FAST_IF_, INLINED_IN_BOUNDS_IF_, INLINED_IN_BOUNDS_FAST_HOLE_IF_, INLINED_SUPPORTED_IF_, INLINED_NEED_PROTOTYPE_BRANCH_, INLINED_SET_SUPPORTED_PROFILE_};
        }
        ArrayList<Object> doHolesObjectArray_cached_data = null;
        if (doHolesObjectArray_cached_data_ != null) {
            doHolesObjectArray_cached_data = new ArrayList<>();
            doHolesObjectArray_cached_data.add(Arrays.asList(doHolesObjectArray_cached_data_));
        }
        return Introspection.Provider.create(new Object[] {
            0,
            new Object[] {"doHolesObjectArray", (byte)(((doHolesObjectArray_cached_data_ != null ? 1 : 0) << 0) /* active */ ), doHolesObjectArray_cached_data}
        });
    }

    /**
     * Each call yields a new node whose state_0_ is zero, so it specializes on its first write.
     */
    @NeverDefault
    public static WriteElementNode.HolesObjectArrayWriteElementCacheNode create() {
        return new WriteElementNodeFactory$HolesObjectArrayWriteElementCacheNodeGen();
    }

}

/*
 * Handles an element write into a JavaScript array whose storage is constant-array storage by
 * delegating to the inherited doConstantArray with six profiles, all of them bit ranges inside
 * state_0_. executeSetArray is the entry point. It takes the fast path when the active bit is set
 * and the storage is an AbstractConstantArray; otherwise it invalidates compiled code and calls
 * executeAndSpecialize, which sets that bit and performs the same write or throws. getCost and
 * getIntrospectionData only read state_0_, so they can be called at any time without changing the
 * node. Instances come only from create, because the constructor is private.
 */
package com.oracle.truffle.js.nodes.access;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.CompilerDirectives.CompilationFinal;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.InlineSupport;
import com.oracle.truffle.api.dsl.InlineSupport.UnsafeAccessedField;
import com.oracle.truffle.api.dsl.Introspection;
import com.oracle.truffle.api.dsl.Introspection.Provider;
import com.oracle.truffle.api.dsl.NeverDefault;
import com.oracle.truffle.api.dsl.UnsupportedSpecializationException;
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.api.nodes.NodeCost;
import com.oracle.truffle.api.profiles.InlinedBranchProfile;
import com.oracle.truffle.api.profiles.InlinedConditionProfile;
import com.oracle.truffle.js.runtime.array.ScriptArray;
import com.oracle.truffle.js.runtime.array.ScriptArray.CreateWritableProfileAccess;
import com.oracle.truffle.js.runtime.array.dyn.AbstractConstantArray;
import com.oracle.truffle.js.runtime.objects.JSDynamicObject;

import java.lang.invoke.MethodHandles;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Cache for writes into constant-array storage, with a single specialization. All profile state is
 * packed into the one int field state_0_, so the node has no child nodes to adopt.
 */
@GeneratedBy(WriteElementNode.ConstantArrayWriteElementCacheNode.class)
final class WriteElementNodeFactory$ConstantArrayWriteElementCacheNodeGen extends WriteElementNode.ConstantArrayWriteElementCacheNode implements Provider {

    /**
     * Bit layout of state_0_: bit 0 marks doConstantArray active, bits 1-4 hold the four
     * value-kind branch profiles, bits 5-6 the in-bounds condition profile and bits 7-14 the
     * writable-array creation profile. The ranges must not overlap, so a new profile has to start
     * at bit 15.
     */
    private static final InlineSupport.StateField STATE_0_ConstantArrayWriteElementCacheNode_UPDATER = InlineSupport.StateField.create(MethodHandles.lookup(), "state_0_");
    /**
     * Each profile is a static object bound to a slice of state_0_ through subUpdater(offset,
     * width). The per-node data lives in that slice, so one static instance serves every node of
     * this class. Here subUpdater(1, 1) gives the int-value branch profile the single bit at
     * position 1, mask 0b10.
     */
    private static final InlinedBranchProfile INLINED_INT_VALUE_BRANCH_ = InlinedBranchProfile.inline(InlineSupport.InlineTarget.create(InlinedBranchProfile.class, STATE_0_ConstantArrayWriteElementCacheNode_UPDATER.subUpdater(1, 1)));
    private static final InlinedBranchProfile INLINED_DOUBLE_VALUE_BRANCH_ = InlinedBranchProfile.inline(InlineSupport.InlineTarget.create(InlinedBranchProfile.class, STATE_0_ConstantArrayWriteElementCacheNode_UPDATER.subUpdater(2, 1)));
    private static final InlinedBranchProfile INLINED_JS_OBJECT_VALUE_BRANCH_ = InlinedBranchProfile.inline(InlineSupport.InlineTarget.create(InlinedBranchProfile.class, STATE_0_ConstantArrayWriteElementCacheNode_UPDATER.subUpdater(3, 1)));
    private static final InlinedBranchProfile INLINED_OBJECT_VALUE_BRANCH_ = InlinedBranchProfile.inline(InlineSupport.InlineTarget.create(InlinedBranchProfile.class, STATE_0_ConstantArrayWriteElementCacheNode_UPDATER.subUpdater(4, 1)));
    /**
     * The condition profile takes two bits, 5 and 6, mask 0b1100000, so it has room to record more
     * than one outcome.
     */
    private static final InlinedConditionProfile INLINED_IN_BOUNDS_IF_ = InlinedConditionProfile.inline(InlineSupport.InlineTarget.create(InlinedConditionProfile.class, STATE_0_ConstantArrayWriteElementCacheNode_UPDATER.subUpdater(5, 2)));
    /**
     * subUpdater(7, 8) reserves bits 7 through 14, mask 0x7F80, for the writable-array creation
     * profile. Bit 14 is therefore the highest bit in use, and bits 15 to 31 are free.
     */
    private static final CreateWritableProfileAccess INLINED_CREATE_WRITABLE_PROFILE_ = CreateWritableProfileAccess.inline(InlineSupport.InlineTarget.create(CreateWritableProfileAccess.class, STATE_0_ConstantArrayWriteElementCacheNode_UPDATER.subUpdater(7, 8)));

    /**
     * Compiled code treats this value as a constant. Any write to it must therefore follow an
     * invalidation, as executeSetArray does.
     */
    @CompilationFinal @UnsafeAccessedField private int state_0_;

    /**
     * The node starts with state_0_ at 0, meaning no specialization is active and every profile is
     * unset.
     */
    private WriteElementNodeFactory$ConstantArrayWriteElementCacheNodeGen() {
    }

    @Override
    protected boolean executeSetArray(JSDynamicObject array1Value, ScriptArray array2Value, long longIndex, Object guardedValue, WriteElementNode inliningTarget) {
        // Read once into a local so the test below works on a single snapshot of the state.
        int state_0 = state_0_;
        // The fast path needs both the active bit and AbstractConstantArray storage. Any other
        // storage falls through to respecialization.
        if ((state_0 & 0b1) != 0 /* is-active doConstantArray(JSDynamicObject, AbstractConstantArray, long, Object, WriteElementNode, InlinedBranchProfile, InlinedBranchProfile, InlinedBranchProfile, InlinedBranchProfile, InlinedConditionProfile, CreateWritableProfileAccess) */ && (array2Value instanceof AbstractConstantArray)) {
            // The instanceof test in the condition guarantees that this cast succeeds.
            AbstractConstantArray array2ValueCasted = (AbstractConstantArray) array2Value;
            // The six profiles are passed in the order doConstantArray declares them, and its
            // boolean result is returned unchanged.
            return doConstantArray(array1Value, array2ValueCasted, longIndex, guardedValue, inliningTarget, INLINED_INT_VALUE_BRANCH_, INLINED_DOUBLE_VALUE_BRANCH_, INLINED_JS_OBJECT_VALUE_BRANCH_, INLINED_OBJECT_VALUE_BRANCH_, INLINED_IN_BOUNDS_IF_, INLINED_CREATE_WRITABLE_PROFILE_);
        }
        // Changing state_0_ while compiled code still relies on its old value would be unsound, so
        // invalidate first.
        CompilerDirectives.transferToInterpreterAndInvalidate();
        // Reached both on the first write and when the bit is already set but the storage has
        // another type. In the second case executeAndSpecialize throws.
        return executeAndSpecialize(array1Value, array2Value, longIndex, guardedValue, inliningTarget);
    }

    /**
     * Sets the active bit before the first doConstantArray call, so the profiles start recording
     * on that same call. Storage that is not an AbstractConstantArray can never be handled here,
     * even when the bit is already set, and always ends in UnsupportedSpecializationException.
     */
    private boolean executeAndSpecialize(JSDynamicObject array1Value, ScriptArray array2Value, long longIndex, Object guardedValue, WriteElementNode inliningTarget) {
        int state_0 = state_0_;
        if (array2Value instanceof AbstractConstantArray) {
            AbstractConstantArray array2ValueCasted = (AbstractConstantArray) array2Value;
            // ORing in bit 0 leaves any profile bits already recorded untouched. For example, a
            // state of 0b100 becomes 0b101, and a state that already has bit 0 set stays the same.
            this.state_0_ = state_0 = state_0 | 0b1 /* add-active doConstantArray(JSDynamicObject, AbstractConstantArray, long, Object, WriteElementNode, InlinedBranchProfile, InlinedBranchProfile, InlinedBranchProfile, InlinedBranchProfile, InlinedConditionProfile, CreateWritableProfileAccess) */;
            // The write that triggered specialization is performed right away, so the caller still
            // gets its result from this call.
            return doConstantArray(array1Value, array2ValueCasted, longIndex, guardedValue, inliningTarget, INLINED_INT_VALUE_BRANCH_, INLINED_DOUBLE_VALUE_BRANCH_, INLINED_JS_OBJECT_VALUE_BRANCH_, INLINED_OBJECT_VALUE_BRANCH_, INLINED_IN_BOUNDS_IF_, INLINED_CREATE_WRITABLE_PROFILE_);
        }
        // There is one null per argument because none of the five values comes from a child node.
        throw new UnsupportedSpecializationException(this, new Node[] {null, null, null, null, null}, array1Value, array2Value, longIndex, guardedValue, inliningTarget);
    }

    @Override
    public NodeCost getCost() {
        int state_0 = state_0_;
        // Only two states exist: UNINITIALIZED before the first specialized write and MONOMORPHIC
        // after it.
        if ((state_0 & 0b1) == 0 /* is-not-active doConstantArray(JSDynamicObject, AbstractConstantArray, long, Object, WriteElementNode, InlinedBranchProfile, InlinedBranchProfile, InlinedBranchProfile, InlinedBranchProfile, InlinedConditionProfile, CreateWritableProfileAccess) */) {
            return NodeCost.UNINITIALIZED;
        } else {
            return NodeCost.MONOMORPHIC;
        }
    }

    @Override
    public Introspection getIntrospectionData() {
        // Slot 0 holds 0. Slot 1 holds the only specialization as {name, active flag as byte,
        // cached profiles}, and the profile list is filled only while the active bit is set.
        Object[] data = new Object[2];
        data[0] = 0;
        int state_0 = state_0_;
        /* specializations */
        Object[] specialization = new Object[3];
        specialization[0] = "doConstantArray";
        // Tests the same bit 0 that executeSetArray and getCost check, so all three agree on
        // whether doConstantArray is active.
        if ((state_0 & 0b1) != 0) {
            specialization[1] = (byte) 1;
            ArrayList<Object> cached = new ArrayList<>();
            // The six profiles are wrapped in one list, in doConstantArray parameter order, which
            // forms the single entry of cached.
            cached.add(Arrays.asList(new Object[]{
                    INLINED_INT_VALUE_BRANCH_,
                    INLINED_DOUBLE_VALUE_BRANCH_,
                    INLINED_JS_OBJECT_VALUE_BRANCH_,
                    INLINED_OBJECT_VALUE_BRANCH_,
                    INLINED_IN_BOUNDS_IF_,
                    INLINED_CREATE_WRITABLE_PROFILE_}));
            specialization[2] = cached;
        } else {
            specialization[1] = (byte) 0;
        }
        data[1] = specialization;
        return Introspection.Provider.create(data);
    }

    /**
     * Never returns null, so callers can store the result without a null check.
     */
    @NeverDefault
    public static WriteElementNode.ConstantArrayWriteElementCacheNode create() {
        // Each call builds a new node with its own zeroed state_0_, so nodes never see each
        // other's profiles.
        return new WriteElementNodeFactory$ConstantArrayWriteElementCacheNodeGen();
    }

}

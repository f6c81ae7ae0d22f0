/*
 * Handles an element write into a JavaScript array with double-array storage by calling the
 * inherited doDoubleArray with ten profiles. Nine of them are bit slices of state_0_, and the
 * set-supported profile fills the low 21 bits of state_1_, so all profiling state fits in two ints
 * with no child nodes. executeSetArray takes the fast path when bit 0 of state_0_ is set and the
 * storage is an AbstractDoubleArray. Otherwise it invalidates compiled code and hands off to
 * executeAndSpecialize, which sets the bit and performs the write or throws. getCost and
 * getIntrospectionData only read state_0_ and never change the node.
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
import com.oracle.truffle.js.runtime.array.dyn.AbstractDoubleArray;
import com.oracle.truffle.js.runtime.array.dyn.AbstractWritableArray.SetSupportedProfileAccess;
import com.oracle.truffle.js.runtime.objects.JSDynamicObject;

import java.lang.invoke.MethodHandles;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Cache for writes into double-array storage, with a single specialization. It profiles the value
 * kind, bounds, supported/contiguous/holes paths and the prototype check across two int state
 * fields.
 */
@GeneratedBy(WriteElementNode.DoubleArrayWriteElementCacheNode.class)
final class WriteElementNodeFactory$DoubleArrayWriteElementCacheNodeGen extends WriteElementNode.DoubleArrayWriteElementCacheNode implements Provider {

    /**
     * state_0_ layout: bit 0 marks doDoubleArray active and bits 1-3 hold the int/double/object
     * value branches. Five two-bit condition profiles sit at 4-5, 6-7, 8-9, 10-11 and 12-13, and
     * the prototype branch is bit 14.
     */
    private static final InlineSupport.StateField STATE_0_DoubleArrayWriteElementCacheNode_UPDATER = InlineSupport.StateField.create(MethodHandles.lookup(), "state_0_");
    /**
     * The set-supported profile needs 21 bits. With 15 bits already used in state_0_, 15 + 21 = 36
     * exceeds an int's 32, so it gets its own field and starts at bit 0.
     */
    private static final InlineSupport.StateField STATE_1_DoubleArrayWriteElementCacheNode_UPDATER = InlineSupport.StateField.create(MethodHandles.lookup(), "state_1_");
    /**
     * subUpdater(1, 1) binds the int-value branch profile to bit 1, mask 0b10. The static profile
     * object carries no per-node data of its own, so every node of this class shares it and keeps
     * its recorded data in its own state_0_.
     */
    private static final InlinedBranchProfile INLINED_INT_VALUE_BRANCH_ = InlinedBranchProfile.inline(InlineSupport.InlineTarget.create(InlinedBranchProfile.class, STATE_0_DoubleArrayWriteElementCacheNode_UPDATER.subUpdater(1, 1)));
    private static final InlinedBranchProfile INLINED_DOUBLE_VALUE_BRANCH_ = InlinedBranchProfile.inline(InlineSupport.InlineTarget.create(InlinedBranchProfile.class, STATE_0_DoubleArrayWriteElementCacheNode_UPDATER.subUpdater(2, 1)));
    private static final InlinedBranchProfile INLINED_OBJECT_VALUE_BRANCH_ = InlinedBranchProfile.inline(InlineSupport.InlineTarget.create(InlinedBranchProfile.class, STATE_0_DoubleArrayWriteElementCacheNode_UPDATER.subUpdater(3, 1)));
    /**
     * Each condition profile uses two bits. This one takes bits 4 and 5, mask 0x30, and the next
     * four follow in two-bit steps up to bits 12 and 13.
     */
    private static final InlinedConditionProfile INLINED_IN_BOUNDS_FAST_IF_ = InlinedConditionProfile.inline(InlineSupport.InlineTarget.create(InlinedConditionProfile.class, STATE_0_DoubleArrayWriteElementCacheNode_UPDATER.subUpdater(4, 2)));
    private static final InlinedConditionProfile INLINED_IN_BOUNDS_IF_ = InlinedConditionProfile.inline(InlineSupport.InlineTarget.create(InlinedConditionProfile.class, STATE_0_DoubleArrayWriteElementCacheNode_UPDATER.subUpdater(6, 2)));
    private static final InlinedConditionProfile INLINED_SUPPORTED_IF_ = InlinedConditionProfile.inline(InlineSupport.InlineTarget.create(InlinedConditionProfile.class, STATE_0_DoubleArrayWriteElementCacheNode_UPDATER.subUpdater(8, 2)));
    private static final InlinedConditionProfile INLINED_SUPPORTED_CONTIGUOUS_IF_ = InlinedConditionProfile.inline(InlineSupport.InlineTarget.create(InlinedConditionProfile.class, STATE_0_DoubleArrayWriteElementCacheNode_UPDATER.subUpdater(10, 2)));
    private static final InlinedConditionProfile INLINED_SUPPORTED_HOLES_IF_ = InlinedConditionProfile.inline(InlineSupport.InlineTarget.create(InlinedConditionProfile.class, STATE_0_DoubleArrayWriteElementCacheNode_UPDATER.subUpdater(12, 2)));
    /**
     * Bit 14, mask 0x4000, is the last used bit of state_0_, which leaves 17 of its 32 bits free.
     */
    private static final InlinedBranchProfile INLINED_NEED_PROTOTYPE_BRANCH_ = InlinedBranchProfile.inline(InlineSupport.InlineTarget.create(InlinedBranchProfile.class, STATE_0_DoubleArrayWriteElementCacheNode_UPDATER.subUpdater(14, 1)));
    /**
     * subUpdater(0, 21) covers bits 0 through 20 of state_1_, mask 0x1FFFFF, and leaves bits 21 to
     * 31 free.
     */
    private static final SetSupportedProfileAccess INLINED_SET_SUPPORTED_PROFILE_ = SetSupportedProfileAccess.inline(InlineSupport.InlineTarget.create(SetSupportedProfileAccess.class, STATE_1_DoubleArrayWriteElementCacheNode_UPDATER.subUpdater(0, 21)));

    /**
     * Both state fields are constants to compiled code and are updated only after invalidation.
     * The active bit lives only in state_0_.
     */
    @CompilationFinal @UnsafeAccessedField private int state_0_;
    /**
     * Starts at 0 and is never assigned directly in this class. It changes only through the
     * set-supported profile's updater.
     */
    @CompilationFinal @UnsafeAccessedField private int state_1_;

    /**
     * Private, so create is the only way to get an instance. Both state fields start at 0, meaning
     * no specialization is active and every profile is empty.
     */
    private WriteElementNodeFactory$DoubleArrayWriteElementCacheNodeGen() {
    }

    @Override
    protected boolean executeSetArray(JSDynamicObject array1Value, ScriptArray array2Value, long longIndex, Object guardedValue, WriteElementNode inliningTarget) {
        // Read once so the test below uses a single snapshot of the state.
        int state_0 = state_0_;
        // The fast path needs both the active bit and AbstractDoubleArray storage. Any other
        // storage kind, for example after a transition away from double storage, takes the slow
        // path.
        if ((state_0 & 0b1) != 0 /* is-active doDoubleArray(JSDynamicObject, AbstractDoubleArray, long, Object, WriteElementNode, InlinedBranchProfile, InlinedBranchProfile, InlinedBranchProfile, InlinedConditionProfile, InlinedConditionProfile, InlinedConditionProfile, InlinedConditionProfile, InlinedConditionProfile, InlinedBranchProfile, SetSupportedProfileAccess) */ && (array2Value instanceof AbstractDoubleArray)) {
            // The instanceof test in the condition guarantees that this cast succeeds.
            AbstractDoubleArray array2ValueCasted = (AbstractDoubleArray) array2Value;
            // All ten static profiles are passed in the fixed order doDoubleArray declares them,
            // and the boolean it returns becomes this method's result.
            return doDoubleArray(array1Value, array2ValueCasted, longIndex, guardedValue, inliningTarget, INLINED_INT_VALUE_BRANCH_, INLINED_DOUBLE_VALUE_BRANCH_, INLINED_OBJECT_VALUE_BRANCH_, INLINED_IN_BOUNDS_FAST_IF_, INLINED_IN_BOUNDS_IF_, INLINED_SUPPORTED_IF_, INLINED_SUPPORTED_CONTIGUOUS_IF_, INLINED_SUPPORTED_HOLES_IF_, INLINED_NEED_PROTOTYPE_BRANCH_, INLINED_SET_SUPPORTED_PROFILE_);
        }
        // Invalidate before state_0_ changes so that compiled code does not keep the stale value.
        CompilerDirectives.transferToInterpreterAndInvalidate();
        // Covers the first write and any write whose storage is not an AbstractDoubleArray. In the
        // latter case executeAndSpecialize throws, even when bit 0 is already set.
        return executeAndSpecialize(array1Value, array2Value, longIndex, guardedValue, inliningTarget);
    }

    /**
     * Marks doDoubleArray active and runs it immediately. Non-double storage is unsupported
     * whatever the current state and always throws. Only state_0_ is written here, because
     * state_1_ belongs entirely to the set-supported profile.
     */
    private boolean executeAndSpecialize(JSDynamicObject array1Value, ScriptArray array2Value, long longIndex, Object guardedValue, WriteElementNode inliningTarget) {
        int state_0 = state_0_;
        if (array2Value instanceof AbstractDoubleArray) {
            AbstractDoubleArray array2ValueCasted = (AbstractDoubleArray) array2Value;
            // ORing in bit 0 keeps profile bits 1 to 14 as they were. For example, 0b100 becomes
            // 0b101, and an already active state is left unchanged.
            this.state_0_ = state_0 = state_0 | 0b1 /* add-active doDoubleArray(JSDynamicObject, AbstractDoubleArray, long, Object, WriteElementNode, InlinedBranchProfile, InlinedBranchProfile, InlinedBranchProfile, InlinedConditionProfile, InlinedConditionProfile, InlinedConditionProfile, InlinedConditionProfile, InlinedConditionProfile, InlinedBranchProfile, SetSupportedProfileAccess) */;
            // The write that triggered specialization is done here, so the caller gets its result
            // from this same call.
            return doDoubleArray(array1Value, array2ValueCasted, longIndex, guardedValue, inliningTarget, INLINED_INT_VALUE_BRANCH_, INLINED_DOUBLE_VALUE_BRANCH_, INLINED_OBJECT_VALUE_BRANCH_, INLINED_IN_BOUNDS_FAST_IF_, INLINED_IN_BOUNDS_IF_, INLINED_SUPPORTED_IF_, INLINED_SUPPORTED_CONTIGUOUS_IF_, INLINED_SUPPORTED_HOLES_IF_, INLINED_NEED_PROTOTYPE_BRANCH_, INLINED_SET_SUPPORTED_PROFILE_);
        }
        // Five nulls, one per argument, since no argument is produced by a child node.
        throw new UnsupportedSpecializationException(this, new Node[] {null, null, null, null, null}, array1Value, array2Value, longIndex, guardedValue, inliningTarget);
    }

    @Override
    public NodeCost getCost() {
        int state_0 = state_0_;
        // UNINITIALIZED until the first specialized write, MONOMORPHIC afterwards. No polymorphic
        // state exists.
        if ((state_0 & 0b1) == 0 /* is-not-active doDoubleArray(JSDynamicObject, AbstractDoubleArray, long, Object, WriteElementNode, InlinedBranchProfile, InlinedBranchProfile, InlinedBranchProfile, InlinedConditionProfile, InlinedConditionProfile, InlinedConditionProfile, InlinedConditionProfile, InlinedConditionProfile, InlinedBranchProfile, SetSupportedProfileAccess) */) {
            return NodeCost.UNINITIALIZED;
        } else {
            return NodeCost.MONOMORPHIC;
        }
    }

    @Override
    public Introspection getIntrospectionData() {
        // Slot 0 holds 0. Slot 1 holds {name, active flag byte, cached profiles}, and the ten
        // profiles are listed only while bit 0 is set.
        Object[] data = new Object[2];
        data[0] = 0;
        int state_0 = state_0_;
        /* specializations */
        Object[] specialization = new Object[3];
        specialization[0] = "doDoubleArray";
        // Uses the same bit 0 test as executeSetArray and getCost, so all three agree on whether
        // doDoubleArray is active.
        if ((state_0 & 0b1) != 0) {
            specialization[1] = (byte) 1;
            ArrayList<Object> cached = new ArrayList<>();
            // A single list of the ten profiles in doDoubleArray parameter order forms the one
            // cached entry. The set-supported profile is listed too, although its bits live in
            // state_1_.
            cached.add(Arrays.asList(new Object[]{
                    INLINED_INT_VALUE_BRANCH_,
                    INLINED_DOUBLE_VALUE_BRANCH_,
                    INLINED_OBJECT_VALUE_BRANCH_,
                    INLINED_IN_BOUNDS_FAST_IF_,
                    INLINED_IN_BOUNDS_IF_,
                    INLINED_SUPPORTED_IF_,
                    INLINED_SUPPORTED_CONTIGUOUS_IF_,
                    INLINED_SUPPORTED_HOLES_IF_,
                    INLINED_NEED_PROTOTYPE_BRANCH_,
                    INLINED_SET_SUPPORTED_PROFILE_}));
            specialization[2] = cached;
        } else {
            specialization[1] = (byte) 0;
        }
        data[1] = specialization;
        return Introspection.Provider.create(data);
    }

    /**
     * Never returns null, so the result can be stored and used without a null check.
     */
    @NeverDefault
    public static WriteElementNode.DoubleArrayWriteElementCacheNode create() {
        // Each call builds a fresh node with both state fields zeroed, so no two nodes share
        // profile state.
        return new WriteElementNodeFactory$DoubleArrayWriteElementCacheNodeGen();
    }

}

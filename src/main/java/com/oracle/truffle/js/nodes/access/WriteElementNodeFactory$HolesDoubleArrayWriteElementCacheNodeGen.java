/*
 * Writes one element into a HolesDoubleArray. executeSetArray takes the fast path only when bit 0
 * of state_0_ is set and the array is a HolesDoubleArray; it then calls doHolesDoubleArray with
 * twelve shared static profiles and returns its boolean result unchanged. In every other case it
 * first invalidates compiled code and then enters executeAndSpecialize, which either sets bit 0
 * and makes the same call or throws. Profile state is spread over state_0_, which holds bit 0 plus
 * eleven profiles in bits 1-18, and state_1_, which holds the set-supported profile in bits 0-20.
 * getCost and getIntrospectionData read the same bit 0.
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
import com.oracle.truffle.js.runtime.array.dyn.AbstractWritableArray;
import com.oracle.truffle.js.runtime.array.dyn.HolesDoubleArray;
import com.oracle.truffle.js.runtime.objects.JSDynamicObject;

import java.lang.invoke.MethodHandles;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Write-element cache node for HolesDoubleArray with a single specialization. All its profiles are
 * packed into two int fields.
 */
@GeneratedBy(WriteElementNode.HolesDoubleArrayWriteElementCacheNode.class)
final class WriteElementNodeFactory$HolesDoubleArrayWriteElementCacheNodeGen extends WriteElementNode.HolesDoubleArrayWriteElementCacheNode implements Introspection.Provider {

    /**
     * Each inlined profile below keeps its state in bits of this node's state_0_, so one static
     * instance serves every node. The bit ranges handed out must never overlap.
     */
    private static final InlineSupport.StateField STATE_0_HolesDoubleArrayWriteElementCacheNode_UPDATER = InlineSupport.StateField.create(MethodHandles.lookup(), "state_0_");

    /**
     * Bit 0 of state_0_ is the active flag for doHolesDoubleArray, so the three branch profiles
     * take bits 1, 2 and 3, one bit each.
     */
    private static final InlinedBranchProfile INLINED_INT_VALUE_BRANCH_ = InlinedBranchProfile.inline(InlineSupport.InlineTarget.create(InlinedBranchProfile.class, WriteElementNodeFactory$HolesDoubleArrayWriteElementCacheNodeGen.STATE_0_HolesDoubleArrayWriteElementCacheNode_UPDATER.subUpdater(1, 1)));

    /**
     * Uses bit 2. If only the active flag and this profile have recorded, state_0_ reads 0b101 =
     * 5, and the fast-path test 5 & 1 still passes.
     */
    private static final InlinedBranchProfile INLINED_DOUBLE_VALUE_BRANCH_ = InlinedBranchProfile.inline(InlineSupport.InlineTarget.create(InlinedBranchProfile.class, WriteElementNodeFactory$HolesDoubleArrayWriteElementCacheNodeGen.STATE_0_HolesDoubleArrayWriteElementCacheNode_UPDATER.subUpdater(2, 1)));

    /**
     * Uses bit 3, the last of the one-bit branch profiles. The two-bit condition profiles start
     * right after it at bit 4.
     */
    private static final InlinedBranchProfile INLINED_OBJECT_VALUE_BRANCH_ = InlinedBranchProfile.inline(InlineSupport.InlineTarget.create(InlinedBranchProfile.class, WriteElementNodeFactory$HolesDoubleArrayWriteElementCacheNodeGen.STATE_0_HolesDoubleArrayWriteElementCacheNode_UPDATER.subUpdater(3, 1)));

    /**
     * Each condition profile takes two bits, so the seven of them fill bits 4 to 17. The prototype
     * branch profile then takes bit 18, which leaves 19 bits of state_0_ in use.
     */
    private static final InlinedConditionProfile INLINED_IN_BOUNDS_FAST_IF_ = InlinedConditionProfile.inline(InlineSupport.InlineTarget.create(InlinedConditionProfile.class, WriteElementNodeFactory$HolesDoubleArrayWriteElementCacheNodeGen.STATE_0_HolesDoubleArrayWriteElementCacheNode_UPDATER.subUpdater(4, 2)));

    /**
     * Uses bits 6-7, directly after bits 4-5 of the profile above. Each offset equals the previous
     * offset plus that profile's width.
     */
    private static final InlinedConditionProfile INLINED_IN_BOUNDS_IF_ = InlinedConditionProfile.inline(InlineSupport.InlineTarget.create(InlinedConditionProfile.class, WriteElementNodeFactory$HolesDoubleArrayWriteElementCacheNodeGen.STATE_0_HolesDoubleArrayWriteElementCacheNode_UPDATER.subUpdater(6, 2)));

    private static final InlinedConditionProfile INLINED_CONTAINS_HOLES_IF_ = InlinedConditionProfile.inline(InlineSupport.InlineTarget.create(InlinedConditionProfile.class, WriteElementNodeFactory$HolesDoubleArrayWriteElementCacheNodeGen.STATE_0_HolesDoubleArrayWriteElementCacheNode_UPDATER.subUpdater(8, 2)));

    private static final InlinedConditionProfile INLINED_IN_BOUNDS_FAST_HOLE_IF_ = InlinedConditionProfile.inline(InlineSupport.InlineTarget.create(InlinedConditionProfile.class, WriteElementNodeFactory$HolesDoubleArrayWriteElementCacheNodeGen.STATE_0_HolesDoubleArrayWriteElementCacheNode_UPDATER.subUpdater(10, 2)));

    /**
     * Uses bits 12-13. Moving or resizing any profile means shifting every later offset, up to the
     * prototype branch at bit 18.
     */
    private static final InlinedConditionProfile INLINED_SUPPORTED_CONTAINS_HOLES_IF_ = InlinedConditionProfile.inline(InlineSupport.InlineTarget.create(InlinedConditionProfile.class, WriteElementNodeFactory$HolesDoubleArrayWriteElementCacheNodeGen.STATE_0_HolesDoubleArrayWriteElementCacheNode_UPDATER.subUpdater(12, 2)));

    private static final InlinedConditionProfile INLINED_SUPPORTED_NOT_CONTAINS_HOLES_IF_ = InlinedConditionProfile.inline(InlineSupport.InlineTarget.create(InlinedConditionProfile.class, WriteElementNodeFactory$HolesDoubleArrayWriteElementCacheNodeGen.STATE_0_HolesDoubleArrayWriteElementCacheNode_UPDATER.subUpdater(14, 2)));

    /**
     * Uses bits 16-17, the highest pair, ending just below the prototype branch profile's bit 18.
     */
    private static final InlinedConditionProfile INLINED_HAS_EXPLICIT_HOLES_IF_ = InlinedConditionProfile.inline(InlineSupport.InlineTarget.create(InlinedConditionProfile.class, WriteElementNodeFactory$HolesDoubleArrayWriteElementCacheNodeGen.STATE_0_HolesDoubleArrayWriteElementCacheNode_UPDATER.subUpdater(16, 2)));

    private static final InlinedBranchProfile INLINED_NEED_PROTOTYPE_BRANCH_ = InlinedBranchProfile.inline(InlineSupport.InlineTarget.create(InlinedBranchProfile.class, WriteElementNodeFactory$HolesDoubleArrayWriteElementCacheNodeGen.STATE_0_HolesDoubleArrayWriteElementCacheNode_UPDATER.subUpdater(18, 1)));

    /**
     * The set-supported profile needs 21 bits, more than the 13 left in state_0_ above bit 18, so
     * it gets state_1_ to itself from bit 0.
     */
    private static final InlineSupport.StateField STATE_1_HolesDoubleArrayWriteElementCacheNode_UPDATER = InlineSupport.StateField.create(MethodHandles.lookup(), "state_1_");

    /**
     * Uses bits 0-20 of state_1_, so 11 bits of that field remain free.
     */
    private static final AbstractWritableArray.SetSupportedProfileAccess INLINED_SET_SUPPORTED_PROFILE_ = AbstractWritableArray.SetSupportedProfileAccess.inline(InlineSupport.InlineTarget.create(AbstractWritableArray.SetSupportedProfileAccess.class, WriteElementNodeFactory$HolesDoubleArrayWriteElementCacheNodeGen.STATE_1_HolesDoubleArrayWriteElementCacheNode_UPDATER.subUpdater(0, 21)));

    /**
     * Compiled code treats this field as a constant. It is only written in executeAndSpecialize,
     * after invalidation.
     */
    @CompilationFinal @UnsafeAccessedField private int state_0_;

    /**
     * Holds nothing but the set-supported profile's bits and is reached only through
     * STATE_1_HolesDoubleArrayWriteElementCacheNode_UPDATER. Like state_0_, compiled code treats
     * it as a constant.
     */
    @CompilationFinal @UnsafeAccessedField private int state_1_;

    /**
     * Private, so instances come only from create().
     */
    private WriteElementNodeFactory$HolesDoubleArrayWriteElementCacheNodeGen() {
    }

    @Override
    protected boolean executeSetArray(JSDynamicObject arg0Value, ScriptArray arg1Value, long arg2Value, Object arg3Value, WriteElementNode arg4Value) {
        // The fast path runs only once the specialization is active and the array is still a
        // HolesDoubleArray. Any other array falls through to respecialization.
        if ((state_0_ & 0b1) != 0 /* is-active doHolesDoubleArray(JSDynamicObject, HolesDoubleArray, long, Object, WriteElementNode, InlinedBranchProfile, InlinedBranchProfile, InlinedBranchProfile, InlinedConditionProfile, InlinedConditionProfile, InlinedConditionProfile, InlinedConditionProfile, InlinedConditionProfile, InlinedConditionProfile, InlinedConditionProfile, InlinedBranchProfile, AbstractWritableArray.SetSupportedProfileAccess) */) {
            // A null array also fails this test, so it goes to executeAndSpecialize and ends in
            // UnsupportedSpecializationException.
            if (arg1Value instanceof HolesDoubleArray) {
                HolesDoubleArray arg1Value_ = (HolesDoubleArray) arg1Value;
                // The profiles are passed in the order doHolesDoubleArray declares them. Swapping
                // two profiles of the same type would still compile but would mix up their
                // recorded state.
                return doHolesDoubleArray(arg0Value, arg1Value_, arg2Value, arg3Value, arg4Value, INLINED_INT_VALUE_BRANCH_, INLINED_DOUBLE_VALUE_BRANCH_, INLINED_OBJECT_VALUE_BRANCH_, INLINED_IN_BOUNDS_FAST_IF_, INLINED_IN_BOUNDS_IF_, INLINED_CONTAINS_HOLES_IF_, INLINED_IN_BOUNDS_FAST_HOLE_IF_, INLINED_SUPPORTED_CONTAINS_HOLES_IF_, INLINED_SUPPORTED_NOT_CONTAINS_HOLES_IF_, INLINED_HAS_EXPLICIT_HOLES_IF_, INLINED_NEED_PROTOTYPE_BRANCH_, INLINED_SET_SUPPORTED_PROFILE_);
            }
        }
        // This must come before executeAndSpecialize. state_0_ is CompilationFinal, so compiled
        // code has folded its old value and must be invalidated before it changes.
        CompilerDirectives.transferToInterpreterAndInvalidate();
        // Even after the bit is set, a call with any other array type lands here. It invalidates
        // compiled code again on every such call before executeAndSpecialize throws.
        return executeAndSpecialize(arg0Value, arg1Value, arg2Value, arg3Value, arg4Value);
    }

    /**
     * Runs only after transferToInterpreterAndInvalidate. Example: on the first write state_0_ is
     * 0, so a HolesDoubleArray sets it to 1 here. The next write with a HolesDoubleArray then
     * takes the fast path in executeSetArray.
     */
    private boolean executeAndSpecialize(JSDynamicObject arg0Value, ScriptArray arg1Value, long arg2Value, Object arg3Value, WriteElementNode arg4Value) {
        // Reading into a local and OR-ing keeps any profile bits already present. Storing a plain
        // 0b1 would reset all eleven profiles in state_0_.
        int state0 = state_0_;
        // The type test is repeated because this method is reached both with the bit clear and
        // with the bit set but a different array type.
        if (arg1Value instanceof HolesDoubleArray) {
            HolesDoubleArray arg1Value_ = (HolesDoubleArray) arg1Value;
            // The active bit is set before the call, so later writes take the fast path. OR-ing it
            // in again is harmless.
            this.state_0_ = state0 | 0b1 /* add-active doHolesDoubleArray(JSDynamicObject, HolesDoubleArray, long, Object, WriteElementNode, InlinedBranchProfile, InlinedBranchProfile, InlinedBranchProfile, InlinedConditionProfile, InlinedConditionProfile, InlinedConditionProfile, InlinedConditionProfile, InlinedConditionProfile, InlinedConditionProfile, InlinedConditionProfile, InlinedBranchProfile, AbstractWritableArray.SetSupportedProfileAccess) */;
            // The first write goes through exactly the same call as later fast-path writes, so its
            // result and its profile updates are the same.
            return doHolesDoubleArray(arg0Value, arg1Value_, arg2Value, arg3Value, arg4Value, INLINED_INT_VALUE_BRANCH_, INLINED_DOUBLE_VALUE_BRANCH_, INLINED_OBJECT_VALUE_BRANCH_, INLINED_IN_BOUNDS_FAST_IF_, INLINED_IN_BOUNDS_IF_, INLINED_CONTAINS_HOLES_IF_, INLINED_IN_BOUNDS_FAST_HOLE_IF_, INLINED_SUPPORTED_CONTAINS_HOLES_IF_, INLINED_SUPPORTED_NOT_CONTAINS_HOLES_IF_, INLINED_HAS_EXPLICIT_HOLES_IF_, INLINED_NEED_PROTOTYPE_BRANCH_, INLINED_SET_SUPPORTED_PROFILE_);
        }
        // Only HolesDoubleArray is handled, and there is no fallback. This node has no child
        // nodes, which is why the node array holds five nulls.
        throw new UnsupportedSpecializationException(this, new Node[] { null, null, null, null, null}, arg0Value, arg1Value, arg2Value, arg3Value, arg4Value);
    }

    @Override
    public NodeCost getCost() {
        int state0 = state_0_;
        // The cost depends on bit 0 alone: UNINITIALIZED until the first HolesDoubleArray write,
        // then MONOMORPHIC. Profile bits have no effect.
        if ((state0 & 0b1) == 0 /* is-not-active doHolesDoubleArray(JSDynamicObject, HolesDoubleArray, long, Object, WriteElementNode, InlinedBranchProfile, InlinedBranchProfile, InlinedBranchProfile, InlinedConditionProfile, InlinedConditionProfile, InlinedConditionProfile, InlinedConditionProfile, InlinedConditionProfile, InlinedConditionProfile, InlinedConditionProfile, InlinedBranchProfile, AbstractWritableArray.SetSupportedProfileAccess) */) {
            // A node that has never run, or has only ever thrown, stays UNINITIALIZED, because the
            // bit is set only for a HolesDoubleArray.
            return NodeCost.UNINITIALIZED;
        } else {
            return NodeCost.MONOMORPHIC;
        }
    }

    @Override
    public Introspection getIntrospectionData() {
        // values[0] is always 0. values[1] describes the only specialization as its name, its
        // active flag and its cached profiles.
        Object[] values = new Object[2];
        values[0] = 0;
        int state0 = state_0_;
        // Slot 0 holds the name, slot 1 the flag and slot 2 the cached profile list.
        Object[] s0_ = new Object[3];
        s0_[0] = "doHolesDoubleArray";
        if ((state0 & 0b1) != 0 /* is-active doHolesDoubleArray(JSDynamicObject, HolesDoubleArray, long, Object, WriteElementNode, InlinedBranchProfile, InlinedBranchProfile, InlinedBranchProfile, InlinedConditionProfile, InlinedConditionProfile, InlinedConditionProfile, InlinedConditionProfile, InlinedConditionProfile, InlinedConditionProfile, InlinedConditionProfile, InlinedBranchProfile, AbstractWritableArray.SetSupportedProfileAccess) */) {
            // Only the active bit is reported. Profile bits 1-18 and state_1_ are not decoded
            // here.
            s0_[1] = (byte) (0b1);
            List<Object> cached0_ = new ArrayList<>();
            // The profiles are listed in the same order as the doHolesDoubleArray parameters.
            cached0_.add(Arrays.asList(INLINED_INT_VALUE_BRANCH_, INLINED_DOUBLE_VALUE_BRANCH_, INLINED_OBJECT_VALUE_BRANCH_, INLINED_IN_BOUNDS_FAST_IF_, INLINED_IN_BOUNDS_IF_, INLINED_CONTAINS_HOLES_IF_, INLINED_IN_BOUNDS_FAST_HOLE_IF_, INLINED_SUPPORTED_CONTAINS_HOLES_IF_, INLINED_SUPPORTED_NOT_CONTAINS_HOLES_IF_, INLINED_HAS_EXPLICIT_HOLES_IF_, INLINED_NEED_PROTOTYPE_BRANCH_, INLINED_SET_SUPPORTED_PROFILE_));
            s0_[2] = cached0_;
        }
        // When the specialization is inactive, the flag becomes 0 rather than null, and no cached
        // list is added.
        if (s0_[1] == null) s0_[1] = (byte) 0;
        values[1] = s0_;
        // Example: an unused node yields [0, ["doHolesDoubleArray", 0, null]]. After its first
        // write, the third slot holds a one-element list wrapping the twelve profiles.
        return Introspection.Provider.create(values);
    }

    /**
     * This always returns a new node and never null, as NeverDefault declares.
     */
    @NeverDefault
    public static WriteElementNode.HolesDoubleArrayWriteElementCacheNode create() {
        // Both state fields start at 0, so the first executeSetArray call on a new node always
        // passes through executeAndSpecialize.
        return new WriteElementNodeFactory$HolesDoubleArrayWriteElementCacheNodeGen();
    }

}

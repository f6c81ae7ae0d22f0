/*
 * Writes one element into a HolesIntArray. Each write first tests bit 0 of state_0_ and the
 * array's class; when both pass, doHolesIntArray runs with twelve static profiles shared by all
 * nodes, and its boolean is returned as is. Otherwise compiled code is invalidated and
 * executeAndSpecialize either turns the bit on and makes the same call or throws
 * UnsupportedSpecializationException. state_0_ holds the flag and eleven small profiles, state_1_
 * holds the 21-bit set-supported profile, and getCost and getIntrospectionData report from the
 * flag alone.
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
import com.oracle.truffle.js.runtime.array.dyn.HolesIntArray;
import com.oracle.truffle.js.runtime.objects.JSDynamicObject;

import java.lang.invoke.MethodHandles;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Write-element cache node for HolesIntArray with exactly one specialization. Its profile state is
 * packed into state_0_ and state_1_.
 */
@GeneratedBy(WriteElementNode.HolesIntArrayWriteElementCacheNode.class)
final class WriteElementNodeFactory$HolesIntArrayWriteElementCacheNodeGen extends WriteElementNode.HolesIntArrayWriteElementCacheNode implements Introspection.Provider {

    /**
     * All inlined profiles below store their state in bit ranges of state_0_ on this node, so one
     * static instance is shared by every node. The ranges must stay disjoint.
     */
    private static final InlineSupport.StateField STATE_0_HolesIntArrayWriteElementCacheNode_UPDATER = InlineSupport.StateField.create(MethodHandles.lookup(), "state_0_");

    /**
     * Bit 0 of state_0_ marks doHolesIntArray as active, so the three branch profiles sit at bits
     * 1, 2 and 3.
     */
    private static final InlinedBranchProfile INLINED_INT_VALUE_BRANCH_ = InlinedBranchProfile.inline(InlineSupport.InlineTarget.create(InlinedBranchProfile.class, WriteElementNodeFactory$HolesIntArrayWriteElementCacheNodeGen.STATE_0_HolesIntArrayWriteElementCacheNode_UPDATER.subUpdater(1, 1)));

    /**
     * Takes bit 2. A node whose only recorded state is this branch plus the flag has state_0_ =
     * 0b101 = 5, and the fast-path test 5 & 1 = 1 still holds.
     */
    private static final InlinedBranchProfile INLINED_DOUBLE_VALUE_BRANCH_ = InlinedBranchProfile.inline(InlineSupport.InlineTarget.create(InlinedBranchProfile.class, WriteElementNodeFactory$HolesIntArrayWriteElementCacheNodeGen.STATE_0_HolesIntArrayWriteElementCacheNode_UPDATER.subUpdater(2, 1)));

    /**
     * Takes bit 3, the last single-bit profile before the two-bit condition profiles begin at bit
     * 4.
     */
    private static final InlinedBranchProfile INLINED_OBJECT_VALUE_BRANCH_ = InlinedBranchProfile.inline(InlineSupport.InlineTarget.create(InlinedBranchProfile.class, WriteElementNodeFactory$HolesIntArrayWriteElementCacheNodeGen.STATE_0_HolesIntArrayWriteElementCacheNode_UPDATER.subUpdater(3, 1)));

    /**
     * Condition profiles use two bits each, covering bits 4 to 17. The prototype branch profile
     * uses bit 18, so 19 bits of state_0_ are taken.
     */
    private static final InlinedConditionProfile INLINED_IN_BOUNDS_FAST_IF_ = InlinedConditionProfile.inline(InlineSupport.InlineTarget.create(InlinedConditionProfile.class, WriteElementNodeFactory$HolesIntArrayWriteElementCacheNodeGen.STATE_0_HolesIntArrayWriteElementCacheNode_UPDATER.subUpdater(4, 2)));

    /**
     * Takes bits 6-7. Every start offset is the previous start plus that profile's width, so the
     * fields never overlap.
     */
    private static final InlinedConditionProfile INLINED_IN_BOUNDS_IF_ = InlinedConditionProfile.inline(InlineSupport.InlineTarget.create(InlinedConditionProfile.class, WriteElementNodeFactory$HolesIntArrayWriteElementCacheNodeGen.STATE_0_HolesIntArrayWriteElementCacheNode_UPDATER.subUpdater(6, 2)));

    private static final InlinedConditionProfile INLINED_CONTAINS_HOLES_IF_ = InlinedConditionProfile.inline(InlineSupport.InlineTarget.create(InlinedConditionProfile.class, WriteElementNodeFactory$HolesIntArrayWriteElementCacheNodeGen.STATE_0_HolesIntArrayWriteElementCacheNode_UPDATER.subUpdater(8, 2)));

    private static final InlinedConditionProfile INLINED_IN_BOUNDS_FAST_HOLE_IF_ = InlinedConditionProfile.inline(InlineSupport.InlineTarget.create(InlinedConditionProfile.class, WriteElementNodeFactory$HolesIntArrayWriteElementCacheNodeGen.STATE_0_HolesIntArrayWriteElementCacheNode_UPDATER.subUpdater(10, 2)));

    /**
     * Takes bits 12-13. Changing the width of any earlier profile would push this one and every
     * later profile up, ending at bit 18.
     */
    private static final InlinedConditionProfile INLINED_SUPPORTED_CONTAINS_HOLES_IF_ = InlinedConditionProfile.inline(InlineSupport.InlineTarget.create(InlinedConditionProfile.class, WriteElementNodeFactory$HolesIntArrayWriteElementCacheNodeGen.STATE_0_HolesIntArrayWriteElementCacheNode_UPDATER.subUpdater(12, 2)));

    private static final InlinedConditionProfile INLINED_SUPPORTED_NOT_CONTAINS_HOLES_IF_ = InlinedConditionProfile.inline(InlineSupport.InlineTarget.create(InlinedConditionProfile.class, WriteElementNodeFactory$HolesIntArrayWriteElementCacheNodeGen.STATE_0_HolesIntArrayWriteElementCacheNode_UPDATER.subUpdater(14, 2)));

    private static final InlinedConditionProfile INLINED_HAS_EXPLICIT_HOLES_IF_ = InlinedConditionProfile.inline(InlineSupport.InlineTarget.create(InlinedConditionProfile.class, WriteElementNodeFactory$HolesIntArrayWriteElementCacheNodeGen.STATE_0_HolesIntArrayWriteElementCacheNode_UPDATER.subUpdater(16, 2)));

    /**
     * Takes bit 18. With the flag and this branch alone recorded, state_0_ would be 1 + 2^18 =
     * 262145, and bit 0 still decides the fast path.
     */
    private static final InlinedBranchProfile INLINED_NEED_PROTOTYPE_BRANCH_ = InlinedBranchProfile.inline(InlineSupport.InlineTarget.create(InlinedBranchProfile.class, WriteElementNodeFactory$HolesIntArrayWriteElementCacheNodeGen.STATE_0_HolesIntArrayWriteElementCacheNode_UPDATER.subUpdater(18, 1)));

    /**
     * The set-supported profile needs 21 bits, which no longer fit beside bits 0 to 18. It
     * therefore occupies state_1_ starting at bit 0.
     */
    private static final InlineSupport.StateField STATE_1_HolesIntArrayWriteElementCacheNode_UPDATER = InlineSupport.StateField.create(MethodHandles.lookup(), "state_1_");

    /**
     * Covers bits 0-20 of state_1_, leaving bits 21-31 of that field unused.
     */
    private static final AbstractWritableArray.SetSupportedProfileAccess INLINED_SET_SUPPORTED_PROFILE_ = AbstractWritableArray.SetSupportedProfileAccess.inline(InlineSupport.InlineTarget.create(AbstractWritableArray.SetSupportedProfileAccess.class, WriteElementNodeFactory$HolesIntArrayWriteElementCacheNodeGen.STATE_1_HolesIntArrayWriteElementCacheNode_UPDATER.subUpdater(0, 21)));

    /**
     * This field is constant to compiled code. It changes only in executeAndSpecialize, after
     * invalidation.
     */
    @CompilationFinal @UnsafeAccessedField private int state_0_;

    /**
     * Contains only the set-supported profile's bits, and no code here touches it except through
     * its updater. Compiled code folds it as a constant, just like state_0_.
     */
    @CompilationFinal @UnsafeAccessedField private int state_1_;

    /**
     * Private, so nodes are only obtained through create().
     */
    private WriteElementNodeFactory$HolesIntArrayWriteElementCacheNodeGen() {
    }

    @Override
    protected boolean executeSetArray(JSDynamicObject arg0Value, ScriptArray arg1Value, long arg2Value, Object arg3Value, WriteElementNode arg4Value) {
        // The fast path applies only while the active bit is set and the array is a HolesIntArray.
        // Anything else drops to respecialization.
        if ((state_0_ & 0b1) != 0 /* is-active doHolesIntArray(JSDynamicObject, HolesIntArray, long, Object, WriteElementNode, InlinedBranchProfile, InlinedBranchProfile, InlinedBranchProfile, InlinedConditionProfile, InlinedConditionProfile, InlinedConditionProfile, InlinedConditionProfile, InlinedConditionProfile, InlinedConditionProfile, InlinedConditionProfile, InlinedBranchProfile, AbstractWritableArray.SetSupportedProfileAccess) */) {
            // A null array is not an instance either, so it also reaches executeAndSpecialize and
            // ends in the exception.
            if (arg1Value instanceof HolesIntArray) {
                HolesIntArray arg1Value_ = (HolesIntArray) arg1Value;
                // Profiles are passed positionally in the order doHolesIntArray declares them. Two
                // profiles of the same type placed in the wrong slots would still compile but
                // would record into each other's bits.
                return doHolesIntArray(arg0Value, arg1Value_, arg2Value, arg3Value, arg4Value, INLINED_INT_VALUE_BRANCH_, INLINED_DOUBLE_VALUE_BRANCH_, INLINED_OBJECT_VALUE_BRANCH_, INLINED_IN_BOUNDS_FAST_IF_, INLINED_IN_BOUNDS_IF_, INLINED_CONTAINS_HOLES_IF_, INLINED_IN_BOUNDS_FAST_HOLE_IF_, INLINED_SUPPORTED_CONTAINS_HOLES_IF_, INLINED_SUPPORTED_NOT_CONTAINS_HOLES_IF_, INLINED_HAS_EXPLICIT_HOLES_IF_, INLINED_NEED_PROTOTYPE_BRANCH_, INLINED_SET_SUPPORTED_PROFILE_);
            }
        }
        // Invalidation has to come first. Compiled code assumed the current CompilationFinal
        // state, and executeAndSpecialize may change it.
        CompilerDirectives.transferToInterpreterAndInvalidate();
        // A node already active still reaches this line for any array that is not a HolesIntArray.
        // Each such call invalidates compiled code before the exception is thrown.
        return executeAndSpecialize(arg0Value, arg1Value, arg2Value, arg3Value, arg4Value);
    }

    /**
     * Interpreter-only path. Example: a new node has state_0_ = 0, so its first write with a
     * HolesIntArray stores 1 here. Every later write with a HolesIntArray then passes the bit test
     * in executeSetArray.
     */
    private boolean executeAndSpecialize(JSDynamicObject arg0Value, ScriptArray arg1Value, long arg2Value, Object arg3Value, WriteElementNode arg4Value) {
        // The local copy is OR-ed rather than overwritten, so profile bits 1-18 recorded before
        // survive. Assigning 0b1 outright would clear them.
        int state0 = state_0_;
        // The class is tested again because this method is reached both when the bit is clear and
        // when the bit is set but the array has another type.
        if (arg1Value instanceof HolesIntArray) {
            HolesIntArray arg1Value_ = (HolesIntArray) arg1Value;
            // Setting the bit before the call makes later writes take the fast path. Repeating the
            // OR changes nothing.
            this.state_0_ = state0 | 0b1 /* add-active doHolesIntArray(JSDynamicObject, HolesIntArray, long, Object, WriteElementNode, InlinedBranchProfile, InlinedBranchProfile, InlinedBranchProfile, InlinedConditionProfile, InlinedConditionProfile, InlinedConditionProfile, InlinedConditionProfile, InlinedConditionProfile, InlinedConditionProfile, InlinedConditionProfile, InlinedBranchProfile, AbstractWritableArray.SetSupportedProfileAccess) */;
            // This is the same call as on the fast path, so a node's first write returns and
            // profiles exactly as its later writes do.
            return doHolesIntArray(arg0Value, arg1Value_, arg2Value, arg3Value, arg4Value, INLINED_INT_VALUE_BRANCH_, INLINED_DOUBLE_VALUE_BRANCH_, INLINED_OBJECT_VALUE_BRANCH_, INLINED_IN_BOUNDS_FAST_IF_, INLINED_IN_BOUNDS_IF_, INLINED_CONTAINS_HOLES_IF_, INLINED_IN_BOUNDS_FAST_HOLE_IF_, INLINED_SUPPORTED_CONTAINS_HOLES_IF_, INLINED_SUPPORTED_NOT_CONTAINS_HOLES_IF_, INLINED_HAS_EXPLICIT_HOLES_IF_, INLINED_NEED_PROTOTYPE_BRANCH_, INLINED_SET_SUPPORTED_PROFILE_);
        }
        // No array type other than HolesIntArray is supported, and there is no generic fallback.
        // The five null entries reflect that the node has no children.
        throw new UnsupportedSpecializationException(this, new Node[] { null, null, null, null, null}, arg0Value, arg1Value, arg2Value, arg3Value, arg4Value);
    }

    @Override
    public NodeCost getCost() {
        int state0 = state_0_;
        // Only bit 0 affects the cost: UNINITIALIZED before any HolesIntArray write, MONOMORPHIC
        // after it.
        if ((state0 & 0b1) == 0 /* is-not-active doHolesIntArray(JSDynamicObject, HolesIntArray, long, Object, WriteElementNode, InlinedBranchProfile, InlinedBranchProfile, InlinedBranchProfile, InlinedConditionProfile, InlinedConditionProfile, InlinedConditionProfile, InlinedConditionProfile, InlinedConditionProfile, InlinedConditionProfile, InlinedConditionProfile, InlinedBranchProfile, AbstractWritableArray.SetSupportedProfileAccess) */) {
            // Stays UNINITIALIZED for a node that has never run or has only thrown, because only a
            // HolesIntArray write sets the bit.
            return NodeCost.UNINITIALIZED;
        } else {
            return NodeCost.MONOMORPHIC;
        }
    }

    @Override
    public Introspection getIntrospectionData() {
        // values[0] is fixed at 0. values[1] holds the single specialization's name, its active
        // flag and its cached profiles.
        Object[] values = new Object[2];
        values[0] = 0;
        int state0 = state_0_;
        // Slots are name, flag and cached profile list, in that order.
        Object[] s0_ = new Object[3];
        s0_[0] = "doHolesIntArray";
        if ((state0 & 0b1) != 0 /* is-active doHolesIntArray(JSDynamicObject, HolesIntArray, long, Object, WriteElementNode, InlinedBranchProfile, InlinedBranchProfile, InlinedBranchProfile, InlinedConditionProfile, InlinedConditionProfile, InlinedConditionProfile, InlinedConditionProfile, InlinedConditionProfile, InlinedConditionProfile, InlinedConditionProfile, InlinedBranchProfile, AbstractWritableArray.SetSupportedProfileAccess) */) {
            // Only the flag is reported. The profile bits in state_0_ and all of state_1_ are not
            // decoded.
            s0_[1] = (byte) (0b1);
            List<Object> cached0_ = new ArrayList<>();
            // The profiles appear in the same order as the doHolesIntArray parameters.
            cached0_.add(Arrays.asList(INLINED_INT_VALUE_BRANCH_, INLINED_DOUBLE_VALUE_BRANCH_, INLINED_OBJECT_VALUE_BRANCH_, INLINED_IN_BOUNDS_FAST_IF_, INLINED_IN_BOUNDS_IF_, INLINED_CONTAINS_HOLES_IF_, INLINED_IN_BOUNDS_FAST_HOLE_IF_, INLINED_SUPPORTED_CONTAINS_HOLES_IF_, INLINED_SUPPORTED_NOT_CONTAINS_HOLES_IF_, INLINED_HAS_EXPLICIT_HOLES_IF_, INLINED_NEED_PROTOTYPE_BRANCH_, INLINED_SET_SUPPORTED_PROFILE_));
            s0_[2] = cached0_;
        }
        // An inactive specialization reports flag 0 instead of null and has no cached list.
        if (s0_[1] == null) s0_[1] = (byte) 0;
        values[1] = s0_;
        // Example: before any write this yields [0, ["doHolesIntArray", 0, null]]. Once active,
        // the third slot is a list holding one list of the twelve profiles.
        return Introspection.Provider.create(values);
    }

    /**
     * This always returns a fresh node and never null, matching NeverDefault.
     */
    @NeverDefault
    public static WriteElementNode.HolesIntArrayWriteElementCacheNode create() {
        // The new node has state_0_ and state_1_ both 0, so its first executeSetArray call always
        // goes through executeAndSpecialize.
        return new WriteElementNodeFactory$HolesIntArrayWriteElementCacheNodeGen();
    }

}

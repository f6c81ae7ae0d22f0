/*
 * Routes a write of one element into an integer-backed array to doIntArray, passing it the target
 * object, the array, a long index, the value and a WriteElementNode, along with a fixed set of
 * branch and condition profiles. Two int fields hold all mutable state: bit 0 of state_0_ records
 * that the path is active, and the other bits of state_0_ and state_1_ store the profiles' counts.
 * executeSetArray takes the fast path once that bit is set, and otherwise drops to
 * executeAndSpecialize, which sets the bit or rejects the array. getCost and getIntrospectionData
 * read that same bit.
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
import com.oracle.truffle.js.runtime.array.dyn.AbstractIntArray;
import com.oracle.truffle.js.runtime.array.dyn.AbstractWritableArray;
import com.oracle.truffle.js.runtime.objects.JSDynamicObject;

import java.lang.invoke.MethodHandles;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@GeneratedBy(WriteElementNode.IntArrayWriteElementCacheNode.class)
@SuppressWarnings("unqualified-field-access")
final class WriteElementNodeFactory$IntArrayWriteElementCacheNodeGen extends WriteElementNode.IntArrayWriteElementCacheNode implements Introspection.Provider {

    /**
     * Handles on the two int fields, found by name through a MethodHandles lookup. Each profile
     * below gets a subUpdater(offset, width) of one of them, so each profile reads and writes only
     * its own slice of bits.
     */
    private static final InlineSupport.StateField STATE_0_IntArrayWriteElementCacheNode_UPDATER = InlineSupport.StateField.create(MethodHandles.lookup(), "state_0_");
    private static final InlineSupport.StateField STATE_1_IntArrayWriteElementCacheNode_UPDATER = InlineSupport.StateField.create(MethodHandles.lookup(), "state_1_");
    /**
     * Bit layout of state_0_: bit 0 is the active flag, so the profiles start at bit 1. The three
     * value-branch profiles take 1 bit each (bits 1, 2, 3). Each condition profile takes 2 bits:
     * in-bounds-fast uses bits 4–5, in-bounds bits 6–7, non-zero bits 8–9, zero bits 10–11,
     * contiguous bits 12–13 and holes bits 14–15. The need-prototype branch takes bit 16.
     */
    private static final InlinedBranchProfile INLINED_INT_VALUE_BRANCH_ = InlinedBranchProfile.inline(
                    com.oracle.truffle.api.dsl.InlineSupport.InlineTarget.create(InlinedBranchProfile.class, STATE_0_IntArrayWriteElementCacheNode_UPDATER.subUpdater(1, 1)));
    private static final InlinedBranchProfile INLINED_DOUBLE_VALUE_BRANCH_ = InlinedBranchProfile.inline(
                    com.oracle.truffle.api.dsl.InlineSupport.InlineTarget.create(InlinedBranchProfile.class, STATE_0_IntArrayWriteElementCacheNode_UPDATER.subUpdater(2, 1)));
    private static final InlinedBranchProfile INLINED_OBJECT_VALUE_BRANCH_ = InlinedBranchProfile.inline(
                    com.oracle.truffle.api.dsl.InlineSupport.InlineTarget.create(InlinedBranchProfile.class, STATE_0_IntArrayWriteElementCacheNode_UPDATER.subUpdater(3, 1)));
    private static final InlinedConditionProfile INLINED_IN_BOUNDS_FAST_IF_ = InlinedConditionProfile.inline(
                    com.oracle.truffle.api.dsl.InlineSupport.InlineTarget.create(InlinedConditionProfile.class, STATE_0_IntArrayWriteElementCacheNode_UPDATER.subUpdater(4, 2)));
    private static final InlinedConditionProfile INLINED_IN_BOUNDS_IF_ = InlinedConditionProfile.inline(
                    com.oracle.truffle.api.dsl.InlineSupport.InlineTarget.create(InlinedConditionProfile.class, STATE_0_IntArrayWriteElementCacheNode_UPDATER.subUpdater(6, 2)));
    private static final InlinedConditionProfile INLINED_SUPPORTED_NON_ZERO_IF_ = InlinedConditionProfile.inline(
                    com.oracle.truffle.api.dsl.InlineSupport.InlineTarget.create(InlinedConditionProfile.class, STATE_0_IntArrayWriteElementCacheNode_UPDATER.subUpdater(8, 2)));
    private static final InlinedConditionProfile INLINED_SUPPORTED_ZERO_IF_ = InlinedConditionProfile.inline(
                    com.oracle.truffle.api.dsl.InlineSupport.InlineTarget.create(InlinedConditionProfile.class, STATE_0_IntArrayWriteElementCacheNode_UPDATER.subUpdater(10, 2)));
    private static final InlinedConditionProfile INLINED_SUPPORTED_CONTIGUOUS_IF_ = InlinedConditionProfile.inline(
                    com.oracle.truffle.api.dsl.InlineSupport.InlineTarget.create(InlinedConditionProfile.class, STATE_0_IntArrayWriteElementCacheNode_UPDATER.subUpdater(12, 2)));
    private static final InlinedConditionProfile INLINED_SUPPORTED_HOLES_IF_ = InlinedConditionProfile.inline(
                    com.oracle.truffle.api.dsl.InlineSupport.InlineTarget.create(InlinedConditionProfile.class, STATE_0_IntArrayWriteElementCacheNode_UPDATER.subUpdater(14, 2)));
    private static final InlinedBranchProfile INLINED_NEED_PROTOTYPE_BRANCH_ = InlinedBranchProfile.inline(
                    com.oracle.truffle.api.dsl.InlineSupport.InlineTarget.create(InlinedBranchProfile.class, STATE_0_IntArrayWriteElementCacheNode_UPDATER.subUpdater(16, 1)));
    /**
     * This profile needs 21 bits, so it takes bits 0 to 20 of state_1_ rather than crowding
     * state_0_. None of these slices overlap.
     */
    private static final AbstractWritableArray.SetSupportedProfileAccess INLINED_SET_SUPPORTED_PROFILE_ = AbstractWritableArray.SetSupportedProfileAccess.inline(
                    com.oracle.truffle.api.dsl.InlineSupport.InlineTarget.create(AbstractWritableArray.SetSupportedProfileAccess.class, STATE_1_IntArrayWriteElementCacheNode_UPDATER.subUpdater(0, 21)));

    /**
     * Compiled code treats these fields as constants. So any change to them must be made after
     * compiled code has been invalidated.
     */
    @CompilationFinal @UnsafeAccessedField private int state_0_;
    @CompilationFinal @UnsafeAccessedField private int state_1_;

    /**
     * The constructor is private, so instances are made only through create().
     */
    private WriteElementNodeFactory$IntArrayWriteElementCacheNodeGen() {
    }

    @Override
    protected boolean executeSetArray(JSDynamicObject arg0Value, ScriptArray arg1Value, long arg2Value, Object arg3Value, WriteElementNode arg4Value) {
        // The fast path needs both the active bit and an AbstractIntArray. Any other ScriptArray,
        // or a first call, falls through to the slow path.
        int state_0 = state_0_;
        if ((state_0 & 0b1) != 0 /* is-active doIntArray(JSDynamicObject, AbstractIntArray, long, Object, WriteElementNode, InlinedBranchProfile, InlinedBranchProfile, InlinedBranchProfile, InlinedConditionProfile, InlinedConditionProfile, InlinedConditionProfile, InlinedConditionProfile, InlinedConditionProfile, InlinedConditionProfile, InlinedBranchProfile, AbstractWritableArray.SetSupportedProfileAccess) */
                        && arg1Value instanceof AbstractIntArray) {
            AbstractIntArray arg1Value_ = (AbstractIntArray) arg1Value;
            return doIntArray(arg0Value, arg1Value_, arg2Value, arg3Value, arg4Value, INLINED_INT_VALUE_BRANCH_, INLINED_DOUBLE_VALUE_BRANCH_, INLINED_OBJECT_VALUE_BRANCH_, INLINED_IN_BOUNDS_FAST_IF_, INLINED_IN_BOUNDS_IF_, INLINED_SUPPORTED_NON_ZERO_IF_, INLINED_SUPPORTED_ZERO_IF_, INLINED_SUPPORTED_CONTIGUOUS_IF_, INLINED_SUPPORTED_HOLES_IF_, INLINED_NEED_PROTOTYPE_BRANCH_, INLINED_SET_SUPPORTED_PROFILE_);
        }
        // The node is about to write the @CompilationFinal state. Leaving compiled code first
        // makes sure no compiled copy goes on using the old constant.
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return executeAndSpecialize(arg0Value, arg1Value, arg2Value, arg3Value, arg4Value);
    }

    /**
     * This runs in the interpreter. It marks the path active and then does the write, or it throws
     * when the array is not an AbstractIntArray.
     */
    private boolean executeAndSpecialize(JSDynamicObject arg0Value, ScriptArray arg1Value, long arg2Value, Object arg3Value, WriteElementNode arg4Value) {
        int state_0 = state_0_;
        if (arg1Value instanceof AbstractIntArray) {
            // The bit is stored before doIntArray runs, so it stays set even if that call throws.
            // For example, state_0_ 0 becomes 1, and every later call with an AbstractIntArray
            // then takes the fast path.
            state_0 = state_0 | 0b1;
            this.state_0_ = state_0;
            return doIntArray(arg0Value, (AbstractIntArray) arg1Value, arg2Value, arg3Value, arg4Value, INLINED_INT_VALUE_BRANCH_, INLINED_DOUBLE_VALUE_BRANCH_, INLINED_OBJECT_VALUE_BRANCH_, INLINED_IN_BOUNDS_FAST_IF_, INLINED_IN_BOUNDS_IF_, INLINED_SUPPORTED_NON_ZERO_IF_, INLINED_SUPPORTED_ZERO_IF_, INLINED_SUPPORTED_CONTIGUOUS_IF_, INLINED_SUPPORTED_HOLES_IF_, INLINED_NEED_PROTOTYPE_BRANCH_, INLINED_SET_SUPPORTED_PROFILE_);
        }
        // No path handles other array kinds. The five nulls stand for the five arguments, none of
        // which comes from a child node. Because the active bit stays as it was, a non-int array
        // keeps returning here and throwing on each call.
        throw new UnsupportedSpecializationException(this, new Node[]{null, null, null, null, null}, arg0Value, arg1Value, arg2Value, arg3Value, arg4Value);
    }

    @Override
    public NodeCost getCost() {
        // UNINITIALIZED until the first accepted write sets bit 0, and MONOMORPHIC afterward.
        // There is only one path, so no other cost is possible.
        int state_0 = state_0_;
        if ((state_0 & 0b1) == 0 /* is-not-active doIntArray(JSDynamicObject, AbstractIntArray, long, Object, WriteElementNode, InlinedBranchProfile, InlinedBranchProfile, InlinedBranchProfile, InlinedConditionProfile, InlinedConditionProfile, InlinedConditionProfile, InlinedConditionProfile, InlinedConditionProfile, InlinedConditionProfile, InlinedBranchProfile, AbstractWritableArray.SetSupportedProfileAccess) */) {
            return NodeCost.UNINITIALIZED;
        } else {
            return NodeCost.MONOMORPHIC;
        }
    }

    @Override
    public Introspection getIntrospectionData() {
        // data[0] is 0, and data[1] describes the single path as {name, state, cached}. The state
        // is byte 1 when active and 0 when not. The cached entry is a list that holds one list of
        // the eleven profiles.
        Object[] data = new Object[2];
        data[0] = 0;
        int state_0 = state_0_;
        Object[] s0_ = new Object[3];
        s0_[0] = "doIntArray";
        if ((state_0 & 0b1) != 0 /* is-active doIntArray(JSDynamicObject, AbstractIntArray, long, Object, WriteElementNode, InlinedBranchProfile, InlinedBranchProfile, InlinedBranchProfile, InlinedConditionProfile, InlinedConditionProfile, InlinedConditionProfile, InlinedConditionProfile, InlinedConditionProfile, InlinedConditionProfile, InlinedBranchProfile, AbstractWritableArray.SetSupportedProfileAccess) */) {
            s0_[1] = (byte) 1;
            List<Object> s0_2_ = new ArrayList<>();
            s0_2_.add(Arrays.asList(INLINED_INT_VALUE_BRANCH_, INLINED_DOUBLE_VALUE_BRANCH_, INLINED_OBJECT_VALUE_BRANCH_, INLINED_IN_BOUNDS_FAST_IF_, INLINED_IN_BOUNDS_IF_, INLINED_SUPPORTED_NON_ZERO_IF_, INLINED_SUPPORTED_ZERO_IF_, INLINED_SUPPORTED_CONTIGUOUS_IF_, INLINED_SUPPORTED_HOLES_IF_, INLINED_NEED_PROTOTYPE_BRANCH_, INLINED_SET_SUPPORTED_PROFILE_));
            s0_[2] = s0_2_;
        }
        // s0_[1] is still null only when the path is inactive. In that case it is set to 0, and
        // s0_[2] stays null because there are no cached values to report.
        if (s0_[1] == null) {
            s0_[1] = (byte) 0;
        }
        data[1] = s0_;
        return Introspection.Provider.create(data);
    }

    @NeverDefault
    public static WriteElementNode.IntArrayWriteElementCacheNode create() {
        return new WriteElementNodeFactory$IntArrayWriteElementCacheNodeGen();
    }

}

/*
 * Routes element writes on object-backed arrays to doObjectArray and specializes on first use. Bit
 * 0 of state_0_ marks the single specialization as active. executeSetArray takes the fast path
 * only when that bit is set and the array is an AbstractObjectArray. Any other case drops to the
 * interpreter, and executeAndSpecialize then sets the bit and performs the same write. The inlined
 * profiles share the remaining bits of state_0_ and the low bits of state_1_. getCost and
 * getIntrospectionData read bit 0 to report whether the node has been used yet.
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
import com.oracle.truffle.js.runtime.array.dyn.AbstractObjectArray;
import com.oracle.truffle.js.runtime.array.dyn.AbstractWritableArray;
import com.oracle.truffle.js.runtime.objects.JSDynamicObject;

import java.lang.invoke.MethodHandles;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Specialized node for writing an element into an {@link AbstractObjectArray}; the inlined
 * profiles live in the bit fields {@code state_0_} and {@code state_1_}.
 */
@GeneratedBy(WriteElementNode.ObjectArrayWriteElementCacheNode.class)
final class WriteElementNodeFactory$ObjectArrayWriteElementCacheNodeGen extends WriteElementNode.ObjectArrayWriteElementCacheNode implements Introspection.Provider {

    /**
     * These updaters let the static inlined profiles read and write bit ranges inside this
     * instance's state fields. state_0_ holds the activation bit plus the small profiles. state_1_
     * holds only the set-supported profile.
     */
    private static final InlineSupport.StateField STATE_0_ObjectArrayWriteElementCacheNode_UPDATER = InlineSupport.StateField.create(MethodHandles.lookup(), "state_0_");
    private static final InlineSupport.StateField STATE_1_ObjectArrayWriteElementCacheNode_UPDATER = InlineSupport.StateField.create(MethodHandles.lookup(), "state_1_");

    /**
     * Bit 0 is the doObjectArray activation flag, and bits 1 through 11 belong to the profiles
     * below. Because the field is CompilationFinal, compiled code treats it as a constant, so any
     * change must come after invalidation.
     */
    @CompilationFinal @UnsafeAccessedField private int state_0_;
    @CompilationFinal @UnsafeAccessedField private int state_1_;

    /**
     * Each profile owns its own slice, given as subUpdater(offset, width): (1, 2) is bits 1-2, (3,
     * 2) is bits 3-4, and so on up to (11, 1) for the branch profile. The slices must not overlap,
     * or one profile would overwrite another's state.
     */
    private static final InlinedConditionProfile INLINED_IN_BOUNDS_FAST_IF_ = InlinedConditionProfile.inline(InlineSupport.InlineTarget.create(InlinedConditionProfile.class, STATE_0_ObjectArrayWriteElementCacheNode_UPDATER.subUpdater(1, 2)));
    private static final InlinedConditionProfile INLINED_IN_BOUNDS_IF_ = InlinedConditionProfile.inline(InlineSupport.InlineTarget.create(InlinedConditionProfile.class, STATE_0_ObjectArrayWriteElementCacheNode_UPDATER.subUpdater(3, 2)));
    private static final InlinedConditionProfile INLINED_SUPPORTED_IF_ = InlinedConditionProfile.inline(InlineSupport.InlineTarget.create(InlinedConditionProfile.class, STATE_0_ObjectArrayWriteElementCacheNode_UPDATER.subUpdater(5, 2)));
    private static final InlinedConditionProfile INLINED_SUPPORTED_CONTIGUOUS_IF_ = InlinedConditionProfile.inline(InlineSupport.InlineTarget.create(InlinedConditionProfile.class, STATE_0_ObjectArrayWriteElementCacheNode_UPDATER.subUpdater(7, 2)));
    private static final InlinedConditionProfile INLINED_SUPPORTED_HOLES_IF_ = InlinedConditionProfile.inline(InlineSupport.InlineTarget.create(InlinedConditionProfile.class, STATE_0_ObjectArrayWriteElementCacheNode_UPDATER.subUpdater(9, 2)));
    private static final InlinedBranchProfile INLINED_NEED_PROTOTYPE_BRANCH_ = InlinedBranchProfile.inline(InlineSupport.InlineTarget.create(InlinedBranchProfile.class, STATE_0_ObjectArrayWriteElementCacheNode_UPDATER.subUpdater(11, 1)));
    /**
     * This profile needs 21 bits. Bits 0-11 of state_0_ are taken, and 12 + 21 = 33 exceeds the 32
     * bits of an int, so it starts at bit 0 of state_1_ instead.
     */
    private static final AbstractWritableArray.SetSupportedProfileAccess INLINED_SET_SUPPORTED_PROFILE_ = AbstractWritableArray.SetSupportedProfileAccess.inline(InlineSupport.InlineTarget.create(AbstractWritableArray.SetSupportedProfileAccess.class, STATE_1_ObjectArrayWriteElementCacheNode_UPDATER.subUpdater(0, 21)));

    private WriteElementNodeFactory$ObjectArrayWriteElementCacheNodeGen() {
    }

    @Override
    protected boolean executeSetArray(JSDynamicObject target, ScriptArray arrayType0, long index, Object value, WriteElementNode node) {
        // The fast path is taken only once doObjectArray is active and the runtime array type is
        // still an object array. Any other array type falls through to respecialization.
        if ((state_0_ & 0b1) != 0) /* is-active ObjectArrayWriteElementCacheNode.doObjectArray(JSDynamicObject, AbstractObjectArray, long, Object, WriteElementNode, InlinedConditionProfile, InlinedConditionProfile, InlinedConditionProfile, InlinedConditionProfile, InlinedConditionProfile, InlinedBranchProfile, SetSupportedProfileAccess) */ {
            if (arrayType0 instanceof AbstractObjectArray) {
                AbstractObjectArray arrayType0_ = (AbstractObjectArray) arrayType0;
                return doObjectArray(target, arrayType0_, index, value, node, INLINED_IN_BOUNDS_FAST_IF_, INLINED_IN_BOUNDS_IF_, INLINED_SUPPORTED_IF_, INLINED_SUPPORTED_CONTIGUOUS_IF_, INLINED_SUPPORTED_HOLES_IF_, INLINED_NEED_PROTOTYPE_BRANCH_, INLINED_SET_SUPPORTED_PROFILE_);
            }
        }
        // Invalidation must come before the state changes, because compiled code assumed the state
        // fields were constant.
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return executeAndSpecialize(target, arrayType0, index, value, node);
    }

    /**
     * An AbstractObjectArray activates the only specialization before the write, so later calls
     * take the fast path. No other array type is accepted.
     */
    private boolean executeAndSpecialize(JSDynamicObject target, ScriptArray arrayType0, long index, Object value, WriteElementNode node) {
        int state_0 = state_0_;
        if (arrayType0 instanceof AbstractObjectArray) {
            AbstractObjectArray arrayType0_ = (AbstractObjectArray) arrayType0;
            this.state_0_ = state_0 | 0b1 /* add-active ObjectArrayWriteElementCacheNode.doObjectArray(JSDynamicObject, AbstractObjectArray, long, Object, WriteElementNode, InlinedConditionProfile, InlinedConditionProfile, InlinedConditionProfile, InlinedConditionProfile, InlinedConditionProfile, InlinedBranchProfile, SetSupportedProfileAccess) */;
            return doObjectArray(target, arrayType0_, index, value, node, INLINED_IN_BOUNDS_FAST_IF_, INLINED_IN_BOUNDS_IF_, INLINED_SUPPORTED_IF_, INLINED_SUPPORTED_CONTIGUOUS_IF_, INLINED_SUPPORTED_HOLES_IF_, INLINED_NEED_PROTOTYPE_BRANCH_, INLINED_SET_SUPPORTED_PROFILE_);
        }
        // The five nulls correspond to the five arguments, none of which comes from a child node.
        // The exception carries the values that matched no specialization.
        throw new UnsupportedSpecializationException(this, new Node[] {null, null, null, null, null}, target, arrayType0, index, value, node);
    }

    @Override
    public NodeCost getCost() {
        // Only two costs are possible because the node has a single specialization.
        if ((state_0_ & 0b1) == 0 /* is-not-active ObjectArrayWriteElementCacheNode.doObjectArray(JSDynamicObject, AbstractObjectArray, long, Object, WriteElementNode, InlinedConditionProfile, InlinedConditionProfile, InlinedConditionProfile, InlinedConditionProfile, InlinedConditionProfile, InlinedBranchProfile, SetSupportedProfileAccess) */) {
            return NodeCost.UNINITIALIZED;
        }
        return NodeCost.MONOMORPHIC;
    }

    @Override
    public Introspection getIntrospectionData() {
        int state_0 = state_0_;
        // Each introspection entry holds the specialization name, a state byte (1 if active, 0 if
        // not yet used) and a list of cached values, which here are the shared profiles.
        Object[] $doObjectArrayObjectArrayWriteElementCacheNoded = new Object[3];
        $doObjectArrayObjectArrayWriteElementCacheNoded[0] = "doObjectArray";
        if ((state_0 & 0b1) != 0 /* is-active doObjectArray(JSDynamicObject, AbstractObjectArray, long, Object, WriteElementNode, InlinedConditionProfile, InlinedConditionProfile, InlinedConditionProfile, InlinedConditionProfile, InlinedConditionProfile, InlinedBranchProfile, SetSupportedProfileAccess) */) {
            $doObjectArrayObjectArrayWriteElementCacheNoded[1] = (byte)1;
            ArrayList<Object> cached = new ArrayList<>();
            cached.add(Arrays.asList(INLINED_IN_BOUNDS_FAST_IF_, INLINED_IN_BOUNDS_IF_, INLINED_SUPPORTED_IF_, INLINED_SUPPORTED_CONTIGUOUS_IF_, INLINED_SUPPORTED_HOLES_IF_, INLINED_NEED_PROTOTYPE_BRANCH_, INLINED_SET_SUPPORTED_PROFILE_));
            $doObjectArrayObjectArrayWriteElementCacheNoded[2] = cached;
        }
        if ($doObjectArrayObjectArrayWriteElementCacheNoded[1] == null) {
            $doObjectArrayObjectArrayWriteElementCacheNoded[1] = (byte)0;
        }
        return Introspection.Provider.create(new Object[]{ 0, $doObjectArrayObjectArrayWriteElementCacheNoded });
    }

    /**
     * Each call returns a new uninitialized node with both state fields at zero, so the first
     * write always goes through executeAndSpecialize.
     */
    @NeverDefault
    public static WriteElementNode.ObjectArrayWriteElementCacheNode create() {
        return new WriteElementNodeFactory$ObjectArrayWriteElementCacheNodeGen();
    }

}

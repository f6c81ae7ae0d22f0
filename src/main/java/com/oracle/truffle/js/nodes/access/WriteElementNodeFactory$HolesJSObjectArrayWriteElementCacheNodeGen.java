/*
 * Handles element writes whose array storage is a HolesJSObjectArray by forwarding them to
 * doJSObjectArray, the only case this node supports. Bit 0 of state_0_ marks that case active. The
 * remaining bits of state_0_ and the low 21 bits of state_1_ hold the counters of the eleven
 * profiles passed on each call. A call made while bit 0 is clear goes through
 * executeAndSpecialize, which sets the bit and performs the write. Later calls with the same array
 * type take the fast path in executeSetArray, and a store with any other array type is rejected
 * with an exception.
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
import com.oracle.truffle.js.runtime.array.dyn.HolesJSObjectArray;
import com.oracle.truffle.js.runtime.objects.JSDynamicObject;

import java.lang.invoke.MethodHandles;
import java.util.ArrayList;
import java.util.Arrays;

@GeneratedBy(WriteElementNode.HolesJSObjectArrayWriteElementCacheNode.class)
final class WriteElementNodeFactory$HolesJSObjectArrayWriteElementCacheNodeGen extends WriteElementNode.HolesJSObjectArrayWriteElementCacheNode implements Introspection.Provider {

    /**
     * These updaters reach the named int fields of a node, so the profiles below keep their counts
     * in those fields and not in fields of their own. That lets one static set of profile objects
     * serve every node of this class, while each node keeps its own counters.
     */
    private static final InlineSupport.StateField STATE_0_HolesJSObjectArrayWriteElementCacheNode_UPDATER = InlineSupport.StateField.create(MethodHandles.lookup(), "state_0_");
    private static final InlineSupport.StateField STATE_1_HolesJSObjectArrayWriteElementCacheNode_UPDATER = InlineSupport.StateField.create(MethodHandles.lookup(), "state_1_");
    /**
     * Each profile is bound to a bit range of state_0_, given as (offset, width): branch profiles
     * take one bit and condition profiles take two. Bit 0 is left for the active flag, so the
     * ranges run from bit 1 up to bit 17; for example, the in-bounds-fast profile uses bits 3 and
     * 4.
     */
    private static final InlinedBranchProfile INLINED_JS_OBJECT_VALUE_BRANCH_ = InlinedBranchProfile.inline(InlineTarget.create(InlinedBranchProfile.class, STATE_0_HolesJSObjectArrayWriteElementCacheNode_UPDATER.subUpdater(1, 1)));
    private static final InlinedBranchProfile INLINED_OBJECT_VALUE_BRANCH_ = InlinedBranchProfile.inline(InlineTarget.create(InlinedBranchProfile.class, STATE_0_HolesJSObjectArrayWriteElementCacheNode_UPDATER.subUpdater(2, 1)));
    private static final InlinedConditionProfile INLINED_IN_BOUNDS_FAST_IF_ = InlinedConditionProfile.inline(InlineTarget.create(InlinedConditionProfile.class, STATE_0_HolesJSObjectArrayWriteElementCacheNode_UPDATER.subUpdater(3, 2)));
    private static final InlinedConditionProfile INLINED_IN_BOUNDS_IF_ = InlinedConditionProfile.inline(InlineTarget.create(InlinedConditionProfile.class, STATE_0_HolesJSObjectArrayWriteElementCacheNode_UPDATER.subUpdater(5, 2)));
    private static final InlinedConditionProfile INLINED_CONTAINS_HOLES_IF_ = InlinedConditionProfile.inline(InlineTarget.create(InlinedConditionProfile.class, STATE_0_HolesJSObjectArrayWriteElementCacheNode_UPDATER.subUpdater(7, 2)));
    private static final InlinedConditionProfile INLINED_IN_BOUNDS_FAST_HOLE_IF_ = InlinedConditionProfile.inline(InlineTarget.create(InlinedConditionProfile.class, STATE_0_HolesJSObjectArrayWriteElementCacheNode_UPDATER.subUpdater(9, 2)));
    private static final InlinedConditionProfile INLINED_SUPPORTED_CONTAINS_HOLES_IF_ = InlinedConditionProfile.inline(InlineTarget.create(InlinedConditionProfile.class, STATE_0_HolesJSObjectArrayWriteElementCacheNode_UPDATER.subUpdater(11, 2)));
    private static final InlinedConditionProfile INLINED_SUPPORTED_NOT_CONTAINS_HOLES_IF_ = InlinedConditionProfile.inline(InlineTarget.create(InlinedConditionProfile.class, STATE_0_HolesJSObjectArrayWriteElementCacheNode_UPDATER.subUpdater(13, 2)));
    private static final InlinedConditionProfile INLINED_HAS_EXPLICIT_HOLES_IF_ = InlinedConditionProfile.inline(InlineTarget.create(InlinedConditionProfile.class, STATE_0_HolesJSObjectArrayWriteElementCacheNode_UPDATER.subUpdater(15, 2)));
    private static final InlinedBranchProfile INLINED_NEED_PROTOTYPE_BRANCH_ = InlinedBranchProfile.inline(InlineTarget.create(InlinedBranchProfile.class, STATE_0_HolesJSObjectArrayWriteElementCacheNode_UPDATER.subUpdater(17, 1)));
    /**
     * The set-supported profile needs 21 bits, but only bits 18 to 31 (14 bits) remain in
     * state_0_, so it takes bits 0 to 20 of the second state field.
     */
    private static final AbstractWritableArray.SetSupportedProfileAccess INLINED_SET_SUPPORTED_PROFILE_ = AbstractWritableArray.SetSupportedProfileAccess.inline(InlineTarget.create(AbstractWritableArray.SetSupportedProfileAccess.class, STATE_1_HolesJSObjectArrayWriteElementCacheNode_UPDATER.subUpdater(0, 21)));

    /**
     * Compiled code treats these fields as constants, so compiled code must be invalidated before
     * either one changes. state_1_ holds only the set-supported profile.
     */
    @CompilerDirectives.CompilationFinal @InlineSupport.UnsafeAccessedField private int state_0_;
    @CompilerDirectives.CompilationFinal @InlineSupport.UnsafeAccessedField private int state_1_;

    private WriteElementNodeFactory$HolesJSObjectArrayWriteElementCacheNodeGen() {
    }

    /**
     * The write is forwarded directly only when the case is already active and the array is a
     * HolesJSObjectArray; the boolean that doJSObjectArray returns is passed back unchanged.
     */
    @Override
    protected boolean executeSetArray(JSDynamicObject object, ScriptArray array, long index, Object value, WriteElementNode node) {
        int state_0 = state_0_;
        if ((state_0 & 0b1) != 0 /* is-active doJSObjectArray(JSDynamicObject, HolesJSObjectArray, long, Object, WriteElementNode, InlinedBranchProfile, InlinedBranchProfile, InlinedConditionProfile, InlinedConditionProfile, InlinedConditionProfile, InlinedConditionProfile, InlinedConditionProfile, InlinedConditionProfile, InlinedConditionProfile, InlinedBranchProfile, SetSupportedProfileAccess) */ && array instanceof HolesJSObjectArray) {
            HolesJSObjectArray arrayCast = (HolesJSObjectArray) array;
            return doJSObjectArray(object, arrayCast, index, value, node, INLINED_JS_OBJECT_VALUE_BRANCH_, INLINED_OBJECT_VALUE_BRANCH_, INLINED_IN_BOUNDS_FAST_IF_, INLINED_IN_BOUNDS_IF_, INLINED_CONTAINS_HOLES_IF_, INLINED_IN_BOUNDS_FAST_HOLE_IF_, INLINED_SUPPORTED_CONTAINS_HOLES_IF_, INLINED_SUPPORTED_NOT_CONTAINS_HOLES_IF_, INLINED_HAS_EXPLICIT_HOLES_IF_, INLINED_NEED_PROTOTYPE_BRANCH_, INLINED_SET_SUPPORTED_PROFILE_);
        }
        // Reaching here means either the first call or an array of another type. Because state_0_
        // is compilation-final and may now change, compiled code that relied on the old state is
        // discarded before execution continues in the interpreter.
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return executeAndSpecialize(object, array, index, value, node);
    }

    /**
     * Sets the active bit before delegating, so the next call with a matching array takes the fast
     * path. For example, a zero state_0_ becomes 1, and getCost reports MONOMORPHIC from then on.
     */
    private boolean executeAndSpecialize(JSDynamicObject object, ScriptArray arrayArg, long index, Object value, WriteElementNode node) {
        int state_0 = state_0_;
        if (arrayArg instanceof HolesJSObjectArray) {
            HolesJSObjectArray array = (HolesJSObjectArray) arrayArg;
            this.state_0_ = state_0 | 0b1 /* add-active doJSObjectArray(JSDynamicObject, HolesJSObjectArray, long, Object, WriteElementNode, InlinedBranchProfile, InlinedBranchProfile, InlinedConditionProfile, InlinedConditionProfile, InlinedConditionProfile, InlinedConditionProfile, InlinedConditionProfile, InlinedConditionProfile, InlinedConditionProfile, InlinedBranchProfile, SetSupportedProfileAccess) */;
            return doJSObjectArray(object, array, index, value, node, INLINED_JS_OBJECT_VALUE_BRANCH_, INLINED_OBJECT_VALUE_BRANCH_, INLINED_IN_BOUNDS_FAST_IF_, INLINED_IN_BOUNDS_IF_, INLINED_CONTAINS_HOLES_IF_, INLINED_IN_BOUNDS_FAST_HOLE_IF_, INLINED_SUPPORTED_CONTAINS_HOLES_IF_, INLINED_SUPPORTED_NOT_CONTAINS_HOLES_IF_, INLINED_HAS_EXPLICIT_HOLES_IF_, INLINED_NEED_PROTOTYPE_BRANCH_, INLINED_SET_SUPPORTED_PROFILE_);
        }
        // Only one case exists, so any ScriptArray that is not a HolesJSObjectArray ends here,
        // even after activation. The five null entries match the five arguments, none of which
        // comes from a child node.
        throw new UnsupportedSpecializationException(this, new Node[] {null, null, null, null, null}, object, arrayArg, index, value, node);
    }

    /**
     * Reports UNINITIALIZED until executeAndSpecialize sets bit 0, and MONOMORPHIC afterwards,
     * since there is only one case to be in.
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
     * Describes the single case for tooling: its name, an active byte (1 when bit 0 is set,
     * otherwise 0) and, when active, a one-element list holding the eleven profile objects in the
     * order doJSObjectArray receives them. When the case is inactive, that list is null.
     */
    @Override
    public Introspection getIntrospectionData() {
        int state_0 = state_0_;
        Object[] doJSObjectArray_cached_data_ = null;
        if ((state_0 & 0b1) != 0 /* is-active doJSObjectArray(JSDynamicObject, HolesJSObjectArray, long, Object, WriteElementNode, InlinedBranchProfile, InlinedBranchProfile, InlinedConditionProfile, InlinedConditionProfile, InlinedConditionProfile, InlinedConditionProfile, InlinedConditionProfile, InlinedConditionProfile, InlinedConditionProfile, InlinedBranchProfile, SetSupportedProfileAccess) */) {
            doJSObjectArray_cached_data_ = new Object[] {INLINED_JS_OBJECT_VALUE_BRANCH_, INLINED_OBJECT_VALUE_BRANCH_, INLINED_IN_BOUNDS_FAST_IF_, INLINED_IN_BOUNDS_IF_, INLINED_CONTAINS_HOLES_IF_, INLINED_IN_BOUNDS_FAST_HOLE_IF_, INLINED_SUPPORTED_CONTAINS_HOLES_IF_, INLINED_SUPPORTED_NOT_CONTAINS_HOLES_IF_, INLINED_HAS_EXPLICIT_HOLES_IF_, INLINED_NEED_PROTOTYPE_BRANCH_, INLINED_SET_SUPPORTED_PROFILE_};
        }
        ArrayList<Object> doJSObjectArray_cached_data = null;
        if (doJSObjectArray_cached_data_ != null) {
            doJSObjectArray_cached_data = new ArrayList<>();
            doJSObjectArray_cached_data.add(Arrays.asList(doJSObjectArray_cached_data_));
        }
        return Introspection.Provider.create(new Object[] {
            0,
            new Object[] {"doJSObjectArray", (byte)(((doJSObjectArray_cached_data_ != null ? 1 : 0) << 0) /* active */ ), doJSObjectArray_cached_data}
        });
    }

    /**
     * Each call returns a new node with both state fields at zero, so it starts uninitialized and
     * specializes on its first write.
     */
    @NeverDefault
    public static WriteElementNode.HolesJSObjectArrayWriteElementCacheNode create() {
        return new WriteElementNodeFactory$HolesJSObjectArrayWriteElementCacheNodeGen();
    }

}

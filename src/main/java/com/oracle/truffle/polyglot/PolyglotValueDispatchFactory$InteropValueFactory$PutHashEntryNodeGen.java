/*
 * Stores a key and value into a hash on a polyglot receiver by calling doCached with an
 * InteropLibrary chosen for that receiver. executeImpl first walks a linked list of Cached0Data
 * entries, each holding a library that accepts certain receivers. If the uncached path is enabled
 * instead, it goes to cached1Boundary, which uses the uncached library. When no enabled path fits,
 * executeAndSpecialize either prepends a list entry, up to five, or drops the list and switches
 * the node to the uncached path for good. state_0_ records which path is on and also packs the
 * state of the inlined converters and profiles for the uncached path.
 */
package com.oracle.truffle.polyglot;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.InlineSupport;
import com.oracle.truffle.api.dsl.NeverDefault;
import com.oracle.truffle.api.interop.InteropLibrary;
import com.oracle.truffle.api.nodes.ExplodeLoop;
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.api.nodes.NodeCost;
import com.oracle.truffle.api.profiles.InlinedBranchProfile;

import java.lang.invoke.MethodHandles;
import java.util.Objects;

@GeneratedBy(PolyglotValueDispatch.InteropValue.PutHashEntryNode.class)
final class PolyglotValueDispatchFactory$InteropValueFactory$PutHashEntryNodeGen extends PolyglotValueDispatch.InteropValue.PutHashEntryNode {

    /**
     * Updater over each Cached0Data's own state int, so every list entry keeps separate converter
     * and profile bits: bits 0-2 for the key converter, 3-5 for the value converter, and 6, 7 and
     * 8 for the three profiles.
     */
    private static final InlineSupport.StateField CACHED0__PUT_HASH_ENTRY_NODE_CACHED0_STATE_0_UPDATER = InlineSupport.StateField.create(PolyglotValueDispatchFactory.InteropValueFactory.PutHashEntryNodeGen.Cached0Data.lookup_(), "cached0_state_0_");
    /**
     * In state_0_, bit 0 means the list path is on and bit 1 means the uncached path is on. Bits
     * 2-4 and 5-7 hold the uncached path's key and value converter state, and bits 8-10 hold its
     * three profiles, so the ranges must not overlap.
     */
    private static final InlineSupport.StateField STATE_0_PutHashEntryNode_UPDATER = InlineSupport.StateField.create(MethodHandles.lookup(), "state_0_");

    @CompilerDirectives.CompilationFinal @InlineSupport.UnsafeAccessedField private int state_0_;
    /**
     * Head of the cache list with the newest entry first; entries are adopted through insert, and
     * the list is cleared once the uncached path takes over.
     */
    @Node.Child @InlineSupport.UnsafeAccessedField private PolyglotValueDispatchFactory.InteropValueFactory.PutHashEntryNodeGen.Cached0Data cached0_cache;
    /**
     * Reference slots used by the inlined key and value converters of the uncached path, paired
     * with the bit ranges on state_0_.
     */
    @CompilerDirectives.CompilationFinal @InlineSupport.UnsafeAccessedField private Object cached1_toGuestKey__field1_;
    @CompilerDirectives.CompilationFinal @InlineSupport.UnsafeAccessedField private Object cached1_toGuestValue__field1_;

    /**
     * Key converter for list entries, using bits 0-2 of the entry's state and the entry's own
     * reference field, so each entry profiles independently.
     */
    private static final PolyglotLanguageContext.ToGuestValueNode INLINED_CACHED0_TO_GUEST_KEY_ = PolyglotLanguageContextFactory.ToGuestValueNodeGen.inline(InlineSupport.InlineTarget.create(PolyglotLanguageContext.ToGuestValueNode.class, PolyglotValueDispatchFactory.InteropValueFactory.PutHashEntryNodeGen.CACHED0__PUT_HASH_ENTRY_NODE_CACHED0_STATE_0_UPDATER.subUpdater(0, 3), InlineSupport.ReferenceField.create(PolyglotValueDispatchFactory.InteropValueFactory.PutHashEntryNodeGen.Cached0Data.lookup_(), "cached0_toGuestKey__field1_", Object.class)));
    private static final PolyglotLanguageContext.ToGuestValueNode INLINED_CACHED0_TO_GUEST_VALUE_ = PolyglotLanguageContextFactory.ToGuestValueNodeGen.inline(InlineSupport.InlineTarget.create(PolyglotLanguageContext.ToGuestValueNode.class, PolyglotValueDispatchFactory.InteropValueFactory.PutHashEntryNodeGen.CACHED0__PUT_HASH_ENTRY_NODE_CACHED0_STATE_0_UPDATER.subUpdater(3, 3), InlineSupport.ReferenceField.create(PolyglotValueDispatchFactory.InteropValueFactory.PutHashEntryNodeGen.Cached0Data.lookup_(), "cached0_toGuestValue__field1_", Object.class)));
    private static final InlinedBranchProfile INLINED_CACHED0_UNSUPPORTED_ = InlinedBranchProfile.inline(InlineSupport.InlineTarget.create(InlinedBranchProfile.class, PolyglotValueDispatchFactory.InteropValueFactory.PutHashEntryNodeGen.CACHED0__PUT_HASH_ENTRY_NODE_CACHED0_STATE_0_UPDATER.subUpdater(6, 1)));
    private static final InlinedBranchProfile INLINED_CACHED0_INVALID_KEY_ = InlinedBranchProfile.inline(InlineSupport.InlineTarget.create(InlinedBranchProfile.class, PolyglotValueDispatchFactory.InteropValueFactory.PutHashEntryNodeGen.CACHED0__PUT_HASH_ENTRY_NODE_CACHED0_STATE_0_UPDATER.subUpdater(7, 1)));
    private static final InlinedBranchProfile INLINED_CACHED0_INVALID_VALUE_ = InlinedBranchProfile.inline(InlineSupport.InlineTarget.create(InlinedBranchProfile.class, PolyglotValueDispatchFactory.InteropValueFactory.PutHashEntryNodeGen.CACHED0__PUT_HASH_ENTRY_NODE_CACHED0_STATE_0_UPDATER.subUpdater(8, 1)));
    /**
     * Starts at bit 2 because bits 0 and 1 of state_0_ are the path flags.
     */
    private static final PolyglotLanguageContext.ToGuestValueNode INLINED_CACHED1_TO_GUEST_KEY_ = PolyglotLanguageContextFactory.ToGuestValueNodeGen.inline(InlineSupport.InlineTarget.create(PolyglotLanguageContext.ToGuestValueNode.class, PolyglotValueDispatchFactory.InteropValueFactory.PutHashEntryNodeGen.STATE_0_PutHashEntryNode_UPDATER.subUpdater(2, 3), InlineSupport.ReferenceField.create(MethodHandles.lookup(), "cached1_toGuestKey__field1_", Object.class)));
    private static final PolyglotLanguageContext.ToGuestValueNode INLINED_CACHED1_TO_GUEST_VALUE_ = PolyglotLanguageContextFactory.ToGuestValueNodeGen.inline(InlineSupport.InlineTarget.create(PolyglotLanguageContext.ToGuestValueNode.class, PolyglotValueDispatchFactory.InteropValueFactory.PutHashEntryNodeGen.STATE_0_PutHashEntryNode_UPDATER.subUpdater(5, 3), InlineSupport.ReferenceField.create(MethodHandles.lookup(), "cached1_toGuestValue__field1_", Object.class)));
    private static final InlinedBranchProfile INLINED_CACHED1_UNSUPPORTED_ = InlinedBranchProfile.inline(InlineSupport.InlineTarget.create(InlinedBranchProfile.class, PolyglotValueDispatchFactory.InteropValueFactory.PutHashEntryNodeGen.STATE_0_PutHashEntryNode_UPDATER.subUpdater(8, 1)));
    private static final InlinedBranchProfile INLINED_CACHED1_INVALID_KEY_ = InlinedBranchProfile.inline(InlineSupport.InlineTarget.create(InlinedBranchProfile.class, PolyglotValueDispatchFactory.InteropValueFactory.PutHashEntryNodeGen.STATE_0_PutHashEntryNode_UPDATER.subUpdater(9, 1)));
    private static final InlinedBranchProfile INLINED_CACHED1_INVALID_VALUE_ = InlinedBranchProfile.inline(InlineSupport.InlineTarget.create(InlinedBranchProfile.class, PolyglotValueDispatchFactory.InteropValueFactory.PutHashEntryNodeGen.STATE_0_PutHashEntryNode_UPDATER.subUpdater(10, 1)));

    private PolyglotValueDispatchFactory$InteropValueFactory$PutHashEntryNodeGen(PolyglotValueDispatch.InteropValue arg0) {
        super(arg0);
    }

    @Override
    @ExplodeLoop
    protected Object executeImpl(PolyglotLanguageContext context, Object receiver, Object[] arguments) {
        // Read once so every check in this call sees the same snapshot of the flags.
        int state_0 = state_0_;
        // With neither path bit set, nothing is specialized yet and control goes straight to
        // specialization.
        if ((state_0 & 0b11) != 0) {
            if ((state_0 & 0b1) != 0) {
                PolyglotValueDispatchFactory.InteropValueFactory.PutHashEntryNodeGen.Cached0Data current = cached0_cache;
                while (current != null) {
                    // The first entry whose library accepts the receiver wins; the loop can be
                    // exploded because the list never grows past five entries.
                    if (current.hashes_.accepts(receiver)) {
                        return PolyglotValueDispatch.InteropValue.PutHashEntryNode.doCached(context, receiver, arguments, current, current.hashes_, INLINED_CACHED0_TO_GUEST_KEY_, INLINED_CACHED0_TO_GUEST_VALUE_, INLINED_CACHED0_UNSUPPORTED_, INLINED_CACHED0_INVALID_KEY_, INLINED_CACHED0_INVALID_VALUE_);
                    }
                    current = current.next_;
                }
            }
            if ((state_0 & 0b10) != 0) {
                // The uncached library call is kept out of compiled code by the TruffleBoundary on
                // cached1Boundary.
                return cached1Boundary(state_0, context, receiver, arguments);
            }
        }
        // Reached when no enabled path handled the receiver; compiled code is invalidated because
        // specialization is about to change state_0_ or the list.
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return executeAndSpecialize(context, receiver, arguments);
    }

    @CompilerDirectives.TruffleBoundary
    private Object cached1Boundary(int state_0, PolyglotLanguageContext context, Object receiver, Object[] arguments) {
        com.oracle.truffle.api.nodes.EncapsulatingNodeReference encapsulating_ = com.oracle.truffle.api.nodes.EncapsulatingNodeReference.getCurrent();
        // The uncached library is not adopted into the tree, so this node is set as the
        // encapsulating node for the call and the previous one is restored in finally.
        com.oracle.truffle.api.nodes.Node encapsulatingNode_ = encapsulating_.set(this);
        try {
            InteropLibrary hashes__ = PolyglotValueDispatchFactory.INTEROP_LIBRARY_.getUncached(receiver);
            // Passes this node as the inline target because the uncached path's converter and
            // profile state lives in this node's fields.
            return PolyglotValueDispatch.InteropValue.PutHashEntryNode.doCached(context, receiver, arguments, this, hashes__, INLINED_CACHED1_TO_GUEST_KEY_, INLINED_CACHED1_TO_GUEST_VALUE_, INLINED_CACHED1_UNSUPPORTED_, INLINED_CACHED1_INVALID_KEY_, INLINED_CACHED1_INVALID_VALUE_);
        } finally {
            encapsulating_.set(encapsulatingNode_);
        }
    }

    private Object executeAndSpecialize(PolyglotLanguageContext context, Object receiver, Object[] arguments) {
        int state_0 = state_0_;
        PolyglotValueDispatchFactory.InteropValueFactory.PutHashEntryNodeGen.Cached0Data s0_ = null;
        // The list is only searched or grown while the uncached path is off; once bit 1 is set,
        // the list is never rebuilt.
        if ((state_0 & 0b10) == 0) {
            // Keep up to 5 cached libraries; beyond that fall back to the uncached library.
            while (true) {
                int cached0_count_ = 0;
                // Volatile read of the head; it is paired with the compareAndSet below to retry if
                // another thread changed the list meanwhile.
                PolyglotValueDispatchFactory.InteropValueFactory.PutHashEntryNodeGen.Cached0Data cur0__ = CACHED0_CACHE_UPDATER.getVolatile(this);
                PolyglotValueDispatchFactory.InteropValueFactory.PutHashEntryNodeGen.Cached0Data oldHead0__ = cur0__;
                for (; cur0__ != null; cur0__ = cur0__.next_) {
                    if (cur0__.hashes_.accepts(receiver)) {
                        s0_ = cur0__;
                        break;
                    }
                    // Counts the entries that did not accept, so the limit check below sees the
                    // list length when the scan ends without a match.
                    cached0_count_++;
                }
                // No entry matched and the list is below its limit, so a new entry is prepended
                // with its next_ set to the old head.
                if (cur0__ == null && cached0_count_ < 5) {
                    cur0__ = this.insert(new PolyglotValueDispatchFactory.InteropValueFactory.PutHashEntryNodeGen.Cached0Data(oldHead0__));
                    s0_ = cur0__;
                    InteropLibrary hashes__shared0_ = cur0__.insert(PolyglotValueDispatchFactory.INTEROP_LIBRARY_.create(receiver));
                    Objects.requireNonNull(hashes__shared0_, "Specialization 'doCached(PolyglotLanguageContext, Object, Object[], Node, InteropLibrary, ToGuestValueNode, ToGuestValueNode, InlinedBranchProfile, InlinedBranchProfile, InlinedBranchProfile)' cache 'hashes' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                    cur0__.hashes_ = hashes__shared0_;
                    // If the head changed since it was read, the new entry is discarded and the
                    // scan restarts from the fresh head.
                    if (!CACHED0_CACHE_UPDATER.compareAndSet(this, oldHead0__, cur0__)) {
                        continue;
                    }
                    state_0 = state_0 | 0b1;
                    state_0_ = state_0;
                }
                // cur0__ is non-null when an entry matched or a new one was published, and null
                // when five entries all refused the receiver.
                if (cur0__ != null) {
                    return PolyglotValueDispatch.InteropValue.PutHashEntryNode.doCached(context, receiver, arguments, s0_, cur0__.hashes_, INLINED_CACHED0_TO_GUEST_KEY_, INLINED_CACHED0_TO_GUEST_VALUE_, INLINED_CACHED0_UNSUPPORTED_, INLINED_CACHED0_INVALID_KEY_, INLINED_CACHED0_INVALID_VALUE_);
                }
                break;
            }
        }
        Object cached1_toGuestKey__shared1 = null;
        Object cached1_toGuestValue__shared2 = null;
        {
            com.oracle.truffle.api.nodes.EncapsulatingNodeReference encapsulating_ = com.oracle.truffle.api.nodes.EncapsulatingNodeReference.getCurrent();
            com.oracle.truffle.api.nodes.Node encapsulatingNode_ = encapsulating_.set(this);
            try {
                PolyglotValueDispatchFactory.InteropValueFactory.PutHashEntryNodeGen node__shared3_ = this;
                InteropLibrary hashes__shared4_ = PolyglotValueDispatchFactory.INTEROP_LIBRARY_.getUncached(receiver);
                // Example: a sixth receiver that no cached library accepts leaves cur0__ null with
                // a count of 5. The node then drops the list, clears bit 0 and sets bit 1, so
                // every later call takes the uncached path.
                cached0_cache = null;
                state_0_ = (state_0 & 0xfffffffe) | 0b10;
                return PolyglotValueDispatch.InteropValue.PutHashEntryNode.doCached(context, receiver, arguments, node__shared3_, hashes__shared4_, INLINED_CACHED1_TO_GUEST_KEY_, INLINED_CACHED1_TO_GUEST_VALUE_, INLINED_CACHED1_UNSUPPORTED_, INLINED_CACHED1_INVALID_KEY_, INLINED_CACHED1_INVALID_VALUE_);
            } finally {
                encapsulating_.set(encapsulatingNode_);
            }
        }
    }

    @Override
    public NodeCost getCost() {
        int state_0 = state_0_;
        // No path bit set means the node has not run yet.
        if ((state_0 & 0b11) == 0) {
            return NodeCost.UNINITIALIZED;
        } else {
            // x & (x - 1) is zero only when at most one bit is set. For example, 0b10 gives 0b10 &
            // 0b01 = 0 (one path), while 0b11 gives 0b11 & 0b10 = 0b10 (both paths, so
            // polymorphic).
            if ((state_0 & 0b11 & (state_0 & 0b11) - 1) == 0) {
                PolyglotValueDispatchFactory.InteropValueFactory.PutHashEntryNodeGen.Cached0Data cached0_ = this.cached0_cache;
                // One path with at most one list entry counts as monomorphic; with only the
                // uncached path on, the list is null.
                if (cached0_ == null || cached0_.next_ == null) {
                    return NodeCost.MONOMORPHIC;
                }
            }
        }
        return NodeCost.POLYMORPHIC;
    }

    @NeverDefault
    public static PolyglotValueDispatch.InteropValue.PutHashEntryNode create(PolyglotValueDispatch.InteropValue arg0) {
        return new PolyglotValueDispatchFactory.InteropValueFactory.PutHashEntryNodeGen(arg0);
    }

    /**
     * Field handle that gives executeAndSpecialize volatile reads and compare-and-set on
     * cached0_cache.
     */
    static final InlineSupport.ReferenceField<PolyglotValueDispatchFactory.InteropValueFactory.PutHashEntryNodeGen.Cached0Data> CACHED0_CACHE_UPDATER = InlineSupport.ReferenceField.create(MethodHandles.lookup(), "cached0_cache", PolyglotValueDispatchFactory.InteropValueFactory.PutHashEntryNodeGen.Cached0Data.class);
}

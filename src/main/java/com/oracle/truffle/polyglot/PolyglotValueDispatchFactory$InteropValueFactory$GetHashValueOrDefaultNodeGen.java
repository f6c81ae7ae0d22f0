/*
 * Looks up a key in a hash-like guest value and returns the mapped value or a supplied default,
 * choosing how the receiver's interop library is found through the bits of state_0_. executeImpl
 * first walks a linked list of Cached0Data entries, each holding a library specialized for the
 * receivers it accepts. If that path is active it walks the list, and otherwise it runs the
 * uncached path in cached1Boundary. Any miss deoptimizes into executeAndSpecialize, which either
 * adds an entry (at most five) or drops the list and switches the node for good to the uncached
 * path. Both paths end in the parent class's doCached, with matching conversion helpers and branch
 * profiles.
 */
package com.oracle.truffle.polyglot;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.InlineSupport;
import com.oracle.truffle.api.dsl.NeverDefault;
import com.oracle.truffle.api.interop.InteropLibrary;
import com.oracle.truffle.api.nodes.EncapsulatingNodeReference;
import com.oracle.truffle.api.nodes.ExplodeLoop;
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.api.nodes.NodeCost;
import com.oracle.truffle.api.profiles.InlinedBranchProfile;

import java.lang.invoke.MethodHandles;
import java.util.Objects;

@GeneratedBy(PolyglotValueDispatch.InteropValue.GetHashValueOrDefaultNode.class)
final class PolyglotValueDispatchFactory$InteropValueFactory$GetHashValueOrDefaultNodeGen extends PolyglotValueDispatch.InteropValue.GetHashValueOrDefaultNode {

    /**
     * Points at each cache entry's own cached0_state_0_, so the inlined helpers of every entry
     * keep their profiling bits in that entry, not in this node.
     */
    private static final InlineSupport.StateField CACHED0__GET_HASH_VALUE_OR_DEFAULT_NODE_CACHED0_STATE_0_UPDATER = InlineSupport.StateField.create(PolyglotValueDispatchFactory.InteropValueFactory.GetHashValueOrDefaultNodeGen.Cached0Data.lookup_(), "cached0_state_0_");
    /**
     * Low two bits of state_0_ mark the active path (bit 0 cache list, bit 1 uncached); the higher
     * bits belong to the inlined helpers of the uncached path.
     */
    private static final InlineSupport.StateField STATE_0_GetHashValueOrDefaultNode_UPDATER = InlineSupport.StateField.create(MethodHandles.lookup(), "state_0_");
    /**
     * Gives volatile reads and compareAndSet on the list head, so two threads specializing at once
     * cannot lose each other's entries.
     */
    static final InlineSupport.ReferenceField<PolyglotValueDispatchFactory.InteropValueFactory.GetHashValueOrDefaultNodeGen.Cached0Data> CACHED0_CACHE_UPDATER = InlineSupport.ReferenceField.create(MethodHandles.lookup(), "cached0_cache", PolyglotValueDispatchFactory.InteropValueFactory.GetHashValueOrDefaultNodeGen.Cached0Data.class);
    /**
     * Helpers of a cache entry split the entry's state word: key conversion bits 0-2,
     * default-value conversion bits 3-5, host conversion bits 6-7, and the two branch profiles
     * bits 8 and 9.
     */
    private static final PolyglotLanguageContext.ToGuestValueNode INLINED_CACHED0_TO_GUEST_KEY_ = PolyglotLanguageContextFactory.ToGuestValueNodeGen.inline(InlineSupport.InlineTarget.create(PolyglotLanguageContext.ToGuestValueNode.class, CACHED0__GET_HASH_VALUE_OR_DEFAULT_NODE_CACHED0_STATE_0_UPDATER.subUpdater(0, 3), InlineSupport.ReferenceField.create(PolyglotValueDispatchFactory.InteropValueFactory.GetHashValueOrDefaultNodeGen.Cached0Data.lookup_(), "cached0_toGuestKey__field1_", Object.class)));
    private static final PolyglotLanguageContext.ToGuestValueNode INLINED_CACHED0_TO_GUEST_DEFAULT_VALUE_ = PolyglotLanguageContextFactory.ToGuestValueNodeGen.inline(InlineSupport.InlineTarget.create(PolyglotLanguageContext.ToGuestValueNode.class, CACHED0__GET_HASH_VALUE_OR_DEFAULT_NODE_CACHED0_STATE_0_UPDATER.subUpdater(3, 3), InlineSupport.ReferenceField.create(PolyglotValueDispatchFactory.InteropValueFactory.GetHashValueOrDefaultNodeGen.Cached0Data.lookup_(), "cached0_toGuestDefaultValue__field1_", Object.class)));
    private static final PolyglotLanguageContext.ToHostValueNode INLINED_CACHED0_TO_HOST_ = PolyglotLanguageContextFactory.ToHostValueNodeGen.inline(InlineSupport.InlineTarget.create(PolyglotLanguageContext.ToHostValueNode.class, CACHED0__GET_HASH_VALUE_OR_DEFAULT_NODE_CACHED0_STATE_0_UPDATER.subUpdater(6, 2), InlineSupport.ReferenceField.create(PolyglotValueDispatchFactory.InteropValueFactory.GetHashValueOrDefaultNodeGen.Cached0Data.lookup_(), "cached0_toHost__field1_", Object.class)));
    private static final InlinedBranchProfile INLINED_CACHED0_UNSUPPORTED_ = InlinedBranchProfile.inline(InlineSupport.InlineTarget.create(InlinedBranchProfile.class, CACHED0__GET_HASH_VALUE_OR_DEFAULT_NODE_CACHED0_STATE_0_UPDATER.subUpdater(8, 1)));
    private static final InlinedBranchProfile INLINED_CACHED0_INVALID_KEY_ = InlinedBranchProfile.inline(InlineSupport.InlineTarget.create(InlinedBranchProfile.class, CACHED0__GET_HASH_VALUE_OR_DEFAULT_NODE_CACHED0_STATE_0_UPDATER.subUpdater(9, 1)));
    /**
     * Uncached-path helpers use bits 2-11 of state_0_ in the same order, starting at 2 so they
     * never overwrite the two path flags.
     */
    private static final PolyglotLanguageContext.ToGuestValueNode INLINED_CACHED1_TO_GUEST_KEY_ = PolyglotLanguageContextFactory.ToGuestValueNodeGen.inline(InlineSupport.InlineTarget.create(PolyglotLanguageContext.ToGuestValueNode.class, STATE_0_GetHashValueOrDefaultNode_UPDATER.subUpdater(2, 3), InlineSupport.ReferenceField.create(MethodHandles.lookup(), "cached1_toGuestKey__field1_", Object.class)));
    private static final PolyglotLanguageContext.ToGuestValueNode INLINED_CACHED1_TO_GUEST_DEFAULT_VALUE_ = PolyglotLanguageContextFactory.ToGuestValueNodeGen.inline(InlineSupport.InlineTarget.create(PolyglotLanguageContext.ToGuestValueNode.class, STATE_0_GetHashValueOrDefaultNode_UPDATER.subUpdater(5, 3), InlineSupport.ReferenceField.create(MethodHandles.lookup(), "cached1_toGuestDefaultValue__field1_", Object.class)));
    private static final PolyglotLanguageContext.ToHostValueNode INLINED_CACHED1_TO_HOST_ = PolyglotLanguageContextFactory.ToHostValueNodeGen.inline(InlineSupport.InlineTarget.create(PolyglotLanguageContext.ToHostValueNode.class, STATE_0_GetHashValueOrDefaultNode_UPDATER.subUpdater(8, 2), InlineSupport.ReferenceField.create(MethodHandles.lookup(), "cached1_toHost__field1_", Object.class)));
    private static final InlinedBranchProfile INLINED_CACHED1_UNSUPPORTED_ = InlinedBranchProfile.inline(InlineSupport.InlineTarget.create(InlinedBranchProfile.class, STATE_0_GetHashValueOrDefaultNode_UPDATER.subUpdater(10, 1)));
    private static final InlinedBranchProfile INLINED_CACHED1_INVALID_KEY_ = InlinedBranchProfile.inline(InlineSupport.InlineTarget.create(InlinedBranchProfile.class, STATE_0_GetHashValueOrDefaultNode_UPDATER.subUpdater(11, 1)));

    /**
     * Compiled code treats this as a constant, so it is only changed after the
     * transferToInterpreterAndInvalidate call in executeImpl.
     */
    @CompilerDirectives.CompilationFinal
    @InlineSupport.UnsafeAccessedField
    private int state_0_;
    /**
     * Head of the cache list, newest entry first, because each new entry points at the head it
     * replaced; being a child adopts the entries into the tree.
     */
    @Node.Child
    @InlineSupport.UnsafeAccessedField
    private PolyglotValueDispatchFactory.InteropValueFactory.GetHashValueOrDefaultNodeGen.Cached0Data cached0_cache;
    /**
     * This and the next two fields are the reference slots of the uncached path's three conversion
     * helpers.
     */
    @CompilerDirectives.CompilationFinal
    @InlineSupport.UnsafeAccessedField
    private Object cached1_toGuestKey__field1_;
    @CompilerDirectives.CompilationFinal
    @InlineSupport.UnsafeAccessedField
    private Object cached1_toGuestDefaultValue__field1_;
    @CompilerDirectives.CompilationFinal
    @InlineSupport.UnsafeAccessedField
    private Object cached1_toHost__field1_;

    private PolyglotValueDispatchFactory$InteropValueFactory$GetHashValueOrDefaultNodeGen(PolyglotValueDispatch.InteropValue arg0Value_) {
        super(arg0Value_);
    }

    @Override
    @ExplodeLoop
    protected Object executeImpl(PolyglotLanguageContext receiverContext_, Object arg0Value, Object[] arg1Value) {
        // Read once so every test below sees the same snapshot of the flags.
        int state_0 = this.state_0_;
        if ((state_0 & 0b11) != 0 /* is-active doCached(PolyglotLanguageContext, Object, Object[], Node, InteropLibrary, ToGuestValueNode, ToGuestValueNode, ToHostValueNode, InlinedBranchProfile, InlinedBranchProfile) */) {
            if ((state_0 & 0b1) != 0 /* is-active doCached(PolyglotLanguageContext, Object, Object[], Node, InteropLibrary, ToGuestValueNode, ToGuestValueNode, ToHostValueNode, InlinedBranchProfile, InlinedBranchProfile) */) {
                PolyglotValueDispatchFactory.InteropValueFactory.GetHashValueOrDefaultNodeGen.Cached0Data s0_ = this.cached0_cache;
                // Unrolled by @ExplodeLoop; this works because the list never holds more than five
                // entries.
                while (s0_ != null) {
                    if ((s0_.hashes_.accepts(arg0Value))) {
                        return PolyglotValueDispatch.InteropValue.GetHashValueOrDefaultNode.doCached(receiverContext_, arg0Value, arg1Value, s0_, s0_.hashes_, INLINED_CACHED0_TO_GUEST_KEY_, INLINED_CACHED0_TO_GUEST_DEFAULT_VALUE_, INLINED_CACHED0_TO_HOST_, INLINED_CACHED0_UNSUPPORTED_, INLINED_CACHED0_INVALID_KEY_);
                    }
                    s0_ = s0_.next_;
                }
            }
            // Reached when no entry accepted the receiver or the list is off; once bit 1 is set
            // every receiver is handled here.
            if ((state_0 & 0b10) != 0 /* is-active doCached(PolyglotLanguageContext, Object, Object[], Node, InteropLibrary, ToGuestValueNode, ToGuestValueNode, ToHostValueNode, InlinedBranchProfile, InlinedBranchProfile) */) {
                return cached1Boundary(state_0, receiverContext_, arg0Value, arg1Value);
            }
        }
        // No active path fit the receiver, as on a fresh node, so compiled code is dropped before
        // the state changes.
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return executeAndSpecialize(receiverContext_, arg0Value, arg1Value);
    }

    @CompilerDirectives.TruffleBoundary
    private Object cached1Boundary(int state_0, PolyglotLanguageContext receiverContext_, Object arg0Value, Object[] arg1Value) {
        EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
        Node prev_ = encapsulating_.set(this);
        try {
            Node thisNode_ = this;
            return PolyglotValueDispatch.InteropValue.GetHashValueOrDefaultNode.doCached(receiverContext_, arg0Value, arg1Value, thisNode_, PolyglotValueDispatchFactory.INTEROP_LIBRARY_.getUncached(arg0Value), INLINED_CACHED1_TO_GUEST_KEY_, INLINED_CACHED1_TO_GUEST_DEFAULT_VALUE_, INLINED_CACHED1_TO_HOST_, INLINED_CACHED1_UNSUPPORTED_, INLINED_CACHED1_INVALID_KEY_);
        } finally {
            // Restores the earlier encapsulating node even when doCached throws.
            encapsulating_.set(prev_);
        }
    }

    private Object executeAndSpecialize(PolyglotLanguageContext receiverContext_, Object arg0Value, Object[] arg1Value) {
        int state_0 = this.state_0_;
        PolyglotValueDispatchFactory.InteropValueFactory.GetHashValueOrDefaultNodeGen.Cached0Data s0_ = null;
        // Once the uncached path is active the cache list is never rebuilt.
        if ((state_0 & 0b10) == 0 /* is-not-active cached1Boundary(int, PolyglotLanguageContext, Object, Object[]) */) {
            while (true) {
                int sharedCount_ = 0;
                // Volatile read so entries published by other threads are seen before deciding to
                // add one.
                PolyglotValueDispatchFactory.InteropValueFactory.GetHashValueOrDefaultNodeGen.Cached0Data s0_shared_ = CACHED0_CACHE_UPDATER.getVolatile(this);
                PolyglotValueDispatchFactory.InteropValueFactory.GetHashValueOrDefaultNodeGen.Cached0Data s0_init_ = s0_shared_;
                while (s0_shared_ != null) {
                    if ((s0_shared_.hashes_.accepts(arg0Value))) {
                        s0_ = s0_shared_;
                        break;
                    }
                    sharedCount_++;
                    s0_shared_ = s0_shared_.next_;
                }
                // Adds an entry only if none accepts the receiver and fewer than five exist; with
                // five entries scanned sharedCount_ is 5, so control falls to the uncached path.
                if (s0_shared_ == null && sharedCount_ < 5) {
                    // The new entry links to the head read above, which the compareAndSet below
                    // requires to still be current.
                    s0_shared_ = insert(new PolyglotValueDispatchFactory.InteropValueFactory.GetHashValueOrDefaultNodeGen.Cached0Data(s0_init_));
                    s0_ = s0_shared_;
                    // A library created for this receiver and adopted by the entry, which later
                    // tests it with accepts.
                    InteropLibrary hashes__ = s0_shared_.insert(PolyglotValueDispatchFactory.INTEROP_LIBRARY_.create(arg0Value));
                    Objects.requireNonNull(hashes__, "Specialization 'doCached(PolyglotLanguageContext, Object, Object[], Node, InteropLibrary, ToGuestValueNode, ToGuestValueNode, ToHostValueNode, InlinedBranchProfile, InlinedBranchProfile)' cache 'hashes' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                    s0_shared_.hashes_ = hashes__;
                    // another thread changed the cache list meanwhile; retry
                    if (!CACHED0_CACHE_UPDATER.compareAndSet(this, s0_init_, s0_shared_)) {
                        continue;
                    }
                    // Bit 0 is set only after the entry is published, so executeImpl never sees
                    // the flag without a list.
                    state_0 = state_0 | 0b1 /* add-active doCached(PolyglotLanguageContext, Object, Object[], Node, InteropLibrary, ToGuestValueNode, ToGuestValueNode, ToHostValueNode, InlinedBranchProfile, InlinedBranchProfile) */;
                    this.state_0_ = state_0;
                }
                // Non-null here means an accepting entry was found or has just been added.
                if (s0_shared_ != null) {
                    return PolyglotValueDispatch.InteropValue.GetHashValueOrDefaultNode.doCached(receiverContext_, arg0Value, arg1Value, s0_, s0_shared_.hashes_, INLINED_CACHED0_TO_GUEST_KEY_, INLINED_CACHED0_TO_GUEST_DEFAULT_VALUE_, INLINED_CACHED0_TO_HOST_, INLINED_CACHED0_UNSUPPORTED_, INLINED_CACHED0_INVALID_KEY_);
                }
                // The list is full, so the code below switches to the uncached path.
                break;
            }
        }
        EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
        Node prev_ = encapsulating_.set(this);
        try {
            Node thisNode_ = this;
            InteropLibrary uncachedHashes = PolyglotValueDispatchFactory.INTEROP_LIBRARY_.getUncached(arg0Value);
            // Dropping the list and clearing bit 0 turns state 0b01 into 0b10, so later calls skip
            // the list and use only cached1Boundary.
            this.cached0_cache = null;
            state_0 = (state_0 & 0xfffffffe /* remove-active doCached(PolyglotLanguageContext, Object, Object[], Node, InteropLibrary, ToGuestValueNode, ToGuestValueNode, ToHostValueNode, InlinedBranchProfile, InlinedBranchProfile) */) | 0b10 /* add-active cached1Boundary(int, PolyglotLanguageContext, Object, Object[]) */;
            this.state_0_ = state_0;
            return PolyglotValueDispatch.InteropValue.GetHashValueOrDefaultNode.doCached(receiverContext_, arg0Value, arg1Value, thisNode_, uncachedHashes, INLINED_CACHED1_TO_GUEST_KEY_, INLINED_CACHED1_TO_GUEST_DEFAULT_VALUE_, INLINED_CACHED1_TO_HOST_, INLINED_CACHED1_UNSUPPORTED_, INLINED_CACHED1_INVALID_KEY_);
        } finally {
            encapsulating_.set(prev_);
        }
    }

    @Override
    public NodeCost getCost() {
        // UNINITIALIZED when neither path is active, MONOMORPHIC when one path is active and the
        // list holds at most one entry, otherwise POLYMORPHIC.
        int state_0 = this.state_0_;
        if ((state_0 & 0b11) == 0 /* is-not-active doCached(PolyglotLanguageContext, Object, Object[], Node, InteropLibrary, ToGuestValueNode, ToGuestValueNode, ToHostValueNode, InlinedBranchProfile, InlinedBranchProfile) */) {
            return NodeCost.UNINITIALIZED;
        } else {
            // x & (x - 1) clears the lowest set bit, so with x already non-zero the result is zero
            // only when exactly one path flag is set; for example, state 0b10 with no list reports
            // MONOMORPHIC.
            if (((state_0 & 0b11) & ((state_0 & 0b11) - 1)) == 0 /* is-single-active doCached(PolyglotLanguageContext, Object, Object[], Node, InteropLibrary, ToGuestValueNode, ToGuestValueNode, ToHostValueNode, InlinedBranchProfile, InlinedBranchProfile) */) {
                PolyglotValueDispatchFactory.InteropValueFactory.GetHashValueOrDefaultNodeGen.Cached0Data s0_ = this.cached0_cache;
                if (s0_ == null || s0_.next_ == null) {
                    return NodeCost.MONOMORPHIC;
                }
            }
        }
        return NodeCost.POLYMORPHIC;
    }

    @NeverDefault
    public static PolyglotValueDispatch.InteropValue.GetHashValueOrDefaultNode create(PolyglotValueDispatch.InteropValue arg0Value) {
        return new PolyglotValueDispatchFactory.InteropValueFactory.GetHashValueOrDefaultNodeGen(arg0Value);
    }

}

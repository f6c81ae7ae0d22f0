/*
 * Obtains an iterator for a receiver by calling doCached with an InteropLibrary chosen by the
 * cache state. The fast path in executeImpl reads state_0_ and the cached0_cache list. A miss
 * invalidates compiled code and hands control to executeAndSpecialize, which reuses an entry,
 * prepends one or switches to the uncached cached1 mode. Per-entry to-host and profile state lives
 * in each entry and is reached through static inlined nodes, while cached1 keeps its state in this
 * node's fields. Unlike the next-element node, only a to-host node and an unsupported profile are
 * passed.
 */
package com.oracle.truffle.polyglot;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.CompilerDirectives.CompilationFinal;
import com.oracle.truffle.api.CompilerDirectives.TruffleBoundary;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.InlineSupport.InlineTarget;
import com.oracle.truffle.api.dsl.InlineSupport.ReferenceField;
import com.oracle.truffle.api.dsl.InlineSupport.StateField;
import com.oracle.truffle.api.dsl.InlineSupport.UnsafeAccessedField;
import com.oracle.truffle.api.dsl.NeverDefault;
import com.oracle.truffle.api.interop.InteropLibrary;
import com.oracle.truffle.api.nodes.EncapsulatingNodeReference;
import com.oracle.truffle.api.nodes.ExplodeLoop;
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.api.nodes.Node.Child;
import com.oracle.truffle.api.nodes.NodeCost;
import com.oracle.truffle.api.profiles.InlinedBranchProfile;
import com.oracle.truffle.polyglot.PolyglotValueDispatch.InteropValue;

import java.lang.invoke.MethodHandles;
import java.util.Objects;

/**
 * Obtains an iterator for the receiver. It caches up to five receiver-specific libraries, then
 * falls back for good to the uncached library.
 */
@GeneratedBy(InteropValue.GetIteratorNode.class)
@SuppressWarnings("unused")
final class PolyglotValueDispatchFactory$InteropValueFactory$GetIteratorNodeGen extends InteropValue.GetIteratorNode {

    /**
     * Per-entry state: bits 0-1 belong to the to-host node and bit 2 to the unsupported profile.
     * This node has no stop profile.
     */
    private static final StateField CACHED0_STATE_UPDATER = StateField.create(PolyglotValueDispatchFactory.InteropValueFactory.GetIteratorNodeGen.Cached0Data.lookup_(), "cached0_state_0_");
    /**
     * Shared by all entries; the entry given as doCached's node argument decides which
     * cached0_state_0_ bits and which cached0_toHost__field1_ it uses.
     */
    private static final PolyglotLanguageContext.ToHostValueNode INLINED_CACHED0_TO_HOST = PolyglotLanguageContextFactory.ToHostValueNodeGen.inline(InlineTarget.create(PolyglotLanguageContext.ToHostValueNode.class, CACHED0_STATE_UPDATER.subUpdater(0, 2), ReferenceField.create(PolyglotValueDispatchFactory.InteropValueFactory.GetIteratorNodeGen.Cached0Data.lookup_(), "cached0_toHost__field1_", Object.class)));
    /**
     * Bit 2 lies just above the two to-host bits, so the ranges do not overlap.
     */
    private static final InlinedBranchProfile INLINED_CACHED0_UNSUPPORTED = InlinedBranchProfile.inline(InlineTarget.create(InlinedBranchProfile.class, CACHED0_STATE_UPDATER.subUpdater(2, 1)));
    /**
     * Bit 0 means cached0 is active and bit 1 means cached1 is active. Bits 2-3 belong to the
     * cached1 to-host node and bit 4 to its unsupported profile.
     */
    private static final StateField STATE_UPDATER = StateField.create(MethodHandles.lookup(), "state_0_");
    /**
     * Tied to this node's own fields; both cached1 call sites pass this as the node.
     */
    private static final PolyglotLanguageContext.ToHostValueNode INLINED_CACHED1_TO_HOST = PolyglotLanguageContextFactory.ToHostValueNodeGen.inline(InlineTarget.create(PolyglotLanguageContext.ToHostValueNode.class, STATE_UPDATER.subUpdater(2, 2), ReferenceField.create(MethodHandles.lookup(), "cached1_toHost__field1_", Object.class)));
    private static final InlinedBranchProfile INLINED_CACHED1_UNSUPPORTED = InlinedBranchProfile.inline(InlineTarget.create(InlinedBranchProfile.class, STATE_UPDATER.subUpdater(4, 1)));
    /**
     * Used for the volatile read and compareAndSet that let several threads grow the list without
     * a lock.
     */
    static final ReferenceField<PolyglotValueDispatchFactory.InteropValueFactory.GetIteratorNodeGen.Cached0Data> CACHED0_CACHE_UPDATER = ReferenceField.create(MethodHandles.lookup(), "cached0_cache", PolyglotValueDispatchFactory.InteropValueFactory.GetIteratorNodeGen.Cached0Data.class);

    /**
     * Newest entry first; null before any entry exists and again once cached1 takes over.
     */
    @Child @UnsafeAccessedField private PolyglotValueDispatchFactory.InteropValueFactory.GetIteratorNodeGen.Cached0Data cached0_cache;
    /**
     * Compilation-final: compiled code treats these bits as constants, so every change goes
     * through invalidation first.
     */
    @CompilationFinal @UnsafeAccessedField private int state_0_;
    @CompilationFinal @UnsafeAccessedField private Object cached1_toHost__field1_;

    /**
     * A new node has no list and zero state, so its first execution specializes.
     */
    private PolyglotValueDispatchFactory$InteropValueFactory$GetIteratorNodeGen(PolyglotValueDispatch.InteropValue value) {
        super(value);
    }

    @ExplodeLoop
    @Override
    protected Object executeImpl(PolyglotLanguageContext language, Object receiver, Object[] arguments) {
        // One read serves all checks in this call.
        int state = state_0_;
        if ((state & 0b11) != 0 /* is-active cached0 || cached1 */) {
            if ((state & 0b1) != 0 /* is-active cached0 */) {
                PolyglotValueDispatchFactory.InteropValueFactory.GetIteratorNodeGen.Cached0Data s0_ = this.cached0_cache;
                // Unrolled in compiled code, with at most five iterations.
                while (s0_ != null) {
                    // Newest entries are asked first, and the first that accepts serves the call.
                    if ((s0_.iterators_.accepts(receiver))) {
                        // Passing the entry as the node routes the inlined nodes to that entry's
                        // state.
                        return doCached(language, receiver, arguments, s0_, s0_.iterators_, INLINED_CACHED0_TO_HOST, INLINED_CACHED0_UNSUPPORTED);
                    }
                    s0_ = s0_.next_;
                }
            }
            // Reached only when no entry accepted the receiver or cached0 is not active.
            if ((state & 0b10) != 0 /* is-active cached1 */) {
                // cached1 is added together with removing cached0, so this branch takes any
                // receiver once the limit has been reached.
                return cached1Boundary(state, language, receiver, arguments);
            }
        }
        // The receiver is not covered by the current state. Compiled code is invalidated before
        // the state is rewritten.
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return executeAndSpecialize(language, receiver, arguments);
    }

    /**
     * The uncached library runs outside compiled code. This node is the encapsulating node for the
     * duration of the call and is restored afterwards.
     */
    @TruffleBoundary
    private Object cached1Boundary(int state, PolyglotLanguageContext language, Object receiver, Object[] arguments) {
        EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
        Node encapsulatingNode_ = encapsulating_.set(this);
        try {
            // No library is kept in this mode; getUncached is called each time.
            return doCached(language, receiver, arguments, this, PolyglotValueDispatchFactory.INTEROP_LIBRARY_.getUncached(receiver), INLINED_CACHED1_TO_HOST, INLINED_CACHED1_UNSUPPORTED);
        } finally {
            encapsulating_.set(encapsulatingNode_);
        }
    }

    /**
     * Finds or creates a cache entry that accepts the receiver. A failed search with five entries
     * already present switches the node to cached1.
     */
    private Object executeAndSpecialize(PolyglotLanguageContext language, Object receiver, Object[] arguments) {
        // Read again here, since other threads may have specialized in the meantime.
        int state = state_0_;
        PolyglotValueDispatchFactory.InteropValueFactory.GetIteratorNodeGen.Cached0Data s0_shared = null;
        // Once cached1 is active, the list is ignored and the uncached path is taken directly.
        if ((state & 0b10) == 0 /* is-not-active cached1 */) {
            while (true) {
                // Starts over at zero whenever the search is retried.
                int count0_ = 0;
                // Read volatile to observe heads published concurrently through compareAndSet.
                PolyglotValueDispatchFactory.InteropValueFactory.GetIteratorNodeGen.Cached0Data s0_ = CACHED0_CACHE_UPDATER.getVolatile(this);
                // Serves both as the expected head for compareAndSet and as the next link of a new
                // entry.
                PolyglotValueDispatchFactory.InteropValueFactory.GetIteratorNodeGen.Cached0Data s0_original_ = s0_;
                while (s0_ != null) {
                    if (s0_.iterators_.accepts(receiver)) {
                        s0_shared = s0_;
                        break;
                    }
                    s0_ = s0_.next_;
                    // Counts only entries that rejected the receiver; a match breaks out before
                    // the increment.
                    count0_++;
                }
                if (s0_ == null) {
                    // For example, with four non-matching entries the count is 4 and a fifth entry
                    // is added; with five the count is 5 and the node moves to cached1.
                    if (count0_ < (5)) {
                        // Prepended: the new entry points at the head that was read.
                        s0_ = insert(new PolyglotValueDispatchFactory.InteropValueFactory.GetIteratorNodeGen.Cached0Data(s0_original_));
                        s0_shared = s0_;
                        // The library is specialized for this receiver and adopted by the entry,
                        // not by this node.
                        InteropLibrary iterators_ = s0_.insert((PolyglotValueDispatchFactory.INTEROP_LIBRARY_.create(receiver)));
                        Objects.requireNonNull(iterators_, "Specialization 'doCached(PolyglotLanguageContext, Object, Object[], Node, InteropLibrary, ToHostValueNode, InlinedBranchProfile)' cache 'iterators' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                        // A published entry therefore always has a non-null library.
                        s0_.iterators_ = iterators_;
                        // If the head moved meanwhile, the new entry is never published. The loop
                        // rereads the list, where another thread may already have added a matching
                        // entry.
                        if (!CACHED0_CACHE_UPDATER.compareAndSet(this, s0_original_, s0_)) {
                            // the cache list changed concurrently, search it again
                            continue;
                        }
                        // The bit is set only after a successful publication.
                        state |= 0b1 /* add-active cached0 */;
                        state_0_ = state;
                    }
                }
                // Null here only after a full list with no match, which falls through to cached1.
                if (s0_ != null) {
                    return doCached(language, receiver, arguments, s0_shared, s0_.iterators_, INLINED_CACHED0_TO_HOST, INLINED_CACHED0_UNSUPPORTED);
                }
                break;
            }
        }
        {
            // Set before getUncached, so the library call reports this node as its location.
            EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
            Node encapsulatingNode_ = encapsulating_.set(this);
            try {
                PolyglotValueDispatchFactory.InteropValueFactory.GetIteratorNodeGen node__ = this;
                int state_ = state;
                // The uncached library for the receiver, fetched while this node is the
                // encapsulating node.
                InteropLibrary iterators__ = PolyglotValueDispatchFactory.INTEROP_LIBRARY_.getUncached(receiver);
                // The cached entries are discarded. From here on, every receiver uses the uncached
                // library.
                this.cached0_cache = null;
                // Keeps the profile bits 2-4 while swapping bit 0 for bit 1.
                state = state_ = state_ & (0xfffffffe /* remove-cached0 */) | (0b10 /* add-cached1 */);
                // For example, a prior state of 0b10101 becomes 0b10110.
                state_0_ = state_;
                // This node serves as the node argument, as in cached1Boundary.
                return doCached(language, receiver, arguments, node__, iterators__, INLINED_CACHED1_TO_HOST, INLINED_CACHED1_UNSUPPORTED);
            } finally {
                // Restored even when doCached throws.
                encapsulating_.set(encapsulatingNode_);
            }
        }
    }

    @Override
    public NodeCost getCost() {
        // Derived only from the active bits and the list length.
        int state = state_0_;
        if ((state & 0b11) == 0 /* is-not-active cached0 || cached1 */) {
            // Zero active bits mean the node has not executed yet.
            return NodeCost.UNINITIALIZED;
        } else {
            // At most one bit of state & 0b11 is set exactly when this expression is zero. For
            // example, 0b01 & 0b00 = 0.
            if (((state & 0b11) & ((state & 0b11) - 1)) == 0 /* is-single-active cached0 || cached1 */) {
                // A list with one entry, or no list under cached1, counts as monomorphic.
                if (cached0_cache == null || cached0_cache.next_ == null) {
                    // For example, state 0b10 with no list, or 0b01 with one entry.
                    return NodeCost.MONOMORPHIC;
                }
            }
            // Reached with two or more entries under cached0 alone, for example state 0b01 with a
            // list of three.
            return NodeCost.POLYMORPHIC;
        }
    }

    /**
     * Allocates a new node in its default uninitialized state. The node will rewrite itself upon
     * execution of one of the execute methods.
     */
    @NeverDefault
    public static InteropValue.GetIteratorNode create(PolyglotValueDispatch.InteropValue value) {
        // Every call creates a separate node; nodes share nothing except the static inlined nodes
        // and updaters.
        return new PolyglotValueDispatchFactory.InteropValueFactory.GetIteratorNodeGen(value);
    }

}

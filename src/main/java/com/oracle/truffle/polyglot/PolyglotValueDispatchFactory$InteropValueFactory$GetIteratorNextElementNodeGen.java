/*
 * Runs the next-element operation on an iterator receiver through doCached, choosing the
 * InteropLibrary with a two-stage cache. executeImpl serves the fast path from state_0_ and the
 * cached0_cache list. On a miss it leaves compiled code, and executeAndSpecialize finds an entry,
 * adds one or gives up on the list. Each entry carries its own to-host and profile state, which
 * static inlined nodes reach through the entry passed as doCached's node argument. cached1 keeps
 * the same state in this node's own fields. The state only moves from cached0 to cached1, never
 * back.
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
 * Fetches the next iterator element. Up to five InteropLibrary entries, each for the receivers it
 * accepts, are kept in a linked list (cached0). After that, the node switches for good to the
 * uncached library behind a boundary (cached1).
 */
@GeneratedBy(InteropValue.GetIteratorNextElementNode.class)
@SuppressWarnings("unused")
final class PolyglotValueDispatchFactory$InteropValueFactory$GetIteratorNextElementNodeGen extends InteropValue.GetIteratorNextElementNode {

    /**
     * Per-entry state: bits 0-1 belong to the inlined to-host node, bit 2 to the unsupported
     * profile and bit 3 to the stop profile.
     */
    private static final StateField CACHED0_STATE_UPDATER = StateField.create(PolyglotValueDispatchFactory.InteropValueFactory.GetIteratorNextElementNodeGen.Cached0Data.lookup_(), "cached0_state_0_");
    /**
     * One shared instance serves every entry: it keeps its two state bits in the cached0_state_0_
     * of whichever entry is passed as the node, and its reference in that entry's
     * cached0_toHost__field1_.
     */
    private static final PolyglotLanguageContext.ToHostValueNode INLINED_CACHED0_TO_HOST = PolyglotLanguageContextFactory.ToHostValueNodeGen.inline(InlineTarget.create(PolyglotLanguageContext.ToHostValueNode.class, CACHED0_STATE_UPDATER.subUpdater(0, 2), ReferenceField.create(PolyglotValueDispatchFactory.InteropValueFactory.GetIteratorNextElementNodeGen.Cached0Data.lookup_(), "cached0_toHost__field1_", Object.class)));
    private static final InlinedBranchProfile INLINED_CACHED0_UNSUPPORTED = InlinedBranchProfile.inline(InlineTarget.create(InlinedBranchProfile.class, CACHED0_STATE_UPDATER.subUpdater(2, 1)));
    /**
     * Bit 3 sits next to the unsupported profile at bit 2, so the two profiles never share a bit.
     */
    private static final InlinedBranchProfile INLINED_CACHED0_STOP = InlinedBranchProfile.inline(InlineTarget.create(InlinedBranchProfile.class, CACHED0_STATE_UPDATER.subUpdater(3, 1)));
    /**
     * state_0_ layout: bit 0 means cached0 is active and bit 1 means cached1 is active. Bits 2-3
     * hold the cached1 to-host state, bit 4 its unsupported profile and bit 5 its stop profile.
     * The subUpdater ranges must not overlap.
     */
    private static final StateField STATE_UPDATER = StateField.create(MethodHandles.lookup(), "state_0_");
    /**
     * This is the same inlined node type as for cached0, but it is bound to this node's state_0_
     * and cached1_toHost__field1_, so doCached is given this as the node.
     */
    private static final PolyglotLanguageContext.ToHostValueNode INLINED_CACHED1_TO_HOST = PolyglotLanguageContextFactory.ToHostValueNodeGen.inline(InlineTarget.create(PolyglotLanguageContext.ToHostValueNode.class, STATE_UPDATER.subUpdater(2, 2), ReferenceField.create(MethodHandles.lookup(), "cached1_toHost__field1_", Object.class)));
    private static final InlinedBranchProfile INLINED_CACHED1_UNSUPPORTED = InlinedBranchProfile.inline(InlineTarget.create(InlinedBranchProfile.class, STATE_UPDATER.subUpdater(4, 1)));
    private static final InlinedBranchProfile INLINED_CACHED1_STOP = InlinedBranchProfile.inline(InlineTarget.create(InlinedBranchProfile.class, STATE_UPDATER.subUpdater(5, 1)));
    /**
     * Provides volatile reads and compareAndSet on cached0_cache, which let threads add entries
     * without a lock.
     */
    static final ReferenceField<PolyglotValueDispatchFactory.InteropValueFactory.GetIteratorNextElementNodeGen.Cached0Data> CACHED0_CACHE_UPDATER = ReferenceField.create(MethodHandles.lookup(), "cached0_cache", PolyglotValueDispatchFactory.InteropValueFactory.GetIteratorNextElementNodeGen.Cached0Data.class);

    /**
     * Head of the list, newest entry first; null before the first entry and again after the switch
     * to cached1.
     */
    @Child @UnsafeAccessedField private PolyglotValueDispatchFactory.InteropValueFactory.GetIteratorNextElementNodeGen.Cached0Data cached0_cache;
    /**
     * Compilation-final, so compiled code folds these bits; each change is preceded by an
     * invalidation in executeImpl.
     */
    @CompilationFinal @UnsafeAccessedField private int state_0_;
    @CompilationFinal @UnsafeAccessedField private Object cached1_toHost__field1_;

    /**
     * Starts with state_0_ at zero and no list, so the first call always specializes.
     */
    private PolyglotValueDispatchFactory$InteropValueFactory$GetIteratorNextElementNodeGen(PolyglotValueDispatch.InteropValue value) {
        super(value);
    }

    @ExplodeLoop
    @Override
    protected Object executeImpl(PolyglotLanguageContext language, Object receiver, Object[] arguments) {
        // Read once so every check in this call sees the same bits.
        int state = state_0_;
        // A state of zero means nothing has run yet, so execution falls through to specialization.
        if ((state & 0b11) != 0 /* is-active cached0 || cached1 */) {
            if ((state & 0b1) != 0 /* is-active cached0 */) {
                PolyglotValueDispatchFactory.InteropValueFactory.GetIteratorNextElementNodeGen.Cached0Data s0_ = this.cached0_cache;
                // This loop is unrolled in compiled code. It is bounded because the list never
                // grows past five entries.
                while (s0_ != null) {
                    // accepts decides whether this entry's library can serve the receiver; newer
                    // entries are tried first, and the first that accepts wins.
                    if ((s0_.iterators_.accepts(receiver))) {
                        // The matching entry is passed as the node, so the inlined to-host node
                        // and profiles use that entry's fields.
                        return doCached(language, receiver, arguments, s0_, s0_.iterators_, INLINED_CACHED0_TO_HOST, INLINED_CACHED0_UNSUPPORTED, INLINED_CACHED0_STOP);
                    }
                    s0_ = s0_.next_;
                }
            }
            if ((state & 0b10) != 0 /* is-active cached1 */) {
                // Adding cached1 clears cached0, so once the limit has been passed this path takes
                // every receiver.
                return cached1Boundary(state, language, receiver, arguments);
            }
        }
        // No cached entry accepted the receiver. Compiled code is invalidated before the state is
        // changed.
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return executeAndSpecialize(language, receiver, arguments);
    }

    /**
     * Keeps uncached library calls out of compiled code. This node is set as the encapsulating
     * node, so those calls report it as their location. The previous node is restored in the
     * finally block, even on exception.
     */
    @TruffleBoundary
    private Object cached1Boundary(int state, PolyglotLanguageContext language, Object receiver, Object[] arguments) {
        EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
        Node encapsulatingNode_ = encapsulating_.set(this);
        try {
            // getUncached is called on every call, so in this mode no library is kept for any
            // receiver.
            return doCached(language, receiver, arguments, this, PolyglotValueDispatchFactory.INTEROP_LIBRARY_.getUncached(receiver), INLINED_CACHED1_TO_HOST, INLINED_CACHED1_UNSUPPORTED, INLINED_CACHED1_STOP);
        } finally {
            encapsulating_.set(encapsulatingNode_);
        }
    }

    /**
     * Reuses an entry that accepts the receiver or adds one while fewer than five exist. Otherwise
     * it drops the list and activates cached1.
     */
    private Object executeAndSpecialize(PolyglotLanguageContext language, Object receiver, Object[] arguments) {
        // Read again in the interpreter, since the state may have changed after executeImpl read
        // it.
        int state = state_0_;
        PolyglotValueDispatchFactory.InteropValueFactory.GetIteratorNextElementNodeGen.Cached0Data s0_shared = null;
        if ((state & 0b10) == 0 /* is-not-active cached1 */) {
            while (true) {
                // Reset on every retry, because the list is read again from its head.
                int count0_ = 0;
                // This is a volatile read, so a list head published by another thread's
                // compareAndSet is seen together with its initialized fields.
                PolyglotValueDispatchFactory.InteropValueFactory.GetIteratorNextElementNodeGen.Cached0Data s0_ = CACHED0_CACHE_UPDATER.getVolatile(this);
                // Kept as the expected value for compareAndSet and as the new entry's next link.
                PolyglotValueDispatchFactory.InteropValueFactory.GetIteratorNextElementNodeGen.Cached0Data s0_original_ = s0_;
                while (s0_ != null) {
                    if (s0_.iterators_.accepts(receiver)) {
                        s0_shared = s0_;
                        break;
                    }
                    s0_ = s0_.next_;
                    // Counts entries that did not accept the receiver; with five such entries the
                    // count is 5 and no entry is added.
                    count0_++;
                }
                if (s0_ == null) {
                    // The limit of 5 counts entries, so at most five libraries are ever cached.
                    if (count0_ < (5)) {
                        // The new entry becomes the head and links to the old head.
                        s0_ = insert(new PolyglotValueDispatchFactory.InteropValueFactory.GetIteratorNextElementNodeGen.Cached0Data(s0_original_));
                        s0_shared = s0_;
                        // Created for this receiver and adopted as a child of the new entry before
                        // the entry is published.
                        InteropLibrary iterators_ = s0_.insert((PolyglotValueDispatchFactory.INTEROP_LIBRARY_.create(receiver)));
                        Objects.requireNonNull(iterators_, "Specialization 'doCached(PolyglotLanguageContext, Object, Object[], Node, InteropLibrary, ToHostValueNode, InlinedBranchProfile, InlinedBranchProfile)' cache 'iterators' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                        // Assigned after the null check, so a published entry always has a
                        // library.
                        s0_.iterators_ = iterators_;
                        // This fails if another thread changed the head after it was read. The
                        // unpublished entry is discarded and the search restarts, so the same
                        // receiver does not get a second entry.
                        if (!CACHED0_CACHE_UPDATER.compareAndSet(this, s0_original_, s0_)) {
                            // the cache list changed concurrently, search it again
                            continue;
                        }
                        // The active bit is set only after the entry has been published.
                        state |= 0b1 /* add-active cached0 */;
                        state_0_ = state;
                    }
                }
                // Non-null means a match was found or an entry was added; a full list with no
                // match leaves it null and leads to cached1.
                if (s0_ != null) {
                    return doCached(language, receiver, arguments, s0_shared, s0_.iterators_, INLINED_CACHED0_TO_HOST, INLINED_CACHED0_UNSUPPORTED, INLINED_CACHED0_STOP);
                }
                break;
            }
        }
        {
            EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
            Node encapsulatingNode_ = encapsulating_.set(this);
            try {
                PolyglotValueDispatchFactory.InteropValueFactory.GetIteratorNextElementNodeGen node__ = this;
                int state_ = state;
                // Fetched before the list is cleared; this is the library used for the current
                // receiver.
                InteropLibrary iterators__ = PolyglotValueDispatchFactory.INTEROP_LIBRARY_.getUncached(receiver);
                // Reached by a receiver that none of the five entries accepts, for example a sixth
                // receiver kind. The list is released and no entries are built again.
                this.cached0_cache = null;
                // Clears bit 0 and sets bit 1 in one write, keeping the profile bits 2-5.
                state = state_ = state_ & (0xfffffffe /* remove-cached0 */) | (0b10 /* add-cached1 */);
                // For example, a prior state of 0b100001 is stored as 0b100010.
                state_0_ = state_;
                // This node, not an entry, is the node argument, matching what cached1Boundary
                // passes on later calls.
                return doCached(language, receiver, arguments, node__, iterators__, INLINED_CACHED1_TO_HOST, INLINED_CACHED1_UNSUPPORTED, INLINED_CACHED1_STOP);
            } finally {
                // Restored even if doCached throws.
                encapsulating_.set(encapsulatingNode_);
            }
        }
    }

    @Override
    public NodeCost getCost() {
        // Cost is derived only from the active bits and the list length.
        int state = state_0_;
        if ((state & 0b11) == 0 /* is-not-active cached0 || cached1 */) {
            return NodeCost.UNINITIALIZED;
        } else {
            // x & (x - 1) is zero when at most one bit is set. For x = 0b11 it gives 0b10, so both
            // specializations are active.
            if (((state & 0b11) & ((state & 0b11) - 1)) == 0 /* is-single-active cached0 || cached1 */) {
                // Counts as monomorphic only with a single cached entry or with cached1 alone.
                if (cached0_cache == null || cached0_cache.next_ == null) {
                    return NodeCost.MONOMORPHIC;
                }
            }
            // For example, state 0b01 with two entries in the list is polymorphic, while state
            // 0b00 never reaches this line.
            return NodeCost.POLYMORPHIC;
        }
    }

    /**
     * Allocates a new node in its default uninitialized state. The node will rewrite itself upon
     * execution of one of the execute methods.
     */
    @NeverDefault
    public static InteropValue.GetIteratorNextElementNode create(PolyglotValueDispatch.InteropValue value) {
        // Each call returns a new, unshared node.
        return new PolyglotValueDispatchFactory.InteropValueFactory.GetIteratorNextElementNodeGen(value);
    }

}

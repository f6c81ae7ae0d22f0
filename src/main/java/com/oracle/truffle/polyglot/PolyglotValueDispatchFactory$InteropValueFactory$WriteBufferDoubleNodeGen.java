/*
 * Sends a buffer double write on a polyglot value to doCached, using either a per-receiver cached
 * InteropLibrary or the uncached library. executeImpl reads state_: bit 0 means the linked list in
 * cache_ has entries whose library accepts some receivers, bit 1 means calls go through the
 * uncached library behind a boundary, and with neither bit set it falls back to
 * executeAndSpecialize. executeAndSpecialize prepends a list entry for each unseen receiver, up to
 * five entries. Past that it drops the list and turns on uncached mode, after which it never tries
 * caching again. The branch profiles keep their bits either in state_ or in each list entry's own
 * state int.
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

@GeneratedBy(PolyglotValueDispatch.InteropValue.WriteBufferDoubleNode.class)
final class PolyglotValueDispatchFactory$InteropValueFactory$WriteBufferDoubleNodeGen extends PolyglotValueDispatch.InteropValue.WriteBufferDoubleNode {

    /**
     * Updater for the int inside each Cached0Data entry, so that every list entry keeps its own
     * copy of the cached-path profile bits.
     */
    private static final InlineSupport.StateField CACHED0_STATE_UPDATER = InlineSupport.StateField.create(PolyglotValueDispatchFactory.InteropValueFactory.WriteBufferDoubleNodeGen.Cached0Data.lookup_(), "cached0_state_0_");
    private static final InlineSupport.StateField STATE_UPDATER = InlineSupport.StateField.create(MethodHandles.lookup(), "state_");
    /**
     * Gives the volatile read and compare-and-set used to publish a new list head without a lock.
     */
    static final InlineSupport.ReferenceField<PolyglotValueDispatchFactory.InteropValueFactory.WriteBufferDoubleNodeGen.Cached0Data> CACHE_UPDATER = InlineSupport.ReferenceField.create(MethodHandles.lookup(), "cache_", PolyglotValueDispatchFactory.InteropValueFactory.WriteBufferDoubleNodeGen.Cached0Data.class);
    /**
     * Cached-path profiles use bits 0, 1 and 2 of an entry's state; they act on whichever entry
     * node is passed to doCached.
     */
    private static final InlinedBranchProfile INLINED_CACHED0_UNSUPPORTED_ = InlinedBranchProfile.inline(InlineSupport.InlineTarget.create(InlinedBranchProfile.class, CACHED0_STATE_UPDATER.subUpdater(0, 1)));
    private static final InlinedBranchProfile INLINED_CACHED0_INVALID_INDEX_ = InlinedBranchProfile.inline(InlineSupport.InlineTarget.create(InlinedBranchProfile.class, CACHED0_STATE_UPDATER.subUpdater(1, 1)));
    private static final InlinedBranchProfile INLINED_CACHED0_INVALID_VALUE_ = InlinedBranchProfile.inline(InlineSupport.InlineTarget.create(InlinedBranchProfile.class, CACHED0_STATE_UPDATER.subUpdater(2, 1)));
    /**
     * Uncached-path profiles use bits 2 to 4 of state_, just above the two specialization bits 0
     * and 1, so the two ranges must not overlap.
     */
    private static final InlinedBranchProfile INLINED_CACHED1_UNSUPPORTED_ = InlinedBranchProfile.inline(InlineSupport.InlineTarget.create(InlinedBranchProfile.class, STATE_UPDATER.subUpdater(2, 1)));
    private static final InlinedBranchProfile INLINED_CACHED1_INVALID_INDEX_ = InlinedBranchProfile.inline(InlineSupport.InlineTarget.create(InlinedBranchProfile.class, STATE_UPDATER.subUpdater(3, 1)));
    private static final InlinedBranchProfile INLINED_CACHED1_INVALID_VALUE_ = InlinedBranchProfile.inline(InlineSupport.InlineTarget.create(InlinedBranchProfile.class, STATE_UPDATER.subUpdater(4, 1)));

    /**
     * Bit 0 is the cached specialization and bit 1 the uncached one; the rest hold profile bits.
     * It is CompilationFinal, so compiled code folds it as a constant and any change must come
     * with invalidation.
     */
    @CompilerDirectives.CompilationFinal @InlineSupport.UnsafeAccessedField private int state_;
    /**
     * Head of the cache list, newest entry first; null before the first specialization and after
     * the switch to uncached mode.
     */
    @Node.Child @InlineSupport.UnsafeAccessedField private PolyglotValueDispatchFactory.InteropValueFactory.WriteBufferDoubleNodeGen.Cached0Data cache_;

    private PolyglotValueDispatchFactory$InteropValueFactory$WriteBufferDoubleNodeGen(PolyglotValueDispatch.InteropValue value) {
        super(value);
    }

    @ExplodeLoop
    @Override
    protected Object executeImpl(PolyglotLanguageContext context, Object receiver, Object[] args) {
        // Read once into a local so every check below sees the same snapshot.
        int state_ = this.state_;
        if ((state_ & 0b11) != 0 /* is-active */) {
            if ((state_ & 0b1) != 0 /* is-active cached */) {
                PolyglotValueDispatchFactory.InteropValueFactory.WriteBufferDoubleNodeGen.Cached0Data cached_cache = this.cache_;
                // ExplodeLoop unrolls this walk; it stays bounded because the list never holds
                // more than five entries.
                while (cached_cache != null) {
                    if ((cached_cache.buffers_.accepts(receiver))) {
                        // The matching entry is passed as the node argument, so the profiles
                        // update that entry's bits rather than this node's.
                        return doCached(context, receiver, args, cached_cache, cached_cache.buffers_, INLINED_CACHED0_UNSUPPORTED_, INLINED_CACHED0_INVALID_INDEX_, INLINED_CACHED0_INVALID_VALUE_);
                    }
                    cached_cache = cached_cache.next_;
                }
            }
            if ((state_ & 0b10) != 0 /* is-active uncached */) {
                // Reached when no entry accepted the receiver or the list is gone; uncached mode
                // handles any receiver.
                return cached1Boundary(state_, context, receiver, args);
            }
        }
        // Nothing active fits this receiver: leave compiled code and invalidate it, since
        // specializing will change state_.
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return executeAndSpecialize(context, receiver, args);
    }

    @CompilerDirectives.TruffleBoundary
    private Object cached1Boundary(int state_0, PolyglotLanguageContext context, Object receiver, Object[] args) {
        // Makes this node the current encapsulating node while the uncached library runs, then
        // restores the previous one in finally, even when doCached throws.
        EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
        Node prev_ = encapsulating_.set(this);
        try {
            // Here the node argument is this, so the uncached profiles write bits 2 to 4 of
            // state_.
            return doCached(context, receiver, args, this, PolyglotValueDispatchFactory.INTEROP_LIBRARY_.getUncached(receiver), INLINED_CACHED1_UNSUPPORTED_, INLINED_CACHED1_INVALID_INDEX_, INLINED_CACHED1_INVALID_VALUE_);
        } finally {
            encapsulating_.set(prev_);
        }
    }

    private Object executeAndSpecialize(PolyglotLanguageContext context, Object receiver, Object[] args) {
        int state_ = this.state_;
        // Once bit 1 is set, the cache list is skipped entirely and control goes straight to the
        // uncached path below.
        if ((state_ & 0b10) == 0 /* is-not-active uncached */) {
            while (true) {
                // The head read here is kept in head__ so that the later compare-and-set can
                // detect a concurrent change.
                PolyglotValueDispatchFactory.InteropValueFactory.WriteBufferDoubleNodeGen.Cached0Data cached__ = CACHE_UPDATER.getVolatile(this);
                PolyglotValueDispatchFactory.InteropValueFactory.WriteBufferDoubleNodeGen.Cached0Data head__ = cached__;
                int cachedInvocationCount__ = 0;
                while (cached__ != null) {
                    if ((cached__.buffers_.accepts(receiver))) {
                        break;
                    }
                    cachedInvocationCount__++;
                    cached__ = cached__.next_;
                }
                if (cached__ == null) {
                    // Counts 0 to 4 add a new entry, so at most five exist; a sixth distinct
                    // receiver leaves cached__ null and falls through to uncached mode.
                    if (cachedInvocationCount__ < 5) {
                        // The new entry links to the old head and is adopted by this node before
                        // the library is created and adopted by the entry.
                        PolyglotValueDispatchFactory.InteropValueFactory.WriteBufferDoubleNodeGen.Cached0Data newCached0 = this.insert(new PolyglotValueDispatchFactory.InteropValueFactory.WriteBufferDoubleNodeGen.Cached0Data(head__));
                        cached__ = newCached0;
                        InteropLibrary buffers__ = PolyglotValueDispatchFactory.INTEROP_LIBRARY_.create(receiver);
                        cached__.buffers_ = Objects.requireNonNull(newCached0.insert(buffers__), "Specialization 'doCached(PolyglotLanguageContext, Object, Object[], Node, InteropLibrary, InlinedBranchProfile, InlinedBranchProfile, InlinedBranchProfile)' cache 'buffers' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                        // Publishes only if cache_ still holds head__.
                        if (!CACHE_UPDATER.compareAndSet(this, head__, cached__)) {
                            // the cache list changed concurrently, scan it again
                            continue;
                        }
                        // The bit is set only after a successful publish, so bit 0 never claims an
                        // entry that is not in the list.
                        state_ = state_ | 0b1 /* add-active cached */;
                        this.state_ = state_;
                    }
                }
                // Here cached__ is either an existing entry that accepts the receiver or the one
                // just added; it is null only when the limit was hit.
                if (cached__ != null) {
                    return doCached(context, receiver, args, cached__, cached__.buffers_, INLINED_CACHED0_UNSUPPORTED_, INLINED_CACHED0_INVALID_INDEX_, INLINED_CACHED0_INVALID_VALUE_);
                }
                break;
            }
        }
        EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
        Node encapsulatingPrev_ = encapsulating_.set(this);
        try {
            PolyglotValueDispatchFactory.InteropValueFactory.WriteBufferDoubleNodeGen prev_ = null;
            prev_ = this;
            InteropLibrary buffers_1 = PolyglotValueDispatchFactory.INTEROP_LIBRARY_.getUncached(receiver);
            // Drops the list and, through mask 0xfffffffe, clears bit 0 while keeping the other
            // bits; for example state 0b01 becomes 0b10.
            this.cache_ = null;
            this.state_ = ((state_ & 0xfffffffe)) | 0b10 /* set-active uncached */;
            return doCached(context, receiver, args, prev_, buffers_1, INLINED_CACHED1_UNSUPPORTED_, INLINED_CACHED1_INVALID_INDEX_, INLINED_CACHED1_INVALID_VALUE_);
        } finally {
            encapsulating_.set(encapsulatingPrev_);
        }
    }

    @Override
    public NodeCost getCost() {
        int state_ = this.state_;
        // Neither specialization bit set means nothing has run yet.
        if ((state_ & 0b11) == 0 /* is-not-active */) {
            return NodeCost.UNINITIALIZED;
        }
        // x & (x - 1) is zero only when x has at most one bit set; for x = 0b01 this gives 0,
        // while x = 0b11 gives 0b10, so that case is polymorphic.
        if (((state_ & 0b11) & ((state_ & 0b11) - 1)) == 0 /* is-single-active */) {
            PolyglotValueDispatchFactory.InteropValueFactory.WriteBufferDoubleNodeGen.Cached0Data cache__ = this.cache_;
            // Uncached-only mode leaves cache_ null, and cached-only mode with one entry has no
            // next_; both count as monomorphic.
            if ((cache__ == null || cache__.next_ == null)) {
                return NodeCost.MONOMORPHIC;
            }
        }
        return NodeCost.POLYMORPHIC;
    }

    @NeverDefault
    public static PolyglotValueDispatch.InteropValue.WriteBufferDoubleNode create(PolyglotValueDispatch.InteropValue value) {
        // Every instance starts with state_ zero and an empty list, so its first call always goes
        // through executeAndSpecialize.
        return new PolyglotValueDispatchFactory.InteropValueFactory.WriteBufferDoubleNodeGen(value);
    }

}

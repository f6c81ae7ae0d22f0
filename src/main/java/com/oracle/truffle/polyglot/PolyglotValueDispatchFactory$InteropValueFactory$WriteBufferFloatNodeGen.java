/*
 * Sends a buffer float write on a polyglot value to doCached, with two branch profiles per path.
 * Bit 0 of state_ enables a list of up to five cache entries, each holding an InteropLibrary that
 * accepts some receivers. Bit 1 enables the uncached library, called behind a boundary.
 * executeImpl tries whichever of these is active. Otherwise it deoptimizes into
 * executeAndSpecialize, which first grows the list and then, once the list is full, replaces it
 * with uncached mode for good.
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

@GeneratedBy(PolyglotValueDispatch.InteropValue.WriteBufferFloatNode.class)
final class PolyglotValueDispatchFactory$InteropValueFactory$WriteBufferFloatNodeGen extends PolyglotValueDispatch.InteropValue.WriteBufferFloatNode {

    /**
     * Profiles bound to this updater write into the entry passed as node, so each cache entry
     * profiles its own branches.
     */
    private static final InlineSupport.StateField CACHED0_STATE_UPDATER = InlineSupport.StateField.create(PolyglotValueDispatchFactory.InteropValueFactory.WriteBufferFloatNodeGen.Cached0Data.lookup_(), "cached0_state_0_");
    private static final InlineSupport.StateField STATE_UPDATER = InlineSupport.StateField.create(MethodHandles.lookup(), "state_");
    /**
     * Reference updater that allows a lock-free prepend to the list headed by cache_.
     */
    static final InlineSupport.ReferenceField<PolyglotValueDispatchFactory.InteropValueFactory.WriteBufferFloatNodeGen.Cached0Data> CACHE_UPDATER = InlineSupport.ReferenceField.create(MethodHandles.lookup(), "cache_", PolyglotValueDispatchFactory.InteropValueFactory.WriteBufferFloatNodeGen.Cached0Data.class);
    /**
     * Cached-path profiles use bits 0 and 1 of the entry's own state int.
     */
    private static final InlinedBranchProfile INLINED_CACHED0_UNSUPPORTED_ = InlinedBranchProfile.inline(InlineSupport.InlineTarget.create(InlinedBranchProfile.class, CACHED0_STATE_UPDATER.subUpdater(0, 1)));
    private static final InlinedBranchProfile INLINED_CACHED0_INVALID_INDEX_ = InlinedBranchProfile.inline(InlineSupport.InlineTarget.create(InlinedBranchProfile.class, CACHED0_STATE_UPDATER.subUpdater(1, 1)));
    /**
     * Uncached-path profiles use bits 2 and 3 of state_, above the two specialization bits.
     */
    private static final InlinedBranchProfile INLINED_CACHED1_UNSUPPORTED_ = InlinedBranchProfile.inline(InlineSupport.InlineTarget.create(InlinedBranchProfile.class, STATE_UPDATER.subUpdater(2, 1)));
    private static final InlinedBranchProfile INLINED_CACHED1_INVALID_INDEX_ = InlinedBranchProfile.inline(InlineSupport.InlineTarget.create(InlinedBranchProfile.class, STATE_UPDATER.subUpdater(3, 1)));

    /**
     * Bits 0 and 1 pick the active specialization and bits 2 and 3 are uncached profiles. Compiled
     * code treats the field as constant, so writes to it happen only after invalidation.
     */
    @CompilerDirectives.CompilationFinal @InlineSupport.UnsafeAccessedField private int state_;
    /**
     * Newest-first list head; null before any specialization and after the switch to uncached
     * mode.
     */
    @Node.Child @InlineSupport.UnsafeAccessedField private PolyglotValueDispatchFactory.InteropValueFactory.WriteBufferFloatNodeGen.Cached0Data cache_;

    private PolyglotValueDispatchFactory$InteropValueFactory$WriteBufferFloatNodeGen(PolyglotValueDispatch.InteropValue value) {
        super(value);
    }

    @ExplodeLoop
    @Override
    protected Object executeImpl(PolyglotLanguageContext context, Object receiver, Object[] args) {
        // A single read of the field keeps every test below consistent.
        int state_ = this.state_;
        if ((state_ & 0b11) != 0 /* is-active */) {
            if ((state_ & 0b1) != 0 /* is-active cached */) {
                PolyglotValueDispatchFactory.InteropValueFactory.WriteBufferFloatNodeGen.Cached0Data cached_cache = this.cache_;
                // The loop is unrolled in compiled code and has at most five iterations.
                while (cached_cache != null) {
                    if ((cached_cache.buffers_.accepts(receiver))) {
                        // The first entry whose library accepts the receiver wins; its order in
                        // the list does not affect the result.
                        return doCached(context, receiver, args, cached_cache, cached_cache.buffers_, INLINED_CACHED0_UNSUPPORTED_, INLINED_CACHED0_INVALID_INDEX_);
                    }
                    cached_cache = cached_cache.next_;
                }
            }
            if ((state_ & 0b10) != 0 /* is-active uncached */) {
                // Uncached mode accepts every receiver, so it needs no guard.
                return cached1Boundary(state_, context, receiver, args);
            }
        }
        // No active path fits, so compiled code is discarded before state_ and cache_ are changed.
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return executeAndSpecialize(context, receiver, args);
    }

    @CompilerDirectives.TruffleBoundary
    private Object cached1Boundary(int state_0, PolyglotLanguageContext context, Object receiver, Object[] args) {
        // Sets this node as the encapsulating node for the uncached library's call and restores
        // the previous node afterward, including on exceptions.
        EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
        Node prev_ = encapsulating_.set(this);
        try {
            // Passing this as the node makes the profiles record into state_ bits 2 and 3.
            return doCached(context, receiver, args, this, PolyglotValueDispatchFactory.INTEROP_LIBRARY_.getUncached(receiver), INLINED_CACHED1_UNSUPPORTED_, INLINED_CACHED1_INVALID_INDEX_);
        } finally {
            encapsulating_.set(prev_);
        }
    }

    private Object executeAndSpecialize(PolyglotLanguageContext context, Object receiver, Object[] args) {
        int state_ = this.state_;
        // The cache list is only consulted while uncached mode is off.
        if ((state_ & 0b10) == 0 /* is-not-active uncached */) {
            while (true) {
                // The snapshot of the head is kept so a concurrent insert can be detected.
                PolyglotValueDispatchFactory.InteropValueFactory.WriteBufferFloatNodeGen.Cached0Data cached__ = CACHE_UPDATER.getVolatile(this);
                PolyglotValueDispatchFactory.InteropValueFactory.WriteBufferFloatNodeGen.Cached0Data head__ = cached__;
                int cachedInvocationCount__ = 0;
                // Stops at the first accepting entry, otherwise counts how many entries were
                // checked.
                while (cached__ != null) {
                    if ((cached__.buffers_.accepts(receiver))) {
                        break;
                    }
                    cachedInvocationCount__++;
                    cached__ = cached__.next_;
                }
                if (cached__ == null) {
                    // Example: with five entries none of which accepts the receiver, the count is
                    // 5, no entry is added, and the code falls through to uncached mode.
                    if (cachedInvocationCount__ < 5) {
                        PolyglotValueDispatchFactory.InteropValueFactory.WriteBufferFloatNodeGen.Cached0Data newCached0 = this.insert(new PolyglotValueDispatchFactory.InteropValueFactory.WriteBufferFloatNodeGen.Cached0Data(head__));
                        cached__ = newCached0;
                        // The library is created for this receiver, adopted under the new entry,
                        // and checked for null before the entry is published.
                        InteropLibrary buffers__ = PolyglotValueDispatchFactory.INTEROP_LIBRARY_.create(receiver);
                        cached__.buffers_ = Objects.requireNonNull(newCached0.insert(buffers__), "Specialization 'doCached(PolyglotLanguageContext, Object, Object[], Node, InteropLibrary, InlinedBranchProfile, InlinedBranchProfile)' cache 'buffers' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                        // Retries when another thread replaced the head since the scan, so no
                        // entry is lost from the list.
                        if (!CACHE_UPDATER.compareAndSet(this, head__, cached__)) {
                            // the cache list changed concurrently, scan it again
                            continue;
                        }
                        // Set only after the entry is in the list, so executeImpl never sees bit 0
                        // with an empty list.
                        state_ = state_ | 0b1 /* add-active cached */;
                        this.state_ = state_;
                    }
                }
                // Either an existing matching entry or the new one; null here means the limit was
                // reached.
                if (cached__ != null) {
                    return doCached(context, receiver, args, cached__, cached__.buffers_, INLINED_CACHED0_UNSUPPORTED_, INLINED_CACHED0_INVALID_INDEX_);
                }
                break;
            }
        }
        EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
        Node encapsulatingPrev_ = encapsulating_.set(this);
        try {
            PolyglotValueDispatchFactory.InteropValueFactory.WriteBufferFloatNodeGen prev_ = null;
            prev_ = this;
            InteropLibrary buffers_1 = PolyglotValueDispatchFactory.INTEROP_LIBRARY_.getUncached(receiver);
            // Clearing cache_ together with bit 0 (mask 0xfffffffe) turns 0b01 into 0b10 while
            // keeping the profile bits above.
            this.cache_ = null;
            this.state_ = ((state_ & 0xfffffffe)) | 0b10 /* set-active uncached */;
            return doCached(context, receiver, args, prev_, buffers_1, INLINED_CACHED1_UNSUPPORTED_, INLINED_CACHED1_INVALID_INDEX_);
        } finally {
            encapsulating_.set(encapsulatingPrev_);
        }
    }

    @Override
    public NodeCost getCost() {
        int state_ = this.state_;
        // Zero means the node has never run a specialization.
        if ((state_ & 0b11) == 0 /* is-not-active */) {
            return NodeCost.UNINITIALIZED;
        }
        // Checks that only one of bits 0 and 1 is set, using x & (x - 1) == 0 on a nonzero x.
        if (((state_ & 0b11) & ((state_ & 0b11) - 1)) == 0 /* is-single-active */) {
            PolyglotValueDispatchFactory.InteropValueFactory.WriteBufferFloatNodeGen.Cached0Data cache__ = this.cache_;
            // One cache entry, or no list at all in uncached mode, counts as monomorphic; two or
            // more entries make it polymorphic.
            if ((cache__ == null || cache__.next_ == null)) {
                return NodeCost.MONOMORPHIC;
            }
        }
        return NodeCost.POLYMORPHIC;
    }

    @NeverDefault
    public static PolyglotValueDispatch.InteropValue.WriteBufferFloatNode create(PolyglotValueDispatch.InteropValue value) {
        // A new node starts with no active bits, so its first execution goes through
        // executeAndSpecialize.
        return new PolyglotValueDispatchFactory.InteropValueFactory.WriteBufferFloatNodeGen(value);
    }

}

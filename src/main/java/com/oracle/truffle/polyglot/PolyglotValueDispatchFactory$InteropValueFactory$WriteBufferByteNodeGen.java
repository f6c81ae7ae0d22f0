/*
 * Writes a byte into an interop buffer value, using state_0_ to decide how the InteropLibrary is
 * obtained. executeImpl is the fast path: with bit 0 set it walks the cached0_cache list for a
 * library that accepts the receiver, and with bit 1 set it calls the uncached library behind a
 * boundary. Any other case drops to the interpreter and executeAndSpecialize, which either adds a
 * cached entry (up to 5) or switches permanently to the uncached library and clears the list. Both
 * routes end in doCached with three branch profiles. For cached calls these live in the entry's
 * int; for uncached calls they live in bits 2 to 4 of state_0_.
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

import java.lang.invoke.MethodHandles;
import java.util.Objects;

@GeneratedBy(PolyglotValueDispatch.InteropValue.WriteBufferByteNode.class)
final class PolyglotValueDispatchFactory$InteropValueFactory$WriteBufferByteNodeGen extends PolyglotValueDispatch.InteropValue.WriteBufferByteNode {

    /**
     * Updater for the per-entry int in Cached0Data, whose bits 0 to 2 back the cached-path
     * profiles.
     */
    private static final StateField CACHE_STATE_UPDATER = StateField.create(PolyglotValueDispatchFactory.InteropValueFactory.WriteBufferByteNodeGen.Cached0Data.lookup_(), "cached0_state_0_");
    private static final StateField STATE_UPDATER = StateField.create(MethodHandles.lookup(), "state_0_");
    static final ReferenceField<PolyglotValueDispatchFactory.InteropValueFactory.WriteBufferByteNodeGen.Cached0Data> CACHE_UPDATER = ReferenceField.create(MethodHandles.lookup(), "cached0_cache", PolyglotValueDispatchFactory.InteropValueFactory.WriteBufferByteNodeGen.Cached0Data.class);
    /**
     * Each profile owns one bit of its state int: the cached trio uses bits 0, 1 and 2 of an
     * entry, and the uncached trio uses bits 2, 3 and 4 of state_0_, above the two specialization
     * flags.
     */
    private static final InlinedBranchProfile INLINED_CACHE_UNSUPPORTED = InlinedBranchProfile.inline(InlineTarget.create(InlinedBranchProfile.class, CACHE_STATE_UPDATER.subUpdater(0, 1)));
    private static final InlinedBranchProfile INLINED_CACHE_INVALID_INDEX = InlinedBranchProfile.inline(InlineTarget.create(InlinedBranchProfile.class, CACHE_STATE_UPDATER.subUpdater(1, 1)));
    private static final InlinedBranchProfile INLINED_CACHE_INVALID_VALUE = InlinedBranchProfile.inline(InlineTarget.create(InlinedBranchProfile.class, CACHE_STATE_UPDATER.subUpdater(2, 1)));
    private static final InlinedBranchProfile INLINED_UNCACHED_UNSUPPORTED = InlinedBranchProfile.inline(InlineTarget.create(InlinedBranchProfile.class, STATE_UPDATER.subUpdater(2, 1)));
    private static final InlinedBranchProfile INLINED_UNCACHED_INVALID_INDEX = InlinedBranchProfile.inline(InlineTarget.create(InlinedBranchProfile.class, STATE_UPDATER.subUpdater(3, 1)));
    private static final InlinedBranchProfile INLINED_UNCACHED_INVALID_VALUE = InlinedBranchProfile.inline(InlineTarget.create(InlinedBranchProfile.class, STATE_UPDATER.subUpdater(4, 1)));
    /**
     * Bit 0 means cached libraries are active and bit 1 means the uncached library is active. Bits
     * 2 to 4 are the uncached profiles.
     */
    @CompilationFinal @UnsafeAccessedField private int state_0_;
    /**
     * Head of the cached entry list, newest first. It is written through CACHE_UPDATER so that a
     * concurrent change to the head can be detected.
     */
    @Child @UnsafeAccessedField private PolyglotValueDispatchFactory.InteropValueFactory.WriteBufferByteNodeGen.Cached0Data cached0_cache;

    private PolyglotValueDispatchFactory$InteropValueFactory$WriteBufferByteNodeGen(PolyglotValueDispatch.InteropValue value) {
        super(value);
    }

    /**
     * ExplodeLoop unrolls the walk over the cache list, which the specialization limit keeps at 5
     * entries or fewer.
     */
    @Override
    @ExplodeLoop
    protected Object executeImpl(PolyglotLanguageContext context, Object receiver, Object[] arguments) {
        int state = state_0_;
        // If both low bits are zero, nothing is specialized yet and control goes straight to
        // specialization.
        if ((state & 0b11) != 0 /* is-active doCached with cached library || doCached with uncached library */) {
            if ((state & 0b1) != 0 /* is-active doCached with cached library */) {
                PolyglotValueDispatchFactory.InteropValueFactory.WriteBufferByteNodeGen.Cached0Data cached0_ = this.cached0_cache;
                while (cached0_ != null) {
                    {
                        // The first accepting entry wins, and that entry is passed on as the node
                        // that holds the profiles.
                        if (cached0_.buffers_.accepts(receiver)) {
                            return doCached(context, receiver, arguments, cached0_, cached0_.buffers_, INLINED_CACHE_UNSUPPORTED, INLINED_CACHE_INVALID_INDEX, INLINED_CACHE_INVALID_VALUE);
                        }
                    }
                    cached0_ = cached0_.next_;
                }
            }
            if ((state & 0b10) != 0 /* is-active doCached with uncached library */) {
                return uncachedBoundary(state, context, receiver, arguments);
            }
        }
        // Reached when no active case fits, for example a sixth receiver kind arriving at a node
        // that has only cached entries. Compiled code is invalidated so it is rebuilt for the new
        // state.
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return executeAndSpecialize(context, receiver, arguments);
        
    }

    /**
     * The boundary keeps uncached library calls out of compiled code. This node serves as both the
     * location node and the holder of the profiles.
     */
    @TruffleBoundary
    private Object uncachedBoundary(int state, PolyglotLanguageContext context, Object receiver, Object[] arguments) {
        EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
        // Makes this node the current encapsulating node while the uncached library runs. The
        // previous node is restored in finally even if doCached throws.
        Node prev_ = encapsulating_.set(this);
        try {
            return doCached(context, receiver, arguments, this, PolyglotValueDispatchFactory.INTEROP_LIBRARY_.getUncached(receiver), INLINED_UNCACHED_UNSUPPORTED, INLINED_UNCACHED_INVALID_INDEX, INLINED_UNCACHED_INVALID_VALUE);
        } finally {
            encapsulating_.set(prev_);
        }
    }

    /**
     * Reuses a matching entry, adds one while fewer than 5 exist, or else switches to the uncached
     * library. For example, with 5 entries and none accepting, count0_ ends at 5, nothing is
     * inserted, and the uncached branch runs.
     */
    private Object executeAndSpecialize(PolyglotLanguageContext context, Object receiver, Object[] arguments) {
        int state = state_0_;
        PolyglotValueDispatchFactory.InteropValueFactory.WriteBufferByteNodeGen.Cached0Data cached_ = null;
        // Once the uncached library is active, cached entries are never searched or added again.
        if ((state & 0b10) == 0 /* is-not doCached with uncached library */) {
            while (true) {
                int count0_ = 0;
                // Volatile read, so a head published by another thread is seen. original_ keeps
                // this head for the later compare-and-set.
                PolyglotValueDispatchFactory.InteropValueFactory.WriteBufferByteNodeGen.Cached0Data cached0_ = CACHE_UPDATER.getVolatile(this);
                PolyglotValueDispatchFactory.InteropValueFactory.WriteBufferByteNodeGen.Cached0Data original_ = cached0_;
                while (cached0_ != null) {
                    if (cached0_.buffers_.accepts(receiver)) {
                        cached_ = cached0_;
                        break;
                    }
                    count0_++;
                    cached0_ = cached0_.next_;
                }
                // at most 5 cached libraries before falling back to the uncached one
                if (cached0_ == null && count0_ < (5)) {
                    // The new entry links to the head read above, which pushes it onto the front
                    // of the list.
                    cached0_ = this.insert(new PolyglotValueDispatchFactory.InteropValueFactory.WriteBufferByteNodeGen.Cached0Data(original_));
                    cached_ = cached0_;
                    // The library is created for this receiver and adopted as a child of the
                    // entry.
                    InteropLibrary buffers_cached = cached0_.insert((PolyglotValueDispatchFactory.INTEROP_LIBRARY_.create(receiver)));
                    Objects.requireNonNull(buffers_cached, "Specialization 'doCached(PolyglotLanguageContext, Object, Object[], Node, InteropLibrary, InlinedBranchProfile, InlinedBranchProfile, InlinedBranchProfile)' cache 'buffers' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                    cached0_.buffers_ = buffers_cached;
                    // A failed swap means another thread changed the head since it was read. The
                    // whole scan restarts, so that entry is not lost and this receiver can match
                    // it.
                    if (!CACHE_UPDATER.compareAndSet(this, original_, cached0_)) {
                        continue;
                    }
                    // Marks the cached variant active so that executeImpl will scan the list.
                    state |= 0b1 /* add-active doCached with cached library */;
                    state_0_ = state;
                }
                // Non-null means either a match or a fresh entry. Null means the limit was
                // reached, so the loop exits to the uncached path.
                if (cached0_ != null) {
                    return doCached(context, receiver, arguments, cached_, cached0_.buffers_, INLINED_CACHE_UNSUPPORTED, INLINED_CACHE_INVALID_INDEX, INLINED_CACHE_INVALID_VALUE);
                }
                break;
            }
        }
        EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
        Node prev_ = encapsulating_.set(this);
        try {
            InteropLibrary buffers_uncached = (PolyglotValueDispatchFactory.INTEROP_LIBRARY_.getUncached(receiver));
            // The entries are dropped because the fast path stops reading the list once bit 1 is
            // set.
            this.cached0_cache = null;
            // Clears bit 0 and sets bit 1, leaving the profile bits untouched.
            state_0_ = state & 0xfffffffe /* remove-active doCached with cached library */ | 0b10 /* add-active doCached with uncached library */;
            return doCached(context, receiver, arguments, this, buffers_uncached, INLINED_UNCACHED_UNSUPPORTED, INLINED_UNCACHED_INVALID_INDEX, INLINED_UNCACHED_INVALID_VALUE);
        } finally {
            encapsulating_.set(prev_);
        }
    }

    @Override
    public NodeCost getCost() {
        int state = state_0_;
        if ((state & 0b11) == 0) {
            return NodeCost.UNINITIALIZED;
        } else {
            // x & (x - 1) is zero only when a single bit is set, because zero was already handled
            // above. For example, 0b10 gives 0b10 & 0b01 = 0, while 0b11 gives 0b10.
            if (((state & 0b11) & ((state & 0b11) - 1)) == 0 /* is-single-active of the cached and uncached variants */) {
                PolyglotValueDispatchFactory.InteropValueFactory.WriteBufferByteNodeGen.Cached0Data cached0_ = this.cached0_cache;
                // Only the uncached variant or a single cached entry counts as monomorphic. Two or
                // more entries count as polymorphic.
                if (cached0_ == null || cached0_.next_ == null) {
                    return NodeCost.MONOMORPHIC;
                }
            }
            return NodeCost.POLYMORPHIC;
        }
    }

    /**
     * Builds a node for the given value. The result is never null.
     */
    @NeverDefault
    public static PolyglotValueDispatch.InteropValue.WriteBufferByteNode create(PolyglotValueDispatch.InteropValue value) {
        return new PolyglotValueDispatchFactory.InteropValueFactory.WriteBufferByteNodeGen(value);
    }

}

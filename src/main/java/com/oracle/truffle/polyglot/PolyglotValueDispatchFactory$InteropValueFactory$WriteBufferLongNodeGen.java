/*
 * Runs WriteBufferLongNode.doCached with an InteropLibrary that fits the receiver. executeImpl
 * matches the receiver against a chain of cached libraries via accepts, or, once the chain has
 * been given up, fetches the uncached library behind cached1Boundary. Any miss invalidates
 * compiled code and goes to executeAndSpecialize. That method either publishes a new entry at the
 * chain head with compareAndSet, retrying on contention, or, when five entries exist, drops the
 * chain and sets the uncached bit for good. Entries and this node each own a set of state bits,
 * and the static profile objects act on whichever node is passed as location.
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

/**
 * Each path passes doCached only the library, the location node and three branch profiles.
 */
@GeneratedBy(PolyglotValueDispatch.InteropValue.WriteBufferLongNode.class)
final class PolyglotValueDispatchFactory$InteropValueFactory$WriteBufferLongNodeGen extends PolyglotValueDispatch.InteropValue.WriteBufferLongNode {

    /**
     * Each chain entry keeps its own profile bits in cached0_state_0_, and that class's lookup is
     * needed to reach its private field.
     */
    private static final StateField CACHED0_STATE_UPDATER = StateField.create(PolyglotValueDispatchFactory.InteropValueFactory.WriteBufferLongNodeGen.Cached0Data.lookup_(), "cached0_state_0_");
    /**
     * Gives the uncached path's profiles access to state_0_ of this node.
     */
    private static final StateField STATE_UPDATER = StateField.create(MethodHandles.lookup(), "state_0_");
    /**
     * executeAndSpecialize reads the head with getVolatile and swaps it by compareAndSet, while
     * executeImpl and getCost read the field plainly.
     */
    static final ReferenceField<PolyglotValueDispatchFactory.InteropValueFactory.WriteBufferLongNodeGen.Cached0Data> CACHED0_CACHE_UPDATER = ReferenceField.create(MethodHandles.lookup(), "cached0_cache", PolyglotValueDispatchFactory.InteropValueFactory.WriteBufferLongNodeGen.Cached0Data.class);
    /**
     * Entry profiles use bits 0 to 2 of each entry's cached0_state_0_, so each cached receiver
     * kind profiles its failure branches separately.
     */
    private static final InlinedBranchProfile INLINED_CACHED0_UNSUPPORTED_ = InlinedBranchProfile.inline(InlineTarget.create(InlinedBranchProfile.class, CACHED0_STATE_UPDATER.subUpdater(0, 1)));
    private static final InlinedBranchProfile INLINED_CACHED0_INVALID_INDEX_ = InlinedBranchProfile.inline(InlineTarget.create(InlinedBranchProfile.class, CACHED0_STATE_UPDATER.subUpdater(1, 1)));
    private static final InlinedBranchProfile INLINED_CACHED0_INVALID_VALUE_ = InlinedBranchProfile.inline(InlineTarget.create(InlinedBranchProfile.class, CACHED0_STATE_UPDATER.subUpdater(2, 1)));
    /**
     * Profiles for the uncached path use bits 2 to 4 of state_0_. Bits 0 and 1 there mark the
     * active path, so these must not overlap them.
     */
    private static final InlinedBranchProfile INLINED_CACHED1_UNSUPPORTED_ = InlinedBranchProfile.inline(InlineTarget.create(InlinedBranchProfile.class, STATE_UPDATER.subUpdater(2, 1)));
    private static final InlinedBranchProfile INLINED_CACHED1_INVALID_INDEX_ = InlinedBranchProfile.inline(InlineTarget.create(InlinedBranchProfile.class, STATE_UPDATER.subUpdater(3, 1)));
    private static final InlinedBranchProfile INLINED_CACHED1_INVALID_VALUE_ = InlinedBranchProfile.inline(InlineTarget.create(InlinedBranchProfile.class, STATE_UPDATER.subUpdater(4, 1)));

    /**
     * Bit 0 set means the per-receiver chain is in use. Bit 1 set means the uncached path has
     * replaced it. Zero means nothing is specialized yet.
     */
    @CompilationFinal @UnsafeAccessedField private int state_0_;
    /**
     * Head of a chain of at most five entries, newest first. It is read and swapped atomically
     * through CACHED0_CACHE_UPDATER.
     */
    @Child @UnsafeAccessedField private PolyglotValueDispatchFactory.InteropValueFactory.WriteBufferLongNodeGen.Cached0Data cached0_cache;

    /**
     * Private, so instances come only from create.
     */
    private PolyglotValueDispatchFactory$InteropValueFactory$WriteBufferLongNodeGen(PolyglotValueDispatch.InteropValue interop) {
        super(interop);
    }

    @Override
    @ExplodeLoop
    protected Object executeImpl(PolyglotLanguageContext languageContext, Object receiver, Object[] args) {
        // The chain walk is unrolled in compiled code, which stays bounded because the chain never
        // exceeds five entries.
        int state_0 = state_0_;
        // When both mode bits are zero, no call has specialized yet, so control falls to the end.
        if ((state_0 & 0b11) != 0 /* is-active doCached(PolyglotLanguageContext, Object, Object[], Node, InteropLibrary, InlinedBranchProfile, InlinedBranchProfile, InlinedBranchProfile) */) {
            if ((state_0 & 0b1) != 0 /* is-active doCached(PolyglotLanguageContext, Object, Object[], Node, InteropLibrary, InlinedBranchProfile, InlinedBranchProfile, InlinedBranchProfile) */) {
                // Plain field read. The chain is only grown by compareAndSet in
                // executeAndSpecialize.
                PolyglotValueDispatchFactory.InteropValueFactory.WriteBufferLongNodeGen.Cached0Data cached0 = this.cached0_cache;
                while (cached0 != null) {
                    if (cached0.buffers_.accepts(receiver)) {
                        // The accepting entry is the location, so the INLINED_CACHED0_ profiles
                        // set bits in that entry's cached0_state_0_.
                        return PolyglotValueDispatch.InteropValue.WriteBufferLongNode.doCached(languageContext, receiver, args, cached0, cached0.buffers_, INLINED_CACHED0_UNSUPPORTED_, INLINED_CACHED0_INVALID_INDEX_, INLINED_CACHED0_INVALID_VALUE_);
                    }
                    cached0 = cached0.next_;
                }
            }
            if ((state_0 & 0b10) != 0 /* is-active doCached(PolyglotLanguageContext, Object, Object[], Node, InteropLibrary, InlinedBranchProfile, InlinedBranchProfile, InlinedBranchProfile) */) {
                // No accepts check applies, since the uncached library is fetched from this
                // receiver on each call.
                return cached1Boundary(state_0, languageContext, receiver, args);
            }
        }
        // No active path took the receiver, so compiled code is discarded before the node's state
        // changes.
        CompilerDirectives.transferToInterpreterAndInvalidate();
        // The receiver is still handled on this call, by whichever path executeAndSpecialize
        // picks.
        return executeAndSpecialize(languageContext, receiver, args);
    }

    /**
     * This call is kept out of compiled code because the uncached library is looked up for each
     * call.
     */
    @TruffleBoundary
    private Object cached1Boundary(int state_0, PolyglotLanguageContext languageContext, Object receiver, Object[] args) {
        EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
        // Makes this node the location that uncached interop calls report. The previous node is
        // restored even if the call throws.
        Node prev_ = encapsulating_.set(this);
        try {
            // The uncached library is looked up from this receiver, and this node rather than an
            // entry is the location passed to doCached.
            return PolyglotValueDispatch.InteropValue.WriteBufferLongNode.doCached(languageContext, receiver, args, this, PolyglotValueDispatchFactory.INTEROP_LIBRARY_.getUncached(receiver), INLINED_CACHED1_UNSUPPORTED_, INLINED_CACHED1_INVALID_INDEX_, INLINED_CACHED1_INVALID_VALUE_);
        } finally {
            encapsulating_.set(prev_);
        }
    }

    /**
     * Called only after invalidation, so it runs in the interpreter. Example: the first call adds
     * an entry and sets state to 0b1. After five receiver kinds, a sixth walks count0_ up to 5,
     * adds nothing, and switches the node to 0b10.
     */
    private Object executeAndSpecialize(PolyglotLanguageContext languageContext, Object receiver, Object[] args) {
        // state_0 is updated locally and written back to state_0_ in single stores.
        int state_0 = state_0_;
        // cached0 tracks the entry to use, and it stays null unless an entry is found or created.
        PolyglotValueDispatchFactory.InteropValueFactory.WriteBufferLongNodeGen.Cached0Data cached0 = null;
        // Once the uncached path is active, the chain is never rebuilt.
        if ((state_0 & 0b10) == 0 /* is-not doCached(PolyglotLanguageContext, Object, Object[], Node, InteropLibrary, InlinedBranchProfile, InlinedBranchProfile, InlinedBranchProfile) */) {
            while (true) {
                // Reset on each retry, because the walk restarts from the head.
                int count0_ = 0;
                // A volatile read lets the walk see entries that other threads published with
                // compareAndSet.
                PolyglotValueDispatchFactory.InteropValueFactory.WriteBufferLongNodeGen.Cached0Data cached0_volatile = CACHED0_CACHE_UPDATER.getVolatile(this);
                // Kept as the expected value for compareAndSet and as the new entry's next_.
                PolyglotValueDispatchFactory.InteropValueFactory.WriteBufferLongNodeGen.Cached0Data cached0_original = cached0_volatile;
                while (cached0_volatile != null) {
                    if (cached0_volatile.buffers_.accepts(receiver)) {
                        // A match can appear here after executeImpl missed, since another thread
                        // may have published it meanwhile.
                        cached0 = cached0_volatile;
                        break;
                    }
                    cached0_volatile = cached0_volatile.next_;
                    count0_++;
                }
                // count0_ counts the entries walked. When five are already present, a sixth
                // receiver kind adds nothing and falls through to the uncached path.
                if (cached0_volatile == null && count0_ < (5)) {
                    // insert adopts the new entry as a child of this node, and its next_ is the
                    // head read above.
                    cached0_volatile = insert(new PolyglotValueDispatchFactory.InteropValueFactory.WriteBufferLongNodeGen.Cached0Data(cached0_original));
                    cached0 = cached0_volatile;
                    // insert on the entry adopts the library as that entry's child.
                    InteropLibrary buffers = cached0_volatile.insert((PolyglotValueDispatchFactory.INTEROP_LIBRARY_.create(receiver)));
                    // The returned value is not kept. The call only throws NullPointerException
                    // with this message when the library is null.
                    Objects.requireNonNull(buffers, "Specialization 'doCached(PolyglotLanguageContext, Object, Object[], Node, InteropLibrary, InlinedBranchProfile, InlinedBranchProfile, InlinedBranchProfile)' cache 'buffers' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                    // The library is stored before the entry is published, so no thread can reach
                    // an entry whose buffers_ is null.
                    cached0_volatile.buffers_ = buffers;
                    // Another thread changed the head after the volatile read. The walk restarts
                    // from the new head so the same receiver kind is not cached twice.
                    if (!CACHED0_CACHE_UPDATER.compareAndSet(this, cached0_original, cached0_volatile)) {
                        // Retry
                        continue;
                    }
                    // Bit 0 is set only after the entry has been published.
                    state_0 |= 0b1 /* add-active doCached(PolyglotLanguageContext, Object, Object[], Node, InteropLibrary, InlinedBranchProfile, InlinedBranchProfile, InlinedBranchProfile) */;
                    state_0_ = state_0;
                }
                // A non-null value here means an accepting entry was found or one was just added.
                if (cached0_volatile != null) {
                    // cached0 and cached0_volatile name the same entry on both paths that reach
                    // here.
                    return PolyglotValueDispatch.InteropValue.WriteBufferLongNode.doCached(languageContext, receiver, args, cached0, cached0_volatile.buffers_, INLINED_CACHED0_UNSUPPORTED_, INLINED_CACHED0_INVALID_INDEX_, INLINED_CACHED0_INVALID_VALUE_);
                }
                // Reached only with five entries and none accepting the receiver.
                break;
            }
        }
        // After a lost compareAndSet and a rerun that ends on a full chain, cached0 may still
        // point at the unpublished entry, so it is cleared.
        cached0 = null;
        // The switch runs with this node as the encapsulating node, as in cached1Boundary.
        EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
        Node prev_ = encapsulating_.set(this);
        try {
            // Dropping the chain and clearing bit 0 together send every later receiver, whether
            // seen before or not, through the uncached library.
            this.cached0_cache = null;
            // Example: 0b01 & ~1 is 0b00, and then | 0b10 gives 0b10. Profile bits 2 to 4 are
            // kept.
            state_0 = state_0 & 0xfffffffe /* remove-inactive doCached(PolyglotLanguageContext, Object, Object[], Node, InteropLibrary, InlinedBranchProfile, InlinedBranchProfile, InlinedBranchProfile) */;
            state_0 = state_0 | 0b10 /* add-active doCached(PolyglotLanguageContext, Object, Object[], Node, InteropLibrary, InlinedBranchProfile, InlinedBranchProfile, InlinedBranchProfile) */;
            this.state_0_ = state_0;
            // Entry profile bits are lost with the chain, and from here profiles use this node's
            // state.
            return PolyglotValueDispatch.InteropValue.WriteBufferLongNode.doCached(languageContext, receiver, args, this, PolyglotValueDispatchFactory.INTEROP_LIBRARY_.getUncached(receiver), INLINED_CACHED1_UNSUPPORTED_, INLINED_CACHED1_INVALID_INDEX_, INLINED_CACHED1_INVALID_VALUE_);
        } finally {
            encapsulating_.set(prev_);
        }
    }

    /**
     * Example: 0b00 is UNINITIALIZED, 0b10 or a one-entry chain is MONOMORPHIC, and two to five
     * entries are POLYMORPHIC.
     */
    @Override
    public NodeCost getCost() {
        int state_0 = this.state_0_;
        if ((state_0 & 0b11) == 0) {
            return NodeCost.UNINITIALIZED;
        } else if (((state_0 & 0b11) & ((state_0 & 0b11) - 1)) == 0 /* is-single-active doCached(PolyglotLanguageContext, Object, Object[], Node, InteropLibrary, InlinedBranchProfile, InlinedBranchProfile, InlinedBranchProfile) */) {
            PolyglotValueDispatchFactory.InteropValueFactory.WriteBufferLongNodeGen.Cached0Data cached0 = this.cached0_cache;
            // In the uncached mode the chain is null, so this reports MONOMORPHIC.
            if (cached0 == null  || cached0.next_ == null) {
                return NodeCost.MONOMORPHIC;
            }
        }
        return NodeCost.POLYMORPHIC;
    }

    /**
     * NeverDefault states that create never returns null, as the body shows.
     */
    @NeverDefault
    public static PolyglotValueDispatch.InteropValue.WriteBufferLongNode create(PolyglotValueDispatch.InteropValue interop) {
        return new PolyglotValueDispatchFactory.InteropValueFactory.WriteBufferLongNodeGen(interop);
    }

}

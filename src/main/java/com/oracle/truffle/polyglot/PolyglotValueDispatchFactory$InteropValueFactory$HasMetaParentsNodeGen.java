/*
 * Answers whether an interop value has meta parents, dispatching through InteropLibrary with a
 * small per-node cache. executeImpl first walks a linked list of up to five receiver-specific
 * libraries, then falls back to an uncached library behind a compilation boundary.
 * executeAndSpecialize grows the list or switches the node to the uncached mode, and it records
 * which path is live in bits of state_0_. Once the uncached mode is chosen, the list is dropped
 * and never searched again.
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

@GeneratedBy(PolyglotValueDispatch.InteropValue.HasMetaParentsNode.class)
final class PolyglotValueDispatchFactory$InteropValueFactory$HasMetaParentsNodeGen extends PolyglotValueDispatch.InteropValue.HasMetaParentsNode {

    /**
     * Updater over the entry class's private state int, so its bits can back the inlined profile
     * shared by all list entries.
     */
    private static final InlineSupport.StateField CACHED0__HAS_META_PARENTS_NODE_CACHED0_STATE_0_UPDATER = InlineSupport.StateField.create(PolyglotValueDispatchFactory.InteropValueFactory.HasMetaParentsNodeGen.Cached0Data.lookup_(), "cached0_state_0_");
    /**
     * Bit 0 of state_0_ marks the cached list as live, bit 1 marks the uncached mode as live, and
     * bit 2 backs the uncached-path profile below.
     */
    private static final InlineSupport.StateField STATE_0_HasMetaParentsNode_UPDATER = InlineSupport.StateField.create(MethodHandles.lookup(), "state_0_");
    /**
     * Lets executeAndSpecialize read the list head with volatile semantics and swap it with
     * compareAndSet when two threads specialize at once.
     */
    static final InlineSupport.ReferenceField<PolyglotValueDispatchFactory.InteropValueFactory.HasMetaParentsNodeGen.Cached0Data> CACHED0_CACHE_UPDATER = InlineSupport.ReferenceField.create(MethodHandles.lookup(), "cached0_cache", PolyglotValueDispatchFactory.InteropValueFactory.HasMetaParentsNodeGen.Cached0Data.class);

    /**
     * Profile for the cached path; its one bit lives in each entry's cached0_state_0_, so the
     * entry passed as node to doCached carries it.
     */
    private static final InlinedBranchProfile INLINED_CACHED0_UNSUPPORTED_ = InlinedBranchProfile.inline(InlineSupport.InlineTarget.create(InlinedBranchProfile.class, CACHED0__HAS_META_PARENTS_NODE_CACHED0_STATE_0_UPDATER.subUpdater(0, 1)));
    /**
     * Profile for the uncached path, stored in bit 2 of this node's own state_0_.
     */
    private static final InlinedBranchProfile INLINED_CACHED1_UNSUPPORTED_ = InlinedBranchProfile.inline(InlineSupport.InlineTarget.create(InlinedBranchProfile.class, STATE_0_HasMetaParentsNode_UPDATER.subUpdater(2, 1)));

    @CompilerDirectives.CompilationFinal @InlineSupport.UnsafeAccessedField private int state_0_;
    /**
     * Head of the receiver cache list; it is set to null once the node switches to the uncached
     * library.
     */
    @Node.Child @InlineSupport.UnsafeAccessedField private PolyglotValueDispatchFactory.InteropValueFactory.HasMetaParentsNodeGen.Cached0Data cached0_cache;

    private PolyglotValueDispatchFactory$InteropValueFactory$HasMetaParentsNodeGen(PolyglotValueDispatch.InteropValue value) {
        super(value);
    }

    @Override
    @ExplodeLoop
    protected Object executeImpl(PolyglotLanguageContext context, Object receiver, Object[] args) {
        int state_0 = state_0_;
        // Mask 0b11 checks whether either specialization is live; a state of 0 means nothing has
        // run yet.
        if ((state_0 & 0b11) != 0 /* is-active doCached(PolyglotLanguageContext, Object, Object[], Node, InteropLibrary, InlinedBranchProfile) */) {
            if ((state_0 & 0b1) != 0 /* is-active doCached(PolyglotLanguageContext, Object, Object[], Node, InteropLibrary, InlinedBranchProfile) */) {
                PolyglotValueDispatchFactory.InteropValueFactory.HasMetaParentsNodeGen.Cached0Data s0_ = this.cached0_cache;
                while (s0_ != null) {
                    // The first entry whose library accepts the receiver wins; the loop is
                    // exploded, so each of the at most five entries becomes straight-line compiled
                    // code.
                    if ((s0_.objects_.accepts(receiver))) {
                        return PolyglotValueDispatch.InteropValue.HasMetaParentsNode.doCached(context, receiver, args, s0_, s0_.objects_, INLINED_CACHED0_UNSUPPORTED_);
                    }
                    s0_ = s0_.next_;
                }
            }
            // Reached when no entry accepted, or when the list is unused; the uncached mode
            // handles any receiver.
            if ((state_0 & 0b10) != 0 /* is-active doCached(PolyglotLanguageContext, Object, Object[], Node, InteropLibrary, InlinedBranchProfile) */) {
                return cached1Boundary(state_0, context, receiver, args);
            }
        }
        // No live path fits this receiver, so compiled code is dropped before the state and the
        // child nodes change.
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return executeAndSpecialize(context, receiver, args);
    }

    @CompilerDirectives.TruffleBoundary
    private Object cached1Boundary(int state_0, PolyglotLanguageContext context, Object receiver, Object[] args) {
        // Makes this node the current encapsulating node while the uncached library runs, and
        // restores the previous one afterwards even if doCached throws.
        EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
        Node prev_ = encapsulating_.set(this);
        try {
            // A fresh uncached library is looked up per call, and this node, not a list entry,
            // serves as the profile and location node.
            return PolyglotValueDispatch.InteropValue.HasMetaParentsNode.doCached(context, receiver, args, this, PolyglotValueDispatchFactory.INTEROP_LIBRARY_.getUncached(receiver), INLINED_CACHED1_UNSUPPORTED_);
        } finally {
            encapsulating_.set(prev_);
        }
    }

    private boolean executeAndSpecialize(PolyglotLanguageContext context, Object receiver, Object[] args) {
        int state_0 = state_0_;
        PolyglotValueDispatchFactory.InteropValueFactory.HasMetaParentsNodeGen.Cached0Data s0_ = null;
        // Once the uncached mode is set, the list is skipped entirely, so new receiver types no
        // longer add entries.
        if ((state_0 & 0b10) == 0 /* is-not-active doCached(PolyglotLanguageContext, Object, Object[], Node, InteropLibrary, InlinedBranchProfile) */) {
            while (true) {
                int count0_ = 0;
                // The head is read again on each retry, so entries added by another thread are
                // searched before a new one is made.
                PolyglotValueDispatchFactory.InteropValueFactory.HasMetaParentsNodeGen.Cached0Data cur_ = CACHED0_CACHE_UPDATER.getVolatile(this);
                PolyglotValueDispatchFactory.InteropValueFactory.HasMetaParentsNodeGen.Cached0Data head_ = cur_;
                for (; cur_ != null; cur_ = cur_.next_) {
                    if ((cur_.objects_.accepts(receiver))) {
                        s0_ = cur_;
                        break;
                    }
                    // Counts the entries that rejected the receiver, which equals the list length
                    // when the loop ends without a match.
                    count0_++;
                }
                // at most 5 cached entries before switching to the uncached library
                if (cur_ == null && count0_ < (5)) {
                    // The new entry points at the head that was read, and it is adopted as a child
                    // before its library is created.
                    cur_ = this.insert((new PolyglotValueDispatchFactory.InteropValueFactory.HasMetaParentsNodeGen.Cached0Data(head_)));
                    s0_ = cur_;
                    // Creates a library specialized to this receiver and adopts it under the new
                    // entry.
                    InteropLibrary objects__ = cur_.insert((PolyglotValueDispatchFactory.INTEROP_LIBRARY_.create(receiver)));
                    Objects.requireNonNull(objects__,  "Specialization 'doCached(PolyglotLanguageContext, Object, Object[], Node, InteropLibrary, InlinedBranchProfile)' cache 'objects' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                    cur_.objects_ = objects__;
                    // If another thread changed the head since the read, this entry is discarded
                    // and the search restarts with the new list.
                    if (!CACHED0_CACHE_UPDATER.compareAndSet(this, head_, cur_)) {
                        continue;
                    }
                    // The cached bit is published only after the entry is linked, so executeImpl
                    // never sees the bit without a list.
                    state_0 = state_0 | 0b1 /* add-active doCached(PolyglotLanguageContext, Object, Object[], Node, InteropLibrary, InlinedBranchProfile) */;
                    state_0_ = state_0;
                }
                if (cur_ != null) {
                    return PolyglotValueDispatch.InteropValue.HasMetaParentsNode.doCached(context, receiver, args, s0_, cur_.objects_, INLINED_CACHED0_UNSUPPORTED_);
                }
                break;
            }
        }
        {
            EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
            Node prev_ = encapsulating_.set(this);
            try {
                InteropLibrary uncached_ = PolyglotValueDispatchFactory.INTEROP_LIBRARY_.getUncached(receiver);
                // Drops all cached entries, because the state change below makes them unreachable.
                this.cached0_cache = null;
                // replace the cached specialization by the uncached one
                state_0_ = state_0 & ~0b1 | 0b10;
                // Uses the uncached-path profile in state_0_ bit 2, the same one cached1Boundary
                // uses on later calls.
                return PolyglotValueDispatch.InteropValue.HasMetaParentsNode.doCached(context, receiver, args, this, uncached_, INLINED_CACHED1_UNSUPPORTED_);
            } finally {
                encapsulating_.set(prev_);
            }
        }
    }

    @Override
    public NodeCost getCost() {
        int state_0 = state_0_;
        // No bit set means neither path has specialized yet.
        if ((state_0 & 0b11) == 0) {
            return NodeCost.UNINITIALIZED;
        }
        // Subtracting 1 and masking clears the lowest set bit, so the result is zero only when
        // exactly one of the two bits is set; for example, 0b01 gives 0 and 0b11 gives 0b10.
        if ((((state_0 & 0b11) & ((state_0 & 0b11) - 0b1))) == 0 /* is-single-active doCached(PolyglotLanguageContext, Object, Object[], Node, InteropLibrary, InlinedBranchProfile) */) {
            PolyglotValueDispatchFactory.InteropValueFactory.HasMetaParentsNodeGen.Cached0Data s0__ = this.cached0_cache;
            // A live cached list with one entry, or the uncached mode with a null list, counts as
            // monomorphic; two or more entries make the node polymorphic.
            if (s0__ == null || s0__.next_ == null) {
                return NodeCost.MONOMORPHIC;
            }
        }
        return NodeCost.POLYMORPHIC;
    }

    @NeverDefault
    public static PolyglotValueDispatch.InteropValue.HasMetaParentsNode create(PolyglotValueDispatch.InteropValue value) {
        return new PolyglotValueDispatchFactory.InteropValueFactory.HasMetaParentsNodeGen(value);
    }

}

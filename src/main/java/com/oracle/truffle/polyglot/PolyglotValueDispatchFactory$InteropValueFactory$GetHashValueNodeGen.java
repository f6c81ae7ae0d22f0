/*
 * Looks up a hash value on a polyglot value through a self-specializing node that chooses how to
 * get the InteropLibrary for the receiver before it calls doCached. The two low bits of state_0_
 * pick the mode. Bit 0 means a linked list of at most five Cached0Data entries, each holding a
 * library for the receivers it accepts. Bit 1 means a single generic path that fetches an uncached
 * library on every call. executeImpl runs the fast path; when no active mode fits, it drops to the
 * interpreter and calls executeAndSpecialize, which either adds an entry or switches to the
 * generic mode for good.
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

@GeneratedBy(PolyglotValueDispatch.InteropValue.GetHashValueNode.class)
final class PolyglotValueDispatchFactory$InteropValueFactory$GetHashValueNodeGen extends PolyglotValueDispatch.InteropValue.GetHashValueNode {

    /**
     * Updater for the int state inside each Cached0Data entry, whose bits are shared out among
     * that entry's inlined helpers: bits 0 to 2 for the to-guest key node, 3 to 4 for the to-host
     * node, 5 for the unsupported profile and 6 for the invalid-key profile.
     */
    private static final StateField CACHED0__GET_HASH_VALUE_NODE_CACHED0_STATE_0_UPDATER = StateField.create(PolyglotValueDispatchFactory.InteropValueFactory.GetHashValueNodeGen.Cached0Data.lookup_(), "cached0_state_0_");
    /**
     * Updater for this node's state_0_, whose bits 0 and 1 are the mode flags and whose higher
     * bits belong to the generic mode's inlined helpers.
     */
    private static final StateField STATE_0_GetHashValueNode_UPDATER = StateField.create(MethodHandles.lookup(), "state_0_");
    /**
     * Gives volatile reads and compare-and-set on cached0_cache, so concurrent specializations can
     * prepend entries without losing one.
     */
    static final ReferenceField<PolyglotValueDispatchFactory.InteropValueFactory.GetHashValueNodeGen.Cached0Data> CACHED0_CACHE_UPDATER = ReferenceField.create(MethodHandles.lookup(), "cached0_cache", PolyglotValueDispatchFactory.InteropValueFactory.GetHashValueNodeGen.Cached0Data.class);
    /**
     * These inlined helpers are shared static instances that keep their state in whatever target
     * they were built for, so the cached mode's helpers write into each Cached0Data entry while
     * the generic mode's helpers write into this node's own fields.
     */
    private static final PolyglotLanguageContext.ToGuestValueNode INLINED_CACHED0_TO_GUEST_KEY_ = PolyglotLanguageContextFactory.ToGuestValueNodeGen.inline(InlineTarget.create(PolyglotLanguageContext.ToGuestValueNode.class, CACHED0__GET_HASH_VALUE_NODE_CACHED0_STATE_0_UPDATER.subUpdater(0, 3), ReferenceField.create(PolyglotValueDispatchFactory.InteropValueFactory.GetHashValueNodeGen.Cached0Data.lookup_(), "cached0_toGuestKey__field1_", Object.class)));
    private static final PolyglotLanguageContext.ToHostValueNode INLINED_CACHED0_TO_HOST_ = PolyglotLanguageContextFactory.ToHostValueNodeGen.inline(InlineTarget.create(PolyglotLanguageContext.ToHostValueNode.class, CACHED0__GET_HASH_VALUE_NODE_CACHED0_STATE_0_UPDATER.subUpdater(3, 2), ReferenceField.create(PolyglotValueDispatchFactory.InteropValueFactory.GetHashValueNodeGen.Cached0Data.lookup_(), "cached0_toHost__field1_", Object.class)));
    private static final InlinedBranchProfile INLINED_CACHED0_UNSUPPORTED_ = InlinedBranchProfile.inline(InlineTarget.create(InlinedBranchProfile.class, CACHED0__GET_HASH_VALUE_NODE_CACHED0_STATE_0_UPDATER.subUpdater(5, 1)));
    private static final InlinedBranchProfile INLINED_CACHED0_INVALID_KEY_ = InlinedBranchProfile.inline(InlineTarget.create(InlinedBranchProfile.class, CACHED0__GET_HASH_VALUE_NODE_CACHED0_STATE_0_UPDATER.subUpdater(6, 1)));
    /**
     * Generic-mode helpers take state_0_ bits 2 to 4, 5 to 6, 7 and 8, leaving bits 0 and 1 free
     * for the mode flags.
     */
    private static final PolyglotLanguageContext.ToGuestValueNode INLINED_CACHED1_TO_GUEST_KEY_ = PolyglotLanguageContextFactory.ToGuestValueNodeGen.inline(InlineTarget.create(PolyglotLanguageContext.ToGuestValueNode.class, STATE_0_GetHashValueNode_UPDATER.subUpdater(2, 3), ReferenceField.create(MethodHandles.lookup(), "cached1_toGuestKey__field1_", Object.class)));
    private static final PolyglotLanguageContext.ToHostValueNode INLINED_CACHED1_TO_HOST_ = PolyglotLanguageContextFactory.ToHostValueNodeGen.inline(InlineTarget.create(PolyglotLanguageContext.ToHostValueNode.class, STATE_0_GetHashValueNode_UPDATER.subUpdater(5, 2), ReferenceField.create(MethodHandles.lookup(), "cached1_toHost__field1_", Object.class)));
    private static final InlinedBranchProfile INLINED_CACHED1_UNSUPPORTED_ = InlinedBranchProfile.inline(InlineTarget.create(InlinedBranchProfile.class, STATE_0_GetHashValueNode_UPDATER.subUpdater(7, 1)));
    private static final InlinedBranchProfile INLINED_CACHED1_INVALID_KEY_ = InlinedBranchProfile.inline(InlineTarget.create(InlinedBranchProfile.class, STATE_0_GetHashValueNode_UPDATER.subUpdater(8, 1)));

    /**
     * Low two bits are the mode flags read by executeImpl and getCost, and the higher bits hold
     * the state of the generic mode's inlined helpers.
     */
    @CompilationFinal @UnsafeAccessedField private int state_0_;
    /**
     * Head of the cached-mode list; new entries go in front, so the newest receiver kind is
     * checked first, and it is set to null once the generic mode takes over.
     */
    @Child @UnsafeAccessedField private PolyglotValueDispatchFactory.InteropValueFactory.GetHashValueNodeGen.Cached0Data cached0_cache;
    /**
     * Reference slots for the generic mode's inlined to-guest and to-host helpers, reached only
     * through the field updaters above.
     */
    @CompilationFinal @UnsafeAccessedField private Object cached1_toGuestKey__field1_;
    @CompilationFinal @UnsafeAccessedField private Object cached1_toHost__field1_;

    private PolyglotValueDispatchFactory$InteropValueFactory$GetHashValueNodeGen(PolyglotValueDispatch.InteropValue value) {
        super(value);
    }

    @Override
    @ExplodeLoop
    protected Object executeImpl(PolyglotLanguageContext context, Object receiver, Object[] arguments) {
        // The state is read once, so every check in this call sees the same flags.
        int state_0 = this.state_0_;
        if ((state_0 & 0b11) != 0 /* is-active doCached(PolyglotLanguageContext, Object, Object[], Node, InteropLibrary, ToGuestValueNode, ToHostValueNode, InlinedBranchProfile, InlinedBranchProfile) */) {
            if ((state_0 & 0b1) != 0 /* is-active doCached(PolyglotLanguageContext, Object, Object[], Node, InteropLibrary, ToGuestValueNode, ToHostValueNode, InlinedBranchProfile, InlinedBranchProfile) */) {
                // The entries are walked in order and the first whose library accepts the receiver
                // is used, with that entry passed as the node argument so the inlined helpers work
                // on its state.
                for (PolyglotValueDispatchFactory.InteropValueFactory.GetHashValueNodeGen.Cached0Data s0_ = this.cached0_cache; s0_ != null; s0_ = s0_.next_) {
                    if ((s0_.hashes_.accepts(receiver))) {
                        return PolyglotValueDispatch.InteropValue.GetHashValueNode.doCached(context, receiver, arguments, s0_, s0_.hashes_, INLINED_CACHED0_TO_GUEST_KEY_, INLINED_CACHED0_TO_HOST_, INLINED_CACHED0_UNSUPPORTED_, INLINED_CACHED0_INVALID_KEY_);
                    }
                }
            }
            if ((state_0 & 0b10) != 0 /* is-active doCached(PolyglotLanguageContext, Object, Object[], Node, InteropLibrary, ToGuestValueNode, ToHostValueNode, InlinedBranchProfile, InlinedBranchProfile) */) {
                // The generic mode runs behind a compilation boundary because it looks up an
                // uncached library on each call.
                return cached1Boundary(state_0, context, receiver, arguments);
            }
        }
        // No active mode matched the receiver, so compiled code is invalidated before the node
        // changes its state.
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return executeAndSpecialize(context, receiver, arguments);
    }

    @TruffleBoundary
    private Object cached1Boundary(int s_state_0, PolyglotLanguageContext context, Object receiver, Object[] arguments) {
        // Marks this node as the current encapsulating node for the uncached call and puts the
        // previous one back in finally, even when doCached throws.
        EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
        Node prev_ = encapsulating_.set(this);
        try {
            return PolyglotValueDispatch.InteropValue.GetHashValueNode.doCached(context, receiver, arguments, this, PolyglotValueDispatchFactory.INTEROP_LIBRARY_.getUncached(receiver), INLINED_CACHED1_TO_GUEST_KEY_, INLINED_CACHED1_TO_HOST_, INLINED_CACHED1_UNSUPPORTED_, INLINED_CACHED1_INVALID_KEY_);
        } finally {
            encapsulating_.set(prev_);
        }
    }

    private Object executeAndSpecialize(PolyglotLanguageContext context, Object receiver, Object[] arguments) {
        int state_0 = this.state_0_;
        PolyglotValueDispatchFactory.InteropValueFactory.GetHashValueNodeGen.Cached0Data s0_ = null;
        // The cached list is scanned or grown only while the generic mode is off; once bit 1 is
        // set, every later miss goes straight to the generic path.
        if ((state_0 & 0b10) == 0 /* is-not-active doCached(PolyglotLanguageContext, Object, Object[], Node, InteropLibrary, ToGuestValueNode, ToHostValueNode, InlinedBranchProfile, InlinedBranchProfile) */) {
            while (true) {
                int doCached_cached0_cacheLength_ = 0;
                // Volatile read of the head, which is repeated whenever the compare-and-set below
                // fails.
                PolyglotValueDispatchFactory.InteropValueFactory.GetHashValueNodeGen.Cached0Data doCached_cached0_cache__ = CACHED0_CACHE_UPDATER.getVolatile(this);
                PolyglotValueDispatchFactory.InteropValueFactory.GetHashValueNodeGen.Cached0Data prev_ = doCached_cached0_cache__;
                for (; doCached_cached0_cache__ != null; doCached_cached0_cache__ = doCached_cached0_cache__.next_) {
                    if ((doCached_cached0_cache__.hashes_.accepts(receiver))) {
                        s0_ = doCached_cached0_cache__;
                        break;
                    }
                    doCached_cached0_cacheLength_++;
                }
                // A new entry is made only when the scan found none and fewer than five exist; for
                // example, with five entries and a sixth receiver kind the length reaches 5, so
                // control falls through to the generic mode.
                if (doCached_cached0_cache__ == null && doCached_cached0_cacheLength_ < 5 /* doCached(PolyglotLanguageContext, Object, Object[], Node, InteropLibrary, ToGuestValueNode, ToHostValueNode, InlinedBranchProfile, InlinedBranchProfile) */) {
                    // The new entry links to the scanned head, so it is prepended, and it is
                    // adopted as a child before its library is created and inserted beneath it.
                    doCached_cached0_cache__ = this.insert(new PolyglotValueDispatchFactory.InteropValueFactory.GetHashValueNodeGen.Cached0Data(prev_));
                    s0_ = doCached_cached0_cache__;
                    {
                        InteropLibrary hashes__ = (doCached_cached0_cache__.insert(PolyglotValueDispatchFactory.INTEROP_LIBRARY_.create(receiver)));
                        Objects.requireNonNull(hashes__, "Specialization 'doCached(PolyglotLanguageContext, Object, Object[], Node, InteropLibrary, ToGuestValueNode, ToHostValueNode, InlinedBranchProfile, InlinedBranchProfile)' cache 'hashes' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                        doCached_cached0_cache__.hashes_ = hashes__;
                    }
                    // Publishes the entry only if the head is still the one that was scanned;
                    // otherwise another thread changed the list, the unpublished entry is dropped
                    // and the whole scan repeats.
                    if (!CACHED0_CACHE_UPDATER.compareAndSet(this, prev_, doCached_cached0_cache__)) {
                        // another thread changed the cache; scan it again
                        continue;
                    }
                    // The cached mode is flagged only after the entry is published, so executeImpl
                    // never scans for an entry that is not yet there.
                    state_0 = state_0 | 0b1 /* add-active doCached(PolyglotLanguageContext, Object, Object[], Node, InteropLibrary, ToGuestValueNode, ToHostValueNode, InlinedBranchProfile, InlinedBranchProfile) */;
                    this.state_0_ = state_0;
                }
                // Reached with a found or newly published entry; a null here means the five-entry
                // limit was hit.
                if (doCached_cached0_cache__ != null) {
                    return PolyglotValueDispatch.InteropValue.GetHashValueNode.doCached(context, receiver, arguments, s0_, doCached_cached0_cache__.hashes_, INLINED_CACHED0_TO_GUEST_KEY_, INLINED_CACHED0_TO_HOST_, INLINED_CACHED0_UNSUPPORTED_, INLINED_CACHED0_INVALID_KEY_);
                }
                break;
            }
        }
        Node prev_ = (Node) null;
        EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
        prev_ = encapsulating_.set(this);
        try {
            PolyglotValueDispatchFactory.InteropValueFactory.GetHashValueNodeGen s1_ = this;
            InteropLibrary hashes__ = (PolyglotValueDispatchFactory.INTEROP_LIBRARY_.getUncached(receiver));
            // Switching to generic drops the whole list, clears bit 0 and sets bit 1, so from then
            // on executeImpl takes only the boundary path and this node itself is the node
            // argument.
            this.cached0_cache = null;
            state_0 = state_0 & 0xfffffffe /* remove-active doCached(PolyglotLanguageContext, Object, Object[], Node, InteropLibrary, ToGuestValueNode, ToHostValueNode, InlinedBranchProfile, InlinedBranchProfile) */;
            state_0 = state_0 | 0b10 /* add-active doCached(PolyglotLanguageContext, Object, Object[], Node, InteropLibrary, ToGuestValueNode, ToHostValueNode, InlinedBranchProfile, InlinedBranchProfile) */;
            this.state_0_ = state_0;
            // This first generic call already runs in the interpreter, so it calls doCached
            // directly instead of going through cached1Boundary.
            return PolyglotValueDispatch.InteropValue.GetHashValueNode.doCached(context, receiver, arguments, s1_, hashes__, INLINED_CACHED1_TO_GUEST_KEY_, INLINED_CACHED1_TO_HOST_, INLINED_CACHED1_UNSUPPORTED_, INLINED_CACHED1_INVALID_KEY_);
        } finally {
            encapsulating_.set(prev_);
        }
    }

    @Override
    public NodeCost getCost() {
        int state_0 = this.state_0_;
        // Only the two mode bits count here; the helper state bits above them are masked off.
        if ((state_0 & 0b11) == 0)  {
            return NodeCost.UNINITIALIZED;
        } else {
            // x & (x - 1) is zero only when x has a single bit set, such as 0b01 or 0b10, while
            // 0b11 gives 0b10 and so falls through to polymorphic.
            if (((state_0 & 0b11) & ((state_0 & 0b11) - 1)) == 0  /* is-single-active doCached(PolyglotLanguageContext, Object, Object[], Node, InteropLibrary, ToGuestValueNode, ToHostValueNode, InlinedBranchProfile, InlinedBranchProfile) */) {
                PolyglotValueDispatchFactory.InteropValueFactory.GetHashValueNodeGen.Cached0Data s0_ = this.cached0_cache;
                // A single active mode is monomorphic when it has at most one list entry: the
                // generic mode has no list, and the cached mode is monomorphic with one entry and
                // polymorphic from two.
                if (s0_ == null || s0_.next_ == null) {
                    return NodeCost.MONOMORPHIC;
                }
            }
            return NodeCost.POLYMORPHIC;
        }
    }

    /**
     * Builds a node whose state starts at zero, so its first execution always goes through
     * executeAndSpecialize.
     */
    @NeverDefault
    public static PolyglotValueDispatch.InteropValue.GetHashValueNode create(PolyglotValueDispatch.InteropValue receiver) {
        return new PolyglotValueDispatchFactory.InteropValueFactory.GetHashValueNodeGen(receiver);
    }

}

/*
 * Removes a hash entry from a receiver by calling doCached in one of two modes, tracked by bit 0
 * and bit 1 of state_0_. In cached mode, the node walks a list of at most five Cached0Data entries
 * and uses the first one whose library accepts the receiver. When no entry fits and the list is
 * full, the node drops the list and switches to uncached mode for good. In that mode every call
 * goes through an uncached library behind a boundary. Every state change happens in
 * executeAndSpecialize, after compiled code is invalidated.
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

@GeneratedBy(PolyglotValueDispatch.InteropValue.RemoveHashEntryNode.class)
final class PolyglotValueDispatchFactory$InteropValueFactory$RemoveHashEntryNodeGen extends PolyglotValueDispatch.InteropValue.RemoveHashEntryNode {

    /**
     * Updater for this node's state_0_. Bits 0-1 select the mode, bits 2-4 belong to the
     * uncached-mode key conversion, and bits 5 and 6 hold its two branch profiles.
     */
    private static final InlineSupport.StateField STATE_0_RemoveHashEntryNode_UPDATER = InlineSupport.StateField.create(MethodHandles.lookup(), "state_0_");
    private static final InlineSupport.StateField CACHED0__REMOVE_HASH_ENTRY_NODE_CACHED0_STATE_0_UPDATER = InlineSupport.StateField.create(PolyglotValueDispatchFactory.InteropValueFactory.RemoveHashEntryNodeGen.Cached0Data.lookup_(), "cached0_state_0_");
    /**
     * Allows getVolatile and compareAndSet on the list head, so racing specializations cannot
     * overwrite each other's new entries.
     */
    static final InlineSupport.ReferenceField<PolyglotValueDispatchFactory.InteropValueFactory.RemoveHashEntryNodeGen.Cached0Data> CACHED0_CACHE_UPDATER = InlineSupport.ReferenceField.create(MethodHandles.lookup(), "cached0_cache", PolyglotValueDispatchFactory.InteropValueFactory.RemoveHashEntryNodeGen.Cached0Data.class);
    /**
     * Cached-mode helpers keep their state inside each list entry: the key conversion uses bits
     * 0-2 of cached0_state_0_ plus cached0_toGuestKey__field1_, and the profiles use bits 3 and 4.
     */
    private static final PolyglotLanguageContext.ToGuestValueNode INLINED_CACHED0_TO_GUEST_KEY_ = PolyglotLanguageContextFactory.ToGuestValueNodeGen.inline(InlineSupport.InlineTarget.create(PolyglotLanguageContext.ToGuestValueNode.class, CACHED0__REMOVE_HASH_ENTRY_NODE_CACHED0_STATE_0_UPDATER.subUpdater(0, 3), InlineSupport.ReferenceField.create(PolyglotValueDispatchFactory.InteropValueFactory.RemoveHashEntryNodeGen.Cached0Data.lookup_(), "cached0_toGuestKey__field1_", Object.class)));
    private static final InlinedBranchProfile INLINED_CACHED0_UNSUPPORTED_ = InlinedBranchProfile.inline(InlineSupport.InlineTarget.create(InlinedBranchProfile.class, CACHED0__REMOVE_HASH_ENTRY_NODE_CACHED0_STATE_0_UPDATER.subUpdater(3, 1)));
    private static final InlinedBranchProfile INLINED_CACHED0_INVALID_KEY_ = InlinedBranchProfile.inline(InlineSupport.InlineTarget.create(InlinedBranchProfile.class, CACHED0__REMOVE_HASH_ENTRY_NODE_CACHED0_STATE_0_UPDATER.subUpdater(4, 1)));
    /**
     * Uncached-mode helpers keep their state on this node instead, in state_0_ bits 2-6 and
     * cached1_toGuestKey__field1_, because no list entry exists in that mode.
     */
    private static final PolyglotLanguageContext.ToGuestValueNode INLINED_CACHED1_TO_GUEST_KEY_ = PolyglotLanguageContextFactory.ToGuestValueNodeGen.inline(InlineSupport.InlineTarget.create(PolyglotLanguageContext.ToGuestValueNode.class, STATE_0_RemoveHashEntryNode_UPDATER.subUpdater(2, 3), InlineSupport.ReferenceField.create(MethodHandles.lookup(), "cached1_toGuestKey__field1_", Object.class)));
    private static final InlinedBranchProfile INLINED_CACHED1_UNSUPPORTED_ = InlinedBranchProfile.inline(InlineSupport.InlineTarget.create(InlinedBranchProfile.class, STATE_0_RemoveHashEntryNode_UPDATER.subUpdater(5, 1)));
    private static final InlinedBranchProfile INLINED_CACHED1_INVALID_KEY_ = InlinedBranchProfile.inline(InlineSupport.InlineTarget.create(InlinedBranchProfile.class, STATE_0_RemoveHashEntryNode_UPDATER.subUpdater(6, 1)));

    @CompilerDirectives.CompilationFinal @InlineSupport.UnsafeAccessedField private int state_0_;
    @Node.Child @InlineSupport.UnsafeAccessedField private PolyglotValueDispatchFactory.InteropValueFactory.RemoveHashEntryNodeGen.Cached0Data cached0_cache;
    // PolyglotLanguageContext.ToGuestValueNode
    @CompilerDirectives.CompilationFinal @InlineSupport.UnsafeAccessedField private Object cached1_toGuestKey__field1_;

    private PolyglotValueDispatchFactory$InteropValueFactory$RemoveHashEntryNodeGen(PolyglotValueDispatch.InteropValue value) {
        super(value);
    }

    /**
     * The list walk is unrolled when compiled. This is bounded because the list never holds more
     * than five entries.
     */
    @ExplodeLoop
    @Override
    protected Object executeImpl(PolyglotLanguageContext context, Object receiver, Object[] arguments) {
        int state_0 = state_0_;
        // If neither mode bit is set, no call has specialized yet, so control drops to the
        // specialization path.
        if ((state_0 & 0b11) != 0 /* is-active doCached(PolyglotLanguageContext, Object, Object[], Node, InteropLibrary, ToGuestValueNode, InlinedBranchProfile, InlinedBranchProfile) */) {
            if ((state_0 & 0b1) != 0 /* is-active doCached(PolyglotLanguageContext, Object, Object[], Node, InteropLibrary, ToGuestValueNode, InlinedBranchProfile, InlinedBranchProfile) */) {
                // Entries are tried newest first, because new entries are pushed at the head.
                for (PolyglotValueDispatchFactory.InteropValueFactory.RemoveHashEntryNodeGen.Cached0Data s2_ = this.cached0_cache; s2_ != null; s2_ = s2_.next_) {
                    if (s2_.hashes_.accepts(receiver) /* Implicit LibraryGuard (hashes, accepts, INTEROP_LIBRARY_) for doCached(PolyglotLanguageContext, Object, Object[], Node, InteropLibrary, ToGuestValueNode, InlinedBranchProfile, InlinedBranchProfile) */) {
                        return doCached(context, receiver, arguments, s2_, s2_.hashes_, INLINED_CACHED0_TO_GUEST_KEY_, INLINED_CACHED0_UNSUPPORTED_, INLINED_CACHED0_INVALID_KEY_);
                    }
                }
            }
            if ((state_0 & 0b10) != 0 /* is-active doCached(PolyglotLanguageContext, Object, Object[], Node, InteropLibrary, ToGuestValueNode, InlinedBranchProfile, InlinedBranchProfile) */) {
                return cached1Boundary(state_0, context, receiver, arguments);
            }
        }
        // state_0_ is compilation-final, so compiled code must be invalidated before
        // executeAndSpecialize changes it.
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return executeAndSpecialize(context, receiver, arguments);
    }

    /**
     * The uncached library runs outside compiled code. It is marked as a boundary so its calls are
     * not inlined.
     */
    @CompilerDirectives.TruffleBoundary
    private Object cached1Boundary(int state_0, PolyglotLanguageContext context, Object receiver, Object[] arguments) {
        // Run with this node as the encapsulating node for the uncached library.
        com.oracle.truffle.api.nodes.EncapsulatingNodeReference encapsulating_ = com.oracle.truffle.api.nodes.EncapsulatingNodeReference.getCurrent();
        // The previous encapsulating node is saved and restored in finally, so it is reset even
        // when doCached throws.
        com.oracle.truffle.api.nodes.Node prev_ = encapsulating_.set(this);
        try {
            // This node acts as the inline target for the uncached-mode helpers, whose state is
            // stored on it.
            return doCached(context, receiver, arguments, this, PolyglotValueDispatchFactory.INTEROP_LIBRARY_.getUncached(receiver), INLINED_CACHED1_TO_GUEST_KEY_, INLINED_CACHED1_UNSUPPORTED_, INLINED_CACHED1_INVALID_KEY_);
        } finally {
            encapsulating_.set(prev_);
        }
    }

    /**
     * Finds or adds a fitting cache entry, or switches to uncached mode, and then runs doCached.
     * The loop only repeats when the compareAndSet on the list head fails.
     */
    private Object executeAndSpecialize(PolyglotLanguageContext context, Object receiver, Object[] arguments) {
        int state_0 = state_0_;
        InteropLibrary hashes__shared = null;
        PolyglotValueDispatchFactory.InteropValueFactory.RemoveHashEntryNodeGen.Cached0Data s2_ = null;
        while (true) {
            // Once bit 1 is set, the cached list is skipped entirely.
            if ((state_0 & 0b10) == 0 /* only-active doCached(PolyglotLanguageContext, Object, Object[], Node, InteropLibrary, ToGuestValueNode, InlinedBranchProfile, InlinedBranchProfile) */) {
                // Counts the entries that did not accept the receiver. When the walk ends without
                // a match, this is the full list length.
                int cached0_cache__an = 0;
                PolyglotValueDispatchFactory.InteropValueFactory.RemoveHashEntryNodeGen.Cached0Data cached0_cache__old = CACHED0_CACHE_UPDATER.getVolatile(this);
                s2_ = cached0_cache__old;
                for (; s2_ != null; s2_ = s2_.next_) {
                    if (s2_.hashes_.accepts(receiver) /* Implicit LibraryGuard (hashes) for doCached(PolyglotLanguageContext, Object, Object[], Node, InteropLibrary, ToGuestValueNode, InlinedBranchProfile, InlinedBranchProfile) */) {
                        hashes__shared = s2_.hashes_;
                        break;
                    }
                    cached0_cache__an++;
                }
                if (s2_ == null) {
                    // A new entry is added only while the list holds fewer than five. For example,
                    // with four entries the count is 4, so a fifth is pushed; with five, the count
                    // is 5 and control falls through to uncached mode.
                    if (cached0_cache__an < (5)) {
                        // insert adopts the new entry as a child of this node. The entry links to
                        // the head that was read, which puts it at the front.
                        s2_ = this.insert(new PolyglotValueDispatchFactory.InteropValueFactory.RemoveHashEntryNodeGen.Cached0Data(cached0_cache__old));
                        hashes__shared = s2_.insert(PolyglotValueDispatchFactory.INTEROP_LIBRARY_.create(receiver));
                        Objects.requireNonNull(hashes__shared, "Specialization 'doCached(PolyglotLanguageContext, Object, Object[], Node, InteropLibrary, ToGuestValueNode, InlinedBranchProfile, InlinedBranchProfile)' cache 'hashes' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                        s2_.hashes_ = hashes__shared;
                        // Publishes the entry only if the head is still the one read. Otherwise
                        // the loop rereads the head and tries again.
                        if (!CACHED0_CACHE_UPDATER.compareAndSet(this, cached0_cache__old, s2_)) {
                            continue;
                        }
                        state_0 = (state_0 | 0b1 /* add-active doCached(PolyglotLanguageContext, Object, Object[], Node, InteropLibrary, ToGuestValueNode, InlinedBranchProfile, InlinedBranchProfile) */);
                        // Bit 0 is stored only after the entry is visible, so executeImpl never
                        // sees cached mode with an empty list.
                        state_0_ = state_0;
                    }
                }
                if (s2_ != null) {
                    return doCached(context, receiver, arguments, s2_, hashes__shared, INLINED_CACHED0_TO_GUEST_KEY_, INLINED_CACHED0_UNSUPPORTED_, INLINED_CACHED0_INVALID_KEY_);
                }
            }
            // Reached when no entry fits and no more can be added.
            break;
        }
        Object result;
        InteropLibrary hashes__uncached = null;
        // Run with this node as the encapsulating node for the uncached library.
        com.oracle.truffle.api.nodes.EncapsulatingNodeReference encapsulating_ = com.oracle.truffle.api.nodes.EncapsulatingNodeReference.getCurrent();
        com.oracle.truffle.api.nodes.Node prev_ = encapsulating_.set(this);
        try {
            hashes__uncached = PolyglotValueDispatchFactory.INTEROP_LIBRARY_.getUncached(receiver);
            // Drops every cached entry and clears bit 0 while setting bit 1. From then on,
            // executeImpl always goes to cached1Boundary.
            this.cached0_cache = null;
            state_0 = state_0 & 0xfffffffe /* remove-active doCached(PolyglotLanguageContext, Object, Object[], Node, InteropLibrary, ToGuestValueNode, InlinedBranchProfile, InlinedBranchProfile) */;
            state_0 = state_0 | 0b10 /* add-active doCached(PolyglotLanguageContext, Object, Object[], Node, InteropLibrary, ToGuestValueNode, InlinedBranchProfile, InlinedBranchProfile) */;
            this.state_0_ = state_0 /* Final */;
            result = doCached(context, receiver, arguments, this, hashes__uncached, INLINED_CACHED1_TO_GUEST_KEY_, INLINED_CACHED1_UNSUPPORTED_, INLINED_CACHED1_INVALID_KEY_);
        } finally {
            encapsulating_.set(prev_);
        }
        return result;
    }

    /**
     * Reports UNINITIALIZED before any specialization. It reports MONOMORPHIC when one mode bit is
     * set and the list has zero or one entry. Every other state is POLYMORPHIC.
     */
    @Override
    public NodeCost getCost() {
        int state_0 = this.state_0_;
        if ((state_0 & 0b11) == 0 /* only-inactive doCached(PolyglotLanguageContext, Object, Object[], Node, InteropLibrary, ToGuestValueNode, InlinedBranchProfile, InlinedBranchProfile) */) {
            return NodeCost.UNINITIALIZED;
        } else {
            // x & (x - 1) is zero only when at most one bit of x is set. For example, 0b10 & 0b01
            // is 0, but 0b11 & 0b10 is 0b10.
            if ((state_0 & 0b11 /* is-active doCached(PolyglotLanguageContext, Object, Object[], Node, InteropLibrary, ToGuestValueNode, InlinedBranchProfile, InlinedBranchProfile) */ & (state_0 & 0b11 /* is-active doCached(PolyglotLanguageContext, Object, Object[], Node, InteropLibrary, ToGuestValueNode, InlinedBranchProfile, InlinedBranchProfile) */ - 1)) == 0 /* is-single-active doCached(PolyglotLanguageContext, Object, Object[], Node, InteropLibrary, ToGuestValueNode, InlinedBranchProfile, InlinedBranchProfile) */) {
                PolyglotValueDispatchFactory.InteropValueFactory.RemoveHashEntryNodeGen.Cached0Data s2_ = this.cached0_cache;
                // In uncached mode the list is null, so that mode counts as MONOMORPHIC.
                if ((s2_ == null || s2_.next_ == null)) {
                    return NodeCost.MONOMORPHIC;
                }
            }
        }
        return NodeCost.POLYMORPHIC;
    }

    /**
     * Always returns a new, non-null node for the given value.
     */
    @NeverDefault
    public static PolyglotValueDispatch.InteropValue.RemoveHashEntryNode create(PolyglotValueDispatch.InteropValue value) {
        return new PolyglotValueDispatchFactory.InteropValueFactory.RemoveHashEntryNodeGen(value);
    }

}

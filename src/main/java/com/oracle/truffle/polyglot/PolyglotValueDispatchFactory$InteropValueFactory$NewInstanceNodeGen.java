/*
 * Creates a new instance from a receiver and an argument array by calling
 * NewInstanceNode.doCached, choosing either a per-receiver cached InteropLibrary or the uncached
 * library. executeImpl reads the flags in state_0_: bit 1 walks a linked list of Cached0Data
 * entries and uses the first one whose library accepts the receiver, and bit 2 goes through the
 * uncached library behind a boundary. On a miss it drops to the interpreter, where
 * executeAndSpecialize either adds a list entry (at most five) or throws the list away and
 * switches to the uncached path for good. The inlined helper nodes keep their state in separate
 * bit ranges of an entry's cached0_state_0_ or of this node's state_0_.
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

/**
 * Specialization 0 keeps up to five cached interop libraries in a linked list of data nodes;
 * specialization 1 falls back to the uncached library behind a boundary.
 */
@GeneratedBy(PolyglotValueDispatch.InteropValue.NewInstanceNode.class)
final class PolyglotValueDispatchFactory$InteropValueFactory$NewInstanceNodeGen extends PolyglotValueDispatch.InteropValue.NewInstanceNode {

    /**
     * Reads and writes the int field cached0_state_0_ of each list entry; its bits are split by
     * the sub-updaters below: 0-6 guest-values conversion, 7-8 host-value conversion, and 9, 10
     * and 11 for the three branch profiles.
     */
    private static final InlineSupport.StateField CACHED0_STATE_UPDATER = InlineSupport.StateField.create(PolyglotValueDispatchFactory.InteropValueFactory.NewInstanceNodeGen.Cached0Data.lookup_(), "cached0_state_0_");
    /**
     * Splits state_0_ so that bits 0 and 1 stay free for the specialization flags; the uncached
     * path's helpers use bits 2-8, 9-10 and 11-13, so updating a helper's state never clears an
     * activation flag.
     */
    private static final InlineSupport.StateField STATE_UPDATER = InlineSupport.StateField.create(MethodHandles.lookup(), "state_0_");
    /**
     * Gives volatile reads and compareAndSet on cached0_cache, so that threads specializing at the
     * same time publish list heads atomically instead of overwriting each other's entries.
     */
    static final InlineSupport.ReferenceField<PolyglotValueDispatchFactory.InteropValueFactory.NewInstanceNodeGen.Cached0Data> CACHED0_CACHE_UPDATER = InlineSupport.ReferenceField.create(
                    MethodHandles.lookup(),
                    "cached0_cache",
                    PolyglotValueDispatchFactory.InteropValueFactory.NewInstanceNodeGen.Cached0Data.class);
    /**
     * Helpers for the cached path keep their reference fields inside each list entry, so each
     * receiver's entry has its own conversion state and profiles.
     */
    private static final PolyglotLanguageContext.ToGuestValuesNode INLINED_CACHED0_TO_GUEST_VALUES = PolyglotLanguageContextFactory.ToGuestValuesNodeGen.inline(
                    InlineSupport.InlineTarget.create(
                                    PolyglotLanguageContext.ToGuestValuesNode.class,
                                    CACHED0_STATE_UPDATER.subUpdater(0, 7),
                                    InlineSupport.ReferenceField.create(
                                                    PolyglotValueDispatchFactory.InteropValueFactory.NewInstanceNodeGen.Cached0Data.lookup_(),
                                                    "cached0_toGuestValues__field1_",
                                                    Node.class),
                                    InlineSupport.ReferenceField.create(
                                                    PolyglotValueDispatchFactory.InteropValueFactory.NewInstanceNodeGen.Cached0Data.lookup_(),
                                                    "cached0_toGuestValues__field2_",
                                                    Object.class)));
    private static final PolyglotLanguageContext.ToHostValueNode INLINED_CACHED0_TO_HOST_VALUE = PolyglotLanguageContextFactory.ToHostValueNodeGen.inline(
                    InlineSupport.InlineTarget.create(
                                    PolyglotLanguageContext.ToHostValueNode.class,
                                    CACHED0_STATE_UPDATER.subUpdater(7, 2),
                                    InlineSupport.ReferenceField.create(
                                                    PolyglotValueDispatchFactory.InteropValueFactory.NewInstanceNodeGen.Cached0Data.lookup_(),
                                                    "cached0_toHostValue__field1_",
                                                    Object.class)));
    private static final InlinedBranchProfile INLINED_CACHED0_ARITY = InlinedBranchProfile.inline(
                    InlineSupport.InlineTarget.create(
                                    InlinedBranchProfile.class,
                                    CACHED0_STATE_UPDATER.subUpdater(9, 1)));
    private static final InlinedBranchProfile INLINED_CACHED0_INVALID_ARGUMENT = InlinedBranchProfile.inline(
                    InlineSupport.InlineTarget.create(
                                    InlinedBranchProfile.class,
                                    CACHED0_STATE_UPDATER.subUpdater(10, 1)));
    private static final InlinedBranchProfile INLINED_CACHED0_UNSUPPORTED = InlinedBranchProfile.inline(
                    InlineSupport.InlineTarget.create(
                                    InlinedBranchProfile.class,
                                    CACHED0_STATE_UPDATER.subUpdater(11, 1)));
    /**
     * Helpers for the uncached path keep their fields on this node itself, because that path has
     * no list entry and passes this node as the owner.
     */
    private static final PolyglotLanguageContext.ToGuestValuesNode INLINED_CACHED1_TO_GUEST_VALUES = PolyglotLanguageContextFactory.ToGuestValuesNodeGen.inline(
                    InlineSupport.InlineTarget.create(
                                    PolyglotLanguageContext.ToGuestValuesNode.class,
                                    STATE_UPDATER.subUpdater(2, 7),
                                    InlineSupport.ReferenceField.create(MethodHandles.lookup(),
                                                    "cached1_toGuestValues__field1_",
                                                    Node.class),
                                    InlineSupport.ReferenceField.create(
                                                    MethodHandles.lookup(),
                                                    "cached1_toGuestValues__field2_",
                                                    Object.class)));
    private static final PolyglotLanguageContext.ToHostValueNode INLINED_CACHED1_TO_HOST_VALUE = PolyglotLanguageContextFactory.ToHostValueNodeGen.inline(
                    InlineSupport.InlineTarget.create(
                                    PolyglotLanguageContext.ToHostValueNode.class,
                                    STATE_UPDATER.subUpdater(9, 2),
                                    InlineSupport.ReferenceField.create(MethodHandles.lookup(),
                                                    "cached1_toHostValue__field1_",
                                                    Object.class)));
    private static final InlinedBranchProfile INLINED_CACHED1_ARITY = InlinedBranchProfile.inline(
                    InlineSupport.InlineTarget.create(
                                    InlinedBranchProfile.class,
                                    STATE_UPDATER.subUpdater(11, 1)));
    private static final InlinedBranchProfile INLINED_CACHED1_INVALID_ARGUMENT = InlinedBranchProfile.inline(
                    InlineSupport.InlineTarget.create(
                                    InlinedBranchProfile.class,
                                    STATE_UPDATER.subUpdater(12, 1)));
    private static final InlinedBranchProfile INLINED_CACHED1_UNSUPPORTED = InlinedBranchProfile.inline(
                    InlineSupport.InlineTarget.create(
                                    InlinedBranchProfile.class,
                                    STATE_UPDATER.subUpdater(13, 1)));

    /**
     * Compiled code treats these bits as constants, so every change to them follows
     * transferToInterpreterAndInvalidate, which throws that compiled code away.
     */
    @CompilerDirectives.CompilationFinal @InlineSupport.UnsafeAccessedField private int state_0_;
    /**
     * Head of the entry list; each new entry links to the old head, so the newest entry is checked
     * first.
     */
    @Node.Child @InlineSupport.UnsafeAccessedField private PolyglotValueDispatchFactory.InteropValueFactory.NewInstanceNodeGen.Cached0Data cached0_cache;
    @Node.Child @InlineSupport.UnsafeAccessedField private com.oracle.truffle.api.nodes.Node cached1_toGuestValues__field1_;
    @CompilerDirectives.CompilationFinal @InlineSupport.UnsafeAccessedField private java.lang.Object cached1_toGuestValues__field2_;
    @CompilerDirectives.CompilationFinal @InlineSupport.UnsafeAccessedField private java.lang.Object cached1_toHostValue__field1_;

    private PolyglotValueDispatchFactory$InteropValueFactory$NewInstanceNodeGen(PolyglotValueDispatch.InteropValue value) {
        super(value);
    }

    /**
     * Fast path: tries the active specialization and falls through to specialization only when no
     * entry accepts the receiver and the uncached path is not active.
     */
    @Override
    @ExplodeLoop
    protected Object executeImpl(PolyglotLanguageContext context, Object receiver, Object[] arguments) {
        int state = state_0_;
        // A value of zero means nothing has run yet; the shown code never sets both bits at once,
        // because switching to bit 2 clears bit 1.
        if ((state & 3) != 0 /* is-state_0 doCached(receiver, *) || doCachedCached1Boundary(receiver, *) */) {
            if ((state & 1) != 0 /* is-state_0 doCached(receiver, *) */) {
                PolyglotValueDispatchFactory.InteropValueFactory.NewInstanceNodeGen.Cached0Data s0_ = cached0_cache;
                while (s0_ != null) {
                    // accepts tells whether the library cached in this entry can serve this
                    // receiver; the first match is used and the rest of the list is skipped.
                    if ((s0_.instantiables_.accepts(receiver))) {
                        return PolyglotValueDispatch.InteropValue.NewInstanceNode.doCached(context, receiver, arguments, s0_, s0_.instantiables_, INLINED_CACHED0_TO_GUEST_VALUES, INLINED_CACHED0_TO_HOST_VALUE, INLINED_CACHED0_ARITY, INLINED_CACHED0_INVALID_ARGUMENT, INLINED_CACHED0_UNSUPPORTED);
                    }
                    s0_ = s0_.next_;
                }
            }
            if ((state & 2) != 0 /* is-state_0 doCachedCached1Boundary(receiver, *) */) {
                return doCachedCached1Boundary(state, context, receiver, arguments);
            }
        }
        // The state is about to change, so compiled code that assumed the old flags must be thrown
        // away before specializing.
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return executeAndSpecialize(context, receiver, arguments);
    }

    /**
     * The boundary keeps the uncached library dispatch out of compiled code, so that code does not
     * grow with every receiver type.
     */
    @CompilerDirectives.TruffleBoundary
    private Object doCachedCached1Boundary(int state, PolyglotLanguageContext context, Object receiver, Object[] arguments) {
        EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
        // Sets this node as the encapsulating node for the uncached call; the previous node is
        // returned so the finally block can put it back even if doCached throws.
        Node encapsulatingNode_ = encapsulating_.set(this);
        try {
            return PolyglotValueDispatch.InteropValue.NewInstanceNode.doCached(context, receiver, arguments, this, PolyglotValueDispatchFactory.INTEROP_LIBRARY_.getUncached(receiver), INLINED_CACHED1_TO_GUEST_VALUES, INLINED_CACHED1_TO_HOST_VALUE, INLINED_CACHED1_ARITY, INLINED_CACHED1_INVALID_ARGUMENT, INLINED_CACHED1_UNSUPPORTED);
        } finally {
            encapsulating_.set(encapsulatingNode_);
        }
    }

    /**
     * Runs in the interpreter: it looks for an entry that accepts the receiver, adds a new one
     * while fewer than five exist, and otherwise switches to the uncached specialization.
     */
    private Object executeAndSpecialize(PolyglotLanguageContext context, Object receiver, Object[] arguments) {
        int state = state_0_;
        // Once bit 2 is set the list is never searched or grown again, and every later miss goes
        // straight to the uncached path.
        if ((state & 2) == 0 /* is-not-state_0 doCachedCached1Boundary(receiver, *) */) {
            while (true) {
                int count0_ = 0;
                // A volatile read makes entries published by other threads visible before the
                // search starts.
                PolyglotValueDispatchFactory.InteropValueFactory.NewInstanceNodeGen.Cached0Data s0_ = CACHED0_CACHE_UPDATER.getVolatile(this);
                PolyglotValueDispatchFactory.InteropValueFactory.NewInstanceNodeGen.Cached0Data prev = s0_;
                while (s0_ != null) {
                    if ((s0_.instantiables_.accepts(receiver))) {
                        break;
                    }
                    // Counts entries that rejected the receiver; for example, with four
                    // non-matching entries the count is 4, which is below 5, so a fifth entry is
                    // added, while with five it stays 5 and the cached path gives up.
                    count0_++;
                    s0_ = s0_.next_;
                }
                if (s0_ == null && count0_ < (5)) {
                    // The new entry points at the head read above and is adopted as a child of
                    // this node before it is published.
                    s0_ = insert(new PolyglotValueDispatchFactory.InteropValueFactory.NewInstanceNodeGen.Cached0Data(prev));
                    // The library is created for this receiver and adopted by the entry, so it
                    // belongs to that entry's part of the node tree.
                    InteropLibrary instantiables__ = (s0_.insert((PolyglotValueDispatchFactory.INTEROP_LIBRARY_.create(receiver))));
                    Objects.requireNonNull(instantiables__, "Specialization 'doCached(PolyglotLanguageContext, Object, Object[], Node, InteropLibrary, ToGuestValuesNode, ToHostValueNode, InlinedBranchProfile, InlinedBranchProfile, InlinedBranchProfile)' cache 'instantiables' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                    s0_.instantiables_ = instantiables__;
                    // Publishes the entry only if the head is still the one read before; if
                    // another thread changed it, this entry is discarded and the search reruns on
                    // the new list, so a receiver that thread already cached is found instead of
                    // being added twice.
                    if (!CACHED0_CACHE_UPDATER.compareAndSet(this, prev, s0_)) {
                        // another thread changed the cache list; retry
                        continue;
                    }
                    // Bit 1 is set only after the entry is reachable from cached0_cache, so
                    // executeImpl never sees the flag without a list to walk.
                    state |= 1 /* add-active state_0 doCached(receiver, *) */;
                    state_0_ = state;
                }
                if (s0_ != null) {
                    return PolyglotValueDispatch.InteropValue.NewInstanceNode.doCached(context, receiver, arguments, s0_, s0_.instantiables_, INLINED_CACHED0_TO_GUEST_VALUES, INLINED_CACHED0_TO_HOST_VALUE, INLINED_CACHED0_ARITY, INLINED_CACHED0_INVALID_ARGUMENT, INLINED_CACHED0_UNSUPPORTED);
                }
                // Reached only when the list is full and none of its five entries accepts the
                // receiver.
                break;
            }
        }
        EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
        Node encapsulatingNode_ = encapsulating_.set(this);
        try {
            InteropLibrary instantiables = (PolyglotValueDispatchFactory.INTEROP_LIBRARY_.getUncached(receiver));
            // Clearing the list and then replacing bit 1 with bit 2 means executeImpl goes
            // straight to the uncached boundary method from now on.
            this.cached0_cache = null;
            state_0_ = ((state & ~1 /* remove-state_0 doCached(receiver, *) */) | 2 /* add-active state_0 doCachedCached1Boundary(receiver, *) */);
            // This node is passed as the owner, so the uncached path's helper state is stored in
            // this node's own fields and state_0_ bits.
            return PolyglotValueDispatch.InteropValue.NewInstanceNode.doCached(context, receiver, arguments, this, instantiables, INLINED_CACHED1_TO_GUEST_VALUES, INLINED_CACHED1_TO_HOST_VALUE, INLINED_CACHED1_ARITY, INLINED_CACHED1_INVALID_ARGUMENT, INLINED_CACHED1_UNSUPPORTED);
        } finally {
            encapsulating_.set(encapsulatingNode_);
        }
    }

    /**
     * Reports UNINITIALIZED when no flag is set and MONOMORPHIC for one flag with at most one
     * entry; for example, bit 1 with two entries, or both flags set, gives POLYMORPHIC.
     */
    @Override
    public NodeCost getCost() {
        int state = state_0_;
        if ((state & 3) == 0 /* no specialization active */) {
            return NodeCost.UNINITIALIZED;
        }
        // x & (x - 1) is zero only when at most one bit is set; for example, 2 & 1 = 0 counts as
        // single, while 3 & 2 = 2 does not.
        if (((state & 3) & ((state & 3) - 1)) == 0 /* is-single-active doCachedCached1Boundary(receiver, *) || doCached(receiver, *) */) {
            PolyglotValueDispatchFactory.InteropValueFactory.NewInstanceNodeGen.Cached0Data s0_ = this.cached0_cache;
            // On the uncached path cached0_cache is null, so that path always counts as
            // MONOMORPHIC.
            if (s0_ == null || s0_.next_ == null) {
                return NodeCost.MONOMORPHIC;
            }
        }
        return NodeCost.POLYMORPHIC;
    }

    @NeverDefault
    public static PolyglotValueDispatch.InteropValue.NewInstanceNode create(PolyglotValueDispatch.InteropValue value) {
        return new PolyglotValueDispatchFactory.InteropValueFactory.NewInstanceNodeGen(value);
    }

}

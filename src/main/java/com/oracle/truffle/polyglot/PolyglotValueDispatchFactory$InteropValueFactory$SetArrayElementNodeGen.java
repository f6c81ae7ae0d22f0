/*
 * Runs SetArrayElementNode.doCached on a receiver with an InteropLibrary chosen for it.
 * executeImpl walks the cached chain and uses the first entry whose library accepts the receiver,
 * or, in the uncached mode, looks the library up on each call behind cached1Boundary. A receiver
 * that neither mode takes goes to executeAndSpecialize. That method either publishes a new chain
 * entry at the head of cached0_cache with compareAndSet, or, once five entries exist, drops the
 * chain and switches to the uncached mode. Both modes call the same doCached and differ only in
 * the library, the location node and where the profile bits live.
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
 * Specializes array element writes with two exclusive modes kept in state_0_: bit 0 means a chain
 * of at most 5 cached InteropLibrary entries, and bit 1 means one uncached library. Switching to
 * bit 1 clears bit 0 for good.
 */
@GeneratedBy(PolyglotValueDispatch.InteropValue.SetArrayElementNode.class)
@SuppressWarnings({"javadoc", "unused", "static-method", "cast"})
final class PolyglotValueDispatchFactory$InteropValueFactory$SetArrayElementNodeGen extends PolyglotValueDispatch.InteropValue.SetArrayElementNode {

    // Bit layout of each chain entry's own state word: bits 0-2 belong to toGuestValue0, and bits
    // 3, 4 and 5 to the three branch profiles.
    private static final StateField cached0StateUpdater = StateField.create(Cached0Data.lookup_(), "cached0_state_0_");
    // Bits 0-1 of state_0_ select the mode. Bits 2-7 hold the inlined state of the uncached mode,
    // so new mode bits must not reach bit 2.
    private static final StateField stateUpdater = StateField.create(MethodHandles.lookup(), "state_0_");
    // Atomic access to cached0_cache. executeAndSpecialize reads the head with getVolatile and
    // replaces it only through compareAndSet, while executeImpl and getCost read the field
    // directly.
    static final ReferenceField<Cached0Data> cache0Updater = ReferenceField.create(MethodHandles.lookup(), "cached0_cache", Cached0Data.class);

    // These inlined nodes are static and keep no data of their own. Their state lives in the chain
    // entry passed to doCached, so one set serves every entry.
    private static final PolyglotLanguageContext.ToGuestValueNode toGuestValue0 = PolyglotLanguageContextFactory.ToGuestValueNodeGen.inline(InlineTarget.create(PolyglotLanguageContext.ToGuestValueNode.class, cached0StateUpdater.subUpdater(0, 3), ReferenceField.create(Cached0Data.lookup_(), "cached0_toGuestValue__field1_", Object.class)));
    private static final InlinedBranchProfile unsupported0 = InlinedBranchProfile.inline(InlineTarget.create(InlinedBranchProfile.class, cached0StateUpdater.subUpdater(3, 1)));
    private static final InlinedBranchProfile invalidIndex0 = InlinedBranchProfile.inline(InlineTarget.create(InlinedBranchProfile.class, cached0StateUpdater.subUpdater(4, 1)));
    private static final InlinedBranchProfile invalidValue0 = InlinedBranchProfile.inline(InlineTarget.create(InlinedBranchProfile.class, cached0StateUpdater.subUpdater(5, 1)));
    // For the uncached mode the inlined state sits in this node. toGuestValue1 uses bits 2-4 of
    // state_0_ together with cached1_toGuestValue__field1_, and the three profiles use bits 5, 6
    // and 7 in the same order as the chain set.
    private static final PolyglotLanguageContext.ToGuestValueNode toGuestValue1 = PolyglotLanguageContextFactory.ToGuestValueNodeGen.inline(InlineTarget.create(PolyglotLanguageContext.ToGuestValueNode.class, stateUpdater.subUpdater(2, 3), ReferenceField.create(MethodHandles.lookup(), "cached1_toGuestValue__field1_", Object.class)));
    private static final InlinedBranchProfile unsupported1 = InlinedBranchProfile.inline(InlineTarget.create(InlinedBranchProfile.class, stateUpdater.subUpdater(5, 1)));
    private static final InlinedBranchProfile invalidIndex1 = InlinedBranchProfile.inline(InlineTarget.create(InlinedBranchProfile.class, stateUpdater.subUpdater(6, 1)));
    private static final InlinedBranchProfile invalidValue1 = InlinedBranchProfile.inline(InlineTarget.create(InlinedBranchProfile.class, stateUpdater.subUpdater(7, 1)));

    // Marked CompilationFinal, so compiled code folds it. The only writes happen in
    // executeAndSpecialize, which executeImpl reaches only after
    // transferToInterpreterAndInvalidate.
    @CompilationFinal @UnsafeAccessedField private int state_0_;
    // Chain head. It is null before the first entry is added and again after the uncached switch,
    // and entries added with insert become children of this node.
    @Child @UnsafeAccessedField private Cached0Data cached0_cache;
    // Reference slot owned by toGuestValue1, reached only through the ReferenceField passed to it
    // above.
    @CompilationFinal @UnsafeAccessedField private Object cached1_toGuestValue__field1_;

    // Private, so instances come only from create.
    private PolyglotValueDispatchFactory$InteropValueFactory$SetArrayElementNodeGen(PolyglotValueDispatch.InteropValue node) {
        super(node);
    }

    @Override
    @ExplodeLoop
    protected Object executeImpl(PolyglotLanguageContext language, Object receiverValue, Object[] args) {
        // One read of state_0_ serves both mode checks below.
        int state_0 = state_0_;
        // Bits 0 and 1 are never both set here after a switch. 0b00 means the node is
        // uninitialized and falls through to specialization.
        if ((state_0 & 0b11) != 0 /* is-active doCached(PolyglotLanguageContext, Object, Object[], Node, InteropLibrary, ToGuestValueNode, InlinedBranchProfile, InlinedBranchProfile, InlinedBranchProfile) */) {
            if ((state_0 & 0b1) != 0 /* is-active doCached(PolyglotLanguageContext, Object, Object[], Node, InteropLibrary, ToGuestValueNode, InlinedBranchProfile, InlinedBranchProfile, InlinedBranchProfile) */) {
                // The @ExplodeLoop walk is unrolled in compiled code, and the five-entry limit
                // keeps the unrolled form bounded.
                Cached0Data s0_ = cached0_cache;
                while (s0_ != null) {
                    // The first entry whose library accepts the receiver handles it. A receiver no
                    // entry accepts goes back through specialization.
                    if ((s0_.arrays_.accepts(receiverValue))) {
                        // The entry itself is passed as the location node, so the shared static
                        // profiles and toGuestValue0 act on that entry's own state word and
                        // reference slot.
                        return PolyglotValueDispatch.InteropValue.SetArrayElementNode.doCached(language, receiverValue, args, s0_, s0_.arrays_, toGuestValue0, unsupported0, invalidIndex0, invalidValue0);
                    }
                    s0_ = s0_.next_;
                }
            }
            if ((state_0 & 0b10) != 0 /* is-active doCached(PolyglotLanguageContext, Object, Object[], Node, InteropLibrary, ToGuestValueNode, InlinedBranchProfile, InlinedBranchProfile, InlinedBranchProfile) */) {
                // No accepts check is needed here, because the uncached library is fetched for the
                // given receiver on every call.
                return cached1Boundary(state_0, language, receiverValue, args);
            }
        }
        // No active mode handled the receiver, so compiled code is dropped before the node
        // rewrites itself.
        CompilerDirectives.transferToInterpreterAndInvalidate();
        // Its result is returned as is, so a receiver that starts a new entry or the mode switch
        // is still handled on this same call.
        return executeAndSpecialize(language, receiverValue, args);
    }

    // The uncached library is kept out of compilation. Setting this node as the encapsulating node
    // gives uncached calls a location, and the finally block restores the previous one.
    @TruffleBoundary
    private Object cached1Boundary(int state_0, PolyglotLanguageContext language, Object receiverValue, Object[] args) {
        EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
        Node encapsulatingNode_ = encapsulating_.set(this);
        try {
            // The library is looked up again on each call, and this node, not a chain entry, is
            // passed as the location for doCached.
            return PolyglotValueDispatch.InteropValue.SetArrayElementNode.doCached(language, receiverValue, args, this, PolyglotValueDispatchFactory.INTEROP_LIBRARY_.getUncached(receiverValue), toGuestValue1, unsupported1, invalidIndex1, invalidValue1);
        } finally {
            encapsulating_.set(encapsulatingNode_);
        }
    }

    // Runs only after invalidation, so it runs in the interpreter. Example: with state 0 and an
    // empty chain, the first receiver adds one entry and sets state to 0b1. Later a sixth receiver
    // kind walks all five entries, leaves count0_ at 5 and s0_ null, and so reaches the uncached
    // switch below.
    private Object executeAndSpecialize(PolyglotLanguageContext language, Object receiverValue, Object[] args) {
        // state_0 is kept locally and written back in one store once the new bits are computed.
        int state_0 = state_0_;
        Cached0Data s0_ = null;
        // Once the uncached mode is active, the chain is never searched or grown again.
        if ((state_0 & 0b10) == 0 /* is-not-active doCached(PolyglotLanguageContext, Object, Object[], Node, InteropLibrary, ToGuestValueNode, InlinedBranchProfile, InlinedBranchProfile, InlinedBranchProfile) */) {
            // Repeats only when the compareAndSet below loses to a concurrent change of the chain
            // head.
            while (true) {
                // count0_ counts the entries passed over, so a full walk of an n-entry chain ends
                // with count0_ equal to n.
                int count0_ = 0;
                s0_ = cache0Updater.getVolatile(this);
                // This head serves both as the expected value for compareAndSet and as the new
                // entry's next_.
                Cached0Data s0_original = s0_;
                while (s0_ != null) {
                    // A match is possible even after executeImpl missed, since another thread may
                    // have added the accepting entry in between.
                    if ((s0_.arrays_.accepts(receiverValue))) {
                        break;
                    }
                    s0_ = s0_.next_;
                    count0_++;
                }
                if (s0_ == null) {
                    // at most 5 cached libraries, after that the uncached variant takes over
                    if (count0_ < (5)) {
                        // The new entry is prepended and links to the head read above, so existing
                        // entries stay reachable.
                        s0_ = insert(new Cached0Data(s0_original));
                        // insert makes the new library a child of the entry, which insert on this
                        // node has already adopted.
                        InteropLibrary arrays__ = s0_.insert((PolyglotValueDispatchFactory.INTEROP_LIBRARY_.create(receiverValue)));
                        // A null library fails here with this message before the entry is
                        // published, so the chain never holds an entry without a library.
                        s0_.arrays_ = Objects.requireNonNull(arrays__, "Specialization 'doCached(PolyglotLanguageContext, Object, Object[], Node, InteropLibrary, ToGuestValueNode, InlinedBranchProfile, InlinedBranchProfile, InlinedBranchProfile)' cache 'arrays' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                        // The entry is published only if the head is unchanged. Otherwise the
                        // search reruns on the new chain, which may already accept the receiver.
                        if (!cache0Updater.compareAndSet(this, s0_original, s0_)) {
                            continue;
                        }
                        // Only reached after a successful compareAndSet. Bit 1 is clear on this
                        // path, so the mode becomes 0b01.
                        state_0 = state_0 | 0b1 /* add-active doCached(PolyglotLanguageContext, Object, Object[], Node, InteropLibrary, ToGuestValueNode, InlinedBranchProfile, InlinedBranchProfile, InlinedBranchProfile) */;
                        state_0_ = state_0;
                    } else {
                        // With 5 entries already present, falling through to the uncached mode
                        // bounds the chain length.
                        s0_ = null;
                    }
                }
                if (s0_ != null) {
                    // Uses the found or newly published entry as the location, as executeImpl
                    // does.
                    return PolyglotValueDispatch.InteropValue.SetArrayElementNode.doCached(language, receiverValue, args, s0_, s0_.arrays_, toGuestValue0, unsupported0, invalidIndex0, invalidValue0);
                }
                // Reached when the chain is full and no entry accepts the receiver, so the
                // uncached switch follows.
                break;
            }
        }
        // Reached with a full chain, or when bit 1 was already set, in which case the same mode
        // bits are written again below.
        EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
        Node encapsulatingNode_ = encapsulating_.set(this);
        try {
            PolyglotValueDispatchFactory.InteropValueFactory.SetArrayElementNodeGen uncached = this;
            // Looked up from this receiver for this call only, and later calls fetch it again
            // inside cached1Boundary.
            InteropLibrary arrays__shared = PolyglotValueDispatchFactory.INTEROP_LIBRARY_.getUncached(receiverValue);
            // Drops the chain, then moves from the cached to the uncached mode, e.g. state 0b01
            // becomes 0b10.
            cached0_cache = null;
            state_0 = state_0 | 0b10 /* add-active doCached(PolyglotLanguageContext, Object, Object[], Node, InteropLibrary, ToGuestValueNode, InlinedBranchProfile, InlinedBranchProfile, InlinedBranchProfile) */;
            state_0 = state_0 & 0xfffffffe /* remove-active doCached(PolyglotLanguageContext, Object, Object[], Node, InteropLibrary, ToGuestValueNode, InlinedBranchProfile, InlinedBranchProfile, InlinedBranchProfile) */;
            state_0_ = state_0;
            // Profiles now live in state_0_ rather than in chain entries, so branch bits set in
            // dropped entries are not carried over.
            return PolyglotValueDispatch.InteropValue.SetArrayElementNode.doCached(language, receiverValue, args, uncached, arrays__shared, toGuestValue1, unsupported1, invalidIndex1, invalidValue1);
        } finally {
            encapsulating_.set(encapsulatingNode_);
        }
    }

    // Example: state 0b00 gives UNINITIALIZED, 0b10 or 0b01 with one entry gives MONOMORPHIC, and
    // 0b01 with two to five entries gives POLYMORPHIC.
    @Override
    public NodeCost getCost() {
        int state_0 = state_0_;
        if ((state_0 & 0b11) == 0b0) {
            return NodeCost.UNINITIALIZED;
        } else {
            // Sum counts active modes. It is 1 in every reachable state, because the switch clears
            // bit 0.
            int sum = ((state_0 & 0b1) != 0 /* is-active doCached(PolyglotLanguageContext, Object, Object[], Node, InteropLibrary, ToGuestValueNode, InlinedBranchProfile, InlinedBranchProfile, InlinedBranchProfile) */ ? 1 : 0) + ((state_0 & 0b10) != 0 /* is-active doCached(PolyglotLanguageContext, Object, Object[], Node, InteropLibrary, ToGuestValueNode, InlinedBranchProfile, InlinedBranchProfile, InlinedBranchProfile) */ ? 1 : 0);
            if (sum == 1) {
                Cached0Data s0_ = cached0_cache;
                // A single chain entry, or the uncached mode with no chain, reports monomorphic.
                // Two or more entries report polymorphic.
                if (s0_ == null || s0_.next_ == null) {
                    return NodeCost.MONOMORPHIC;
                }
            }
            return NodeCost.POLYMORPHIC;
        }
    }

    // NeverDefault records that create never returns null, which the body bears out.
    @NeverDefault
    public static PolyglotValueDispatch.InteropValue.SetArrayElementNode create(PolyglotValueDispatch.InteropValue node) {
        return new PolyglotValueDispatchFactory.InteropValueFactory.SetArrayElementNodeGen(node);
    }

}

/*
 * Caches the meta-instance check per receiver. executeImpl tries up to five linked entries, each
 * holding an InteropLibrary made by create(instance) and tested with accepts; on a miss it falls
 * to executeAndSpecialize. That method either puts a new entry at the head of the list or, when
 * five entries all reject the instance, drops the list and switches for good to a boundary path
 * that uses the uncached library. state_0_ marks the active path in bits 0 and 1 and also stores
 * the uncached path's inlined ToGuestValueNode and branch profile data.
 */
package com.oracle.truffle.polyglot;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.CompilerDirectives.CompilationFinal;
import com.oracle.truffle.api.CompilerDirectives.TruffleBoundary;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.InlineSupport.InlineTarget;
import com.oracle.truffle.api.dsl.InlineSupport.StateField;
import com.oracle.truffle.api.dsl.InlineSupport.UnsafeAccessedField;
import com.oracle.truffle.api.dsl.NeverDefault;
import com.oracle.truffle.api.interop.InteropLibrary;
import com.oracle.truffle.api.nodes.EncapsulatingNodeReference;
import com.oracle.truffle.api.nodes.ExplodeLoop;
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.api.nodes.Node.Child;
import com.oracle.truffle.api.profiles.InlinedBranchProfile;

import java.lang.invoke.MethodHandles;
import java.util.Objects;

// IsMetaInstanceNode
@GeneratedBy(PolyglotValueDispatch.InteropValue.IsMetaInstanceNode.class)
final class PolyglotValueDispatchFactory$InteropValueFactory$IsMetaInstanceNodeGen extends PolyglotValueDispatch.InteropValue.IsMetaInstanceNode {

    /**
     * Updater for the private per-entry state int, so it is created through the entry class's
     * lookup.
     */
    private static final StateField CACHED0__IS_META_INSTANCE_NODE_CACHED0_STATE_0_UPDATER = StateField.create(PolyglotValueDispatchFactory.InteropValueFactory.IsMetaInstanceNodeGen.Cached0Data.lookup_(), "cached0_state_0_");
    private static final com.oracle.truffle.api.dsl.InlineSupport.StateField STATE_0_IsMetaInstanceNode_UPDATER = com.oracle.truffle.api.dsl.InlineSupport.StateField.create(MethodHandles.lookup(), "state_0_");
    static final com.oracle.truffle.api.dsl.InlineSupport.ReferenceField<PolyglotValueDispatchFactory.InteropValueFactory.IsMetaInstanceNodeGen.Cached0Data> CACHED0_CACHE_UPDATER = com.oracle.truffle.api.dsl.InlineSupport.ReferenceField.create(MethodHandles.lookup(), "cached0_cache", PolyglotValueDispatchFactory.InteropValueFactory.IsMetaInstanceNodeGen.Cached0Data.class);
    /**
     * One instance serves every entry: it reads and writes bits 0 to 2 of the entry's state and
     * its cached0_toGuest__field1_, so each entry keeps its own data.
     */
    private static final PolyglotLanguageContext.ToGuestValueNode INLINED_CACHED0_TO_GUEST_ = PolyglotLanguageContextFactory.ToGuestValueNodeGen.inline(InlineTarget.create(PolyglotLanguageContext.ToGuestValueNode.class, CACHED0__IS_META_INSTANCE_NODE_CACHED0_STATE_0_UPDATER.subUpdater(0, 3), com.oracle.truffle.api.dsl.InlineSupport.ReferenceField.create(PolyglotValueDispatchFactory.InteropValueFactory.IsMetaInstanceNodeGen.Cached0Data.lookup_(), "cached0_toGuest__field1_", Object.class)));
    /**
     * Takes bit 3 of the entry state, just above the three ToGuestValueNode bits.
     */
    private static final InlinedBranchProfile INLINED_CACHED0_UNSUPPORTED_ = InlinedBranchProfile.inline(com.oracle.truffle.api.dsl.InlineSupport.InlineTarget.create(InlinedBranchProfile.class, CACHED0__IS_META_INSTANCE_NODE_CACHED0_STATE_0_UPDATER.subUpdater(3, 1)));
    /**
     * For the uncached path the inlined node uses bits 2 to 4 of state_0_, above the two path
     * bits, plus cached1_toGuest__field1_; bit 5 goes to the profile below.
     */
    private static final PolyglotLanguageContext.ToGuestValueNode INLINED_CACHED1_TO_GUEST_ = PolyglotLanguageContextFactory.ToGuestValueNodeGen.inline(InlineTarget.create(PolyglotLanguageContext.ToGuestValueNode.class, STATE_0_IsMetaInstanceNode_UPDATER.subUpdater(2, 3), com.oracle.truffle.api.dsl.InlineSupport.ReferenceField.create(MethodHandles.lookup(), "cached1_toGuest__field1_", Object.class)));
    private static final InlinedBranchProfile INLINED_CACHED1_UNSUPPORTED_ = InlinedBranchProfile.inline(com.oracle.truffle.api.dsl.InlineSupport.InlineTarget.create(InlinedBranchProfile.class, STATE_0_IsMetaInstanceNode_UPDATER.subUpdater(5, 1)));

    /**
     * Bit 0 set means the entry list is in use and bit 1 the uncached path; both clear means
     * nothing has run yet.
     */
    @CompilationFinal @UnsafeAccessedField private int state_0_;
    /**
     * Head of the entry list; new entries go in front, so the newest receiver kind is tested
     * first. It is published by compare-and-set in executeAndSpecialize.
     */
    @Child @UnsafeAccessedField private PolyglotValueDispatchFactory.InteropValueFactory.IsMetaInstanceNodeGen.Cached0Data cached0_cache;
    @CompilationFinal @UnsafeAccessedField private Object cached1_toGuest__field1_;

    private PolyglotValueDispatchFactory$InteropValueFactory$IsMetaInstanceNodeGen(PolyglotValueDispatch.InteropValue receiverNode) {
        super(receiverNode);
    }

    @Override
    @ExplodeLoop
    protected Object executeImpl(PolyglotLanguageContext language, Object instance, Object[] arguments) {
        int state_0 = state_0_;
        if ((state_0 & 0b11) != 0 /* is-active doCached(PolyglotLanguageContext, Object, Object[], Node, InteropLibrary, ToGuestValueNode, InlinedBranchProfile) || doCached(PolyglotLanguageContext, Object, Object[], Node, InteropLibrary, ToGuestValueNode, InlinedBranchProfile) */) {
            if ((state_0 & 0b1) != 0 /* is-active doCached(PolyglotLanguageContext, Object, Object[], Node, InteropLibrary, ToGuestValueNode, InlinedBranchProfile) */) {
                // ExplodeLoop unrolls this walk in compiled code, which stays bounded because the
                // list never grows past five entries.
                for (PolyglotValueDispatchFactory.InteropValueFactory.IsMetaInstanceNodeGen.Cached0Data s0_ = this.cached0_cache; s0_ != null; s0_ = s0_.next_) {
                    if ((s0_.objects_.accepts(instance))) {
                        return PolyglotValueDispatch.InteropValue.IsMetaInstanceNode.doCached(language, instance, arguments, s0_, s0_.objects_, INLINED_CACHED0_TO_GUEST_, INLINED_CACHED0_UNSUPPORTED_);
                    }
                }
            }
            // Once bit 1 is set the list has been dropped, so every call ends up here.
            if ((state_0 & 0b10) != 0 /* is-active doCached(PolyglotLanguageContext, Object, Object[], Node, InteropLibrary, ToGuestValueNode, InlinedBranchProfile) */) {
                return cached1Boundary(state_0, language, instance, arguments);
            }
        }
        // No active path fits the instance, so compiled code is discarded before the node changes
        // its own state.
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return executeAndSpecialize(language, instance, arguments);
    }

    /**
     * Kept out of compiled code because the uncached library is looked up on each call; this node
     * is set as the encapsulating node for the call, and the previous one is restored in finally
     * even if doCached throws.
     */
    @TruffleBoundary
    private Object cached1Boundary(int state_0, PolyglotLanguageContext language, Object instance, Object[] arguments) {
        com.oracle.truffle.api.nodes.EncapsulatingNodeReference encapsulating_ = com.oracle.truffle.api.nodes.EncapsulatingNodeReference.getCurrent();
        Node encapsulating = encapsulating_.set(this);
        try {
            return PolyglotValueDispatch.InteropValue.IsMetaInstanceNode.doCached(language, instance, arguments, this, PolyglotValueDispatchFactory.INTEROP_LIBRARY_.getUncached(instance), INLINED_CACHED1_TO_GUEST_, INLINED_CACHED1_UNSUPPORTED_);
        } finally {
            encapsulating_.set(encapsulating);
        }
    }

    /**
     * Runs in the interpreter after invalidation, chooses or extends a path for the instance,
     * updates state_0_ and the list, then delegates to doCached.
     */
    private boolean executeAndSpecialize(PolyglotLanguageContext language, Object instance, Object[] arguments) {
        int state_0 = state_0_;
        InteropLibrary objects__ = null;
        PolyglotValueDispatchFactory.InteropValueFactory.IsMetaInstanceNodeGen.Cached0Data s0_ = null;
        // Loops again only after a lost compare-and-set, and is skipped entirely once the uncached
        // path is on.
        while ((state_0 & 0b10) == 0 /* is-not-active doCached(PolyglotLanguageContext, Object, Object[], Node, InteropLibrary, ToGuestValueNode, InlinedBranchProfile) */) {
            int count0_ = 0;
            // Volatile read, so a head just published by another thread's compare-and-set is seen.
            s0_ = CACHED0_CACHE_UPDATER.getVolatile(this);
            PolyglotValueDispatchFactory.InteropValueFactory.IsMetaInstanceNodeGen.Cached0Data s0_original_ = s0_;
            while (s0_ != null) {
                if ((s0_.objects_.accepts(instance))) {
                    break;
                }
                count0_++;
                s0_ = s0_.next_;
            }
            if (s0_ == null) {
                {
                    // count0_ counts the entries that rejected the instance: with three it is 3
                    // and a fourth entry is added; with five the walk leaves s0_ null and control
                    // falls to the uncached path.
                    if (count0_ < (5)) {
                        // The new entry links to the head read above, so it becomes the head once
                        // published.
                        s0_ = insert(new PolyglotValueDispatchFactory.InteropValueFactory.IsMetaInstanceNodeGen.Cached0Data(s0_original_));
                        {
                            objects__ = s0_.insert((PolyglotValueDispatchFactory.INTEROP_LIBRARY_.create(instance)));
                            // A null library would throw on the next accepts call, so it is
                            // rejected here.
                            Objects.requireNonNull(objects__, "Specialization 'doCached(PolyglotLanguageContext, Object, Object[], Node, InteropLibrary, ToGuestValueNode, InlinedBranchProfile)' cache 'objects' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                            s0_.objects_ = objects__;
                        }
                        // Fails if another thread replaced the head after it was read; the new
                        // entry is then dropped and the search repeats against the current list.
                        if (!CACHED0_CACHE_UPDATER.compareAndSet(this, s0_original_, s0_)) {
                            continue;
                        }
                        state_0 = (int) ((state_0 | 0b1 /* add-active doCached(PolyglotLanguageContext, Object, Object[], Node, InteropLibrary, ToGuestValueNode, InlinedBranchProfile) */));
                        this.state_0_ = state_0;
                    }
                }
            }
            if (s0_ != null) {
                return PolyglotValueDispatch.InteropValue.IsMetaInstanceNode.doCached(language, instance, arguments, s0_, s0_.objects_, INLINED_CACHED0_TO_GUEST_, INLINED_CACHED0_UNSUPPORTED_);
            }
            break;
        }

        EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
        Node encapsulating = encapsulating_.set(this);
        try {
            Node thisNode__ = this;
            objects__ = PolyglotValueDispatchFactory.INTEROP_LIBRARY_.getUncached(instance);
            // Drops all entries and swaps bit 0 for bit 1, e.g. 0b01 becomes 0b10, so every later
            // call takes the boundary path.
            cached0_cache = null;
            state_0 = (int) ((state_0 & ~(0b1 /* remove-active doCached(PolyglotLanguageContext, Object, Object[], Node, InteropLibrary, ToGuestValueNode, InlinedBranchProfile) */)) | (0b10 /* add-active doCached(PolyglotLanguageContext, Object, Object[], Node, InteropLibrary, ToGuestValueNode, InlinedBranchProfile) */));
            state_0_ = state_0;
            return PolyglotValueDispatch.InteropValue.IsMetaInstanceNode.doCached(language, instance, arguments, thisNode__, objects__, INLINED_CACHED1_TO_GUEST_, INLINED_CACHED1_UNSUPPORTED_);
        } finally {
            encapsulating_.set(encapsulating);
        }
    }

    /**
     * UNINITIALIZED when no path bit is set; MONOMORPHIC when exactly one path bit is set and the
     * list has at most one entry; POLYMORPHIC otherwise, e.g. state 0b01 with two entries.
     */
    @Override
    public com.oracle.truffle.api.nodes.NodeCost getCost() {
        int state_0 = state_0_;
        if ((state_0 & 0b11) == 0 /* is-uninitialized  */) {
            return com.oracle.truffle.api.nodes.NodeCost.UNINITIALIZED;
        } else {
            // x & (x - 1) is zero only when x has one set bit: 0b10 & 0b01 is 0, while 0b11 & 0b10
            // is 0b10.
            if (((state_0 & 0b11) & ((state_0 & 0b11) - 1)) == 0 /* is-single-active  */) {
                PolyglotValueDispatchFactory.InteropValueFactory.IsMetaInstanceNodeGen.Cached0Data s0_ = this.cached0_cache;
                if ((s0_ == null || s0_.next_ == null)) {
                    return com.oracle.truffle.api.nodes.NodeCost.MONOMORPHIC;
                }
            }
            return com.oracle.truffle.api.nodes.NodeCost.POLYMORPHIC;
        }
    }

    /**
     * Returns a node with state 0, so its first execution goes straight to executeAndSpecialize.
     */
    @NeverDefault
    public static PolyglotValueDispatch.InteropValue.IsMetaInstanceNode create(PolyglotValueDispatch.InteropValue receiverNode) {
        return new PolyglotValueDispatchFactory.InteropValueFactory.IsMetaInstanceNodeGen(receiverNode);
    }

}

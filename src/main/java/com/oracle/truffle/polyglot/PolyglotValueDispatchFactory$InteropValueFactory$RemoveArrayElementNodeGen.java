/*
 * Removes an array element from an interop value by calling RemoveArrayElementNode.doCached with
 * an InteropLibrary selected for the receiver. Compiled code scans a list of Cached0Data entries
 * for one whose library accepts the receiver, or calls an uncached library behind a boundary. A
 * miss deoptimizes and runs executeAndSpecialize, which prepends entries up to a limit of 5 and
 * then replaces the list with the uncached path for good. The low two bits of state_0_ select the
 * path, and the higher bits hold inlined profile state for that path.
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

@GeneratedBy(PolyglotValueDispatch.InteropValue.RemoveArrayElementNode.class)
final class PolyglotValueDispatchFactory$InteropValueFactory$RemoveArrayElementNodeGen extends PolyglotValueDispatch.InteropValue.RemoveArrayElementNode {

    /**
     * Slices each entry's cached0_state_0_: bit 0 for the unsupported profile and bit 1 for the
     * invalid index profile.
     */
    private static final InlineSupport.StateField CACHED0__REMOVE_ARRAY_ELEMENT_NODE_CACHED0_STATE_0_UPDATER = InlineSupport.StateField.create(PolyglotValueDispatchFactory.InteropValueFactory.RemoveArrayElementNodeGen.Cached0Data.lookup_(), "cached0_state_0_");
    /**
     * Updater for state_0_; bits 0 and 1 are path flags, so uncached-path profiles use bits 2 and
     * 3.
     */
    private static final InlineSupport.StateField STATE_0_RemoveArrayElementNode_UPDATER = InlineSupport.StateField.create(MethodHandles.lookup(), "state_0_");
    /**
     * Supports volatile head reads and compare-and-set when adding entries from several threads.
     */
    static final InlineSupport.ReferenceField<PolyglotValueDispatchFactory.InteropValueFactory.RemoveArrayElementNodeGen.Cached0Data> CACHED0_CACHE_UPDATER = InlineSupport.ReferenceField.create(MethodHandles.lookup(), "cached0_cache", PolyglotValueDispatchFactory.InteropValueFactory.RemoveArrayElementNodeGen.Cached0Data.class);
    private static final InlinedBranchProfile INLINED_CACHED0_UNSUPPORTED_ = InlinedBranchProfile.inline(InlineSupport.InlineTarget.create(InlinedBranchProfile.class, CACHED0__REMOVE_ARRAY_ELEMENT_NODE_CACHED0_STATE_0_UPDATER.subUpdater(0, 1)));
    private static final InlinedBranchProfile INLINED_CACHED0_INVALID_INDEX_ = InlinedBranchProfile.inline(InlineSupport.InlineTarget.create(InlinedBranchProfile.class, CACHED0__REMOVE_ARRAY_ELEMENT_NODE_CACHED0_STATE_0_UPDATER.subUpdater(1, 1)));
    /**
     * Profiles for the uncached path are stored in this node, not in an entry, since no entry
     * exists on that path.
     */
    private static final InlinedBranchProfile INLINED_CACHED1_UNSUPPORTED_ = InlinedBranchProfile.inline(InlineSupport.InlineTarget.create(InlinedBranchProfile.class, STATE_0_RemoveArrayElementNode_UPDATER.subUpdater(2, 1)));
    private static final InlinedBranchProfile INLINED_CACHED1_INVALID_INDEX_ = InlinedBranchProfile.inline(InlineSupport.InlineTarget.create(InlinedBranchProfile.class, STATE_0_RemoveArrayElementNode_UPDATER.subUpdater(3, 1)));

    /**
     * Bit 0 marks the cached list active, bit 1 the uncached library; being compilation-final,
     * every change needs a prior invalidation.
     */
    @CompilerDirectives.CompilationFinal @InlineSupport.UnsafeAccessedField private int state_0_;
    /**
     * Newest entry first, since each new entry links to the previous head.
     */
    @Node.Child @InlineSupport.UnsafeAccessedField private PolyglotValueDispatchFactory.InteropValueFactory.RemoveArrayElementNodeGen.Cached0Data cached0_cache;

    private PolyglotValueDispatchFactory$InteropValueFactory$RemoveArrayElementNodeGen(PolyglotValueDispatch.InteropValue value) {
        super(value);
    }

    @Override
    @ExplodeLoop
    protected Object executeImpl(PolyglotLanguageContext context, Object receiver, Object[] args) {
        int state_0 = state_0_;
        // With neither flag set, the node is unspecialized and falls to specialization below.
        if ((state_0 & 0b11) != 0 /* is-active cached library or uncached library specialization */) {
            if ((state_0 & 0b1) != 0 /* is-active cached library specialization */) {
                PolyglotValueDispatchFactory.InteropValueFactory.RemoveArrayElementNodeGen.Cached0Data s0_ = cached0_cache;
                // Unrolled by the compiler, which is bounded because at most 5 entries are ever
                // added.
                while (s0_ != null) {
                    if ((s0_.arrays_.accepts(receiver))) {
                        return PolyglotValueDispatch.InteropValue.RemoveArrayElementNode.doCached(context, receiver, args, s0_, s0_.arrays_, INLINED_CACHED0_UNSUPPORTED_, INLINED_CACHED0_INVALID_INDEX_);
                    }
                    s0_ = s0_.next_;
                }
            }
            // Taken when only the uncached path is active, or when no entry accepted the receiver
            // while both bits are set.
            if ((state_0 & 0b10) != 0 /* is-active uncached library specialization */) {
                return cached1Boundary(state_0, context, receiver, args);
            }
        }
        // Invalidates compiled code before specialization rewrites compilation-final state.
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return executeAndSpecialize(context, receiver, args);
    }

    @CompilerDirectives.TruffleBoundary
    private Object cached1Boundary(int state_0, PolyglotLanguageContext context, Object receiver, Object[] args) {
        EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
        Node prev_ = encapsulating_.set(this);
        try {
            return PolyglotValueDispatch.InteropValue.RemoveArrayElementNode.doCached(context, receiver, args, this, PolyglotValueDispatchFactory.INTEROP_LIBRARY_.getUncached(receiver), INLINED_CACHED1_UNSUPPORTED_, INLINED_CACHED1_INVALID_INDEX_);
        } finally {
            encapsulating_.set(prev_);
        }
    }

    private Object executeAndSpecialize(PolyglotLanguageContext context, Object receiver, Object[] args) {
        int state_0 = state_0_;
        PolyglotValueDispatchFactory.InteropValueFactory.RemoveArrayElementNodeGen.Cached0Data s0_ = null;
        // After switching to uncached, the cached list is never rebuilt.
        if ((state_0 & 0b10) == 0 /* uncached library specialization not active */) {
            while (true) {
                int count0_ = 0;
                // Snapshot of the head for the compare-and-set; a changed head means a concurrent
                // insert.
                PolyglotValueDispatchFactory.InteropValueFactory.RemoveArrayElementNodeGen.Cached0Data s0_original_ = CACHED0_CACHE_UPDATER.getVolatile(this);
                s0_ = s0_original_;
                while (s0_ != null) {
                    if ((s0_.arrays_.accepts(receiver))) {
                        break;
                    }
                    s0_ = s0_.next_;
                    count0_++;
                }
                if (s0_ == null) {
                    // Example: 4 non-matching entries give count0_ 4, so a fifth is added; with 5,
                    // none is added and control falls to the uncached path.
                    if (count0_ < (5)) {
                        // New entry points at the old head and is adopted; the library created for
                        // this receiver is adopted by the entry.
                        s0_ = insert(new PolyglotValueDispatchFactory.InteropValueFactory.RemoveArrayElementNodeGen.Cached0Data(s0_original_));
                        InteropLibrary arrays_ = s0_.insert(PolyglotValueDispatchFactory.INTEROP_LIBRARY_.create(receiver));
                        Objects.requireNonNull(arrays_, "Specialization 'doCached(PolyglotLanguageContext, Object, Object[], Node, InteropLibrary, InlinedBranchProfile, InlinedBranchProfile)' cache 'arrays' returned a 'null' default value. " +
                                        "The cache initializer must never return a default value for this cache. " +
                                        "Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                        s0_.arrays_ = arrays_;
                        // another thread changed the cache list; retry with the new list
                        if (!CACHED0_CACHE_UPDATER.compareAndSet(this, s0_original_, s0_)) {
                            continue;
                        }
                        // Flag is set only after the entry is visible in the list.
                        state_0 = state_0 | 0b1 /* add-active cached library specialization */;
                        state_0_ = state_0;
                    }
                }
                if (s0_ != null) {
                    return PolyglotValueDispatch.InteropValue.RemoveArrayElementNode.doCached(context, receiver, args, s0_, s0_.arrays_, INLINED_CACHED0_UNSUPPORTED_, INLINED_CACHED0_INVALID_INDEX_);
                }
                // Reached only when the limit was hit, leaving s0_ null.
                break;
            }
        }
        EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
        Node prev_ = encapsulating_.set(this);
        try {
            // Clears the list so no entry is scanned again; e.g. state 0b01 becomes (0b01 & ~1) |
            // 0b10 = 0b10.
            this.cached0_cache = s0_ = null;
            state_0_ = state_0 = state_0 & 0xfffffffe /* remove-active cached library specialization */ | 0b10 /* add-active uncached library specialization */;
            // This node is passed as the profile holder, so the inlined profiles read state_0_
            // bits 2 and 3.
            return PolyglotValueDispatch.InteropValue.RemoveArrayElementNode.doCached(context, receiver, args, this, PolyglotValueDispatchFactory.INTEROP_LIBRARY_.getUncached(receiver), INLINED_CACHED1_UNSUPPORTED_, INLINED_CACHED1_INVALID_INDEX_);
        } finally {
            encapsulating_.set(prev_);
        }
    }

    @Override
    public NodeCost getCost() {
        int state_0 = state_0_;
        if ((state_0 & 0b11) == 0) {
            return NodeCost.UNINITIALIZED;
        } else {
            // Checks that exactly one flag is set: 0b10 & 0b01 = 0, while 0b11 & 0b10 is nonzero.
            if ((state_0 & 0b11 & (state_0 & 0b11) - 1) == 0 /* is-single-active cached library or uncached library specialization */) {
                PolyglotValueDispatchFactory.InteropValueFactory.RemoveArrayElementNodeGen.Cached0Data s0_ = cached0_cache;
                // One entry or no list (uncached only) counts as monomorphic; more entries are
                // polymorphic.
                if (s0_ == null || s0_.next_ == null) {
                    return NodeCost.MONOMORPHIC;
                }
            }
            return NodeCost.POLYMORPHIC;
        }
    }

    @NeverDefault
    public static PolyglotValueDispatch.InteropValue.RemoveArrayElementNode create(PolyglotValueDispatch.InteropValue value) {
        return new PolyglotValueDispatchFactory.InteropValueFactory.RemoveArrayElementNodeGen(value);
    }

}

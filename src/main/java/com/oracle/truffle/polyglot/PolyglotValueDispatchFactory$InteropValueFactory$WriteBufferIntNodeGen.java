/*
 * Performs an int write on a polyglot buffer value by calling doCached with an InteropLibrary for
 * the receiver passed as extraArguments. executeImpl first walks up to five Cached0Data entries,
 * each holding a library that accepts one kind of receiver. On a miss it leaves compiled code for
 * executeAndSpecialize, which adds an entry or, past five, drops the list and switches to the
 * uncached library called behind cached1Boundary. Bits 0 and 1 of state_0_ record which mode is
 * active, and getCost reads them together with the list length.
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

@GeneratedBy(PolyglotValueDispatch.InteropValue.WriteBufferIntNode.class)
final class PolyglotValueDispatchFactory$InteropValueFactory$WriteBufferIntNodeGen extends PolyglotValueDispatch.InteropValue.WriteBufferIntNode {

    private static final InlineSupport.StateField CACHED0__WRITE_BUFFER_INT_NODE_CACHED0_STATE_0_UPDATER = InlineSupport.StateField.create(PolyglotValueDispatchFactory.InteropValueFactory.WriteBufferIntNodeGen.Cached0Data.lookup_(), "cached0_state_0_");
    private static final InlineSupport.StateField STATE_0_WriteBufferIntNode_UPDATER = InlineSupport.StateField.create(MethodHandles.lookup(), "state_0_");
    static final InlineSupport.ReferenceField<PolyglotValueDispatchFactory.InteropValueFactory.WriteBufferIntNodeGen.Cached0Data> CACHED0_CACHE_UPDATER = InlineSupport.ReferenceField.create(MethodHandles.lookup(), "cached0_cache", PolyglotValueDispatchFactory.InteropValueFactory.WriteBufferIntNodeGen.Cached0Data.class);

    private static final InlinedBranchProfile INLINED_CACHED0_UNSUPPORTED_ = InlinedBranchProfile.inline(InlineSupport.InlineTarget.create(InlinedBranchProfile.class, CACHED0__WRITE_BUFFER_INT_NODE_CACHED0_STATE_0_UPDATER.subUpdater(0, 1)));
    private static final InlinedBranchProfile INLINED_CACHED0_INVALID_INDEX_ = InlinedBranchProfile.inline(InlineSupport.InlineTarget.create(InlinedBranchProfile.class, CACHED0__WRITE_BUFFER_INT_NODE_CACHED0_STATE_0_UPDATER.subUpdater(1, 1)));
    private static final InlinedBranchProfile INLINED_CACHED0_INVALID_VALUE_ = InlinedBranchProfile.inline(InlineSupport.InlineTarget.create(InlinedBranchProfile.class, CACHED0__WRITE_BUFFER_INT_NODE_CACHED0_STATE_0_UPDATER.subUpdater(2, 1)));
    /**
     * Cached entries profile in bits 0 to 2 of their own int, but the uncached path has no entry,
     * so its profiles use bits 2 to 4 of state_0_, just above the two mode bits.
     */
    private static final InlinedBranchProfile INLINED_CACHED1_UNSUPPORTED_ = InlinedBranchProfile.inline(InlineSupport.InlineTarget.create(InlinedBranchProfile.class, STATE_0_WriteBufferIntNode_UPDATER.subUpdater(2, 1)));
    private static final InlinedBranchProfile INLINED_CACHED1_INVALID_INDEX_ = InlinedBranchProfile.inline(InlineSupport.InlineTarget.create(InlinedBranchProfile.class, STATE_0_WriteBufferIntNode_UPDATER.subUpdater(3, 1)));
    private static final InlinedBranchProfile INLINED_CACHED1_INVALID_VALUE_ = InlinedBranchProfile.inline(InlineSupport.InlineTarget.create(InlinedBranchProfile.class, STATE_0_WriteBufferIntNode_UPDATER.subUpdater(4, 1)));

    /**
     * Bit 0 marks cached mode and bit 1 uncached mode; CompilationFinal lets compiled code fold
     * the checks on them.
     */
    @CompilerDirectives.CompilationFinal @InlineSupport.UnsafeAccessedField private int state_0_;
    /**
     * Newest entry first; set to null once the node turns uncached.
     */
    @Node.Child @InlineSupport.UnsafeAccessedField private PolyglotValueDispatchFactory.InteropValueFactory.WriteBufferIntNodeGen.Cached0Data cached0_cache;

    private PolyglotValueDispatchFactory$InteropValueFactory$WriteBufferIntNodeGen(PolyglotValueDispatch.InteropValue value) {
        super(value);
    }

    @Override
    @ExplodeLoop
    protected Object executeImpl(PolyglotLanguageContext context, Object extraArguments, Object[] args) {
        int state0 = state_0_;
        if ((state0 & 0b11) != 0 /* is-active any doCached specialization */) {
            if ((state0 & 0b1) != 0 /* is-active cached doCached(PolyglotLanguageContext, Object, Object[], Node, InteropLibrary, InlinedBranchProfile, InlinedBranchProfile, InlinedBranchProfile) */) {
                // Unrolled in compiled code, which stays bounded because at most five entries
                // exist; the first entry whose library accepts the receiver serves the call.
                for (PolyglotValueDispatchFactory.InteropValueFactory.WriteBufferIntNodeGen.Cached0Data s1_ = cached0_cache; s1_ != null; s1_ = s1_.next_) {
                    if (s1_.buffers_.accepts(extraArguments)) {
                        return doCached(context, extraArguments, args, s1_, s1_.buffers_, INLINED_CACHED0_UNSUPPORTED_, INLINED_CACHED0_INVALID_INDEX_, INLINED_CACHED0_INVALID_VALUE_);
                    }
                }
            }
            // With no accepting entry, uncached mode handles any receiver without another
            // respecialization.
            if ((state0 & 0b10) != 0 /* is-active uncached doCached(PolyglotLanguageContext, Object, Object[], Node, InteropLibrary, InlinedBranchProfile, InlinedBranchProfile, InlinedBranchProfile) */) {
                return cached1Boundary(state0, context, extraArguments, args);
            }
        }
        // Compiled code is invalidated before executeAndSpecialize changes the state and the list.
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return executeAndSpecialize(context, extraArguments, args);
    }

    /**
     * Kept out of compiled code, since the uncached library is looked up for the receiver on each
     * call; this node is the encapsulating node during the call, and the previous one is restored
     * even if doCached throws.
     */
    @CompilerDirectives.TruffleBoundary
    private Object cached1Boundary(int state, PolyglotLanguageContext context, Object extraArguments, Object[] args) {
        EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
        Node prev_ = encapsulating_.set(this);
        try {
            {
                return doCached(context, extraArguments, args, this, PolyglotValueDispatchFactory.INTEROP_LIBRARY_.getUncached(extraArguments), INLINED_CACHED1_UNSUPPORTED_, INLINED_CACHED1_INVALID_INDEX_, INLINED_CACHED1_INVALID_VALUE_);
            }
        } finally {
            encapsulating_.set(prev_);
        }
    }

    private Object executeAndSpecialize(PolyglotLanguageContext context, Object extraArguments, Object[] args) {
        int state0 = state_0_;
        PolyglotValueDispatchFactory.InteropValueFactory.WriteBufferIntNodeGen.Cached0Data s0_ = null;
        if ((state0 & 0b10) == 0 /* is-not-active uncached doCached(PolyglotLanguageContext, Object, Object[], Node, InteropLibrary, InlinedBranchProfile, InlinedBranchProfile, InlinedBranchProfile) */) {
            do {
                int cached0_count = 0;
                // Read volatile and rescanned on each pass, since another thread may have pushed
                // an entry after the fast path looked.
                s0_ = CACHED0_CACHE_UPDATER.getVolatile(this);
                PolyglotValueDispatchFactory.InteropValueFactory.WriteBufferIntNodeGen.Cached0Data s0_original = s0_;
                for (; s0_ != null; s0_ = s0_.next_) {
                    if (s0_.buffers_.accepts(extraArguments)) {
                        break;
                    }
                    cached0_count++;
                }
                // With four entries and no match, cached0_count ends at 4 and a fifth entry is
                // added; with five it ends at 5, s0_ stays null and the uncached path below is
                // taken.
                if (s0_ == null && cached0_count < 5) {
                    // The new entry links to the old head and becomes the front of the list.
                    s0_ = (super.insert(new PolyglotValueDispatchFactory.InteropValueFactory.WriteBufferIntNodeGen.Cached0Data(s0_original)));
                    InteropLibrary buffers__ = s0_.insert(PolyglotValueDispatchFactory.INTEROP_LIBRARY_.create(extraArguments));
                    Objects.requireNonNull(buffers__, "Specialization 'doCached(PolyglotLanguageContext, Object, Object[], Node, InteropLibrary, InlinedBranchProfile, InlinedBranchProfile, InlinedBranchProfile)' cache 'buffers' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                    s0_.buffers_ = buffers__;
                    // If another thread replaced the head meanwhile, this entry is dropped and the
                    // loop rescans, so neither thread's entry overwrites the other's.
                    if (!CACHED0_CACHE_UPDATER.compareAndSet(this, s0_original, s0_)) {
                        continue;
                    }
                    state0 = state0 | 0b1 /* add-active cached doCached(PolyglotLanguageContext, Object, Object[], Node, InteropLibrary, InlinedBranchProfile, InlinedBranchProfile, InlinedBranchProfile) */;
                    state_0_ = state0;
                }
                if (s0_ != null) {
                    return doCached(context, extraArguments, args, s0_, s0_.buffers_, INLINED_CACHED0_UNSUPPORTED_, INLINED_CACHED0_INVALID_INDEX_, INLINED_CACHED0_INVALID_VALUE_);
                }
                // Reached only with no accepting entry and five entries already cached.
                break;
            } while (true);
        }
        // The node itself is passed where a cached call passes its entry, and the profiles used
        // are the ones in state_0_.
        PolyglotValueDispatchFactory.InteropValueFactory.WriteBufferIntNodeGen node__ = this;
        EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
        Node prev_ = encapsulating_.set(this);
        try {
            InteropLibrary buffers__ = PolyglotValueDispatchFactory.INTEROP_LIBRARY_.getUncached(extraArguments);
            // Switching modes turns 0b01 into 0b10 and drops the list, so executeImpl later goes
            // straight to cached1Boundary.
            state0 = state0 & 0xfffffffe /* remove-active cached doCached(PolyglotLanguageContext, Object, Object[], Node, InteropLibrary, InlinedBranchProfile, InlinedBranchProfile, InlinedBranchProfile) */;
            state0 = state0 | 0b10 /* add-active uncached doCached(PolyglotLanguageContext, Object, Object[], Node, InteropLibrary, InlinedBranchProfile, InlinedBranchProfile, InlinedBranchProfile) */;
            this.cached0_cache = null;
            state_0_ = state0;
            return doCached(context, extraArguments, args, node__, buffers__, INLINED_CACHED1_UNSUPPORTED_, INLINED_CACHED1_INVALID_INDEX_, INLINED_CACHED1_INVALID_VALUE_);
        } finally {
            encapsulating_.set(prev_);
        }
    }

    @Override
    public NodeCost getCost() {
        // x & (x - 1) is zero when at most one mode bit is set: 0b01 and 0b10 pass, while 0b11
        // gives 0b10. One mode with at most one cached entry is MONOMORPHIC; anything more is
        // POLYMORPHIC.
        int state0 = state_0_;
        if ((state0 & 0b11) == 0) {
            return NodeCost.UNINITIALIZED;
        } else {
            if ((state0 & 0b11 & ((state0 & 0b11) - 1)) == 0 /* is-single-active */) {
                PolyglotValueDispatchFactory.InteropValueFactory.WriteBufferIntNodeGen.Cached0Data s0_ = this.cached0_cache;
                if (s0_ == null || s0_.next_ == null) {
                    return NodeCost.MONOMORPHIC;
                }
            }
        }
        return NodeCost.POLYMORPHIC;
    }

    @NeverDefault
    public static PolyglotValueDispatch.InteropValue.WriteBufferIntNode create(PolyglotValueDispatch.InteropValue value) {
        return new PolyglotValueDispatchFactory.InteropValueFactory.WriteBufferIntNodeGen(value);
    }

}

/*
 * Runs the ReadBufferFloatNode operation by choosing one of two ways to get an InteropLibrary for
 * the receiver. The first way is a linked chain of at most five entries, each with its own cached
 * library (cached0). The second is a single fallback that fetches an uncached library on every
 * call behind a boundary (cached1). executeImpl follows whichever paths the state bits mark as
 * active; on a miss it invalidates compiled code and calls executeAndSpecialize, which either adds
 * a chain entry or switches to the fallback for good. Both paths end in doCached with inlined
 * to-host and branch-profile helpers whose state is packed into int fields.
 */
package com.oracle.truffle.polyglot;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.CompilerDirectives.CompilationFinal;
import com.oracle.truffle.api.CompilerDirectives.TruffleBoundary;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.InlineSupport;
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

@GeneratedBy(PolyglotValueDispatch.InteropValue.ReadBufferFloatNode.class)
final class PolyglotValueDispatchFactory$InteropValueFactory$ReadBufferFloatNodeGen extends PolyglotValueDispatch.InteropValue.ReadBufferFloatNode {

    /**
     * Updater over each chain entry's cached0_state_0_, split below into bit ranges so the inlined
     * helpers of every entry keep separate state.
     */
    private static final InlineSupport.StateField CACHED0__READ_BUFFER_FLOAT_NODE_CACHED0_STATE_0_UPDATER = InlineSupport.StateField.create(PolyglotValueDispatchFactory.InteropValueFactory.ReadBufferFloatNodeGen.Cached0Data.lookup_(), "cached0_state_0_");
    /**
     * Bits 0 and 1 of state_0_ are the activity flags for the chain and the fallback, and bits 2
     * to 5 hold the fallback helpers' state.
     */
    private static final InlineSupport.StateField STATE_0_ReadBufferFloatNode_UPDATER = InlineSupport.StateField.create(MethodHandles.lookup(), "state_0_");
    /**
     * Gives volatile reads and compare-and-set on the chain head, so entries can be published by
     * several threads.
     */
    static final InlineSupport.ReferenceField<PolyglotValueDispatchFactory.InteropValueFactory.ReadBufferFloatNodeGen.Cached0Data> CACHED0_CACHE_UPDATER = InlineSupport.ReferenceField.create(MethodHandles.lookup(), "cached0_cache", PolyglotValueDispatchFactory.InteropValueFactory.ReadBufferFloatNodeGen.Cached0Data.class);
    /**
     * Uses bits 0-1 of an entry's cached0_state_0_ plus its cached0_toHost__field1_, so one static
     * helper serves every entry as long as the entry node is passed as the target.
     */
    private static final PolyglotLanguageContext.ToHostValueNode INLINED_CACHED0_TO_HOST_ = PolyglotLanguageContextFactory.ToHostValueNodeGen.inline(InlineSupport.InlineTarget.create(PolyglotLanguageContext.ToHostValueNode.class, CACHED0__READ_BUFFER_FLOAT_NODE_CACHED0_STATE_0_UPDATER.subUpdater(0, 2), InlineSupport.ReferenceField.create(PolyglotValueDispatchFactory.InteropValueFactory.ReadBufferFloatNodeGen.Cached0Data.lookup_(), "cached0_toHost__field1_", Object.class)));
    private static final InlinedBranchProfile INLINED_CACHED0_UNSUPPORTED_ = InlinedBranchProfile.inline(InlineSupport.InlineTarget.create(InlinedBranchProfile.class, CACHED0__READ_BUFFER_FLOAT_NODE_CACHED0_STATE_0_UPDATER.subUpdater(2, 1)));
    private static final InlinedBranchProfile INLINED_CACHED0_UNKNOWN_ = InlinedBranchProfile.inline(InlineSupport.InlineTarget.create(InlinedBranchProfile.class, CACHED0__READ_BUFFER_FLOAT_NODE_CACHED0_STATE_0_UPDATER.subUpdater(3, 1)));
    /**
     * Starts at bit 2 so it never overlaps the activity flags in bits 0-1.
     */
    private static final PolyglotLanguageContext.ToHostValueNode INLINED_CACHED1_TO_HOST_ = PolyglotLanguageContextFactory.ToHostValueNodeGen.inline(InlineSupport.InlineTarget.create(PolyglotLanguageContext.ToHostValueNode.class, STATE_0_ReadBufferFloatNode_UPDATER.subUpdater(2, 2), InlineSupport.ReferenceField.create(MethodHandles.lookup(), "cached1_toHost__field1_", Object.class)));
    private static final InlinedBranchProfile INLINED_CACHED1_UNSUPPORTED_ = InlinedBranchProfile.inline(InlineSupport.InlineTarget.create(InlinedBranchProfile.class, STATE_0_ReadBufferFloatNode_UPDATER.subUpdater(4, 1)));
    private static final InlinedBranchProfile INLINED_CACHED1_UNKNOWN_ = InlinedBranchProfile.inline(InlineSupport.InlineTarget.create(InlinedBranchProfile.class, STATE_0_ReadBufferFloatNode_UPDATER.subUpdater(5, 1)));

    /**
     * 0 means uninitialized, bit 0 means the chain is in use and bit 1 means the fallback is in
     * use.
     */
    @CompilationFinal @UnsafeAccessedField private int state_0_;
    /**
     * Newest entry first, because each new entry is prepended to the current head.
     */
    @Child @UnsafeAccessedField private PolyglotValueDispatchFactory.InteropValueFactory.ReadBufferFloatNodeGen.Cached0Data cached0_cache;
    @CompilationFinal @UnsafeAccessedField private Object cached1_toHost__field1_;

    private PolyglotValueDispatchFactory$InteropValueFactory$ReadBufferFloatNodeGen(PolyglotValueDispatch.InteropValue value) {
        super(value);
    }

    /**
     * The chain walk can be unrolled because the list never grows beyond five entries.
     */
    @ExplodeLoop
    @Override
    protected Object executeImpl(PolyglotLanguageContext languageContext, Object arg0Value, Object[] arg1Value) {
        int state_0 = state_0_;
        if ((state_0 & 0b11) != 0 /* is-active cached0(PolyglotLanguageContext, Object, Object[], Node, InteropLibrary, ToHostValueNode, InlinedBranchProfile, InlinedBranchProfile) || cached1(PolyglotLanguageContext, Object, Object[], Node, InteropLibrary, ToHostValueNode, InlinedBranchProfile, InlinedBranchProfile) */) {
            if ((state_0 & 0b1) != 0 /* is-active cached0(PolyglotLanguageContext, Object, Object[], Node, InteropLibrary, ToHostValueNode, InlinedBranchProfile, InlinedBranchProfile) */) {
                PolyglotValueDispatchFactory.InteropValueFactory.ReadBufferFloatNodeGen.Cached0Data s_ = cached0_cache;
                while (s_ != null) {
                    // The first entry whose library accepts the receiver handles the call; that
                    // entry is passed as the node, so its inlined helpers read state from that
                    // entry.
                    if (s_.buffers_.accepts(arg0Value)) {
                        return PolyglotValueDispatch.InteropValue.ReadBufferFloatNode.doCached(languageContext, arg0Value, arg1Value, s_, s_.buffers_, INLINED_CACHED0_TO_HOST_, INLINED_CACHED0_UNSUPPORTED_, INLINED_CACHED0_UNKNOWN_);
                    }
                    s_ = s_.next_;
                }
            }
            // Reached when no chain entry accepted the receiver, or when only the fallback is
            // active.
            if ((state_0 & 0b10) != 0 /* is-active cached1(PolyglotLanguageContext, Object, Object[], Node, InteropLibrary, ToHostValueNode, InlinedBranchProfile, InlinedBranchProfile) */) {
                return cached1Boundary(state_0, languageContext, arg0Value, arg1Value);
            }
        }
        // Nothing matched, for example on the first call or for a receiver no entry accepts, so
        // the state is about to change and the compiled code is dropped.
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return executeAndSpecialize(languageContext, arg0Value, arg1Value);
    }

    @TruffleBoundary
    private Object cached1Boundary(int state_0, PolyglotLanguageContext languageContext, Object arg0Value, Object[] arg1Value) {
        EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
        Node prev_ = encapsulating_.set(this);
        try {
            return PolyglotValueDispatch.InteropValue.ReadBufferFloatNode.doCached(languageContext, arg0Value, arg1Value, this, PolyglotValueDispatchFactory.INTEROP_LIBRARY_.getUncached(arg0Value), INLINED_CACHED1_TO_HOST_, INLINED_CACHED1_UNSUPPORTED_, INLINED_CACHED1_UNKNOWN_);
        } finally {
            encapsulating_.set(prev_);
        }
    }

    /**
     * Walks the chain again, because another thread may have added a matching entry; if none
     * matches, it adds one or falls back to an uncached library.
     */
    private Object executeAndSpecialize(PolyglotLanguageContext languageContext, Object arg0Value, Object[] arg1Value) {
        int state_0 = state_0_;
        if ((state_0 & 0b10) == 0 /* is-not-active cached1(PolyglotLanguageContext, Object, Object[], Node, InteropLibrary, ToHostValueNode, InlinedBranchProfile, InlinedBranchProfile) */) {
            while (true) {
                // Counts the entries visited, so the limit of five applies to the whole chain.
                int cached0_cache_size = 0;
                PolyglotValueDispatchFactory.InteropValueFactory.ReadBufferFloatNodeGen.Cached0Data cached0_cache__ = CACHED0_CACHE_UPDATER.getVolatile(this);
                PolyglotValueDispatchFactory.InteropValueFactory.ReadBufferFloatNodeGen.Cached0Data cached0_cache_original__ = cached0_cache__;
                while (cached0_cache__ != null) {
                    if (cached0_cache__.buffers_.accepts(arg0Value)) {
                        break;
                    }
                    cached0_cache__ = cached0_cache__.next_;
                    cached0_cache_size++;
                }
                // Example: if five entries exist and none accepts, the size reaches 5, nothing is
                // added and control falls through to the fallback.
                if (cached0_cache__ == null /* is-not-active cached0(PolyglotLanguageContext, Object, Object[], Node, InteropLibrary, ToHostValueNode, InlinedBranchProfile, InlinedBranchProfile) */ && (cached0_cache_size < 5)) {
                    // The new entry's next_ is the head read above, so publishing it prepends it
                    // to the chain.
                    cached0_cache__ = insert(new PolyglotValueDispatchFactory.InteropValueFactory.ReadBufferFloatNodeGen.Cached0Data(cached0_cache_original__));
                    InteropLibrary s0_cached_ = cached0_cache__.insert(PolyglotValueDispatchFactory.INTEROP_LIBRARY_.create(arg0Value));
                    Objects.requireNonNull(s0_cached_, "Specialization 'doCached(PolyglotLanguageContext, Object, Object[], Node, InteropLibrary, ToHostValueNode, InlinedBranchProfile, InlinedBranchProfile)' cache 'buffers' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                    cached0_cache__.buffers_ = s0_cached_;
                    // Fails if the head changed since it was read; the retry reads the list again
                    // so no concurrently added entry is lost.
                    if (!CACHED0_CACHE_UPDATER.compareAndSet(this, cached0_cache_original__, cached0_cache__)) {
                        // the cache list was changed concurrently; start over
                        continue;
                    }
                    // The chain flag is set only after the entry is visible in cached0_cache.
                    state_0_ = state_0 = state_0 | 0b1;
                }
                if (cached0_cache__ != null) /* is-active cached0(PolyglotLanguageContext, Object, Object[], Node, InteropLibrary, ToHostValueNode, InlinedBranchProfile, InlinedBranchProfile) */ {
                    return PolyglotValueDispatch.InteropValue.ReadBufferFloatNode.doCached(languageContext, arg0Value, arg1Value, cached0_cache__, cached0_cache__.buffers_, INLINED_CACHED0_TO_HOST_, INLINED_CACHED0_UNSUPPORTED_, INLINED_CACHED0_UNKNOWN_);
                }
                // Only reached with cached0_cache__ null, that is when the limit blocked a new
                // entry.
                break;
            }
        }
        EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
        Node prev_ = encapsulating_.set(this);
        try {
            InteropLibrary buffers = PolyglotValueDispatchFactory.INTEROP_LIBRARY_.getUncached(arg0Value);
            // Dropping the chain and clearing bit 0 (mask 0xfffffffe) while setting bit 1 means
            // executeImpl takes only the fallback from now on.
            cached0_cache = null;
            this.state_0_ = state_0 & 0xfffffffe | 0b10;
            // This node is the target, so the fallback helpers use bits 2-5 of state_0_ and
            // cached1_toHost__field1_.
            return PolyglotValueDispatch.InteropValue.ReadBufferFloatNode.doCached(languageContext, arg0Value, arg1Value, this, buffers, INLINED_CACHED1_TO_HOST_, INLINED_CACHED1_UNSUPPORTED_, INLINED_CACHED1_UNKNOWN_);
        } finally {
            encapsulating_.set(prev_);
        }
    }

    /**
     * Example: state 0b01 with two entries is polymorphic, 0b10 is monomorphic, and 0b11 is
     * polymorphic.
     */
    @Override
    public NodeCost getCost() {
        int state_0 = state_0_;
        if ((state_0 & 0b11) == 0) {
            return NodeCost.UNINITIALIZED;
        } else {
            // x & (x - 1) is zero when at most one bit is set; x is nonzero here, so exactly one
            // path is active.
            if ((((state_0 & 0b11) & ((state_0 & 0b11) - 1))) == 0 /* is-single-active */) {
                PolyglotValueDispatchFactory.InteropValueFactory.ReadBufferFloatNodeGen.Cached0Data s0_ = this.cached0_cache;
                if (s0_ == null || s0_.next_ == null) {
                    return NodeCost.MONOMORPHIC;
                }
            }
            return NodeCost.POLYMORPHIC;
        }
    }

    @NeverDefault
    public static PolyglotValueDispatch.InteropValue.ReadBufferFloatNode create(PolyglotValueDispatch.InteropValue value) {
        return new PolyglotValueDispatchFactory.InteropValueFactory.ReadBufferFloatNodeGen(value);
    }


}

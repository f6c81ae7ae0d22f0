/*
 * Reads a double from a polyglot buffer value by calling ReadBufferDoubleNode.doCached with an
 * InteropLibrary picked for the receiver. executeImpl walks a linked list of cache entries, each
 * holding a library that accepts certain receivers. When no entry matches, or nothing is active
 * yet, it leaves compiled code. executeAndSpecialize then either prepends a new entry or, once
 * five entries exist, drops the list and switches for good to an uncached library run behind a
 * boundary. state_0_ records which of the two modes is active and also holds the profile bits of
 * the uncached mode's inlined helpers.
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

@GeneratedBy(PolyglotValueDispatch.InteropValue.ReadBufferDoubleNode.class)
final class PolyglotValueDispatchFactory$InteropValueFactory$ReadBufferDoubleNodeGen extends PolyglotValueDispatch.InteropValue.ReadBufferDoubleNode {

    /**
     * Gives access to each cache entry's own state int; the entry's to-host node and its two
     * branch profiles use separate bit ranges of it.
     */
    private static final StateField CACHED0__READ_BUFFER_DOUBLE_NODE_CACHED0_STATE_0_UPDATER = StateField.create(PolyglotValueDispatchFactory.InteropValueFactory.ReadBufferDoubleNodeGen.Cached0Data.lookup_(), "cached0_state_0_");
    /**
     * Main state word: bits 0 and 1 flag the cached and uncached modes, and bits 2 to 5 belong to
     * the uncached mode's inlined helpers.
     */
    private static final StateField STATE_0_ReadBufferDoubleNode_UPDATER = StateField.create(MethodHandles.lookup(), "state_0_");

    /**
     * Lets executeAndSpecialize read the list head with volatile semantics and install a new head
     * by compare-and-set.
     */
    static final ReferenceField<PolyglotValueDispatchFactory.InteropValueFactory.ReadBufferDoubleNodeGen.Cached0Data> CACHED0_CACHE_UPDATER = ReferenceField.create(MethodHandles.lookup(), "cached0_cache", PolyglotValueDispatchFactory.InteropValueFactory.ReadBufferDoubleNodeGen.Cached0Data.class);

    /**
     * Helpers used with cached entries keep their state in the entry, not in this node: to-host
     * takes bits 0-1 plus the entry's reference field, and the two profiles take bits 2 and 3, so
     * each entry profiles on its own.
     */
    private static final PolyglotLanguageContext.ToHostValueNode INLINED_CACHED0_TO_HOST_ = PolyglotLanguageContextFactory.ToHostValueNodeGen.inline(InlineTarget.create(PolyglotLanguageContext.ToHostValueNode.class, CACHED0__READ_BUFFER_DOUBLE_NODE_CACHED0_STATE_0_UPDATER.subUpdater(0, 2), ReferenceField.create(PolyglotValueDispatchFactory.InteropValueFactory.ReadBufferDoubleNodeGen.Cached0Data.lookup_(), "cached0_toHost__field1_", Object.class)));
    private static final InlinedBranchProfile INLINED_CACHED0_UNSUPPORTED_ = InlinedBranchProfile.inline(InlineTarget.create(InlinedBranchProfile.class, CACHED0__READ_BUFFER_DOUBLE_NODE_CACHED0_STATE_0_UPDATER.subUpdater(2, 1)));
    private static final InlinedBranchProfile INLINED_CACHED0_UNKNOWN_ = InlinedBranchProfile.inline(InlineTarget.create(InlinedBranchProfile.class, CACHED0__READ_BUFFER_DOUBLE_NODE_CACHED0_STATE_0_UPDATER.subUpdater(3, 1)));
    /**
     * The same helpers for the uncached mode live in this node: bits 2-3 plus
     * cached1_toHost__field1_, then bits 4 and 5, which leaves bits 0-1 free for the mode flags.
     */
    private static final PolyglotLanguageContext.ToHostValueNode INLINED_CACHED1_TO_HOST_ = PolyglotLanguageContextFactory.ToHostValueNodeGen.inline(InlineTarget.create(PolyglotLanguageContext.ToHostValueNode.class, STATE_0_ReadBufferDoubleNode_UPDATER.subUpdater(2, 2), ReferenceField.create(MethodHandles.lookup(), "cached1_toHost__field1_", Object.class)));
    private static final InlinedBranchProfile INLINED_CACHED1_UNSUPPORTED_ = InlinedBranchProfile.inline(InlineTarget.create(InlinedBranchProfile.class, STATE_0_ReadBufferDoubleNode_UPDATER.subUpdater(4, 1)));
    private static final InlinedBranchProfile INLINED_CACHED1_UNKNOWN_ = InlinedBranchProfile.inline(InlineTarget.create(InlinedBranchProfile.class, STATE_0_ReadBufferDoubleNode_UPDATER.subUpdater(5, 1)));

    @CompilationFinal @UnsafeAccessedField private int state_0_;
    /**
     * Head of the cache list; new entries are prepended, so the newest is tried first. Set to null
     * once the uncached mode takes over.
     */
    @Child @UnsafeAccessedField private PolyglotValueDispatchFactory.InteropValueFactory.ReadBufferDoubleNodeGen.Cached0Data cached0_cache;
    @CompilationFinal @UnsafeAccessedField private Object cached1_toHost__field1_;

    private PolyglotValueDispatchFactory$InteropValueFactory$ReadBufferDoubleNodeGen(PolyglotValueDispatch.InteropValue value) {
        super(value);
    }

    @Override
    @ExplodeLoop
    protected Object executeImpl(PolyglotLanguageContext context, Object receiver, Object[] args) {
        // The state is read once so that every check below in this call sees the same value.
        int state_0 = this.state_0_;
        if ((state_0 & 0b11) != 0 /* is-active doCached with cached or uncached library */) {
            if ((state_0 & 0b1) != 0 /* is-active doCached with cached library */) {
                PolyglotValueDispatchFactory.InteropValueFactory.ReadBufferDoubleNodeGen.Cached0Data cached0_cache__ = this.cached0_cache;
                // ExplodeLoop unrolls this walk in compiled code, which works because the list
                // holds at most five entries.
                while (cached0_cache__ != null) {
                    if ((cached0_cache__.buffers_.accepts(receiver))) {
                        return PolyglotValueDispatch.InteropValue.ReadBufferDoubleNode.doCached(context, receiver, args, cached0_cache__, cached0_cache__.buffers_, INLINED_CACHED0_TO_HOST_, INLINED_CACHED0_UNSUPPORTED_, INLINED_CACHED0_UNKNOWN_);
                    }
                    cached0_cache__ = cached0_cache__.next_;
                }
            }
            if ((state_0 & 0b10) != 0 /* is-active doCached with uncached library */) {
                return cached1Boundary(state_0, context, receiver, args);
            }
        }
        // Neither mode handled the receiver: compiled code is dropped, because specializing
        // changes state that compiled code treats as constant.
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return executeAndSpecialize(context, receiver, args);
    }

    /**
     * Runs the uncached mode outside compiled code, with the library looked up on each call. This
     * node is set as the current encapsulating node while the uncached library runs, and the
     * previous node is restored in finally, even on exceptions.
     */
    @TruffleBoundary
    private Object cached1Boundary(int state_0, PolyglotLanguageContext context, Object receiver, Object[] args) {
        EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
        Node prev_ = encapsulating_.set(this);
        try {
            return PolyglotValueDispatch.InteropValue.ReadBufferDoubleNode.doCached(context, receiver, args, this, PolyglotValueDispatchFactory.INTEROP_LIBRARY_.getUncached(receiver), INLINED_CACHED1_TO_HOST_, INLINED_CACHED1_UNSUPPORTED_, INLINED_CACHED1_UNKNOWN_);
        } finally {
            encapsulating_.set(prev_);
        }
    }

    /**
     * Runs in the interpreter after a miss. It first tries to reuse or add a cached entry, starts
     * over if another thread changed the head, and falls back to the uncached mode after five
     * entries.
     */
    private Object executeAndSpecialize(PolyglotLanguageContext context, Object receiver, Object[] args) {
        int state_0 = this.state_0_;
        PolyglotValueDispatchFactory.InteropValueFactory.ReadBufferDoubleNodeGen.Cached0Data doCached1_cache__ = null;
        // Once the uncached mode is active, the list is not searched again, so the switch is
        // permanent.
        if ((state_0 & 0b10) == 0 /* is-not doCached with uncached library */) {
            while (true) {
                // count0_ counts entries that rejected the receiver; with five of them it reaches
                // 5, the limit test fails, and control falls through to the uncached mode.
                int count0_ = 0;
                PolyglotValueDispatchFactory.InteropValueFactory.ReadBufferDoubleNodeGen.Cached0Data doCached1_cache_ = CACHED0_CACHE_UPDATER.getVolatile(this);
                PolyglotValueDispatchFactory.InteropValueFactory.ReadBufferDoubleNodeGen.Cached0Data doCached1_head__ = doCached1_cache_;
                while (doCached1_cache_ != null) {
                    if ((doCached1_cache_.buffers_.accepts(receiver))) {
                        doCached1_cache__ = doCached1_cache_;
                        break;
                    }
                    count0_++;
                    doCached1_cache_ = doCached1_cache_.next_;
                }
                // at most 5 cached libraries before switching to the uncached one
                if (doCached1_cache_ == null && count0_ < (5)) {
                    // The new entry points at the old head, and insert adopts it as a child of
                    // this node.
                    doCached1_cache_ = this.insert(new PolyglotValueDispatchFactory.InteropValueFactory.ReadBufferDoubleNodeGen.Cached0Data(doCached1_head__));
                    doCached1_cache__ = doCached1_cache_;
                    InteropLibrary buffers__ = doCached1_cache_.insert((PolyglotValueDispatchFactory.INTEROP_LIBRARY_.create(receiver)));
                    Objects.requireNonNull(buffers__, "Specialization 'doCached(PolyglotLanguageContext, Object, Object[], Node, InteropLibrary, ToHostValueNode, InlinedBranchProfile, InlinedBranchProfile)' cache 'buffers' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                    doCached1_cache_.buffers_ = buffers__;
                    // If the head changed since it was read, this entry is discarded and the
                    // search is retried against the new list.
                    if (!CACHED0_CACHE_UPDATER.compareAndSet(this, doCached1_head__, doCached1_cache_)) {
                        continue;
                    }
                    state_0 = state_0 | 0b1 /* add-active doCached with cached library */;
                    this.state_0_ = state_0;
                }
                // Reached with the matching entry or the one just added; null means the limit was
                // hit.
                if (doCached1_cache_ != null) {
                    return PolyglotValueDispatch.InteropValue.ReadBufferDoubleNode.doCached(context, receiver, args, doCached1_cache__, doCached1_cache_.buffers_, INLINED_CACHED0_TO_HOST_, INLINED_CACHED0_UNSUPPORTED_, INLINED_CACHED0_UNKNOWN_);
                }
                break;
            }
        }
        EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
        Node prev_ = encapsulating_.set(this);
        try {
            PolyglotValueDispatchFactory.InteropValueFactory.ReadBufferDoubleNodeGen node = this;
            InteropLibrary buffers__ = PolyglotValueDispatchFactory.INTEROP_LIBRARY_.getUncached(receiver);
            // Entries are no longer needed once the uncached library serves every receiver.
            this.cached0_cache = null;
            // Mask 0xfffffffe clears only bit 0 and keeps the helpers' bits 2-5; the mode change
            // is one write.
            this.state_0_ = (state_0 & 0xfffffffe /* remove-active doCached with cached library */) | 0b10 /* add-active doCached with uncached library */;
            return PolyglotValueDispatch.InteropValue.ReadBufferDoubleNode.doCached(context, receiver, args, node, buffers__, INLINED_CACHED1_TO_HOST_, INLINED_CACHED1_UNSUPPORTED_, INLINED_CACHED1_UNKNOWN_);
        } finally {
            encapsulating_.set(prev_);
        }
    }

    /**
     * Reports UNINITIALIZED when no mode bit is set. x & (x - 1) is zero only when at most one bit
     * is set: 0b01 gives 1 & 0 = 0, while 0b11 gives 3 & 2 = 2. One mode with at most one cache
     * entry counts as MONOMORPHIC, and anything else as POLYMORPHIC.
     */
    @Override
    public NodeCost getCost() {
        int state_0 = this.state_0_;
        if ((state_0 & 0b11) == 0) {
            return NodeCost.UNINITIALIZED;
        } else {
            if (((state_0 & 0b11 & (state_0 & 0b11) - 1) == 0)) {
                if ((cached0_cache == null || cached0_cache.next_ == null)) {
                    return NodeCost.MONOMORPHIC;
                }
            }
            return NodeCost.POLYMORPHIC;
        }
    }

    /**
     * The only way to build this node, since the constructor is private.
     */
    @NeverDefault
    public static PolyglotValueDispatch.InteropValue.ReadBufferDoubleNode create(PolyglotValueDispatch.InteropValue value) {
        return new PolyglotValueDispatchFactory.InteropValueFactory.ReadBufferDoubleNodeGen(value);
    }

}

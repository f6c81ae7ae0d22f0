/*
 * Runs a buffer read as a long through doCached, choosing an InteropLibrary for the receiver by
 * one of two modes kept as bits in state_0_. In Cached mode (bit 0), a chain of up to five
 * Cached0Data entries each holds a library, and the first entry that accepts the value is used. In
 * Uncached mode (bit 1), an uncached library is fetched per call behind a TruffleBoundary. A miss
 * in executeImpl drops to the interpreter, where executeAndSpecialize either prepends an entry
 * with compare-and-set or, once the chain is full, discards it and switches for good to Uncached
 * mode.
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

@GeneratedBy(PolyglotValueDispatch.InteropValue.ReadBufferLongNode.class)
final class PolyglotValueDispatchFactory$InteropValueFactory$ReadBufferLongNodeGen extends PolyglotValueDispatch.InteropValue.ReadBufferLongNode {

    /**
     * Updater over each entry's own state int: bits 0-1 back that entry's inlined to-host node,
     * and bits 2 and 3 back its two branch profiles.
     */
    private static final StateField CACHED0_STATE_UPDATER = StateField.create(PolyglotValueDispatchFactory.InteropValueFactory.ReadBufferLongNodeGen.Cached0Data.lookup_(), "cached0_state_0_");
    /**
     * Bit layout of state_0_: bit 0 is Cached, bit 1 is Uncached, bits 2-3 hold the uncached
     * to-host node, and bits 4 and 5 hold the uncached branch profiles.
     */
    private static final StateField STATE_UPDATER = StateField.create(MethodHandles.lookup(), "state_0_");
    /**
     * Gives volatile reads and compare-and-set on the chain head, so two threads specializing at
     * once cannot silently overwrite each other's new entry.
     */
    static final ReferenceField<PolyglotValueDispatchFactory.InteropValueFactory.ReadBufferLongNodeGen.Cached0Data> CACHED0_CACHE_UPDATER = ReferenceField.create(MethodHandles.lookup(), "cached0_cache", PolyglotValueDispatchFactory.InteropValueFactory.ReadBufferLongNodeGen.Cached0Data.class);
    /**
     * Inlined singletons keep no state themselves; their state lives in the entry passed to
     * doCached, so each cache entry has independent to-host and profile state.
     */
    private static final PolyglotLanguageContext.ToHostValueNode INLINED_CACHED0_TO_HOST_ = PolyglotLanguageContextFactory.ToHostValueNodeGen.inline(InlineTarget.create(PolyglotLanguageContext.ToHostValueNode.class, CACHED0_STATE_UPDATER.subUpdater(0, 2), ReferenceField.create(PolyglotValueDispatchFactory.InteropValueFactory.ReadBufferLongNodeGen.Cached0Data.lookup_(), "cached0_toHost__field1_", Object.class)));
    private static final InlinedBranchProfile INLINED_CACHED0_UNSUPPORTED_ = InlinedBranchProfile.inline(InlineTarget.create(InlinedBranchProfile.class, CACHED0_STATE_UPDATER.subUpdater(2, 1)));
    private static final InlinedBranchProfile INLINED_CACHED0_UNKNOWN_ = InlinedBranchProfile.inline(InlineTarget.create(InlinedBranchProfile.class, CACHED0_STATE_UPDATER.subUpdater(3, 1)));
    /**
     * Uncached-path counterparts, whose state sits in this node's state_0_ and
     * cached1_toHost__field1_, so this node is passed as their owner.
     */
    private static final PolyglotLanguageContext.ToHostValueNode INLINED_CACHED1_TO_HOST_ = PolyglotLanguageContextFactory.ToHostValueNodeGen.inline(InlineTarget.create(PolyglotLanguageContext.ToHostValueNode.class, STATE_UPDATER.subUpdater(2, 2), ReferenceField.create(MethodHandles.lookup(), "cached1_toHost__field1_", Object.class)));
    private static final InlinedBranchProfile INLINED_CACHED1_UNSUPPORTED_ = InlinedBranchProfile.inline(InlineTarget.create(InlinedBranchProfile.class, STATE_UPDATER.subUpdater(4, 1)));
    private static final InlinedBranchProfile INLINED_CACHED1_UNKNOWN_ = InlinedBranchProfile.inline(InlineTarget.create(InlinedBranchProfile.class, STATE_UPDATER.subUpdater(5, 1)));
    @CompilationFinal @UnsafeAccessedField private int state_0_;
    /**
     * Newest entry first; each entry links to the one that was head when it was added.
     */
    @Child @UnsafeAccessedField private PolyglotValueDispatchFactory.InteropValueFactory.ReadBufferLongNodeGen.Cached0Data cached0_cache;
    @CompilationFinal @UnsafeAccessedField private Object cached1_toHost__field1_;

    private PolyglotValueDispatchFactory$InteropValueFactory$ReadBufferLongNodeGen(PolyglotValueDispatch.InteropValue value) {
        super(value);
    }

    @Override
    @ExplodeLoop
    protected Object executeImpl(PolyglotLanguageContext context, Object value, Object[] arguments) {
        // Read once so every bit test below sees one consistent value.
        int state = state_0_;
        if ((state & 0b11) != 0 /* is-state_0 read(0b1, Cached) || read(0b10, Uncached) */) {
            if ((state & 0b1) != 0 /* is-state_0 read(0b1, Cached) */) {
                PolyglotValueDispatchFactory.InteropValueFactory.ReadBufferLongNodeGen.Cached0Data s0_ = this.cached0_cache;
                // The chain is compilation-final and holds at most five entries, which lets the
                // loop be unrolled.
                while (s0_ != null) {
                    if (s0_.buffers_.accepts(value)) {
                        return doCached(context, value, arguments, s0_, s0_.buffers_, INLINED_CACHED0_TO_HOST_, INLINED_CACHED0_UNSUPPORTED_, INLINED_CACHED0_UNKNOWN_);
                    }
                    s0_ = s0_.next_;
                }
            }
            if ((state & 0b10) != 0 /* is-state_0 read(0b10, Uncached) */) {
                // Reached only when no cached entry accepted the value.
                return cached1Boundary(state, context, value, arguments);
            }
        }
        // No mode matched, so compiled code is invalidated before the state is changed.
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return executeAndSpecialize(context, value, arguments);
    }

    @TruffleBoundary
    private Object cached1Boundary(int state_0, PolyglotLanguageContext context, Object value, Object[] arguments) {
        // Marks this node as the current encapsulating node for the uncached call, restoring the
        // previous one in finally even if doCached throws.
        EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
        Node prev_ = encapsulating_.set(this);
        try {
            return doCached(context, value, arguments, this, PolyglotValueDispatchFactory.INTEROP_LIBRARY_.getUncached(value), INLINED_CACHED1_TO_HOST_, INLINED_CACHED1_UNSUPPORTED_, INLINED_CACHED1_UNKNOWN_);
        } finally {
            encapsulating_.set(prev_);
        }
    }

    private Object executeAndSpecialize(PolyglotLanguageContext context, Object value, Object[] arguments) {
        int state = state_0_;
        // Once Uncached is set, no new cached entries are ever created.
        if ((state & 0b10) == 0 /* is-not-state_0 Uncached */) {
            // Repeats only when the compare-and-set below loses a race.
            while (true) {
                int cached0_count = 0;
                PolyglotValueDispatchFactory.InteropValueFactory.ReadBufferLongNodeGen.Cached0Data cached0_head = CACHED0_CACHE_UPDATER.getVolatile(this);
                PolyglotValueDispatchFactory.InteropValueFactory.ReadBufferLongNodeGen.Cached0Data s0_ = cached0_head;
                // Counts the entries passed while searching; with three entries and no match, the
                // count is 3 and a fourth entry is added.
                while (s0_ != null) {
                    if (s0_.buffers_.accepts(value)) {
                        break;
                    }
                    cached0_count += 1;
                    s0_ = s0_.next_;
                }
                if (s0_ == null) {
                    // The limit caps the chain at five entries.
                    if (cached0_count < 5) {
                        // The new entry points at the head read above, so publishing it as head
                        // keeps all older entries reachable.
                        s0_ = insert(new PolyglotValueDispatchFactory.InteropValueFactory.ReadBufferLongNodeGen.Cached0Data(cached0_head));
                        InteropLibrary buffers__ = s0_.insert(PolyglotValueDispatchFactory.INTEROP_LIBRARY_.create(value));
                        Objects.requireNonNull(buffers__, "Specialization 'doCached(PolyglotLanguageContext, Object, Object[], Node, InteropLibrary, ToHostValueNode, InlinedBranchProfile, InlinedBranchProfile)' cache 'buffers' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                        s0_.buffers_ = buffers__;
                        // Fails when another thread changed the head after it was read, so this
                        // entry is dropped and the search reruns against the new chain.
                        if (!CACHED0_CACHE_UPDATER.compareAndSet(this, cached0_head, s0_)) {
                            // the cache list changed concurrently; start over
                            continue;
                        }
                        state |= 0b1 /* add-active Cached */;
                        this.state_0_ = state;
                    }
                }
                // s0_ is null here only when the chain was full and no entry matched.
                if (s0_ != null) {
                    return doCached(context, value, arguments, s0_, s0_.buffers_, INLINED_CACHED0_TO_HOST_, INLINED_CACHED0_UNSUPPORTED_, INLINED_CACHED0_UNKNOWN_);
                }
                break;
            }
        }
        EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
        Node prev_ = encapsulating_.set(this);
        try {
            PolyglotValueDispatchFactory.InteropValueFactory.ReadBufferLongNodeGen s0_1 = this;
            InteropLibrary buffers__1 = PolyglotValueDispatchFactory.INTEROP_LIBRARY_.getUncached(value);
            // Dropping the chain and swapping bit 0 for bit 1 makes later fast-path calls go
            // straight to cached1Boundary.
            this.cached0_cache = null;
            this.state_0_ = (state & 0xfffffffe /* remove-active Cached */) | 0b10 /* add-active Uncached */;
            return doCached(context, value, arguments, s0_1, buffers__1, INLINED_CACHED1_TO_HOST_, INLINED_CACHED1_UNSUPPORTED_, INLINED_CACHED1_UNKNOWN_);
        } finally {
            encapsulating_.set(prev_);
        }
    }

    @Override
    public NodeCost getCost() {
        int state = state_0_;
        if ((state & 0b11) == 0 /* is-state_0 == 0 */) {
            return NodeCost.UNINITIALIZED;
        } else {
            // x & (x - 1) is zero only for a single set bit; for example, 0b01 gives 0, but 0b11
            // gives 0b10.
            if (((state & 0b11) & ((state & 0b11) - 1)) == 0 /* is-single-state_0 */) {
                PolyglotValueDispatchFactory.InteropValueFactory.ReadBufferLongNodeGen.Cached0Data s0_ = this.cached0_cache;
                // Uncached mode leaves the chain null, so it also reports MONOMORPHIC.
                if ((s0_ == null || s0_.next_ == null)) {
                    return NodeCost.MONOMORPHIC;
                }
            }
            return NodeCost.POLYMORPHIC;
        }
    }

    @NeverDefault
    public static PolyglotValueDispatch.InteropValue.ReadBufferLongNode create(PolyglotValueDispatch.InteropValue value) {
        return new PolyglotValueDispatchFactory.InteropValueFactory.ReadBufferLongNodeGen(value);
    }

}

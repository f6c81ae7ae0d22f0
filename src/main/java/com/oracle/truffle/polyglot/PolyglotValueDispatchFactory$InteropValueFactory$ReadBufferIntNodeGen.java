/*
 * Executes one interop operation on a receiver (arg0values) with an argument array through
 * doCached, choosing an InteropLibrary for that receiver. At most 5 cached libraries, each in its
 * own Cached0Data entry of a linked list, are tried first. Once a receiver matches no entry and
 * the list is full, the node drops the list and switches for good to the uncached library behind a
 * boundary. state_0_ records which path is active, and executeAndSpecialize is the only place that
 * changes it.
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

@GeneratedBy(PolyglotValueDispatch.InteropValue.ReadBufferIntNode.class)
final class PolyglotValueDispatchFactory$InteropValueFactory$ReadBufferIntNodeGen extends PolyglotValueDispatch.InteropValue.ReadBufferIntNode {

    /**
     * Targets each entry's own cached0_state_0_: bits 0-1 go to the cached to-host node and bits 2
     * and 3 to its two branch profiles.
     */
    private static final StateField CACHE_STATE_UPDATER = StateField.create(PolyglotValueDispatchFactory.InteropValueFactory.ReadBufferIntNodeGen.Cached0Data.lookup_(), "cached0_state_0_");
    /**
     * Bits 0 and 1 of state_0_ select the path, while bits 2-3, 4 and 5 belong to the uncached
     * inline nodes below, so these ranges must not overlap.
     */
    private static final StateField STATE_UPDATER = StateField.create(MethodHandles.lookup(), "state_0_");

    /**
     * Gives volatile reads and compare-and-set on cached0_cache, so threads specializing at once
     * can each publish a new list head atomically.
     */
    static final ReferenceField<PolyglotValueDispatchFactory.InteropValueFactory.ReadBufferIntNodeGen.Cached0Data> CACHE_UPDATER = ReferenceField.create(
                    MethodHandles.lookup(), "cached0_cache", PolyglotValueDispatchFactory.InteropValueFactory.ReadBufferIntNodeGen.Cached0Data.class);

    /**
     * Bit 0 means cached entries are active and bit 1 means the uncached path is active; both
     * clear means uninitialized.
     */
    @UnsafeAccessedField @CompilationFinal private int state_0_;

    /**
     * Head of the entry list, newest first; set to null once the uncached path takes over.
     */
    @Child @UnsafeAccessedField private PolyglotValueDispatchFactory.InteropValueFactory.ReadBufferIntNodeGen.Cached0Data cached0_cache;

    @UnsafeAccessedField @CompilationFinal private Object cached1_toHost__field1_;

    private PolyglotValueDispatchFactory$InteropValueFactory$ReadBufferIntNodeGen(PolyglotValueDispatch.InteropValue value) {
        super(value);
    }

    @Override
    @ExplodeLoop
    protected Object executeImpl(PolyglotLanguageContext context, Object arg0values, Object[] arg1values) {
        int state = this.state_0_;
        if ((state & 0b11) != 0 /* is-active */) {
            if ((state & 0b1) != 0 /* is-active doCached(PolyglotLanguageContext, Object, Object[], Node, InteropLibrary, ToHostValueNode, InlinedBranchProfile, InlinedBranchProfile) */) {
                // The first entry whose library accepts the receiver wins; the list holds at most
                // 5 entries, so the loop can be unrolled.
                for (PolyglotValueDispatchFactory.InteropValueFactory.ReadBufferIntNodeGen.Cached0Data cache = this.cached0_cache; cache != null; cache = cache.next_) {
                    if (cache.buffers_.accepts(arg0values)) {
                        return doCached(context, arg0values, arg1values, cache, cache.buffers_,
                                        INLINED_CACHE_TO_HOST_,
                                        INLINED_CACHE_UNSUPPORTED_,
                                        INLINED_CACHE_UNKNOWN_);
                    }
                }
            }
            // The uncached library serves any receiver, so this path needs no guard.
            if ((state & 0b10) != 0 /* is-active doCached(PolyglotLanguageContext, Object, Object[], Node, InteropLibrary, ToHostValueNode, InlinedBranchProfile, InlinedBranchProfile) */) {
                return uncachedBoundary(state, context, arg0values, arg1values);
            }
        }
        // No active path fits this receiver, so compiled code is invalidated before the state
        // changes.
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return executeAndSpecialize(context, arg0values, arg1values);
    }

    /**
     * Keeps the uncached library calls out of compiled code.
     */
    @TruffleBoundary
    private Object uncachedBoundary(int state, PolyglotLanguageContext context, Object arg0values, Object[] arg1values) {
        EncapsulatingNodeReference current = EncapsulatingNodeReference.getCurrent();
        // Makes this node the encapsulating node while uncached calls run; the finally block
        // restores the previous one even on an exception.
        Node prev = current.set(this);
        try {
            return doCached(context, arg0values, arg1values,
                            this,
                            PolyglotValueDispatchFactory.INTEROP_LIBRARY_.getUncached(arg0values),
                            INLINED_UNCACHED_TO_HOST_,
                            INLINED_UNCACHED_UNSUPPORTED_,
                            INLINED_UNCACHED_UNKNOWN_);
        } finally {
            current.set(prev);
        }
    }

    private Object executeAndSpecialize(PolyglotLanguageContext context, Object arg0values, Object[] arg1values) {
        int state = this.state_0_;
        PolyglotValueDispatchFactory.InteropValueFactory.ReadBufferIntNodeGen.Cached0Data cache__ = null;
        // Once the uncached path is active, entries are never searched or added again.
        if ((state & 0b10) == 0 /* is-not-active doCached(PolyglotLanguageContext, Object, Object[], Node, InteropLibrary, ToHostValueNode, InlinedBranchProfile, InlinedBranchProfile) */) {
            // Each pass ends in a return or a break; continue runs only after a lost
            // compare-and-set.
            while (true) {
                int count0_ = 0;

                // find cache or count cache size
                PolyglotValueDispatchFactory.InteropValueFactory.ReadBufferIntNodeGen.Cached0Data c = CACHE_UPDATER.getVolatile(this);
                PolyglotValueDispatchFactory.InteropValueFactory.ReadBufferIntNodeGen.Cached0Data toUpdate_ = c;
                for (; c != null; c = c.next_) {
                    if (c.buffers_.accepts(arg0values)) {
                        cache__ = c;
                        break;
                    }
                    // Counts the entries passed without a match, which is the whole list size when
                    // none matches.
                    count0_++;
                }

                // no matching entry: add one while fewer than 5 are cached
                if (c == null && count0_ < (5)) {
                    // The new entry's next_ is the head read above, so it is prepended, and insert
                    // adopts it as a child.
                    c = this.insert(new PolyglotValueDispatchFactory.InteropValueFactory.ReadBufferIntNodeGen.Cached0Data(toUpdate_));
                    cache__ = c;
                    InteropLibrary buffers = c.insert(PolyglotValueDispatchFactory.INTEROP_LIBRARY_.create(arg0values));
                    Objects.requireNonNull(buffers, "Specialization 'doCached(PolyglotLanguageContext, Object, Object[], Node, InteropLibrary, ToHostValueNode, InlinedBranchProfile, InlinedBranchProfile)' cache 'buffers' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                    c.buffers_ = buffers;
                    // If another thread replaced the head in the meantime, the set fails and the
                    // loop rereads and recounts, so no entry is lost.
                    if (!CACHE_UPDATER.compareAndSet(this, toUpdate_, c)) {
                        continue;
                    }
                    // Bit 0 is set only after the new head is published.
                    state |= 0b1 /* add doCached(PolyglotLanguageContext, Object, Object[], Node, InteropLibrary, ToHostValueNode, InlinedBranchProfile, InlinedBranchProfile) */;
                    this.state_0_ = state;
                }
                // if cache found
                if (c != null) {
                    return doCached(context, arg0values, arg1values, cache__, c.buffers_,
                                    INLINED_CACHE_TO_HOST_,
                                    INLINED_CACHE_UNSUPPORTED_,
                                    INLINED_CACHE_UNKNOWN_);
                }
                // Reached with c null only when the list already held 5 entries and none accepted
                // the receiver: five misses give count0_ = 5, which is not < 5.
                break;
            }
        }

        // switch to the uncached specialization and drop the cached entries
        EncapsulatingNodeReference current = EncapsulatingNodeReference.getCurrent();
        Node prev = current.set(this);
        try {
            InteropLibrary uncached = PolyglotValueDispatchFactory.INTEROP_LIBRARY_.getUncached(arg0values);
            // Clearing the list and bit 0 makes executeImpl go straight to the uncached path; for
            // example state 0b01 becomes 0b10, and bits 2-5 are kept.
            this.cached0_cache = null;
            this.state_0_ = state & ~0b1 | 0b10;
            return doCached(context, arg0values, arg1values,
                            this,
                            uncached,
                            INLINED_UNCACHED_TO_HOST_,
                            INLINED_UNCACHED_UNSUPPORTED_,
                            INLINED_UNCACHED_UNKNOWN_);
        } finally {
            current.set(prev);
        }
    }

    @Override
    public NodeCost getCost() {
        int state = this.state_0_;
        // Example: 0b01 with one entry, or 0b10 with a cleared list, gives MONOMORPHIC; 0b11 gives
        // 3 & 2 = 2, and two or more entries also give POLYMORPHIC.
        if ((state & 0b11) == 0) {
            return NodeCost.UNINITIALIZED;
        } else if (((state & 0b11) & ((state & 0b11) - 1)) == 0 /* is-single-active  */) {
            PolyglotValueDispatchFactory.InteropValueFactory.ReadBufferIntNodeGen.Cached0Data cache = this.cached0_cache;
            if (cache == null || cache.next_ == null) {
                return NodeCost.MONOMORPHIC;
            }
        }
        return NodeCost.POLYMORPHIC;
    }

    @NeverDefault
    public static PolyglotValueDispatch.InteropValue.ReadBufferIntNode create(PolyglotValueDispatch.InteropValue value) {
        return new PolyglotValueDispatchFactory.InteropValueFactory.ReadBufferIntNodeGen(value);
    }

    /**
     * The cached inline nodes keep their state in each entry's fields, so every entry profiles on
     * its own; the uncached ones share this node's state_0_ and cached1_toHost__field1_.
     */
    private static final PolyglotLanguageContext.ToHostValueNode INLINED_CACHE_TO_HOST_ = PolyglotLanguageContextFactory.ToHostValueNodeGen.inline(InlineTarget.create(PolyglotLanguageContext.ToHostValueNode.class, CACHE_STATE_UPDATER.subUpdater(0, 2), ReferenceField.create(PolyglotValueDispatchFactory.InteropValueFactory.ReadBufferIntNodeGen.Cached0Data.lookup_(), "cached0_toHost__field1_", Object.class)));

    private static final InlinedBranchProfile INLINED_CACHE_UNSUPPORTED_ = InlinedBranchProfile.inline(InlineTarget.create(InlinedBranchProfile.class, CACHE_STATE_UPDATER.subUpdater(2, 1)));

    private static final InlinedBranchProfile INLINED_CACHE_UNKNOWN_ = InlinedBranchProfile.inline(InlineTarget.create(InlinedBranchProfile.class, CACHE_STATE_UPDATER.subUpdater(3, 1)));

    private static final PolyglotLanguageContext.ToHostValueNode INLINED_UNCACHED_TO_HOST_ = PolyglotLanguageContextFactory.ToHostValueNodeGen.inline(InlineTarget.create(PolyglotLanguageContext.ToHostValueNode.class, STATE_UPDATER.subUpdater(2, 2), ReferenceField.create(MethodHandles.lookup(), "cached1_toHost__field1_", Object.class)));

    private static final InlinedBranchProfile INLINED_UNCACHED_UNSUPPORTED_ = InlinedBranchProfile.inline(InlineTarget.create(InlinedBranchProfile.class, STATE_UPDATER.subUpdater(4, 1)));

    private static final InlinedBranchProfile INLINED_UNCACHED_UNKNOWN_ = InlinedBranchProfile.inline(InlineTarget.create(InlinedBranchProfile.class, STATE_UPDATER.subUpdater(5, 1)));

}

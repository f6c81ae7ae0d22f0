/*
 * Converts an interop value to an instant through a node that rewrites its own dispatch as
 * receivers arrive. Calls first walk a bounded chain of entries, each holding an InteropLibrary
 * for the receivers it accepts. Past five entries, or once generic, calls instead go to an
 * uncached library behind a boundary. executeImpl only reads the shared state bits and cache head.
 * executeAndSpecialize, entered after invalidation, is the only place that writes them. getCost
 * derives the node's polymorphism from the same bits and chain.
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

@GeneratedBy(PolyglotValueDispatch.InteropValue.AsInstantNode.class)
final class PolyglotValueDispatchFactory$InteropValueFactory$AsInstantNodeGen extends PolyglotValueDispatch.InteropValue.AsInstantNode {

    /**
     * Each chain entry's private cached0_state_0_ is reached by name through the entry class's
     * lookup. Its bit 0 holds that entry's unsupported profile.
     */
    private static final InlineSupport.StateField CACHED0_STATE_UPDATER = InlineSupport.StateField.create(PolyglotValueDispatchFactory.InteropValueFactory.AsInstantNodeGen.Cached0Data.lookup_(), "cached0_state_0_");
    /**
     * The generic path keeps its profile in bit 2 of state, clear of the two active-flag bits.
     */
    private static final InlineSupport.StateField STATE_UPDATER = InlineSupport.StateField.create(MethodHandles.lookup(), "state");
    /**
     * The volatile read and compare-and-set on cache keep concurrent specializations from
     * overwriting each other.
     */
    static final InlineSupport.ReferenceField<PolyglotValueDispatchFactory.InteropValueFactory.AsInstantNodeGen.Cached0Data> CACHE_UPDATER = InlineSupport.ReferenceField.create(MethodHandles.lookup(), "cache", PolyglotValueDispatchFactory.InteropValueFactory.AsInstantNodeGen.Cached0Data.class);

    private static final InlinedBranchProfile INLINED_UNSUPPORTED_CACHED0 = InlinedBranchProfile.inline(InlineSupport.InlineTarget.create(InlinedBranchProfile.class, CACHED0_STATE_UPDATER.subUpdater(0, 1)));

    private static final InlinedBranchProfile INLINED_UNSUPPORTED_CACHED1 = InlinedBranchProfile.inline(InlineSupport.InlineTarget.create(InlinedBranchProfile.class, STATE_UPDATER.subUpdater(2, 1)));

    /**
     * 0b1 marks the cached chain active and 0b10 marks the generic path active. Zero means nothing
     * has specialized yet.
     */
    @CompilerDirectives.CompilationFinal @InlineSupport.UnsafeAccessedField private int state;
    /**
     * Newest entry at the head, since a new entry's next_ is the former head.
     */
    @Node.Child @InlineSupport.UnsafeAccessedField private PolyglotValueDispatchFactory.InteropValueFactory.AsInstantNodeGen.Cached0Data cache;

    private PolyglotValueDispatchFactory$InteropValueFactory$AsInstantNodeGen(PolyglotValueDispatch.InteropValue value) {
        super(value);
    }

    @Override
    @ExplodeLoop
    protected Object executeImpl(PolyglotLanguageContext context, Object receiver, Object[] arguments) {
        // One read, so both flag checks see the same value.
        int state_ = state;
        if ((state_ & 0b11) != 0 /* is-active cached || generic */) {
            if ((state_ & 0b1) != 0 /* is-active cached */) {
                PolyglotValueDispatchFactory.InteropValueFactory.AsInstantNodeGen.Cached0Data s0_ = this.cache;
                // Unrolled under compilation, which stays finite because the chain is capped at
                // five entries.
                while (s0_ != null) {
                    if (s0_.objects_.accepts(receiver)) {
                        // Passing the entry as the node makes the profile use the entry's own bit.
                        return PolyglotValueDispatch.InteropValue.AsInstantNode.doCached(context, receiver, arguments, s0_, s0_.objects_, INLINED_UNSUPPORTED_CACHED0);
                    }
                    s0_ = s0_.next_;
                }
            }
            if ((state_ & 0b10) != 0 /* is-active generic */) {
                return cached1Boundary(state_, context, receiver, arguments);
            }
        }
        // Reached with no active flags, or when the generic path is off and no entry accepts the
        // receiver. Compiled code is invalidated because specialization will change the node.
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return executeAndSpecialize(context, receiver, arguments);
    }

    /**
     * Uncached library dispatch is kept outside compiled code.
     */
    @CompilerDirectives.TruffleBoundary
    private Object cached1Boundary(int state, PolyglotLanguageContext context, Object receiver, Object[] arguments) {
        // This node is recorded as the current location while the node-less uncached library runs,
        // and the previous one is restored in finally.
        EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
        Node prev_ = encapsulating_.set(this);
        try {
            return PolyglotValueDispatch.InteropValue.AsInstantNode.doCached(context, receiver, arguments, this, PolyglotValueDispatchFactory.INTEROP_LIBRARY_.getUncached(receiver), INLINED_UNSUPPORTED_CACHED1);
        } finally {
            encapsulating_.set(prev_);
        }
    }

    private Object executeAndSpecialize(PolyglotLanguageContext context, Object receiver, Object[] arguments) {
        int state = this.state;
        PolyglotValueDispatchFactory.InteropValueFactory.AsInstantNodeGen.Cached0Data doCached0CacheData_ = null;
        if ((state & 0b10) == 0 /* is-not-active generic */) {
            // Repeats only after a lost compare-and-set.
            while (true) {
                int count0_ = 0;
                PolyglotValueDispatchFactory.InteropValueFactory.AsInstantNodeGen.Cached0Data s0_ = CACHE_UPDATER.getVolatile(this);
                PolyglotValueDispatchFactory.InteropValueFactory.AsInstantNodeGen.Cached0Data p0_ = s0_;
                while (p0_ != null) {
                    if (p0_.objects_.accepts(receiver)) {
                        doCached0CacheData_ = p0_;
                        break;
                    }
                    p0_ = p0_.next_;
                    count0_++;
                }
                // For example, a chain of three non-matching entries gives count0_ 3, below 5, so
                // a fourth entry is created. A full chain of five leaves p0_ null.
                if (p0_ == null && count0_ < (5)) {
                    // insert makes the new entry a child of this node and links it in front of
                    // s0_.
                    p0_ = insert(new PolyglotValueDispatchFactory.InteropValueFactory.AsInstantNodeGen.Cached0Data(s0_));
                    doCached0CacheData_ = p0_;
                    InteropLibrary objects__ = (p0_.insert(PolyglotValueDispatchFactory.INTEROP_LIBRARY_.create(receiver)));
                    p0_.objects_ = Objects.requireNonNull(objects__, "Specialization 'doCached(PolyglotLanguageContext, Object, Object[], Node, InteropLibrary, InlinedBranchProfile)' cache 'objects' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                    // Fails if another thread replaced the head meanwhile. The new entry is then
                    // discarded and the chain is searched again.
                    if (!CACHE_UPDATER.compareAndSet(this, s0_, p0_)) {
                        // another thread changed the cache; search again
                        continue;
                    }
                    // The flag is raised once the entry is reachable from cache.
                    state = state | 0b1 /* add-active cached */;
                    this.state = state;
                }
                if (p0_ != null) {
                    return PolyglotValueDispatch.InteropValue.AsInstantNode.doCached(context, receiver, arguments, doCached0CacheData_, p0_.objects_, INLINED_UNSUPPORTED_CACHED0);
                }
                break;
            }
        }
        EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
        Node prev_ = encapsulating_.set(this);
        try {
            PolyglotValueDispatchFactory.InteropValueFactory.AsInstantNodeGen.Cached0Data cache = this.cache;
            InteropLibrary objects__ = (PolyglotValueDispatchFactory.INTEROP_LIBRARY_.getUncached(receiver));
            // Going generic discards every entry and swaps the cached bit for the generic bit, so
            // later calls bypass the chain.
            cache = null;
            state = state & 0xfffffffe /* remove-active cached */;
            state = state | 0b10 /* add-active generic */;
            this.state = state;
            this.cache = cache;
            // The generic profile lives in this node's state bit 2.
            return PolyglotValueDispatch.InteropValue.AsInstantNode.doCached(context, receiver, arguments, this, objects__, INLINED_UNSUPPORTED_CACHED1);
        } finally {
            encapsulating_.set(prev_);
        }
    }

    @Override
    public NodeCost getCost() {
        int state_ = state;
        if ((state_ & 0b11) == 0 /* is-active uninitialized */) {
            return NodeCost.UNINITIALIZED;
        } else {
            // x & (x - 1) is zero only when at most one bit is set. For example, 0b01 gives 0b01 &
            // 0b00, which is 0.
            if (((state_ & 0b11) & ((state_ & 0b11) - 1)) == 0) /* is-single-active */ {
                PolyglotValueDispatchFactory.InteropValueFactory.AsInstantNodeGen.Cached0Data cache = this.cache;
                // An empty chain or a single entry is monomorphic. A longer chain falls through to
                // polymorphic.
                if ((cache == null || cache.next_ == null)) {
                    return NodeCost.MONOMORPHIC;
                }
            }
        }
        return NodeCost.POLYMORPHIC;
    }

    @NeverDefault
    public static PolyglotValueDispatch.InteropValue.AsInstantNode create(PolyglotValueDispatch.InteropValue value) {
        return new PolyglotValueDispatchFactory.InteropValueFactory.AsInstantNodeGen(value);
    }

}

/*
 * Runs the duration conversion of an interop value through a node that specializes itself on the
 * receivers it sees. Each call first walks a linked chain of cache entries, each holding an
 * InteropLibrary that accepts its receiver. If the chain cannot serve the call, it uses an
 * uncached library behind a boundary. The int state and the cache head are shared by all methods.
 * executeImpl only reads them, while executeAndSpecialize, reached after compiled code is
 * invalidated, either grows the chain or switches to the generic mode and drops the chain. getCost
 * reports how polymorphic the node has become.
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

@GeneratedBy(PolyglotValueDispatch.InteropValue.AsDurationNode.class)
final class PolyglotValueDispatchFactory$InteropValueFactory$AsDurationNodeGen extends PolyglotValueDispatch.InteropValue.AsDurationNode {

    /**
     * Reaches the private cached0_state_0_ field of each chain entry through that entry class's
     * lookup. Bit 0 of that field backs the unsupported profile used on the cached path, so every
     * entry keeps its own profile.
     */
    private static final InlineSupport.StateField CACHED0_STATE_UPDATER = InlineSupport.StateField.create(PolyglotValueDispatchFactory.InteropValueFactory.AsDurationNodeGen.Cached0Data.lookup_(), "cached0_state_0_");
    /**
     * Bit 2 of state backs the generic path's profile. Bits 0 and 1 are the active flags, so the
     * profile bit must not overlap them.
     */
    private static final InlineSupport.StateField STATE_UPDATER = InlineSupport.StateField.create(MethodHandles.lookup(), "state");
    /**
     * Gives volatile reads and compare-and-set on cache, so that two threads specializing at once
     * cannot silently drop each other's entries.
     */
    static final InlineSupport.ReferenceField<PolyglotValueDispatchFactory.InteropValueFactory.AsDurationNodeGen.Cached0Data> CACHE_UPDATER = InlineSupport.ReferenceField.create(MethodHandles.lookup(), "cache", PolyglotValueDispatchFactory.InteropValueFactory.AsDurationNodeGen.Cached0Data.class);

    private static final InlinedBranchProfile INLINED_UNSUPPORTED_CACHED0 = InlinedBranchProfile.inline(InlineSupport.InlineTarget.create(InlinedBranchProfile.class, CACHED0_STATE_UPDATER.subUpdater(0, 1)));

    private static final InlinedBranchProfile INLINED_UNSUPPORTED_CACHED1 = InlinedBranchProfile.inline(InlineSupport.InlineTarget.create(InlinedBranchProfile.class, STATE_UPDATER.subUpdater(2, 1)));

    /**
     * Bit 0 means the cached chain is active, bit 1 means the generic path is active, and bit 2
     * belongs to the generic profile. A value of 0 means the node is uninitialized.
     */
    @CompilerDirectives.CompilationFinal @InlineSupport.UnsafeAccessedField private int state;
    /**
     * Head of the chain, newest entry first, because each new entry links to the previous head.
     */
    @Node.Child @InlineSupport.UnsafeAccessedField private PolyglotValueDispatchFactory.InteropValueFactory.AsDurationNodeGen.Cached0Data cache;

    private PolyglotValueDispatchFactory$InteropValueFactory$AsDurationNodeGen(PolyglotValueDispatch.InteropValue value) {
        super(value);
    }

    @Override
    @ExplodeLoop
    protected Object executeImpl(PolyglotLanguageContext context, Object receiver, Object[] arguments) {
        // Read once so that both checks below test the same snapshot.
        int state_ = state;
        if ((state_ & 0b11) != 0 /* is-active cached || generic */) {
            if ((state_ & 0b1) != 0 /* is-active cached */) {
                PolyglotValueDispatchFactory.InteropValueFactory.AsDurationNodeGen.Cached0Data s0_ = this.cache;
                // The chain never exceeds five entries, which keeps the unrolling done by
                // @ExplodeLoop finite.
                while (s0_ != null) {
                    if (s0_.objects_.accepts(receiver)) {
                        // The entry itself is passed as the node, so the profile update lands in
                        // that entry's own state bit.
                        return PolyglotValueDispatch.InteropValue.AsDurationNode.doCached(context, receiver, arguments, s0_, s0_.objects_, INLINED_UNSUPPORTED_CACHED0);
                    }
                    s0_ = s0_.next_;
                }
            }
            if ((state_ & 0b10) != 0 /* is-active generic */) {
                return cached1Boundary(state_, context, receiver, arguments);
            }
        }
        // Reached when the state is 0, or when no entry accepts the receiver and the generic path
        // is off. The node is about to change, so compiled code built on its old shape is
        // discarded first.
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return executeAndSpecialize(context, receiver, arguments);
    }

    /**
     * Keeps the uncached library calls out of compiled code.
     */
    @CompilerDirectives.TruffleBoundary
    private Object cached1Boundary(int state, PolyglotLanguageContext context, Object receiver, Object[] arguments) {
        // The uncached library has no node of its own, so this node is installed as the location
        // for those calls. The finally block restores the previous node even on an exception.
        EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
        Node prev_ = encapsulating_.set(this);
        try {
            return PolyglotValueDispatch.InteropValue.AsDurationNode.doCached(context, receiver, arguments, this, PolyglotValueDispatchFactory.INTEROP_LIBRARY_.getUncached(receiver), INLINED_UNSUPPORTED_CACHED1);
        } finally {
            encapsulating_.set(prev_);
        }
    }

    private Object executeAndSpecialize(PolyglotLanguageContext context, Object receiver, Object[] arguments) {
        int state = this.state;
        PolyglotValueDispatchFactory.InteropValueFactory.AsDurationNodeGen.Cached0Data doCached0CacheData_ = null;
        if ((state & 0b10) == 0 /* is-not-active generic */) {
            // Loops only when the compare-and-set below fails.
            while (true) {
                int count0_ = 0;
                PolyglotValueDispatchFactory.InteropValueFactory.AsDurationNodeGen.Cached0Data s0_ = CACHE_UPDATER.getVolatile(this);
                PolyglotValueDispatchFactory.InteropValueFactory.AsDurationNodeGen.Cached0Data p0_ = s0_;
                while (p0_ != null) {
                    if (p0_.objects_.accepts(receiver)) {
                        doCached0CacheData_ = p0_;
                        break;
                    }
                    p0_ = p0_.next_;
                    count0_++;
                }
                // For example, two non-matching entries leave count0_ at 2, so a third entry is
                // added. With five non-matching entries count0_ is 5, no entry is added, and p0_
                // stays null.
                if (p0_ == null && count0_ < (5)) {
                    // The new entry points at the old head s0_, and insert adopts it as a child of
                    // this node.
                    p0_ = insert(new PolyglotValueDispatchFactory.InteropValueFactory.AsDurationNodeGen.Cached0Data(s0_));
                    doCached0CacheData_ = p0_;
                    InteropLibrary objects__ = (p0_.insert(PolyglotValueDispatchFactory.INTEROP_LIBRARY_.create(receiver)));
                    p0_.objects_ = Objects.requireNonNull(objects__, "Specialization 'doCached(PolyglotLanguageContext, Object, Object[], Node, InteropLibrary, InlinedBranchProfile)' cache 'objects' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                    // This succeeds only if the head is still s0_. If it is not, the entry just
                    // built is thrown away and the search reruns, possibly finding an entry
                    // another thread added.
                    if (!CACHE_UPDATER.compareAndSet(this, s0_, p0_)) {
                        // another thread changed the cache; search again
                        continue;
                    }
                    // The cached bit is set only after the entry is in the chain.
                    state = state | 0b1 /* add-active cached */;
                    this.state = state;
                }
                if (p0_ != null) {
                    return PolyglotValueDispatch.InteropValue.AsDurationNode.doCached(context, receiver, arguments, doCached0CacheData_, p0_.objects_, INLINED_UNSUPPORTED_CACHED0);
                }
                // Nothing matched and the chain is full, so execution falls through to the generic
                // path.
                break;
            }
        }
        EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
        Node prev_ = encapsulating_.set(this);
        try {
            PolyglotValueDispatchFactory.InteropValueFactory.AsDurationNodeGen.Cached0Data cache = this.cache;
            InteropLibrary objects__ = (PolyglotValueDispatchFactory.INTEROP_LIBRARY_.getUncached(receiver));
            // Switching to generic drops the whole chain and clears the cached bit. From then on,
            // executeImpl goes straight to cached1Boundary.
            cache = null;
            state = state & 0xfffffffe /* remove-active cached */;
            state = state | 0b10 /* add-active generic */;
            this.state = state;
            this.cache = cache;
            // This node is passed as the profile owner, so the profile uses bit 2 of state.
            return PolyglotValueDispatch.InteropValue.AsDurationNode.doCached(context, receiver, arguments, this, objects__, INLINED_UNSUPPORTED_CACHED1);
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
            // Tests that at most one active bit is set. For example, with 0b10, the expression is
            // 0b10 & 0b01, which is 0.
            if (((state_ & 0b11) & ((state_ & 0b11) - 1)) == 0) /* is-single-active */ {
                PolyglotValueDispatchFactory.InteropValueFactory.AsDurationNodeGen.Cached0Data cache = this.cache;
                // A single entry or an empty chain counts as monomorphic, while two or more
                // entries count as polymorphic.
                if ((cache == null || cache.next_ == null)) {
                    return NodeCost.MONOMORPHIC;
                }
            }
        }
        return NodeCost.POLYMORPHIC;
    }

    @NeverDefault
    public static PolyglotValueDispatch.InteropValue.AsDurationNode create(PolyglotValueDispatch.InteropValue value) {
        return new PolyglotValueDispatchFactory.InteropValueFactory.AsDurationNodeGen(value);
    }

}

/*
 * Specializes a node that passes a receiver and its arguments to ThrowExceptionNode.doCached,
 * together with an interop library chosen for that receiver. It keeps a list of up to five
 * per-receiver library entries in cached0_cache, tracked by bit 0 of state_0_. When a sixth
 * receiver kind appears, it falls back for good to an uncached library behind a boundary, tracked
 * by bit 1. executeImpl only reads the state and list; executeAndSpecialize, reached after
 * invalidation, is the only writer of both, and getCost reports the resulting shape.
 */
package com.oracle.truffle.polyglot;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.CompilerDirectives.CompilationFinal;
import com.oracle.truffle.api.CompilerDirectives.TruffleBoundary;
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

@GeneratedBy(PolyglotValueDispatch.InteropValue.ThrowExceptionNode.class)
final class PolyglotValueDispatchFactory$InteropValueFactory$ThrowExceptionNodeGen extends PolyglotValueDispatch.InteropValue.ThrowExceptionNode {

    /**
     * Per-entry accessor whose bit 0 backs the cached-path branch profile, so each entry profiles
     * on its own.
     */
    private static final InlineSupport.StateField cached0StateUpdater = InlineSupport.StateField.create(PolyglotValueDispatchFactory.InteropValueFactory.ThrowExceptionNodeGen.Cached0Data.lookup_(), "cached0_state_0_");
    /**
     * Bit 0 marks the cached list active, bit 1 marks the uncached path active, and bit 2 holds
     * the uncached path's branch profile.
     */
    @CompilationFinal @InlineSupport.UnsafeAccessedField private int state_0_;
    @Node.Child @InlineSupport.UnsafeAccessedField private PolyglotValueDispatchFactory.InteropValueFactory.ThrowExceptionNodeGen.Cached0Data cached0_cache;
    /**
     * Accessor on cached0_cache that gives volatile reads and compareAndSet for publishing new
     * list heads.
     */
    static final InlineSupport.ReferenceField<PolyglotValueDispatchFactory.InteropValueFactory.ThrowExceptionNodeGen.Cached0Data> cached0CacheUpdater = InlineSupport.ReferenceField.create(MethodHandles.lookup(), "cached0_cache", PolyglotValueDispatchFactory.InteropValueFactory.ThrowExceptionNodeGen.Cached0Data.class);
    private static final InlineSupport.StateField stateUpdater = InlineSupport.StateField.create(MethodHandles.lookup(), "state_0_");
    /**
     * The profiles keep no state themselves and read their bits from whichever node is passed in:
     * an entry for cached0Unsupported, and this node for cached1Unsupported.
     */
    private static final InlinedBranchProfile cached0Unsupported = InlinedBranchProfile.inline(InlineSupport.InlineTarget.create(InlinedBranchProfile.class, cached0StateUpdater.subUpdater(0, 1)));
    private static final InlinedBranchProfile cached1Unsupported = InlinedBranchProfile.inline(InlineSupport.InlineTarget.create(InlinedBranchProfile.class, stateUpdater.subUpdater(2, 1)));

    private PolyglotValueDispatchFactory$InteropValueFactory$ThrowExceptionNodeGen(PolyglotValueDispatch.InteropValue value) {
        super(value);
    }

    @Override
    @ExplodeLoop
    protected java.lang.Object executeImpl(PolyglotLanguageContext context, java.lang.Object receiver, java.lang.Object[] arguments) {
        int state_ = this.state_0_;
        if ((state_ & 0b11) != 0 /* is-active doCached(PolyglotLanguageContext, Object, Object[], Node, InteropLibrary, InlinedBranchProfile) */) {
            if ((state_ & 0b1) != 0 /* is-active doCached(PolyglotLanguageContext, Object, Object[], Node, InteropLibrary, InlinedBranchProfile) */) {
                // Searches entries newest first; the matching entry is passed as the node so the
                // profile bit in its own state is used.
                PolyglotValueDispatchFactory.InteropValueFactory.ThrowExceptionNodeGen.Cached0Data s = this.cached0_cache;
                while (s != null) {
                    if (s.objects_.accepts(receiver)) {
                        return PolyglotValueDispatch.InteropValue.ThrowExceptionNode.doCached(context, receiver, arguments, s, s.objects_, cached0Unsupported);
                    }
                    s = s.next_;
                }
            }
            // Reached when bit 0 is clear or no entry accepted the receiver; bit 1 routes the call
            // to the uncached boundary.
            if ((state_ & 0b10) != 0 /* is-active doCached(PolyglotLanguageContext, Object, Object[], Node, InteropLibrary, InlinedBranchProfile) */) {
                return cached1Boundary(state_, context, receiver, arguments);
            }
        }
        // Invalidates compiled code that assumed the current state before the state is changed.
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return executeAndSpecialize(context, receiver, arguments);
    }

    /**
     * Kept behind a boundary because the library is fetched on each call for any receiver.
     */
    @TruffleBoundary
    private java.lang.Object cached1Boundary(int state_, PolyglotLanguageContext context, java.lang.Object receiver, java.lang.Object[] arguments) {
        EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
        // This node is the encapsulating node during the call; the finally block restores the
        // previous one, also when an exception is thrown.
        Node prev_ = encapsulating_.set(this);
        try {
            InteropLibrary objects__ = PolyglotValueDispatchFactory.INTEROP_LIBRARY_.getUncached(receiver);
            return PolyglotValueDispatch.InteropValue.ThrowExceptionNode.doCached(context, receiver, arguments, this, objects__, cached1Unsupported);
        } finally {
            encapsulating_.set(prev_);
        }
    }

    private java.lang.Object executeAndSpecialize(PolyglotLanguageContext context, java.lang.Object receiver, java.lang.Object[] arguments) {
        int state_ = this.state_0_;
        // Bit 1 set means the list was dropped for good, and no new entries are made.
        if ((state_ & 0b10) == 0 /* is-not doCached(PolyglotLanguageContext, Object, Object[], Node, InteropLibrary, InlinedBranchProfile) */) {
            while (true) {
                PolyglotValueDispatchFactory.InteropValueFactory.ThrowExceptionNodeGen.Cached0Data s = null;
                InteropLibrary objects__ = null;
                int count0_ = 0;
                // Volatile read so a head published by another thread is seen; prev keeps the head
                // this attempt started from, for the compareAndSet.
                s = PolyglotValueDispatchFactory.InteropValueFactory.ThrowExceptionNodeGen.cached0CacheUpdater.getVolatile(this);
                PolyglotValueDispatchFactory.InteropValueFactory.ThrowExceptionNodeGen.Cached0Data prev = s;
                while (s != null) {
                    if (s.objects_.accepts(receiver)) {
                        // The matched library is copied to objects__ and passed on directly when
                        // the call is made below.
                        objects__ = s.objects_;
                        break;
                    }
                    count0_++;
                    s = s.next_;
                }
                if (s == null) {
                    // Entries are added while fewer than five exist: with 0 to 4 entries present a
                    // new one is made, and with 5 present count0_ is 5 and the code falls through
                    // to the uncached path.
                    if (count0_ < (5)) {
                        // The new head links to the old head; both the entry and its library are
                        // inserted so they are adopted.
                        s = this.insert(new PolyglotValueDispatchFactory.InteropValueFactory.ThrowExceptionNodeGen.Cached0Data(prev));
                        objects__ = s.insert((PolyglotValueDispatchFactory.INTEROP_LIBRARY_.create(receiver)));
                        objects__ = Objects.requireNonNull(objects__, "Specialization 'doCached(PolyglotLanguageContext, Object, Object[], Node, InteropLibrary, InlinedBranchProfile)' cache 'objects' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                        s.objects_ = objects__;
                        // Fails if the head moved since the read, and the loop then searches again
                        // rather than overwriting the other thread's entry.
                        if (!(PolyglotValueDispatchFactory.InteropValueFactory.ThrowExceptionNodeGen.cached0CacheUpdater.compareAndSet(this, prev, s))) {
                            // the cache was changed concurrently, search again
                            continue;
                        }
                        // Bit 0 is recorded only after the new head is stored.
                        state_ = state_ | 0b1 /* add-active doCached(PolyglotLanguageContext, Object, Object[], Node, InteropLibrary, InlinedBranchProfile) */;
                        this.state_0_ = state_;
                    }
                }
                if (s != null) {
                    return PolyglotValueDispatch.InteropValue.ThrowExceptionNode.doCached(context, receiver, arguments, s, objects__, cached0Unsupported);
                }
                // Only reached when the limit blocked a new entry.
                break;
            }
        }
        // Drops the list, swaps bit 0 for bit 1 and serves this call uncached; for example, state
        // 0b001 becomes 0b010, and the profile's bit 2 is kept.
        InteropLibrary objects__ = null;
        {
            EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
            Node prev_ = encapsulating_.set(this);
            try {
                objects__ = (PolyglotValueDispatchFactory.INTEROP_LIBRARY_.getUncached(receiver));
                // Plain write; the fast path stops reading the list once bit 0 is cleared below.
                this.cached0_cache = null;
                state_ = state_ & 0xfffffffe /* remove-active doCached(PolyglotLanguageContext, Object, Object[], Node, InteropLibrary, InlinedBranchProfile) */;
                state_ = state_ | 0b10 /* add-active doCached(PolyglotLanguageContext, Object, Object[], Node, InteropLibrary, InlinedBranchProfile) */;
                this.state_0_ = state_;
                return PolyglotValueDispatch.InteropValue.ThrowExceptionNode.doCached(context, receiver, arguments, this, objects__, cached1Unsupported);
            } finally {
                encapsulating_.set(prev_);
            }
        }
    }

    @Override
    public NodeCost getCost() {
        int s = this.state_0_;
        if ((s & 0b11) == 0 /* is-uninitialized doCached(PolyglotLanguageContext, Object, Object[], Node, InteropLibrary, InlinedBranchProfile) */) {
            return NodeCost.UNINITIALIZED;
        } else {
            // Nonzero only when both bits are set: 0b11 & 0b10 = 0b10 gives POLYMORPHIC, while
            // 0b01 or 0b10 give zero and fall through to the list check.
            if (((s & 0b11) & ((s & 0b11) - 0b1)) != 0 /* only-active doCached(PolyglotLanguageContext, Object, Object[], Node, InteropLibrary, InlinedBranchProfile) */) {
                return NodeCost.POLYMORPHIC;
            }
            PolyglotValueDispatchFactory.InteropValueFactory.ThrowExceptionNodeGen.Cached0Data cached0_cache__ = this.cached0_cache;
            // With only bit 1 set the list is null, which counts as MONOMORPHIC; a single entry is
            // also MONOMORPHIC, and two or more are POLYMORPHIC.
            if (cached0_cache__ == null || cached0_cache__.next_ == null) {
                return NodeCost.MONOMORPHIC;
            } else {
                return NodeCost.POLYMORPHIC;
            }
        }
    }

    /**
     * The new node starts with state 0, so its first executeImpl call always goes to
     * executeAndSpecialize.
     */
    @NeverDefault
    public static PolyglotValueDispatch.InteropValue.ThrowExceptionNode create(PolyglotValueDispatch.InteropValue value) {
        return new PolyglotValueDispatchFactory.InteropValueFactory.ThrowExceptionNodeGen(value);
    }
}

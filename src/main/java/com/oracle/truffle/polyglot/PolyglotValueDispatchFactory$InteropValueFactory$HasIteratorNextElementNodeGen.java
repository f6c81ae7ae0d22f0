/*
 * Dispatches a call on a polyglot value to HasIteratorNextElementNode.doCached with a
 * receiver-specific InteropLibrary and an inlined branch profile. Calls first try a short list of
 * entries, each owning a library that accepts certain receivers; on a miss executeAndSpecialize
 * adds an entry, or after five entries abandons the list and routes every later call through an
 * uncached library behind a boundary. state_0_ records which route is active, and the list head is
 * published by compareAndSet so concurrent specialization does not lose an entry already
 * published.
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

@GeneratedBy(PolyglotValueDispatch.InteropValue.HasIteratorNextElementNode.class)
final class PolyglotValueDispatchFactory$InteropValueFactory$HasIteratorNextElementNodeGen extends PolyglotValueDispatch.InteropValue.HasIteratorNextElementNode {

    /**
     * Exposes bit 0 of each entry's private cached0_state_0_ to the entries' branch profile,
     * through the entry class's lookup.
     */
    private static final InlineSupport.StateField CACHED0__HAS_ITERATOR_NEXT_ELEMENT_NODE_CACHED0_STATE_0_UPDATER = InlineSupport.StateField.create(PolyglotValueDispatchFactory.InteropValueFactory.HasIteratorNextElementNodeGen.Cached0Data.lookup_(), "cached0_state_0_");
    private static final InlineSupport.StateField STATE_0_HasIteratorNextElementNode_UPDATER = InlineSupport.StateField.create(MethodHandles.lookup(), "state_0_");
    static final InlineSupport.ReferenceField<PolyglotValueDispatchFactory.InteropValueFactory.HasIteratorNextElementNodeGen.Cached0Data> CACHED0_CACHE_UPDATER = InlineSupport.ReferenceField.create(MethodHandles.lookup(), "cached0_cache", PolyglotValueDispatchFactory.InteropValueFactory.HasIteratorNextElementNodeGen.Cached0Data.class);

    /**
     * Bit 0: list route active; bit 1: uncached route active; bit 2: that route's branch profile.
     */
    @CompilerDirectives.CompilationFinal @InlineSupport.UnsafeAccessedField private int state_0_;
    /**
     * Newest entry first, since each insertion links in front of the previous head.
     */
    @Node.Child @InlineSupport.UnsafeAccessedField private PolyglotValueDispatchFactory.InteropValueFactory.HasIteratorNextElementNodeGen.Cached0Data cached0_cache;

    private PolyglotValueDispatchFactory$InteropValueFactory$HasIteratorNextElementNodeGen(PolyglotValueDispatch.InteropValue receiverClass) {
        super(receiverClass);
    }

    /**
     * The cache walk is unrolled when compiled, bounded by the five-entry limit.
     */
    @ExplodeLoop
    @Override
    protected Object executeImpl(PolyglotLanguageContext inliningTarget, Object receiver, Object[] arguments) {
        int state_0 = state_0_;
        if ((state_0 & 0b11) != 0 /* is-active doCached(PolyglotLanguageContext, Object, Object[], Node, InteropLibrary, InlinedBranchProfile) || doCachedBoundary(PolyglotLanguageContext, Object, Object[], Node, InteropLibrary, InlinedBranchProfile) */) {
            if ((state_0 & 0b1) != 0 /* is-active doCached(PolyglotLanguageContext, Object, Object[], Node, InteropLibrary, InlinedBranchProfile) */) {
                for (PolyglotValueDispatchFactory.InteropValueFactory.HasIteratorNextElementNodeGen.Cached0Data s = this.cached0_cache; s != null; s = s.next_) {
                    if ((s.iterators_.accepts(receiver))) {
                        // Passing s as the node lets the shared profile read and write that
                        // entry's own state bit.
                        return PolyglotValueDispatch.InteropValue.HasIteratorNextElementNode.doCached(inliningTarget, receiver, arguments, s, s.iterators_, INLINED_CACHED0_UNSUPPORTED_);
                    }
                }
            }
            if ((state_0 & 0b10) != 0 /* is-active doCachedBoundary(PolyglotLanguageContext, Object, Object[], Node, InteropLibrary, InlinedBranchProfile) */) {
                return cached1Boundary(state_0, inliningTarget, receiver, arguments);
            }
        }
        // Specialization changes compilation-final state, so compiled code built on the old state
        // is invalidated first.
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return executeAndSpecialize(inliningTarget, receiver, arguments);
    }

    /**
     * Fetches a library on every call and stays out of compiled code; the profile it uses lives in
     * bit 2 of this node's state.
     */
    @CompilerDirectives.TruffleBoundary
    private Object cached1Boundary(int state_0, PolyglotLanguageContext inliningTarget, Object receiver, Object[] arguments) {
        EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
        // Makes this node the current encapsulating node for the uncached calls and restores the
        // previous one in finally, also on exceptions.
        Node prev_ = encapsulating_.set(this);
        try {
            return PolyglotValueDispatch.InteropValue.HasIteratorNextElementNode.doCached(inliningTarget, receiver, arguments, this, PolyglotValueDispatchFactory.INTEROP_LIBRARY_.getUncached(receiver), INLINED_CACHED1_UNSUPPORTED_);
        } finally {
            encapsulating_.set(prev_);
        }
    }

    /**
     * Interpreter-only path that finds a matching entry, adds one, or moves the node to the
     * uncached route, after which the list is not rebuilt.
     */
    private Object executeAndSpecialize(PolyglotLanguageContext inliningTarget, Object receiver, Object[] arguments) {
        int state_0 = state_0_;
        if ((state_0 & 0b10) == 0) {
            while (true) {
                int count0_ = 0;
                // Snapshot of the head; offset remembers it as the expected value for
                // compareAndSet.
                PolyglotValueDispatchFactory.InteropValueFactory.HasIteratorNextElementNodeGen.Cached0Data s = CACHED0_CACHE_UPDATER.getVolatile(this);
                PolyglotValueDispatchFactory.InteropValueFactory.HasIteratorNextElementNodeGen.Cached0Data offset = s;
                while (s != null) {
                    if ((s.iterators_.accepts(receiver))) {
                        break;
                    }
                    count0_++;
                    s = s.next_;
                }
                // Example: three entries all refuse the receiver, so count0_ is 3 and a fourth is
                // added; at five refusals nothing is added.
                if (s == null && count0_ < 5) {
                    s = insert(new PolyglotValueDispatchFactory.InteropValueFactory.HasIteratorNextElementNodeGen.Cached0Data(offset));
                    // The library is created for this receiver and adopted under the new entry, so
                    // its accepts later matches receivers it was built for.
                    InteropLibrary iterators__ = (s.insert((PolyglotValueDispatchFactory.INTEROP_LIBRARY_.create(receiver))));
                    s.iterators_ = (Objects.requireNonNull(iterators__, "Specialization 'doCached(PolyglotLanguageContext, Object, Object[], Node, InteropLibrary, InlinedBranchProfile)' cache 'iterators' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'."));
                    // another thread changed the cache list; retry with the new head
                    if (!CACHED0_CACHE_UPDATER.compareAndSet(this, offset, s)) {
                        // Lost the race: the loop re-reads the head and recounts, discarding this
                        // entry.
                        continue;
                    }
                    state_0 = state_0 | 0b1 /* add-active doCached(PolyglotLanguageContext, Object, Object[], Node, InteropLibrary, InlinedBranchProfile) */;
                    state_0_ = state_0;
                }
                if (s != null) {
                    return PolyglotValueDispatch.InteropValue.HasIteratorNextElementNode.doCached(inliningTarget, receiver, arguments, s, s.iterators_, INLINED_CACHED0_UNSUPPORTED_);
                }
                // No match and the list is full: fall through to the uncached route.
                break;
            }
        }
        EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
        Node prev_ = encapsulating_.set(this);
        try {
            PolyglotValueDispatchFactory.InteropValueFactory.HasIteratorNextElementNodeGen node__ = this;
            InteropLibrary iterators__ = PolyglotValueDispatchFactory.INTEROP_LIBRARY_.getUncached(receiver);
            // The list is released; with bit 0 cleared below, executeImpl no longer walks it.
            cached0_cache = null;
            // Clears bit 0 and sets bit 1 while keeping profile bit 2: 0b101 becomes 0b110.
            this.state_0_ = state_0 & 0xfffffffe /* remove-active doCached(PolyglotLanguageContext, Object, Object[], Node, InteropLibrary, InlinedBranchProfile) */ | 0b10 /* add-active doCachedBoundary(PolyglotLanguageContext, Object, Object[], Node, InteropLibrary, InlinedBranchProfile) */;
            return PolyglotValueDispatch.InteropValue.HasIteratorNextElementNode.doCached(inliningTarget, receiver, arguments, node__, iterators__, INLINED_CACHED1_UNSUPPORTED_);
        } finally {
            encapsulating_.set(prev_);
        }
    }

    @Override
    public NodeCost getCost() {
        int state_0 = this.state_0_;
        if ((state_0 & 0b11) == 0) {
            return NodeCost.UNINITIALIZED;
        }
        // True when only one route bit is set: 0b10 & 0b01 is 0, but 0b11 & 0b10 is 0b10.
        if ((state_0 & 0b11 & (state_0 & 0b11) - 1) == 0) {
            PolyglotValueDispatchFactory.InteropValueFactory.HasIteratorNextElementNodeGen.Cached0Data s = this.cached0_cache;
            // A lone entry or no list counts as monomorphic; two or more entries make the node
            // polymorphic.
            if (s == null || s.next_ == null) {
                return NodeCost.MONOMORPHIC;
            }
        }
        return NodeCost.POLYMORPHIC;
    }

    /**
     * One profile object shared by all entries; its state is bit 0 of whichever entry is passed as
     * the node.
     */
    private static final InlinedBranchProfile INLINED_CACHED0_UNSUPPORTED_ = InlinedBranchProfile.inline(InlineSupport.InlineTarget.create(InlinedBranchProfile.class, CACHED0__HAS_ITERATOR_NEXT_ELEMENT_NODE_CACHED0_STATE_0_UPDATER.subUpdater(0, 1)));

    /**
     * Profile for the uncached route, using bit 2 of this node's state_0_ next to the two route
     * bits.
     */
    private static final InlinedBranchProfile INLINED_CACHED1_UNSUPPORTED_ = InlinedBranchProfile.inline(InlineSupport.InlineTarget.create(InlinedBranchProfile.class, STATE_0_HasIteratorNextElementNode_UPDATER.subUpdater(2, 1)));

    /**
     * Builds a fresh node with no active route and no entries.
     */
    @NeverDefault
    public static PolyglotValueDispatch.InteropValue.HasIteratorNextElementNode create(PolyglotValueDispatch.InteropValue receiverClass) {
        return new PolyglotValueDispatchFactory.InteropValueFactory.HasIteratorNextElementNodeGen(receiverClass);
    }
}

/*
 * Answers the as-time request on an interop value by running doCached with an InteropLibrary
 * suited to the receiver. The fast path in executeImpl tests up to five Cached0Data entries in
 * list order and uses the first whose library accepts the receiver. A miss leads to
 * executeAndSpecialize, which publishes a new entry with a compare-and-set or, when five entries
 * exist, clears the list and moves the node permanently to an uncached library called behind
 * cached1Boundary. Bits 0 and 1 of state_0_ tell executeImpl which of the two routes to try.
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

@GeneratedBy(PolyglotValueDispatch.InteropValue.AsTimeNode.class)
final class PolyglotValueDispatchFactory$InteropValueFactory$AsTimeNodeGen extends PolyglotValueDispatch.InteropValue.AsTimeNode {

    /**
     * Each updater maps an inlined branch profile onto spare bits of an int field: an entry's
     * cached0_state_0_ or this node's state_0_.
     */
    private static final InlineSupport.StateField CACHED0__AS_TIME_NODE_CACHED0_STATE_0_UPDATER = InlineSupport.StateField.create(PolyglotValueDispatchFactory.InteropValueFactory.AsTimeNodeGen.Cached0Data.lookup_(), "cached0_state_0_");
    private static final InlineSupport.StateField STATE_0_AsTimeNode_UPDATER = InlineSupport.StateField.create(MethodHandles.lookup(), "state_0_");
    static final InlineSupport.ReferenceField<PolyglotValueDispatchFactory.InteropValueFactory.AsTimeNodeGen.Cached0Data> CACHED0_CACHE_UPDATER = InlineSupport.ReferenceField.create(MethodHandles.lookup(), "cached0_cache", PolyglotValueDispatchFactory.InteropValueFactory.AsTimeNodeGen.Cached0Data.class);

    /**
     * Bit 0 of the entry handed to doCached, so profiles are tracked per entry.
     */
    private static final InlinedBranchProfile INLINED_CACHED0_UNSUPPORTED_ = InlinedBranchProfile.inline(InlineSupport.InlineTarget.create(InlinedBranchProfile.class, CACHED0__AS_TIME_NODE_CACHED0_STATE_0_UPDATER.subUpdater(0, 1)));
    /**
     * Bit 2 of state_0_, kept clear of the mode bits 0 and 1.
     */
    private static final InlinedBranchProfile INLINED_CACHED1_UNSUPPORTED_ = InlinedBranchProfile.inline(InlineSupport.InlineTarget.create(InlinedBranchProfile.class, STATE_0_AsTimeNode_UPDATER.subUpdater(2, 1)));

    /**
     * Bit 0 marks the cache list active and bit 1 the uncached route. The value is
     * compilation-final, so every change is preceded by invalidation.
     */
    @CompilerDirectives.CompilationFinal @InlineSupport.UnsafeAccessedField private int state_0_;
    /**
     * Newest entry first, as each new entry points at the previous head.
     */
    @Node.Child @InlineSupport.UnsafeAccessedField private PolyglotValueDispatchFactory.InteropValueFactory.AsTimeNodeGen.Cached0Data cached0_cache;

    private PolyglotValueDispatchFactory$InteropValueFactory$AsTimeNodeGen(PolyglotValueDispatch.InteropValue value) {
        super(value);
    }

    @Override
    @ExplodeLoop
    protected Object executeImpl(PolyglotLanguageContext context, Object receiver, Object[] args) {
        int state_0 = state_0_;
        // A zero in both mode bits means no route exists yet.
        if ((state_0 & 0b11) != 0 /* is-active doCached(PolyglotLanguageContext, Object, Object[], Node, InteropLibrary, InlinedBranchProfile) */) {
            if ((state_0 & 0b1) != 0 /* is-active doCached(PolyglotLanguageContext, Object, Object[], Node, InteropLibrary, InlinedBranchProfile) */) {
                PolyglotValueDispatchFactory.InteropValueFactory.AsTimeNodeGen.Cached0Data s0_ = this.cached0_cache;
                while (s0_ != null) {
                    if (s0_.objects_.accepts(receiver)) {
                        return doCached(context, receiver, args, s0_, s0_.objects_, INLINED_CACHED0_UNSUPPORTED_);
                    }
                    s0_ = s0_.next_;
                }
            }
            // In uncached mode the list was cleared, so calls in that mode always end here.
            if ((state_0 & 0b10) != 0 /* is-active doCached(PolyglotLanguageContext, Object, Object[], Node, InteropLibrary, InlinedBranchProfile) */) {
                return cached1Boundary(state_0, context, receiver, args);
            }
        }
        // Invalidate before touching the state, so no compiled code keeps stale constants.
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return executeAndSpecialize(context, receiver, args);
    }

    @CompilerDirectives.TruffleBoundary
    private Object cached1Boundary(int state_0, PolyglotLanguageContext context, Object receiver, Object[] args) { // TODO no state connected
        // The uncached library has no parent node, so this node is set as the current location for
        // the call and the old one is put back in the finally block.
        EncapsulatingNodeReference current = EncapsulatingNodeReference.getCurrent();
        Node prev_ = current.set(this);
        try {
            return doCached(context, receiver, args, this, PolyglotValueDispatchFactory.INTEROP_LIBRARY_.getUncached(receiver), INLINED_CACHED1_UNSUPPORTED_);
        } finally {
            current.set(prev_);
        }
    }

    private Object executeAndSpecialize(PolyglotLanguageContext context, Object receiver, Object[] args) {
        int state_0 = state_0_;
        PolyglotValueDispatchFactory.InteropValueFactory.AsTimeNodeGen.Cached0Data cached0_ = null;
        // After uncached mode begins, the cache list is never rebuilt.
        if ((state_0 & 0b10) == 0) /* need-new doCached(PolyglotLanguageContext, Object, Object[], Node, InteropLibrary, InlinedBranchProfile) */ {
            while (true) {
                int count_ = 0;
                // Reading the head volatile and publishing with compare-and-set keeps entries
                // added by racing threads.
                PolyglotValueDispatchFactory.InteropValueFactory.AsTimeNodeGen.Cached0Data existing_ = CACHED0_CACHE_UPDATER.getVolatile(this);
                PolyglotValueDispatchFactory.InteropValueFactory.AsTimeNodeGen.Cached0Data oldInstance_ = existing_;
                existing_:
                while (existing_ != null) {
                    if ((existing_.objects_.accepts(receiver))) {
                        cached0_ = existing_;
                        break existing_;
                    }
                    existing_ = existing_.next_;
                    count_++;
                }
                // Only a miss against fewer than five entries adds one; with five entries count_
                // ends at 5 and the code moves on to the uncached route.
                if (existing_ == null && count_ < (5)) {
                    existing_ = this.insert(new PolyglotValueDispatchFactory.InteropValueFactory.AsTimeNodeGen.Cached0Data(oldInstance_));
                    cached0_ = existing_;
                    // The library becomes a child of the entry, so it is adopted under the entry.
                    InteropLibrary objects__ = existing_.insert(PolyglotValueDispatchFactory.INTEROP_LIBRARY_.create(receiver));
                    objects__ = (Objects.requireNonNull(objects__, "Specialization 'doCached(PolyglotLanguageContext, Object, Object[], Node, InteropLibrary, InlinedBranchProfile)' cache 'objects' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'."));
                    existing_.objects_ = (objects__);
                    if (!CACHED0_CACHE_UPDATER.compareAndSet(this, oldInstance_, existing_)) {
                        // the cache list changed concurrently; retry with the current list
                        continue;
                    }
                    // The mode bit is set only for a published entry.
                    state_0 = (state_0 | 0b1 /* add-active doCached(PolyglotLanguageContext, Object, Object[], Node, InteropLibrary, InlinedBranchProfile) */);
                    state_0_ = state_0;
                }
                // Holds either a matching entry or the one just added; null means the cache is
                // full.
                if (existing_ != null) {
                    return doCached(context, receiver, args, cached0_, existing_.objects_, INLINED_CACHED0_UNSUPPORTED_);
                }
                break;
            }
        }
        EncapsulatingNodeReference current = EncapsulatingNodeReference.getCurrent();
        Node prev_ = current.set(this);
        try {
            PolyglotValueDispatchFactory.InteropValueFactory.AsTimeNodeGen thisNode_ = this;
            InteropLibrary objects__ = PolyglotValueDispatchFactory.INTEROP_LIBRARY_.getUncached(receiver);
            this.cached0_cache = null;
            // Bit 0 is cleared and bit 1 set in one write, e.g. 0b01 becomes 0b10, matching the
            // emptied list.
            state_0_ = (state_0 & 0xfffffffe /* remove-active doCached(PolyglotLanguageContext, Object, Object[], Node, InteropLibrary, InlinedBranchProfile) */ | 0b10 /* add-active doCached(PolyglotLanguageContext, Object, Object[], Node, InteropLibrary, InlinedBranchProfile) */);
            return doCached(context, receiver, args, thisNode_, objects__, INLINED_CACHED1_UNSUPPORTED_);
        } finally {
            current.set(prev_);
        }
    }

    @Override
    public NodeCost getCost() {
        int state_0 = state_0_;
        // Cost follows the mode bits: none is uninitialized, a single bit with at most one entry
        // is monomorphic, and anything else is polymorphic.
        if ((state_0 & 0b11) == 0) {
            return NodeCost.UNINITIALIZED;
        } else if ((state_0 & 0b11 & ((state_0 & 0b11) - 1)) == 0 /* is-single-active  */) {
            PolyglotValueDispatchFactory.InteropValueFactory.AsTimeNodeGen.Cached0Data s0_ = cached0_cache;
            if (s0_ == null || s0_.next_ == null) {
                return NodeCost.MONOMORPHIC;
            }
        }
        return NodeCost.POLYMORPHIC;
    }

    /**
     * Public factory, as the constructor is private.
     */
    @NeverDefault
    public static PolyglotValueDispatch.InteropValue.AsTimeNode create(PolyglotValueDispatch.InteropValue value) {
        return new PolyglotValueDispatchFactory.InteropValueFactory.AsTimeNodeGen(value);
    }
}

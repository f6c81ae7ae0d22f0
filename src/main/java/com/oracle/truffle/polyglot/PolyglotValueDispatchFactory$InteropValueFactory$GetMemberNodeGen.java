/*
 * Forwards each call to GetMemberNode.doCached, choosing an InteropLibrary per receiver. It first
 * uses a small cache of libraries and falls back to an uncached library once that cache is full.
 * executeImpl walks the cache list. A miss drops into executeAndSpecialize, which either adds a
 * cache entry or switches the node to uncached mode for good. Both modes also pass doCached a
 * ToHostValueNode and two branch profiles whose state is packed into int fields.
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

@GeneratedBy(PolyglotValueDispatch.InteropValue.GetMemberNode.class)
final class PolyglotValueDispatchFactory$InteropValueFactory$GetMemberNodeGen extends PolyglotValueDispatch.InteropValue.GetMemberNode {

    /**
     * Bits 0-1 of each Cached0Data's cached0_state_0_ back that entry's inlined ToHostValueNode,
     * bit 2 its unsupported profile and bit 3 its unknown profile.
     */
    private static final InlineSupport.StateField CACHED0__GET_MEMBER_NODE_CACHED0_STATE_0_UPDATER = InlineSupport.StateField.create(PolyglotValueDispatchFactory.InteropValueFactory.GetMemberNodeGen.Cached0Data.lookup_(), "cached0_state_0_");
    /**
     * Bits 0-1 of state_0_ hold the mode flags, so the uncached helpers start at bit 2: toHost
     * uses bits 2-3, unsupported bit 4 and unknown bit 5.
     */
    private static final InlineSupport.StateField STATE_0_GetMemberNode_UPDATER = InlineSupport.StateField.create(MethodHandles.lookup(), "state_0_");
    /**
     * Gives volatile reads and compare-and-set on cached0_cache, so threads that specialize at the
     * same time publish list heads without overwriting each other.
     */
    static final InlineSupport.ReferenceField<PolyglotValueDispatchFactory.InteropValueFactory.GetMemberNodeGen.Cached0Data> CACHED0_CACHE_UPDATER = InlineSupport.ReferenceField.create(MethodHandles.lookup(), "cached0_cache", PolyglotValueDispatchFactory.InteropValueFactory.GetMemberNodeGen.Cached0Data.class);
    /**
     * These shared static helpers hold no state of their own; they read and write the fields of
     * whichever Cached0Data is passed to doCached as the node.
     */
    private static final PolyglotLanguageContext.ToHostValueNode INLINED_CACHED0_TO_HOST_ = PolyglotLanguageContextFactory.ToHostValueNodeGen.inline(InlineSupport.InlineTarget.create(PolyglotLanguageContext.ToHostValueNode.class, CACHED0__GET_MEMBER_NODE_CACHED0_STATE_0_UPDATER.subUpdater(0, 2), InlineSupport.ReferenceField.create(PolyglotValueDispatchFactory.InteropValueFactory.GetMemberNodeGen.Cached0Data.lookup_(), "cached0_toHost__field1_", Object.class)));
    private static final InlinedBranchProfile INLINED_CACHED0_UNSUPPORTED_ = InlinedBranchProfile.inline(InlineSupport.InlineTarget.create(InlinedBranchProfile.class, CACHED0__GET_MEMBER_NODE_CACHED0_STATE_0_UPDATER.subUpdater(2, 1)));
    private static final InlinedBranchProfile INLINED_CACHED0_UNKNOWN_ = InlinedBranchProfile.inline(InlineSupport.InlineTarget.create(InlinedBranchProfile.class, CACHED0__GET_MEMBER_NODE_CACHED0_STATE_0_UPDATER.subUpdater(3, 1)));
    /**
     * The CACHED1 helpers live in this node's own fields, which fits the uncached path passing
     * this as the node.
     */
    private static final PolyglotLanguageContext.ToHostValueNode INLINED_CACHED1_TO_HOST_ = PolyglotLanguageContextFactory.ToHostValueNodeGen.inline(InlineSupport.InlineTarget.create(PolyglotLanguageContext.ToHostValueNode.class, STATE_0_GetMemberNode_UPDATER.subUpdater(2, 2), InlineSupport.ReferenceField.create(MethodHandles.lookup(), "cached1_toHost__field1_", Object.class)));
    private static final InlinedBranchProfile INLINED_CACHED1_UNSUPPORTED_ = InlinedBranchProfile.inline(InlineSupport.InlineTarget.create(InlinedBranchProfile.class, STATE_0_GetMemberNode_UPDATER.subUpdater(4, 1)));
    private static final InlinedBranchProfile INLINED_CACHED1_UNKNOWN_ = InlinedBranchProfile.inline(InlineSupport.InlineTarget.create(InlinedBranchProfile.class, STATE_0_GetMemberNode_UPDATER.subUpdater(5, 1)));

    /**
     * Bit 0 means the cached list is in use and bit 1 means uncached mode. Because the field is
     * compilation-final, compiled code folds these checks and must be invalidated before the field
     * changes.
     */
    @CompilationFinal @UnsafeAccessedField private int state_0_;
    /**
     * Singly linked list of entries, newest first; it is null before the first specialization and
     * after the switch to uncached mode.
     */
    @Child @UnsafeAccessedField private PolyglotValueDispatchFactory.InteropValueFactory.GetMemberNodeGen.Cached0Data cached0_cache;
    @CompilationFinal @UnsafeAccessedField private Object cached1_toHost__field1_;

    private PolyglotValueDispatchFactory$InteropValueFactory$GetMemberNodeGen(PolyglotValueDispatch.InteropValue value) {
        super(value);
    }

    @Override
    @ExplodeLoop
    protected Object executeImpl(PolyglotLanguageContext context, Object receiver, Object[] arguments) {
        int state_0 = state_0_;
        if ((state_0 & 0b11) != 0 /* is-active doCached(PolyglotLanguageContext, Object, Object[], Node, InteropLibrary, ToHostValueNode, InlinedBranchProfile, InlinedBranchProfile) || doCached(PolyglotLanguageContext, Object, Object[], Node, InteropLibrary, ToHostValueNode, InlinedBranchProfile, InlinedBranchProfile) */) {
            if ((state_0 & 0b1) != 0 /* is-active doCached(PolyglotLanguageContext, Object, Object[], Node, InteropLibrary, ToHostValueNode, InlinedBranchProfile, InlinedBranchProfile) */) {
                PolyglotValueDispatchFactory.InteropValueFactory.GetMemberNodeGen.Cached0Data s0_ = this.cached0_cache;
                while (s0_ != null) {
                    if ((s0_.objects_.accepts(receiver))) {
                        return PolyglotValueDispatch.InteropValue.GetMemberNode.doCached(context, receiver, arguments, s0_, s0_.objects_, INLINED_CACHED0_TO_HOST_, INLINED_CACHED0_UNSUPPORTED_, INLINED_CACHED0_UNKNOWN_);
                    }
                    s0_ = s0_.next_;
                }
            }
            if ((state_0 & 0b10) != 0 /* is-active doCached(PolyglotLanguageContext, Object, Object[], Node, InteropLibrary, ToHostValueNode, InlinedBranchProfile, InlinedBranchProfile) */) {
                return cached1Boundary(state_0, context, receiver, arguments);
            }
        }
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return executeAndSpecialize(context, receiver, arguments);
    }

    /**
     * The boundary keeps the per-call getUncached lookup out of compiled code. The node is set as
     * the encapsulating node while it runs, and the previous node is restored in finally even when
     * doCached throws.
     */
    @TruffleBoundary
    private Object cached1Boundary(int state_0, PolyglotLanguageContext context, Object receiver, Object[] arguments) {
        EncapsulatingNodeReference encapsulating = EncapsulatingNodeReference.getCurrent();
        Node encapsulatingNode = encapsulating.set(this);
        try {
            return PolyglotValueDispatch.InteropValue.GetMemberNode.doCached(context, receiver, arguments, this, PolyglotValueDispatchFactory.INTEROP_LIBRARY_.getUncached(receiver), INLINED_CACHED1_TO_HOST_, INLINED_CACHED1_UNSUPPORTED_, INLINED_CACHED1_UNKNOWN_);
        } finally {
            encapsulating.set(encapsulatingNode);
        }
    }

    /**
     * Interpreter-only slow path. Example: with four entries and no match, count3_ ends at 4 < 5,
     * so a fifth entry is added; with five entries and no match, count3_ is 5 and control reaches
     * the uncached branch.
     */
    private Object executeAndSpecialize(PolyglotLanguageContext context, Object receiver, Object[] arguments) {
        int state_0 = state_0_;
        if ((state_0 & 0b10) == 0 /* is-not-active doCached(PolyglotLanguageContext, Object, Object[], Node, InteropLibrary, ToHostValueNode, InlinedBranchProfile, InlinedBranchProfile) */) {
            while (true) {
                int count3_ = 0;
                // A volatile read, so entries added by another thread are found before this one
                // adds a duplicate.
                PolyglotValueDispatchFactory.InteropValueFactory.GetMemberNodeGen.Cached0Data s0_volatile = CACHED0_CACHE_UPDATER.getVolatile(this);
                PolyglotValueDispatchFactory.InteropValueFactory.GetMemberNodeGen.Cached0Data s0_ = s0_volatile;
                while (s0_ != null) {
                    if ((s0_.objects_.accepts(receiver))) {
                        break;
                    }
                    s0_ = s0_.next_;
                    count3_++;
                }
                if (s0_ == null && count3_ < 5) {
                    // The new entry points to the head that was read, so publishing it prepends it
                    // to the list.
                    s0_ = this.insert(new PolyglotValueDispatchFactory.InteropValueFactory.GetMemberNodeGen.Cached0Data(s0_volatile));
                    InteropLibrary objects = s0_.insert(PolyglotValueDispatchFactory.INTEROP_LIBRARY_.create(receiver));
                    Objects.requireNonNull(objects, "Specialization 'doCached(PolyglotLanguageContext, Object, Object[], Node, InteropLibrary, ToHostValueNode, InlinedBranchProfile, InlinedBranchProfile)' cache 'objects' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                    s0_.objects_ = objects;
                    // The CAS fails only if the head changed after it was read; rescanning may
                    // then find a matching entry instead of adding a second one.
                    if (!CACHED0_CACHE_UPDATER.compareAndSet(this, s0_volatile, s0_)) {
                        // the cache was changed concurrently, retry the lookup
                        continue;
                    }
                    state_0 = state_0 | 0b1 /* add-active doCached(PolyglotLanguageContext, Object, Object[], Node, InteropLibrary, ToHostValueNode, InlinedBranchProfile, InlinedBranchProfile) */;
                    this.state_0_ = state_0;
                }
                // s0_ is the matching or newly added entry, or null when the limit stopped the
                // search.
                if (s0_ != null) {
                    return PolyglotValueDispatch.InteropValue.GetMemberNode.doCached(context, receiver, arguments, s0_, s0_.objects_, INLINED_CACHED0_TO_HOST_, INLINED_CACHED0_UNSUPPORTED_, INLINED_CACHED0_UNKNOWN_);
                }
                break;
            }
        }
        // cache limit reached: switch to the uncached library
        EncapsulatingNodeReference encapsulating = EncapsulatingNodeReference.getCurrent();
        Node encapsulatingNode_ = encapsulating.set(this);
        try {
            InteropLibrary objects = PolyglotValueDispatchFactory.INTEROP_LIBRARY_.getUncached(receiver);
            // Dropping the list and clearing bit 0 while setting bit 1 sends every later call,
            // whatever its receiver, through cached1Boundary.
            cached0_cache = null;
            this.state_0_ = (state_0 & ~(0b1)) | 0b10 /* set-active doCached(PolyglotLanguageContext, Object, Object[], Node, InteropLibrary, ToHostValueNode, InlinedBranchProfile, InlinedBranchProfile) */;
            return PolyglotValueDispatch.InteropValue.GetMemberNode.doCached(context, receiver, arguments, this, objects, INLINED_CACHED1_TO_HOST_, INLINED_CACHED1_UNSUPPORTED_, INLINED_CACHED1_UNKNOWN_);
        } finally {
            encapsulating.set(encapsulatingNode_);
        }
    }

    /**
     * x & (x - 1) is zero only when x has at most one bit set: 0b10 gives 0b10 & 0b01 = 0, while
     * 0b11 gives 0b10. Uncached mode alone counts as MONOMORPHIC because its list is null.
     */
    @Override
    public NodeCost getCost() {
        int state_0 = this.state_0_;
        if ((state_0 & 0b11) == 0) {
            return NodeCost.UNINITIALIZED;
}     else {
            if (((state_0 & 0b11) & ((state_0 & 0b11) - 1)) == 0 /* is-single-active */) {
                PolyglotValueDispatchFactory.InteropValueFactory.GetMemberNodeGen.Cached0Data specialization0__toString;
                specialization0__toString = this.cached0_cache;
                if (specialization0__toString == null || specialization0__toString.next_ == null) {
                    return NodeCost.MONOMORPHIC;
}     }
            return NodeCost.POLYMORPHIC;
}    }

    /**
     * The constructor is private, so every instance comes from this factory, which never returns
     * null.
     */
    @NeverDefault
    public static PolyglotValueDispatch.InteropValue.GetMemberNode create(PolyglotValueDispatch.InteropValue value) {
        return new PolyglotValueDispatchFactory.InteropValueFactory.GetMemberNodeGen(value);
    }
}

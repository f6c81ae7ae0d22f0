/*
 * Resolves an InteropLibrary for the receiver and calls GetMetaParentsNode.doCached with it, a
 * ToHostValueNode and one branch profile. executeImpl serves calls from a linked list of up to
 * five libraries, each with its own helper state. A call no entry accepts deoptimizes to
 * executeAndSpecialize. That method grows the list with a compare-and-set, or replaces it with a
 * shared uncached library once five exist. The two low bits of state_0_ choose between these
 * modes. Its higher bits hold the state of the uncached mode's helpers.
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

@GeneratedBy(PolyglotValueDispatch.InteropValue.GetMetaParentsNode.class)
final class PolyglotValueDispatchFactory$InteropValueFactory$GetMetaParentsNodeGen extends PolyglotValueDispatch.InteropValue.GetMetaParentsNode {

    /**
     * Each entry packs its helpers into cached0_state_0_: toHost in bits 0-1 and the unsupported
     * profile in bit 2.
     */
    private static final InlineSupport.StateField CACHED0__GET_META_PARENTS_NODE_CACHED0_STATE_0_UPDATER = InlineSupport.StateField.create(PolyglotValueDispatchFactory.InteropValueFactory.GetMetaParentsNodeGen.Cached0Data.lookup_(), "cached0_state_0_");
    /**
     * Bits 2-3 of state_0_ hold the uncached toHost state and bit 4 the uncached unsupported
     * profile; bits 0-1 stay free for the mode flags.
     */
    private static final InlineSupport.StateField STATE_0_GetMetaParentsNode_UPDATER = InlineSupport.StateField.create(MethodHandles.lookup(), "state_0_");
    /**
     * Used for the volatile head read and the conditional publish in executeAndSpecialize.
     */
    static final InlineSupport.ReferenceField<PolyglotValueDispatchFactory.InteropValueFactory.GetMetaParentsNodeGen.Cached0Data> CACHED0_CACHE_UPDATER = InlineSupport.ReferenceField.create(MethodHandles.lookup(), "cached0_cache", PolyglotValueDispatchFactory.InteropValueFactory.GetMetaParentsNodeGen.Cached0Data.class);
    /**
     * The toHost and profile helpers are stateless singletons, and the node given to doCached
     * decides whose fields they use. For cached calls that node is the matching entry.
     */
    private static final PolyglotLanguageContext.ToHostValueNode INLINED_CACHED0_TO_HOST_ = PolyglotLanguageContextFactory.ToHostValueNodeGen.inline(InlineSupport.InlineTarget.create(PolyglotLanguageContext.ToHostValueNode.class, CACHED0__GET_META_PARENTS_NODE_CACHED0_STATE_0_UPDATER.subUpdater(0, 2), InlineSupport.ReferenceField.create(PolyglotValueDispatchFactory.InteropValueFactory.GetMetaParentsNodeGen.Cached0Data.lookup_(), "cached0_toHost__field1_", Object.class)));
    private static final InlinedBranchProfile INLINED_CACHED0_UNSUPPORTED_ = InlinedBranchProfile.inline(InlineSupport.InlineTarget.create(InlinedBranchProfile.class, CACHED0__GET_META_PARENTS_NODE_CACHED0_STATE_0_UPDATER.subUpdater(2, 1)));
    /**
     * The uncached calls pass this node, so these helpers point at this node's own state_0_ bits
     * and cached1_toHost__field1_.
     */
    private static final PolyglotLanguageContext.ToHostValueNode INLINED_CACHED1_TO_HOST_ = PolyglotLanguageContextFactory.ToHostValueNodeGen.inline(InlineSupport.InlineTarget.create(PolyglotLanguageContext.ToHostValueNode.class, STATE_0_GetMetaParentsNode_UPDATER.subUpdater(2, 2), InlineSupport.ReferenceField.create(MethodHandles.lookup(), "cached1_toHost__field1_", Object.class)));
    private static final InlinedBranchProfile INLINED_CACHED1_UNSUPPORTED_ = InlinedBranchProfile.inline(InlineSupport.InlineTarget.create(InlinedBranchProfile.class, STATE_0_GetMetaParentsNode_UPDATER.subUpdater(4, 1)));

    /**
     * Bit 0 is the cached list and bit 1 is uncached mode. Any write to the field must happen
     * after the compiled code is invalidated, because compiled code treats the value as constant.
     */
    @CompilationFinal @UnsafeAccessedField private int state_0_;
    /**
     * Newest entry first. It is emptied when the node moves to uncached mode, and only
     * executeAndSpecialize adds to it.
     */
    @Child @UnsafeAccessedField private PolyglotValueDispatchFactory.InteropValueFactory.GetMetaParentsNodeGen.Cached0Data cached0_cache;
    @CompilationFinal @UnsafeAccessedField private Object cached1_toHost__field1_;

    private PolyglotValueDispatchFactory$InteropValueFactory$GetMetaParentsNodeGen(PolyglotValueDispatch.InteropValue value) {
        super(value);
    }

    /**
     * The list walk is unrolled in compiled code; with five cached receivers it becomes five
     * accepts checks. Falling past both mode checks means there is no match and no fallback yet.
     */
    @Override
    @ExplodeLoop
    protected Object executeImpl(PolyglotLanguageContext context, Object receiver, Object[] arguments) {
        int state_0 = state_0_;
        if ((state_0 & 0b11) != 0 /* is-active doCached(PolyglotLanguageContext, Object, Object[], Node, InteropLibrary, ToHostValueNode, InlinedBranchProfile) || doCached(PolyglotLanguageContext, Object, Object[], Node, InteropLibrary, ToHostValueNode, InlinedBranchProfile) */) {
            if ((state_0 & 0b1) != 0 /* is-active doCached(PolyglotLanguageContext, Object, Object[], Node, InteropLibrary, ToHostValueNode, InlinedBranchProfile) */) {
                PolyglotValueDispatchFactory.InteropValueFactory.GetMetaParentsNodeGen.Cached0Data s0_ = this.cached0_cache;
                while (s0_ != null) {
                    if ((s0_.objects_.accepts(receiver))) {
                        return PolyglotValueDispatch.InteropValue.GetMetaParentsNode.doCached(context, receiver, arguments, s0_, s0_.objects_, INLINED_CACHED0_TO_HOST_, INLINED_CACHED0_UNSUPPORTED_);
                    }
                    s0_ = s0_.next_;
                }
            }
            if ((state_0 & 0b10) != 0 /* is-active doCached(PolyglotLanguageContext, Object, Object[], Node, InteropLibrary, ToHostValueNode, InlinedBranchProfile) */) {
                return cached1Boundary(state_0, context, receiver, arguments);
            }
        }
        // Discards compiled code before executeAndSpecialize rewrites state_0_ or the list.
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return executeAndSpecialize(context, receiver, arguments);
    }

    /**
     * Marked as a boundary because the library comes from getUncached(receiver) on every call.
     * This node stands as the encapsulating node for the call, and the try/finally puts the
     * previous one back.
     */
    @TruffleBoundary
    private Object cached1Boundary(int state_0, PolyglotLanguageContext context, Object receiver, Object[] arguments) {
        EncapsulatingNodeReference encapsulating = EncapsulatingNodeReference.getCurrent();
        Node encapsulatingNode = encapsulating.set(this);
        try {
            return PolyglotValueDispatch.InteropValue.GetMetaParentsNode.doCached(context, receiver, arguments, this, PolyglotValueDispatchFactory.INTEROP_LIBRARY_.getUncached(receiver), INLINED_CACHED1_TO_HOST_, INLINED_CACHED1_UNSUPPORTED_);
        } finally {
            encapsulating.set(encapsulatingNode);
        }
    }

    /**
     * Runs after deoptimization. It reuses an accepting entry, adds a new one while the list is
     * short, or switches to uncached mode. Example: the first call on a fresh node finds an empty
     * list with count3_ = 0, so it adds the first entry and sets bit 0.
     */
    private Object executeAndSpecialize(PolyglotLanguageContext context, Object receiver, Object[] arguments) {
        int state_0 = state_0_;
        // Skips the list entirely once bit 1 is set, so uncached mode is final.
        if ((state_0 & 0b10) == 0 /* is-not-active doCached(PolyglotLanguageContext, Object, Object[], Node, InteropLibrary, ToHostValueNode, InlinedBranchProfile) */) {
            while (true) {
                // Counts the entries walked, which equals the list length when no entry matches.
                int count3_ = 0;
                PolyglotValueDispatchFactory.InteropValueFactory.GetMetaParentsNodeGen.Cached0Data s0_volatile = CACHED0_CACHE_UPDATER.getVolatile(this);
                PolyglotValueDispatchFactory.InteropValueFactory.GetMetaParentsNodeGen.Cached0Data s0_ = s0_volatile;
                while (s0_ != null) {
                    if ((s0_.objects_.accepts(receiver))) {
                        break;
                    }
                    s0_ = s0_.next_;
                    count3_++;
                }
                if (s0_ == null && count3_ < 5) {
                    // Passing the old head as next_ prepends the entry; insert adopts it into the
                    // tree.
                    s0_ = this.insert(new PolyglotValueDispatchFactory.InteropValueFactory.GetMetaParentsNodeGen.Cached0Data(s0_volatile));
                    InteropLibrary objects = s0_.insert(PolyglotValueDispatchFactory.INTEROP_LIBRARY_.create(receiver));
                    // The library factory must return an instance; null here is reported as an
                    // error rather than stored in the cache.
                    Objects.requireNonNull(objects, "Specialization 'doCached(PolyglotLanguageContext, Object, Object[], Node, InteropLibrary, ToHostValueNode, InlinedBranchProfile)' cache 'objects' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                    s0_.objects_ = objects;
                    // On a lost race the fresh entry is discarded and the scan repeats on the new
                    // head.
                    if (!CACHED0_CACHE_UPDATER.compareAndSet(this, s0_volatile, s0_)) {
                        // the cache was changed concurrently, retry the lookup
                        continue;
                    }
                    // Bit 0 is raised only for an entry that was actually published.
                    state_0 = state_0 | 0b1 /* add-active doCached(PolyglotLanguageContext, Object, Object[], Node, InteropLibrary, ToHostValueNode, InlinedBranchProfile) */;
                    this.state_0_ = state_0;
                }
                if (s0_ != null) {
                    return PolyglotValueDispatch.InteropValue.GetMetaParentsNode.doCached(context, receiver, arguments, s0_, s0_.objects_, INLINED_CACHED0_TO_HOST_, INLINED_CACHED0_UNSUPPORTED_);
                }
                // Leaving the loop with no entry means five entries exist and none fit.
                break;
            }
        }
        // cache limit reached: switch to the uncached library
        EncapsulatingNodeReference encapsulating = EncapsulatingNodeReference.getCurrent();
        Node encapsulatingNode_ = encapsulating.set(this);
        try {
            InteropLibrary objects = PolyglotValueDispatchFactory.INTEROP_LIBRARY_.getUncached(receiver);
            // Clearing the list, together with swapping bit 0 for bit 1, routes all later calls to
            // cached1Boundary.
            cached0_cache = null;
            this.state_0_ = (state_0 & ~(0b1)) | 0b10 /* set-active doCached(PolyglotLanguageContext, Object, Object[], Node, InteropLibrary, ToHostValueNode, InlinedBranchProfile) */;
            return PolyglotValueDispatch.InteropValue.GetMetaParentsNode.doCached(context, receiver, arguments, this, objects, INLINED_CACHED1_TO_HOST_, INLINED_CACHED1_UNSUPPORTED_);
        } finally {
            encapsulating.set(encapsulatingNode_);
        }
    }

    /**
     * Reports UNINITIALIZED when neither mode bit is set, MONOMORPHIC when one bit is set and the
     * list has at most one entry, and POLYMORPHIC otherwise. Example: state 0b01 with two entries
     * passes the single-bit test, but next_ is non-null, so the result is POLYMORPHIC.
     */
    @Override
    public NodeCost getCost() {
        int state_0 = this.state_0_;
        if ((state_0 & 0b11) == 0) {
            return NodeCost.UNINITIALIZED;
}     else {
            if (((state_0 & 0b11) & ((state_0 & 0b11) - 1)) == 0 /* is-single-active */) {
                PolyglotValueDispatchFactory.InteropValueFactory.GetMetaParentsNodeGen.Cached0Data specialization0__toString;
                specialization0__toString = this.cached0_cache;
                if (specialization0__toString == null || specialization0__toString.next_ == null) {
                    return NodeCost.MONOMORPHIC;
}     }
            return NodeCost.POLYMORPHIC;
}    }

    /**
     * The only way to build the node, since its constructor is private.
     */
    @NeverDefault
    public static PolyglotValueDispatch.InteropValue.GetMetaParentsNode create(PolyglotValueDispatch.InteropValue value) {
        return new PolyglotValueDispatchFactory.InteropValueFactory.GetMetaParentsNodeGen(value);
    }
}

/*
 * Specializes the get-meta-qualified-name operation at run time, choosing among interop libraries
 * according to the receivers it sees. Bit 0 of state_0_ enables a list of up to five per-receiver
 * entries, each held in cached0_cache. Bit 1 enables a generic path that uses an uncached library
 * behind a Truffle boundary. Each call first tries the active paths in executeImpl. If none
 * applies, it falls back to executeAndSpecialize, which adds an entry or switches for good to the
 * generic path, and then updates state_0_. Both paths end in the same doCached method with
 * different library and profile arguments.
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
import com.oracle.truffle.api.nodes.NodeCost;
import com.oracle.truffle.api.profiles.InlinedBranchProfile;

import java.lang.invoke.MethodHandles;
import java.lang.invoke.VarHandle;
import java.util.Objects;

@GeneratedBy(PolyglotValueDispatch.InteropValue.GetMetaQualifiedNameNode.class)
final class PolyglotValueDispatchFactory$InteropValueFactory$GetMetaQualifiedNameNodeGen extends PolyglotValueDispatch.InteropValue.GetMetaQualifiedNameNode {

    /**
     * StateField over each entry's private cached0_state_0_; it needs the entry class's own lookup
     * to reach that private field.
     */
    private static final StateField CACHED0__GET_META_QUALIFIED_NAME_NODE_CACHED0_STATE_0_UPDATER = StateField.create(PolyglotValueDispatchFactory.InteropValueFactory.GetMetaQualifiedNameNodeGen.Cached0Data.lookup_(), "cached0_state_0_");
    private static final StateField STATE_0_GetMetaQualifiedNameNode_UPDATER = StateField.create(MethodHandles.lookup(), "state_0_");
    /**
     * Atomic access to the list head so that concurrent specializations can prepend entries with
     * compare-and-set.
     */
    static final ReferenceField<PolyglotValueDispatchFactory.InteropValueFactory.GetMetaQualifiedNameNodeGen.Cached0Data> CACHED0_CACHE_UPDATER = ReferenceField.create(MethodHandles.lookup(), "cached0_cache", PolyglotValueDispatchFactory.InteropValueFactory.GetMetaQualifiedNameNodeGen.Cached0Data.class);

    /**
     * Branch profile for the per-receiver path, stored in bit 0 of the entry's own state field.
     */
    private static final InlinedBranchProfile INLINED_CACHED0_UNSUPPORTED_ = InlinedBranchProfile.inline(InlineTarget.create(InlinedBranchProfile.class, CACHED0__GET_META_QUALIFIED_NAME_NODE_CACHED0_STATE_0_UPDATER.subUpdater(0, 1)));
    /**
     * Branch profile for the generic path, stored in bit 2 of state_0_ because bits 0 and 1 of
     * that field are the specialization flags.
     */
    private static final InlinedBranchProfile INLINED_CACHED1_UNSUPPORTED_ = InlinedBranchProfile.inline(InlineTarget.create(InlinedBranchProfile.class, STATE_0_GetMetaQualifiedNameNode_UPDATER.subUpdater(2, 1)));

    @CompilationFinal @UnsafeAccessedField private int state_0_;
    @Child @UnsafeAccessedField private PolyglotValueDispatchFactory.InteropValueFactory.GetMetaQualifiedNameNodeGen.Cached0Data cached0_cache;
    /**
     * Dispatched library used by the generic path; it is set only when that path is enabled.
     */
    @Child private InteropLibrary cached1_toString_;

    private PolyglotValueDispatchFactory$InteropValueFactory$GetMetaQualifiedNameNodeGen(PolyglotValueDispatch.InteropValue outerInstance) {
        super(outerInstance);
    }

    @Override
    @ExplodeLoop
    protected Object executeImpl(PolyglotLanguageContext arg0Value, Object arg1Value, Object[] arg2Value) {
        int state_0 = state_0_;
        // Mask 0b11 tests whether either specialization is active; if neither is, the call goes
        // straight to specialization.
        if ((state_0 & 0b11) != 0 /* is-active doCached(PolyglotLanguageContext, Object, Object[], Node, InteropLibrary, InteropLibrary, InlinedBranchProfile) */) {
            if ((state_0 & 0b1) != 0 /* is-active doCached(PolyglotLanguageContext, Object, Object[], GetMetaQualifiedNameNodeGen.Cached0Data, InteropLibrary, InteropLibrary, InlinedBranchProfile) */) {
                // Walks the list from the newest entry and uses the first entry whose library
                // accepts the receiver; the loop is exploded, which stays bounded because the list
                // holds at most five entries.
                for (PolyglotValueDispatchFactory.InteropValueFactory.GetMetaQualifiedNameNodeGen.Cached0Data cached = cached0_cache; cached != null; cached = cached.next_) {
                    if (cached.objects_.accepts(arg1Value)) {
                        return PolyglotValueDispatch.InteropValue.GetMetaQualifiedNameNode.doCached(arg0Value, arg1Value, arg2Value, cached, cached.objects_, cached.toString_, INLINED_CACHED0_UNSUPPORTED_);
                    }
                }
            }
            if ((state_0 & 0b10) != 0 /* is-active doCached(PolyglotLanguageContext, Object, Object[], Node, InteropLibrary, InteropLibrary, InlinedBranchProfile) */) {
                InteropLibrary toStringLibrary__ = cached1_toString_;
                // The state bit is read before this field, so this null check keeps the generic
                // path from running with no library yet in place.
                if (toStringLibrary__ != null) {
                    return cached1Boundary(state_0, arg0Value, arg1Value, arg2Value, toStringLibrary__);
                }
            }
        }
        // No active path matched, so the compiled code is invalidated before the state changes.
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return executeAndSpecialize(arg0Value, arg1Value, arg2Value);
    }

    @TruffleBoundary
    private Object cached1Boundary(int state_0, PolyglotLanguageContext arg0Value, Object arg1Value, Object[] arg2Value, InteropLibrary toStringLibrary__) {
        // The uncached library has no adopted node of its own, so this node is set as the
        // encapsulating node while the call runs and the previous one is restored afterwards.
        EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
        Node prev_ = encapsulating_.set(this);
        try {
            return PolyglotValueDispatch.InteropValue.GetMetaQualifiedNameNode.doCached(arg0Value, arg1Value, arg2Value, this, PolyglotValueDispatchFactory.INTEROP_LIBRARY_.getUncached(arg1Value), toStringLibrary__, INLINED_CACHED1_UNSUPPORTED_);
        } finally {
            encapsulating_.set(prev_);
        }
    }

    private String executeAndSpecialize(PolyglotLanguageContext arg0Value, Object arg1Value, Object[] arg2Value) {
        int state_0 = state_0_;
        PolyglotValueDispatchFactory.InteropValueFactory.GetMetaQualifiedNameNodeGen.Cached0Data cached = null;
        if ((state_0 & 0b10) == 0 /* is-not-active doCached(PolyglotLanguageContext, Object, Object[], Node, InteropLibrary, InteropLibrary, InlinedBranchProfile) */) {
            // Retries the whole lookup when another thread has changed the list head between the
            // read and the compare-and-set.
            while (true) {
                int count1_ = 0;
                PolyglotValueDispatchFactory.InteropValueFactory.GetMetaQualifiedNameNodeGen.Cached0Data cached_ = CACHED0_CACHE_UPDATER.getVolatile(this);
                PolyglotValueDispatchFactory.InteropValueFactory.GetMetaQualifiedNameNodeGen.Cached0Data head_ = cached_;
                // count1_ counts the entries that did not accept the receiver; a receiver that
                // matches no entry leaves cached_ null.
                while (cached_ != null) {
                    if (cached_.objects_.accepts(arg1Value)) {
                        cached = cached_;
                        break;
                    }
                    count1_++;
                    cached_ = cached_.next_;
                }
                // A new entry is made only while fewer than five entries exist; with five entries
                // that all reject the receiver, count1_ is 5, so the code breaks out and takes the
                // generic path.
                if (cached_ == null && (count1_ < (5))) {
                    // Passing head_ prepends the new entry, and insert adopts it as a child of
                    // this node.
                    cached_ = super.insert(new PolyglotValueDispatchFactory.InteropValueFactory.GetMetaQualifiedNameNodeGen.Cached0Data(head_));
                    cached = cached_;
                    InteropLibrary objects__ = (cached_.insert((PolyglotValueDispatchFactory.INTEROP_LIBRARY_.create(arg1Value))));
                    // Library creation must not yield null; a null result fails here with the
                    // given message instead of being stored.
                    Objects.requireNonNull(objects__, "Specialization 'doCached(PolyglotLanguageContext, Object, Object[], Node, InteropLibrary, InteropLibrary, InlinedBranchProfile)' cache 'objects' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                    cached_.objects_ = objects__;
                    InteropLibrary toString__ = (cached_.insert((PolyglotValueDispatchFactory.INTEROP_LIBRARY_.createDispatched(1))));
                    Objects.requireNonNull(toString__, "Specialization 'doCached(PolyglotLanguageContext, Object, Object[], Node, InteropLibrary, InteropLibrary, InlinedBranchProfile)' cache 'toString' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                    cached_.toString_ = toString__;
                    // The head is replaced only if it is still head_; otherwise the entry is
                    // discarded and the search restarts against the new list.
                    if (!CACHED0_CACHE_UPDATER.compareAndSet(this, head_, cached_)) {
                        continue;
                    }
                    state_0 = state_0 | 0b1 /* add-active doCached(PolyglotLanguageContext, Object, Object[], Node, InteropLibrary, InteropLibrary, InlinedBranchProfile) */;
                    state_0_ = state_0;
                }
                // Reached both when an existing entry matched and when one was just published.
                if (cached_ != null /* do-not-activate doCached(PolyglotLanguageContext, Object, Object[], Node, InteropLibrary, InteropLibrary, InlinedBranchProfile) */) {
                    InteropLibrary objects__ = cached_.objects_;
                    InteropLibrary toString__ = cached_.toString_;
                    return PolyglotValueDispatch.InteropValue.GetMetaQualifiedNameNode.doCached(arg0Value, arg1Value, arg2Value, cached, objects__, toString__, INLINED_CACHED0_UNSUPPORTED_);
                }
                break;
            }
        }
        // Generic path: taken when the list is full, or when the generic path was already active.
        cached = null;
        InteropLibrary objects__ = null;
        EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
        Node prev_ = encapsulating_.set(this);
        try {
            objects__ = (PolyglotValueDispatchFactory.INTEROP_LIBRARY_.getUncached(arg1Value));
            InteropLibrary toString__ = (super.insert((PolyglotValueDispatchFactory.INTEROP_LIBRARY_.createDispatched(1))));
            Objects.requireNonNull(toString__, "Specialization 'doCached(PolyglotLanguageContext, Object, Object[], Node, InteropLibrary, InteropLibrary, InlinedBranchProfile)' cache 'toString' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
            // Keeps the inserted library's earlier writes from being reordered after the store
            // that publishes it below.
            VarHandle.storeStoreFence();
            cached1_toString_ = toString__;
            // Drops the per-receiver list, and the next line clears bit 0 and sets bit 1, so later
            // calls use only the generic path. For example, state 0b01 becomes 0b10.
            cached0_cache = null;
            state_0 = (state_0 & 0xfffffffe /* remove-active doCached(PolyglotLanguageContext, Object, Object[], Node, InteropLibrary, InteropLibrary, InlinedBranchProfile) */) | 0b10 /* add-active doCached(PolyglotLanguageContext, Object, Object[], Node, InteropLibrary, InteropLibrary, InlinedBranchProfile) */;
            state_0_ = state_0;
            return PolyglotValueDispatch.InteropValue.GetMetaQualifiedNameNode.doCached(arg0Value, arg1Value, arg2Value, this, objects__, toString__, INLINED_CACHED1_UNSUPPORTED_);
        } finally {
            encapsulating_.set(prev_);
        }
    }

    @Override
    public NodeCost getCost() {
        int state_0 = state_0_;
        // No active bits means the node has not yet run.
        if ((state_0 & 0b11) == 0) {
            return NodeCost.UNINITIALIZED;
        } else if ((state_0 & 0b11 & ((state_0 & 0b11) - 1)) == 0) {
            PolyglotValueDispatchFactory.InteropValueFactory.GetMetaQualifiedNameNodeGen.Cached0Data cached_ = this.cached0_cache;
            // With one path active, the node stays monomorphic unless the list holds two or more
            // entries.
            if (cached_ == null || cached_.next_ == null) {
                return NodeCost.MONOMORPHIC;
            }
        }
        return NodeCost.POLYMORPHIC;
    }

    /**
     * Creates an unspecialized node bound to the given outer InteropValue; its state starts at
     * zero, so the first execution always specializes.
     */
    @NeverDefault
    public static PolyglotValueDispatch.InteropValue.GetMetaQualifiedNameNode create(PolyglotValueDispatch.InteropValue outerInstance) {
        return new PolyglotValueDispatchFactory.InteropValueFactory.GetMetaQualifiedNameNodeGen(outerInstance);
    }

}

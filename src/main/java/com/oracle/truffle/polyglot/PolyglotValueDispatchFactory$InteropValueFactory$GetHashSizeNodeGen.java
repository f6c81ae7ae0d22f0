/*
 * Dispatches calls on a polyglot value to GetHashSizeNode.doCached, passing an InteropLibrary and
 * a branch profile chosen by the node's state. executeImpl reads state_0_ and tries a chain of up
 * to five libraries, each for the receivers it accepts, or the uncached library behind a boundary.
 * A miss drops compiled code; executeAndSpecialize then reuses or prepends a chain entry by
 * compareAndSet, or, when five entries all reject the receiver, clears the chain and switches to
 * the uncached library for good. getCost derives its answer from the same bits and chain.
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

@GeneratedBy(PolyglotValueDispatch.InteropValue.GetHashSizeNode.class)
final class PolyglotValueDispatchFactory$InteropValueFactory$GetHashSizeNodeGen extends PolyglotValueDispatch.InteropValue.GetHashSizeNode {

    /**
     * Updates cached0_state_0_ in whichever chain entry is passed to it, so one static field
     * serves every entry.
     */
    private static final StateField CACHED0__GET_HASH_SIZE_NODE_CACHED0_STATE_0_UPDATER = StateField.create(PolyglotValueDispatchFactory.InteropValueFactory.GetHashSizeNodeGen.Cached0Data.lookup_(), "cached0_state_0_");
    /**
     * Built with this class's own lookup, which can reach the private state_0_.
     */
    private static final StateField STATE_0_GetHashSizeNode_UPDATER = StateField.create(MethodHandles.lookup(), "state_0_");
    /** @see PolyglotValueDispatchFactory.InteropValueFactory.GetHashSizeNodeGen#doCached(PolyglotLanguageContext, Object, Object[], Node, InteropLibrary, InlinedBranchProfile) */
    static final ReferenceField<PolyglotValueDispatchFactory.InteropValueFactory.GetHashSizeNodeGen.Cached0Data> CACHED0_CACHE_UPDATER = ReferenceField.create(MethodHandles.lookup(), "cached0_cache", PolyglotValueDispatchFactory.InteropValueFactory.GetHashSizeNodeGen.Cached0Data.class);
    /**
     * The branch profile for cached calls keeps its bit (bit 0) in each chain entry's
     * cached0_state_0_, so every entry profiles on its own.
     */
    private static final InlinedBranchProfile INLINED_CACHED0_UNSUPPORTED_ = InlinedBranchProfile.inline(InlineTarget.create(InlinedBranchProfile.class, CACHED0__GET_HASH_SIZE_NODE_CACHED0_STATE_0_UPDATER.subUpdater(0, 1)));
    /**
     * The uncached path's profile uses bit 2 of state_0_. Bits 0 and 1 are taken by the cached and
     * uncached specialization flags.
     */
    private static final InlinedBranchProfile INLINED_CACHED1_UNSUPPORTED_ = InlinedBranchProfile.inline(InlineTarget.create(InlinedBranchProfile.class, STATE_0_GetHashSizeNode_UPDATER.subUpdater(2, 1)));

    @CompilationFinal @UnsafeAccessedField private int state_0_;
    /**
     * Head of the chain, newest entry first; updated through CACHED0_CACHE_UPDATER and set to null
     * when the uncached fallback takes over.
     */
    @Child @UnsafeAccessedField private PolyglotValueDispatchFactory.InteropValueFactory.GetHashSizeNodeGen.Cached0Data cached0_cache;

    /**
     * Private; instances come only from create.
     */
    private PolyglotValueDispatchFactory$InteropValueFactory$GetHashSizeNodeGen(PolyglotValueDispatch.InteropValue value) {
        super(value);
    }

    @Override
    @ExplodeLoop
    protected Object executeImpl(PolyglotLanguageContext context, Object receiver, Object[] args) {
        // One read serves all checks below, so a concurrent state change is seen only on a later
        // call.
        int state_0 = state_0_;
        // Bit 0 means the cached chain is active and bit 1 means the uncached fallback is active.
        // Zero means nothing has been specialized yet.
        if ((state_0 & 0b11) != 0 /* is-active doCached(PolyglotLanguageContext, Object, Object[], Node, InteropLibrary, InlinedBranchProfile) || uncached doCached(PolyglotLanguageContext, Object, Object[], Node, InteropLibrary, InlinedBranchProfile) */) {
            if ((state_0 & 0b1) != 0 /* is-active doCached(PolyglotLanguageContext, Object, Object[], Node, InteropLibrary, InlinedBranchProfile) */) {
                // The chain holds at most 5 entries, so this loop can be unrolled. The first
                // library that accepts the receiver is used.
                for (PolyglotValueDispatchFactory.InteropValueFactory.GetHashSizeNodeGen.Cached0Data cached0_cache__ = this.cached0_cache; cached0_cache__ != null; cached0_cache__ = cached0_cache__.next_) {
                    // The first entry from the head that accepts wins; the entry itself is passed
                    // as the node, so the profile bit of that entry is used.
                    if ((cached0_cache__.hashes_.accepts(receiver))) {
                        return PolyglotValueDispatch.InteropValue.GetHashSizeNode.doCached(context, receiver, args, cached0_cache__, cached0_cache__.hashes_, INLINED_CACHED0_UNSUPPORTED_);
                    }
                }
            }
            if ((state_0 & 0b10) != 0 /* is-active uncached doCached(PolyglotLanguageContext, Object, Object[], Node, InteropLibrary, InlinedBranchProfile) */) {
                return cached1Boundary(state_0, context, receiver, args);
            }
        }
        // No active specialization handled the receiver, so drop compiled code and specialize
        // again in the interpreter.
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return executeAndSpecialize(context, receiver, args);
    }

    /**
     * Uncached library calls stay behind a boundary. The encapsulating node is set to this node
     * and is restored in finally, even if doCached throws.
     */
    @TruffleBoundary
    private Object cached1Boundary(int state_0, PolyglotLanguageContext context, Object receiver, Object[] args) {
        EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
        Node prev_ = encapsulating_.set(this);
        try {
            // Passes this node as the node argument, matching INLINED_CACHED1_UNSUPPORTED_, whose
            // bit lives in this node's state_0_.
            return PolyglotValueDispatch.InteropValue.GetHashSizeNode.doCached(context, receiver, args, this, PolyglotValueDispatchFactory.INTEROP_LIBRARY_.getUncached(receiver), INLINED_CACHED1_UNSUPPORTED_);
        } finally {
            encapsulating_.set(prev_);
        }
    }

    /**
     * Runs in the interpreter after a miss and returns doCached's result with a matching entry, a
     * new entry, or the uncached library. Every receiver that reaches the end is given to the
     * uncached library, so no unsupported-receiver error is raised here.
     */
    private Object executeAndSpecialize(PolyglotLanguageContext context, Object receiver, Object[] args) {
        int state_0 = state_0_;
        PolyglotValueDispatchFactory.InteropValueFactory.GetHashSizeNodeGen.Cached0Data newData__;
        // Once the uncached fallback is active, the chain is never read or grown again.
        if ((state_0 & 0b10) == 0 /* is-not-active uncached doCached(PolyglotLanguageContext, Object, Object[], Node, InteropLibrary, InlinedBranchProfile) */) {
            newData__ = null;
            while (true) {
                // Reset on every pass so a retry counts the fresh chain.
                int cached0_cacheSize__ = 0;
                // The head is reread on every pass, so a retry after a lost compareAndSet sees
                // entries that other threads added.
                newData__ = CACHED0_CACHE_UPDATER.getVolatile(this);
                // Kept as the expected value for compareAndSet and as next_ of any new entry.
                PolyglotValueDispatchFactory.InteropValueFactory.GetHashSizeNodeGen.Cached0Data cached0_cachedNext_ = newData__;
                while (newData__ != null) {
                    // An accepting entry is reused, and nothing is added below.
                    if ((newData__.hashes_.accepts(receiver))) {
                        break;
                    }
                    newData__ = newData__.next_;
                    cached0_cacheSize__++;
                }
                // The count is the number of entries walked without a match. For example, 5
                // entries that all reject the receiver give a count of 5, no new entry is made,
                // and execution moves to the uncached fallback.
                if (newData__ == null && cached0_cacheSize__ < 5) {
                    // The new entry points at the head that was read earlier. It is published only
                    // if compareAndSet finds that head unchanged; otherwise it is discarded and
                    // the loop starts over.
                    newData__ = insert(new PolyglotValueDispatchFactory.InteropValueFactory.GetHashSizeNodeGen.Cached0Data(cached0_cachedNext_));
                    // The library is created for this receiver and adopted by the new entry, not
                    // by this node.
                    InteropLibrary hashes__ = (newData__.insert((PolyglotValueDispatchFactory.INTEROP_LIBRARY_.create(receiver))));
                    Objects.requireNonNull(hashes__, "Specialization 'doCached(PolyglotLanguageContext, Object, Object[], Node, InteropLibrary, InlinedBranchProfile)' cache 'hashes' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                    newData__.hashes_ = hashes__;
                    if (!CACHED0_CACHE_UPDATER.compareAndSet(this, cached0_cachedNext_, newData__)) {
                        continue;
                    }
                    // Bit 0 is set only after the entry is published, so the fast path never sees
                    // the flag with an empty chain.
                    state_0 = state_0 | 0b1 /* add-active doCached(PolyglotLanguageContext, Object, Object[], Node, InteropLibrary, InlinedBranchProfile) */;
                    state_0_ = state_0;
                }
                // The matching entry or the one just published; null only when the limit of 5 was
                // reached.
                if (newData__ != null) {
                    return PolyglotValueDispatch.InteropValue.GetHashSizeNode.doCached(context, receiver, args, newData__, newData__.hashes_, INLINED_CACHED0_UNSUPPORTED_);
                }
                // Leaves the retry loop for the uncached fallback below.
                break;
            }
        }
        PolyglotValueDispatchFactory.InteropValueFactory.GetHashSizeNodeGen doUncachedNode__ = null;
        InteropLibrary doUncachedLibrary__ = null;
        EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
        Node prev_ = encapsulating_.set(this);
        try {
            doUncachedNode__ = this;
            // Looked up for this receiver, as cached1Boundary does on later calls.
            doUncachedLibrary__ = PolyglotValueDispatchFactory.INTEROP_LIBRARY_.getUncached(receiver);
            // The cached specialization is replaced for good. Clearing the chain and bit 0 sends
            // every later call straight to cached1Boundary.
            this.cached0_cache = null;
            state_0 = state_0 & 0xfffffffe /* remove-active doCached(PolyglotLanguageContext, Object, Object[], Node, InteropLibrary, InlinedBranchProfile) */;
            state_0 = state_0 | 0b10 /* add-active uncached doCached(PolyglotLanguageContext, Object, Object[], Node, InteropLibrary, InlinedBranchProfile) */;
            // Written once after both bit changes: 0b1 becomes 0b10, and with profile bit 2 set,
            // 0b101 becomes 0b110.
            state_0_ = state_0;
            return PolyglotValueDispatch.InteropValue.GetHashSizeNode.doCached(context, receiver, args, doUncachedNode__, doUncachedLibrary__, INLINED_CACHED1_UNSUPPORTED_);
        } finally {
            encapsulating_.set(prev_);
        }
    }

    @Override
    public NodeCost getCost() {
        // Reads the state bits and the chain only; nothing is changed.
        int state_0 = state_0_;
        if ((state_0 & 0b11) == 0 /* is-not-active doCached(PolyglotLanguageContext, Object, Object[], Node, InteropLibrary, InlinedBranchProfile) && !(uncached doCached(PolyglotLanguageContext, Object, Object[], Node, InteropLibrary, InlinedBranchProfile)) */) {
            return NodeCost.UNINITIALIZED;
        }
        // x & (x - 1) is zero when at most one of the two flags is set: 0b01 or 0b10 pass, 0b11
        // fails. With one flag, a chain of zero or one entries counts as monomorphic.
        if (((state_0 & 0b11) & ((state_0 & 0b11) - 1 /* is-single-active doCached(PolyglotLanguageContext, Object, Object[], Node, InteropLibrary, InlinedBranchProfile) || uncached doCached(PolyglotLanguageContext, Object, Object[], Node, InteropLibrary, InlinedBranchProfile) */)) == 0) {
            PolyglotValueDispatchFactory.InteropValueFactory.GetHashSizeNodeGen.Cached0Data cached0_cache__ = this.cached0_cache;
            if (cached0_cache__ == null || cached0_cache__.next_ == null) {
                return NodeCost.MONOMORPHIC;
            }
        }
        // Reached when both flags are set or the chain holds two or more entries; bit 0 with three
        // entries gives POLYMORPHIC.
        return NodeCost.POLYMORPHIC;
    }

    /**
     * Marks that the factory never returns null, which holds because it always returns a new
     * instance.
     */
    @NeverDefault
    public static PolyglotValueDispatch.InteropValue.GetHashSizeNode create(PolyglotValueDispatch.InteropValue value) {
        return new PolyglotValueDispatchFactory.InteropValueFactory.GetHashSizeNodeGen(value);
    }

}

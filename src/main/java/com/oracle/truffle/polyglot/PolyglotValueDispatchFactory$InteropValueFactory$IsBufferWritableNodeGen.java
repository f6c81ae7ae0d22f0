/*
 * Answers whether a polyglot value's receiver is a writable buffer by passing doCached an
 * InteropLibrary suited to that receiver. executeImpl first tries a linked list of
 * receiver-specialized libraries, then the uncached library once the node has switched to it. When
 * neither applies, it drops to the interpreter, and executeAndSpecialize either adds a list entry
 * or switches the node to the uncached library. The mode bits in state_0_ and the list head are
 * shared by all these paths, and getCost reads them to report how specialized the node is.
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

@GeneratedBy(PolyglotValueDispatch.InteropValue.IsBufferWritableNode.class)
final class PolyglotValueDispatchFactory$InteropValueFactory$IsBufferWritableNodeGen extends PolyglotValueDispatch.InteropValue.IsBufferWritableNode {

    /**
     * Handle to the state word held inside each cache entry; its bit 0 backs the branch profile
     * that doCached receives on the cached path.
     */
    private static final InlineSupport.StateField CACHED0__IS_BUFFER_WRITABLE_NODE_CACHED0_STATE_0_UPDATER = InlineSupport.StateField.create(PolyglotValueDispatchFactory.InteropValueFactory.IsBufferWritableNodeGen.Cached0Data.lookup_(), "cached0_state_0_");
    private static final InlineSupport.StateField STATE_0_IsBufferWritableNode_UPDATER = InlineSupport.StateField.create(MethodHandles.lookup(), "state_0_");
    /**
     * Gives volatile reads and compare-and-set on cached0_cache, so threads specializing at the
     * same time can prepend entries without locks.
     */
    static final InlineSupport.ReferenceField<PolyglotValueDispatchFactory.InteropValueFactory.IsBufferWritableNodeGen.Cached0Data> CACHED0_CACHE_UPDATER = InlineSupport.ReferenceField.create(MethodHandles.lookup(), "cached0_cache", PolyglotValueDispatchFactory.InteropValueFactory.IsBufferWritableNodeGen.Cached0Data.class);
    /**
     * Because this profile's bit lives in each entry's own state word, every cache entry keeps a
     * separate profile.
     */
    private static final InlinedBranchProfile INLINED_CACHED0_UNSUPPORTED_ = InlinedBranchProfile.inline(InlineSupport.InlineTarget.create(InlinedBranchProfile.class, PolyglotValueDispatchFactory.InteropValueFactory.IsBufferWritableNodeGen.CACHED0__IS_BUFFER_WRITABLE_NODE_CACHED0_STATE_0_UPDATER.subUpdater(0, 1)));
    /**
     * The uncached path's profile is stored in bit 2 of state_0_, which is why the mode tests mask
     * the state with 0b11.
     */
    private static final InlinedBranchProfile INLINED_CACHED1_UNSUPPORTED_ = InlinedBranchProfile.inline(InlineSupport.InlineTarget.create(InlinedBranchProfile.class, PolyglotValueDispatchFactory.InteropValueFactory.IsBufferWritableNodeGen.STATE_0_IsBufferWritableNode_UPDATER.subUpdater(2, 1)));

    // bit 0: cached libraries in use, bit 1: uncached library in use
    @CompilerDirectives.CompilationFinal @InlineSupport.UnsafeAccessedField private int state_0_;
    /**
     * Head of the cache list: the newest entry comes first and links to the entry added before it.
     */
    @Node.Child @InlineSupport.UnsafeAccessedField private PolyglotValueDispatchFactory.InteropValueFactory.IsBufferWritableNodeGen.Cached0Data cached0_cache;

    private PolyglotValueDispatchFactory$InteropValueFactory$IsBufferWritableNodeGen(PolyglotValueDispatch.InteropValue value) {
        super(value);
    }

    @Override
    @ExplodeLoop
    protected Object executeImpl(PolyglotLanguageContext context0, Object receiver0, Object[] arguments0) {
        int state_0 = state_0_;
        // A set mode bit means the node has already specialized; bit 2 holds only profile data and
        // is masked out.
        if ((state_0 & 0b11) != 0) {
            if ((state_0 & 0b1) != 0) {
                PolyglotValueDispatchFactory.InteropValueFactory.IsBufferWritableNodeGen.Cached0Data s0_ = cached0_cache;
                // The list holds at most five entries, so this walk is unrolled in compiled code;
                // the first entry whose library accepts the receiver handles the call.
                while (s0_ != null) {
                    if ((s0_.buffers_.accepts(receiver0))) {
                        return PolyglotValueDispatch.InteropValue.IsBufferWritableNode.doCached(context0, receiver0, arguments0, s0_, s0_.buffers_, INLINED_CACHED0_UNSUPPORTED_);
                    }
                    s0_ = s0_.next_;
                }
            }
            // Reached when no cached library accepted the receiver, or when only the uncached mode
            // is active.
            if ((state_0 & 0b10) != 0) {
                return cached1Boundary(state_0, context0, receiver0, arguments0);
            }
        }
        // No active mode fits this receiver, so compiled code is invalidated before the node
        // changes its state.
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return executeAndSpecialize(context0, receiver0, arguments0);
    }

    /**
     * Kept out of compiled code because the uncached library looks up the receiver on every call.
     * This node is the encapsulating node while doCached runs, and the previous one is restored
     * even if doCached throws.
     */
    @CompilerDirectives.TruffleBoundary
    private Object cached1Boundary(int state_0, PolyglotLanguageContext context0, Object receiver0, Object[] arguments0) {
        final Node node__ = EncapsulatingNodeReference.getCurrent().set(this);
        try {
            return PolyglotValueDispatch.InteropValue.IsBufferWritableNode.doCached(context0, receiver0, arguments0, this, PolyglotValueDispatchFactory.INTEROP_LIBRARY_.getUncached(receiver0), INLINED_CACHED1_UNSUPPORTED_);
        } finally {
            EncapsulatingNodeReference.getCurrent().set(node__);
        }
    }

    private Object executeAndSpecialize(PolyglotLanguageContext context0, Object receiver0, Object[] arguments0) {
        int state_0 = state_0_;
        PolyglotValueDispatchFactory.InteropValueFactory.IsBufferWritableNodeGen.Cached0Data s0_ = null;
        // Once the uncached mode is on, the list is never extended again.
        if ((state_0 & 0b10) == 0) {
            while (true) {
                int count0_ = 0;
                // Re-read on every retry so that a list changed by another thread is seen.
                s0_ = CACHED0_CACHE_UPDATER.getVolatile(this);
                PolyglotValueDispatchFactory.InteropValueFactory.IsBufferWritableNodeGen.Cached0Data p0_ = s0_;
                while (s0_ != null) {
                    if ((s0_.buffers_.accepts(receiver0))) {
                        break;
                    }
                    s0_ = s0_.next_;
                    count0_++;
                }
                if (s0_ == null) {
                    // Example: with entries for four receiver kinds, count0_ ends at 4 and a fifth
                    // entry is prepended. With five entries already present, count0_ is 5 and
                    // control falls through to the uncached mode.
                    if (count0_ < (5)) {
                        // The new entry links to the head read above, and insert adopts it into
                        // this node's tree.
                        s0_ = insert(new PolyglotValueDispatchFactory.InteropValueFactory.IsBufferWritableNodeGen.Cached0Data(p0_));
                        InteropLibrary buffers__ = s0_.insert((PolyglotValueDispatchFactory.INTEROP_LIBRARY_.create(receiver0)));
                        Objects.requireNonNull(buffers__, "Specialization 'doCached(PolyglotLanguageContext, Object, Object[], Node, InteropLibrary, InlinedBranchProfile)' cache 'buffers' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                        s0_.buffers_ = buffers__;
                        // Fails if another thread replaced the head since it was read; the loop
                        // then searches the new list, which may now accept the receiver.
                        if (!CACHED0_CACHE_UPDATER.compareAndSet(this, p0_, s0_)) {
                            continue;
                        }
                        // Bit 0 is set only after the entry has been published.
                        state_0 = state_0 | 0b1;
                        state_0_ = state_0;
                    }
                }
                // Either an existing entry accepted the receiver or a new entry was just added.
                if (s0_ != null) {
                    return PolyglotValueDispatch.InteropValue.IsBufferWritableNode.doCached(context0, receiver0, arguments0, s0_, s0_.buffers_, INLINED_CACHED0_UNSUPPORTED_);
                }
                break;
            }
        }
        Node node__ = null;
        int bci__ = -1;
        final Node prev__ = node__ = EncapsulatingNodeReference.getCurrent().set(this);
        try {
            PolyglotValueDispatchFactory.InteropValueFactory.IsBufferWritableNodeGen thisNode;
            InteropLibrary buffers__;
            buffers__ = PolyglotValueDispatchFactory.INTEROP_LIBRARY_.getUncached(receiver0);
            PolyglotValueDispatchFactory.InteropValueFactory.IsBufferWritableNodeGen rewriteNode = thisNode = this;
            bci__ = 0;
            // Switching to the uncached library drops every cached entry and clears bit 0 but
            // keeps the profile bit, so later calls skip the list walk.
            cached0_cache = null;
            state_0 = state_0 & 0xfffffffe;
            state_0 = state_0 | 0b10;
            state_0_ = state_0;
            return PolyglotValueDispatch.InteropValue.IsBufferWritableNode.doCached(context0, receiver0, arguments0, rewriteNode, buffers__, INLINED_CACHED1_UNSUPPORTED_);
        } finally {
            EncapsulatingNodeReference.getCurrent().set(prev__);
        }
    }

    @Override
    public NodeCost getCost() {
        int state_0 = state_0_;
        if ((state_0 & 0b11) == 0) {
            return NodeCost.UNINITIALIZED;
        } else {
            // Tests that exactly one mode bit is set. The cached mode counts as monomorphic only
            // while the list has at most one entry: state 0b01 with one entry gives MONOMORPHIC,
            // and with two entries it gives POLYMORPHIC.
            if (((state_0 & 0b11) & ((state_0 & 0b11) - 1)) == 0) {
                PolyglotValueDispatchFactory.InteropValueFactory.IsBufferWritableNodeGen.Cached0Data s0_ = cached0_cache;
                if ((s0_ == null || s0_.next_ == null)) {
                    return NodeCost.MONOMORPHIC;
                }
            }
        }
        return NodeCost.POLYMORPHIC;
    }

    /**
     * Never returns null; each call builds a new node bound to the given value.
     */
    @NeverDefault
    public static PolyglotValueDispatch.InteropValue.IsBufferWritableNode create(PolyglotValueDispatch.InteropValue value) {
        return new PolyglotValueDispatchFactory.InteropValueFactory.IsBufferWritableNodeGen(value);
    }
}

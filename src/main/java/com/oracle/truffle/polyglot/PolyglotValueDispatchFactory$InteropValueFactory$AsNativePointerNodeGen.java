/*
 * Answers the as-native-pointer request on an interop value by calling doCached with an
 * InteropLibrary picked for the receiver. executeImpl walks a linked list of Cached0Data entries,
 * at most five, each holding a library that accepts some receivers, and calls doCached with the
 * first one that matches. On a miss, executeAndSpecialize either prepends a new entry or, once the
 * list is full, switches the node for good to an uncached library reached through cached1Boundary.
 * The int state_0_ records which of these two modes is active.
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

@GeneratedBy(PolyglotValueDispatch.InteropValue.AsNativePointerNode.class)
final class PolyglotValueDispatchFactory$InteropValueFactory$AsNativePointerNodeGen extends PolyglotValueDispatch.InteropValue.AsNativePointerNode {

    /**
     * The two updaters let the inlined branch profiles borrow bits of existing int fields: one in
     * each entry's cached0_state_0_, the other in this node's state_0_.
     */
    private static final InlineSupport.StateField CACHED0__AS_NATIVE_POINTER_NODE_CACHED0_STATE_0_UPDATER = InlineSupport.StateField.create(PolyglotValueDispatchFactory.InteropValueFactory.AsNativePointerNodeGen.Cached0Data.lookup_(), "cached0_state_0_");
    private static final InlineSupport.StateField STATE_0_AsNativePointerNode_UPDATER = InlineSupport.StateField.create(MethodHandles.lookup(), "state_0_");
    static final InlineSupport.ReferenceField<PolyglotValueDispatchFactory.InteropValueFactory.AsNativePointerNodeGen.Cached0Data> CACHED0_CACHE_UPDATER = InlineSupport.ReferenceField.create(MethodHandles.lookup(), "cached0_cache", PolyglotValueDispatchFactory.InteropValueFactory.AsNativePointerNodeGen.Cached0Data.class);

    /**
     * Uses bit 0 of the cached0_state_0_ of whichever entry is passed to doCached, so each entry
     * keeps its own profile.
     */
    private static final InlinedBranchProfile INLINED_CACHED0_UNSUPPORTED_ = InlinedBranchProfile.inline(InlineSupport.InlineTarget.create(InlinedBranchProfile.class, CACHED0__AS_NATIVE_POINTER_NODE_CACHED0_STATE_0_UPDATER.subUpdater(0, 1)));
    /**
     * Uses bit 2 of state_0_, above mode bits 0 and 1, so profiling never alters the mode.
     */
    private static final InlinedBranchProfile INLINED_CACHED1_UNSUPPORTED_ = InlinedBranchProfile.inline(InlineSupport.InlineTarget.create(InlinedBranchProfile.class, STATE_0_AsNativePointerNode_UPDATER.subUpdater(2, 1)));

    /**
     * Bit 0 means the cache list is in use and bit 1 means the uncached path is in use. Compiled
     * code treats the value as constant, so it is invalidated before any change.
     */
    @CompilerDirectives.CompilationFinal @InlineSupport.UnsafeAccessedField private int state_0_;
    /**
     * Head of the cache list; new entries are prepended, so the newest is tested first.
     */
    @Node.Child @InlineSupport.UnsafeAccessedField private PolyglotValueDispatchFactory.InteropValueFactory.AsNativePointerNodeGen.Cached0Data cached0_cache;

    private PolyglotValueDispatchFactory$InteropValueFactory$AsNativePointerNodeGen(PolyglotValueDispatch.InteropValue value) {
        super(value);
    }

    @Override
    @ExplodeLoop
    protected Object executeImpl(PolyglotLanguageContext context, Object receiver, Object[] args) {
        int state_0 = state_0_;
        // With neither mode bit set, the node has never run and must specialize first.
        if ((state_0 & 0b11) != 0 /* is-active doCached(PolyglotLanguageContext, Object, Object[], Node, InteropLibrary, InlinedBranchProfile) */) {
            if ((state_0 & 0b1) != 0 /* is-active doCached(PolyglotLanguageContext, Object, Object[], Node, InteropLibrary, InlinedBranchProfile) */) {
                PolyglotValueDispatchFactory.InteropValueFactory.AsNativePointerNodeGen.Cached0Data s0_ = this.cached0_cache;
                while (s0_ != null) {
                    if (s0_.natives_.accepts(receiver)) {
                        return doCached(context, receiver, args, s0_, s0_.natives_, INLINED_CACHED0_UNSUPPORTED_);
                    }
                    s0_ = s0_.next_;
                }
            }
            // Reached after no entry accepts the receiver; in uncached mode the list is empty, so
            // every call takes this route.
            if ((state_0 & 0b10) != 0 /* is-active doCached(PolyglotLanguageContext, Object, Object[], Node, InteropLibrary, InlinedBranchProfile) */) {
                return cached1Boundary(state_0, context, receiver, args);
            }
        }
        // No path applies, so compiled code is discarded before the state is changed.
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return executeAndSpecialize(context, receiver, args);
    }

    @CompilerDirectives.TruffleBoundary
    private Object cached1Boundary(int state_0, PolyglotLanguageContext context, Object receiver, Object[] args) { // TODO no state connected
        // Making this node the encapsulating node gives the parentless uncached library a
        // location; the finally block restores the previous node even if doCached throws.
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
        PolyglotValueDispatchFactory.InteropValueFactory.AsNativePointerNodeGen.Cached0Data cached0_ = null;
        // Once uncached mode is on, no entries are added and control goes straight to the uncached
        // path.
        if ((state_0 & 0b10) == 0) /* need-new doCached(PolyglotLanguageContext, Object, Object[], Node, InteropLibrary, InlinedBranchProfile) */ {
            while (true) {
                int count_ = 0;
                // The volatile read and the compare-and-set below let threads that specialize at
                // once add entries without losing each other's.
                PolyglotValueDispatchFactory.InteropValueFactory.AsNativePointerNodeGen.Cached0Data existing_ = CACHED0_CACHE_UPDATER.getVolatile(this);
                PolyglotValueDispatchFactory.InteropValueFactory.AsNativePointerNodeGen.Cached0Data oldInstance_ = existing_;
                existing_:
                while (existing_ != null) {
                    if ((existing_.natives_.accepts(receiver))) {
                        cached0_ = existing_;
                        break existing_;
                    }
                    existing_ = existing_.next_;
                    count_++;
                }
                // Adds an entry only below five. Example: after five receiver kinds fill the list,
                // a sixth walks all five, count_ becomes 5, nothing is added and the uncached path
                // follows.
                if (existing_ == null && count_ < (5)) {
                    existing_ = this.insert(new PolyglotValueDispatchFactory.InteropValueFactory.AsNativePointerNodeGen.Cached0Data(oldInstance_));
                    cached0_ = existing_;
                    InteropLibrary natives__ = existing_.insert(PolyglotValueDispatchFactory.INTEROP_LIBRARY_.create(receiver));
                    natives__ = (Objects.requireNonNull(natives__, "Specialization 'doCached(PolyglotLanguageContext, Object, Object[], Node, InteropLibrary, InlinedBranchProfile)' cache 'natives' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'."));
                    existing_.natives_ = (natives__);
                    if (!CACHED0_CACHE_UPDATER.compareAndSet(this, oldInstance_, existing_)) {
                        // the cache list changed concurrently; retry with the current list
                        continue;
                    }
                    // Set only after the compare-and-set succeeds, so the bit never reports an
                    // entry that was not published.
                    state_0 = (state_0 | 0b1 /* add-active doCached(PolyglotLanguageContext, Object, Object[], Node, InteropLibrary, InlinedBranchProfile) */);
                    state_0_ = state_0;
                }
                if (existing_ != null) {
                    return doCached(context, receiver, args, cached0_, existing_.natives_, INLINED_CACHED0_UNSUPPORTED_);
                }
                break;
            }
        }
        EncapsulatingNodeReference current = EncapsulatingNodeReference.getCurrent();
        Node prev_ = current.set(this);
        try {
            PolyglotValueDispatchFactory.InteropValueFactory.AsNativePointerNodeGen thisNode_ = this;
            InteropLibrary natives__ = PolyglotValueDispatchFactory.INTEROP_LIBRARY_.getUncached(receiver);
            // Drops the list and turns bit 0 off while setting bit 1: from 0b01 the state becomes
            // 0b10, so later calls skip the list.
            this.cached0_cache = null;
            state_0_ = (state_0 & 0xfffffffe /* remove-active doCached(PolyglotLanguageContext, Object, Object[], Node, InteropLibrary, InlinedBranchProfile) */ | 0b10 /* add-active doCached(PolyglotLanguageContext, Object, Object[], Node, InteropLibrary, InlinedBranchProfile) */);
            return doCached(context, receiver, args, thisNode_, natives__, INLINED_CACHED1_UNSUPPORTED_);
        } finally {
            current.set(prev_);
        }
    }

    @Override
    public NodeCost getCost() {
        int state_0 = state_0_;
        // x & (x - 1) is zero for 0b01 and 0b10 but not for 0b11, so one active mode with at most
        // one entry counts as monomorphic, and a longer list counts as polymorphic.
        if ((state_0 & 0b11) == 0) {
            return NodeCost.UNINITIALIZED;
        } else if ((state_0 & 0b11 & ((state_0 & 0b11) - 1)) == 0 /* is-single-active  */) {
            PolyglotValueDispatchFactory.InteropValueFactory.AsNativePointerNodeGen.Cached0Data s0_ = cached0_cache;
            if (s0_ == null || s0_.next_ == null) {
                return NodeCost.MONOMORPHIC;
            }
        }
        return NodeCost.POLYMORPHIC;
    }

    /**
     * The only way to build this node, as the constructor is private.
     */
    @NeverDefault
    public static PolyglotValueDispatch.InteropValue.AsNativePointerNode create(PolyglotValueDispatch.InteropValue value) {
        return new PolyglotValueDispatchFactory.InteropValueFactory.AsNativePointerNodeGen(value);
    }
}

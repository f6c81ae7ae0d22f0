/*
 * Dispatches a call on a polyglot value to HasHashEntryNode.doCached, supplying an InteropLibrary
 * suited to the receiver and an inlined ToGuestValueNode. executeImpl is the fast path: it walks a
 * list of entries, each owning a library, and uses the first whose library accepts the receiver. A
 * miss goes to executeAndSpecialize, which adds an entry or, once five exist, drops the list and
 * switches to a path that fetches an uncached library on every call. The two low bits of state_0_
 * say which of these paths is active.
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

import java.lang.invoke.MethodHandles;
import java.util.Objects;

@GeneratedBy(PolyglotValueDispatch.InteropValue.HasHashEntryNode.class)
final class PolyglotValueDispatchFactory$InteropValueFactory$HasHashEntryNodeGen extends PolyglotValueDispatch.InteropValue.HasHashEntryNode {

    /**
     * Gives the list path's inlined converter its state bits inside each entry's cached0_state_0_;
     * the entry class supplies the lookup because that field is private to it.
     */
    private static final InlineSupport.StateField CACHED0__HAS_HASH_ENTRY_NODE_CACHED0_STATE_0_UPDATER = InlineSupport.StateField.create(PolyglotValueDispatchFactory.InteropValueFactory.HasHashEntryNodeGen.Cached0Data.lookup_(), "cached0_state_0_");
    private static final InlineSupport.StateField STATE_0_HasHashEntryNode_UPDATER = InlineSupport.StateField.create(MethodHandles.lookup(), "state_0_");
    /**
     * Atomic access to the list head, so two threads specializing at once cannot silently
     * overwrite each other's new entry.
     */
    static final InlineSupport.ReferenceField<PolyglotValueDispatchFactory.InteropValueFactory.HasHashEntryNodeGen.Cached0Data> CACHED0_CACHE_UPDATER = InlineSupport.ReferenceField.create(MethodHandles.lookup(), "cached0_cache", PolyglotValueDispatchFactory.InteropValueFactory.HasHashEntryNodeGen.Cached0Data.class);

    /**
     * Bit 0 marks the list path active, bit 1 the uncached path; bits 2 to 4 hold the uncached
     * path converter's state.
     */
    @CompilerDirectives.CompilationFinal @InlineSupport.UnsafeAccessedField private int state_0_;
    @CompilerDirectives.CompilationFinal @InlineSupport.UnsafeAccessedField private Object cached1_toGuestKey__field1_;
    /**
     * Head of the entry list; each new entry links to the previous head, so the newest entry comes
     * first.
     */
    @Node.Child @InlineSupport.UnsafeAccessedField private PolyglotValueDispatchFactory.InteropValueFactory.HasHashEntryNodeGen.Cached0Data cached0_cache;

    private PolyglotValueDispatchFactory$InteropValueFactory$HasHashEntryNodeGen(PolyglotValueDispatch.InteropValue receiverClass) {
        super(receiverClass);
    }

    /**
     * Unrolls the entry walk in compiled code; the walk stays short because entries are only added
     * while fewer than five exist.
     */
    @ExplodeLoop
    @Override
    protected Object executeImpl(PolyglotLanguageContext inliningTarget, Object receiver, Object[] arguments) {
        int state_0 = state_0_;
        if ((state_0 & 0b11) != 0 /* is-active doCached(PolyglotLanguageContext, Object, Object[], Node, InteropLibrary, ToGuestValueNode) || doCachedBoundary(PolyglotLanguageContext, Object, Object[], Node, InteropLibrary, ToGuestValueNode) */) {
            if ((state_0 & 0b1) != 0 /* is-active doCached(PolyglotLanguageContext, Object, Object[], Node, InteropLibrary, ToGuestValueNode) */) {
                for (PolyglotValueDispatchFactory.InteropValueFactory.HasHashEntryNodeGen.Cached0Data s = this.cached0_cache; s != null; s = s.next_) {
                    if ((s.hashes_.accepts(receiver))) {
                        return PolyglotValueDispatch.InteropValue.HasHashEntryNode.doCached(inliningTarget, receiver, arguments, s, s.hashes_, INLINED_CACHED0_TO_GUEST_KEY_);
                    }
                }
            }
            if ((state_0 & 0b10) != 0 /* is-active doCachedBoundary(PolyglotLanguageContext, Object, Object[], Node, InteropLibrary, ToGuestValueNode) */) {
                return cached1Boundary(state_0, inliningTarget, receiver, arguments);
            }
        }
        // state_0_ and the list are compilation-final, so compiled code that assumed them is
        // dropped before executeAndSpecialize changes them.
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return executeAndSpecialize(inliningTarget, receiver, arguments);
    }

    /**
     * Keeps the uncached library call out of compiled code; it passes this node, and thus the
     * converter state held on this node, to doCached.
     */
    @CompilerDirectives.TruffleBoundary
    private Object cached1Boundary(int state_0, PolyglotLanguageContext inliningTarget, Object receiver, Object[] arguments) {
        EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
        // Registers this node as the current encapsulating node so calls through the uncached
        // library have a location; the finally block restores the previous node even when doCached
        // throws.
        Node prev_ = encapsulating_.set(this);
        try {
            return PolyglotValueDispatch.InteropValue.HasHashEntryNode.doCached(inliningTarget, receiver, arguments, this, PolyglotValueDispatchFactory.INTEROP_LIBRARY_.getUncached(receiver), INLINED_CACHED1_TO_GUEST_KEY_);
        } finally {
            encapsulating_.set(prev_);
        }
    }

    private Object executeAndSpecialize(PolyglotLanguageContext inliningTarget, Object receiver, Object[] arguments) {
        int state_0 = state_0_;
        if ((state_0 & 0b10) == 0) {
            while (true) {
                int count0_ = 0;
                // Volatile read, so entries published by another thread's compareAndSet are seen;
                // offset keeps the head this attempt builds on.
                PolyglotValueDispatchFactory.InteropValueFactory.HasHashEntryNodeGen.Cached0Data s = CACHED0_CACHE_UPDATER.getVolatile(this);
                PolyglotValueDispatchFactory.InteropValueFactory.HasHashEntryNodeGen.Cached0Data offset = s;
                while (s != null) {
                    if ((s.hashes_.accepts(receiver))) {
                        break;
                    }
                    count0_++;
                    s = s.next_;
                }
                // count0_ counts entries that refused the receiver. With four entries a fifth
                // receiver kind gets a new entry; with five, count0_ is 5, nothing is added and s
                // stays null.
                if (s == null && count0_ < 5) {
                    s = insert(new PolyglotValueDispatchFactory.InteropValueFactory.HasHashEntryNodeGen.Cached0Data(offset));
                    InteropLibrary hashes__ = (s.insert((PolyglotValueDispatchFactory.INTEROP_LIBRARY_.create(receiver))));
                    s.hashes_ = (Objects.requireNonNull(hashes__, "Specialization 'doCached(PolyglotLanguageContext, Object, Object[], Node, InteropLibrary, ToGuestValueNode)' cache 'hashes' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'."));
                    // another thread changed the cache list; retry with the new head
                    if (!CACHED0_CACHE_UPDATER.compareAndSet(this, offset, s)) {
                        // Restarts with a fresh head and count, dropping the entry built on the
                        // stale head.
                        continue;
                    }
                    state_0 = state_0 | 0b1 /* add-active doCached(PolyglotLanguageContext, Object, Object[], Node, InteropLibrary, ToGuestValueNode) */;
                    state_0_ = state_0;
                }
                if (s != null) {
                    return PolyglotValueDispatch.InteropValue.HasHashEntryNode.doCached(inliningTarget, receiver, arguments, s, s.hashes_, INLINED_CACHED0_TO_GUEST_KEY_);
                }
                break;
            }
        }
        EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
        Node prev_ = encapsulating_.set(this);
        try {
            PolyglotValueDispatchFactory.InteropValueFactory.HasHashEntryNodeGen node__ = this;
            InteropLibrary hashes__ = PolyglotValueDispatchFactory.INTEROP_LIBRARY_.getUncached(receiver);
            cached0_cache = null;
            // Clears bit 0, sets bit 1 and keeps the converter bits: 0b10101 becomes 0b10110.
            this.state_0_ = state_0 & 0xfffffffe /* remove-active doCached(PolyglotLanguageContext, Object, Object[], Node, InteropLibrary, ToGuestValueNode) */ | 0b10 /* add-active doCachedBoundary(PolyglotLanguageContext, Object, Object[], Node, InteropLibrary, ToGuestValueNode) */;
            return PolyglotValueDispatch.InteropValue.HasHashEntryNode.doCached(inliningTarget, receiver, arguments, node__, hashes__, INLINED_CACHED1_TO_GUEST_KEY_);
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
        // x & (x - 1) is zero when at most one route bit is set: 0b01 gives 0, while 0b11 gives
        // 0b10, so both paths active counts as polymorphic.
        if ((state_0 & 0b11 & (state_0 & 0b11) - 1) == 0) {
            PolyglotValueDispatchFactory.InteropValueFactory.HasHashEntryNodeGen.Cached0Data s = this.cached0_cache;
            // One path with at most one entry is monomorphic; the uncached path alone also lands
            // here, since its list is null.
            if (s == null || s.next_ == null) {
                return NodeCost.MONOMORPHIC;
            }
        }
        return NodeCost.POLYMORPHIC;
    }

    /**
     * Shared converter for list entries: its state is bits 0 to 2 of the passed entry's
     * cached0_state_0_ and its reference is that entry's cached0_toGuestKey__field1_, so each
     * entry keeps separate converter state.
     */
    private static final PolyglotLanguageContext.ToGuestValueNode INLINED_CACHED0_TO_GUEST_KEY_ = PolyglotLanguageContextFactory.ToGuestValueNodeGen.inline(InlineSupport.InlineTarget.create(PolyglotLanguageContext.ToGuestValueNode.class, CACHED0__HAS_HASH_ENTRY_NODE_CACHED0_STATE_0_UPDATER.subUpdater(0, 3), InlineSupport.ReferenceField.create(PolyglotValueDispatchFactory.InteropValueFactory.HasHashEntryNodeGen.Cached0Data.lookup_(), "cached0_toGuestKey__field1_", Object.class)));

    /**
     * Converter for the uncached path, kept in bits 2 to 4 of state_0_ beside the two path bits
     * and in cached1_toGuestKey__field1_.
     */
    private static final PolyglotLanguageContext.ToGuestValueNode INLINED_CACHED1_TO_GUEST_KEY_ = PolyglotLanguageContextFactory.ToGuestValueNodeGen.inline(InlineSupport.InlineTarget.create(PolyglotLanguageContext.ToGuestValueNode.class, STATE_0_HasHashEntryNode_UPDATER.subUpdater(2, 3), InlineSupport.ReferenceField.create(MethodHandles.lookup(), "cached1_toGuestKey__field1_", Object.class)));

    @NeverDefault
    public static PolyglotValueDispatch.InteropValue.HasHashEntryNode create(PolyglotValueDispatch.InteropValue receiverClass) {
        return new PolyglotValueDispatchFactory.InteropValueFactory.HasHashEntryNodeGen(receiverClass);
    }
}

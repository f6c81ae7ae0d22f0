/*
 * Removes a key from a polyglot map, choosing an interop library that fits the key's type.
 * executeImpl reads the flag bits in state_0_: bit 0 selects a list of Cached0Data entries, each
 * holding a library that accepts some keys, and bit 1 selects a per-call uncached library run
 * behind a boundary. When neither path fits, control returns to the interpreter, and
 * executeAndSpecialize either adds a list entry, up to five, or switches to the uncached path and
 * drops the list. Either way the work ends in doCached, which gets the inlined to-guest node and
 * error profile belonging to that path.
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

@GeneratedBy(PolyglotMap.Cache.RemoveNode.class)
final class PolyglotMapFactory$CacheFactory$RemoveNodeGen extends PolyglotMap.Cache.RemoveNode {

    /**
     * State word inside each Cached0Data: bits 0-2 belong to that entry's inlined to-guest node
     * and bit 3 to its error branch profile.
     */
    private static final InlineSupport.StateField CACHED0_STATE_UPDATER = InlineSupport.StateField.create(PolyglotMapFactory.CacheFactory.RemoveNodeGen.Cached0Data.lookup_(), "cached0_state_0_");
    private static final InlineSupport.StateField STATE_UPDATER = InlineSupport.StateField.create(MethodHandles.lookup(), "state_0_");
    /**
     * Gives volatile reads and compare-and-set on the list head, so threads that specialize at the
     * same time do not lose each other's entries.
     */
    static final InlineSupport.ReferenceField<PolyglotMapFactory.CacheFactory.RemoveNodeGen.Cached0Data> CACHED0_CACHE_UPDATER = InlineSupport.ReferenceField.create(MethodHandles.lookup(), "cached0_cache", PolyglotMapFactory.CacheFactory.RemoveNodeGen.Cached0Data.class);
    private static final PolyglotLanguageContext.ToGuestValueNode INLINED_CACHED0_TO_GUEST = PolyglotLanguageContextFactory.ToGuestValueNodeGen.inline(InlineSupport.InlineTarget.create(PolyglotLanguageContext.ToGuestValueNode.class, CACHED0_STATE_UPDATER.subUpdater(0, 3), InlineSupport.ReferenceField.create(PolyglotMapFactory.CacheFactory.RemoveNodeGen.Cached0Data.lookup_(), "cached0_toGuest__field1_", Object.class)));
    private static final InlinedBranchProfile INLINED_CACHED0_ERROR = InlinedBranchProfile.inline(InlineSupport.InlineTarget.create(InlinedBranchProfile.class, CACHED0_STATE_UPDATER.subUpdater(3, 1)));
    /**
     * The uncached path stores its inlined nodes in this node's own state_0_, at bits 2-4 and 5,
     * so they never overlap the flag bits 0-1.
     */
    private static final PolyglotLanguageContext.ToGuestValueNode INLINED_CACHED1_TO_GUEST = PolyglotLanguageContextFactory.ToGuestValueNodeGen.inline(InlineSupport.InlineTarget.create(PolyglotLanguageContext.ToGuestValueNode.class, STATE_UPDATER.subUpdater(2, 3), InlineSupport.ReferenceField.create(MethodHandles.lookup(), "cached1_toGuest__field1_", Object.class)));
    private static final InlinedBranchProfile INLINED_CACHED1_ERROR = InlinedBranchProfile.inline(InlineSupport.InlineTarget.create(InlinedBranchProfile.class, STATE_UPDATER.subUpdater(5, 1)));
    /**
     * Bits 0-1 are flags for the list path and the uncached path, and bits 2-5 hold the uncached
     * path's inlined node state; being compilation-final, it is constant in compiled code.
     */
    @CompilerDirectives.CompilationFinal @InlineSupport.UnsafeAccessedField private int state_0_;
    /**
     * Head of the list of cached libraries; a new entry is built from the previous head, and the
     * search follows next_.
     */
    @Node.Child @InlineSupport.UnsafeAccessedField private PolyglotMapFactory.CacheFactory.RemoveNodeGen.Cached0Data cached0_cache;
    /**
     * Reference slot used by the uncached path's inlined to-guest node.
     */
    @CompilerDirectives.CompilationFinal @InlineSupport.UnsafeAccessedField private Object cached1_toGuest__field1_;

    private PolyglotMapFactory$CacheFactory$RemoveNodeGen(PolyglotMap.Cache cache) {
        super(cache);
    }

    @Override
    @ExplodeLoop
    protected Object executeImpl(PolyglotLanguageContext languageContext, Object key, Object[] arguments) {
        int state_0 = this.state_0_;
        // Mask 0b11 tests whether either path is active; if neither is, only specialization can
        // handle the call.
        if ((state_0 & 0b11) != 0 /* is-active doCached(PolyglotLanguageContext, Object, Object[], Node, InteropLibrary, ToGuestValueNode, InlinedBranchProfile) */) {
            if ((state_0 & 0b1) != 0 /* is-active doCached(PolyglotLanguageContext, Object, Object[], Node, InteropLibrary, ToGuestValueNode, InlinedBranchProfile) as cached(PolyglotMapFactory.CacheFactory.RemoveNodeGen.Cached0Data) */) {
                PolyglotMapFactory.CacheFactory.RemoveNodeGen.Cached0Data s0_ = this.cached0_cache;
                while (s0_ != null) {
                    // The first entry whose library accepts the key handles the call, so the order
                    // of the list decides the match.
                    if ((s0_.interop_.accepts(key))) {
                        return doCached(languageContext, key, arguments, s0_, s0_.interop_, INLINED_CACHED0_TO_GUEST, INLINED_CACHED0_ERROR);
                    }
                    s0_ = s0_.next_;
                }
            }
            // Reached when no entry accepted the key or the list path is off; the uncached path
            // serves any key.
            if ((state_0 & 0b10) != 0 /* is-active doCached(PolyglotLanguageContext, Object, Object[], Node, InteropLibrary, ToGuestValueNode, InlinedBranchProfile) as cached(InteropLibrary) */) {
                return cached1Boundary(state_0, languageContext, key, arguments);
            }
        }
        // The state is about to change, so compiled code that assumed the old state must be
        // dropped.
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return executeAndSpecialize(languageContext, key, arguments);
    }

    /** Runs the uncached-library specialization behind a Truffle boundary. */
    @CompilerDirectives.TruffleBoundary
    private Object cached1Boundary(int state_0, PolyglotLanguageContext languageContext, Object key, Object[] arguments) {
        EncapsulatingNodeReference current = EncapsulatingNodeReference.getCurrent();
        // Marks this node as the encapsulating node while the uncached library runs, and the
        // finally block restores the previous one.
        Node prev_ = current.set(this);
        try {
            return doCached(languageContext, key, arguments, this, PolyglotMapFactory.INTEROP_LIBRARY_.getUncached(key), INLINED_CACHED1_TO_GUEST, INLINED_CACHED1_ERROR);
        } finally {
            current.set(prev_);
        }
    }

    private Object executeAndSpecialize(PolyglotLanguageContext languageContext, Object key, Object[] arguments) {
        int state_0 = state_0_;
        // Once the uncached path is on, the list is never grown again.
        if ((state_0 & 0b10 /* is-not cached(InteropLibrary) */ ) == 0 /* is-not cached(InteropLibrary) */) {
            while (true) {
                int count0_ = 0;
                PolyglotMapFactory.CacheFactory.RemoveNodeGen.Cached0Data s0_original_ = CACHED0_CACHE_UPDATER.getVolatile(this);
                PolyglotMapFactory.CacheFactory.RemoveNodeGen.Cached0Data s0_ = s0_original_;
                while (s0_ != null) {
                    if ((s0_.interop_.accepts(key))) {
                        break;
                    }
                    s0_ = s0_.next_;
                    count0_++ ;
                }
                if (s0_ == null) {
                    // Caps the list at five entries: with five entries that all reject the key,
                    // count0_ reaches 5, s0_ stays null, and control falls to the uncached path.
                    if (count0_ < (5)) {
                        s0_ = insert(new PolyglotMapFactory.CacheFactory.RemoveNodeGen.Cached0Data(s0_original_));
                        InteropLibrary interop__ = s0_.insert((PolyglotMapFactory.INTEROP_LIBRARY_.create(key)));
                        s0_.interop_ = (Objects.requireNonNull( (interop__), "Specialization 'doCached(PolyglotLanguageContext, Object, Object[], Node, InteropLibrary, ToGuestValueNode, InlinedBranchProfile)' cache 'interop' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'."));
                        // another thread changed the cache list; retry the lookup
                        if (!CACHED0_CACHE_UPDATER.compareAndSet(this, s0_original_, s0_)) {
                            continue;
                        }
                        // The flag is set only after the new head was published, so executeImpl
                        // never sees the bit without the entry it refers to.
                        state_0 = state_0 | 0b1 /* add-active doCached(PolyglotLanguageContext, Object, Object[], Node, InteropLibrary, ToGuestValueNode, InlinedBranchProfile) as cached(PolyglotMapFactory.CacheFactory.RemoveNodeGen.Cached0Data) */;
                        state_0_ = state_0;
                    }
                }
                // Non-null here means either an existing entry matched or a new one was just
                // added.
                if (s0_ != null) {
                    return doCached(languageContext, key, arguments, s0_, s0_.interop_, INLINED_CACHED0_TO_GUEST, INLINED_CACHED0_ERROR);
                }
                break;
            }
        }
        EncapsulatingNodeReference current = EncapsulatingNodeReference.getCurrent();
        Node prev_ = current.set(this);
        try {
            InteropLibrary interop__1 = PolyglotMapFactory.INTEROP_LIBRARY_.getUncached(key);
            // Dropping the list and clearing bit 0 turns, for example, state 0b01 into 0b10, so
            // every later call takes the uncached boundary path.
            cached0_cache = null;
            state_0 = state_0 & 0xfffffffe /* remove-active doCached(PolyglotLanguageContext, Object, Object[], Node, InteropLibrary, ToGuestValueNode, InlinedBranchProfile) as cached(PolyglotMapFactory.CacheFactory.RemoveNodeGen.Cached0Data) */;
            state_0 = state_0 | 0b10 /* add-active doCached(PolyglotLanguageContext, Object, Object[], Node, InteropLibrary, ToGuestValueNode, InlinedBranchProfile) as cached(InteropLibrary) */;
            state_0_ = state_0;
            return doCached(languageContext, key, arguments, this, interop__1, INLINED_CACHED1_TO_GUEST, INLINED_CACHED1_ERROR);
        } finally {
            current.set(prev_);
        }
    }

    @Override
    public NodeCost getCost() {
        int state_0 = this.state_0_;
        // No flag bit set means no call has specialized this node yet.
        if ((state_0 & 0b11) == 0) {
            return NodeCost.UNINITIALIZED;
        } else if (((state_0 & 0b11 & ((state_0 & 0b11) - 1)) == 0 /* is-single-active doCached(PolyglotLanguageContext, Object, Object[], Node, InteropLibrary, ToGuestValueNode, InlinedBranchProfile) */)) {
            PolyglotMapFactory.CacheFactory.RemoveNodeGen.Cached0Data s0_ = this.cached0_cache;
            // One active path with at most one cached library counts as monomorphic; x & (x - 1)
            // is zero only when at most one bit is set, e.g. 0b11 & 0b10 = 0b10, so both paths on
            // is polymorphic.
            if ((s0_ == null || s0_.next_ == null)) {
                return NodeCost.MONOMORPHIC;
            }
        }
        return NodeCost.POLYMORPHIC;
    }

    /**
     * Factory that returns a new, unspecialized removal node for the given cache.
     */
    @NeverDefault
    public static PolyglotMap.Cache.RemoveNode create(PolyglotMap.Cache cache) {
        return new PolyglotMapFactory.CacheFactory.RemoveNodeGen(cache);
    }

}

/*
 * Implements the get operation in two modes. The first is a chain of at most five cached
 * InteropLibrary entries, each bound to a receiver it accepts. The second is a fallback that
 * fetches an uncached library on every call. executeImpl reads the state bits and walks the chain.
 * On a miss, or before any mode is active, it drops to the interpreter, where executeAndSpecialize
 * either adds an entry or switches to the uncached mode. Switching clears the chain and its bit,
 * so no entries are added after that. Every path ends in doCached, whose inlined to-host and
 * profile state sit in bit ranges of the state ints.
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
import java.lang.reflect.Type;
import java.util.Objects;

@GeneratedBy(PolyglotMapEntry.Cache.GetNode.class)
final class PolyglotMapEntryFactory$CacheFactory$GetNodeGen extends PolyglotMapEntry.Cache.GetNode {

    /**
     * Updater over each entry's cached0_state_0_, which is shared by the cached to-host node (bits
     * 0-3) and the cached error profile (bit 4).
     */
    private static final InlineSupport.StateField CACHED_STATE_UPDATER = InlineSupport.StateField.create(PolyglotMapEntryFactory.CacheFactory.GetNodeGen.Cached0Data.lookup_(), "cached0_state_0_");
    /**
     * Updater over state_0_. Bit 0 marks the chain active and bit 1 the uncached mode. Bits 2-5
     * hold the uncached to-host state and bit 6 its error profile.
     */
    private static final InlineSupport.StateField STATE_UPDATER = InlineSupport.StateField.create(MethodHandles.lookup(), "state_0_");
    /**
     * Lets the chain head be read volatile and swapped by compare-and-set when several threads
     * specialize at once.
     */
    static final InlineSupport.ReferenceField<PolyglotMapEntryFactory.CacheFactory.GetNodeGen.Cached0Data> CACHED0_CACHE_UPDATER = InlineSupport.ReferenceField.create(MethodHandles.lookup(), "cached0_cache", PolyglotMapEntryFactory.CacheFactory.GetNodeGen.Cached0Data.class);
    /**
     * Its state lives in the entry passed to doCached as the node, so each receiver entry keeps
     * its own conversion profile.
     */
    private static final PolyglotToHostNode INLINED_CACHED_TO_HOST = PolyglotToHostNodeGen.inline(InlineSupport.InlineTarget.create(PolyglotToHostNode.class, CACHED_STATE_UPDATER.subUpdater(0, 4), InlineSupport.ReferenceField.create(PolyglotMapEntryFactory.CacheFactory.GetNodeGen.Cached0Data.lookup_(), "cached0_toHost__field1_", Object.class), InlineSupport.ReferenceField.create(PolyglotMapEntryFactory.CacheFactory.GetNodeGen.Cached0Data.lookup_(), "cached0_toHost__field2_", Node.class)));
    private static final InlinedBranchProfile INLINED_CACHED_ERROR = InlinedBranchProfile.inline(InlineSupport.InlineTarget.create(InlinedBranchProfile.class, CACHED_STATE_UPDATER.subUpdater(4, 1)));
    /**
     * Its state lives on this node itself, because the uncached mode has no entries.
     */
    private static final PolyglotToHostNode INLINED_UNCACHED_TO_HOST = PolyglotToHostNodeGen.inline(InlineSupport.InlineTarget.create(PolyglotToHostNode.class, STATE_UPDATER.subUpdater(2, 4), InlineSupport.ReferenceField.create(MethodHandles.lookup(), "cached1_toHost__field1_", Object.class), InlineSupport.ReferenceField.create(MethodHandles.lookup(), "cached1_toHost__field2_", Node.class)));
    private static final InlinedBranchProfile INLINED_UNCACHED_ERROR = InlinedBranchProfile.inline(InlineSupport.InlineTarget.create(InlinedBranchProfile.class, STATE_UPDATER.subUpdater(6, 1)));

    @CompilationFinal @UnsafeAccessedField private int state_0_;
    @Child @UnsafeAccessedField private PolyglotMapEntryFactory.CacheFactory.GetNodeGen.Cached0Data cached0_cache;
    @CompilationFinal @UnsafeAccessedField private Object cached1_toHost__field1_;
    @Child @UnsafeAccessedField private Node cached1_toHost__field2_;

    private PolyglotMapEntryFactory$CacheFactory$GetNodeGen(PolyglotMapEntry.Cache cache, String member, long key, Class<?> receiverClass, Type targetType) {
        super(cache, member, key, receiverClass, targetType);
    }

    @Override
    @ExplodeLoop
    protected Object executeImpl(PolyglotLanguageContext language, Object value, Object[] arguments) {
        int state = state_0_;
        // Zero in both low bits means nothing is specialized yet, so control falls to
        // executeAndSpecialize.
        if ((state & 0b11) != 0 /* is-active doCached with cached or uncached library */) {
            if ((state & 0b1) != 0 /* is-active doCached(PolyglotLanguageContext, Object, Object[], Node, InteropLibrary, PolyglotToHostNode, InlinedBranchProfile) */) {
                PolyglotMapEntryFactory.CacheFactory.GetNodeGen.Cached0Data s0_ = this.cached0_cache;
                while (s0_ != null) {
                    // The first entry whose library accepts the value wins. If no entry accepts
                    // it, the search goes on to the uncached check.
                    if (s0_.interop_.accepts(value)) {
                        return doCached(language, value, arguments, s0_, s0_.interop_, INLINED_CACHED_TO_HOST, INLINED_CACHED_ERROR);
                    }
                    s0_ = s0_.next_;
                }
            }
            if ((state & 0b10) != 0 /* is-active doCached with uncached library */) {
                return uncachedBoundary(state, language, value, arguments);
            }
        }
        // Specializing rewrites compilation-final state, so compiled code built on the old state
        // must be thrown away first.
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return executeAndSpecialize(language, value, arguments);
    }

    @TruffleBoundary
    private Object uncachedBoundary(int state, PolyglotLanguageContext language, Object value, Object[] arguments) {
        // Makes this node the encapsulating node while the uncached library runs, and restores the
        // previous one even if doCached throws.
        Node prev = EncapsulatingNodeReference.getCurrent().set(this);
        try {
            return doCached(language, value, arguments, this, PolyglotMapEntryFactory.INTEROP_LIBRARY_.getUncached(value), INLINED_UNCACHED_TO_HOST, INLINED_UNCACHED_ERROR);
        } finally {
            EncapsulatingNodeReference.getCurrent().set(prev);
        }
    }

    private Object executeAndSpecialize(PolyglotLanguageContext language, Object value, Object[] arguments) {
        int state = state_0_;
        {
            // Once the uncached mode is active, the chain is skipped and every miss takes the
            // uncached path below.
            if ((state & 0b10) == 0 /* doCached with uncached library not yet active */) {
                while (true) {
                    int s0_length__ = 0;
                    PolyglotMapEntryFactory.CacheFactory.GetNodeGen.Cached0Data s0_ = CACHED0_CACHE_UPDATER.getVolatile(this);
                    PolyglotMapEntryFactory.CacheFactory.GetNodeGen.Cached0Data s0_original__ = s0_;
                    while (s0_ != null) {
                        if (s0_.interop_.accepts(value)) {
                            break;
                        }
                        s0_ = s0_.next_;
                        s0_length__++;
                    }
                    if (s0_ == null) {
                        // The count is the number of entries walked without a match. With five
                        // entries and no match it is 5, so no entry is added and the value goes to
                        // the uncached path.
                        if (s0_length__ < 5) {
                            // The new entry takes the old head as its next and becomes the head.
                            // Adoption through insert makes the library a child of the entry.
                            s0_ = this.insert(new PolyglotMapEntryFactory.CacheFactory.GetNodeGen.Cached0Data(s0_original__));
                            InteropLibrary interop_ = s0_.insert(PolyglotMapEntryFactory.INTEROP_LIBRARY_.create(value));
                            Objects.requireNonNull(interop_, "Specialization 'doCached(PolyglotLanguageContext, Object, Object[], Node, InteropLibrary, PolyglotToHostNode, InlinedBranchProfile)' cache 'interop' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                            s0_.interop_ = interop_;
                            // The swap fails if another thread changed the head after it was read.
                            // Restarting the scan keeps that thread's entry and may find a match
                            // in it.
                            if (!CACHED0_CACHE_UPDATER.compareAndSet(this, s0_original__, s0_)) {
                                continue;
                            }
                            // The bit is set only after the new head is published, so a reader
                            // that sees bit 0 finds a non-empty chain.
                            state |= 0b1 /* add-active doCached(PolyglotLanguageContext, Object, Object[], Node, InteropLibrary, PolyglotToHostNode, InlinedBranchProfile) */;
                            state_0_ = state;
                        }
                    }
                    // This is reached with a match from the scan or with the entry just added. It
                    // is null only when the limit was hit.
                    if (s0_ != null) {
                        return doCached(language, value, arguments, s0_, s0_.interop_, INLINED_CACHED_TO_HOST, INLINED_CACHED_ERROR);
                    }
                    break;
                }
            }
            Node prev = EncapsulatingNodeReference.getCurrent().set(this);
            try {
                PolyglotMapEntryFactory.CacheFactory.GetNodeGen uncached = this;
                InteropLibrary interop_uncached = PolyglotMapEntryFactory.INTEROP_LIBRARY_.getUncached(value);
                // Dropping the chain detaches all cached libraries. After the state change below,
                // executeImpl never walks it again.
                cached0_cache = null;
                // Clears bit 0, sets bit 1 and keeps the higher bits. For example, 0b101 becomes
                // 0b110.
                state = state & 0xfffffffe | 0b10 /* remove cached, add-active doCached with uncached library */;
                state_0_ = state;
                return doCached(language, value, arguments, uncached, interop_uncached, INLINED_UNCACHED_TO_HOST, INLINED_UNCACHED_ERROR);
            } finally {
                EncapsulatingNodeReference.getCurrent().set(prev);
            }
        }
    }

    @Override
    public NodeCost getCost() {
        int s = state_0_;
        if ((s & 0b11) == 0 /* no specialization active */) {
            return NodeCost.UNINITIALIZED;
        } else {
            // Subtracting one and masking clears the lowest set bit, so the result is zero only
            // when one bit is set. For 0b11 it gives 0b11 & 0b10 = 0b10, which is polymorphic.
            if ((s & 0b11 & (s & 0b11) - 1) == 0 /* exactly one specialization active */) {
                PolyglotMapEntryFactory.CacheFactory.GetNodeGen.Cached0Data s0_ = this.cached0_cache;
                // With only the uncached mode active the head is null. With only the cached mode,
                // a single entry counts as monomorphic.
                if (s0_ == null || s0_.next_ == null) {
                    return NodeCost.MONOMORPHIC;
                }
            }
            return NodeCost.POLYMORPHIC;
        }
    }

    @NeverDefault
    public static PolyglotMapEntry.Cache.GetNode create(PolyglotMapEntry.Cache cache, String member, long key, Class<?> receiverClass, Type targetType) {
        return new PolyglotMapEntryFactory.CacheFactory.GetNodeGen(cache, member, key, receiverClass, targetType);
    }

}

/*
 * Answers a query on a polyglot value by passing the receiver argument, with an InteropLibrary
 * chosen for it, to IsIteratorNode.doCached. In compiled code it walks a linked list of
 * Cached0Data entries, each with a library made for one receiver kind, and takes the first whose
 * accepts test passes. On a miss it deoptimizes into executeAndSpecialize, which prepends an entry
 * or, after five entries, clears the list and uses an uncached library from then on. The int
 * state_0_, shared by executeImpl, executeAndSpecialize and getCost, marks which path is live.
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

@GeneratedBy(PolyglotValueDispatch.InteropValue.IsIteratorNode.class)
final class PolyglotValueDispatchFactory$InteropValueFactory$IsIteratorNodeGen extends PolyglotValueDispatch.InteropValue.IsIteratorNode {

    /**
     * Lets cached0_cache be read volatile and updated by compare-and-set, so two threads adding
     * entries at once do not drop one.
     */
    static final InlineSupport.ReferenceField<PolyglotValueDispatchFactory.InteropValueFactory.IsIteratorNodeGen.Cached0Data> CACHED0_CACHE_UPDATER = InlineSupport.ReferenceField.create(MethodHandles.lookup(), "cached0_cache", PolyglotValueDispatchFactory.InteropValueFactory.IsIteratorNodeGen.Cached0Data.class);

    /**
     * Bit 0b1 marks the cached list live, bit 0b10 marks the uncached fallback live, 0 marks a
     * node never run; as a compilation-final value it changes only after invalidation.
     */
    @CompilerDirectives.CompilationFinal private int state_0_;
    /**
     * Newest entry of the list, with older ones reached through next_.
     */
    @Node.Child @InlineSupport.UnsafeAccessedField private PolyglotValueDispatchFactory.InteropValueFactory.IsIteratorNodeGen.Cached0Data cached0_cache;

    private PolyglotValueDispatchFactory$InteropValueFactory$IsIteratorNodeGen(PolyglotValueDispatch.InteropValue argObject) {
        super(argObject);
    }

    /**
     * Tests each cached entry, then the uncached fallback if bit 0b10 is set, and deoptimizes only
     * if neither applies; at most five entries keep the unrolled loop small.
     */
    @ExplodeLoop
    @Override
    protected Object executeImpl(PolyglotLanguageContext arg0Value, Object arg1Value, Object[] arg2Value) {
        int state_0 = state_0_;
        if ((state_0) != 0 /* is-active doCached(PolyglotLanguageContext, Object, Object[], Node, InteropLibrary) */) {
            if ((state_0 & 0b1) != 0 /* is-active doCached(PolyglotLanguageContext, Object, Object[], Node, InteropLibrary) */) {
                PolyglotValueDispatchFactory.InteropValueFactory.IsIteratorNodeGen.Cached0Data s0_ = cached0_cache;
                while (s0_ != null) {
                    if ((s0_.iterators_.accepts(arg1Value))) {
                        return PolyglotValueDispatch.InteropValue.IsIteratorNode.doCached(arg0Value, arg1Value, arg2Value, s0_, s0_.iterators_);
                    }
                    s0_ = s0_.next_;
                }
            }
            // Covers receivers that no entry took after the list was abandoned for the uncached
            // path.
            if ((state_0 & 0b10) != 0 /* is-active doCached(PolyglotLanguageContext, Object, Object[], Node, InteropLibrary) */) {
                return cached1Boundary(state_0, arg0Value, arg1Value, arg2Value);
            }
        }
        // Also reached when bit 0b1 is set, no entry accepts and bit 0b10 is clear; compiled code
        // is invalidated before executeAndSpecialize rewrites the state.
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return executeAndSpecialize(arg0Value, arg1Value, arg2Value);
    }

    /**
     * The boundary keeps the uncached lookup and doCached call out of compiled code.
     */
    @CompilerDirectives.TruffleBoundary
    private Object cached1Boundary(int state_0, PolyglotLanguageContext arg0Value, Object arg1Value, Object[] arg2Value) {
        InteropLibrary iterators_cast1 = null;
        EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
        // Sets this node as the encapsulating node for the uncached call and restores the previous
        // one in finally, even when doCached throws.
        Node prev_ = encapsulating_.set(this);
        try {
            iterators_cast1 = PolyglotValueDispatchFactory.INTEROP_LIBRARY_.getUncached(arg1Value);
            return PolyglotValueDispatch.InteropValue.IsIteratorNode.doCached(arg0Value, arg1Value, arg2Value, this, iterators_cast1);
        } finally {
            encapsulating_.set(prev_);
        }
    }

    /**
     * Interpreter path that returns doCached's result through a matching or newly added entry, or
     * through the uncached library when the list is full.
     */
    private Object executeAndSpecialize(PolyglotLanguageContext arg0Value, Object arg1Value, Object[] arg2Value) {
        int state_0 = state_0_;
        PolyglotValueDispatchFactory.InteropValueFactory.IsIteratorNodeGen.Cached0Data s0_super = null;
        PolyglotValueDispatchFactory.InteropValueFactory.IsIteratorNodeGen.Cached0Data s0_ = null;
        // A node that has switched to the fallback never goes back to the cached list.
        if ((state_0 & 0b10) == 0 /* is-not-exclude doCached(PolyglotLanguageContext, Object, Object[], Node, InteropLibrary) */) {
            // Retry when another thread changed the cache list concurrently.
            while (true) {
                // Counts rejecting entries; example: four entries that all reject give s0_bci 4,
                // still below 5, so a fifth entry is added.
                int s0_bci = 0;
                s0_super = CACHED0_CACHE_UPDATER.getVolatile(this);
                s0_ = s0_super;
                while (s0_ != null && !s0_.iterators_.accepts(arg1Value)) {
                    s0_ = s0_.next_;
                    s0_bci++;
                }
                if (s0_ == null) {
                    // A sixth kind of receiver meets five rejecting entries, s0_bci is 5, no entry
                    // is added, and control breaks to the uncached path.
                    if (s0_bci < 5) {
                        // Links the new entry in front of the head read above and adopts it; its
                        // library is created for this receiver and adopted by the entry.
                        s0_ = this.insert(new PolyglotValueDispatchFactory.InteropValueFactory.IsIteratorNodeGen.Cached0Data(s0_super));
                        InteropLibrary iterators__ = s0_.insert(PolyglotValueDispatchFactory.INTEROP_LIBRARY_.create(arg1Value));
                        // A null library raises NullPointerException before the entry can be
                        // published.
                        Objects.requireNonNull(iterators__, "Specialization 'doCached(PolyglotLanguageContext, Object, Object[], Node, InteropLibrary)' cache 'iterators' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                        s0_.iterators_ = iterators__;
                        // When another thread moved the head first, the entry is thrown away and
                        // the scan starts over.
                        if (!CACHED0_CACHE_UPDATER.compareAndSet(this, s0_super, s0_)) {
                            continue;
                        }
                        // The active bit follows the successful link, never precedes it.
                        state_0 = state_0 | 0b1 /* add-active doCached(PolyglotLanguageContext, Object, Object[], Node, InteropLibrary) */;
                        state_0_ = state_0;
                    }
                }
                if (s0_ != null) {
                    return PolyglotValueDispatch.InteropValue.IsIteratorNode.doCached(arg0Value, arg1Value, arg2Value, s0_, s0_.iterators_);
                }
                break;
            }
        }
        {
            InteropLibrary iterators_cast1 = null;
            EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
            Node prev_ = encapsulating_.set(this);
            try {
                iterators_cast1 = PolyglotValueDispatchFactory.INTEROP_LIBRARY_.getUncached(arg1Value);
                // Clears the list and swaps bit 0b1 for 0b10 so that later calls go through
                // cached1Boundary; example: 0b1 becomes 0b10.
                this.cached0_cache = null;
                state_0 = state_0 & 0xfffffffe /* remove-active doCached(PolyglotLanguageContext, Object, Object[], Node, InteropLibrary) */;
                state_0 = state_0 | 0b10 /* add-exclude doCached(PolyglotLanguageContext, Object, Object[], Node, InteropLibrary) */;
                state_0_ = state_0;
                return PolyglotValueDispatch.InteropValue.IsIteratorNode.doCached(arg0Value, arg1Value, arg2Value, this, iterators_cast1);
            } finally {
                encapsulating_.set(prev_);
            }
        }
    }

    /**
     * Example: 0 gives UNINITIALIZED; 0b1 with one entry, or 0b10 after the list is cleared, gives
     * MONOMORPHIC; 0b1 with two or more entries gives POLYMORPHIC.
     */
    @Override
    public NodeCost getCost() {
        int state_0 = state_0_;
        if ((state_0) == 0 /* is-state_0 doCached(PolyglotLanguageContext, Object, Object[], Node, InteropLibrary) */) {
            return NodeCost.UNINITIALIZED;
        } else {
            // x & (x - 1) is zero only for a single set bit, so exactly one path is live.
            if ((state_0 & (state_0 - 1)) == 0 /* is-single-active doCached(PolyglotLanguageContext, Object, Object[], Node, InteropLibrary) */) {
                PolyglotValueDispatchFactory.InteropValueFactory.IsIteratorNodeGen.Cached0Data cached0 = this.cached0_cache;
                if ((cached0 == null || cached0.next_ == null)) {
                    return NodeCost.MONOMORPHIC;
                }
            }
            return NodeCost.POLYMORPHIC;
        }
    }

    /**
     * Static factory; new nodes start at state 0, so the first call always specializes.
     */
    @NeverDefault
    public static PolyglotValueDispatch.InteropValue.IsIteratorNode create(PolyglotValueDispatch.InteropValue arg0) {
        return new PolyglotValueDispatchFactory.InteropValueFactory.IsIteratorNodeGen(arg0);
    }

}

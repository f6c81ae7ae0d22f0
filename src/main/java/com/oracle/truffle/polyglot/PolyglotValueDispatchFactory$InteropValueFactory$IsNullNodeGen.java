/*
 * Calls IsNullNode.doCached for a polyglot value, choosing an InteropLibrary that accepts the
 * receiver. Bits in state track which mode is live: 0x1 for a list of up to five libraries, each
 * created for a receiver, and 0x2 for one uncached library fetched per call. executeImpl tries the
 * live mode and, on a miss, invalidates compiled code and hands over to executeAndSpecialize. That
 * method adds a list entry or, once five exist, discards the list and moves to uncached mode
 * permanently.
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
import com.oracle.truffle.api.nodes.NodeCost;

import java.lang.invoke.MethodHandles;
import java.util.Objects;

@GeneratedBy(PolyglotValueDispatch.InteropValue.IsNullNode.class)
final class PolyglotValueDispatchFactory$InteropValueFactory$IsNullNodeGen extends PolyglotValueDispatch.InteropValue.IsNullNode {

    /**
     * Volatile access and compare-and-set on cached0_cache, so concurrent threads prepending
     * entries never lose one another's update.
     */
    static final InlineSupport.ReferenceField<PolyglotValueDispatchFactory.InteropValueFactory.IsNullNodeGen.Cached0Data> CACHE_UPDATER = InlineSupport.ReferenceField.create(MethodHandles.lookup(), "cached0_cache", PolyglotValueDispatchFactory.InteropValueFactory.IsNullNodeGen.Cached0Data.class);

    /**
     * Compilation-final, so compiled code assumes its value; every write happens after
     * transferToInterpreterAndInvalidate.
     */
    @CompilationFinal private int state;
    /**
     * List head, newest entry first; empty at start and cleared when uncached mode takes over.
     */
    @Node.Child @UnsafeAccessedField private PolyglotValueDispatchFactory.InteropValueFactory.IsNullNodeGen.Cached0Data cached0_cache;

    private PolyglotValueDispatchFactory$InteropValueFactory$IsNullNodeGen(PolyglotValueDispatch.InteropValue polyglotValue) {
        super(polyglotValue);
    }

    @Override
    @ExplodeLoop
    protected Object executeImpl(PolyglotLanguageContext context, Object receiver, Object[] args) {
        int state = this.state;
        if (state != 0) {
            if ((state & 0x1) != 0) /* Is-active doCached(PolyglotLanguageContext, Object, Object[], Node, InteropLibrary) */ {
                // Compiled code unrolls this walk, which stays short because the list never
                // exceeds five entries; the matching entry doubles as the node argument.
                for (PolyglotValueDispatchFactory.InteropValueFactory.IsNullNodeGen.Cached0Data s = this.cached0_cache; s != null; s = s.next_) {
                    if (s.values_.accepts(receiver)) {
                        return PolyglotValueDispatch.InteropValue.IsNullNode.doCached(context, receiver, args, s, s.values_);
                    }
                }
            }
            if ((state & 0x2) != 0) /* Is-active doCached with uncached library */ {
                return cached1Boundary(state, context, receiver, args);
            }
        }
        // Nothing can serve this receiver yet, so compiled code is dropped before state changes.
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return executeAndSpecialize(context, receiver, args);
    }

    @TruffleBoundary
    private Object cached1Boundary(int state, PolyglotLanguageContext context, Object receiver, Object[] args) {
        // The uncached library gets this node as its encapsulating node for the call; the previous
        // one is put back in finally, also on exceptions.
        EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
        Node prev_ = encapsulating_.set(this);
        try {
            return PolyglotValueDispatch.InteropValue.IsNullNode.doCached(context, receiver, args, this, PolyglotValueDispatchFactory.INTEROP_LIBRARY_.getUncached(receiver));
        } finally {
            encapsulating_.set(prev_);
        }
    }

    /**
     * Example: with four entries, a new receiver kind walks all four (count0_ 4 < 5) and prepends
     * a fifth; a further new kind reaches count0_ 5 and goes uncached.
     */
    private Object executeAndSpecialize(PolyglotLanguageContext context, Object receiver, Object[] args) {
        int state = this.state;
        PolyglotValueDispatchFactory.InteropValueFactory.IsNullNodeGen.Cached0Data s_ = null;
        if ((state & 0x2) == 0 /* is-not doCached with uncached library */) {
            while (true) {
                int count0_ = 0;
                PolyglotValueDispatchFactory.InteropValueFactory.IsNullNodeGen.Cached0Data cache = CACHE_UPDATER.getVolatile(this);
                PolyglotValueDispatchFactory.InteropValueFactory.IsNullNodeGen.Cached0Data original = cache;
                while (cache != null) {
                    // Another thread may have added a matching entry after the fast path missed;
                    // that entry is used and state stays as is.
                    if (cache.values_.accepts(receiver)) {
                        s_ = cache;
                        break;
                    }
                    cache = cache.next_;
                    count0_++;
                }
                if (cache == null) {
                    // at most 5 receiver-specific libraries are cached before switching to the uncached one
                    if (count0_ < 5) {
                        // Linked ahead of the old head and adopted as a child node.
                        cache = insert(new PolyglotValueDispatchFactory.InteropValueFactory.IsNullNodeGen.Cached0Data(original));
                        s_ = cache;
                        InteropLibrary values = cache.insert(PolyglotValueDispatchFactory.INTEROP_LIBRARY_.create(receiver));
                        // Throws NullPointerException if creating the library gives null, before
                        // the entry becomes visible.
                        Objects.requireNonNull(values, "Specialization 'doCached(PolyglotLanguageContext, Object, Object[], Node, InteropLibrary)' cache 'values' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                        cache.values_ = values;
                        // Losing the race to another thread discards this entry and restarts the
                        // search on the newer list.
                        if (!CACHE_UPDATER.compareAndSet(this, original, cache)) {
                            continue;
                        }
                        state = state | 0x1 /* add-active doCached(PolyglotLanguageContext, Object, Object[], Node, InteropLibrary) */;
                        this.state = state;
                    }
                }
                if (cache != null) {
                    return PolyglotValueDispatch.InteropValue.IsNullNode.doCached(context, receiver, args, s_, cache.values_);
                }
                break;
            }
        }
        Node node__ = null;
        EncapsulatingNodeReference encapsulating_;
        Node encapsulatingNode_ = ((node__) != null ? node__ : this);
        PolyglotValueDispatchFactory.InteropValueFactory.IsNullNodeGen currentNode_ = this;
        encapsulating_ = EncapsulatingNodeReference.getCurrent();
        Node prev_ = encapsulating_.set(encapsulatingNode_);
        try {
            InteropLibrary uncached = PolyglotValueDispatchFactory.INTEROP_LIBRARY_.getUncached(receiver);
            // The list is cleared and bit 0x1 removed before 0x2 is set, so only one mode bit
            // stays on; with 0x2 set, the cached branch above is skipped for good.
            this.cached0_cache = null;
            state = (state & 0xfffffffe) /* remove-active doCached(PolyglotLanguageContext, Object, Object[], Node, InteropLibrary) */;
            this.state = state = state | 0x2 /* add-active doCached with uncached library */;
            return PolyglotValueDispatch.InteropValue.IsNullNode.doCached(context, receiver, args, currentNode_, uncached);
        } finally {
            encapsulating_.set(prev_);
        }
    }

    @Override
    public NodeCost getCost() {
        // Example: state 0x1 with one entry gives 0x1 & 0x0 == 0 and a null next_, so MONOMORPHIC;
        // state 0x1 with three entries is POLYMORPHIC.
        int state = this.state;
        if (state == 0) {
            return NodeCost.UNINITIALIZED;
        } else if ((state & (state - 1)) == 0 /* is-single-active */) {
            PolyglotValueDispatchFactory.InteropValueFactory.IsNullNodeGen.Cached0Data cache = this.cached0_cache;
            if (cache == null || cache.next_ == null) {
                return NodeCost.MONOMORPHIC;
            }
        }
        return NodeCost.POLYMORPHIC;
    }

    @NeverDefault
    public static PolyglotValueDispatch.InteropValue.IsNullNode create(PolyglotValueDispatch.InteropValue polyglotValue) {
        return new PolyglotValueDispatchFactory.InteropValueFactory.IsNullNodeGen(polyglotValue);
    }

}

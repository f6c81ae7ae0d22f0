/*
 * Runs IsTimeNode.doCached on a polyglot value with an InteropLibrary that accepts the receiver.
 * state records the active mode: bit 0x1 means a chain of at most five receiver-specific
 * libraries, and bit 0x2 means one uncached library obtained on every call. On the fast path,
 * executeImpl serves the receiver from the active mode. A miss invalidates compiled code and calls
 * executeAndSpecialize, which prepends a chain entry or, after five, abandons the chain in favour
 * of the uncached mode for all later calls.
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

@GeneratedBy(PolyglotValueDispatch.InteropValue.IsTimeNode.class)
final class PolyglotValueDispatchFactory$InteropValueFactory$IsTimeNodeGen extends PolyglotValueDispatch.InteropValue.IsTimeNode {

    /**
     * Supplies volatile reads and compare-and-set on cached0_cache, so racing threads that each
     * prepend an entry do not overwrite each other's entry.
     */
    static final InlineSupport.ReferenceField<PolyglotValueDispatchFactory.InteropValueFactory.IsTimeNodeGen.Cached0Data> CACHE_UPDATER = InlineSupport.ReferenceField.create(MethodHandles.lookup(), "cached0_cache", PolyglotValueDispatchFactory.InteropValueFactory.IsTimeNodeGen.Cached0Data.class);

    /**
     * Read as a constant by compiled code, so it is only written after invalidation; 0 means no
     * call has specialized yet.
     */
    @CompilationFinal private int state;
    /**
     * Chain head with the most recent entry first; null until the first specialization and after
     * the uncached switch.
     */
    @Node.Child @UnsafeAccessedField private PolyglotValueDispatchFactory.InteropValueFactory.IsTimeNodeGen.Cached0Data cached0_cache;

    private PolyglotValueDispatchFactory$InteropValueFactory$IsTimeNodeGen(PolyglotValueDispatch.InteropValue polyglotValue) {
        super(polyglotValue);
    }

    @Override
    @ExplodeLoop
    protected Object executeImpl(PolyglotLanguageContext context, Object receiver, Object[] args) {
        int state = this.state;
        if (state != 0) {
            if ((state & 0x1) != 0) /* Is-active doCached(PolyglotLanguageContext, Object, Object[], Node, InteropLibrary) */ {
                // Bounded by the five-entry cap, so compiled code can unroll it; the accepting
                // entry is also passed as doCached's node.
                for (PolyglotValueDispatchFactory.InteropValueFactory.IsTimeNodeGen.Cached0Data s = this.cached0_cache; s != null; s = s.next_) {
                    if (s.objects_.accepts(receiver)) {
                        return PolyglotValueDispatch.InteropValue.IsTimeNode.doCached(context, receiver, args, s, s.objects_);
                    }
                }
            }
            if ((state & 0x2) != 0) /* Is-active doCached with uncached library */ {
                return cached1Boundary(state, context, receiver, args);
            }
        }
        // Miss in every active mode: compiled code is discarded before state is modified.
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return executeAndSpecialize(context, receiver, args);
    }

    @TruffleBoundary
    private Object cached1Boundary(int state, PolyglotLanguageContext context, Object receiver, Object[] args) {
        // Installs this node as the encapsulating node while the uncached library runs, and
        // reinstates the previous one in finally whether or not doCached throws.
        EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
        Node prev_ = encapsulating_.set(this);
        try {
            return PolyglotValueDispatch.InteropValue.IsTimeNode.doCached(context, receiver, args, this, PolyglotValueDispatchFactory.INTEROP_LIBRARY_.getUncached(receiver));
        } finally {
            encapsulating_.set(prev_);
        }
    }

    /**
     * Example: on an empty chain the first receiver finds cache null with count0_ 0, so an entry
     * is added and bit 0x1 set; when five entries already exist, count0_ ends at 5 and the
     * uncached path follows.
     */
    private Object executeAndSpecialize(PolyglotLanguageContext context, Object receiver, Object[] args) {
        int state = this.state;
        PolyglotValueDispatchFactory.InteropValueFactory.IsTimeNodeGen.Cached0Data s_ = null;
        if ((state & 0x2) == 0 /* is-not doCached with uncached library */) {
            while (true) {
                int count0_ = 0;
                PolyglotValueDispatchFactory.InteropValueFactory.IsTimeNodeGen.Cached0Data cache = CACHE_UPDATER.getVolatile(this);
                PolyglotValueDispatchFactory.InteropValueFactory.IsTimeNodeGen.Cached0Data original = cache;
                while (cache != null) {
                    // Matches an entry another thread may have added since the fast path missed;
                    // it is reused without touching state.
                    if (cache.objects_.accepts(receiver)) {
                        s_ = cache;
                        break;
                    }
                    cache = cache.next_;
                    count0_++;
                }
                if (cache == null) {
                    // at most 5 receiver-specific libraries are cached before switching to the uncached one
                    if (count0_ < 5) {
                        // Placed in front of the old head and adopted into the node tree.
                        cache = insert(new PolyglotValueDispatchFactory.InteropValueFactory.IsTimeNodeGen.Cached0Data(original));
                        s_ = cache;
                        InteropLibrary objects = cache.insert(PolyglotValueDispatchFactory.INTEROP_LIBRARY_.create(receiver));
                        // A null library ends in NullPointerException before the entry is
                        // published.
                        Objects.requireNonNull(objects, "Specialization 'doCached(PolyglotLanguageContext, Object, Object[], Node, InteropLibrary)' cache 'objects' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                        cache.objects_ = objects;
                        // On a lost race the entry is thrown away, and the loop rereads the head
                        // and searches again.
                        if (!CACHE_UPDATER.compareAndSet(this, original, cache)) {
                            continue;
                        }
                        state = state | 0x1 /* add-active doCached(PolyglotLanguageContext, Object, Object[], Node, InteropLibrary) */;
                        this.state = state;
                    }
                }
                if (cache != null) {
                    return PolyglotValueDispatch.InteropValue.IsTimeNode.doCached(context, receiver, args, s_, cache.objects_);
                }
                break;
            }
        }
        Node node__ = null;
        EncapsulatingNodeReference encapsulating_;
        Node encapsulatingNode_ = ((node__) != null ? node__ : this);
        PolyglotValueDispatchFactory.InteropValueFactory.IsTimeNodeGen currentNode_ = this;
        encapsulating_ = EncapsulatingNodeReference.getCurrent();
        Node prev_ = encapsulating_.set(encapsulatingNode_);
        try {
            InteropLibrary uncached = PolyglotValueDispatchFactory.INTEROP_LIBRARY_.getUncached(receiver);
            // Removing the chain and bit 0x1 before adding 0x2 keeps a single mode bit; with 0x2
            // set, later calls skip the cached branch entirely.
            this.cached0_cache = null;
            state = (state & 0xfffffffe) /* remove-active doCached(PolyglotLanguageContext, Object, Object[], Node, InteropLibrary) */;
            this.state = state = state | 0x2 /* add-active doCached with uncached library */;
            return PolyglotValueDispatch.InteropValue.IsTimeNode.doCached(context, receiver, args, currentNode_, uncached);
        } finally {
            encapsulating_.set(prev_);
        }
    }

    @Override
    public NodeCost getCost() {
        // Example: state 0x2 with a null chain gives 0x2 & 0x1 == 0, so MONOMORPHIC; state 0x1
        // with two entries has next_ non-null, so POLYMORPHIC.
        int state = this.state;
        if (state == 0) {
            return NodeCost.UNINITIALIZED;
        } else if ((state & (state - 1)) == 0 /* is-single-active */) {
            PolyglotValueDispatchFactory.InteropValueFactory.IsTimeNodeGen.Cached0Data cache = this.cached0_cache;
            if (cache == null || cache.next_ == null) {
                return NodeCost.MONOMORPHIC;
            }
        }
        return NodeCost.POLYMORPHIC;
    }

    @NeverDefault
    public static PolyglotValueDispatch.InteropValue.IsTimeNode create(PolyglotValueDispatch.InteropValue polyglotValue) {
        return new PolyglotValueDispatchFactory.InteropValueFactory.IsTimeNodeGen(polyglotValue);
    }

}

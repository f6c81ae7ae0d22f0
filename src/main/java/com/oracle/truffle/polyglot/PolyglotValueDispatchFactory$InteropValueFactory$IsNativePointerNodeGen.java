/*
 * Dispatches each call on a polyglot value to IsNativePointerNode.doCached with an InteropLibrary
 * that accepts the receiver. The state int selects the mode: bit 0x1 runs a chain of up to five
 * receiver-specific libraries, and bit 0x2 runs a single uncached library looked up on each call.
 * executeImpl serves calls from the active mode. Any miss invalidates compiled code and calls
 * executeAndSpecialize, which grows the chain or, once it holds five entries, drops it and
 * switches to uncached mode for good.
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

@GeneratedBy(PolyglotValueDispatch.InteropValue.IsNativePointerNode.class)
final class PolyglotValueDispatchFactory$InteropValueFactory$IsNativePointerNodeGen extends PolyglotValueDispatch.InteropValue.IsNativePointerNode {

    /**
     * Gives volatile reads and compare-and-set on cached0_cache, so threads racing to prepend
     * entries cannot overwrite each other.
     */
    static final InlineSupport.ReferenceField<PolyglotValueDispatchFactory.InteropValueFactory.IsNativePointerNodeGen.Cached0Data> CACHE_UPDATER = InlineSupport.ReferenceField.create(MethodHandles.lookup(), "cached0_cache", PolyglotValueDispatchFactory.InteropValueFactory.IsNativePointerNodeGen.Cached0Data.class);

    /**
     * Zero until the first call; compiled code treats it as a constant, so it changes only after
     * invalidation.
     */
    @CompilationFinal private int state;
    /**
     * Newest-first list of entries; null before the first specialization and again after the
     * switch to uncached mode.
     */
    @Node.Child @UnsafeAccessedField private PolyglotValueDispatchFactory.InteropValueFactory.IsNativePointerNodeGen.Cached0Data cached0_cache;

    private PolyglotValueDispatchFactory$InteropValueFactory$IsNativePointerNodeGen(PolyglotValueDispatch.InteropValue polyglotValue) {
        super(polyglotValue);
    }

    @Override
    @ExplodeLoop
    protected Object executeImpl(PolyglotLanguageContext context, Object receiver, Object[] args) {
        int state = this.state;
        if (state != 0) {
            if ((state & 0x1) != 0) /* Is-active doCached(PolyglotLanguageContext, Object, Object[], Node, InteropLibrary) */ {
                // Unrolled in compiled code, which the five-entry cap keeps bounded; each entry is
                // passed as the node for its library.
                for (PolyglotValueDispatchFactory.InteropValueFactory.IsNativePointerNodeGen.Cached0Data s = this.cached0_cache; s != null; s = s.next_) {
                    if (s.natives_.accepts(receiver)) {
                        return PolyglotValueDispatch.InteropValue.IsNativePointerNode.doCached(context, receiver, args, s, s.natives_);
                    }
                }
            }
            if ((state & 0x2) != 0) /* Is-active doCached with uncached library */ {
                return cached1Boundary(state, context, receiver, args);
            }
        }
        // Reached on the first call or on a miss, just before state is about to change.
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return executeAndSpecialize(context, receiver, args);
    }

    @TruffleBoundary
    private Object cached1Boundary(int state, PolyglotLanguageContext context, Object receiver, Object[] args) {
        // Makes this node the encapsulating node during the uncached call; finally restores the
        // previous one even if doCached throws.
        EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
        Node prev_ = encapsulating_.set(this);
        try {
            return PolyglotValueDispatch.InteropValue.IsNativePointerNode.doCached(context, receiver, args, this, PolyglotValueDispatchFactory.INTEROP_LIBRARY_.getUncached(receiver));
        } finally {
            encapsulating_.set(prev_);
        }
    }

    /**
     * Example: six receiver kinds arrive in turn; the first five each prepend an entry, and the
     * sixth walks five entries so count0_ reaches 5, adds nothing and falls through to the
     * uncached switch.
     */
    private Object executeAndSpecialize(PolyglotLanguageContext context, Object receiver, Object[] args) {
        int state = this.state;
        PolyglotValueDispatchFactory.InteropValueFactory.IsNativePointerNodeGen.Cached0Data s_ = null;
        if ((state & 0x2) == 0 /* is-not doCached with uncached library */) {
            while (true) {
                int count0_ = 0;
                PolyglotValueDispatchFactory.InteropValueFactory.IsNativePointerNodeGen.Cached0Data cache = CACHE_UPDATER.getVolatile(this);
                PolyglotValueDispatchFactory.InteropValueFactory.IsNativePointerNodeGen.Cached0Data original = cache;
                while (cache != null) {
                    // A hit here means another thread added a suitable entry after executeImpl
                    // missed; it is reused and state is untouched.
                    if (cache.natives_.accepts(receiver)) {
                        s_ = cache;
                        break;
                    }
                    cache = cache.next_;
                    count0_++;
                }
                if (cache == null) {
                    // at most 5 receiver-specific libraries are cached before switching to the uncached one
                    if (count0_ < 5) {
                        // The entry links to the old head and is adopted as a child of this node.
                        cache = insert(new PolyglotValueDispatchFactory.InteropValueFactory.IsNativePointerNodeGen.Cached0Data(original));
                        s_ = cache;
                        InteropLibrary natives = cache.insert(PolyglotValueDispatchFactory.INTEROP_LIBRARY_.create(receiver));
                        // Fails with NullPointerException if library creation yields null, before
                        // the entry is published.
                        Objects.requireNonNull(natives, "Specialization 'doCached(PolyglotLanguageContext, Object, Object[], Node, InteropLibrary)' cache 'natives' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                        cache.natives_ = natives;
                        // If the head changed since it was read, this entry is discarded and the
                        // search restarts on the new chain.
                        if (!CACHE_UPDATER.compareAndSet(this, original, cache)) {
                            continue;
                        }
                        state = state | 0x1 /* add-active doCached(PolyglotLanguageContext, Object, Object[], Node, InteropLibrary) */;
                        this.state = state;
                    }
                }
                if (cache != null) {
                    return PolyglotValueDispatch.InteropValue.IsNativePointerNode.doCached(context, receiver, args, s_, cache.natives_);
                }
                break;
            }
        }
        Node node__ = null;
        EncapsulatingNodeReference encapsulating_;
        Node encapsulatingNode_ = ((node__) != null ? node__ : this);
        PolyglotValueDispatchFactory.InteropValueFactory.IsNativePointerNodeGen currentNode_ = this;
        encapsulating_ = EncapsulatingNodeReference.getCurrent();
        Node prev_ = encapsulating_.set(encapsulatingNode_);
        try {
            InteropLibrary uncached = PolyglotValueDispatchFactory.INTEROP_LIBRARY_.getUncached(receiver);
            // Clearing the chain and bit 0x1 before setting 0x2 leaves one mode bit, and bit 0x2
            // keeps executeAndSpecialize from ever rebuilding the chain.
            this.cached0_cache = null;
            state = (state & 0xfffffffe) /* remove-active doCached(PolyglotLanguageContext, Object, Object[], Node, InteropLibrary) */;
            this.state = state = state | 0x2 /* add-active doCached with uncached library */;
            return PolyglotValueDispatch.InteropValue.IsNativePointerNode.doCached(context, receiver, args, currentNode_, uncached);
        } finally {
            encapsulating_.set(prev_);
        }
    }

    @Override
    public NodeCost getCost() {
        // Example: state 0x2 gives 0x2 & 0x1 == 0 and a null chain, so MONOMORPHIC; state 0x1 with
        // two entries has next_ set, so POLYMORPHIC.
        int state = this.state;
        if (state == 0) {
            return NodeCost.UNINITIALIZED;
        } else if ((state & (state - 1)) == 0 /* is-single-active */) {
            PolyglotValueDispatchFactory.InteropValueFactory.IsNativePointerNodeGen.Cached0Data cache = this.cached0_cache;
            if (cache == null || cache.next_ == null) {
                return NodeCost.MONOMORPHIC;
            }
        }
        return NodeCost.POLYMORPHIC;
    }

    /**
     * The constructor is private, so nodes are made only here.
     */
    @NeverDefault
    public static PolyglotValueDispatch.InteropValue.IsNativePointerNode create(PolyglotValueDispatch.InteropValue polyglotValue) {
        return new PolyglotValueDispatchFactory.InteropValueFactory.IsNativePointerNodeGen(polyglotValue);
    }

}

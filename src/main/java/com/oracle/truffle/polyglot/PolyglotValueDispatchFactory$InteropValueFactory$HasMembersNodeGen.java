/*
 * Dispatches a call on a guest object to the superclass's static doCached, passing an
 * InteropLibrary chosen for that object. On the fast path, executeImpl checks up to five cached
 * libraries in order and uses the first that accepts the object, or, in fallback mode, looks up an
 * uncached library behind a boundary. Misses transfer to the interpreter and executeAndSpecialize.
 * That method prepends a cached library with compare-and-set, or, when five are already present,
 * calls cachedExecute, which drops the list and moves to the uncached library. The int state
 * encodes which mode is active.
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

import java.lang.invoke.MethodHandles;
import java.util.Objects;

@GeneratedBy(PolyglotValueDispatch.InteropValue.HasMembersNode.class)
final class PolyglotValueDispatchFactory$InteropValueFactory$HasMembersNodeGen extends PolyglotValueDispatch.InteropValue.HasMembersNode {

    /**
     * Gives executeAndSpecialize a volatile read and compare-and-set on cached0_cache, so racing
     * specializations never replace each other's entries.
     */
    static final InlineSupport.ReferenceField<PolyglotValueDispatchFactory.InteropValueFactory.HasMembersNodeGen.Cached0Data> CACHE_UPDATER = InlineSupport.ReferenceField
                    .create(MethodHandles.lookup(), "cached0_cache", PolyglotValueDispatchFactory.InteropValueFactory.HasMembersNodeGen.Cached0Data.class);

    /**
     * Zero before the first call, 0b1 while the cached list serves calls, and 0b10 once the
     * uncached fallback does. Compiled code treats it as constant, so updates come only after
     * transferToInterpreterAndInvalidate.
     */
    @CompilationFinal private int state;
    /**
     * Most recently added cached entry; next_ leads to older ones.
     */
    @Child @UnsafeAccessedField private PolyglotValueDispatchFactory.InteropValueFactory.HasMembersNodeGen.Cached0Data cached0_cache;

    private PolyglotValueDispatchFactory$InteropValueFactory$HasMembersNodeGen(PolyglotValueDispatch.InteropValue value) {
        super(value);
    }

    @Override
    @ExplodeLoop
    protected Object executeImpl(PolyglotLanguageContext context, Object guestObject, Object[] args) {
        int state = this.state;
        if (state != 0 /* is-state_0 executeImpl(PolyglotLanguageContext, Object, Object[]) */) {
            if ((state & 0b1) != 0 /* is-active_0 doCached(PolyglotLanguageContext, Object, Object[], Node, InteropLibrary) */) {
                // Unrolled by the compiler; at most five iterations because the list is capped.
                for (PolyglotValueDispatchFactory.InteropValueFactory.HasMembersNodeGen.Cached0Data cache = this.cached0_cache; cache != null; cache = cache.next_) {
                    if (cache.objects_.accepts(guestObject)) {
                        return PolyglotValueDispatch.InteropValue.HasMembersNode.doCached(context, guestObject, args, cache, cache.objects_);
                    }
                }
            }
            // Caching has been abandoned, so the uncached library serves the call.
            if ((state & 0b10) != 0 /* is-active_1 doCached(PolyglotLanguageContext, Object, Object[], Node, InteropLibrary) */) {
                return cached1Boundary(state, context, guestObject, args);
            }
        }
        // The node is about to change shape, so compiled code built on the current state is
        // invalidated.
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return executeAndSpecialize(context, guestObject, args);
    }

    /**
     * A per-call uncached library lookup belongs outside compiled code.
     */
    @TruffleBoundary
    private Object cached1Boundary(int state, PolyglotLanguageContext context, Object guestObject, Object[] args) {
        // Installs this node as the encapsulating node for the uncached library and puts back the
        // previous one in finally, even when doCached throws.
        EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
        Node prev_ = encapsulating_.set(this);
        try {
            return PolyglotValueDispatch.InteropValue.HasMembersNode.doCached(context, guestObject, args, this, PolyglotValueDispatchFactory.INTEROP_LIBRARY_.getUncached(guestObject));
        } finally {
            encapsulating_.set(prev_);
        }
    }

    /**
     * Example: with four rejecting entries, bindings reaches 4 and a fifth entry is added; with
     * five rejecting entries, bindings is 5, none is added, and cachedExecute takes over.
     */
    private Object executeAndSpecialize(PolyglotLanguageContext context, Object guestObject, Object[] args) {
        int state = this.state;
        int bindings;
        PolyglotValueDispatchFactory.InteropValueFactory.HasMembersNodeGen.Cached0Data cached0 = null;
        // After the switch to fallback, the list is never scanned or extended here.
        if ((state & 0b10) == 0 /* is-not-active_1 doCached(PolyglotLanguageContext, Object, Object[], Node, InteropLibrary) */) {
            while (true) {
                PolyglotValueDispatchFactory.InteropValueFactory.HasMembersNodeGen.Cached0Data typedNext0;
                bindings = 0;
                // The scan and the new entry use this snapshot, and the compare-and-set below
                // fails if the head has moved since.
                PolyglotValueDispatchFactory.InteropValueFactory.HasMembersNodeGen.Cached0Data snapshot = CACHE_UPDATER.getVolatile(this);
                cached0 = snapshot;
                while (cached0 != null) {
                    if (cached0.objects_.accepts(guestObject)) {
                        break;
                    }
                    bindings++;
                    cached0 = cached0.next_;
                }
                // up to five cached libraries, after that the uncached one is used
                if (cached0 == null && bindings < 5) {
                    // The new entry points at the snapshot and is adopted under this node before
                    // it becomes visible.
                    typedNext0 = insert(new PolyglotValueDispatchFactory.InteropValueFactory.HasMembersNodeGen.Cached0Data(snapshot));
                    cached0 = typedNext0;
                    {
                        // The library is specialized to this guest object and adopted under the
                        // entry; a null result throws NullPointerException.
                        InteropLibrary objects_ = (cached0.insert(PolyglotValueDispatchFactory.INTEROP_LIBRARY_.create(guestObject)));
                        Objects.requireNonNull(objects_,
                                        "Specialization 'doCached(PolyglotLanguageContext, Object, Object[], Node, InteropLibrary)' cache 'objects' returned a 'null' default value. " +
                                                        "The cache initializer must never return a default value for this cache. " +
                                                        "Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                        cached0.objects_ = objects_;
                    }
                    // When another thread won, the new entry is discarded and the loop rescans,
                    // possibly finding a match added by that thread.
                    if (!CACHE_UPDATER.compareAndSet(this, snapshot, cached0)) {
                        continue;
                    }
                    state = state | 0b1 /* add-active_0 doCached(PolyglotLanguageContext, Object, Object[], Node, InteropLibrary) */;
                    this.state = state;
                }
                // Null means no entry matched and the list was already full.
                if (cached0 != null) {
                    return PolyglotValueDispatch.InteropValue.HasMembersNode.doCached(context, guestObject, args, cached0, cached0.objects_);
                } else {
                    break;
                }
            }
        }
        return cachedExecute(state, context, guestObject, args);
    }

    private Object cachedExecute(int state, PolyglotLanguageContext contextArgument, Object guestObjectArgument, Object[] args) {
        Node node = this;
        InteropLibrary objects;
        EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
        Node prev_ = encapsulating_.set(node);
        try {
            objects = PolyglotValueDispatchFactory.INTEROP_LIBRARY_.getUncached(guestObjectArgument);
            // Dropping the list lets its entries be collected and ends the scan in executeImpl;
            // the state replaces bit 0b1 with 0b10 to agree.
            cached0_cache = null;
            this.state = (state & ~0b1 /* remove-active_0
                                        * doCached(PolyglotLanguageContext, Object, Object[],
                                        * Node, InteropLibrary) */) | 0b10 /*
                                                                           * add-active_1
                                                                           * doCached(PolyglotLanguageContext,
                                                                           * Object, Object[],
                                                                           * Node, InteropLibrary)
                                                                           */;
            return PolyglotValueDispatch.InteropValue.HasMembersNode.doCached(contextArgument, guestObjectArgument, args, node, objects);
        } finally {
            encapsulating_.set(prev_);
        }
    }

    @Override
    public NodeCost getCost() {
        int state = this.state;
        if (state == 0) {
            return NodeCost.UNINITIALIZED;
        } else {
            // For nonzero state, state & (state - 1) == 0 means one bit is set: 0b10 & 0b01 = 0,
            // but 0b11 & 0b10 = 0b10. The fallback bit alone means a null cache and monomorphic;
            // the list bit alone is monomorphic for one entry and polymorphic for more.
            if ((state & (state - 1)) == 0 /* is-single-active doCached(PolyglotLanguageContext, Object, Object[], Node, InteropLibrary) */) {
                PolyglotValueDispatchFactory.InteropValueFactory.HasMembersNodeGen.Cached0Data cache = this.cached0_cache;
                if (cache == null || cache.next_ == null) {
                    return NodeCost.MONOMORPHIC;
                } else {
                    return NodeCost.POLYMORPHIC;
                }
            } else {
                return NodeCost.POLYMORPHIC;
            }
        }
    }

    @NeverDefault
    public static PolyglotValueDispatch.InteropValue.HasMembersNode create(PolyglotValueDispatch.InteropValue value) {
        return new PolyglotValueDispatchFactory.InteropValueFactory.HasMembersNodeGen(value);
    }
}

/*
 * Caches the meta-object check per receiver. executeImpl tests up to five linked entries whose
 * InteropLibrary must accept the instance. On a miss, executeAndSpecialize either adds an entry at
 * the head or, once five entries all reject it, clears the list and moves to a boundary path with
 * the uncached library. state_0_ holds only the two path bits, so it is compared as a whole int.
 */
package com.oracle.truffle.polyglot;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.CompilerDirectives.CompilationFinal;
import com.oracle.truffle.api.CompilerDirectives.TruffleBoundary;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.InlineSupport.UnsafeAccessedField;
import com.oracle.truffle.api.dsl.NeverDefault;
import com.oracle.truffle.api.interop.InteropLibrary;
import com.oracle.truffle.api.nodes.EncapsulatingNodeReference;
import com.oracle.truffle.api.nodes.ExplodeLoop;
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.api.nodes.Node.Child;

import java.lang.invoke.MethodHandles;
import java.util.Objects;

// IsMetaObjectNode
@GeneratedBy(PolyglotValueDispatch.InteropValue.IsMetaObjectNode.class)
final class PolyglotValueDispatchFactory$InteropValueFactory$IsMetaObjectNodeGen extends PolyglotValueDispatch.InteropValue.IsMetaObjectNode {

    /**
     * Lets executeAndSpecialize read cached0_cache volatilely and publish a new head by
     * compare-and-set.
     */
    static final com.oracle.truffle.api.dsl.InlineSupport.ReferenceField<PolyglotValueDispatchFactory.InteropValueFactory.IsMetaObjectNodeGen.Cached0Data> CACHED0_CACHE_UPDATER = com.oracle.truffle.api.dsl.InlineSupport.ReferenceField.create(MethodHandles.lookup(), "cached0_cache", PolyglotValueDispatchFactory.InteropValueFactory.IsMetaObjectNodeGen.Cached0Data.class);

    /**
     * Bit 0: entry list in use; bit 1: uncached path in use; 0 means the node has not run yet.
     */
    @CompilationFinal private int state_0_;
    /**
     * Head of the entry list, newest entry first, never more than five long.
     */
    @Child @UnsafeAccessedField private PolyglotValueDispatchFactory.InteropValueFactory.IsMetaObjectNodeGen.Cached0Data cached0_cache;

    private PolyglotValueDispatchFactory$InteropValueFactory$IsMetaObjectNodeGen(PolyglotValueDispatch.InteropValue receiverNode) {
        super(receiverNode);
    }

    @Override
    @ExplodeLoop
    protected Object executeImpl(PolyglotLanguageContext language, Object instance, Object[] arguments) {
        int state_0 = state_0_;
        if (state_0 != 0 /* is-active doCached(PolyglotLanguageContext, Object, Object[], Node, InteropLibrary) */) {
            if ((state_0 & 0b1) != 0 /* is-active doCached(PolyglotLanguageContext, Object, Object[], Node, InteropLibrary) */) {
                // Unrolled by ExplodeLoop; bounded because the list holds five entries at most.
                for (PolyglotValueDispatchFactory.InteropValueFactory.IsMetaObjectNodeGen.Cached0Data s0_ = this.cached0_cache; s0_ != null; s0_ = s0_.next_) {
                    if ((s0_.objects_.accepts(instance))) {
                        return PolyglotValueDispatch.InteropValue.IsMetaObjectNode.doCached(language, instance, arguments, s0_, s0_.objects_);
                    }
                }
            }
            // After the switch the list is null and bit 0 is clear, so every call ends here.
            if ((state_0 & 0b10) != 0 /* is-active doCached(PolyglotLanguageContext, Object, Object[], Node, InteropLibrary) */) {
                return cached1Boundary(state_0, language, instance, arguments);
            }
        }
        // Compiled code is invalidated before the state changes in the interpreter.
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return executeAndSpecialize(language, instance, arguments);
    }

    /**
     * Stays out of compiled code because the library is fetched on each call; this node is
     * installed as the encapsulating node and the previous one is restored in finally.
     */
    @TruffleBoundary
    private Object cached1Boundary(int state_0, PolyglotLanguageContext language, Object instance, Object[] arguments) {
        com.oracle.truffle.api.nodes.EncapsulatingNodeReference encapsulating_ = com.oracle.truffle.api.nodes.EncapsulatingNodeReference.getCurrent();
        Node encapsulating = encapsulating_.set(this);
        try {
            return PolyglotValueDispatch.InteropValue.IsMetaObjectNode.doCached(language, instance, arguments, this, PolyglotValueDispatchFactory.INTEROP_LIBRARY_.getUncached(instance));
        } finally {
            encapsulating_.set(encapsulating);
        }
    }

    /**
     * Chooses or extends a path for the instance, then delegates; it is reached only from the
     * interpreter after invalidation.
     */
    private boolean executeAndSpecialize(PolyglotLanguageContext language, Object instance, Object[] arguments) {
        int state_0 = state_0_;
        InteropLibrary objects__ = null;
        PolyglotValueDispatchFactory.InteropValueFactory.IsMetaObjectNodeGen.Cached0Data s0_ = null;
        // Repeats only after a lost compare-and-set, and is skipped once bit 1 is set.
        while ((state_0 & 0b10) == 0 /* is-not-active doCached(PolyglotLanguageContext, Object, Object[], Node, InteropLibrary) */) {
            int count0_ = 0;
            s0_ = CACHED0_CACHE_UPDATER.getVolatile(this);
            PolyglotValueDispatchFactory.InteropValueFactory.IsMetaObjectNodeGen.Cached0Data s0_original_ = s0_;
            // Finds the first entry that accepts the instance; count0_ counts the ones that
            // rejected it.
            while (s0_ != null) {
                if ((s0_.objects_.accepts(instance))) {
                    break;
                }
                count0_++;
                s0_ = s0_.next_;
            }
            if (s0_ == null) {
                {
                    // Example: two rejecting entries give count0_ 2, so a third is created; five
                    // rejecting leave s0_ null, and control falls to the uncached path.
                    if (count0_ < (5)) {
                        s0_ = insert(new PolyglotValueDispatchFactory.InteropValueFactory.IsMetaObjectNodeGen.Cached0Data(s0_original_));
                        {
                            objects__ = s0_.insert((PolyglotValueDispatchFactory.INTEROP_LIBRARY_.create(instance)));
                            // A null library would fail at the next accepts call, so it is
                            // rejected here.
                            Objects.requireNonNull(objects__, "Specialization 'doCached(PolyglotLanguageContext, Object, Object[], Node, InteropLibrary)' cache 'objects' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                            s0_.objects_ = objects__;
                        }
                        // If the head changed after it was read, the new entry is discarded and
                        // the walk restarts on the current list.
                        if (!CACHED0_CACHE_UPDATER.compareAndSet(this, s0_original_, s0_)) {
                            continue;
                        }
                        state_0 = (int) ((state_0 | 0b1 /* add-active doCached(PolyglotLanguageContext, Object, Object[], Node, InteropLibrary) */));
                        this.state_0_ = state_0;
                    }
                }
            }
            if (s0_ != null) {
                return PolyglotValueDispatch.InteropValue.IsMetaObjectNode.doCached(language, instance, arguments, s0_, s0_.objects_);
            }
            // Reached only when the list is full and no entry matched.
            break;
        }

        EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
        Node encapsulating = encapsulating_.set(this);
        try {
            Node thisNode__ = this;
            objects__ = PolyglotValueDispatchFactory.INTEROP_LIBRARY_.getUncached(instance);
            // Drops all entries and swaps bit 0 for bit 1, e.g. 0b01 becomes 0b10, so the node
            // stays on the boundary path.
            cached0_cache = null;
            state_0 = (int) ((state_0 & ~(0b1 /* remove-active doCached(PolyglotLanguageContext, Object, Object[], Node, InteropLibrary) */)) | (0b10 /* add-active doCached(PolyglotLanguageContext, Object, Object[], Node, InteropLibrary) */));
            state_0_ = state_0;
            return PolyglotValueDispatch.InteropValue.IsMetaObjectNode.doCached(language, instance, arguments, thisNode__, objects__);
        } finally {
            encapsulating_.set(encapsulating);
        }
    }

    /**
     * UNINITIALIZED at state 0; MONOMORPHIC when one bit is set and the list has zero or one
     * entry; otherwise POLYMORPHIC, e.g. state 0b01 with three entries.
     */
    @Override
    public com.oracle.truffle.api.nodes.NodeCost getCost() {
        int state_0 = state_0_;
        if (state_0 == 0 /* is-uninitialized  */) {
            return com.oracle.truffle.api.nodes.NodeCost.UNINITIALIZED;
        } else {
            // state & (state - 1) clears the lowest set bit, so zero means exactly one bit is set:
            // 0b10 gives 0, 0b11 gives 0b10.
            if ((state_0 & (state_0 - 1)) == 0 /* is-single-active  */) {
                PolyglotValueDispatchFactory.InteropValueFactory.IsMetaObjectNodeGen.Cached0Data s0_ = this.cached0_cache;
                if ((s0_ == null || s0_.next_ == null)) {
                    return com.oracle.truffle.api.nodes.NodeCost.MONOMORPHIC;
                }
            }
            return com.oracle.truffle.api.nodes.NodeCost.POLYMORPHIC;
        }
    }

    /**
     * Returns a fresh node with state 0, so its first execution specializes.
     */
    @NeverDefault
    public static PolyglotValueDispatch.InteropValue.IsMetaObjectNode create(PolyglotValueDispatch.InteropValue receiverNode) {
        return new PolyglotValueDispatchFactory.InteropValueFactory.IsMetaObjectNodeGen(receiverNode);
    }

}

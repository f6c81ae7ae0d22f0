/*
 * Node that returns an int[] for a readable member key of an interop object, computed by
 * TRegexUtil.InteropReadIntArrayMemberNode.read and specialized on the receiver. State bit 0
 * selects a chain of up to nine Read0Data entries, each with a receiver library bound to one kind
 * of object. Bit 1 selects an uncached receiver library with a stored dispatched array library.
 * execute tries these forms in order; on a miss, executeAndSpecialize grows the chain or replaces
 * it for good with the uncached form. The factories return a fresh cached node, a shared uncached
 * instance, or an inlined variant whose state lives in a host node.
 */
package com.oracle.truffle.js.runtime.util;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.InlineSupport;
import com.oracle.truffle.api.dsl.NeverDefault;
import com.oracle.truffle.api.dsl.UnsupportedSpecializationException;
import com.oracle.truffle.api.interop.InteropLibrary;
import com.oracle.truffle.api.nodes.EncapsulatingNodeReference;
import com.oracle.truffle.api.nodes.ExplodeLoop;
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.api.nodes.NodeCost;

import java.lang.invoke.MethodHandles;
import java.lang.invoke.VarHandle;
import java.util.Objects;

@GeneratedBy(TRegexUtil.InteropReadIntArrayMemberNode.class)
public final class TRegexUtilFactory$InteropReadIntArrayMemberNodeGen extends TRegexUtil.InteropReadIntArrayMemberNode {

    /**
     * Handle on each Read0Data's private state word; bits 0-2 of it hold the coerce node's state
     * for that entry.
     */
    static final InlineSupport.StateField READ0__INTEROP_READ_INT_ARRAY_MEMBER_NODE_READ0_STATE_0_UPDATER = InlineSupport.StateField.create(TRegexUtilFactory.InteropReadIntArrayMemberNodeGen.Read0Data.lookup_(), "read0_state_0_");
    /**
     * Handle on this node's own state_0_, used only to carve out bits 2-4 for the uncached coerce
     * node.
     */
    private static final InlineSupport.StateField STATE_0_InteropReadIntArrayMemberNode_UPDATER = InlineSupport.StateField.create(MethodHandles.lookup(), "state_0_");
    /**
     * Atomic access to read0_cache, needed for the volatile read and compareAndSet when chain
     * entries are added.
     */
    static final InlineSupport.ReferenceField<TRegexUtilFactory.InteropReadIntArrayMemberNodeGen.Read0Data> READ0_CACHE_UPDATER = InlineSupport.ReferenceField.create(MethodHandles.lookup(), "read0_cache", TRegexUtilFactory.InteropReadIntArrayMemberNodeGen.Read0Data.class);
    /**
     * One coerce node shared by all chain entries; it keeps its data in whichever entry is passed
     * to read as node.
     */
    private static final TRegexUtil.InteropToIntNode INLINED_READ0_COERCE_NODE_ = TRegexUtilFactory.InteropToIntNodeGen.inline(InlineSupport.InlineTarget.create(TRegexUtil.InteropToIntNode.class, TRegexUtilFactory.InteropReadIntArrayMemberNodeGen.READ0__INTEROP_READ_INT_ARRAY_MEMBER_NODE_READ0_STATE_0_UPDATER.subUpdater(0, 3), InlineSupport.ReferenceField.create(TRegexUtilFactory.InteropReadIntArrayMemberNodeGen.Read0Data.lookup_(), "read0_coerceNode__field1_", Node.class)));
    /**
     * Coerce node for the uncached form, with its data in bits 2-4 of state_0_ and in
     * read1_coerceNode__field1_.
     */
    private static final TRegexUtil.InteropToIntNode INLINED_READ1_COERCE_NODE_ = TRegexUtilFactory.InteropToIntNodeGen.inline(InlineSupport.InlineTarget.create(TRegexUtil.InteropToIntNode.class, STATE_0_InteropReadIntArrayMemberNode_UPDATER.subUpdater(2, 3), InlineSupport.ReferenceField.create(MethodHandles.lookup(), "read1_coerceNode__field1_", Node.class)));

    private static final TRegexUtilFactory.InteropReadIntArrayMemberNodeGen.Uncached UNCACHED = new TRegexUtilFactory.InteropReadIntArrayMemberNodeGen.Uncached();

    /**
     * Bit 0: chain active; bit 1: uncached form active; bits 2-4: uncached coerce node; zero means
     * not yet specialized.
     */
    @CompilerDirectives.CompilationFinal @InlineSupport.UnsafeAccessedField private int state_0_;
    @Node.Child @InlineSupport.UnsafeAccessedField private TRegexUtilFactory.InteropReadIntArrayMemberNodeGen.Read0Data read0_cache;
    @Node.Child @InlineSupport.UnsafeAccessedField private Node read1_coerceNode__field1_;
    /**
     * Set once on the switch to the uncached form; execute treats null as not ready and
     * respecializes.
     */
    @Node.Child private InteropLibrary read1_arrays_;

    private TRegexUtilFactory$InteropReadIntArrayMemberNodeGen() {
    }

    /**
     * Unlike the inlined form, the node parameter is used only in the exception; this node owns
     * the fields and is passed to read.
     */
    @ExplodeLoop
    @Override
    public int[] execute(Node node, Object obj, String key) {
        int state = state_0_;
        if ((state & 0b11) != 0 /* is-active read(Node, Object, String, InteropToIntNode, InteropLibrary, InteropLibrary) */) {
            if ((state & 0b1) != 0 /* is-active read(Node, Object, String, InteropToIntNode, InteropLibrary, InteropLibrary) */) {
                TRegexUtilFactory.InteropReadIntArrayMemberNodeGen.Read0Data s = read0_cache;
                while (s != null) {
                    // A cached library may only be used after it accepts obj; a miss in either
                    // test moves on to the next entry.
                    if (s.objs_.accepts(obj)) {
                        if ((s.objs_.isMemberReadable(obj, key))) {
                            return TRegexUtil.InteropReadIntArrayMemberNode.read(s, obj, key, INLINED_READ0_COERCE_NODE_, s.objs_, s.arrays_);

                        }
                    }
                    s = s.next_;
                }
            }
            if ((state & 0b10) != 0 /* is-active read(Node, Object, String, InteropToIntNode, InteropLibrary, InteropLibrary) */) {
                var encapsulating_ = EncapsulatingNodeReference.getCurrent();
                // Uncached libraries need an encapsulating node for their lookups; the previous
                // one is restored in finally even if read throws.
                var prev_ = encapsulating_.set(this);
                try {
                    {
                        InteropLibrary arrays__ = (read1_arrays_);
                        if (arrays__ != null && (TRegexUtilFactory.INTEROP_LIBRARY_.getUncached().isMemberReadable(obj, key))) {
                            return this.read1Boundary(state, node, obj, key, arrays__);
                        }
                    }
                } finally {
                    encapsulating_.set(prev_);
                }
            }
        }
        // Nothing active matched: compiled code is invalidated before the tree is changed.
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return executeAndSpecialize(node, obj, key);
    }

    /**
     * The boundary keeps the uncached receiver lookup and read out of compiled code.
     */
    @CompilerDirectives.TruffleBoundary
    private int[] read1Boundary(int state, Node node, Object obj, String key, InteropLibrary arrays__) {
        InteropLibrary objs__ = (TRegexUtilFactory.INTEROP_LIBRARY_.getUncached());
        return TRegexUtil.InteropReadIntArrayMemberNode.read(this, obj, key, INLINED_READ1_COERCE_NODE_, objs__, arrays__);
    }

    /**
     * Example: with two entries that both reject obj, count0_ is 2 and a third entry becomes the
     * head; with nine entries, the next unmatched receiver switches the node to the uncached form.
     */
    private int[] executeAndSpecialize(Node node, Object obj, String key) {
        int state = state_0_;
        if ((state & 0b10) == 0 /* is-not-active read(Node, Object, String, InteropToIntNode, InteropLibrary, InteropLibrary) */) {
            while (true) {
                int count0_ = 0;
                // Volatile read paired with compareAndSet below so an entry added concurrently is
                // not lost.
                TRegexUtilFactory.InteropReadIntArrayMemberNodeGen.Read0Data s_ = READ0_CACHE_UPDATER.getVolatile(this);
                TRegexUtilFactory.InteropReadIntArrayMemberNodeGen.Read0Data p = s_;
                while (s_!= null && ((!s_.objs_.accepts(obj) || !s_.objs_.isMemberReadable(obj, key)))) {
                    s_ = s_.next_;
                    count0_++;
                }
                if (s_ == null) {
                    // read(Node, Object, String, InteropToIntNode, InteropLibrary, InteropLibrary)
                    InteropLibrary objs__shared = insert(TRegexUtilFactory.INTEROP_LIBRARY_.create(obj));
                    // When nine entries exist or key is unreadable, no entry is added and control
                    // falls to the uncached form.
                    if (objs__shared.isMemberReadable(obj, key) && count0_ < (9)) {
                        s_ = insert(new TRegexUtilFactory.InteropReadIntArrayMemberNodeGen.Read0Data(p));
                        Objects.requireNonNull(s_.insert((objs__shared)), "Specialization 'read(Node, Object, String, InteropToIntNode, InteropLibrary, InteropLibrary)' cache 'objs' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                        s_.objs_ = objs__shared;
                        InteropLibrary arrays__shared = s_.insert((TRegexUtilFactory.INTEROP_LIBRARY_.createDispatched((1))));
                        Objects.requireNonNull(arrays__shared, "Specialization 'read(Node, Object, String, InteropToIntNode, InteropLibrary, InteropLibrary)' cache 'arrays' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                        s_.arrays_ = arrays__shared;
                        // The head moved since it was read; the walk restarts against the current
                        // chain.
                        if (!READ0_CACHE_UPDATER.compareAndSet(this, p, s_)) {
                            continue;
                        }
                        state = state | 0b1 /* add-active read(Node, Object, String, InteropToIntNode, InteropLibrary, InteropLibrary) */;
                        // Bit 0 is written only after the entry is linked in, so an active chain
                        // always has a head.
                        state_0_ = state;
                    }
                }
                if (s_ != null) {
                    return TRegexUtil.InteropReadIntArrayMemberNode.read(s_, obj, key, INLINED_READ0_COERCE_NODE_, s_.objs_, s_.arrays_);
                }
                break;
            }
        }
        {
            InteropLibrary objs__ = null;
            var encapsulating_ = EncapsulatingNodeReference.getCurrent();
            var prev_ = encapsulating_.set(this);
            try {
                {
                    objs__ = (TRegexUtilFactory.INTEROP_LIBRARY_.getUncached());
                    if ((objs__.isMemberReadable(obj, key))) {
                        // A single dispatched array library (limit 1) is kept for every later
                        // receiver in this form.
                        InteropLibrary arrays__shared = insert(TRegexUtilFactory.INTEROP_LIBRARY_.createDispatched((1)));
                        Objects.requireNonNull(arrays__shared, "Specialization 'read(Node, Object, String, InteropToIntNode, InteropLibrary, InteropLibrary)' cache 'arrays' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                        // The fence orders the library's construction before it is published in
                        // read1_arrays_.
                        VarHandle.storeStoreFence();
                        this.read1_arrays_ = arrays__shared;
                        // The chain is discarded and bit 0 swapped for bit 1, e.g. 0b01 becomes
                        // 0b10, so only the uncached form runs afterwards.
                        read0_cache = null;
                        state = (state & ~0b1 /* remove-active read(Node, Object, String, InteropToIntNode, InteropLibrary, InteropLibrary) */) | 0b10 /* add-active read(Node, Object, String, InteropToIntNode, InteropLibrary, InteropLibrary) */;
                        state_0_ = state;
                        return TRegexUtil.InteropReadIntArrayMemberNode.read(this, obj, key, INLINED_READ1_COERCE_NODE_, objs__, arrays__shared);

                    }
                }
            } finally {
                encapsulating_.set(prev_);
            }
        }
        // Reached when even the uncached library reports key as not readable on obj.
        throw new UnsupportedSpecializationException(this, new Node[] {null, null, null}, node, obj, key);
    }

    /**
     * Example: 0b01 with one chain entry gives MONOMORPHIC and with two gives POLYMORPHIC; 0b10
     * has a null chain, so it gives MONOMORPHIC.
     */
    @Override
    public NodeCost getCost() {
        int state = state_0_;
        if ((state & 0b11) == 0) {
            return NodeCost.UNINITIALIZED;
        } else {
            // x & (x - 1) is zero only when at most one of the two form bits is set.
            if ((state & 0b11 & ((state & 0b11) - 1)) == 0) {
                TRegexUtilFactory.InteropReadIntArrayMemberNodeGen.Read0Data s = read0_cache;
                if (s == null || s.next_ == null) {
                    return NodeCost.MONOMORPHIC;
                }
            }
            return NodeCost.POLYMORPHIC;
        }
    }

    @NeverDefault
    public static TRegexUtil.InteropReadIntArrayMemberNode create() {
        return new TRegexUtilFactory.InteropReadIntArrayMemberNodeGen();
    }

    @NeverDefault
    public static TRegexUtil.InteropReadIntArrayMemberNode getUncached() {
        return UNCACHED;
    }

    /**
     * The target must supply, in this order, a 5-bit state field and three reference fields,
     * matching the indices 0-3 read by the Inlined constructor.
     */
    @NeverDefault
    public static TRegexUtil.InteropReadIntArrayMemberNode inline(@InlineSupport.RequiredFields({@InlineSupport.RequiredField(bits = 5, value = InlineSupport.StateField.class),
            @InlineSupport.RequiredField(type = Node.class, value = InlineSupport.ReferenceField.class),
            @InlineSupport.RequiredField(type = Node.class, value = InlineSupport.ReferenceField.class),
            @InlineSupport.RequiredField(type = Node.class, value = InlineSupport.ReferenceField.class)}) InlineSupport.InlineTarget target) {
        return new TRegexUtilFactory.InteropReadIntArrayMemberNodeGen.Inlined(target);
    }

}

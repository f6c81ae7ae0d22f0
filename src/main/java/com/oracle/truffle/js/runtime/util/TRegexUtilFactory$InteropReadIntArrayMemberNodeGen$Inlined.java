/*
 * Inlined form of the member-read node: it owns no node data and instead reads and writes its
 * state bits and cached references through InlineSupport field handles taken from an InlineTarget,
 * so the host node passed to execute holds all the data. execute tries the active forms recorded
 * in the state word. Bit 0 walks a chain of Read0Data entries, each bound to one kind of receiver.
 * Bit 1 uses an uncached receiver library with a stored dispatched array library. On a miss it
 * invalidates and calls executeAndSpecialize, which adds a chain entry (nine at most) or switches
 * for good to the uncached form; every successful path ends in
 * TRegexUtil.InteropReadIntArrayMemberNode.read.
 */
package com.oracle.truffle.js.runtime.util;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.InlineSupport;
import com.oracle.truffle.api.dsl.UnsupportedSpecializationException;
import com.oracle.truffle.api.interop.InteropLibrary;
import com.oracle.truffle.api.nodes.DenyReplace;
import com.oracle.truffle.api.nodes.EncapsulatingNodeReference;
import com.oracle.truffle.api.nodes.ExplodeLoop;
import com.oracle.truffle.api.nodes.Node;

import java.lang.invoke.VarHandle;
import java.util.Objects;

@GeneratedBy(TRegexUtil.InteropReadIntArrayMemberNode.class)
@DenyReplace
final class TRegexUtilFactory$InteropReadIntArrayMemberNodeGen$Inlined extends TRegexUtil.InteropReadIntArrayMemberNode {

    /**
     * Five-bit state slot in the host node: bit 0 marks the chain active, bit 1 the uncached form,
     * and bits 2-4 belong to read1_coerceNode_ through subUpdater(2, 3).
     */
    private final InlineSupport.StateField state_0_;
    /**
     * Head of the Read0Data chain in the host; each new entry links to the old head, so the newest
     * entry comes first.
     */
    private final InlineSupport.ReferenceField<TRegexUtilFactory.InteropReadIntArrayMemberNodeGen.Read0Data> read0_cache;
    private final InlineSupport.ReferenceField<Node> read1_coerceNode__field1_;
    /**
     * Null until the switch to the uncached form stores the dispatched array library; execute
     * checks for null before using bit 1.
     */
    private final InlineSupport.ReferenceField<InteropLibrary> read1_arrays_;

    /**
     * Shared by all chain entries; its state bits 0-2 and reference live in each Read0Data, so it
     * must be called with that entry as node.
     */
    private final TRegexUtil.InteropToIntNode read0_coerceNode_;
    private final TRegexUtil.InteropToIntNode read1_coerceNode_;
    /**
     * Not adoptable because this object has no place in the tree; its data sits in the host node's
     * fields.
     */
    @Override
    public boolean isAdoptable() {
        return false;
    }

    /**
     * Indices 0-3 must follow the order of the RequiredFields declared on inline(); the assert
     * rejects targets built for another node class.
     */
    TRegexUtilFactory$InteropReadIntArrayMemberNodeGen$Inlined(InlineSupport.InlineTarget target) {
        assert target.getTargetClass().isAssignableFrom(TRegexUtil.InteropReadIntArrayMemberNode.class);
        this.state_0_ = target.getState(0, 5);
        this.read0_cache = target.getReference(1, TRegexUtilFactory.InteropReadIntArrayMemberNodeGen.Read0Data.class);
        this.read1_coerceNode__field1_ = target.getReference(2, Node.class);
        this.read1_arrays_ = target.getReference(3, InteropLibrary.class);
        this.read0_coerceNode_ = TRegexUtilFactory.InteropToIntNodeGen.inline(InlineSupport.InlineTarget.create(TRegexUtil.InteropToIntNode.class, TRegexUtilFactory.InteropReadIntArrayMemberNodeGen.READ0__INTEROP_READ_INT_ARRAY_MEMBER_NODE_READ0_STATE_0_UPDATER.subUpdater(0, 3), InlineSupport.ReferenceField.create(TRegexUtilFactory.InteropReadIntArrayMemberNodeGen.Read0Data.lookup_(), "read0_coerceNode__field1_", Node.class)));
        this.read1_coerceNode_ = TRegexUtilFactory.InteropToIntNodeGen.inline(InlineSupport.InlineTarget.create(TRegexUtil.InteropToIntNode.class, state_0_.subUpdater(2, 3), read1_coerceNode__field1_));
    }

    /**
     * ExplodeLoop unrolls the chain walk in compiled code; the nine-entry cap keeps the unrolled
     * walk bounded.
     */
    @ExplodeLoop
    @Override
    public int[] execute(Node node, Object obj, String key) {
        int state = state_0_.get(node);
        // State 0 means nothing is specialized yet, so control skips straight to respecialization.
        if ((state & 0b11) != 0 /* is-active read(Node, Object, String, InteropToIntNode, InteropLibrary, InteropLibrary) */) {
            if ((state & 0b1) != 0 /* is-active read(Node, Object, String, InteropToIntNode, InteropLibrary, InteropLibrary) */) {
                TRegexUtilFactory.InteropReadIntArrayMemberNodeGen.Read0Data s = read0_cache.get(node);
                while (s != null) {
                    // A cached library may only be used once it accepts obj; an entry that accepts
                    // but finds key unreadable falls through to the next entry.
                    if (s.objs_.accepts(obj)) {
                        if ((s.objs_.isMemberReadable(obj, key))) {
                            // The entry is passed as node so the coerce node finds its inlined
                            // state inside that entry.
                            return TRegexUtil.InteropReadIntArrayMemberNode.read(s, obj, key, this.read0_coerceNode_,
                            s.objs_, s.arrays_);

                        }
                    }
                    s = s.next_;
                }
            }
            if ((state & 0b10) != 0 /* is-active read(Node, Object, String, InteropToIntNode, InteropLibrary, InteropLibrary) */) {
                // The host is published as encapsulating node while uncached libraries run, and
                // the previous one is restored in finally even if read throws.
                var encapsulating_ = EncapsulatingNodeReference.getCurrent();
                var prev_ = encapsulating_.set(node);
                try {
                    {
                        InteropLibrary arrays__ = (this.read1_arrays_.get(node));
                        // Null before the uncached form was set up; the fall-through then
                        // respecializes.
                        if (arrays__ != null) {
                            if ((TRegexUtilFactory.INTEROP_LIBRARY_.getUncached().isMemberReadable(obj, key))) {
                                return this.read1Boundary0(state, node, obj, key, arrays__);
                            }
                        }
                    }
                } finally {
                    encapsulating_.set(prev_);
                }
            }
        }
        // No active form matched: compiled code is invalidated and specialization continues in the
        // interpreter.
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return executeAndSpecialize(node, obj, key);
    }

    /**
     * The boundary keeps the uncached lookup and read out of compiled callers; the assert checks
     * that node carries the fields this inline target was built for.
     */
    @CompilerDirectives.TruffleBoundary
    private int[] read1Boundary0(int state, Node node, Object obj, String key, InteropLibrary arrays__) {
        InteropLibrary objs__ = (TRegexUtilFactory.INTEROP_LIBRARY_.getUncached());
        assert InlineSupport.validate(node, state_0_, read1_coerceNode__field1_);
        return TRegexUtil.InteropReadIntArrayMemberNode.read(node, obj, key, this.read1_coerceNode_,
        objs__, arrays__);
    }

    /**
     * Example: if three entries all reject obj, count0_ ends at 3 and a fourth entry is prepended;
     * with nine entries and a new unmatched receiver, no entry is added and the method switches to
     * the uncached form.
     */
    private int[] executeAndSpecialize(Node node, Object obj, String key) {
        int state = state_0_.get(node);
        // After bit 1 is set the chain is never grown or consulted again.
        if ((state & 0b10) == 0 /* is-not-active read(Node, Object, String, InteropToIntNode, InteropLibrary, InteropLibrary) */) {
            while (true) {
                int count0_ = 0;
                // Volatile read paired with the compareAndSet below, so an entry added
                // concurrently is not overwritten.
                TRegexUtilFactory.InteropReadIntArrayMemberNodeGen.Read0Data s_ = this.read0_cache.getVolatile(node);
                TRegexUtilFactory.InteropReadIntArrayMemberNodeGen.Read0Data p = s_;
                // Skips entries that reject obj or find key unreadable; count0_ ends as the number
                // of entries passed over.
                while (s_!= null && ((!s_.objs_.accepts(obj) || !s_.objs_.isMemberReadable(obj, key)))) {
                    s_ = s_.next_;
                    count0_++;
                }
                if (s_ == null) {
                    // read(Node, Object, String, InteropToIntNode, InteropLibrary, InteropLibrary)
                    InteropLibrary objs__shared = node.insert(TRegexUtilFactory.INTEROP_LIBRARY_.create(obj));
                    // When count0_ reaches 9, or key is not readable, s_ stays null and control
                    // goes on to the uncached form below.
                    if (objs__shared.isMemberReadable(obj, key) && count0_ < (9)) {
                        s_ = node.insert(new TRegexUtilFactory.InteropReadIntArrayMemberNodeGen.Read0Data(p));
                        Objects.requireNonNull(s_.insert((objs__shared)), "Specialization 'read(Node, Object, String, InteropToIntNode, InteropLibrary, InteropLibrary)' cache 'objs' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                        s_.objs_ = objs__shared;
                        InteropLibrary arrays__shared = s_.insert((TRegexUtilFactory.INTEROP_LIBRARY_.createDispatched((1))));
                        Objects.requireNonNull(arrays__shared, "Specialization 'read(Node, Object, String, InteropToIntNode, InteropLibrary, InteropLibrary)' cache 'arrays' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                        s_.arrays_ = arrays__shared;
                        // The head changed since it was read, so the whole walk restarts against
                        // the new chain.
                        if (!this.read0_cache.compareAndSet(node, p, s_)) {
                            continue;
                        }
                        // Bit 0 is set only after the entry is published, so an active chain never
                        // has an empty head.
                        state = state | 0b1 /* add-active read(Node, Object, String, InteropToIntNode, InteropLibrary, InteropLibrary) */;
                        state_0_.set(node, state);
                    }
                }
                // Either a matching existing entry or the one just added.
                if (s_ != null) {
                    return TRegexUtil.InteropReadIntArrayMemberNode.read(s_, obj, key, this.read0_coerceNode_,
                    s_.objs_, s_.arrays_);
                }
                break;
            }
        }
        {
            InteropLibrary objs__ = null;
            var encapsulating_ = EncapsulatingNodeReference.getCurrent();
            var prev_ = encapsulating_.set(node);
            try {
                {
                    // The uncached form pairs one receiver library that serves any object with a
                    // single dispatched array library (limit 1) stored in read1_arrays_.
                    objs__ = (TRegexUtilFactory.INTEROP_LIBRARY_.getUncached());
                    if ((objs__.isMemberReadable(obj, key))) {
                        InteropLibrary arrays__shared = node.insert(TRegexUtilFactory.INTEROP_LIBRARY_.createDispatched((1)));
                        Objects.requireNonNull(arrays__shared, "Specialization 'read(Node, Object, String, InteropToIntNode, InteropLibrary, InteropLibrary)' cache 'arrays' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                        // The fence orders the library's construction before it is published
                        // through read1_arrays_.
                        VarHandle.storeStoreFence();
                        this.read1_arrays_.set(node, arrays__shared);
                        // The chain is dropped and bit 0 swapped for bit 1, e.g. state 0b01
                        // becomes 0b10, so execute uses only the uncached form from now on.
                        this.read0_cache.set(node, null);
                        state = (state & ~0b1 /* remove-active read(Node, Object, String, InteropToIntNode, InteropLibrary, InteropLibrary) */) | 0b10 /* add-active read(Node, Object, String, InteropToIntNode, InteropLibrary, InteropLibrary) */;
                        state_0_.set(node, state);
                        assert InlineSupport.validate(node, state_0_, read1_coerceNode__field1_);
                        return TRegexUtil.InteropReadIntArrayMemberNode.read(node, obj, key, this.read1_coerceNode_,
                        objs__, arrays__shared);

                    }
                }
            } finally {
                encapsulating_.set(prev_);
            }
        }
        // Reached when even the uncached library reports key as not a readable member of obj.
        throw new UnsupportedSpecializationException(this, new Node[] {null, null, null}, node, obj, key);
    }

}

/*
 * Picks how to reach the static exec helper for a receiver and a String member name, passing it an
 * interop library and an inlined to-int node. execute checks the state bits in state_0_: bit 0
 * walks a linked list of per-receiver cached libraries, and bit 1 uses the shared uncached library
 * behind a boundary. A call that neither path accepts drops to the interpreter and goes through
 * executeAndSpecialize. That method adds cache entries by compare-and-set, or switches the node to
 * the uncached path for good. It throws when the name is not a String or the member is not
 * invocable.
 */
package com.oracle.truffle.js.runtime.util;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.CompilerDirectives.CompilationFinal;
import com.oracle.truffle.api.CompilerDirectives.TruffleBoundary;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.InlineSupport.InlineTarget;
import com.oracle.truffle.api.dsl.InlineSupport.ReferenceField;
import com.oracle.truffle.api.dsl.InlineSupport.RequiredField;
import com.oracle.truffle.api.dsl.InlineSupport.RequiredFields;
import com.oracle.truffle.api.dsl.InlineSupport.StateField;
import com.oracle.truffle.api.dsl.InlineSupport.UnsafeAccessedField;
import com.oracle.truffle.api.dsl.NeverDefault;
import com.oracle.truffle.api.dsl.UnsupportedSpecializationException;
import com.oracle.truffle.api.interop.InteropLibrary;
import com.oracle.truffle.api.nodes.EncapsulatingNodeReference;
import com.oracle.truffle.api.nodes.ExplodeLoop;
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.api.nodes.Node.Child;
import com.oracle.truffle.api.nodes.NodeCost;

import java.lang.invoke.MethodHandles;
import java.util.Objects;

@GeneratedBy(TRegexUtil.InvokeGetGroupBoundariesMethodNode.class)
@SuppressWarnings("unused")
public final class TRegexUtilFactory$InvokeGetGroupBoundariesMethodNodeGen extends TRegexUtil.InvokeGetGroupBoundariesMethodNode {

    /**
     * Updater for each cache entry's own state field; bits 0 to 2 of it hold the state of that
     * entry's inlined to-int node.
     */
    static final StateField EXEC0__INVOKE_GET_GROUP_BOUNDARIES_METHOD_NODE_EXEC0_STATE_0_UPDATER = StateField.create(TRegexUtilFactory.InvokeGetGroupBoundariesMethodNodeGen.Exec0Data.lookup_(), "exec0_state_0_");
    /**
     * Updater for this node's state_0_. Bits 0 and 1 are the specialization flags, and bits 2 to 4
     * belong to the exec1 to-int node.
     */
    private static final StateField STATE_0_InvokeGetGroupBoundariesMethodNode_UPDATER = StateField.create(MethodHandles.lookup(), "state_0_");
    static final ReferenceField<TRegexUtilFactory.InvokeGetGroupBoundariesMethodNodeGen.Exec0Data> EXEC0_CACHE_UPDATER = ReferenceField.create(MethodHandles.lookup(), "exec0_cache", TRegexUtilFactory.InvokeGetGroupBoundariesMethodNodeGen.Exec0Data.class);
    /**
     * One static inlined node serves every cache entry, because its state and child live in the
     * Exec0Data entry passed as the node argument to exec.
     */
    private static final TRegexUtil.InteropToIntNode INLINED_EXEC0_TO_INT_NODE_ = TRegexUtilFactory.InteropToIntNodeGen.inline(InlineTarget.create(TRegexUtil.InteropToIntNode.class, EXEC0__INVOKE_GET_GROUP_BOUNDARIES_METHOD_NODE_EXEC0_STATE_0_UPDATER.subUpdater(0, 3), ReferenceField.create(TRegexUtilFactory.InvokeGetGroupBoundariesMethodNodeGen.Exec0Data.lookup_(), "exec0_toIntNode__field1_", Node.class)));
    private static final TRegexUtil.InteropToIntNode INLINED_EXEC1_TO_INT_NODE_ = TRegexUtilFactory.InteropToIntNodeGen.inline(InlineTarget.create(TRegexUtil.InteropToIntNode.class, STATE_0_InvokeGetGroupBoundariesMethodNode_UPDATER.subUpdater(2, 3), ReferenceField.create(MethodHandles.lookup(), "exec1_toIntNode__field1_", Node.class)));
    /**
     * Shared instance handed out by getUncached.
     */
    private static final TRegexUtilFactory.InvokeGetGroupBoundariesMethodNodeGen.Uncached UNCACHED = new TRegexUtilFactory.InvokeGetGroupBoundariesMethodNodeGen.Uncached();

    /**
     * Compilation-final, so compiled code treats the flags as constants, and changing them
     * requires the invalidation done before executeAndSpecialize.
     */
    @CompilationFinal @UnsafeAccessedField private int state_0_;
    /**
     * Head of the cache list; executeAndSpecialize swaps the head only by compare-and-set and
     * clears it when exec1 takes over.
     */
    @Child @UnsafeAccessedField private TRegexUtilFactory.InvokeGetGroupBoundariesMethodNodeGen.Exec0Data exec0_cache;
    @Child @UnsafeAccessedField private Node exec1_toIntNode__field1_;

    private TRegexUtilFactory$InvokeGetGroupBoundariesMethodNodeGen() {
    }

    /**
     * Unrolling is bounded because the cache list never holds more than nine entries.
     */
    @ExplodeLoop
    @Override
    public int execute(Node node, Object receiver, Object methodName, int arg1) {
        int state_0 = state_0_;

        // With both flag bits clear nothing is specialized yet, and a non-String name always falls
        // through to specialization.
        if ((state_0 & 0b11) != 0 && methodName instanceof String) {
            String methodName_ = (String) methodName;
            if ((state_0 & 0b1) != 0) {
                TRegexUtilFactory.InvokeGetGroupBoundariesMethodNodeGen.Exec0Data s0_ = exec0_cache;
                while (s0_ != null) {
                    // An entry matches only if its library accepts this receiver and also reports
                    // the member invocable; otherwise the walk moves to the next entry.
                    if ((s0_.objs_.accepts(receiver)) && (s0_.objs_.isMemberInvocable(receiver, methodName_))) {
                        return TRegexUtil.InvokeGetGroupBoundariesMethodNode.exec(s0_, receiver, methodName_, arg1, s0_.objs_, INLINED_EXEC0_TO_INT_NODE_);
                    }
                    s0_ = s0_.next_;
                }
            }
            if ((state_0 & 0b10) != 0) {
                // Makes this node the encapsulating node while the uncached library runs, and
                // restores the previous one in the finally block.
                EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
                Node encapsulatingNode_ = encapsulating_.set(this);
                try {
                    InteropLibrary objs__ = TRegexUtilFactory.INTEROP_LIBRARY_.getUncached();
                    if (objs__.isMemberInvocable(receiver, methodName_)) {
                        // Keeps the uncached library call out of compiled code.
                        return exec1Boundary(state_0, node, receiver, methodName_, arg1);
                    }
                } finally {
                    encapsulating_.set(encapsulatingNode_);
                }
            }
        }
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return executeAndSpecialize(node, receiver, methodName, arg1);
    }

    @TruffleBoundary
    private int exec1Boundary(int state_0, Node node, Object receiver, String methodName, int arg1) {
        return TRegexUtil.InvokeGetGroupBoundariesMethodNode.exec(this, receiver, methodName, arg1, TRegexUtilFactory.INTEROP_LIBRARY_.getUncached(), INLINED_EXEC1_TO_INT_NODE_);
    }

    /**
     * Runs in the interpreter, re-reads the flags, and picks or installs a specialization before
     * doing the call itself.
     */
    private int executeAndSpecialize(Node node, Object receiver, Object methodName, int arg1) {
        int state_0 = state_0_;
        if (methodName instanceof String) {
            String methodName_ = (String) methodName;
            // Once exec1 is active the cache is never rebuilt, so this branch is skipped.
            if ((state_0 & 0b10) == 0) {
                while (true) {
                    int count0_ = 0;
                    // Read volatile because another thread may be pushing an entry at the same
                    // time; the original head is kept for the compare-and-set.
                    TRegexUtilFactory.InvokeGetGroupBoundariesMethodNodeGen.Exec0Data s0_ = EXEC0_CACHE_UPDATER.getVolatile(this);
                    TRegexUtilFactory.InvokeGetGroupBoundariesMethodNodeGen.Exec0Data s0_original_ = s0_;
                    while (s0_ != null) {
                        if ((s0_.objs_.accepts(receiver)) && (s0_.objs_.isMemberInvocable(receiver, methodName_))) {
                            break;
                        }
                        s0_ = s0_.next_;
                        count0_++;
                    }
                    // No entry matched, and count0_ now equals the list length.
                    if (s0_ == null) {
                        InteropLibrary objs__ = insert((TRegexUtilFactory.INTEROP_LIBRARY_.create(receiver)));
                        if (objs__.isMemberInvocable(receiver, methodName_)) {
                            // With nine entries count0_ is 9, so no entry is added and s0_ stays
                            // null. Control then reaches the uncached path, which discards the
                            // whole cache.
                            if (count0_ < (9)) {
                                s0_ = insert(new TRegexUtilFactory.InvokeGetGroupBoundariesMethodNodeGen.Exec0Data(s0_original_));
                                s0_.objs_ = Objects.requireNonNull(s0_.insert((objs__)), "Specialization 'exec(Node, Object, String, int, InteropLibrary, InteropToIntNode)' cache 'objs' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                                // the cache list changed concurrently; search again
                                if (!EXEC0_CACHE_UPDATER.compareAndSet(this, s0_original_, s0_)) {
                                    // Another thread changed the head, so the new entry is dropped
                                    // and the search restarts from the fresh head.
                                    continue;
                                }
                                // The flag is set only after the entry is published.
                                state_0 = state_0 | 0b1;
                                state_0_ = state_0;
                            }
                        }
                    }
                    // s0_ is null when the cached library said the member is not invocable or the
                    // cache is full; both cases try the uncached library next.
                    if (s0_ != null) {
                        return TRegexUtil.InvokeGetGroupBoundariesMethodNode.exec(s0_, receiver, methodName_, arg1, s0_.objs_, INLINED_EXEC0_TO_INT_NODE_);
                    }
                    break;
                }
            }
            InteropLibrary objs__ = null;
            EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
            Node encapsulatingNode_ = encapsulating_.set(this);
            try {
                objs__ = TRegexUtilFactory.INTEROP_LIBRARY_.getUncached();
                if (objs__.isMemberInvocable(receiver, methodName_)) {
                    // Drops all cached entries and replaces bit 0 with bit 1, so later calls only
                    // take the uncached path.
                    this.exec0_cache = null;
                    state_0_ = (state_0 & 0xfffffffe /* remove exec0 */) | (0b10 /* add exec1 (uncached library) */);
                    return TRegexUtil.InvokeGetGroupBoundariesMethodNode.exec(this, receiver, methodName_, arg1, objs__, INLINED_EXEC1_TO_INT_NODE_);
                }
            } finally {
                encapsulating_.set(encapsulatingNode_);
            }
        }
        // Reached when the name is not a String or even the uncached library finds the member not
        // invocable.
        throw new UnsupportedSpecializationException(this, new Node[] {null, null, null, null}, node, receiver, methodName, arg1);
    }

    /**
     * UNINITIALIZED when no flag is set. If exactly one flag is set (x & (x - 1) == 0), the cost
     * is MONOMORPHIC when the cache is empty or has one entry. For example, exec1 alone leaves
     * exec0_cache null and gives MONOMORPHIC, while two cached entries give POLYMORPHIC.
     */
    @Override
    public NodeCost getCost() {
        int state_0 = state_0_;
        if ((state_0 & 0b11) == 0) {
            return NodeCost.UNINITIALIZED;
        } else {
            if ((state_0 & 0b11) != 0 && ((state_0 & 0b11) & ((state_0 & 0b11) - 1)) == 0) {
                TRegexUtilFactory.InvokeGetGroupBoundariesMethodNodeGen.Exec0Data s0_ = exec0_cache;
                if (s0_ == null || s0_.next_ == null) {
                    return NodeCost.MONOMORPHIC;
                }
            }
            return NodeCost.POLYMORPHIC;
        }
    }

    @NeverDefault
    public static TRegexUtil.InvokeGetGroupBoundariesMethodNode create() {
        return new TRegexUtilFactory.InvokeGetGroupBoundariesMethodNodeGen();
    }

    @NeverDefault
    public static TRegexUtil.InvokeGetGroupBoundariesMethodNode getUncached() {
        return UNCACHED;
    }

    /**
     * The host must supply five state bits and two node references; the Inlined class keeps its
     * state in these instead of its own fields.
     */
    @NeverDefault
    public static TRegexUtil.InvokeGetGroupBoundariesMethodNode inline(@RequiredFields({
                    @RequiredField(bits = 5, value = StateField.class),
                    @RequiredField(type = Node.class, value = ReferenceField.class),
                    @RequiredField(type = Node.class, value = ReferenceField.class)
    }) InlineTarget target) {
        return new TRegexUtilFactory.InvokeGetGroupBoundariesMethodNodeGen.Inlined(target);
    }
}

/*
 * Invokes an interop member with arguments. doDefault gets two inlined helpers: a SharedInvokeNode
 * that performs the invoke, and a ToGuestValuesNode, named for converting the arguments to guest
 * values. Both helpers store their state in this node: each has its own bit range of state_0_ and
 * its own pair of reference fields. With a single specialization, the node reports itself as
 * monomorphic.
 */
package com.oracle.truffle.polyglot;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.InlineSupport;
import com.oracle.truffle.api.dsl.NeverDefault;
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.api.nodes.NodeCost;

import java.lang.invoke.MethodHandles;

@GeneratedBy(PolyglotValueDispatch.InteropValue.InvokeNode.class)
final class PolyglotValueDispatchFactory$InteropValueFactory$InvokeNodeGen extends PolyglotValueDispatch.InteropValue.InvokeNode {

    /**
     * One int is shared by both inlined helpers, so their bit ranges must not overlap.
     */
    private static final InlineSupport.StateField STATE_0_InvokeNode_UPDATER = InlineSupport.StateField.create(MethodHandles.lookup(), "state_0_");

    /**
     * The invoke helper owns bits 0 to 7 of state_0_, the same layout used by the no-argument
     * invoke node.
     */
    private static final PolyglotValueDispatch.InteropValue.SharedInvokeNode INLINED_SHARED_INVOKE_ = PolyglotValueDispatchFactory.InteropValueFactory.SharedInvokeNodeGen.inline(InlineSupport.InlineTarget.create(PolyglotValueDispatch.InteropValue.SharedInvokeNode.class, STATE_0_InvokeNode_UPDATER.subUpdater(0, 8), InlineSupport.ReferenceField.create(MethodHandles.lookup(), "sharedInvoke__field1_", Node.class), InlineSupport.ReferenceField.create(MethodHandles.lookup(), "sharedInvoke__field2_", Object.class)));
    /**
     * The argument helper owns seven bits starting at bit 8, that is bits 8 to 14, so it sits
     * right after the invoke helper's range.
     */
    private static final PolyglotLanguageContext.ToGuestValuesNode INLINED_TO_GUEST_VALUES_ = PolyglotLanguageContextFactory.ToGuestValuesNodeGen.inline(InlineSupport.InlineTarget.create(PolyglotLanguageContext.ToGuestValuesNode.class, STATE_0_InvokeNode_UPDATER.subUpdater(8, 7), InlineSupport.ReferenceField.create(MethodHandles.lookup(), "toGuestValues__field1_", Node.class), InlineSupport.ReferenceField.create(MethodHandles.lookup(), "toGuestValues__field2_", Object.class)));

    @CompilerDirectives.CompilationFinal @InlineSupport.UnsafeAccessedField private int state_0_;
    @Node.Child @InlineSupport.UnsafeAccessedField private Node sharedInvoke__field1_;
    @CompilerDirectives.CompilationFinal @InlineSupport.UnsafeAccessedField private Object sharedInvoke__field2_;
    /**
     * Reference slots for the argument helper, separate from the sharedInvoke fields, so the two
     * helpers never overwrite each other's nodes or cached objects.
     */
    @Node.Child @InlineSupport.UnsafeAccessedField private Node toGuestValues__field1_;
    @CompilerDirectives.CompilationFinal @InlineSupport.UnsafeAccessedField private Object toGuestValues__field2_;

    private PolyglotValueDispatchFactory$InteropValueFactory$InvokeNodeGen(PolyglotValueDispatch.InteropValue value) {
        super(value);
    }

    @Override
    protected Object executeImpl(PolyglotLanguageContext context, Object receiver, Object[] args) {
        // The order of the helpers must match doDefault's parameters, because each helper is bound
        // to its own field set.
        return doDefault(context, receiver, args, INLINED_SHARED_INVOKE_, INLINED_TO_GUEST_VALUES_);
    }

    @Override
    public NodeCost getCost() {
        return NodeCost.MONOMORPHIC;
    }

    @NeverDefault
    public static PolyglotValueDispatch.InteropValue.InvokeNode create(PolyglotValueDispatch.InteropValue value) {
        return new PolyglotValueDispatchFactory.InteropValueFactory.InvokeNodeGen(value);
    }

}

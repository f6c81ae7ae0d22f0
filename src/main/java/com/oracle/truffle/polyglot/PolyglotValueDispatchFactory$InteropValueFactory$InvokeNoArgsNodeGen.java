/*
 * Invokes an interop member with no arguments by passing the receiver to doDefault together with
 * one inlined SharedInvokeNode. That helper keeps all of its state inside this node: the low eight
 * bits of state_0_ and two reference fields. The node has only one path, so it reports itself as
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

@GeneratedBy(PolyglotValueDispatch.InteropValue.InvokeNoArgsNode.class)
final class PolyglotValueDispatchFactory$InteropValueFactory$InvokeNoArgsNodeGen extends PolyglotValueDispatch.InteropValue.InvokeNoArgsNode {

    /**
     * Exposes state_0_ so that the inlined helper can claim a bit range of it.
     */
    private static final InlineSupport.StateField STATE_0_InvokeNoArgsNode_UPDATER = InlineSupport.StateField.create(MethodHandles.lookup(), "state_0_");

    /**
     * The helper is created once for the class, and it reads and writes bits 0 to 7 of state_0_
     * plus the two sharedInvoke fields on whatever node instance it is given.
     */
    private static final PolyglotValueDispatch.InteropValue.SharedInvokeNode INLINED_SHARED_INVOKE_ = PolyglotValueDispatchFactory.InteropValueFactory.SharedInvokeNodeGen.inline(InlineSupport.InlineTarget.create(PolyglotValueDispatch.InteropValue.SharedInvokeNode.class, STATE_0_InvokeNoArgsNode_UPDATER.subUpdater(0, 8), InlineSupport.ReferenceField.create(MethodHandles.lookup(), "sharedInvoke__field1_", Node.class), InlineSupport.ReferenceField.create(MethodHandles.lookup(), "sharedInvoke__field2_", Object.class)));

    @CompilerDirectives.CompilationFinal @InlineSupport.UnsafeAccessedField private int state_0_;
    /**
     * A child field, so a node the helper stores here is adopted into this node's tree.
     */
    @Node.Child @InlineSupport.UnsafeAccessedField private Node sharedInvoke__field1_;
    /**
     * Compilation-final object slot for the helper; compiled code treats it as constant until it
     * is invalidated.
     */
    @CompilerDirectives.CompilationFinal @InlineSupport.UnsafeAccessedField private Object sharedInvoke__field2_;

    private PolyglotValueDispatchFactory$InteropValueFactory$InvokeNoArgsNodeGen(PolyglotValueDispatch.InteropValue value) {
        super(value);
    }

    @Override
    protected Object executeImpl(PolyglotLanguageContext context, Object receiver, Object[] args) {
        // The static helper works on this instance's fields because doDefault runs it against this
        // node.
        return doDefault(context, receiver, args, INLINED_SHARED_INVOKE_);
    }

    @Override
    public NodeCost getCost() {
        // Fixed, since there is only one specialization and no receiver cache.
        return NodeCost.MONOMORPHIC;
    }

    @NeverDefault
    public static PolyglotValueDispatch.InteropValue.InvokeNoArgsNode create(PolyglotValueDispatch.InteropValue value) {
        return new PolyglotValueDispatchFactory.InteropValueFactory.InvokeNoArgsNodeGen(value);
    }

}

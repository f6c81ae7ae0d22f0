/*
 * Carries out the type-literal conversion by always calling doCached with one inlined
 * PolyglotToHostNode, so there is no specialization to choose or switch. The inlined node has no
 * fields of its own: its state lives in bits 0 to 3 of state_0_, and its two references live in
 * toHost__field1_ and toHost__field2_. All of these are bound once in INLINED_TO_HOST_.
 */
package com.oracle.truffle.polyglot;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.InlineSupport;
import com.oracle.truffle.api.dsl.NeverDefault;
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.api.nodes.NodeCost;

import java.lang.invoke.MethodHandles;

@GeneratedBy(PolyglotValueDispatch.InteropValue.AsTypeLiteralNode.class)
final class PolyglotValueDispatchFactory$InteropValueFactory$AsTypeLiteralNodeGen extends PolyglotValueDispatch.InteropValue.AsTypeLiteralNode {

    private static final InlineSupport.StateField STATE_0_AsTypeLiteralNode_UPDATER = InlineSupport.StateField.create(MethodHandles.lookup(), "state_0_");
    /**
     * Binds the inlined node to this class's fields, found by name through the lookup. Renaming
     * these fields or changing the four-bit width must be matched here.
     */
    private static final PolyglotToHostNode INLINED_TO_HOST_ = PolyglotToHostNodeGen.inline(InlineSupport.InlineTarget.create(PolyglotToHostNode.class, STATE_0_AsTypeLiteralNode_UPDATER.subUpdater(0, 4), InlineSupport.ReferenceField.create(MethodHandles.lookup(), "toHost__field1_", Object.class), InlineSupport.ReferenceField.create(MethodHandles.lookup(), "toHost__field2_", Node.class)));

    @CompilerDirectives.CompilationFinal @InlineSupport.UnsafeAccessedField private int state_0_;
    @CompilerDirectives.CompilationFinal @InlineSupport.UnsafeAccessedField private Object toHost__field1_;
    /**
     * A Child field, so a node the inlined PolyglotToHostNode stores here becomes part of this
     * node's tree.
     */
    @InlineSupport.UnsafeAccessedField @Node.Child private Node toHost__field2_;

    private PolyglotValueDispatchFactory$InteropValueFactory$AsTypeLiteralNodeGen(PolyglotValueDispatch.InteropValue messageNode) {
        super(messageNode);
    }

    @Override
    protected Object executeImpl(PolyglotLanguageContext languageContext, Object receiver, Object[] arguments) {
        {
            return doCached(languageContext, receiver, arguments, INLINED_TO_HOST_);
        }
    }

    @Override
    public NodeCost getCost() {
        // There is only one path, so the cost never changes with the receivers seen.
        return NodeCost.MONOMORPHIC ;
    }

    @NeverDefault
    public static PolyglotValueDispatch.InteropValue.AsTypeLiteralNode create(PolyglotValueDispatch.InteropValue messageNode) {
        return new PolyglotValueDispatchFactory.InteropValueFactory.AsTypeLiteralNodeGen(messageNode);
    }

}

/*
 * Evaluates a child expression and turns its value into an IteratorRecord by calling doGetIterator
 * with a GetIteratorNode inlined into this node. The inlined node holds no fields of its own. Its
 * specialization bits live in the low two bits of state_0_, and its child nodes live in the five
 * getIteratorNode__field slots, reached through the static updaters. There is only one
 * specialization, so the node never rewrites itself and always reports a monomorphic cost.
 */
package com.oracle.truffle.js.nodes.access;

import com.oracle.truffle.api.CompilerDirectives.CompilationFinal;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.InlineSupport.InlineTarget;
import com.oracle.truffle.api.dsl.InlineSupport.ReferenceField;
import com.oracle.truffle.api.dsl.InlineSupport.StateField;
import com.oracle.truffle.api.dsl.InlineSupport.UnsafeAccessedField;
import com.oracle.truffle.api.dsl.Introspection;
import com.oracle.truffle.api.dsl.Introspection.Provider;
import com.oracle.truffle.api.dsl.NeverDefault;
import com.oracle.truffle.api.frame.VirtualFrame;
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.api.nodes.Node.Child;
import com.oracle.truffle.api.nodes.NodeCost;
import com.oracle.truffle.js.nodes.JavaScriptNode;
import com.oracle.truffle.js.runtime.objects.IteratorRecord;

import java.lang.invoke.MethodHandles;
import java.util.ArrayList;
import java.util.Arrays;

@GeneratedBy(GetIteratorUnaryNode.class)
public final class GetIteratorUnaryNodeGen extends GetIteratorUnaryNode implements Provider {

    private static final StateField STATE_0_GetIteratorUnaryNode_UPDATER = StateField.create(MethodHandles.lookup(), "state_0_");

    /**
     * One static instance serves every node of this class because it holds no state itself. It
     * reads and writes state only through the updaters bound to the fields below.
     */
    private static final GetIteratorNode INLINED_GET_ITERATOR_NODE_ = GetIteratorNodeGen.inline(InlineTarget.create(GetIteratorNode.class, STATE_0_GetIteratorUnaryNode_UPDATER.subUpdater(0, 2), ReferenceField.create(MethodHandles.lookup(), "getIteratorNode__field1_", Node.class), ReferenceField.create(MethodHandles.lookup(), "getIteratorNode__field2_", Node.class), ReferenceField.create(MethodHandles.lookup(), "getIteratorNode__field3_", Node.class), ReferenceField.create(MethodHandles.lookup(), "getIteratorNode__field4_", Node.class), ReferenceField.create(MethodHandles.lookup(), "getIteratorNode__field5_", Node.class)));

    /**
     * Bits 0 to 1 belong to the inlined GetIteratorNode. Being compilation-final, compiled code
     * treats them as constants until they change.
     */
    @CompilationFinal @UnsafeAccessedField private int state_0_;
    /**
     * These child slots belong to the inlined GetIteratorNode and are located by name through the
     * ReferenceField entries above. Renaming one breaks that lookup when the class initializes.
     */
    @Child @UnsafeAccessedField private Node getIteratorNode__field1_;
    @Child @UnsafeAccessedField private Node getIteratorNode__field2_;
    @Child @UnsafeAccessedField private Node getIteratorNode__field3_;
    @Child @UnsafeAccessedField private Node getIteratorNode__field4_;
    @Child @UnsafeAccessedField private Node getIteratorNode__field5_;

    private GetIteratorUnaryNodeGen(JavaScriptNode objectNode) {
        super(objectNode);
    }

    @Override
    public IteratorRecord execute(VirtualFrame frameValue) {
        // The object expression is evaluated first, so its effects happen before the iterator
        // lookup.
        return doGetIterator(objectNode.execute(frameValue), INLINED_GET_ITERATOR_NODE_);
    }

    @Override
    public void executeVoid(VirtualFrame frameValue) {
        // This runs the full lookup and discards the record, so operand evaluation and the
        // iterator lookup still take place.
        execute(frameValue);
    }

    @Override
    public NodeCost getCost() {
        return NodeCost.MONOMORPHIC;
    }

    @Override
    public Introspection getIntrospectionData() {
        // Reports the single specialization doGetIterator as active, with the inlined node as its
        // only cached value.
        return Introspection.Provider.create(new Object[]{
            0,
            new Object[]{"doGetIterator", (byte) 1, new ArrayList<>(Arrays.asList(Arrays.asList(new Object[]{INLINED_GET_ITERATOR_NODE_})))}
        });
    }

    @NeverDefault
    public static GetIteratorUnaryNode create(JavaScriptNode objectNode) {
        return new GetIteratorUnaryNodeGen(objectNode);
    }

}

/*
 * Runs the toArray builtin of the iterator prototype: it evaluates a single argument node, the
 * receiver, and passes the frame and that value to toArray. There is no specialization state, so
 * the cost is always MONOMORPHIC and introspection always reports toArray as active.
 */
package com.oracle.truffle.js.builtins;

import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.Introspection;
import com.oracle.truffle.api.dsl.NeverDefault;
import com.oracle.truffle.api.frame.VirtualFrame;
import com.oracle.truffle.api.nodes.Node.Child;
import com.oracle.truffle.api.nodes.NodeCost;
import com.oracle.truffle.js.nodes.JavaScriptNode;
import com.oracle.truffle.js.nodes.function.JSBuiltin;
import com.oracle.truffle.js.runtime.JSContext;

@GeneratedBy(IteratorPrototypeBuiltins.IteratorToArrayNode.class)
public final class IteratorPrototypeBuiltinsFactory$IteratorToArrayNodeGen extends IteratorPrototypeBuiltins.IteratorToArrayNode implements Introspection.Provider {

    @Child private JavaScriptNode arguments0_;

    private IteratorPrototypeBuiltinsFactory$IteratorToArrayNodeGen(JSContext context, JSBuiltin builtin, JavaScriptNode[] arguments) {
        super(context, builtin);
        // Only the first node is kept and any extra nodes are ignored; a null or empty array
        // leaves the child null, which execute would dereference.
        this.arguments0_ = arguments != null && 0 < arguments.length ? arguments[0] : null;
    }

    @Override
    public JavaScriptNode[] getArguments() {
        return new JavaScriptNode[] {arguments0_};
    }

    @Override
    public Object execute(VirtualFrame frameValue) {
        // The child is evaluated first, so any exception it throws propagates before toArray runs.
        return toArray(frameValue, arguments0_.execute(frameValue));
    }

    @Override
    public void executeVoid(VirtualFrame frameValue) {
        // The array result is computed and then dropped.
        this.execute(frameValue);
        return;
    }

    @Override
    public NodeCost getCost() {
        return NodeCost.MONOMORPHIC;
    }

    @NeverDefault
    public static IteratorPrototypeBuiltins.IteratorToArrayNode create(JSContext context, JSBuiltin builtin, JavaScriptNode[] arguments) {
        return new IteratorPrototypeBuiltinsFactory$IteratorToArrayNodeGen(context, builtin, arguments);
    }

    @Override
    public Introspection getIntrospectionData() {
        Object[] data = new Object[2];
        data[0] = 0;
        Object[] toArrayData = new Object[3];
        toArrayData[0] = "toArray";
        // Active flag is fixed at 1, and no cached values are listed.
        toArrayData[1] = (byte) 1;
        data[1] = toArrayData;
        return Introspection.Provider.create(data);
    }
}

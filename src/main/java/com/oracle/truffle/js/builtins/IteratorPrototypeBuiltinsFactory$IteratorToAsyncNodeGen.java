/*
 * Runs the toAsync builtin of the iterator prototype by evaluating one argument node, the
 * receiver, and passing its value to toAsync without the frame. With one fixed path and no state
 * field, the cost is always MONOMORPHIC and introspection lists toAsync as active with no cached
 * values.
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

@GeneratedBy(IteratorPrototypeBuiltins.IteratorToAsyncNode.class)
public final class IteratorPrototypeBuiltinsFactory$IteratorToAsyncNodeGen extends IteratorPrototypeBuiltins.IteratorToAsyncNode implements Introspection.Provider {

    @Child private JavaScriptNode arguments0_;

    private IteratorPrototypeBuiltinsFactory$IteratorToAsyncNodeGen(JSContext context, JSBuiltin builtin, JavaScriptNode[] arguments) {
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
        // The child is evaluated first, so any exception it throws propagates before toAsync runs.
        return toAsync(arguments0_.execute(frameValue));
    }

    @Override
    public void executeVoid(VirtualFrame frameValue) {
        // The toAsync result is computed and then dropped.
        this.execute(frameValue);
        return;
    }

    @Override
    public NodeCost getCost() {
        return NodeCost.MONOMORPHIC;
    }

    @NeverDefault
    public static IteratorPrototypeBuiltins.IteratorToAsyncNode create(JSContext context, JSBuiltin builtin, JavaScriptNode[] arguments) {
        return new IteratorPrototypeBuiltinsFactory$IteratorToAsyncNodeGen(context, builtin, arguments);
    }

    @Override
    public Introspection getIntrospectionData() {
        Object[] data = new Object[2];
        data[0] = 0;
        Object[] toAsyncData = new Object[3];
        toAsyncData[0] = "toAsync";
        toAsyncData[1] = (byte) 1;
        data[1] = toAsyncData;
        return Introspection.Provider.create(data);
    }
}

/*
 * Implements a one-argument builtin node with no state: execute evaluates the argument child and
 * passes the value straight to reverse, with no specialization or deoptimization step. For that
 * reason getCost always answers MONOMORPHIC, and introspection always reports the single "reverse"
 * specialization as active.
 */
package com.oracle.truffle.js.builtins;

import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.Introspection;
import com.oracle.truffle.api.dsl.NeverDefault;
import com.oracle.truffle.api.frame.VirtualFrame;
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.api.nodes.NodeCost;
import com.oracle.truffle.js.nodes.JavaScriptNode;
import com.oracle.truffle.js.nodes.function.JSBuiltin;
import com.oracle.truffle.js.runtime.JSContext;

@GeneratedBy(ArrayPrototypeBuiltins.JSArrayToReversedNode.class)
@SuppressWarnings({"unused", "cast", "unchecked", "unused", "neverInline", "hiding", "static-method"})
public final class ArrayPrototypeBuiltinsFactory$JSArrayToReversedNodeGen extends ArrayPrototypeBuiltins.JSArrayToReversedNode implements Introspection.Provider {

    // Argument child; it is null when the node is built from a null or empty argument array.
    @Node.Child private JavaScriptNode arguments0_;

    private ArrayPrototypeBuiltinsFactory$JSArrayToReversedNodeGen(JSContext context, JSBuiltin builtin, boolean isNewTargetCall, JavaScriptNode[] arguments) {
        super(context, builtin, isNewTargetCall);
        this.arguments0_ = arguments != null && arguments.length > 0 ? arguments[0] : null;
    }

    @Override
    public JavaScriptNode[] getArguments() {
        // Returns a new one-element array on each call.
        return new JavaScriptNode[] {arguments0_};
    }

    @Override
    public Object execute(VirtualFrame frameValue) {
        Object arguments0Value_ = arguments0_.execute(frameValue);
        // There is no type check here, so any value the child produces reaches reverse.
        return reverse(arguments0Value_);
    }

    @Override
    public void executeVoid(VirtualFrame frameValue) {
        // The result is dropped, but the argument and reverse still run.
        execute(frameValue);
    }

    @Override
    public NodeCost getCost() {
        return NodeCost.MONOMORPHIC;
    }

    @Override
    public Introspection getIntrospectionData() {
        Object[] data = new Object[2];
        data[0] = 0;
        Object[] specializations = new Object[3];
        specializations[0] = "reverse";
        // Always reports 1 (active); no cached values exist, so specializations[2] stays null.
        specializations[1] = (byte) 1;
        data[1] = specializations;
        return Introspection.Provider.create(data);
    }

    @NeverDefault
    public static ArrayPrototypeBuiltins.JSArrayToReversedNode create(JSContext context, JSBuiltin builtin, boolean isNewTargetCall, JavaScriptNode[] arguments) {
        return new ArrayPrototypeBuiltinsFactory$JSArrayToReversedNodeGen(context, builtin, isNewTargetCall, arguments);
    }

}

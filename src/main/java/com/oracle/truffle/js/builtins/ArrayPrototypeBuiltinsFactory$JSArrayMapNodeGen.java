/*
 * Runs the map builtin by evaluating three argument children in order and passing their values
 * straight to map. It has no state field, no guards and no cached nodes, so the same path serves
 * every call and the node always reports itself as monomorphic.
 */
package com.oracle.truffle.js.builtins;

import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.Introspection;
import com.oracle.truffle.api.dsl.NeverDefault;
import com.oracle.truffle.api.frame.VirtualFrame;
import com.oracle.truffle.api.nodes.NodeCost;
import com.oracle.truffle.js.nodes.JavaScriptNode;
import com.oracle.truffle.js.nodes.function.JSBuiltin;
import com.oracle.truffle.js.runtime.JSContext;

@GeneratedBy(ArrayPrototypeBuiltins.JSArrayMapNode.class)
public final class ArrayPrototypeBuiltinsFactory$JSArrayMapNodeGen extends ArrayPrototypeBuiltins.JSArrayMapNode implements Introspection.Provider {

    @Child private JavaScriptNode arguments0_;
    @Child private JavaScriptNode arguments1_;
    @Child private JavaScriptNode arguments2_;

    private ArrayPrototypeBuiltinsFactory$JSArrayMapNodeGen(JSContext context, JSBuiltin builtin, boolean isTypedArrayImplementation, JavaScriptNode[] arguments) {
        super(context, builtin, isTypedArrayImplementation);
        // Each child takes the matching index of the arguments array; a null array, or one too
        // short, leaves the child null, and extra entries are ignored.
        this.arguments0_ = arguments != null && 0 < arguments.length ? arguments[0] : null;
        this.arguments1_ = arguments != null && 1 < arguments.length ? arguments[1] : null;
        this.arguments2_ = arguments != null && 2 < arguments.length ? arguments[2] : null;
    }

    @Override
    public JavaScriptNode[] getArguments() {
        return new JavaScriptNode[] {arguments0_, arguments1_, arguments2_};
    }

    @Override
    public Object execute(VirtualFrame frameValue) {
        // The three children run left to right before map is called, so side effects in argument
        // expressions happen in that order.
        return map(arguments0_.execute(frameValue), arguments1_.execute(frameValue), arguments2_.execute(frameValue));
    }

    @Override
    public void executeVoid(VirtualFrame frameValue) {
        // Unused. Using result value of execute(...).
        execute(frameValue);
    }

    @Override
    public NodeCost getCost() {
        return NodeCost.MONOMORPHIC;
    }

    @Override
    public Introspection getIntrospectionData() {
        // Slot 0 holds 0 and slot 1 describes map with its active flag fixed at 1; there is no
        // cached list because map receives no cached values.
        Object[] data = new Object[2];
        data[0] = 0;
        Object[] specializationData_ = new Object[3];
        specializationData_[0] = "map";
        specializationData_[1] = (byte) 1;
        data[1] = specializationData_;
        return Introspection.Provider.create(data);
    }

    @NeverDefault
    public static ArrayPrototypeBuiltins.JSArrayMapNode create(JSContext context, JSBuiltin builtin, boolean isTypedArrayImplementation, JavaScriptNode[] arguments) {
        return new ArrayPrototypeBuiltinsFactory$JSArrayMapNodeGen(context, builtin, isTypedArrayImplementation, arguments);
    }

}

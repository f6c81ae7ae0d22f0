/*
 * Implements the Temporal Duration valueOf builtin as a fixed node with no specialization state.
 * It evaluates its single argument and hands the value to the static valueOf, whatever its type,
 * so getCost is always MONOMORPHIC and introspection always reports valueOf as active.
 */
package com.oracle.truffle.js.builtins.temporal;

import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.Introspection;
import com.oracle.truffle.api.dsl.NeverDefault;
import com.oracle.truffle.api.frame.VirtualFrame;
import com.oracle.truffle.api.nodes.Node.Child;
import com.oracle.truffle.api.nodes.NodeCost;
import com.oracle.truffle.js.nodes.JavaScriptNode;
import com.oracle.truffle.js.nodes.function.JSBuiltin;
import com.oracle.truffle.js.runtime.JSContext;

@GeneratedBy(TemporalDurationPrototypeBuiltins.JSTemporalDurationValueOf.class)
public final class TemporalDurationPrototypeBuiltinsFactory$JSTemporalDurationValueOfNodeGen extends TemporalDurationPrototypeBuiltins.JSTemporalDurationValueOf implements Introspection.Provider {

    @Child private JavaScriptNode arguments0_;

    private TemporalDurationPrototypeBuiltinsFactory$JSTemporalDurationValueOfNodeGen(JSContext context, JSBuiltin builtin, JavaScriptNode[] arguments) {
        super(context, builtin);
        // Only index 0 of the arguments is used; a shorter or null array leaves the child null.
        this.arguments0_ = arguments != null && arguments.length > 0 ? arguments[0] : null;
    }

    @Override
    public JavaScriptNode[] getArguments() {
        return new JavaScriptNode[] { arguments0_ };
    }

    @Override
    public Object execute(VirtualFrame frameValue) {
        Object arguments0Value_ = this.arguments0_.execute(frameValue);
        // No type check happens here; valueOf receives every value, so any handling of particular
        // receivers takes place inside valueOf.
        return TemporalDurationPrototypeBuiltins.JSTemporalDurationValueOf.valueOf(arguments0Value_);
    }

    @Override
    public void executeVoid(VirtualFrame frameValue) {
        // valueOf runs even when the result is unused, so its effects, including any exception,
        // still happen.
        execute(frameValue);
    }

    @Override
    public NodeCost getCost() {
        return NodeCost.MONOMORPHIC;
    }

    @Override
    public Introspection getIntrospectionData() {
        // Slot 0 holds 0 and slot 1 describes valueOf with its flag fixed at 1. The third entry
        // stays null because the node caches nothing.
        Object[] objs = new Object[2];
        objs[0] = 0;
        Object[] objs1 = new Object[3];
        objs1[0] = "valueOf";
        objs1[1] = (byte) 1;
        objs[1] = objs1;
        return Introspection.Provider.create(objs);
    }

    @NeverDefault
    public static TemporalDurationPrototypeBuiltins.JSTemporalDurationValueOf create(JSContext context, JSBuiltin builtin, JavaScriptNode[] arguments) {
        return new TemporalDurationPrototypeBuiltinsFactory$JSTemporalDurationValueOfNodeGen(context, builtin, arguments);
    }

}

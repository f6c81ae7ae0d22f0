/*
 * Runs the Temporal ZonedDateTime "valueOf" builtin as a tree node: it evaluates its single
 * receiver child and passes the result straight to valueOf. There is no state, no cached helpers
 * and no type dispatch here. Because there is only one path, cost and introspection are fixed
 * values rather than read from any state.
 */
package com.oracle.truffle.js.builtins.temporal;

import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.Introspection;
import com.oracle.truffle.api.dsl.NeverDefault;
import com.oracle.truffle.api.frame.VirtualFrame;
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.api.nodes.NodeCost;
import com.oracle.truffle.js.nodes.JavaScriptNode;
import com.oracle.truffle.js.nodes.function.JSBuiltin;
import com.oracle.truffle.js.runtime.JSContext;

@GeneratedBy(TemporalZonedDateTimePrototypeBuiltins.JSTemporalZonedDateTimeValueOf.class)
public final class TemporalZonedDateTimePrototypeBuiltinsFactory$JSTemporalZonedDateTimeValueOfNodeGen extends TemporalZonedDateTimePrototypeBuiltins.JSTemporalZonedDateTimeValueOf implements Introspection.Provider {

    @Node.Child private JavaScriptNode argument0;

    /**
     * argument0 is set only when the array is non-null and non-empty, and otherwise stays null.
     */
    private TemporalZonedDateTimePrototypeBuiltinsFactory$JSTemporalZonedDateTimeValueOfNodeGen(JSContext context, JSBuiltin builtin, JavaScriptNode[] arguments) {
        super(context, builtin);
        this.argument0 = arguments != null && arguments.length > 0 ? arguments[0] : null;
    }

    @Override
    public JavaScriptNode[] getArguments() {
        return new JavaScriptNode[] { argument0 };
    }

    @Override
    public Object execute(VirtualFrame frameValue) {
        Object argument0Value = argument0.execute(frameValue);
        // Every receiver value is passed on as it is, with no type test in this method.
        return valueOf(argument0Value);
    }

    @Override
    public void executeVoid(VirtualFrame frameValue) {
        execute(frameValue);
    }

    @Override
    public NodeCost getCost() {
        // There is a single path and no state, so the cost is always monomorphic.
        return NodeCost.MONOMORPHIC;
    }

    @Override
    public Introspection getIntrospectionData() {
        // Slot 0 holds 0 and slot 1 holds the single valueOf entry. That entry is always active,
        // and its cached slot 2 stays null.
        Object[] data = new Object[2];
        data[0] = 0;
        Object[] valueOfInfo = new Object[3];
        valueOfInfo[0] = "valueOf";
        valueOfInfo[1] = (byte) 0b01 /* active */;
        data[1] = valueOfInfo;
        return Introspection.Provider.create(data);
    }

    @NeverDefault
    public static TemporalZonedDateTimePrototypeBuiltins.JSTemporalZonedDateTimeValueOf create(JSContext context, JSBuiltin builtin, JavaScriptNode[] arguments) {
        return new TemporalZonedDateTimePrototypeBuiltinsFactory$JSTemporalZonedDateTimeValueOfNodeGen(context, builtin, arguments);
    }

}

/*
 * Implements the JavaScript `valueOf` builtin for plain date-time values: it evaluates its single
 * argument node and passes the result straight to the inherited `valueOf`. It has no
 * specialization state, guards or cached children, so each call takes the same path.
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

@GeneratedBy(TemporalPlainDateTimePrototypeBuiltins.JSTemporalPlainDateTimeValueOf.class)
public final class TemporalPlainDateTimePrototypeBuiltinsFactory$JSTemporalPlainDateTimeValueOfNodeGen extends TemporalPlainDateTimePrototypeBuiltins.JSTemporalPlainDateTimeValueOf implements Introspection.Provider {

    @Node.Child private JavaScriptNode argument0Node;

    private TemporalPlainDateTimePrototypeBuiltinsFactory$JSTemporalPlainDateTimeValueOfNodeGen(JSContext context, JSBuiltin builtin, JavaScriptNode argument0) {
        super(context, builtin);
        this.argument0Node = argument0;
    }

    @Override
    public JavaScriptNode[] getArguments() {
        return new JavaScriptNode[] {argument0Node};
    }

    @Override
    public Object execute(VirtualFrame frameValue) {
        Object arg0Value = argument0Node.execute(frameValue);
        // The value is passed on without any type check. Any validation of the receiver happens
        // inside `valueOf`.
        return valueOf(arg0Value);
    }

    @Override
    public void executeVoid(VirtualFrame frameValue) {
        execute(frameValue);
    }

    @Override
    public NodeCost getCost() {
        // With a single unguarded path and no state to inspect, the cost is fixed as monomorphic.
        return NodeCost.MONOMORPHIC;
    }

    @Override
    public Introspection getIntrospectionData() {
        Object[] data = new Object[2];
        data[0] = 0;
        {
            Object[] s0 = new Object[3];
            s0[0] = "valueOf";
            // The single `valueOf` entry is always reported as active, and it has no cached
            // values.
            s0[1] = (byte) 1;
            data[1] = s0;
        }
        return Introspection.Provider.create(data);
    }

    @NeverDefault
    public static TemporalPlainDateTimePrototypeBuiltins.JSTemporalPlainDateTimeValueOf create(JSContext context, JSBuiltin builtin, JavaScriptNode[] arguments) {
        // A null or empty argument array leaves the argument node null.
        return new TemporalPlainDateTimePrototypeBuiltinsFactory$JSTemporalPlainDateTimeValueOfNodeGen(context, builtin, arguments != null && arguments.length > 0 ? arguments[0] : null);
    }

}

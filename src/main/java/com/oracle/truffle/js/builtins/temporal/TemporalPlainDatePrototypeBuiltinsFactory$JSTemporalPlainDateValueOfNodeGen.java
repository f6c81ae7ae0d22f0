/*
 * Builds the JavaScript call node for the `valueOf` method on plain-date objects. It evaluates its
 * single receiver child and passes the result, of any type, directly to `valueOf`. It keeps no
 * specialization state, so it reports one fixed cost and one entry that is always active.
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

@GeneratedBy(TemporalPlainDatePrototypeBuiltins.JSTemporalPlainDateValueOf.class)
public final class TemporalPlainDatePrototypeBuiltinsFactory$JSTemporalPlainDateValueOfNodeGen extends TemporalPlainDatePrototypeBuiltins.JSTemporalPlainDateValueOf implements Introspection.Provider {

    /**
     * `execute` reads this child without a null check, so at least one argument node must be
     * supplied.
     */
    @Node.Child private JavaScriptNode receiverNode_;

    private TemporalPlainDatePrototypeBuiltinsFactory$JSTemporalPlainDateValueOfNodeGen(JSContext context, JSBuiltin builtin, JavaScriptNode[] argumentNodes) {
        super(context, builtin);
        this.receiverNode_ = argumentNodes != null && argumentNodes.length > 0 ? argumentNodes[0] : null;
    }

    @Override
    public JavaScriptNode[] getArguments() {
        return new JavaScriptNode[]{receiverNode_};
    }

    @Override
    public Object execute(VirtualFrame frameValue) {
        // No type check happens here; `valueOf` takes any receiver value.
        Object argumentReceiverValue = receiverNode_.execute(frameValue);
        return valueOf(argumentReceiverValue);
    }

    @Override
    public void executeVoid(VirtualFrame frameValue) {
        execute(frameValue);
    }

    /**
     * With one path and no state, the node is always MONOMORPHIC.
     */
    @Override
    public NodeCost getCost() {
        return NodeCost.MONOMORPHIC;
    }

    @Override
    public Introspection getIntrospectionData() {
        // Slot 0 is 0 and slot 1 describes `valueOf`, marked active (byte 1) with no cached
        // values.
        Object[] cachedData = new Object[2];
        cachedData[0] = 0;
        Object[] data = new Object[3];
        data[0] = "valueOf";
        data[1] = (byte) 1;
        cachedData[1] = data;
        return Introspection.Provider.create(cachedData);
    }

    /**
     * Returns a new node on every call, so the result is never a default value.
     */
    @NeverDefault
    public static TemporalPlainDatePrototypeBuiltins.JSTemporalPlainDateValueOf create(JSContext context, JSBuiltin builtin, JavaScriptNode[] argumentNodes) {
        return new TemporalPlainDatePrototypeBuiltinsFactory$JSTemporalPlainDateValueOfNodeGen(context, builtin, argumentNodes);
    }

}

/*
 * Exposes validateAndResume from the inherited return node as a callable builtin: the child
 * expression in arguments0_ is evaluated first, then its value goes together with the frame into
 * validateAndResume, and that call's result is returned unchanged. Instances come only from the
 * static create method, because the constructor is private.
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

@GeneratedBy(AsyncIteratorHelperPrototypeBuiltins.IteratorHelperReturnNode.class)
public final class AsyncIteratorHelperPrototypeBuiltinsFactory$IteratorHelperReturnNodeGen extends AsyncIteratorHelperPrototypeBuiltins.IteratorHelperReturnNode implements Introspection.Provider {

    @Node.Child private JavaScriptNode arguments0_;

    private AsyncIteratorHelperPrototypeBuiltinsFactory$IteratorHelperReturnNodeGen(JSContext context, JSBuiltin builtin, JavaScriptNode[] arguments) {
        super(context, builtin);
        // Keeps just arguments[0]; extra entries are ignored, and a null or zero-length array
        // stores null as the child.
        this.arguments0_ = ((arguments == null || arguments.length <= 0) ? null : arguments[0]);
    }

    @Override
    public JavaScriptNode[] getArguments() {
        // Builds a fresh array per call, so writes to it leave the child unchanged.
        return new JavaScriptNode[] {arguments0_};
    }

    @Override
    public Object execute(VirtualFrame frameValue) {
        Object arguments0Value_ = this.arguments0_.execute(frameValue);
        return validateAndResume(frameValue, arguments0Value_);
    }

    @Override
    public void executeVoid(VirtualFrame frameValue) {
        // Delegates to execute and discards the value.
        execute(frameValue);
        return;
    }

    @Override
    public NodeCost getCost() {
        // Always monomorphic, since validateAndResume is the sole path.
        return NodeCost.MONOMORPHIC;
    }

    @Override
    public Introspection getIntrospectionData() {
        return Introspection.Provider.create(new Object[]{0, new Object[]{"validateAndResume", (byte)1, null}});
    }

    @NeverDefault
    public static AsyncIteratorHelperPrototypeBuiltins.IteratorHelperReturnNode create(JSContext context, JSBuiltin builtin, JavaScriptNode[] arguments) {
        return new AsyncIteratorHelperPrototypeBuiltinsFactory$IteratorHelperReturnNodeGen(context, builtin, arguments);
    }

}

/*
 * Exposes validateAndResume from the parent node as a builtin call: execute evaluates the one
 * child expression held in arguments0_ and passes its value, with the frame, to validateAndResume,
 * whose result becomes the node's result. Instances come only from the static create method,
 * because the constructor is private.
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

@GeneratedBy(AsyncIteratorHelperPrototypeBuiltins.AsyncIteratorHelperNextNode.class)
public final class AsyncIteratorHelperPrototypeBuiltinsFactory$AsyncIteratorHelperNextNodeGen extends AsyncIteratorHelperPrototypeBuiltins.AsyncIteratorHelperNextNode implements Introspection.Provider {

    @Node.Child private JavaScriptNode arguments0_;

    private AsyncIteratorHelperPrototypeBuiltinsFactory$AsyncIteratorHelperNextNodeGen(JSContext context, JSBuiltin builtin,
                    JavaScriptNode[] arguments) {
        super(context, builtin);
        // Only the first element of arguments is kept and any further ones are ignored; a null or
        // empty array leaves the child null.
        this.arguments0_ = ((arguments == null || arguments.length <= 0) ? null : arguments[0]);
    }

    @Override
    public JavaScriptNode[] getArguments() {
        // A new one-element array is built on each call, so changing it does not replace the
        // child.
        return new JavaScriptNode[] {arguments0_};
    }

    @Override
    public Object execute(VirtualFrame frameValue) {
        Object arguments0Value_ = this.arguments0_.execute(frameValue);
        return validateAndResume(frameValue, arguments0Value_);
    }

    @Override
    public void executeVoid(VirtualFrame frameValue) {
        // Runs the same path as execute and drops its result.
        execute(frameValue);
        return;
    }

    @Override
    public NodeCost getCost() {
        return NodeCost.MONOMORPHIC;
    }

    @Override
    public Introspection getIntrospectionData() {
        // Reports validateAndResume as the only specialization.
        return Introspection.Provider.create(new Object[]{0, new Object[]{"validateAndResume", (byte)1, null}});
    }

    @NeverDefault
    public static AsyncIteratorHelperPrototypeBuiltins.AsyncIteratorHelperNextNode create(JSContext context, JSBuiltin builtin, JavaScriptNode[] arguments) {
        return new AsyncIteratorHelperPrototypeBuiltinsFactory$AsyncIteratorHelperNextNodeGen(context, builtin, arguments);
    }

}

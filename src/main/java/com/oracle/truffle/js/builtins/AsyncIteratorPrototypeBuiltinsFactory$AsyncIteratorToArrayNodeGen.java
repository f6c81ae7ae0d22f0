/*
 * Implements the toArray builtin node, which evaluates its single argument child and passes the
 * value straight to toArray, with no guards, no cached state and no respecialization.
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

/**
 * DSL-generated implementation of {@link AsyncIteratorPrototypeBuiltins.AsyncIteratorToArrayNode}.
 */
@GeneratedBy(AsyncIteratorPrototypeBuiltins.AsyncIteratorToArrayNode.class)
public final class AsyncIteratorPrototypeBuiltinsFactory$AsyncIteratorToArrayNodeGen extends AsyncIteratorPrototypeBuiltins.AsyncIteratorToArrayNode implements Introspection.Provider {

    private @Child JavaScriptNode argument0Node;

    private AsyncIteratorPrototypeBuiltinsFactory$AsyncIteratorToArrayNodeGen(JSContext context, JSBuiltin builtin, JavaScriptNode[] argumentNodes) {
        super(context, builtin);
        // A null or empty array leaves the child null, and execute calls it unchecked, so callers
        // must supply one node.
        this.argument0Node = argumentNodes != null && 0 < argumentNodes.length ? argumentNodes[0] : null;
    }

    @Override
    public JavaScriptNode[] getArguments() {
        return new JavaScriptNode[] {this.argument0Node};
    }

    @Override
    public Object execute(VirtualFrame frameValue) {
        // No guard is tested, so every call takes the same path.
        Object argument0Value_ = this.argument0Node.execute(frameValue);
        return toArray(argument0Value_);
    }

    @Override
    public void executeVoid(VirtualFrame frameValue) {
        // The result is discarded, but the child and toArray still run, so their side effects
        // happen.
        execute(frameValue);
        return;
    }

    @Override
    public NodeCost getCost() {
        // Fixed at MONOMORPHIC because the node has no uninitialized state to leave.
        return NodeCost.MONOMORPHIC;
    }

    @Override
    public Introspection getIntrospectionData() {
        // Always reports toArray as active (1) with nothing cached.
        return Introspection.Provider.create(new Object[]{0, new Object[]{"toArray", (byte) 1, null}});
    }

    @NeverDefault
    public static AsyncIteratorPrototypeBuiltins.AsyncIteratorToArrayNode create(JSContext context, JSBuiltin builtin, JavaScriptNode[] argumentNodes) {
        return new AsyncIteratorPrototypeBuiltinsFactory$AsyncIteratorToArrayNodeGen(context, builtin, argumentNodes);
    }

}

/*
 * Implements the every builtin node by evaluating two argument children and picking a path by
 * whether the second value is callable: every for a callable value, unsupported otherwise.
 * state_0_ records which paths have been seen, 0b1 for every and 0b10 for unsupported. execute
 * only takes a seen path whose guard matches. Otherwise it drops to executeAndSpecialize, which
 * sets the matching bit and runs that path. getCost and getIntrospectionData derive their reports
 * from the same bits.
 */
package com.oracle.truffle.js.builtins;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.CompilerDirectives.CompilationFinal;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.Introspection;
import com.oracle.truffle.api.dsl.NeverDefault;
import com.oracle.truffle.api.dsl.UnsupportedSpecializationException;
import com.oracle.truffle.api.frame.VirtualFrame;
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.api.nodes.NodeCost;
import com.oracle.truffle.js.nodes.JavaScriptNode;
import com.oracle.truffle.js.nodes.function.JSBuiltin;
import com.oracle.truffle.js.runtime.JSContext;

/**
 * DSL-generated implementation of {@link AsyncIteratorPrototypeBuiltins.AsyncIteratorEveryNode}.
 */
@GeneratedBy(AsyncIteratorPrototypeBuiltins.AsyncIteratorEveryNode.class)
public final class AsyncIteratorPrototypeBuiltinsFactory$AsyncIteratorEveryNodeGen extends AsyncIteratorPrototypeBuiltins.AsyncIteratorEveryNode implements Introspection.Provider {

    private @Child JavaScriptNode argument0Node;
    private @Child JavaScriptNode argument1Node;
    /**
     * Starts at 0, and this code only ever adds bits to it and never clears them, so the set of
     * seen paths only grows.
     */
    @CompilationFinal private int state_0_;

    private AsyncIteratorPrototypeBuiltinsFactory$AsyncIteratorEveryNodeGen(JSContext context, JSBuiltin builtin, JavaScriptNode[] argumentNodes) {
        super(context, builtin);
        // A null or shorter array leaves the missing child null, and execute calls both children
        // unchecked, so callers must supply two nodes.
        this.argument0Node = argumentNodes != null && 0 < argumentNodes.length ? argumentNodes[0] : null;
        this.argument1Node = argumentNodes != null && 1 < argumentNodes.length ? argumentNodes[1] : null;
    }

    @Override
    public JavaScriptNode[] getArguments() {
        return new JavaScriptNode[] {this.argument0Node, this.argument1Node};
    }

    @Override
    public Object execute(VirtualFrame frameValue) {
        int state_0 = this.state_0_;
        // Both children run exactly once per call, before any state check, and the slow path
        // reuses their values.
        Object argument0Value_ = this.argument0Node.execute(frameValue);
        Object argument1Value_ = this.argument1Node.execute(frameValue);
        if (state_0 != 0 /* is-active */) {
            // The callable test is repeated on every call even when the bit is set, so a value
            // that fits no seen path falls through.
            if ((state_0 & 0b1) != 0 /* is-active every(Object, Object) */ && isCallable(argument1Value_)) {
                return every(argument0Value_, argument1Value_);
            }
            if ((state_0 & 0b10) != 0 /* is-active unsupported(Object, Object) */ && !(isCallable(argument1Value_))) {
                return unsupported(argument0Value_, argument1Value_);
            }
        }
        // For example, with only 0b1 set, a non-callable second argument lands here; compiled code
        // is invalidated and the node respecializes.
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return executeAndSpecialize(argument0Value_, argument1Value_);
    }

    @Override
    public void executeVoid(VirtualFrame frameValue) {
        execute(frameValue);
        return;
    }

    private Object executeAndSpecialize(Object argument0Value, Object argument1Value) {
        int state_0 = this.state_0_;
        if (isCallable(argument1Value)) {
            // The bit is written before every runs, so it stays recorded even if that call throws.
            this.state_0_ = state_0 | 0b1 /* add-active every(Object, Object) */;
            return every(argument0Value, argument1Value);
        } else if (!(isCallable(argument1Value))) {
            // Adding 0b10 on top of an existing 0b1 gives 0b11, which getCost then reports as
            // POLYMORPHIC.
            this.state_0_ = state_0 | 0b10 /* add-active unsupported(Object, Object) */;
            return unsupported(argument0Value, argument1Value);
        }
        throw new UnsupportedSpecializationException(this, new Node[] {this.argument0Node, this.argument1Node}, argument0Value, argument1Value);
    }

    @Override
    public NodeCost getCost() {
        int s = this.state_0_;
        if (s == 0) {
            return NodeCost.UNINITIALIZED;
        } else if ((s & s - 1) == 0 /* is-single-active */) {
            return NodeCost.MONOMORPHIC;
        } else {
            return NodeCost.POLYMORPHIC;
        }
    }

    @Override
    public Introspection getIntrospectionData() {
        // Lists both paths in fixed order, each with 1 or 0 for whether its bit is set; neither
        // path caches anything, hence the null entries.
        return Introspection.Provider.create(new Object[]{0, new Object[]{"every", (this.state_0_ & 0b1) != 0 /* is-active every(Object, Object) */ ? Byte.valueOf((byte) 1) : (byte) 0, null}, new Object[]{"unsupported", (this.state_0_ & 0b10) != 0 /* is-active unsupported(Object, Object) */ ? Byte.valueOf((byte) 1) : (byte) 0, null}});
    }

    @NeverDefault
    public static AsyncIteratorPrototypeBuiltins.AsyncIteratorEveryNode create(JSContext context, JSBuiltin builtin, JavaScriptNode[] argumentNodes) {
        return new AsyncIteratorPrototypeBuiltinsFactory$AsyncIteratorEveryNodeGen(context, builtin, argumentNodes);
    }

}

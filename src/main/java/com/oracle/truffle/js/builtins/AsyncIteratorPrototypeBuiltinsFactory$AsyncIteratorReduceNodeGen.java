/*
 * Implements the reduce builtin node. Three argument children are evaluated; the third value must
 * be an Object[], and the second decides the path: reduce when callable, unsupported otherwise.
 * state_0_ holds 0b1 once reduce has been chosen and 0b10 once unsupported has. execute takes a
 * seen path only when the third value is an Object[] and the callable test matches. Otherwise it
 * falls to executeAndSpecialize, which records the path or, for a third value that is not an
 * Object[], throws UnsupportedSpecializationException.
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
 * DSL-generated implementation of {@link AsyncIteratorPrototypeBuiltins.AsyncIteratorReduceNode}.
 */
@GeneratedBy(AsyncIteratorPrototypeBuiltins.AsyncIteratorReduceNode.class)
public final class AsyncIteratorPrototypeBuiltinsFactory$AsyncIteratorReduceNodeGen extends AsyncIteratorPrototypeBuiltins.AsyncIteratorReduceNode implements Introspection.Provider {

    private @Child JavaScriptNode argument0Node;
    private @Child JavaScriptNode argument1Node;
    private @Child JavaScriptNode argument2Node;
    /**
     * Starts at 0, and this code only ORs bits into it and never clears them; the two bits are
     * independent of the array check.
     */
    @CompilationFinal private int state_0_;

    private AsyncIteratorPrototypeBuiltinsFactory$AsyncIteratorReduceNodeGen(JSContext context, JSBuiltin builtin, JavaScriptNode[] argumentNodes) {
        super(context, builtin);
        this.argument0Node = argumentNodes != null && 0 < argumentNodes.length ? argumentNodes[0] : null;
        this.argument1Node = argumentNodes != null && 1 < argumentNodes.length ? argumentNodes[1] : null;
        // A null or shorter array leaves the missing child null, and execute calls all three
        // children unchecked, so callers must supply three nodes.
        this.argument2Node = argumentNodes != null && 2 < argumentNodes.length ? argumentNodes[2] : null;
    }

    @Override
    public JavaScriptNode[] getArguments() {
        return new JavaScriptNode[] {this.argument0Node, this.argument1Node, this.argument2Node};
    }

    @Override
    public Object execute(VirtualFrame frameValue) {
        int state_0 = this.state_0_;
        Object argument0Value_ = this.argument0Node.execute(frameValue);
        Object argument1Value_ = this.argument1Node.execute(frameValue);
        // All three children run exactly once per call, before any check, and the slow path gets
        // their raw values.
        Object argument2Value_ = this.argument2Node.execute(frameValue);
        // The Object[] test guards the fast path too, so a third value that is not an array never
        // reaches reduce or unsupported from here.
        if (state_0 != 0 /* is-active */ && argument2Value_ instanceof Object[]) {
            Object[] argument2Value__ = (Object[]) argument2Value_;
            // The callable test is repeated on each call even with the bit set, so a mismatch
            // falls through to respecialize.
            if ((state_0 & 0b1) != 0 /* is-active reduce(Object, Object, Object[]) */ && isCallable(argument1Value_)) {
                return reduce(argument0Value_, argument1Value_, argument2Value__);
            }
            if ((state_0 & 0b10) != 0 /* is-active unsupported(Object, Object, Object[]) */ && !(isCallable(argument1Value_))) {
                return unsupported(argument0Value_, argument1Value_, argument2Value__);
            }
        }
        // Reached when no path is recorded, the third value is not an Object[], or the callable
        // test fits no seen bit; compiled code is invalidated first.
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return executeAndSpecialize(argument0Value_, argument1Value_, argument2Value_);
    }

    @Override
    public void executeVoid(VirtualFrame frameValue) {
        execute(frameValue);
        return;
    }

    private Object executeAndSpecialize(Object argument0Value, Object argument1Value, Object argument2Value) {
        int state_0 = this.state_0_;
        // No bit is set when this test fails, so each later call with a non-array third value
        // again takes the slow path and throws.
        if (argument2Value instanceof Object[]) {
            Object[] argument2Value_ = (Object[]) argument2Value;
            if (isCallable(argument1Value)) {
                // The bit is written before reduce runs, so it stays recorded even if that call
                // throws.
                this.state_0_ = state_0 | 0b1 /* add-active reduce(Object, Object, Object[]) */;
                return reduce(argument0Value, argument1Value, argument2Value_);
            } else if (!(isCallable(argument1Value))) {
                // Adding 0b10 on top of an existing 0b1 gives 0b11, which getCost reports as
                // POLYMORPHIC.
                this.state_0_ = state_0 | 0b10 /* add-active unsupported(Object, Object, Object[]) */;
                return unsupported(argument0Value, argument1Value, argument2Value_);
            }
        }
        // For example, a plain String as the third value ends here, and the exception carries all
        // three child nodes and their values.
        throw new UnsupportedSpecializationException(this, new Node[] {this.argument0Node, this.argument1Node, this.argument2Node}, argument0Value, argument1Value, argument2Value);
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
        return Introspection.Provider.create(new Object[]{0, new Object[]{"reduce", (this.state_0_ & 0b1) != 0 /* is-active reduce(Object, Object, Object[]) */ ? Byte.valueOf((byte) 1) : (byte) 0, null}, new Object[]{"unsupported", (this.state_0_ & 0b10) != 0 /* is-active unsupported(Object, Object, Object[]) */ ? Byte.valueOf((byte) 1) : (byte) 0, null}});
    }

    @NeverDefault
    public static AsyncIteratorPrototypeBuiltins.AsyncIteratorReduceNode create(JSContext context, JSBuiltin builtin, JavaScriptNode[] argumentNodes) {
        return new AsyncIteratorPrototypeBuiltinsFactory$AsyncIteratorReduceNodeGen(context, builtin, argumentNodes);
    }

}

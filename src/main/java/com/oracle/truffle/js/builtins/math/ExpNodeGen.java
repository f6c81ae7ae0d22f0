/*
 * Raises e to the value of one child expression, remembering in a state int which routes have been
 * required. Route bit 0 reads the operand as a primitive double through a type mask recorded in
 * bits 2 to 4. Route bit 1 passes the operand as an Object to exp(Object). execute and
 * executeDouble each dispatch on a snapshot of that state to a typed or a generic helper.
 * executeAndSpecialize is the only place the state is written, always by OR, and each call to it
 * follows transferToInterpreterAndInvalidate.
 */
package com.oracle.truffle.js.builtins.math;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.CompilerDirectives.CompilationFinal;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.Introspection;
import com.oracle.truffle.api.dsl.NeverDefault;
import com.oracle.truffle.api.frame.VirtualFrame;
import com.oracle.truffle.api.nodes.Node.Child;
import com.oracle.truffle.api.nodes.NodeCost;
import com.oracle.truffle.api.nodes.UnexpectedResultException;
import com.oracle.truffle.js.nodes.JSTypes;
import com.oracle.truffle.js.nodes.JSTypesGen;
import com.oracle.truffle.js.nodes.JavaScriptNode;
import com.oracle.truffle.js.nodes.function.JSBuiltin;
import com.oracle.truffle.js.runtime.JSContext;

@GeneratedBy(ExpNode.class)
public final class ExpNodeGen extends ExpNode implements Introspection.Provider {

    @Child private JavaScriptNode argument;

    /**
     * Zero until the first call; the compiler folds reads of this field, so writing it without
     * invalidating first would leave stale compiled code.
     */
    @CompilationFinal private int state;

    private ExpNodeGen(JSContext context, JSBuiltin builtin, JavaScriptNode[] nodes) {
        super(context, builtin);
        // Takes the first element only and stores null when the array is null or empty.
        this.argument = nodes != null && 0 < nodes.length ? nodes[0] : null;
    }

    @Override
    public JavaScriptNode[] getArguments() {
        return new JavaScriptNode[] {argument};
    }

    @Override
    public Object execute(VirtualFrame frameValue) {
        int state_0 = state;
        // For example, state 0b01 takes the typed helper, while 0b00, 0b10 and 0b11 take the
        // generic one.
        if ((state_0 & 0b10) == 0 /* doesn't have generic */ && (state_0 & 0b11) != 0 /* is-not UNINITIALIZED */) {
            return executeDouble0(state_0, frameValue);
        } else {
            return executeGeneric1(state_0, frameValue);
        }
    }

    private Object executeDouble0(int state_0, VirtualFrame frameValue) {
        double argumentValue_;
        try {
            if ((state_0 & 0b11000) == 0 && (state_0 & 0b11) != 0 /* is-not UNINITIALIZED */) {
                argumentValue_ = argument.executeDouble(frameValue);
            } else if ((state_0 & 0b10100) == 0 && (state_0 & 0b11) != 0 /* is-not UNINITIALIZED */) {
                argumentValue_ = JSTypes.intToDouble(argument.executeInt(frameValue));
            } else {
                // Reached when two or more type bits are set, for instance state 0b1101, whose
                // mask (0b1101 & 0b11100) >>> 2 is 0b11.
                argumentValue_ = JSTypesGen.expectImplicitDouble(((state_0 & 0b11100) >>> 2), argument.execute(frameValue));
            }
        } catch (UnexpectedResultException e) {
            CompilerDirectives.transferToInterpreterAndInvalidate();
            return executeAndSpecialize(e.getResult());
        }
        // Entry into this helper requires bit 0 set and bit 1 clear, so this holds.
        assert (state_0 & 0b1) != 0 /* is-state_0 exp(double) */;
        return ExpNode.exp(argumentValue_);
    }

    private Object executeGeneric1(int state_0, VirtualFrame frameValue) {
        Object argumentValue = this.argument.execute(frameValue);
        if ((state_0 & 0b11) != 0 /* is-not UNINITIALIZED */) {
            // The stored mask is shifted back down by 2 before the implicit-double test and the
            // conversion use it.
            if ((state_0 & 0b1) != 0 /* is-state_0 exp(double) */ && JSTypesGen.isImplicitDouble(((state_0 & 0b11100) >>> 2), argumentValue)) {
                return ExpNode.exp(JSTypesGen.asImplicitDouble(((state_0 & 0b11100) >>> 2), argumentValue));
            }
            if ((state_0 & 0b10) != 0 /* is-state_0 exp(Object) */) {
                return exp(argumentValue);
            }
        }
        // The value already evaluated is reused, because running the child again could repeat its
        // effects.
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return executeAndSpecialize(argumentValue);
    }

    @Override
    public double executeDouble(VirtualFrame frameValue) {
        int state_0 = state;
        if ((state_0 & 0b10) == 0 /* doesn't have generic */ && (state_0 & 0b11) != 0 /* is-not UNINITIALIZED */) {
            return executeDouble2(state_0, frameValue);
        } else {
            return executeGeneric3(state_0, frameValue);
        }
    }

    private double executeDouble2(int state_0, VirtualFrame frameValue) {
        double argumentValue_;
        try {
            if ((state_0 & 0b11000) == 0 && (state_0 & 0b11) != 0 /* is-not UNINITIALIZED */) {
                argumentValue_ = argument.executeDouble(frameValue);
            } else if ((state_0 & 0b10100) == 0 && (state_0 & 0b11) != 0 /* is-not UNINITIALIZED */) {
                argumentValue_ = JSTypes.intToDouble(argument.executeInt(frameValue));
            } else {
                argumentValue_ = JSTypesGen.expectImplicitDouble(((state_0 & 0b11100) >>> 2), argument.execute(frameValue));
            }
        } catch (UnexpectedResultException e) {
            CompilerDirectives.transferToInterpreterAndInvalidate();
            return executeAndSpecialize(e.getResult());
        }
        assert (state_0 & 0b1) != 0 /* is-state_0 exp(double) */;
        return ExpNode.exp(argumentValue_);
    }

    private double executeGeneric3(int state_0, VirtualFrame frameValue) {
        Object argumentValue = this.argument.execute(frameValue);
        if ((state_0 & 0b11) != 0 /* is-not UNINITIALIZED */) {
            if ((state_0 & 0b1) != 0 /* is-state_0 exp(double) */ && JSTypesGen.isImplicitDouble(((state_0 & 0b11100) >>> 2), argumentValue)) {
                return ExpNode.exp(JSTypesGen.asImplicitDouble(((state_0 & 0b11100) >>> 2), argumentValue));
            }
            if ((state_0 & 0b10) != 0 /* is-state_0 exp(Object) */) {
                return exp(argumentValue);
            }
        }
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return executeAndSpecialize(argumentValue);
    }

    @Override
    public void executeVoid(VirtualFrame frameValue) {
        // Runs the operand and exp for effect only; the double result is discarded.
        executeDouble(frameValue);
        return;
    }

    private double executeAndSpecialize(Object argumentValue) {
        int state_0 = state;
        int argumentValue_ = JSTypesGen.specializeImplicitDouble(argumentValue);
        if ((argumentValue_) != 0) {
            // For example, mask 0b1 on a zero state yields state 0b101, so later calls read the
            // child with executeDouble.
            double argumentValue__ = JSTypesGen.asImplicitDouble(argumentValue_, argumentValue);
            this.state = state_0 = state_0 | (argumentValue_ << 2) | 0b1 /* add-state_0 exp(double) */;
            return ExpNode.exp(argumentValue__);
        }
        this.state = state_0 = state_0 | 0b10 /* add-state_0 exp(Object) */;
        // Falls back to exp(Object) for values with no implicit double form; bit 0, if set, stays
        // set.
        return exp(argumentValue);
    }

    @Override
    public NodeCost getCost() {
        int state_0 = this.state;
        if ((state_0 & 0b11) == 0b0 /* is-state_0 UNINITIALIZED */) {
            return NodeCost.UNINITIALIZED;
        } else {
            if ((state_0 & 0b11 & (state_0 & 0b11) - 1) == 0 /* is-single-state_0 */) {
                // With state 0b10 only the Object route is set, and 2 & 1 = 0, so the node is
                // still MONOMORPHIC.
                return NodeCost.MONOMORPHIC;
            }
        }
        return NodeCost.POLYMORPHIC;
    }

    @Override
    public Introspection getIntrospectionData() {
        int state_0 = this.state;
        // A leading 0 is followed by one entry per route, double first, each flagged 1 when its
        // bit is set.
        return Introspection.Provider.create(new Object[]{0, new Object[]{"exp", (byte) ((state_0 & 0b1) != 0 ? 1 : 0), null}, new Object[]{"exp", (byte) ((state_0 & 0b10) != 0 ? 1 : 0), null}});
    }

    @NeverDefault
    public static ExpNode create(JSContext context, JSBuiltin builtin, JavaScriptNode[] nodes) {
        return new ExpNodeGen(context, builtin, nodes);
    }
}

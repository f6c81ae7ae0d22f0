/*
 * Implements a one-argument math builtin node that applies tanh to its single child, specializing
 * between a double path and an Object path through a state word that only grows. The first call,
 * and any call whose argument misses the recorded paths, deoptimizes and runs
 * executeAndSpecialize, which records the matching path and the argument's implicit-double cast
 * bits. execute and executeDouble read those bits to decide how to fetch the child. With the
 * Object bit set, both always use the generic methods.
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

@GeneratedBy(TanhNode.class)
public final class TanhNodeGen extends TanhNode implements Introspection.Provider {

    /**
     * The single argument child, evaluated exactly once per execution; it is null if no arguments
     * were supplied.
     */
    @Child private JavaScriptNode argument0;

    /**
     * Holds path bits 0 (double) and 1 (Object) plus the implicit-double cast mask in bits 2 to 4.
     * Changes happen only after transferToInterpreterAndInvalidate, because compiled code folds
     * this field as a constant.
     */
    @CompilationFinal private int state;

    private TanhNodeGen(JSContext context, JSBuiltin builtin, JavaScriptNode[] arguments) {
        super(context, builtin);
        // Missing or empty arguments leave the child null.
        this.argument0 = arguments != null && 0 < arguments.length ? arguments[0] : null;
    }

    @Override
    public JavaScriptNode[] getArguments() {
        // Returns a fresh array, so callers cannot swap the child through it.
        return new JavaScriptNode[] { argument0 };
    }

    @Override
    public Object execute(VirtualFrame frameValue) {
        int state = this.state;
        // Only a state whose low two bits are exactly 0b01 takes the typed route. Uninitialized or
        // Object-enabled states go generic.
        if ((state & 0b10) == 0 /* is-not tanh(Object) */ && (state & 0b11) != 0 /* is-active tanh(double) || tanh(Object) */) {
            return executeDouble0(state, frameValue);
        } else {
            return executeGeneric1(state, frameValue);
        }
    }

    private Object executeDouble0(int state, VirtualFrame frameValue) {
        int stateLocal = state;
        double argument0Value_;
        try {
            // The recorded cast bits choose how the child is read. If bits 3 and 4 are clear, a
            // double is read directly. If bits 2 and 4 are clear, an int is read and widened.
            // Otherwise an Object is read and must match the mask, or it throws.
            if ((stateLocal & 0b11000) == 0 /* only double argument seen */ && (state & 0b11) != 0 /* is-active tanh(double) || tanh(Object) */) {
                argument0Value_ = argument0.executeDouble(frameValue);
            } else if ((stateLocal & 0b10100) == 0 /* only int argument seen */ && (state & 0b11) != 0 /* is-active tanh(double) || tanh(Object) */) {
                argument0Value_ = JSTypes.intToDouble(argument0.executeInt(frameValue));
            } else {
                argument0Value_ = JSTypesGen.expectImplicitDouble((stateLocal & 0b11100) >>> 2, argument0.execute(frameValue));
            }
        } catch (UnexpectedResultException ex) {
            // On an unexpected child result, that result is passed to executeAndSpecialize to
            // widen state, so the child is not evaluated again.
            CompilerDirectives.transferToInterpreterAndInvalidate();
            return executeAndSpecialize(ex.getResult());
        }
        // Guaranteed by the dispatch in execute, which requires bit 0.
        assert (stateLocal & 0b1) != 0;
        return tanh(argument0Value_);
    }

    private Object executeGeneric1(int state, VirtualFrame frameValue) {
        int stateLocal = state;
        Object argumentValue = argument0.execute(frameValue);
        if ((state & 0b11) != 0) {
            // When the value matches the recorded cast mask, the double overload is used first.
            // The Object overload, if enabled, takes anything else.
            if ((stateLocal & 0b1) != 0 && JSTypesGen.isImplicitDouble((stateLocal & 0b11100) >>> 2, argumentValue)) {
                return tanh(JSTypesGen.asImplicitDouble((stateLocal & 0b11100) >>> 2, argumentValue));
            }
            if ((stateLocal & 0b10) != 0) {
                return tanh(argumentValue);
            }
        }
        // Reached when state is 0 or the value fits no enabled path; deoptimize before widening
        // state.
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return executeAndSpecialize(argumentValue);
    }

    @Override
    public double executeDouble(VirtualFrame frameValue) {
        int state = this.state;
        if ((state & 0b10) == 0 /* is-not tanh(Object) */ && (state & 0b11) != 0 /* is-active tanh(double) || tanh(Object) */) {
            return executeDouble2(state, frameValue);
        } else {
            return executeGeneric3(state, frameValue);
        }
    }

    private double executeDouble2(int state, VirtualFrame frameValue) {
        int stateLocal = state;
        double argument0Value_;
        try {
            if ((stateLocal & 0b11000) == 0 /* only double argument seen */ && (state & 0b11) != 0 /* is-active tanh(double) || tanh(Object) */) {
                argument0Value_ = argument0.executeDouble(frameValue);
            } else if ((stateLocal & 0b10100) == 0 /* only int argument seen */ && (state & 0b11) != 0 /* is-active tanh(double) || tanh(Object) */) {
                argument0Value_ = JSTypes.intToDouble(argument0.executeInt(frameValue));
            } else {
                argument0Value_ = JSTypesGen.expectImplicitDouble((stateLocal & 0b11100) >>> 2, argument0.execute(frameValue));
            }
        } catch (UnexpectedResultException ex) {
            CompilerDirectives.transferToInterpreterAndInvalidate();
            return executeAndSpecialize(ex.getResult());
        }
        assert (stateLocal & 0b1) != 0;
        return tanh(argument0Value_);
    }

    private double executeGeneric3(int state, VirtualFrame frameValue) {
        int stateLocal = state;
        Object argumentValue = argument0.execute(frameValue);
        if ((state & 0b11) != 0) {
            if ((stateLocal & 0b1) != 0 && JSTypesGen.isImplicitDouble((stateLocal & 0b11100) >>> 2, argumentValue)) {
                return tanh(JSTypesGen.asImplicitDouble((stateLocal & 0b11100) >>> 2, argumentValue));
            }
            if ((stateLocal & 0b10) != 0) {
                return tanh(argumentValue);
            }
        }
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return executeAndSpecialize(argumentValue);
    }

    @Override
    public void executeVoid(VirtualFrame frameValue) {
        // Runs the double route only to evaluate the argument; the value is dropped.
        executeDouble(frameValue);
        return;
    }

    private double executeAndSpecialize(Object argumentValue) {
        int state = this.state;
        int doubleCast0;
        // For a nonzero cast mask m, state gains (m << 2) | 1. For example, m = 1 on an empty
        // state gives 0b101, which the typed path reads with executeDouble.
        if ((doubleCast0 = JSTypesGen.specializeImplicitDouble(argumentValue)) != 0) {
            double argument0ValueCast0 = JSTypesGen.asImplicitDouble(doubleCast0, argumentValue);
            this.state = state = state | (doubleCast0 << 2) | 0b1 /* add-active tanh(double) */;
            return tanh(argument0ValueCast0);
        }
        // Values without an implicit double conversion enable the Object path, after which execute
        // and executeDouble never take the typed route.
        this.state = state | 0b10 /* add-active tanh(Object) */;
        return tanh(argumentValue);
    }

    @Override
    public NodeCost getCost() {
        int state = this.state;
        if ((state & 0b11) == 0 /* is-uninitialized */) {
            return NodeCost.UNINITIALIZED;
        } else if ((((state & 0b11) & ((state & 0b11) - 1)) /* is-single tanh */) == 0) {
            return NodeCost.MONOMORPHIC;
        } else {
            return NodeCost.POLYMORPHIC;
        }
    }

    @Override
    public Introspection getIntrospectionData() {
        int state = this.state;
        // Describes both tanh paths in order, double then Object, with an active flag of 1 or 0
        // and no cached data.
        return Introspection.Provider.create(new Object[] { 0, new Object[]{ "tanh", ((state & 0b1) != 0 /* is-active tanh(double) */ ? (byte) 1 : 0), null }, new Object[]{ "tanh", ((state & 0b10) != 0 /* is-active tanh(Object) */ ? (byte) 1 : 0), null } });
    }

    @NeverDefault
    public static TanhNode create(JSContext context, JSBuiltin builtin, JavaScriptNode[] arguments) {
        return new TanhNodeGen(context, builtin, arguments);
    }

}

/*
 * Implements a one-argument math builtin node that evaluates its single child and applies tan
 * through either a double path or an Object path, chosen by a self-rewriting state word. A call
 * whose argument fits no recorded path goes through executeAndSpecialize, which ORs bits into
 * state. execute and executeDouble then read those bits to fetch the child as double, int or
 * Object. Bits are only ever added, so once the Object path is recorded every call takes the
 * generic route.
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

@GeneratedBy(TanNode.class)
public final class TanNodeGen extends TanNode implements Introspection.Provider {

    /**
     * The only evaluated argument; it is read once per execution and stays null when the node was
     * built without arguments.
     */
    @Child private JavaScriptNode argument0;

    /**
     * Bit 0 marks the double path, bit 1 the Object path, and bits 2 to 4 hold the cast mask from
     * specializeImplicitDouble shifted left by two. It is CompilationFinal, so each writer first
     * calls transferToInterpreterAndInvalidate.
     */
    @CompilationFinal private int state;

    private TanNodeGen(JSContext context, JSBuiltin builtin, JavaScriptNode[] arguments) {
        super(context, builtin);
        // A null or empty argument array leaves the child null.
        this.argument0 = arguments != null && 0 < arguments.length ? arguments[0] : null;
    }

    @Override
    public JavaScriptNode[] getArguments() {
        // A new array is built on each call, so writing into it does not replace the child.
        return new JavaScriptNode[] { argument0 };
    }

    @Override
    public Object execute(VirtualFrame frameValue) {
        int state = this.state;
        // The typed path runs only when bit 0 is the sole active bit. A state of 0 (first call) or
        // any state with bit 1 set goes to the generic method.
        if ((state & 0b10) == 0 /* is-not tan(Object) */ && (state & 0b11) != 0 /* is-active tan(double) || tan(Object) */) {
            return executeDouble0(state, frameValue);
        } else {
            return executeGeneric1(state, frameValue);
        }
    }

    private Object executeDouble0(int state, VirtualFrame frameValue) {
        int stateLocal = state;
        double argument0Value_;
        try {
            // Picks the narrowest read of the child. With cast bits 3 and 4 clear (e.g. state
            // 0b101) it asks for a double. With bits 2 and 4 clear it asks for an int and widens
            // it. Otherwise it reads an Object and checks it against the recorded mask.
            if ((stateLocal & 0b11000) == 0 /* only double argument seen */ && (state & 0b11) != 0 /* is-active tan(double) || tan(Object) */) {
                argument0Value_ = argument0.executeDouble(frameValue);
            } else if ((stateLocal & 0b10100) == 0 /* only int argument seen */ && (state & 0b11) != 0 /* is-active tan(double) || tan(Object) */) {
                argument0Value_ = JSTypes.intToDouble(argument0.executeInt(frameValue));
            } else {
                argument0Value_ = JSTypesGen.expectImplicitDouble((stateLocal & 0b11100) >>> 2, argument0.execute(frameValue));
            }
        } catch (UnexpectedResultException ex) {
            // The child returned a type outside the recorded ones, so its result is handed to
            // executeAndSpecialize rather than evaluating the child a second time.
            CompilerDirectives.transferToInterpreterAndInvalidate();
            return executeAndSpecialize(ex.getResult());
        }
        // execute only dispatches here with bit 0 set.
        assert (stateLocal & 0b1) != 0;
        return TanNode.tan(argument0Value_);
    }

    private Object executeGeneric1(int state, VirtualFrame frameValue) {
        int stateLocal = state;
        // The child is evaluated once, and the same value feeds both paths and the fallback.
        Object argumentValue = argument0.execute(frameValue);
        if ((state & 0b11) != 0) {
            // The double path is tried first and needs both its bit and a value matching the
            // recorded cast mask. The Object path then accepts any value.
            if ((stateLocal & 0b1) != 0 && JSTypesGen.isImplicitDouble((stateLocal & 0b11100) >>> 2, argumentValue)) {
                return TanNode.tan(JSTypesGen.asImplicitDouble((stateLocal & 0b11100) >>> 2, argumentValue));
            }
            if ((stateLocal & 0b10) != 0) {
                return tan(argumentValue);
            }
        }
        // No recorded path accepted the value (always the case with state 0), so deoptimize before
        // state is widened.
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return executeAndSpecialize(argumentValue);
    }

    @Override
    public double executeDouble(VirtualFrame frameValue) {
        int state = this.state;
        if ((state & 0b10) == 0 /* is-not tan(Object) */ && (state & 0b11) != 0 /* is-active tan(double) || tan(Object) */) {
            return executeDouble2(state, frameValue);
        } else {
            return executeGeneric3(state, frameValue);
        }
    }

    private double executeDouble2(int state, VirtualFrame frameValue) {
        int stateLocal = state;
        double argument0Value_;
        try {
            if ((stateLocal & 0b11000) == 0 /* only double argument seen */ && (state & 0b11) != 0 /* is-active tan(double) || tan(Object) */) {
                argument0Value_ = argument0.executeDouble(frameValue);
            } else if ((stateLocal & 0b10100) == 0 /* only int argument seen */ && (state & 0b11) != 0 /* is-active tan(double) || tan(Object) */) {
                argument0Value_ = JSTypes.intToDouble(argument0.executeInt(frameValue));
            } else {
                argument0Value_ = JSTypesGen.expectImplicitDouble((stateLocal & 0b11100) >>> 2, argument0.execute(frameValue));
            }
        } catch (UnexpectedResultException ex) {
            CompilerDirectives.transferToInterpreterAndInvalidate();
            return executeAndSpecialize(ex.getResult());
        }
        assert (stateLocal & 0b1) != 0;
        return TanNode.tan(argument0Value_);
    }

    private double executeGeneric3(int state, VirtualFrame frameValue) {
        int stateLocal = state;
        Object argumentValue = argument0.execute(frameValue);
        if ((state & 0b11) != 0) {
            if ((stateLocal & 0b1) != 0 && JSTypesGen.isImplicitDouble((stateLocal & 0b11100) >>> 2, argumentValue)) {
                return TanNode.tan(JSTypesGen.asImplicitDouble((stateLocal & 0b11100) >>> 2, argumentValue));
            }
            if ((stateLocal & 0b10) != 0) {
                return tan(argumentValue);
            }
        }
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return executeAndSpecialize(argumentValue);
    }

    @Override
    public void executeVoid(VirtualFrame frameValue) {
        // Evaluates the argument through the double route for its effects and discards the result.
        executeDouble(frameValue);
        return;
    }

    private double executeAndSpecialize(Object argumentValue) {
        int state = this.state;
        int doubleCast0;
        // A nonzero mask m means the value converts to double, and state gains m << 2 plus bit 0.
        // For example, m = 2 adds 0b1000 | 0b1 = 0b1001.
        if ((doubleCast0 = JSTypesGen.specializeImplicitDouble(argumentValue)) != 0) {
            double argument0ValueCast0 = JSTypesGen.asImplicitDouble(doubleCast0, argumentValue);
            this.state = state = state | (doubleCast0 << 2) | 0b1 /* add-active tan(double) */;
            return TanNode.tan(argument0ValueCast0);
        }
        // A value with no implicit double conversion records the Object path. Both overloads
        // return a double here, since this method returns double.
        this.state = state | 0b10 /* add-active tan(Object) */;
        return tan(argumentValue);
    }

    @Override
    public NodeCost getCost() {
        int state = this.state;
        if ((state & 0b11) == 0 /* is-uninitialized */) {
            return NodeCost.UNINITIALIZED;
        } else if ((((state & 0b11) & ((state & 0b11) - 1)) /* is-single tan */) == 0) {
            return NodeCost.MONOMORPHIC;
        } else {
            return NodeCost.POLYMORPHIC;
        }
    }

    @Override
    public Introspection getIntrospectionData() {
        int state = this.state;
        // Lists two entries named tan, double then Object, each with an active flag of 1 or 0 and
        // no cached data.
        return Introspection.Provider.create(new Object[] { 0, new Object[]{ "tan", ((state & 0b1) != 0 /* is-active tan(double) */ ? (byte) 1 : 0), null }, new Object[]{ "tan", ((state & 0b10) != 0 /* is-active tan(Object) */ ? (byte) 1 : 0), null } });
    }

    @NeverDefault
    public static TanNode create(JSContext context, JSBuiltin builtin, JavaScriptNode[] arguments) {
        return new TanNodeGen(context, builtin, arguments);
    }

}

/*
 * Specializing node for Log2Node with one child argument. An int state field records what has been
 * seen: bit 0 enables log2(double), bit 1 enables log2(Object), and bits 2 to 4 record which
 * source types may be turned implicitly into a double. execute and executeDouble take a fast path
 * when only the double case is active and a generic path otherwise. When a value fits no active
 * case, control leaves compiled code and executeAndSpecialize widens the state and computes the
 * result. State bits are only ever added, never cleared.
 */
package com.oracle.truffle.js.builtins.math;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.CompilerDirectives.CompilationFinal;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.Introspection;
import com.oracle.truffle.api.dsl.Introspection.Provider;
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

@GeneratedBy(Log2Node.class)
public final class Log2NodeGen extends Log2Node implements Provider {

    @Child private JavaScriptNode argument;
    /**
     * Compilation-final, so compiled code treats the current bits as constants. Every write
     * therefore follows transferToInterpreterAndInvalidate, which each caller of
     * executeAndSpecialize performs first.
     */
    @CompilationFinal private int state;

    private Log2NodeGen(JSContext context, JSBuiltin builtin, JavaScriptNode[] arguments) {
        super(context, builtin);
        // The first element of arguments, or null when the array is null or empty.
        this.argument = arguments != null && 0 < arguments.length ? arguments[0] : null;
    }

    @Override
    public JavaScriptNode[] getArguments() {
        // Wraps the single child in a new array on each call.
        return new JavaScriptNode[] { argument };
    }

    @Override
    public Object execute(VirtualFrame frameValue) {
        int state_ = state;
        // The fast path is taken only when state & 0b11 equals 0b01, meaning the double case is
        // active and the Object case is not.
        if ((state_ & 0b10) == 0 /* only-active log2(double) */ && (state_ & 0b11) != 0 /* is-active log2(double) || log2(Object) */) {
            return execute_double0(state_, frameValue);
        } else {
            return execute_generic1(state_, frameValue);
        }
    }

    private Object execute_double0(int state_, VirtualFrame frameValue) {
        double argument_;
        try {
            // If implicit bits 0b11000 are clear, double is the only recorded source type, so the
            // child is asked for a primitive double. If 0b10100 is clear, int is the only one. Any
            // other mix goes through the boxed execute and expectImplicitDouble.
            if ((state_ & 0b11000) == 0 /* only-active double */ && (state_ & 0b11) != 0 /* is-active log2(double) || log2(Object) */) {
                argument_ = argument.executeDouble(frameValue);
            } else if ((state_ & 0b10100) == 0 /* only-active int */ && (state_ & 0b11) != 0 /* is-active log2(double) || log2(Object) */) {
                argument_ = JSTypes.intToDouble(argument.executeInt(frameValue));
            } else {
                argument_ = (double) JSTypesGen.expectImplicitDouble((state_ & 0b11100) >>> 2 /* extract(implicitState) */, argument.execute(frameValue));
            }
        } catch (UnexpectedResultException ex) {
            CompilerDirectives.transferToInterpreterAndInvalidate();
            return executeAndSpecialize(ex.getResult());
        }
        assert (state_ & 0b1) != 0;
        return log2(argument_);
    }

    private Object execute_generic1(int state_, VirtualFrame frameValue) {
        Object argument__ = argument.execute(frameValue);
        if ((state_ & 0b11) != 0 /* is-active log2(double) || log2(Object) */) {
            // Tries the double case first, accepting only the recorded implicit types, and falls
            // back to the Object case.
            if ((state_ & 0b1) != 0 /* is-active log2(double) */ && JSTypesGen.isImplicitDouble((state_ & 0b11100) >>> 2 /* extract(implicitState) */, argument__)) {
                return log2(JSTypesGen.asImplicitDouble((state_ & 0b11100) >>> 2 /* extract(implicitState) */, argument__));
            }
            if ((state_ & 0b10) != 0 /* is-active log2(Object) */) {
                return log2(argument__);
            }
        }
        // Reached when no active case accepts the value, including the uninitialized state 0.
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return executeAndSpecialize(argument__);
    }

    @Override
    public double executeDouble(VirtualFrame frameValue) {
        int state_ = state;
        if ((state_ & 0b10) == 0 /* only-active log2(double) */ && (state_ & 0b11) != 0 /* is-active log2(double) || log2(Object) */) {
            return executeDouble_double2(state_, frameValue);
        } else {
            return executeDouble_generic3(state_, frameValue);
        }
    }

    private double executeDouble_double2(int state_, VirtualFrame frameValue) {
        double argument_;
        try {
            if ((state_ & 0b11000) == 0 /* only-active double */ && (state_ & 0b11) != 0 /* is-active log2(double) || log2(Object) */) {
                argument_ = argument.executeDouble(frameValue);
            } else if ((state_ & 0b10100) == 0 /* only-active int */ && (state_ & 0b11) != 0 /* is-active log2(double) || log2(Object) */) {
                argument_ = JSTypes.intToDouble(argument.executeInt(frameValue));
            } else {
                argument_ = (double) JSTypesGen.expectImplicitDouble((state_ & 0b11100) >>> 2 /* extract(implicitState) */, argument.execute(frameValue));
            }
        } catch (UnexpectedResultException ex) {
            CompilerDirectives.transferToInterpreterAndInvalidate();
            return (double) executeAndSpecialize(ex.getResult());
        }
        assert (state_ & 0b1) != 0;
        return log2(argument_);
    }

    private double executeDouble_generic3(int state_, VirtualFrame frameValue) {
        Object argument__ = argument.execute(frameValue);
        if ((state_ & 0b11) != 0 /* is-active log2(double) || log2(Object) */) {
            if ((state_ & 0b1) != 0 /* is-active log2(double) */ && JSTypesGen.isImplicitDouble((state_ & 0b11100) >>> 2 /* extract(implicitState) */, argument__)) {
                return log2(JSTypesGen.asImplicitDouble((state_ & 0b11100) >>> 2 /* extract(implicitState) */, argument__));
            }
            if ((state_ & 0b10) != 0 /* is-active log2(Object) */) {
                return log2(argument__);
            }
        }
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return (double) executeAndSpecialize(argument__);
    }

    @Override
    public void executeVoid(VirtualFrame frameValue) {
        // Evaluates through executeDouble and discards the result, so the argument's side effects
        // and the specialization still happen.
        executeDouble(frameValue);
    }

    /**
     * If the value converts implicitly, its type mask is shifted into bits 2 to 4 and the double
     * case is enabled. For example, a mask of 2 starting from state 0 gives 0b1001, which the fast
     * path reads as int only. Otherwise the Object case is added. Either way the result is
     * computed at once.
     */
    private double executeAndSpecialize(Object argument__) {
        int state_ = state;
        int implicitDouble = JSTypesGen.specializeImplicitDouble(argument__);
        if (implicitDouble != 0 /* has-active */) {
            double argument_ = JSTypesGen.asImplicitDouble(implicitDouble, argument__);
            this.state = state_ = state_ | implicitDouble << 2 /* set-implicitState */ | 0b1 /* add-active log2(double) */;
            return log2(argument_);
        }
        this.state = state_ = state_ | 0b10 /* add-active log2(Object) */;
        return log2(argument__);
    }

    @Override
    public NodeCost getCost() {
        int state_ = state;
        if ((state_ & 0b11) == 0 /* is-uninitialized */) {
            return NodeCost.UNINITIALIZED;
        } else if (((state_ & (state_ & 0b11) - 0b1)) == 0 /* is-monomorphic */) {
            return NodeCost.MONOMORPHIC;
        }
        return NodeCost.POLYMORPHIC;
    }

    @Override
    public Introspection getIntrospectionData() {
        int state_ = state;
        // Reports the two cases in declaration order, each with an active flag of 1 or 0 read from
        // bits 0 and 1.
        return Provider.create(new Object[] {
            0,
            new Object[] {"log2", (state_ & 0b1) != 0 /* is-active log2(double) */ ? (byte) 1 : (byte) 0, null},
            new Object[] {"log2", (state_ & 0b10) != 0 /* is-active log2(Object) */ ? (byte) 1 : (byte) 0, null},
        });
    }

    @NeverDefault
    public static Log2Node create(JSContext context, JSBuiltin builtin, JavaScriptNode[] arguments) {
        // Factory for the node; the annotation states that it never returns null.
        return new Log2NodeGen(context, builtin, arguments);
    }

}

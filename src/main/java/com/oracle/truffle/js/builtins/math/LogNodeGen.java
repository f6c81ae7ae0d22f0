/*
 * Specializing node that routes one child argument to the log(double) or log(Object) overloads of
 * LogNode. The state word works like this: bit 0 enables the double case, bit 1 enables the Object
 * case, and bits 2 to 4 hold the implicit-double type mask. Both execute and executeDouble choose
 * a double-only fast path or a generic path from these bits. Unmatched values invalidate compiled
 * code and go to executeAndSpecialize, which ORs in new bits and returns the result. Once set, a
 * bit is never cleared.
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

@GeneratedBy(LogNode.class)
public final class LogNodeGen extends LogNode implements Provider {

    @Child private JavaScriptNode argument;
    /**
     * Read once per call into a local, so each execution decides on one snapshot. It is written
     * only after compiled code has been invalidated.
     */
    @CompilationFinal private int state;

    private LogNodeGen(JSContext context, JSBuiltin builtin, JavaScriptNode[] arguments) {
        super(context, builtin);
        // Takes arguments[0], or null if no arguments are given.
        this.argument = arguments != null && 0 < arguments.length ? arguments[0] : null;
    }

    @Override
    public JavaScriptNode[] getArguments() {
        return new JavaScriptNode[] { argument };
    }

    @Override
    public Object execute(VirtualFrame frameValue) {
        int state_ = state;
        // Chosen when the two case bits equal exactly 0b01. Any state with the Object case active,
        // or with no case active, goes to the generic path.
        if ((state_ & 0b10) == 0 /* only-active log(double) */ && (state_ & 0b11) != 0 /* is-active log(double) || log(Object) */) {
            return execute_double0(state_, frameValue);
        } else {
            return execute_generic1(state_, frameValue);
        }
    }

    private Object execute_double0(int state_, VirtualFrame frameValue) {
        double argument_;
        try {
            // The recorded implicit type decides how the child is evaluated. With only double
            // recorded it calls executeDouble, with only int it calls executeInt and widens the
            // result, and with anything else it executes boxed and checks the value against the
            // mask.
            if ((state_ & 0b11000) == 0 /* only-active double */ && (state_ & 0b11) != 0 /* is-active log(double) || log(Object) */) {
                argument_ = argument.executeDouble(frameValue);
            } else if ((state_ & 0b10100) == 0 /* only-active int */ && (state_ & 0b11) != 0 /* is-active log(double) || log(Object) */) {
                argument_ = JSTypes.intToDouble(argument.executeInt(frameValue));
            } else {
                argument_ = (double) JSTypesGen.expectImplicitDouble((state_ & 0b11100) >>> 2 /* extract(implicitState) */, argument.execute(frameValue));
            }
        } catch (UnexpectedResultException ex) {
            CompilerDirectives.transferToInterpreterAndInvalidate();
            return executeAndSpecialize(ex.getResult());
        }
        assert (state_ & 0b1) != 0;
        return log(argument_);
    }

    private Object execute_generic1(int state_, VirtualFrame frameValue) {
        Object argument__ = argument.execute(frameValue);
        if ((state_ & 0b11) != 0 /* is-active log(double) || log(Object) */) {
            // Uses the double case only if the value's type matches the recorded mask; otherwise
            // it tries the Object case if that case is active.
            if ((state_ & 0b1) != 0 /* is-active log(double) */ && JSTypesGen.isImplicitDouble((state_ & 0b11100) >>> 2 /* extract(implicitState) */, argument__)) {
                return log(JSTypesGen.asImplicitDouble((state_ & 0b11100) >>> 2 /* extract(implicitState) */, argument__));
            }
            if ((state_ & 0b10) != 0 /* is-active log(Object) */) {
                return log(argument__);
            }
        }
        // No active case matched, or nothing is active yet, so specialization runs with the value
        // already computed.
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return executeAndSpecialize(argument__);
    }

    @Override
    public double executeDouble(VirtualFrame frameValue) {
        int state_ = state;
        if ((state_ & 0b10) == 0 /* only-active log(double) */ && (state_ & 0b11) != 0 /* is-active log(double) || log(Object) */) {
            return executeDouble_double2(state_, frameValue);
        } else {
            return executeDouble_generic3(state_, frameValue);
        }
    }

    private double executeDouble_double2(int state_, VirtualFrame frameValue) {
        double argument_;
        try {
            if ((state_ & 0b11000) == 0 /* only-active double */ && (state_ & 0b11) != 0 /* is-active log(double) || log(Object) */) {
                argument_ = argument.executeDouble(frameValue);
            } else if ((state_ & 0b10100) == 0 /* only-active int */ && (state_ & 0b11) != 0 /* is-active log(double) || log(Object) */) {
                argument_ = JSTypes.intToDouble(argument.executeInt(frameValue));
            } else {
                argument_ = (double) JSTypesGen.expectImplicitDouble((state_ & 0b11100) >>> 2 /* extract(implicitState) */, argument.execute(frameValue));
            }
        } catch (UnexpectedResultException ex) {
            CompilerDirectives.transferToInterpreterAndInvalidate();
            return (double) executeAndSpecialize(ex.getResult());
        }
        assert (state_ & 0b1) != 0;
        return log(argument_);
    }

    private double executeDouble_generic3(int state_, VirtualFrame frameValue) {
        Object argument__ = argument.execute(frameValue);
        if ((state_ & 0b11) != 0 /* is-active log(double) || log(Object) */) {
            if ((state_ & 0b1) != 0 /* is-active log(double) */ && JSTypesGen.isImplicitDouble((state_ & 0b11100) >>> 2 /* extract(implicitState) */, argument__)) {
                return log(JSTypesGen.asImplicitDouble((state_ & 0b11100) >>> 2 /* extract(implicitState) */, argument__));
            }
            if ((state_ & 0b10) != 0 /* is-active log(Object) */) {
                return log(argument__);
            }
        }
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return (double) executeAndSpecialize(argument__);
    }

    @Override
    public void executeVoid(VirtualFrame frameValue) {
        // Delegates to executeDouble and drops the value. The child is still evaluated and the
        // state still updated.
        executeDouble(frameValue);
    }

    /**
     * An implicitly convertible value sets its mask into bits 2 to 4 together with bit 0. Any
     * other value sets bit 1. For example, state 0b1001 plus a value outside the int mask can move
     * the node to the generic path, because the fast path requires a single implicit type or an
     * exact match.
     */
    private double executeAndSpecialize(Object argument__) {
        int state_ = state;
        int implicitDouble = JSTypesGen.specializeImplicitDouble(argument__);
        if (implicitDouble != 0 /* has-active */) {
            double argument_ = JSTypesGen.asImplicitDouble(implicitDouble, argument__);
            this.state = state_ = state_ | implicitDouble << 2 /* set-implicitState */ | 0b1 /* add-active log(double) */;
            return log(argument_);
        }
        this.state = state_ = state_ | 0b10 /* add-active log(Object) */;
        return log(argument__);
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
        // One entry per case, in declaration order, flagged 1 when the matching state bit is set.
        return Provider.create(new Object[] {
            0,
            new Object[] {"log", (state_ & 0b1) != 0 /* is-active log(double) */ ? (byte) 1 : (byte) 0, null},
            new Object[] {"log", (state_ & 0b10) != 0 /* is-active log(Object) */ ? (byte) 1 : (byte) 0, null},
        });
    }

    @NeverDefault
    public static LogNode create(JSContext context, JSBuiltin builtin, JavaScriptNode[] arguments) {
        // Factory for the node; the annotation states that the result is never null.
        return new LogNodeGen(context, builtin, arguments);
    }

}

/*
 * Applies a hyperbolic cosine to the value of one child node, with one state int deciding how that
 * value is read. The low two bits record whether the primitive double route, the Object route or
 * both are in use, and bits 2 to 4 store the type mask of values accepted as doubles. The public
 * execute methods go through a typed or a generic helper. A value that neither helper can take
 * falls to executeAndSpecialize, which records a new route before computing the answer. No code
 * here clears bits.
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

@GeneratedBy(CoshNode.class)
public final class CoshNodeGen extends CoshNode implements Introspection.Provider {

    /**
     * Operand node, adopted as a child; it is null if the nodes array was null or empty.
     */
    @Child private JavaScriptNode argument;

    /**
     * Each entry point reads this once and passes the snapshot down, so its helpers branch on a
     * single value.
     */
    @CompilationFinal private int state;

    private CoshNodeGen(JSContext context, JSBuiltin builtin, JavaScriptNode[] nodes) {
        super(context, builtin);
        this.argument = nodes != null && 0 < nodes.length ? nodes[0] : null;
    }

    @Override
    public JavaScriptNode[] getArguments() {
        // Builds a new one-element array on each call; the element may be null.
        return new JavaScriptNode[] {argument};
    }

    @Override
    public Object execute(VirtualFrame frameValue) {
        int state_0 = state;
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
                argumentValue_ = JSTypesGen.expectImplicitDouble(((state_0 & 0b11100) >>> 2), argument.execute(frameValue));
            }
        } catch (UnexpectedResultException e) {
            CompilerDirectives.transferToInterpreterAndInvalidate();
            return executeAndSpecialize(e.getResult());
        }
        assert (state_0 & 0b1) != 0 /* is-state_0 cosh(double) */;
        return CoshNode.cosh(argumentValue_);
    }

    private Object executeGeneric1(int state_0, VirtualFrame frameValue) {
        Object argumentValue = this.argument.execute(frameValue);
        if ((state_0 & 0b11) != 0 /* is-not UNINITIALIZED */) {
            if ((state_0 & 0b1) != 0 /* is-state_0 cosh(double) */ && JSTypesGen.isImplicitDouble(((state_0 & 0b11100) >>> 2), argumentValue)) {
                return CoshNode.cosh(JSTypesGen.asImplicitDouble(((state_0 & 0b11100) >>> 2), argumentValue));
            }
            if ((state_0 & 0b10) != 0 /* is-state_0 cosh(Object) */) {
                return cosh(argumentValue);
            }
        }
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return executeAndSpecialize(argumentValue);
    }

    @Override
    public double executeDouble(VirtualFrame frameValue) {
        int state_0 = state;
        // Same split as execute, but the result stays a primitive double for callers that want a
        // number.
        if ((state_0 & 0b10) == 0 /* doesn't have generic */ && (state_0 & 0b11) != 0 /* is-not UNINITIALIZED */) {
            return executeDouble2(state_0, frameValue);
        } else {
            return executeGeneric3(state_0, frameValue);
        }
    }

    private double executeDouble2(int state_0, VirtualFrame frameValue) {
        double argumentValue_;
        try {
            // Each read is used only while the mask rules out other types: state 0b101 (mask 0b1)
            // takes executeDouble, 0b1001 (mask 0b10) takes executeInt plus intToDouble, and
            // 0b10001 (mask 0b100) falls to expectImplicitDouble.
            if ((state_0 & 0b11000) == 0 && (state_0 & 0b11) != 0 /* is-not UNINITIALIZED */) {
                argumentValue_ = argument.executeDouble(frameValue);
            } else if ((state_0 & 0b10100) == 0 && (state_0 & 0b11) != 0 /* is-not UNINITIALIZED */) {
                argumentValue_ = JSTypes.intToDouble(argument.executeInt(frameValue));
            } else {
                argumentValue_ = JSTypesGen.expectImplicitDouble(((state_0 & 0b11100) >>> 2), argument.execute(frameValue));
            }
        } catch (UnexpectedResultException e) {
            // The typed read failed, so compiled code is invalidated before the state is widened,
            // and the value carried by the exception is used.
            CompilerDirectives.transferToInterpreterAndInvalidate();
            return executeAndSpecialize(e.getResult());
        }
        assert (state_0 & 0b1) != 0 /* is-state_0 cosh(double) */;
        return CoshNode.cosh(argumentValue_);
    }

    private double executeGeneric3(int state_0, VirtualFrame frameValue) {
        Object argumentValue = this.argument.execute(frameValue);
        if ((state_0 & 0b11) != 0 /* is-not UNINITIALIZED */) {
            // Only the type bits already recorded are tried; a value outside them is not converted
            // here but goes to cosh(Object) if bit 1 is set, or else to specialization.
            if ((state_0 & 0b1) != 0 /* is-state_0 cosh(double) */ && JSTypesGen.isImplicitDouble(((state_0 & 0b11100) >>> 2), argumentValue)) {
                return CoshNode.cosh(JSTypesGen.asImplicitDouble(((state_0 & 0b11100) >>> 2), argumentValue));
            }
            if ((state_0 & 0b10) != 0 /* is-state_0 cosh(Object) */) {
                return cosh(argumentValue);
            }
        }
        // Covers a zero state and any value that no recorded route accepts; the evaluated value is
        // handed over so the child is not executed again.
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return executeAndSpecialize(argumentValue);
    }

    @Override
    public void executeVoid(VirtualFrame frameValue) {
        // Evaluates for effect; the computed hyperbolic cosine is dropped.
        executeDouble(frameValue);
        return;
    }

    private double executeAndSpecialize(Object argumentValue) {
        int state_0 = state;
        // A non-zero mask means the value can be read as a double; zero sends it to the Object
        // route.
        int argumentValue_ = JSTypesGen.specializeImplicitDouble(argumentValue);
        if ((argumentValue_) != 0) {
            double argumentValue__ = JSTypesGen.asImplicitDouble(argumentValue_, argumentValue);
            this.state = state_0 = state_0 | (argumentValue_ << 2) | 0b1 /* add-state_0 cosh(double) */;
            return CoshNode.cosh(argumentValue__);
        }
        // Once this bit is set, execute and executeDouble use the generic helpers on every later
        // call.
        this.state = state_0 = state_0 | 0b10 /* add-state_0 cosh(Object) */;
        return cosh(argumentValue);
    }

    @Override
    public NodeCost getCost() {
        int state_0 = this.state;
        if ((state_0 & 0b11) == 0b0 /* is-state_0 UNINITIALIZED */) {
            return NodeCost.UNINITIALIZED;
        } else {
            // Tests for a single set bit among the two route bits; with both set the node reports
            // POLYMORPHIC.
            if ((state_0 & 0b11 & (state_0 & 0b11) - 1) == 0 /* is-single-state_0 */) {
                return NodeCost.MONOMORPHIC;
            }
        }
        return NodeCost.POLYMORPHIC;
    }

    @Override
    public Introspection getIntrospectionData() {
        int state_0 = this.state;
        return Introspection.Provider.create(new Object[]{0, new Object[]{"cosh", (byte) ((state_0 & 0b1) != 0 ? 1 : 0), null}, new Object[]{"cosh", (byte) ((state_0 & 0b10) != 0 ? 1 : 0), null}});
    }

    @NeverDefault
    public static CoshNode create(JSContext context, JSBuiltin builtin, JavaScriptNode[] nodes) {
        return new CoshNodeGen(context, builtin, nodes);
    }
}

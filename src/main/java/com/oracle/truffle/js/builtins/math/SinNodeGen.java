/*
 * Specializing node for a one-argument sine builtin that records in state which paths and argument
 * types it has seen. execute and executeDouble read state once, then take a typed fast path while
 * only the double case is active, or a generic path otherwise. Either path calls
 * executeAndSpecialize when the argument does not fit. That method widens state and computes the
 * result directly. State is only ever widened by OR, so the node never returns to a narrower form.
 */
package com.oracle.truffle.js.builtins.math;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.CompilerDirectives.CompilationFinal;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.Introspection;
import com.oracle.truffle.api.dsl.NeverDefault;
import com.oracle.truffle.api.frame.VirtualFrame;
import com.oracle.truffle.api.nodes.NodeCost;
import com.oracle.truffle.api.nodes.UnexpectedResultException;
import com.oracle.truffle.js.nodes.JSTypes;
import com.oracle.truffle.js.nodes.JSTypesGen;
import com.oracle.truffle.js.nodes.JavaScriptNode;
import com.oracle.truffle.js.nodes.function.JSBuiltin;
import com.oracle.truffle.js.runtime.JSContext;

@GeneratedBy(SinNode.class)
public final class SinNodeGen extends SinNode implements Introspection.Provider {

    /**
     * Bit 0 marks the double case and bit 1 the generic case. Bits 2 to 4 hold the implicit-double
     * type mask shifted left by two; by the checks below, bit 2 alone means only doubles were seen
     * and bit 3 alone means only ints.
     */
    @CompilationFinal private int state;
    @Child private JavaScriptNode argument;

    private SinNodeGen(JSContext context, JSBuiltin builtin, JavaScriptNode[] argumentNodes) {
        super(context, builtin);
        // Only the first argument node is kept; any further entries are ignored.
        this.argument = argumentNodes != null && 0 < argumentNodes.length ? argumentNodes[0] : null;
    }

    @Override
    public JavaScriptNode[] getArguments() {
        return new JavaScriptNode[] { argument };
    }

    @Override
    public Object execute(VirtualFrame frameValue) {
        int state = this.state;
        // State 0b1 goes to the typed path. States 0, 0b10 and 0b11 go to executeGeneric, which
        // also handles the very first call.
        if ((state & 0b10) == 0 /* generic not active */ && (state & 0b11) != 0 /* any specialization active */) {
            return executeWithDouble(state, frameValue);
        } else {
            return executeGeneric(state, frameValue);
        }
    }

    private Object executeWithDouble(int state, VirtualFrame frameValue) {
        double argument__;
        try {
            // Uses the narrowest child call the type bits allow: executeDouble when only doubles
            // were seen, executeInt widened to double when only ints were seen, otherwise a plain
            // execute checked against the whole mask. Each throws UnexpectedResultException when
            // the child yields something else.
            if ((state & 0b11000) == 0 /* only double argument type seen */ && (state & 0b11) != 0 /* any specialization active */) {
                argument__ = this.argument.executeDouble(frameValue);
            } else if ((state & 0b10100) == 0 /* only int argument type seen */ && (state & 0b11) != 0 /* any specialization active */) {
                argument__ = JSTypes.intToDouble(this.argument.executeInt(frameValue));
            } else {
                argument__ = JSTypesGen.expectImplicitDouble((state & 0b11100) >>> 2, this.argument.execute(frameValue));
            }
        } catch (UnexpectedResultException ex) {
            // Compiled code is dropped before state changes. The unexpected value is passed on so
            // the child is not evaluated a second time.
            CompilerDirectives.transferToInterpreterAndInvalidate();
            return executeAndSpecialize(ex.getResult());
        }

        assert (state & 0b1) != 0 /* double specialization active */;
        return SinNode.sin(argument__);
    }

    private Object executeGeneric(int state, VirtualFrame frameValue) {
        Object argument__ = this.argument.execute(frameValue);

        if ((state & 0b11) != 0 /* any specialization active */) {
            // The check uses only the recorded type mask, so a value of an unseen type falls
            // through to the generic case or to respecialization.
            if ((state & 0b1) != 0 /* double specialization active */ && JSTypesGen.isImplicitDouble((state & 0b11100) >>> 2, argument__)) {
                return SinNode.sin(JSTypesGen.asImplicitDouble((state & 0b11100) >>> 2, argument__));
            } else if ((state & 0b10) != 0 /* is-active generic_ */) {
                return sin(argument__);
            }
        }
        // Reached on the first call with state 0, or when only the double case is active and the
        // value's type is outside the mask.
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return executeAndSpecialize(argument__);
    }

    @Override
    public double executeDouble(VirtualFrame frameValue) {
        int state = this.state;
        if ((state & 0b10) == 0 /* generic not active */ && (state & 0b11) != 0 /* any specialization active */) {
            return executeDoubleWithDouble(state, frameValue);
        } else {
            return executeDoubleGeneric(state, frameValue);
        }
    }

    private double executeDoubleWithDouble(int state, VirtualFrame frameValue) {
        double argument__;
        try {
            if ((state & 0b11000) == 0 /* only double argument type seen */ && (state & 0b11) != 0 /* any specialization active */) {
                argument__ = this.argument.executeDouble(frameValue);
            } else if ((state & 0b10100) == 0 /* only int argument type seen */ && (state & 0b11) != 0 /* any specialization active */) {
                argument__ = JSTypes.intToDouble(this.argument.executeInt(frameValue));
            } else {
                argument__ = JSTypesGen.expectImplicitDouble((state & 0b11100) >>> 2, this.argument.execute(frameValue));
            }
        } catch (UnexpectedResultException ex) {
            CompilerDirectives.transferToInterpreterAndInvalidate();
            return executeAndSpecialize(ex.getResult());
        }

        assert (state & 0b1) != 0 /* double specialization active */;
        return SinNode.sin(argument__);
    }

    private double executeDoubleGeneric(int state, VirtualFrame frameValue) {
        Object argument__ = this.argument.execute(frameValue);

        if ((state & 0b11) != 0 /* any specialization active */) {
            if ((state & 0b1) != 0 /* double specialization active */ && JSTypesGen.isImplicitDouble((state & 0b11100) >>> 2, argument__)) {
                return SinNode.sin(JSTypesGen.asImplicitDouble((state & 0b11100) >>> 2, argument__));
            } else if ((state & 0b10) != 0 /* is-active generic_ */) {
                return sin(argument__);
            }
        }
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return executeAndSpecialize(argument__);
    }

    @Override
    public void executeVoid(VirtualFrame frameValue) {
        // The argument is still evaluated and the sine computed; only the result is discarded.
        executeDouble(frameValue);
    }

    /**
     * A value that converts to a double adds its type code at bits 2 to 4 plus bit 0. For code
     * 0b1, state becomes state | 0b100 | 0b1. Any other value sets bit 1, which sends all later
     * calls to the generic path.
     */
    private double executeAndSpecialize(Object argumentValue) {
        int state = this.state;
        int count;
        if ((count = JSTypesGen.specializeImplicitDouble(argumentValue)) != 0) {
            double argument__ = JSTypesGen.asImplicitDouble(count, argumentValue);
            this.state = state = state | count << 2 | 0b1;
            return SinNode.sin(argument__);
        }
        {
            this.state = state | 0b10;
            return sin(argumentValue);
        }
    }

    @Override
    public NodeCost getCost() {
        int state = this.state;
        if ((state & 0b11) == 0) {
            return NodeCost.UNINITIALIZED;
        }
        // Clears the lowest of the two case bits. 0b01 & 0b00 = 0 gives monomorphic; 0b11 & 0b10 =
        // 0b10 gives polymorphic.
        if ((state & 0b11 & (state & 0b11) - 1) == 0) {
            return NodeCost.MONOMORPHIC;
        }
        return NodeCost.POLYMORPHIC;
    }

    @Override
    public Introspection getIntrospectionData() {
        int state = this.state;
        // Lists the double case, then the generic case, each with an active flag of 1 or 0.
        return Introspection.Provider.create(0, new Object[] { "sin", ((state & 0b1) != 0) ? (byte) 1 : (byte) 0, null }, //
                        new Object[] { "sin", ((state & 0b10) != 0) ? (byte) 1 : (byte) 0, null });
    }

    @NeverDefault
    public static SinNode create(JSContext context, JSBuiltin builtin, JavaScriptNode[] argumentNodes) {
        return new SinNodeGen(context, builtin, argumentNodes);
    }

}

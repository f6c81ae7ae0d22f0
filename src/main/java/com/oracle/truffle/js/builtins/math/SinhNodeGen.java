/*
 * Specializing node for a one-argument hyperbolic sine builtin, built the same way as the sine
 * node. A single int in state holds two case bits and a mask of the implicit argument types seen.
 * execute and executeDouble pick a typed or generic path from that int. executeAndSpecialize is
 * the one place that adds bits, after invalidating compiled code. The double case calls the
 * inherited sinh(double), and the generic case passes the raw Object to the inherited sinh.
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

@GeneratedBy(SinhNode.class)
public final class SinhNodeGen extends SinhNode implements Introspection.Provider {

    /**
     * Read once at the top of each entry point so that every branch in one call sees the same
     * value, even if executeAndSpecialize rewrites the field.
     */
    @CompilationFinal private int state;
    @Child private JavaScriptNode argument;

    private SinhNodeGen(JSContext context, JSBuiltin builtin, JavaScriptNode[] argumentNodes) {
        super(context, builtin);
        // A null or empty array leaves argument null.
        this.argument = argumentNodes != null && 0 < argumentNodes.length ? argumentNodes[0] : null;
    }

    @Override
    public JavaScriptNode[] getArguments() {
        // A new one-element array is built on every call.
        return new JavaScriptNode[] { argument };
    }

    @Override
    public Object execute(VirtualFrame frameValue) {
        int state = this.state;
        if ((state & 0b10) == 0 /* generic not active */ && (state & 0b11) != 0 /* any specialization active */) {
            return executeWithDouble(state, frameValue);
        } else {
            return executeGeneric(state, frameValue);
        }
    }

    private Object executeWithDouble(int state, VirtualFrame frameValue) {
        double argument__;
        try {
            if ((state & 0b11000) == 0 /* only double argument type seen */ && (state & 0b11) != 0 /* any specialization active */) {
                argument__ = this.argument.executeDouble(frameValue);
            } else if ((state & 0b10100) == 0 /* only int argument type seen */ && (state & 0b11) != 0 /* any specialization active */) {
                // Taken when bits 2 and 4 are clear and bit 3 is set, so the child's int result is
                // widened to double instead of being boxed.
                argument__ = JSTypes.intToDouble(this.argument.executeInt(frameValue));
            } else {
                argument__ = JSTypesGen.expectImplicitDouble((state & 0b11100) >>> 2, this.argument.execute(frameValue));
            }
        } catch (UnexpectedResultException ex) {
            CompilerDirectives.transferToInterpreterAndInvalidate();
            return executeAndSpecialize(ex.getResult());
        }

        // Reaching this point implies bit 0 is set, because this path is entered only when the
        // generic bit is clear and some case bit is set.
        assert (state & 0b1) != 0 /* double specialization active */;
        return sinh(argument__);
    }

    private Object executeGeneric(int state, VirtualFrame frameValue) {
        Object argument__ = this.argument.execute(frameValue);

        if ((state & 0b11) != 0 /* any specialization active */) {
            // A value passes only if its type is already in the mask held at bits 2 to 4. For
            // example, an int reaching a node whose mask holds only doubles fails this test.
            if ((state & 0b1) != 0 /* double specialization active */ && JSTypesGen.isImplicitDouble((state & 0b11100) >>> 2, argument__)) {
                return sinh(JSTypesGen.asImplicitDouble((state & 0b11100) >>> 2, argument__));
            } else if ((state & 0b10) != 0 /* is-active generic_ */) {
                return sinh(argument__);
            }
        }
        CompilerDirectives.transferToInterpreterAndInvalidate();
        // Also reached with state 0b1 for an unseen type. After specialization the type joins the
        // mask, so the next such value takes the typed case.
        return executeAndSpecialize(argument__);
    }

    @Override
    public double executeDouble(VirtualFrame frameValue) {
        int state = this.state;
        // Same routing as execute, but results stay primitive doubles instead of being boxed into
        // an Object.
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
                // As in executeWithDouble, any failure here rethrows and is caught below, so the
                // child runs only once per call.
                argument__ = JSTypes.intToDouble(this.argument.executeInt(frameValue));
            } else {
                argument__ = JSTypesGen.expectImplicitDouble((state & 0b11100) >>> 2, this.argument.execute(frameValue));
            }
        } catch (UnexpectedResultException ex) {
            CompilerDirectives.transferToInterpreterAndInvalidate();
            return executeAndSpecialize(ex.getResult());
        }

        assert (state & 0b1) != 0 /* double specialization active */;
        return sinh(argument__);
    }

    private double executeDoubleGeneric(int state, VirtualFrame frameValue) {
        Object argument__ = this.argument.execute(frameValue);

        if ((state & 0b11) != 0 /* any specialization active */) {
            if ((state & 0b1) != 0 /* double specialization active */ && JSTypesGen.isImplicitDouble((state & 0b11100) >>> 2, argument__)) {
                return sinh(JSTypesGen.asImplicitDouble((state & 0b11100) >>> 2, argument__));
            } else if ((state & 0b10) != 0 /* is-active generic_ */) {
                return sinh(argument__);
            }
        }
        // The generic case, once set, always returns above, so this is reached only before it is
        // enabled.
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return executeAndSpecialize(argument__);
    }

    @Override
    public void executeVoid(VirtualFrame frameValue) {
        // Runs executeDouble so the argument's side effects still happen.
        executeDouble(frameValue);
    }

    private double executeAndSpecialize(Object argumentValue) {
        int state = this.state;
        int count;
        // A return of zero means no implicit double conversion applies. That case leaves the type
        // bits untouched and sets only bit 1.
        if ((count = JSTypesGen.specializeImplicitDouble(argumentValue)) != 0) {
            double argument__ = JSTypesGen.asImplicitDouble(count, argumentValue);
            this.state = state = state | count << 2 | 0b1;
            return sinh(argument__);
        }
        {
            // Does not read back into the local, because nothing after this line uses it.
            this.state = state | 0b10;
            return sinh(argumentValue);
        }
    }

    @Override
    public NodeCost getCost() {
        int state = this.state;
        if ((state & 0b11) == 0) {
            return NodeCost.UNINITIALIZED;
        }
        // Evaluates to zero exactly when one case bit is set, making the node monomorphic. With
        // both bits set it is polymorphic.
        if ((state & 0b11 & (state & 0b11) - 1) == 0) {
            return NodeCost.MONOMORPHIC;
        }
        return NodeCost.POLYMORPHIC;
    }

    @Override
    public Introspection getIntrospectionData() {
        int state = this.state;
        // Index 0 of each entry is the name, index 1 is the active flag, and index 2 is left null.
        return Introspection.Provider.create(0, new Object[] { "sinh", ((state & 0b1) != 0) ? (byte) 1 : (byte) 0, null }, //
                        new Object[] { "sinh", ((state & 0b10) != 0) ? (byte) 1 : (byte) 0, null });
    }

    @NeverDefault
    public static SinhNode create(JSContext context, JSBuiltin builtin, JavaScriptNode[] argumentNodes) {
        return new SinhNodeGen(context, builtin, argumentNodes);
    }

}

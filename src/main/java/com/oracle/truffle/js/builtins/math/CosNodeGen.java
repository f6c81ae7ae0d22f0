/*
 * Computes the cosine of one child expression's value, keeping in a single int which evaluation
 * routes have been needed so far. Bit 0 enables a primitive double route, bit 1 an Object route,
 * and bits 2 to 4 hold the implicit-double type mask. Both execute and executeDouble read the
 * state once, then go to a typed helper or a generic helper. Whatever neither helper can handle is
 * passed to executeAndSpecialize, which adds bits and computes the result. Bits are only ever
 * added, so the state moves from zero toward more routes.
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

@GeneratedBy(CosNode.class)
public final class CosNodeGen extends CosNode implements Introspection.Provider {

    @Child private JavaScriptNode argument;

    /**
     * Compiled code treats this as a constant, which is why each path that writes it first calls
     * transferToInterpreterAndInvalidate; zero means nothing has run yet.
     */
    @CompilationFinal private int state;

    private CosNodeGen(JSContext context, JSBuiltin builtin, JavaScriptNode[] nodes) {
        super(context, builtin);
        // Only nodes[0] is kept; a null or empty array leaves the operand null, and further
        // entries are ignored.
        this.argument = nodes != null && 0 < nodes.length ? nodes[0] : null;
    }

    @Override
    public JavaScriptNode[] getArguments() {
        return new JavaScriptNode[] {argument};
    }

    @Override
    public Object execute(VirtualFrame frameValue) {
        int state_0 = state;
        // The typed helper needs bit 0 set and bit 1 clear; a zero or generic state goes to the
        // generic helper, which specializes when needed.
        if ((state_0 & 0b10) == 0 /* doesn't have generic */ && (state_0 & 0b11) != 0 /* is-not UNINITIALIZED */) {
            return executeDouble0(state_0, frameValue);
        } else {
            return executeGeneric1(state_0, frameValue);
        }
    }

    private Object executeDouble0(int state_0, VirtualFrame frameValue) {
        double argumentValue_;
        try {
            // Bits 2 to 4 choose how the child is read: with bits 3 and 4 clear it is asked for a
            // double, and with bits 2 and 4 clear it is asked for an int and widened. With state
            // 0b1101 both masks are non-zero, so the value is read as an Object and converted
            // using mask (0b1101 & 0b11100) >>> 2 = 0b11.
            if ((state_0 & 0b11000) == 0 && (state_0 & 0b11) != 0 /* is-not UNINITIALIZED */) {
                argumentValue_ = argument.executeDouble(frameValue);
            } else if ((state_0 & 0b10100) == 0 && (state_0 & 0b11) != 0 /* is-not UNINITIALIZED */) {
                argumentValue_ = JSTypes.intToDouble(argument.executeInt(frameValue));
            } else {
                argumentValue_ = JSTypesGen.expectImplicitDouble(((state_0 & 0b11100) >>> 2), argument.execute(frameValue));
            }
        } catch (UnexpectedResultException e) {
            // The child's value is outside the recorded types, so compiled code is dropped before
            // the state changes; the value the child did produce is reused so the child is not run
            // twice.
            CompilerDirectives.transferToInterpreterAndInvalidate();
            return executeAndSpecialize(e.getResult());
        }
        assert (state_0 & 0b1) != 0 /* is-state_0 cos(double) */;
        return CosNode.cos(argumentValue_);
    }

    private Object executeGeneric1(int state_0, VirtualFrame frameValue) {
        Object argumentValue = this.argument.execute(frameValue);
        if ((state_0 & 0b11) != 0 /* is-not UNINITIALIZED */) {
            // When both routes are set the double test comes first, so a convertible value still
            // uses the static cos(double) and only other values reach cos(Object).
            if ((state_0 & 0b1) != 0 /* is-state_0 cos(double) */ && JSTypesGen.isImplicitDouble(((state_0 & 0b11100) >>> 2), argumentValue)) {
                return CosNode.cos(JSTypesGen.asImplicitDouble(((state_0 & 0b11100) >>> 2), argumentValue));
            }
            if ((state_0 & 0b10) != 0 /* is-state_0 cos(Object) */) {
                return cos(argumentValue);
            }
        }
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
        assert (state_0 & 0b1) != 0 /* is-state_0 cos(double) */;
        return CosNode.cos(argumentValue_);
    }

    private double executeGeneric3(int state_0, VirtualFrame frameValue) {
        Object argumentValue = this.argument.execute(frameValue);
        if ((state_0 & 0b11) != 0 /* is-not UNINITIALIZED */) {
            if ((state_0 & 0b1) != 0 /* is-state_0 cos(double) */ && JSTypesGen.isImplicitDouble(((state_0 & 0b11100) >>> 2), argumentValue)) {
                return CosNode.cos(JSTypesGen.asImplicitDouble(((state_0 & 0b11100) >>> 2), argumentValue));
            }
            if ((state_0 & 0b10) != 0 /* is-state_0 cos(Object) */) {
                return cos(argumentValue);
            }
        }
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return executeAndSpecialize(argumentValue);
    }

    @Override
    public void executeVoid(VirtualFrame frameValue) {
        executeDouble(frameValue);
        return;
    }

    private double executeAndSpecialize(Object argumentValue) {
        int state_0 = state;
        int argumentValue_ = JSTypesGen.specializeImplicitDouble(argumentValue);
        if ((argumentValue_) != 0) {
            double argumentValue__ = JSTypesGen.asImplicitDouble(argumentValue_, argumentValue);
            // The mask sits in bits 2 to 4 next to bit 0: a mask of 0b10 on a zero state gives
            // 0b1001, after which executeDouble0 reads the child as an int.
            this.state = state_0 = state_0 | (argumentValue_ << 2) | 0b1 /* add-state_0 cos(double) */;
            return CosNode.cos(argumentValue__);
        }
        // Bit 0 is left as it is, so a node that has seen both kinds keeps both routes and uses
        // the generic helpers from then on.
        this.state = state_0 = state_0 | 0b10 /* add-state_0 cos(Object) */;
        return cos(argumentValue);
    }

    @Override
    public NodeCost getCost() {
        int state_0 = this.state;
        if ((state_0 & 0b11) == 0b0 /* is-state_0 UNINITIALIZED */) {
            return NodeCost.UNINITIALIZED;
        } else {
            // x & (x - 1) is zero when only one route bit is set: 0b01 gives 1 & 0 = 0, which is
            // monomorphic, while 0b11 gives 3 & 2 = 2, which is polymorphic.
            if ((state_0 & 0b11 & (state_0 & 0b11) - 1) == 0 /* is-single-state_0 */) {
                return NodeCost.MONOMORPHIC;
            }
        }
        return NodeCost.POLYMORPHIC;
    }

    @Override
    public Introspection getIntrospectionData() {
        int state_0 = this.state;
        return Introspection.Provider.create(new Object[]{0, new Object[]{"cos", (byte) ((state_0 & 0b1) != 0 ? 1 : 0), null}, new Object[]{"cos", (byte) ((state_0 & 0b10) != 0 ? 1 : 0), null}});
    }

    @NeverDefault
    public static CosNode create(JSContext context, JSBuiltin builtin, JavaScriptNode[] nodes) {
        return new CosNodeGen(context, builtin, nodes);
    }
}

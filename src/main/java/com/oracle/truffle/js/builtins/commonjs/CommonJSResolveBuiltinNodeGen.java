/*
 * Implements the single-argument resolve builtin as a node that specializes itself on the
 * argument's type. Bit 0b1 of state_0_ marks the resolve(TruffleString) case as seen and 0b10
 * marks the fallback case. execute evaluates the child, then tries each active case. If none fits,
 * it invalidates compiled code, and executeAndSpecialize sets the bit and runs the case. getCost
 * and getIntrospectionData report the same bits.
 */
package com.oracle.truffle.js.builtins.commonjs;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.CompilerDirectives.CompilationFinal;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.Introspection;
import com.oracle.truffle.api.dsl.NeverDefault;
import com.oracle.truffle.api.frame.VirtualFrame;
import com.oracle.truffle.api.nodes.Node.Child;
import com.oracle.truffle.api.nodes.NodeCost;
import com.oracle.truffle.api.strings.TruffleString;
import com.oracle.truffle.js.nodes.JavaScriptNode;
import com.oracle.truffle.js.nodes.function.JSBuiltin;
import com.oracle.truffle.js.runtime.JSContext;

@GeneratedBy(CommonJSResolveBuiltin.class)
public final class CommonJSResolveBuiltinNodeGen extends CommonJSResolveBuiltin implements Introspection.Provider {

    @Child private JavaScriptNode arguments0_;
    /**
     * Bits are only ever added, and each change happens after transferToInterpreterAndInvalidate,
     * so compiled code can fold this value as a constant.
     */
    @CompilationFinal private int state_0_;

    private CommonJSResolveBuiltinNodeGen(JSContext context, JSBuiltin builtin, JavaScriptNode[] arguments) {
        super(context, builtin);
        // A null or empty argument array leaves the child null.
        this.arguments0_ = ((arguments != null && 0 < arguments.length) ? (arguments[0]) : (null));
    }

    @Override
    public JavaScriptNode[] getArguments() {
        return new JavaScriptNode[] { this.arguments0_ };
    }

    @Override
    @SuppressWarnings("static-method")
    public Object execute(VirtualFrame frameValue) {
        int state_0 = this.state_0_;
        // The argument is evaluated once and the same value is reused for specialization.
        Object arguments0Value_ = this.arguments0_.execute(frameValue);
        if (state_0 != 0) {
            // A string with resolve active goes straight to resolve.
            if ((state_0 & 0b1) != 0 /* is-active resolve(TruffleString) */ && arguments0Value_ instanceof TruffleString) {
                TruffleString arguments0Value__ = (TruffleString) arguments0Value_;
                return resolve(arguments0Value__);
            }
            // The guard refuses a string while resolve is inactive, so strings always end up in
            // resolve. For example, with state 0b10 and argument "m", the state becomes 0b11.
            if ((state_0 & 0b10) != 0 /* is-active fallback(Object) */ && fallbackGuard_(state_0, arguments0Value_)) {
                return CommonJSResolveBuiltin.fallback(arguments0Value_);
            }
        }
        // Reached when no active case fits, including the first call when the state is 0.
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return executeAndSpecialize(arguments0Value_);
    }

    @Override
    @SuppressWarnings("static-method")
    public void executeVoid(VirtualFrame frameValue) {
        this.execute(frameValue);
    }

    /**
     * Strings activate resolve, and everything else activates fallback.
     */
    private Object executeAndSpecialize(Object arguments0Value) {
        int state_0 = this.state_0_;
        if (arguments0Value instanceof TruffleString) {
            TruffleString arguments0Value_ = (TruffleString) arguments0Value;
            this.state_0_ = state_0 = state_0 | 0b1 /* add-active resolve(TruffleString) */;
            return resolve(arguments0Value_);
        }
        // For example, a number or undefined sets 0b10 and throws the not-a-string TypeError.
        this.state_0_ = state_0 = state_0 | 0b10 /* add-active fallback(Object) */;
        return CommonJSResolveBuiltin.fallback(arguments0Value);
    }

    private boolean fallbackGuard_(int state_0, Object arguments0Value) {
        if ((state_0 & 0b1) == 0 /* is-not-active resolve(TruffleString) */ && (arguments0Value instanceof TruffleString)) {
            return false;
        }
        return true;
    }

    @Override
    public NodeCost getCost() {
        int state_0 = this.state_0_;
        if (state_0 == 0) {
            return NodeCost.UNINITIALIZED;
        }
        // Exactly one bit set means monomorphic: 0b01 or 0b10 qualify, but 0b11 is polymorphic.
        if ((state_0 & (state_0 - 1)) == 0) {
            return NodeCost.MONOMORPHIC;
        }
        return NodeCost.POLYMORPHIC;
    }

    @Override
    public Introspection getIntrospectionData() {
        // Entry 0 holds 0, and entries 1 and 2 describe resolve and fallback with an active byte
        // of 1 or 0.
        Object[] s0 = new Object[3];
        s0[0] = 0;
        int state_0 = this.state_0_;
        Object[] s1 = new Object[3];
        s1[0] = "resolve";
        if ((state_0 & 0b1) != 0 /* is-active */) {
            s1[1] = (byte)1;
        }
        if (s1[1] == null) {
            s1[1] = (byte)0;
        }
        s0[1] = s1;
        Object[] s2 = new Object[3];
        s2[0] = "fallback";
        if ((state_0 & 0b10) != 0 /* is-active */) {
            s2[1] = (byte)1;
        }
        if (s2[1] == null) {
            s2[1] = (byte)0;
        }
        s0[2] = s2;
        return Introspection.Provider.create(s0);
    }

    /**
     * Factory used instead of the private constructor.
     */
    @NeverDefault
    public static CommonJSResolveBuiltin create(JSContext context, JSBuiltin builtin, JavaScriptNode[] arguments) {
        return new CommonJSResolveBuiltinNodeGen(context, builtin, arguments);
    }

}

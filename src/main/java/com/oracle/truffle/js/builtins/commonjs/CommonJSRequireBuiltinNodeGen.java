/*
 * Implements the CommonJS require builtin as a node that specializes itself on the runtime types
 * of its two arguments. The state_0_ bit set records which cases have been seen: 0b1 is the
 * require(JSDynamicObject, TruffleString) case and 0b10 is the fallback case. execute evaluates
 * both child nodes, then tries each active case in turn. If none matches, it drops to the
 * interpreter, and executeAndSpecialize sets the matching bit and runs that case. getCost and
 * getIntrospectionData only read the same bits to report the node's state.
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
import com.oracle.truffle.js.runtime.objects.JSDynamicObject;

@GeneratedBy(CommonJSRequireBuiltin.class)
public final class CommonJSRequireBuiltinNodeGen extends CommonJSRequireBuiltin implements Introspection.Provider {

    @Child private JavaScriptNode arguments0_;
    @Child private JavaScriptNode arguments1_;
    /**
     * Bit set of active specializations. Bits are only ever ORed in, never cleared. It is
     * compilation-final, so compiled code treats it as a constant, and each change is preceded by
     * transferToInterpreterAndInvalidate in execute.
     */
    @CompilationFinal private int state_0_;

    private CommonJSRequireBuiltinNodeGen(JSContext context, JSBuiltin builtin, JavaScriptNode[] arguments) {
        super(context, builtin);
        // An argument array that is null or too short leaves the matching child field null.
        this.arguments0_ = ((arguments != null && 0 < arguments.length) ? (arguments[0]) : (null));
        this.arguments1_ = ((arguments != null && 1 < arguments.length) ? (arguments[1]) : (null));
    }

    @Override
    public JavaScriptNode[] getArguments() {
        // Builds a fresh array on each call, in the same order the children are evaluated.
        return new JavaScriptNode[] { this.arguments0_, this.arguments1_ };
    }

    @Override
    @SuppressWarnings("static-method")
    public Object execute(VirtualFrame frameValue) {
        int state_0 = this.state_0_;
        // Both arguments are evaluated before any type check, so their side effects occur
        // whichever case ends up handling the call.
        Object arguments0Value_ = this.arguments0_.execute(frameValue);
        Object arguments1Value_ = this.arguments1_.execute(frameValue);
        // A state of 0 means no case has run yet, so control goes straight to specialization.
        if (state_0 != 0) {
            if ((state_0 & 0b1) != 0 /* is-active require(JSDynamicObject, TruffleString) */ && arguments0Value_ instanceof JSDynamicObject) {
                JSDynamicObject arguments0Value__ = (JSDynamicObject) arguments0Value_;
                if (arguments1Value_ instanceof TruffleString) {
                    TruffleString arguments1Value__ = (TruffleString) arguments1Value_;
                    return require(arguments0Value__, arguments1Value__);
                }
            }
            // The guard rejects an (object, string) pair while require is inactive, so that pair
            // triggers specialization instead of being absorbed by fallback. For example, with
            // state 0b10 and arguments (obj, "x"), the guard returns false and the state becomes
            // 0b11.
            if ((state_0 & 0b10) != 0 /* is-active fallback(Object, Object) */ && fallbackGuard_(state_0, arguments0Value_, arguments1Value_)) {
                return CommonJSRequireBuiltin.fallback(arguments0Value_, arguments1Value_);
            }
        }
        // No active case matched, so compiled code is invalidated before the state changes.
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return executeAndSpecialize(arguments0Value_, arguments1Value_);
    }

    @Override
    @SuppressWarnings("static-method")
    public void executeVoid(VirtualFrame frameValue) {
        this.execute(frameValue);
    }

    /**
     * Tries the cases in declaration order and activates the first one whose types match.
     */
    private Object executeAndSpecialize(Object arguments0Value, Object arguments1Value) {
        int state_0 = this.state_0_;
        if (arguments0Value instanceof JSDynamicObject) {
            JSDynamicObject arguments0Value_ = (JSDynamicObject) arguments0Value;
            if (arguments1Value instanceof TruffleString) {
                TruffleString arguments1Value_ = (TruffleString) arguments1Value;
                this.state_0_ = state_0 = state_0 | 0b1 /* add-active require(JSDynamicObject, TruffleString) */;
                return require(arguments0Value_, arguments1Value_);
            }
        }
        // Any other combination, such as (undefined, "x") or (obj, 5), activates fallback.
        this.state_0_ = state_0 = state_0 | 0b10 /* add-active fallback(Object, Object) */;
        return CommonJSRequireBuiltin.fallback(arguments0Value, arguments1Value);
    }

    private boolean fallbackGuard_(int state_0, Object arguments0Value, Object arguments1Value) {
        if ((state_0 & 0b1) == 0 /* is-not-active require(JSDynamicObject, TruffleString) */ && (arguments0Value instanceof JSDynamicObject)) {
            if (arguments1Value instanceof TruffleString) {
                return false;
            }
        }
        return true;
    }

    @Override
    public NodeCost getCost() {
        int state_0 = this.state_0_;
        if (state_0 == 0) {
            return NodeCost.UNINITIALIZED;
        }
        // Checks whether exactly one bit is set: 0b10 & 0b01 is 0, giving monomorphic, while 0b11
        // & 0b10 is nonzero, giving polymorphic.
        if ((state_0 & (state_0 - 1)) == 0) {
            return NodeCost.MONOMORPHIC;
        }
        return NodeCost.POLYMORPHIC;
    }

    @Override
    public Introspection getIntrospectionData() {
        // Layout: slot 0 holds 0, then one entry per case holding its name and an active flag of 1
        // or 0. The third slot of each entry stays null.
        Object[] s0 = new Object[3];
        s0[0] = 0;
        int state_0 = this.state_0_;
        Object[] s1 = new Object[3];
        s1[0] = "require";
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
    public static CommonJSRequireBuiltin create(JSContext context, JSBuiltin builtin, JavaScriptNode[] arguments) {
        return new CommonJSRequireBuiltinNodeGen(context, builtin, arguments);
    }

}

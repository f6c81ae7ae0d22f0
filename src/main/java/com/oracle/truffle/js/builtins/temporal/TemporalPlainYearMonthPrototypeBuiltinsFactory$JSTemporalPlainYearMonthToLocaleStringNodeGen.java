/*
 * Runs the Temporal PlainYearMonth toLocaleString builtin as a self-specializing node with a
 * single receiver argument. Bit 0 of state_0_ routes JSTemporalPlainYearMonthObject receivers to
 * toLocaleString, and bit 1 routes receivers failing JSGuards.isJSTemporalYearMonth to
 * invalidReceiver. A call matching no active bit deoptimizes, and executeAndSpecialize sets the
 * needed bit before running that path. No helper nodes are cached, so specializing only changes
 * the state bits, which getCost and getIntrospectionData then report.
 */
package com.oracle.truffle.js.builtins.temporal;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.CompilerDirectives.CompilationFinal;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.Introspection;
import com.oracle.truffle.api.dsl.Introspection.Provider;
import com.oracle.truffle.api.dsl.NeverDefault;
import com.oracle.truffle.api.dsl.UnsupportedSpecializationException;
import com.oracle.truffle.api.frame.VirtualFrame;
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.api.nodes.Node.Child;
import com.oracle.truffle.api.nodes.NodeCost;
import com.oracle.truffle.js.nodes.JSGuards;
import com.oracle.truffle.js.nodes.JavaScriptNode;
import com.oracle.truffle.js.nodes.function.JSBuiltin;
import com.oracle.truffle.js.runtime.JSContext;
import com.oracle.truffle.js.runtime.builtins.temporal.JSTemporalPlainYearMonthObject;

@GeneratedBy(TemporalPlainYearMonthPrototypeBuiltins.JSTemporalPlainYearMonthToLocaleString.class)
public final class TemporalPlainYearMonthPrototypeBuiltinsFactory$JSTemporalPlainYearMonthToLocaleStringNodeGen extends TemporalPlainYearMonthPrototypeBuiltins.JSTemporalPlainYearMonthToLocaleString implements Provider {

    @Child private JavaScriptNode arguments0_;

    /**
     * Holds only the two specialization bits, so any nonzero value means at least one
     * specialization is active.
     */
    @CompilationFinal private int state_0_;

    private TemporalPlainYearMonthPrototypeBuiltinsFactory$JSTemporalPlainYearMonthToLocaleStringNodeGen(JSContext context, JSBuiltin builtin, JavaScriptNode[] arguments) {
        super(context, builtin);
        this.arguments0_ = arguments != null && arguments.length > 0 ? arguments[0] : null;
    }

    @Override
    public JavaScriptNode[] getArguments() {
        return new JavaScriptNode[] { arguments0_ };
    }

    @Override
    public Object execute(VirtualFrame frameValue) {
        int state = state_0_;
        Object arg0Value = arguments0_.execute(frameValue);
        if (state != 0 /* is-active */) {
            // A set bit alone is not enough; the receiver type is checked again, since bit 0 may
            // have been set by an earlier call with a different receiver.
            if ((state & 0b1) != 0 /* is-active toLocaleString(JSTemporalPlainYearMonthObject) */ && arg0Value instanceof JSTemporalPlainYearMonthObject) {
                JSTemporalPlainYearMonthObject arg0Value_ = (JSTemporalPlainYearMonthObject) arg0Value;
                return toLocaleString(arg0Value_);
            }
            if ((state & 0b10) != 0 /* is-active invalidReceiver(Object) */ && !(JSGuards.isJSTemporalYearMonth(arg0Value))) {
                return TemporalPlainYearMonthPrototypeBuiltins.JSTemporalPlainYearMonthToLocaleString.invalidReceiver(arg0Value);
            }
        }
        // Invalidates compiled code before the state bits change, then takes the slow path.
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return executeAndSpecialize(arg0Value);
    }

    @Override
    public void executeVoid(VirtualFrame frameValue) {
        execute(frameValue);
        return;
    }

    private Object executeAndSpecialize(Object arg0Value) {
        int state = state_0_;
        if (arg0Value instanceof JSTemporalPlainYearMonthObject) {
            JSTemporalPlainYearMonthObject arg0Value_ = (JSTemporalPlainYearMonthObject) arg0Value;
            state_0_ = state = state | 0b1 /* add-active toLocaleString(JSTemporalPlainYearMonthObject) */;
            return toLocaleString(arg0Value_);
        } else if (!(JSGuards.isJSTemporalYearMonth(arg0Value))) {
            state_0_ = state = state | 0b10 /* add-active invalidReceiver(Object) */;
            return TemporalPlainYearMonthPrototypeBuiltins.JSTemporalPlainYearMonthToLocaleString.invalidReceiver(arg0Value);
        } else {
            // Reached only for a receiver that fails the instanceof test yet passes
            // isJSTemporalYearMonth.
            throw new UnsupportedSpecializationException(this, new Node[] {this.arguments0_}, arg0Value);
        }
    }

    @Override
    public NodeCost getCost() {
        int state = state_0_;
        // With no profile bits in the state, the whole int is tested: 0 is UNINITIALIZED, 0b01 or
        // 0b10 is MONOMORPHIC, and 0b11 is POLYMORPHIC.
        if (state == 0) {
            return NodeCost.UNINITIALIZED;
        } else {
            if ((state & (state - 1)) == 0  /* is-single-active */) {
                return NodeCost.MONOMORPHIC;
            }
        }
        return NodeCost.POLYMORPHIC;
    }

    @Override
    public Introspection getIntrospectionData() {
        // Same layout as other introspection data: slot 0 holds 0, then one entry per
        // specialization with its name and a flag byte taken from its state bit.
        Object[] values = new Object[3];
        values[0] = 0;
        int state = state_0_;
        Object[] values__ = new Object[3];
        values__[0] = "toLocaleString";
        if ((state & 0b1) != 0 /* is-active toLocaleString(JSTemporalPlainYearMonthObject) */) {
            values__[1] = (byte)0b1;
        }
        if (values__[1] == null) {
            values__[1] = (byte)0b0;
        }
        values[1] = values__;
        Object[] values___ = new Object[3];
        values___[0] = "invalidReceiver";
        if ((state & 0b10) != 0 /* is-active invalidReceiver(Object) */) {
            values___[1] = (byte)0b1;
        }
        if (values___[1] == null) {
            values___[1] = (byte)0b0;
        }
        values[2] = values___;
        return Provider.create(values);
    }

    @NeverDefault
    public static TemporalPlainYearMonthPrototypeBuiltins.JSTemporalPlainYearMonthToLocaleString create(JSContext context, JSBuiltin builtin, JavaScriptNode[] arguments) {
        return new TemporalPlainYearMonthPrototypeBuiltinsFactory$JSTemporalPlainYearMonthToLocaleStringNodeGen(context, builtin, arguments);
    }

}

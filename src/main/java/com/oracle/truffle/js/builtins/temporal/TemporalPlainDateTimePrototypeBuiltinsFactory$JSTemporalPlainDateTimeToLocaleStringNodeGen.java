/*
 * Dispatches a one-argument built-in on its receiver: toLocaleString for a
 * JSTemporalPlainDateTimeObject, or invalidReceiver for a value that
 * JSGuards.isJSTemporalPlainDateTime rejects. execute evaluates the receiver child and runs an
 * already enabled case whose guard holds. If none matches, it invalidates compiled code and
 * executeAndSpecialize sets the matching bit in state_0_ before calling that case. getCost and
 * getIntrospectionData only read those bits.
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
import com.oracle.truffle.js.runtime.builtins.temporal.JSTemporalPlainDateTimeObject;

@GeneratedBy(TemporalPlainDateTimePrototypeBuiltins.JSTemporalPlainDateTimeToLocaleString.class)
public final class TemporalPlainDateTimePrototypeBuiltinsFactory$JSTemporalPlainDateTimeToLocaleStringNodeGen extends TemporalPlainDateTimePrototypeBuiltins.JSTemporalPlainDateTimeToLocaleString implements Provider {

    /**
     * Bit 0 marks toLocaleString and bit 1 marks invalidReceiver; no other bits are used, and code
     * here only ORs them in.
     */
    @CompilationFinal private int state_0_;
    @Child private JavaScriptNode arguments0_;

    private TemporalPlainDateTimePrototypeBuiltinsFactory$JSTemporalPlainDateTimeToLocaleStringNodeGen(JSContext context, JSBuiltin builtin, JavaScriptNode[] nodes) {
        super(context, builtin);
        // A null or empty nodes array leaves the child null.
        this.arguments0_ = nodes != null && 0 < nodes.length ? nodes[0] : null;
    }

    @Override
    public JavaScriptNode[] getArguments() {
        return new JavaScriptNode[] {arguments0_};
    }

    @Override
    public Object execute(VirtualFrame frameValue) {
        int state_0 = state_0_;
        Object arguments0Value_ = arguments0_.execute(frameValue);
        // The whole int is compared because it holds nothing but the two specialization bits.
        if (state_0 != 0 /* is-active toLocaleString(JSTemporalPlainDateTimeObject) || invalidReceiver(Object) */) {
            // An enabled bit records only that this case was seen, so the receiver type is still
            // tested on each call.
            if ((state_0 & 0b1) != 0 /* is-active toLocaleString(JSTemporalPlainDateTimeObject) */ && arguments0Value_ instanceof JSTemporalPlainDateTimeObject) {
                JSTemporalPlainDateTimeObject arguments0Value__ = (JSTemporalPlainDateTimeObject) arguments0Value_;
                return toLocaleString(arguments0Value__);
            }
            if ((state_0 & 0b10) != 0 /* is-active invalidReceiver(Object) */) {
                if (!(JSGuards.isJSTemporalPlainDateTime(arguments0Value_))) {
                    return invalidReceiver(arguments0Value_);
                }
            }
        }
        // No enabled case applied, so compiled code that folded the old state is discarded before
        // the state changes.
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return executeAndSpecialize(arguments0Value_);
    }

    @Override
    public void executeVoid(VirtualFrame frameValue) {
        execute(frameValue);
        return;
    }

    /**
     * The first call with a date-time receiver sets 0b01 and returns toLocaleString; a later call
     * with a number adds 0b10, leaving 0b11.
     */
    private Object executeAndSpecialize(Object arguments0Value) {
        int state_0 = state_0_;
        if (arguments0Value instanceof JSTemporalPlainDateTimeObject) {
            JSTemporalPlainDateTimeObject arguments0Value_ = (JSTemporalPlainDateTimeObject) arguments0Value;
            // Updates the field and the local copy in one expression.
            this.state_0_ = state_0 = state_0 | 0b1 /* add-active toLocaleString(JSTemporalPlainDateTimeObject) */;
            return toLocaleString(arguments0Value_);
        }
        if (!(JSGuards.isJSTemporalPlainDateTime(arguments0Value))) {
            this.state_0_ = state_0 = state_0 | 0b10 /* add-active invalidReceiver(Object) */;
            return invalidReceiver(arguments0Value);
        }
        // Reached only when the instanceof test fails but isJSTemporalPlainDateTime accepts the
        // value.
        throw new UnsupportedSpecializationException(this, new Node[] {this.arguments0_}, arguments0Value);
    }

    @Override
    public NodeCost getCost() {
        int state_0 = state_0_;
        if (state_0 == 0 /* no specialization active */) {
            return NodeCost.UNINITIALIZED;
        } else if ((state_0 & (state_0 - 1)) == 0 /* exactly one specialization active */) {
            return NodeCost.MONOMORPHIC;
        } else {
            return NodeCost.POLYMORPHIC;
        }
    }

    @Override
    public Introspection getIntrospectionData() {
        // Slot 0 is the primary index and slots 1 and 2 hold each case's name and enabled flag;
        // neither case caches anything, so no cache lists are added.
        Object[] data = new Object[3];
        data[0] = 0; // primary index

        int cur_state_0 = state_0_;
        Object[] toLocaleStringData0 = new Object[3];
        toLocaleStringData0[0] = "toLocaleString";
        if ((cur_state_0 & 0b1) != 0 /* is-active toLocaleString(JSTemporalPlainDateTimeObject) */) {
            toLocaleStringData0[1] = (byte) 1;
        }
        if (toLocaleStringData0[1] == null) {
            toLocaleStringData0[1] = (byte) 0;
        }
        data[1] = toLocaleStringData0;
        Object[] toLocaleStringData1 = new Object[3];
        toLocaleStringData1[0] = "invalidReceiver";
        if ((cur_state_0 & 0b10) != 0 /* is-active invalidReceiver(Object) */) {
            toLocaleStringData1[1] = (byte) 1;
        }
        if (toLocaleStringData1[1] == null) {
            toLocaleStringData1[1] = (byte) 0;
        }
        data[2] = toLocaleStringData1;
        return Provider.create(data);
    }

    @NeverDefault
    public static TemporalPlainDateTimePrototypeBuiltins.JSTemporalPlainDateTimeToLocaleString create(JSContext context, JSBuiltin builtin, JavaScriptNode[] nodes) {
        return new TemporalPlainDateTimePrototypeBuiltinsFactory$JSTemporalPlainDateTimeToLocaleStringNodeGen(context, builtin, nodes);
    }

}

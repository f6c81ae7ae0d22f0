/*
 * Implements the Temporal PlainDate toLocaleString builtin as a self-specializing node with a
 * single child that supplies the receiver. state_0_ uses bit 0 for the inherited toLocaleString
 * path and bit 1 for invalidReceiver. execute dispatches on the active bits, and otherwise falls
 * back to executeAndSpecialize, which sets the matching bit and runs that path. No cached helpers
 * or profiles are involved.
 */
package com.oracle.truffle.js.builtins.temporal;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.CompilerDirectives.CompilationFinal;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.Introspection;
import com.oracle.truffle.api.dsl.NeverDefault;
import com.oracle.truffle.api.dsl.UnsupportedSpecializationException;
import com.oracle.truffle.api.frame.VirtualFrame;
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.api.nodes.Node.Child;
import com.oracle.truffle.api.nodes.NodeCost;
import com.oracle.truffle.api.strings.TruffleString;
import com.oracle.truffle.js.nodes.JSGuards;
import com.oracle.truffle.js.nodes.JavaScriptNode;
import com.oracle.truffle.js.nodes.function.JSBuiltin;
import com.oracle.truffle.js.runtime.JSContext;
import com.oracle.truffle.js.runtime.builtins.temporal.JSTemporalPlainDateObject;

@GeneratedBy(TemporalPlainDatePrototypeBuiltins.JSTemporalPlainDateToLocaleString.class)
public final class TemporalPlainDatePrototypeBuiltinsFactory$JSTemporalPlainDateToLocaleStringNodeGen extends TemporalPlainDatePrototypeBuiltins.JSTemporalPlainDateToLocaleString implements Introspection.Provider {

    @Child private JavaScriptNode argument0;

    /**
     * Only bits 0 and 1 are used, so the tests can compare the whole value against zero without
     * masking. Compiled code treats the value as a constant until it is invalidated.
     */
    @CompilationFinal private int state_0_;

    private TemporalPlainDatePrototypeBuiltinsFactory$JSTemporalPlainDateToLocaleStringNodeGen(JSContext context, JSBuiltin builtin, JavaScriptNode[] arguments) {
        super(context, builtin);
        // A null or empty array leaves the child null.
        this.argument0 = arguments == null || arguments.length <= 0 ? null : arguments[0];
    }

    @Override
    public JavaScriptNode[] getArguments() {
        return new JavaScriptNode[] { argument0 };
    }

    @Override
    public Object execute(VirtualFrame frameValue) {
        int state_0 = state_0_;
        // The receiver is evaluated once, before dispatch, and the same value is handed to
        // specialization.
        Object thisObjectValue = argument0.execute(frameValue);
        if (state_0 != 0 /* is-active */) {
            if ((state_0 & 0b1) != 0 /* is-active toLocaleString(JSTemporalPlainDateObject) */ && thisObjectValue instanceof JSTemporalPlainDateObject) {
                JSTemporalPlainDateObject thisObjectValue_ = (JSTemporalPlainDateObject) thisObjectValue;
                return toLocaleString(thisObjectValue_);
            }
            // The guard is the negation of isJSTemporalPlainDate, so a plain date receiver never
            // reaches invalidReceiver here.
            if ((state_0 & 0b10) != 0 /* is-active invalidReceiver(Object) */ && !(JSGuards.isJSTemporalPlainDate(thisObjectValue))) {
                return invalidReceiver(thisObjectValue);
            }
        }
        // Leaves compiled code, because the compilation-final state is about to change.
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return executeAndSpecialize(thisObjectValue);
    }

    @Override
    public void executeVoid(VirtualFrame frameValue) {
        execute(frameValue);
        return;
    }

    /**
     * Runs in the interpreter only: it tries the toLocaleString guard first, then the
     * invalidReceiver guard.
     */
    private TruffleString executeAndSpecialize(Object thisObjectValue) {
        int state_0 = state_0_;
        if (thisObjectValue instanceof JSTemporalPlainDateObject) {
            JSTemporalPlainDateObject thisObjectValue_ = (JSTemporalPlainDateObject) thisObjectValue;
            // Marks toLocaleString active before running it, so a later call with a plain date
            // takes the fast path.
            state_0_ = state_0 = state_0 | 0b1;
            return toLocaleString(thisObjectValue_);
        }
        if (!(JSGuards.isJSTemporalPlainDate(thisObjectValue))) {
            state_0_ = state_0 = state_0 | 0b10;
            return invalidReceiver(thisObjectValue);
        }
        // Reached only if the receiver is not a JSTemporalPlainDateObject instance while
        // isJSTemporalPlainDate still reports true.
        throw new UnsupportedSpecializationException(this, new Node[] {this.argument0}, thisObjectValue);
    }

    @Override
    public NodeCost getCost() {
        int state_0 = state_0_;
        if (state_0 == 0) {
            return NodeCost.UNINITIALIZED;
        } else {
            // With only two bits in use, state 0b01 or 0b10 yields monomorphic and 0b11 yields
            // polymorphic.
            if ((state_0 & state_0 - 1) == 0 /* only-active toLocaleString(JSTemporalPlainDateObject) || invalidReceiver(Object) */) {
                return NodeCost.MONOMORPHIC;
            }
        }
        return NodeCost.POLYMORPHIC;
    }

    @Override
    public Introspection getIntrospectionData() {
        // Reports each path's name and whether its bit is set, with null for cached values because
        // neither path keeps any.
        return Introspection.Provider.create(new Object[] {0, new Object[] {"toLocaleString", ((state_0_ & 0b1) != 0 /* is-active */) ? (byte) 1 : (byte) 0, null}, new Object[] {"invalidReceiver", ((state_0_ & 0b10) != 0 /* is-active */) ? (byte) 1 : (byte) 0, null}});
    }

    /**
     * Factory used to build the node; the result is never null.
     */
    @NeverDefault
    public static TemporalPlainDatePrototypeBuiltins.JSTemporalPlainDateToLocaleString create(JSContext context, JSBuiltin builtin, JavaScriptNode[] arguments) {
        return new TemporalPlainDatePrototypeBuiltinsFactory$JSTemporalPlainDateToLocaleStringNodeGen(context, builtin, arguments);
    }

}

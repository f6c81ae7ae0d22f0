/*
 * Implements the JavaScript builtin that converts a Temporal zoned date-time receiver to a plain
 * date-time, specializing on the receiver's type. execute evaluates the argument node, and when
 * state already marks a matching case, it calls toPlainDateTime or invalidReceiver directly.
 * Otherwise it deoptimizes, and executeAndSpecialize sets the bit for the case it picks. No other
 * data lives in state, so a nonzero value alone means some case is active.
 */
package com.oracle.truffle.js.builtins.temporal;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.Introspection;
import com.oracle.truffle.api.dsl.NeverDefault;
import com.oracle.truffle.api.dsl.UnsupportedSpecializationException;
import com.oracle.truffle.api.frame.VirtualFrame;
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.api.nodes.NodeCost;
import com.oracle.truffle.js.nodes.JSGuards;
import com.oracle.truffle.js.nodes.JavaScriptNode;
import com.oracle.truffle.js.nodes.function.JSBuiltin;
import com.oracle.truffle.js.runtime.JSContext;
import com.oracle.truffle.js.runtime.builtins.temporal.JSTemporalZonedDateTimeObject;

@GeneratedBy(TemporalZonedDateTimePrototypeBuiltins.JSTemporalZonedDateTimeToPlainDateTime.class)
public final class TemporalZonedDateTimePrototypeBuiltinsFactory$JSTemporalZonedDateTimeToPlainDateTimeNodeGen extends TemporalZonedDateTimePrototypeBuiltins.JSTemporalZonedDateTimeToPlainDateTime implements Introspection.Provider {

    /**
     * Bit 0 marks toPlainDateTime and bit 1 marks invalidReceiver; compiled code treats the value
     * as constant until it is invalidated.
     */
    @CompilerDirectives.CompilationFinal private int state;
    @Node.Child private JavaScriptNode argumentNode;

    private TemporalZonedDateTimePrototypeBuiltinsFactory$JSTemporalZonedDateTimeToPlainDateTimeNodeGen(JSContext context, JSBuiltin builtin,
                    JavaScriptNode[] arguments) {
        super(context, builtin);
        // Keeps only the first argument node; a null or empty array leaves the child null.
        this.argumentNode = arguments != null && 0 < arguments.length ? arguments[0] : null;
    }

    @Override
    public JavaScriptNode[] getArguments() {
        return new JavaScriptNode[]{argumentNode};
    }

    @Override
    public Object execute(VirtualFrame frameValue) {
        int stateValue = state;
        Object argumentNodeValue_ = this.argumentNode.execute(frameValue);
        // Zero means no case has run yet, so the checks are skipped and the node specializes.
        if (stateValue != 0 /* is-active */) {
            // Both tests are needed: an active bit only says the case was seen once, not that this
            // particular value fits it.
            if ((stateValue & 0b1) != 0 /* is-active toPlainDateTime(JSTemporalZonedDateTimeObject) */ && (argumentNodeValue_ instanceof JSTemporalZonedDateTimeObject)) {
                JSTemporalZonedDateTimeObject argumentNodeValue = (JSTemporalZonedDateTimeObject) argumentNodeValue_;
                return toPlainDateTime(argumentNodeValue);
            }
            if ((stateValue & 0b10) != 0 /* is-active invalidReceiver(Object) */ && (!(JSGuards.isJSTemporalZonedDateTime(argumentNodeValue_)))) {
                return invalidReceiver(argumentNodeValue_);
            }
        }
        // Compiled code assumed the current state, so it is invalidated before
        // executeAndSpecialize changes it.
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return executeAndSpecialize(argumentNodeValue_);
    }

    @Override
    public void executeVoid(VirtualFrame frameValue) {
        // The result is dropped, but the conversion still runs, so its side effects and exceptions
        // still happen.
        execute(frameValue);
    }

    private Object executeAndSpecialize(Object argumentNodeValue) {
        int state = this.state;
        if (argumentNodeValue instanceof JSTemporalZonedDateTimeObject) {
            JSTemporalZonedDateTimeObject argumentNodeValue_ = (JSTemporalZonedDateTimeObject) argumentNodeValue;
            // Updates both the local and the field; the stored bit lets later calls of this kind
            // stay on the fast path.
            this.state = state = state | 0b1 /* add-active toPlainDateTime(JSTemporalZonedDateTimeObject) */;
            return toPlainDateTime(argumentNodeValue_);
        }
        if (!(JSGuards.isJSTemporalZonedDateTime(argumentNodeValue))) {
            this.state = state | 0b10 /* add-active invalidReceiver(Object) */;
            return invalidReceiver(argumentNodeValue);
        }
        // Reached only for a value that fails instanceof but passes isJSTemporalZonedDateTime.
        throw new UnsupportedSpecializationException(this, new Node[] {this.argumentNode}, argumentNodeValue);
    }

    @Override
    public NodeCost getCost() {
        int state = this.state;
        if (state == 0 /* is-not-active */) {
            return NodeCost.UNINITIALIZED;
        } else if ((state & (state - 1)) == 0) {
            return NodeCost.MONOMORPHIC;
        } else {
            return NodeCost.POLYMORPHIC;
        }
    }

    @Override
    public Introspection getIntrospectionData() {
        // Neither case caches anything, so each entry's last slot is null and only the active
        // flags vary.
        return Introspection.Provider.create(new Object[]{0, new Object[]{"toPlainDateTime", (byte) ((state & 0b1) != 0 /* is-active toPlainDateTime(JSTemporalZonedDateTimeObject) */ ? 1 : 0), null}, new Object[]{"invalidReceiver", (byte) ((state & 0b10) != 0 /* is-active invalidReceiver(Object) */ ? 1 : 0), null}});
    }

    @NeverDefault
    public static TemporalZonedDateTimePrototypeBuiltins.JSTemporalZonedDateTimeToPlainDateTime create(JSContext context, JSBuiltin builtin, JavaScriptNode[] arguments) {
        return new TemporalZonedDateTimePrototypeBuiltinsFactory$JSTemporalZonedDateTimeToPlainDateTimeNodeGen(context, builtin, arguments);
    }

}

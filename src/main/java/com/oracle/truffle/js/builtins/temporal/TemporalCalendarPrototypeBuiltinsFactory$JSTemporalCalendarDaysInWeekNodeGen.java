/*
 * Runs the Temporal calendar daysInWeek builtin, sending a JSTemporalCalendarObject receiver to
 * the superclass daysInWeek handler with a cached ToTemporalDateNode child. A receiver that
 * JSGuards.isJSTemporalCalendar rejects goes to invalidReceiver. The field state_0_ holds one bit
 * per handler seen so far. execute, executeLong and executeVoid dispatch on those bits and, on a
 * miss, invalidate and call executeAndSpecialize, which sets a bit and, for calendars, creates the
 * child node. getCost and getIntrospectionData derive tool-facing reports from the same bits.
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
import com.oracle.truffle.api.nodes.UnexpectedResultException;
import com.oracle.truffle.js.nodes.JSGuards;
import com.oracle.truffle.js.nodes.JSTypesGen;
import com.oracle.truffle.js.nodes.JavaScriptNode;
import com.oracle.truffle.js.nodes.function.JSBuiltin;
import com.oracle.truffle.js.nodes.temporal.ToTemporalDateNode;
import com.oracle.truffle.js.nodes.temporal.ToTemporalDateNodeGen;
import com.oracle.truffle.js.runtime.JSContext;
import com.oracle.truffle.js.runtime.builtins.temporal.JSTemporalCalendarObject;

import java.lang.invoke.VarHandle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Objects;

@GeneratedBy(TemporalCalendarPrototypeBuiltins.JSTemporalCalendarDaysInWeek.class)
public final class TemporalCalendarPrototypeBuiltinsFactory$JSTemporalCalendarDaysInWeekNodeGen extends TemporalCalendarPrototypeBuiltins.JSTemporalCalendarDaysInWeek implements Introspection.Provider {

    /**
     * Produces the receiver and is always evaluated first; it stays null if the constructor's
     * array was null or empty.
     */
    private @Node.Child JavaScriptNode argument0Node_;
    /**
     * Produces the second value forwarded to the chosen handler.
     */
    private @Node.Child JavaScriptNode argument1Node_;
    /**
     * Bit 0b1 is daysInWeek and bit 0b10 is invalidReceiver, and the two may coexist. As a
     * compilation-final field it is constant-folded in compiled code, so each update is preceded
     * by transferToInterpreterAndInvalidate.
     */
    private @CompilerDirectives.CompilationFinal int state_0_;

    /**
     * Cached child used by daysInWeek; it is set only in executeAndSpecialize, and readers
     * null-check it before calling the handler.
     */
    @Child private ToTemporalDateNode toTemporalDateNode;

    /**
     * Copies at most the first two argument nodes; missing entries leave the corresponding field
     * null.
     */
    private TemporalCalendarPrototypeBuiltinsFactory$JSTemporalCalendarDaysInWeekNodeGen(JSContext context, JSBuiltin builtin, JavaScriptNode[] arguments) {
        super(context, builtin);
        this.argument0Node_ = arguments == null || arguments.length <= 0 ? null : arguments[0];
        this.argument1Node_ = arguments == null || arguments.length <= 1 ? null : arguments[1];
    }

    @Override
    public JavaScriptNode[] getArguments() {
        return new JavaScriptNode[] {argument0Node_, argument1Node_};
    }

    @Override
    public Object execute(VirtualFrame frameValue) {
        // Arguments run before any state test, so each is evaluated once and the same values are
        // reused if specialization is needed. Example: with state 0b10 only, a calendar receiver
        // fails both tests and falls through to executeAndSpecialize, which then adds bit 0b1.
        int state_0 = state_0_;
        Object arg0Value = this.argument0Node_.execute(frameValue);
        Object arg1Value_ = this.argument1Node_.execute(frameValue);
        if (state_0 != 0 /* is-active daysInWeek(JSTemporalCalendarObject, Object, ToTemporalDateNode) || invalidReceiver(Object, Object) */) {
            if ((state_0 & 0b1) != 0 /* is-active daysInWeek(JSTemporalCalendarObject, Object, ToTemporalDateNode) */ && arg0Value instanceof JSTemporalCalendarObject) {
                JSTemporalCalendarObject arg0Value_ = (JSTemporalCalendarObject) arg0Value;
                ToTemporalDateNode toTemporalDateNodeValue = this.toTemporalDateNode;
                if (toTemporalDateNodeValue != null) {
                    return daysInWeek(arg0Value_, arg1Value_, toTemporalDateNodeValue);
                }
            }
            if ((state_0 & 0b10) != 0 /* is-active invalidReceiver(Object, Object) */ && !JSGuards.isJSTemporalCalendar(arg0Value)) {
                return invalidReceiver(arg0Value, arg1Value_);
            }
        }
        // Compiled code built for the old state is discarded before the state changes in the
        // interpreter.
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return executeAndSpecialize(arg0Value, arg1Value_);
    }

    @Override
    public long executeLong(VirtualFrame frameValue) throws UnexpectedResultException {
        // With invalidReceiver active the value may be of any type, so this defers to execute and
        // lets expectLong throw UnexpectedResultException for a non-long; deferring first also
        // prevents a second evaluation of the arguments.
        int state_0 = state_0_;
        if ((state_0 & 0b10) != 0 /* is-active invalidReceiver(Object, Object) */) {
            return JSTypesGen.expectLong(execute(frameValue));
        }
        Object arg0Value = this.argument0Node_.execute(frameValue);
        Object arg1Value_ = this.argument1Node_.execute(frameValue);
        // Only the daysInWeek bit can matter here, and its result goes back as a long without
        // boxing.
        if ((state_0 & 0b1) != 0 /* is-active daysInWeek(JSTemporalCalendarObject, Object, ToTemporalDateNode) */ && arg0Value instanceof JSTemporalCalendarObject) {
            JSTemporalCalendarObject arg0Value_ = (JSTemporalCalendarObject) arg0Value;
            ToTemporalDateNode toTemporalDateNodeValue = this.toTemporalDateNode;
            if (toTemporalDateNodeValue != null) {
                return daysInWeek(arg0Value_, arg1Value_, toTemporalDateNodeValue);
            }
        }
        CompilerDirectives.transferToInterpreterAndInvalidate();
        // expectLong rejects a non-long result from the new specialization with
        // UnexpectedResultException.
        return JSTypesGen.expectLong(executeAndSpecialize(arg0Value, arg1Value_));
    }

    @Override
    public void executeVoid(VirtualFrame frameValue) {
        // Uses the unboxed executeLong path only when daysInWeek alone is active, and otherwise
        // the generic execute. The value is unused, so an UnexpectedResultException, thrown after
        // the handler has already run, just invalidates and returns.
        int state_0 = state_0_;
        try {
            if ((state_0 & 0b10) == 0 /* is-not-active invalidReceiver(Object, Object) */ && state_0 != 0) {
                executeLong(frameValue);
                return;
            }
            execute(frameValue);
            return;
        } catch (UnexpectedResultException e) {
            CompilerDirectives.transferToInterpreterAndInvalidate();
            return;
        }
    }

    /**
     * For a JSTemporalCalendarObject, inserts a new ToTemporalDateNode, publishes it, then sets
     * bit 0b1. A receiver failing JSGuards.isJSTemporalCalendar sets bit 0b10. A receiver passing
     * that guard without being a JSTemporalCalendarObject fits neither handler, so
     * UnsupportedSpecializationException is thrown.
     */
    private Object executeAndSpecialize(Object arg0Value, Object arg1Value) {
        int state_0 = state_0_;
        if (arg0Value instanceof JSTemporalCalendarObject) {
            JSTemporalCalendarObject arg0Value_ = (JSTemporalCalendarObject) arg0Value;
            ToTemporalDateNode toTemporalDateNodeValue = (ToTemporalDateNode) insert(ToTemporalDateNodeGen.create(getContext()));
            toTemporalDateNodeValue = Objects.requireNonNull(toTemporalDateNodeValue, "Specialization 'daysInWeek(JSTemporalCalendarObject, Object, ToTemporalDateNode)' cache 'toTemporalDate' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
            // Keeps the node's construction writes ahead of the stores that follow, so any thread
            // observing bit 0b1 finds a fully built child.
            VarHandle.storeStoreFence();
            this.toTemporalDateNode = toTemporalDateNodeValue;
            this.state_0_ = state_0 = state_0 | 0b1 /* add-active daysInWeek(JSTemporalCalendarObject, Object, ToTemporalDateNode) */;
            return daysInWeek(arg0Value_, arg1Value, toTemporalDateNodeValue);
        }
        if (!JSGuards.isJSTemporalCalendar(arg0Value)) {
            this.state_0_ = state_0 = state_0 | 0b10 /* add-active invalidReceiver(Object, Object) */;
            return invalidReceiver(arg0Value, arg1Value);
        }
        // Both argument nodes and their values are included so the error can describe the failed
        // call.
        throw new UnsupportedSpecializationException(this, new Node[] {this.argument0Node_, this.argument1Node_}, arg0Value, arg1Value);
    }

    @Override
    public NodeCost getCost() {
        // Reports UNINITIALIZED for state 0, MONOMORPHIC when exactly one bit is set (0b01 & 0b00
        // is 0), and POLYMORPHIC for 0b11 (0b11 & 0b10 is 0b10).
        int state_0 = state_0_;
        if (state_0 == 0) {
            return NodeCost.UNINITIALIZED;
        } else {
            if ((state_0 & (state_0 - 1)) == 0 /* is-single-active */) {
                return NodeCost.MONOMORPHIC;
            }
            return NodeCost.POLYMORPHIC;
        }
    }

    @Override
    public Introspection getIntrospectionData() {
        // Layout is data[0] = 0, then one {name, state byte, cached list} array per handler, with
        // 0b01 meaning active; the cached list is present only for an active daysInWeek with a
        // non-null node.
        Object[] data = new Object[3];
        data[0] = 0;
        int state_0 = state_0_;
        Object[] daysInWeekData = new Object[3];
        daysInWeekData[0] = "daysInWeek";
        if ((state_0 & 0b1) != 0 /* is-active daysInWeek(JSTemporalCalendarObject, Object, ToTemporalDateNode) */ && toTemporalDateNode != null) {
            daysInWeekData[1] = (byte) 0b01;
            ArrayList<Object> cached = new ArrayList<>();
            cached.add(Arrays.asList(new Object[] {toTemporalDateNode}));
            daysInWeekData[2] = cached;
        }
        if (daysInWeekData[1] == null) {
            daysInWeekData[1] = (byte) 0b00;
        }
        data[1] = daysInWeekData;
        Object[] invalidReceiverData = new Object[3];
        invalidReceiverData[0] = "invalidReceiver";
        if ((state_0 & 0b10) != 0 /* is-active invalidReceiver(Object, Object) */) {
            invalidReceiverData[1] = (byte) 0b01;
        }
        if (invalidReceiverData[1] == null) {
            invalidReceiverData[1] = (byte) 0b00;
        }
        data[2] = invalidReceiverData;
        return Introspection.Provider.create(data);
    }

    @NeverDefault
    public static TemporalCalendarPrototypeBuiltins.JSTemporalCalendarDaysInWeek create(JSContext context, JSBuiltin builtin, JavaScriptNode[] arguments) {
        return new TemporalCalendarPrototypeBuiltinsFactory$JSTemporalCalendarDaysInWeekNodeGen(context, builtin, arguments);
    }

}

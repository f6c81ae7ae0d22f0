/*
 * Runs the Temporal calendar daysInMonth builtin by choosing between two superclass handlers based
 * on the receiver. A JSTemporalCalendarObject receiver goes to daysInMonth with a cached
 * ToTemporalDateNode child, and a receiver that JSGuards does not recognise as a Temporal calendar
 * goes to invalidReceiver. The bit field state_0_ records which handlers have been seen. The
 * execute variants read it on the fast path and fall back to executeAndSpecialize, which sets bits
 * and creates the cached node, when no active handler fits. getCost and getIntrospectionData only
 * read state_0_ to report it to tools.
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

@GeneratedBy(TemporalCalendarPrototypeBuiltins.JSTemporalCalendarDaysInMonth.class)
public final class TemporalCalendarPrototypeBuiltinsFactory$JSTemporalCalendarDaysInMonthNodeGen extends TemporalCalendarPrototypeBuiltins.JSTemporalCalendarDaysInMonth implements Introspection.Provider {

    /**
     * Produces the receiver and is evaluated before argument1Node_ on every path; it is null when
     * the constructor received no argument nodes.
     */
    private @Node.Child JavaScriptNode argument0Node_;
    /**
     * Produces the second value passed to whichever handler runs.
     */
    private @Node.Child JavaScriptNode argument1Node_;
    /**
     * Bit 0b1 marks daysInMonth active and bit 0b10 marks invalidReceiver active, and both may be
     * set at once. Because the field is compilation-final, compiled code folds it to a constant,
     * and every change to it is preceded by transferToInterpreterAndInvalidate.
     */
    private @CompilerDirectives.CompilationFinal int state_0_;

    /**
     * Created when the first calendar receiver arrives and read only while bit 0b1 is set; the
     * fast paths still null-check it before use.
     */
    @Child private ToTemporalDateNode toTemporalDateNode;

    /**
     * Takes the first two entries of the array; a null or shorter array leaves the missing child
     * fields null, and extra entries are ignored.
     */
    private TemporalCalendarPrototypeBuiltinsFactory$JSTemporalCalendarDaysInMonthNodeGen(JSContext context, JSBuiltin builtin, JavaScriptNode[] arguments) {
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
        // Both arguments are evaluated before the state check, so each runs exactly once and the
        // same values reach executeAndSpecialize on a miss. With state 0b11, a calendar receiver
        // takes the daysInMonth branch, and a receiver rejected by JSGuards.isJSTemporalCalendar
        // takes invalidReceiver.
        int state_0 = state_0_;
        Object arg0Value = this.argument0Node_.execute(frameValue);
        Object arg1Value_ = this.argument1Node_.execute(frameValue);
        if (state_0 != 0 /* is-active daysInMonth(JSTemporalCalendarObject, Object, ToTemporalDateNode) || invalidReceiver(Object, Object) */) {
            if ((state_0 & 0b1) != 0 /* is-active daysInMonth(JSTemporalCalendarObject, Object, ToTemporalDateNode) */ && arg0Value instanceof JSTemporalCalendarObject) {
                JSTemporalCalendarObject arg0Value_ = (JSTemporalCalendarObject) arg0Value;
                ToTemporalDateNode toTemporalDateNodeValue = this.toTemporalDateNode;
                if (toTemporalDateNodeValue != null) {
                    return daysInMonth(arg0Value_, arg1Value_, toTemporalDateNodeValue);
                }
            }
            if ((state_0 & 0b10) != 0 /* is-active invalidReceiver(Object, Object) */ && !JSGuards.isJSTemporalCalendar(arg0Value)) {
                return invalidReceiver(arg0Value, arg1Value_);
            }
        }
        // No active handler matched, so compiled code that assumed the current state is dropped
        // before specializing in the interpreter.
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return executeAndSpecialize(arg0Value, arg1Value_);
    }

    @Override
    public long executeLong(VirtualFrame frameValue) throws UnexpectedResultException {
        // Once invalidReceiver is active the result need not be a long, so the generic execute
        // runs and expectLong throws UnexpectedResultException for a non-long result. Returning
        // here also keeps the arguments from being evaluated twice.
        int state_0 = state_0_;
        if ((state_0 & 0b10) != 0 /* is-active invalidReceiver(Object, Object) */) {
            return JSTypesGen.expectLong(execute(frameValue));
        }
        Object arg0Value = this.argument0Node_.execute(frameValue);
        Object arg1Value_ = this.argument1Node_.execute(frameValue);
        // Only daysInMonth can be active here, and its result is returned as a long without
        // boxing.
        if ((state_0 & 0b1) != 0 /* is-active daysInMonth(JSTemporalCalendarObject, Object, ToTemporalDateNode) */ && arg0Value instanceof JSTemporalCalendarObject) {
            JSTemporalCalendarObject arg0Value_ = (JSTemporalCalendarObject) arg0Value;
            ToTemporalDateNode toTemporalDateNodeValue = this.toTemporalDateNode;
            if (toTemporalDateNodeValue != null) {
                return daysInMonth(arg0Value_, arg1Value_, toTemporalDateNodeValue);
            }
        }
        CompilerDirectives.transferToInterpreterAndInvalidate();
        // The newly chosen handler may yield a non-long value, which expectLong reports to the
        // caller as UnexpectedResultException.
        return JSTypesGen.expectLong(executeAndSpecialize(arg0Value, arg1Value_));
    }

    @Override
    public void executeVoid(VirtualFrame frameValue) {
        // When only bit 0b1 is set, the unboxed executeLong path runs; with state 0 or
        // invalidReceiver active, the generic path runs. The result is discarded, so an
        // UnexpectedResultException, raised after the handler has already run, only invalidates
        // and returns.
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
     * Checks the calendar case first. A JSTemporalCalendarObject gets a newly inserted
     * ToTemporalDateNode child, stored before bit 0b1 is set. A receiver failing
     * JSGuards.isJSTemporalCalendar sets bit 0b10. A receiver that passes that guard without being
     * a JSTemporalCalendarObject matches neither handler and gets
     * UnsupportedSpecializationException.
     */
    private Object executeAndSpecialize(Object arg0Value, Object arg1Value) {
        int state_0 = state_0_;
        if (arg0Value instanceof JSTemporalCalendarObject) {
            JSTemporalCalendarObject arg0Value_ = (JSTemporalCalendarObject) arg0Value;
            ToTemporalDateNode toTemporalDateNodeValue = (ToTemporalDateNode) insert(ToTemporalDateNodeGen.create(getContext()));
            toTemporalDateNodeValue = Objects.requireNonNull(toTemporalDateNodeValue, "Specialization 'daysInMonth(JSTemporalCalendarObject, Object, ToTemporalDateNode)' cache 'toTemporalDate' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
            // Orders the writes that built the node before the field and state stores below, so a
            // thread that sees bit 0b1 also sees a complete node.
            VarHandle.storeStoreFence();
            this.toTemporalDateNode = toTemporalDateNodeValue;
            this.state_0_ = state_0 = state_0 | 0b1 /* add-active daysInMonth(JSTemporalCalendarObject, Object, ToTemporalDateNode) */;
            return daysInMonth(arg0Value_, arg1Value, toTemporalDateNodeValue);
        }
        if (!JSGuards.isJSTemporalCalendar(arg0Value)) {
            this.state_0_ = state_0 = state_0 | 0b10 /* add-active invalidReceiver(Object, Object) */;
            return invalidReceiver(arg0Value, arg1Value);
        }
        // Passes both argument nodes and values so the error can report what was received.
        throw new UnsupportedSpecializationException(this, new Node[] {this.argument0Node_, this.argument1Node_}, arg0Value, arg1Value);
    }

    @Override
    public NodeCost getCost() {
        // A state 0 reports UNINITIALIZED. A single set bit reports MONOMORPHIC, since 0b10 & 0b01
        // is 0. Both bits report POLYMORPHIC, since 0b11 & 0b10 is 0b10.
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
        // Builds data[0] = 0, then one array per handler holding its name, 0b01 if active or 0b00
        // if not, and a list of cached values. That list is filled only for an active daysInMonth
        // whose node is non-null.
        Object[] data = new Object[3];
        data[0] = 0;
        int state_0 = state_0_;
        Object[] daysInMonthData = new Object[3];
        daysInMonthData[0] = "daysInMonth";
        if ((state_0 & 0b1) != 0 /* is-active daysInMonth(JSTemporalCalendarObject, Object, ToTemporalDateNode) */ && toTemporalDateNode != null) {
            daysInMonthData[1] = (byte) 0b01;
            ArrayList<Object> cached = new ArrayList<>();
            cached.add(Arrays.asList(new Object[] {toTemporalDateNode}));
            daysInMonthData[2] = cached;
        }
        if (daysInMonthData[1] == null) {
            daysInMonthData[1] = (byte) 0b00;
        }
        data[1] = daysInMonthData;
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
    public static TemporalCalendarPrototypeBuiltins.JSTemporalCalendarDaysInMonth create(JSContext context, JSBuiltin builtin, JavaScriptNode[] arguments) {
        return new TemporalCalendarPrototypeBuiltinsFactory$JSTemporalCalendarDaysInMonthNodeGen(context, builtin, arguments);
    }

}

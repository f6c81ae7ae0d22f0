/*
 * Runs the Temporal calendar daysInYear builtin through two superclass handlers selected by the
 * receiver. A JSTemporalCalendarObject goes to daysInYear, which uses a cached ToTemporalDateNode
 * child, and a receiver JSGuards.isJSTemporalCalendar rejects goes to invalidReceiver. The bits in
 * state_0_ say which handlers are active. execute and executeInt use them to take a handler
 * directly, and executeVoid picks between those two. When nothing matches, control leaves compiled
 * code and executeAndSpecialize adds a bit, creating the child node for the calendar case. getCost
 * and getIntrospectionData report the bits to tools.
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

@GeneratedBy(TemporalCalendarPrototypeBuiltins.JSTemporalCalendarDaysInYear.class)
public final class TemporalCalendarPrototypeBuiltinsFactory$JSTemporalCalendarDaysInYearNodeGen extends TemporalCalendarPrototypeBuiltins.JSTemporalCalendarDaysInYear implements Introspection.Provider {

    /**
     * Produces the receiver, evaluated first on each path; null when no argument nodes were
     * supplied.
     */
    private @Node.Child JavaScriptNode argument0Node_;
    /**
     * Produces the second value handed to the selected handler.
     */
    private @Node.Child JavaScriptNode argument1Node_;
    /**
     * Bit 0b1 stands for daysInYear and bit 0b10 for invalidReceiver, and both can be on. Compiled
     * code treats this compilation-final field as a constant, so every write is preceded by
     * transferToInterpreterAndInvalidate.
     */
    private @CompilerDirectives.CompilationFinal int state_0_;

    /**
     * Child node for daysInYear, assigned in executeAndSpecialize before bit 0b1 is set and
     * null-checked by each reader.
     */
    @Child private ToTemporalDateNode toTemporalDateNode;

    /**
     * Uses only the first two array entries; a null or short array leaves the absent child fields
     * null.
     */
    private TemporalCalendarPrototypeBuiltinsFactory$JSTemporalCalendarDaysInYearNodeGen(JSContext context, JSBuiltin builtin, JavaScriptNode[] arguments) {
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
        // Evaluating both arguments up front means each runs once and the same values reach
        // executeAndSpecialize on a miss. Example: with state 0b01 and a non-calendar receiver,
        // the calendar test fails, bit 0b10 is clear, and specialization adds it.
        int state_0 = state_0_;
        Object arg0Value = this.argument0Node_.execute(frameValue);
        Object arg1Value_ = this.argument1Node_.execute(frameValue);
        if (state_0 != 0 /* is-active daysInYear(JSTemporalCalendarObject, Object, ToTemporalDateNode) || invalidReceiver(Object, Object) */) {
            if ((state_0 & 0b1) != 0 /* is-active daysInYear(JSTemporalCalendarObject, Object, ToTemporalDateNode) */ && arg0Value instanceof JSTemporalCalendarObject) {
                JSTemporalCalendarObject arg0Value_ = (JSTemporalCalendarObject) arg0Value;
                ToTemporalDateNode toTemporalDateNodeValue = this.toTemporalDateNode;
                if (toTemporalDateNodeValue != null) {
                    return daysInYear(arg0Value_, arg1Value_, toTemporalDateNodeValue);
                }
            }
            if ((state_0 & 0b10) != 0 /* is-active invalidReceiver(Object, Object) */ && !JSGuards.isJSTemporalCalendar(arg0Value)) {
                return invalidReceiver(arg0Value, arg1Value_);
            }
        }
        // The state is about to change, so compiled code relying on the old value is discarded
        // first.
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return executeAndSpecialize(arg0Value, arg1Value_);
    }

    @Override
    public int executeInt(VirtualFrame frameValue) throws UnexpectedResultException {
        // With invalidReceiver active the value may not be an int, so the generic execute runs and
        // expectInteger throws UnexpectedResultException for anything else; returning here avoids
        // evaluating the arguments a second time.
        int state_0 = state_0_;
        if ((state_0 & 0b10) != 0 /* is-active invalidReceiver(Object, Object) */) {
            return JSTypesGen.expectInteger(execute(frameValue));
        }
        Object arg0Value = this.argument0Node_.execute(frameValue);
        Object arg1Value_ = this.argument1Node_.execute(frameValue);
        // Only daysInYear can match here, and its result is returned as an int without boxing.
        if ((state_0 & 0b1) != 0 /* is-active daysInYear(JSTemporalCalendarObject, Object, ToTemporalDateNode) */ && arg0Value instanceof JSTemporalCalendarObject) {
            JSTemporalCalendarObject arg0Value_ = (JSTemporalCalendarObject) arg0Value;
            ToTemporalDateNode toTemporalDateNodeValue = this.toTemporalDateNode;
            if (toTemporalDateNodeValue != null) {
                return daysInYear(arg0Value_, arg1Value_, toTemporalDateNodeValue);
            }
        }
        CompilerDirectives.transferToInterpreterAndInvalidate();
        // A non-int result from the newly chosen handler makes expectInteger throw
        // UnexpectedResultException.
        return JSTypesGen.expectInteger(executeAndSpecialize(arg0Value, arg1Value_));
    }

    @Override
    public void executeVoid(VirtualFrame frameValue) {
        // Takes the unboxed executeInt route only when daysInYear alone is active, and otherwise
        // execute. The result is ignored, so an UnexpectedResultException, raised after the
        // handler ran, only triggers invalidation.
        int state_0 = state_0_;
        try {
            if ((state_0 & 0b10) == 0 /* is-not-active invalidReceiver(Object, Object) */ && state_0 != 0) {
                executeInt(frameValue);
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
     * A JSTemporalCalendarObject receiver gets a newly inserted ToTemporalDateNode that is stored
     * before bit 0b1 is set. A receiver that fails JSGuards.isJSTemporalCalendar sets bit 0b10.
     * One that passes the guard without being a JSTemporalCalendarObject matches neither handler
     * and raises UnsupportedSpecializationException.
     */
    private Object executeAndSpecialize(Object arg0Value, Object arg1Value) {
        int state_0 = state_0_;
        if (arg0Value instanceof JSTemporalCalendarObject) {
            JSTemporalCalendarObject arg0Value_ = (JSTemporalCalendarObject) arg0Value;
            ToTemporalDateNode toTemporalDateNodeValue = (ToTemporalDateNode) insert(ToTemporalDateNodeGen.create(getContext()));
            toTemporalDateNodeValue = Objects.requireNonNull(toTemporalDateNodeValue, "Specialization 'daysInYear(JSTemporalCalendarObject, Object, ToTemporalDateNode)' cache 'toTemporalDate' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
            // Makes the writes that built the node visible before the field and state stores, so a
            // thread seeing bit 0b1 also sees a complete child.
            VarHandle.storeStoreFence();
            this.toTemporalDateNode = toTemporalDateNodeValue;
            this.state_0_ = state_0 = state_0 | 0b1 /* add-active daysInYear(JSTemporalCalendarObject, Object, ToTemporalDateNode) */;
            return daysInYear(arg0Value_, arg1Value, toTemporalDateNodeValue);
        }
        if (!JSGuards.isJSTemporalCalendar(arg0Value)) {
            this.state_0_ = state_0 = state_0 | 0b10 /* add-active invalidReceiver(Object, Object) */;
            return invalidReceiver(arg0Value, arg1Value);
        }
        // Carries both argument nodes and values so the error can show the unsupported
        // combination.
        throw new UnsupportedSpecializationException(this, new Node[] {this.argument0Node_, this.argument1Node_}, arg0Value, arg1Value);
    }

    @Override
    public NodeCost getCost() {
        // State 0 is UNINITIALIZED. One set bit is MONOMORPHIC, since 0b01 & 0b00 is 0. Both bits
        // are POLYMORPHIC, since 0b11 & 0b10 is 0b10.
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
        // Produces data[0] = 0 and then, for each handler, {name, 0b01 or 0b00 for active or
        // inactive, cached list}; the list is filled only for an active daysInYear with a non-null
        // node.
        Object[] data = new Object[3];
        data[0] = 0;
        int state_0 = state_0_;
        Object[] daysInYearData = new Object[3];
        daysInYearData[0] = "daysInYear";
        if ((state_0 & 0b1) != 0 /* is-active daysInYear(JSTemporalCalendarObject, Object, ToTemporalDateNode) */ && toTemporalDateNode != null) {
            daysInYearData[1] = (byte) 0b01;
            ArrayList<Object> cached = new ArrayList<>();
            cached.add(Arrays.asList(new Object[] {toTemporalDateNode}));
            daysInYearData[2] = cached;
        }
        if (daysInYearData[1] == null) {
            daysInYearData[1] = (byte) 0b00;
        }
        data[1] = daysInYearData;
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
    public static TemporalCalendarPrototypeBuiltins.JSTemporalCalendarDaysInYear create(JSContext context, JSBuiltin builtin, JavaScriptNode[] arguments) {
        return new TemporalCalendarPrototypeBuiltinsFactory$JSTemporalCalendarDaysInYearNodeGen(context, builtin, arguments);
    }

}

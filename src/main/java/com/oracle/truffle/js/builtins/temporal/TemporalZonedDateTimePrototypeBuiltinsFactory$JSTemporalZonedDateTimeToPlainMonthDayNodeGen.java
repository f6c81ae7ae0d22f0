/*
 * Implements the JavaScript builtin that derives a Temporal plain month-day from a zoned date-time
 * receiver, with two helper child nodes: one computes calendar fields and one builds a month-day
 * from fields. The first time a zoned date-time arrives, executeAndSpecialize creates both
 * helpers, adopts them as children and publishes them behind store fences. Only after that does it
 * set bit 0 of state. Later calls in execute reuse the helpers while bit 0 is set and both fields
 * are non-null. Any other value sets bit 1 and goes to invalidReceiver. getCost and
 * getIntrospectionData report which of the two cases are active.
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
import com.oracle.truffle.js.nodes.temporal.TemporalCalendarFieldsNode;
import com.oracle.truffle.js.nodes.temporal.TemporalCalendarFieldsNodeGen;
import com.oracle.truffle.js.nodes.temporal.TemporalMonthDayFromFieldsNode;
import com.oracle.truffle.js.nodes.temporal.TemporalMonthDayFromFieldsNodeGen;
import com.oracle.truffle.js.runtime.JSContext;
import com.oracle.truffle.js.runtime.builtins.temporal.JSTemporalZonedDateTimeObject;

import java.lang.invoke.VarHandle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Objects;

@GeneratedBy(TemporalZonedDateTimePrototypeBuiltins.JSTemporalZonedDateTimeToPlainMonthDay.class)
public final class TemporalZonedDateTimePrototypeBuiltinsFactory$JSTemporalZonedDateTimeToPlainMonthDayNodeGen extends TemporalZonedDateTimePrototypeBuiltins.JSTemporalZonedDateTimeToPlainMonthDay implements Introspection.Provider {

    @CompilerDirectives.CompilationFinal private int state;
    @Node.Child private JavaScriptNode argumentNode;
    /**
     * Cached month-day builder for toPlainMonthDay; null until the first zoned date-time receiver
     * is seen.
     */
    @Node.Child private TemporalMonthDayFromFieldsNode toPlainMonthDay_monthDayFromFieldsNode;
    /**
     * Cached calendar-fields helper, created right after the month-day builder in the same
     * specialization step.
     */
    @Node.Child private TemporalCalendarFieldsNode toPlainMonthDay_calendarFieldsNode;

    private TemporalZonedDateTimePrototypeBuiltinsFactory$JSTemporalZonedDateTimeToPlainMonthDayNodeGen(JSContext context, JSBuiltin builtin,
                    JavaScriptNode[] arguments) {
        super(context, builtin);
        // Only the first argument node is kept; a null or empty array leaves the child null.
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
        // Zero state means no case has been chosen yet, so execution goes straight to
        // specialization.
        if (stateValue != 0 /* is-active */) {
            if ((stateValue & 0b1) != 0 /* is-active toPlainMonthDay(JSTemporalZonedDateTimeObject, TemporalMonthDayFromFieldsNode, TemporalCalendarFieldsNode) */ && (argumentNodeValue_ instanceof JSTemporalZonedDateTimeObject)) {
                JSTemporalZonedDateTimeObject argumentNodeValue = (JSTemporalZonedDateTimeObject) argumentNodeValue_;
                TemporalMonthDayFromFieldsNode monthDayFromFieldsNodeValue = this.toPlainMonthDay_monthDayFromFieldsNode;
                // A null helper means this case is not fully set up in this thread's view, so
                // execution falls through to the slow path instead of passing null.
                if (monthDayFromFieldsNodeValue != null) {
                    TemporalCalendarFieldsNode calendarFieldsNodeValue = this.toPlainMonthDay_calendarFieldsNode;
                    if (calendarFieldsNodeValue != null) {
                        return toPlainMonthDay(argumentNodeValue, monthDayFromFieldsNodeValue, calendarFieldsNodeValue);
                    }
                }
            }
            // The negated guard covers every value that is not a zoned date-time; no helper nodes
            // are needed here.
            if ((stateValue & 0b10) != 0 /* is-active invalidReceiver(Object) */ && (!(JSGuards.isJSTemporalZonedDateTime(argumentNodeValue_)))) {
                return invalidReceiver(argumentNodeValue_);
            }
        }
        // Leave compiled code, because the state and the cached children are about to change.
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return executeAndSpecialize(argumentNodeValue_);
    }

    @Override
    public void executeVoid(VirtualFrame frameValue) {
        execute(frameValue);
    }

    private Object executeAndSpecialize(Object argumentNodeValue) {
        int state = this.state;
        if (argumentNodeValue instanceof JSTemporalZonedDateTimeObject) {
            JSTemporalZonedDateTimeObject argumentNodeValue_ = (JSTemporalZonedDateTimeObject) argumentNodeValue;
            // insert adopts the new node as a child of this one, giving it a parent within this
            // node's tree.
            TemporalMonthDayFromFieldsNode monthDayFromFieldsNodeValue = this.insert((TemporalMonthDayFromFieldsNodeGen.create(getContext())));
            // A null from the factory fails here, with a message naming the cache, before anything
            // is stored.
            Objects.requireNonNull(monthDayFromFieldsNodeValue, "Specialization 'toPlainMonthDay(JSTemporalZonedDateTimeObject, TemporalMonthDayFromFieldsNode, TemporalCalendarFieldsNode)' cache 'monthDayFromFieldsNode' returned a 'null' default value. " + "The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
            // The fence orders the node's construction writes before this field write, so a thread
            // that sees the field non-null also sees a fully built node.
            VarHandle.storeStoreFence();
            this.toPlainMonthDay_monthDayFromFieldsNode = monthDayFromFieldsNodeValue;
            TemporalCalendarFieldsNode calendarFieldsNodeValue = this.insert((TemporalCalendarFieldsNodeGen.create(getContext())));
            Objects.requireNonNull(calendarFieldsNodeValue, "Specialization 'toPlainMonthDay(JSTemporalZonedDateTimeObject, TemporalMonthDayFromFieldsNode, TemporalCalendarFieldsNode)' cache 'calendarFieldsNode' returned a 'null' default value. " + "The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
            // Same ordering for the second helper, which is published only after the first.
            VarHandle.storeStoreFence();
            this.toPlainMonthDay_calendarFieldsNode = calendarFieldsNodeValue;
            // Set last: the fast path trusts bit 0 only together with non-null helpers, and both
            // are stored by now.
            this.state = state = state | 0b1 /* add-active toPlainMonthDay(JSTemporalZonedDateTimeObject, TemporalMonthDayFromFieldsNode, TemporalCalendarFieldsNode) */;
            return toPlainMonthDay(argumentNodeValue_, monthDayFromFieldsNodeValue, calendarFieldsNodeValue);
        }
        // No helpers are created for this case; it only records bit 1.
        if (!(JSGuards.isJSTemporalZonedDateTime(argumentNodeValue))) {
            this.state = state | 0b10 /* add-active invalidReceiver(Object) */;
            return invalidReceiver(argumentNodeValue);
        }
        // Reached only for a value that fails instanceof but passes isJSTemporalZonedDateTime,
        // which neither case accepts.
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
        ArrayList<Object> toPlainMonthDay__1outputValue;
        // Lists the helpers only when bit 0 is set and both are stored; that same test decides the
        // active flag reported below.
        if ((state & 0b1) != 0 /* is-active toPlainMonthDay(JSTemporalZonedDateTimeObject, TemporalMonthDayFromFieldsNode, TemporalCalendarFieldsNode) */ && this.toPlainMonthDay_monthDayFromFieldsNode != null && this.toPlainMonthDay_calendarFieldsNode != null) {
            toPlainMonthDay__1outputValue = new ArrayList<>();
            toPlainMonthDay__1outputValue.add(Arrays.asList(this.toPlainMonthDay_monthDayFromFieldsNode, this.toPlainMonthDay_calendarFieldsNode));
        } else {
            toPlainMonthDay__1outputValue = null;
        }
        return Introspection.Provider.create(new Object[]{0, new Object[]{"toPlainMonthDay", (byte) (toPlainMonthDay__1outputValue != null ? 1 : 0), toPlainMonthDay__1outputValue}, new Object[]{"invalidReceiver", (byte) ((state & 0b10) != 0 /* is-active invalidReceiver(Object) */ ? 1 : 0), null}});
    }

    /**
     * Builds the node from the builtin's context and argument nodes; the result is never null.
     */
    @NeverDefault
    public static TemporalZonedDateTimePrototypeBuiltins.JSTemporalZonedDateTimeToPlainMonthDay create(JSContext context, JSBuiltin builtin, JavaScriptNode[] arguments) {
        return new TemporalZonedDateTimePrototypeBuiltinsFactory$JSTemporalZonedDateTimeToPlainMonthDayNodeGen(context, builtin, arguments);
    }

}

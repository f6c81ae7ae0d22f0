/*
 * Implements a JavaScript builtin node for the plain date-time withCalendar operation that
 * specializes itself on the receiver. The node has two cases. A JSTemporalPlainDateTimeObject
 * receiver goes to withCalendar with a cached ToTemporalCalendarNode. A receiver rejected by
 * JSGuards.isJSTemporalPlainDateTime goes to invalidReceiver. execute evaluates the receiver and
 * calendar children, then tries each case whose bit is set in state_0_. On a miss it drops to the
 * interpreter, where executeAndSpecialize sets the matching bit, creating the cached node on first
 * use. getCost and getIntrospectionData only read those same bits.
 */
package com.oracle.truffle.js.builtins.temporal;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.CompilerDirectives.CompilationFinal;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.InlineSupport;
import com.oracle.truffle.api.dsl.InlineSupport.UnsafeAccessedField;
import com.oracle.truffle.api.dsl.Introspection;
import com.oracle.truffle.api.dsl.NeverDefault;
import com.oracle.truffle.api.dsl.UnsupportedSpecializationException;
import com.oracle.truffle.api.frame.VirtualFrame;
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.api.nodes.Node.Child;
import com.oracle.truffle.api.nodes.NodeCost;
import com.oracle.truffle.api.profiles.InlinedBranchProfile;
import com.oracle.truffle.js.nodes.JSGuards;
import com.oracle.truffle.js.nodes.JavaScriptNode;
import com.oracle.truffle.js.nodes.function.JSBuiltin;
import com.oracle.truffle.js.nodes.temporal.ToTemporalCalendarNode;
import com.oracle.truffle.js.nodes.temporal.ToTemporalCalendarNodeGen;
import com.oracle.truffle.js.runtime.JSContext;
import com.oracle.truffle.js.runtime.builtins.temporal.JSTemporalPlainDateTimeObject;

import java.lang.invoke.MethodHandles;
import java.lang.invoke.VarHandle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Objects;

@GeneratedBy(TemporalPlainDateTimePrototypeBuiltins.JSTemporalPlainDateTimeWithCalendarNode.class)
public final class TemporalPlainDateTimePrototypeBuiltinsFactory$JSTemporalPlainDateTimeWithCalendarNodeGen extends TemporalPlainDateTimePrototypeBuiltins.JSTemporalPlainDateTimeWithCalendarNode implements Introspection.Provider {

    /**
     * Bit layout of state_0_: bit 0 marks withCalendar active, bit 1 marks invalidReceiver active,
     * and bit 2 is given to the inlined branch profile below, so specialization updates OR their
     * bit in rather than overwrite the field.
     */
    private static final InlineSupport.StateField STATE_0_JSTemporalPlainDateTimeWithCalendarNode_UPDATER = InlineSupport.StateField.create(MethodHandles.lookup(), "state_0_");
    /**
     * Inlined branch profile passed to withCalendar; subUpdater(2, 1) gives it one bit at offset 2
     * of state_0_, so it shares storage with the specialization bits instead of needing a field of
     * its own.
     */
    private static final InlinedBranchProfile INLINED_WITH_CALENDAR_ERROR_BRANCH_ = InlinedBranchProfile.inline(InlineSupport.InlineTarget.create(InlinedBranchProfile.class, STATE_0_JSTemporalPlainDateTimeWithCalendarNode_UPDATER.subUpdater(2, 1)));

    @Child private JavaScriptNode receiverNode_;
    @Child private JavaScriptNode calendarNode_;

    /**
     * Holds specialization bits plus profile bits; a value of zero in the low two bits means no
     * call has specialized the node yet. CompilationFinal lets compiled code fold the value, which
     * is why it is only changed after transferToInterpreterAndInvalidate.
     */
    @CompilationFinal @UnsafeAccessedField private int state_0_;

    /**
     * Calendar converter created on the first plain date-time receiver and reused for every later
     * one; it stays null until executeAndSpecialize stores it just before setting bit 0.
     */
    @Child private ToTemporalCalendarNode withCalendar_toTemporalCalendar_;

    private TemporalPlainDateTimePrototypeBuiltinsFactory$JSTemporalPlainDateTimeWithCalendarNodeGen(JSContext context, JSBuiltin builtin, JavaScriptNode[] arguments) {
        super(context, builtin);
        // Argument 0 is the receiver and argument 1 the calendar; a null or shorter array leaves
        // the matching child null.
        this.receiverNode_ = arguments != null && 0 < arguments.length ? arguments[0] : null;
        this.calendarNode_ = arguments != null && 1 < arguments.length ? arguments[1] : null;
    }

    @Override
    public JavaScriptNode[] getArguments() {
        return new JavaScriptNode[] { receiverNode_, calendarNode_ };
    }

    @Override
    public Object execute(VirtualFrame frameValue) {
        int state_0 = state_0_;
        // Both children run before any guard is tested, so each argument is evaluated exactly once
        // per call whichever case is taken.
        Object receiverNodeValue = this.receiverNode_.execute(frameValue);
        Object calendarNodeValue = this.calendarNode_.execute(frameValue);
        if ((state_0 & 0b11) != 0 /* is-active withCalendar(JSTemporalPlainDateTimeObject, Object, ToTemporalCalendarNode, InlinedBranchProfile) || invalidReceiver(Object, Object) */) {
            // The instanceof test is the guard of withCalendar; the cached node is reread and
            // null-checked because it is published separately from the state bit.
            if (((state_0 & 0b1)) != 0 /* is-active withCalendar(JSTemporalPlainDateTimeObject, Object, ToTemporalCalendarNode, InlinedBranchProfile) */ && receiverNodeValue instanceof JSTemporalPlainDateTimeObject) {
                JSTemporalPlainDateTimeObject receiverNodeValue_ = (JSTemporalPlainDateTimeObject) receiverNodeValue;
                ToTemporalCalendarNode withCalendar_toTemporalCalendar__ = this.withCalendar_toTemporalCalendar_;
                if (withCalendar_toTemporalCalendar__ != null) {
                    return withCalendar(receiverNodeValue_, calendarNodeValue, withCalendar_toTemporalCalendar__, INLINED_WITH_CALENDAR_ERROR_BRANCH_);
                }
            }
            // invalidReceiver applies only when the guard rejects the receiver, so a plain
            // date-time value never reaches it even with bit 1 set.
            if (((state_0 & 0b10)) != 0 /* is-active invalidReceiver(Object, Object) */ && !(JSGuards.isJSTemporalPlainDateTime(receiverNodeValue))) {
                return invalidReceiver(receiverNodeValue, calendarNodeValue);
            }
        }
        // No active case matched: compiled code is discarded and specialization continues in the
        // interpreter, after which the node can recompile with the wider state.
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return executeAndSpecialize(receiverNodeValue, calendarNodeValue);
    }

    @Override
    public void executeVoid(VirtualFrame frameValue) {
        execute(frameValue);
    }

    /**
     * Picks the case for values the fast path could not handle, records it in state_0_ and runs
     * it. A first call with a plain date-time receiver takes the low bits from 0b00 to 0b01; a
     * later string receiver then makes them 0b11.
     */
    private JSTemporalPlainDateTimeObject executeAndSpecialize(Object receiverNodeValue, Object calendarNodeValue) {
        int state_0 = state_0_;
        if (receiverNodeValue instanceof JSTemporalPlainDateTimeObject) {
            JSTemporalPlainDateTimeObject receiverNodeValue_ = (JSTemporalPlainDateTimeObject) receiverNodeValue;
            {
                ToTemporalCalendarNode toTemporalCalendar__ = (ToTemporalCalendarNode) this.insert(ToTemporalCalendarNodeGen.create(getContext()));
                toTemporalCalendar__ = Objects.requireNonNull(toTemporalCalendar__, "Specialization 'withCalendar(JSTemporalPlainDateTimeObject, Object, ToTemporalCalendarNode, InlinedBranchProfile)' cache 'toTemporalCalendar' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                // The fence orders the new node's construction before the field write, so a thread
                // that sees the field sees a fully built node; the state bit is written after the
                // field for the same reason.
                VarHandle.storeStoreFence();
                withCalendar_toTemporalCalendar_ = toTemporalCalendar__;
                state_0_ = state_0 = state_0 | 0b1 /* add-active withCalendar(JSTemporalPlainDateTimeObject, Object, ToTemporalCalendarNode, InlinedBranchProfile) */;
                return withCalendar(receiverNodeValue_, calendarNodeValue, toTemporalCalendar__, INLINED_WITH_CALENDAR_ERROR_BRANCH_);
            }
        }
        if (!(JSGuards.isJSTemporalPlainDateTime(receiverNodeValue))) {
            state_0_ = state_0 = state_0 | 0b10 /* add-active invalidReceiver(Object, Object) */;
            return invalidReceiver(receiverNodeValue, calendarNodeValue);
        }
        // Reached only when the receiver is not a JSTemporalPlainDateTimeObject yet
        // JSGuards.isJSTemporalPlainDateTime accepts it, so neither case applies.
        throw new UnsupportedSpecializationException(this, new Node[] { this.receiverNode_, this.calendarNode_}, receiverNodeValue, calendarNodeValue);
    }

    @Override
    public NodeCost getCost() {
        // Counts active cases in the two low bits: 0b00 is uninitialized; 0b01 or 0b10 is
        // monomorphic because x & (x - 1) clears the only set bit; 0b11 leaves 0b10, giving
        // polymorphic.
        int state_0 = state_0_;
        if ((state_0 & 0b11) == 0 /* only-inactive(s) withCalendar(JSTemporalPlainDateTimeObject, Object, ToTemporalCalendarNode, InlinedBranchProfile) || invalidReceiver(Object, Object) */) {
            return NodeCost.UNINITIALIZED;
        } else if (((state_0 & 0b11) & ((state_0 & 0b11) - 1)) == 0 /* is-single-active withCalendar(JSTemporalPlainDateTimeObject, Object, ToTemporalCalendarNode, InlinedBranchProfile) || invalidReceiver(Object, Object) */) {
            return NodeCost.MONOMORPHIC;
        }
        return NodeCost.POLYMORPHIC;
    }

    @Override
    public Introspection getIntrospectionData() {
        // Introspection record: element 0 is the fixed 0, then one three-slot array per case
        // holding its name, 1 or 0 for active, and, for an active withCalendar, a list with its
        // cached node and branch profile.
        Object[] msgData0 = new Object[3];
        msgData0[0] = 0;
        int state_0 = this.state_0_;
        Object[] msgData1 = new Object[3];
        msgData1[0] = "withCalendar";
        if ((state_0 & 0b1) != 0 /* is-active withCalendar(JSTemporalPlainDateTimeObject, Object, ToTemporalCalendarNode, InlinedBranchProfile) */ && withCalendar_toTemporalCalendar_ != null) {
            msgData1[1] = (byte) 1;
            ArrayList<Object> cachedList = new ArrayList<>();
            cachedList.add(Arrays.asList(withCalendar_toTemporalCalendar_, INLINED_WITH_CALENDAR_ERROR_BRANCH_));
            msgData1[2] = cachedList;
        }
        if (msgData1[1] == null) {
            msgData1[1] = (byte) 0 /* is-not-active withCalendar(JSTemporalPlainDateTimeObject, Object, ToTemporalCalendarNode, InlinedBranchProfile) */;
        }
        msgData0[1] = msgData1;
        Object[] msgData2 = new Object[3];
        msgData2[0] = "invalidReceiver";
        if ((state_0 & 0b10) != 0 /* is-active invalidReceiver(Object, Object) */) {
            msgData2[1] = (byte) 1;
        }
        if (msgData2[1] == null) {
            msgData2[1] = (byte) 0 /* is-not-active invalidReceiver(Object, Object) */;
        }
        msgData0[2] = msgData2;
        return Introspection.Provider.create(msgData0);
    }

    /**
     * Only way to build the node, since the constructor is private; the returned node is never
     * null.
     */
    @NeverDefault
    public static TemporalPlainDateTimePrototypeBuiltins.JSTemporalPlainDateTimeWithCalendarNode create(JSContext context, JSBuiltin builtin, JavaScriptNode[] arguments) {
        return new TemporalPlainDateTimePrototypeBuiltinsFactory$JSTemporalPlainDateTimeWithCalendarNodeGen(context, builtin, arguments);
    }

}

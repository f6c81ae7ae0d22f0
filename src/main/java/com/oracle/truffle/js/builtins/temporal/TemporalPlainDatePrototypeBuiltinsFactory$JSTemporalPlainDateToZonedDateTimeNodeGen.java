/*
 * Implements the Temporal PlainDate toZonedDateTime builtin as a self-specializing node that
 * evaluates a receiver node and an argument node, then dispatches on the receiver. A
 * JSTemporalPlainDateObject goes to toZonedDateTime, which takes cached time and time-zone
 * conversion nodes plus three inlined profiles. Any value that isJSTemporalPlainDate rejects goes
 * to invalidReceiver. The int state_0_ holds both specialization flags and the profile bits.
 * execute relies on the flags, and a miss invalidates compiled code before executeAndSpecialize
 * records the new path and builds the caches. getCost and getIntrospectionData report from the
 * same bits.
 */
package com.oracle.truffle.js.builtins.temporal;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.CompilerDirectives.CompilationFinal;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.InlineSupport.StateField;
import com.oracle.truffle.api.dsl.InlineSupport.UnsafeAccessedField;
import com.oracle.truffle.api.dsl.Introspection;
import com.oracle.truffle.api.dsl.NeverDefault;
import com.oracle.truffle.api.dsl.UnsupportedSpecializationException;
import com.oracle.truffle.api.frame.VirtualFrame;
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.api.nodes.NodeCost;
import com.oracle.truffle.api.profiles.InlinedBranchProfile;
import com.oracle.truffle.api.profiles.InlinedConditionProfile;
import com.oracle.truffle.js.nodes.JSGuards;
import com.oracle.truffle.js.nodes.JavaScriptNode;
import com.oracle.truffle.js.nodes.function.JSBuiltin;
import com.oracle.truffle.js.nodes.temporal.ToTemporalTimeNode;
import com.oracle.truffle.js.nodes.temporal.ToTemporalTimeNodeGen;
import com.oracle.truffle.js.nodes.temporal.ToTemporalTimeZoneNode;
import com.oracle.truffle.js.nodes.temporal.ToTemporalTimeZoneNodeGen;
import com.oracle.truffle.js.runtime.JSContext;
import com.oracle.truffle.js.runtime.builtins.temporal.JSTemporalPlainDateObject;
import com.oracle.truffle.js.runtime.builtins.temporal.JSTemporalZonedDateTimeObject;

import java.lang.invoke.MethodHandles;
import java.lang.invoke.VarHandle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Objects;

@GeneratedBy(TemporalPlainDatePrototypeBuiltins.JSTemporalPlainDateToZonedDateTimeNode.class)
public final class TemporalPlainDatePrototypeBuiltinsFactory$JSTemporalPlainDateToZonedDateTimeNodeGen extends TemporalPlainDatePrototypeBuiltins.JSTemporalPlainDateToZonedDateTimeNode implements Introspection.Provider {

    /**
     * Lets the three inlined profiles store their state inside state_0_ above the two
     * specialization flags in bits 0 and 1.
     */
    private static final StateField STATE_0_JSTemporalPlainDateToZonedDateTimeNode_UPDATER = StateField.create(MethodHandles.lookup(), "state_0_");
    /**
     * The time-zone-undefined condition profile uses two bits at offsets 2 and 3.
     */
    private static final InlinedConditionProfile INLINED_TO_ZONED_DATE_TIME_TIME_ZONE_IS_UNDEFINED_ = InlinedConditionProfile.inline(com.oracle.truffle.api.dsl.InlineSupport.InlineTarget.create(InlinedConditionProfile.class, STATE_0_JSTemporalPlainDateToZonedDateTimeNode_UPDATER.subUpdater(2, 2)));
    /**
     * The time-undefined condition profile uses bits 4 and 5.
     */
    private static final InlinedConditionProfile INLINED_TO_ZONED_DATE_TIME_TIME_IS_UNDEFINED_ = InlinedConditionProfile.inline(com.oracle.truffle.api.dsl.InlineSupport.InlineTarget.create(InlinedConditionProfile.class, STATE_0_JSTemporalPlainDateToZonedDateTimeNode_UPDATER.subUpdater(4, 2)));
    /**
     * The error-branch profile uses bit 6, so the ranges of the three profiles never overlap each
     * other or the flags.
     */
    private static final InlinedBranchProfile INLINED_TO_ZONED_DATE_TIME_ERROR_BRANCH_ = InlinedBranchProfile.inline(com.oracle.truffle.api.dsl.InlineSupport.InlineTarget.create(InlinedBranchProfile.class, STATE_0_JSTemporalPlainDateToZonedDateTimeNode_UPDATER.subUpdater(6, 1)));

    @Node.Child private JavaScriptNode arguments0_;
    @Node.Child private JavaScriptNode arguments1_;

    /**
     * Compiled code constant-folds this field, so a change must come after
     * transferToInterpreterAndInvalidate, as it does when execute falls into executeAndSpecialize.
     */
    @CompilationFinal @UnsafeAccessedField private int state_0_;
    /**
     * Set once, when the toZonedDateTime path is first taken, and then reused on every call.
     */
    @Node.Child private ToTemporalTimeNode toZonedDateTime_toTemporalTime_;
    @Node.Child private ToTemporalTimeZoneNode toZonedDateTime_toTemporalTimeZone_;

    private TemporalPlainDatePrototypeBuiltinsFactory$JSTemporalPlainDateToZonedDateTimeNodeGen(JSContext context, JSBuiltin builtin, JavaScriptNode[] arguments) {
        super(context, builtin);
        // A null or short array leaves the child null, but execute calls both children
        // unconditionally, so callers must supply at least two nodes.
        this.arguments0_ = arguments != null && 0 < arguments.length ? arguments[0] : null;
        this.arguments1_ = arguments != null && 1 < arguments.length ? arguments[1] : null;
    }

    @Override
    public JavaScriptNode[] getArguments() {
        return new JavaScriptNode[] { arguments0_, arguments1_ };
    }

    @Override
    public Object execute(VirtualFrame frameValue) {
        int state_0 = state_0_;
        // Both arguments are always evaluated first, so side effects from the second one occur
        // even when the receiver is invalid.
        Object arg0Value_ = arguments0_.execute(frameValue);
        Object arg1Value_ = arguments1_.execute(frameValue);
        // A state with neither flag set, such as the fresh value 0, goes straight to
        // specialization.
        if ((state_0 & 0b11) != 0 /* is-active toZonedDateTime(JSTemporalPlainDateObject, Object, InlinedConditionProfile, InlinedConditionProfile, ToTemporalTimeNode, ToTemporalTimeZoneNode, InlinedBranchProfile) || invalidReceiver(Object, Object) */) {
            if ((state_0 & 0b1) != 0 /* is-active toZonedDateTime(JSTemporalPlainDateObject, Object, InlinedConditionProfile, InlinedConditionProfile, ToTemporalTimeNode, ToTemporalTimeZoneNode, InlinedBranchProfile) */ && (arg0Value_ instanceof JSTemporalPlainDateObject)) {
                JSTemporalPlainDateObject arg0Value_1 = (JSTemporalPlainDateObject) arg0Value_;
                ToTemporalTimeNode toTemporalTimeNodeValue = this.toZonedDateTime_toTemporalTime_;
                // The cached nodes are re-checked for null because the flag and the fields are
                // separate writes.
                if (toTemporalTimeNodeValue != null) {
                    ToTemporalTimeZoneNode toTemporalTimeZoneNodeValue = this.toZonedDateTime_toTemporalTimeZone_;
                    if (toTemporalTimeZoneNodeValue != null) {
                        // Passes the static profile instances together with this node's children.
                        // The profiles keep their per-node state in this node's state_0_.
                        return toZonedDateTime(arg0Value_1, arg1Value_, INLINED_TO_ZONED_DATE_TIME_TIME_ZONE_IS_UNDEFINED_, INLINED_TO_ZONED_DATE_TIME_TIME_IS_UNDEFINED_, toTemporalTimeNodeValue, toTemporalTimeZoneNodeValue, INLINED_TO_ZONED_DATE_TIME_ERROR_BRANCH_);
                    }
                }
            }
            // The guard is tested on each call. A PlainDate receiver seen when only 0b10 is active
            // falls through and causes 0b1 to be added, giving the state 0b11.
            if ((state_0 & 0b10) != 0 /* is-active invalidReceiver(Object, Object) */ && !(JSGuards.isJSTemporalPlainDate(arg0Value_))) {
                return invalidReceiver(arg0Value_, arg1Value_);
            }
        }
        // Later calls with the same receiver shape take the fast path once the new bit is set.
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return executeAndSpecialize(arg0Value_, arg1Value_);
    }

    @Override
    public void executeVoid(VirtualFrame frameValue) {
        execute(frameValue);
    }

    /**
     * The return type is JSTemporalZonedDateTimeObject, and toZonedDateTime is tried first, so a
     * PlainDate receiver never reaches invalidReceiver.
     */
    private JSTemporalZonedDateTimeObject executeAndSpecialize(Object arg0Value, Object arg1Value) {
        int state_0 = state_0_;
        if (arg0Value instanceof JSTemporalPlainDateObject) {
            JSTemporalPlainDateObject arg0Value_ = (JSTemporalPlainDateObject) arg0Value;
            // Both conversion nodes are built with this node's JSContext and adopted as children
            // through insert.
            ToTemporalTimeNode toTemporalTimeNodeValue = super.insert((ToTemporalTimeNodeGen.create((getContext()))));
            Objects.requireNonNull(toTemporalTimeNodeValue, "Specialization 'toZonedDateTime(JSTemporalPlainDateObject, Object, InlinedConditionProfile, InlinedConditionProfile, ToTemporalTimeNode, ToTemporalTimeZoneNode, InlinedBranchProfile)' cache 'toTemporalTime' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
            // The fence makes the node's construction visible before the field write, so a
            // concurrent reader never sees a half-built child.
            VarHandle.storeStoreFence();
            this.toZonedDateTime_toTemporalTime_ = toTemporalTimeNodeValue;
            ToTemporalTimeZoneNode toTemporalTimeZoneNodeValue = super.insert((ToTemporalTimeZoneNodeGen.create((getContext()))));
            Objects.requireNonNull(toTemporalTimeZoneNodeValue, "Specialization 'toZonedDateTime(JSTemporalPlainDateObject, Object, InlinedConditionProfile, InlinedConditionProfile, ToTemporalTimeNode, ToTemporalTimeZoneNode, InlinedBranchProfile)' cache 'toTemporalTimeZone' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
            VarHandle.storeStoreFence();
            this.toZonedDateTime_toTemporalTimeZone_ = toTemporalTimeZoneNodeValue;
            // The flag is set after both children are stored. Reversing that order could let the
            // fast path see the flag while a cache is still null.
            this.state_0_ = state_0 = state_0 | 0b1 /* add-active toZonedDateTime(JSTemporalPlainDateObject, Object, InlinedConditionProfile, InlinedConditionProfile, ToTemporalTimeNode, ToTemporalTimeZoneNode, InlinedBranchProfile) */;
            return toZonedDateTime(arg0Value_, arg1Value, INLINED_TO_ZONED_DATE_TIME_TIME_ZONE_IS_UNDEFINED_, INLINED_TO_ZONED_DATE_TIME_TIME_IS_UNDEFINED_, toTemporalTimeNodeValue, toTemporalTimeZoneNodeValue, INLINED_TO_ZONED_DATE_TIME_ERROR_BRANCH_);
        }
        {
            // A receiver that isJSTemporalPlainDate rejects records 0b10 and is handled by
            // invalidReceiver on every later call.
            if (!(JSGuards.isJSTemporalPlainDate(arg0Value))) {
                this.state_0_ = state_0 = state_0 | 0b10 /* add-active invalidReceiver(Object, Object) */;
                return invalidReceiver(arg0Value, arg1Value);
            }
        }
        // Raised only when the receiver fails the instanceof test yet isJSTemporalPlainDate
        // accepts it, leaving no specialization to run.
        throw new UnsupportedSpecializationException(this, new Node[] { this.arguments0_, this.arguments1_}, arg0Value, arg1Value);
    }

    @Override
    public NodeCost getCost() {
        int state_0 = state_0_;
        if ((state_0 & 0b11) == 0 /* is-uninitialized */) {
            return NodeCost.UNINITIALIZED;
        } else if ((state_0 & 0b11 & state_0 - 1) == 0 /* is-one-active toZonedDateTime(JSTemporalPlainDateObject, Object, InlinedConditionProfile, InlinedConditionProfile, ToTemporalTimeNode, ToTemporalTimeZoneNode, InlinedBranchProfile) || invalidReceiver(Object, Object) */) {
            return NodeCost.MONOMORPHIC;
        } else {
            return NodeCost.POLYMORPHIC;
        }
    }

    @Override
    public Introspection getIntrospectionData() {
        // Slot 0 is the format marker 0, and slots 1 and 2 describe toZonedDateTime and
        // invalidReceiver as their name, an active byte and, when active, a list of their cached
        // values.
        Object[] introspectionData = new Object[3];
        int state_0 = state_0_;
        Object s1 = null;
        Object[] toZonedDateTime0_ = new Object[3];
        toZonedDateTime0_[0] = "toZonedDateTime";
        if ((state_0 & 0b1) != 0 /* is-active toZonedDateTime(JSTemporalPlainDateObject, Object, InlinedConditionProfile, InlinedConditionProfile, ToTemporalTimeNode, ToTemporalTimeZoneNode, InlinedBranchProfile) */ && toZonedDateTime_toTemporalTime_ != null && toZonedDateTime_toTemporalTimeZone_ != null) {
            s1 = (byte) 0b01;
            toZonedDateTime0_[1] = s1;
            ArrayList<Object> s2 = new ArrayList<>();
            Object s3 = null;
            ArrayList<Object> s4 = new ArrayList<>();
            // The cached values are listed in the same order as the toZonedDateTime parameters
            // they feed.
            s4.add(INLINED_TO_ZONED_DATE_TIME_TIME_ZONE_IS_UNDEFINED_);
            s4.add(INLINED_TO_ZONED_DATE_TIME_TIME_IS_UNDEFINED_);
            s4.add(toZonedDateTime_toTemporalTime_);
            s4.add(toZonedDateTime_toTemporalTimeZone_);
            s4.add(INLINED_TO_ZONED_DATE_TIME_ERROR_BRANCH_);
            s3 = Arrays.asList(s4.toArray());
            s2.add(s3);
            toZonedDateTime0_[2] = s2;
        }
        // An inactive specialization reports 0b00 with no cache list.
        if (toZonedDateTime0_[1] == null) {
            toZonedDateTime0_[1] = (byte) 0b00;
        }
        introspectionData[1] = toZonedDateTime0_;
        s1 = null;
        Object[] invalidReceiver1_ = new Object[3];
        invalidReceiver1_[0] = "invalidReceiver";
        if ((state_0 & 0b10) != 0 /* is-active invalidReceiver(Object, Object) */) {
            s1 = (byte) 0b01;
            invalidReceiver1_[1] = s1;
        }
        if (invalidReceiver1_[1] == null) {
            invalidReceiver1_[1] = (byte) 0b00;
        }
        introspectionData[2] = invalidReceiver1_;
        introspectionData[0] = 0;
        return Introspection.Provider.create(introspectionData);
    }

    /**
     * The public entry point for building the node, used because the constructor is private. It
     * never returns null.
     */
    @NeverDefault
    public static TemporalPlainDatePrototypeBuiltins.JSTemporalPlainDateToZonedDateTimeNode create(JSContext context, JSBuiltin builtin, JavaScriptNode[] arguments) {
        return new TemporalPlainDatePrototypeBuiltinsFactory$JSTemporalPlainDateToZonedDateTimeNodeGen(context, builtin, arguments);
    }

}

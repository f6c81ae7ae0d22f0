/*
 * Builds the call node for the toZonedDateTime builtin of a Temporal plain date-time, which
 * produces a JSTemporalZonedDateTimeObject. It evaluates three argument nodes and dispatches on
 * the receiver's type. A JSTemporalPlainDateTimeObject goes to toZonedDateTime with three cached
 * helpers and two profiles; a receiver the plain date-time guard rejects goes to invalidReceiver.
 * Which paths are active is kept in the low two bits of one int state field, and the profiles keep
 * their counts in higher bits of that same field. The first input that fits no active path drops
 * out of compiled code into executeAndSpecialize, which prepares and records the matching path
 * before running it.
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
import com.oracle.truffle.api.profiles.InlinedConditionProfile;
import com.oracle.truffle.api.strings.TruffleString;
import com.oracle.truffle.js.nodes.JSGuards;
import com.oracle.truffle.js.nodes.JavaScriptNode;
import com.oracle.truffle.js.nodes.function.JSBuiltin;
import com.oracle.truffle.js.nodes.temporal.TemporalGetOptionNode;
import com.oracle.truffle.js.nodes.temporal.TemporalGetOptionNodeGen;
import com.oracle.truffle.js.nodes.temporal.ToTemporalTimeZoneNode;
import com.oracle.truffle.js.nodes.temporal.ToTemporalTimeZoneNodeGen;
import com.oracle.truffle.js.runtime.JSContext;
import com.oracle.truffle.js.runtime.builtins.temporal.JSTemporalPlainDateTimeObject;
import com.oracle.truffle.js.runtime.builtins.temporal.JSTemporalZonedDateTimeObject;

import java.lang.invoke.MethodHandles;
import java.lang.invoke.VarHandle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Objects;

@GeneratedBy(TemporalPlainDateTimePrototypeBuiltins.JSTemporalPlainDateTimeToZonedDateTimeNode.class)
@SuppressWarnings("unused")
public final class TemporalPlainDateTimePrototypeBuiltinsFactory$JSTemporalPlainDateTimeToZonedDateTimeNodeGen extends TemporalPlainDateTimePrototypeBuiltins.JSTemporalPlainDateTimeToZonedDateTimeNode implements Introspection.Provider {

    /**
     * Gives the profiles below access to bit ranges inside state_0_, so they add no fields to the
     * node.
     */
    private static final InlineSupport.StateField STATE_0_JSTemporalPlainDateTimeToZonedDateTimeNode_UPDATER = InlineSupport.StateField.create(MethodHandles.lookup(), "state_0_");
    /**
     * One-bit branch profile at bit 2 of state_0_, above the path bits.
     */
    private static final InlinedBranchProfile INLINED_TO_ZONED_DATE_TIME_ERROR_BRANCH_ = InlinedBranchProfile.inline(InlineSupport.InlineTarget.create(InlinedBranchProfile.class, STATE_0_JSTemporalPlainDateTimeToZonedDateTimeNode_UPDATER.subUpdater(2, 1)));
    /**
     * Two-bit condition profile at bits 3 and 4 of state_0_.
     */
    private static final InlinedConditionProfile INLINED_TO_ZONED_DATE_TIME_OPTION_UNDEFINED_ = InlinedConditionProfile.inline(InlineSupport.InlineTarget.create(InlinedConditionProfile.class, STATE_0_JSTemporalPlainDateTimeToZonedDateTimeNode_UPDATER.subUpdater(3, 2)));

    /**
     * Child that yields the receiver.
     */
    @Child private JavaScriptNode arguments0_;
    /**
     * Children for the two call arguments, passed to toZonedDateTime and invalidReceiver in the
     * same order.
     */
    @Child private JavaScriptNode arguments1_;
    @Child private JavaScriptNode arguments2_;
    /**
     * Bit 0 means toZonedDateTime is active and bit 1 means invalidReceiver is active; bits 2 to 4
     * hold profile data. Because compiled code folds this value as a constant, each change must
     * come after invalidation.
     */
    @CompilationFinal @UnsafeAccessedField private int state_0_;
    /**
     * Helpers cached on first use by the toZonedDateTime path; each stays null until a plain
     * date-time receiver has been seen.
     */
    @Child private ToTemporalTimeZoneNode toZonedDateTime_toTemporalTimeZone_;
    @Child private TruffleString.EqualNode toZonedDateTime_equalNode_;
    @Child private TemporalGetOptionNode toZonedDateTime_getOptionNode_;

    /**
     * Missing entries, or a null array, leave the matching children null.
     */
    private TemporalPlainDateTimePrototypeBuiltinsFactory$JSTemporalPlainDateTimeToZonedDateTimeNodeGen(JSContext context, JSBuiltin builtin, JavaScriptNode[] arguments) {
        super(context, builtin);
        this.arguments0_ = arguments != null && arguments.length > 0 ? arguments[0] : null;
        this.arguments1_ = arguments != null && arguments.length > 1 ? arguments[1] : null;
        this.arguments2_ = arguments != null && arguments.length > 2 ? arguments[2] : null;
    }

    @Override
    public JavaScriptNode[] getArguments() {
        // Returns a new array each time, holding the three children in order.
        return new JavaScriptNode[] { arguments0_, arguments1_, arguments2_ };
    }

    @Override
    public Object execute(VirtualFrame frameValue) {
        // Single read of the state, so the checks below agree with each other.
        int state_0 = state_0_;
        // All three arguments are evaluated up front, in order and once, before dispatch.
        Object arguments0Value_ = arguments0_.execute(frameValue);
        Object arguments1Value_ = arguments1_.execute(frameValue);
        Object arguments2Value_ = arguments2_.execute(frameValue);
        // A zero in both path bits means no path exists yet, so the call goes to
        // executeAndSpecialize.
        if ((state_0 & 0b11) != 0 /* is-active toZonedDateTime(JSTemporalPlainDateTimeObject, Object, Object, ToTemporalTimeZoneNode, EqualNode, TemporalGetOptionNode, InlinedBranchProfile, InlinedConditionProfile) || invalidReceiver(Object, Object, Object) */) {
            // Bit 0 says the path has been used; the receiver's type must still be checked on
            // every call.
            if ((state_0 & 0b1) != 0 /* is-active toZonedDateTime(JSTemporalPlainDateTimeObject, Object, Object, ToTemporalTimeZoneNode, EqualNode, TemporalGetOptionNode, InlinedBranchProfile, InlinedConditionProfile) */ && arguments0Value_ instanceof JSTemporalPlainDateTimeObject) {
                JSTemporalPlainDateTimeObject castArguments0Value_ = (JSTemporalPlainDateTimeObject) arguments0Value_;
                ToTemporalTimeZoneNode toTemporalTimeZoneNodeValue_ = this.toZonedDateTime_toTemporalTimeZone_;
                // Any missing helper skips the fast path and sends the call on to
                // executeAndSpecialize, which creates and stores all three.
                if (toTemporalTimeZoneNodeValue_ != null) {
                    TruffleString.EqualNode equalNodeValue_ = this.toZonedDateTime_equalNode_;
                    if (equalNodeValue_ != null) {
                        TemporalGetOptionNode getOptionNodeValue_ = this.toZonedDateTime_getOptionNode_;
                        if (getOptionNodeValue_ != null) {
                            return toZonedDateTime(castArguments0Value_, arguments1Value_, arguments2Value_, toTemporalTimeZoneNodeValue_, equalNodeValue_, getOptionNodeValue_, INLINED_TO_ZONED_DATE_TIME_ERROR_BRANCH_, INLINED_TO_ZONED_DATE_TIME_OPTION_UNDEFINED_);
                        }
                    }
                }
            }
            if ((state_0 & 0b10) != 0 /* is-active invalidReceiver(Object, Object, Object) */) {
                // For example, a number receiver with bit 1 set reaches invalidReceiver here
                // without any specialization step.
                if (!JSGuards.isJSTemporalPlainDateTime(arguments0Value_)) {
                    return invalidReceiver(arguments0Value_, arguments1Value_, arguments2Value_);
                }
            }
        }
        // Discards compiled code before the state changes, since that code assumed the old state.
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return executeAndSpecialize(arguments0Value_, arguments1Value_, arguments2Value_);
    }

    @Override
    public void executeVoid(VirtualFrame frameValue) {
        // Runs the call only for its effects; the zoned date-time result is dropped.
        execute(frameValue);
    }

    /**
     * Decides the path from the receiver's type, records it and runs it. Earlier bits are kept, so
     * after both receiver kinds have appeared the node serves both.
     */
    private JSTemporalZonedDateTimeObject executeAndSpecialize(Object arguments0Value, Object arguments1Value, Object arguments2Value) {
        int state_0 = state_0_;
        if (arguments0Value instanceof JSTemporalPlainDateTimeObject) {
            JSTemporalPlainDateTimeObject arguments0Value_ = (JSTemporalPlainDateTimeObject) arguments0Value;
            // The time zone helper is built from this node's context; insert makes it a child
            // before it is stored.
            ToTemporalTimeZoneNode toTemporalTimeZoneNodeValue_ = (ToTemporalTimeZoneNode) insert(ToTemporalTimeZoneNodeGen.create(getContext()));
            Objects.requireNonNull(toTemporalTimeZoneNodeValue_, "Specialization 'toZonedDateTime(JSTemporalPlainDateTimeObject, Object, Object, ToTemporalTimeZoneNode, EqualNode, TemporalGetOptionNode, InlinedBranchProfile, InlinedConditionProfile)' cache 'toTemporalTimeZone' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
            // Orders the helper's construction before publishing it, so a thread that reads the
            // field never sees a half-built node.
            VarHandle.storeStoreFence();
            this.toZonedDateTime_toTemporalTimeZone_ = toTemporalTimeZoneNodeValue_;
            TruffleString.EqualNode equalNodeValue_ = (TruffleString.EqualNode) insert(TruffleString.EqualNode.create());
            Objects.requireNonNull(equalNodeValue_, "Specialization 'toZonedDateTime(JSTemporalPlainDateTimeObject, Object, Object, ToTemporalTimeZoneNode, EqualNode, TemporalGetOptionNode, InlinedBranchProfile, InlinedConditionProfile)' cache 'equalNode' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
            VarHandle.storeStoreFence();
            this.toZonedDateTime_equalNode_ = equalNodeValue_;
            TemporalGetOptionNode getOptionNodeValue_ = (TemporalGetOptionNode) insert(TemporalGetOptionNodeGen.create());
            Objects.requireNonNull(getOptionNodeValue_, "Specialization 'toZonedDateTime(JSTemporalPlainDateTimeObject, Object, Object, ToTemporalTimeZoneNode, EqualNode, TemporalGetOptionNode, InlinedBranchProfile, InlinedConditionProfile)' cache 'getOptionNode' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
            VarHandle.storeStoreFence();
            this.toZonedDateTime_getOptionNode_ = getOptionNodeValue_;
            // The path bit goes on only after all three helpers are stored.
            state_0_ = state_0 = state_0 | 0b1 /* add-active toZonedDateTime(JSTemporalPlainDateTimeObject, Object, Object, ToTemporalTimeZoneNode, EqualNode, TemporalGetOptionNode, InlinedBranchProfile, InlinedConditionProfile) */;
            return toZonedDateTime(arguments0Value_, arguments1Value, arguments2Value, toTemporalTimeZoneNodeValue_, equalNodeValue_, getOptionNodeValue_, INLINED_TO_ZONED_DATE_TIME_ERROR_BRANCH_, INLINED_TO_ZONED_DATE_TIME_OPTION_UNDEFINED_);
        }
        // Only a receiver the guard rejects records bit 1 and takes the invalid-receiver path.
        if (!JSGuards.isJSTemporalPlainDateTime(arguments0Value)) {
            state_0_ = state_0 = state_0 | 0b10 /* add-active invalidReceiver(Object, Object, Object) */;
            return invalidReceiver(arguments0Value, arguments1Value, arguments2Value);
        }
        // Reached when the receiver satisfied the guard but is not a
        // JSTemporalPlainDateTimeObject, so no path accepts it.
        throw new UnsupportedSpecializationException(this, new Node[] { arguments0_, arguments1_, arguments2_ }, arguments0Value, arguments1Value, arguments2Value);
    }

    @Override
    public NodeCost getCost() {
        // Masks down to bits 0 and 1. With state 0b10, 2 & 1 = 0 gives MONOMORPHIC, and with 0b11,
        // 3 & 2 = 2 gives POLYMORPHIC.
        int state_0 = state_0_;
        if ((state_0 & 0b11) == 0) {
            return NodeCost.UNINITIALIZED;
        } else {
            if (((state_0 & 0b11) & ((state_0 & 0b11) - 1)) == 0 /* is-single-active  */) {
                return NodeCost.MONOMORPHIC;
            }
        }
        return NodeCost.POLYMORPHIC;
    }

    @Override
    public Introspection getIntrospectionData() {
        int state_0 = state_0_;
        // Reported active only when bit 0 is set and all three helpers are present.
        boolean toZonedDateTimeActive = (state_0 & 0b1) != 0 /* is-active toZonedDateTime(JSTemporalPlainDateTimeObject, Object, Object, ToTemporalTimeZoneNode, EqualNode, TemporalGetOptionNode, InlinedBranchProfile, InlinedConditionProfile) */ && toZonedDateTime_toTemporalTimeZone_ != null && toZonedDateTime_equalNode_ != null && toZonedDateTime_getOptionNode_ != null;
        ArrayList<Object> toZonedDateTimeCached = null;
        if (toZonedDateTimeActive) {
            toZonedDateTimeCached = new ArrayList<>();
            toZonedDateTimeCached.add(Arrays.asList(new Object[] {toZonedDateTime_toTemporalTimeZone_, toZonedDateTime_equalNode_, toZonedDateTime_getOptionNode_, INLINED_TO_ZONED_DATE_TIME_ERROR_BRANCH_, INLINED_TO_ZONED_DATE_TIME_OPTION_UNDEFINED_}));
        }
        // After the leading 0 there is one record per path: its name, 1 or 0 for active, and its
        // cached values, or null for invalidReceiver.
        return Introspection.Provider.create(new Object[] { 0, new Object[] {"toZonedDateTime", toZonedDateTimeActive ? (byte) 1 : (byte) 0, toZonedDateTimeCached},
                        new Object[] {"invalidReceiver", (state_0 & 0b10) != 0 /* is-active invalidReceiver(Object, Object, Object) */ ? (byte) 1 : (byte) 0, null }});
    }

    @NeverDefault
    public static TemporalPlainDateTimePrototypeBuiltins.JSTemporalPlainDateTimeToZonedDateTimeNode create(JSContext context, JSBuiltin builtin, JavaScriptNode[] arguments) {
        // Builds the node from the context, the builtin description and the argument nodes, with
        // the receiver first.
        return new TemporalPlainDateTimePrototypeBuiltinsFactory$JSTemporalPlainDateTimeToZonedDateTimeNodeGen(context, builtin, arguments);
    }

}

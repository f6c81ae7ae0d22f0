/*
 * Runs the add builtin for Temporal PlainYearMonth objects by choosing between two
 * specializations, add for a JSTemporalPlainYearMonthObject receiver and invalidReceiver for any
 * value that fails isJSTemporalYearMonth. state_0_ is shared by both paths: bit 0 marks add
 * active, bit 1 marks invalidReceiver active, bit 2 holds the error branch profile and bits 3 to 4
 * hold the option-undefined condition profile. execute evaluates the three argument children, then
 * takes a fast path when the state bits and cached helper nodes allow it. Otherwise it deoptimizes
 * and calls executeAndSpecialize, which creates the helpers, sets a state bit and runs the chosen
 * specialization. getCost and getIntrospectionData only read the state to report which
 * specializations are active.
 */
package com.oracle.truffle.js.builtins.temporal;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.InlineSupport;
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
import com.oracle.truffle.js.nodes.access.EnumerableOwnPropertyNamesNode;
import com.oracle.truffle.js.nodes.cast.JSToIntegerThrowOnInfinityNode;
import com.oracle.truffle.js.nodes.function.JSBuiltin;
import com.oracle.truffle.js.nodes.temporal.TemporalCalendarDateFromFieldsNode;
import com.oracle.truffle.js.nodes.temporal.TemporalCalendarDateFromFieldsNodeGen;
import com.oracle.truffle.js.nodes.temporal.TemporalCalendarFieldsNode;
import com.oracle.truffle.js.nodes.temporal.TemporalCalendarFieldsNodeGen;
import com.oracle.truffle.js.nodes.temporal.TemporalCalendarGetterNode;
import com.oracle.truffle.js.nodes.temporal.TemporalCalendarGetterNodeGen;
import com.oracle.truffle.js.nodes.temporal.TemporalYearMonthFromFieldsNode;
import com.oracle.truffle.js.nodes.temporal.TemporalYearMonthFromFieldsNodeGen;
import com.oracle.truffle.js.nodes.temporal.ToLimitedTemporalDurationNode;
import com.oracle.truffle.js.nodes.temporal.ToLimitedTemporalDurationNodeGen;
import com.oracle.truffle.js.runtime.JSContext;
import com.oracle.truffle.js.runtime.builtins.temporal.JSTemporalPlainYearMonthObject;

import java.lang.invoke.MethodHandles;
import java.lang.invoke.VarHandle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Objects;

/**
 * Node class for the add builtin whose execution state lives in state_0_ and its seven lazily
 * created helper children.
 */
@GeneratedBy(TemporalPlainYearMonthPrototypeBuiltins.JSTemporalPlainYearMonthAddNode.class)
public final class TemporalPlainYearMonthPrototypeBuiltinsFactory$JSTemporalPlainYearMonthAddNodeGen extends TemporalPlainYearMonthPrototypeBuiltins.JSTemporalPlainYearMonthAddNode implements Introspection.Provider {

    /**
     * Updater over the int field state_0_, so the inlined profiles below can keep their bits
     * inside that same field instead of in objects of their own.
     */
    private static final InlineSupport.StateField STATE_0_JSTemporalPlainYearMonthAddNode_UPDATER = InlineSupport.StateField.create(MethodHandles.lookup(), "state_0_");
    /**
     * Branch profile stored in one bit of state_0_, starting at bit 2, just above the two
     * specialization bits.
     */
    private static final InlinedBranchProfile INLINED_ADD_ERROR_BRANCH_ = InlinedBranchProfile.inline(InlineSupport.InlineTarget.create(InlinedBranchProfile.class, STATE_0_JSTemporalPlainYearMonthAddNode_UPDATER.subUpdater(2, 1)));
    /**
     * Condition profile stored in two bits of state_0_, bits 3 and 4, since it must record both
     * true and false outcomes.
     */
    private static final InlinedConditionProfile INLINED_ADD_OPTION_UNDEFINED_ = InlinedConditionProfile.inline(InlineSupport.InlineTarget.create(InlinedConditionProfile.class, STATE_0_JSTemporalPlainYearMonthAddNode_UPDATER.subUpdater(3, 2)));

    /**
     * Receiver expression, this value; the argument slots follow in order.
     */
    @Node.Child private JavaScriptNode arguments0_;
    @Node.Child private JavaScriptNode arguments1_;
    @Node.Child private JavaScriptNode arguments2_;

    /**
     * Specialization and profile bits; compiled code treats the value as a constant, so every
     * change must first invalidate that code.
     */
    @CompilerDirectives.CompilationFinal @InlineSupport.UnsafeAccessedField private int state_0_;
    @Node.Child private EnumerableOwnPropertyNamesNode add_namesNode_;
    @Node.Child private ToLimitedTemporalDurationNode add_toLimitedTemporalDurationNode_;
    @Node.Child private TemporalYearMonthFromFieldsNode add_yearMonthFromFieldsNode_;
    @Node.Child private TemporalCalendarFieldsNode add_calendarFieldsNode_;
    @Node.Child private TemporalCalendarGetterNode add_calendarGetterNode_;
    @Node.Child private JSToIntegerThrowOnInfinityNode add_toIntNode_;
    @Node.Child private TemporalCalendarDateFromFieldsNode add_dateFromFieldsNode_;

    private TemporalPlainYearMonthPrototypeBuiltinsFactory$JSTemporalPlainYearMonthAddNodeGen(JSContext context, JSBuiltin builtin, JavaScriptNode[] arguments) {
        super(context, builtin);
        // Array entries that are absent, or a null array, leave the matching child null.
        this.arguments0_ = (arguments != null && (arguments.length) > (0) ? (arguments[0]) : null);
        this.arguments1_ = (arguments != null && (arguments.length) > (1) ? (arguments[1]) : null);
        this.arguments2_ = (arguments != null && (arguments.length) > (2) ? (arguments[2]) : null);
    }

    @Override
    public JavaScriptNode[] getArguments() {
        // Always returns a three-element array in argument order, null entries included.
        return new JavaScriptNode[] {arguments0_, arguments1_, arguments2_};
    }

    @Override
    public Object execute(VirtualFrame frameValue) {
        // Reads the state once so every check below works from the same snapshot.
        int state_0 = state_0_;
        Object arguments0Value_ = this.arguments0_.execute(frameValue);
        Object arguments1Value_ = this.arguments1_.execute(frameValue);
        Object arguments2Value_ = this.arguments2_.execute(frameValue);
        // Fast path only when at least one specialization is active; with state 0 every call goes
        // to executeAndSpecialize.
        if ((state_0 & 0b11) != 0 /* is-active add(JSTemporalPlainYearMonthObject, Object, Object, EnumerableOwnPropertyNamesNode, ToLimitedTemporalDurationNode, TemporalYearMonthFromFieldsNode, TemporalCalendarFieldsNode, TemporalCalendarGetterNode, JSToIntegerThrowOnInfinityNode, TemporalCalendarDateFromFieldsNode, InlinedBranchProfile, InlinedConditionProfile) || invalidReceiver(Object, Object, Object) */) {
            // Bit 0 alone is not enough: the receiver must also be a
            // JSTemporalPlainYearMonthObject, or control falls through to the invalidReceiver
            // check.
            if ((state_0 & 0b1) != 0 /* is-active add(JSTemporalPlainYearMonthObject, Object, Object, EnumerableOwnPropertyNamesNode, ToLimitedTemporalDurationNode, TemporalYearMonthFromFieldsNode, TemporalCalendarFieldsNode, TemporalCalendarGetterNode, JSToIntegerThrowOnInfinityNode, TemporalCalendarDateFromFieldsNode, InlinedBranchProfile, InlinedConditionProfile) */ && arguments0Value_ instanceof JSTemporalPlainYearMonthObject) {
                JSTemporalPlainYearMonthObject arguments0Value__ = (JSTemporalPlainYearMonthObject) arguments0Value_;
                {
                    // Each cached helper is re-read and checked for null; a null one means its
                    // publication is not yet visible, and control falls through to specialization.
                    EnumerableOwnPropertyNamesNode namesNode__ = this.add_namesNode_;
                    if (namesNode__ != null) {
                        ToLimitedTemporalDurationNode toLimitedTemporalDurationNode__ = this.add_toLimitedTemporalDurationNode_;
                        if (toLimitedTemporalDurationNode__ != null) {
                            TemporalYearMonthFromFieldsNode yearMonthFromFieldsNode__ = this.add_yearMonthFromFieldsNode_;
                            if (yearMonthFromFieldsNode__ != null) {
                                TemporalCalendarFieldsNode calendarFieldsNode__ = this.add_calendarFieldsNode_;
                                if (calendarFieldsNode__ != null) {
                                    TemporalCalendarGetterNode calendarGetterNode__ = this.add_calendarGetterNode_;
                                    if (calendarGetterNode__ != null) {
                                        JSToIntegerThrowOnInfinityNode toIntNode__ = this.add_toIntNode_;
                                        if (toIntNode__ != null) {
                                            TemporalCalendarDateFromFieldsNode dateFromFieldsNode__ = this.add_dateFromFieldsNode_;
                                            if (dateFromFieldsNode__ != null) {
                                                return add(arguments0Value__, arguments1Value_, arguments2Value_, namesNode__, toLimitedTemporalDurationNode__, yearMonthFromFieldsNode__, calendarFieldsNode__, calendarGetterNode__, toIntNode__, dateFromFieldsNode__, INLINED_ADD_ERROR_BRANCH_, INLINED_ADD_OPTION_UNDEFINED_);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // The guard uses isJSTemporalYearMonth on the raw receiver, so a value that fails it
            // takes this path even if add is also active.
            if ((state_0 & 0b10) != 0 /* is-active invalidReceiver(Object, Object, Object) */) {
                if (!(JSGuards.isJSTemporalYearMonth(arguments0Value_))) {
                    return TemporalPlainYearMonthPrototypeBuiltins.JSTemporalPlainYearMonthAddNode.invalidReceiver(arguments0Value_, arguments1Value_, arguments2Value_);
                }
            }
        }
        // No active specialization matched, so compiled code is discarded before state_0_ and the
        // child fields change.
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return executeAndSpecialize(arguments0Value_, arguments1Value_, arguments2Value_);
    }

    @Override
    public void executeVoid(VirtualFrame frameValue) {
        execute(frameValue);
        return;
    }

    /**
     * Tries add first, then invalidReceiver, and throws when neither matches, activating the first
     * that fits.
     */
    private Object executeAndSpecialize(Object arguments0Value, Object arguments1Value, Object arguments2Value) {
        int state_0 = state_0_;
        if (arguments0Value instanceof JSTemporalPlainYearMonthObject) {
            JSTemporalPlainYearMonthObject arguments0Value_ = (JSTemporalPlainYearMonthObject) arguments0Value;
            // insert adopts the new node as a child of this node before it is stored.
            EnumerableOwnPropertyNamesNode namesNode__ = insert(EnumerableOwnPropertyNamesNode.createKeys(getContext()));
            Objects.requireNonNull(namesNode__, "Specialization 'add(JSTemporalPlainYearMonthObject, Object, Object, EnumerableOwnPropertyNamesNode, ToLimitedTemporalDurationNode, TemporalYearMonthFromFieldsNode, TemporalCalendarFieldsNode, TemporalCalendarGetterNode, JSToIntegerThrowOnInfinityNode, TemporalCalendarDateFromFieldsNode, InlinedBranchProfile, InlinedConditionProfile)' cache 'namesNode' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
            // Makes sure the new node's own writes become visible before the field that publishes
            // it, so a racing execute sees either null or a complete node.
            VarHandle.storeStoreFence();
            this.add_namesNode_ = namesNode__;
            ToLimitedTemporalDurationNode toLimitedTemporalDurationNode__ = insert((ToLimitedTemporalDurationNodeGen.create()));
            Objects.requireNonNull(toLimitedTemporalDurationNode__, "Specialization 'add(JSTemporalPlainYearMonthObject, Object, Object, EnumerableOwnPropertyNamesNode, ToLimitedTemporalDurationNode, TemporalYearMonthFromFieldsNode, TemporalCalendarFieldsNode, TemporalCalendarGetterNode, JSToIntegerThrowOnInfinityNode, TemporalCalendarDateFromFieldsNode, InlinedBranchProfile, InlinedConditionProfile)' cache 'toLimitedTemporalDurationNode' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
            VarHandle.storeStoreFence();
            this.add_toLimitedTemporalDurationNode_ = toLimitedTemporalDurationNode__;
            TemporalYearMonthFromFieldsNode yearMonthFromFieldsNode__ = insert((TemporalYearMonthFromFieldsNodeGen.create(getContext())));
            Objects.requireNonNull(yearMonthFromFieldsNode__, "Specialization 'add(JSTemporalPlainYearMonthObject, Object, Object, EnumerableOwnPropertyNamesNode, ToLimitedTemporalDurationNode, TemporalYearMonthFromFieldsNode, TemporalCalendarFieldsNode, TemporalCalendarGetterNode, JSToIntegerThrowOnInfinityNode, TemporalCalendarDateFromFieldsNode, InlinedBranchProfile, InlinedConditionProfile)' cache 'yearMonthFromFieldsNode' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
            VarHandle.storeStoreFence();
            this.add_yearMonthFromFieldsNode_ = yearMonthFromFieldsNode__;
            TemporalCalendarFieldsNode calendarFieldsNode__ = insert((TemporalCalendarFieldsNodeGen.create(getContext())));
            Objects.requireNonNull(calendarFieldsNode__, "Specialization 'add(JSTemporalPlainYearMonthObject, Object, Object, EnumerableOwnPropertyNamesNode, ToLimitedTemporalDurationNode, TemporalYearMonthFromFieldsNode, TemporalCalendarFieldsNode, TemporalCalendarGetterNode, JSToIntegerThrowOnInfinityNode, TemporalCalendarDateFromFieldsNode, InlinedBranchProfile, InlinedConditionProfile)' cache 'calendarFieldsNode' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
            VarHandle.storeStoreFence();
            this.add_calendarFieldsNode_ = calendarFieldsNode__;
            TemporalCalendarGetterNode calendarGetterNode__ = insert((TemporalCalendarGetterNodeGen.create(getContext())));
            Objects.requireNonNull(calendarGetterNode__, "Specialization 'add(JSTemporalPlainYearMonthObject, Object, Object, EnumerableOwnPropertyNamesNode, ToLimitedTemporalDurationNode, TemporalYearMonthFromFieldsNode, TemporalCalendarFieldsNode, TemporalCalendarGetterNode, JSToIntegerThrowOnInfinityNode, TemporalCalendarDateFromFieldsNode, InlinedBranchProfile, InlinedConditionProfile)' cache 'calendarGetterNode' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
            VarHandle.storeStoreFence();
            this.add_calendarGetterNode_ = calendarGetterNode__;
            JSToIntegerThrowOnInfinityNode toIntNode__ = insert((JSToIntegerThrowOnInfinityNode.create()));
            Objects.requireNonNull(toIntNode__, "Specialization 'add(JSTemporalPlainYearMonthObject, Object, Object, EnumerableOwnPropertyNamesNode, ToLimitedTemporalDurationNode, TemporalYearMonthFromFieldsNode, TemporalCalendarFieldsNode, TemporalCalendarGetterNode, JSToIntegerThrowOnInfinityNode, TemporalCalendarDateFromFieldsNode, InlinedBranchProfile, InlinedConditionProfile)' cache 'toIntNode' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
            VarHandle.storeStoreFence();
            this.add_toIntNode_ = toIntNode__;
            TemporalCalendarDateFromFieldsNode dateFromFieldsNode__ = insert((TemporalCalendarDateFromFieldsNodeGen.create(getContext())));
            Objects.requireNonNull(dateFromFieldsNode__, "Specialization 'add(JSTemporalPlainYearMonthObject, Object, Object, EnumerableOwnPropertyNamesNode, ToLimitedTemporalDurationNode, TemporalYearMonthFromFieldsNode, TemporalCalendarFieldsNode, TemporalCalendarGetterNode, JSToIntegerThrowOnInfinityNode, TemporalCalendarDateFromFieldsNode, InlinedBranchProfile, InlinedConditionProfile)' cache 'dateFromFieldsNode' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
            VarHandle.storeStoreFence();
            this.add_dateFromFieldsNode_ = dateFromFieldsNode__;
            // Bit 0 is set only after all seven helpers are stored; the fast path's null checks
            // still guard against reading them early.
            state_0 = state_0 | 0b1 /* add add(JSTemporalPlainYearMonthObject, Object, Object, EnumerableOwnPropertyNamesNode, ToLimitedTemporalDurationNode, TemporalYearMonthFromFieldsNode, TemporalCalendarFieldsNode, TemporalCalendarGetterNode, JSToIntegerThrowOnInfinityNode, TemporalCalendarDateFromFieldsNode, InlinedBranchProfile, InlinedConditionProfile) */;
            state_0_ = state_0;
            // Runs add with the freshly created helpers rather than re-reading the fields.
            return add(arguments0Value_, arguments1Value, arguments2Value, namesNode__, toLimitedTemporalDurationNode__, yearMonthFromFieldsNode__, calendarFieldsNode__, calendarGetterNode__, toIntNode__, dateFromFieldsNode__, INLINED_ADD_ERROR_BRANCH_, INLINED_ADD_OPTION_UNDEFINED_);
        }
        // Reached only for a receiver that is not a JSTemporalPlainYearMonthObject.
        if (!(JSGuards.isJSTemporalYearMonth(arguments0Value))) {
            // Bit 1 is added to the current bits, so add stays active if it already was.
            state_0 = state_0 | 0b10 /* add invalidReceiver(Object, Object, Object) */;
            state_0_ = state_0;
            return TemporalPlainYearMonthPrototypeBuiltins.JSTemporalPlainYearMonthAddNode.invalidReceiver(arguments0Value, arguments1Value, arguments2Value);
        }
        // Reached when the receiver is not a JSTemporalPlainYearMonthObject yet
        // isJSTemporalYearMonth accepts it; the exception carries the three children and their
        // values.
        throw new UnsupportedSpecializationException(this, new Node[] {this.arguments0_, this.arguments1_, this.arguments2_}, arguments0Value, arguments1Value, arguments2Value);
    }

    @Override
    public NodeCost getCost() {
        // Cost depends only on bits 0 and 1, never on the profile bits above them.
        int state_0 = state_0_;
        if ((state_0 & 0b11) == 0) {
            return NodeCost.UNINITIALIZED;
        } else {
            // x & (x - 1) clears the lowest set bit, so zero means exactly one specialization is
            // active: 0b10 & 0b01 = 0 gives MONOMORPHIC, while 0b11 & 0b10 = 0b10 gives
            // POLYMORPHIC.
            if ((state_0 & 0b11 & (state_0 & 0b11) - 0b1) == 0) {
                return NodeCost.MONOMORPHIC;
            }
        }
        return NodeCost.POLYMORPHIC;
    }

    @Override
    public Introspection getIntrospectionData() {
        // Layout is a leading 0, then one three-slot entry per specialization: its name, a byte
        // 0b01 for active or 0b00 for inactive, and its cached values.
        Object[] data = new Object[3];
        data[0] = 0;
        int state_0 = state_0_;
        Object[] addData = new Object[3];
        addData[0] = "add";
        // add counts as active only when bit 0 is set and every helper is already visible;
        // otherwise it is reported inactive.
        if ((state_0 & 0b1) != 0 && add_namesNode_ != null && add_toLimitedTemporalDurationNode_ != null && add_yearMonthFromFieldsNode_ != null && add_calendarFieldsNode_ != null && add_calendarGetterNode_ != null && add_toIntNode_ != null && add_dateFromFieldsNode_ != null) {
            addData[1] = (byte) 0b01;
            ArrayList<Object> cached = new ArrayList<>();
            // Cached values are listed in the same order as add's cached parameters, with the two
            // shared profiles last.
            cached.add(Arrays.asList(new Object[] {add_namesNode_, add_toLimitedTemporalDurationNode_, add_yearMonthFromFieldsNode_, add_calendarFieldsNode_, add_calendarGetterNode_, add_toIntNode_, add_dateFromFieldsNode_, INLINED_ADD_ERROR_BRANCH_, INLINED_ADD_OPTION_UNDEFINED_}));
            addData[2] = cached;
        }
        if (addData[1] == null) {
            addData[1] = (byte) 0b00;
        }
        data[1] = addData;
        Object[] invalidReceiverData = new Object[3];
        invalidReceiverData[0] = "invalidReceiver";
        // invalidReceiver has no cached values, so its third slot stays null.
        if ((state_0 & 0b10) != 0) {
            invalidReceiverData[1] = (byte) 0b01;
        }
        if (invalidReceiverData[1] == null) {
            invalidReceiverData[1] = (byte) 0b00;
        }
        data[2] = invalidReceiverData;
        return Introspection.Provider.create(data);
    }

    @NeverDefault
    public static TemporalPlainYearMonthPrototypeBuiltins.JSTemporalPlainYearMonthAddNode create(JSContext context, JSBuiltin builtin, JavaScriptNode[] arguments) {
        return new TemporalPlainYearMonthPrototypeBuiltinsFactory$JSTemporalPlainYearMonthAddNodeGen(context, builtin, arguments);
    }

}

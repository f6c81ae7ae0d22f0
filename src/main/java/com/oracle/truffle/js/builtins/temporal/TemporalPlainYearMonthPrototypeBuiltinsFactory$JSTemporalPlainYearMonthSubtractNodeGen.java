/*
 * Runs the Temporal PlainYearMonth subtract builtin as a self-specializing node. It evaluates
 * three argument nodes (receiver, second and third argument) and then dispatches on bits in
 * state_0_: bit 0 selects the subtract specialization for JSTemporalPlainYearMonthObject
 * receivers, and bit 1 selects invalidReceiver for any receiver failing
 * JSGuards.isJSTemporalYearMonth. On the first call, or when no active branch matches, execute
 * leaves compiled code and calls executeAndSpecialize. That method creates and adopts the seven
 * helper child nodes, sets the matching bit and calls the chosen path. getCost and
 * getIntrospectionData read the same state word to report how far the node has specialized.
 */
package com.oracle.truffle.js.builtins.temporal;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.CompilerDirectives.CompilationFinal;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.InlineSupport.InlineTarget;
import com.oracle.truffle.api.dsl.InlineSupport.StateField;
import com.oracle.truffle.api.dsl.InlineSupport.UnsafeAccessedField;
import com.oracle.truffle.api.dsl.Introspection;
import com.oracle.truffle.api.dsl.Introspection.Provider;
import com.oracle.truffle.api.dsl.NeverDefault;
import com.oracle.truffle.api.dsl.UnsupportedSpecializationException;
import com.oracle.truffle.api.frame.VirtualFrame;
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.api.nodes.Node.Child;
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

@GeneratedBy(TemporalPlainYearMonthPrototypeBuiltins.JSTemporalPlainYearMonthSubtractNode.class)
public final class TemporalPlainYearMonthPrototypeBuiltinsFactory$JSTemporalPlainYearMonthSubtractNodeGen extends TemporalPlainYearMonthPrototypeBuiltins.JSTemporalPlainYearMonthSubtractNode implements Provider {

    /**
     * Wraps state_0_ so the two inlined profiles can keep their state in slices of this same int
     * instead of in fields of their own.
     */
    private static final StateField STATE_0_JSTemporalPlainYearMonthSubtractNode_UPDATER = StateField.create(MethodHandles.lookup(), "state_0_");
    /**
     * Branch profile handed to subtract; it owns the single bit at offset 2, so it never overlaps
     * the specialization bits 0 and 1.
     */
    private static final InlinedBranchProfile INLINED_SUBTRACT_ERROR_BRANCH_ = InlinedBranchProfile.inline(InlineTarget.create(InlinedBranchProfile.class, STATE_0_JSTemporalPlainYearMonthSubtractNode_UPDATER.subUpdater(2, 1)));
    /**
     * Condition profile handed to subtract; it owns two bits starting at offset 3 (bits 3 and 4),
     * just above the branch profile's bit.
     */
    private static final InlinedConditionProfile INLINED_SUBTRACT_OPTION_UNDEFINED_ = InlinedConditionProfile.inline(InlineTarget.create(InlinedConditionProfile.class, STATE_0_JSTemporalPlainYearMonthSubtractNode_UPDATER.subUpdater(3, 2)));

    /**
     * Receiver node; with arguments1_ and arguments2_ it is evaluated once per call, always in
     * index order and before any dispatch.
     */
    @Child private JavaScriptNode arguments0_;
    @Child private JavaScriptNode arguments1_;
    @Child private JavaScriptNode arguments2_;

    /**
     * Bit 0 means subtract is active and bit 1 means invalidReceiver is active; bits 2 to 4 belong
     * to the inlined profiles. It is written only on the specializing path, after the compiled
     * code has been invalidated.
     */
    @CompilationFinal @UnsafeAccessedField private int state_0_;
    /**
     * This and the six fields below are the cached helpers of the subtract specialization; they
     * stay null until executeAndSpecialize first sees a PlainYearMonth receiver, and execute takes
     * the fast path only when all seven are non-null.
     */
    @Child private EnumerableOwnPropertyNamesNode subtract_namesNode_;
    @Child private ToLimitedTemporalDurationNode subtract_toLimitedTemporalDurationNode_;
    @Child private TemporalYearMonthFromFieldsNode subtract_yearMonthFromFieldsNode_;
    @Child private TemporalCalendarFieldsNode subtract_calendarFieldsNode_;
    @Child private TemporalCalendarGetterNode subtract_calendarGetterNode_;
    @Child private JSToIntegerThrowOnInfinityNode subtract_toIntNode_;
    @Child private TemporalCalendarDateFromFieldsNode subtract_dateFromFieldsNode_;

    /**
     * Takes up to three argument nodes from the array; a null array or a shorter one leaves the
     * remaining slots null.
     */
    private TemporalPlainYearMonthPrototypeBuiltinsFactory$JSTemporalPlainYearMonthSubtractNodeGen(JSContext context, JSBuiltin builtin, JavaScriptNode[] arguments) {
        super(context, builtin);
        this.arguments0_ = arguments != null && arguments.length > 0 ? arguments[0] : null;
        this.arguments1_ = arguments != null && arguments.length > 1 ? arguments[1] : null;
        this.arguments2_ = arguments != null && arguments.length > 2 ? arguments[2] : null;
    }

    @Override
    public JavaScriptNode[] getArguments() {
        // Returns a new array on each call, so callers cannot alter this node's children through
        // it.
        return new JavaScriptNode[] { arguments0_, arguments1_, arguments2_ };
    }

    @Override
    public Object execute(VirtualFrame frameValue) {
        // Reads the state once, so every check in this call works on the same snapshot even if
        // another thread specializes meanwhile.
        int state = state_0_;
        // All three arguments are evaluated before dispatch, so their side effects and exceptions
        // happen whichever path is later taken.
        Object arg0Value = arguments0_.execute(frameValue);
        Object arg1Value = arguments1_.execute(frameValue);
        Object arg2Value = arguments2_.execute(frameValue);
        // Masks only bits 0 and 1; profile bits alone do not count as an active specialization, so
        // a state of 0b100 still goes to specialization.
        if ((state & 0b11) != 0 /* is-active subtract(JSTemporalPlainYearMonthObject, Object, Object, EnumerableOwnPropertyNamesNode, ToLimitedTemporalDurationNode, TemporalYearMonthFromFieldsNode, TemporalCalendarFieldsNode, TemporalCalendarGetterNode, JSToIntegerThrowOnInfinityNode, TemporalCalendarDateFromFieldsNode, InlinedBranchProfile, InlinedConditionProfile) || invalidReceiver(Object, Object, Object) */) {
            // The instanceof test is repeated even with bit 0 set, because a node specialized for
            // one receiver kind may later see another kind.
            if ((state & 0b1) != 0 /* is-active subtract(JSTemporalPlainYearMonthObject, Object, Object, EnumerableOwnPropertyNamesNode, ToLimitedTemporalDurationNode, TemporalYearMonthFromFieldsNode, TemporalCalendarFieldsNode, TemporalCalendarGetterNode, JSToIntegerThrowOnInfinityNode, TemporalCalendarDateFromFieldsNode, InlinedBranchProfile, InlinedConditionProfile) */ && arg0Value instanceof JSTemporalPlainYearMonthObject) {
                JSTemporalPlainYearMonthObject arg0Value_ = (JSTemporalPlainYearMonthObject) arg0Value;
                EnumerableOwnPropertyNamesNode subtract_namesNode__ = this.subtract_namesNode_;
                // Each helper is re-read and null-checked; if any is still null the code falls
                // through to the invalidReceiver test and then to respecialization rather than
                // passing null into subtract.
                if (subtract_namesNode__ != null) {
                    ToLimitedTemporalDurationNode subtract_toLimitedTemporalDurationNode__ = this.subtract_toLimitedTemporalDurationNode_;
                    if (subtract_toLimitedTemporalDurationNode__ != null) {
                        TemporalYearMonthFromFieldsNode subtract_yearMonthFromFieldsNode__ = this.subtract_yearMonthFromFieldsNode_;
                        if (subtract_yearMonthFromFieldsNode__ != null) {
                            TemporalCalendarFieldsNode subtract_calendarFieldsNode__ = this.subtract_calendarFieldsNode_;
                            if (subtract_calendarFieldsNode__ != null) {
                                TemporalCalendarGetterNode subtract_calendarGetterNode__ = this.subtract_calendarGetterNode_;
                                if (subtract_calendarGetterNode__ != null) {
                                    JSToIntegerThrowOnInfinityNode subtract_toIntNode__ = this.subtract_toIntNode_;
                                    if (subtract_toIntNode__ != null) {
                                        TemporalCalendarDateFromFieldsNode subtract_dateFromFieldsNode__ = this.subtract_dateFromFieldsNode_;
                                        if (subtract_dateFromFieldsNode__ != null) {
                                            return subtract(arg0Value_, arg1Value, arg2Value, subtract_namesNode__, subtract_toLimitedTemporalDurationNode__, subtract_yearMonthFromFieldsNode__, subtract_calendarFieldsNode__, subtract_calendarGetterNode__, subtract_toIntNode__, subtract_dateFromFieldsNode__, INLINED_SUBTRACT_ERROR_BRANCH_, INLINED_SUBTRACT_OPTION_UNDEFINED_);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // Taken only for receivers that fail isJSTemporalYearMonth, e.g. a plain object or
            // undefined once bit 1 is set; a PlainYearMonth receiver with only bit 1 set skips
            // this and respecializes.
            if ((state & 0b10) != 0 /* is-active invalidReceiver(Object, Object, Object) */ && !(JSGuards.isJSTemporalYearMonth(arg0Value))) {
                return TemporalPlainYearMonthPrototypeBuiltins.JSTemporalPlainYearMonthSubtractNode.invalidReceiver(arg0Value, arg1Value, arg2Value);
            }
        }
        // Discards compiled code built on the old state before the state changes, so compiled code
        // never runs with a stale view of which branches exist.
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return executeAndSpecialize(arg0Value, arg1Value, arg2Value);
    }

    @Override
    public void executeVoid(VirtualFrame frameValue) {
        execute(frameValue);
        return;
    }

    /**
     * Tries the specializations in declaration order: the instanceof test comes first, then the
     * negated guard, and the last branch covers what neither accepts.
     */
    private Object executeAndSpecialize(Object arg0Value, Object arg1Value, Object arg2Value) {
        int state = state_0_;
        if (arg0Value instanceof JSTemporalPlainYearMonthObject) {
            JSTemporalPlainYearMonthObject arg0Value_ = (JSTemporalPlainYearMonthObject) arg0Value;
            // insert adopts the new node as a child of this one before it is published in the
            // field.
            EnumerableOwnPropertyNamesNode subtract_namesNode__ = (EnumerableOwnPropertyNamesNode) insert((EnumerableOwnPropertyNamesNode.createKeys(getContext())));
            // A null from a helper factory stops specialization here with a NullPointerException,
            // before any state bit is set.
            java.util.Objects.requireNonNull(subtract_namesNode__, "Specialization 'subtract(JSTemporalPlainYearMonthObject, Object, Object, EnumerableOwnPropertyNamesNode, ToLimitedTemporalDurationNode, TemporalYearMonthFromFieldsNode, TemporalCalendarFieldsNode, TemporalCalendarGetterNode, JSToIntegerThrowOnInfinityNode, TemporalCalendarDateFromFieldsNode, InlinedBranchProfile, InlinedConditionProfile)' cache 'namesNode' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
            // The fence orders the helper's construction before the field store, so a thread that
            // reads a non-null field also sees a fully built node; the same pattern repeats for
            // each helper below.
            VarHandle.storeStoreFence();
            this.subtract_namesNode_ = subtract_namesNode__;
            ToLimitedTemporalDurationNode subtract_toLimitedTemporalDurationNode__ = (ToLimitedTemporalDurationNode) insert((ToLimitedTemporalDurationNodeGen.create()));
            java.util.Objects.requireNonNull(subtract_toLimitedTemporalDurationNode__, "Specialization 'subtract(JSTemporalPlainYearMonthObject, Object, Object, EnumerableOwnPropertyNamesNode, ToLimitedTemporalDurationNode, TemporalYearMonthFromFieldsNode, TemporalCalendarFieldsNode, TemporalCalendarGetterNode, JSToIntegerThrowOnInfinityNode, TemporalCalendarDateFromFieldsNode, InlinedBranchProfile, InlinedConditionProfile)' cache 'toLimitedTemporalDurationNode' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
            VarHandle.storeStoreFence();
            this.subtract_toLimitedTemporalDurationNode_ = subtract_toLimitedTemporalDurationNode__;
            TemporalYearMonthFromFieldsNode subtract_yearMonthFromFieldsNode__ = (TemporalYearMonthFromFieldsNode) insert((TemporalYearMonthFromFieldsNodeGen.create(getContext())));
            java.util.Objects.requireNonNull(subtract_yearMonthFromFieldsNode__, "Specialization 'subtract(JSTemporalPlainYearMonthObject, Object, Object, EnumerableOwnPropertyNamesNode, ToLimitedTemporalDurationNode, TemporalYearMonthFromFieldsNode, TemporalCalendarFieldsNode, TemporalCalendarGetterNode, JSToIntegerThrowOnInfinityNode, TemporalCalendarDateFromFieldsNode, InlinedBranchProfile, InlinedConditionProfile)' cache 'yearMonthFromFieldsNode' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
            VarHandle.storeStoreFence();
            this.subtract_yearMonthFromFieldsNode_ = subtract_yearMonthFromFieldsNode__;
            TemporalCalendarFieldsNode subtract_calendarFieldsNode__ = (TemporalCalendarFieldsNode) insert((TemporalCalendarFieldsNodeGen.create(getContext())));
            java.util.Objects.requireNonNull(subtract_calendarFieldsNode__, "Specialization 'subtract(JSTemporalPlainYearMonthObject, Object, Object, EnumerableOwnPropertyNamesNode, ToLimitedTemporalDurationNode, TemporalYearMonthFromFieldsNode, TemporalCalendarFieldsNode, TemporalCalendarGetterNode, JSToIntegerThrowOnInfinityNode, TemporalCalendarDateFromFieldsNode, InlinedBranchProfile, InlinedConditionProfile)' cache 'calendarFieldsNode' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
            VarHandle.storeStoreFence();
            this.subtract_calendarFieldsNode_ = subtract_calendarFieldsNode__;
            TemporalCalendarGetterNode subtract_calendarGetterNode__ = (TemporalCalendarGetterNode) insert((TemporalCalendarGetterNodeGen.create(getContext())));
            java.util.Objects.requireNonNull(subtract_calendarGetterNode__, "Specialization 'subtract(JSTemporalPlainYearMonthObject, Object, Object, EnumerableOwnPropertyNamesNode, ToLimitedTemporalDurationNode, TemporalYearMonthFromFieldsNode, TemporalCalendarFieldsNode, TemporalCalendarGetterNode, JSToIntegerThrowOnInfinityNode, TemporalCalendarDateFromFieldsNode, InlinedBranchProfile, InlinedConditionProfile)' cache 'calendarGetterNode' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
            VarHandle.storeStoreFence();
            this.subtract_calendarGetterNode_ = subtract_calendarGetterNode__;
            JSToIntegerThrowOnInfinityNode subtract_toIntNode__ = (JSToIntegerThrowOnInfinityNode) insert((JSToIntegerThrowOnInfinityNode.create()));
            java.util.Objects.requireNonNull(subtract_toIntNode__, "Specialization 'subtract(JSTemporalPlainYearMonthObject, Object, Object, EnumerableOwnPropertyNamesNode, ToLimitedTemporalDurationNode, TemporalYearMonthFromFieldsNode, TemporalCalendarFieldsNode, TemporalCalendarGetterNode, JSToIntegerThrowOnInfinityNode, TemporalCalendarDateFromFieldsNode, InlinedBranchProfile, InlinedConditionProfile)' cache 'toIntNode' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
            VarHandle.storeStoreFence();
            this.subtract_toIntNode_ = subtract_toIntNode__;
            TemporalCalendarDateFromFieldsNode subtract_dateFromFieldsNode__ = (TemporalCalendarDateFromFieldsNode) insert((TemporalCalendarDateFromFieldsNodeGen.create(getContext())));
            java.util.Objects.requireNonNull(subtract_dateFromFieldsNode__, "Specialization 'subtract(JSTemporalPlainYearMonthObject, Object, Object, EnumerableOwnPropertyNamesNode, ToLimitedTemporalDurationNode, TemporalYearMonthFromFieldsNode, TemporalCalendarFieldsNode, TemporalCalendarGetterNode, JSToIntegerThrowOnInfinityNode, TemporalCalendarDateFromFieldsNode, InlinedBranchProfile, InlinedConditionProfile)' cache 'dateFromFieldsNode' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
            VarHandle.storeStoreFence();
            this.subtract_dateFromFieldsNode_ = subtract_dateFromFieldsNode__;
            // The bit is set only after all seven helpers are stored; bits already set, such as
            // bit 1, are kept, so a node that has seen both receiver kinds ends with 0b11.
            state_0_ = state = state | 0b1 /* add-active subtract(JSTemporalPlainYearMonthObject, Object, Object, EnumerableOwnPropertyNamesNode, ToLimitedTemporalDurationNode, TemporalYearMonthFromFieldsNode, TemporalCalendarFieldsNode, TemporalCalendarGetterNode, JSToIntegerThrowOnInfinityNode, TemporalCalendarDateFromFieldsNode, InlinedBranchProfile, InlinedConditionProfile) */;
            return subtract(arg0Value_, arg1Value, arg2Value, subtract_namesNode__, subtract_toLimitedTemporalDurationNode__, subtract_yearMonthFromFieldsNode__, subtract_calendarFieldsNode__, subtract_calendarGetterNode__, subtract_toIntNode__, subtract_dateFromFieldsNode__, INLINED_SUBTRACT_ERROR_BRANCH_, INLINED_SUBTRACT_OPTION_UNDEFINED_);
        } else if (!(JSGuards.isJSTemporalYearMonth(arg0Value))) {
            state_0_ = state = state | 0b10 /* add-active invalidReceiver(Object, Object, Object) */;
            return TemporalPlainYearMonthPrototypeBuiltins.JSTemporalPlainYearMonthSubtractNode.invalidReceiver(arg0Value, arg1Value, arg2Value);
        } else {
            // Reached only when the receiver fails the instanceof test yet passes
            // isJSTemporalYearMonth; the exception carries the three argument nodes and the values
            // they produced.
            throw new UnsupportedSpecializationException(this, new Node[] {this.arguments0_, this.arguments1_, this.arguments2_}, arg0Value, arg1Value, arg2Value);
        }
    }

    /**
     * Maps the two specialization bits to a cost: none set gives UNINITIALIZED, one gives
     * MONOMORPHIC, both give POLYMORPHIC.
     */
    @Override
    public NodeCost getCost() {
        int state = state_0_;
        if ((state & 0b11) == 0) {
            return NodeCost.UNINITIALIZED;
        } else {
            int s = state;
            // Masking drops the profile bits 2 to 4, so profile activity never changes the
            // reported cost.
            s = s & 0b11;
            // s & (s - 1) clears the lowest set bit, so it is zero only for one active bit: 0b10 &
            // 0b01 = 0 is monomorphic, while 0b11 & 0b10 = 0b10 falls through to polymorphic.
            if ((s & (s - 1)) == 0  /* is-single-active subtract(JSTemporalPlainYearMonthObject, Object, Object, EnumerableOwnPropertyNamesNode, ToLimitedTemporalDurationNode, TemporalYearMonthFromFieldsNode, TemporalCalendarFieldsNode, TemporalCalendarGetterNode, JSToIntegerThrowOnInfinityNode, TemporalCalendarDateFromFieldsNode, InlinedBranchProfile, InlinedConditionProfile) || invalidReceiver(Object, Object, Object) */) {
                return NodeCost.MONOMORPHIC;
            }
        }
        return NodeCost.POLYMORPHIC;
    }

    @Override
    public Introspection getIntrospectionData() {
        // Slot 0 holds 0 and slots 1 and 2 hold one entry per specialization, each laid out as
        // name, active flag byte and list of cached values.
        Object[] values = new Object[3];
        values[0] = 0;
        int state = state_0_;
        Object[] values__ = new Object[3];
        values__[0] = "subtract";
        if ((state & 0b1) != 0 /* is-active subtract(JSTemporalPlainYearMonthObject, Object, Object, EnumerableOwnPropertyNamesNode, ToLimitedTemporalDurationNode, TemporalYearMonthFromFieldsNode, TemporalCalendarFieldsNode, TemporalCalendarGetterNode, JSToIntegerThrowOnInfinityNode, TemporalCalendarDateFromFieldsNode, InlinedBranchProfile, InlinedConditionProfile) */) {
            EnumerableOwnPropertyNamesNode subtract_namesNode__ = this.subtract_namesNode_;
            if (subtract_namesNode__ != null) {
                ToLimitedTemporalDurationNode subtract_toLimitedTemporalDurationNode__ = this.subtract_toLimitedTemporalDurationNode_;
                if (subtract_toLimitedTemporalDurationNode__ != null) {
                    TemporalYearMonthFromFieldsNode subtract_yearMonthFromFieldsNode__ = this.subtract_yearMonthFromFieldsNode_;
                    if (subtract_yearMonthFromFieldsNode__ != null) {
                        TemporalCalendarFieldsNode subtract_calendarFieldsNode__ = this.subtract_calendarFieldsNode_;
                        if (subtract_calendarFieldsNode__ != null) {
                            TemporalCalendarGetterNode subtract_calendarGetterNode__ = this.subtract_calendarGetterNode_;
                            if (subtract_calendarGetterNode__ != null) {
                                JSToIntegerThrowOnInfinityNode subtract_toIntNode__ = this.subtract_toIntNode_;
                                if (subtract_toIntNode__ != null) {
                                    TemporalCalendarDateFromFieldsNode subtract_dateFromFieldsNode__ = this.subtract_dateFromFieldsNode_;
                                    if (subtract_dateFromFieldsNode__ != null) {
                                        // Reported as active only when bit 0 is set and all seven
                                        // helpers exist; the cached list then holds one row of
                                        // nine values, the seven helpers followed by the two
                                        // shared profiles.
                                        values__[1] = (byte)0b1;
                                        ArrayList<Object> cached__ = new ArrayList<>();
                                        Object[] c__ = new Object[9];
                                        c__[0] = subtract_namesNode__;
                                        c__[1] = subtract_toLimitedTemporalDurationNode__;
                                        c__[2] = subtract_yearMonthFromFieldsNode__;
                                        c__[3] = subtract_calendarFieldsNode__;
                                        c__[4] = subtract_calendarGetterNode__;
                                        c__[5] = subtract_toIntNode__;
                                        c__[6] = subtract_dateFromFieldsNode__;
                                        c__[7] = INLINED_SUBTRACT_ERROR_BRANCH_;
                                        c__[8] = INLINED_SUBTRACT_OPTION_UNDEFINED_;
                                        cached__.add(Arrays.asList(c__));
                                        values__[2] = cached__;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // A specialization whose checks did not pass is reported with flag 0 and no cached list.
        if (values__[1] == null) {
            values__[1] = (byte)0b0;
        }
        values[1] = values__;
        Object[] values___ = new Object[3];
        values___[0] = "invalidReceiver";
        // invalidReceiver caches nothing, so its entry holds only the name and the flag taken from
        // bit 1.
        if ((state & 0b10) != 0 /* is-active invalidReceiver(Object, Object, Object) */) {
            values___[1] = (byte)0b1;
        }
        if (values___[1] == null) {
            values___[1] = (byte)0b0;
        }
        values[2] = values___;
        return Provider.create(values);
    }

    /**
     * Entry point for building the node; the returned value is never null.
     */
    @NeverDefault
    public static TemporalPlainYearMonthPrototypeBuiltins.JSTemporalPlainYearMonthSubtractNode create(JSContext context, JSBuiltin builtin, JavaScriptNode[] arguments) {
        return new TemporalPlainYearMonthPrototypeBuiltinsFactory$JSTemporalPlainYearMonthSubtractNodeGen(context, builtin, arguments);
    }

}

/*
 * Implements a JavaScript builtin node for the plain date-time with operation. It takes a
 * receiver, a fields value and an options value, and specializes on the receiver alone. A
 * JSTemporalPlainDateTimeObject receiver runs with, which uses four cached helper nodes for
 * property names, option reading, calendar fields and date-from-fields, plus two profiles packed
 * into state_0_. Any receiver rejected by JSGuards.isJSTemporalPlainDateTime runs invalidReceiver.
 * execute evaluates all three children and tries the cases whose state bits are set. Otherwise it
 * invalidates compiled code, and executeAndSpecialize creates the helpers, sets the bit and runs
 * the case.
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
import com.oracle.truffle.js.nodes.JSGuards;
import com.oracle.truffle.js.nodes.JavaScriptNode;
import com.oracle.truffle.js.nodes.access.EnumerableOwnPropertyNamesNode;
import com.oracle.truffle.js.nodes.function.JSBuiltin;
import com.oracle.truffle.js.nodes.temporal.TemporalCalendarDateFromFieldsNode;
import com.oracle.truffle.js.nodes.temporal.TemporalCalendarDateFromFieldsNodeGen;
import com.oracle.truffle.js.nodes.temporal.TemporalCalendarFieldsNode;
import com.oracle.truffle.js.nodes.temporal.TemporalCalendarFieldsNodeGen;
import com.oracle.truffle.js.nodes.temporal.TemporalGetOptionNode;
import com.oracle.truffle.js.nodes.temporal.TemporalGetOptionNodeGen;
import com.oracle.truffle.js.runtime.JSContext;
import com.oracle.truffle.js.runtime.builtins.temporal.JSTemporalPlainDateTimeObject;

import java.lang.invoke.MethodHandles;
import java.lang.invoke.VarHandle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Objects;

@GeneratedBy(TemporalPlainDateTimePrototypeBuiltins.JSTemporalPlainDateTimeWith.class)
public final class TemporalPlainDateTimePrototypeBuiltinsFactory$JSTemporalPlainDateTimeWithNodeGen extends TemporalPlainDateTimePrototypeBuiltins.JSTemporalPlainDateTimeWith implements Introspection.Provider {

    /**
     * Bit layout of state_0_: bit 0 is the with case, bit 1 is invalidReceiver, bit 2 belongs to
     * the branch profile and bits 3 and 4 to the condition profile; specialization writes OR their
     * bit into the value read, leaving the profile bits in place.
     */
    private static final InlineSupport.StateField STATE_0_JSTemporalPlainDateTimeWith_UPDATER = InlineSupport.StateField.create(MethodHandles.lookup(), "state_0_");
    /**
     * Branch profile handed to with, stored in one bit at offset 2 of state_0_.
     */
    private static final InlinedBranchProfile INLINED_WITH_ERROR_BRANCH_ = InlinedBranchProfile.inline(InlineSupport.InlineTarget.create(InlinedBranchProfile.class, STATE_0_JSTemporalPlainDateTimeWith_UPDATER.subUpdater(2, 1)));
    /**
     * Condition profile handed to with, stored in two bits starting at offset 3 of state_0_; with
     * both profiles inlined the node needs no extra fields for them.
     */
    private static final InlinedConditionProfile INLINED_WITH_OPTION_UNDEFINED_ = InlinedConditionProfile.inline(InlineSupport.InlineTarget.create(InlinedConditionProfile.class, STATE_0_JSTemporalPlainDateTimeWith_UPDATER.subUpdater(3, 2)));

    @Child private JavaScriptNode receiverNode_;
    @Child private JavaScriptNode fieldsNode_;
    @Child private JavaScriptNode optionsNode_;

    /**
     * Specialization and profile bits together; zero low bits mean the node is still
     * uninitialized. CompilationFinal lets compiled code fold it, so it changes only after
     * invalidation.
     */
    @CompilationFinal @UnsafeAccessedField private int state_0_;

    /**
     * The four helpers here serve only the with case; each is null until the first plain date-time
     * receiver arrives and is then reused for every later call.
     */
    @Child private EnumerableOwnPropertyNamesNode with_namesNode_;
    @Child private TemporalGetOptionNode with_getOptionNode_;
    @Child private TemporalCalendarFieldsNode with_calendarFieldsNode_;
    @Child private TemporalCalendarDateFromFieldsNode with_dateFromFieldsNode_;

    private TemporalPlainDateTimePrototypeBuiltinsFactory$JSTemporalPlainDateTimeWithNodeGen(JSContext context, JSBuiltin builtin, JavaScriptNode[] arguments) {
        super(context, builtin);
        // Argument slots 0, 1 and 2 map to receiver, fields and options; a null or shorter array
        // leaves the missing children null.
        this.receiverNode_ = arguments != null && 0 < arguments.length ? arguments[0] : null;
        this.fieldsNode_ = arguments != null && 1 < arguments.length ? arguments[1] : null;
        this.optionsNode_ = arguments != null && 2 < arguments.length ? arguments[2] : null;
    }

    @Override
    public JavaScriptNode[] getArguments() {
        return new JavaScriptNode[] { receiverNode_, fieldsNode_, optionsNode_ };
    }

    @Override
    public Object execute(VirtualFrame frameValue) {
        int state_0 = state_0_;
        // All three children run in order before any guard, so each argument is evaluated once per
        // call whichever case runs.
        Object receiverNodeValue = this.receiverNode_.execute(frameValue);
        Object fieldsNodeValue = this.fieldsNode_.execute(frameValue);
        Object optionsNodeValue = this.optionsNode_.execute(frameValue);
        if ((state_0 & 0b11) != 0 /* is-active with(JSTemporalPlainDateTimeObject, Object, Object, EnumerableOwnPropertyNamesNode, TemporalGetOptionNode, TemporalCalendarFieldsNode, TemporalCalendarDateFromFieldsNode, InlinedBranchProfile, InlinedConditionProfile) || invalidReceiver(Object, Object, Object) */) {
            // Guarded by the receiver type only; fields and options pass through unchecked. Each
            // helper is reread and null-checked because the four fields are published one by one,
            // separately from bit 0.
            if (((state_0 & 0b1)) != 0 /* is-active with(JSTemporalPlainDateTimeObject, Object, Object, EnumerableOwnPropertyNamesNode, TemporalGetOptionNode, TemporalCalendarFieldsNode, TemporalCalendarDateFromFieldsNode, InlinedBranchProfile, InlinedConditionProfile) */ && receiverNodeValue instanceof JSTemporalPlainDateTimeObject) {
                JSTemporalPlainDateTimeObject receiverNodeValue_ = (JSTemporalPlainDateTimeObject) receiverNodeValue;
                EnumerableOwnPropertyNamesNode with_namesNode__ = this.with_namesNode_;
                if (with_namesNode__ != null) {
                    TemporalGetOptionNode with_getOptionNode__ = this.with_getOptionNode_;
                    if (with_getOptionNode__ != null) {
                        TemporalCalendarFieldsNode with_calendarFieldsNode__ = this.with_calendarFieldsNode_;
                        if (with_calendarFieldsNode__ != null) {
                            TemporalCalendarDateFromFieldsNode with_dateFromFieldsNode__ = this.with_dateFromFieldsNode_;
                            if (with_dateFromFieldsNode__ != null) {
                                return with(receiverNodeValue_, fieldsNodeValue, optionsNodeValue, with_namesNode__, with_getOptionNode__, with_calendarFieldsNode__, with_dateFromFieldsNode__, INLINED_WITH_ERROR_BRANCH_, INLINED_WITH_OPTION_UNDEFINED_);
                            }
                        }
                    }
                }
            }
            // Runs only for receivers the guard rejects, so a plain date-time value never reaches
            // invalidReceiver even when bit 1 is set.
            if (((state_0 & 0b10)) != 0 /* is-active invalidReceiver(Object, Object, Object) */ && !(JSGuards.isJSTemporalPlainDateTime(receiverNodeValue))) {
                return invalidReceiver(receiverNodeValue, fieldsNodeValue, optionsNodeValue);
            }
        }
        // No active case matched the values: compiled code is dropped and the interpreter
        // specializes, after which the node can recompile with the wider state.
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return executeAndSpecialize(receiverNodeValue, fieldsNodeValue, optionsNodeValue);
    }

    @Override
    public void executeVoid(VirtualFrame frameValue) {
        execute(frameValue);
    }

    /**
     * Runs in the interpreter: picks the first case whose guard accepts the receiver, adds its bit
     * and executes it. A plain date-time receiver on a fresh node moves the low bits from 0b00 to
     * 0b01; a later number receiver adds bit 1, giving 0b11.
     */
    private JSTemporalPlainDateTimeObject executeAndSpecialize(Object receiverNodeValue, Object fieldsNodeValue, Object optionsNodeValue) {
        int state_0 = state_0_;
        if (receiverNodeValue instanceof JSTemporalPlainDateTimeObject) {
            JSTemporalPlainDateTimeObject receiverNodeValue_ = (JSTemporalPlainDateTimeObject) receiverNodeValue;
            {
                // Helpers are created in a fixed order; each is adopted with insert, null-checked
                // and fenced before its field is written, so a thread reading any of the fields
                // sees a finished node.
                EnumerableOwnPropertyNamesNode namesNode__ = (EnumerableOwnPropertyNamesNode) this.insert(EnumerableOwnPropertyNamesNode.createKeys(getContext()));
                namesNode__ = Objects.requireNonNull(namesNode__, "Specialization 'with(JSTemporalPlainDateTimeObject, Object, Object, EnumerableOwnPropertyNamesNode, TemporalGetOptionNode, TemporalCalendarFieldsNode, TemporalCalendarDateFromFieldsNode, InlinedBranchProfile, InlinedConditionProfile)' cache 'namesNode' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                VarHandle.storeStoreFence();
                with_namesNode_ = namesNode__;
                // Unlike the other three helpers, this one is created without the context.
                TemporalGetOptionNode getOptionNode__ = (TemporalGetOptionNode) super.insert(TemporalGetOptionNodeGen.create());
                getOptionNode__ = Objects.requireNonNull(getOptionNode__, "Specialization 'with(JSTemporalPlainDateTimeObject, Object, Object, EnumerableOwnPropertyNamesNode, TemporalGetOptionNode, TemporalCalendarFieldsNode, TemporalCalendarDateFromFieldsNode, InlinedBranchProfile, InlinedConditionProfile)' cache 'getOptionNode' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                VarHandle.storeStoreFence();
                with_getOptionNode_ = getOptionNode__;
                TemporalCalendarFieldsNode calendarFieldsNode__ = (TemporalCalendarFieldsNode) this.insert(TemporalCalendarFieldsNodeGen.create(getContext()));
                calendarFieldsNode__ = Objects.requireNonNull(calendarFieldsNode__, "Specialization 'with(JSTemporalPlainDateTimeObject, Object, Object, EnumerableOwnPropertyNamesNode, TemporalGetOptionNode, TemporalCalendarFieldsNode, TemporalCalendarDateFromFieldsNode, InlinedBranchProfile, InlinedConditionProfile)' cache 'calendarFieldsNode' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                VarHandle.storeStoreFence();
                with_calendarFieldsNode_ = calendarFieldsNode__;
                TemporalCalendarDateFromFieldsNode dateFromFieldsNode__ = (TemporalCalendarDateFromFieldsNode) this.insert(TemporalCalendarDateFromFieldsNodeGen.create(getContext()));
                dateFromFieldsNode__ = Objects.requireNonNull(dateFromFieldsNode__, "Specialization 'with(JSTemporalPlainDateTimeObject, Object, Object, EnumerableOwnPropertyNamesNode, TemporalGetOptionNode, TemporalCalendarFieldsNode, TemporalCalendarDateFromFieldsNode, InlinedBranchProfile, InlinedConditionProfile)' cache 'dateFromFieldsNode' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                VarHandle.storeStoreFence();
                with_dateFromFieldsNode_ = dateFromFieldsNode__;
                // Bit 0 is set only after all four helpers are stored, so later calls with a plain
                // date-time receiver take the fast path using these same nodes.
                state_0_ = state_0 = state_0 | 0b1 /* add-active with(JSTemporalPlainDateTimeObject, Object, Object, EnumerableOwnPropertyNamesNode, TemporalGetOptionNode, TemporalCalendarFieldsNode, TemporalCalendarDateFromFieldsNode, InlinedBranchProfile, InlinedConditionProfile) */;
                return with(receiverNodeValue_, fieldsNodeValue, optionsNodeValue, namesNode__, getOptionNode__, calendarFieldsNode__, dateFromFieldsNode__, INLINED_WITH_ERROR_BRANCH_, INLINED_WITH_OPTION_UNDEFINED_);
            }
        }
        // Receiver is not a plain date-time under JSGuards: invalidReceiver is recorded and
        // receives all three values unchanged.
        if (!(JSGuards.isJSTemporalPlainDateTime(receiverNodeValue))) {
            state_0_ = state_0 = state_0 | 0b10 /* add-active invalidReceiver(Object, Object, Object) */;
            return invalidReceiver(receiverNodeValue, fieldsNodeValue, optionsNodeValue);
        }
        // Reached only if the receiver is not a JSTemporalPlainDateTimeObject yet
        // JSGuards.isJSTemporalPlainDateTime accepts it, leaving no case to run.
        throw new UnsupportedSpecializationException(this, new Node[] { this.receiverNode_, this.fieldsNode_, this.optionsNode_}, receiverNodeValue, fieldsNodeValue, optionsNodeValue);
    }

    @Override
    public NodeCost getCost() {
        // Counts active cases in bits 0 and 1: none is uninitialized, one is monomorphic since x &
        // (x - 1) is then zero, and both (0b11 & 0b10 = 0b10) is polymorphic.
        int state_0 = state_0_;
        if ((state_0 & 0b11) == 0 /* only-inactive(s) with(JSTemporalPlainDateTimeObject, Object, Object, EnumerableOwnPropertyNamesNode, TemporalGetOptionNode, TemporalCalendarFieldsNode, TemporalCalendarDateFromFieldsNode, InlinedBranchProfile, InlinedConditionProfile) || invalidReceiver(Object, Object, Object) */) {
            return NodeCost.UNINITIALIZED;
        } else if (((state_0 & 0b11) & ((state_0 & 0b11) - 1)) == 0 /* is-single-active with(JSTemporalPlainDateTimeObject, Object, Object, EnumerableOwnPropertyNamesNode, TemporalGetOptionNode, TemporalCalendarFieldsNode, TemporalCalendarDateFromFieldsNode, InlinedBranchProfile, InlinedConditionProfile) || invalidReceiver(Object, Object, Object) */) {
            return NodeCost.MONOMORPHIC;
        }
        return NodeCost.POLYMORPHIC;
    }

    @Override
    public Introspection getIntrospectionData() {
        // Introspection record: element 0 is the fixed 0, then one three-slot array per case with
        // its name, 1 or 0 for active, and cached values when present.
        Object[] msgData0 = new Object[3];
        msgData0[0] = 0;
        int state_0 = this.state_0_;
        Object[] msgData1 = new Object[3];
        msgData1[0] = "with";
        // with counts as active only if bit 0 is set and all four helpers are present; its list
        // then holds the helpers in parameter order followed by both profiles.
        if ((state_0 & 0b1) != 0 /* is-active with(JSTemporalPlainDateTimeObject, Object, Object, EnumerableOwnPropertyNamesNode, TemporalGetOptionNode, TemporalCalendarFieldsNode, TemporalCalendarDateFromFieldsNode, InlinedBranchProfile, InlinedConditionProfile) */ && with_namesNode_ != null && with_getOptionNode_ != null && with_calendarFieldsNode_ != null && with_dateFromFieldsNode_ != null) {
            msgData1[1] = (byte) 1;
            ArrayList<Object> cachedList = new ArrayList<>();
            cachedList.add(Arrays.asList(with_namesNode_, with_getOptionNode_, with_calendarFieldsNode_, with_dateFromFieldsNode_, INLINED_WITH_ERROR_BRANCH_, INLINED_WITH_OPTION_UNDEFINED_));
            msgData1[2] = cachedList;
        }
        if (msgData1[1] == null) {
            msgData1[1] = (byte) 0 /* is-not-active with(JSTemporalPlainDateTimeObject, Object, Object, EnumerableOwnPropertyNamesNode, TemporalGetOptionNode, TemporalCalendarFieldsNode, TemporalCalendarDateFromFieldsNode, InlinedBranchProfile, InlinedConditionProfile) */;
        }
        msgData0[1] = msgData1;
        Object[] msgData2 = new Object[3];
        msgData2[0] = "invalidReceiver";
        if ((state_0 & 0b10) != 0 /* is-active invalidReceiver(Object, Object, Object) */) {
            msgData2[1] = (byte) 1;
        }
        if (msgData2[1] == null) {
            msgData2[1] = (byte) 0 /* is-not-active invalidReceiver(Object, Object, Object) */;
        }
        msgData0[2] = msgData2;
        return Introspection.Provider.create(msgData0);
    }

    /**
     * Only way to build the node, since the constructor is private; the result is never null.
     */
    @NeverDefault
    public static TemporalPlainDateTimePrototypeBuiltins.JSTemporalPlainDateTimeWith create(JSContext context, JSBuiltin builtin, JavaScriptNode[] arguments) {
        return new TemporalPlainDateTimePrototypeBuiltinsFactory$JSTemporalPlainDateTimeWithNodeGen(context, builtin, arguments);
    }

}

/*
 * Runs the Temporal ZonedDateTime "until" builtin as a tree node: it evaluates three argument
 * children (receiver first), then picks a path from the low two bits of state_0_. Bit 0x1 marks
 * the until path, which needs a JSTemporalZonedDateTimeObject receiver and eight helper child
 * nodes. Bit 0x2 marks the invalid-receiver path. When no active path matches, execute drops to
 * the interpreter and calls executeAndSpecialize, which creates the helpers, sets a bit and runs
 * the chosen path. Bits 2 to 4 of the same int hold the data of two shared profiles that are
 * passed to until, and getCost and getIntrospectionData report from the same bits.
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
import com.oracle.truffle.api.strings.TruffleString;
import com.oracle.truffle.js.nodes.JSGuards;
import com.oracle.truffle.js.nodes.JavaScriptNode;
import com.oracle.truffle.js.nodes.access.EnumerableOwnPropertyNamesNode;
import com.oracle.truffle.js.nodes.cast.JSToNumberNode;
import com.oracle.truffle.js.nodes.cast.JSToStringNode;
import com.oracle.truffle.js.nodes.function.JSBuiltin;
import com.oracle.truffle.js.nodes.temporal.TemporalDurationAddNode;
import com.oracle.truffle.js.nodes.temporal.TemporalDurationAddNodeGen;
import com.oracle.truffle.js.nodes.temporal.TemporalGetOptionNode;
import com.oracle.truffle.js.nodes.temporal.TemporalGetOptionNodeGen;
import com.oracle.truffle.js.nodes.temporal.TemporalRoundDurationNode;
import com.oracle.truffle.js.nodes.temporal.TemporalRoundDurationNodeGen;
import com.oracle.truffle.js.nodes.temporal.ToTemporalZonedDateTimeNode;
import com.oracle.truffle.js.nodes.temporal.ToTemporalZonedDateTimeNodeGen;
import com.oracle.truffle.js.runtime.JSContext;
import com.oracle.truffle.js.runtime.builtins.temporal.JSTemporalZonedDateTimeObject;

import java.lang.invoke.MethodHandles;
import java.lang.invoke.VarHandle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Objects;

@GeneratedBy(TemporalZonedDateTimePrototypeBuiltins.JSTemporalZonedDateTimeUntil.class)
public final class TemporalZonedDateTimePrototypeBuiltinsFactory$JSTemporalZonedDateTimeUntilNodeGen extends TemporalZonedDateTimePrototypeBuiltins.JSTemporalZonedDateTimeUntil implements Introspection.Provider {

    /**
     * Bits 0 and 1 of state_0_ record the active paths. The updater lets the inlined profiles
     * below read and write their own slices of that same int, so no separate profile fields are
     * needed.
     */
    private static final InlineSupport.StateField STATE_UPDATER = InlineSupport.StateField.create(MethodHandles.lookup(), "state_0_");
    /**
     * subUpdater(2, 1) gives the branch profile one bit, bit 2, just above the two path bits, so
     * updating it never changes 0x1 or 0x2.
     */
    private static final InlinedBranchProfile INLINED_UNTIL_ERROR_BRANCH = InlinedBranchProfile.inline(InlineSupport.InlineTarget.create(InlinedBranchProfile.class, STATE_UPDATER.subUpdater(2, 1)));
    /**
     * subUpdater(3, 2) gives the condition profile two bits, bits 3 and 4, directly after the
     * branch profile's bit, so the three slices of state_0_ never overlap.
     */
    private static final InlinedConditionProfile INLINED_UNTIL_OPTION_UNDEFINED = InlinedConditionProfile.inline(InlineSupport.InlineTarget.create(InlinedConditionProfile.class, STATE_UPDATER.subUpdater(3, 2)));

    /**
     * argument0 is the receiver whose type selects the path, and argument1 and argument2 are
     * passed through to whichever path runs. All three are evaluated on every execute.
     */
    @Node.Child private JavaScriptNode argument0;
    @Node.Child private JavaScriptNode argument1;
    @Node.Child private JavaScriptNode argument2;

    // Looked up by name through STATE_UPDATER.
    @CompilerDirectives.CompilationFinal @InlineSupport.UnsafeAccessedField private int state_0_;

    /**
     * Each helper stays null until executeAndSpecialize first takes the until path. The fast path
     * treats any null helper as "not ready" and falls back to specialization.
     */
    @Node.Child private JSToNumberNode toNumberNode;
    @Node.Child private EnumerableOwnPropertyNamesNode namesNode;
    @Node.Child private ToTemporalZonedDateTimeNode toTemporalZonedDateTimeNode;
    @Node.Child private JSToStringNode toStringNode;
    @Node.Child private TruffleString.EqualNode equalNode;
    @Node.Child private TemporalDurationAddNode durationAddNode;
    @Node.Child private TemporalRoundDurationNode roundDurationNode;
    @Node.Child private TemporalGetOptionNode getOptionNode;

    /**
     * A slot is filled only when the array is non-null and long enough, and otherwise the child
     * stays null. For example, an array of length 2 sets argument0 and argument1 and leaves
     * argument2 null.
     */
    private TemporalZonedDateTimePrototypeBuiltinsFactory$JSTemporalZonedDateTimeUntilNodeGen(JSContext context, JSBuiltin builtin, JavaScriptNode[] arguments) {
        super(context, builtin);
        this.argument0 = arguments != null && arguments.length > 0 ? arguments[0] : null;
        this.argument1 = arguments != null && arguments.length > 1 ? arguments[1] : null;
        this.argument2 = arguments != null && arguments.length > 2 ? arguments[2] : null;
    }

    @Override
    public JavaScriptNode[] getArguments() {
        // Returns a new array on each call, in the same order 0, 1, 2 that the constructor used.
        return new JavaScriptNode[] { argument0, argument1, argument2 };
    }

    @Override
    public Object execute(VirtualFrame frameValue) {
        // The state is read once on entry, so all path checks in this call test the same snapshot.
        int stateValue = this.state_0_;
        // All three arguments are evaluated before any dispatch, so their side effects happen even
        // when the receiver turns out to be invalid.
        Object argument0Value = argument0.execute(frameValue);
        Object argument1Value = argument1.execute(frameValue);
        Object argument2Value = argument2.execute(frameValue);
        // Masking with 0x3 ignores the profile bits 2 to 4. A state with neither path bit set
        // means the node has never run, and control goes straight to specialization.
        if ((stateValue & 0x3) != 0 /* is-active until(JSTemporalZonedDateTimeObject, Object, Object, JSToNumberNode, EnumerableOwnPropertyNamesNode, ToTemporalZonedDateTimeNode, JSToStringNode, EqualNode, TemporalDurationAddNode, TemporalRoundDurationNode, TemporalGetOptionNode, InlinedBranchProfile, InlinedConditionProfile) || invalidReceiver(Object, Object, Object) */) {
            if ((stateValue & 0x1) != 0 /* is-active until(JSTemporalZonedDateTimeObject, Object, Object, JSToNumberNode, EnumerableOwnPropertyNamesNode, ToTemporalZonedDateTimeNode, JSToStringNode, EqualNode, TemporalDurationAddNode, TemporalRoundDurationNode, TemporalGetOptionNode, InlinedBranchProfile, InlinedConditionProfile) */) {
                // The until path needs both an instanceof match on the receiver and all eight
                // helpers present. The nested null checks stop a helper from being used before
                // executeAndSpecialize has stored it.
                if (argument0Value instanceof JSTemporalZonedDateTimeObject) {
                    JSTemporalZonedDateTimeObject argument0Value_ = (JSTemporalZonedDateTimeObject) argument0Value;
                    JSToNumberNode toNumberNodeValue = this.toNumberNode;
                    if (toNumberNodeValue != null) {
                        EnumerableOwnPropertyNamesNode namesNodeValue = this.namesNode;
                        if (namesNodeValue != null) {
                            ToTemporalZonedDateTimeNode toTemporalZonedDateTimeNodeValue = this.toTemporalZonedDateTimeNode;
                            if (toTemporalZonedDateTimeNodeValue != null) {
                                JSToStringNode toStringNodeValue = this.toStringNode;
                                if (toStringNodeValue != null) {
                                    TruffleString.EqualNode equalNodeValue = this.equalNode;
                                    if (equalNodeValue != null) {
                                        TemporalDurationAddNode durationAddNodeValue = this.durationAddNode;
                                        if (durationAddNodeValue != null) {
                                            TemporalRoundDurationNode roundDurationNodeValue = this.roundDurationNode;
                                            if (roundDurationNodeValue != null) {
                                                TemporalGetOptionNode getOptionNodeValue = this.getOptionNode;
                                                if (getOptionNodeValue != null) {
                                                    // The profile constants are static and shared. Their
                                                    // per-node data is the slice of this node's state_0_
                                                    // chosen by STATE_UPDATER.
                                                    return until(argument0Value_, argument1Value, argument2Value, toNumberNodeValue, namesNodeValue, toTemporalZonedDateTimeNodeValue, toStringNodeValue, equalNodeValue, durationAddNodeValue, roundDurationNodeValue, getOptionNodeValue, INLINED_UNTIL_ERROR_BRANCH, INLINED_UNTIL_OPTION_UNDEFINED);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // This path runs only when its bit is already set and JSGuards rejects the receiver.
            // For example, once a plain object has been seen as receiver, later plain-object calls
            // come here without respecializing.
            if ((stateValue & 0x2) != 0 /* is-active invalidReceiver(Object, Object, Object) */ && !(JSGuards.isJSTemporalZonedDateTime(argument0Value))) {
                return TemporalZonedDateTimePrototypeBuiltins.JSTemporalZonedDateTimeUntil.invalidReceiver(argument0Value, argument1Value, argument2Value);
            }
        }
        // Reaching this line means no active path matched, for example on the first call or with a
        // new receiver kind. Compiled code is invalidated before the state changes.
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return executeAndSpecialize(argument0Value, argument1Value, argument2Value);
    }

    @Override
    public void executeVoid(VirtualFrame frameValue) {
        // The result is dropped, but evaluation and side effects are the same as in execute.
        execute(frameValue);
    }

    /**
     * Runs in the interpreter after execute has invalidated compiled code. On the until path it
     * creates and stores each of the eight helpers in turn and sets bit 0x1 only after the last
     * one is stored, which is the order the fast path's null checks depend on.
     */
    private Object executeAndSpecialize(Object argument0Value, Object argument1Value, Object argument2Value) {
        int stateValue = this.state_0_;
        if (argument0Value instanceof JSTemporalZonedDateTimeObject) {
            JSTemporalZonedDateTimeObject argument0Value_ = (JSTemporalZonedDateTimeObject) argument0Value;
            // insert adopts the new node as a child of this node before it is stored in the field.
            JSToNumberNode toNumberNodeValue = insert((JSToNumberNode.create()));
            // A null helper is rejected here, before the field is written or the state bit is set.
            Objects.requireNonNull(toNumberNodeValue, "Specialization 'until(JSTemporalZonedDateTimeObject, Object, Object, JSToNumberNode, EnumerableOwnPropertyNamesNode, ToTemporalZonedDateTimeNode, JSToStringNode, EqualNode, TemporalDurationAddNode, TemporalRoundDurationNode, TemporalGetOptionNode, InlinedBranchProfile, InlinedConditionProfile)' cache 'toNumber' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
            // The fence orders the stores that build the helper before the store that publishes it
            // in the field, so a thread that reads a non-null field sees a fully built node.
            VarHandle.storeStoreFence();
            this.toNumberNode = toNumberNodeValue;
            EnumerableOwnPropertyNamesNode namesNodeValue = insert((EnumerableOwnPropertyNamesNode.createKeys(getContext())));
            Objects.requireNonNull(namesNodeValue, "Specialization 'until(JSTemporalZonedDateTimeObject, Object, Object, JSToNumberNode, EnumerableOwnPropertyNamesNode, ToTemporalZonedDateTimeNode, JSToStringNode, EqualNode, TemporalDurationAddNode, TemporalRoundDurationNode, TemporalGetOptionNode, InlinedBranchProfile, InlinedConditionProfile)' cache 'namesNode' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
            VarHandle.storeStoreFence();
            this.namesNode = namesNodeValue;
            ToTemporalZonedDateTimeNode toTemporalZonedDateTimeNodeValue = insert((ToTemporalZonedDateTimeNodeGen.create(getContext())));
            Objects.requireNonNull(toTemporalZonedDateTimeNodeValue, "Specialization 'until(JSTemporalZonedDateTimeObject, Object, Object, JSToNumberNode, EnumerableOwnPropertyNamesNode, ToTemporalZonedDateTimeNode, JSToStringNode, EqualNode, TemporalDurationAddNode, TemporalRoundDurationNode, TemporalGetOptionNode, InlinedBranchProfile, InlinedConditionProfile)' cache 'toTemporalZonedDateTime' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
            VarHandle.storeStoreFence();
            this.toTemporalZonedDateTimeNode = toTemporalZonedDateTimeNodeValue;
            JSToStringNode toStringNodeValue = insert((JSToStringNode.create()));
            Objects.requireNonNull(toStringNodeValue, "Specialization 'until(JSTemporalZonedDateTimeObject, Object, Object, JSToNumberNode, EnumerableOwnPropertyNamesNode, ToTemporalZonedDateTimeNode, JSToStringNode, EqualNode, TemporalDurationAddNode, TemporalRoundDurationNode, TemporalGetOptionNode, InlinedBranchProfile, InlinedConditionProfile)' cache 'toStringNode' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
            VarHandle.storeStoreFence();
            this.toStringNode = toStringNodeValue;
            TruffleString.EqualNode equalNodeValue = insert((TruffleString.EqualNode.create()));
            Objects.requireNonNull(equalNodeValue, "Specialization 'until(JSTemporalZonedDateTimeObject, Object, Object, JSToNumberNode, EnumerableOwnPropertyNamesNode, ToTemporalZonedDateTimeNode, JSToStringNode, EqualNode, TemporalDurationAddNode, TemporalRoundDurationNode, TemporalGetOptionNode, InlinedBranchProfile, InlinedConditionProfile)' cache 'equalNode' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
            VarHandle.storeStoreFence();
            this.equalNode = equalNodeValue;
            TemporalDurationAddNode durationAddNodeValue = insert((TemporalDurationAddNodeGen.create(getContext())));
            Objects.requireNonNull(durationAddNodeValue, "Specialization 'until(JSTemporalZonedDateTimeObject, Object, Object, JSToNumberNode, EnumerableOwnPropertyNamesNode, ToTemporalZonedDateTimeNode, JSToStringNode, EqualNode, TemporalDurationAddNode, TemporalRoundDurationNode, TemporalGetOptionNode, InlinedBranchProfile, InlinedConditionProfile)' cache 'durationAddNode' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
            VarHandle.storeStoreFence();
            this.durationAddNode = durationAddNodeValue;
            TemporalRoundDurationNode roundDurationNodeValue = insert((TemporalRoundDurationNodeGen.create(getContext())));
            Objects.requireNonNull(roundDurationNodeValue, "Specialization 'until(JSTemporalZonedDateTimeObject, Object, Object, JSToNumberNode, EnumerableOwnPropertyNamesNode, ToTemporalZonedDateTimeNode, JSToStringNode, EqualNode, TemporalDurationAddNode, TemporalRoundDurationNode, TemporalGetOptionNode, InlinedBranchProfile, InlinedConditionProfile)' cache 'roundDurationNode' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
            VarHandle.storeStoreFence();
            this.roundDurationNode = roundDurationNodeValue;
            TemporalGetOptionNode getOptionNodeValue = insert((TemporalGetOptionNodeGen.create()));
            Objects.requireNonNull(getOptionNodeValue, "Specialization 'until(JSTemporalZonedDateTimeObject, Object, Object, JSToNumberNode, EnumerableOwnPropertyNamesNode, ToTemporalZonedDateTimeNode, JSToStringNode, EqualNode, TemporalDurationAddNode, TemporalRoundDurationNode, TemporalGetOptionNode, InlinedBranchProfile, InlinedConditionProfile)' cache 'getOptionNode' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
            VarHandle.storeStoreFence();
            this.getOptionNode = getOptionNodeValue;
            // The bit is ORed into the existing state, so an earlier 0x2 and the profile bits stay
            // set. After this, both paths can be active at once.
            this.state_0_ = stateValue = stateValue | 0x1 /* add-active until(JSTemporalZonedDateTimeObject, Object, Object, JSToNumberNode, EnumerableOwnPropertyNamesNode, ToTemporalZonedDateTimeNode, JSToStringNode, EqualNode, TemporalDurationAddNode, TemporalRoundDurationNode, TemporalGetOptionNode, InlinedBranchProfile, InlinedConditionProfile) */;
            // The helpers passed here are the local values just created, not re-read from the
            // fields.
            return until(argument0Value_, argument1Value, argument2Value, toNumberNodeValue, namesNodeValue, toTemporalZonedDateTimeNodeValue, toStringNodeValue, equalNodeValue, durationAddNodeValue, roundDurationNodeValue, getOptionNodeValue, INLINED_UNTIL_ERROR_BRANCH, INLINED_UNTIL_OPTION_UNDEFINED);
        }
        // Any receiver that JSGuards does not class as a ZonedDateTime activates the
        // invalid-receiver path. That path needs no cached helpers, so only the bit is set.
        if (!(JSGuards.isJSTemporalZonedDateTime(argument0Value))) {
            this.state_0_ = stateValue = stateValue | 0x2 /* add-active invalidReceiver(Object, Object, Object) */;
            return TemporalZonedDateTimePrototypeBuiltins.JSTemporalZonedDateTimeUntil.invalidReceiver(argument0Value, argument1Value, argument2Value);
        }
        // Reached only when the receiver fails the instanceof test but
        // JSGuards.isJSTemporalZonedDateTime accepts it. The exception carries the three children
        // and their evaluated values.
        throw new UnsupportedSpecializationException(this, new Node[] {argument0, argument1, argument2}, argument0Value, argument1Value, argument2Value);
    }

    @Override
    public NodeCost getCost() {
        // Only the two path bits count. A state of 0 is uninitialized, while 0x1 or 0x2 has one
        // bit set (x & (x-1) == 0) and is monomorphic. A state of 0x3 gives 0x3 & 0x2 = 0x2, which
        // is non-zero, so it is polymorphic.
        int stateValue = this.state_0_;
        if ((stateValue & 0x3) == 0) {
            return NodeCost.UNINITIALIZED;
        } else if ((stateValue & 0x3) != 0 && (((stateValue & 0x3) & ((stateValue & 0x3) - 1)) == 0) /* is-single-active  */) {
            return NodeCost.MONOMORPHIC;
        } else {
            return NodeCost.POLYMORPHIC;
        }
    }

    @Override
    public Introspection getIntrospectionData() {
        // Slot 0 holds 0, followed by one entry per path in the order until, invalidReceiver. Each
        // entry is a name, an active/inactive byte and a list of cached values.
        Object[] data = new Object[3];
        data[0] = 0;
        int stateValue = this.state_0_;
        Object[] untilInfo = new Object[3];
        untilInfo[0] = "until";
        // until is reported active only when bit 0x1 is set and all eight helpers are non-null.
        // Its cached list holds the helpers and the two shared profiles.
        if (((stateValue & 0x1)) != 0 /* is-active until(JSTemporalZonedDateTimeObject, Object, Object, JSToNumberNode, EnumerableOwnPropertyNamesNode, ToTemporalZonedDateTimeNode, JSToStringNode, EqualNode, TemporalDurationAddNode, TemporalRoundDurationNode, TemporalGetOptionNode, InlinedBranchProfile, InlinedConditionProfile) */ && toNumberNode != null && namesNode != null && toTemporalZonedDateTimeNode != null && toStringNode != null && equalNode != null && durationAddNode != null && roundDurationNode != null && getOptionNode != null) {
            untilInfo[1] = (byte) 0b01 /* active */;
            ArrayList<Object> cached = new ArrayList<>();
            cached.add(Arrays.asList(new Object[] {toNumberNode, namesNode, toTemporalZonedDateTimeNode, toStringNode, equalNode, durationAddNode, roundDurationNode, getOptionNode, INLINED_UNTIL_ERROR_BRANCH, INLINED_UNTIL_OPTION_UNDEFINED}));
            untilInfo[2] = cached;
        }
        // An entry that did not pass the check above is marked inactive, and its cached slot stays
        // null.
        if (untilInfo[1] == null) {
            untilInfo[1] = (byte) 0b00 /* inactive */;
        }
        data[1] = untilInfo;
        Object[] invalidReceiverInfo = new Object[3];
        invalidReceiverInfo[0] = "invalidReceiver";
        // invalidReceiver keeps no cached values, so slot 2 of its entry always stays null.
        if (((stateValue & 0x2)) != 0 /* is-active invalidReceiver(Object, Object, Object) */) {
            invalidReceiverInfo[1] = (byte) 0b01 /* active */;
        }
        if (invalidReceiverInfo[1] == null) {
            invalidReceiverInfo[1] = (byte) 0b00 /* inactive */;
        }
        data[2] = invalidReceiverInfo;
        return Introspection.Provider.create(data);
    }

    @NeverDefault
    public static TemporalZonedDateTimePrototypeBuiltins.JSTemporalZonedDateTimeUntil create(JSContext context, JSBuiltin builtin, JavaScriptNode[] arguments) {
        return new TemporalZonedDateTimePrototypeBuiltinsFactory$JSTemporalZonedDateTimeUntilNodeGen(context, builtin, arguments);
    }

}

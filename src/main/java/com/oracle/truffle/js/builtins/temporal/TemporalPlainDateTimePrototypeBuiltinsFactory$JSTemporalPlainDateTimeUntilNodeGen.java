/*
 * Implements the JavaScript `until` builtin for plain date-time values as a self-specializing
 * Truffle node. It evaluates three argument nodes and sends the result to one of two inherited
 * operations: `until`, when the first value is a `JSTemporalPlainDateTimeObject`, or
 * `invalidReceiver`, when it fails `JSGuards.isJSTemporalPlainDateTime`. The int `state_0_` is
 * shared by every method. Bit 0 marks `until` as active, bit 1 marks `invalidReceiver`, and bits 2
 * to 4 hold the two inlined profiles. `execute` uses only the cached child nodes and active bits.
 * When nothing matches, it leaves compiled code and calls `executeAndSpecialize`, which creates
 * the children, sets a bit and then runs the operation.
 */
package com.oracle.truffle.js.builtins.temporal;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.InlineSupport;
import com.oracle.truffle.api.dsl.InlineSupport.InlineTarget;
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
import com.oracle.truffle.js.nodes.temporal.TemporalGetOptionNode;
import com.oracle.truffle.js.nodes.temporal.TemporalGetOptionNodeGen;
import com.oracle.truffle.js.nodes.temporal.TemporalRoundDurationNode;
import com.oracle.truffle.js.nodes.temporal.TemporalRoundDurationNodeGen;
import com.oracle.truffle.js.nodes.temporal.ToTemporalDateTimeNode;
import com.oracle.truffle.js.nodes.temporal.ToTemporalDateTimeNodeGen;
import com.oracle.truffle.js.runtime.JSContext;
import com.oracle.truffle.js.runtime.builtins.temporal.JSTemporalDurationObject;
import com.oracle.truffle.js.runtime.builtins.temporal.JSTemporalPlainDateTimeObject;

import java.lang.invoke.MethodHandles;
import java.lang.invoke.VarHandle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

@GeneratedBy(TemporalPlainDateTimePrototypeBuiltins.JSTemporalPlainDateTimeUntilNode.class)
public final class TemporalPlainDateTimePrototypeBuiltinsFactory$JSTemporalPlainDateTimeUntilNodeGen extends TemporalPlainDateTimePrototypeBuiltins.JSTemporalPlainDateTimeUntilNode implements Introspection.Provider {

    /**
     * Gives the inlined profiles access to bit ranges of `state_0_`, so the profiles need no
     * fields of their own.
     */
    private static final InlineSupport.StateField STATE_UPDATER = InlineSupport.StateField.create(MethodHandles.lookup(), "state_0_");
    /**
     * Uses one bit of the state word, at offset 2, which sits above the two specialization bits.
     */
    private static final InlinedBranchProfile UNTIL_ERROR_BRANCH_PROFILE = InlinedBranchProfile.inline(InlineTarget.create(InlinedBranchProfile.class, STATE_UPDATER.subUpdater(2, 1)));
    /**
     * Uses two bits, at offsets 3 and 4. These must not overlap bit 2 or the specialization bits 0
     * and 1.
     */
    private static final InlinedConditionProfile UNTIL_OPTION_UNDEFINED_PROFILE = InlinedConditionProfile.inline(InlineTarget.create(InlinedConditionProfile.class, STATE_UPDATER.subUpdater(3, 2)));

    /**
     * Evaluates to the receiver. The second and third argument nodes supply the other value and
     * the options object that are passed to `until`.
     */
    @Node.Child private JavaScriptNode argument0Node;
    @Node.Child private JavaScriptNode argument1Node;
    @Node.Child private JavaScriptNode argument2Node;

    /**
     * Specialization state word, compilation-final so that compiled code treats its bits as
     * constants. Ranges are bit 0 for `until`, bit 1 for `invalidReceiver`, bit 2 for the branch
     * profile and bits 3 and 4 for the condition profile.
     */
    @CompilerDirectives.CompilationFinal @InlineSupport.UnsafeAccessedField private int state_0_;
    /**
     * Each of these seven children stays null until the first call that reaches `until` in
     * `executeAndSpecialize`. After that they are reused on every fast-path call.
     */
    @Node.Child private JSToNumberNode toNumberNode;
    @Node.Child private EnumerableOwnPropertyNamesNode namesNode;
    @Node.Child private ToTemporalDateTimeNode toTemporalDateTimeNode;
    @Node.Child private JSToStringNode toStringNode;
    @Node.Child private TruffleString.EqualNode equalNode;
    @Node.Child private TemporalRoundDurationNode roundDurationNode;
    @Node.Child private TemporalGetOptionNode getOptionNode;

    private TemporalPlainDateTimePrototypeBuiltinsFactory$JSTemporalPlainDateTimeUntilNodeGen(JSContext context, JSBuiltin builtin, JavaScriptNode argument0, JavaScriptNode argument1,
                    JavaScriptNode argument2) {
        super(context, builtin);
        this.argument0Node = argument0;
        this.argument1Node = argument1;
        this.argument2Node = argument2;
    }

    @Override
    public JavaScriptNode[] getArguments() {
        // Returns a new array on each call, in the same order the arguments are evaluated in.
        return new JavaScriptNode[] {argument0Node, argument1Node, argument2Node};
    }

    @Override
    public Object execute(VirtualFrame frameValue) {
        // The state is read once, before any argument is evaluated, so the checks below all see
        // the same snapshot.
        int state_0 = this.state_0_;
        // All three arguments are evaluated in order before any dispatch, even when the receiver
        // ends up rejected.
        Object arg0Value = argument0Node.execute(frameValue);
        Object arg1Value = argument1Node.execute(frameValue);
        Object arg2Value = argument2Node.execute(frameValue);
        // Masking with 0b11 skips both specialization tests while the node is uninitialized, so
        // control goes straight to specialization. The profile bits above bit 1 play no part here.
        if ((state_0 & 0b11) != 0 /* is-active until(JSTemporalPlainDateTimeObject, Object, Object, JSToNumberNode, EnumerableOwnPropertyNamesNode, ToTemporalDateTimeNode, JSToStringNode, EqualNode, TemporalRoundDurationNode, TemporalGetOptionNode, InlinedBranchProfile, InlinedConditionProfile) || invalidReceiver(Object, Object, Object) */) {
            // The `until` path needs bit 0 and a receiver of the right type. Each cached child is
            // then read into a local and checked for null, and a null child lets control fall
            // through to respecialization rather than pass null to `until`.
            if ((state_0 & 0b1) != 0 /* is-active until(JSTemporalPlainDateTimeObject, Object, Object, JSToNumberNode, EnumerableOwnPropertyNamesNode, ToTemporalDateTimeNode, JSToStringNode, EqualNode, TemporalRoundDurationNode, TemporalGetOptionNode, InlinedBranchProfile, InlinedConditionProfile) */ && arg0Value instanceof JSTemporalPlainDateTimeObject
                            arg0Value_) {
                JSToNumberNode toNumberNode__ = this.toNumberNode;
                if (toNumberNode__ != null) {
                    EnumerableOwnPropertyNamesNode namesNode__ = this.namesNode;
                    if (namesNode__ != null) {
                        ToTemporalDateTimeNode toTemporalDateTimeNode__ = this.toTemporalDateTimeNode;
                        if (toTemporalDateTimeNode__ != null) {
                            JSToStringNode toStringNode__ = this.toStringNode;
                            if (toStringNode__ != null) {
                                TruffleString.EqualNode equalNode__ = this.equalNode;
                                if (equalNode__ != null) {
                                    TemporalRoundDurationNode roundDurationNode__ = this.roundDurationNode;
                                    if (roundDurationNode__ != null) {
                                        TemporalGetOptionNode getOptionNode__ = this.getOptionNode;
                                        if (getOptionNode__ != null) {
                                            return until(arg0Value_, arg1Value, arg2Value, toNumberNode__, namesNode__, toTemporalDateTimeNode__, toStringNode__, equalNode__, roundDurationNode__, getOptionNode__, UNTIL_ERROR_BRANCH_PROFILE, UNTIL_OPTION_UNDEFINED_PROFILE);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // Rejected receivers go to `invalidReceiver` only after that specialization has been
            // recorded. A plain date-time receiver that reaches here with bit 0 clear falls
            // through.
            if ((state_0 & 0b10) != 0 /* is-active invalidReceiver(Object, Object, Object) */ && !JSGuards.isJSTemporalPlainDateTime(arg0Value)) {
                return invalidReceiver(arg0Value, arg1Value, arg2Value);
            }
        }
        // Reached when no active specialization accepted the values. This discards any compiled
        // code for the node, because `executeAndSpecialize` will change the state that compiled
        // code assumed constant.
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return executeAndSpecialize(arg0Value, arg1Value, arg2Value);
    }

    @Override
    public void executeVoid(VirtualFrame frameValue) {
        // The result is computed and thrown away, so argument evaluation and any thrown error
        // behave exactly as in `execute`.
        execute(frameValue);
    }

    /**
     * Picks and records a specialization for these values and then runs it. The
     * `JSTemporalPlainDateTimeObject` test comes first, so a receiver of that type is never routed
     * to `invalidReceiver`. Each call adds bits and never clears them, so both bits can end up set
     * after a valid receiver and then an invalid one.
     */
    private JSTemporalDurationObject executeAndSpecialize(Object arg0Value, Object arg1Value, Object arg2Value) {
        int state_0 = this.state_0_;
        if (arg0Value instanceof JSTemporalPlainDateTimeObject) {
            JSTemporalPlainDateTimeObject arg0Value_ = (JSTemporalPlainDateTimeObject) arg0Value;
            // `insert` adopts the new node as a child of this node before it is stored in a field.
            JSToNumberNode toNumberNode__ = (JSToNumberNode) insert(JSToNumberNode.create());
            toNumberNode__ = Objects.requireNonNull(toNumberNode__, "Specialization 'until(JSTemporalPlainDateTimeObject, Object, Object, JSToNumberNode, EnumerableOwnPropertyNamesNode, ToTemporalDateTimeNode, JSToStringNode, EqualNode, TemporalRoundDurationNode, TemporalGetOptionNode, InlinedBranchProfile, InlinedConditionProfile)' cache 'toNumber' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
            // The fence orders the child's construction stores before the field store. A thread
            // that reads `toNumberNode` as non-null therefore sees a fully built node. The same
            // pattern repeats for each child below.
            VarHandle.storeStoreFence();
            this.toNumberNode = toNumberNode__;
            // The key-enumerating node and the round-duration node are built from this node's
            // context, while the other children take no context.
            EnumerableOwnPropertyNamesNode namesNode__ = (EnumerableOwnPropertyNamesNode) insert(EnumerableOwnPropertyNamesNode.createKeys(getContext()));
            namesNode__ = Objects.requireNonNull(namesNode__, "Specialization 'until(JSTemporalPlainDateTimeObject, Object, Object, JSToNumberNode, EnumerableOwnPropertyNamesNode, ToTemporalDateTimeNode, JSToStringNode, EqualNode, TemporalRoundDurationNode, TemporalGetOptionNode, InlinedBranchProfile, InlinedConditionProfile)' cache 'namesNode' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
            VarHandle.storeStoreFence();
            this.namesNode = namesNode__;
            ToTemporalDateTimeNode toTemporalDateTimeNode__ = (ToTemporalDateTimeNode) insert(ToTemporalDateTimeNodeGen.create(getContext()));
            toTemporalDateTimeNode__ = Objects.requireNonNull(toTemporalDateTimeNode__,
                            "Specialization 'until(JSTemporalPlainDateTimeObject, Object, Object, JSToNumberNode, EnumerableOwnPropertyNamesNode, ToTemporalDateTimeNode, JSToStringNode, EqualNode, TemporalRoundDurationNode, TemporalGetOptionNode, InlinedBranchProfile, InlinedConditionProfile)' cache 'toTemporalDateTime' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
            VarHandle.storeStoreFence();
            this.toTemporalDateTimeNode = toTemporalDateTimeNode__;
            JSToStringNode toStringNode__ = (JSToStringNode) insert(JSToStringNode.create());
            toStringNode__ = Objects.requireNonNull(toStringNode__, "Specialization 'until(JSTemporalPlainDateTimeObject, Object, Object, JSToNumberNode, EnumerableOwnPropertyNamesNode, ToTemporalDateTimeNode, JSToStringNode, EqualNode, TemporalRoundDurationNode, TemporalGetOptionNode, InlinedBranchProfile, InlinedConditionProfile)' cache 'toStringNode' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
            VarHandle.storeStoreFence();
            this.toStringNode = toStringNode__;
            TruffleString.EqualNode equalNode__ = (TruffleString.EqualNode) insert(TruffleString.EqualNode.create());
            equalNode__ = Objects.requireNonNull(equalNode__, "Specialization 'until(JSTemporalPlainDateTimeObject, Object, Object, JSToNumberNode, EnumerableOwnPropertyNamesNode, ToTemporalDateTimeNode, JSToStringNode, EqualNode, TemporalRoundDurationNode, TemporalGetOptionNode, InlinedBranchProfile, InlinedConditionProfile)' cache 'equalNode' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
            VarHandle.storeStoreFence();
            this.equalNode = equalNode__;
            TemporalRoundDurationNode roundDurationNode__ = (TemporalRoundDurationNode) insert(TemporalRoundDurationNodeGen.create(getContext()));
            roundDurationNode__ = Objects.requireNonNull(roundDurationNode__, "Specialization 'until(JSTemporalPlainDateTimeObject, Object, Object, JSToNumberNode, EnumerableOwnPropertyNamesNode, ToTemporalDateTimeNode, JSToStringNode, EqualNode, TemporalRoundDurationNode, TemporalGetOptionNode, InlinedBranchProfile, InlinedConditionProfile)' cache 'roundDurationNode' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
            VarHandle.storeStoreFence();
            this.roundDurationNode = roundDurationNode__;
            TemporalGetOptionNode getOptionNode__ = (TemporalGetOptionNode) insert(TemporalGetOptionNodeGen.create());
            getOptionNode__ = Objects.requireNonNull(getOptionNode__, "Specialization 'until(JSTemporalPlainDateTimeObject, Object, Object, JSToNumberNode, EnumerableOwnPropertyNamesNode, ToTemporalDateTimeNode, JSToStringNode, EqualNode, TemporalRoundDurationNode, TemporalGetOptionNode, InlinedBranchProfile, InlinedConditionProfile)' cache 'getOptionNode' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
            VarHandle.storeStoreFence();
            this.getOptionNode = getOptionNode__;
            // Bit 0 is written only after all seven children are stored. The fast path also
            // null-checks every child, so it never runs `until` with a missing node.
            state_0 = state_0 | 0b1 /* add-active until(JSTemporalPlainDateTimeObject, Object, Object, JSToNumberNode, EnumerableOwnPropertyNamesNode, ToTemporalDateTimeNode, JSToStringNode, EqualNode, TemporalRoundDurationNode, TemporalGetOptionNode, InlinedBranchProfile, InlinedConditionProfile) */;
            this.state_0_ = state_0;
            // The same two static profile instances are passed on every call, and the state they
            // keep lives in this node's `state_0_`.
            return until(arg0Value_, arg1Value, arg2Value, toNumberNode__, namesNode__, toTemporalDateTimeNode__, toStringNode__, equalNode__, roundDurationNode__, getOptionNode__, UNTIL_ERROR_BRANCH_PROFILE, UNTIL_OPTION_UNDEFINED_PROFILE);
        }
        // Records the rejection path. A later call with a plain date-time receiver can still add
        // bit 0 next to bit 1.
        if (!JSGuards.isJSTemporalPlainDateTime(arg0Value)) {
            state_0 = state_0 | 0b10 /* add-active invalidReceiver(Object, Object, Object) */;
            this.state_0_ = state_0;
            return invalidReceiver(arg0Value, arg1Value, arg2Value);
        }
        // Reached only when the receiver passes `JSGuards.isJSTemporalPlainDateTime` and yet is
        // not a `JSTemporalPlainDateTimeObject` instance, so neither guard accepts it.
        throw new UnsupportedSpecializationException(this, new Node[] {this.argument0Node, this.argument1Node, this.argument2Node}, arg0Value, arg1Value, arg2Value);
    }

    @Override
    public NodeCost getCost() {
        int state_0 = this.state_0_;
        // Only the two specialization bits count. The profile bits are masked out, so profiling
        // alone never makes the node look initialized.
        if ((state_0 & 0b11) == 0b0) {
            return NodeCost.UNINITIALIZED;
        } else {
            // `x & (x - 1)` clears the lowest set bit, so the result is zero only when exactly one
            // specialization is active. For 0b10 this gives 0b10 & 0b01 = 0, which is monomorphic.
            // For 0b11 it gives 0b11 & 0b10 = 0b10, which is polymorphic.
            if ((state_0 & 0b11 & (state_0 & 0b11) - 1) == 0) {
                return NodeCost.MONOMORPHIC;
            }
        }
        return NodeCost.POLYMORPHIC;
    }

    @Override
    public Introspection getIntrospectionData() {
        // The layout is slot 0 = 0, then one entry per specialization in declaration order. Each
        // entry holds the specialization name, an active flag byte and the list of cached values.
        Object[] data = new Object[3];
        data[0] = 0;
        int state_0 = this.state_0_;
        {
            Object[] s0 = new Object[3];
            s0[0] = "until";
            {
                // `until` is reported active only when bit 0 is set and every child is non-null,
                // which matches the fast-path condition in `execute`.
                if ((state_0 & 0b1) != 0 /* is-active until(JSTemporalPlainDateTimeObject, Object, Object, JSToNumberNode, EnumerableOwnPropertyNamesNode, ToTemporalDateTimeNode, JSToStringNode, EqualNode, TemporalRoundDurationNode, TemporalGetOptionNode, InlinedBranchProfile, InlinedConditionProfile) */ && toNumberNode != null && namesNode != null && toTemporalDateTimeNode != null && toStringNode != null && equalNode != null && roundDurationNode != null &&
                                getOptionNode != null) {
                    s0[1] = (byte) 1;
                    List<Object> s0_0_ = new ArrayList<>();
                    // Cached values are listed in the same order as the matching parameters of
                    // `until`, profiles included.
                    s0_0_.add(Arrays.asList(toNumberNode, namesNode, toTemporalDateTimeNode, toStringNode, equalNode, roundDurationNode, getOptionNode, UNTIL_ERROR_BRANCH_PROFILE, UNTIL_OPTION_UNDEFINED_PROFILE));
                    s0[2] = s0_0_;
                }
                // Any specialization not proven active above is reported as inactive with byte 0,
                // and its cached-value slot is left null.
                if (s0[1] == null) {
                    s0[1] = (byte) 0;
                }
            }
            data[1] = s0;
        }
        {
            Object[] s1 = new Object[3];
            s1[0] = "invalidReceiver";
            {
                // `invalidReceiver` has no cached values, so only its flag is filled in.
                if ((state_0 & 0b10) != 0 /* is-active invalidReceiver(Object, Object, Object) */) {
                    s1[1] = (byte) 1;
                }
                if (s1[1] == null) {
                    s1[1] = (byte) 0;
                }
            }
            data[2] = s1;
        }
        return Introspection.Provider.create(data);
    }

    @NeverDefault
    public static TemporalPlainDateTimePrototypeBuiltins.JSTemporalPlainDateTimeUntilNode create(JSContext context, JSBuiltin builtin, JavaScriptNode[] arguments) {
        // Argument nodes beyond the length of the array, or all three when the array is null,
        // become null. For example, an array of length 1 sets only the first argument node.
        return new TemporalPlainDateTimePrototypeBuiltinsFactory$JSTemporalPlainDateTimeUntilNodeGen(context, builtin, arguments != null && arguments.length > 0 ? arguments[0] : null,
                        arguments != null && arguments.length > 1 ? arguments[1] : null, arguments != null && arguments.length > 2 ? arguments[2] : null);
    }

}

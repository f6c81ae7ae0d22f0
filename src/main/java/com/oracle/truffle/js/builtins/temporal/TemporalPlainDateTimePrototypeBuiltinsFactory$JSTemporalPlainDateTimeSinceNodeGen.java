/*
 * Dispatches a receiver and two further arguments to since when the receiver is a
 * JSTemporalPlainDateTimeObject, and to invalidReceiver otherwise. execute evaluates all three
 * arguments, tries the active cases from the state bits and falls back to executeAndSpecialize. On
 * a PlainDateTime receiver, executeAndSpecialize creates the seven helper nodes since needs,
 * stores each one behind a fence and then sets bit 0. The two inlined profiles are static and keep
 * their per-node data in the upper bits of the same state int, so the specialization flags and the
 * profiles share one field. getCost and getIntrospectionData only read state and the child fields.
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
import java.util.Objects;

@GeneratedBy(TemporalPlainDateTimePrototypeBuiltins.JSTemporalPlainDateTimeSinceNode.class)
public final class TemporalPlainDateTimePrototypeBuiltinsFactory$JSTemporalPlainDateTimeSinceNodeGen extends TemporalPlainDateTimePrototypeBuiltins.JSTemporalPlainDateTimeSinceNode implements Introspection.Provider {

    /**
     * State bits are updated through this field handle, so the field name "state" must match the
     * declared field.
     */
    private static final InlineSupport.StateField STATE_UPDATER = InlineSupport.StateField.create(MethodHandles.lookup(), "state");
    /**
     * The error-branch profile keeps its data in bit 2 of state, one bit wide. The profile object
     * is static and shared, and each node's own profile data lives in its state field. Bits 0 and
     * 1 must stay reserved for the specialization flags.
     */
    private static final InlinedBranchProfile INLINED_SINCE_ERROR_BRANCH = InlinedBranchProfile.inline(InlineSupport.InlineTarget.create(InlinedBranchProfile.class, STATE_UPDATER.subUpdater(2, 1)));
    /**
     * The condition profile for an undefined option uses bits 3 and 4 of state, two bits wide,
     * just above the branch profile's bit.
     */
    private static final InlinedConditionProfile INLINED_SINCE_OPTION_UNDEFINED = InlinedConditionProfile.inline(InlineSupport.InlineTarget.create(InlinedConditionProfile.class, STATE_UPDATER.subUpdater(3, 2)));

    /**
     * The receiver child, evaluated first in execute.
     */
    @Child private JavaScriptNode arguments0_;
    /**
     * The second and third argument children, whose values are passed unchanged to since or
     * invalidReceiver.
     */
    @Child private JavaScriptNode arguments1_;
    @Child private JavaScriptNode arguments2_;

    /**
     * Bit 0 means since is active, bit 1 means invalidReceiver is active, and bits 2 to 4 belong
     * to the inlined profiles.
     */
    @CompilationFinal @UnsafeAccessedField private int state;
    /**
     * All seven children stay null until the first PlainDateTime receiver reaches
     * executeAndSpecialize. Nothing in this class clears them afterwards.
     */
    @Child private JSToNumberNode toNumberNode_;
    @Child private EnumerableOwnPropertyNamesNode namesNode_;
    @Child private ToTemporalDateTimeNode toTemporalDateTimeNode_;
    @Child private JSToStringNode toStringNode_;
    @Child private TruffleString.EqualNode equalNode_;
    @Child private TemporalRoundDurationNode roundDurationNode_;
    @Child private TemporalGetOptionNode getOptionNode_;

    /**
     * Only stores the argument children. State starts at 0 and the cached children start null.
     */
    private TemporalPlainDateTimePrototypeBuiltinsFactory$JSTemporalPlainDateTimeSinceNodeGen(JSContext context, JSBuiltin builtin, JavaScriptNode[] arguments) {
        super(context, builtin);
        // A missing or short argument array leaves the matching child null.
        this.arguments0_ = arguments != null && arguments.length > 0 ? arguments[0] : null;
        this.arguments1_ = arguments != null && arguments.length > 1 ? arguments[1] : null;
        this.arguments2_ = arguments != null && arguments.length > 2 ? arguments[2] : null;
    }

    @Override
    public JavaScriptNode[] getArguments() {
        // A new array is built on each call, so changing it does not replace the children.
        return new JavaScriptNode[] { arguments0_, arguments1_, arguments2_ };
    }

    /**
     * Goes through execute, so arguments are evaluated and specialization happens just as on a
     * normal call.
     */
    @Override
    public void executeVoid(VirtualFrame frameValue) {
        // The result is computed for its side effects and dropped.
        execute(frameValue);
        return;
    }

    @Override
    public Object execute(VirtualFrame frameValue) {
        // The state is read once, so every check below uses the same snapshot even if another call
        // specializes meanwhile.
        int state_ = state;
        // All three arguments are evaluated in order before any receiver check. Their side effects
        // happen even when the receiver turns out to be invalid.
        Object arg0Value = this.arguments0_.execute(frameValue);
        Object arg1Value = this.arguments1_.execute(frameValue);
        Object arg2Value = this.arguments2_.execute(frameValue);
        // The mask 0b11 looks only at the two specialization bits. Profile bits 2 to 4 on their
        // own do not count as a specialization.
        if ((state_ & 0b11) != 0 /* is-active since(JSTemporalPlainDateTimeObject, Object, Object, JSToNumberNode, EnumerableOwnPropertyNamesNode, ToTemporalDateTimeNode, JSToStringNode, EqualNode, TemporalRoundDurationNode, TemporalGetOptionNode, InlinedBranchProfile, InlinedConditionProfile) || invalidReceiver(Object, Object, Object) */) {
            // since is tried first when both specializations are active. A PlainDateTime receiver
            // takes it only once every cached child is present.
            if ((state_ & 0b1) != 0 /* is-active since(JSTemporalPlainDateTimeObject, Object, Object, JSToNumberNode, EnumerableOwnPropertyNamesNode, ToTemporalDateTimeNode, JSToStringNode, EqualNode, TemporalRoundDurationNode, TemporalGetOptionNode, InlinedBranchProfile, InlinedConditionProfile) */ && arg0Value instanceof JSTemporalPlainDateTimeObject) {
                JSTemporalPlainDateTimeObject arg0Value_ = (JSTemporalPlainDateTimeObject) arg0Value;
                // Each child is read into a local once, so the null check and the call use the
                // same node.
                JSToNumberNode toNumberNode__ = this.toNumberNode_;
                if (toNumberNode__ != null) {
                    EnumerableOwnPropertyNamesNode namesNode__ = this.namesNode_;
                    if (namesNode__ != null) {
                        ToTemporalDateTimeNode toTemporalDateTimeNode__ = this.toTemporalDateTimeNode_;
                        if (toTemporalDateTimeNode__ != null) {
                            JSToStringNode toStringNode__ = this.toStringNode_;
                            if (toStringNode__ != null) {
                                TruffleString.EqualNode equalNode__ = this.equalNode_;
                                if (equalNode__ != null) {
                                    TemporalRoundDurationNode roundDurationNode__ = this.roundDurationNode_;
                                    if (roundDurationNode__ != null) {
                                        TemporalGetOptionNode getOptionNode__ = this.getOptionNode_;
                                        if (getOptionNode__ != null) {
                                            // The static profiles are passed in. Their bits live
                                            // in this node's state field, not in the profile
                                            // objects.
                                            return since(arg0Value_, arg1Value, arg2Value, toNumberNode__, namesNode__, toTemporalDateTimeNode__, toStringNode__, equalNode__, roundDurationNode__, getOptionNode__, INLINED_SINCE_ERROR_BRANCH, INLINED_SINCE_OPTION_UNDEFINED);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // The guard is the negation of the receiver check, so a receiver handled by since
            // never reaches invalidReceiver here.
            if ((state_ & 0b10) != 0 /* is-active invalidReceiver(Object, Object, Object) */ && !(JSGuards.isJSTemporalPlainDateTime(arg0Value))) {
                return invalidReceiver(arg0Value, arg1Value, arg2Value);
            }
        }
        // Reaching this point means the current state does not cover these arguments. Compiled
        // code is discarded before the state changes, so it does not go on running on stale
        // assumptions.
        CompilerDirectives.transferToInterpreterAndInvalidate();
        // The arguments already evaluated are passed on, so each argument child runs only once per
        // call.
        return executeAndSpecialize(arg0Value, arg1Value, arg2Value);
    }

    /**
     * Picks the specialization for these arguments, records it in state and computes the result.
     * The return type is JSTemporalDurationObject, so both since and invalidReceiver produce that
     * type here.
     */
    private JSTemporalDurationObject executeAndSpecialize(Object arg0Value_, Object arg1Value, Object arg2Value) {
        // A fresh read of state. Any profile bits already set are kept when the specialization
        // bits are ORed in below.
        int state_ = state;
        // The first PlainDateTime receiver creates all seven cached children at once. They are
        // adopted into the tree with insert, and later calls reuse them.
        if (arg0Value_ instanceof JSTemporalPlainDateTimeObject) {
            JSTemporalPlainDateTimeObject arg0Value = (JSTemporalPlainDateTimeObject) arg0Value_;
            // insert adopts the new child under this node before the child is stored in its field.
            JSToNumberNode toNumberNode__ = insert(JSToNumberNode.create());
            toNumberNode__ = Objects.requireNonNull(toNumberNode__, "Specialization 'since(JSTemporalPlainDateTimeObject, Object, Object, JSToNumberNode, EnumerableOwnPropertyNamesNode, ToTemporalDateTimeNode, JSToStringNode, EqualNode, TemporalRoundDurationNode, TemporalGetOptionNode, InlinedBranchProfile, InlinedConditionProfile)' cache 'toNumber' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
            // The fence keeps the stores made while building and adopting this child ordered
            // before the store that publishes it in the field. A thread that reads the field
            // without a lock then never sees a child whose own fields are not yet written. The
            // same holds for each fence below.
            VarHandle.storeStoreFence();
            this.toNumberNode_ = toNumberNode__;
            // The helpers that take a context are given the one from getContext.
            EnumerableOwnPropertyNamesNode namesNode__ = insert(EnumerableOwnPropertyNamesNode.createKeys(getContext()));
            namesNode__ = Objects.requireNonNull(namesNode__, "Specialization 'since(JSTemporalPlainDateTimeObject, Object, Object, JSToNumberNode, EnumerableOwnPropertyNamesNode, ToTemporalDateTimeNode, JSToStringNode, EqualNode, TemporalRoundDurationNode, TemporalGetOptionNode, InlinedBranchProfile, InlinedConditionProfile)' cache 'namesNode' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
            VarHandle.storeStoreFence();
            this.namesNode_ = namesNode__;
            ToTemporalDateTimeNode toTemporalDateTimeNode__ = insert(ToTemporalDateTimeNodeGen.create(getContext()));
            toTemporalDateTimeNode__ = Objects.requireNonNull(toTemporalDateTimeNode__, "Specialization 'since(JSTemporalPlainDateTimeObject, Object, Object, JSToNumberNode, EnumerableOwnPropertyNamesNode, ToTemporalDateTimeNode, JSToStringNode, EqualNode, TemporalRoundDurationNode, TemporalGetOptionNode, InlinedBranchProfile, InlinedConditionProfile)' cache 'toTemporalDateTime' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
            VarHandle.storeStoreFence();
            this.toTemporalDateTimeNode_ = toTemporalDateTimeNode__;
            JSToStringNode toStringNode__ = insert(JSToStringNode.create());
            toStringNode__ = Objects.requireNonNull(toStringNode__, "Specialization 'since(JSTemporalPlainDateTimeObject, Object, Object, JSToNumberNode, EnumerableOwnPropertyNamesNode, ToTemporalDateTimeNode, JSToStringNode, EqualNode, TemporalRoundDurationNode, TemporalGetOptionNode, InlinedBranchProfile, InlinedConditionProfile)' cache 'toStringNode' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
            VarHandle.storeStoreFence();
            this.toStringNode_ = toStringNode__;
            TruffleString.EqualNode equalNode__ = insert(TruffleString.EqualNode.create());
            equalNode__ = Objects.requireNonNull(equalNode__, "Specialization 'since(JSTemporalPlainDateTimeObject, Object, Object, JSToNumberNode, EnumerableOwnPropertyNamesNode, ToTemporalDateTimeNode, JSToStringNode, EqualNode, TemporalRoundDurationNode, TemporalGetOptionNode, InlinedBranchProfile, InlinedConditionProfile)' cache 'equalNode' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
            VarHandle.storeStoreFence();
            this.equalNode_ = equalNode__;
            TemporalRoundDurationNode roundDurationNode__ = insert(TemporalRoundDurationNodeGen.create(getContext()));
            roundDurationNode__ = Objects.requireNonNull(roundDurationNode__, "Specialization 'since(JSTemporalPlainDateTimeObject, Object, Object, JSToNumberNode, EnumerableOwnPropertyNamesNode, ToTemporalDateTimeNode, JSToStringNode, EqualNode, TemporalRoundDurationNode, TemporalGetOptionNode, InlinedBranchProfile, InlinedConditionProfile)' cache 'roundDurationNode' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
            VarHandle.storeStoreFence();
            this.roundDurationNode_ = roundDurationNode__;
            TemporalGetOptionNode getOptionNode__ = insert(TemporalGetOptionNodeGen.create());
            getOptionNode__ = Objects.requireNonNull(getOptionNode__, "Specialization 'since(JSTemporalPlainDateTimeObject, Object, Object, JSToNumberNode, EnumerableOwnPropertyNamesNode, ToTemporalDateTimeNode, JSToStringNode, EqualNode, TemporalRoundDurationNode, TemporalGetOptionNode, InlinedBranchProfile, InlinedConditionProfile)' cache 'getOptionNode' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
            VarHandle.storeStoreFence();
            this.getOptionNode_ = getOptionNode__;
            // The active bit is set only after all seven children are stored. The fast path also
            // checks each child for null, so a state bit seen before every child is visible still
            // falls through to this method instead of passing a null node.
            state_ = state_ | 0b1 /* add-active since(JSTemporalPlainDateTimeObject, Object, Object, JSToNumberNode, EnumerableOwnPropertyNamesNode, ToTemporalDateTimeNode, JSToStringNode, EqualNode, TemporalRoundDurationNode, TemporalGetOptionNode, InlinedBranchProfile, InlinedConditionProfile) */;
            state = state_;
            // The first call's result comes straight from since, using the same children the fast
            // path will use later.
            return since(arg0Value, arg1Value, arg2Value, toNumberNode__, namesNode__, toTemporalDateTimeNode__, toStringNode__, equalNode__, roundDurationNode__, getOptionNode__, INLINED_SINCE_ERROR_BRANCH, INLINED_SINCE_OPTION_UNDEFINED);
        }
        // A receiver that is not a PlainDateTime enables invalidReceiver and leaves bit 0 as it
        // was. Both bits may end up set, which getCost reports as POLYMORPHIC.
        if (!(JSGuards.isJSTemporalPlainDateTime(arg0Value_))) {
            // Bit 1 is ORed into the fresh state read, so bit 0 and the profile bits are kept.
            state = state_ | 0b10 /* add-active invalidReceiver(Object, Object, Object) */;
            return invalidReceiver(arg0Value_, arg1Value, arg2Value);
        }
        // This is reached only when neither specialization's guard accepts the receiver.
        throw new UnsupportedSpecializationException(this, new Node[] {arguments0_, arguments1_, arguments2_}, arg0Value_, arg1Value, arg2Value);
    }

    @Override
    public NodeCost getCost() {
        // State is read once, so both checks below see the same bits.
        int state_ = state;
        // Zero in both specialization bits means no call has been specialized yet, whatever the
        // profile bits hold.
        if ((state_ & 0b11) == 0 /* is-uninitialized since(JSTemporalPlainDateTimeObject, Object, Object, JSToNumberNode, EnumerableOwnPropertyNamesNode, ToTemporalDateTimeNode, JSToStringNode, EqualNode, TemporalRoundDurationNode, TemporalGetOptionNode, InlinedBranchProfile, InlinedConditionProfile) || invalidReceiver(Object, Object, Object) */) {
            return NodeCost.UNINITIALIZED;
        } else {
            // This tests whether exactly one of the two specialization bits is set: x & (x - 1)
            // clears the lowest set bit. With bits 0b01, 1 & 0 = 0 gives MONOMORPHIC. With 0b11, 3
            // & 2 = 2 gives POLYMORPHIC. Profile bits above bit 1 do not change the result,
            // because the subtracted value is at most 2.
            if ((state_ & (state_ & 0b11) - 1 /* is-not-single-active since(JSTemporalPlainDateTimeObject, Object, Object, JSToNumberNode, EnumerableOwnPropertyNamesNode, ToTemporalDateTimeNode, JSToStringNode, EqualNode, TemporalRoundDurationNode, TemporalGetOptionNode, InlinedBranchProfile, InlinedConditionProfile) || invalidReceiver(Object, Object, Object) */) == 0 /* is-single-active since(JSTemporalPlainDateTimeObject, Object, Object, JSToNumberNode, EnumerableOwnPropertyNamesNode, ToTemporalDateTimeNode, JSToStringNode, EqualNode, TemporalRoundDurationNode, TemporalGetOptionNode, InlinedBranchProfile, InlinedConditionProfile) || invalidReceiver(Object, Object, Object) */) {
                return NodeCost.MONOMORPHIC;
            }
        }
        return NodeCost.POLYMORPHIC;
    }

    @Override
    public Introspection getIntrospectionData() {
        // traceData[0] is 0, and each following entry is {name, 1 if active else 0, cached values
        // or null}.
        Object[] traceData = new Object[3];
        // Slot 0 holds 0, and the per-case entries follow in slots 1 and 2.
        traceData[0] = 0;
        int state_ = state;
        Object[] sinceCache = new Object[3];
        sinceCache[0] = "since";
        // since is reported active only if its bit is set and every cached child is non-null. This
        // matches the condition the fast path uses.
        if ((state_ & 0b1) != 0 /* is-active since(JSTemporalPlainDateTimeObject, Object, Object, JSToNumberNode, EnumerableOwnPropertyNamesNode, ToTemporalDateTimeNode, JSToStringNode, EqualNode, TemporalRoundDurationNode, TemporalGetOptionNode, InlinedBranchProfile, InlinedConditionProfile) */ && toNumberNode_ != null && namesNode_ != null && toTemporalDateTimeNode_ != null && toStringNode_ != null && equalNode_ != null && roundDurationNode_ != null && getOptionNode_ != null) {
            sinceCache[1] = (byte) 1;
            ArrayList<Object> cached = new ArrayList<>();
            cached.add(Arrays.asList(toNumberNode_, namesNode_, toTemporalDateTimeNode_, toStringNode_, equalNode_, roundDurationNode_, getOptionNode_, INLINED_SINCE_ERROR_BRANCH, INLINED_SINCE_OPTION_UNDEFINED));
            sinceCache[2] = cached;
        }
        // A specialization whose bit is clear is reported with 0.
        if (sinceCache[1] == null) {
            sinceCache[1] = (byte) 0 /* always generic since(JSTemporalPlainDateTimeObject, Object, Object, JSToNumberNode, EnumerableOwnPropertyNamesNode, ToTemporalDateTimeNode, JSToStringNode, EqualNode, TemporalRoundDurationNode, TemporalGetOptionNode, InlinedBranchProfile, InlinedConditionProfile) */;
        }
        traceData[1] = sinceCache;
        Object[] invalidReceiverCache = new Object[3];
        invalidReceiverCache[0] = "invalidReceiver";
        // invalidReceiver has no cached values, so only its flag is filled in and slot 2 stays
        // null.
        if ((state_ & 0b10) != 0 /* is-active invalidReceiver(Object, Object, Object) */) {
            invalidReceiverCache[1] = (byte) 1;
        }
        if (invalidReceiverCache[1] == null) {
            invalidReceiverCache[1] = (byte) 0 /* always generic invalidReceiver(Object, Object, Object) */;
        }
        traceData[2] = invalidReceiverCache;
        // The array is handed to Introspection.Provider.create, which builds the Introspection
        // object returned to the caller.
        return Introspection.Provider.create(traceData);
    }

    /**
     * Returns a new, uninitialized node with state 0, so the first execute always goes through
     * executeAndSpecialize.
     */
    @NeverDefault
    public static TemporalPlainDateTimePrototypeBuiltins.JSTemporalPlainDateTimeSinceNode create(JSContext context, JSBuiltin builtin, JavaScriptNode[] arguments) {
        return new TemporalPlainDateTimePrototypeBuiltinsFactory$JSTemporalPlainDateTimeSinceNodeGen(context, builtin, arguments);
    }

}

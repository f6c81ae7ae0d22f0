/*
 * Dispatches Temporal ZonedDateTime round on the receiver, passing the evaluated option argument
 * through unchanged. For a JSTemporalZonedDateTimeObject receiver, it calls round with three child
 * nodes built on first use: a number converter, a TruffleString equality node and an option
 * reader. It also passes two inlined profiles whose bits share state_0_ with the two case bits. A
 * receiver that JSGuards does not treat as a ZonedDateTime goes to invalidReceiver with the same
 * option value. Every call evaluates both arguments before dispatching. Unseen cases drop to
 * executeAndSpecialize, which builds and publishes the three nodes before it sets the case bit.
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
import com.oracle.truffle.js.nodes.cast.JSToNumberNode;
import com.oracle.truffle.js.nodes.function.JSBuiltin;
import com.oracle.truffle.js.nodes.temporal.TemporalGetOptionNode;
import com.oracle.truffle.js.nodes.temporal.TemporalGetOptionNodeGen;
import com.oracle.truffle.js.runtime.JSContext;
import com.oracle.truffle.js.runtime.builtins.temporal.JSTemporalZonedDateTimeObject;

import java.lang.invoke.MethodHandles;
import java.lang.invoke.VarHandle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Objects;

@GeneratedBy(TemporalZonedDateTimePrototypeBuiltins.JSTemporalZonedDateTimeRound.class)
@SuppressWarnings("unused")
public final class TemporalZonedDateTimePrototypeBuiltinsFactory$JSTemporalZonedDateTimeRoundNodeGen extends TemporalZonedDateTimePrototypeBuiltins.JSTemporalZonedDateTimeRound implements Introspection.Provider {

    /**
     * Lets the inlined profiles below read and update their own bit ranges inside state_0_.
     */
    private static final InlineSupport.StateField STATE_UPDATER = InlineSupport.StateField.create(MethodHandles.lookup(), "state_0_");
    /**
     * Bit 2 holds the branch profile used for errors.
     */
    private static final InlinedBranchProfile INLINED_ERROR_BRANCH_ = InlinedBranchProfile.inline(InlineSupport.InlineTarget.create(InlinedBranchProfile.class, STATE_UPDATER.subUpdater(2, 1)));
    /**
     * subUpdater(3, 2) gives the condition profile two bits, 3 and 4, one for each outcome it
     * records.
     */
    private static final InlinedConditionProfile INLINED_OPTION_UNDEFINED_ = InlinedConditionProfile.inline(InlineSupport.InlineTarget.create(InlinedConditionProfile.class, STATE_UPDATER.subUpdater(3, 2)));

    @Node.Child private JavaScriptNode receiverNode_;
    /**
     * Node for the second argument. It is taken from arguments[1], or is null when there are fewer
     * than two arguments.
     */
    @Node.Child private JavaScriptNode optionNode_;
    /**
     * Layout of the bits: bit 0 is round, bit 1 is invalidReceiver, bit 2 is the error profile and
     * bits 3 to 4 are the option-undefined profile.
     */
    @CompilerDirectives.CompilationFinal @InlineSupport.UnsafeAccessedField private int state_0_;
    /**
     * The three cached children below stay null until a ZonedDateTime receiver specializes the
     * node. The fast path checks each of them for null.
     */
    @Node.Child private JSToNumberNode toNumberNode_;
    @Node.Child private TruffleString.EqualNode equalNode_;
    @Node.Child private TemporalGetOptionNode getOptionNode_;

    private TemporalZonedDateTimePrototypeBuiltinsFactory$JSTemporalZonedDateTimeRoundNodeGen(JSContext context, JSBuiltin builtin, JavaScriptNode[] arguments) {
        super(context, builtin);
        this.receiverNode_ = arguments != null && arguments.length > 0 ? arguments[0] : null;
        this.optionNode_ = arguments != null && arguments.length > 1 ? arguments[1] : null;
    }

    @Override
    public JavaScriptNode[] getArguments() {
        return new JavaScriptNode[] { receiverNode_, optionNode_ };
    }

    @Override
    public Object execute(VirtualFrame frameValue) {
        int state_0 = state_0_;
        Object receiverNodeValue_ = receiverNode_.execute(frameValue);
        // The option is evaluated even for a receiver that will be rejected, because
        // invalidReceiver also receives it.
        Object optionNodeValue_ = optionNode_.execute(frameValue);
        // The mask 0b11 tests only the case bits, so profile bits set on their own do not count as
        // an active case.
        if ((state_0 & 0b11) != 0 /* is-active round(JSTemporalZonedDateTimeObject, Object, JSToNumberNode, EqualNode, TemporalGetOptionNode, InlinedBranchProfile, InlinedConditionProfile) || invalidReceiver(JSTemporalZonedDateTime, Object) */) {
            if ((state_0 & 0b1) != 0 /* is-active round(JSTemporalZonedDateTimeObject, Object, JSToNumberNode, EqualNode, TemporalGetOptionNode, InlinedBranchProfile, InlinedConditionProfile) */ && (receiverNodeValue_ instanceof JSTemporalZonedDateTimeObject)) {
                JSTemporalZonedDateTimeObject receiverNodeValue__ = (JSTemporalZonedDateTimeObject) receiverNodeValue_;
                {
                    JSToNumberNode toNumberNodeValue_ = this.toNumberNode_;
                    // The round case runs on the fast path only when all three cached nodes are
                    // visible. If any one is still null, the call falls through to specialization.
                    if (toNumberNodeValue_ != null) {
                        TruffleString.EqualNode equalNodeValue_ = this.equalNode_;
                        if (equalNodeValue_ != null) {
                            TemporalGetOptionNode getOptionNodeValue_ = this.getOptionNode_;
                            if (getOptionNodeValue_ != null) {
                                return round(receiverNodeValue__, optionNodeValue_, toNumberNodeValue_, equalNodeValue_, getOptionNodeValue_, INLINED_ERROR_BRANCH_, INLINED_OPTION_UNDEFINED_);
                            }
                        }
                    }
                }
            }
            if ((state_0 & 0b10) != 0 /* is-active invalidReceiver(JSTemporalZonedDateTime, Object) */ && !JSGuards.isJSTemporalZonedDateTime(receiverNodeValue_)) {
                return invalidReceiver(receiverNodeValue_, optionNodeValue_);
            }
        }
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return executeAndSpecialize(receiverNodeValue_, optionNodeValue_);
    }

    private Object executeAndSpecialize(Object receiverNodeValue_, Object optionNodeValue_) {
        int state_0 = state_0_;
        if (receiverNodeValue_ instanceof JSTemporalZonedDateTimeObject) {
            JSTemporalZonedDateTimeObject receiverNodeValue__ = (JSTemporalZonedDateTimeObject) receiverNodeValue_;
            // Each of the three nodes is adopted with insert, checked for null, fenced and then
            // stored. This order makes every node complete before another thread can read its
            // field.
            JSToNumberNode toNumberNodeValue_ = super.insert(JSToNumberNode.create());
            Objects.requireNonNull(toNumberNodeValue_, "Specialization 'round(JSTemporalZonedDateTimeObject, Object, JSToNumberNode, EqualNode, TemporalGetOptionNode, InlinedBranchProfile, InlinedConditionProfile)' cache 'toNumber' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
            VarHandle.storeStoreFence();
            this.toNumberNode_ = toNumberNodeValue_;
            TruffleString.EqualNode equalNodeValue_ = super.insert(TruffleString.EqualNode.create());
            Objects.requireNonNull(equalNodeValue_, "Specialization 'round(JSTemporalZonedDateTimeObject, Object, JSToNumberNode, EqualNode, TemporalGetOptionNode, InlinedBranchProfile, InlinedConditionProfile)' cache 'equalNode' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
            VarHandle.storeStoreFence();
            this.equalNode_ = equalNodeValue_;
            TemporalGetOptionNode getOptionNodeValue_ = super.insert(TemporalGetOptionNodeGen.create());
            Objects.requireNonNull(getOptionNodeValue_, "Specialization 'round(JSTemporalZonedDateTimeObject, Object, JSToNumberNode, EqualNode, TemporalGetOptionNode, InlinedBranchProfile, InlinedConditionProfile)' cache 'getOptionNode' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
            VarHandle.storeStoreFence();
            this.getOptionNode_ = getOptionNodeValue_;
            // The bit is set only after all three fields are stored, matching the null checks done
            // on the fast path.
            state_0 = state_0_ = state_0 | 0b1 /* add-active round(JSTemporalZonedDateTimeObject, Object, JSToNumberNode, EqualNode, TemporalGetOptionNode, InlinedBranchProfile, InlinedConditionProfile) */;
            return round(receiverNodeValue__, optionNodeValue_, toNumberNodeValue_, equalNodeValue_, getOptionNodeValue_, INLINED_ERROR_BRANCH_, INLINED_OPTION_UNDEFINED_);
        }
        if (!JSGuards.isJSTemporalZonedDateTime(receiverNodeValue_)) {
            state_0 = state_0_ = state_0 | 0b10 /* add-active invalidReceiver(JSTemporalZonedDateTime, Object) */;
            // The option value is passed through unchanged, even though the receiver is being
            // rejected.
            return TemporalZonedDateTimePrototypeBuiltins.JSTemporalZonedDateTimeRound.invalidReceiver(receiverNodeValue_, optionNodeValue_);
        }
        // Reached only when JSGuards classes the receiver as a ZonedDateTime but it is not a
        // JSTemporalZonedDateTimeObject. Both argument values are reported.
        throw new UnsupportedSpecializationException(this, new Node[] {this.receiverNode_, this.optionNode_}, receiverNodeValue_, optionNodeValue_);
    }

    @Override
    public void executeVoid(VirtualFrame frameValue) {
        // Used where the result is not needed. Any error round throws still propagates.
        execute(frameValue);
        return;
    }

    /**
     *
     * @see TemporalZonedDateTimePrototypeBuiltins.JSTemporalZonedDateTimeRound#round(JSTemporalZonedDateTimeObject, Object, JSToNumberNode, TruffleString.EqualNode,
     *      TemporalGetOptionNode, InlinedBranchProfile, InlinedConditionProfile)
     * @see TemporalZonedDateTimePrototypeBuiltins.JSTemporalZonedDateTimeRound#invalidReceiver(Object, Object)
     */
    @NeverDefault
    public static TemporalZonedDateTimePrototypeBuiltins.JSTemporalZonedDateTimeRound create(JSContext context, JSBuiltin builtin, JavaScriptNode[] arguments) {
        return new TemporalZonedDateTimePrototypeBuiltinsFactory$JSTemporalZonedDateTimeRoundNodeGen(context, builtin, arguments);
    }

    @Override
    public NodeCost getCost() {
        int state = state_0_;
        // Only bits 0 and 1 decide the cost. For example, state 0b11010 masks to 0b10, which gives
        // MONOMORPHIC.
        if ((state & 0b11) == 0) {
            return NodeCost.UNINITIALIZED;
        } else {
            if (((state & 0b11) & ((state & 0b11) - 1)) == 0 /* is-single-active */) {
                return NodeCost.MONOMORPHIC;
            }
            return NodeCost.POLYMORPHIC;
        }
    }

    @Override
    public Introspection getIntrospectionData() {
        Object[] data = new Object[3];
        data[0] = 0;
        int state_0 = this.state_0_;
        Object[] roundData = new Object[3];
        roundData[0] = "round";
        // The round case is reported as active only when its bit is set and all three cached nodes
        // are non-null. Its cached list holds those nodes plus both profiles, in parameter order.
        if ((state_0 & 0b1) != 0 /* is-active round(JSTemporalZonedDateTimeObject, Object, JSToNumberNode, EqualNode, TemporalGetOptionNode, InlinedBranchProfile, InlinedConditionProfile) */ && toNumberNode_ != null && equalNode_ != null && getOptionNode_ != null) {
            roundData[1] = (byte) 1;
            ArrayList<Object> cached = new ArrayList<>();
            cached.add(Arrays.asList(new Object[] {toNumberNode_, equalNode_, getOptionNode_, INLINED_ERROR_BRANCH_, INLINED_OPTION_UNDEFINED_}));
            roundData[2] = cached;
        }
        if (roundData[1] == null) {
            roundData[1] = (byte) 0;
        }
        data[1] = roundData;
        Object[] invalidReceiverData = new Object[3];
        invalidReceiverData[0] = "invalidReceiver";
        // The invalidReceiver case is reported from its bit alone, with no cached values.
        if ((state_0 & 0b10) != 0 /* is-active invalidReceiver(JSTemporalZonedDateTime, Object) */) {
            invalidReceiverData[1] = (byte) 1;
        }
        if (invalidReceiverData[1] == null) {
            invalidReceiverData[1] = (byte) 0;
        }
        data[2] = invalidReceiverData;
        return Introspection.Provider.create(data);
    }

}

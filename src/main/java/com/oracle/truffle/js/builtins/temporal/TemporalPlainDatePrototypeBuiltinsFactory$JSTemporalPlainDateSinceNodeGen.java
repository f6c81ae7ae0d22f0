/*
 * A Truffle node for the PlainDate since builtin. It evaluates three children (the receiver and
 * two arguments) and dispatches to since for a JSTemporalPlainDateObject receiver, or to
 * invalidReceiver otherwise. The two low bits of state_0_ select the case, and the higher bits
 * belong to two inlined profiles that since updates through static updaters. On first use,
 * executeAndSpecialize creates all seven helper nodes since needs and only then sets the since
 * bit, so the fast path in execute runs only once every helper is present. getCost and
 * getIntrospectionData mask with 0b11 so that profile bits are not counted as cases.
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
import com.oracle.truffle.js.nodes.temporal.ToTemporalDateNode;
import com.oracle.truffle.js.nodes.temporal.ToTemporalDateNodeGen;
import com.oracle.truffle.js.runtime.JSContext;
import com.oracle.truffle.js.runtime.builtins.temporal.JSTemporalDurationObject;
import com.oracle.truffle.js.runtime.builtins.temporal.JSTemporalPlainDateObject;

import java.lang.invoke.MethodHandles;
import java.lang.invoke.VarHandle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Objects;

@GeneratedBy(TemporalPlainDatePrototypeBuiltins.JSTemporalPlainDateSince.class)
public final class TemporalPlainDatePrototypeBuiltinsFactory$JSTemporalPlainDateSinceNodeGen extends TemporalPlainDatePrototypeBuiltins.JSTemporalPlainDateSince implements Introspection.Provider {

    /**
     * Gives inlined profiles field-level access to state_0_. Each sub-updater below claims its own
     * bit range, so profile writes leave the two case bits alone.
     */
    private static final InlineSupport.StateField STATE_0_JSTemporalPlainDateSince_UPDATER = InlineSupport.StateField.create(MethodHandles.lookup(), "state_0_");
    // inlined profiles keep their state in state_0_ above the two specialization bits
    private static final InlinedBranchProfile INLINED_SINCE_ERROR_BRANCH_ = InlinedBranchProfile.inline(InlineSupport.InlineTarget.create(InlinedBranchProfile.class, STATE_0_JSTemporalPlainDateSince_UPDATER.subUpdater(2, 1)));
    /**
     * Two bits at offset 3 (mask 0b11000) hold the condition profile's true/false counts.
     */
    private static final InlinedConditionProfile INLINED_SINCE_OPTION_UNDEFINED_ = InlinedConditionProfile.inline(InlineSupport.InlineTarget.create(InlinedConditionProfile.class, STATE_0_JSTemporalPlainDateSince_UPDATER.subUpdater(3, 2)));

    /**
     * The receiver child. Missing entries in the arguments array leave the matching child null,
     * and execute calls all three children unconditionally.
     */
    @Child private JavaScriptNode thisNode_;
    @Child private JavaScriptNode arg1Node_;
    @Child private JavaScriptNode arg2Node_;
    /**
     * Shared by the case bits and the profile bits; marked unsafe-accessed because the profile
     * updaters write it outside plain field stores.
     */
    @CompilationFinal @UnsafeAccessedField private int state_0_;
    /**
     * The seven helper nodes below are all null until the first PlainDate receiver. They are then
     * filled in this order before the since bit is set.
     */
    @Child private JSToNumberNode toNumberNode_;
    @Child private EnumerableOwnPropertyNamesNode namesNode_;
    @Child private ToTemporalDateNode toTemporalDateNode_;
    @Child private JSToStringNode toStringNode_;
    @Child private TruffleString.EqualNode equalNode_;
    @Child private TemporalRoundDurationNode roundDurationNode_;
    @Child private TemporalGetOptionNode getOptionNode_;

    private TemporalPlainDatePrototypeBuiltinsFactory$JSTemporalPlainDateSinceNodeGen(JSContext context, JSBuiltin builtin, JavaScriptNode[] arguments) {
        super(context, builtin);
        // Positions 0, 1 and 2 map to the receiver, the first argument and the second argument;
        // absent positions give null.
        this.thisNode_ = arguments != null ? arguments.length > 0 ? arguments[0] : null : null;
        this.arg1Node_ = arguments != null ? arguments.length > 1 ? arguments[1] : null : null;
        this.arg2Node_ = arguments != null ? arguments.length > 2 ? arguments[2] : null : null;
    }

    @Override
    public JavaScriptNode[] getArguments() {
        // Returns a new array with all three children in positional order, including any that are
        // null.
        return new JavaScriptNode[] {this.thisNode_, this.arg1Node_, this.arg2Node_};
    }

    @Override
    public Object execute(VirtualFrame frameValue) {
        int state_0 = state_0_;
        Object thisNodeValue_ = this.thisNode_.execute(frameValue);
        Object arg1NodeValue_ = this.arg1Node_.execute(frameValue);
        // All three children are evaluated before any case is chosen, so their side effects happen
        // even for an invalid receiver.
        Object arg2NodeValue_ = this.arg2Node_.execute(frameValue);
        // The mask 0b11 matters here: profile bits are ignored, so a state such as 0b100 alone
        // would not count as specialized.
        if ((state_0 & 0b11) != 0 /* is-active since(JSTemporalPlainDateObject, Object, Object, JSToNumberNode, EnumerableOwnPropertyNamesNode, ToTemporalDateNode, JSToStringNode, EqualNode, TemporalRoundDurationNode, TemporalGetOptionNode, InlinedBranchProfile, InlinedConditionProfile) || invalidReceiver(Object, Object, Object) */) {
            if ((state_0 & 0b1) != 0 /* is-active since(JSTemporalPlainDateObject, Object, Object, JSToNumberNode, EnumerableOwnPropertyNamesNode, ToTemporalDateNode, JSToStringNode, EqualNode, TemporalRoundDurationNode, TemporalGetOptionNode, InlinedBranchProfile, InlinedConditionProfile) */ && thisNodeValue_ instanceof JSTemporalPlainDateObject) {
                JSTemporalPlainDateObject thisNodeValue_1 = (JSTemporalPlainDateObject) thisNodeValue_;
                JSToNumberNode toNumberNodeValue_ = this.toNumberNode_;
                // Every helper must be non-null before since runs. If any is still unpublished,
                // control falls through to the invalidReceiver test and then respecializes.
                if (toNumberNodeValue_ != null) {
                    EnumerableOwnPropertyNamesNode namesNodeValue_ = this.namesNode_;
                    if (namesNodeValue_ != null) {
                        ToTemporalDateNode toTemporalDateNodeValue_ = this.toTemporalDateNode_;
                        if (toTemporalDateNodeValue_ != null) {
                            JSToStringNode toStringNodeValue_ = this.toStringNode_;
                            if (toStringNodeValue_ != null) {
                                TruffleString.EqualNode equalNodeValue_ = this.equalNode_;
                                if (equalNodeValue_ != null) {
                                    TemporalRoundDurationNode roundDurationNodeValue_ = this.roundDurationNode_;
                                    if (roundDurationNodeValue_ != null) {
                                        TemporalGetOptionNode getOptionNodeValue_ = this.getOptionNode_;
                                        if (getOptionNodeValue_ != null) {
                                            // The profiles are static singletons; their per-node
                                            // state lives in this node's state_0_ through the
                                            // sub-updaters.
                                            return since(thisNodeValue_1, arg1NodeValue_, arg2NodeValue_, toNumberNodeValue_, namesNodeValue_, toTemporalDateNodeValue_, toStringNodeValue_, equalNodeValue_, roundDurationNodeValue_, getOptionNodeValue_, INLINED_SINCE_ERROR_BRANCH_, INLINED_SINCE_OPTION_UNDEFINED_);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // The negated guard keeps PlainDate receivers out of invalidReceiver even when both
            // bits are set.
            if ((state_0 & 0b10) != 0 /* is-active invalidReceiver(Object, Object, Object) */ && (!(JSGuards.isJSTemporalPlainDate(thisNodeValue_)))) {
                return invalidReceiver(thisNodeValue_, arg1NodeValue_, arg2NodeValue_);
            }
        }
        // A miss leaves compiled code, because the state about to change was treated as constant
        // by the compiler.
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return executeAndSpecialize(thisNodeValue_, arg1NodeValue_, arg2NodeValue_);
    }

    @Override
    public void executeVoid(VirtualFrame frameValue) {
        execute(frameValue);
        return;
    }

    /**
     * Interpreter-only slow path. Both cases return a value the declared JSTemporalDurationObject
     * type can hold, so the state is updated and the result computed in one pass.
     */
    private JSTemporalDurationObject executeAndSpecialize(Object thisNodeValue, Object arg1NodeValue, Object arg2NodeValue) {
        int state_0 = state_0_;
        if (thisNodeValue instanceof JSTemporalPlainDateObject) {
            JSTemporalPlainDateObject thisNodeValue_ = (JSTemporalPlainDateObject) thisNodeValue;
            {
                // Each helper follows the same sequence: adopt it as a child, reject null, fence,
                // then store. This keeps every cache write ordered before the final state write.
                JSToNumberNode toNumberNodeValue_ = this.insert((JSToNumberNode.create()));
                Objects.requireNonNull((toNumberNodeValue_), "Specialization 'since(JSTemporalPlainDateObject, Object, Object, JSToNumberNode, EnumerableOwnPropertyNamesNode, ToTemporalDateNode, JSToStringNode, EqualNode, TemporalRoundDurationNode, TemporalGetOptionNode, InlinedBranchProfile, InlinedConditionProfile)' cache 'toNumber' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                VarHandle.storeStoreFence();
                this.toNumberNode_ = toNumberNodeValue_;
                // Created with this node's context, like the date conversion and rounding helpers
                // below; the other helpers take no context.
                EnumerableOwnPropertyNamesNode namesNodeValue_ = this.insert((EnumerableOwnPropertyNamesNode.createKeys(getContext())));
                Objects.requireNonNull((namesNodeValue_), "Specialization 'since(JSTemporalPlainDateObject, Object, Object, JSToNumberNode, EnumerableOwnPropertyNamesNode, ToTemporalDateNode, JSToStringNode, EqualNode, TemporalRoundDurationNode, TemporalGetOptionNode, InlinedBranchProfile, InlinedConditionProfile)' cache 'namesNode' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                VarHandle.storeStoreFence();
                this.namesNode_ = namesNodeValue_;
                ToTemporalDateNode toTemporalDateNodeValue_ = this.insert((ToTemporalDateNodeGen.create(getContext())));
                Objects.requireNonNull((toTemporalDateNodeValue_), "Specialization 'since(JSTemporalPlainDateObject, Object, Object, JSToNumberNode, EnumerableOwnPropertyNamesNode, ToTemporalDateNode, JSToStringNode, EqualNode, TemporalRoundDurationNode, TemporalGetOptionNode, InlinedBranchProfile, InlinedConditionProfile)' cache 'toTemporalDate' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                VarHandle.storeStoreFence();
                this.toTemporalDateNode_ = toTemporalDateNodeValue_;
                JSToStringNode toStringNodeValue_ = this.insert((JSToStringNode.create()));
                Objects.requireNonNull((toStringNodeValue_), "Specialization 'since(JSTemporalPlainDateObject, Object, Object, JSToNumberNode, EnumerableOwnPropertyNamesNode, ToTemporalDateNode, JSToStringNode, EqualNode, TemporalRoundDurationNode, TemporalGetOptionNode, InlinedBranchProfile, InlinedConditionProfile)' cache 'toStringNode' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                VarHandle.storeStoreFence();
                this.toStringNode_ = toStringNodeValue_;
                TruffleString.EqualNode equalNodeValue_ = this.insert((TruffleString.EqualNode.create()));
                Objects.requireNonNull((equalNodeValue_), "Specialization 'since(JSTemporalPlainDateObject, Object, Object, JSToNumberNode, EnumerableOwnPropertyNamesNode, ToTemporalDateNode, JSToStringNode, EqualNode, TemporalRoundDurationNode, TemporalGetOptionNode, InlinedBranchProfile, InlinedConditionProfile)' cache 'equalNode' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                VarHandle.storeStoreFence();
                this.equalNode_ = equalNodeValue_;
                TemporalRoundDurationNode roundDurationNodeValue_ = this.insert((TemporalRoundDurationNodeGen.create(getContext())));
                Objects.requireNonNull((roundDurationNodeValue_), "Specialization 'since(JSTemporalPlainDateObject, Object, Object, JSToNumberNode, EnumerableOwnPropertyNamesNode, ToTemporalDateNode, JSToStringNode, EqualNode, TemporalRoundDurationNode, TemporalGetOptionNode, InlinedBranchProfile, InlinedConditionProfile)' cache 'roundDurationNode' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                VarHandle.storeStoreFence();
                this.roundDurationNode_ = roundDurationNodeValue_;
                TemporalGetOptionNode getOptionNodeValue_ = this.insert((TemporalGetOptionNodeGen.create()));
                Objects.requireNonNull((getOptionNodeValue_), "Specialization 'since(JSTemporalPlainDateObject, Object, Object, JSToNumberNode, EnumerableOwnPropertyNamesNode, ToTemporalDateNode, JSToStringNode, EqualNode, TemporalRoundDurationNode, TemporalGetOptionNode, InlinedBranchProfile, InlinedConditionProfile)' cache 'getOptionNode' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                VarHandle.storeStoreFence();
                this.getOptionNode_ = getOptionNodeValue_;
                // Set only after all seven stores, so a reader that sees 0b1 finds every helper
                // non-null. OR-ing keeps any profile bits and the invalidReceiver bit.
                this.state_0_ = state_0 = state_0 | 0b1 /* add-active since(JSTemporalPlainDateObject, Object, Object, JSToNumberNode, EnumerableOwnPropertyNamesNode, ToTemporalDateNode, JSToStringNode, EqualNode, TemporalRoundDurationNode, TemporalGetOptionNode, InlinedBranchProfile, InlinedConditionProfile) */;
                return since(thisNodeValue_, arg1NodeValue, arg2NodeValue, toNumberNodeValue_, namesNodeValue_, toTemporalDateNodeValue_, toStringNodeValue_, equalNodeValue_, roundDurationNodeValue_, getOptionNodeValue_, INLINED_SINCE_ERROR_BRANCH_, INLINED_SINCE_OPTION_UNDEFINED_);
            }
        } else {
            if ((!(JSGuards.isJSTemporalPlainDate(thisNodeValue)))) {
                // Leaves profile bits untouched. For example, a prior state of 0b101 becomes
                // 0b111.
                this.state_0_ = state_0 = state_0 | 0b10 /* add-active invalidReceiver(Object, Object, Object) */;
                return invalidReceiver(thisNodeValue, arg1NodeValue, arg2NodeValue);
            } else {
                // Reached only if the guard calls the value a PlainDate while it is not a
                // JSTemporalPlainDateObject; no case applies, so all three nodes and values are
                // reported.
                throw new UnsupportedSpecializationException(this, new Node[] {this.thisNode_, this.arg1Node_, this.arg2Node_}, thisNodeValue, arg1NodeValue, arg2NodeValue);
            }
        }
    }

    @Override
    public NodeCost getCost() {
        int state_0 = state_0_;
        // Only the case bits decide the cost. For example, state 0b11101 masks to 0b01, which is
        // monomorphic.
        if ((state_0 & 0b11) == 0) {
            return NodeCost.UNINITIALIZED;
        } else {
            // Same lowest-bit test as elsewhere, applied to the masked value: 0b11 & 0b10 is
            // nonzero, so the node is polymorphic.
            if (((state_0 & 0b11) & ((state_0 & 0b11) - 1)) == 0) {
                return NodeCost.MONOMORPHIC;
            } else {
                return NodeCost.POLYMORPHIC;
            }
        }
    }

    @Override
    public Introspection getIntrospectionData() {
        int state_0 = state_0_;
        // The since entry counts as active only when its bit is set and all seven helpers are
        // present. Its cache list holds those helpers followed by the two shared profile objects.
        return Introspection.Provider.create(new Object[] {
        0, // generation
        new Object[] {
                "since",
                ((state_0 & 0b1) != 0 /* is-active since(JSTemporalPlainDateObject, Object, Object, JSToNumberNode, EnumerableOwnPropertyNamesNode, ToTemporalDateNode, JSToStringNode, EqualNode, TemporalRoundDurationNode, TemporalGetOptionNode, InlinedBranchProfile, InlinedConditionProfile) */ && toNumberNode_ != null && namesNode_ != null && toTemporalDateNode_ != null && toStringNode_ != null && equalNode_ != null && roundDurationNode_ != null && getOptionNode_ != null) ? (byte) 1 : (byte) 0,
                            !((state_0 & 0b1) != 0 /* is-active since(JSTemporalPlainDateObject, Object, Object, JSToNumberNode, EnumerableOwnPropertyNamesNode, ToTemporalDateNode, JSToStringNode, EqualNode, TemporalRoundDurationNode, TemporalGetOptionNode, InlinedBranchProfile, InlinedConditionProfile) */ && toNumberNode_ != null && namesNode_ != null && toTemporalDateNode_ != null && toStringNode_ != null && equalNode_ != null && roundDurationNode_ != null && getOptionNode_ != null) ? null : new ArrayList<>(
                                Collections.singletonList(Arrays.asList(new Object[] {
                toNumberNode_,
                namesNode_,
                toTemporalDateNode_,
                toStringNode_,
                equalNode_,
                roundDurationNode_,
                getOptionNode_,
                INLINED_SINCE_ERROR_BRANCH_,
                INLINED_SINCE_OPTION_UNDEFINED_,
                                })))
        },
        new Object[] {
                "invalidReceiver",
                ((state_0 & 0b10) != 0 /* is-active invalidReceiver(Object, Object, Object) */) ? (byte) 1 : (byte) 0,
                null
        }});
    }

    @NeverDefault
    public static TemporalPlainDatePrototypeBuiltins.JSTemporalPlainDateSince create(JSContext context, JSBuiltin builtin, JavaScriptNode[] arguments) {
        // Public entry point that builds a node from the context, the builtin and up to three
        // argument nodes.
        return new TemporalPlainDatePrototypeBuiltinsFactory$JSTemporalPlainDateSinceNodeGen(context, builtin, arguments);
    }

}

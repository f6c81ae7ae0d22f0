/*
 * Runs the since method of Temporal ZonedDateTime objects as a self-specializing node. execute
 * evaluates the receiver, other and options children, then reads the state_0_ bits to pick a path.
 * One path calls the superclass since with the typed receiver, eight cached helper nodes and two
 * inlined profiles. The other calls invalidReceiver for receivers that are not Temporal
 * ZonedDateTimes. When no active path fits, execute drops to the interpreter and calls
 * executeAndSpecialize, which creates the helpers, sets the matching bit and makes the call.
 * getCost and getIntrospectionData report from the same bits.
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

@GeneratedBy(TemporalZonedDateTimePrototypeBuiltins.JSTemporalZonedDateTimeSince.class)
@SuppressWarnings("unused")
public final class TemporalZonedDateTimePrototypeBuiltinsFactory$JSTemporalZonedDateTimeSinceNodeGen extends TemporalZonedDateTimePrototypeBuiltins.JSTemporalZonedDateTimeSince implements Introspection.Provider {

    /**
     * The two profiles below keep their state inside state_0_ rather than in fields of their own.
     * subUpdater takes an offset and a length. That leaves bits 0 and 1 as the specialization
     * flags, so no profile update can clobber them.
     */
    private static final InlineSupport.StateField STATE_0_JSTemporalZonedDateTimeSince_UPDATER = InlineSupport.StateField.create(MethodHandles.lookup(), "state_0_");
    /**
     * Gets one bit of state_0_, at offset 2, which since uses to record that its error branch was
     * reached.
     */
    private static final InlinedBranchProfile INLINED_SINCE_ERROR_BRANCH_ = InlinedBranchProfile.inline(InlineSupport.InlineTarget.create(InlinedBranchProfile.class, STATE_0_JSTemporalZonedDateTimeSince_UPDATER.subUpdater(2, 1)));
    /**
     * Gets two bits of state_0_, offsets 3 and 4, which since uses to profile the condition passed
     * to it as "option undefined".
     */
    private static final InlinedConditionProfile INLINED_SINCE_OPTION_UNDEFINED_ = InlinedConditionProfile.inline(InlineSupport.InlineTarget.create(InlinedConditionProfile.class, STATE_0_JSTemporalZonedDateTimeSince_UPDATER.subUpdater(3, 2)));

    /**
     * Argument children in call order (receiver, other, options). The constructor fills them by
     * position, and getArguments returns them in the same order.
     */
    @Child private JavaScriptNode receiverNode_;
    @Child private JavaScriptNode otherNode_;
    @Child private JavaScriptNode optionsNode_;

    /**
     * Bit 0 marks since as active and bit 1 marks invalidReceiver as active. Bits 2 to 4 belong to
     * the inlined profiles. Because the field is CompilationFinal, compiled code treats it as a
     * constant. That is why any change goes through transferToInterpreterAndInvalidate first.
     */
    @CompilationFinal @UnsafeAccessedField private int state_0_;
    /**
     * The eight helper fields stay null until executeAndSpecialize first takes the since path.
     * execute checks each one for null before use, and falls back to specialization if any is
     * still unset.
     */
    @Child private JSToNumberNode toNumberNode;
    @Child private EnumerableOwnPropertyNamesNode namesNode;
    @Child private ToTemporalZonedDateTimeNode toTemporalZonedDateTimeNode;
    @Child private JSToStringNode toStringNode;
    @Child private TruffleString.EqualNode equalNode;
    @Child private TemporalDurationAddNode durationAddNode;
    @Child private TemporalRoundDurationNode roundDurationNode;
    @Child private TemporalGetOptionNode getOptionNode;

    /**
     * A null array, or one shorter than three, leaves the missing children null. For example, an
     * array of length 1 sets only receiverNode_.
     */
    private TemporalZonedDateTimePrototypeBuiltinsFactory$JSTemporalZonedDateTimeSinceNodeGen(JSContext context, JSBuiltin builtin, JavaScriptNode[] argumentNodes) {
        super(context, builtin);
        this.receiverNode_ = argumentNodes != null && 0 < argumentNodes.length ? argumentNodes[0] : null;
        this.otherNode_ = argumentNodes != null && 1 < argumentNodes.length ? argumentNodes[1] : null;
        this.optionsNode_ = argumentNodes != null && 2 < argumentNodes.length ? argumentNodes[2] : null;
    }

    @Override
    public JavaScriptNode[] getArguments() {
        // Builds a fresh array on every call, so callers get the current children without holding
        // on to node state.
        return new JavaScriptNode[] { receiverNode_, otherNode_, optionsNode_ };
    }

    @Override
    public Object execute(VirtualFrame frameValue) {
        // Reads the state once so every check in this call sees one snapshot, even if another call
        // respecializes in between.
        int state_0 = state_0_;
        // All three children run, in order, before any dispatch. Their side effects therefore
        // happen even when the receiver turns out to be invalid.
        Object receiverNodeChildValue = this.receiverNode_.execute(frameValue);
        Object otherNodeChildValue = this.otherNode_.execute(frameValue);
        Object optionsNodeChildValue = this.optionsNode_.execute(frameValue);
        // If both flag bits are zero, the node has never specialized, so the whole fast path is
        // skipped. For example, state 0b00 & 0b11 is 0.
        if ((state_0 & 0b11) != 0 /* is-active since(JSTemporalZonedDateTimeObject, Object, Object, JSToNumberNode, EnumerableOwnPropertyNamesNode, ToTemporalZonedDateTimeNode, JSToStringNode, EqualNode, TemporalDurationAddNode, TemporalRoundDurationNode, TemporalGetOptionNode, InlinedBranchProfile, InlinedConditionProfile) || invalidReceiver(Object, Object, Object) */) {
            if ((state_0 & 0b1) != 0 /* is-active since(JSTemporalZonedDateTimeObject, Object, Object, JSToNumberNode, EnumerableOwnPropertyNamesNode, ToTemporalZonedDateTimeNode, JSToStringNode, EqualNode, TemporalDurationAddNode, TemporalRoundDurationNode, TemporalGetOptionNode, InlinedBranchProfile, InlinedConditionProfile) */) {
                if (receiverNodeChildValue instanceof JSTemporalZonedDateTimeObject) {
                    JSTemporalZonedDateTimeObject receiverNodeChildValue_ = (JSTemporalZonedDateTimeObject) receiverNodeChildValue;
                    {
                        // Each field is read into a local and checked for null. These fields are
                        // published after a store-store fence, so a non-null value means the node
                        // was fully set up before it was stored.
                        JSToNumberNode toNumberNode__ = this.toNumberNode;
                        if (toNumberNode__ != null) {
                            EnumerableOwnPropertyNamesNode namesNode__ = this.namesNode;
                            if (namesNode__ != null) {
                                ToTemporalZonedDateTimeNode toTemporalZonedDateTimeNode__ = this.toTemporalZonedDateTimeNode;
                                if (toTemporalZonedDateTimeNode__ != null) {
                                    JSToStringNode toStringNode__ = this.toStringNode;
                                    if (toStringNode__ != null) {
                                        TruffleString.EqualNode equalNode__ = this.equalNode;
                                        if (equalNode__ != null) {
                                            TemporalDurationAddNode durationAddNode__ = this.durationAddNode;
                                            if (durationAddNode__ != null) {
                                                TemporalRoundDurationNode roundDurationNode__ = this.roundDurationNode;
                                                if (roundDurationNode__ != null) {
                                                    TemporalGetOptionNode getOptionNode__ = this.getOptionNode;
                                                    if (getOptionNode__ != null) {
                                                        return super.since(receiverNodeChildValue_, otherNodeChildValue, optionsNodeChildValue, toNumberNode__, namesNode__, toTemporalZonedDateTimeNode__, toStringNode__, equalNode__, durationAddNode__, roundDurationNode__, getOptionNode__, INLINED_SINCE_ERROR_BRANCH_, INLINED_SINCE_OPTION_UNDEFINED_);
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
            }
            // The guard is the negation of isJSTemporalZonedDateTime. A ZonedDateTime receiver
            // whose since bit is not yet set therefore skips this branch and goes on to
            // specialization.
            if ((state_0 & 0b10) != 0 /* is-active invalidReceiver(Object, Object, Object) */ && !JSGuards.isJSTemporalZonedDateTime(receiverNodeChildValue)) {
                return TemporalZonedDateTimePrototypeBuiltins.JSTemporalZonedDateTimeSince.invalidReceiver(receiverNodeChildValue, otherNodeChildValue, optionsNodeChildValue);
            }
        }
        // Throws away compiled code because the state is about to change. For example, if state is
        // 0b01 and the receiver is a string, neither branch matches. executeAndSpecialize then
        // sets bit 1, and the state becomes 0b11.
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return executeAndSpecialize(receiverNodeChildValue, otherNodeChildValue, optionsNodeChildValue);
    }

    @Override
    public void executeVoid(VirtualFrame frameValue) {
        // Runs the same dispatch as execute and throws away the result; side effects and thrown
        // errors are kept.
        execute(frameValue);
        return;
    }

    /**
     * Tries the since guard first, then invalidReceiver. It throws
     * UnsupportedSpecializationException only when the receiver is not a
     * JSTemporalZonedDateTimeObject and isJSTemporalZonedDateTime still returns true.
     */
    private Object executeAndSpecialize(Object receiverNodeChildValue, Object otherNodeChildValue, Object optionsNodeChildValue) {
        int state_0 = state_0_;
        if (receiverNodeChildValue instanceof JSTemporalZonedDateTimeObject) {
            JSTemporalZonedDateTimeObject receiverNodeChildValue_ = (JSTemporalZonedDateTimeObject) receiverNodeChildValue;
            {
                // Each helper follows the same sequence. It is created and adopted with insert,
                // then checked non-null because the cache is marked as never holding a default.
                // Next comes a fence, then the store to the field. The fence orders the node's
                // initialization before the field write. This way, a thread that reads a non-null
                // field never sees a half-built node.
                JSToNumberNode toNumberNode__ = this.insert(JSToNumberNode.create());
                Objects.requireNonNull(toNumberNode__, "Specialization 'since(JSTemporalZonedDateTimeObject, Object, Object, JSToNumberNode, EnumerableOwnPropertyNamesNode, ToTemporalZonedDateTimeNode, JSToStringNode, EqualNode, TemporalDurationAddNode, TemporalRoundDurationNode, TemporalGetOptionNode, InlinedBranchProfile, InlinedConditionProfile)' cache 'toNumber' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                VarHandle.storeStoreFence();
                this.toNumberNode = toNumberNode__;
                EnumerableOwnPropertyNamesNode namesNode__ = this.insert(EnumerableOwnPropertyNamesNode.createKeys(getContext()));
                Objects.requireNonNull(namesNode__, "Specialization 'since(JSTemporalZonedDateTimeObject, Object, Object, JSToNumberNode, EnumerableOwnPropertyNamesNode, ToTemporalZonedDateTimeNode, JSToStringNode, EqualNode, TemporalDurationAddNode, TemporalRoundDurationNode, TemporalGetOptionNode, InlinedBranchProfile, InlinedConditionProfile)' cache 'namesNode' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                VarHandle.storeStoreFence();
                this.namesNode = namesNode__;
                ToTemporalZonedDateTimeNode toTemporalZonedDateTimeNode__ = this.insert(ToTemporalZonedDateTimeNodeGen.create(getContext()));
                Objects.requireNonNull(toTemporalZonedDateTimeNode__, "Specialization 'since(JSTemporalZonedDateTimeObject, Object, Object, JSToNumberNode, EnumerableOwnPropertyNamesNode, ToTemporalZonedDateTimeNode, JSToStringNode, EqualNode, TemporalDurationAddNode, TemporalRoundDurationNode, TemporalGetOptionNode, InlinedBranchProfile, InlinedConditionProfile)' cache 'toTemporalZonedDateTime' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                VarHandle.storeStoreFence();
                this.toTemporalZonedDateTimeNode = toTemporalZonedDateTimeNode__;
                JSToStringNode toStringNode__ = this.insert(JSToStringNode.create());
                Objects.requireNonNull(toStringNode__, "Specialization 'since(JSTemporalZonedDateTimeObject, Object, Object, JSToNumberNode, EnumerableOwnPropertyNamesNode, ToTemporalZonedDateTimeNode, JSToStringNode, EqualNode, TemporalDurationAddNode, TemporalRoundDurationNode, TemporalGetOptionNode, InlinedBranchProfile, InlinedConditionProfile)' cache 'toStringNode' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                VarHandle.storeStoreFence();
                this.toStringNode = toStringNode__;
                TruffleString.EqualNode equalNode__ = this.insert(TruffleString.EqualNode.create());
                Objects.requireNonNull(equalNode__, "Specialization 'since(JSTemporalZonedDateTimeObject, Object, Object, JSToNumberNode, EnumerableOwnPropertyNamesNode, ToTemporalZonedDateTimeNode, JSToStringNode, EqualNode, TemporalDurationAddNode, TemporalRoundDurationNode, TemporalGetOptionNode, InlinedBranchProfile, InlinedConditionProfile)' cache 'equalNode' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                VarHandle.storeStoreFence();
                this.equalNode = equalNode__;
                TemporalDurationAddNode durationAddNode__ = this.insert(TemporalDurationAddNodeGen.create(getContext()));
                Objects.requireNonNull(durationAddNode__, "Specialization 'since(JSTemporalZonedDateTimeObject, Object, Object, JSToNumberNode, EnumerableOwnPropertyNamesNode, ToTemporalZonedDateTimeNode, JSToStringNode, EqualNode, TemporalDurationAddNode, TemporalRoundDurationNode, TemporalGetOptionNode, InlinedBranchProfile, InlinedConditionProfile)' cache 'durationAddNode' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                VarHandle.storeStoreFence();
                this.durationAddNode = durationAddNode__;
                TemporalRoundDurationNode roundDurationNode__ = this.insert(TemporalRoundDurationNodeGen.create(getContext()));
                Objects.requireNonNull(roundDurationNode__, "Specialization 'since(JSTemporalZonedDateTimeObject, Object, Object, JSToNumberNode, EnumerableOwnPropertyNamesNode, ToTemporalZonedDateTimeNode, JSToStringNode, EqualNode, TemporalDurationAddNode, TemporalRoundDurationNode, TemporalGetOptionNode, InlinedBranchProfile, InlinedConditionProfile)' cache 'roundDurationNode' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                VarHandle.storeStoreFence();
                this.roundDurationNode = roundDurationNode__;
                TemporalGetOptionNode getOptionNode__ = this.insert(TemporalGetOptionNodeGen.create());
                Objects.requireNonNull(getOptionNode__, "Specialization 'since(JSTemporalZonedDateTimeObject, Object, Object, JSToNumberNode, EnumerableOwnPropertyNamesNode, ToTemporalZonedDateTimeNode, JSToStringNode, EqualNode, TemporalDurationAddNode, TemporalRoundDurationNode, TemporalGetOptionNode, InlinedBranchProfile, InlinedConditionProfile)' cache 'getOptionNode' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                VarHandle.storeStoreFence();
                this.getOptionNode = getOptionNode__;
                // The flag is written only after all eight helpers are stored, so execute can find
                // the since bit set together with the helpers.
                state_0 = state_0 | 0b1 /* add-active since(JSTemporalZonedDateTimeObject, Object, Object, JSToNumberNode, EnumerableOwnPropertyNamesNode, ToTemporalZonedDateTimeNode, JSToStringNode, EqualNode, TemporalDurationAddNode, TemporalRoundDurationNode, TemporalGetOptionNode, InlinedBranchProfile, InlinedConditionProfile) */;
                this.state_0_ = state_0;
                // The first call in this state is served directly from the newly created locals,
                // so it does not re-read the fields.
                return super.since(receiverNodeChildValue_, otherNodeChildValue, optionsNodeChildValue, toNumberNode__, namesNode__, toTemporalZonedDateTimeNode__, toStringNode__, equalNode__, durationAddNode__, roundDurationNode__, getOptionNode__, INLINED_SINCE_ERROR_BRANCH_, INLINED_SINCE_OPTION_UNDEFINED_);
            }
        }
        {
            // Any receiver that is not a Temporal ZonedDateTime goes here. Setting bit 1 lets
            // later calls with such receivers stay on the fast path in execute.
            if (!JSGuards.isJSTemporalZonedDateTime(receiverNodeChildValue)) {
                state_0 = state_0 | 0b10 /* add-active invalidReceiver(Object, Object, Object) */;
                this.state_0_ = state_0;
                return TemporalZonedDateTimePrototypeBuiltins.JSTemporalZonedDateTimeSince.invalidReceiver(receiverNodeChildValue, otherNodeChildValue, optionsNodeChildValue);
            }
        }
        // Reached only when neither guard above holds. It reports the three child nodes and the
        // values they produced.
        throw new UnsupportedSpecializationException(this, new Node[] { this.receiverNode_, this.otherNode_, this.optionsNode_ }, receiverNodeChildValue, otherNodeChildValue, optionsNodeChildValue);
    }

    @Override
    public NodeCost getCost() {
        // Counts the flag bits. No bits means UNINITIALIZED. x & (x - 1) == 0 holds exactly when
        // one bit is set. For example, 0b10 & 0b01 = 0 gives MONOMORPHIC, while 0b11 & 0b10 = 0b10
        // gives POLYMORPHIC.
        int state_0 = state_0_;
        if ((state_0 & 0b11) == 0) {
            return NodeCost.UNINITIALIZED;
        } else {
            if (((state_0 & 0b11) & ((state_0 & 0b11) - 1)) == 0 /* is-single-active */) {
                return NodeCost.MONOMORPHIC;
            }
        }
        return NodeCost.POLYMORPHIC;
    }

    @NeverDefault
    public static TemporalZonedDateTimePrototypeBuiltins.JSTemporalZonedDateTimeSince create(JSContext context, JSBuiltin builtin, JavaScriptNode[] argumentNodes) {
        return new TemporalZonedDateTimePrototypeBuiltinsFactory$JSTemporalZonedDateTimeSinceNodeGen(context, builtin, argumentNodes);
    }

    @Override
    public Introspection getIntrospectionData() {
        // data[0] is 0, followed by one entry per specialization in declaration order. Each entry
        // holds a name, a byte that is 1 if active and 0 if not, and a cache list.
        Object[] data = new Object[3];
        data[0] = 0;
        int state_0 = state_0_;
        Object[] sinceData = new Object[3];
        sinceData[0] = "since";
        // since counts as active only if its bit is set and all eight helper fields are non-null.
        // A bit with missing helpers is reported as inactive.
        if ((state_0 & 0b1) != 0 /* is-active since(JSTemporalZonedDateTimeObject, Object, Object, JSToNumberNode, EnumerableOwnPropertyNamesNode, ToTemporalZonedDateTimeNode, JSToStringNode, EqualNode, TemporalDurationAddNode, TemporalRoundDurationNode, TemporalGetOptionNode, InlinedBranchProfile, InlinedConditionProfile) */
                && this.toNumberNode != null && this.namesNode != null && this.toTemporalZonedDateTimeNode != null && this.toStringNode != null
                && this.equalNode != null && this.durationAddNode != null && this.roundDurationNode != null && this.getOptionNode != null) {
            sinceData[1] = (byte) 1;
            ArrayList<Object> sinceCacheData = new ArrayList<>();
            // Holds a single cache entry: the eight helpers in the order they are passed to since,
            // followed by the two shared inlined profiles.
            sinceCacheData.add(Arrays.asList(new Object[]{this.toNumberNode, this.namesNode, this.toTemporalZonedDateTimeNode, this.toStringNode, this.equalNode, this.durationAddNode, this.roundDurationNode, this.getOptionNode, INLINED_SINCE_ERROR_BRANCH_, INLINED_SINCE_OPTION_UNDEFINED_}));
            sinceData[2] = sinceCacheData;
        }
        if (sinceData[1] == null) {
            sinceData[1] = (byte) 0;
        }
        data[1] = sinceData;
        Object[] invalidReceiverData = new Object[3];
        invalidReceiverData[0] = "invalidReceiver";
        // invalidReceiver has no cached values, so only the name and the flag are filled in, and
        // its third slot stays null.
        if ((state_0 & 0b10) != 0 /* is-active invalidReceiver(Object, Object, Object) */) {
            invalidReceiverData[1] = (byte) 1;
        }
        if (invalidReceiverData[1] == null) {
            invalidReceiverData[1] = (byte) 0;
        }
        data[2] = invalidReceiverData;
        return Introspection.Provider.create(data);
    }

}

/*
 * Builds the JavaScript call node for the `until` method on plain-date objects, which picks one of
 * two behaviours from the receiver's type. Three child nodes compute the receiver, the other value
 * and the options, and `execute` evaluates all of them before it chooses a path. The first call
 * runs `executeAndSpecialize`, which creates and stores the seven helper nodes, sets a bit in
 * `state_0_` and runs either `until` or `invalidReceiver`. Later calls check those bits and the
 * receiver type and go straight to the matching method. The same `state_0_` int also holds the
 * bits of the two shared profiles, so every path reads and writes one field.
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
import java.util.List;
import java.util.Objects;

/**
 * Node class with two specializations: bit 0 of `state_0_` marks `until` for real plain-date
 * receivers, and bit 1 marks `invalidReceiver` for any other receiver; `getCost` and
 * `getIntrospectionData` report on these same bits.
 */
@GeneratedBy(TemporalPlainDatePrototypeBuiltins.JSTemporalPlainDateUntil.class)
public final class TemporalPlainDatePrototypeBuiltinsFactory$JSTemporalPlainDateUntilNodeGen extends TemporalPlainDatePrototypeBuiltins.JSTemporalPlainDateUntil implements Introspection.Provider {

    /**
     * Gives access to `state_0_` so that its bits can be split up; bits 0 and 1 hold the
     * specialization flags, and the higher bits are lent to the inlined profiles below.
     */
    private static final InlineSupport.StateField STATE_UPDATER = InlineSupport.StateField.create(MethodHandles.lookup(), "state_0_");
    /**
     * Static but not shared in state: the profile keeps its one bit (offset 2, width 1) inside
     * each node's own `state_0_`, so every node instance profiles on its own.
     */
    private static final InlinedBranchProfile errorBranchProfile = InlinedBranchProfile.inline(InlineSupport.InlineTarget.create(InlinedBranchProfile.class, STATE_UPDATER.subUpdater(2, 1)));
    /**
     * Uses two bits of `state_0_` starting at offset 3, so it never overlaps the specialization
     * bits or the branch profile's bit.
     */
    private static final InlinedConditionProfile optionUndefinedProfile = InlinedConditionProfile.inline(InlineSupport.InlineTarget.create(InlinedConditionProfile.class, STATE_UPDATER.subUpdater(3, 2)));

    /**
     * These children are read in `execute` without a null check, so the caller must supply at
     * least three argument nodes.
     */
    @Node.Child private JavaScriptNode receiverNode_;
    @Node.Child private JavaScriptNode otherNode_;
    @Node.Child private JavaScriptNode optionsNode_;

    /**
     * Compiled code treats this field as a constant; any change happens only in
     * `executeAndSpecialize`, after `transferToInterpreterAndInvalidate` has thrown away the
     * compiled code that relied on the old value.
     */
    @CompilerDirectives.CompilationFinal @InlineSupport.UnsafeAccessedField private int state_0_;

    /**
     * The helper nodes stay null until the first plain-date receiver reaches
     * `executeAndSpecialize`; after that they are set once and never replaced.
     */
    @Node.Child private JSToNumberNode toNumberNode;
    @Node.Child private EnumerableOwnPropertyNamesNode namesNode;
    @Node.Child private ToTemporalDateNode toTemporalDateNode;
    @Node.Child private JSToStringNode toStringNode;
    @Node.Child private TruffleString.EqualNode equalNode;
    @Node.Child private TemporalRoundDurationNode roundDurationNode;
    @Node.Child private TemporalGetOptionNode getOptionNode;

    /**
     * A missing or short `argumentNodes` array leaves the matching child null rather than failing
     * here.
     */
    private TemporalPlainDatePrototypeBuiltinsFactory$JSTemporalPlainDateUntilNodeGen(JSContext context, JSBuiltin builtin, JavaScriptNode[] argumentNodes) {
        super(context, builtin);
        this.receiverNode_ = argumentNodes != null && argumentNodes.length > 0 ? argumentNodes[0] : null;
        this.otherNode_ = argumentNodes != null && argumentNodes.length > 1 ? argumentNodes[1] : null;
        this.optionsNode_ = argumentNodes != null && argumentNodes.length > 2 ? argumentNodes[2] : null;
    }

    @Override
    public JavaScriptNode[] getArguments() {
        // Returns a new array each time, in the same order as the constructor's indexes.
        return new JavaScriptNode[]{receiverNode_, otherNode_, optionsNode_};
    }

    @Override
    public Object execute(VirtualFrame frameValue) {
        // The state is read once so that every check in this call sees the same bits.
        int state = state_0_;
        Object argumentReceiverValue_ = receiverNode_.execute(frameValue);
        Object argumentOtherValue_ = otherNode_.execute(frameValue);
        // The three arguments are evaluated in order, and before any type check, so their side
        // effects happen even when the receiver turns out to be invalid.
        Object argumentOptionsValue = optionsNode_.execute(frameValue);
        // A mask of `0b11` tests whether either specialization is active; a state of zero means no
        // call has been specialized yet.
        if ((state & 0b11) != 0 /* is-active */) {
            // The fast path needs bit 0 set, a plain-date receiver, and every cached helper
            // non-null; if any check fails, control goes on to the next test instead of calling
            // `until` with a null helper.
            if ((state & 0b1) != 0 /* is-active until(JSTemporalPlainDateObject, Object, Object, JSToNumberNode, EnumerableOwnPropertyNamesNode, ToTemporalDateNode, JSToStringNode, EqualNode, TemporalRoundDurationNode, TemporalGetOptionNode, InlinedBranchProfile, InlinedConditionProfile) */ && argumentReceiverValue_ instanceof JSTemporalPlainDateObject) {
                JSTemporalPlainDateObject argumentReceiverValue__ = (JSTemporalPlainDateObject) argumentReceiverValue_;
                JSToNumberNode toNumberNode__ = this.toNumberNode;
                if (toNumberNode__ != null) {
                    EnumerableOwnPropertyNamesNode namesNode__ = this.namesNode;
                    if (namesNode__ != null) {
                        ToTemporalDateNode toTemporalDate__ = this.toTemporalDateNode;
                        if (toTemporalDate__ != null) {
                            JSToStringNode toStringNode__ = this.toStringNode;
                            if (toStringNode__ != null) {
                                TruffleString.EqualNode equalNode__ = this.equalNode;
                                if (equalNode__ != null) {
                                    TemporalRoundDurationNode roundDurationNode__ = this.roundDurationNode;
                                    if (roundDurationNode__ != null) {
                                        TemporalGetOptionNode getOptionNode__ = this.getOptionNode;
                                        if (getOptionNode__ != null) {
                                            return until(argumentReceiverValue__, argumentOtherValue_, argumentOptionsValue, toNumberNode__, namesNode__, toTemporalDate__, toStringNode__, equalNode__, roundDurationNode__, getOptionNode__, errorBranchProfile, optionUndefinedProfile);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // Taken only when bit 1 is set and the receiver is not a plain date, so a node that
            // has seen both kinds of receiver dispatches here without a slow-path round trip.
            if ((state & 0b10) != 0 /* is-active invalidReceiver(Object, Object, Object) */ && !(JSGuards.isJSTemporalPlainDate(argumentReceiverValue_))) {
                return invalidReceiver(argumentReceiverValue_, argumentOtherValue_, argumentOptionsValue);
            }
        }
        // Reached for the first call or for a receiver kind not seen yet; the compiled code is
        // invalidated because `executeAndSpecialize` is about to change `state_0_`.
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return executeAndSpecialize(argumentReceiverValue_, argumentOtherValue_, argumentOptionsValue);
    }

    @Override
    public void executeVoid(VirtualFrame frameValue) {
        execute(frameValue);
    }

    /**
     * Chooses and records a specialization for these argument values. For example, a first call
     * with a plain-date receiver moves the state from 0 to `0b01`. A later call with a string
     * receiver then comes here and adds `0b10`, which makes the state `0b11`.
     */
    private JSTemporalDurationObject executeAndSpecialize(Object argumentReceiverValue, Object argumentOtherValue, Object argumentOptionsValue) {
        int state = state_0_;
        if (argumentReceiverValue instanceof JSTemporalPlainDateObject) {
            JSTemporalPlainDateObject argumentReceiverValue_ = (JSTemporalPlainDateObject) argumentReceiverValue;
            // `insert` adopts the new node as a child of this node before it is used.
            JSToNumberNode toNumberNode__ = (JSToNumberNode) insert((JSToNumberNode.create()));
            Objects.requireNonNull(toNumberNode__, "Specialization 'until(JSTemporalPlainDateObject, Object, Object, JSToNumberNode, EnumerableOwnPropertyNamesNode, ToTemporalDateNode, JSToStringNode, EqualNode, TemporalRoundDurationNode, TemporalGetOptionNode, InlinedBranchProfile, InlinedConditionProfile)'" + " cache 'toNumber' returned a 'null' default value. " + "The cache initializer must never return a default value for this cache. " + "Use @Cached(neverDefault=false) to allow default values for this cached value or " + "make sure the cache initializer never returns 'null'.");
            // The fence makes the fully built helper visible before its field is written, so a
            // thread on the fast path sees either null or a complete node.
            VarHandle.storeStoreFence();
            this.toNumberNode = toNumberNode__;
            EnumerableOwnPropertyNamesNode namesNode__ = (EnumerableOwnPropertyNamesNode) insert((EnumerableOwnPropertyNamesNode.createKeys(getContext())));
            Objects.requireNonNull(namesNode__, "Specialization 'until(JSTemporalPlainDateObject, Object, Object, JSToNumberNode, EnumerableOwnPropertyNamesNode, ToTemporalDateNode, JSToStringNode, EqualNode, TemporalRoundDurationNode, TemporalGetOptionNode, InlinedBranchProfile, InlinedConditionProfile)'" + " cache 'namesNode' returned a 'null' default value. " + "The cache initializer must never return a default value for this cache. " + "Use @Cached(neverDefault=false) to allow default values for this cached value or " + "make sure the cache initializer never returns 'null'.");
            VarHandle.storeStoreFence();
            this.namesNode = namesNode__;
            ToTemporalDateNode toTemporalDate__ = (ToTemporalDateNode) insert((ToTemporalDateNodeGen.create(getContext())));
            Objects.requireNonNull(toTemporalDate__, "Specialization 'until(JSTemporalPlainDateObject, Object, Object, JSToNumberNode, EnumerableOwnPropertyNamesNode, ToTemporalDateNode, JSToStringNode, EqualNode, TemporalRoundDurationNode, TemporalGetOptionNode, InlinedBranchProfile, InlinedConditionProfile)'" + " cache 'toTemporalDate' returned a 'null' default value. " + "The cache initializer must never return a default value for this cache. " + "Use @Cached(neverDefault=false) to allow default values for this cached value or " + "make sure the cache initializer never returns 'null'.");
            VarHandle.storeStoreFence();
            this.toTemporalDateNode = toTemporalDate__;
            JSToStringNode toStringNode__ = (JSToStringNode) insert((JSToStringNode.create()));
            Objects.requireNonNull(toStringNode__, "Specialization 'until(JSTemporalPlainDateObject, Object, Object, JSToNumberNode, EnumerableOwnPropertyNamesNode, ToTemporalDateNode, JSToStringNode, EqualNode, TemporalRoundDurationNode, TemporalGetOptionNode, InlinedBranchProfile, InlinedConditionProfile)'" + " cache 'toStringNode' returned a 'null' default value. " + "The cache initializer must never return a default value for this cache. " + "Use @Cached(neverDefault=false) to allow default values for this cached value or " + "make sure the cache initializer never returns 'null'.");
            VarHandle.storeStoreFence();
            this.toStringNode = toStringNode__;
            TruffleString.EqualNode equalNode__ = (TruffleString.EqualNode) insert((TruffleString.EqualNode.create()));
            Objects.requireNonNull(equalNode__, "Specialization 'until(JSTemporalPlainDateObject, Object, Object, JSToNumberNode, EnumerableOwnPropertyNamesNode, ToTemporalDateNode, JSToStringNode, EqualNode, TemporalRoundDurationNode, TemporalGetOptionNode, InlinedBranchProfile, InlinedConditionProfile)'" + " cache 'equalNode' returned a 'null' default value. " + "The cache initializer must never return a default value for this cache. " + "Use @Cached(neverDefault=false) to allow default values for this cached value or " + "make sure the cache initializer never returns 'null'.");
            VarHandle.storeStoreFence();
            this.equalNode = equalNode__;
            TemporalRoundDurationNode roundDurationNode__ = (TemporalRoundDurationNode) insert((TemporalRoundDurationNodeGen.create(getContext())));
            Objects.requireNonNull(roundDurationNode__, "Specialization 'until(JSTemporalPlainDateObject, Object, Object, JSToNumberNode, EnumerableOwnPropertyNamesNode, ToTemporalDateNode, JSToStringNode, EqualNode, TemporalRoundDurationNode, TemporalGetOptionNode, InlinedBranchProfile, InlinedConditionProfile)'" + " cache 'roundDurationNode' returned a 'null' default value. " + "The cache initializer must never return a default value for this cache. " + "Use @Cached(neverDefault=false) to allow default values for this cached value or " + "make sure the cache initializer never returns 'null'.");
            VarHandle.storeStoreFence();
            this.roundDurationNode = roundDurationNode__;
            TemporalGetOptionNode getOptionNode__ = (TemporalGetOptionNode) insert((TemporalGetOptionNodeGen.create()));
            Objects.requireNonNull(getOptionNode__, "Specialization 'until(JSTemporalPlainDateObject, Object, Object, JSToNumberNode, EnumerableOwnPropertyNamesNode, ToTemporalDateNode, JSToStringNode, EqualNode, TemporalRoundDurationNode, TemporalGetOptionNode, InlinedBranchProfile, InlinedConditionProfile)'" + " cache 'getOptionNode' returned a 'null' default value. " + "The cache initializer must never return a default value for this cache. " + "Use @Cached(neverDefault=false) to allow default values for this cached value or " + "make sure the cache initializer never returns 'null'.");
            VarHandle.storeStoreFence();
            this.getOptionNode = getOptionNode__;
            // The bit is set only after all seven helpers are stored, and the new state is kept in
            // the local as well for the return that follows.
            state_0_ = state = state | 0b1 /* add-active until(JSTemporalPlainDateObject, Object, Object, JSToNumberNode, EnumerableOwnPropertyNamesNode, ToTemporalDateNode, JSToStringNode, EqualNode, TemporalRoundDurationNode, TemporalGetOptionNode, InlinedBranchProfile, InlinedConditionProfile) */;
            return until(argumentReceiverValue_, argumentOtherValue, argumentOptionsValue, toNumberNode__, namesNode__, toTemporalDate__, toStringNode__, equalNode__, roundDurationNode__, getOptionNode__, errorBranchProfile, optionUndefinedProfile);
        } else if (!(JSGuards.isJSTemporalPlainDate(argumentReceiverValue))) {
            state_0_ = state = state | 0b10 /* add-active invalidReceiver(Object, Object, Object) */;
            return invalidReceiver(argumentReceiverValue, argumentOtherValue, argumentOptionsValue);
        } else {
            // Thrown only if the guard accepts the receiver as a plain date while it is not a
            // `JSTemporalPlainDateObject` instance, because neither specialization covers that
            // case.
            throw new UnsupportedSpecializationException(this, new Node[]{this.receiverNode_, this.otherNode_, this.optionsNode_}, argumentReceiverValue, argumentOtherValue, argumentOptionsValue);
        }
    }

    /**
     * Classifies the node by how many of the two bits are set. A state of `0b01` gives `1 & 0 ==
     * 0`, which is MONOMORPHIC. A state of `0b11` gives `3 & 2 == 2`, which is POLYMORPHIC.
     */
    @Override
    public NodeCost getCost() {
        int state = state_0_;
        if ((state & 0b11) == 0) {
            return NodeCost.UNINITIALIZED;
        } else if (((state & 0b11) & ((state & 0b11) - 1)) == 0 /* is-single-active */) {
            return NodeCost.MONOMORPHIC;
        } else {
            return NodeCost.POLYMORPHIC;
        }
    }

    @Override
    public Introspection getIntrospectionData() {
        // The layout is slot 0 set to 0, then one entry for each specialization; each entry holds
        // its name, an active byte (1 or 0) and, for `until`, a list with one row of cached
        // values.
        Object[] cachedData = new Object[3];
        cachedData[0] = 0;
        int state = state_0_;
        Object[] data = new Object[3];
        data[0] = "until";
        if ((state & 0b1) != 0 /* is-active until(JSTemporalPlainDateObject, Object, Object, JSToNumberNode, EnumerableOwnPropertyNamesNode, ToTemporalDateNode, JSToStringNode, EqualNode, TemporalRoundDurationNode, TemporalGetOptionNode, InlinedBranchProfile, InlinedConditionProfile) */) {
            // The cached row is listed only when every helper is present, so a node read while it
            // is still being specialized shows `until` as inactive.
            if (this.toNumberNode != null && this.namesNode != null && this.toTemporalDateNode != null && this.toStringNode != null && this.equalNode != null && this.roundDurationNode != null && this.getOptionNode != null) {
                data[1] = (byte) 1;
                List<Object> dataList = new ArrayList<>();
                dataList.add(Arrays.asList(this.toNumberNode, this.namesNode, this.toTemporalDateNode, this.toStringNode, this.equalNode, this.roundDurationNode, this.getOptionNode, errorBranchProfile, optionUndefinedProfile));
                data[2] = dataList;
            }
        }
        // Defaults to the inactive byte whenever the cached row was not filled in above.
        if (data[1] == null) {
            data[1] = (byte) 0;
        }
        cachedData[1] = data;
        Object[] data1 = new Object[3];
        data1[0] = "invalidReceiver";
        // `invalidReceiver` has no cached values, so its entry records only whether bit 1 is set.
        if ((state & 0b10) != 0 /* is-active invalidReceiver(Object, Object, Object) */) {
            data1[1] = (byte) 1;
        }
        if (data1[1] == null) {
            data1[1] = (byte) 0;
        }
        cachedData[2] = data1;
        return Introspection.Provider.create(cachedData);
    }

    /**
     * Marked never-default because it always returns a new node.
     */
    @NeverDefault
    public static TemporalPlainDatePrototypeBuiltins.JSTemporalPlainDateUntil create(JSContext context, JSBuiltin builtin, JavaScriptNode[] argumentNodes) {
        return new TemporalPlainDatePrototypeBuiltinsFactory$JSTemporalPlainDateUntilNodeGen(context, builtin, argumentNodes);
    }

}

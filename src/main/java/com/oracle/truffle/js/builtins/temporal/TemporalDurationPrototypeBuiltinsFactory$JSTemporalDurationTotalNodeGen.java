/*
 * Implements the Temporal Duration total builtin as a self-specializing node: it evaluates the
 * receiver and the second argument, then dispatches on the low two bits of state_0_. Bit 0 means
 * the total path is active and its seven helper children exist. Bit 1 means the invalidReceiver
 * path is active. When no active path matches, the node drops to the interpreter, and
 * executeAndSpecialize creates the helpers or picks invalidReceiver, sets the bit and runs that
 * path. executeDouble, executeVoid, getCost and getIntrospectionData all read the same state word.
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
import com.oracle.truffle.api.nodes.UnexpectedResultException;
import com.oracle.truffle.api.profiles.InlinedBranchProfile;
import com.oracle.truffle.api.profiles.InlinedConditionProfile;
import com.oracle.truffle.api.strings.TruffleString;
import com.oracle.truffle.js.nodes.JSGuards;
import com.oracle.truffle.js.nodes.JSTypesGen;
import com.oracle.truffle.js.nodes.JavaScriptNode;
import com.oracle.truffle.js.nodes.access.EnumerableOwnPropertyNamesNode;
import com.oracle.truffle.js.nodes.cast.JSNumberToBigIntNode;
import com.oracle.truffle.js.nodes.cast.JSNumberToBigIntNodeGen;
import com.oracle.truffle.js.nodes.function.JSBuiltin;
import com.oracle.truffle.js.nodes.temporal.TemporalGetOptionNode;
import com.oracle.truffle.js.nodes.temporal.TemporalGetOptionNodeGen;
import com.oracle.truffle.js.nodes.temporal.TemporalRoundDurationNode;
import com.oracle.truffle.js.nodes.temporal.TemporalRoundDurationNodeGen;
import com.oracle.truffle.js.nodes.temporal.TemporalUnbalanceDurationRelativeNode;
import com.oracle.truffle.js.nodes.temporal.TemporalUnbalanceDurationRelativeNodeGen;
import com.oracle.truffle.js.nodes.temporal.ToRelativeTemporalObjectNode;
import com.oracle.truffle.js.nodes.temporal.ToRelativeTemporalObjectNodeGen;
import com.oracle.truffle.js.runtime.JSContext;
import com.oracle.truffle.js.runtime.builtins.temporal.JSTemporalDurationObject;

import java.lang.invoke.MethodHandles;
import java.lang.invoke.VarHandle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Objects;

/**
 * Only the dispatch, caching and state handling live here; total and invalidReceiver themselves
 * are inherited from JSTemporalDurationTotal.
 */
@GeneratedBy(TemporalDurationPrototypeBuiltins.JSTemporalDurationTotal.class)
public final class TemporalDurationPrototypeBuiltinsFactory$JSTemporalDurationTotalNodeGen extends TemporalDurationPrototypeBuiltins.JSTemporalDurationTotal implements Introspection.Provider {

    /**
     * The state field is looked up by the name "state_0_", so renaming that field breaks this
     * lookup; subUpdater slices of it back the inlined profiles below.
     */
    private static final InlineSupport.StateField STATE_0_JSTemporalDurationTotal_UPDATER = InlineSupport.StateField.create(MethodHandles.lookup(), "state_0_");
    /**
     * subUpdater(2, 1) gives the branch profile bit 2 of state_0_, just above the two
     * specialization bits. The profile is static but keeps its data in each node's own state word,
     * so it is passed into total on every call.
     */
    private static final InlinedBranchProfile INLINED_TOTAL_ERROR_BRANCH_ = InlinedBranchProfile.inline(InlineSupport.InlineTarget.create(InlinedBranchProfile.class, STATE_0_JSTemporalDurationTotal_UPDATER.subUpdater(2, 1)));
    /**
     * The condition profile takes two bits starting at offset 3, that is bits 3 and 4 of state_0_,
     * next to the branch profile.
     */
    private static final InlinedConditionProfile INLINED_TOTAL_OPTION_UNDEFINED_ = InlinedConditionProfile.inline(InlineSupport.InlineTarget.create(InlinedConditionProfile.class, STATE_0_JSTemporalDurationTotal_UPDATER.subUpdater(3, 2)));

    /**
     * Layout: bit 0 is total active, bit 1 is invalidReceiver active, bit 2 is the branch profile,
     * and bits 3 and 4 are the condition profile. Because the field is CompilationFinal, compiled
     * code treats it as a constant, so every change must come after invalidation.
     */
    @CompilationFinal @UnsafeAccessedField private int state_0_;

    /**
     * Index 0 of the argument nodes; its value is the receiver that decides which path runs.
     */
    @Child private JavaScriptNode arguments0_;
    /**
     * Index 1 of the argument nodes; its value is passed unchanged to total or invalidReceiver.
     */
    @Child private JavaScriptNode arguments1_;

    /**
     * These seven helpers are created together in executeAndSpecialize and then only read; the
     * fast paths use them only when all seven are non-null.
     */
    @Child private EnumerableOwnPropertyNamesNode total_namesNode_;
    @Child private JSNumberToBigIntNode total_toBigIntNode_;
    @Child private TruffleString.EqualNode total_equalNode_;
    @Child private ToRelativeTemporalObjectNode total_toRelativeTemporalObjectNode_;
    @Child private TemporalRoundDurationNode total_roundDurationNode_;
    @Child private TemporalUnbalanceDurationRelativeNode total_unbalanceDurationRelativeNode_;
    @Child private TemporalGetOptionNode total_getOptionNode_;

    /**
     * Any entry past the end of the arguments array, or a null array, leaves the matching child
     * null.
     */
    private TemporalDurationPrototypeBuiltinsFactory$JSTemporalDurationTotalNodeGen(JSContext context, JSBuiltin builtin, JavaScriptNode[] arguments) {
        super(context, builtin);
        this.arguments0_ = arguments != null && arguments.length > 0 ? arguments[0] : null;
        this.arguments1_ = arguments != null && arguments.length > 1 ? arguments[1] : null;
    }

    @Override
    public JavaScriptNode[] getArguments() {
        // A fresh array on each call, so writing into it never changes the child fields.
        return new JavaScriptNode[] { arguments0_, arguments1_ };
    }

    @Override
    public Object execute(VirtualFrame frameValue) {
        // State is read once, so every check in this call sees the same snapshot even if another
        // thread specializes at the same time.
        int state_ = state_0_;
        // Both arguments are evaluated before any dispatch, and the values are handed to
        // executeAndSpecialize, so their side effects happen exactly once even when the node
        // respecializes.
        Object arguments0Value_ = this.arguments0_.execute(frameValue);
        Object arguments1Value_ = this.arguments1_.execute(frameValue);
        // A single test for either bit; with state 0 nothing is active and control goes straight
        // to specialization.
        if ((state_ & 0b11) != 0 /* is-active total(JSTemporalDurationObject, Object, EnumerableOwnPropertyNamesNode, JSNumberToBigIntNode, EqualNode, ToRelativeTemporalObjectNode, TemporalRoundDurationNode, TemporalUnbalanceDurationRelativeNode, TemporalGetOptionNode, InlinedBranchProfile, InlinedConditionProfile) || invalidReceiver(Object, Object) */) {
            if ((state_ & 0b1) != 0 /* is-active total(JSTemporalDurationObject, Object, EnumerableOwnPropertyNamesNode, JSNumberToBigIntNode, EqualNode, ToRelativeTemporalObjectNode, TemporalRoundDurationNode, TemporalUnbalanceDurationRelativeNode, TemporalGetOptionNode, InlinedBranchProfile, InlinedConditionProfile) */) {
                if (arguments0Value_ instanceof JSTemporalDurationObject) {
                    JSTemporalDurationObject arguments0Value__ = (JSTemporalDurationObject) arguments0Value_;
                    EnumerableOwnPropertyNamesNode total_namesNode__ = this.total_namesNode_;
                    // The null checks stop the fast path from using helpers before
                    // executeAndSpecialize has published all of them.
                    if (total_namesNode__ != null) {
                        JSNumberToBigIntNode total_toBigIntNode__ = this.total_toBigIntNode_;
                        if (total_toBigIntNode__ != null) {
                            TruffleString.EqualNode total_equalNode__ = this.total_equalNode_;
                            if (total_equalNode__ != null) {
                                ToRelativeTemporalObjectNode total_toRelativeTemporalObjectNode__ = this.total_toRelativeTemporalObjectNode_;
                                if (total_toRelativeTemporalObjectNode__ != null) {
                                    TemporalRoundDurationNode total_roundDurationNode__ = this.total_roundDurationNode_;
                                    if (total_roundDurationNode__ != null) {
                                        TemporalUnbalanceDurationRelativeNode total_unbalanceDurationRelativeNode__ = this.total_unbalanceDurationRelativeNode_;
                                        if (total_unbalanceDurationRelativeNode__ != null) {
                                            TemporalGetOptionNode total_getOptionNode__ = this.total_getOptionNode_;
                                            if (total_getOptionNode__ != null) {
                                                return total(arguments0Value__, arguments1Value_, total_namesNode__, total_toBigIntNode__, total_equalNode__, total_toRelativeTemporalObjectNode__, total_roundDurationNode__, total_unbalanceDurationRelativeNode__, total_getOptionNode__, INLINED_TOTAL_ERROR_BRANCH_, INLINED_TOTAL_OPTION_UNDEFINED_);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // The guard is checked again because bit 1 may be set while the receiver is a
            // Duration. Example: a first call with the number 5 sets state to 0b10. A later
            // Duration receiver fails this guard, falls through, and executeAndSpecialize then
            // adds bit 0, giving 0b11.
            if ((state_ & 0b10) != 0 /* is-active invalidReceiver(Object, Object) */ && !JSGuards.isJSTemporalDuration(arguments0Value_)) {
                return TemporalDurationPrototypeBuiltins.JSTemporalDurationTotal.invalidReceiver(arguments0Value_, arguments1Value_);
            }
        }
        // The state is about to change, so compiled code built on the old constant state_0_ is
        // discarded before continuing in the interpreter.
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return executeAndSpecialize(arguments0Value_, arguments1Value_);
    }

    @Override
    public double executeDouble(VirtualFrame frameValue) throws UnexpectedResultException {
        // invalidReceiver may produce a non-double, so whenever it is active the generic execute
        // runs, and expectDouble throws UnexpectedResultException for any non-double result.
        int state_ = state_0_;
        if ((state_ & 0b10) != 0 /* is-active invalidReceiver(Object, Object) */) {
            return JSTypesGen.expectDouble(this.execute(frameValue));
        }
        Object arguments0Value_ = this.arguments0_.execute(frameValue);
        Object arguments1Value_ = this.arguments1_.execute(frameValue);
        if ((state_ & 0b1) != 0 /* is-active total(JSTemporalDurationObject, Object, EnumerableOwnPropertyNamesNode, JSNumberToBigIntNode, EqualNode, ToRelativeTemporalObjectNode, TemporalRoundDurationNode, TemporalUnbalanceDurationRelativeNode, TemporalGetOptionNode, InlinedBranchProfile, InlinedConditionProfile) */) {
            if (arguments0Value_ instanceof JSTemporalDurationObject) {
                JSTemporalDurationObject arguments0Value__ = (JSTemporalDurationObject) arguments0Value_;
                EnumerableOwnPropertyNamesNode total_namesNode__ = this.total_namesNode_;
                if (total_namesNode__ != null) {
                    JSNumberToBigIntNode total_toBigIntNode__ = this.total_toBigIntNode_;
                    if (total_toBigIntNode__ != null) {
                        TruffleString.EqualNode total_equalNode__ = this.total_equalNode_;
                        if (total_equalNode__ != null) {
                            ToRelativeTemporalObjectNode total_toRelativeTemporalObjectNode__ = this.total_toRelativeTemporalObjectNode_;
                            if (total_toRelativeTemporalObjectNode__ != null) {
                                TemporalRoundDurationNode total_roundDurationNode__ = this.total_roundDurationNode_;
                                if (total_roundDurationNode__ != null) {
                                    TemporalUnbalanceDurationRelativeNode total_unbalanceDurationRelativeNode__ = this.total_unbalanceDurationRelativeNode_;
                                    if (total_unbalanceDurationRelativeNode__ != null) {
                                        TemporalGetOptionNode total_getOptionNode__ = this.total_getOptionNode_;
                                        if (total_getOptionNode__ != null) {
                                            // With only the total path active, its result goes
                                            // back unboxed, with no Object wrapping.
                                            return total(arguments0Value__, arguments1Value_, total_namesNode__, total_toBigIntNode__, total_equalNode__, total_toRelativeTemporalObjectNode__, total_roundDurationNode__, total_unbalanceDurationRelativeNode__, total_getOptionNode__, INLINED_TOTAL_ERROR_BRANCH_, INLINED_TOTAL_OPTION_UNDEFINED_);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        CompilerDirectives.transferToInterpreterAndInvalidate();
        // After a fresh specialization the result is checked; if invalidReceiver was chosen and
        // returned a non-double, expectDouble throws UnexpectedResultException to the caller.
        return JSTypesGen.expectDouble(this.executeAndSpecialize(arguments0Value_, arguments1Value_));
    }

    @Override
    public void executeVoid(VirtualFrame frameValue) {
        int state_ = state_0_;
        try {
            // executeDouble is used only when total is the sole active path, for example state
            // 0b01. States 0b00, 0b10 and 0b11 all take the generic execute.
            if ((state_ & 0b10) == 0 /* don't-have invalidReceiver(Object, Object) */ && (state_ & 0b11) != 0) {
                this.executeDouble(frameValue);
            } else {
                this.execute(frameValue);
            }
        } catch (UnexpectedResultException ex) {
            // The result is ignored in a void context, so the mismatch only causes invalidation
            // and nothing is rethrown.
            CompilerDirectives.transferToInterpreterAndInvalidate();
        }
    }

    /**
     * Runs in the interpreter after invalidation. The JSTemporalDurationObject check comes first,
     * so a Duration receiver always selects total, even when invalidReceiver is already active.
     */
    private Object executeAndSpecialize(Object arguments0Value, Object arguments1Value) {
        int state_ = state_0_;
        if (arguments0Value instanceof JSTemporalDurationObject) {
            JSTemporalDurationObject arguments0Value_ = (JSTemporalDurationObject) arguments0Value;
            // insert adopts the new node as a child of this node before it is stored. The same
            // pattern repeats for each of the seven helpers.
            EnumerableOwnPropertyNamesNode namesNode = insert(EnumerableOwnPropertyNamesNode.createKeys(getContext()));
            // A helper factory returning null fails here with a message naming the cache, before
            // anything is stored in the field.
            Objects.requireNonNull(namesNode, "Specialization 'total(JSTemporalDurationObject, Object, EnumerableOwnPropertyNamesNode, JSNumberToBigIntNode, EqualNode, ToRelativeTemporalObjectNode, TemporalRoundDurationNode, TemporalUnbalanceDurationRelativeNode, TemporalGetOptionNode, InlinedBranchProfile, InlinedConditionProfile)' cache 'namesNode' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
            // The fence makes sure the helper is fully built before its field becomes visible to
            // threads running the fast path without locks.
            VarHandle.storeStoreFence();
            this.total_namesNode_ = namesNode;
            JSNumberToBigIntNode toBigIntNode = insert(JSNumberToBigIntNodeGen.create());
            Objects.requireNonNull(toBigIntNode, "Specialization 'total(JSTemporalDurationObject, Object, EnumerableOwnPropertyNamesNode, JSNumberToBigIntNode, EqualNode, ToRelativeTemporalObjectNode, TemporalRoundDurationNode, TemporalUnbalanceDurationRelativeNode, TemporalGetOptionNode, InlinedBranchProfile, InlinedConditionProfile)' cache 'toBigIntNode' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
            VarHandle.storeStoreFence();
            this.total_toBigIntNode_ = toBigIntNode;
            TruffleString.EqualNode equalNode = insert(TruffleString.EqualNode.create());
            Objects.requireNonNull(equalNode, "Specialization 'total(JSTemporalDurationObject, Object, EnumerableOwnPropertyNamesNode, JSNumberToBigIntNode, EqualNode, ToRelativeTemporalObjectNode, TemporalRoundDurationNode, TemporalUnbalanceDurationRelativeNode, TemporalGetOptionNode, InlinedBranchProfile, InlinedConditionProfile)' cache 'equalNode' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
            VarHandle.storeStoreFence();
            this.total_equalNode_ = equalNode;
            ToRelativeTemporalObjectNode toRelativeTemporalObjectNode = insert(ToRelativeTemporalObjectNodeGen.create(getContext()));
            Objects.requireNonNull(toRelativeTemporalObjectNode, "Specialization 'total(JSTemporalDurationObject, Object, EnumerableOwnPropertyNamesNode, JSNumberToBigIntNode, EqualNode, ToRelativeTemporalObjectNode, TemporalRoundDurationNode, TemporalUnbalanceDurationRelativeNode, TemporalGetOptionNode, InlinedBranchProfile, InlinedConditionProfile)' cache 'toRelativeTemporalObjectNode' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
            VarHandle.storeStoreFence();
            this.total_toRelativeTemporalObjectNode_ = toRelativeTemporalObjectNode;
            TemporalRoundDurationNode roundDurationNode = insert(TemporalRoundDurationNodeGen.create(getContext()));
            Objects.requireNonNull(roundDurationNode, "Specialization 'total(JSTemporalDurationObject, Object, EnumerableOwnPropertyNamesNode, JSNumberToBigIntNode, EqualNode, ToRelativeTemporalObjectNode, TemporalRoundDurationNode, TemporalUnbalanceDurationRelativeNode, TemporalGetOptionNode, InlinedBranchProfile, InlinedConditionProfile)' cache 'roundDurationNode' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
            VarHandle.storeStoreFence();
            this.total_roundDurationNode_ = roundDurationNode;
            TemporalUnbalanceDurationRelativeNode unbalanceDurationRelativeNode = insert(TemporalUnbalanceDurationRelativeNodeGen.create(getContext()));
            Objects.requireNonNull(unbalanceDurationRelativeNode, "Specialization 'total(JSTemporalDurationObject, Object, EnumerableOwnPropertyNamesNode, JSNumberToBigIntNode, EqualNode, ToRelativeTemporalObjectNode, TemporalRoundDurationNode, TemporalUnbalanceDurationRelativeNode, TemporalGetOptionNode, InlinedBranchProfile, InlinedConditionProfile)' cache 'unbalanceDurationRelativeNode' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
            VarHandle.storeStoreFence();
            this.total_unbalanceDurationRelativeNode_ = unbalanceDurationRelativeNode;
            TemporalGetOptionNode getOptionNode = insert(TemporalGetOptionNodeGen.create());
            Objects.requireNonNull(getOptionNode, "Specialization 'total(JSTemporalDurationObject, Object, EnumerableOwnPropertyNamesNode, JSNumberToBigIntNode, EqualNode, ToRelativeTemporalObjectNode, TemporalRoundDurationNode, TemporalUnbalanceDurationRelativeNode, TemporalGetOptionNode, InlinedBranchProfile, InlinedConditionProfile)' cache 'getOptionNode' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
            VarHandle.storeStoreFence();
            this.total_getOptionNode_ = getOptionNode;
            // Bit 0 is set only after all seven fields are assigned, so the fast path never sees
            // the bit without its helpers. The locals are then passed straight to total, with no
            // reread of the fields.
            this.state_0_ = state_ = state_ | 0b1 /* add-active total(JSTemporalDurationObject, Object, EnumerableOwnPropertyNamesNode, JSNumberToBigIntNode, EqualNode, ToRelativeTemporalObjectNode, TemporalRoundDurationNode, TemporalUnbalanceDurationRelativeNode, TemporalGetOptionNode, InlinedBranchProfile, InlinedConditionProfile) */;
            return total(arguments0Value_, arguments1Value, namesNode, toBigIntNode, equalNode, toRelativeTemporalObjectNode, roundDurationNode, unbalanceDurationRelativeNode, getOptionNode, INLINED_TOTAL_ERROR_BRANCH_, INLINED_TOTAL_OPTION_UNDEFINED_);
        }
        // A receiver that fails isJSTemporalDuration turns on the invalidReceiver path. Both bits
        // can end up set, since neither path removes the other.
        if (!JSGuards.isJSTemporalDuration(arguments0Value)) {
            this.state_0_ = state_ = state_ | 0b10 /* add-active invalidReceiver(Object, Object) */;
            return TemporalDurationPrototypeBuiltins.JSTemporalDurationTotal.invalidReceiver(arguments0Value, arguments1Value);
        } else {
            // Reached when isJSTemporalDuration accepts the receiver but it is not a
            // JSTemporalDurationObject; neither path applies, so the call fails with both argument
            // nodes and values reported.
            throw new UnsupportedSpecializationException(this, new Node[] {this.arguments0_, this.arguments1_}, arguments0Value, arguments1Value);
        }
    }

    @Override
    public NodeCost getCost() {
        int state_ = state_0_;
        // Both bits clear means the node has never run a path.
        if ((state_ & 0b11) == 0 /* is-not total(JSTemporalDurationObject, Object, EnumerableOwnPropertyNamesNode, JSNumberToBigIntNode, EqualNode, ToRelativeTemporalObjectNode, TemporalRoundDurationNode, TemporalUnbalanceDurationRelativeNode, TemporalGetOptionNode, InlinedBranchProfile, InlinedConditionProfile) && invalidReceiver(Object, Object) */) {
            return NodeCost.UNINITIALIZED;
        } else if ((state_ & 0b11 & ((state_ & 0b11) - 1)) == 0 /* only-active total(JSTemporalDurationObject, Object, EnumerableOwnPropertyNamesNode, JSNumberToBigIntNode, EqualNode, ToRelativeTemporalObjectNode, TemporalRoundDurationNode, TemporalUnbalanceDurationRelativeNode, TemporalGetOptionNode, InlinedBranchProfile, InlinedConditionProfile) || invalidReceiver(Object, Object) */) {
            return NodeCost.MONOMORPHIC;
        }
        return NodeCost.POLYMORPHIC;
    }

    @Override
    public Introspection getIntrospectionData() {
        // Layout: slot 0 holds 0, and each later slot holds an array of name, active flag as a
        // byte, and a list of cached values.
        Object[] objs = new Object[3];
        objs[0] = 0;
        int state_ = state_0_;
        Object[] objs1 = new Object[3];
        objs1[0] = "total";
        // total counts as active only when its bit is set and all seven helpers are present, which
        // matches the fast-path condition in execute.
        if ((state_ & 0b1) != 0 /* is-active total(JSTemporalDurationObject, Object, EnumerableOwnPropertyNamesNode, JSNumberToBigIntNode, EqualNode, ToRelativeTemporalObjectNode, TemporalRoundDurationNode, TemporalUnbalanceDurationRelativeNode, TemporalGetOptionNode, InlinedBranchProfile, InlinedConditionProfile) */ && total_namesNode_ != null && total_toBigIntNode_ != null && total_equalNode_ != null && total_toRelativeTemporalObjectNode_ != null && total_roundDurationNode_ != null && total_unbalanceDurationRelativeNode_ != null && total_getOptionNode_ != null) {
            objs1[1] = (byte) 1;
            ArrayList<Object> cached = new ArrayList<>();
            cached.add(Arrays.<Object> asList(total_namesNode_, total_toBigIntNode_, total_equalNode_, total_toRelativeTemporalObjectNode_, total_roundDurationNode_, total_unbalanceDurationRelativeNode_, total_getOptionNode_, INLINED_TOTAL_ERROR_BRANCH_, INLINED_TOTAL_OPTION_UNDEFINED_));
            objs1[2] = cached;
        }
        // An inactive path still reports an explicit 0 rather than a null flag.
        if (objs1[1] == null) {
            objs1[1] = (byte) 0;
        }
        objs[1] = objs1;
        Object[] objs2 = new Object[3];
        objs2[0] = "invalidReceiver";
        if ((state_ & 0b10) != 0 /* is-active invalidReceiver(Object, Object) */) {
            objs2[1] = (byte) 1;
        }
        if (objs2[1] == null) {
            objs2[1] = (byte) 0;
        }
        objs[2] = objs2;
        return Introspection.Provider.create(objs);
    }

    /**
     * The only way to build this node; the constructor is private.
     */
    @NeverDefault
    public static TemporalDurationPrototypeBuiltins.JSTemporalDurationTotal create(JSContext context, JSBuiltin builtin, JavaScriptNode[] arguments) {
        return new TemporalDurationPrototypeBuiltinsFactory$JSTemporalDurationTotalNodeGen(context, builtin, arguments);
    }

}

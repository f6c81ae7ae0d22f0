/*
 * Builds the call node for the toString builtin of a Temporal plain date-time. It picks one of two
 * paths by receiver type and records each pick in one int state field. execute evaluates the
 * receiver and options nodes. It then calls toString with three cached helper nodes when the
 * receiver is a JSTemporalPlainDateTimeObject, or calls invalidReceiver when the guard rejects it.
 * When an input matches no active path, control leaves compiled code and executeAndSpecialize
 * creates the helpers, sets that path's bit and runs it. Two profile objects keep their own bits
 * in the same state field, above the two path bits.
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
import com.oracle.truffle.js.nodes.cast.JSToStringNode;
import com.oracle.truffle.js.nodes.function.JSBuiltin;
import com.oracle.truffle.js.nodes.temporal.TemporalGetOptionNode;
import com.oracle.truffle.js.nodes.temporal.TemporalGetOptionNodeGen;
import com.oracle.truffle.js.runtime.JSContext;
import com.oracle.truffle.js.runtime.builtins.temporal.JSTemporalPlainDateTimeObject;

import java.lang.invoke.MethodHandles;
import java.lang.invoke.VarHandle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Objects;

@GeneratedBy(TemporalPlainDateTimePrototypeBuiltins.JSTemporalPlainDateTimeToString.class)
@SuppressWarnings("unused")
public final class TemporalPlainDateTimePrototypeBuiltinsFactory$JSTemporalPlainDateTimeToStringNodeGen extends TemporalPlainDateTimePrototypeBuiltins.JSTemporalPlainDateTimeToString implements Introspection.Provider {

    /**
     * Handle to state_0_ that lets the shared profile instances read and write their bits inside
     * this node's state word instead of in fields of their own.
     */
    private static final InlineSupport.StateField STATE_0_JSTemporalPlainDateTimeToString_UPDATER = InlineSupport.StateField.create(MethodHandles.lookup(), "state_0_");
    /**
     * Branch profile for the toString path, given one bit of state_0_ starting at bit 2, so it
     * stays clear of path bits 0 and 1.
     */
    private static final InlinedBranchProfile INLINED_TO_STRING_ERROR_BRANCH_ = InlinedBranchProfile.inline(InlineSupport.InlineTarget.create(InlinedBranchProfile.class, STATE_0_JSTemporalPlainDateTimeToString_UPDATER.subUpdater(2, 1)));
    /**
     * Condition profile for the toString path, given two bits starting at bit 3 (bits 3 and 4),
     * one for each outcome it records.
     */
    private static final InlinedConditionProfile INLINED_TO_STRING_OPTION_UNDEFINED_ = InlinedConditionProfile.inline(InlineSupport.InlineTarget.create(InlinedConditionProfile.class, STATE_0_JSTemporalPlainDateTimeToString_UPDATER.subUpdater(3, 2)));

    /**
     * Child that yields the receiver, the this value of the call.
     */
    @Child private JavaScriptNode arguments0_;
    /**
     * Child that yields the first call argument, handed to toString unchanged.
     */
    @Child private JavaScriptNode arguments1_;
    /**
     * Bit 0 marks toString active, bit 1 marks invalidReceiver active, and bits 2 to 4 belong to
     * the profiles. Compiled code treats the value as constant, so every change here is preceded
     * by invalidation.
     */
    @CompilationFinal @UnsafeAccessedField private int state_0_;
    /**
     * These three cached helpers for the toString path stay null until the first plain date-time
     * receiver arrives, and execute uses the path only when all three are set.
     */
    @Child private JSToStringNode toString_toStringNode_;
    @Child private TruffleString.EqualNode toString_equalNode_;
    @Child private TemporalGetOptionNode toString_getOptionNode_;

    /**
     * A null array, or one shorter than an index, leaves the matching child null.
     */
    private TemporalPlainDateTimePrototypeBuiltinsFactory$JSTemporalPlainDateTimeToStringNodeGen(JSContext context, JSBuiltin builtin, JavaScriptNode[] arguments) {
        super(context, builtin);
        this.arguments0_ = arguments != null && arguments.length > 0 ? arguments[0] : null;
        this.arguments1_ = arguments != null && arguments.length > 1 ? arguments[1] : null;
    }

    @Override
    public JavaScriptNode[] getArguments() {
        // Builds a fresh array on each call, so writing into it does not replace the children.
        return new JavaScriptNode[] { arguments0_, arguments1_ };
    }

    @Override
    public Object execute(VirtualFrame frameValue) {
        // Reads the state once, so both guard tests below see the same snapshot.
        int state_0 = state_0_;
        // Both arguments are evaluated before any type test, so their side effects happen once and
        // in order, whichever path then runs.
        Object arguments0Value_ = arguments0_.execute(frameValue);
        Object arguments1Value_ = arguments1_.execute(frameValue);
        // With neither bit set nothing has been specialized yet, so control goes straight to
        // executeAndSpecialize.
        if ((state_0 & 0b11) != 0 /* is-active toString(JSTemporalPlainDateTimeObject, Object, JSToStringNode, EqualNode, TemporalGetOptionNode, InlinedBranchProfile, InlinedConditionProfile) || invalidReceiver(Object, Object) */) {
            // The instanceof test is repeated because a set bit only shows the path was used
            // before, not that this receiver fits it.
            if ((state_0 & 0b1) != 0 /* is-active toString(JSTemporalPlainDateTimeObject, Object, JSToStringNode, EqualNode, TemporalGetOptionNode, InlinedBranchProfile, InlinedConditionProfile) */ && arguments0Value_ instanceof JSTemporalPlainDateTimeObject) {
                JSTemporalPlainDateTimeObject castArguments0Value_ = (JSTemporalPlainDateTimeObject) arguments0Value_;
                JSToStringNode toStringNodeValue_ = this.toString_toStringNode_;
                // A null helper sends the call on to executeAndSpecialize, which creates and
                // stores all three.
                if (toStringNodeValue_ != null) {
                    TruffleString.EqualNode equalNodeValue_ = this.toString_equalNode_;
                    if (equalNodeValue_ != null) {
                        TemporalGetOptionNode getOptionNodeValue_ = this.toString_getOptionNode_;
                        if (getOptionNodeValue_ != null) {
                            return toString(castArguments0Value_, arguments1Value_, toStringNodeValue_, equalNodeValue_, getOptionNodeValue_, INLINED_TO_STRING_ERROR_BRANCH_, INLINED_TO_STRING_OPTION_UNDEFINED_);
                        }
                    }
                }
            }
            if ((state_0 & 0b10) != 0 /* is-active invalidReceiver(Object, Object) */) {
                // Same guard as at specialization. For example, a plain object receiver with bit 1
                // set goes straight to invalidReceiver.
                if (!JSGuards.isJSTemporalPlainDateTime(arguments0Value_)) {
                    return invalidReceiver(arguments0Value_, arguments1Value_);
                }
            }
        }
        // Reached for a new kind of receiver or an inactive path. Compiled code for this node is
        // discarded because the state is about to change.
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return executeAndSpecialize(arguments0Value_, arguments1Value_);
    }

    @Override
    public void executeVoid(VirtualFrame frameValue) {
        // Runs the call for its effects and drops the resulting string.
        execute(frameValue);
    }

    /**
     * Chooses the path from the receiver's type, records it and runs it. Bits are only ever added
     * here, so a node that has seen both kinds of receiver keeps both paths.
     */
    private TruffleString executeAndSpecialize(Object arguments0Value, Object arguments1Value) {
        int state_0 = state_0_;
        if (arguments0Value instanceof JSTemporalPlainDateTimeObject) {
            JSTemporalPlainDateTimeObject arguments0Value_ = (JSTemporalPlainDateTimeObject) arguments0Value;
            // insert adopts the new node as a child of this one before it is stored, making it
            // part of the tree.
            JSToStringNode toStringNodeValue_ = (JSToStringNode) insert(JSToStringNode.create());
            Objects.requireNonNull(toStringNodeValue_, "Specialization 'toString(JSTemporalPlainDateTimeObject, Object, JSToStringNode, EqualNode, TemporalGetOptionNode, InlinedBranchProfile, InlinedConditionProfile)' cache 'toStringNode' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
            // The fence orders the node's construction before the field write, so a thread that
            // reads a non-null field sees a fully built node.
            VarHandle.storeStoreFence();
            this.toString_toStringNode_ = toStringNodeValue_;
            TruffleString.EqualNode equalNodeValue_ = (TruffleString.EqualNode) insert(TruffleString.EqualNode.create());
            Objects.requireNonNull(equalNodeValue_, "Specialization 'toString(JSTemporalPlainDateTimeObject, Object, JSToStringNode, EqualNode, TemporalGetOptionNode, InlinedBranchProfile, InlinedConditionProfile)' cache 'equalNode' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
            VarHandle.storeStoreFence();
            this.toString_equalNode_ = equalNodeValue_;
            TemporalGetOptionNode getOptionNodeValue_ = (TemporalGetOptionNode) insert(TemporalGetOptionNodeGen.create());
            Objects.requireNonNull(getOptionNodeValue_, "Specialization 'toString(JSTemporalPlainDateTimeObject, Object, JSToStringNode, EqualNode, TemporalGetOptionNode, InlinedBranchProfile, InlinedConditionProfile)' cache 'getOptionNode' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
            VarHandle.storeStoreFence();
            this.toString_getOptionNode_ = getOptionNodeValue_;
            // Bit 0 is set only after all three helpers are stored.
            state_0_ = state_0 = state_0 | 0b1 /* add-active toString(JSTemporalPlainDateTimeObject, Object, JSToStringNode, EqualNode, TemporalGetOptionNode, InlinedBranchProfile, InlinedConditionProfile) */;
            return toString(arguments0Value_, arguments1Value, toStringNodeValue_, equalNodeValue_, getOptionNodeValue_, INLINED_TO_STRING_ERROR_BRANCH_, INLINED_TO_STRING_OPTION_UNDEFINED_);
        }
        // Only receivers the guard rejects take this path and mark bit 1.
        if (!JSGuards.isJSTemporalPlainDateTime(arguments0Value)) {
            state_0_ = state_0 = state_0 | 0b10 /* add-active invalidReceiver(Object, Object) */;
            return invalidReceiver(arguments0Value, arguments1Value);
        }
        // Reached when the receiver passed the guard but is not a JSTemporalPlainDateTimeObject,
        // so neither path applies.
        throw new UnsupportedSpecializationException(this, new Node[] { arguments0_, arguments1_ }, arguments0Value, arguments1Value);
    }

    @Override
    public NodeCost getCost() {
        // Only bits 0 and 1 count, so profile bits are masked out. With 0b01 or 0b10, x & (x - 1)
        // is 0 and the result is MONOMORPHIC. With 0b11 it is 3 & 2 = 2, so the result is
        // POLYMORPHIC.
        int state_0 = state_0_;
        if ((state_0 & 0b11) == 0) {
            return NodeCost.UNINITIALIZED;
        } else {
            if (((state_0 & 0b11) & ((state_0 & 0b11) - 1)) == 0 /* is-single-active  */) {
                return NodeCost.MONOMORPHIC;
            }
        }
        return NodeCost.POLYMORPHIC;
    }

    @Override
    public Introspection getIntrospectionData() {
        int state_0 = state_0_;
        // The path is reported active only when its bit is set and all three helpers are present.
        boolean toStringActive = (state_0 & 0b1) != 0 /* is-active toString(JSTemporalPlainDateTimeObject, Object, JSToStringNode, EqualNode, TemporalGetOptionNode, InlinedBranchProfile, InlinedConditionProfile) */ && toString_toStringNode_ != null && toString_equalNode_ != null && toString_getOptionNode_ != null;
        ArrayList<Object> toStringCached = null;
        if (toStringActive) {
            toStringCached = new ArrayList<>();
            toStringCached.add(Arrays.asList(new Object[] {toString_toStringNode_, toString_equalNode_, toString_getOptionNode_, INLINED_TO_STRING_ERROR_BRANCH_, INLINED_TO_STRING_OPTION_UNDEFINED_}));
        }
        // The leading 0 comes first, followed by one record per path holding its name, 1 or 0 for
        // active, and its cached values. invalidReceiver caches nothing, so its entry is null.
        return Introspection.Provider.create(new Object[] { 0, new Object[] {"toString", toStringActive ? (byte) 1 : (byte) 0, toStringCached},
                        new Object[] {"invalidReceiver", (state_0 & 0b10) != 0 /* is-active invalidReceiver(Object, Object) */ ? (byte) 1 : (byte) 0, null }});
    }

    @NeverDefault
    public static TemporalPlainDateTimePrototypeBuiltins.JSTemporalPlainDateTimeToString create(JSContext context, JSBuiltin builtin, JavaScriptNode[] arguments) {
        // Builds the node from the context, the builtin description and the argument nodes,
        // ordered receiver first.
        return new TemporalPlainDateTimePrototypeBuiltinsFactory$JSTemporalPlainDateTimeToStringNodeGen(context, builtin, arguments);
    }

}

/*
 * Dispatches a built-in that takes a receiver and two more values to one of two cases: subtract
 * when the receiver is a JSTemporalPlainDateTimeObject, or invalidReceiver when
 * JSGuards.isJSTemporalPlainDateTime rejects it. execute evaluates the three child nodes and then
 * runs an already enabled case whose guard holds. On a miss it invalidates compiled code, and
 * executeAndSpecialize enables the matching case, records it in state_0_ and calls it. state_0_ is
 * shared: its low two bits mark the enabled cases and the bits above hold the two inlined profiles
 * given to subtract. The ToLimitedTemporalDurationNode child is created when subtract is first
 * enabled and reused afterwards.
 */
package com.oracle.truffle.js.builtins.temporal;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.CompilerDirectives.CompilationFinal;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.InlineSupport.InlineTarget;
import com.oracle.truffle.api.dsl.InlineSupport.StateField;
import com.oracle.truffle.api.dsl.InlineSupport.UnsafeAccessedField;
import com.oracle.truffle.api.dsl.Introspection;
import com.oracle.truffle.api.dsl.Introspection.Provider;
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
import com.oracle.truffle.js.nodes.function.JSBuiltin;
import com.oracle.truffle.js.nodes.temporal.ToLimitedTemporalDurationNode;
import com.oracle.truffle.js.nodes.temporal.ToLimitedTemporalDurationNodeGen;
import com.oracle.truffle.js.runtime.JSContext;
import com.oracle.truffle.js.runtime.builtins.temporal.JSTemporalPlainDateTimeObject;

import java.lang.invoke.MethodHandles;
import java.lang.invoke.VarHandle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Objects;

@GeneratedBy(TemporalPlainDateTimePrototypeBuiltins.JSTemporalPlainDateTimeSubtractNode.class)
public final class TemporalPlainDateTimePrototypeBuiltinsFactory$JSTemporalPlainDateTimeSubtractNodeGen extends TemporalPlainDateTimePrototypeBuiltins.JSTemporalPlainDateTimeSubtractNode implements Provider {

    /**
     * The StateField over state_0_ lets the inlined profiles below keep their bits in the same int
     * as the specialization flags instead of in fields of their own.
     */
    private static final StateField STATE_0_UPDATER = StateField.create(MethodHandles.lookup(), "state_0_");
    /**
     * The branch profile uses one bit starting at bit 2, just above the two specialization bits.
     */
    private static final InlinedBranchProfile INLINED_SUBTRACT_ERROR_BRANCH_ = InlinedBranchProfile.inline(InlineTarget.create(InlinedBranchProfile.class, STATE_0_UPDATER.subUpdater(2, 1)));
    /**
     * The condition profile uses two bits starting at bit 3, so state_0_ is laid out as bit 0
     * subtract, bit 1 invalidReceiver, bit 2 branch profile and bits 3 to 4 condition profile.
     */
    private static final InlinedConditionProfile INLINED_SUBTRACT_OPTION_UNDEFINED_ = InlinedConditionProfile.inline(InlineTarget.create(InlinedConditionProfile.class, STATE_0_UPDATER.subUpdater(3, 2)));

    /**
     * Compilation-final, so compiled code treats these bits as constants; code here changes them
     * only after transferToInterpreterAndInvalidate.
     */
    @CompilationFinal @UnsafeAccessedField private int state_0_;
    /**
     * The receiver; the two children below give the values passed on to the specialization.
     */
    @Child private JavaScriptNode arguments0_;
    @Child private JavaScriptNode arguments1_;
    @Child private JavaScriptNode arguments2_;
    /**
     * Stays null until subtract is first enabled, and while it is null the fast path in execute
     * falls through to executeAndSpecialize.
     */
    @Child private ToLimitedTemporalDurationNode toLimitedTemporalDurationNode;

    /**
     * A null or short nodes array leaves the matching child fields null.
     */
    private TemporalPlainDateTimePrototypeBuiltinsFactory$JSTemporalPlainDateTimeSubtractNodeGen(JSContext context, JSBuiltin builtin, JavaScriptNode[] nodes) {
        super(context, builtin);
        this.arguments0_ = nodes != null && 0 < nodes.length ? nodes[0] : null;
        this.arguments1_ = nodes != null && 1 < nodes.length ? nodes[1] : null;
        this.arguments2_ = nodes != null && 2 < nodes.length ? nodes[2] : null;
    }

    @Override
    public JavaScriptNode[] getArguments() {
        return new JavaScriptNode[] {arguments0_, arguments1_, arguments2_};
    }

    @Override
    public Object execute(VirtualFrame frameValue) {
        // Read once, so every check in this call sees the same snapshot even if the field changes
        // meanwhile.
        int state_0 = state_0_;
        // All three arguments are evaluated before any dispatch, so their side effects happen once
        // whichever case runs.
        Object arguments0Value_ = arguments0_.execute(frameValue);
        Object arguments1Value_ = arguments1_.execute(frameValue);
        Object arguments2Value_ = arguments2_.execute(frameValue);
        // Masking with 0b11 ignores the profile bits, so the fast path is tried only once at least
        // one specialization is enabled.
        if ((state_0 & 0b11) != 0 /* is-active subtract(JSTemporalPlainDateTimeObject, Object, Object, ToLimitedTemporalDurationNode, InlinedBranchProfile, InlinedConditionProfile) */
                        && (state_0 & 0b11) != 0 /* is-active invalidReceiver(Object, Object, Object) */) {
            // An enabled bit means only that this case has been seen before, so the receiver type
            // is still checked on every call.
            if ((state_0 & 0b1) != 0 /* is-active subtract(JSTemporalPlainDateTimeObject, Object, Object, ToLimitedTemporalDurationNode, InlinedBranchProfile, InlinedConditionProfile) */ && arguments0Value_ instanceof JSTemporalPlainDateTimeObject) {
                JSTemporalPlainDateTimeObject arguments0Value__ = (JSTemporalPlainDateTimeObject) arguments0Value_;
                {
                    ToLimitedTemporalDurationNode toLimitedTemporalDurationNodeValue_ = this.toLimitedTemporalDurationNode;
                    // The cached node must already be stored; if it is not, control falls through
                    // to the slow path, which creates it.
                    if (toLimitedTemporalDurationNodeValue_ != null) {
                        return subtract(arguments0Value__, arguments1Value_, arguments2Value_, toLimitedTemporalDurationNodeValue_, INLINED_SUBTRACT_ERROR_BRANCH_, INLINED_SUBTRACT_OPTION_UNDEFINED_);
                    }
                }
            }
            if ((state_0 & 0b10) != 0 /* is-active invalidReceiver(Object, Object, Object) */) {
                if (!(JSGuards.isJSTemporalPlainDateTime(arguments0Value_))) {
                    return invalidReceiver(arguments0Value_, arguments1Value_, arguments2Value_);
                }
            }
        }
        // No enabled case matched, so compiled code is invalidated before state_0_ changes.
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return executeAndSpecialize(arguments0Value_, arguments1Value_, arguments2Value_);
    }

    @Override
    public void executeVoid(VirtualFrame frameValue) {
        // The result is dropped.
        execute(frameValue);
        return;
    }

    /**
     * Tries the cases in declared order, enables the first whose guard holds, ORs its bit into
     * state_0_ and calls it. Bits are only added, so a node that first sees a date-time receiver
     * and then a string ends at 0b11.
     */
    private JSTemporalPlainDateTimeObject executeAndSpecialize(Object arguments0Value, Object arguments1Value, Object arguments2Value) {
        int state_0 = state_0_;
        if (arguments0Value instanceof JSTemporalPlainDateTimeObject) {
            JSTemporalPlainDateTimeObject arguments0Value_ = (JSTemporalPlainDateTimeObject) arguments0Value;
            {
                // insert adopts the new node as a child of this node.
                ToLimitedTemporalDurationNode toLimitedTemporalDurationNodeValue_ = this.insert(ToLimitedTemporalDurationNodeGen.create());
                toLimitedTemporalDurationNodeValue_ = Objects.requireNonNull(toLimitedTemporalDurationNodeValue_, "Specialization 'subtract(JSTemporalPlainDateTimeObject, Object, Object, ToLimitedTemporalDurationNode, InlinedBranchProfile, InlinedConditionProfile)' cache 'toLimitedTemporalDurationNode' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                // The fence orders the new node's construction before its publication, so a thread
                // that sees the field non-null also sees a fully built node.
                VarHandle.storeStoreFence();
                this.toLimitedTemporalDurationNode = toLimitedTemporalDurationNodeValue_;
                // The state bit is written after the cached field, so a set subtract bit comes
                // after the node has been stored.
                state_0 = state_0 | 0b1 /* add-active subtract(JSTemporalPlainDateTimeObject, Object, Object, ToLimitedTemporalDurationNode, InlinedBranchProfile, InlinedConditionProfile) */;
                state_0_ = state_0;
                return subtract(arguments0Value_, arguments1Value, arguments2Value, toLimitedTemporalDurationNodeValue_, INLINED_SUBTRACT_ERROR_BRANCH_, INLINED_SUBTRACT_OPTION_UNDEFINED_);
            }
        }
        if (!(JSGuards.isJSTemporalPlainDateTime(arguments0Value))) {
            this.state_0_ = state_0 | 0b10 /* add-active invalidReceiver(Object, Object, Object) */;
            return invalidReceiver(arguments0Value, arguments1Value, arguments2Value);
        }
        // Reached only when the receiver is not a JSTemporalPlainDateTimeObject instance yet
        // isJSTemporalPlainDateTime still accepts it.
        throw new UnsupportedSpecializationException(this, new Node[] {this.arguments0_, this.arguments1_, this.arguments2_}, arguments0Value, arguments1Value, arguments2Value);
    }

    /**
     * Only the two specialization bits count. x & (x - 1) clears the lowest set bit, so 0b01 or
     * 0b10 gives zero and MONOMORPHIC, while 0b11 leaves 0b10 and gives POLYMORPHIC.
     */
    @Override
    public NodeCost getCost() {
        int state_0 = state_0_;
        if ((state_0 & 0b11) == 0) {
            return NodeCost.UNINITIALIZED;
        } else if ((state_0 & 0b11 & (state_0 & 0b11) - 1) == 0) {
            return NodeCost.MONOMORPHIC;
        } else {
            return NodeCost.POLYMORPHIC;
        }
    }

    /**
     * Index 0 holds the primary index. Each later slot holds one case's name, a byte that is 1
     * when the case is enabled and 0 otherwise, and, for an enabled subtract, its cached values.
     */
    @Override
    public Introspection getIntrospectionData() {
        Object[] data = new Object[3];
        data[0] = 0; // primary index

        int cur_state_0 = state_0_;
        Object[] subtractData0 = new Object[3];
        subtractData0[0] = "subtract";
        // The cache list is reported only when the cached node is present as well as the bit.
        if ((cur_state_0 & 0b1) != 0 /* is-active subtract(JSTemporalPlainDateTimeObject, Object, Object, ToLimitedTemporalDurationNode, InlinedBranchProfile, InlinedConditionProfile) */ && toLimitedTemporalDurationNode != null) {
            subtractData0[1] = (byte) 1;
            ArrayList<Object> cacheList1_33 = new ArrayList<Object>();
            cacheList1_33.add(Arrays.asList(toLimitedTemporalDurationNode, INLINED_SUBTRACT_ERROR_BRANCH_, INLINED_SUBTRACT_OPTION_UNDEFINED_));
            subtractData0[2] = cacheList1_33;
        }
        if (subtractData0[1] == null) {
            subtractData0[1] = (byte) 0;
        }
        data[1] = subtractData0;
        Object[] subtractData1 = new Object[3];
        subtractData1[0] = "invalidReceiver";
        if ((cur_state_0 & 0b10) != 0 /* is-active invalidReceiver(Object, Object, Object) */) {
            subtractData1[1] = (byte) 1;
        }
        if (subtractData1[1] == null) {
            subtractData1[1] = (byte) 0;
        }
        data[2] = subtractData1;
        return Provider.create(data);
    }

    /**
     * The only way to build this node, since the constructor is private.
     */
    @NeverDefault
    public static TemporalPlainDateTimePrototypeBuiltins.JSTemporalPlainDateTimeSubtractNode create(JSContext context, JSBuiltin builtin, JavaScriptNode[] nodes) {
        return new TemporalPlainDateTimePrototypeBuiltinsFactory$JSTemporalPlainDateTimeSubtractNodeGen(context, builtin, nodes);
    }

}

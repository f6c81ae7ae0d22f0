/*
 * Runs a Temporal ZonedDateTime toString builtin node by choosing one of two paths for its first
 * argument. A JSTemporalZonedDateTimeObject receiver goes to toString along with three cached
 * helper nodes and two inlined profiles. Any other receiver goes to invalidReceiver. The int field
 * state_0_ records which paths have been taken: execute tests those bits on the fast path, and on
 * a miss it falls back to executeAndSpecialize, which fills the caches, sets a bit and runs the
 * path. getCost and getIntrospectionData read the same bits to report how far the node has
 * specialized.
 */
package com.oracle.truffle.js.builtins.temporal;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.CompilerDirectives.CompilationFinal;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.InlineSupport;
import com.oracle.truffle.api.dsl.InlineSupport.InlineTarget;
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
import com.oracle.truffle.js.runtime.builtins.temporal.JSTemporalZonedDateTimeObject;

import java.lang.invoke.MethodHandles;
import java.lang.invoke.VarHandle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Objects;

@GeneratedBy(TemporalZonedDateTimePrototypeBuiltins.JSTemporalZonedDateTimeToString.class)
public final class TemporalZonedDateTimePrototypeBuiltinsFactory$JSTemporalZonedDateTimeToStringNodeGen extends TemporalZonedDateTimePrototypeBuiltins.JSTemporalZonedDateTimeToString implements Introspection.Provider {

    /**
     * Gives shared access to state_0_, whose bits 0 and 1 mark the two active paths; the higher
     * bits are lent to the inlined profiles below through sub-updaters.
     */
    private static final InlineSupport.StateField STATE_0_JSTemporalZonedDateTimeToString_UPDATER = InlineSupport.StateField.create(MethodHandles.lookup(), "state_0_");

    /**
     * The branch profile keeps its state in one bit of state_0_ at offset 2, so it never touches
     * the path bits 0 and 1.
     */
    private static final InlinedBranchProfile INLINED_TO_STRING_ERROR_BRANCH_ = InlinedBranchProfile.inline(InlineTarget.create(InlinedBranchProfile.class, STATE_0_JSTemporalZonedDateTimeToString_UPDATER.subUpdater(2, 1)));
    /**
     * The condition profile uses two bits of state_0_ starting at offset 3, bits 3 and 4, after
     * the branch profile's bit.
     */
    private static final InlinedConditionProfile INLINED_TO_STRING_OPTION_UNDEFINED_ = InlinedConditionProfile.inline(InlineTarget.create(InlinedConditionProfile.class, STATE_0_JSTemporalZonedDateTimeToString_UPDATER.subUpdater(3, 2)));

    /**
     * Taken from the first entry of the constructor's argument array, or null when that array is
     * null or empty.
     */
    @Child private JavaScriptNode arguments0_;
    /**
     * Taken from the second entry, or null when the array has fewer than two entries.
     */
    @Child private JavaScriptNode arguments1_;
    /**
     * Bit 0 set means the toString path is active and bit 1 means the invalidReceiver path is
     * active; the bits are only ever added, never cleared here.
     */
    @CompilationFinal @UnsafeAccessedField private int state_0_;
    /**
     * Filled once by executeAndSpecialize; until then it is null and the fast path cannot take the
     * toString branch.
     */
    @Child private JSToStringNode toString_toStringNode_;
    @Child private TruffleString.EqualNode toString_equalNode_;
    @Child private TemporalGetOptionNode toString_getOptionNode_;

    private TemporalZonedDateTimePrototypeBuiltinsFactory$JSTemporalZonedDateTimeToStringNodeGen(JSContext context, JSBuiltin builtin, JavaScriptNode[] argumentNodes) {
        super(context, builtin);
        // For example, an array of length 1 gives arguments0_ its only entry and leaves
        // arguments1_ null.
        this.arguments0_ = argumentNodes != null && 0 < argumentNodes.length ? argumentNodes[0] : null;
        this.arguments1_ = argumentNodes != null && 1 < argumentNodes.length ? argumentNodes[1] : null;
    }

    @Override
    public JavaScriptNode[] getArguments() {
        // Returns a new array on each call, so callers cannot replace the node's children through
        // it.
        return new JavaScriptNode[] {arguments0_, arguments1_};
    }

    @Override
    public Object execute(VirtualFrame frameValue) {
        // Reads the state once so every check in this call uses the same snapshot, even if another
        // call specializes the node meanwhile.
        int state_0 = state_0_;
        // Both arguments are evaluated before dispatch, so their side effects happen whichever
        // path runs.
        Object arg0Value_ = this.arguments0_.execute(frameValue);
        Object arg1Value_ = this.arguments1_.execute(frameValue);
        // When neither path bit is set, the node has never run, and control drops straight to
        // specialization.
        if ((state_0 & 0b11) != 0 /* is-active toString(JSTemporalZonedDateTimeObject, Object, JSToStringNode, EqualNode, TemporalGetOptionNode, InlinedBranchProfile, InlinedConditionProfile) || invalidReceiver(Object, Object) */) {
            // Besides the bit, all three cached nodes must be non-null, since toString needs each
            // of them.
            if ((state_0 & 0b1) != 0 /* is-active toString(JSTemporalZonedDateTimeObject, Object, JSToStringNode, EqualNode, TemporalGetOptionNode, InlinedBranchProfile, InlinedConditionProfile) */
                    && arg0Value_ instanceof JSTemporalZonedDateTimeObject) {
                JSTemporalZonedDateTimeObject arg0Value__ = (JSTemporalZonedDateTimeObject) arg0Value_;
                JSToStringNode toStringNodeValue_ = this.toString_toStringNode_;
                if (toStringNodeValue_ != null) {
                    TruffleString.EqualNode equalNodeValue_ = this.toString_equalNode_;
                    if (equalNodeValue_ != null) {
                        TemporalGetOptionNode getOptionNodeValue_ = this.toString_getOptionNode_;
                        if (getOptionNodeValue_ != null) {
                            return toString(arg0Value__, arg1Value_, toStringNodeValue_, equalNodeValue_, getOptionNodeValue_, INLINED_TO_STRING_ERROR_BRANCH_, INLINED_TO_STRING_OPTION_UNDEFINED_);
                        }
                    }
                }
            }
            // This guard is the exact negation of the Temporal ZonedDateTime check, so a matching
            // receiver never reaches invalidReceiver.
            if ((state_0 & 0b10) != 0 /* is-active invalidReceiver(Object, Object) */
                    && !(JSGuards.isJSTemporalZonedDateTime(arg0Value_))) {
                return invalidReceiver(arg0Value_, arg1Value_);
            }
        }
        // Leaves compiled code and invalidates it, so the code is compiled again with the state
        // that executeAndSpecialize is about to change.
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return executeAndSpecialize(arg0Value_, arg1Value_);
    }

    @Override
    public void executeVoid(VirtualFrame frameValue) {
        // The result is discarded, but argument evaluation and any thrown error still happen.
        execute(frameValue);
        return;
    }

    private Object executeAndSpecialize(Object arg0Value, Object arg1Value) {
        int state_0 = state_0_;
        // The instanceof test comes first, so a ZonedDateTime object always enables toString
        // rather than invalidReceiver.
        if (arg0Value instanceof JSTemporalZonedDateTimeObject) {
            JSTemporalZonedDateTimeObject arg0Value_ = (JSTemporalZonedDateTimeObject) arg0Value;
            // The helper is adopted as a child through insert, so it joins this node's tree before
            // it is stored.
            JSToStringNode toStringNodeValue_ = (JSToStringNode) insert((JSToStringNode.create()));
            Objects.requireNonNull(toStringNodeValue_, "Specialization 'toString(JSTemporalZonedDateTimeObject, Object, JSToStringNode, EqualNode, TemporalGetOptionNode, InlinedBranchProfile, InlinedConditionProfile)' cache 'toStringNode' returned a 'null' default value. " +
                        "The cache initializer must never return a default value for this cache. " +
                        "Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
            // The fence orders the node's construction before the field store, so a thread that
            // sees the field also sees a fully built node; the same pattern repeats for the next
            // two caches.
            VarHandle.storeStoreFence();
            this.toString_toStringNode_ = toStringNodeValue_;
            TruffleString.EqualNode equalNodeValue_ = (TruffleString.EqualNode) insert((TruffleString.EqualNode.create()));
            Objects.requireNonNull(equalNodeValue_, "Specialization 'toString(JSTemporalZonedDateTimeObject, Object, JSToStringNode, EqualNode, TemporalGetOptionNode, InlinedBranchProfile, InlinedConditionProfile)' cache 'equalNode' returned a 'null' default value. " +
                            "The cache initializer must never return a default value for this cache. " +
                            "Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
            VarHandle.storeStoreFence();
            this.toString_equalNode_ = equalNodeValue_;
            TemporalGetOptionNode getOptionNodeValue_ = (TemporalGetOptionNode) insert((TemporalGetOptionNodeGen.create()));
            Objects.requireNonNull(getOptionNodeValue_, "Specialization 'toString(JSTemporalZonedDateTimeObject, Object, JSToStringNode, EqualNode, TemporalGetOptionNode, InlinedBranchProfile, InlinedConditionProfile)' cache 'getOptionNode' returned a 'null' default value. " +
                            "The cache initializer must never return a default value for this cache. " +
                            "Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
            VarHandle.storeStoreFence();
            this.toString_getOptionNode_ = getOptionNodeValue_;
            // The bit is set only after all three caches are stored, which matches the fast path's
            // null checks.
            state_0 = state_0 | 0b1 /* add-active toString(JSTemporalZonedDateTimeObject, Object, JSToStringNode, EqualNode, TemporalGetOptionNode, InlinedBranchProfile, InlinedConditionProfile) */;
            state_0_ = state_0;
            return toString(arg0Value_, arg1Value, toStringNodeValue_, equalNodeValue_, getOptionNodeValue_, INLINED_TO_STRING_ERROR_BRANCH_, INLINED_TO_STRING_OPTION_UNDEFINED_);
        }
        // Any receiver that fails the Temporal ZonedDateTime check enables invalidReceiver and is
        // passed to it.
        if (!(JSGuards.isJSTemporalZonedDateTime(arg0Value))) {
            state_0 = state_0 | 0b10 /* add-active invalidReceiver(Object, Object) */;
            state_0_ = state_0;
            return invalidReceiver(arg0Value, arg1Value);
        }
        // Reached only when arg0Value is not a JSTemporalZonedDateTimeObject instance but
        // isJSTemporalZonedDateTime still returns true for it.
        throw new UnsupportedSpecializationException(this, new Node[] {this.arguments0_, this.arguments1_}, arg0Value, arg1Value);
    }

    @Override
    public NodeCost getCost() {
        int state_0 = state_0_;
        // With no path bit set, the node has not specialized yet.
        if ((state_0 & 0b11) == 0) {
            return NodeCost.UNINITIALIZED;
        } else {
            // Clearing the lowest set bit leaves zero when only one path is active: 0b01 & 0b00 is
            // 0, so MONOMORPHIC, while 0b11 & 0b10 is 0b10, so POLYMORPHIC.
            if ((state_0 & 0b11 & ((state_0 & 0b11) - 1)) == 0) {
                return NodeCost.MONOMORPHIC;
            }
            return NodeCost.POLYMORPHIC;
        }
    }

    @Override
    public Introspection getIntrospectionData() {
        // Slot 0 holds 0, and each following slot holds one path's entry of name, activity byte
        // and, for toString, a list of the cached values.
        Object[] values = new Object[3];
        values[0] = 0;
        int state_0_ = this.state_0_;
        Object[] values0_ = new Object[3];
        values0_[0] = "toString";
        // Reports toString as active only when its bit is set and all three caches are present.
        if ((state_0_ & 0b1) != 0 /* is-active toString(JSTemporalZonedDateTimeObject, Object, JSToStringNode, EqualNode, TemporalGetOptionNode, InlinedBranchProfile, InlinedConditionProfile) */ && toString_toStringNode_ != null && toString_equalNode_ != null && toString_getOptionNode_ != null) {
            values0_[1] = (byte) 1;
            ArrayList<Object> values0_1_ = new ArrayList<>();
            values0_1_.add(Arrays.asList(new Object[] {toString_toStringNode_, toString_equalNode_, toString_getOptionNode_, INLINED_TO_STRING_ERROR_BRANCH_, INLINED_TO_STRING_OPTION_UNDEFINED_}));
            values0_[2] = values0_1_;
        }
        // A byte of 0 marks a path that has not been enabled.
        if (values0_[1] == null) {
            values0_[1] = (byte) 0 /* is-uninitialized */;
        }
        values[1] = values0_;
        Object[] values1_ = new Object[3];
        values1_[0] = "invalidReceiver";
        // invalidReceiver holds no cached values, so only its activity byte is recorded.
        if ((state_0_ & 0b10) != 0 /* is-active invalidReceiver(Object, Object) */) {
            values1_[1] = (byte) 1;
        }
        if (values1_[1] == null) {
            values1_[1] = (byte) 0 /* is-uninitialized */;
        }
        values[2] = values1_;
        return Introspection.Provider.create(values);
    }

    /**
     * The only way to build this node, since the constructor is private; the result is never null.
     */
    @NeverDefault
    public static TemporalZonedDateTimePrototypeBuiltins.JSTemporalZonedDateTimeToString create(JSContext context, JSBuiltin builtin, JavaScriptNode[] arguments) {
        return new TemporalZonedDateTimePrototypeBuiltinsFactory$JSTemporalZonedDateTimeToStringNodeGen(context, builtin, arguments);
    }

}

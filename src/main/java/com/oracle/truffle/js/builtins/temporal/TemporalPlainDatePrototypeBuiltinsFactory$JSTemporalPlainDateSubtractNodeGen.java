/*
 * Implements the Temporal PlainDate subtract builtin as a self-specializing Truffle node. Three
 * child nodes yield the receiver, the duration and the options, and execute sends the call either
 * to the inherited subtract or to invalidReceiver, depending on the receiver's type. The int
 * state_0_ is shared: its two low bits record which of the two paths are active, and higher bits
 * hold the state of two inlined profiles that are passed into subtract. The first call on a path
 * not yet seen drops to the interpreter. There executeAndSpecialize creates the cached helper
 * nodes, sets that path's bit and computes the result, and later calls take the fast path in
 * execute.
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
import com.oracle.truffle.js.nodes.JSGuards;
import com.oracle.truffle.js.nodes.JavaScriptNode;
import com.oracle.truffle.js.nodes.access.EnumerableOwnPropertyNamesNode;
import com.oracle.truffle.js.nodes.function.JSBuiltin;
import com.oracle.truffle.js.nodes.temporal.ToLimitedTemporalDurationNode;
import com.oracle.truffle.js.nodes.temporal.ToLimitedTemporalDurationNodeGen;
import com.oracle.truffle.js.runtime.JSContext;
import com.oracle.truffle.js.runtime.builtins.temporal.JSTemporalPlainDateObject;

import java.lang.invoke.MethodHandles;
import java.lang.invoke.VarHandle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Objects;

@GeneratedBy(TemporalPlainDatePrototypeBuiltins.JSTemporalPlainDateSubtract.class)
public final class TemporalPlainDatePrototypeBuiltinsFactory$JSTemporalPlainDateSubtractNodeGen extends TemporalPlainDatePrototypeBuiltins.JSTemporalPlainDateSubtract implements Introspection.Provider {

    /**
     * Handle to state_0_ through which the inlined profiles below read and write their own bit
     * ranges of that field; the name string must match the field declaration exactly.
     */
    private static final InlineSupport.StateField STATE_0_JSTemporalPlainDateSubtract_UPDATER = InlineSupport.StateField.create(MethodHandles.lookup(), "state_0_");
    /**
     * Branch profile passed to subtract; it occupies one bit starting at bit 2 of state_0_, just
     * above the two specialization bits.
     */
    private static final InlinedBranchProfile INLINED_SUBTRACT_ERROR_BRANCH_ = InlinedBranchProfile.inline(InlineTarget.create(InlinedBranchProfile.class, STATE_0_JSTemporalPlainDateSubtract_UPDATER.subUpdater(2, 1)));
    /**
     * Condition profile passed to subtract; it occupies two bits starting at bit 3, so bits 0 to 4
     * of state_0_ are all in use and any new bit must go above them.
     */
    private static final InlinedConditionProfile INLINED_SUBTRACT_OPTION_UNDEFINED_ = InlinedConditionProfile.inline(InlineTarget.create(InlinedConditionProfile.class, STATE_0_JSTemporalPlainDateSubtract_UPDATER.subUpdater(3, 2)));

    /**
     * Child nodes evaluated in order for the receiver, the duration and the options value.
     */
    @Child private JavaScriptNode argument0;
    @Child private JavaScriptNode argument1;
    @Child private JavaScriptNode argument2;

    /**
     * Bit 0 marks subtract active, bit 1 marks invalidReceiver active, and higher bits belong to
     * the profiles. Compiled code treats the value as a constant, so every change must be preceded
     * by invalidation; the profiles also write it through the updater.
     */
    @CompilationFinal @UnsafeAccessedField private int state_0_;
    /**
     * Cached helpers for subtract; both stay null until the first specialization with a
     * JSTemporalPlainDateObject receiver, and the fast path checks them for null.
     */
    @Child private EnumerableOwnPropertyNamesNode subtractNamesNode;
    @Child private ToLimitedTemporalDurationNode subtractToLimitedTemporalDurationNode;

    private TemporalPlainDatePrototypeBuiltinsFactory$JSTemporalPlainDateSubtractNodeGen(JSContext context, JSBuiltin builtin, JavaScriptNode[] arguments) {
        super(context, builtin);
        // A null or short array leaves the missing children null.
        this.argument0 = arguments == null || arguments.length <= 0 ? null : arguments[0];
        this.argument1 = arguments == null || arguments.length <= 1 ? null : arguments[1];
        this.argument2 = arguments == null || arguments.length <= 2 ? null : arguments[2];
    }

    @Override
    public JavaScriptNode[] getArguments() {
        // Returns a new array on each call, in receiver, duration, options order, including any
        // null children.
        return new JavaScriptNode[] { argument0, argument1, argument2 };
    }

    @Override
    public Object execute(VirtualFrame frameValue) {
        // State is read once, so the whole dispatch works on a single snapshot.
        int state_0 = state_0_;
        // All three arguments are evaluated before any dispatch, so their side effects happen
        // exactly once even when the call falls through to executeAndSpecialize.
        Object thisObjectValue = argument0.execute(frameValue);
        Object durationValue = argument1.execute(frameValue);
        Object optionsValue = argument2.execute(frameValue);
        // Masking with 0b11 ignores the profile bits; for example, state 0b100 masks to 0, so the
        // call still goes to specialization.
        if ((state_0 & 0b11) != 0 /* is-active subtract(JSTemporalPlainDateObject, Object, Object, EnumerableOwnPropertyNamesNode, ToLimitedTemporalDurationNode, InlinedBranchProfile, InlinedConditionProfile) || invalidReceiver(Object, Object, Object) */) {
            if ((state_0 & 0b1) != 0 /* is-active subtract(JSTemporalPlainDateObject, Object, Object, EnumerableOwnPropertyNamesNode, ToLimitedTemporalDurationNode, InlinedBranchProfile, InlinedConditionProfile) */ && thisObjectValue instanceof JSTemporalPlainDateObject) {
                JSTemporalPlainDateObject thisObjectValue_ = (JSTemporalPlainDateObject) thisObjectValue;
                EnumerableOwnPropertyNamesNode namesNodeValue = this.subtractNamesNode;
                // If bit 0 becomes visible before a helper field does, these null checks route the
                // call to respecialization instead of passing a null helper.
                if (namesNodeValue != null) {
                    ToLimitedTemporalDurationNode toLimitedTemporalDurationNodeValue = this.subtractToLimitedTemporalDurationNode;
                    if (toLimitedTemporalDurationNodeValue != null) {
                        return subtract(thisObjectValue_, durationValue, optionsValue, namesNodeValue, toLimitedTemporalDurationNodeValue, INLINED_SUBTRACT_ERROR_BRANCH_, INLINED_SUBTRACT_OPTION_UNDEFINED_);
                    }
                }
            }
            // The guard is the negation of isJSTemporalPlainDate, so a plain date receiver never
            // reaches invalidReceiver here.
            if ((state_0 & 0b10) != 0 /* is-active invalidReceiver(Object, Object, Object) */ && !(JSGuards.isJSTemporalPlainDate(thisObjectValue))) {
                return invalidReceiver(thisObjectValue, durationValue, optionsValue);
            }
        }
        // Leaves compiled code, because state_0_ and the caches are compilation-final and are
        // about to change.
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return executeAndSpecialize(thisObjectValue, durationValue, optionsValue);
    }

    @Override
    public void executeVoid(VirtualFrame frameValue) {
        execute(frameValue);
        return;
    }

    /**
     * Runs in the interpreter only. It checks the subtract guard first and then the
     * invalidReceiver guard; whichever matches is marked active in state_0_ and executed with the
     * arguments already evaluated.
     */
    private JSTemporalPlainDateObject executeAndSpecialize(Object thisObjectValue, Object durationValue, Object optionsValue) {
        int state_0 = state_0_;
        if (thisObjectValue instanceof JSTemporalPlainDateObject) {
            JSTemporalPlainDateObject thisObjectValue_ = (JSTemporalPlainDateObject) thisObjectValue;
            {
                // insert adopts the new node as a child of this node before it is used.
                EnumerableOwnPropertyNamesNode namesNodeValue_ = this.insert((EnumerableOwnPropertyNamesNode.createKeys(getContext())));
                Objects.requireNonNull(namesNodeValue_, "Specialization 'subtract(JSTemporalPlainDateObject, Object, Object, EnumerableOwnPropertyNamesNode, ToLimitedTemporalDurationNode, InlinedBranchProfile, InlinedConditionProfile)' cache 'namesNode' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                // The fence orders the helper's construction before its publication in the field,
                // so a thread that sees the field as non-null also sees an initialized node.
                VarHandle.storeStoreFence();
                subtractNamesNode = namesNodeValue_;
                ToLimitedTemporalDurationNode toLimitedTemporalDurationNodeValue_ = this.insert((ToLimitedTemporalDurationNodeGen.create()));
                Objects.requireNonNull(toLimitedTemporalDurationNodeValue_, "Specialization 'subtract(JSTemporalPlainDateObject, Object, Object, EnumerableOwnPropertyNamesNode, ToLimitedTemporalDurationNode, InlinedBranchProfile, InlinedConditionProfile)' cache 'toLimitedTemporalDurationNode' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                VarHandle.storeStoreFence();
                subtractToLimitedTemporalDurationNode = toLimitedTemporalDurationNodeValue_;
                // The bit is set only after both caches are stored, which matches the fast path's
                // need for bit 0 and both caches.
                state_0_ = state_0_ = state_0 | 0b1 /* add-active subtract(JSTemporalPlainDateObject, Object, Object, EnumerableOwnPropertyNamesNode, ToLimitedTemporalDurationNode, InlinedBranchProfile, InlinedConditionProfile) */;
                // Uses the local helpers rather than reading the fields again.
                return subtract(thisObjectValue_, durationValue, optionsValue, namesNodeValue_, toLimitedTemporalDurationNodeValue_, INLINED_SUBTRACT_ERROR_BRANCH_, INLINED_SUBTRACT_OPTION_UNDEFINED_);
            }
        }
        // Reached for any receiver that is not a JSTemporalPlainDateObject instance.
        if (!(JSGuards.isJSTemporalPlainDate(thisObjectValue))) {
            state_0_ = state_0_ = state_0 | 0b10 /* add-active invalidReceiver(Object, Object, Object) */;
            return invalidReceiver(thisObjectValue, durationValue, optionsValue);
        }
        // Thrown only when the value is not a JSTemporalPlainDateObject instance yet
        // isJSTemporalPlainDate reports true, so neither guard holds.
        throw new UnsupportedSpecializationException(this, new Node[] {this.argument0, this.argument1, this.argument2}, thisObjectValue, durationValue, optionsValue);
    }

    @Override
    public NodeCost getCost() {
        int state_0 = state_0_;
        // Profile bits are masked out because they do not count as active paths.
        if ((state_0 & 0b11) == 0) {
            return NodeCost.UNINITIALIZED;
        } else {
            // Clearing the lowest set bit leaves zero only when exactly one path is active. For
            // example, 0b01 gives 0b01 & 0b00 = 0, which is monomorphic, while 0b11 gives 0b11 &
            // 0b10 = 0b10, which is polymorphic.
            if ((state_0 & 0b11 & (state_0 & 0b11) - 1) == 0 /* only-active subtract(JSTemporalPlainDateObject, Object, Object, EnumerableOwnPropertyNamesNode, ToLimitedTemporalDurationNode, InlinedBranchProfile, InlinedConditionProfile) || invalidReceiver(Object, Object, Object) */) {
                return NodeCost.MONOMORPHIC;
            }
        }
        return NodeCost.POLYMORPHIC;
    }

    @Override
    public Introspection getIntrospectionData() {
        // Layout is version 0, then for each path its name, 1 or 0 for active, and its cached
        // values or null; subtract counts as active only when bit 0 is set and both helpers exist.
        return Introspection.Provider.create(new Object[] {0, new Object[] {"subtract", ((state_0_ & 0b1) != 0 /* is-active */ && subtractNamesNode != null && subtractToLimitedTemporalDurationNode != null) ? (byte) 1 : (byte) 0, ((state_0_ & 0b1) != 0 /* is-active */ && subtractNamesNode != null && subtractToLimitedTemporalDurationNode != null) ? new ArrayList<>(Arrays.asList(Arrays.asList(new Object[] {subtractNamesNode, subtractToLimitedTemporalDurationNode, INLINED_SUBTRACT_ERROR_BRANCH_, INLINED_SUBTRACT_OPTION_UNDEFINED_}))) : null}, new Object[] {"invalidReceiver", ((state_0_ & 0b10) != 0 /* is-active */) ? (byte) 1 : (byte) 0, null}});
    }

    /**
     * Entry point for building the node; it never returns null.
     */
    @NeverDefault
    public static TemporalPlainDatePrototypeBuiltins.JSTemporalPlainDateSubtract create(JSContext context, JSBuiltin builtin, JavaScriptNode[] arguments) {
        return new TemporalPlainDatePrototypeBuiltinsFactory$JSTemporalPlainDateSubtractNodeGen(context, builtin, arguments);
    }

}

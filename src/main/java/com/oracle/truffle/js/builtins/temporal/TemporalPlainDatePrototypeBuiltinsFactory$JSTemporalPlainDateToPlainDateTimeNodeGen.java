/*
 * Implements the Temporal PlainDate toPlainDateTime builtin as a self-specializing node. Two
 * children supply the receiver and a time argument, and execute sends the call to the inherited
 * toPlainDateTime or to invalidReceiver according to the receiver's type. Bit 0 of state_0_ marks
 * toPlainDateTime active, bit 1 marks invalidReceiver, and bit 2 holds an inlined branch profile
 * that is passed to toPlainDateTime. The first call on a new path runs executeAndSpecialize in the
 * interpreter. For a plain date receiver, that method creates a ToTemporalTimeNode for the
 * context, caches it, sets the bit and returns the path's result.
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
import com.oracle.truffle.js.nodes.JSGuards;
import com.oracle.truffle.js.nodes.JavaScriptNode;
import com.oracle.truffle.js.nodes.function.JSBuiltin;
import com.oracle.truffle.js.nodes.temporal.ToTemporalTimeNode;
import com.oracle.truffle.js.nodes.temporal.ToTemporalTimeNodeGen;
import com.oracle.truffle.js.runtime.JSContext;
import com.oracle.truffle.js.runtime.builtins.temporal.JSTemporalPlainDateObject;
import com.oracle.truffle.js.runtime.builtins.temporal.JSTemporalPlainDateTimeObject;

import java.lang.invoke.MethodHandles;
import java.lang.invoke.VarHandle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Objects;

@GeneratedBy(TemporalPlainDatePrototypeBuiltins.JSTemporalPlainDateToPlainDateTime.class)
public final class TemporalPlainDatePrototypeBuiltinsFactory$JSTemporalPlainDateToPlainDateTimeNodeGen extends TemporalPlainDatePrototypeBuiltins.JSTemporalPlainDateToPlainDateTime implements Introspection.Provider {

    /**
     * Updater over state_0_ through which the inlined profile reaches its bits; the string must
     * name the field exactly.
     */
    private static final InlineSupport.StateField STATE_0_JSTemporalPlainDateToPlainDateTime_UPDATER = InlineSupport.StateField.create(MethodHandles.lookup(), "state_0_");
    /**
     * Branch profile for toPlainDateTime, stored in one bit starting at bit 2, so the
     * specialization checks mask with 0b11 to exclude it.
     */
    private static final InlinedBranchProfile INLINED_TO_PLAIN_DATE_TIME_ERROR_BRANCH_ = InlinedBranchProfile.inline(InlineTarget.create(InlinedBranchProfile.class, STATE_0_JSTemporalPlainDateToPlainDateTime_UPDATER.subUpdater(2, 1)));

    /**
     * Receiver and time argument, evaluated in this order.
     */
    @Child private JavaScriptNode argument0;
    @Child private JavaScriptNode argument1;

    /**
     * Compiled code treats this value as a constant, so it changes only after invalidation; the
     * profile also writes it through the updater, hence the unsafe-access marker.
     */
    @CompilationFinal @UnsafeAccessedField private int state_0_;
    /**
     * Created on the first specialization with a plain date receiver and null before that, which
     * the fast path checks.
     */
    @Child private ToTemporalTimeNode toPlainDateTimeToTemporalTimeNode;

    private TemporalPlainDatePrototypeBuiltinsFactory$JSTemporalPlainDateToPlainDateTimeNodeGen(JSContext context, JSBuiltin builtin, JavaScriptNode[] arguments) {
        super(context, builtin);
        this.argument0 = arguments == null || arguments.length <= 0 ? null : arguments[0];
        // A null or short array leaves the missing children null.
        this.argument1 = arguments == null || arguments.length <= 1 ? null : arguments[1];
    }

    @Override
    public JavaScriptNode[] getArguments() {
        // Returns a new array on each call, holding the receiver child and then the time child.
        return new JavaScriptNode[] { argument0, argument1 };
    }

    @Override
    public Object execute(VirtualFrame frameValue) {
        int state_0 = state_0_;
        // Both arguments are evaluated up front, so the slow path reuses their values instead of
        // executing the children again.
        Object thisObjectValue = argument0.execute(frameValue);
        Object temporalTimeValue = argument1.execute(frameValue);
        // For example, state 0b100 holds only the profile bit, masks to 0, and so the call still
        // specializes.
        if ((state_0 & 0b11) != 0 /* is-active toPlainDateTime(JSTemporalPlainDateObject, Object, ToTemporalTimeNode, InlinedBranchProfile) || invalidReceiver(Object, Object) */) {
            if ((state_0 & 0b1) != 0 /* is-active toPlainDateTime(JSTemporalPlainDateObject, Object, ToTemporalTimeNode, InlinedBranchProfile) */ && thisObjectValue instanceof JSTemporalPlainDateObject) {
                JSTemporalPlainDateObject thisObjectValue_ = (JSTemporalPlainDateObject) thisObjectValue;
                ToTemporalTimeNode toTemporalTimeNodeValue = this.toPlainDateTimeToTemporalTimeNode;
                // If bit 0 is seen before the cached node, this null check routes the call to
                // respecialization instead of using a null helper.
                if (toTemporalTimeNodeValue != null) {
                    return toPlainDateTime(thisObjectValue_, temporalTimeValue, toTemporalTimeNodeValue, INLINED_TO_PLAIN_DATE_TIME_ERROR_BRANCH_);
                }
            }
            // The guard is the negation of isJSTemporalPlainDate, so a plain date receiver never
            // reaches invalidReceiver here.
            if ((state_0 & 0b10) != 0 /* is-active invalidReceiver(Object, Object) */ && !(JSGuards.isJSTemporalPlainDate(thisObjectValue))) {
                return invalidReceiver(thisObjectValue, temporalTimeValue);
            }
        }
        // Leaves compiled code, because the compilation-final state and cache are about to change.
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return executeAndSpecialize(thisObjectValue, temporalTimeValue);
    }

    @Override
    public void executeVoid(VirtualFrame frameValue) {
        execute(frameValue);
        return;
    }

    /**
     * Runs in the interpreter only. It tries the toPlainDateTime guard first and then the
     * invalidReceiver guard, records the winner in state_0_ and runs it with the arguments already
     * evaluated.
     */
    private JSTemporalPlainDateTimeObject executeAndSpecialize(Object thisObjectValue, Object temporalTimeValue) {
        int state_0 = state_0_;
        if (thisObjectValue instanceof JSTemporalPlainDateObject) {
            JSTemporalPlainDateObject thisObjectValue_ = (JSTemporalPlainDateObject) thisObjectValue;
            {
                // The helper is built for this node's context, and insert adopts it as a child.
                ToTemporalTimeNode toTemporalTimeNodeValue_ = this.insert((ToTemporalTimeNodeGen.create(getContext())));
                Objects.requireNonNull(toTemporalTimeNodeValue_, "Specialization 'toPlainDateTime(JSTemporalPlainDateObject, Object, ToTemporalTimeNode, InlinedBranchProfile)' cache 'toTemporalTime' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                // Ensures the helper is fully built before other threads can see it through the
                // field.
                VarHandle.storeStoreFence();
                toPlainDateTimeToTemporalTimeNode = toTemporalTimeNodeValue_;
                // Set after the cache is stored, so the fast path's bit test and null check agree.
                state_0_ = state_0 = state_0 | 0b1 /* add-active toPlainDateTime(JSTemporalPlainDateObject, Object, ToTemporalTimeNode, InlinedBranchProfile) */;
                return toPlainDateTime(thisObjectValue_, temporalTimeValue, toTemporalTimeNodeValue_, INLINED_TO_PLAIN_DATE_TIME_ERROR_BRANCH_);
            }
        }
        if (!(JSGuards.isJSTemporalPlainDate(thisObjectValue))) {
            state_0_ = state_0 = state_0 | 0b10 /* add-active invalidReceiver(Object, Object) */;
            return invalidReceiver(thisObjectValue, temporalTimeValue);
        }
        // Thrown when the receiver is not a JSTemporalPlainDateObject instance yet
        // isJSTemporalPlainDate reports true.
        throw new UnsupportedSpecializationException(this, new Node[] {this.argument0, this.argument1}, thisObjectValue, temporalTimeValue);
    }

    @Override
    public NodeCost getCost() {
        int state_0 = state_0_;
        if ((state_0 & 0b11) == 0) {
            return NodeCost.UNINITIALIZED;
        } else {
            // Clearing the lowest set bit of the two low bits leaves zero only when one path is
            // active. For example, 0b110 masks to 0b10, and 0b10 & 0b01 = 0, which gives
            // monomorphic.
            if ((state_0 & 0b11 & (state_0 & 0b11) - 1) == 0 /* only-active toPlainDateTime(JSTemporalPlainDateObject, Object, ToTemporalTimeNode, InlinedBranchProfile) || invalidReceiver(Object, Object) */) {
                return NodeCost.MONOMORPHIC;
            }
        }
        return NodeCost.POLYMORPHIC;
    }

    @Override
    public Introspection getIntrospectionData() {
        // toPlainDateTime is reported active only when bit 0 is set and the helper is present; its
        // cached values are the helper and the branch profile.
        return Introspection.Provider.create(new Object[] {0, new Object[] {"toPlainDateTime", ((state_0_ & 0b1) != 0 /* is-active */ && toPlainDateTimeToTemporalTimeNode != null) ? (byte) 1 : (byte) 0, ((state_0_ & 0b1) != 0 /* is-active */ && toPlainDateTimeToTemporalTimeNode != null) ? new ArrayList<>(Arrays.asList(Arrays.asList(new Object[] {toPlainDateTimeToTemporalTimeNode, INLINED_TO_PLAIN_DATE_TIME_ERROR_BRANCH_}))) : null}, new Object[] {"invalidReceiver", ((state_0_ & 0b10) != 0 /* is-active */) ? (byte) 1 : (byte) 0, null}});
    }

    /**
     * Public factory for the node; it never returns null.
     */
    @NeverDefault
    public static TemporalPlainDatePrototypeBuiltins.JSTemporalPlainDateToPlainDateTime create(JSContext context, JSBuiltin builtin, JavaScriptNode[] arguments) {
        return new TemporalPlainDatePrototypeBuiltinsFactory$JSTemporalPlainDateToPlainDateTimeNodeGen(context, builtin, arguments);
    }

}

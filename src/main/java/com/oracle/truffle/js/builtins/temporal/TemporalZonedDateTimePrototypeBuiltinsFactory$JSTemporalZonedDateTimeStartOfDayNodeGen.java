/*
 * Runs the startOfDay method of Temporal ZonedDateTime objects as a self-specializing node with a
 * single receiver child. execute reads the state_0_ bits. A JSTemporalZonedDateTimeObject receiver
 * goes to the superclass startOfDay with a shared inlined branch profile. Any other kind of
 * receiver goes to invalidReceiver. On a first call, or a receiver kind not seen before, execute
 * drops to the interpreter and calls executeAndSpecialize, which sets the bit and makes the call.
 * Nothing is cached apart from the profile, so specializing only changes the state bits.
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
import com.oracle.truffle.js.nodes.JSGuards;
import com.oracle.truffle.js.nodes.JavaScriptNode;
import com.oracle.truffle.js.nodes.function.JSBuiltin;
import com.oracle.truffle.js.runtime.JSContext;
import com.oracle.truffle.js.runtime.builtins.temporal.JSTemporalZonedDateTimeObject;

import java.lang.invoke.MethodHandles;
import java.util.ArrayList;
import java.util.Arrays;

@GeneratedBy(TemporalZonedDateTimePrototypeBuiltins.JSTemporalZonedDateTimeStartOfDay.class)
@SuppressWarnings("unused")
public final class TemporalZonedDateTimePrototypeBuiltinsFactory$JSTemporalZonedDateTimeStartOfDayNodeGen extends TemporalZonedDateTimePrototypeBuiltins.JSTemporalZonedDateTimeStartOfDay implements Introspection.Provider {

    private static final InlineSupport.StateField STATE_0_JSTemporalZonedDateTimeStartOfDay_UPDATER = InlineSupport.StateField.create(MethodHandles.lookup(), "state_0_");
    /**
     * Gets one bit of state_0_, at offset 2, so that startOfDay can profile its error branch
     * without a field of its own.
     */
    private static final InlinedBranchProfile INLINED_START_OF_DAY_ERROR_BRANCH_ = InlinedBranchProfile.inline(InlineSupport.InlineTarget.create(InlinedBranchProfile.class, STATE_0_JSTemporalZonedDateTimeStartOfDay_UPDATER.subUpdater(2, 1)));

    @Child private JavaScriptNode receiverNode_;

    /**
     * Bit 0 marks startOfDay as active, bit 1 marks invalidReceiver as active, and bit 2 holds the
     * profile. Changes are made only after compiled code has been invalidated.
     */
    @CompilationFinal @UnsafeAccessedField private int state_0_;

    private TemporalZonedDateTimePrototypeBuiltinsFactory$JSTemporalZonedDateTimeStartOfDayNodeGen(JSContext context, JSBuiltin builtin, JavaScriptNode[] argumentNodes) {
        super(context, builtin);
        // A null or empty array leaves receiverNode_ null.
        this.receiverNode_ = argumentNodes != null && 0 < argumentNodes.length ? argumentNodes[0] : null;
    }

    @Override
    public JavaScriptNode[] getArguments() {
        return new JavaScriptNode[] { receiverNode_ };
    }

    @Override
    public Object execute(VirtualFrame frameValue) {
        int state_0 = state_0_;
        Object receiverNodeChildValue = this.receiverNode_.execute(frameValue);
        // If no flag bit is set, both checks are skipped and the call goes straight to
        // specialization.
        if ((state_0 & 0b11) != 0 /* is-active startOfDay(JSTemporalZonedDateTimeObject, InlinedBranchProfile) || invalidReceiver(Object) */) {
            if ((state_0 & 0b1) != 0 /* is-active startOfDay(JSTemporalZonedDateTimeObject, InlinedBranchProfile) */ && receiverNodeChildValue instanceof JSTemporalZonedDateTimeObject) {
                JSTemporalZonedDateTimeObject receiverNodeChildValue_ = (JSTemporalZonedDateTimeObject) receiverNodeChildValue;
                return super.startOfDay(receiverNodeChildValue_, INLINED_START_OF_DAY_ERROR_BRANCH_);
            }
            // A ZonedDateTime receiver seen while only bit 1 is set matches neither branch, so it
            // falls through and sets bit 0.
            if ((state_0 & 0b10) != 0 /* is-active invalidReceiver(Object) */ && !JSGuards.isJSTemporalZonedDateTime(receiverNodeChildValue)) {
                return TemporalZonedDateTimePrototypeBuiltins.JSTemporalZonedDateTimeStartOfDay.invalidReceiver(receiverNodeChildValue);
            }
        }
        // For example, state 0b10 with a ZonedDateTime receiver ends up here, and
        // executeAndSpecialize changes the state to 0b11.
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return executeAndSpecialize(receiverNodeChildValue);
    }

    @Override
    public void executeVoid(VirtualFrame frameValue) {
        execute(frameValue);
        return;
    }

    /**
     * Checks the typed receiver first. It throws only when the receiver is not a
     * JSTemporalZonedDateTimeObject yet isJSTemporalZonedDateTime still returns true.
     */
    private Object executeAndSpecialize(Object receiverNodeChildValue) {
        int state_0 = state_0_;
        if (receiverNodeChildValue instanceof JSTemporalZonedDateTimeObject) {
            JSTemporalZonedDateTimeObject receiverNodeChildValue_ = (JSTemporalZonedDateTimeObject) receiverNodeChildValue;
            {
                state_0 = state_0 | 0b1 /* add-active startOfDay(JSTemporalZonedDateTimeObject, InlinedBranchProfile) */;
                this.state_0_ = state_0;
                return super.startOfDay(receiverNodeChildValue_, INLINED_START_OF_DAY_ERROR_BRANCH_);
            }
        }
        {
            if (!JSGuards.isJSTemporalZonedDateTime(receiverNodeChildValue)) {
                state_0 = state_0 | 0b10 /* add-active invalidReceiver(Object) */;
                this.state_0_ = state_0;
                return TemporalZonedDateTimePrototypeBuiltins.JSTemporalZonedDateTimeStartOfDay.invalidReceiver(receiverNodeChildValue);
            }
        }
        throw new UnsupportedSpecializationException(this, new Node[] { this.receiverNode_ }, receiverNodeChildValue);
    }

    @Override
    public NodeCost getCost() {
        // No flag bits means UNINITIALIZED. One bit, since x & (x - 1) == 0, means MONOMORPHIC.
        // Both bits (0b11) means POLYMORPHIC.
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
    public static TemporalZonedDateTimePrototypeBuiltins.JSTemporalZonedDateTimeStartOfDay create(JSContext context, JSBuiltin builtin, JavaScriptNode[] argumentNodes) {
        return new TemporalZonedDateTimePrototypeBuiltinsFactory$JSTemporalZonedDateTimeStartOfDayNodeGen(context, builtin, argumentNodes);
    }

    @Override
    public Introspection getIntrospectionData() {
        // Uses the same layout as the since node. Here the startOfDay cache list holds only the
        // shared branch profile.
        Object[] data = new Object[3];
        data[0] = 0;
        int state_0 = state_0_;
        Object[] startOfDayData = new Object[3];
        startOfDayData[0] = "startOfDay";
        if ((state_0 & 0b1) != 0 /* is-active startOfDay(JSTemporalZonedDateTimeObject, InlinedBranchProfile) */) {
            startOfDayData[1] = (byte) 1;
            ArrayList<Object> startOfDayCacheData = new ArrayList<>();
            startOfDayCacheData.add(Arrays.asList(new Object[]{INLINED_START_OF_DAY_ERROR_BRANCH_}));
            startOfDayData[2] = startOfDayCacheData;
        }
        if (startOfDayData[1] == null) {
            startOfDayData[1] = (byte) 0;
        }
        data[1] = startOfDayData;
        Object[] invalidReceiverData = new Object[3];
        invalidReceiverData[0] = "invalidReceiver";
        if ((state_0 & 0b10) != 0 /* is-active invalidReceiver(Object) */) {
            invalidReceiverData[1] = (byte) 1;
        }
        if (invalidReceiverData[1] == null) {
            invalidReceiverData[1] = (byte) 0;
        }
        data[2] = invalidReceiverData;
        return Introspection.Provider.create(data);
    }

}

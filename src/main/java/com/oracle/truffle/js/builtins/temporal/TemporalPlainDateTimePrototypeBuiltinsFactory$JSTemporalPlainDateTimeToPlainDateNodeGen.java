/*
 * Dispatches a one-argument built-in on its receiver: toPlainDate for a
 * JSTemporalPlainDateTimeObject, or invalidReceiver for a value that
 * JSGuards.isJSTemporalPlainDateTime rejects. execute evaluates the receiver and tries the enabled
 * cases; on a miss it invalidates compiled code, and executeAndSpecialize records the matching
 * case in state_0_ and calls it. state_0_ also holds the bit of an inlined branch profile that
 * toPlainDate receives, so every reader masks it to the two specialization bits first.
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
import com.oracle.truffle.js.nodes.JSGuards;
import com.oracle.truffle.js.nodes.JavaScriptNode;
import com.oracle.truffle.js.nodes.function.JSBuiltin;
import com.oracle.truffle.js.runtime.JSContext;
import com.oracle.truffle.js.runtime.builtins.temporal.JSTemporalPlainDateObject;
import com.oracle.truffle.js.runtime.builtins.temporal.JSTemporalPlainDateTimeObject;

import java.lang.invoke.MethodHandles;
import java.util.ArrayList;
import java.util.Arrays;

@GeneratedBy(TemporalPlainDateTimePrototypeBuiltins.JSTemporalPlainDateTimeToPlainDateNode.class)
public final class TemporalPlainDateTimePrototypeBuiltinsFactory$JSTemporalPlainDateTimeToPlainDateNodeGen extends TemporalPlainDateTimePrototypeBuiltins.JSTemporalPlainDateTimeToPlainDateNode implements Provider {

    /**
     * Lets the inlined profile below store its state inside state_0_.
     */
    private static final StateField STATE_0_UPDATER = StateField.create(MethodHandles.lookup(), "state_0_");
    /**
     * One bit at position 2, above bit 0 for toPlainDate and bit 1 for invalidReceiver.
     */
    private static final InlinedBranchProfile INLINED_TO_PLAIN_DATE_ERROR_BRANCH_ = InlinedBranchProfile.inline(InlineTarget.create(InlinedBranchProfile.class, STATE_0_UPDATER.subUpdater(2, 1)));

    /**
     * Compilation-final, so compiled code constant-folds it; changes follow
     * transferToInterpreterAndInvalidate.
     */
    @CompilationFinal @UnsafeAccessedField private int state_0_;
    @Child private JavaScriptNode arguments0_;

    private TemporalPlainDateTimePrototypeBuiltinsFactory$JSTemporalPlainDateTimeToPlainDateNodeGen(JSContext context, JSBuiltin builtin, JavaScriptNode[] nodes) {
        super(context, builtin);
        this.arguments0_ = nodes != null && 0 < nodes.length ? nodes[0] : null;
    }

    @Override
    public JavaScriptNode[] getArguments() {
        return new JavaScriptNode[] {arguments0_};
    }

    @Override
    public Object execute(VirtualFrame frameValue) {
        int state_0 = state_0_;
        Object arguments0Value_ = arguments0_.execute(frameValue);
        // Masking with 0b11 ignores the profile bit, so a set profile bit alone does not open the
        // fast path.
        if ((state_0 & 0b11) != 0 /* is-active toPlainDate(JSTemporalPlainDateTimeObject, InlinedBranchProfile) */
                        && (state_0 & 0b11) != 0 /* is-active invalidReceiver(Object) */) {
            // The bit only says this case has been seen; the receiver type is still checked.
            if ((state_0 & 0b1) != 0 /* is-active toPlainDate(JSTemporalPlainDateTimeObject, InlinedBranchProfile) */ && arguments0Value_ instanceof JSTemporalPlainDateTimeObject) {
                JSTemporalPlainDateTimeObject arguments0Value__ = (JSTemporalPlainDateTimeObject) arguments0Value_;
                // The profile is one static object for the whole class, but its state is read from
                // and written to this node's state_0_.
                return toPlainDate(arguments0Value__, INLINED_TO_PLAIN_DATE_ERROR_BRANCH_);
            }
            if ((state_0 & 0b10) != 0 /* is-active invalidReceiver(Object) */) {
                if (!(JSGuards.isJSTemporalPlainDateTime(arguments0Value_))) {
                    return invalidReceiver(arguments0Value_);
                }
            }
        }
        // No enabled case fits, so compiled code is invalidated before the state is widened.
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return executeAndSpecialize(arguments0Value_);
    }

    @Override
    public void executeVoid(VirtualFrame frameValue) {
        execute(frameValue);
        return;
    }

    /**
     * Checks the cases in declared order, sets the first matching bit and calls that case. A
     * date-time receiver sets 0b001 and a later non-date-time value adds 0b010.
     */
    private JSTemporalPlainDateObject executeAndSpecialize(Object arguments0Value) {
        int state_0 = state_0_;
        if (arguments0Value instanceof JSTemporalPlainDateTimeObject) {
            JSTemporalPlainDateTimeObject arguments0Value_ = (JSTemporalPlainDateTimeObject) arguments0Value;
            this.state_0_ = state_0 = state_0 | 0b1 /* add-active toPlainDate(JSTemporalPlainDateTimeObject, InlinedBranchProfile) */;
            return toPlainDate(arguments0Value_, INLINED_TO_PLAIN_DATE_ERROR_BRANCH_);
        }
        if (!(JSGuards.isJSTemporalPlainDateTime(arguments0Value))) {
            this.state_0_ = state_0 = state_0 | 0b10 /* add-active invalidReceiver(Object) */;
            return invalidReceiver(arguments0Value);
        }
        // Reached only when the instanceof test fails but isJSTemporalPlainDateTime still accepts
        // the value.
        throw new UnsupportedSpecializationException(this, new Node[] {this.arguments0_}, arguments0Value);
    }

    /**
     * The mask drops the profile bit, so a state of 0b101 counts as 0b01 and gives MONOMORPHIC,
     * while 0b011 gives POLYMORPHIC.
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

    @Override
    public Introspection getIntrospectionData() {
        // Slot 0 is the primary index. Slots 1 and 2 give each case's name and a 1 or 0 enabled
        // byte, and an enabled toPlainDate also lists its branch profile as a cached value.
        Object[] data = new Object[3];
        data[0] = 0; // primary index

        int cur_state_0 = state_0_;
        Object[] toPlainDateData0 = new Object[3];
        toPlainDateData0[0] = "toPlainDate";
        if ((cur_state_0 & 0b1) != 0 /* is-active toPlainDate(JSTemporalPlainDateTimeObject, InlinedBranchProfile) */) {
            toPlainDateData0[1] = (byte) 1;
            ArrayList<Object> cacheList1_21 = new ArrayList<Object>();
            cacheList1_21.add(Arrays.asList(new Object[] {INLINED_TO_PLAIN_DATE_ERROR_BRANCH_}));
            toPlainDateData0[2] = cacheList1_21;
        }
        if (toPlainDateData0[1] == null) {
            toPlainDateData0[1] = (byte) 0;
        }
        data[1] = toPlainDateData0;
        Object[] toPlainDateData1 = new Object[3];
        toPlainDateData1[0] = "invalidReceiver";
        if ((cur_state_0 & 0b10) != 0 /* is-active invalidReceiver(Object) */) {
            toPlainDateData1[1] = (byte) 1;
        }
        if (toPlainDateData1[1] == null) {
            toPlainDateData1[1] = (byte) 0;
        }
        data[2] = toPlainDateData1;
        return Provider.create(data);
    }

    /**
     * The private constructor is reachable only through this factory.
     */
    @NeverDefault
    public static TemporalPlainDateTimePrototypeBuiltins.JSTemporalPlainDateTimeToPlainDateNode create(JSContext context, JSBuiltin builtin, JavaScriptNode[] nodes) {
        return new TemporalPlainDateTimePrototypeBuiltinsFactory$JSTemporalPlainDateTimeToPlainDateNodeGen(context, builtin, nodes);
    }

}

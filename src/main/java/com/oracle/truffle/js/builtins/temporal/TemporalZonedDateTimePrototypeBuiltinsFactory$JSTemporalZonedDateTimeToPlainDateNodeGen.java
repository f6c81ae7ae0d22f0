/*
 * Implements a JavaScript builtin node that turns a Temporal zoned date-time receiver into a plain
 * date, choosing between two specializations at run time. execute evaluates the single argument
 * node, then uses bits of the shared state field to jump straight to an already active case. On a
 * miss it leaves compiled code, and executeAndSpecialize records the matching case before running
 * it. Bit 0 marks toPlainDate, bit 1 marks invalidReceiver, and bit 2 belongs to the inlined
 * error-branch profile, so every case test masks the low two bits.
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
import com.oracle.truffle.js.nodes.JSGuards;
import com.oracle.truffle.js.nodes.JavaScriptNode;
import com.oracle.truffle.js.nodes.function.JSBuiltin;
import com.oracle.truffle.js.runtime.JSContext;
import com.oracle.truffle.js.runtime.builtins.temporal.JSTemporalZonedDateTimeObject;

import java.lang.invoke.MethodHandles;
import java.util.ArrayList;
import java.util.Arrays;

@GeneratedBy(TemporalZonedDateTimePrototypeBuiltins.JSTemporalZonedDateTimeToPlainDate.class)
public final class TemporalZonedDateTimePrototypeBuiltinsFactory$JSTemporalZonedDateTimeToPlainDateNodeGen extends TemporalZonedDateTimePrototypeBuiltins.JSTemporalZonedDateTimeToPlainDate implements Introspection.Provider {

    /**
     * Field updater over state; the inlined profile below gets its own slice of this int instead
     * of a separate field.
     */
    private static final InlineSupport.StateField STATE_UPDATER = InlineSupport.StateField.create(MethodHandles.lookup(), "state");
    /**
     * Branch profile kept in one bit at offset 2 of state and passed to toPlainDate, which can
     * mark its error path as reached.
     */
    private static final InlinedBranchProfile INLINED_TO_PLAIN_DATE_ERROR_BRANCH = InlinedBranchProfile.inline(InlineSupport.InlineTarget.create(InlinedBranchProfile.class, STATE_UPDATER.subUpdater(2, 1)));

    /**
     * Compilation-final bit set shared by the specializations and the profile; compiled code folds
     * its value as a constant, so any change must first invalidate that code.
     */
    @CompilerDirectives.CompilationFinal @InlineSupport.UnsafeAccessedField private int state;
    @Node.Child private JavaScriptNode argumentNode;

    private TemporalZonedDateTimePrototypeBuiltinsFactory$JSTemporalZonedDateTimeToPlainDateNodeGen(JSContext context, JSBuiltin builtin,
                    JavaScriptNode[] arguments) {
        super(context, builtin);
        // Only the first argument node is kept; extra nodes are ignored, and a null or empty array
        // leaves the child null.
        this.argumentNode = arguments != null && 0 < arguments.length ? arguments[0] : null;
    }

    @Override
    public JavaScriptNode[] getArguments() {
        return new JavaScriptNode[]{argumentNode};
    }

    @Override
    public Object execute(VirtualFrame frameValue) {
        int stateValue = state;
        Object argumentNodeValue_ = this.argumentNode.execute(frameValue);
        // Masks with 0b11 rather than testing for nonzero, because bit 2 may be set by the profile
        // while no specialization is active.
        if ((stateValue & 0b11) != 0 /* is-active toPlainDate(JSTemporalZonedDateTimeObject, InlinedBranchProfile) || invalidReceiver(Object) */) {
            if ((stateValue & 0b1) != 0 /* is-active toPlainDate(JSTemporalZonedDateTimeObject, InlinedBranchProfile) */ && (argumentNodeValue_ instanceof JSTemporalZonedDateTimeObject)) {
                JSTemporalZonedDateTimeObject argumentNodeValue = (JSTemporalZonedDateTimeObject) argumentNodeValue_;
                return toPlainDate(argumentNodeValue, INLINED_TO_PLAIN_DATE_ERROR_BRANCH);
            }
            // The negated guard lets this case take any value that is not a zoned date-time, such
            // as a string or undefined.
            if ((stateValue & 0b10) != 0 /* is-active invalidReceiver(Object) */ && (!(JSGuards.isJSTemporalZonedDateTime(argumentNodeValue_)))) {
                return invalidReceiver(argumentNodeValue_);
            }
        }
        // Neither active case matched this value, so leave compiled code before the state is
        // widened.
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return executeAndSpecialize(argumentNodeValue_);
    }

    @Override
    public void executeVoid(VirtualFrame frameValue) {
        execute(frameValue);
    }

    private Object executeAndSpecialize(Object argumentNodeValue) {
        int state = this.state;
        if (argumentNodeValue instanceof JSTemporalZonedDateTimeObject) {
            JSTemporalZonedDateTimeObject argumentNodeValue_ = (JSTemporalZonedDateTimeObject) argumentNodeValue;
            // The bit is written before the call; writing the stale local back afterwards would
            // erase any profile bit that toPlainDate set meanwhile.
            this.state = state = state | 0b1 /* add-active toPlainDate(JSTemporalZonedDateTimeObject, InlinedBranchProfile) */;
            return toPlainDate(argumentNodeValue_, INLINED_TO_PLAIN_DATE_ERROR_BRANCH);
        }
        if (!(JSGuards.isJSTemporalZonedDateTime(argumentNodeValue))) {
            this.state = state | 0b10 /* add-active invalidReceiver(Object) */;
            return invalidReceiver(argumentNodeValue);
        }
        // Only reached for a value that fails the instanceof test yet passes
        // isJSTemporalZonedDateTime, which neither case accepts.
        throw new UnsupportedSpecializationException(this, new Node[] {this.argumentNode}, argumentNodeValue);
    }

    @Override
    public NodeCost getCost() {
        int state = this.state;
        if ((state & 0b11) == 0 /* is-not-active toPlainDate(JSTemporalZonedDateTimeObject, InlinedBranchProfile) && invalidReceiver(Object) */) {
            return NodeCost.UNINITIALIZED;
        } else if (((state & 0b11) & ((state & 0b11) - 1)) == 0) {
            return NodeCost.MONOMORPHIC;
        } else {
            return NodeCost.POLYMORPHIC;
        }
    }

    @Override
    public Introspection getIntrospectionData() {
        ArrayList<Object> toPlainDate__1outputValue;
        if ((state & 0b1) != 0 /* is-active toPlainDate(JSTemporalZonedDateTimeObject, InlinedBranchProfile) */) {
            toPlainDate__1outputValue = new ArrayList<>();
            toPlainDate__1outputValue.add(Arrays.asList(INLINED_TO_PLAIN_DATE_ERROR_BRANCH));
        } else {
            toPlainDate__1outputValue = null;
        }
        // Each case entry holds its name, an active flag as a byte and its cached values;
        // toPlainDate lists its profile only while bit 0 is set.
        return Introspection.Provider.create(new Object[]{0, new Object[]{"toPlainDate", (byte) ((state & 0b1) != 0 /* is-active toPlainDate(JSTemporalZonedDateTimeObject, InlinedBranchProfile) */ ? 1 : 0), toPlainDate__1outputValue}, new Object[]{"invalidReceiver", (byte) ((state & 0b10) != 0 /* is-active invalidReceiver(Object) */ ? 1 : 0), null}});
    }

    /**
     * Builds the node from the builtin's context and argument nodes; the result is never null.
     */
    @NeverDefault
    public static TemporalZonedDateTimePrototypeBuiltins.JSTemporalZonedDateTimeToPlainDate create(JSContext context, JSBuiltin builtin, JavaScriptNode[] arguments) {
        return new TemporalZonedDateTimePrototypeBuiltinsFactory$JSTemporalZonedDateTimeToPlainDateNodeGen(context, builtin, arguments);
    }

}

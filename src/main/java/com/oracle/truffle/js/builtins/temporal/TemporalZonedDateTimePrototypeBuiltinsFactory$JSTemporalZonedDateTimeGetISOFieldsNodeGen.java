/*
 * Implements the receiver dispatch for the ZonedDateTime getISOFields builtin as a
 * self-specializing Truffle node. The child node supplies the receiver. The two low bits of
 * state_0_ record which of two cases has been seen: a JSTemporalZonedDateTimeObject receiver,
 * which goes to getISOFields, or a receiver that JSGuards does not treat as a ZonedDateTime, which
 * goes to invalidReceiver. execute takes the fast path only for cases already recorded. Any other
 * input goes to executeAndSpecialize, which records the case, so later calls of that kind stay on
 * the fast path.
 */
package com.oracle.truffle.js.builtins.temporal;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.Introspection;
import com.oracle.truffle.api.dsl.NeverDefault;
import com.oracle.truffle.api.dsl.UnsupportedSpecializationException;
import com.oracle.truffle.api.frame.VirtualFrame;
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.api.nodes.NodeCost;
import com.oracle.truffle.js.nodes.JSGuards;
import com.oracle.truffle.js.nodes.JavaScriptNode;
import com.oracle.truffle.js.nodes.function.JSBuiltin;
import com.oracle.truffle.js.runtime.JSContext;
import com.oracle.truffle.js.runtime.builtins.temporal.JSTemporalZonedDateTimeObject;
import com.oracle.truffle.js.runtime.objects.JSObject;

@GeneratedBy(TemporalZonedDateTimePrototypeBuiltins.JSTemporalZonedDateTimeGetISOFields.class)
@SuppressWarnings("unused")
public final class TemporalZonedDateTimePrototypeBuiltinsFactory$JSTemporalZonedDateTimeGetISOFieldsNodeGen extends TemporalZonedDateTimePrototypeBuiltins.JSTemporalZonedDateTimeGetISOFields implements Introspection.Provider {

    /**
     * Node that produces the receiver value. It is taken from arguments[0], or is null when the
     * array is null or empty.
     */
    @Node.Child private JavaScriptNode receiverNode_;
    /**
     * Bit 0 means the getISOFields case is active and bit 1 means the invalidReceiver case is
     * active. Because the field is CompilationFinal, compiled code treats it as a constant, so
     * every change to it must first leave compiled code.
     */
    @CompilerDirectives.CompilationFinal private int state_0_;

    private TemporalZonedDateTimePrototypeBuiltinsFactory$JSTemporalZonedDateTimeGetISOFieldsNodeGen(JSContext context, JSBuiltin builtin, JavaScriptNode[] arguments) {
        super(context, builtin);
        this.receiverNode_ = arguments != null && arguments.length > 0 ? arguments[0] : null;
    }

    @Override
    public JavaScriptNode[] getArguments() {
        return new JavaScriptNode[] { receiverNode_ };
    }

    @Override
    public Object execute(VirtualFrame frameValue) {
        // Reading the state into a local once makes every check below test the same snapshot.
        int state_0 = state_0_;
        Object receiverNodeValue_ = receiverNode_.execute(frameValue);
        // A state of zero means no case has been seen yet, so the first call always skips this
        // block and specializes.
        if ((state_0 & 0b11) != 0 /* is-active getISOFields(JSTemporalZonedDateTimeObject) || invalidReceiver(JSTemporalZonedDateTime) */) {
            if ((state_0 & 0b1) != 0 /* is-active getISOFields(JSTemporalZonedDateTimeObject) */ && (receiverNodeValue_ instanceof JSTemporalZonedDateTimeObject)) {
                JSTemporalZonedDateTimeObject receiverNodeValue__ = (JSTemporalZonedDateTimeObject) receiverNodeValue_;
                return getISOFields(receiverNodeValue__);
            }
            // This branch is reached only if the first case did not match, and only when JSGuards
            // reports that the value is not a ZonedDateTime.
            if ((state_0 & 0b10) != 0 /* is-active invalidReceiver(JSTemporalZonedDateTime) */ && !JSGuards.isJSTemporalZonedDateTime(receiverNodeValue_)) {
                return invalidReceiver(receiverNodeValue_);
            }
        }
        // The state is about to change, so the compiled code that relied on the old state is
        // discarded first.
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return executeAndSpecialize(receiverNodeValue_);
    }

    /**
     * Checks the cases in the same order as execute. Before calling the case, it ORs that case's
     * bit into state_0_. Bits are only ever added and never cleared, so the node never gives up a
     * case it has already seen.
     */
    private JSObject executeAndSpecialize(Object receiverNodeValue_) {
        int state_0 = state_0_;
        if (receiverNodeValue_ instanceof JSTemporalZonedDateTimeObject) {
            JSTemporalZonedDateTimeObject receiverNodeValue__ = (JSTemporalZonedDateTimeObject) receiverNodeValue_;
            state_0 = state_0_ = state_0 | 0b1 /* add-active getISOFields(JSTemporalZonedDateTimeObject) */;
            return getISOFields(receiverNodeValue__);
        }
        if (!JSGuards.isJSTemporalZonedDateTime(receiverNodeValue_)) {
            state_0 = state_0_ = state_0 | 0b10 /* add-active invalidReceiver(JSTemporalZonedDateTime) */;
            return TemporalZonedDateTimePrototypeBuiltins.JSTemporalZonedDateTimeGetISOFields.invalidReceiver(receiverNodeValue_);
        }
        // Reached only when the value is not a JSTemporalZonedDateTimeObject instance but JSGuards
        // still classes it as a ZonedDateTime.
        throw new UnsupportedSpecializationException(this, new Node[] {this.receiverNode_}, receiverNodeValue_);
    }

    @Override
    public void executeVoid(VirtualFrame frameValue) {
        // The result is computed for its side effects, such as a thrown error, and then dropped.
        execute(frameValue);
        return;
    }

    /**
     *
     * @see TemporalZonedDateTimePrototypeBuiltins.JSTemporalZonedDateTimeGetISOFields#getISOFields(JSTemporalZonedDateTimeObject)
     */
    @NeverDefault
    public static TemporalZonedDateTimePrototypeBuiltins.JSTemporalZonedDateTimeGetISOFields create(JSContext context, JSBuiltin builtin, JavaScriptNode[] arguments) {
        return new TemporalZonedDateTimePrototypeBuiltinsFactory$JSTemporalZonedDateTimeGetISOFieldsNodeGen(context, builtin, arguments);
    }

    @Override
    public NodeCost getCost() {
        int state = state_0_;
        if (state == 0) {
            return NodeCost.UNINITIALIZED;
        } else {
            if ((state & (state - 1)) == 0 /* is-single-active */) {
                return NodeCost.MONOMORPHIC;
            }
            return NodeCost.POLYMORPHIC;
        }
    }

    @Override
    public Introspection getIntrospectionData() {
        // data[0] is 0, followed by one entry per case in the form {name, active flag as a byte,
        // cached values}. Neither case has cached values, so slot 2 is left null.
        Object[] data = new Object[3];
        data[0] = 0;
        int state_0 = state_0_;
        Object[] getISOFieldsData = new Object[3];
        getISOFieldsData[0] = "getISOFields";
        if ((state_0 & 0b1) != 0 /* is-active getISOFields(JSTemporalZonedDateTimeObject) */) {
            getISOFieldsData[1] = (byte) 1;
        }
        // Inactive cases are reported with a flag of 0 instead of being left null.
        if (getISOFieldsData[1] == null) {
            getISOFieldsData[1] = (byte) 0;
        }
        data[1] = getISOFieldsData;
        Object[] invalidReceiverData = new Object[3];
        invalidReceiverData[0] = "invalidReceiver";
        if ((state_0 & 0b10) != 0 /* is-active invalidReceiver(JSTemporalZonedDateTime) */) {
            invalidReceiverData[1] = (byte) 1;
        }
        if (invalidReceiverData[1] == null) {
            invalidReceiverData[1] = (byte) 0;
        }
        data[2] = invalidReceiverData;
        return Introspection.Provider.create(data);
    }

}

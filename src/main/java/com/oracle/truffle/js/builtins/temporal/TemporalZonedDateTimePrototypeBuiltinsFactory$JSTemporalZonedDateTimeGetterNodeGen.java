/*
 * Dispatches the shared ZonedDateTime property getter, which is configured by the property passed
 * to create, on the kind of receiver it gets. A JSTemporalZonedDateTimeObject receiver goes to
 * zonedDateTimeGetter, along with a TemporalCalendarGetterNode that is built on first use and an
 * inlined branch profile. A receiver that is not a ZonedDateTime goes to invalidReceiver. One int,
 * state_0_, holds both the two case bits and the profile's bit. execute uses the fast path for
 * recorded cases and otherwise falls back to executeAndSpecialize, which builds the cached node,
 * stores it in the field and only then sets the case bit.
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
import com.oracle.truffle.js.nodes.temporal.TemporalCalendarGetterNode;
import com.oracle.truffle.js.nodes.temporal.TemporalCalendarGetterNodeGen;
import com.oracle.truffle.js.runtime.JSContext;
import com.oracle.truffle.js.runtime.builtins.temporal.JSTemporalZonedDateTimeObject;

import java.lang.invoke.MethodHandles;
import java.lang.invoke.VarHandle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Objects;

@GeneratedBy(TemporalZonedDateTimePrototypeBuiltins.JSTemporalZonedDateTimeGetterNode.class)
@SuppressWarnings("unused")
public final class TemporalZonedDateTimePrototypeBuiltinsFactory$JSTemporalZonedDateTimeGetterNodeGen extends TemporalZonedDateTimePrototypeBuiltins.JSTemporalZonedDateTimeGetterNode implements Introspection.Provider {

    /**
     * Gives the inlined profiles atomic access to chosen bits of state_0_, so they need no field
     * of their own.
     */
    private static final InlineSupport.StateField STATE_UPDATER = InlineSupport.StateField.create(MethodHandles.lookup(), "state_0_");
    /**
     * subUpdater(2, 1) gives the error-branch profile bit 2, which sits just above the two case
     * bits.
     */
    private static final InlinedBranchProfile INLINED_ERROR_BRANCH_ = InlinedBranchProfile.inline(InlineSupport.InlineTarget.create(InlinedBranchProfile.class, STATE_UPDATER.subUpdater(2, 1)));

    @Node.Child private JavaScriptNode receiverNode_;
    /**
     * Bits 0 and 1 mark the active cases and bit 2 belongs to the error profile. The field is
     * marked as unsafely accessed because the profile writes it through STATE_UPDATER.
     */
    @CompilerDirectives.CompilationFinal @InlineSupport.UnsafeAccessedField private int state_0_;
    /**
     * Stays null until a ZonedDateTime receiver is first seen. The fast path reads it as a second
     * guard for that case.
     */
    @Node.Child private TemporalCalendarGetterNode calendarGetterNode_;

    private TemporalZonedDateTimePrototypeBuiltinsFactory$JSTemporalZonedDateTimeGetterNodeGen(JSContext context, JSBuiltin builtin, TemporalZonedDateTimePrototypeBuiltins.TemporalZonedDateTimePrototype property, JavaScriptNode[] arguments) {
        super(context, builtin, property);
        this.receiverNode_ = arguments != null && arguments.length > 0 ? arguments[0] : null;
    }

    @Override
    public JavaScriptNode[] getArguments() {
        return new JavaScriptNode[] { receiverNode_ };
    }

    @Override
    public Object execute(VirtualFrame frameValue) {
        int state_0 = state_0_;
        Object receiverNodeValue_ = receiverNode_.execute(frameValue);
        // Only the two case bits are tested. A state holding just the profile bit still counts as
        // uninitialized.
        if ((state_0 & 0b11) != 0 /* is-active zonedDateTimeGetter(JSTemporalZonedDateTimeObject, TemporalCalendarGetterNode, InlinedBranchProfile) || invalidReceiver(JSTemporalZonedDateTime) */) {
            if ((state_0 & 0b1) != 0 /* is-active zonedDateTimeGetter(JSTemporalZonedDateTimeObject, TemporalCalendarGetterNode, InlinedBranchProfile) */ && (receiverNodeValue_ instanceof JSTemporalZonedDateTimeObject)) {
                JSTemporalZonedDateTimeObject receiverNodeValue__ = (JSTemporalZonedDateTimeObject) receiverNodeValue_;
                {
                    TemporalCalendarGetterNode calendarGetterNodeValue_ = this.calendarGetterNode_;
                    // If the cached node is not yet visible, the call falls through to
                    // specialization instead of passing null on.
                    if (calendarGetterNodeValue_ != null) {
                        return zonedDateTimeGetter(receiverNodeValue__, calendarGetterNodeValue_, INLINED_ERROR_BRANCH_);
                    }
                }
            }
            if ((state_0 & 0b10) != 0 /* is-active invalidReceiver(JSTemporalZonedDateTime) */ && !JSGuards.isJSTemporalZonedDateTime(receiverNodeValue_)) {
                return invalidReceiver(receiverNodeValue_);
            }
        }
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return executeAndSpecialize(receiverNodeValue_);
    }

    private Object executeAndSpecialize(Object receiverNodeValue_) {
        int state_0 = state_0_;
        if (receiverNodeValue_ instanceof JSTemporalZonedDateTimeObject) {
            JSTemporalZonedDateTimeObject receiverNodeValue__ = (JSTemporalZonedDateTimeObject) receiverNodeValue_;
            // insert adopts the new node as a child of this node before it is stored.
            TemporalCalendarGetterNode calendarGetterNodeValue_ = super.insert(TemporalCalendarGetterNodeGen.create(getContext()));
            // The cache may never hold null, so a null result from the factory is turned into an
            // error here.
            Objects.requireNonNull(calendarGetterNodeValue_, "Specialization 'zonedDateTimeGetter(JSTemporalZonedDateTimeObject, TemporalCalendarGetterNode, InlinedBranchProfile)' cache 'calendarGetterNode' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
            // The fence makes the fully built node visible before the field write that publishes
            // it.
            VarHandle.storeStoreFence();
            this.calendarGetterNode_ = calendarGetterNodeValue_;
            // The case bit is set only after the field is stored, so the fast path never sees the
            // bit before the node it needs.
            state_0 = state_0_ = state_0 | 0b1 /* add-active zonedDateTimeGetter(JSTemporalZonedDateTimeObject, TemporalCalendarGetterNode, InlinedBranchProfile) */;
            return zonedDateTimeGetter(receiverNodeValue__, calendarGetterNodeValue_, INLINED_ERROR_BRANCH_);
        }
        if (!JSGuards.isJSTemporalZonedDateTime(receiverNodeValue_)) {
            // Unlike the first case, this case has no cached node to build.
            state_0 = state_0_ = state_0 | 0b10 /* add-active invalidReceiver(JSTemporalZonedDateTime) */;
            return TemporalZonedDateTimePrototypeBuiltins.JSTemporalZonedDateTimeGetterNode.invalidReceiver(receiverNodeValue_);
        }
        // Reached only when JSGuards classes the value as a ZonedDateTime even though it is not a
        // JSTemporalZonedDateTimeObject.
        throw new UnsupportedSpecializationException(this, new Node[] {this.receiverNode_}, receiverNodeValue_);
    }

    @Override
    public void executeVoid(VirtualFrame frameValue) {
        execute(frameValue);
        return;
    }

    /**
     *
     * @see TemporalZonedDateTimePrototypeBuiltins.JSTemporalZonedDateTimeGetterNode#zonedDateTimeGetter(JSTemporalZonedDateTimeObject, TemporalCalendarGetterNode,
     *      InlinedBranchProfile)
     * @see TemporalZonedDateTimePrototypeBuiltins.JSTemporalZonedDateTimeGetterNode#invalidReceiver(Object)
     */
    @NeverDefault
    public static TemporalZonedDateTimePrototypeBuiltins.JSTemporalZonedDateTimeGetterNode create(JSContext context, JSBuiltin builtin,
                    TemporalZonedDateTimePrototypeBuiltins.TemporalZonedDateTimePrototype property, JavaScriptNode[] arguments) {
        return new TemporalZonedDateTimePrototypeBuiltinsFactory$JSTemporalZonedDateTimeGetterNodeGen(context, builtin, property, arguments);
    }

    @Override
    public NodeCost getCost() {
        int state = state_0_;
        // Masking with 0b11 keeps the profile bit out of the cost. For example, state 0b101 masks
        // to 0b01, which gives MONOMORPHIC.
        if ((state & 0b11) == 0) {
            return NodeCost.UNINITIALIZED;
        } else {
            if (((state & 0b11) & ((state & 0b11) - 1)) == 0 /* is-single-active */) {
                return NodeCost.MONOMORPHIC;
            }
            return NodeCost.POLYMORPHIC;
        }
    }

    @Override
    public Introspection getIntrospectionData() {
        Object[] data = new Object[3];
        data[0] = 0;
        int state_0 = this.state_0_;
        Object[] getterData = new Object[3];
        getterData[0] = "zonedDateTimeGetter";
        // This case is reported as active only if both its bit and its cached node are set. Its
        // cached values are the calendar getter node and the shared profile.
        if ((state_0 & 0b1) != 0 /* is-active zonedDateTimeGetter(JSTemporalZonedDateTimeObject, TemporalCalendarGetterNode, InlinedBranchProfile) */ && calendarGetterNode_ != null) {
            getterData[1] = (byte) 1;
            ArrayList<Object> cached = new ArrayList<>();
            cached.add(Arrays.asList(new Object[] {calendarGetterNode_, INLINED_ERROR_BRANCH_}));
            getterData[2] = cached;
        }
        if (getterData[1] == null) {
            getterData[1] = (byte) 0;
        }
        data[1] = getterData;
        Object[] invalidReceiverData = new Object[3];
        invalidReceiverData[0] = "invalidReceiver";
        // The invalidReceiver case needs only its bit and has no cached values.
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

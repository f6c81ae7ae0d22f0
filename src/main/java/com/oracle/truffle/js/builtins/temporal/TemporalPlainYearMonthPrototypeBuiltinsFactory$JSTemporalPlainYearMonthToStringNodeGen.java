/*
 * Implements the PlainYearMonth toString builtin as a self-specializing node. execute evaluates
 * the receiver and options argument, then runs toString when bit 0 of state is set and the
 * receiver is a JSTemporalPlainYearMonthObject, or invalidReceiver when bit 1 is set and
 * isJSTemporalYearMonth rejects it. Otherwise executeAndSpecialize creates an EqualNode and a
 * TemporalGetOptionNode, stores them, sets the matching flag and runs the chosen method. Two
 * inlined profiles share the same state int above the flag bits.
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
import com.oracle.truffle.api.strings.TruffleString.EqualNode;
import com.oracle.truffle.js.nodes.JSGuards;
import com.oracle.truffle.js.nodes.JavaScriptNode;
import com.oracle.truffle.js.nodes.function.JSBuiltin;
import com.oracle.truffle.js.nodes.temporal.TemporalGetOptionNode;
import com.oracle.truffle.js.nodes.temporal.TemporalGetOptionNodeGen;
import com.oracle.truffle.js.runtime.JSContext;
import com.oracle.truffle.js.runtime.builtins.temporal.JSTemporalPlainYearMonthObject;

import java.lang.invoke.MethodHandles;
import java.lang.invoke.VarHandle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Objects;

@GeneratedBy(TemporalPlainYearMonthPrototypeBuiltins.JSTemporalPlainYearMonthToString.class)
public final class TemporalPlainYearMonthPrototypeBuiltinsFactory$JSTemporalPlainYearMonthToStringNodeGen extends TemporalPlainYearMonthPrototypeBuiltins.JSTemporalPlainYearMonthToString implements Provider {

    /**
     * Base handle over state from which each inlined profile takes its slice of bits.
     */
    private static final StateField STATE_UPDATER = StateField.create(
                    MethodHandles.lookup(), "state");
    /**
     * Error-branch profile for toString, stored in bit 2 of state.
     */
    private static final InlinedBranchProfile INLINED_TO_STRING_ERROR_BRANCH = InlinedBranchProfile.inline(
            InlineTarget.create(InlinedBranchProfile.class, STATE_UPDATER.subUpdater(2, 1)));
    /**
     * Condition profile for toString, stored in bits 3 and 4; its two bits are placed so they
     * overlap neither the branch bit nor the two specialization flags.
     */
    private static final InlinedConditionProfile INLINED_TO_STRING_OPTION_UNDEFINED = InlinedConditionProfile.inline(
            InlineTarget.create(InlinedConditionProfile.class, STATE_UPDATER.subUpdater(3, 2)));

    /**
     * Receiver expression whose value selects the specialization.
     */
    @Child private JavaScriptNode argument0Node;
    /**
     * Expression for the options argument, passed through to toString or invalidReceiver
     * untouched.
     */
    @Child private JavaScriptNode argument1Node;

    /**
     * Cached string-equality node and option-reading node used by toString; both stay null until a
     * PlainYearMonth receiver is first seen.
     */
    @Child private EqualNode equalNode_;
    @Child private TemporalGetOptionNode getOptionNode_;

    /**
     * Bit 0 is toString active, bit 1 is invalidReceiver active, and bits 2 to 4 belong to the
     * profiles, which is why the flag tests mask with 0b11.
     */
    @CompilationFinal @UnsafeAccessedField private int state;


    private TemporalPlainYearMonthPrototypeBuiltinsFactory$JSTemporalPlainYearMonthToStringNodeGen(JSContext localContext, JSBuiltin localBuiltin, JavaScriptNode[] arguments) {
        super(localContext, localBuiltin);
        // Missing entries in a null or short array become null children.
        this.argument0Node = arguments == null || 0 >= arguments.length ? null : arguments[0];
        this.argument1Node = arguments == null || 1 >= arguments.length ? null : arguments[1];
    }

    @Override
    public JavaScriptNode[] getArguments() {
        return new JavaScriptNode[] {argument0Node, argument1Node};
    }

    @Override
    public Object execute(VirtualFrame frame) {
        int state = this.state;
        Object argument0Value = argument0Node.execute(frame);
        // Both children run before the state test, so the options expression is evaluated even for
        // a receiver that will be rejected.
        Object argument1Value = argument1Node.execute(frame);
        if ((state & 0b11) != 0 /* is-active toString(JSTemporalPlainYearMonthObject, Object, EqualNode, TemporalGetOptionNode, InlinedBranchProfile, InlinedConditionProfile) || invalidReceiver(Object, Object) */) {
            if ((state & 0b1) != 0 /* is-active toString(JSTemporalPlainYearMonthObject, Object, EqualNode, TemporalGetOptionNode, InlinedBranchProfile, InlinedConditionProfile) */ && argument0Value instanceof JSTemporalPlainYearMonthObject) {
                JSTemporalPlainYearMonthObject thisValue_ = (JSTemporalPlainYearMonthObject) argument0Value;
                EqualNode equalNodeValue_ = this.equalNode_;
                // A null cached node sends the call to the slow path rather than into toString.
                if (equalNodeValue_ != null) {
                    TemporalGetOptionNode getOptionNodeValue_ = this.getOptionNode_;
                    if (getOptionNodeValue_ != null) {
                        return toString(thisValue_, argument1Value, equalNodeValue_, getOptionNodeValue_, INLINED_TO_STRING_ERROR_BRANCH, INLINED_TO_STRING_OPTION_UNDEFINED);
                    }
                }
            }
            // A receiver that fails instanceof yet passes isJSTemporalYearMonth matches no fast
            // branch and is resolved by executeAndSpecialize.
            if ((state & 0b10) != 0 /* is-active invalidReceiver(Object, Object) */ && !JSGuards.isJSTemporalYearMonth(argument0Value)) {
                return TemporalPlainYearMonthPrototypeBuiltins.JSTemporalPlainYearMonthToString.invalidReceiver(argument0Value, argument1Value);
            }
        }
        // Invalidates compiled code before state or children change, since both are treated as
        // constants there.
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return executeAndSpecialize(argument0Value, argument1Value);
    }

    @Override
    public void executeVoid(VirtualFrame frameValue) {
        execute(frameValue);
    }

    /**
     * Chooses a specialization from the receiver alone; each branch stores its flag and returns
     * the result for this call.
     */
    private Object executeAndSpecialize(Object argument0Value, Object argument1Value) {
        int state = this.state;
        if (argument0Value instanceof JSTemporalPlainYearMonthObject) {
            JSTemporalPlainYearMonthObject thisValue_ = (JSTemporalPlainYearMonthObject) argument0Value;
            EqualNode equalNodeValue_ = insert(EqualNode.create());
            Objects.requireNonNull(equalNodeValue_, "Specialization 'toString(JSTemporalPlainYearMonthObject, Object, EqualNode, TemporalGetOptionNode, InlinedBranchProfile, InlinedConditionProfile)' cache 'equalNode' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
            // Publishes the node only after its construction is visible to other threads.
            VarHandle.storeStoreFence();
            this.equalNode_ = equalNodeValue_;
            TemporalGetOptionNode getOptionNodeValue_ = insert(TemporalGetOptionNodeGen.create());
            Objects.requireNonNull(getOptionNodeValue_, "Specialization 'toString(JSTemporalPlainYearMonthObject, Object, EqualNode, TemporalGetOptionNode, InlinedBranchProfile, InlinedConditionProfile)' cache 'getOptionNode' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
            VarHandle.storeStoreFence();
            this.getOptionNode_ = getOptionNodeValue_;
            // Set after both fields, so a reader that sees bit 0 can expect the cached nodes
            // stored; or-ing keeps bit 1 and the profile bits.
            this.state = state | 0b1 /* add-active toString(JSTemporalPlainYearMonthObject, Object, EqualNode, TemporalGetOptionNode, InlinedBranchProfile, InlinedConditionProfile) */;
            return toString(thisValue_, argument1Value, equalNodeValue_, getOptionNodeValue_, INLINED_TO_STRING_ERROR_BRANCH, INLINED_TO_STRING_OPTION_UNDEFINED);
        }
        if (!JSGuards.isJSTemporalYearMonth(argument0Value)) {
            // Example: after a PlainYearMonth call the flags are 0b01; a string receiver here
            // makes them 0b11, and getCost then reports POLYMORPHIC.
            this.state = state | 0b10 /* add-active invalidReceiver(Object, Object) */;
            return TemporalPlainYearMonthPrototypeBuiltins.JSTemporalPlainYearMonthToString.invalidReceiver(argument0Value, argument1Value);
        }
        // Thrown only when neither guard holds, meaning the value is not a
        // JSTemporalPlainYearMonthObject but isJSTemporalYearMonth accepts it.
        throw new UnsupportedSpecializationException(this, new Node[] {this.argument0Node, this.argument1Node}, argument0Value, argument1Value);
    }

    @Override
    public NodeCost getCost() {
        int state = this.state;
        if ((state & 0b11) == 0) {
            return NodeCost.UNINITIALIZED;
        } else {
            // Zero after clearing the lowest set bit means a single flag is set.
            if (((state & 0b11) & ((state & 0b11) - 1)) == 0 /* is-single-active */) {
                return NodeCost.MONOMORPHIC;
            }
        }
        return NodeCost.POLYMORPHIC;
    }

    @Override
    public Introspection getIntrospectionData() {
        Object[] data = new Object[3];
        data[0] = 0;
        int state = this.state;
        Object[] toStringData = new Object[3];
        toStringData[0] = "toString";
        // Active in the report only if the flag is set and both cached nodes are present; the
        // cached list also carries both profiles.
        if ((state & 0b1) != 0 /* is-active toString(JSTemporalPlainYearMonthObject, Object, EqualNode, TemporalGetOptionNode, InlinedBranchProfile, InlinedConditionProfile) */ && equalNode_ != null && getOptionNode_ != null) {
            toStringData[1] = (byte) 1;
            ArrayList<Object> cached = new ArrayList<>();
            cached.add(Arrays.asList(new Object[] {equalNode_, getOptionNode_, INLINED_TO_STRING_ERROR_BRANCH, INLINED_TO_STRING_OPTION_UNDEFINED}));
            toStringData[2] = cached;
        }
        if (toStringData[1] == null) {
            toStringData[1] = (byte) 0;
        }
        data[1] = toStringData;
        Object[] invalidReceiverData = new Object[3];
        invalidReceiverData[0] = "invalidReceiver";
        // invalidReceiver caches nothing, so only its active byte is filled.
        invalidReceiverData[1] = (byte) ((state & 0b10) != 0 ? 1 : 0);
        data[2] = invalidReceiverData;
        return Introspection.Provider.create(data);
    }

    /**
     * Public entry point wrapping the private constructor.
     */
    @NeverDefault
    public static TemporalPlainYearMonthPrototypeBuiltins.JSTemporalPlainYearMonthToString create(JSContext localContext, JSBuiltin localBuiltin, JavaScriptNode[] arguments) {
        return new TemporalPlainYearMonthPrototypeBuiltinsFactory$JSTemporalPlainYearMonthToStringNodeGen(localContext, localBuiltin, arguments);
    }

}

/*
 * Implements a builtin that takes a receiver and one argument, with two specializations:
 * inLeapYear for a JSTemporalCalendarObject receiver, which uses a ToTemporalDateNode built on
 * first use, and invalidReceiver for receivers that fail the Temporal calendar check. The state_0_
 * bits record which cases are active. execute, executeBoolean and executeVoid each serve active
 * cases directly and otherwise go to executeAndSpecialize in the interpreter, which sets the
 * matching bit. executeBoolean returns an unboxed result while only inLeapYear is active, and
 * executeVoid chooses executeBoolean in that same state.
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
import com.oracle.truffle.api.nodes.UnexpectedResultException;
import com.oracle.truffle.js.nodes.JSGuards;
import com.oracle.truffle.js.nodes.JSTypesGen;
import com.oracle.truffle.js.nodes.JavaScriptNode;
import com.oracle.truffle.js.nodes.function.JSBuiltin;
import com.oracle.truffle.js.nodes.temporal.ToTemporalDateNode;
import com.oracle.truffle.js.nodes.temporal.ToTemporalDateNodeGen;
import com.oracle.truffle.js.runtime.JSContext;
import com.oracle.truffle.js.runtime.builtins.temporal.JSTemporalCalendarObject;

import java.lang.invoke.VarHandle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Objects;

@GeneratedBy(TemporalCalendarPrototypeBuiltins.JSTemporalCalendarInLeapYear.class)
@SuppressWarnings("unused")
public final class TemporalCalendarPrototypeBuiltinsFactory$JSTemporalCalendarInLeapYearNodeGen extends TemporalCalendarPrototypeBuiltins.JSTemporalCalendarInLeapYear implements Introspection.Provider {

    @Node.Child private JavaScriptNode receiverNode_;
    @Node.Child private JavaScriptNode argumentNode_;

    /**
     * Bit 0 marks inLeapYear active and bit 1 marks invalidReceiver active.
     */
    @CompilerDirectives.CompilationFinal private int state_0_;
    /**
     * Cache for the inLeapYear case, created in executeAndSpecialize with this node's context; it
     * is null until then.
     */
    @Node.Child private ToTemporalDateNode toTemporalDateNode_;

    private TemporalCalendarPrototypeBuiltinsFactory$JSTemporalCalendarInLeapYearNodeGen(JSContext context, JSBuiltin builtin, JavaScriptNode[] arguments) {
        super(context, builtin);
        // A null or short arguments array leaves the matching child null.
        this.receiverNode_ = arguments != null && 0 < arguments.length ? arguments[0] : null;
        this.argumentNode_ = arguments != null && 1 < arguments.length ? arguments[1] : null;
    }

    @Override
    public JavaScriptNode[] getArguments() {
        return new JavaScriptNode[] {receiverNode_, argumentNode_};
    }

    @Override
    public Object execute(VirtualFrame frameValue) {
        int state_0 = state_0_;
        Object receiverValue_ = this.receiverNode_.execute(frameValue);
        Object argumentValue_ = this.argumentNode_.execute(frameValue);
        // Any nonzero state means at least one case has been specialized; a state of 0 goes
        // straight to specialization.
        if (state_0 != 0 /* is-active inLeapYear(JSTemporalCalendarObject, Object, ToTemporalDateNode) || invalidReceiver(Object, Object) */) {
            if ((state_0 & 0b1) != 0 /* is-active inLeapYear(JSTemporalCalendarObject, Object, ToTemporalDateNode) */ && (receiverValue_ instanceof JSTemporalCalendarObject)) {
                JSTemporalCalendarObject receiverValue__ = (JSTemporalCalendarObject) receiverValue_;
                ToTemporalDateNode toTemporalDate = this.toTemporalDateNode_;
                // A null cache means the field is not yet visible, so the call falls through to
                // specialization instead of passing null.
                if (toTemporalDate != null) {
                    return inLeapYear(receiverValue__, argumentValue_, toTemporalDate);
                }
            }
            if ((state_0 & 0b10) != 0 /* is-active invalidReceiver(Object, Object) */ && (!(JSGuards.isJSTemporalCalendar(receiverValue_)))) {
                return invalidReceiver(receiverValue_, argumentValue_);
            }
        }
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return executeAndSpecialize(receiverValue_, argumentValue_);
    }

    @Override
    public boolean executeBoolean(VirtualFrame frameValue) throws UnexpectedResultException {
        int state_0 = state_0_;
        // Once invalidReceiver is active the result may not be a boolean, so the generic execute
        // runs and expectBoolean throws UnexpectedResultException for a non-Boolean value. execute
        // evaluates the children itself, so they are not evaluated here first.
        if ((state_0 & 0b10) != 0 /* is-active invalidReceiver(Object, Object) */) {
            return JSTypesGen.expectBoolean(execute(frameValue));
        }
        // Children are read only on this branch, so each one is evaluated exactly once per call.
        Object receiverValue_ = this.receiverNode_.execute(frameValue);
        Object argumentValue_ = this.argumentNode_.execute(frameValue);
        // inLeapYear's result is returned here as a boolean with no boxing.
        if ((state_0 & 0b1) != 0 /* is-active inLeapYear(JSTemporalCalendarObject, Object, ToTemporalDateNode) */ && (receiverValue_ instanceof JSTemporalCalendarObject)) {
            JSTemporalCalendarObject receiverValue__ = (JSTemporalCalendarObject) receiverValue_;
            ToTemporalDateNode toTemporalDate = this.toTemporalDateNode_;
            if (toTemporalDate != null) {
                return inLeapYear(receiverValue__, argumentValue_, toTemporalDate);
            }
        }
        CompilerDirectives.transferToInterpreterAndInvalidate();
        // Whichever case the new specialization picks, expectBoolean checks the result and throws
        // UnexpectedResultException if it is not a Boolean.
        return JSTypesGen.expectBoolean(executeAndSpecialize(receiverValue_, argumentValue_));
    }

    @Override
    public void executeVoid(VirtualFrame frameValue) {
        int state_0 = state_0_;
        try {
            // The boolean path is used only when inLeapYear alone is active; an uninitialized
            // state of 0, or any state with bit 1 set, goes through execute.
            if ((state_0 & 0b10) == 0 /* is-not-active invalidReceiver(Object, Object) */ && state_0 != 0) {
                executeBoolean(frameValue);
                return;
            }
            execute(frameValue);
            return;
        } catch (UnexpectedResultException ex) {
            CompilerDirectives.transferToInterpreterAndInvalidate();
            return;
        }
    }

    private Object executeAndSpecialize(Object receiverValue, Object argumentValue) {
        int state_0 = state_0_;
        if ((receiverValue instanceof JSTemporalCalendarObject)) {
            JSTemporalCalendarObject receiverValue_ = (JSTemporalCalendarObject) receiverValue;
            {
                // insert adopts the node as a child, and the context comes from this builtin's
                // getContext.
                ToTemporalDateNode toTemporalDate = insert((ToTemporalDateNodeGen.create(getContext())));
                Objects.requireNonNull(toTemporalDate, "Specialization 'inLeapYear(JSTemporalCalendarObject, Object, ToTemporalDateNode)' cache 'toTemporalDate' returned a 'null' default value. " + "The cache initializer must never return a default value for this cache. " + "Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                // The fence makes the node's construction visible before the field is published.
                // The state bit is set after the field, so a bit seen without a cache falls back
                // to specialization.
                VarHandle.storeStoreFence();
                this.toTemporalDateNode_ = toTemporalDate;
                this.state_0_ = state_0 = state_0 | 0b1 /* add inLeapYear(JSTemporalCalendarObject, Object, ToTemporalDateNode) */;
                return inLeapYear(receiverValue_, argumentValue, toTemporalDate);
            }
        }
        // Never reached for a JSTemporalCalendarObject, because that case always returns above.
        if ((!(JSGuards.isJSTemporalCalendar(receiverValue)))) {
            this.state_0_ = state_0 = state_0 | 0b10 /* add invalidReceiver(Object, Object) */;
            return invalidReceiver(receiverValue, argumentValue);
        }
        // Thrown when neither case's guard holds for the receiver.
        throw new UnsupportedSpecializationException(this, new Node[] {this.receiverNode_, this.argumentNode_}, receiverValue, argumentValue);
    }

    @Override
    public NodeCost getCost() {
        int state_0 = state_0_;
        if (state_0 == 0) {
            return NodeCost.UNINITIALIZED;
        } else {
            // One set bit means MONOMORPHIC: state 0b01 gives 0b01 & 0b00 = 0, while state 0b11
            // gives 0b10 and is POLYMORPHIC.
            if ((state_0 & (state_0 - 1)) == 0) {
                return NodeCost.MONOMORPHIC;
            }
            return NodeCost.POLYMORPHIC;
        }
    }

    @Override
    public Introspection getIntrospectionData() {
        int state_0 = state_0_;
        // Active only when both the bit and the cache are present, the same condition execute
        // uses.
        boolean inLeapYearActive = (state_0 & 0b1) != 0 && toTemporalDateNode_ != null;
        return Introspection.Provider.create(new Object[] {
                        0,
                        new Object[] {
                                        "inLeapYear",
                                        inLeapYearActive /* is-active */ ? (byte) 1 : (byte) 0,
                                        inLeapYearActive ? new ArrayList<>(java.util.List.of(
                                                        Arrays.asList(new Object[] {
                                                                        toTemporalDateNode_ /* cached toTemporalDateNode */
                                                        })
                                        )) : null
                        }, new Object[] {
                                        "invalidReceiver",
                                        (state_0 & 0b10) != 0 /* is-active */ ? (byte) 1 : (byte) 0,
                                        null
                        }});
    }

    /**
     * The only way to build the node, since the constructor is private.
     */
    @NeverDefault
    public static TemporalCalendarPrototypeBuiltins.JSTemporalCalendarInLeapYear create(JSContext context, JSBuiltin builtin, JavaScriptNode[] arguments) {
        return new TemporalCalendarPrototypeBuiltinsFactory$JSTemporalCalendarInLeapYearNodeGen(context, builtin, arguments);
    }

}

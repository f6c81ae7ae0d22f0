/*
 * A Truffle node for the PlainDate prototype getter builtins. It evaluates one receiver child and
 * then calls dateGetter when the receiver is a JSTemporalPlainDateObject, or invalidReceiver for
 * any other value. Bit 0b1 of state_0_ marks dateGetter as active and bit 0b10 marks
 * invalidReceiver. execute tries the active cases first; on a miss it leaves compiled code and
 * calls executeAndSpecialize, which sets the bit, creates the calendar getter child and produces
 * the result. getCost and getIntrospectionData only read the same bits and cached child.
 */
package com.oracle.truffle.js.builtins.temporal;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.CompilerDirectives.CompilationFinal;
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
import com.oracle.truffle.js.nodes.temporal.TemporalCalendarGetterNode;
import com.oracle.truffle.js.nodes.temporal.TemporalCalendarGetterNodeGen;
import com.oracle.truffle.js.runtime.JSContext;
import com.oracle.truffle.js.runtime.builtins.temporal.JSTemporalPlainDateObject;

import java.lang.invoke.VarHandle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Objects;

@GeneratedBy(TemporalPlainDatePrototypeBuiltins.JSTemporalPlainDateGetterNode.class)
public final class TemporalPlainDatePrototypeBuiltinsFactory$JSTemporalPlainDateGetterNodeGen extends TemporalPlainDatePrototypeBuiltins.JSTemporalPlainDateGetterNode implements Introspection.Provider {

    /**
     * Sole child node that yields the receiver. execute calls it unconditionally, so create must
     * be passed at least one argument node.
     */
    @Child private JavaScriptNode receiverNode_;
    /**
     * Specialization bits: 0b1 is dateGetter and 0b10 is invalidReceiver. The value 0 means no
     * receiver has been seen yet.
     */
    @CompilationFinal private int state_0_;
    /**
     * Calendar getter handed to dateGetter. It stays null until the first PlainDate receiver
     * reaches executeAndSpecialize and is never replaced after that.
     */
    @Child private TemporalCalendarGetterNode dateGetter_calendarGetterNode_;

    private TemporalPlainDatePrototypeBuiltinsFactory$JSTemporalPlainDateGetterNodeGen(JSContext context, JSBuiltin builtin, TemporalPlainDatePrototypeBuiltins.TemporalPlainDatePrototype accessorType, JavaScriptNode[] arguments) {
        super(context, builtin, accessorType);
        // Takes arguments[0] when present; a null array or an empty array leaves the child null.
        this.receiverNode_ = arguments != null ? arguments.length > 0 ? arguments[0] : null : null;
    }

    @Override
    public JavaScriptNode[] getArguments() {
        // Builds a fresh one-element array on each call, holding the receiver child.
        return new JavaScriptNode[] {this.receiverNode_};
    }

    @Override
    public Object execute(VirtualFrame frameValue) {
        // Reads the state once, so every guard below tests the same snapshot even if another call
        // widens the state meanwhile.
        int state_0 = state_0_;
        Object receiverNodeValue_ = this.receiverNode_.execute(frameValue);
        if (state_0 != 0 /* is-active dateGetter(JSTemporalPlainDateObject, TemporalCalendarGetterNode) || invalidReceiver(Object) */) {
            if ((state_0 & 0b1) != 0 /* is-active dateGetter(JSTemporalPlainDateObject, TemporalCalendarGetterNode) */ && receiverNodeValue_ instanceof JSTemporalPlainDateObject) {
                JSTemporalPlainDateObject receiverValue__ = (JSTemporalPlainDateObject) receiverNodeValue_;
                TemporalCalendarGetterNode tempCalGetterValue__ = this.dateGetter_calendarGetterNode_;
                // The bit alone is not enough: the cached node must also be visible before
                // dateGetter can use it; otherwise the call falls through to respecialization.
                if (tempCalGetterValue__ != null) {
                    return dateGetter(receiverValue__, tempCalGetterValue__);
                }
            }
            // Guarded by the negated PlainDate check, so a PlainDate receiver never takes this
            // path even when bit 0b10 is set.
            if ((state_0 & 0b10) != 0 /* is-active invalidReceiver(Object) */ && (!(JSGuards.isJSTemporalPlainDate(receiverNodeValue_)))) {
                return invalidReceiver(receiverNodeValue_);
            }
        }
        // Any miss discards compiled code, because executeAndSpecialize may add a state bit that
        // compiled code assumed unset.
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return executeAndSpecialize(receiverNodeValue_);
    }

    @Override
    public void executeVoid(VirtualFrame frameValue) {
        execute(frameValue);
        return;
    }

    /**
     * Runs in the interpreter only. It picks the case for the concrete receiver, records it in
     * state_0_ and computes the result in the same call.
     */
    private Object executeAndSpecialize(Object receiverNodeValue) {
        int state_0 = state_0_;
        if (receiverNodeValue instanceof JSTemporalPlainDateObject) {
            JSTemporalPlainDateObject receiverValue_ = (JSTemporalPlainDateObject) receiverNodeValue;
            {
                TemporalCalendarGetterNode dateGetter_calendarGetterNode__ = (insert(TemporalCalendarGetterNodeGen.create(getContext())));
                Objects.requireNonNull(dateGetter_calendarGetterNode__, "Specialization 'dateGetter(JSTemporalPlainDateObject, TemporalCalendarGetterNode)' cache 'calendarGetterNode' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                // Orders the store of the cached node before the later state write, so a reader
                // that sees bit 0b1 also sees a non-null child.
                VarHandle.storeStoreFence();
                this.dateGetter_calendarGetterNode_ = dateGetter_calendarGetterNode__;
                // Bits accumulate. For example, a PlainDate receiver followed by a number gives
                // 0b01 | 0b10 = 0b11.
                this.state_0_ = state_0 = state_0 | 0b1 /* add-active dateGetter(JSTemporalPlainDateObject, TemporalCalendarGetterNode) */;
                return dateGetter(receiverValue_, dateGetter_calendarGetterNode__);
            }
        } else {
            if ((!(JSGuards.isJSTemporalPlainDate(receiverNodeValue)))) {
                this.state_0_ = state_0 = state_0 | 0b10 /* add-active invalidReceiver(Object) */;
                return invalidReceiver(receiverNodeValue);
            } else {
                // Reached only when the guard reports a PlainDate that is not a
                // JSTemporalPlainDateObject. Neither case accepts that value, so the receiver node
                // and value are reported instead.
                throw new UnsupportedSpecializationException(this, new Node[] {this.receiverNode_}, receiverNodeValue);
            }
        }
    }

    @Override
    public NodeCost getCost() {
        int state_0 = state_0_;
        if (state_0 == 0) {
            return NodeCost.UNINITIALIZED;
        } else {
            // x & (x - 1) clears the lowest set bit. For 0b01 or 0b10 the result is 0, which means
            // monomorphic; for 0b11 it is 0b10, which means polymorphic.
            if ((state_0 & (state_0 - 1)) == 0 /* is-single-active */) {
                return NodeCost.MONOMORPHIC;
            } else {
                return NodeCost.POLYMORPHIC;
            }
        }
    }

    @Override
    public Introspection getIntrospectionData() {
        int state_0 = state_0_;
        // Each entry holds a name, an active byte and, for dateGetter, the list of cached values
        // (here the calendar getter). The cache data stays null until that cache is filled.
        return Introspection.Provider.create(new Object[] {
        0, // generation
        new Object[] {
                "dateGetter",
                ((state_0 & 0b1) != 0 /* is-active dateGetter(JSTemporalPlainDateObject, TemporalCalendarGetterNode) */ && dateGetter_calendarGetterNode_ != null) ? (byte) 1 : (byte) 0,
                            !((state_0 & 0b1) != 0 /* is-active dateGetter(JSTemporalPlainDateObject, TemporalCalendarGetterNode) */ && dateGetter_calendarGetterNode_ != null) ? null : new ArrayList<>(
                                Collections.singletonList(Arrays.asList(new Object[] {
                dateGetter_calendarGetterNode_,
                                })))
        },
        new Object[] {
                "invalidReceiver",
                ((state_0 & 0b10) != 0 /* is-active invalidReceiver(Object) */) ? (byte) 1 : (byte) 0,
                null
        }});
    }

    @NeverDefault
    public static TemporalPlainDatePrototypeBuiltins.JSTemporalPlainDateGetterNode create(JSContext context, JSBuiltin builtin, TemporalPlainDatePrototypeBuiltins.TemporalPlainDatePrototype accessorType, JavaScriptNode[] arguments) {
        return new TemporalPlainDatePrototypeBuiltinsFactory$JSTemporalPlainDateGetterNodeGen(context, builtin, accessorType, arguments);
    }

}

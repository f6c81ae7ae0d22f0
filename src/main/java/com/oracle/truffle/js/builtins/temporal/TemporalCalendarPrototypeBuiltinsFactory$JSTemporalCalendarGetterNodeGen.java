/*
 * Implements a getter builtin that takes only a receiver: each call evaluates the receiver child
 * and dispatches to id when it is a JSTemporalCalendarObject, or to invalidReceiver when it fails
 * the Temporal calendar check. state_0_ records the specializations seen so far. execute serves
 * only those and falls back to executeAndSpecialize in the interpreter for any new case. The id
 * case needs a JSToStringNode, which is created on first use, adopted as a child and kept for
 * later calls, while the prop value is handed to the superclass constructor.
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
import com.oracle.truffle.js.nodes.cast.JSToStringNode;
import com.oracle.truffle.js.nodes.function.JSBuiltin;
import com.oracle.truffle.js.runtime.JSContext;
import com.oracle.truffle.js.runtime.builtins.temporal.JSTemporalCalendarObject;

import java.lang.invoke.VarHandle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Objects;

@GeneratedBy(TemporalCalendarPrototypeBuiltins.JSTemporalCalendarGetterNode.class)
@SuppressWarnings("unused")
public final class TemporalCalendarPrototypeBuiltinsFactory$JSTemporalCalendarGetterNodeGen extends TemporalCalendarPrototypeBuiltins.JSTemporalCalendarGetterNode implements Introspection.Provider {

    @Node.Child private JavaScriptNode receiverNode_;

    /**
     * Bit 0 marks id active and bit 1 marks invalidReceiver active; no other bits are used, so
     * execute and getCost test the whole int.
     */
    @CompilerDirectives.CompilationFinal private int state_0_;
    /**
     * Cache for the id case; it stays null until executeAndSpecialize first takes that case.
     */
    @Node.Child private JSToStringNode id_toStringNode_;

    private TemporalCalendarPrototypeBuiltinsFactory$JSTemporalCalendarGetterNodeGen(JSContext context, JSBuiltin builtin, TemporalCalendarPrototypeBuiltins.TemporalCalendarPrototype prop, JavaScriptNode[] arguments) {
        super(context, builtin, prop);
        // A null or empty arguments array leaves the receiver child null.
        this.receiverNode_ = arguments != null && 0 < arguments.length ? arguments[0] : null;
    }

    @Override
    public JavaScriptNode[] getArguments() {
        return new JavaScriptNode[] {receiverNode_};
    }

    @Override
    public Object execute(VirtualFrame frameValue) {
        int state_0 = state_0_;
        Object receiverValue_ = this.receiverNode_.execute(frameValue);
        if (state_0 != 0 /* is-active id(JSTemporalCalendarObject, JSToStringNode) || invalidReceiver(Object) */) {
            if ((state_0 & 0b1) != 0 /* is-active id(JSTemporalCalendarObject, JSToStringNode) */ && (receiverValue_ instanceof JSTemporalCalendarObject)) {
                JSTemporalCalendarObject receiverValue__ = (JSTemporalCalendarObject) receiverValue_;
                JSToStringNode id_toStringNode__ = this.id_toStringNode_;
                // The null check covers seeing the state bit before the cache field; if the check
                // fails, control falls through to the specialize path.
                if (id_toStringNode__ != null) {
                    return id(receiverValue__, id_toStringNode__);
                }
            }
            if ((state_0 & 0b10) != 0 /* is-active invalidReceiver(Object) */ && (!(JSGuards.isJSTemporalCalendar(receiverValue_)))) {
                return invalidReceiver(receiverValue_);
            }
        }
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return executeAndSpecialize(receiverValue_);
    }

    @Override
    public void executeVoid(VirtualFrame frameValue) {
        execute(frameValue);
    }

    private Object executeAndSpecialize(Object receiverValue) {
        int state_0 = state_0_;
        if ((receiverValue instanceof JSTemporalCalendarObject)) {
            JSTemporalCalendarObject receiverValue_ = (JSTemporalCalendarObject) receiverValue;
            {
                // insert adopts the new node as a child of this node, so it is part of the tree
                // before it is used.
                JSToStringNode id_toStringNode__ = insert((JSToStringNode.create()));
                Objects.requireNonNull(id_toStringNode__, "Specialization 'id(JSTemporalCalendarObject, JSToStringNode)' cache 'toStringNode' returned a 'null' default value. " + "The cache initializer must never return a default value for this cache. " + "Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                // The fence orders the writes so that a thread reading the published
                // id_toStringNode_ sees a fully built node. The state bit is set only after the
                // field, so a set bit implies the cache was stored.
                VarHandle.storeStoreFence();
                this.id_toStringNode_ = id_toStringNode__;
                this.state_0_ = state_0 = state_0 | 0b1 /* add id(JSTemporalCalendarObject, JSToStringNode) */;
                return id(receiverValue_, id_toStringNode__);
            }
        }
        // Reached for any receiver that is not a JSTemporalCalendarObject; invalidReceiver is
        // recorded only when isJSTemporalCalendar also rejects it, and otherwise the node throws
        // below.
        if ((!(JSGuards.isJSTemporalCalendar(receiverValue)))) {
            this.state_0_ = state_0 = state_0 | 0b10 /* add invalidReceiver(Object) */;
            return invalidReceiver(receiverValue);
        }
        throw new UnsupportedSpecializationException(this, new Node[] {this.receiverNode_}, receiverValue);
    }

    @Override
    public NodeCost getCost() {
        int state_0 = state_0_;
        if (state_0 == 0) {
            return NodeCost.UNINITIALIZED;
        } else {
            // Zero after clearing the lowest bit means a single case: state 0b10 is MONOMORPHIC,
            // while 0b11 gives 0b10 and is POLYMORPHIC.
            if ((state_0 & (state_0 - 1)) == 0) {
                return NodeCost.MONOMORPHIC;
            }
            return NodeCost.POLYMORPHIC;
        }
    }

    @Override
    public Introspection getIntrospectionData() {
        int state_0 = state_0_;
        // id counts as active only when both its bit and its cache are present, which is the same
        // test execute uses.
        boolean idActive = (state_0 & 0b1) != 0 && id_toStringNode_ != null;
        return Introspection.Provider.create(new Object[] {
                        0,
                        new Object[] {
                                        "id",
                                        idActive /* is-active */ ? (byte) 1 : (byte) 0,
                                        idActive ? new ArrayList<>(java.util.List.of(
                                                        Arrays.asList(new Object[] {
                                                                        id_toStringNode_ /* cached id_toStringNode */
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
    public static TemporalCalendarPrototypeBuiltins.JSTemporalCalendarGetterNode create(JSContext context, JSBuiltin builtin, TemporalCalendarPrototypeBuiltins.TemporalCalendarPrototype prop, JavaScriptNode[] arguments) {
        return new TemporalCalendarPrototypeBuiltinsFactory$JSTemporalCalendarGetterNodeGen(context, builtin, prop, arguments);
    }

}

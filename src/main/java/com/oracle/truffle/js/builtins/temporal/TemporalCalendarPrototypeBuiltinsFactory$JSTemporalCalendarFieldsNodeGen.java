/*
 * Implements a JavaScript builtin that takes a receiver and one argument, evaluating both child
 * nodes on each call and dispatching to one of two specializations: fields when the receiver is a
 * JSTemporalCalendarObject, and invalidReceiver when the receiver fails the Temporal calendar
 * check. The int state_0_ records which specializations have been seen. execute runs the fast path
 * for active bits and otherwise drops to the interpreter, where executeAndSpecialize sets the
 * matching bit and calls the operation. An inlined GetIteratorNode keeps its own state in the
 * upper bits of that same int and in five node fields of each instance.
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
import com.oracle.truffle.js.nodes.JSGuards;
import com.oracle.truffle.js.nodes.JavaScriptNode;
import com.oracle.truffle.js.nodes.access.GetIteratorNode;
import com.oracle.truffle.js.nodes.access.GetIteratorNodeGen;
import com.oracle.truffle.js.nodes.function.JSBuiltin;
import com.oracle.truffle.js.runtime.JSContext;
import com.oracle.truffle.js.runtime.builtins.temporal.JSTemporalCalendarObject;

import java.lang.invoke.MethodHandles;
import java.util.ArrayList;
import java.util.Arrays;

@GeneratedBy(TemporalCalendarPrototypeBuiltins.JSTemporalCalendarFields.class)
@SuppressWarnings("unused")
public final class TemporalCalendarPrototypeBuiltinsFactory$JSTemporalCalendarFieldsNodeGen extends TemporalCalendarPrototypeBuiltins.JSTemporalCalendarFields implements Introspection.Provider {

    /**
     * Updater for state_0_, built from a lookup on this class, through which the inlined iterator
     * node reads and writes its slice of the field.
     */
    private static final InlineSupport.StateField STATE_0_JSTemporalCalendarFields_UPDATER = InlineSupport.StateField.create(MethodHandles.lookup(), "state_0_");
    /**
     * One static GetIteratorNode serves all instances because it holds no per-node data itself. It
     * reaches state_0_ bits 2 and 3 (subUpdater offset 2, length 2) and the five
     * fields_getIteratorNode__ fields of whichever node it runs with, which is why this node's own
     * specialization bits are masked with 0b11.
     */
    private static final GetIteratorNode FIELDS_GET_ITERATOR_NODE = GetIteratorNodeGen.inline(InlineSupport.InlineTarget.create(GetIteratorNode.class, STATE_0_JSTemporalCalendarFields_UPDATER.subUpdater(2, 2),
                    InlineSupport.ReferenceField.create(MethodHandles.lookup(), "fields_getIteratorNode__field1_", Node.class),
                    InlineSupport.ReferenceField.create(MethodHandles.lookup(), "fields_getIteratorNode__field2_", Node.class),
                    InlineSupport.ReferenceField.create(MethodHandles.lookup(), "fields_getIteratorNode__field3_", Node.class),
                    InlineSupport.ReferenceField.create(MethodHandles.lookup(), "fields_getIteratorNode__field4_", Node.class),
                    InlineSupport.ReferenceField.create(MethodHandles.lookup(), "fields_getIteratorNode__field5_", Node.class)));

    /**
     * Children come from the arguments array: index 0 is the receiver and index 1 is the argument.
     */
    @Node.Child private JavaScriptNode receiverNode_;
    @Node.Child private JavaScriptNode argumentNode_;

    /**
     * Bit 0 marks fields active, bit 1 marks invalidReceiver active, and bits 2 and 3 belong to
     * the inlined iterator node. CompilationFinal lets compiled code treat the value as a
     * constant, so any change must first invalidate.
     */
    @CompilerDirectives.CompilationFinal @InlineSupport.UnsafeAccessedField private int state_0_;
    /**
     * Storage owned by the inlined GetIteratorNode; it is touched only through the reference
     * updaters built into FIELDS_GET_ITERATOR_NODE.
     */
    @Node.Child @InlineSupport.UnsafeAccessedField private Node fields_getIteratorNode__field1_;
    @Node.Child @InlineSupport.UnsafeAccessedField private Node fields_getIteratorNode__field2_;
    @Node.Child @InlineSupport.UnsafeAccessedField private Node fields_getIteratorNode__field3_;
    @Node.Child @InlineSupport.UnsafeAccessedField private Node fields_getIteratorNode__field4_;
    @Node.Child @InlineSupport.UnsafeAccessedField private Node fields_getIteratorNode__field5_;

    private TemporalCalendarPrototypeBuiltinsFactory$JSTemporalCalendarFieldsNodeGen(JSContext context, JSBuiltin builtin, JavaScriptNode[] arguments) {
        super(context, builtin);
        // A null or short arguments array leaves the matching child null instead of failing here.
        this.receiverNode_ = arguments != null && 0 < arguments.length ? arguments[0] : null;
        this.argumentNode_ = arguments != null && 1 < arguments.length ? arguments[1] : null;
    }

    @Override
    public JavaScriptNode[] getArguments() {
        return new JavaScriptNode[] {receiverNode_, argumentNode_};
    }

    @Override
    public Object execute(VirtualFrame frameValue) {
        // The state is read once, so every check in this call sees the same value.
        int state_0 = state_0_;
        Object receiverValue_ = this.receiverNode_.execute(frameValue);
        Object argumentValue_ = this.argumentNode_.execute(frameValue);
        // Masking with 0b11 ignores the iterator node's bits, so a state of 0b1100 with no
        // specialization of its own still goes to executeAndSpecialize.
        if ((state_0 & 0b11) != 0 /* is-active fields(JSTemporalCalendarObject, Object) || invalidReceiver(Object, Object) */) {
            if ((state_0 & 0b1) != 0 /* is-active fields(JSTemporalCalendarObject, Object) */ && (receiverValue_ instanceof JSTemporalCalendarObject)) {
                JSTemporalCalendarObject receiverValue__ = (JSTemporalCalendarObject) receiverValue_;
                return fields(receiverValue__, argumentValue_, FIELDS_GET_ITERATOR_NODE);
            }
            // Reached only if the fields case did not return; for example, with state 0b11 and a
            // calendar object receiver, fields returns before this check.
            if ((state_0 & 0b10) != 0 /* is-active invalidReceiver(Object, Object) */ && (!(JSGuards.isJSTemporalCalendar(receiverValue_)))) {
                return invalidReceiver(receiverValue_, argumentValue_);
            }
        }
        // No active case matched, so compiled code is invalidated before the state is changed.
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return executeAndSpecialize(receiverValue_, argumentValue_);
    }

    @Override
    public void executeVoid(VirtualFrame frameValue) {
        execute(frameValue);
    }

    private Object executeAndSpecialize(Object receiverValue, Object argumentValue) {
        int state_0 = state_0_;
        // Cases are tried in the same order as in execute, so the first one whose guard holds
        // wins.
        if ((receiverValue instanceof JSTemporalCalendarObject)) {
            JSTemporalCalendarObject receiverValue_ = (JSTemporalCalendarObject) receiverValue;
            this.state_0_ = state_0 = state_0 | 0b1 /* add fields(JSTemporalCalendarObject, Object) */;
            return fields(receiverValue_, argumentValue, FIELDS_GET_ITERATOR_NODE);
        }
        if ((!(JSGuards.isJSTemporalCalendar(receiverValue)))) {
            this.state_0_ = state_0 = state_0 | 0b10 /* add invalidReceiver(Object, Object) */;
            return invalidReceiver(receiverValue, argumentValue);
        }
        // Reached when the receiver is not a JSTemporalCalendarObject yet isJSTemporalCalendar
        // still accepts it.
        throw new UnsupportedSpecializationException(this, new Node[] {this.receiverNode_, this.argumentNode_}, receiverValue, argumentValue);
    }

    @Override
    public NodeCost getCost() {
        int state_0 = state_0_;
        // Uses the same 0b11 mask as execute, so the iterator bits never count toward the cost.
        if ((state_0 & 0b11) == 0) {
            return NodeCost.UNINITIALIZED;
        } else {
            // x & (x - 1) clears the lowest set bit, so zero means exactly one specialization is
            // active: 0b01 gives 0 and MONOMORPHIC, while 0b11 gives 0b10 and POLYMORPHIC.
            if (((state_0 & 0b11) & (state_0 & 0b11) - 1) == 0) {
                return NodeCost.MONOMORPHIC;
            }
            return NodeCost.POLYMORPHIC;
        }
    }

    @Override
    public Introspection getIntrospectionData() {
        int state_0 = state_0_;
        // Reports each specialization by name with a 1 or 0 active byte; fields, when active, also
        // lists its inlined iterator node, and invalidReceiver has no cache and reports null.
        return Introspection.Provider.create(new Object[] {
                        0,
                        new Object[] {
                                        "fields",
                                        (state_0 & 0b1) != 0 /* is-active */ ? (byte) 1 : (byte) 0,
                                        (state_0 & 0b1) != 0 ? new ArrayList<>(java.util.List.of(
                                                        Arrays.asList(new Object[] {
                                                                        FIELDS_GET_ITERATOR_NODE /* inline cached fields_getIteratorNode */
                                                        })
                                        )) : null
                        }, new Object[] {
                                        "invalidReceiver",
                                        (state_0 & 0b10) != 0 /* is-active */ ? (byte) 1 : (byte) 0,
                                        null
                        }});
    }

    /**
     * The constructor is private, so this factory is the way to build the node.
     */
    @NeverDefault
    public static TemporalCalendarPrototypeBuiltins.JSTemporalCalendarFields create(JSContext context, JSBuiltin builtin, JavaScriptNode[] arguments) {
        return new TemporalCalendarPrototypeBuiltinsFactory$JSTemporalCalendarFieldsNodeGen(context, builtin, arguments);
    }

}

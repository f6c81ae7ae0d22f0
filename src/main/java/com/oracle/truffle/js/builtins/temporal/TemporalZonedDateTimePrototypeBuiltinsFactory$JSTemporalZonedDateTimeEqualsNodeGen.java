/*
 * Runs the Temporal ZonedDateTime equals builtin as a node that specializes itself. It evaluates a
 * receiver and one other argument, then calls the inherited equals method with two cached
 * conversion nodes when the receiver is a JSTemporalZonedDateTimeObject, or invalidReceiver
 * otherwise. A two-bit state field records which paths are active. execute and executeBoolean
 * repeat the same fast-path checks and return an Object or a boolean. A miss in either one
 * invalidates compiled code and goes through executeAndSpecialize, which installs caches and sets
 * bits.
 */
package com.oracle.truffle.js.builtins.temporal;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.CompilerDirectives.CompilationFinal;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.Introspection;
import com.oracle.truffle.api.dsl.Introspection.Provider;
import com.oracle.truffle.api.dsl.NeverDefault;
import com.oracle.truffle.api.dsl.UnsupportedSpecializationException;
import com.oracle.truffle.api.frame.VirtualFrame;
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.api.nodes.Node.Child;
import com.oracle.truffle.api.nodes.NodeCost;
import com.oracle.truffle.js.nodes.JSGuards;
import com.oracle.truffle.js.nodes.JavaScriptNode;
import com.oracle.truffle.js.nodes.cast.JSToStringNode;
import com.oracle.truffle.js.nodes.function.JSBuiltin;
import com.oracle.truffle.js.nodes.temporal.ToTemporalZonedDateTimeNode;
import com.oracle.truffle.js.nodes.temporal.ToTemporalZonedDateTimeNodeGen;
import com.oracle.truffle.js.runtime.JSContext;
import com.oracle.truffle.js.runtime.builtins.temporal.JSTemporalZonedDateTimeObject;

import java.lang.invoke.VarHandle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Objects;

@GeneratedBy(TemporalZonedDateTimePrototypeBuiltins.JSTemporalZonedDateTimeEquals.class)
public final class TemporalZonedDateTimePrototypeBuiltinsFactory$JSTemporalZonedDateTimeEqualsNodeGen extends TemporalZonedDateTimePrototypeBuiltins.JSTemporalZonedDateTimeEquals implements Provider {

    /**
     * Receiver node; its value alone decides the path.
     */
    @Child private JavaScriptNode argument0;
    @Child private JavaScriptNode argument1;
    /**
     * Bit 0 marks equals as active and bit 1 marks invalidReceiver; no other bits are used, so
     * whole-value tests such as state != 0 are enough.
     */
    @CompilationFinal private int state;
    /**
     * Both cache fields stay null until the first ZonedDateTime receiver is seen.
     */
    @Child private ToTemporalZonedDateTimeNode toTemporalZonedDateTime;
    @Child private JSToStringNode toStringNode;

    private TemporalZonedDateTimePrototypeBuiltinsFactory$JSTemporalZonedDateTimeEqualsNodeGen(JSContext context,
                    JSBuiltin builtin, JavaScriptNode[] argumentNodes) {
        super(context, builtin);
        // Missing entries become null; the execute methods evaluate both nodes, so both are
        // required.
        this.argument0 = argumentNodes != null && argumentNodes.length > 0 ? argumentNodes[0] : null;
        this.argument1 = argumentNodes != null && argumentNodes.length > 1 ? argumentNodes[1] : null;
    }

    @Override
    public JavaScriptNode[] getArguments() {
        return new JavaScriptNode[]{argument0, argument1};
    }

    @Override
    public Object execute(VirtualFrame frameValue) {
        int state = this.state;
        // Both arguments are evaluated before any guard, so each is evaluated exactly once per
        // call.
        Object argumentValue0 = argument0.execute(frameValue);
        Object argumentValue1 = argument1.execute(frameValue);
        if (state != 0 /* is-active equals(JSTemporalZonedDateTimeObject, Object, ToTemporalZonedDateTimeNode, JSToStringNode) || invalidReceiver(Object, Object) */) {
            if ((state & 0b1) != 0 /* is-active equals(JSTemporalZonedDateTimeObject, Object, ToTemporalZonedDateTimeNode, JSToStringNode) */ && argumentValue0 instanceof JSTemporalZonedDateTimeObject) {
                JSTemporalZonedDateTimeObject zonedDateTimeObjectCast = (JSTemporalZonedDateTimeObject) argumentValue0;
                ToTemporalZonedDateTimeNode toTemporalZonedDateTime__ = this.toTemporalZonedDateTime;
                JSToStringNode toStringNode__ = this.toStringNode;
                // A set bit with a cache not yet visible falls through to re-specialization rather
                // than calling equals with null.
                if (toTemporalZonedDateTime__ != null && toStringNode__ != null) {
                    return equals(zonedDateTimeObjectCast, argumentValue1, toTemporalZonedDateTime__, toStringNode__);
                }
            }
            // This negated guard rejects ZonedDateTime receivers, so such a receiver that missed
            // the first branch goes on to executeAndSpecialize.
            if ((state & 0b10) != 0 /* is-active invalidReceiver(Object, Object) */ && !(JSGuards.isJSTemporalZonedDateTime(argumentValue0))) {
                return invalidReceiver(argumentValue0, argumentValue1);
            }
        }
        // Invalidates compiled code built for the current state before the interpreter extends it.
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return executeAndSpecialize(argumentValue0, argumentValue1);
    }

    /**
     * Same dispatch as execute but returns a primitive boolean, matching equals, invalidReceiver
     * and executeAndSpecialize, so no boxing is needed.
     */
    @Override
    public boolean executeBoolean(VirtualFrame frameValue) {
        int state = this.state;
        Object argumentValue0 = argument0.execute(frameValue);
        Object argumentValue1 = argument1.execute(frameValue);
        if (state != 0 /* is-active equals(JSTemporalZonedDateTimeObject, Object, ToTemporalZonedDateTimeNode, JSToStringNode) || invalidReceiver(Object, Object) */) {
            if ((state & 0b1) != 0 /* is-active equals(JSTemporalZonedDateTimeObject, Object, ToTemporalZonedDateTimeNode, JSToStringNode) */ && argumentValue0 instanceof JSTemporalZonedDateTimeObject) {
                JSTemporalZonedDateTimeObject zonedDateTimeObjectCast = (JSTemporalZonedDateTimeObject) argumentValue0;
                ToTemporalZonedDateTimeNode toTemporalZonedDateTime__ = this.toTemporalZonedDateTime;
                JSToStringNode toStringNode__ = this.toStringNode;
                if (toTemporalZonedDateTime__ != null && toStringNode__ != null) {
                    return equals(zonedDateTimeObjectCast, argumentValue1, toTemporalZonedDateTime__, toStringNode__);
                }
            }
            if ((state & 0b10) != 0 /* is-active invalidReceiver(Object, Object) */ && !(JSGuards.isJSTemporalZonedDateTime(argumentValue0))) {
                return invalidReceiver(argumentValue0, argumentValue1);
            }
        }
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return executeAndSpecialize(argumentValue0, argumentValue1);
    }

    @Override
    public void executeVoid(VirtualFrame frameValue) {
        // Goes through executeBoolean so the argument nodes run and no result object is boxed; the
        // value is dropped.
        executeBoolean(frameValue);
        return;
    }

    /**
     * Interpreter-only path: it tests the receiver, installs that path's caches, sets its bit and
     * runs it on the values already evaluated.
     */
    private boolean executeAndSpecialize(Object arg0Value, Object arg1Value) {
        int state = this.state;
        if (arg0Value instanceof JSTemporalZonedDateTimeObject) {
            JSTemporalZonedDateTimeObject zonedDateTimeObjectCast = (JSTemporalZonedDateTimeObject) arg0Value;
            // The conversion node is built with this node's context; the string node needs none.
            ToTemporalZonedDateTimeNode toTemporalZonedDateTimeNode = insert(ToTemporalZonedDateTimeNodeGen.create(getContext()));
            toTemporalZonedDateTimeNode = Objects.requireNonNull(toTemporalZonedDateTimeNode, "Specialization 'equals(JSTemporalZonedDateTimeObject, Object, ToTemporalZonedDateTimeNode, JSToStringNode)' cache 'toTemporalZonedDateTime' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
            // The fence publishes the node's contents before its reference, because the fast path
            // reads this field without synchronization.
            VarHandle.storeStoreFence();
            this.toTemporalZonedDateTime = toTemporalZonedDateTimeNode;
            JSToStringNode toStringNodeNode = insert(JSToStringNode.create());
            toStringNodeNode = Objects.requireNonNull(toStringNodeNode, "Specialization 'equals(JSTemporalZonedDateTimeObject, Object, ToTemporalZonedDateTimeNode, JSToStringNode)' cache 'toStringNode' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
            VarHandle.storeStoreFence();
            this.toStringNode = toStringNodeNode;
            // The bit is set after both caches are stored so that a reader seeing bit 0 normally
            // finds them non-null.
            this.state = state = state | 0b1 /* equals(JSTemporalZonedDateTimeObject, Object, ToTemporalZonedDateTimeNode, JSToStringNode) */;
            return equals(zonedDateTimeObjectCast, arg1Value, toTemporalZonedDateTimeNode, toStringNodeNode);
        }
        if (!(JSGuards.isJSTemporalZonedDateTime(arg0Value))) {
            // Example: calling equals with a plain object as receiver sets bit 1; if a
            // ZonedDateTime receiver came earlier, the state becomes 0b11.
            this.state = state = state | 0b10 /* invalidReceiver(Object, Object) */;
            return invalidReceiver(arg0Value, arg1Value);
        }
        // Thrown only when the receiver fails instanceof but passes isJSTemporalZonedDateTime, so
        // no specialization applies.
        throw new UnsupportedSpecializationException(this, new Node[]{this.argument0, this.argument1}, arg0Value, arg1Value);
    }

    @Override
    public NodeCost getCost() {
        int state = this.state;
        if (state == 0 /* only-active uninitialized */) {
            return NodeCost.UNINITIALIZED;
        } else if ((state & (state - 1)) == 0 /* is-single-active */) {
            return NodeCost.MONOMORPHIC;
        }
        return NodeCost.POLYMORPHIC;
    }

    @Override
    public Introspection getIntrospectionData() {
        // Slot 0 holds 0 and slots 1 and 2 describe equals and invalidReceiver, each as a name, an
        // active byte and an optional list of cached values.
        Object[] data = new Object[3];
        data[0] = 0;
        int state = this.state;
        Object[] subdata0 = new Object[3];
        subdata0[0] = "equals";
        // equals is shown as active only if its bit is set and both cache fields are non-null.
        if ((state & 0b1) != 0 /* equals(JSTemporalZonedDateTimeObject, Object, ToTemporalZonedDateTimeNode, JSToStringNode) */ && toTemporalZonedDateTime != null && toStringNode != null) {
            subdata0[1] = (byte) 1;
            ArrayList<Object> cachedList = new ArrayList<>();
            cachedList.add(Arrays.asList(toTemporalZonedDateTime, toStringNode));
            subdata0[2] = cachedList;
        }
        if (subdata0[1] == null) {
            subdata0[1] = (byte) 0;
        }
        data[1] = subdata0;
        Object[] subdata1 = new Object[3];
        subdata1[0] = "invalidReceiver";
        if ((state & 0b10) != 0 /* invalidReceiver(Object, Object) */) {
            subdata1[1] = (byte) 1;
        }
        if (subdata1[1] == null) {
            subdata1[1] = (byte) 0;
        }
        data[2] = subdata1;
        return Introspection.Provider.create(data);
    }

    /**
     * Public entry point for building this node; it never returns null.
     */
    @NeverDefault
    public static TemporalZonedDateTimePrototypeBuiltins.JSTemporalZonedDateTimeEquals create(JSContext context,
                    JSBuiltin builtin, JavaScriptNode[] argumentNodes) {
        return new TemporalZonedDateTimePrototypeBuiltinsFactory$JSTemporalZonedDateTimeEqualsNodeGen(context,
                        builtin, argumentNodes);
    }

}

/*
 * Dispatches the array-iterator builtin on the type of its single argument: object values go to
 * doJSObject, and all other values go to doNotJSObject together with a cached JSToObjectNode. The
 * execute method evaluates the argument child once, then tries each specialization whose bit is
 * set in state_0_. If none accepts the value, it drops to the interpreter, and
 * executeAndSpecialize sets the matching bit (creating the cache when needed) and runs that path.
 * getCost and getIntrospectionData only read state_0_ to report which paths are active.
 */
package com.oracle.truffle.js.builtins;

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
import com.oracle.truffle.js.nodes.cast.JSToObjectNode;
import com.oracle.truffle.js.nodes.function.JSBuiltin;
import com.oracle.truffle.js.runtime.JSContext;
import com.oracle.truffle.js.runtime.objects.JSObject;

import java.lang.invoke.VarHandle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

@GeneratedBy(ArrayPrototypeBuiltins.JSArrayIteratorNode.class)
public final class ArrayPrototypeBuiltinsFactory$JSArrayIteratorNodeGen extends ArrayPrototypeBuiltins.JSArrayIteratorNode implements Introspection.Provider {

    /**
     * Produces the receiver value, taken from the first entry of the constructor's arguments
     * array, or null when that array is null or empty.
     */
    @Child private JavaScriptNode arguments0_;

    /**
     * Bit 0b1 marks doJSObject as active and bit 0b10 marks doNotJSObject; zero means no call has
     * specialized yet. Being compilation-final, it is read as a constant by compiled code, so
     * compiled code must be invalidated before it changes.
     */
    @CompilationFinal private int state_0_;

    @Child private JSToObjectNode notJSObject_toObjectNode_;

    private ArrayPrototypeBuiltinsFactory$JSArrayIteratorNodeGen(JSContext context, JSBuiltin builtin, int kind, JavaScriptNode[] arguments) {
        super(context, builtin, kind);
        this.arguments0_ = arguments != null && 0 < arguments.length ? arguments[0] : null;
    }

    @Override
    public JavaScriptNode[] getArguments() {
        return new JavaScriptNode[] {arguments0_};
    }

    @Override
    public Object execute(VirtualFrame frameValue) {
        int state_0 = state_0_;
        // The argument is evaluated once, before dispatch, so the fallback path reuses the same
        // value instead of running the child again.
        Object arguments0Value_ = arguments0_.execute(frameValue);
        if (state_0 != 0) {
            if ((state_0 & 0b1) != 0 /* is-active doJSObject(JSObject) */ && arguments0Value_ instanceof JSObject) {
                JSObject arguments0Value__ = (JSObject) arguments0Value_;
                return doJSObject(arguments0Value__);
            }
            // The null check on the cached node keeps this path from running before
            // executeAndSpecialize has stored the node.
            if ((state_0 & 0b10) != 0 /* is-active doNotJSObject(Object, JSToObjectNode) */) {
                JSToObjectNode toObjectNodeValue_ = this.notJSObject_toObjectNode_;
                if (toObjectNodeValue_ != null) {
                    if (!JSGuards.isJSObject(arguments0Value_)) {
                        return doNotJSObject(arguments0Value_, toObjectNodeValue_);
                    }
                }
            }
        }
        // Reaching here means no active specialization accepted the value; compiled code is
        // invalidated because state_0_ is about to gain a bit.
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return executeAndSpecialize(arguments0Value_);
    }

    @Override
    public void executeVoid(VirtualFrame frameValue) {
        // Unused. Using result value of execute(...).
        execute(frameValue);
    }

    private JSObject executeAndSpecialize(Object arguments0Value) {
        int state_0 = state_0_;
        if (arguments0Value instanceof JSObject) {
            JSObject arguments0Value_1 = (JSObject) arguments0Value;
            // Bits are only ever added, so a node that has seen both kinds of value ends with
            // state 0b11 and keeps both paths.
            this.state_0_ = state_0 = state_0 | 0b1 /* add-active doJSObject(JSObject) */;
            return doJSObject(arguments0Value_1);
        }
        if (!JSGuards.isJSObject(arguments0Value)) {
            // insert adopts the new conversion node as a child of this node before it is cached.
            JSToObjectNode toObjectNodeValue_ = insert(JSToObjectNode.create());
            Objects.requireNonNull(toObjectNodeValue_, "Specialization 'doNotJSObject(Object, JSToObjectNode)' cache 'toObjectNode' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
            // The fence orders the store of the cached node before the store of bit 0b10, so any
            // reader that sees the bit also sees a non-null node.
            VarHandle.storeStoreFence();
            this.notJSObject_toObjectNode_ = toObjectNodeValue_;
            this.state_0_ = state_0 | 0b10 /* add-active doNotJSObject(Object, JSToObjectNode) */;
            return doNotJSObject(arguments0Value, toObjectNodeValue_);
        }
        // Thrown only when neither guard matches the value.
        throw new UnsupportedSpecializationException(this, new Node[] {this.arguments0_}, arguments0Value);
    }

    @Override
    public NodeCost getCost() {
        int state = state_0_;
        if (state == 0) {
            return NodeCost.UNINITIALIZED;
        } else {
            // A value with exactly one bit set becomes zero when ANDed with itself minus one: 0b10
            // & 0b01 = 0 gives MONOMORPHIC, while 0b11 & 0b10 = 0b10 gives POLYMORPHIC.
            if ((state & (state - 1)) == 0 /* is-single-active  */) {
                return NodeCost.MONOMORPHIC;
            } else {
                return NodeCost.POLYMORPHIC;
            }
        }
    }

    @Override
    public Introspection getIntrospectionData() {
        // Slot 0 holds 0, then one array per specialization in declaration order: name, active
        // flag as a byte (1 or 0), and a list of cached values when present.
        Object[] data = new Object[3];
        data[0] = 0;
        int state_0 = this.state_0_;
        Object[] specializationData_ = new Object[3];
        specializationData_[0] = "doJSObject";
        if ((state_0 & 0b1) != 0 /* is-active doJSObject(JSObject) */) {
            specializationData_[1] = (byte) 1;
        }
        if (specializationData_[1] == null) {
            specializationData_[1] = (byte) 0;
        }
        data[1] = specializationData_;
        Object[] specializationData__ = new Object[3];
        specializationData__[0] = "doNotJSObject";
        if ((state_0 & 0b10) != 0 /* is-active doNotJSObject(Object, JSToObjectNode) */) {
            if (notJSObject_toObjectNode_ != null) {
                specializationData__[1] = (byte) 1;
                List<Object> cached = new ArrayList<>();
                cached.add(Arrays.asList(
                        notJSObject_toObjectNode_));
                specializationData__[2] = cached;
            }
        }
        if (specializationData__[1] == null) {
            specializationData__[1] = (byte) 0;
        }
        data[2] = specializationData__;
        return Introspection.Provider.create(data);
    }

    @NeverDefault
    public static ArrayPrototypeBuiltins.JSArrayIteratorNode create(JSContext context, JSBuiltin builtin, int kind, JavaScriptNode[] arguments) {
        return new ArrayPrototypeBuiltinsFactory$JSArrayIteratorNodeGen(context, builtin, kind, arguments);
    }

}

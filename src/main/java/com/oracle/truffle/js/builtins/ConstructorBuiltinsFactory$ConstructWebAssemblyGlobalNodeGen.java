/*
 * Runs a single construction specialization, `constructGlobal`, with three argument children. The
 * guard requires the first value to be a `JSDynamicObject` and the third to be an `Object[]`; the
 * second value is passed through unchecked. The first matching call creates and stores three
 * cached conversion nodes and then sets bit 0 of `state_0_`. Bits 1–15 of that same field, plus
 * one reference field, hold the state of an inlined boolean conversion node. Values that fail the
 * type guard end in an `UnsupportedSpecializationException`.
 */
package com.oracle.truffle.js.builtins;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.InlineSupport;
import com.oracle.truffle.api.dsl.Introspection;
import com.oracle.truffle.api.dsl.NeverDefault;
import com.oracle.truffle.api.dsl.UnsupportedSpecializationException;
import com.oracle.truffle.api.frame.VirtualFrame;
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.api.nodes.NodeCost;
import com.oracle.truffle.js.nodes.JavaScriptNode;
import com.oracle.truffle.js.nodes.access.IsObjectNode;
import com.oracle.truffle.js.nodes.cast.JSToBooleanNode;
import com.oracle.truffle.js.nodes.cast.JSToBooleanNodeGen;
import com.oracle.truffle.js.nodes.cast.JSToStringNode;
import com.oracle.truffle.js.nodes.function.JSBuiltin;
import com.oracle.truffle.js.nodes.wasm.ToWebAssemblyValueNode;
import com.oracle.truffle.js.nodes.wasm.ToWebAssemblyValueNodeGen;
import com.oracle.truffle.js.runtime.JSContext;
import com.oracle.truffle.js.runtime.objects.JSDynamicObject;
import com.oracle.truffle.js.runtime.objects.JSObject;

import java.lang.invoke.MethodHandles;
import java.lang.invoke.VarHandle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Objects;

@GeneratedBy(ConstructorBuiltins.ConstructWebAssemblyGlobalNode.class)
public final class ConstructorBuiltinsFactory$ConstructWebAssemblyGlobalNodeGen extends ConstructorBuiltins.ConstructWebAssemblyGlobalNode implements Introspection.Provider {

    /**
     * Built with this class's own lookup, because `state_0_` is declared here and is reached
     * through the updater, as its `UnsafeAccessedField` marking shows.
     */
    private static final InlineSupport.StateField STATE_0_ConstructWebAssemblyGlobalNode_UPDATER = InlineSupport.StateField.create(MethodHandles.lookup(), "state_0_");
    /**
     * Static and shared across instances. It owns bits 1 through 15 of `state_0_`, with
     * `subUpdater(1, 15)` skipping bit 0, and keeps its child in `toBooleanNode__field1_`.
     */
    private static final JSToBooleanNode INLINED_TO_BOOLEAN_NODE_ = JSToBooleanNodeGen.inline(InlineSupport.InlineTarget.create(JSToBooleanNode.class, STATE_0_ConstructWebAssemblyGlobalNode_UPDATER.subUpdater(1, 15), InlineSupport.ReferenceField.create(MethodHandles.lookup(), "toBooleanNode__field1_", Node.class)));

    @Node.Child private JavaScriptNode arguments0_;
    @Node.Child private JavaScriptNode arguments1_;
    @Node.Child private JavaScriptNode arguments2_;

    /**
     * Bit 0 marks `constructGlobal` as active, and the remaining low bits belong to the inlined
     * boolean node. Checks on this field therefore mask bit 0 rather than comparing the whole
     * value with zero.
     */
    @CompilerDirectives.CompilationFinal @InlineSupport.UnsafeAccessedField private int state_0_;

    @Node.Child private IsObjectNode isObjectNode_;
    @Node.Child @InlineSupport.UnsafeAccessedField private Node toBooleanNode__field1_;
    @Node.Child private JSToStringNode toStringNode_;
    @Node.Child private ToWebAssemblyValueNode toWebAssemblyValueNode_;

    private ConstructorBuiltinsFactory$ConstructWebAssemblyGlobalNodeGen(JSContext context, JSBuiltin builtin, boolean isNewTargetCase, JavaScriptNode[] arguments) {
        super(context, builtin, isNewTargetCase);
        this.arguments0_ = arguments != null && 0 < arguments.length ? arguments[0] : null;
        this.arguments1_ = arguments != null && 1 < arguments.length ? arguments[1] : null;
        this.arguments2_ = arguments != null && 2 < arguments.length ? arguments[2] : null;
    }

    @Override
    public JavaScriptNode[] getArguments() {
        return new JavaScriptNode[] { arguments0_, arguments1_, arguments2_ };
    }

    @Override
    public Object execute(VirtualFrame frameValue) {
        int state_0 = state_0_;
        Object arguments0Value_ = this.arguments0_.execute(frameValue);
        Object arguments1Value_ = this.arguments1_.execute(frameValue);
        Object arguments2Value_ = this.arguments2_.execute(frameValue);
        // Only bit 0 is tested, because bits set by the boolean node alone do not mean the
        // specialization has been initialized.
        if ((state_0 & 0b1) != 0 /* is-active constructGlobal(JSDynamicObject, Object, Object[], IsObjectNode, JSToBooleanNode, JSToStringNode, ToWebAssemblyValueNode) */ && arguments0Value_ instanceof JSDynamicObject && arguments2Value_ instanceof Object[]) {
            JSDynamicObject newTargetValue__ = (JSDynamicObject) arguments0Value_;
            Object[] elementsValue__ = (Object[]) arguments2Value_;
            // Each cached node is null-checked before use, because the three fields and the state
            // bit are published by separate stores during specialization.
            IsObjectNode isObjectNode__ = this.isObjectNode_;
            if (isObjectNode__ != null) {
                JSToStringNode toStringNode__ = this.toStringNode_;
                if (toStringNode__ != null) {
                    ToWebAssemblyValueNode toWebAssemblyValueNode__ = this.toWebAssemblyValueNode_;
                    if (toWebAssemblyValueNode__ != null) {
                        return constructGlobal(newTargetValue__, arguments1Value_, elementsValue__, isObjectNode__, INLINED_TO_BOOLEAN_NODE_, toStringNode__, toWebAssemblyValueNode__);
                    }
                }
            }
        }
        // Reached on the first call, when a cache field reads null, or when the first or third
        // value has the wrong type. In the wrong-type case, specialization throws, since there is
        // no other path.
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return executeAndSpecialize(arguments0Value_, arguments1Value_, arguments2Value_);
    }

    @Override
    public void executeVoid(VirtualFrame frameValue) {
        execute(frameValue);
        return;
    }

    /**
     * Creates all three cached nodes each time it runs and replaces whatever the fields held. When
     * types match, it only runs if bit 0 is clear or a cache field was still null.
     */
    private JSObject executeAndSpecialize(Object arguments0Value, Object arguments1Value, Object arguments2Value) {
        int state_0 = state_0_;
        if (arguments0Value instanceof JSDynamicObject && arguments2Value instanceof Object[]) {
            JSDynamicObject newTargetValue_ = (JSDynamicObject) arguments0Value;
            Object[] elementsValue_ = (Object[]) arguments2Value;
            IsObjectNode isObjectNode = this.insert(IsObjectNode.create());
            Objects.requireNonNull(isObjectNode, "Specialization 'constructGlobal(JSDynamicObject, Object, Object[], IsObjectNode, JSToBooleanNode, JSToStringNode, ToWebAssemblyValueNode)' cache 'isObjectNode' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
            // The fence orders the new node's initialization before its reference is stored, so a
            // concurrent reader of `isObjectNode_` sees a fully built node. The same pattern
            // repeats for the other two fields.
            VarHandle.storeStoreFence();
            this.isObjectNode_ = isObjectNode;
            JSToStringNode toStringNode = this.insert(JSToStringNode.create());
            Objects.requireNonNull(toStringNode, "Specialization 'constructGlobal(JSDynamicObject, Object, Object[], IsObjectNode, JSToBooleanNode, JSToStringNode, ToWebAssemblyValueNode)' cache 'toStringNode' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
            VarHandle.storeStoreFence();
            this.toStringNode_ = toStringNode;
            ToWebAssemblyValueNode toWebAssemblyValueNode = this.insert(ToWebAssemblyValueNodeGen.create());
            Objects.requireNonNull(toWebAssemblyValueNode, "Specialization 'constructGlobal(JSDynamicObject, Object, Object[], IsObjectNode, JSToBooleanNode, JSToStringNode, ToWebAssemblyValueNode)' cache 'toWebAssemblyValueNode' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
            VarHandle.storeStoreFence();
            this.toWebAssemblyValueNode_ = toWebAssemblyValueNode;
            // Bit 0 is set only after all three cache fields are assigned.
            this.state_0_ = state_0 = state_0 | 0b1 /* add-active constructGlobal(JSDynamicObject, Object, Object[], IsObjectNode, JSToBooleanNode, JSToStringNode, ToWebAssemblyValueNode) */;
            return constructGlobal(newTargetValue_, arguments1Value, elementsValue_, isObjectNode, INLINED_TO_BOOLEAN_NODE_, toStringNode, toWebAssemblyValueNode);
        }
        // Example: calling with a first value that is not a `JSDynamicObject`, or a third value
        // that is not an `Object[]`, reports the three children and the received values.
        throw new UnsupportedSpecializationException(this, new Node[] { this.arguments0_, this.arguments1_, this.arguments2_ }, arguments0Value, arguments1Value, arguments2Value);
    }

    @Override
    public NodeCost getCost() {
        // bits above the first belong to the inlined boolean conversion node
        if ((state_0_ & 0b1) == 0) {
            // Any bits held by the boolean node alone still count as uninitialized here.
            return NodeCost.UNINITIALIZED;
        } else {
            // With only one specialization, a node that has been specialized is never reported as
            // polymorphic.
            return NodeCost.MONOMORPHIC;
        }
    }

    @Override
    public Introspection getIntrospectionData() {
        // Index 0 holds the format marker, and index 1 describes the single specialization.
        Object[] introspectionData_ = new Object[2];
        introspectionData_[0] = 0;
        int state_0 = this.state_0_;
        Object[] data0 = new Object[3];
        data0[0] = "constructGlobal";
        // All three cache fields must also be non-null, so a node that is only partly initialized
        // reports the specialization as inactive and has no cached list.
        if ((state_0 & 0b1) != 0 /* is-active constructGlobal(JSDynamicObject, Object, Object[], IsObjectNode, JSToBooleanNode, JSToStringNode, ToWebAssemblyValueNode) */ && isObjectNode_ != null && toStringNode_ != null && toWebAssemblyValueNode_ != null) {
            data0[1] = (byte) 1;
            ArrayList<Object> data0Cached = new ArrayList<>();
            // The shared static boolean node is listed alongside the per-node cached nodes, in the
            // same order as the `constructGlobal` parameters.
            data0Cached.add(Arrays.asList(this.isObjectNode_, INLINED_TO_BOOLEAN_NODE_, this.toStringNode_, this.toWebAssemblyValueNode_));
            data0[2] = data0Cached;
        }
        if (data0[1] == null) {
            data0[1] = (byte) 0;
        }
        introspectionData_[1] = data0;
        return Introspection.Provider.create(introspectionData_);
    }

    /**
     * Public factory. The constructor is private, so nodes of this class are only built through
     * this method.
     */
    @NeverDefault
    public static ConstructorBuiltins.ConstructWebAssemblyGlobalNode create(JSContext context, JSBuiltin builtin, boolean isNewTargetCase, JavaScriptNode[] arguments) {
        return new ConstructorBuiltinsFactory$ConstructWebAssemblyGlobalNodeGen(context, builtin, isNewTargetCase, arguments);
    }

}

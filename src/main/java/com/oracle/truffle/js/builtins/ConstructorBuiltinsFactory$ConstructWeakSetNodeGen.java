/*
 * Chooses between two inherited construction methods for a constructor call, based on a guard on
 * the second argument. `execute` evaluates both argument children once, then checks the bits in
 * `state_0_`. A null or undefined second value goes to `constructEmptySet`. Any other value goes
 * to `constructSetFromIterable`, which uses a cached `IsCallableNode` and inlined iterator and
 * branch-profile nodes. When no active bit accepts the values, `executeAndSpecialize` adds a bit
 * and builds the needed cache. `getCost` and `getIntrospectionData` read the same bits to report
 * which paths have been taken.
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
import com.oracle.truffle.api.profiles.InlinedBranchProfile;
import com.oracle.truffle.js.nodes.JSGuards;
import com.oracle.truffle.js.nodes.JavaScriptNode;
import com.oracle.truffle.js.nodes.access.GetIteratorNode;
import com.oracle.truffle.js.nodes.access.GetIteratorNodeGen;
import com.oracle.truffle.js.nodes.function.JSBuiltin;
import com.oracle.truffle.js.nodes.unary.IsCallableNode;
import com.oracle.truffle.js.runtime.JSContext;
import com.oracle.truffle.js.runtime.objects.JSDynamicObject;
import com.oracle.truffle.js.runtime.objects.JSObject;

import java.lang.invoke.VarHandle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Objects;

@GeneratedBy(ConstructorBuiltins.ConstructWeakSetNode.class)
public final class ConstructorBuiltinsFactory$ConstructWeakSetNodeGen extends ConstructorBuiltins.ConstructWeakSetNode implements Introspection.Provider {

    /**
     * Describes the `state_0_` field of the cache object rather than this node. The two inlined
     * nodes below get their bits from it, so their profile state lives in
     * `constructSetFromIterable_cache` and does not share bits with this node's specialization
     * bits.
     */
    private static final InlineSupport.StateField CONSTRUCT_SET_FROM_ITERABLE__CONSTRUCT_WEAK_SET_NODE_CONSTRUCT_SET_FROM_ITERABLE_STATE_0_UPDATER = InlineSupport.StateField.create(ConstructorBuiltinsFactory.ConstructWeakSetNodeGen.ConstructSetFromIterableData.lookup_(), "constructSetFromIterable_state_0_");
    /**
     * A single static instance shared by every node of this class. It keeps its state in bits 0–1
     * of the cache object's state field and its five child slots in reference fields of that cache
     * object, so it only works when called with the cache instance as the holder, as both call
     * sites do by passing `s1_`.
     */
    private static final GetIteratorNode INLINED_CONSTRUCT_SET_FROM_ITERABLE_GET_ITERATOR_NODE_ = GetIteratorNodeGen.inline(InlineSupport.InlineTarget.create(GetIteratorNode.class, CONSTRUCT_SET_FROM_ITERABLE__CONSTRUCT_WEAK_SET_NODE_CONSTRUCT_SET_FROM_ITERABLE_STATE_0_UPDATER.subUpdater(0, 2), InlineSupport.ReferenceField.create(ConstructorBuiltinsFactory.ConstructWeakSetNodeGen.ConstructSetFromIterableData.lookup_(), "constructSetFromIterable_getIteratorNode__field1_", Node.class), InlineSupport.ReferenceField.create(ConstructorBuiltinsFactory.ConstructWeakSetNodeGen.ConstructSetFromIterableData.lookup_(), "constructSetFromIterable_getIteratorNode__field2_", Node.class), InlineSupport.ReferenceField.create(ConstructorBuiltinsFactory.ConstructWeakSetNodeGen.ConstructSetFromIterableData.lookup_(), "constructSetFromIterable_getIteratorNode__field3_", Node.class), InlineSupport.ReferenceField.create(ConstructorBuiltinsFactory.ConstructWeakSetNodeGen.ConstructSetFromIterableData.lookup_(), "constructSetFromIterable_getIteratorNode__field4_", Node.class), InlineSupport.ReferenceField.create(ConstructorBuiltinsFactory.ConstructWeakSetNodeGen.ConstructSetFromIterableData.lookup_(), "constructSetFromIterable_getIteratorNode__field5_", Node.class)));
    /**
     * Uses bit 2 of the cache object's state field, right after the two bits given to the iterator
     * node, so the two inlined nodes never overlap.
     */
    private static final InlinedBranchProfile INLINED_CONSTRUCT_SET_FROM_ITERABLE_ERROR_BRANCH_ = InlinedBranchProfile.inline(InlineSupport.InlineTarget.create(InlinedBranchProfile.class, CONSTRUCT_SET_FROM_ITERABLE__CONSTRUCT_WEAK_SET_NODE_CONSTRUCT_SET_FROM_ITERABLE_STATE_0_UPDATER.subUpdater(2, 1)));

    @Node.Child private JavaScriptNode arguments0_;
    @Node.Child private JavaScriptNode arguments1_;

    /**
     * Bit 0 means the empty-set path is active and bit 1 means the iterable path is active. Both
     * can be set at once, for example 0b11 after calls with both undefined and non-undefined
     * second values.
     */
    @CompilerDirectives.CompilationFinal private int state_0_;

    /**
     * Stays null until a non-null, non-undefined second value is first specialized. After that it
     * is reused by every call on the iterable path.
     */
    @Node.Child private ConstructorBuiltinsFactory.ConstructWeakSetNodeGen.ConstructSetFromIterableData constructSetFromIterable_cache;

    /**
     * A missing or short `arguments` array leaves the corresponding child null. For example, a
     * one-element array sets `arguments0_` and leaves `arguments1_` null.
     */
    private ConstructorBuiltinsFactory$ConstructWeakSetNodeGen(JSContext context, JSBuiltin builtin, boolean isNewTargetCase, JavaScriptNode[] arguments) {
        super(context, builtin, isNewTargetCase);
        this.arguments0_ = arguments != null && 0 < arguments.length ? arguments[0] : null;
        this.arguments1_ = arguments != null && 1 < arguments.length ? arguments[1] : null;
    }

    @Override
    public JavaScriptNode[] getArguments() {
        return new JavaScriptNode[] { arguments0_, arguments1_ };
    }

    @Override
    public Object execute(VirtualFrame frameValue) {
        int state_0 = state_0_;
        // Both children run before any guard, so their side effects happen exactly once. The
        // specialization path then receives the computed values instead of re-executing the
        // children.
        Object arguments0Value_ = this.arguments0_.execute(frameValue);
        Object arguments1Value_ = this.arguments1_.execute(frameValue);
        // Testing `state_0 != 0` first lets a node that has never run skip both guards and go
        // straight to specialization.
        if (state_0 != 0 /* is-active constructEmptySet(JSDynamicObject, Object) || constructSetFromIterable(JSDynamicObject, Object, Node, IsCallableNode, GetIteratorNode, InlinedBranchProfile) */ && arguments0Value_ instanceof JSDynamicObject) {
            JSDynamicObject constructorValue__ = (JSDynamicObject) arguments0Value_;
            // Needs both bit 0 and a null or undefined value. If only bit 1 is set and an
            // undefined value arrives, control falls through to respecialization.
            if ((state_0 & 0b1) != 0 /* is-active constructEmptySet(JSDynamicObject, Object) */ && (JSGuards.isNullOrUndefined(arguments1Value_))) {
                return constructEmptySet(constructorValue__, arguments1Value_);
            }
            if ((state_0 & 0b10) != 0 /* is-active constructSetFromIterable(JSDynamicObject, Object, Node, IsCallableNode, GetIteratorNode, InlinedBranchProfile) */) {
                ConstructorBuiltinsFactory.ConstructWeakSetNodeGen.ConstructSetFromIterableData s1_ = this.constructSetFromIterable_cache;
                // The cache reference is read once into a local and null-checked, because the bit
                // and the reference are written as separate stores during specialization.
                if (s1_ != null) {
                    if (!JSGuards.isNullOrUndefined(arguments1Value_)) {
                        return constructSetFromIterable(constructorValue__, arguments1Value_, s1_, s1_.isCallableNode_, INLINED_CONSTRUCT_SET_FROM_ITERABLE_GET_ITERATOR_NODE_, INLINED_CONSTRUCT_SET_FROM_ITERABLE_ERROR_BRANCH_);
                    }
                }
            }
        }
        // Reached on the first call, when the first value is not a `JSDynamicObject`, or when the
        // second value selects a path whose bit is not yet set. Compiled code is invalidated
        // before the state changes.
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return executeAndSpecialize(arguments0Value_, arguments1Value_);
    }

    @Override
    public void executeVoid(VirtualFrame frameValue) {
        execute(frameValue);
        return;
    }

    /**
     * Repeats the guards of `execute` and records the chosen path. Example: an object constructor
     * with undefined sets bit 0, giving state 0b01. A later call with an array adds bit 1, giving
     * 0b11.
     */
    private JSObject executeAndSpecialize(Object arguments0Value, Object arguments1Value) {
        int state_0 = state_0_;
        if (arguments0Value instanceof JSDynamicObject) {
            JSDynamicObject constructorValue_ = (JSDynamicObject) arguments0Value;
            if (JSGuards.isNullOrUndefined(arguments1Value)) {
                this.state_0_ = state_0 = state_0 | 0b1 /* add-active constructEmptySet(JSDynamicObject, Object) */;
                return constructEmptySet(constructorValue_, arguments1Value);
            } else {
                {
                    Object newTarget = null;
                    if (!JSGuards.isNullOrUndefined(arguments1Value)) {
                        // `insert` adopts the new cache object as a child of this node, so the
                        // nodes inside it belong to this tree.
                        ConstructorBuiltinsFactory.ConstructWeakSetNodeGen.ConstructSetFromIterableData s1_ = this.insert(new ConstructorBuiltinsFactory.ConstructWeakSetNodeGen.ConstructSetFromIterableData());
                        IsCallableNode isCallableNode = s1_.insert(IsCallableNode.create());
                        Objects.requireNonNull(isCallableNode, "Specialization 'constructSetFromIterable(JSDynamicObject, Object, Node, IsCallableNode, GetIteratorNode, InlinedBranchProfile)' cache 'isCallableNode' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                        s1_.isCallableNode_ = isCallableNode;
                        // Makes sure `isCallableNode_` is visible before the cache reference is,
                        // so a thread that reads a non-null cache never sees an empty
                        // `isCallableNode_`.
                        VarHandle.storeStoreFence();
                        this.constructSetFromIterable_cache = s1_;
                        // The bit is set after the cache is stored. Even so, `execute` still
                        // tolerates a null cache when the bit is set.
                        this.state_0_ = state_0 = state_0 | 0b10 /* add-active constructSetFromIterable(JSDynamicObject, Object, Node, IsCallableNode, GetIteratorNode, InlinedBranchProfile) */;
                        return constructSetFromIterable(constructorValue_, arguments1Value, s1_, isCallableNode, INLINED_CONSTRUCT_SET_FROM_ITERABLE_GET_ITERATOR_NODE_, INLINED_CONSTRUCT_SET_FROM_ITERABLE_ERROR_BRANCH_);
                    }
                }
            }
        }
        // Reached only when the first value is not a `JSDynamicObject`, because a value that is
        // not null or undefined always matches the iterable path.
        throw new UnsupportedSpecializationException(this, new Node[] { this.arguments0_, this.arguments1_ }, arguments0Value, arguments1Value);
    }

    @Override
    public NodeCost getCost() {
        int state_0 = state_0_;
        if (state_0 == 0) {
            return NodeCost.UNINITIALIZED;
        } else {
            // `x & (x - 1)` clears the lowest set bit, so the result is zero only for a single
            // bit. For example, 0b10 gives monomorphic, while 0b11 & 0b10 = 0b10 gives
            // polymorphic.
            if ((state_0 & (state_0 - 1)) == 0 /* is-single-active */) {
                return NodeCost.MONOMORPHIC;
            } else {
                return NodeCost.POLYMORPHIC;
            }
        }
    }

    @Override
    public Introspection getIntrospectionData() {
        // Index 0 holds the format marker 0. Each later index holds one specialization as an array
        // of its name, an active byte, and a list of its cached values.
        Object[] introspectionData_ = new Object[3];
        introspectionData_[0] = 0;
        int state_0 = this.state_0_;
        Object[] data0 = new Object[3];
        data0[0] = "constructEmptySet";
        if ((state_0 & 0b1) != 0 /* is-active constructEmptySet(JSDynamicObject, Object) */) {
            data0[1] = (byte) 1;
        }
        // An inactive specialization reports 0, so the active slot is never null for consumers.
        if (data0[1] == null) {
            data0[1] = (byte) 0;
        }
        introspectionData_[1] = data0;
        Object[] data1 = new Object[3];
        data1[0] = "constructSetFromIterable";
        if ((state_0 & 0b10) != 0 /* is-active constructSetFromIterable(JSDynamicObject, Object, Node, IsCallableNode, GetIteratorNode, InlinedBranchProfile) */) {
            data1[1] = (byte) 1;
            ArrayList<Object> data1Cached = new ArrayList<>();
            ConstructorBuiltinsFactory.ConstructWeakSetNodeGen.ConstructSetFromIterableData s1_ = this.constructSetFromIterable_cache;
            if (s1_ != null) {
                // The shared inlined nodes are listed along with the per-node `isCallableNode_`.
                // Their actual state is held in `s1_`.
                data1Cached.add(Arrays.asList(s1_.isCallableNode_, INLINED_CONSTRUCT_SET_FROM_ITERABLE_GET_ITERATOR_NODE_, INLINED_CONSTRUCT_SET_FROM_ITERABLE_ERROR_BRANCH_));
            }
            data1[2] = data1Cached;
        }
        if (data1[1] == null) {
            data1[1] = (byte) 0;
        }
        introspectionData_[2] = data1;
        return Introspection.Provider.create(introspectionData_);
    }

    /**
     * Public factory. The constructor is private, so node instances are only built through this
     * method.
     */
    @NeverDefault
    public static ConstructorBuiltins.ConstructWeakSetNode create(JSContext context, JSBuiltin builtin, boolean isNewTargetCase, JavaScriptNode[] arguments) {
        return new ConstructorBuiltinsFactory.ConstructWeakSetNodeGen(context, builtin, isNewTargetCase, arguments);
    }

}

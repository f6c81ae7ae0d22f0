/*
 * Truffle DSL-generated node that turns a value into a PropertyDescriptor by choosing between two
 * specializations: doDefault when a shared IsObjectNode reports an object, and doNonObject
 * otherwise. The int state_0_ records which specializations are active in bits 0 and 1, and also
 * holds the packed state of the inlined JSToBooleanNode and of seven inlined branch profiles.
 * execute tries the active specializations first; on a miss it deoptimizes and
 * executeAndSpecialize creates the caches, sets the bit and runs the call. getCost and
 * getIntrospectionData only read those same bits and fields.
 */
package com.oracle.truffle.js.nodes.access;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.CompilerDirectives.CompilationFinal;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.InlineSupport;
import com.oracle.truffle.api.dsl.Introspection;
import com.oracle.truffle.api.dsl.NeverDefault;
import com.oracle.truffle.api.dsl.UnsupportedSpecializationException;
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.api.nodes.NodeCost;
import com.oracle.truffle.api.profiles.InlinedBranchProfile;
import com.oracle.truffle.js.nodes.cast.JSToBooleanNode;
import com.oracle.truffle.js.nodes.cast.JSToBooleanNodeGen;
import com.oracle.truffle.js.nodes.unary.IsCallableNode;
import com.oracle.truffle.js.runtime.JSContext;
import com.oracle.truffle.js.runtime.objects.PropertyDescriptor;

import java.lang.invoke.MethodHandles;
import java.lang.invoke.VarHandle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Objects;

@GeneratedBy(ToPropertyDescriptorNode.class)
public final class ToPropertyDescriptorNodeGen extends ToPropertyDescriptorNode implements Introspection.Provider {

    /**
     * One state updater over state_0_ from which every inlined helper below takes its own bit
     * range, so all of them share a single int field.
     */
    private static final InlineSupport.StateField STATE_0_ToPropertyDescriptorNode_UPDATER = InlineSupport.StateField.create(MethodHandles.lookup(), "state_0_");
    /**
     * The inlined boolean conversion gets 15 bits starting at bit 2 (bits 2 through 16), plus one
     * extra child reference stored in default_toBooleanNode__field1_.
     */
    private static final JSToBooleanNode INLINED_DEFAULT_TO_BOOLEAN_NODE_ = JSToBooleanNodeGen.inline(com.oracle.truffle.api.dsl.InlineSupport.InlineTarget.create(JSToBooleanNode.class, STATE_0_ToPropertyDescriptorNode_UPDATER.subUpdater(2, 15), InlineSupport.ReferenceField.create(MethodHandles.lookup()
                    , "default_toBooleanNode__field1_", Node.class)));
    /**
     * Each branch profile takes exactly one bit: this one bit 17, then 18, 19, 20, 21, 22 and
     * finally 23 for the error profile, right above the conversion node's range.
     */
    private static final InlinedBranchProfile INLINED_DEFAULT_HAS_GET_BRANCH_ = InlinedBranchProfile.inline(com.oracle.truffle.api.dsl.InlineSupport.InlineTarget.create(InlinedBranchProfile.class, STATE_0_ToPropertyDescriptorNode_UPDATER.subUpdater(17, 1)));
    private static final InlinedBranchProfile INLINED_DEFAULT_HAS_SET_BRANCH_ = InlinedBranchProfile.inline(com.oracle.truffle.api.dsl.InlineSupport.InlineTarget.create(InlinedBranchProfile.class, STATE_0_ToPropertyDescriptorNode_UPDATER.subUpdater(18, 1)));
    private static final InlinedBranchProfile INLINED_DEFAULT_HAS_ENUMERABLE_BRANCH_ = InlinedBranchProfile.inline(com.oracle.truffle.api.dsl.InlineSupport.InlineTarget.create(InlinedBranchProfile.class, STATE_0_ToPropertyDescriptorNode_UPDATER.subUpdater(19, 1)));
    private static final InlinedBranchProfile INLINED_DEFAULT_HAS_CONFIGURABLE_BRANCH_ = InlinedBranchProfile.inline(com.oracle.truffle.api.dsl.InlineSupport.InlineTarget.create(InlinedBranchProfile.class, STATE_0_ToPropertyDescriptorNode_UPDATER.subUpdater(20, 1)));
    private static final InlinedBranchProfile INLINED_DEFAULT_HAS_VALUE_BRANCH_ = InlinedBranchProfile.inline(com.oracle.truffle.api.dsl.InlineSupport.InlineTarget.create(InlinedBranchProfile.class, STATE_0_ToPropertyDescriptorNode_UPDATER.subUpdater(21, 1)));
    private static final InlinedBranchProfile INLINED_DEFAULT_HAS_WRITABLE_BRANCH_ = InlinedBranchProfile.inline(com.oracle.truffle.api.dsl.InlineSupport.InlineTarget.create(InlinedBranchProfile.class, STATE_0_ToPropertyDescriptorNode_UPDATER.subUpdater(22, 1)));
    private static final InlinedBranchProfile INLINED_DEFAULT_ERROR_BRANCH_ = InlinedBranchProfile.inline(com.oracle.truffle.api.dsl.InlineSupport.InlineTarget.create(InlinedBranchProfile.class, STATE_0_ToPropertyDescriptorNode_UPDATER.subUpdater(23, 1)));

    /**
     * Bit 0 marks doDefault active, bit 1 marks doNonObject active, and bits 2 to 23 belong to the
     * inlined helpers. Being compilation-final, any change must be preceded by invalidating
     * compiled code.
     */
    @CompilationFinal @InlineSupport.UnsafeAccessedField private int state_0_;
    /**
     * Shared by both specializations and created at most once; it stays null until the first
     * specialization that uses it is chosen.
     */
    @Node.Child private IsObjectNode isObject;
    @Child @InlineSupport.UnsafeAccessedField private Node default_toBooleanNode__field1_;
    /**
     * Used only by doDefault; the fast path treats a null value as not yet ready and falls through
     * to specialization.
     */
    @Child private IsCallableNode default_isCallable_;

    private ToPropertyDescriptorNodeGen(JSContext context) {
        super(context);
    }

    @Override
    public PropertyDescriptor execute(Object obj) {
        int state_0 = state_0_;
        // Mask 0b11 tests both active bits at once; with neither set the node is uninitialized and
        // goes straight to specialization.
        if ((state_0 & 0b11) != 0 /* is-active doDefault(Object, IsObjectNode, JSToBooleanNode, InlinedBranchProfile, InlinedBranchProfile, InlinedBranchProfile, InlinedBranchProfile, InlinedBranchProfile, InlinedBranchProfile, InlinedBranchProfile, IsCallableNode) || doNonObject(Object, IsObjectNode) */) {
            if ((state_0 & 0b1) != 0 /* is-active doDefault(Object, IsObjectNode, JSToBooleanNode, InlinedBranchProfile, InlinedBranchProfile, InlinedBranchProfile, InlinedBranchProfile, InlinedBranchProfile, InlinedBranchProfile, InlinedBranchProfile, IsCallableNode) */) {
                IsObjectNode isObjectNode_ = this.isObject;
                if (isObjectNode_ != null) {
                        IsCallableNode isCallableNode = this.default_isCallable_;
                        if (isCallableNode != null) {
                            // The guard is checked on every call, so an object reaching a node
                            // where only doNonObject is active falls through and gets doDefault
                            // added.
                            if (isObjectNode_.executeBoolean(obj)) {
                                return doDefault(obj, isObjectNode_, INLINED_DEFAULT_TO_BOOLEAN_NODE_, INLINED_DEFAULT_HAS_GET_BRANCH_, INLINED_DEFAULT_HAS_SET_BRANCH_, INLINED_DEFAULT_HAS_ENUMERABLE_BRANCH_, INLINED_DEFAULT_HAS_CONFIGURABLE_BRANCH_, INLINED_DEFAULT_HAS_VALUE_BRANCH_, INLINED_DEFAULT_HAS_WRITABLE_BRANCH_, INLINED_DEFAULT_ERROR_BRANCH_, isCallableNode);
                            }
                        }
                }
            }
            if ((state_0 & 0b10) != 0 /* is-active doNonObject(Object, IsObjectNode) */) {
                IsObjectNode isObjectNode_1 = this.isObject;
                if (isObjectNode_1 != null) {
                    if (!isObjectNode_1.executeBoolean(obj)) {
                        return doNonObject(obj, isObjectNode_1);
                    }
                }
            }
        }
        // Compiled code assumed the current state bits, so it is discarded before the state is
        // changed.
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return executeAndSpecialize(obj);
    }

    private PropertyDescriptor executeAndSpecialize(Object obj) {
        int state_0 = state_0_;
        IsObjectNode isObjectNode_ = this.isObject;
        // Reuses the shared IsObjectNode if one exists; a new one is inserted as a child but only
        // stored in the field once a guard succeeds.
        if (isObjectNode_ == null) {
            isObjectNode_ = this.insert(IsObjectNode.create());
            if (isObjectNode_ == null) {
                throw new IllegalStateException("Specialization 'doDefault(Object, IsObjectNode, JSToBooleanNode, InlinedBranchProfile, InlinedBranchProfile, InlinedBranchProfile, InlinedBranchProfile, InlinedBranchProfile, InlinedBranchProfile, InlinedBranchProfile, IsCallableNode)' contains a shared cache with name 'isObjectNode' that returned a default value for the cached initializer. Default values are not supported for shared cached initializers because the default value is reserved for the uninitialized state.");
            }
        }
        if (isObjectNode_.executeBoolean(obj)) {
            if (this.isObject == null) {
                // The fence makes the fully built child visible before the field that publishes it
                // to the fast path.
                VarHandle.storeStoreFence();
                this.isObject = (isObjectNode_);
            }
            // A fresh IsCallableNode is created each time this path runs and replaces any earlier
            // one.
            IsCallableNode isCallableNode = this.insert(IsCallableNode.create());
            Objects.requireNonNull(isCallableNode, "Specialization 'doDefault(Object, IsObjectNode, JSToBooleanNode, InlinedBranchProfile, InlinedBranchProfile, InlinedBranchProfile, InlinedBranchProfile, InlinedBranchProfile, InlinedBranchProfile, InlinedBranchProfile, IsCallableNode)' cache 'isCallable' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
            VarHandle.storeStoreFence();
            this.default_isCallable_ = isCallableNode;
            // The active bit is set only after both caches are stored, so the fast path never sees
            // the bit without its caches.
            state_0_ = state_0 = state_0 | 0b1 /* add-active doDefault(Object, IsObjectNode, JSToBooleanNode, InlinedBranchProfile, InlinedBranchProfile, InlinedBranchProfile, InlinedBranchProfile, InlinedBranchProfile, InlinedBranchProfile, InlinedBranchProfile, IsCallableNode) */;
            return doDefault(obj, isObjectNode_, INLINED_DEFAULT_TO_BOOLEAN_NODE_, INLINED_DEFAULT_HAS_GET_BRANCH_, INLINED_DEFAULT_HAS_SET_BRANCH_, INLINED_DEFAULT_HAS_ENUMERABLE_BRANCH_, INLINED_DEFAULT_HAS_CONFIGURABLE_BRANCH_, INLINED_DEFAULT_HAS_VALUE_BRANCH_, INLINED_DEFAULT_HAS_WRITABLE_BRANCH_, INLINED_DEFAULT_ERROR_BRANCH_, isCallableNode);
        }
        // Re-read because the object path above may have stored a node even though its guard
        // failed here.
        isObjectNode_ = this.isObject;
        if (isObjectNode_ == null) {
            isObjectNode_ = this.insert(IsObjectNode.create());
            if (isObjectNode_ == null) {
                throw new IllegalStateException("Specialization 'doNonObject(Object, IsObjectNode)' contains a shared cache with name 'isObjectNode' that returned a default value for the cached initializer. Default values are not supported for shared cached initializers because the default value is reserved for the uninitialized state.");
            }
        }
        if (!isObjectNode_.executeBoolean(obj)) {
            if (this.isObject == null) {
                VarHandle.storeStoreFence();
                this.isObject = (isObjectNode_);
            }
            // After this both bits may be set, for example 0b11 once both an object and a
            // non-object have been seen.
            state_0_ = state_0 = state_0 | 0b10 /* add-active doNonObject(Object, IsObjectNode) */;
            return doNonObject(obj, isObjectNode_);
        }
        // Reached only when the first isObject check returned false and the second returned true
        // for the same value.
        throw new UnsupportedSpecializationException(this, new Node[]{null}, obj);
    }

    @Override
    public NodeCost getCost() {
        int state_0 = state_0_;
        if ((state_0 & 0b11) == 0) {
            return NodeCost.UNINITIALIZED;
        } else {
            // x & (x - 1) clears the lowest set bit: 0b01 gives 0, so MONOMORPHIC; 0b11 gives
            // 0b10, which is nonzero, so POLYMORPHIC.
            if ((state_0 & 0b11 & (state_0 & 0b11) - 1) == 0 /* is-single-active */) {
                return NodeCost.MONOMORPHIC;
            }
        }
        return NodeCost.POLYMORPHIC;
    }

    @Override
    public Introspection getIntrospectionData() {
        // Slot 0 holds 0, slot 1 describes doDefault and slot 2 doNonObject; each entry is {name,
        // active byte, list of cached values}.
        Object[] data = new Object[3];
        Object[] s;
        data[0] = 0;
        int state_0 = this.state_0_;
        s = new Object[3];
        s[0] = "doDefault";
        // Reported as active only when its bit is set and both of its caches are non-null, the
        // same condition the fast path checks.
        if ((state_0 & 0b1) != 0 && isObject != null && default_isCallable_ != null) {
            s[1] = (byte) 0b01 /* active */;
            ArrayList<Object> cached = new ArrayList<>();
            cached.add(Arrays.asList(new Object[]{isObject, INLINED_DEFAULT_TO_BOOLEAN_NODE_, INLINED_DEFAULT_HAS_GET_BRANCH_, INLINED_DEFAULT_HAS_SET_BRANCH_, INLINED_DEFAULT_HAS_ENUMERABLE_BRANCH_, INLINED_DEFAULT_HAS_CONFIGURABLE_BRANCH_, INLINED_DEFAULT_HAS_VALUE_BRANCH_, INLINED_DEFAULT_HAS_WRITABLE_BRANCH_, INLINED_DEFAULT_ERROR_BRANCH_, default_isCallable_}));
            s[2] = cached;
        }
        // The third slot stays null for an inactive specialization, so no cached values are
        // listed.
        if (s[1] == null) {
            s[1] = (byte) 0b00 /* inactive */;
        }
        data[1] = s;
        s = new Object[3];
        s[0] = "doNonObject";
        if ((state_0 & 0b10) != 0 && isObject != null) {
            s[1] = (byte) 0b01 /* active */;
            ArrayList<Object> cached = new ArrayList<>();
            cached.add(Arrays.asList(new Object[]{isObject}));
            s[2] = cached;
        }
        if (s[1] == null) {
            s[1] = (byte) 0b00 /* inactive */;
        }
        data[2] = s;
        return Introspection.Provider.create(data);
    }

    /**
     * The only way to build this node, since the constructor is private; each call returns a new
     * uninitialized instance with state 0.
     */
    @NeverDefault
    public static ToPropertyDescriptorNode create(JSContext context) {
        return new ToPropertyDescriptorNodeGen(context);
    }

}

/*
 * Reads an element from a ConstantObjectArray through the inherited doConstantObjectArray, which
 * receives four condition profiles. Those profiles and the activation flag share the int state_0_:
 * bit 0 says the specialization is active, and each profile owns two bits above it.
 * executeArrayGet takes the direct path only once that bit is set and the array has the right
 * type. Otherwise it invalidates compiled code and lets executeAndSpecialize set the bit or throw.
 * getCost and getIntrospectionData only read the state.
 */
package com.oracle.truffle.js.nodes.access;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.CompilerDirectives.CompilationFinal;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.InlineSupport;
import com.oracle.truffle.api.dsl.InlineSupport.UnsafeAccessedField;
import com.oracle.truffle.api.dsl.Introspection;
import com.oracle.truffle.api.dsl.NeverDefault;
import com.oracle.truffle.api.dsl.UnsupportedSpecializationException;
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.api.nodes.NodeCost;
import com.oracle.truffle.api.profiles.InlinedConditionProfile;
import com.oracle.truffle.js.runtime.JSContext;
import com.oracle.truffle.js.runtime.array.ScriptArray;
import com.oracle.truffle.js.runtime.array.dyn.ConstantObjectArray;
import com.oracle.truffle.js.runtime.objects.JSDynamicObject;

import java.lang.invoke.MethodHandles;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@GeneratedBy(ReadElementNode.ConstantObjectArrayReadElementCacheNode.class)
final class ReadElementNodeFactory$ConstantObjectArrayReadElementCacheNodeGen extends ReadElementNode.ConstantObjectArrayReadElementCacheNode implements Introspection.Provider {

    /**
     * The field name passed here must match state_0_ exactly, since the updater finds it by name.
     */
    private static final InlineSupport.StateField STATE_UPDATER = InlineSupport.StateField.create(MethodHandles.lookup(), "state_0_");
    /**
     * The four profiles take two bits each at offsets 1, 3, 5 and 7, covering bits 1 through 8
     * without overlap and leaving bit 0 for the activation flag.
     */
    private static final InlinedConditionProfile INLINED_IN_BOUNDS_ = InlinedConditionProfile.inline(InlineSupport.InlineTarget.create(InlinedConditionProfile.class, STATE_UPDATER.subUpdater(1, 2)));
    private static final InlinedConditionProfile INLINED_NOT_HOLE_ARRAY_ = InlinedConditionProfile.inline(InlineSupport.InlineTarget.create(InlinedConditionProfile.class, STATE_UPDATER.subUpdater(3, 2)));
    private static final InlinedConditionProfile INLINED_NOT_HOLE_VALUE_ = InlinedConditionProfile.inline(InlineSupport.InlineTarget.create(InlinedConditionProfile.class, STATE_UPDATER.subUpdater(5, 2)));
    private static final InlinedConditionProfile INLINED_NEED_GET_PROPERTY_ = InlinedConditionProfile.inline(InlineSupport.InlineTarget.create(InlinedConditionProfile.class, STATE_UPDATER.subUpdater(7, 2)));

    /**
     * Compiled code folds this field as a constant, so every write is preceded by invalidation.
     */
    @CompilationFinal @UnsafeAccessedField private int state_0_;

    private ReadElementNodeFactory$ConstantObjectArrayReadElementCacheNodeGen() {
    }

    @Override
    protected Object executeArrayGet(JSDynamicObject target, ScriptArray arrayType, long index, Object receiver, Object originalThisObject, JSContext context) {
        // Both conditions are needed: a node that has seen one ConstantObjectArray can still be
        // called with some other ScriptArray.
        if ((state_0_ & 0b1) != 0 /* is-active doConstantObjectArray(JSDynamicObject, ConstantObjectArray, long, Object, Object, JSContext, InlinedConditionProfile, InlinedConditionProfile, InlinedConditionProfile, InlinedConditionProfile) */ && (arrayType instanceof ConstantObjectArray)) {
            ConstantObjectArray constantObjectArray = (ConstantObjectArray) arrayType;
            return doConstantObjectArray(target, constantObjectArray, index, receiver, originalThisObject, context, INLINED_IN_BOUNDS_, INLINED_NOT_HOLE_ARRAY_, INLINED_NOT_HOLE_VALUE_, INLINED_NEED_GET_PROPERTY_);
        }
        // Leaves compiled code before state_0_ changes, so no compiled code keeps the stale state.
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return executeAndSpecialize(target, arrayType, index, receiver, originalThisObject, context);
    }

    private Object executeAndSpecialize(JSDynamicObject target, ScriptArray arrayType, long index, Object receiver, Object originalThisObject, JSContext context) {
        int state = state_0_;
        if (arrayType instanceof ConstantObjectArray) {
            ConstantObjectArray constantObjectArray = (ConstantObjectArray) arrayType;
            // Only bit 0 is ORed in, so profile counts gathered earlier are kept: a state of 0b110
            // becomes 0b111.
            this.state_0_ = state = state | 0b1 /* add-active doConstantObjectArray(JSDynamicObject, ConstantObjectArray, long, Object, Object, JSContext, InlinedConditionProfile, InlinedConditionProfile, InlinedConditionProfile, InlinedConditionProfile) */;
            return doConstantObjectArray(target, constantObjectArray, index, receiver, originalThisObject, context, INLINED_IN_BOUNDS_, INLINED_NOT_HOLE_ARRAY_, INLINED_NOT_HOLE_VALUE_, INLINED_NEED_GET_PROPERTY_);
        }
        // Any array that is not a ConstantObjectArray ends here; a node that is already active
        // also lands here when it meets another type, and bit 0 stays set.
        throw new UnsupportedSpecializationException(this, new Node[] {null, null, null, null, null, null}, target, arrayType, index, receiver, originalThisObject, context);
    }

    @Override
    public NodeCost getCost() {
        int state = state_0_;
        // UNINITIALIZED before the first successful call, MONOMORPHIC after, since there is one
        // specialization.
        if ((state & 0b1) == 0 /* is-not-active doConstantObjectArray(JSDynamicObject, ConstantObjectArray, long, Object, Object, JSContext, InlinedConditionProfile, InlinedConditionProfile, InlinedConditionProfile, InlinedConditionProfile) */) {
            return NodeCost.UNINITIALIZED;
        } else {
            return NodeCost.MONOMORPHIC;
        }
    }

    @Override
    public Introspection getIntrospectionData() {
        int state = state_0_;
        // Reports the single specialization with an active or inactive byte, and adds the four
        // profiles only when it is active.
        return Introspection.Provider.create(new Object[] {
            0, new Object[] {
                "doConstantObjectArray",
                (0b1 & state) != 0 ? (Byte)(byte)0b01 /* active */ : (Byte)(byte)0b00 /* inactive */,
                (0b1 & state) != 0 ? new ArrayList<>(List.of(Arrays.asList(INLINED_IN_BOUNDS_, INLINED_NOT_HOLE_ARRAY_, INLINED_NOT_HOLE_VALUE_, INLINED_NEED_GET_PROPERTY_))) : null},
        });
    }

    /**
     * The constructor is private, so instances come only from this factory method.
     */
    @NeverDefault
    public static ReadElementNode.ConstantObjectArrayReadElementCacheNode create() {
        return new ReadElementNodeFactory$ConstantObjectArrayReadElementCacheNodeGen();
    }

}

/*
 * Reads an element from an array whose strategy is an AbstractConstantArray by handing it to the
 * inherited doConstantArray. The single int state_0_ holds all mutable state: bit 0 marks
 * doConstantArray as active, and the two condition profiles keep their counts in higher bits of
 * the same field. The first call through executeArrayGet misses, drops to the interpreter and goes
 * through executeAndSpecialize, which sets bit 0 so later calls take the direct path.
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
import com.oracle.truffle.js.runtime.array.dyn.AbstractConstantArray;
import com.oracle.truffle.js.runtime.objects.JSDynamicObject;

import java.lang.invoke.MethodHandles;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@GeneratedBy(ReadElementNode.ConstantArrayReadElementCacheNode.class)
final class ReadElementNodeFactory$ConstantArrayReadElementCacheNodeGen extends ReadElementNode.ConstantArrayReadElementCacheNode implements Introspection.Provider {

    /**
     * The updater finds state_0_ by name through this class's lookup, so renaming that field
     * breaks class initialization.
     */
    private static final InlineSupport.StateField STATE_UPDATER = InlineSupport.StateField.create(MethodHandles.lookup(), "state_0_");
    /**
     * Two bits starting at bit 1, clear of the activation flag in bit 0; the next profile starts
     * at bit 3, so the ranges do not overlap.
     */
    private static final InlinedConditionProfile INLINED_IN_BOUNDS_ = InlinedConditionProfile.inline(InlineSupport.InlineTarget.create(InlinedConditionProfile.class, STATE_UPDATER.subUpdater(1, 2)));
    private static final InlinedConditionProfile INLINED_NEED_GET_PROPERTY_ = InlinedConditionProfile.inline(InlineSupport.InlineTarget.create(InlinedConditionProfile.class, STATE_UPDATER.subUpdater(3, 2)));

    /**
     * Compiled code treats this field as a constant, so it is written only after compiled code has
     * been invalidated.
     */
    @CompilationFinal @UnsafeAccessedField private int state_0_;

    private ReadElementNodeFactory$ConstantArrayReadElementCacheNodeGen() {
    }

    @Override
    protected Object executeArrayGet(JSDynamicObject target, ScriptArray arrayType, long index, Object receiver, Object originalThisObject, JSContext context) {
        // The bit alone is not enough, because a later call may pass a different ScriptArray
        // subtype.
        if ((state_0_ & 0b1) != 0 /* is-active doConstantArray(JSDynamicObject, AbstractConstantArray, long, Object, Object, JSContext, InlinedConditionProfile, InlinedConditionProfile) */ && (arrayType instanceof AbstractConstantArray)) {
            AbstractConstantArray constantArray = (AbstractConstantArray) arrayType;
            return doConstantArray(target, constantArray, index, receiver, originalThisObject, context, INLINED_IN_BOUNDS_, INLINED_NEED_GET_PROPERTY_);
        }
        // Invalidation must come before the state change, or compiled code would keep using the
        // old constant value of state_0_.
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return executeAndSpecialize(target, arrayType, index, receiver, originalThisObject, context);
    }

    private Object executeAndSpecialize(JSDynamicObject target, ScriptArray arrayType, long index, Object receiver, Object originalThisObject, JSContext context) {
        int state = state_0_;
        if (arrayType instanceof AbstractConstantArray) {
            AbstractConstantArray constantArray = (AbstractConstantArray) arrayType;
            // Bit 0 is set here and never cleared: from state 0 the first constant array gives
            // state 1, leaving the profile bits untouched.
            this.state_0_ = state = state | 0b1 /* add-active doConstantArray(JSDynamicObject, AbstractConstantArray, long, Object, Object, JSContext, InlinedConditionProfile, InlinedConditionProfile) */;
            return doConstantArray(target, constantArray, index, receiver, originalThisObject, context, INLINED_IN_BOUNDS_, INLINED_NEED_GET_PROPERTY_);
        }
        // Reached for any other array type; the six nulls line up with the six arguments, none of
        // which comes from a child node.
        throw new UnsupportedSpecializationException(this, new Node[] {null, null, null, null, null, null}, target, arrayType, index, receiver, originalThisObject, context);
    }

    @Override
    public NodeCost getCost() {
        int state = state_0_;
        // With only one specialization, the cost goes from UNINITIALIZED straight to MONOMORPHIC.
        if ((state & 0b1) == 0 /* is-not-active doConstantArray(JSDynamicObject, AbstractConstantArray, long, Object, Object, JSContext, InlinedConditionProfile, InlinedConditionProfile) */) {
            return NodeCost.UNINITIALIZED;
        } else {
            return NodeCost.MONOMORPHIC;
        }
    }

    @Override
    public Introspection getIntrospectionData() {
        int state = state_0_;
        // The profile objects are reported only once the specialization is active, otherwise null.
        return Introspection.Provider.create(new Object[] {
            0, new Object[] {
                "doConstantArray",
                (0b1 & state) != 0 ? (Byte)(byte)0b01 /* active */ : (Byte)(byte)0b00 /* inactive */,
                (0b1 & state) != 0 ? new ArrayList<>(List.of(Arrays.asList(INLINED_IN_BOUNDS_, INLINED_NEED_GET_PROPERTY_))) : null},
        });
    }

    @NeverDefault
    public static ReadElementNode.ConstantArrayReadElementCacheNode create() {
        return new ReadElementNodeFactory$ConstantArrayReadElementCacheNodeGen();
    }

}

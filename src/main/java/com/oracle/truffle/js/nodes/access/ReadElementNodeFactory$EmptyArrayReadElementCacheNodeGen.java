/*
 * Reads an element from an array whose strategy is a ConstantEmptyArray by passing the call to the
 * inherited doEmptyArray with one condition profile. Bit 0 of state_0_ marks that specialization
 * as active, and bits 1 and 2 hold the profile's counts. executeArrayGet uses the direct path once
 * the bit is set and the array type matches. Any other call falls back to the interpreter and goes
 * through executeAndSpecialize.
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
import com.oracle.truffle.js.runtime.array.dyn.ConstantEmptyArray;
import com.oracle.truffle.js.runtime.objects.JSDynamicObject;

import java.lang.invoke.MethodHandles;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@GeneratedBy(ReadElementNode.EmptyArrayReadElementCacheNode.class)
final class ReadElementNodeFactory$EmptyArrayReadElementCacheNodeGen extends ReadElementNode.EmptyArrayReadElementCacheNode implements Introspection.Provider {

    /**
     * The updater finds state_0_ by its name through this class's lookup.
     */
    private static final InlineSupport.StateField STATE_UPDATER = InlineSupport.StateField.create(MethodHandles.lookup(), "state_0_");
    /**
     * Bits 1 and 2 of state_0_, so the profile never overwrites the activation flag in bit 0.
     */
    private static final InlinedConditionProfile INLINED_NEED_GET_PROPERTY_ = InlinedConditionProfile.inline(InlineSupport.InlineTarget.create(InlinedConditionProfile.class, STATE_UPDATER.subUpdater(1, 2)));

    /**
     * Compiled code treats this field as constant, which is why writes happen only after
     * invalidation.
     */
    @CompilationFinal @UnsafeAccessedField private int state_0_;

    private ReadElementNodeFactory$EmptyArrayReadElementCacheNodeGen() {
    }

    @Override
    protected Object executeArrayGet(JSDynamicObject target, ScriptArray arrayType, long index, Object receiver, Object originalThisObject, JSContext context) {
        // The type check is repeated even with the bit set, since a later call may bring a
        // non-empty array strategy.
        if ((state_0_ & 0b1) != 0 /* is-active doEmptyArray(JSDynamicObject, ConstantEmptyArray, long, Object, Object, JSContext, InlinedConditionProfile) */ && (arrayType instanceof ConstantEmptyArray)) {
            ConstantEmptyArray constantEmptyArray = (ConstantEmptyArray) arrayType;
            return doEmptyArray(target, constantEmptyArray, index, receiver, originalThisObject, context, INLINED_NEED_GET_PROPERTY_);
        }
        // Invalidates first, so compiled code cannot keep the value of state_0_ it folded in.
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return executeAndSpecialize(target, arrayType, index, receiver, originalThisObject, context);
    }

    private Object executeAndSpecialize(JSDynamicObject target, ScriptArray arrayType, long index, Object receiver, Object originalThisObject, JSContext context) {
        int state = state_0_;
        if (arrayType instanceof ConstantEmptyArray) {
            ConstantEmptyArray constantEmptyArray = (ConstantEmptyArray) arrayType;
            // Bit 0 is added here and never removed; the profile bits are kept as they were.
            this.state_0_ = state = state | 0b1 /* add-active doEmptyArray(JSDynamicObject, ConstantEmptyArray, long, Object, Object, JSContext, InlinedConditionProfile) */;
            return doEmptyArray(target, constantEmptyArray, index, receiver, originalThisObject, context, INLINED_NEED_GET_PROPERTY_);
        }
        // Any array type other than ConstantEmptyArray is rejected here; the six nulls match the
        // six arguments, none taken from a child node.
        throw new UnsupportedSpecializationException(this, new Node[] {null, null, null, null, null, null}, target, arrayType, index, receiver, originalThisObject, context);
    }

    @Override
    public NodeCost getCost() {
        int state = state_0_;
        // The cost stays UNINITIALIZED until bit 0 is set, then becomes MONOMORPHIC.
        if ((state & 0b1) == 0 /* is-not-active doEmptyArray(JSDynamicObject, ConstantEmptyArray, long, Object, Object, JSContext, InlinedConditionProfile) */) {
            return NodeCost.UNINITIALIZED;
        } else {
            return NodeCost.MONOMORPHIC;
        }
    }

    @Override
    public Introspection getIntrospectionData() {
        int state = state_0_;
        // The profile appears in the data only while the specialization is active; otherwise the
        // slot is null.
        return Introspection.Provider.create(new Object[] {
            0, new Object[] {
                "doEmptyArray",
                (0b1 & state) != 0 ? (Byte)(byte)0b01 /* active */ : (Byte)(byte)0b00 /* inactive */,
                (0b1 & state) != 0 ? new ArrayList<>(List.of(Arrays.asList(INLINED_NEED_GET_PROPERTY_))) : null},
        });
    }

    /**
     * The only way to get an instance, since the constructor is private.
     */
    @NeverDefault
    public static ReadElementNode.EmptyArrayReadElementCacheNode create() {
        return new ReadElementNodeFactory$EmptyArrayReadElementCacheNodeGen();
    }

}

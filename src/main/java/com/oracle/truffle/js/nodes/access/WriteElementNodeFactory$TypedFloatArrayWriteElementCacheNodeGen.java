/*
 * Writes an element into a float typed array through one specialization, doTypedFloatArray, which
 * converts the value with a JSToDoubleNode child. The child is created on first use in
 * executeAndSpecialize. After that, bit 0 of state_0_ is set, and executeSetArray calls straight
 * through while the array is a TypedFloatArray and the child is present. The state int also stores
 * the shared in-bounds profile, and getCost and getIntrospectionData report from the same bit.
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
import com.oracle.truffle.api.nodes.Node.Child;
import com.oracle.truffle.api.nodes.NodeCost;
import com.oracle.truffle.api.profiles.InlinedConditionProfile;
import com.oracle.truffle.js.nodes.cast.JSToDoubleNode;
import com.oracle.truffle.js.runtime.array.ScriptArray;
import com.oracle.truffle.js.runtime.array.TypedArray;
import com.oracle.truffle.js.runtime.objects.JSDynamicObject;

import java.lang.invoke.MethodHandles;
import java.lang.invoke.VarHandle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

@GeneratedBy(WriteElementNode.TypedFloatArrayWriteElementCacheNode.class)
final class WriteElementNodeFactory$TypedFloatArrayWriteElementCacheNodeGen extends WriteElementNode.TypedFloatArrayWriteElementCacheNode implements Introspection.Provider {

    private static final InlineSupport.StateField STATE_UPDATER = InlineSupport.StateField.create(MethodHandles.lookup(), "state_0_");

    /**
     * Two profile bits start at bit 1, leaving bit 0 for the specialization flag. The profile is
     * passed on every write to record whether the index fell inside the array.
     */
    private static final InlinedConditionProfile IN_BOUNDS_PROFILE = InlinedConditionProfile.inline(InlineSupport.InlineTarget.create(InlinedConditionProfile.class, STATE_UPDATER.subUpdater(1, 2)));


    /**
     * Bit 0 means doTypedFloatArray is active and the child below is set. Bits 1–2 are the
     * profile's. Compiled code treats the field as constant, so it is invalidated before changes.
     */
    @CompilationFinal @UnsafeAccessedField private int state_0_;
    /**
     * Created once, when the specialization activates, and reused for every later value
     * conversion.
     */
    @Child private JSToDoubleNode toDoubleNode;

    private WriteElementNodeFactory$TypedFloatArrayWriteElementCacheNodeGen(TypedArray arrayType) {
        super(arrayType);
    }

    @Override
    protected boolean executeSetArray(JSDynamicObject object,
                    ScriptArray array,
                    long index,
                    Object value,
                    WriteElementNode writeElementNode) {
        int state_0 = state_0_;
        if ((state_0 & 0b1) != 0 /* is-active doTypedFloatArray(JSDynamicObject, TypedFloatArray, long, Object, WriteElementNode, InlinedConditionProfile, JSToDoubleNode) */ && array instanceof TypedArray.TypedFloatArray) {
            TypedArray.TypedFloatArray cArray_ = (TypedArray.TypedFloatArray) array;
            JSToDoubleNode toDoubleNode_ = this.toDoubleNode;
            // The null check keeps the fast path from passing a missing child even if the flag
            // were seen first.
            if (toDoubleNode_ != null) {
                return doTypedFloatArray(object, cArray_, index, value, writeElementNode, IN_BOUNDS_PROFILE, toDoubleNode_);
            }
        }
        // Invalidates compiled code before the slow path mutates the child or the state.
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return executeAndSpecialize(object, array, index, value, writeElementNode);
    }

    private boolean executeAndSpecialize(JSDynamicObject object, ScriptArray array, long index,
                    Object value, WriteElementNode writeElementNode) {
        int state_0 = state_0_;
        if (array instanceof TypedArray.TypedFloatArray) {
            TypedArray.TypedFloatArray cArray_ = (TypedArray.TypedFloatArray) array;
            // insert adopts the new conversion node as a child of this node before it is used.
            JSToDoubleNode toDoubleNode_ = insert(JSToDoubleNode.create());
            Objects.requireNonNull(toDoubleNode_, "Specialization 'doTypedFloatArray(JSDynamicObject, TypedFloatArray, long, Object, WriteElementNode, InlinedConditionProfile, JSToDoubleNode)' cache 'toDouble' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
            VarHandle.storeStoreFence();
            this.toDoubleNode = toDoubleNode_;
            // Sets the flag last, after the child is published. Every later TypedFloatArray call
            // then takes the fast path.
            state_0_ = state_0 | 0b1 /* add-active doTypedFloatArray(JSDynamicObject, TypedFloatArray, long, Object, WriteElementNode, InlinedConditionProfile, JSToDoubleNode) */;
            return doTypedFloatArray(object, cArray_, index, value, writeElementNode, IN_BOUNDS_PROFILE, toDoubleNode_);
        }
        // Any array that is not a TypedFloatArray has no specialization here and fails with one
        // null node per argument.
        throw new UnsupportedSpecializationException(this, new Node[] {null, null, null, null, null}, object, array, index, value, writeElementNode);
    }

    @Override
    public NodeCost getCost() {
        int state_0 = state_0_;
        // A single specialization means the cost is either uninitialized or monomorphic.
        if ((state_0 & 0b1) == 0 /* is-not-active doTypedFloatArray(JSDynamicObject, TypedFloatArray, long, Object, WriteElementNode, InlinedConditionProfile, JSToDoubleNode) */) {
            return NodeCost.UNINITIALIZED;
        } else {
            return NodeCost.MONOMORPHIC;
        }
    }

    @Override
    public Introspection getIntrospectionData() {
        Object[] data = new Object[2];
        data[0] = 0;
        int state_0 = state_0_;
        Object[] msg;
        msg = new Object[3];
        msg[0] = "doTypedFloatArray";
        // Reported active only when the flag is set and the child exists. The cached list then
        // shows the profile and the conversion node, in that order.
        if ((state_0 & 0b1) != 0 /* is-active doTypedFloatArray(JSDynamicObject, TypedFloatArray, long, Object, WriteElementNode, InlinedConditionProfile, JSToDoubleNode) */ && toDoubleNode != null) {
            msg[1] = (byte) 1;
            List<Object> cached = new ArrayList<>();
            {
                Object[] cache = null;
                cache = new Object[]{IN_BOUNDS_PROFILE, toDoubleNode};
                cached.add(Arrays.asList(cache));
            }
            msg[2] = cached;
        }
        if (msg[1] == null) {
            msg[1] = (byte) 0;
        }
        data[1] = msg;
        return Introspection.Provider.create(data);
    }

    /**
     * A fresh node starts with state 0 and no child, so the first write always specializes.
     */
    @NeverDefault
    public static WriteElementNode.TypedFloatArrayWriteElementCacheNode create(TypedArray arrayType) {
        return new WriteElementNodeFactory$TypedFloatArrayWriteElementCacheNodeGen(arrayType);
    }

}

/*
 * Writes an element into an integer-kind typed array, choosing among four specializations whose
 * active flags are bits 0–3 of state_0_. Bit 0 stores an Integer value into a TypedIntArray with
 * no conversion. Bit 1 converts any value with JSToInt32Node for a TypedIntArray that isSpecial
 * rejects. Bit 2 uses JSToNumberNode for AbstractUint32Array, and bit 3 uses JSToDoubleNode for
 * AbstractUint8ClampedArray. executeSetArray tries the active ones in that order; on a miss,
 * executeAndSpecialize creates the needed child, updates the flags and writes. Setting any of bits
 * 1–3 clears bit 0 for good. getCost and getIntrospectionData read the same flags.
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
import com.oracle.truffle.js.nodes.cast.JSToInt32Node;
import com.oracle.truffle.js.nodes.cast.JSToNumberNode;
import com.oracle.truffle.js.runtime.array.ScriptArray;
import com.oracle.truffle.js.runtime.array.TypedArray;
import com.oracle.truffle.js.runtime.objects.JSDynamicObject;

import java.lang.invoke.MethodHandles;
import java.lang.invoke.VarHandle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

@GeneratedBy(WriteElementNode.TypedIntArrayWriteElementCacheNode.class)
final class WriteElementNodeFactory$TypedIntArrayWriteElementCacheNodeGen extends WriteElementNode.TypedIntArrayWriteElementCacheNode implements Introspection.Provider {

    private static final InlineSupport.StateField STATE_UPDATER = InlineSupport.StateField.create(MethodHandles.lookup(), "state_0_");

    /**
     * The profile sits in bits 4–5, above the four specialization flags, and every specialization
     * shares it.
     */
    private static final InlinedConditionProfile IN_BOUNDS_PROFILE = InlinedConditionProfile.inline(InlineSupport.InlineTarget.create(InlinedConditionProfile.class, STATE_UPDATER.subUpdater(4, 2)));


    /**
     * Bits 0–3 flag active specializations and bits 4–5 hold IN_BOUNDS_PROFILE. Compiled code
     * treats the value as constant, so it is invalidated before any change.
     */
    @CompilationFinal @UnsafeAccessedField private int state_0_;
    /**
     * Child for the bit 1 specialization, set once, before that bit.
     */
    @Child private JSToInt32Node toIntNode;
    /**
     * Child for the bit 2 AbstractUint32Array specialization, set before that bit.
     */
    @Child private JSToNumberNode toNumberNode;
    /**
     * Child for the bit 3 AbstractUint8ClampedArray specialization, set before that bit.
     */
    @Child private JSToDoubleNode toDoubleNode;

    private WriteElementNodeFactory$TypedIntArrayWriteElementCacheNodeGen(TypedArray arrayType) {
        super(arrayType);
    }

    @Override
    protected boolean executeSetArray(JSDynamicObject object,
                    ScriptArray array,
                    long index,
                    Object value,
                    WriteElementNode writeElementNode) {
        int state_0 = state_0_;
        // A state of 0 skips every check and specializes at once.
        if ((state_0 & 0b1111) != 0) /* is-active doTypedIntArrayIntValue(JSDynamicObject, TypedIntArray, long, Integer, WriteElementNode, InlinedConditionProfile) || doTypedIntArray(JSDynamicObject, TypedIntArray, long, Object, WriteElementNode, JSToInt32Node, InlinedConditionProfile) || doTypedIntArray(JSDynamicObject, AbstractUint32Array, long, Object, WriteElementNode, JSToNumberNode, InlinedConditionProfile) || doTypedIntArray(JSDynamicObject, AbstractUint8ClampedArray, long, Object, WriteElementNode, JSToDoubleNode, InlinedConditionProfile) */ {
            // The first two specializations share the TypedIntArray cast. The cheaper Integer case
            // is tried before the converting one.
            if ((state_0 & 0b11) != 0 /* is-active doTypedIntArrayIntValue(JSDynamicObject, TypedIntArray, long, Integer, WriteElementNode, InlinedConditionProfile) || doTypedIntArray(JSDynamicObject, TypedIntArray, long, Object, WriteElementNode, JSToInt32Node, InlinedConditionProfile) */ && array instanceof TypedArray.TypedIntArray) {
                TypedArray.TypedIntArray cArray_ = (TypedArray.TypedIntArray) array;
                // A boxed Integer goes straight in with no conversion node. For example, writing 7
                // while only bit 0 is set calls doTypedIntArrayIntValue with 7.
                if ((state_0 & 0b1) != 0 /* is-active doTypedIntArrayIntValue(JSDynamicObject, TypedIntArray, long, Integer, WriteElementNode, InlinedConditionProfile) */ && value instanceof Integer) {
                    int valueInt_ = (int) value;
                    return doTypedIntArrayIntValue(object, cArray_, index, valueInt_, writeElementNode, IN_BOUNDS_PROFILE);
                }
                if ((state_0 & 0b10) != 0 /* is-active doTypedIntArray(JSDynamicObject, TypedIntArray, long, Object, WriteElementNode, JSToInt32Node, InlinedConditionProfile) */) {
                    JSToInt32Node toInt32Node = this.toIntNode;
                    // Arrays for which isSpecial holds skip this branch and fall through to the
                    // Uint32 and Uint8Clamped checks below.
                    if (toInt32Node != null && !WriteElementNode.TypedIntArrayWriteElementCacheNode.isSpecial(cArray_)) {
                        return doTypedIntArray(object, cArray_, index, value, writeElementNode, toInt32Node, IN_BOUNDS_PROFILE);
                    }
                }
            }
            // Reached when the array is not a TypedIntArray, or when none of the branches above
            // returned.
            if ((state_0 & 0b1100) != 0) /* is-active doTypedIntArray(JSDynamicObject, AbstractUint32Array, long, Object, WriteElementNode, JSToNumberNode, InlinedConditionProfile) || doTypedIntArray(JSDynamicObject, AbstractUint8ClampedArray, long, Object, WriteElementNode, JSToDoubleNode, InlinedConditionProfile) */ {
                if ((state_0 & 0b100) != 0 /* is-active doTypedIntArray(JSDynamicObject, AbstractUint32Array, long, Object, WriteElementNode, JSToNumberNode, InlinedConditionProfile) */ && array instanceof TypedArray.AbstractUint32Array) {
                    TypedArray.AbstractUint32Array cArray1_ = (TypedArray.AbstractUint32Array) array;
                    JSToNumberNode toNumberNode_ = this.toNumberNode;
                    // Each child is checked for null as well as its flag, since the child is
                    // stored before the flag is set.
                    if (toNumberNode_ != null) {
                        return doTypedIntArray(object, cArray1_, index, value, writeElementNode, toNumberNode_, IN_BOUNDS_PROFILE);
                    }
                }
                if ((state_0 & 0b1000) != 0 /* is-active doTypedIntArray(JSDynamicObject, AbstractUint8ClampedArray, long, Object, WriteElementNode, JSToDoubleNode, InlinedConditionProfile) */ && array instanceof TypedArray.AbstractUint8ClampedArray) {
                    TypedArray.AbstractUint8ClampedArray cArray2_ = (TypedArray.AbstractUint8ClampedArray) array;
                    JSToDoubleNode toDoubleNode_ = this.toDoubleNode;
                    if (toDoubleNode_ != null) {
                        return doTypedIntArray(object, cArray2_, index, value, writeElementNode, toDoubleNode_, IN_BOUNDS_PROFILE);
                    }
                }
            }
        }
        // Invalidates compiled code before the slow path changes the children or the state.
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return executeAndSpecialize(object, array, index, value, writeElementNode);
    }

    private boolean executeAndSpecialize(JSDynamicObject object, ScriptArray array, long index,
                    Object value, WriteElementNode writeElementNode) {
        int state_0 = state_0_;
        if (array instanceof TypedArray.TypedIntArray) {
            TypedArray.TypedIntArray cArray_ = (TypedArray.TypedIntArray) array;
            // The Integer specialization is added only while none of bits 1–3 is set. Once a
            // converting case exists, Integer values also go through it.
            if ((state_0 & 0b1110) == 0 /* only-active doTypedIntArrayIntValue(JSDynamicObject, TypedIntArray, long, Integer, WriteElementNode, InlinedConditionProfile) */ && (value instanceof Integer)) {
                int valueInt_ = (int) value;
                state_0 = state_0_ = state_0 | 0b1 /* add-active doTypedIntArrayIntValue(JSDynamicObject, TypedIntArray, long, Integer, WriteElementNode, InlinedConditionProfile) */;
                return doTypedIntArrayIntValue(object, cArray_, index, valueInt_, writeElementNode, IN_BOUNDS_PROFILE);
            }
            // The converting TypedIntArray case requires isSpecial to be false. Otherwise the
            // later type checks decide, and the call may end in the exception.
            if (!(WriteElementNode.TypedIntArrayWriteElementCacheNode.isSpecial(cArray_))) {
                // insert adopts the new node as a child of this node before it is stored and used.
                JSToInt32Node toInt32Node = insert(JSToInt32Node.create());
                Objects.requireNonNull(toInt32Node, "Specialization 'doTypedIntArray(JSDynamicObject, TypedIntArray, long, Object, WriteElementNode, JSToInt32Node, InlinedConditionProfile)' cache 'toIntNode' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                // Orders the child store before the state store, so the fast path never sees the
                // flag without the child.
                VarHandle.storeStoreFence();
                this.toIntNode = toInt32Node;
                // Clearing bit 0 with 0xfffffffe keeps the profile bits. For example, state 0b1
                // becomes 0b10, so a later Integer value cannot re-add bit 0.
                state_0_ = state_0 & 0xfffffffe /* remove-inactive doTypedIntArrayIntValue(JSDynamicObject, TypedIntArray, long, Integer, WriteElementNode, InlinedConditionProfile) */ | 0b10 /* add-active doTypedIntArray(JSDynamicObject, TypedIntArray, long, Object, WriteElementNode, JSToInt32Node, InlinedConditionProfile) */;
                return doTypedIntArray(object, cArray_, index, value, writeElementNode, toInt32Node, IN_BOUNDS_PROFILE);
            }
        }
        // Reached for non-TypedIntArray arrays, and for TypedIntArray instances that isSpecial
        // marks.
        if (array instanceof TypedArray.AbstractUint32Array) {
            TypedArray.AbstractUint32Array cArray1_ = (TypedArray.AbstractUint32Array) array;
            JSToNumberNode toNumberNode_ = insert(JSToNumberNode.create());
            Objects.requireNonNull(toNumberNode_, "Specialization 'doTypedIntArray(JSDynamicObject, AbstractUint32Array, long, Object, WriteElementNode, JSToNumberNode, InlinedConditionProfile)' cache 'toNumberNode' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
            VarHandle.storeStoreFence();
            this.toNumberNode = toNumberNode_;
            // Same replacement as above: bit 0 goes, bit 2 comes, and any other active flags stay.
            state_0_ = state_0 & 0xfffffffe /* remove-inactive doTypedIntArrayIntValue(JSDynamicObject, TypedIntArray, long, Integer, WriteElementNode, InlinedConditionProfile) */ | 0b100 /* add-active doTypedIntArray(JSDynamicObject, AbstractUint32Array, long, Object, WriteElementNode, JSToNumberNode, InlinedConditionProfile) */;
            return doTypedIntArray(object, cArray1_, index, value, writeElementNode, toNumberNode_, IN_BOUNDS_PROFILE);
        }
        if (array instanceof TypedArray.AbstractUint8ClampedArray) {
            TypedArray.AbstractUint8ClampedArray cArray2_ = (TypedArray.AbstractUint8ClampedArray) array;
            JSToDoubleNode toDoubleNode_ = insert(JSToDoubleNode.create());
            Objects.requireNonNull(toDoubleNode_, "Specialization 'doTypedIntArray(JSDynamicObject, AbstractUint8ClampedArray, long, Object, WriteElementNode, JSToDoubleNode, InlinedConditionProfile)' cache 'toDoubleNode' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
            VarHandle.storeStoreFence();
            this.toDoubleNode = toDoubleNode_;
            // Replaces the Integer specialization with the Uint8Clamped one while keeping bits 1,
            // 2 and the profile.
            state_0_ = state_0 & 0xfffffffe /* remove-inactive doTypedIntArrayIntValue(JSDynamicObject, TypedIntArray, long, Integer, WriteElementNode, InlinedConditionProfile) */ | 0b1000 /* add-active doTypedIntArray(JSDynamicObject, AbstractUint8ClampedArray, long, Object, WriteElementNode, JSToDoubleNode, InlinedConditionProfile) */;
            return doTypedIntArray(object, cArray2_, index, value, writeElementNode, toDoubleNode_, IN_BOUNDS_PROFILE);
        }
        // Reached when the array matches none of the three types, or is a TypedIntArray that
        // isSpecial marks but that is neither of the other two.
        throw new UnsupportedSpecializationException(this, new Node[] {null, null, null, null, null}, object, array, index, value, writeElementNode);
    }

    @Override
    public NodeCost getCost() {
        int state_0 = state_0_;
        // No flag in bits 0–3 means the node has never written.
        if ((state_0 & 0b1111) == 0 /* is-not-active doTypedIntArrayIntValue(JSDynamicObject, TypedIntArray, long, Integer, WriteElementNode, InlinedConditionProfile) || doTypedIntArray(JSDynamicObject, TypedIntArray, long, Object, WriteElementNode, JSToInt32Node, InlinedConditionProfile) || doTypedIntArray(JSDynamicObject, AbstractUint32Array, long, Object, WriteElementNode, JSToNumberNode, InlinedConditionProfile) || doTypedIntArray(JSDynamicObject, AbstractUint8ClampedArray, long, Object, WriteElementNode, JSToDoubleNode, InlinedConditionProfile) */) {
            return NodeCost.UNINITIALIZED;
        } else {
            // Subtracting one from the low four bits and masking tests for exactly one set flag.
            // For example, 0b0100 gives 0b0011 and a result of 0, so it is monomorphic. 0b0110
            // gives 0b0101 and a result of 0b0100, so it is polymorphic. The profile bits lie
            // above bit 3 and do not change the result.
            if ((state_0 & (state_0 & 0b1111) - 1) == 0) {
                return NodeCost.MONOMORPHIC;
            }
        }
        return NodeCost.POLYMORPHIC;
    }

    @Override
    public Introspection getIntrospectionData() {
        // Slot 0 holds 0, and slots 1–4 describe the four specializations in flag order as name,
        // status and cached values.
        Object[] data = new Object[5];
        data[0] = 0;
        int state_0 = state_0_;
        Object[] msg;
        msg = new Object[3];
        msg[0] = "doTypedIntArrayIntValue";
        if ((state_0 & 0b1) != 0 /* is-active doTypedIntArrayIntValue(JSDynamicObject, TypedIntArray, long, Integer, WriteElementNode, InlinedConditionProfile) */) {
            msg[1] = (byte) 1;
            List<Object> cached = new ArrayList<>();
            {
                Object[] cache = null;
                cache = new Object[]{IN_BOUNDS_PROFILE};
                cached.add(Arrays.asList(cache));
            }
            msg[2] = cached;
        }
        if (msg[1] == null) {
            // An inactive Integer case gets status 2 when any converting case is active, because
            // those cases excluded it. Otherwise it gets 0.
            if ((state_0 & 0b1110) != 0) /* any-active doTypedIntArray(JSDynamicObject, TypedIntArray, long, Object, WriteElementNode, JSToInt32Node, InlinedConditionProfile) || doTypedIntArray(JSDynamicObject, AbstractUint32Array, long, Object, WriteElementNode, JSToNumberNode, InlinedConditionProfile) || doTypedIntArray(JSDynamicObject, AbstractUint8ClampedArray, long, Object, WriteElementNode, JSToDoubleNode, InlinedConditionProfile) */ {
                msg[1] = (byte) 2;
            } else {
                msg[1] = (byte) 0;
            }
        }
        data[1] = msg;
        msg = new Object[3];
        msg[0] = "doTypedIntArray";
        // Listed as active only when both the flag and its child are present. The cached list then
        // shows the child before the profile.
        if ((state_0 & 0b10) != 0 /* is-active doTypedIntArray(JSDynamicObject, TypedIntArray, long, Object, WriteElementNode, JSToInt32Node, InlinedConditionProfile) */ && toIntNode != null) {
            msg[1] = (byte) 1;
            List<Object> cached = new ArrayList<>();
            {
                Object[] cache = null;
                cache = new Object[]{toIntNode, IN_BOUNDS_PROFILE};
                cached.add(Arrays.asList(cache));
            }
            msg[2] = cached;
        }
        if (msg[1] == null) {
            msg[1] = (byte) 0;
        }
        data[2] = msg;
        msg = new Object[3];
        msg[0] = "doTypedIntArray";
        // Same report for the AbstractUint32Array case and its JSToNumberNode.
        if ((state_0 & 0b100) != 0 /* is-active doTypedIntArray(JSDynamicObject, AbstractUint32Array, long, Object, WriteElementNode, JSToNumberNode, InlinedConditionProfile) */ && toNumberNode != null) {
            msg[1] = (byte) 1;
            List<Object> cached = new ArrayList<>();
            {
                Object[] cache = null;
                cache = new Object[]{toNumberNode, IN_BOUNDS_PROFILE};
                cached.add(Arrays.asList(cache));
            }
            msg[2] = cached;
        }
        if (msg[1] == null) {
            msg[1] = (byte) 0;
        }
        data[3] = msg;
        msg = new Object[3];
        msg[0] = "doTypedIntArray";
        // Same report for the AbstractUint8ClampedArray case and its JSToDoubleNode.
        if ((state_0 & 0b1000) != 0 /* is-active doTypedIntArray(JSDynamicObject, AbstractUint8ClampedArray, long, Object, WriteElementNode, JSToDoubleNode, InlinedConditionProfile) */ && toDoubleNode != null) {
            msg[1] = (byte) 1;
            List<Object> cached = new ArrayList<>();
            {
                Object[] cache = null;
                cache = new Object[]{toDoubleNode, IN_BOUNDS_PROFILE};
                cached.add(Arrays.asList(cache));
            }
            msg[2] = cached;
        }
        if (msg[1] == null) {
            msg[1] = (byte) 0;
        }
        data[4] = msg;
        return Introspection.Provider.create(data);
    }

    /**
     * A new node starts with no flags or children, so its first write always goes through
     * executeAndSpecialize.
     */
    @NeverDefault
    public static WriteElementNode.TypedIntArrayWriteElementCacheNode create(TypedArray arrayType) {
        return new WriteElementNodeFactory$TypedIntArrayWriteElementCacheNodeGen(arrayType);
    }

}

/*
 * Writes an element into a BigInt typed array through a single specialization, doBigIntArray,
 * which is switched on the first time it is needed. executeSetArray takes the fast path while bit
 * 0 of state_0_ is set and the array is a TypedBigIntArray. Any other call leaves compiled code
 * and goes to executeAndSpecialize, which sets that bit and then does the write. The same int also
 * holds the in-bounds profile's counters.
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
import com.oracle.truffle.js.runtime.array.ScriptArray;
import com.oracle.truffle.js.runtime.array.TypedArray;
import com.oracle.truffle.js.runtime.objects.JSDynamicObject;

import java.lang.invoke.MethodHandles;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@GeneratedBy(WriteElementNode.TypedBigIntArrayWriteElementCacheNode.class)
final class WriteElementNodeFactory$TypedBigIntArrayWriteElementCacheNodeGen extends WriteElementNode.TypedBigIntArrayWriteElementCacheNode implements Introspection.Provider {

    private static final InlineSupport.StateField STATE_UPDATER = InlineSupport.StateField.create(MethodHandles.lookup(), "state_0_");

    /**
     * The profile owns two bits starting at bit 1, just above the specialization flag, and is
     * handed to doBigIntArray on every write.
     */
    private static final InlinedConditionProfile IN_BOUNDS_PROFILE = InlinedConditionProfile.inline(InlineSupport.InlineTarget.create(InlinedConditionProfile.class, STATE_UPDATER.subUpdater(1, 2)));


    /**
     * Bit 0 marks doBigIntArray active and bits 1–2 belong to IN_BOUNDS_PROFILE. Compiled code
     * treats the value as constant, so it must be invalidated before the field changes.
     */
    @CompilationFinal @UnsafeAccessedField private int state_0_;

    private WriteElementNodeFactory$TypedBigIntArrayWriteElementCacheNodeGen(TypedArray arrayType) {
        super(arrayType);
    }

    @Override
    protected boolean executeSetArray(JSDynamicObject object,
                    ScriptArray array,
                    long index,
                    Object value,
                    WriteElementNode writeElementNode) {
        int state_0 = state_0_;
        // Both the flag and the array type must match. A first call with a TypedBigIntArray still
        // takes the slow path once, because the flag starts clear.
        if ((state_0 & 0b1) != 0 /* is-active doBigIntArray(JSDynamicObject, TypedBigIntArray, long, Object, WriteElementNode, InlinedConditionProfile) */ && array instanceof TypedArray.TypedBigIntArray) {
            TypedArray.TypedBigIntArray cArray_ = (TypedArray.TypedBigIntArray) array;
            return doBigIntArray(object, cArray_, index, value, writeElementNode, IN_BOUNDS_PROFILE);
        }
        // Drops compiled code that assumed the old state, since executeAndSpecialize may write
        // state_0_.
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return executeAndSpecialize(object, array, index, value, writeElementNode);
    }

    private boolean executeAndSpecialize(JSDynamicObject object, ScriptArray array, long index,
                    Object value, WriteElementNode writeElementNode) {
        int state_0 = state_0_;
        if (array instanceof TypedArray.TypedBigIntArray) {
            TypedArray.TypedBigIntArray cArray_ = (TypedArray.TypedBigIntArray) array;
            // The flag is stored before the write, so every later call with this array type stays
            // on the fast path.
            state_0 = state_0_ = state_0 | 0b1 /* add-active doBigIntArray(JSDynamicObject, TypedBigIntArray, long, Object, WriteElementNode, InlinedConditionProfile) */;
            return doBigIntArray(object, cArray_, index, value, writeElementNode, IN_BOUNDS_PROFILE);
        }
        // Only TypedBigIntArray is handled. The node array holds one null per argument.
        throw new UnsupportedSpecializationException(this, new Node[] {null, null, null, null, null}, object, array, index, value, writeElementNode);
    }

    @Override
    public NodeCost getCost() {
        int state_0 = state_0_;
        // With one specialization, the node is either untouched or monomorphic.
        if ((state_0 & 0b1) == 0 /* is-not-active doBigIntArray(JSDynamicObject, TypedBigIntArray, long, Object, WriteElementNode, InlinedConditionProfile) */) {
            return NodeCost.UNINITIALIZED;
        } else {
            return NodeCost.MONOMORPHIC;
        }
    }

    @Override
    public Introspection getIntrospectionData() {
        // Slot 0 holds 0. Slot 1 holds name, status and cached values, with status 1 and the
        // profile listed when active, otherwise status 0.
        Object[] data = new Object[2];
        data[0] = 0;
        int state_0 = state_0_;
        Object[] msg;
        msg = new Object[3];
        msg[0] = "doBigIntArray";
        if ((state_0 & 0b1) != 0 /* is-active doBigIntArray(JSDynamicObject, TypedBigIntArray, long, Object, WriteElementNode, InlinedConditionProfile) */) {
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
            msg[1] = (byte) 0;
        }
        data[1] = msg;
        return Introspection.Provider.create(data);
    }

    /**
     * The new node starts with state 0, so its first executeSetArray call always specializes.
     */
    @NeverDefault
    public static WriteElementNode.TypedBigIntArrayWriteElementCacheNode create(TypedArray arrayType) {
        return new WriteElementNodeFactory$TypedBigIntArrayWriteElementCacheNodeGen(arrayType);
    }

}

/*
 * Reads an element from a regex result array through a single specialization,
 * doLazyRegexResultArray, guarded by the array being a LazyRegexResultArray. Bit 0 of state_0_
 * records that the specialization is active, and the two condition profiles use bits 1-2 and 3-4.
 * The fast path checks both the bit and the array type. Otherwise the node leaves compiled code,
 * and executeAndSpecialize either sets the bit or throws if the array is of another kind.
 */
package com.oracle.truffle.js.nodes.access;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.InlineSupport;
import com.oracle.truffle.api.dsl.Introspection;
import com.oracle.truffle.api.dsl.NeverDefault;
import com.oracle.truffle.api.dsl.UnsupportedSpecializationException;
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.api.nodes.NodeCost;
import com.oracle.truffle.api.profiles.InlinedConditionProfile;
import com.oracle.truffle.js.runtime.JSContext;
import com.oracle.truffle.js.runtime.array.ScriptArray;
import com.oracle.truffle.js.runtime.array.dyn.LazyRegexResultArray;
import com.oracle.truffle.js.runtime.objects.JSDynamicObject;

import java.lang.invoke.MethodHandles;
import java.util.ArrayList;
import java.util.Arrays;

@GeneratedBy(ReadElementNode.LazyRegexResultArrayReadElementCacheNode.class)
final class ReadElementNodeFactory$LazyRegexResultArrayReadElementCacheNodeGen extends ReadElementNode.LazyRegexResultArrayReadElementCacheNode implements Introspection.Provider {

    private static final InlineSupport.StateField STATE_0_LazyRegexResultArrayReadElementCacheNode_UPDATER = InlineSupport.StateField.create(MethodHandles.lookup(), "state_0_");
    /**
     * Profile at bits 1-2; bit 0 is left free for the activation flag.
     */
    private static final InlinedConditionProfile INLINED_IN_BOUNDS_ = InlinedConditionProfile.inline(InlineSupport.InlineTarget.create(InlinedConditionProfile.class, STATE_0_LazyRegexResultArrayReadElementCacheNode_UPDATER.subUpdater(1, 2)));
    /**
     * Second profile at bits 3-4, after the first.
     */
    private static final InlinedConditionProfile INLINED_NEED_GET_PROPERTY_ = InlinedConditionProfile.inline(InlineSupport.InlineTarget.create(InlinedConditionProfile.class, STATE_0_LazyRegexResultArrayReadElementCacheNode_UPDATER.subUpdater(3, 2)));

    /**
     * Compiled code treats these bits as constants, which is why the activation bit is set only
     * after transferToInterpreterAndInvalidate.
     */
    @CompilerDirectives.CompilationFinal @InlineSupport.UnsafeAccessedField private int state_0_;

    private ReadElementNodeFactory$LazyRegexResultArrayReadElementCacheNodeGen() {
    }

    @Override
    protected Object executeArrayGet(JSDynamicObject target, ScriptArray array, long index, Object key, Object receiver, JSContext context) {
        // Both conditions are needed: the bit alone doesn't prove the type of this call's array,
        // because the parameter accepts any ScriptArray.
        if ((state_0_ & 0b1) != 0 /* is-active doLazyRegexResultArray(JSDynamicObject, LazyRegexResultArray, long, Object, Object, JSContext, InlinedConditionProfile, InlinedConditionProfile) */ && array instanceof LazyRegexResultArray) {
            LazyRegexResultArray lazyRegexResultArray = (LazyRegexResultArray) array;
            return doLazyRegexResultArray(target, lazyRegexResultArray, index, key, receiver, context, INLINED_IN_BOUNDS_, INLINED_NEED_GET_PROPERTY_);
        }
        // Reached on the first call and on any call with another array type; the latter then
        // throws after deoptimizing.
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return executeAndSpecialize(target, array, index, key, receiver, context);
    }

    private Object executeAndSpecialize(JSDynamicObject target, ScriptArray array, long index, Object key, Object receiver, JSContext context) {
        // The state is read once and then ORed, so profile bits already recorded are kept.
        int state_0 = state_0_;
        if (array instanceof LazyRegexResultArray) {
            LazyRegexResultArray lazyRegexResultArray = (LazyRegexResultArray) array;
            // The bit is set before the call, so later calls with a matching array stay on the
            // fast path.
            state_0_ = state_0 | 0b1 /* add-active doLazyRegexResultArray(JSDynamicObject, LazyRegexResultArray, long, Object, Object, JSContext, InlinedConditionProfile, InlinedConditionProfile) */;
            return doLazyRegexResultArray(target, lazyRegexResultArray, index, key, receiver, context, INLINED_IN_BOUNDS_, INLINED_NEED_GET_PROPERTY_);
        }
        // Any other array type is rejected with an exception that names this node; the array holds
        // one null per argument, because the values are passed in rather than read from child
        // nodes.
        throw new UnsupportedSpecializationException(this, (new Node[] {null, null, null, null, null, null}), target, array, index, key, receiver, context);
    }

    @Override
    public NodeCost getCost() {
        int state_0 = state_0_;
        // Only bit 0 counts here; the profile bits are ignored.
        if ((state_0 & 0b1) == 0 /* is-not doLazyRegexResultArray(JSDynamicObject, LazyRegexResultArray, long, Object, Object, JSContext, InlinedConditionProfile, InlinedConditionProfile) */) {
            return NodeCost.UNINITIALIZED;
        } else {
            return NodeCost.MONOMORPHIC;
        }
    }

    @Override
    public Introspection getIntrospectionData() {
        Object[] reps = new Object[2];
        reps[(0)] = 0;
        {
            /* Specialization 0: LazyRegexResultArrayReadElementCacheNode.doLazyRegexResultArray(JSDynamicObject, LazyRegexResultArray, long, Object, Object, JSContext, InlinedConditionProfile, InlinedConditionProfile) */
            int state_0 = state_0_;
            Object[] data = new Object[3];
            data[(0)] = "doLazyRegexResultArray";
            // The cached profiles are listed only once the specialization is active; otherwise the
            // state byte is 0.
            if ((state_0 & 0b1) != 0 /* is-active */) {
                data[(1)] = (byte) 0b1 /* is-active */;
                Object[] rep = { INLINED_IN_BOUNDS_, INLINED_NEED_GET_PROPERTY_ };
                ArrayList<Object> values = new ArrayList<>();
                values.add(Arrays.asList(rep));
                data[(2)] = values;
            }
            if (data[(1)] == null) {
                data[(1)] = (byte) 0b0 /* is-not-active */;
            }
            reps[(1)] = data;
        }
        return Introspection.Provider.create(reps);
    }

    @NeverDefault
    public static ReadElementNode.LazyRegexResultArrayReadElementCacheNode create() {
        return new ReadElementNodeFactory$LazyRegexResultArrayReadElementCacheNodeGen();
    }

}

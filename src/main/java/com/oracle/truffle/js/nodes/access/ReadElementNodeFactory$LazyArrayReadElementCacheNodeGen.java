/*
 * Reads an element from a lazy array by always delegating to its single specialization,
 * doLazyArray, which needs no guard. The node therefore has no slow path, no activation bit and
 * nothing to invalidate. state_0_ holds only the bits of the two condition profiles passed to each
 * call.
 */
package com.oracle.truffle.js.nodes.access;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.InlineSupport;
import com.oracle.truffle.api.dsl.Introspection;
import com.oracle.truffle.api.dsl.NeverDefault;
import com.oracle.truffle.api.nodes.NodeCost;
import com.oracle.truffle.api.profiles.InlinedConditionProfile;
import com.oracle.truffle.js.runtime.JSContext;
import com.oracle.truffle.js.runtime.array.ScriptArray;
import com.oracle.truffle.js.runtime.objects.JSDynamicObject;

import java.lang.invoke.MethodHandles;
import java.util.ArrayList;
import java.util.Arrays;

@GeneratedBy(ReadElementNode.LazyArrayReadElementCacheNode.class)
final class ReadElementNodeFactory$LazyArrayReadElementCacheNodeGen extends ReadElementNode.LazyArrayReadElementCacheNode implements Introspection.Provider {

    private static final InlineSupport.StateField STATE_0_LazyArrayReadElementCacheNode_UPDATER = InlineSupport.StateField.create(MethodHandles.lookup(), "state_0_");
    /**
     * Profile at bits 0-1; since there is no activation bit, the profiles start at offset 0.
     */
    private static final InlinedConditionProfile INLINED_IN_BOUNDS_ = InlinedConditionProfile.inline(InlineSupport.InlineTarget.create(InlinedConditionProfile.class, STATE_0_LazyArrayReadElementCacheNode_UPDATER.subUpdater(0, 2)));
    /**
     * Second profile at bits 2-3, directly after the first.
     */
    private static final InlinedConditionProfile INLINED_NEED_GET_PROPERTY_ = InlinedConditionProfile.inline(InlineSupport.InlineTarget.create(InlinedConditionProfile.class, STATE_0_LazyArrayReadElementCacheNode_UPDATER.subUpdater(2, 2)));

    @CompilerDirectives.CompilationFinal @InlineSupport.UnsafeAccessedField private int state_0_;

    private ReadElementNodeFactory$LazyArrayReadElementCacheNodeGen() {
    }

    @Override
    protected Object executeArrayGet(JSDynamicObject target, ScriptArray array, long index, Object key, Object receiver, JSContext context) {
        // No type test is made: the ScriptArray given is passed on unchecked.
        return doLazyArray(target, array, index, key, receiver, context, INLINED_IN_BOUNDS_, INLINED_NEED_GET_PROPERTY_);
    }

    @Override
    public NodeCost getCost() {
        // A constant, because the only specialization is active from the start.
        return NodeCost.MONOMORPHIC;
    }

    @Override
    public Introspection getIntrospectionData() {
        Object[] reps = new Object[2];
        reps[(0)] = 0;
        {
            /* Specialization 0: LazyArrayReadElementCacheNode.doLazyArray(JSDynamicObject, ScriptArray, long, Object, Object, JSContext, InlinedConditionProfile, InlinedConditionProfile) */
            Object[] data = new Object[3];
            data[(0)] = "doLazyArray";
            // Always reported active, for the same reason.
            data[(1)] = (byte) 0b1 /* is-active */;
            Object[] rep = { INLINED_IN_BOUNDS_, INLINED_NEED_GET_PROPERTY_ };
            ArrayList<Object> values = new ArrayList<>();
            values.add(Arrays.asList(rep));
            data[(2)] = values;
            reps[(1)] = data;
        }
        return Introspection.Provider.create(reps);
    }

    @NeverDefault
    public static ReadElementNode.LazyArrayReadElementCacheNode create() {
        return new ReadElementNodeFactory$LazyArrayReadElementCacheNodeGen();
    }

}

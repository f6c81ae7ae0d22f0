/*
 * Implements the abstract execute of PerformPromiseAllNode by forwarding all four arguments to its
 * promiseAll method together with a branch profile. The profile object is one static instance, but
 * its recorded state lives in each node's own state_0_ field, so nodes share the object yet keep
 * separate profiling bits. Instances come only from the static create factory, since the
 * constructor is private.
 */
package com.oracle.truffle.js.nodes.promise;

import com.oracle.truffle.api.CompilerDirectives.CompilationFinal;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.InlineSupport.InlineTarget;
import com.oracle.truffle.api.dsl.InlineSupport.StateField;
import com.oracle.truffle.api.dsl.InlineSupport.UnsafeAccessedField;
import com.oracle.truffle.api.dsl.Introspection;
import com.oracle.truffle.api.dsl.Introspection.Provider;
import com.oracle.truffle.api.dsl.NeverDefault;
import com.oracle.truffle.api.nodes.NodeCost;
import com.oracle.truffle.api.profiles.InlinedBranchProfile;
import com.oracle.truffle.js.runtime.JSContext;
import com.oracle.truffle.js.runtime.objects.IteratorRecord;
import com.oracle.truffle.js.runtime.objects.JSDynamicObject;
import com.oracle.truffle.js.runtime.objects.PromiseCapabilityRecord;

import java.lang.invoke.MethodHandles;
import java.util.ArrayList;
import java.util.Arrays;

@GeneratedBy(PerformPromiseAllNode.class)
public final class PerformPromiseAllNodeGen extends PerformPromiseAllNode implements Provider {

    /**
     * Handle that reads and writes state_0_ of whichever node is passed in, letting inlined
     * profiles keep their state there instead of in a field of their own.
     */
    private static final StateField STATE_0_PerformPromiseAllNode_UPDATER = StateField.create(MethodHandles.lookup(), "state_0_");
    /**
     * Takes one bit of state_0_, starting at bit 0, to record whether promiseAll has entered its
     * grow branch.
     */
    private static final InlinedBranchProfile INLINED_GROW_PROFILE_ = InlinedBranchProfile.inline(InlineTarget.create(InlinedBranchProfile.class, STATE_0_PerformPromiseAllNode_UPDATER.subUpdater(0, 1)));

    /**
     * Marked compilation-final, so compiled code reads the recorded profile bit as a constant.
     */
    @CompilationFinal @UnsafeAccessedField private int state_0_;

    private PerformPromiseAllNodeGen(JSContext context) {
        super(context);
    }

    @Override
    public JSDynamicObject execute(IteratorRecord iteratorRecord, JSDynamicObject resultCapability, PromiseCapabilityRecord promiseCapability, Object thisObj) {
        return promiseAll(iteratorRecord, resultCapability, promiseCapability, thisObj, INLINED_GROW_PROFILE_);
    }

    @Override
    public NodeCost getCost() {
        return NodeCost.MONOMORPHIC;
    }

    @Override
    public Introspection getIntrospectionData() {
        ArrayList<Object> cached = new ArrayList<>();
        cached.add(Arrays.asList(new Object[]{INLINED_GROW_PROFILE_}));
        // Reports the single promiseAll specialization as active (state 1), with the profile as
        // its only cached value.
        return Introspection.Provider.create(new Object[]{
            0,
            new Object[]{
                "promiseAll",
                (byte) 1,
                cached
            }
        });
    }

    @NeverDefault
    public static PerformPromiseAllNode create(JSContext context) {
        return new PerformPromiseAllNodeGen(context);
    }

}

/*
 * Fetches a method under a fixed property key from a target value by calling doGetMethod with two
 * profiles inlined into this node. The condition profile for undefined or null takes bits 0 to 1
 * of state_0_, and the not-callable branch profile takes bit 2, so both paths are recorded in one
 * int. There is only one specialization, so the node never rewrites itself.
 */
package com.oracle.truffle.js.nodes.access;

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
import com.oracle.truffle.api.profiles.InlinedConditionProfile;
import com.oracle.truffle.js.runtime.JSContext;

import java.lang.invoke.MethodHandles;
import java.util.ArrayList;
import java.util.Arrays;

@GeneratedBy(GetMethodNode.class)
public final class GetMethodNodeGen extends GetMethodNode implements Provider {

    private static final StateField STATE_0_GetMethodNode_UPDATER = StateField.create(MethodHandles.lookup(), "state_0_");

    /**
     * A condition profile needs two bits, one per outcome, while a branch profile needs one.
     * Offsets 0 and 2 keep them from overlapping.
     */
    private static final InlinedConditionProfile INLINED_UNDEFINED_OR_NULL_ = InlinedConditionProfile.inline(InlineTarget.create(InlinedConditionProfile.class, STATE_0_GetMethodNode_UPDATER.subUpdater(0, 2)));
    private static final InlinedBranchProfile INLINED_NOT_CALLABLE_BRANCH_ = InlinedBranchProfile.inline(InlineTarget.create(InlinedBranchProfile.class, STATE_0_GetMethodNode_UPDATER.subUpdater(2, 1)));

    /**
     * This holds both profiles' bits. Compiled code folds them as constants, so a newly seen path
     * changes a bit and invalidates that code.
     */
    @CompilationFinal @UnsafeAccessedField private int state_0_;

    private GetMethodNodeGen(JSContext context, Object propertyKey) {
        super(context, propertyKey);
    }

    @Override
    public Object executeWithTarget(Object target) {
        // The profiles are static singletons, and the data they update per node is this node's
        // state_0_.
        return doGetMethod(target, INLINED_UNDEFINED_OR_NULL_, INLINED_NOT_CALLABLE_BRANCH_);
    }

    @Override
    public NodeCost getCost() {
        return NodeCost.MONOMORPHIC;
    }

    @Override
    public Introspection getIntrospectionData() {
        return Introspection.Provider.create(new Object[]{
            0,
            new Object[]{"doGetMethod", (byte) 1, new ArrayList<>(Arrays.asList(Arrays.asList(new Object[]{INLINED_UNDEFINED_OR_NULL_, INLINED_NOT_CALLABLE_BRANCH_})))}
        });
    }

    @NeverDefault
    public static GetMethodNode create(JSContext context, Object propertyKey) {
        // Callers must use this factory because the constructor is private. The context and key
        // are passed to GetMethodNode unchanged.
        return new GetMethodNodeGen(context, propertyKey);
    }

}

/*
 * Reads an element from a foreign object by passing every call straight to the inherited
 * doForeignObject, with an exact-class profile and a branch profile. There is no specialization
 * step or activation flag, because the one specialization is always in use. Both profiles keep
 * their state in state_0_; the class profile also stores the profiled class in
 * classProfile__field1_.
 */
package com.oracle.truffle.js.nodes.access;

import com.oracle.truffle.api.CompilerDirectives.CompilationFinal;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.InlineSupport;
import com.oracle.truffle.api.dsl.InlineSupport.UnsafeAccessedField;
import com.oracle.truffle.api.dsl.Introspection;
import com.oracle.truffle.api.dsl.NeverDefault;
import com.oracle.truffle.api.nodes.NodeCost;
import com.oracle.truffle.api.profiles.InlinedBranchProfile;
import com.oracle.truffle.api.profiles.InlinedExactClassProfile;

import java.lang.invoke.MethodHandles;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@GeneratedBy(ReadElementNode.ForeignObjectReadElementTypeCacheNode.class)
final class ReadElementNodeFactory$ForeignObjectReadElementTypeCacheNodeGen extends ReadElementNode.ForeignObjectReadElementTypeCacheNode implements Introspection.Provider {

    private static final InlineSupport.StateField STATE_UPDATER = InlineSupport.StateField.create(MethodHandles.lookup(), "state_0_");
    /**
     * The class profile uses bits 0 and 1 of state_0_ together with classProfile__field1_, both
     * located by name, so renaming either field breaks class initialization.
     */
    private static final InlinedExactClassProfile INLINED_CLASS_PROFILE_ = InlinedExactClassProfile.inline(InlineSupport.InlineTarget.create(InlinedExactClassProfile.class, STATE_UPDATER.subUpdater(0, 2), InlineSupport.ReferenceField.create(MethodHandles.lookup(), "classProfile__field1_", Class.class)));
    /**
     * The branch profile takes bit 2, just above the class profile's two bits.
     */
    private static final InlinedBranchProfile INLINED_ERROR_BRANCH_ = InlinedBranchProfile.inline(InlineSupport.InlineTarget.create(InlinedBranchProfile.class, STATE_UPDATER.subUpdater(2, 1)));

    @CompilationFinal @UnsafeAccessedField private int state_0_;
    @CompilationFinal @UnsafeAccessedField private Class<?> classProfile__field1_;

    private ReadElementNodeFactory$ForeignObjectReadElementTypeCacheNodeGen() {
    }

    /**
     * Index given as any Object; the overload below takes a long index, and both make the same
     * call.
     */
    @Override
    protected Object executeWithTargetAndIndexUnchecked(Object target, Object index, Object receiver, Object originalThisObject, ReadElementNode node) {
        return doForeignObject(target, index, receiver, originalThisObject, node, INLINED_CLASS_PROFILE_, INLINED_ERROR_BRANCH_);
    }

    @Override
    protected Object executeWithTargetAndIndexUnchecked(Object target, long index, Object receiver, Object originalThisObject, ReadElementNode node) {
        return doForeignObject(target, index, receiver, originalThisObject, node, INLINED_CLASS_PROFILE_, INLINED_ERROR_BRANCH_);
    }

    @Override
    public NodeCost getCost() {
        // Always MONOMORPHIC, since the only specialization is active from construction on.
        return NodeCost.MONOMORPHIC;
    }

    @Override
    public Introspection getIntrospectionData() {
        // Unlike the array nodes, this one reports the state byte as always active and always
        // includes both profiles.
        return Introspection.Provider.create(new Object[] {
            0, new Object[] {
                "doForeignObject",
                (byte)0b01 /* active */,
                (Object) new ArrayList<>(List.of(Arrays.asList(INLINED_CLASS_PROFILE_, INLINED_ERROR_BRANCH_)))},
        });
    }

    /**
     * The constructor is private, so this is the way to get an instance.
     */
    @NeverDefault
    public static ReadElementNode.ForeignObjectReadElementTypeCacheNode create() {
        return new ReadElementNodeFactory$ForeignObjectReadElementTypeCacheNodeGen();
    }

}

/*
 * Performs element writes whose target is a foreign object by passing every call, with no type
 * test, to doForeignObject. Each call also receives an exact-class profile and an error branch
 * profile. The two profiles are static handles shared by all instances, while the state they
 * record lives in each node's own state_0_ bits and classProfile__field1_. The node always reports
 * itself as monomorphic and exposes one fixed introspection entry.
 */
package com.oracle.truffle.js.nodes.access;

import com.oracle.truffle.api.CompilerDirectives.CompilationFinal;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.InlineSupport;
import com.oracle.truffle.api.dsl.InlineSupport.UnsafeAccessedField;
import com.oracle.truffle.api.dsl.Introspection;
import com.oracle.truffle.api.dsl.Introspection.Provider;
import com.oracle.truffle.api.dsl.NeverDefault;
import com.oracle.truffle.api.nodes.NodeCost;
import com.oracle.truffle.api.profiles.InlinedBranchProfile;
import com.oracle.truffle.api.profiles.InlinedExactClassProfile;

import java.lang.invoke.MethodHandles;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Write cache for foreign targets without a guard of its own. Every call goes straight to
 * doForeignObject, so there is no active bit and no respecialization path.
 */
@GeneratedBy(WriteElementNode.ForeignObjectWriteElementTypeCacheNode.class)
final class WriteElementNodeFactory$ForeignObjectWriteElementTypeCacheNodeGen extends WriteElementNode.ForeignObjectWriteElementTypeCacheNode implements Provider {

    /**
     * Lets the static inlined profiles reach the private state_0_ of a node instance. The lookup
     * is taken inside this class so that it has access to that private field.
     */
    private static final InlineSupport.StateField STATE_0_ForeignObjectWriteElementTypeCacheNode_UPDATER = InlineSupport.StateField.create(MethodHandles.lookup(), "state_0_");
    /**
     * The exact-class profile takes state bits 0-1 and keeps the class it has seen in
     * classProfile__field1_. The error branch takes bit 2.
     */
    private static final InlinedExactClassProfile INLINED_CLASS_PROFILE_ = InlinedExactClassProfile.inline(InlineSupport.InlineTarget.create(InlinedExactClassProfile.class, STATE_0_ForeignObjectWriteElementTypeCacheNode_UPDATER.subUpdater(0, 2), InlineSupport.ReferenceField.create(MethodHandles.lookup(), "classProfile__field1_", Class.class)));
    /**
     * Bits 0-1 and bit 2 must stay disjoint, so any further profile stored in this field would
     * have to start at bit 3.
     */
    private static final InlinedBranchProfile INLINED_ERROR_BRANCH_ = InlinedBranchProfile.inline(InlineSupport.InlineTarget.create(InlinedBranchProfile.class, STATE_0_ForeignObjectWriteElementTypeCacheNode_UPDATER.subUpdater(2, 1)));

    /**
     * Holds only profile bits. With no active flag, a value of 0 just means that neither profile
     * has recorded anything yet.
     */
    @CompilationFinal @UnsafeAccessedField private int state_0_;
    /**
     * This class never writes the field directly; it is updated only through the class profile's
     * field handle above. Compiled code reads it as a constant.
     */
    @CompilationFinal @UnsafeAccessedField private Class<?> classProfile__field1_;

    /**
     * Private, so instances come only from create().
     */
    private WriteElementNodeFactory$ForeignObjectWriteElementTypeCacheNodeGen() {
    }

    @Override
    protected void executeWithTargetAndIndexUnguarded(Object targetValue, Object indexValue, Object valueValue, Object guardedTarget, WriteElementNode inliningTarget) {
        // Nothing is checked before this call, so any target, index and value reach
        // doForeignObject. The class profile is passed before the error branch profile.
        doForeignObject(targetValue, indexValue, valueValue, guardedTarget, inliningTarget, INLINED_CLASS_PROFILE_, INLINED_ERROR_BRANCH_);
    }

    @Override
    public NodeCost getCost() {
        // Always MONOMORPHIC, because nothing is specialized lazily and no uninitialized state
        // exists.
        return NodeCost.MONOMORPHIC;
    }

    @Override
    public Introspection getIntrospectionData() {
        // Same layout as the other caches, except that the active flag is always 1 and the two
        // profiles are always listed.
        Object[] data = new Object[2];
        data[0] = 0;
        /* specializations */
        Object[] specialization = new Object[3];
        // Each specialization entry has three slots: the name, the active flag and the list of
        // cached values.
        specialization[0] = "doForeignObject";
        specialization[1] = (byte) 1;
        ArrayList<Object> cached = new ArrayList<>();
        cached.add(Arrays.asList(new Object[]{
                INLINED_CLASS_PROFILE_,
                INLINED_ERROR_BRANCH_}));
        specialization[2] = cached;
        data[1] = specialization;
        return Introspection.Provider.create(data);
    }

    @NeverDefault
    public static WriteElementNode.ForeignObjectWriteElementTypeCacheNode create() {
        // Each call builds a new node whose state_0_ is 0 and whose classProfile__field1_ is null,
        // so no profile data is shared between nodes.
        return new WriteElementNodeFactory$ForeignObjectWriteElementTypeCacheNodeGen();
    }

}

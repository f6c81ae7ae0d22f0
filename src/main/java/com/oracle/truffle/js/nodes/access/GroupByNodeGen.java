/*
 * Runs the groupBy operation of GroupByNode with one set of cached helper nodes. The first execute
 * call builds a GroupByData holder containing every helper, publishes it into groupBy_cache and
 * sets bit 0 of state_0_. Later calls pass the cached helpers straight to GroupByNode.groupBy. The
 * iterator-getting node and the error branch profile are inlined: their per-node state lives in
 * bits of GroupByData.groupBy_state_0_ and in its five Node slots. getCost and
 * getIntrospectionData report the single specialization as either inactive or active.
 */
package com.oracle.truffle.js.nodes.access;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.CompilerDirectives.CompilationFinal;
import com.oracle.truffle.api.dsl.DSLSupport.SpecializationDataNode;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.InlineSupport.InlineTarget;
import com.oracle.truffle.api.dsl.InlineSupport.ReferenceField;
import com.oracle.truffle.api.dsl.InlineSupport.StateField;
import com.oracle.truffle.api.dsl.InlineSupport.UnsafeAccessedField;
import com.oracle.truffle.api.dsl.Introspection;
import com.oracle.truffle.api.dsl.Introspection.Provider;
import com.oracle.truffle.api.dsl.NeverDefault;
import com.oracle.truffle.api.nodes.DenyReplace;
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.api.nodes.Node.Child;
import com.oracle.truffle.api.nodes.NodeCost;
import com.oracle.truffle.api.profiles.InlinedBranchProfile;
import com.oracle.truffle.js.builtins.helper.JSCollectionsNormalizeNode;
import com.oracle.truffle.js.nodes.cast.JSToPropertyKeyNode;
import com.oracle.truffle.js.nodes.cast.LongToIntOrDoubleNode;
import com.oracle.truffle.js.nodes.function.JSFunctionCallNode;
import com.oracle.truffle.js.nodes.unary.IsCallableNode;
import com.oracle.truffle.js.runtime.JSContext;

import java.lang.invoke.MethodHandles;
import java.lang.invoke.VarHandle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;

@GeneratedBy(GroupByNode.class)
public final class GroupByNodeGen extends GroupByNode implements Provider {

    /**
     * Gives the inlined helpers access to GroupByData.groupBy_state_0_ through that class's
     * method-handle lookup; each helper then takes its own bit range through subUpdater.
     */
    private static final StateField GROUP_BY__GROUP_BY_NODE_GROUP_BY_STATE_0_UPDATER = StateField.create(GroupByData.lookup_(), "groupBy_state_0_");
    /**
     * One static GetIteratorNode instance is shared by every GroupByNodeGen; its per-node state is
     * kept in bits 0 and 1 of groupBy_state_0_ (subUpdater(0, 2)) and in the five
     * getIteratorNode__field slots of the GroupByData it is run against, which is why s0_ is
     * passed to groupBy as the node argument.
     */
    private static final GetIteratorNode INLINED_GET_ITERATOR_NODE_ = GetIteratorNodeGen.inline(InlineTarget.create(GetIteratorNode.class,
                    GROUP_BY__GROUP_BY_NODE_GROUP_BY_STATE_0_UPDATER.subUpdater(0, 2),
                    ReferenceField.create(GroupByData.lookup_(), "getIteratorNode__field1_", Node.class),
                    ReferenceField.create(GroupByData.lookup_(), "getIteratorNode__field2_", Node.class),
                    ReferenceField.create(GroupByData.lookup_(), "getIteratorNode__field3_", Node.class),
                    ReferenceField.create(GroupByData.lookup_(), "getIteratorNode__field4_", Node.class),
                    ReferenceField.create(GroupByData.lookup_(), "getIteratorNode__field5_", Node.class)));
    /**
     * Uses bit 2 of groupBy_state_0_ (subUpdater(2, 1)), directly after the two iterator bits, so
     * both inlined helpers share one int without their bits overlapping.
     */
    private static final InlinedBranchProfile INLINED_ERROR_BRANCH_ = InlinedBranchProfile.inline(InlineTarget.create(InlinedBranchProfile.class,
                    GROUP_BY__GROUP_BY_NODE_GROUP_BY_STATE_0_UPDATER.subUpdater(2, 1)));

    /**
     * Bit 0 set means groupBy_cache has been filled and published, and 0 means nothing is
     * specialized yet; because compiled code treats this as a constant, changing it requires
     * invalidation first.
     */
    @CompilationFinal private int state_0_;
    /**
     * Holds every cached helper node; as a child it places the helpers inside this node's tree.
     */
    @Child private GroupByData groupBy_cache;

    private GroupByNodeGen(JSContext context, boolean toPropertyKeyCoercion) {
        super(context, toPropertyKeyCoercion);
    }

    /**
     * Takes the fast path only when the state bit is set and the cache is non-null, reading the
     * cache once into s0_ so all arguments come from the same GroupByData; otherwise it falls back
     * to specializing.
     */
    @Override
    public Map<Object, List<Object>> execute(Object arrayObj, Object callback) {
        GroupByData s0_ = null;
        if (state_0_ != 0 /* is-active groupBy(Object, Object, Node, RequireObjectCoercibleNode, IsCallableNode, GetIteratorNode, IteratorStepNode, IteratorValueNode, IteratorCloseNode, JSFunctionCallNode, LongToIntOrDoubleNode, JSToPropertyKeyNode, JSCollectionsNormalizeNode, InlinedBranchProfile) */ && (s0_ = this.groupBy_cache) != null) {
            return GroupByNode.groupBy(arrayObj, callback, s0_, s0_.requireObjectCoercibleNode_, s0_.isCallableNode_, INLINED_GET_ITERATOR_NODE_, s0_.iteratorStepNode_, s0_.iteratorValueNode_, s0_.iteratorCloseNode_, s0_.callNode_, s0_.toIntOrDoubleNode_, s0_.toPropertyKeyNode_,
                            s0_.normalizeKeyNode_, INLINED_ERROR_BRANCH_);
        }
        // Leaves compiled code and invalidates it, since executeAndSpecialize writes
        // compilation-final fields that compiled code would otherwise keep seeing as
        // uninitialized.
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return executeAndSpecialize(arrayObj, callback);
    }

    /**
     * Creates a fresh GroupByData, fills each helper, publishes the holder, sets the state bit and
     * then runs groupBy once with the new helpers; the state read here is only OR-ed with bit 0,
     * so any other bits already set are kept.
     */
    private Map<Object, List<Object>> executeAndSpecialize(Object arrayObj, Object callback) {
        int state = state_0_;
        GroupByData s0_ = null;
        // Adopting the holder under this node first means the helpers inserted into it next join
        // the same tree.
        GroupByData _value = insert(new GroupByData());
        s0_ = _value;
        RequireObjectCoercibleNode requireObjectCoercibleNode__ = _value.insert(RequireObjectCoercibleNode.create());
        // Each factory result is checked because the cache must never hold a default value; a null
        // throws NullPointerException with this message before anything is published.
        Objects.requireNonNull(requireObjectCoercibleNode__, "Specialization 'groupBy(Object, Object, Node, RequireObjectCoercibleNode, IsCallableNode, GetIteratorNode, IteratorStepNode, IteratorValueNode, IteratorCloseNode, JSFunctionCallNode, LongToIntOrDoubleNode, JSToPropertyKeyNode, JSCollectionsNormalizeNode, InlinedBranchProfile)' cache 'requireObjectCoercibleNode' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
        _value.requireObjectCoercibleNode_ = requireObjectCoercibleNode__;
        IsCallableNode isCallableNode__ = _value.insert(IsCallableNode.create());
        Objects.requireNonNull(isCallableNode__, "Specialization 'groupBy(Object, Object, Node, RequireObjectCoercibleNode, IsCallableNode, GetIteratorNode, IteratorStepNode, IteratorValueNode, IteratorCloseNode, JSFunctionCallNode, LongToIntOrDoubleNode, JSToPropertyKeyNode, JSCollectionsNormalizeNode, InlinedBranchProfile)' cache 'isCallableNode' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
        _value.isCallableNode_ = isCallableNode__;
        IteratorStepNode iteratorStepNode__ = _value.insert(IteratorStepNode.create());
        Objects.requireNonNull(iteratorStepNode__, "Specialization 'groupBy(Object, Object, Node, RequireObjectCoercibleNode, IsCallableNode, GetIteratorNode, IteratorStepNode, IteratorValueNode, IteratorCloseNode, JSFunctionCallNode, LongToIntOrDoubleNode, JSToPropertyKeyNode, JSCollectionsNormalizeNode, InlinedBranchProfile)' cache 'iteratorStepNode' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
        _value.iteratorStepNode_ = iteratorStepNode__;
        IteratorValueNode iteratorValueNode__ = _value.insert(IteratorValueNode.create());
        Objects.requireNonNull(iteratorValueNode__, "Specialization 'groupBy(Object, Object, Node, RequireObjectCoercibleNode, IsCallableNode, GetIteratorNode, IteratorStepNode, IteratorValueNode, IteratorCloseNode, JSFunctionCallNode, LongToIntOrDoubleNode, JSToPropertyKeyNode, JSCollectionsNormalizeNode, InlinedBranchProfile)' cache 'iteratorValueNode' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
        _value.iteratorValueNode_ = iteratorValueNode__;
        // Only the close helper takes the JSContext, using the context field kept by the
        // superclass constructor.
        IteratorCloseNode iteratorCloseNode__ = _value.insert(IteratorCloseNode.create(context));
        Objects.requireNonNull(iteratorCloseNode__, "Specialization 'groupBy(Object, Object, Node, RequireObjectCoercibleNode, IsCallableNode, GetIteratorNode, IteratorStepNode, IteratorValueNode, IteratorCloseNode, JSFunctionCallNode, LongToIntOrDoubleNode, JSToPropertyKeyNode, JSCollectionsNormalizeNode, InlinedBranchProfile)' cache 'iteratorCloseNode' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
        _value.iteratorCloseNode_ = iteratorCloseNode__;
        JSFunctionCallNode callNode__ = _value.insert(JSFunctionCallNode.createCall());
        Objects.requireNonNull(callNode__, "Specialization 'groupBy(Object, Object, Node, RequireObjectCoercibleNode, IsCallableNode, GetIteratorNode, IteratorStepNode, IteratorValueNode, IteratorCloseNode, JSFunctionCallNode, LongToIntOrDoubleNode, JSToPropertyKeyNode, JSCollectionsNormalizeNode, InlinedBranchProfile)' cache 'callNode' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
        _value.callNode_ = callNode__;
        LongToIntOrDoubleNode toIntOrDoubleNode__ = _value.insert(LongToIntOrDoubleNode.create());
        Objects.requireNonNull(toIntOrDoubleNode__, "Specialization 'groupBy(Object, Object, Node, RequireObjectCoercibleNode, IsCallableNode, GetIteratorNode, IteratorStepNode, IteratorValueNode, IteratorCloseNode, JSFunctionCallNode, LongToIntOrDoubleNode, JSToPropertyKeyNode, JSCollectionsNormalizeNode, InlinedBranchProfile)' cache 'toIntOrDoubleNode' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
        _value.toIntOrDoubleNode_ = toIntOrDoubleNode__;
        // These two helpers come from GroupByNode factories that depend on the
        // toPropertyKeyCoercion flag and get no null check here, so whatever the factories return
        // is stored and handed on to groupBy.
        _value.toPropertyKeyNode_ = _value.insert(GroupByNode.maybeCreateToPropertyKeyNode(toPropertyKeyCoercion));
        _value.normalizeKeyNode_ = _value.insert(GroupByNode.maybeCreateNormalizeKeyNode(toPropertyKeyCoercion));
        // Orders every field write above before the publishing writes below, so a thread that sees
        // the cache published does not see half-filled helper fields.
        VarHandle.storeStoreFence();
        groupBy_cache = _value;
        // The state is written after the cache, matching execute, which tests the state and then
        // also requires a non-null cache.
        state_0_ = state = state | 0b1 /* add-active groupBy(Object, Object, Node, RequireObjectCoercibleNode, IsCallableNode, GetIteratorNode, IteratorStepNode, IteratorValueNode, IteratorCloseNode, JSFunctionCallNode, LongToIntOrDoubleNode, JSToPropertyKeyNode, JSCollectionsNormalizeNode, InlinedBranchProfile) */;
        // The first call uses the local helper variables directly instead of rereading the
        // holder's fields, except for the two flag-dependent helpers.
        return GroupByNode.groupBy(arrayObj, callback, s0_, requireObjectCoercibleNode__, isCallableNode__, INLINED_GET_ITERATOR_NODE_, iteratorStepNode__, iteratorValueNode__, iteratorCloseNode__, callNode__, toIntOrDoubleNode__, s0_.toPropertyKeyNode_, s0_.normalizeKeyNode_,
                        INLINED_ERROR_BRANCH_);
    }

    @SuppressWarnings("unused")
    @Override
    public NodeCost getCost() {
        int state = state_0_;
        if (state == 0) {
            return NodeCost.UNINITIALIZED;
        } else {
            return NodeCost.MONOMORPHIC;
        }
    }

    @Override
    public Introspection getIntrospectionData() {
        Object[] data = new Object[2];
        data[0] = 0;
        int state = state_0_;
        Object[] s = new Object[3];
        s[0] = "groupBy";
        if (state != 0) {
            s[1] = (byte) 0b01 /* active */;
            ArrayList<Object> cached = new ArrayList<>();
            GroupByData s0_ = this.groupBy_cache;
            // If the state is set but the cache reads as null, the cached list stays empty instead
            // of failing.
            if (s0_ != null) {
                cached.add(Arrays.asList(new Object[]{
                                s0_.requireObjectCoercibleNode_,
                                s0_.isCallableNode_,
                                INLINED_GET_ITERATOR_NODE_,
                                s0_.iteratorStepNode_,
                                s0_.iteratorValueNode_,
                                s0_.iteratorCloseNode_,
                                s0_.callNode_,
                                s0_.toIntOrDoubleNode_,
                                s0_.toPropertyKeyNode_,
                                s0_.normalizeKeyNode_,
                                INLINED_ERROR_BRANCH_}));
            }
            s[2] = cached;
        }
        // s[1] is still null only when state is 0, which marks the specialization inactive.
        if (s[1] == null) {
            s[1] = (byte) 0b00 /* inactive */;
        }
        data[1] = s;
        return Introspection.Provider.create(data);
    }

    @NeverDefault
    public static GroupByNode create(JSContext context, boolean toPropertyKeyCoercion) {
        return new GroupByNodeGen(context, toPropertyKeyCoercion);
    }

    @GeneratedBy(GroupByNode.class)
    @DenyReplace
    static final class GroupByData extends Node implements SpecializationDataNode {

        /**
         * Returns a lookup with private access to this class, which StateField.create and
         * ReferenceField.create need to reach groupBy_state_0_ and the getIteratorNode__field
         * slots.
         */
        static MethodHandles.Lookup lookup_() {
            return MethodHandles.lookup();
        }

        // groupBy
        @UnsafeAccessedField @CompilationFinal private int groupBy_state_0_;
        // groupBy
        @Child RequireObjectCoercibleNode requireObjectCoercibleNode_;
        // groupBy
        @Child IsCallableNode isCallableNode_;
        // groupBy
        @Child @UnsafeAccessedField private Node getIteratorNode__field1_;
        // groupBy
        @Child @UnsafeAccessedField private Node getIteratorNode__field2_;
        // groupBy
        @Child @UnsafeAccessedField private Node getIteratorNode__field3_;
        // groupBy
        @Child @UnsafeAccessedField private Node getIteratorNode__field4_;
        // groupBy
        @Child @UnsafeAccessedField private Node getIteratorNode__field5_;
        // groupBy
        @Child IteratorStepNode iteratorStepNode_;
        // groupBy
        @Child IteratorValueNode iteratorValueNode_;
        // groupBy
        @Child IteratorCloseNode iteratorCloseNode_;
        // groupBy
        @Child JSFunctionCallNode callNode_;
        // groupBy
        @Child LongToIntOrDoubleNode toIntOrDoubleNode_;
        // groupBy
        @Child JSToPropertyKeyNode toPropertyKeyNode_;
        // groupBy
        @Child JSCollectionsNormalizeNode normalizeKeyNode_;

        GroupByData() {
        }

        @SuppressWarnings("unused")
        @Override
        public NodeCost getCost() {
            // Reports NONE so this holder does not count as a node of its own in cost reports; the
            // enclosing node reports the specialization's cost.
            return NodeCost.NONE;
        }

    }

}

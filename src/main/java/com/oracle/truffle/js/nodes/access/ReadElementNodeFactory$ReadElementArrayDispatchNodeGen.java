/*
 * Reads an array element through one fixed path that delegates to an inlined
 * ArrayReadElementCacheDispatchNode. The dispatcher owns no node object of its own. It keeps its
 * state in bit 0 of this node's state_0_ and its child in dispatcher__field1_, both reached
 * through field handles. For that reason, one static dispatcher serves every instance, and each
 * call passes it this node.
 */
package com.oracle.truffle.js.nodes.access;

import com.oracle.truffle.api.CompilerDirectives.CompilationFinal;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.InlineSupport;
import com.oracle.truffle.api.dsl.Introspection;
import com.oracle.truffle.api.dsl.NeverDefault;
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.api.nodes.Node.Child;
import com.oracle.truffle.api.nodes.NodeCost;
import com.oracle.truffle.js.runtime.JSContext;
import com.oracle.truffle.js.runtime.array.ScriptArray;
import com.oracle.truffle.js.runtime.objects.JSDynamicObject;

import java.lang.invoke.MethodHandles;
import java.util.ArrayList;
import java.util.Arrays;

@GeneratedBy(ReadElementNode.ReadElementArrayDispatchNode.class)
public final class ReadElementNodeFactory$ReadElementArrayDispatchNodeGen extends ReadElementNode.ReadElementArrayDispatchNode implements Introspection.Provider {

    /**
     * Handle to state_0_ that lets the inlined dispatcher read and write bits in this node's state
     * field.
     */
    private static final InlineSupport.StateField STATE_0_ReadElementArrayDispatchNode_UPDATER = InlineSupport.StateField.create(MethodHandles.lookup(), "state_0_");
    /**
     * Slot for the inlined dispatcher's child node; marking it as Child adopts that node into this
     * node's tree.
     */
    @Child @InlineSupport.UnsafeAccessedField private Node dispatcher__field1_;
    /**
     * subUpdater(0, 1) hands the dispatcher a one-bit slice of state_0_ starting at bit 0, along
     * with the handle to dispatcher__field1_.
     */
    private static final ReadElementNode.ArrayReadElementCacheDispatchNode INLINED_DISPATCHER_ = ReadElementNodeFactory.ArrayReadElementCacheDispatchNodeGen.inline(InlineSupport.InlineTarget.create(ReadElementNode.ArrayReadElementCacheDispatchNode.class, STATE_0_ReadElementArrayDispatchNode_UPDATER.subUpdater(0, 1), InlineSupport.ReferenceField.create(MethodHandles.lookup(), "dispatcher__field1_", Node.class)));
    @CompilationFinal @InlineSupport.UnsafeAccessedField private int state_0_;

    private ReadElementNodeFactory$ReadElementArrayDispatchNodeGen() {
    }

    /**
     * Passes the shared dispatcher, which works on this instance's fields rather than on its own.
     */
    @Override
    protected Object executeArrayGet(JSDynamicObject targetObject, ScriptArray arrayType, long index, Object receiver, Object defaultValue, JSContext context) {
        return doDispatch(targetObject, arrayType, index, receiver, defaultValue, context, INLINED_DISPATCHER_);
    }

    /**
     * Only one path exists, so the cost never changes.
     */
    @Override
    public NodeCost getCost() {
        return NodeCost.MONOMORPHIC;
    }

    /**
     * Reports doDispatch as always active, with the inlined dispatcher as its cached value.
     */
    @Override
    public Introspection getIntrospectionData() {
        Object[] data = new Object[2];
        data[0] = 0;
        Object[] dispatchSpecialization = new Object[3];
        dispatchSpecialization[0] = "doDispatch";
        dispatchSpecialization[1] = (byte) 1;
        ArrayList<Object> cached = new ArrayList<>();
        cached.add(Arrays.asList(new Object[]{INLINED_DISPATCHER_}));
        dispatchSpecialization[2] = cached;
        data[1] = dispatchSpecialization;
        return Introspection.Provider.create(data);
    }

    @NeverDefault
    public static ReadElementNode.ReadElementArrayDispatchNode create() {
        return new ReadElementNodeFactory$ReadElementArrayDispatchNodeGen();
    }

}

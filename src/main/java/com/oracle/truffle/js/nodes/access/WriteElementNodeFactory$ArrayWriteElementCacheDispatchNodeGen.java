/*
 * Routes each array element write to a handler chosen by ScriptArray type, with the state bit and
 * cache list held as fields of this node. executeSetArray scans the DispatchData list for an entry
 * whose type is identical to the incoming one and runs doDispatch with its handler. A miss drops
 * to the interpreter, where executeAndSpecialize pushes a new entry with a fresh handler and
 * dispatches through it. getCost and getIntrospectionData report on the same list. create builds a
 * standalone node, while inline builds one whose state sits in a host node.
 */
package com.oracle.truffle.js.nodes.access;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.CompilerDirectives.CompilationFinal;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.InlineSupport.InlineTarget;
import com.oracle.truffle.api.dsl.InlineSupport.ReferenceField;
import com.oracle.truffle.api.dsl.InlineSupport.RequiredField;
import com.oracle.truffle.api.dsl.InlineSupport.RequiredFields;
import com.oracle.truffle.api.dsl.InlineSupport.StateField;
import com.oracle.truffle.api.dsl.InlineSupport.UnsafeAccessedField;
import com.oracle.truffle.api.dsl.Introspection;
import com.oracle.truffle.api.dsl.Introspection.Provider;
import com.oracle.truffle.api.dsl.NeverDefault;
import com.oracle.truffle.api.dsl.UnsupportedSpecializationException;
import com.oracle.truffle.api.nodes.ExplodeLoop;
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.api.nodes.Node.Child;
import com.oracle.truffle.api.nodes.NodeCost;
import com.oracle.truffle.js.runtime.array.ScriptArray;
import com.oracle.truffle.js.runtime.objects.JSDynamicObject;

import java.lang.invoke.MethodHandles;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@GeneratedBy(WriteElementNode.ArrayWriteElementCacheDispatchNode.class)
final class WriteElementNodeFactory$ArrayWriteElementCacheDispatchNodeGen extends WriteElementNode.ArrayWriteElementCacheDispatchNode implements Introspection.Provider {

    /**
     * Accessor for dispatch_cache that allows volatile reads and compare-and-set, so concurrent
     * specialization can publish a new head without locks.
     */
    static final ReferenceField<WriteElementNodeFactory$ArrayWriteElementCacheDispatchNodeGen$DispatchData> DISPATCH_CACHE_UPDATER = ReferenceField.create(MethodHandles.lookup(),
                    "dispatch_cache", WriteElementNodeFactory$ArrayWriteElementCacheDispatchNodeGen$DispatchData.class);

    /**
     * Bit 0x1 is set once any entry exists. Being CompilationFinal, compiled code folds the check,
     * so that code must be invalidated before the bit changes.
     */
    @CompilationFinal private int state;
    /**
     * Head of the entry list, newest first. In this class it is written only through
     * DISPATCH_CACHE_UPDATER's compare-and-set.
     */
    @UnsafeAccessedField @Child private WriteElementNodeFactory$ArrayWriteElementCacheDispatchNodeGen$DispatchData dispatch_cache;

    private WriteElementNodeFactory$ArrayWriteElementCacheDispatchNodeGen() {
    }

    @Override
    @ExplodeLoop
    protected boolean executeSetArray(Node $node, JSDynamicObject object, ScriptArray arrayType, long index, Object value, WriteElementNode writeNode) {
        if (state != 0) {
            // ExplodeLoop unrolls this walk in compiled code, giving one identity check per cached
            // entry.
            for (WriteElementNodeFactory$ArrayWriteElementCacheDispatchNodeGen$DispatchData s = dispatch_cache; s != null; s = s.next_) {
                if (arrayType == s.cachedArrayType_) {
                    return WriteElementNode.ArrayWriteElementCacheDispatchNode.doDispatch(object, arrayType, index, value, writeNode, s.cachedArrayType_, s.handler_);
                }
            }
        }
        // Invalidates first, so compiled code that baked in the old list is discarded before an
        // entry is added.
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return executeAndSpecialize($node, object, arrayType, index, value, writeNode);
    }

    private boolean executeAndSpecialize(Node $node, JSDynamicObject object, ScriptArray arrayType, long index, Object value, WriteElementNode writeNode) {
        int $state = state;
        WriteElementNodeFactory$ArrayWriteElementCacheDispatchNodeGen$DispatchData s;
        // retry until the new cache entry is published or an existing one is found
        while (true) {
            // Each retry counts afresh from a new volatile read of the head. Reaching
            // Integer.MAX_VALUE is the only cap, so each distinct type seen gets an entry.
            int count = 0;
            s = DISPATCH_CACHE_UPDATER.getVolatile(this);
            WriteElementNodeFactory$ArrayWriteElementCacheDispatchNodeGen$DispatchData currentHead = s;
            while (s != null) {
                if (arrayType == s.cachedArrayType_) {
                    break;
                }
                count++;
                s = s.next_;
            }
            // An existing entry for this type is reused, which also covers the case where a racing
            // thread added it.
            if (s != null || count >= Integer.MAX_VALUE) {
                break;
            }
            // insert adopts the entry as a child of this node before its handler is built and
            // attached to it.
            s = insert(new WriteElementNodeFactory$ArrayWriteElementCacheDispatchNodeGen$DispatchData(currentHead));
            s.cachedArrayType_ = arrayType;
            s.handler_ = s.insert(WriteElementNode.ArrayWriteElementCacheDispatchNode.makeHandler(object, s.cachedArrayType_));
            // Succeeds only if the head has not moved since it was read; otherwise the fresh entry
            // is dropped and the loop starts over. With [A] cached and two threads adding B, one
            // wins to give [B, A], and the other rereads and finds B.
            if (DISPATCH_CACHE_UPDATER.compareAndSet(this, currentHead, s)) {
                // The bit is set only after the head is published, so a set bit always has an
                // entry behind it.
                state = $state | 0x1;
                break;
            }
        }
        if (s != null) {
            return WriteElementNode.ArrayWriteElementCacheDispatchNode.doDispatch(object, arrayType, index, value, writeNode, s.cachedArrayType_, s.handler_);
        }
        throw new UnsupportedSpecializationException(this, new Node[]{null, null, null, null, null, null}, $node, object, arrayType, index, value, writeNode);
    }

    @Override
    public NodeCost getCost() {
        // UNINITIALIZED before any entry exists. MONOMORPHIC when one state bit is set and the
        // list holds at most one entry. POLYMORPHIC otherwise. With state 1 and [A] the result is
        // MONOMORPHIC, and adding B makes it POLYMORPHIC.
        int $state = this.state;
        if ($state == 0) {
            return NodeCost.UNINITIALIZED;
        } else {
            // x & (x - 1) clears the lowest set bit, so zero means exactly one bit is set; for
            // state 1, 1 & 0 = 0.
            if ((($state & ($state - 1))) == 0 /* is-single-state */) {
                WriteElementNodeFactory$ArrayWriteElementCacheDispatchNodeGen$DispatchData d = dispatch_cache;
                if (d == null || d.next_ == null) {
                    return NodeCost.MONOMORPHIC;
                }
            }
            return NodeCost.POLYMORPHIC;
        }
    }

    @Override
    public Introspection getIntrospectionData() {
        // Slot 0 holds 0. Slot 1 holds the name doDispatch, an active flag and, when active, the
        // [type, handler] pairs in list order.
        Object[] result = new Object[2];
        result[0] = 0;
        int $state = this.state;
        Object[] specialization0 = new Object[3];
        specialization0[0] = "doDispatch";
        if ($state != 0) {
            specialization0[1] = (byte) 1;
            ArrayList<List<Object>> cache0 = new ArrayList<>();
            WriteElementNodeFactory$ArrayWriteElementCacheDispatchNodeGen$DispatchData cache0_handler0 = dispatch_cache;
            while (cache0_handler0 != null) {
                cache0.add(Arrays.asList(cache0_handler0.cachedArrayType_, cache0_handler0.handler_));
                cache0_handler0 = cache0_handler0.next_;
            }
            specialization0[2] = cache0;
        }
        if (specialization0[1] == null) {
            specialization0[1] = (byte) 0;
        }
        result[1] = specialization0;
        return Provider.create(result);
    }

    @NeverDefault
    public static WriteElementNode.ArrayWriteElementCacheDispatchNode create() {
        return new WriteElementNodeFactory$ArrayWriteElementCacheDispatchNodeGen();
    }

    /**
     * The returned node keeps its one state bit and its cache reference in the host fields
     * described by target, in the order listed here.
     */
    @NeverDefault
    public static WriteElementNode.ArrayWriteElementCacheDispatchNode inline(
                    @RequiredFields({
                                    @RequiredField(bits = 1, value = StateField.class),
                                    @RequiredField(type = com.oracle.truffle.api.nodes.Node.class, value = ReferenceField.class)
                    }) InlineTarget target) {
        return new WriteElementNodeFactory$ArrayWriteElementCacheDispatchNodeGen$Inlined(target);
    }

}

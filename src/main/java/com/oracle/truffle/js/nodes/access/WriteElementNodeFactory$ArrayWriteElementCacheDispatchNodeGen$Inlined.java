/*
 * Dispatches array element writes by ScriptArray type, while keeping its state bit and cache-list
 * head in fields of a host node rather than in itself. executeSetArray walks the host's list for
 * an entry whose type is the very same object as the argument, then calls doDispatch with that
 * entry's handler. On a miss it leaves compiled code, and executeAndSpecialize pushes an entry for
 * the new type and dispatches through it. Every call therefore needs the host as $node, since
 * state and cache are read and written there.
 */
package com.oracle.truffle.js.nodes.access;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.InlineSupport.InlineTarget;
import com.oracle.truffle.api.dsl.InlineSupport.ReferenceField;
import com.oracle.truffle.api.dsl.InlineSupport.StateField;
import com.oracle.truffle.api.dsl.Introspection;
import com.oracle.truffle.api.dsl.Introspection.Provider;
import com.oracle.truffle.api.dsl.UnsupportedSpecializationException;
import com.oracle.truffle.api.nodes.DenyReplace;
import com.oracle.truffle.api.nodes.ExplodeLoop;
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.js.runtime.array.ScriptArray;
import com.oracle.truffle.js.runtime.objects.JSDynamicObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@GeneratedBy(WriteElementNode.ArrayWriteElementCacheDispatchNode.class)
@DenyReplace
final class WriteElementNodeFactory$ArrayWriteElementCacheDispatchNodeGen$Inlined extends WriteElementNode.ArrayWriteElementCacheDispatchNode implements Introspection.Provider {

    /**
     * One bit in the host's state, set once any entry has been published; while it is 0 the fast
     * path skips the list entirely.
     */
    private final StateField state;
    /**
     * Head of the DispatchData list, stored in the host node and replaced only by compare-and-set.
     */
    private final ReferenceField<WriteElementNodeFactory$ArrayWriteElementCacheDispatchNodeGen$DispatchData> dispatch_cache;

    WriteElementNodeFactory$ArrayWriteElementCacheDispatchNodeGen$Inlined(InlineTarget target) {
        assert target.getTargetClass().isAssignableFrom(WriteElementNode.ArrayWriteElementCacheDispatchNode.class);
        // Binds the first required field declared by inline(), the 1-bit state, and the second,
        // the cache reference.
        this.state = target.getState(0, 1);
        this.dispatch_cache = target.getReference(1, WriteElementNodeFactory$ArrayWriteElementCacheDispatchNodeGen$DispatchData.class);
    }

    @Override
    @ExplodeLoop
    protected boolean executeSetArray(Node $node, JSDynamicObject object, ScriptArray arrayType, long index, Object value, WriteElementNode writeNode) {
        if (this.state.get($node) != 0) {
            for (WriteElementNodeFactory$ArrayWriteElementCacheDispatchNodeGen$DispatchData s = this.dispatch_cache.get($node); s != null; s = s.next_) {
                // Matching is by identity, not equals, so each distinct ScriptArray object gets
                // its own entry.
                if (arrayType == s.cachedArrayType_) {
                    return WriteElementNode.ArrayWriteElementCacheDispatchNode.doDispatch(object, arrayType, index, value, writeNode, s.cachedArrayType_, s.handler_);
                }
            }
        }
        // A miss invalidates compiled code that assumed the current entries before the list is
        // changed in the interpreter.
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return executeAndSpecialize($node, object, arrayType, index, value, writeNode);
    }

    private boolean executeAndSpecialize(Node $node, JSDynamicObject object, ScriptArray arrayType, long index, Object value, WriteElementNode writeNode) {
        int $state = this.state.get($node);
        WriteElementNodeFactory$ArrayWriteElementCacheDispatchNodeGen$DispatchData s;
        // retry until the new cache entry is published or an existing one is found
        while (true) {
            // count records how many entries were passed. The only cap is Integer.MAX_VALUE, so in
            // effect every new type gets an entry.
            int count = 0;
            // A volatile read, so a head published by another thread's compare-and-set is seen
            // here.
            s = this.dispatch_cache.getVolatile($node);
            WriteElementNodeFactory$ArrayWriteElementCacheDispatchNodeGen$DispatchData currentHead = s;
            while (s != null) {
                if (arrayType == s.cachedArrayType_) {
                    break;
                }
                count++;
                s = s.next_;
            }
            // An existing entry for this type is reused rather than duplicated, including one
            // another thread has just added.
            if (s != null || count >= Integer.MAX_VALUE) {
                break;
            }
            // The new entry points at the head just read, and inserting it into the host makes it
            // part of the node tree.
            s = $node.insert(new WriteElementNodeFactory$ArrayWriteElementCacheDispatchNodeGen$DispatchData(currentHead));
            s.cachedArrayType_ = arrayType;
            s.handler_ = s.insert(WriteElementNode.ArrayWriteElementCacheDispatchNode.makeHandler(object, s.cachedArrayType_));
            // Publishes only if the head is still the one read. Otherwise another thread pushed
            // first, and the loop rereads and may find that thread's entry for the same type.
            if (this.dispatch_cache.compareAndSet($node, currentHead, s)) {
                // The bit is set after publishing, so a nonzero state always has at least one
                // entry behind it.
                this.state.set($node, $state | 0x1);
                break;
            }
        }
        if (s != null) {
            return WriteElementNode.ArrayWriteElementCacheDispatchNode.doDispatch(object, arrayType, index, value, writeNode, s.cachedArrayType_, s.handler_);
        }
        throw new UnsupportedSpecializationException(this, new Node[]{null, null, null, null, null, null}, $node, object, arrayType, index, value, writeNode);
    }

    @Override
    public boolean isAdoptable() {
        // Not adoptable, since all of its state lives in the host node passed as $node.
        return false;
    }

    @Override
    public Introspection getIntrospectionData(final Node $node) {
        // Slot 0 holds 0. Slot 1 describes doDispatch as its name, an active flag of 1 or 0 and,
        // when active, a list of [array type, handler] pairs in list order, newest first.
        Object[] result = new Object[2];
        result[0] = 0;
        int $state = this.state.get($node);
        Object[] specialization0 = new Object[3];
        specialization0[0] = "doDispatch";
        if ($state != 0) {
            specialization0[1] = (byte) 1;
            ArrayList<List<Object>> cache0 = new ArrayList<>();
            WriteElementNodeFactory$ArrayWriteElementCacheDispatchNodeGen$DispatchData cache0_handler0 = this.dispatch_cache.get($node);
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

}

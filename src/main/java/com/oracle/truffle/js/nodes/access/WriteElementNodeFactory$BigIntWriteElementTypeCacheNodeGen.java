/*
 * Writes a value into an element of a BigInt target, choosing between two paths by the index's
 * runtime type. A Long index goes straight to doBigIntIntegerIndex. Any other index goes to
 * doBigInt together with a JSToPropertyKeyNode, created on first need, that turns the index into a
 * property key. State bits record which paths have been seen: the fast path tries only those, and
 * anything else falls into executeAndSpecialize, which sets the matching bit and runs that path.
 */
package com.oracle.truffle.js.nodes.access;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.CompilerDirectives.CompilationFinal;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.Introspection;
import com.oracle.truffle.api.dsl.Introspection.Provider;
import com.oracle.truffle.api.dsl.NeverDefault;
import com.oracle.truffle.api.nodes.Node.Child;
import com.oracle.truffle.api.nodes.NodeCost;
import com.oracle.truffle.js.nodes.cast.JSToPropertyKeyNode;

import java.lang.invoke.VarHandle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Objects;

@GeneratedBy(WriteElementNode.BigIntWriteElementTypeCacheNode.class)
final class WriteElementNodeFactory$BigIntWriteElementTypeCacheNodeGen extends WriteElementNode.BigIntWriteElementTypeCacheNode implements Introspection.Provider {

    /**
     * Bit 0b1 enables the Long path and 0b10 the generic path. Bits are only ever added, so a node
     * that has seen both keeps testing both.
     */
    @CompilationFinal private int state;
    /**
     * Stays null until the generic path is first taken. The fast path checks it for null as well
     * as checking the bit.
     */
    @Child private JSToPropertyKeyNode bigInt_indexToPropertyKeyNode_;

    private WriteElementNodeFactory$BigIntWriteElementTypeCacheNodeGen() {
    }

    @Override
    protected void executeWithTargetAndIndexUnguarded(Object target, Object index, Object value, Object receiver, WriteElementNode writeNode) {
        int $state = state;
        if ($state != 0) {
            // A set bit is not enough: the index must still be a Long on this call, or else the
            // next path is tried.
            if ((($state & 0b1)) != 0 /* is-active doBigIntIntegerIndex(Object, long, Object, Object, WriteElementNode) */ && index instanceof Long) {
                long indexLong__ = (long) index;
                doBigIntIntegerIndex(target, indexLong__, value, receiver, writeNode);
                return;
            }
            // Once enabled, this path also takes Long indexes that reach it, for example under
            // state 0b10 alone.
            if ((($state & 0b10)) != 0 /* is-active doBigInt(Object, Object, Object, Object, WriteElementNode, JSToPropertyKeyNode) */) {
                JSToPropertyKeyNode indexToPropertyKeyNode__ = this.bigInt_indexToPropertyKeyNode_;
                if (indexToPropertyKeyNode__ != null) {
                    doBigInt(target, index, value, receiver, writeNode, indexToPropertyKeyNode__);
                    return;
                }
            }
        }
        // Reached when no enabled path fits, for example state 0b1 with a String index.
        CompilerDirectives.transferToInterpreterAndInvalidate();
        executeAndSpecialize(target, index, value, receiver, writeNode);
    }

    private void executeAndSpecialize(Object target, Object index, Object value, Object receiver, WriteElementNode writeNode) {
        int $state = state;
        // In the interpreter a Long index always picks the integer path, whatever bits are already
        // set.
        if (index instanceof Long) {
            long indexLong__ = (long) index;
            state = $state = $state | 0b1;
            doBigIntIntegerIndex(target, indexLong__, value, receiver, writeNode);
            return;
        }
        // The converter is created and adopted only here, on the first non-Long index that misses
        // the fast path.
        JSToPropertyKeyNode indexToPropertyKeyNode__ = insert(JSToPropertyKeyNode.create());
        Objects.requireNonNull(indexToPropertyKeyNode__, "Specialization 'doBigInt(Object, Object, Object, Object, WriteElementNode, JSToPropertyKeyNode)' cache 'indexToPropertyKeyNode' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
        // The fence orders the converter's construction stores before the field write, so a thread
        // reading the field sees a fully built node.
        VarHandle.storeStoreFence();
        this.bigInt_indexToPropertyKeyNode_ = indexToPropertyKeyNode__;
        // The bit is written after the field, which pairs with the fast path's null check on the
        // field.
        state = $state = $state | 0b10;
        doBigInt(target, index, value, receiver, writeNode, indexToPropertyKeyNode__);
    }

    @Override
    public NodeCost getCost() {
        int $state = this.state;
        if ($state == 0) {
            return NodeCost.UNINITIALIZED;
        } else {
            // With state 0b10, 2 & 1 = 0 gives MONOMORPHIC. With 0b11, 3 & 2 = 2 gives
            // POLYMORPHIC.
            if ((($state & ($state - 1))) == 0 /* is-single-state */) {
                return NodeCost.MONOMORPHIC;
            }
            return NodeCost.POLYMORPHIC;
        }
    }

    @Override
    public Introspection getIntrospectionData() {
        // Slot 0 holds 0. Slots 1 and 2 describe doBigIntIntegerIndex and doBigInt, each as its
        // name and an active flag; doBigInt also lists its cached converter when active.
        Object[] result = new Object[3];
        result[0] = 0;
        int $state = this.state;
        Object[] specialization0 = new Object[3];
        specialization0[0] = "doBigIntIntegerIndex";
        if ((($state & 0b1)) != 0 /* is-active doBigIntIntegerIndex(Object, long, Object, Object, WriteElementNode) */) {
            specialization0[1] = (byte) 1;
        }
        if (specialization0[1] == null) {
            specialization0[1] = (byte) 0;
        }
        result[1] = specialization0;
        Object[] specialization1 = new Object[3];
        specialization1[0] = "doBigInt";
        if ((($state & 0b10)) != 0 /* is-active doBigInt(Object, Object, Object, Object, WriteElementNode, JSToPropertyKeyNode) */) {
            {
                JSToPropertyKeyNode indexToPropertyKeyNode__ = this.bigInt_indexToPropertyKeyNode_;
                if (indexToPropertyKeyNode__ != null) {
                    specialization1[1] = (byte) 1;
                    ArrayList<Object> cached = new ArrayList<>();
                    cached.add(Arrays.asList(indexToPropertyKeyNode__));
                    specialization1[2] = cached;
                }
            }
        }
        if (specialization1[1] == null) {
            specialization1[1] = (byte) 0;
        }
        result[2] = specialization1;
        return Provider.create(result);
    }

    @NeverDefault
    public static WriteElementNode.BigIntWriteElementTypeCacheNode create() {
        return new WriteElementNodeFactory$BigIntWriteElementTypeCacheNodeGen();
    }

}

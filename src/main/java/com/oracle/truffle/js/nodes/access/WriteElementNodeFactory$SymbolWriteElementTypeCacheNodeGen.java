/*
 * Handles element writes whose target is a symbol, using two doSymbol overloads tracked as bits 0
 * and 1 of state_0_. A Long index uses the overload that takes a long. Any other index uses the
 * overload that has a JSToPropertyKeyNode child, created on first use. Unlike the string node,
 * activating the general overload leaves the Long bit set, so both can be active and the node then
 * reports POLYMORPHIC. A miss in executeWithTargetAndIndexUnguarded drops to the interpreter,
 * invalidates compiled code and lets executeAndSpecialize set the needed bit.
 */
package com.oracle.truffle.js.nodes.access;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.CompilerDirectives.CompilationFinal;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.Introspection;
import com.oracle.truffle.api.dsl.NeverDefault;
import com.oracle.truffle.api.nodes.Node.Child;
import com.oracle.truffle.api.nodes.NodeCost;
import com.oracle.truffle.js.nodes.cast.JSToPropertyKeyNode;

import java.lang.invoke.VarHandle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Objects;

/**
 * Specialized node for element writes on symbol targets: a long index and any other index
 * each get their own {@code doSymbol} specialization.
 */
@GeneratedBy(WriteElementNode.SymbolWriteElementTypeCacheNode.class)
final class WriteElementNodeFactory$SymbolWriteElementTypeCacheNodeGen extends WriteElementNode.SymbolWriteElementTypeCacheNode implements Introspection.Provider {

    /**
     * Bit 0 means the long-index doSymbol is active and bit 1 means the general doSymbol is
     * active. No other bits are used, so the whole word can be tested without masking.
     */
    @CompilationFinal private int state_0_;
    /**
     * This child stays null until the general overload is first specialized, and the fast path
     * checks for null before using it.
     */
    @Child private JSToPropertyKeyNode symbol1_indexToPropertyKeyNode_;

    private WriteElementNodeFactory$SymbolWriteElementTypeCacheNodeGen() {
    }

    @Override
    protected void executeWithTargetAndIndexUnguarded(Object target, Object index, Object value, Object receiver, WriteElementNode node) {
        int state_0 = state_0_;
        // A zero state means nothing has run yet, so the call goes straight to specialization.
        if (state_0 != 0 /* is-active */) {
            // The long overload is taken only when its bit is set and this particular index is a
            // Long.
            if ((state_0 & 0b1) != 0 /* is-active SymbolWriteElementTypeCacheNode.doSymbol(Object, long, Object, Object, WriteElementNode) */ && (index instanceof Long)) {
                long index_long = (long) index;
                doSymbol(target, index_long, value, receiver, node);
                return;
            }
            if ((state_0 & 0b10) != 0 /* is-active SymbolWriteElementTypeCacheNode.doSymbol(Object, Object, Object, Object, WriteElementNode, JSToPropertyKeyNode) */) {
                JSToPropertyKeyNode indexToPropertyKeyNodeJSToPropertyKeyNode__ = this.symbol1_indexToPropertyKeyNode_;
                if (indexToPropertyKeyNodeJSToPropertyKeyNode__ != null) {
                    doSymbol(target, index, value, receiver, node, indexToPropertyKeyNodeJSToPropertyKeyNode__);
                    return;
                }
            }
        }
        // Invalidation comes before the state change, because compiled code assumed state_0_ was
        // constant.
        CompilerDirectives.transferToInterpreterAndInvalidate();
        executeAndSpecialize(target, index, value, receiver, node);
    }

    private void executeAndSpecialize(Object target, Object index, Object value, Object receiver, WriteElementNode node) {
        int state_0 = state_0_;
        // Unlike the string node, a Long index picks the long overload here even when the general
        // overload is already active.
        if ((index instanceof Long)) {
            long index_long = (long) index;
            this.state_0_ = state_0 | 0b1 /* add-active SymbolWriteElementTypeCacheNode.doSymbol(Object, long, Object, Object, WriteElementNode) */;
            doSymbol(target, index_long, value, receiver, node);
            return;
        }
        {
            // The child is inserted into the tree and published behind a store-store fence. The
            // state bit is set afterwards, so the fast path never sees bit 1 without the child.
            JSToPropertyKeyNode indexToPropertyKeyNodeJSToPropertyKeyNode__ = (JSToPropertyKeyNode) insert((JSToPropertyKeyNode.create()));
            Objects.requireNonNull(indexToPropertyKeyNodeJSToPropertyKeyNode__, "Specialization 'doSymbol(Object, Object, Object, Object, WriteElementNode, JSToPropertyKeyNode)' cache 'indexToPropertyKeyNode' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
            VarHandle.storeStoreFence();
            this.symbol1_indexToPropertyKeyNode_ = indexToPropertyKeyNodeJSToPropertyKeyNode__;
            // Bit 0 is kept, so after a Long index has been seen the state goes from 0b01 to 0b11.
            this.state_0_ = state_0 | 0b10 /* add-active SymbolWriteElementTypeCacheNode.doSymbol(Object, Object, Object, Object, WriteElementNode, JSToPropertyKeyNode) */;
            doSymbol(target, index, value, receiver, node, indexToPropertyKeyNodeJSToPropertyKeyNode__);
            return;
        }
    }

    @Override
    public NodeCost getCost() {
        int state_0 = state_0_;
        if (state_0 == 0) {
            return NodeCost.UNINITIALIZED;
        } else if ((state_0 & state_0 - 1) == 0) {
            return NodeCost.MONOMORPHIC;
        } else {
            return NodeCost.POLYMORPHIC;
        }
    }

    @Override
    public Introspection getIntrospectionData() {
        int state_0 = state_0_;
        // Both overloads share the name doSymbol, so the two entries are distinguished only by
        // their order. The long overload has no cached values to list.
        Object[] $doSymbolSymbolWriteElementTypeCacheNoded = new Object[3];
        $doSymbolSymbolWriteElementTypeCacheNoded[0] = "doSymbol";
        if ((state_0 & 0b1) != 0 /* is-active doSymbol(Object, long, Object, Object, WriteElementNode) */) {
            $doSymbolSymbolWriteElementTypeCacheNoded[1] = (byte)1;
        }
        if ($doSymbolSymbolWriteElementTypeCacheNoded[1] == null) {
            $doSymbolSymbolWriteElementTypeCacheNoded[1] = (byte)0;
        }
        Object[] $doSymbolSymbolWriteElementTypeCacheNoded1 = new Object[3];
        $doSymbolSymbolWriteElementTypeCacheNoded1[0] = "doSymbol";
        if ((state_0 & 0b10) != 0 /* is-active doSymbol(Object, Object, Object, Object, WriteElementNode, JSToPropertyKeyNode) */) {
            // The general overload is reported as active only when its child is also present.
            if (symbol1_indexToPropertyKeyNode_ != null) {
                $doSymbolSymbolWriteElementTypeCacheNoded1[1] = (byte)1;
                ArrayList<Object> cached1 = new ArrayList<>();
                cached1.add(Arrays.asList(symbol1_indexToPropertyKeyNode_));
                $doSymbolSymbolWriteElementTypeCacheNoded1[2] = cached1;
            }
        }
        if ($doSymbolSymbolWriteElementTypeCacheNoded1[1] == null) {
            $doSymbolSymbolWriteElementTypeCacheNoded1[1] = (byte)0;
        }
        return Introspection.Provider.create(new Object[]{ 0, $doSymbolSymbolWriteElementTypeCacheNoded, $doSymbolSymbolWriteElementTypeCacheNoded1 });
    }

    /**
     * Each call returns a new node with state zero and no child.
     */
    @NeverDefault
    public static WriteElementNode.SymbolWriteElementTypeCacheNode create() {
        return new WriteElementNodeFactory$SymbolWriteElementTypeCacheNodeGen();
    }

}

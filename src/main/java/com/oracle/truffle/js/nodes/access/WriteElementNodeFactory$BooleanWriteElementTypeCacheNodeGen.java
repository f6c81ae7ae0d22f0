/*
 * Writes a value into an element of a Boolean target through one of two doBoolean overloads,
 * chosen by the index's runtime type. The long overload takes Long indexes, and the overload with
 * a JSToPropertyKeyNode takes any other index. Paths are enabled lazily in executeAndSpecialize
 * and recorded as bits in state, and executeWithTargetAndIndexUnguarded tries the enabled ones in
 * order, falling back to specializing on a miss. The converter node is created once, on the first
 * non-Long index that misses, and reused after that.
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

@GeneratedBy(WriteElementNode.BooleanWriteElementTypeCacheNode.class)
final class WriteElementNodeFactory$BooleanWriteElementTypeCacheNodeGen extends WriteElementNode.BooleanWriteElementTypeCacheNode implements Introspection.Provider {

    /**
     * 0b1 marks the long overload as seen and 0b10 the converter overload; with both bits set the
     * node reports POLYMORPHIC.
     */
    @CompilationFinal private int state;
    /**
     * Null until the first non-Long index arrives. It is read into a local so that the null check
     * and the call use the same node.
     */
    @Child private JSToPropertyKeyNode boolean1_indexToPropertyKeyNode_;

    private WriteElementNodeFactory$BooleanWriteElementTypeCacheNodeGen() {
    }

    @Override
    protected void executeWithTargetAndIndexUnguarded(Object target, Object index, Object value, Object receiver, WriteElementNode writeNode) {
        int $state = state;
        if ($state != 0) {
            // Tried first, so while this bit is set a Long index never reaches the converter
            // overload.
            if ((($state & 0b1)) != 0 /* is-active doBoolean(Object, long, Object, Object, WriteElementNode) */ && index instanceof Long) {
                long indexLong_ = (long) index;
                doBoolean(target, indexLong_, value, receiver, writeNode);
                return;
            }
            if ((($state & 0b10)) != 0 /* is-active doBoolean(Object, Object, Object, Object, WriteElementNode, JSToPropertyKeyNode) */) {
                JSToPropertyKeyNode indexToPropertyKeyNode_ = this.boolean1_indexToPropertyKeyNode_;
                // The bit alone is not trusted, because the field and the state are written as
                // separate steps.
                if (indexToPropertyKeyNode_ != null) {
                    doBoolean(target, index, value, receiver, writeNode, indexToPropertyKeyNode_);
                    return;
                }
            }
        }
        // For example, state 0b1 with a non-Long index misses both checks, lands here and gains
        // bit 0b10.
        CompilerDirectives.transferToInterpreterAndInvalidate();
        executeAndSpecialize(target, index, value, receiver, writeNode);
    }

    private void executeAndSpecialize(Object target, Object index, Object value, Object receiver, WriteElementNode writeNode) {
        int $state = state;
        // A Long index needs only its bit set; no node has to be created.
        if (index instanceof Long) {
            long indexLong_ = (long) index;
            state = $state = $state | 0b1;
            doBoolean(target, indexLong_, value, receiver, writeNode);
            return;
        }
        JSToPropertyKeyNode indexToPropertyKeyNode_ = insert(JSToPropertyKeyNode.create());
        Objects.requireNonNull(indexToPropertyKeyNode_, "Specialization 'doBoolean(Object, Object, Object, Object, WriteElementNode, JSToPropertyKeyNode)' cache 'indexToPropertyKeyNode' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
        // Makes the converter's construction visible before the field that publishes it.
        VarHandle.storeStoreFence();
        this.boolean1_indexToPropertyKeyNode_ = indexToPropertyKeyNode_;
        // State is updated after the field, so a set 0b10 bit comes with a non-null converter.
        state = $state = $state | 0b10;
        doBoolean(target, index, value, receiver, writeNode, indexToPropertyKeyNode_);
    }

    @Override
    public NodeCost getCost() {
        int $state = this.state;
        if ($state == 0) {
            return NodeCost.UNINITIALIZED;
        } else {
            // State 0b1 gives 1 & 0 = 0, which is MONOMORPHIC; 0b11 gives 3 & 2 = 2, which is
            // POLYMORPHIC.
            if ((($state & ($state - 1))) == 0 /* is-single-state */) {
                return NodeCost.MONOMORPHIC;
            }
            return NodeCost.POLYMORPHIC;
        }
    }

    @Override
    public Introspection getIntrospectionData() {
        // Both slots are named doBoolean. Slot 1 is the long overload, and slot 2 is the converter
        // overload with its cached node.
        Object[] result = new Object[3];
        result[0] = 0;
        int $state = this.state;
        Object[] specialization0 = new Object[3];
        specialization0[0] = "doBoolean";
        if ((($state & 0b1)) != 0 /* is-active doBoolean(Object, long, Object, Object, WriteElementNode) */) {
            specialization0[1] = (byte) 1;
        }
        if (specialization0[1] == null) {
            specialization0[1] = (byte) 0;
        }
        result[1] = specialization0;
        Object[] specialization1 = new Object[3];
        specialization1[0] = "doBoolean";
        if ((($state & 0b10)) != 0 /* is-active doBoolean(Object, Object, Object, Object, WriteElementNode, JSToPropertyKeyNode) */) {
            {
                JSToPropertyKeyNode indexToPropertyKeyNode_ = this.boolean1_indexToPropertyKeyNode_;
                if (indexToPropertyKeyNode_ != null) {
                    specialization1[1] = (byte) 1;
                    ArrayList<Object> cached = new ArrayList<>();
                    cached.add(Arrays.asList(indexToPropertyKeyNode_));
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
    public static WriteElementNode.BooleanWriteElementTypeCacheNode create() {
        return new WriteElementNodeFactory$BooleanWriteElementTypeCacheNodeGen();
    }

}

/*
 * Writes an element when the target is a number, choosing one of two doNumber overloads by the
 * index type. A boxed Long index uses the plain long overload, and any other index uses the
 * overload that also receives a JSToPropertyKeyNode child. The target type given at creation goes
 * to the superclass constructor. The state field records which overloads are active. A fast-path
 * miss drops to the interpreter and calls executeAndSpecialize, which creates and adopts the key
 * node on the first non-Long index.
 */
package com.oracle.truffle.js.nodes.access;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.Introspection;
import com.oracle.truffle.api.dsl.NeverDefault;
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.api.nodes.NodeCost;
import com.oracle.truffle.js.nodes.cast.JSToPropertyKeyNode;

import java.lang.invoke.VarHandle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Objects;

@GeneratedBy(WriteElementNode.NumberWriteElementTypeCacheNode.class)
final class WriteElementNodeFactory$NumberWriteElementTypeCacheNodeGen extends WriteElementNode.NumberWriteElementTypeCacheNode implements Introspection.Provider {

    /**
     * Bit 0 is the long overload and bit 1 the key-node overload. No other bits are used, so the
     * whole int can be compared with zero.
     */
    @CompilerDirectives.CompilationFinal private int state_;
    /**
     * Stays null until the first non-Long index reaches specialization, and is set together with
     * bit 1.
     */
    @Node.Child private JSToPropertyKeyNode numberIndexToPropertyKeyNode;

    private WriteElementNodeFactory$NumberWriteElementTypeCacheNodeGen(Class<?> targetType) {
        super(targetType);
    }

    @Override
    protected void executeWithTargetAndIndexUnguarded(Object arg0Value, Object arg1Value, Object arg2Value, Object arg3Value, WriteElementNode arg4Value) {
        int state = state_;
        if (state != 0 /* is-active */) {
            if ((state & 0b1) != 0 /* is-active doNumber(Object, long, Object, Object, WriteElementNode) */ && arg1Value instanceof Long) {
                long arg1Value_ = (long) arg1Value;
                doNumber(arg0Value, arg1Value_, arg2Value, arg3Value, arg4Value);
                return;
            }
            JSToPropertyKeyNode numberIndexToPropertyKeyNode_ = this.numberIndexToPropertyKeyNode;
            // The key-node overload runs only when its bit is set and the child has been stored.
            if ((state & 0b10) != 0 /* is-active doNumber(Object, Object, Object, Object, WriteElementNode, JSToPropertyKeyNode) */ && numberIndexToPropertyKeyNode_ != null) {
                doNumber(arg0Value, arg1Value, arg2Value, arg3Value, arg4Value, numberIndexToPropertyKeyNode_);
                return;
            }
        }
        CompilerDirectives.transferToInterpreterAndInvalidate();
        executeAndSpecialize(arg0Value, arg1Value, arg2Value, arg3Value, arg4Value);
        return;
    }

    private void executeAndSpecialize(Object arg0Value, Object arg1Value, Object arg2Value, Object arg3Value, WriteElementNode arg4Value) {
        int state = state_;
        // The Long test comes first, so a Long index never creates the key node here.
        if (arg1Value instanceof Long) {
            long arg1Value_ = (long) arg1Value;
            this.state_ = state = state | 0b1 /* add-active doNumber(Object, long, Object, Object, WriteElementNode) */;
            doNumber(arg0Value, arg1Value_, arg2Value, arg3Value, arg4Value);
            return;
        }
        {
            // insert adopts the new node as a child of this node before it is stored or used.
            JSToPropertyKeyNode numberIndexToPropertyKeyNode_ = super.insert((JSToPropertyKeyNode.create()));
            Objects.requireNonNull(numberIndexToPropertyKeyNode_, "Specialization 'doNumber(Object, Object, Object, Object, WriteElementNode, JSToPropertyKeyNode)' cache 'indexToPropertyKeyNode' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
            // The fence orders the new node's construction writes before the field store, so
            // another thread that reads the field sees a fully built node. For the same reason,
            // the field is stored before bit 1 is set.
            VarHandle.storeStoreFence();
            this.numberIndexToPropertyKeyNode = numberIndexToPropertyKeyNode_;
            this.state_ = state = state | 0b10 /* add-active doNumber(Object, Object, Object, Object, WriteElementNode, JSToPropertyKeyNode) */;
            doNumber(arg0Value, arg1Value, arg2Value, arg3Value, arg4Value, numberIndexToPropertyKeyNode_);
            return;
        }
    }

    @Override
    public NodeCost getCost() {
        int state = state_;
        if (state == 0) {
            return NodeCost.UNINITIALIZED;
        } else {
            // state & (state - 1) is zero only when a single bit is set. For example, 0b10 & 0b01
            // = 0 gives MONOMORPHIC, and 0b11 & 0b10 = 0b10 gives POLYMORPHIC.
            if ((state & (state - 1)) == 0 /* is-single-active doNumber(Object, long, Object, Object, WriteElementNode) || doNumber(Object, Object, Object, Object, WriteElementNode, JSToPropertyKeyNode) */) {
                return NodeCost.MONOMORPHIC;
            }
            return NodeCost.POLYMORPHIC;
        }
    }

    @Override
    public Introspection getIntrospectionData() {
        // Both entries are named doNumber, so only position tells them apart. Slot 1 is the long
        // overload and never has a cached list. Slot 2 is the key-node overload, whose list holds
        // the child once it exists.
        Object[] s0 = new Object[3];
        s0[0] = 0;
        int state = state_;
        Object[] s1 = new Object[3];
        s1[0] = "doNumber";
        if ((state & 0b1) != 0 /* is-active doNumber(Object, long, Object, Object, WriteElementNode) */) {
            s1[1] = (byte) 1;
        }
        if (s1[1] == null) {
            s1[1] = (byte) 0;
        }
        s0[1] = s1;
        Object[] s2 = new Object[3];
        s2[0] = "doNumber";
        if ((state & 0b10) != 0 /* is-active doNumber(Object, Object, Object, Object, WriteElementNode, JSToPropertyKeyNode) */ && numberIndexToPropertyKeyNode != null) {
            s2[1] = (byte) 1;
            ArrayList<Object> if0 = new ArrayList<>();
            if0.add(Arrays.<Object> asList(numberIndexToPropertyKeyNode));
            s2[2] = if0;
        }
        if (s2[1] == null) {
            s2[1] = (byte) 0;
        }
        s0[2] = s2;
        return Introspection.Provider.create(s0);
    }

    @NeverDefault
    public static WriteElementNode.NumberWriteElementTypeCacheNode create(Class<?> targetType) {
        return new WriteElementNodeFactory$NumberWriteElementTypeCacheNodeGen(targetType);
    }

}

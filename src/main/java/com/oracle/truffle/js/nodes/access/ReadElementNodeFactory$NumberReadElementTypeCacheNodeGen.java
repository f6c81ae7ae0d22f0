/*
 * Reads an element through a numeric index and chooses between two paths: one for a primitive long
 * index, and a general one that first turns the index into a property key. The bits of state_0_
 * record which paths are enabled: 0b1 is the long path and 0b10 is the general path with its
 * cached JSToPropertyKeyNode. Both execute methods try the enabled paths in order. When none fits,
 * they leave compiled code and call executeAndSpecialize, which sets a bit and runs the chosen
 * path. getCost and getIntrospectionData only read these bits.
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

@GeneratedBy(ReadElementNode.NumberReadElementTypeCacheNode.class)
final class ReadElementNodeFactory$NumberReadElementTypeCacheNodeGen extends ReadElementNode.NumberReadElementTypeCacheNode implements Introspection.Provider {

    /**
     * Bits of the enabled paths; bits are only ever added, never cleared. Because compiled code
     * treats this field as constant, every write is preceded by invalidation.
     */
    @CompilationFinal private int state_0_;
    /**
     * Converter used only by the general path; it is published before bit 0b10 is set, and readers
     * still check it for null.
     */
    @Child private JSToPropertyKeyNode number1_indexToPropertyKeyNode_;

    private ReadElementNodeFactory$NumberReadElementTypeCacheNodeGen(Class<?> clazz) {
        super(clazz);
    }

    @Override
    protected Object executeWithTargetAndIndexUnchecked(Object targetObject, Object indexObject, Object receiver, Object defaultValue, ReadElementNode node) {
        // Read once into a local so every check within one call sees the same bits.
        int state_0 = state_0_;
        if (state_0 != 0 /* is-active doNumber(Object, long, Object, Object, ReadElementNode) || doNumber(Object, Object, Object, Object, ReadElementNode, JSToPropertyKeyNode) */) {
            // A Long index takes the long path only if bit 0b1 is set; if only 0b10 is set, the
            // same Long falls through to the key conversion below.
            if ((state_0 & 0b1) != 0 /* is-active doNumber(Object, long, Object, Object, ReadElementNode) */ && (indexObject instanceof Long)) {
                long indexObject_ = (long) (Long) indexObject;
                return doNumber(targetObject, indexObject_, receiver, defaultValue, node);
            }
            if ((state_0 & 0b10) != 0 /* is-active doNumber(Object, Object, Object, Object, ReadElementNode, JSToPropertyKeyNode) */) {
                JSToPropertyKeyNode indexToPropertyKeyNode__ = this.number1_indexToPropertyKeyNode_;
                if (indexToPropertyKeyNode__ != null) {
                    return doNumber(targetObject, indexObject, receiver, defaultValue, node, indexToPropertyKeyNode__);
                }
            }
        }
        // No enabled path fits, so drop compiled code first; otherwise code compiled with the old
        // state would stay in use after the state changes.
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return executeAndSpecialize(targetObject, indexObject, receiver, defaultValue, node);
    }

    /**
     * Same dispatch for an index already known to be a primitive long. The long path needs no type
     * test here, and the general path receives the index boxed.
     */
    @Override
    protected Object executeWithTargetAndIndexUnchecked(Object targetObject, long indexObject, Object receiver, Object defaultValue, ReadElementNode node) {
        int state_0 = state_0_;
        if (state_0 != 0 /* is-active doNumber(Object, long, Object, Object, ReadElementNode) || doNumber(Object, Object, Object, Object, ReadElementNode, JSToPropertyKeyNode) */) {
            if ((state_0 & 0b1) != 0 /* is-active doNumber(Object, long, Object, Object, ReadElementNode) */) {
                long indexObject_ = indexObject;
                return doNumber(targetObject, indexObject_, receiver, defaultValue, node);
            }
            if ((state_0 & 0b10) != 0 /* is-active doNumber(Object, Object, Object, Object, ReadElementNode, JSToPropertyKeyNode) */) {
                JSToPropertyKeyNode indexToPropertyKeyNode__ = this.number1_indexToPropertyKeyNode_;
                if (indexToPropertyKeyNode__ != null) {
                    return doNumber(targetObject, (Object) indexObject, receiver, defaultValue, node, indexToPropertyKeyNode__);
                }
            }
        }
        // Same invalidation as the Object overload before the state changes.
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return executeAndSpecialize(targetObject, indexObject, receiver, defaultValue, node);
    }

    /**
     * Enables exactly one path per call and runs it: a Long sets 0b1, and any other index creates
     * and caches a key converter and sets 0b10. Enabled paths accumulate, so a Long and then a
     * string make state 0b11.
     */
    private Object executeAndSpecialize(Object arg0Value, Object arg1Value, Object arg2Value, Object arg3Value, ReadElementNode node) {
        int state_0 = state_0_;
        if ((arg1Value instanceof Long)) {
            long indexObject_ = (long) (Long) arg1Value;
            this.state_0_ = state_0 = state_0 | 0b1 /* add-active doNumber(Object, long, Object, Object, ReadElementNode) */;
            return doNumber(arg0Value, indexObject_, arg2Value, arg3Value, node);
        }
        // insert adopts the new converter as a child of this node before it is used.
        JSToPropertyKeyNode indexToPropertyKeyNode__ = (JSToPropertyKeyNode) insert((JSToPropertyKeyNode.create()));
        Objects.requireNonNull(indexToPropertyKeyNode__, "Specialization 'doNumber(Object, Object, Object, Object, ReadElementNode, JSToPropertyKeyNode)' cache 'indexToPropertyKeyNode' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
        // Orders the converter's construction before its reference is published, so another thread
        // that sees the field also sees an initialized node.
        VarHandle.storeStoreFence();
        this.number1_indexToPropertyKeyNode_ = indexToPropertyKeyNode__;
        // The bit is set only after the field is stored, so the general path finds the converter
        // in place.
        this.state_0_ = state_0 = state_0 | 0b10 /* add-active doNumber(Object, Object, Object, Object, ReadElementNode, JSToPropertyKeyNode) */;
        return doNumber(arg0Value, arg1Value, arg2Value, arg3Value, node, indexToPropertyKeyNode__);
    }

    @Override
    public NodeCost getCost() {
        int stateSet0 = state_0_;
        if (stateSet0 == 0) {
            return NodeCost.UNINITIALIZED;
        } else {
            // x & (x - 1) is zero only when a single bit is set: 0b01 or 0b10 give MONOMORPHIC,
            // and 0b11 gives POLYMORPHIC.
            if ((stateSet0 & (stateSet0 - 1)) == 0) {
                return NodeCost.MONOMORPHIC;
            } else {
                return NodeCost.POLYMORPHIC;
            }
        }
    }

    @Override
    public Introspection getIntrospectionData() {
        // Entry 0 is 0, followed by one entry per path holding its name, an active flag of 1 or 0,
        // and, for the general path, its cached values.
        Object[] data = new Object[3];
        data[0] = 0;
        int state_0 = state_0_;
        Object[] longSpecialization = new Object[3];
        longSpecialization[0] = "doNumber";
        if ((state_0 & 0b1) != 0) {
            longSpecialization[1] = (byte) 1;
        }
        if (longSpecialization[1] == null) {
            longSpecialization[1] = (byte) 0;
        }
        data[1] = longSpecialization;
        Object[] objectSpecialization = new Object[3];
        objectSpecialization[0] = "doNumber";
        // The general path is reported active only when both its bit is set and its converter
        // exists.
        if ((state_0 & 0b10) != 0 && number1_indexToPropertyKeyNode_ != null) {
            objectSpecialization[1] = (byte) 1;
            ArrayList<Object> cached = new ArrayList<>();
            cached.add(Arrays.asList(new Object[]{number1_indexToPropertyKeyNode_}));
            objectSpecialization[2] = cached;
        }
        if (objectSpecialization[1] == null) {
            objectSpecialization[1] = (byte) 0;
        }
        data[2] = objectSpecialization;
        return Introspection.Provider.create(data);
    }

    /**
     * Each call makes a new node with no path enabled.
     */
    @NeverDefault
    public static ReadElementNode.NumberReadElementTypeCacheNode create(Class<?> clazz) {
        return new ReadElementNodeFactory$NumberReadElementTypeCacheNodeGen(clazz);
    }

}

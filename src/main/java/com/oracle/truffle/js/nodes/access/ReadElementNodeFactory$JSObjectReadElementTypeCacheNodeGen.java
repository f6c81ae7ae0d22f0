/*
 * Dispatches an element read on a JavaScript object to one of two specializations, doLongIndex for
 * keys that arrive as long values and doObjectIndex for any key, and chooses between them by the
 * bits of state_0_. Both execute entry points take the fast path when a matching bit is set.
 * Otherwise they leave compiled code and call executeAndSpecialize, which sets the bits and
 * installs the cached FromLongNode. Once doObjectIndex is chosen it replaces doLongIndex for good,
 * so later long keys also go through it. The same state word also holds the bits of the inlined
 * array dispatch node and of both condition profiles, and every call passes all three on.
 */
package com.oracle.truffle.js.nodes.access;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.InlineSupport;
import com.oracle.truffle.api.dsl.Introspection;
import com.oracle.truffle.api.dsl.NeverDefault;
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.api.nodes.NodeCost;
import com.oracle.truffle.api.profiles.InlinedConditionProfile;
import com.oracle.truffle.api.strings.TruffleString;

import java.lang.invoke.MethodHandles;
import java.lang.invoke.VarHandle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Objects;

@GeneratedBy(ReadElementNode.JSObjectReadElementTypeCacheNode.class)
final class ReadElementNodeFactory$JSObjectReadElementTypeCacheNodeGen extends ReadElementNode.JSObjectReadElementTypeCacheNode implements Introspection.Provider {

    /**
     * Gives atomic access to state_0_, whose slices must not overlap: bit 0 and bit 1 mark the two
     * specializations, bit 2 belongs to the array dispatch node, and bits 3-4 and 5-6 belong to
     * the two profiles.
     */
    private static final InlineSupport.StateField STATE_0_UPDATER = InlineSupport.StateField.create(MethodHandles.lookup(), "state_0_");
    /**
     * The inlined array dispatch keeps one state bit at offset 2 and stores its child node in
     * arrayDispatch_field1_; both specializations receive this same instance.
     */
    private static final ReadElementNode.ArrayReadElementCacheDispatchNode INLINED_ARRAY_DISPATCH = ReadElementNodeFactory.ArrayReadElementCacheDispatchNodeGen.inline(InlineSupport.InlineTarget.create(ReadElementNode.ArrayReadElementCacheDispatchNode.class, STATE_0_UPDATER.subUpdater(2, 1), InlineSupport.ReferenceField.create(MethodHandles.lookup(), "arrayDispatch_field1_", Node.class)));
    /**
     * Two-bit profile at bits 3-4, which records the branch outcomes its condition has shown so
     * far.
     */
    private static final InlinedConditionProfile INLINED_ARRAY_IF = InlinedConditionProfile.inline(InlineSupport.InlineTarget.create(InlinedConditionProfile.class, STATE_0_UPDATER.subUpdater(3, 2)));
    /**
     * Second two-bit profile at bits 5-6, placed directly after the first so the slices don't
     * overlap.
     */
    private static final InlinedConditionProfile INLINED_ARRAY_INDEX_IF = InlinedConditionProfile.inline(InlineSupport.InlineTarget.create(InlinedConditionProfile.class, STATE_0_UPDATER.subUpdater(5, 2)));

    /**
     * Compiled code treats these bits as constants, which is why every change to the
     * specialization bits is preceded by transferToInterpreterAndInvalidate.
     */
    @CompilerDirectives.CompilationFinal @InlineSupport.UnsafeAccessedField private int state_0_;
    /**
     * Backing storage for the child node of the inlined array dispatch; it is written only through
     * INLINED_ARRAY_DISPATCH.
     */
    @Node.Child @InlineSupport.UnsafeAccessedField private Node arrayDispatch_field1_;
    /**
     * Cache for doLongIndex, non-null only while bit 0 is set; it is cleared when doObjectIndex
     * takes over.
     */
    @Node.Child private TruffleString.FromLongNode longIndex_fromLong_;

    private ReadElementNodeFactory$JSObjectReadElementTypeCacheNodeGen() {
    }

    @Override
    protected Object executeExpectReturn(Object target, Object key, Object value, Object receiver, ReadElementNode root, int elementType) {
        int state_0 = state_0_;
        // If neither bit 0 nor bit 1 is set, the node is still uninitialized and goes straight to
        // specialization.
        if ((state_0 & 0b11) != 0 /* is-active doLongIndex(Object, long, Object, Object, ReadElementNode, int, ArrayReadElementCacheDispatchNode, InlinedConditionProfile, InlinedConditionProfile, TruffleString.FromLongNode) || doObjectIndex(Object, Object, Object, Object, ReadElementNode, int, ArrayReadElementCacheDispatchNode, InlinedConditionProfile, InlinedConditionProfile) */) {
            // The Long test is needed because this entry receives a boxed key; a key of any other
            // type falls through to doObjectIndex if that is active.
            if ((state_0 & 0b1) != 0 /* is-active doLongIndex(Object, long, Object, Object, ReadElementNode, int, ArrayReadElementCacheDispatchNode, InlinedConditionProfile, InlinedConditionProfile, TruffleString.FromLongNode) */ && key instanceof Long) {
                long assumedKey1 = (long) key;
                TruffleString.FromLongNode longIndex_fromLong__ = this.longIndex_fromLong_;
                // A null cache falls through instead of calling doLongIndex without its
                // FromLongNode.
                if (longIndex_fromLong__ != null) {
                    return doLongIndex(target, assumedKey1, value, receiver, root, elementType, INLINED_ARRAY_DISPATCH, INLINED_ARRAY_IF, INLINED_ARRAY_INDEX_IF, longIndex_fromLong__);
                }
            }
            if ((state_0 & 0b10) != 0 /* is-active doObjectIndex(Object, Object, Object, Object, ReadElementNode, int, ArrayReadElementCacheDispatchNode, InlinedConditionProfile, InlinedConditionProfile) */) {
                return doObjectIndex(target, key, value, receiver, root, elementType, INLINED_ARRAY_DISPATCH, INLINED_ARRAY_IF, INLINED_ARRAY_INDEX_IF);
            }
        }
        // Reached on the first call or when the key doesn't fit the active specialization;
        // invalidating discards compiled code that assumed the old bits.
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return executeAndSpecialize(target, key, value, receiver, root, elementType);
    }

    @Override
    protected Object executeExpectReturn(Object target, long key, Object value, Object receiver, ReadElementNode root, int elementType) {
        int state_0 = state_0_;
        if ((state_0 & 0b11) != 0 /* is-active doLongIndex(Object, long, Object, Object, ReadElementNode, int, ArrayReadElementCacheDispatchNode, InlinedConditionProfile, InlinedConditionProfile, TruffleString.FromLongNode) || doObjectIndex(Object, Object, Object, Object, ReadElementNode, int, ArrayReadElementCacheDispatchNode, InlinedConditionProfile, InlinedConditionProfile) */) {
            // The key is already a primitive long here, so only the state bit is checked and no
            // type test is needed.
            if ((state_0 & 0b1) != 0 /* is-active doLongIndex(Object, long, Object, Object, ReadElementNode, int, ArrayReadElementCacheDispatchNode, InlinedConditionProfile, InlinedConditionProfile, TruffleString.FromLongNode) */) {
                long assumedKey1 = key;
                TruffleString.FromLongNode longIndex_fromLong__ = this.longIndex_fromLong_;
                if (longIndex_fromLong__ != null) {
                    return doLongIndex(target, assumedKey1, value, receiver, root, elementType, INLINED_ARRAY_DISPATCH, INLINED_ARRAY_IF, INLINED_ARRAY_INDEX_IF, longIndex_fromLong__);
                }
            }
            if ((state_0 & 0b10) != 0 /* is-active doObjectIndex(Object, Object, Object, Object, ReadElementNode, int, ArrayReadElementCacheDispatchNode, InlinedConditionProfile, InlinedConditionProfile) */) {
                // The long key is boxed here to fit the Object parameter of doObjectIndex.
                return doObjectIndex(target, key, value, receiver, root, elementType, INLINED_ARRAY_DISPATCH, INLINED_ARRAY_IF, INLINED_ARRAY_INDEX_IF);
            }
        }
        CompilerDirectives.transferToInterpreterAndInvalidate();
        // The key is boxed for executeAndSpecialize, which then sees it as a Long.
        return executeAndSpecialize(target, key, value, receiver, root, elementType);
    }

    /**
     * Chooses the specialization on the slow path. Example: a first call with Long key 5 on state
     * 0 installs doLongIndex (state 0b01). A later String key moves the state to 0b10 and drops
     * the FromLongNode. A Long key after that finds bit 1 set and goes straight to doObjectIndex.
     */
    private Object executeAndSpecialize(Object target, Object key, Object value, Object receiver, ReadElementNode root, int elementType) {
        int state_0 = state_0_;
        // doObjectIndex excludes doLongIndex, so once bit 1 is set, long keys are never
        // specialized again.
        if ((state_0 & 0b10) == 0 /* is-not doObjectIndex(Object, Object, Object, Object, ReadElementNode, int, ArrayReadElementCacheDispatchNode, InlinedConditionProfile, InlinedConditionProfile) */) {
            if (key instanceof Long) {
                long assumedKey1 = (long) key;
                // insert adopts the new node as a child of this node before it is stored.
                TruffleString.FromLongNode fromLongNode = this.insert((TruffleString.FromLongNode.create()));
                Objects.requireNonNull(fromLongNode, "Specialization 'doLongIndex(Object, long, Object, Object, ReadElementNode, int, ArrayReadElementCacheDispatchNode, InlinedConditionProfile, InlinedConditionProfile, FromLongNode)' cache 'fromLong' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                // Orders the writes that build the node before the write that publishes it, so a
                // thread that reads a non-null longIndex_fromLong_ never sees a partly built node.
                VarHandle.storeStoreFence();
                longIndex_fromLong_ = fromLongNode;
                // The cache is stored before the bit, matching the fast path, which checks the bit
                // and then tests the cache for null.
                state_0_ = state_0 = state_0 | 0b1 /* add-active doLongIndex(Object, long, Object, Object, ReadElementNode, int, ArrayReadElementCacheDispatchNode, InlinedConditionProfile, InlinedConditionProfile, TruffleString.FromLongNode) */;
                return doLongIndex(target, assumedKey1, value, receiver, root, elementType, INLINED_ARRAY_DISPATCH, INLINED_ARRAY_IF, INLINED_ARRAY_INDEX_IF, fromLongNode);
            }
        }
        // Dropping the cache and clearing bit 0 (mask 0xfffffffe) while setting bit 1 keeps at
        // most one of the two bits set; the dispatch and profile bits above them are kept.
        longIndex_fromLong_ = null;
        state_0_ = state_0 = (state_0 & 0xfffffffe /* remove-inactive doLongIndex(Object, long, Object, Object, ReadElementNode, int, ArrayReadElementCacheDispatchNode, InlinedConditionProfile, InlinedConditionProfile, TruffleString.FromLongNode) */) | 0b10 /* add-active doObjectIndex(Object, Object, Object, Object, ReadElementNode, int, ArrayReadElementCacheDispatchNode, InlinedConditionProfile, InlinedConditionProfile) */;
        return doObjectIndex(target, key, value, receiver, root, elementType, INLINED_ARRAY_DISPATCH, INLINED_ARRAY_IF, INLINED_ARRAY_INDEX_IF);
    }

    @Override
    public NodeCost getCost() {
        int state_0 = state_0_;
        // Mask 0b11 selects only the two specialization bits.
        if ((state_0 & 0b11) == 0 /* is-not doLongIndex(Object, long, Object, Object, ReadElementNode, int, ArrayReadElementCacheDispatchNode, InlinedConditionProfile, InlinedConditionProfile, TruffleString.FromLongNode) || doObjectIndex(Object, Object, Object, Object, ReadElementNode, int, ArrayReadElementCacheDispatchNode, InlinedConditionProfile, InlinedConditionProfile) */) {
            return NodeCost.UNINITIALIZED;
        } else if (((state_0 & 0b11) & ((state_0 & 0b11) - 1)) == 0 /* is-single doLongIndex(Object, long, Object, Object, ReadElementNode, int, ArrayReadElementCacheDispatchNode, InlinedConditionProfile, InlinedConditionProfile, TruffleString.FromLongNode) || doObjectIndex(Object, Object, Object, Object, ReadElementNode, int, ArrayReadElementCacheDispatchNode, InlinedConditionProfile, InlinedConditionProfile) */) {
            return NodeCost.MONOMORPHIC;
        }
        return NodeCost.POLYMORPHIC;
    }

    @Override
    public Introspection getIntrospectionData() {
        // reps[0] is a format marker, followed by one entry per specialization in declaration
        // order, each holding the name, a state byte and the list of cached values.
        Object[] reps = new Object[3];
        reps[(0)] = 0;
        {
            /* Specialization 0: JSObjectReadElementTypeCacheNode.doLongIndex(Object, long, Object, Object, ReadElementNode, int, ArrayReadElementCacheDispatchNode, InlinedConditionProfile, InlinedConditionProfile, FromLongNode) */
            int state_0 = state_0_;
            Object[] data = new Object[3];
            data[(0)] = "doLongIndex";
            // Reported active only when the bit is set and the cache is present, the same test the
            // fast path uses.
            if ((state_0 & 0b1) != 0 /* is-active */ && longIndex_fromLong_ != null) {
                data[(1)] = (byte) 0b1 /* is-active */;
                Object[] rep = { INLINED_ARRAY_DISPATCH, INLINED_ARRAY_IF, INLINED_ARRAY_INDEX_IF, longIndex_fromLong_ };
                ArrayList<Object> values = new ArrayList<>();
                values.add(Arrays.asList(rep));
                data[(2)] = values;
            }
            if (data[(1)] == null) {
                if ((state_0 & 0b10) != 0 /* is-active */) {
                    // Inactive because doObjectIndex replaced it, which introspection reports
                    // apart from never having been used.
                    data[(1)] = (byte) 0b10 /* is-active-after-exclude */;
                } else {
                    data[(1)] = (byte) 0b0 /* is-not-active */;
                }
            }
            reps[(1)] = data;
        }
        {
            /* Specialization 1: JSObjectReadElementTypeCacheNode.doObjectIndex(Object, Object, Object, Object, ReadElementNode, int, ArrayReadElementCacheDispatchNode, InlinedConditionProfile, InlinedConditionProfile) */
            int state_0 = state_0_;
            Object[] data = new Object[3];
            data[(0)] = "doObjectIndex";
            if ((state_0 & 0b10) != 0 /* is-active */) {
                data[(1)] = (byte) 0b1 /* is-active */;
                Object[] rep = { INLINED_ARRAY_DISPATCH, INLINED_ARRAY_IF, INLINED_ARRAY_INDEX_IF };
                ArrayList<Object> values = new ArrayList<>();
                values.add(Arrays.asList(rep));
                data[(2)] = values;
            }
            if (data[(1)] == null) {
                data[(1)] = (byte) 0b0 /* is-not-active */;
            }
            reps[(2)] = data;
        }
        return Introspection.Provider.create(reps);
    }

    @NeverDefault
    public static ReadElementNode.JSObjectReadElementTypeCacheNode create() {
        return new ReadElementNodeFactory$JSObjectReadElementTypeCacheNodeGen();
    }

}

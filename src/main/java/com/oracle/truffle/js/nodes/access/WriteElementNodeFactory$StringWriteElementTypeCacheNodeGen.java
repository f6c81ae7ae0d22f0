/*
 * Handles element writes whose target is a string, choosing between two specializations held as
 * bits 0 and 1 of state_0_. A Long index runs doStringIntegerIndex, and any other index runs
 * doString with two child nodes created on first use. Activating doString clears the Long-index
 * bit, so the general case replaces the narrow one rather than sitting beside it. Once that
 * happens, every index, Long or not, goes to doString. The two inlined profiles use bits 2 to 5 of
 * the same word, and getCost and getIntrospectionData decode only the two low bits.
 */
package com.oracle.truffle.js.nodes.access;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.CompilerDirectives.CompilationFinal;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.InlineSupport;
import com.oracle.truffle.api.dsl.InlineSupport.UnsafeAccessedField;
import com.oracle.truffle.api.dsl.Introspection;
import com.oracle.truffle.api.dsl.NeverDefault;
import com.oracle.truffle.api.nodes.Node.Child;
import com.oracle.truffle.api.nodes.NodeCost;
import com.oracle.truffle.api.profiles.InlinedConditionProfile;
import com.oracle.truffle.js.nodes.cast.JSToPropertyKeyNode;
import com.oracle.truffle.js.nodes.cast.ToArrayIndexNode;

import java.lang.invoke.MethodHandles;
import java.lang.invoke.VarHandle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Objects;

/**
 * Specialized node for element writes on string targets: a long index uses
 * {@code doStringIntegerIndex}, any other index uses {@code doString}.
 */
@GeneratedBy(WriteElementNode.StringWriteElementTypeCacheNode.class)
final class WriteElementNodeFactory$StringWriteElementTypeCacheNodeGen extends WriteElementNode.StringWriteElementTypeCacheNode implements Introspection.Provider {

    /**
     * Both updaters cover the same field, state_0_. The profiles they slice, at bits 2-3 and 4-5,
     * do not overlap each other or the activation bits 0-1.
     */
    private static final InlineSupport.StateField STATE_0_UPDATER = InlineSupport.StateField.create(MethodHandles.lookup(), "state_0_");
    private static final InlineSupport.StateField STATE_0_StringWriteElementTypeCacheNode_UPDATER = InlineSupport.StateField.create(MethodHandles.lookup(), "state_0_");

    /**
     * Bit 0 means doStringIntegerIndex is active and bit 1 means doString is active. The higher
     * bits belong to the inlined profiles.
     */
    @CompilationFinal @UnsafeAccessedField private int state_0_;
    /**
     * These children are used only by doString and stay null until executeAndSpecialize first
     * reaches the general case. The fast path checks both for null before using them.
     */
    @Child private ToArrayIndexNode string_toArrayIndexNode_;
    @Child private JSToPropertyKeyNode string_indexToPropertyKeyNode_;

    private static final InlinedConditionProfile INLINED_IS_IMMUTABLE = InlinedConditionProfile.inline(InlineSupport.InlineTarget.create(InlinedConditionProfile.class, STATE_0_UPDATER.subUpdater(2, 2)));
    private static final InlinedConditionProfile INLINED_STRING_IS_INDEX_PROFILE_ = InlinedConditionProfile.inline(InlineSupport.InlineTarget.create(InlinedConditionProfile.class, STATE_0_StringWriteElementTypeCacheNode_UPDATER.subUpdater(4, 2)));

    private WriteElementNodeFactory$StringWriteElementTypeCacheNodeGen() {
    }

    @Override
    protected void executeWithTargetAndIndexUnguarded(Object target, Object index, Object value, Object receiver, WriteElementNode node) {
        int state_0 = state_0_;
        // Masking with 0b11 ignores the profile bits, so only the activation bits decide whether
        // any fast path exists.
        if ((state_0 & 0b11) != 0 /* is-active */) {
            // The Long check runs on every call because the index type can vary. A non-Long index
            // with only bit 0 set falls through to respecialization.
            if ((state_0 & 0b1) != 0 /* is-active StringWriteElementTypeCacheNode.doStringIntegerIndex(Object, long, Object, Object, WriteElementNode, InlinedConditionProfile) */ && (index instanceof Long)) {
                long index_long = (long) index;
                doStringIntegerIndex(target, index_long, value, receiver, node, INLINED_IS_IMMUTABLE);
                return;
            }
            // A Long index also reaches this branch once activating doString has cleared bit 0.
            if ((state_0 & 0b10) != 0 /* is-active StringWriteElementTypeCacheNode.doString(Object, Object, Object, Object, WriteElementNode, InlinedConditionProfile, InlinedConditionProfile, ToArrayIndexNode, JSToPropertyKeyNode) */) {
                ToArrayIndexNode toArrayIndexNodeToArrayIndexNode__ = this.string_toArrayIndexNode_;
                if (toArrayIndexNodeToArrayIndexNode__ != null) {
                    JSToPropertyKeyNode indexToPropertyKeyNodeJSToPropertyKeyNode__ = this.string_indexToPropertyKeyNode_;
                    if (indexToPropertyKeyNodeJSToPropertyKeyNode__ != null) {
                        doString(target, index, value, receiver, node, INLINED_IS_IMMUTABLE, INLINED_STRING_IS_INDEX_PROFILE_, toArrayIndexNodeToArrayIndexNode__, indexToPropertyKeyNodeJSToPropertyKeyNode__);
                        return;
                    }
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
        // A Long index picks the narrow specialization only while doString is inactive. For
        // example, with state 0b10 and index 5L this branch is skipped and doString handles the
        // write.
        if ((state_0 & 0b10) == 0 /* is-not-active StringWriteElementTypeCacheNode.doString(Object, Object, Object, Object, WriteElementNode, InlinedConditionProfile, InlinedConditionProfile, ToArrayIndexNode, JSToPropertyKeyNode) */ && (index instanceof Long)) {
            long index_long = (long) index;
            this.state_0_ = state_0 | 0b1 /* add-active StringWriteElementTypeCacheNode.doStringIntegerIndex(Object, long, Object, Object, WriteElementNode, InlinedConditionProfile) */;
            doStringIntegerIndex(target, index_long, value, receiver, node, INLINED_IS_IMMUTABLE);
            return;
        }
        {
            // Children are inserted so they are adopted into the node tree. Each store-store fence
            // makes the child fully published before its field is set. The state bit is set only
            // after both fields are set, so the fast path never sees an active bit with a missing
            // child.
            ToArrayIndexNode toArrayIndexNodeToArrayIndexNode__ = (ToArrayIndexNode) insert((ToArrayIndexNode.createNoToPropertyKey()));
            Objects.requireNonNull(toArrayIndexNodeToArrayIndexNode__, "Specialization 'doString(Object, Object, Object, Object, WriteElementNode, InlinedConditionProfile, InlinedConditionProfile, ToArrayIndexNode, JSToPropertyKeyNode)' cache 'toArrayIndexNode' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
            VarHandle.storeStoreFence();
            this.string_toArrayIndexNode_ = toArrayIndexNodeToArrayIndexNode__;
            JSToPropertyKeyNode indexToPropertyKeyNodeJSToPropertyKeyNode__ = (JSToPropertyKeyNode) insert((JSToPropertyKeyNode.create()));
            Objects.requireNonNull(indexToPropertyKeyNodeJSToPropertyKeyNode__, "Specialization 'doString(Object, Object, Object, Object, WriteElementNode, InlinedConditionProfile, InlinedConditionProfile, ToArrayIndexNode, JSToPropertyKeyNode)' cache 'indexToPropertyKeyNode' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
            VarHandle.storeStoreFence();
            this.string_indexToPropertyKeyNode_ = indexToPropertyKeyNodeJSToPropertyKeyNode__;
            // This clears bit 0 and sets bit 1, turning state 0b01 into 0b10, so
            // doStringIntegerIndex is replaced rather than kept alongside doString.
            this.state_0_ = (state_0 & ~(0b1)) /* remove-active StringWriteElementTypeCacheNode.doStringIntegerIndex(Object, long, Object, Object, WriteElementNode, InlinedConditionProfile) */ | 0b10 /* add-active StringWriteElementTypeCacheNode.doString(Object, Object, Object, Object, WriteElementNode, InlinedConditionProfile, InlinedConditionProfile, ToArrayIndexNode, JSToPropertyKeyNode) */;
            doString(target, index, value, receiver, node, INLINED_IS_IMMUTABLE, INLINED_STRING_IS_INDEX_PROFILE_, toArrayIndexNodeToArrayIndexNode__, indexToPropertyKeyNodeJSToPropertyKeyNode__);
            return;
        }
    }

    @Override
    public NodeCost getCost() {
        int state_0 = state_0_;
        // x & (x - 1) clears the lowest set bit, so a zero result means exactly one activation bit
        // is set. For example, 0b10 & 0b01 = 0 gives MONOMORPHIC.
        if ((state_0 & 0b11) == 0) {
            return NodeCost.UNINITIALIZED;
        } else if ((state_0 & 0b11 & (state_0 & 0b11) - 1) == 0) {
            return NodeCost.MONOMORPHIC;
        } else {
            return NodeCost.POLYMORPHIC;
        }
    }

    @Override
    public Introspection getIntrospectionData() {
        int state_0 = state_0_;
        Object[] $doStringIntegerIndexStringWriteElementTypeCacheNoded = new Object[3];
        $doStringIntegerIndexStringWriteElementTypeCacheNoded[0] = "doStringIntegerIndex";
        // The state byte for doStringIntegerIndex is 1 when it is active and 2 when doString is
        // active in its place. It is 0 when neither has run.
        if ((state_0 & 0b1) != 0 /* is-active doStringIntegerIndex(Object, long, Object, Object, WriteElementNode, InlinedConditionProfile) */) {
            $doStringIntegerIndexStringWriteElementTypeCacheNoded[1] = (byte)1;
            ArrayList<Object> cached = new ArrayList<>();
            cached.add(Arrays.asList(INLINED_IS_IMMUTABLE));
            $doStringIntegerIndexStringWriteElementTypeCacheNoded[2] = cached;
        }
        if ($doStringIntegerIndexStringWriteElementTypeCacheNoded[1] == null) {
            if ((state_0 & 0b10) != 0 /* is-active doString(Object, Object, Object, Object, WriteElementNode, InlinedConditionProfile, InlinedConditionProfile, ToArrayIndexNode, JSToPropertyKeyNode) */) {
                $doStringIntegerIndexStringWriteElementTypeCacheNoded[1] = (byte)2;
            } else {
                $doStringIntegerIndexStringWriteElementTypeCacheNoded[1] = (byte)0;
            }
        }
        Object[] $doStringStringWriteElementTypeCacheNoded1 = new Object[3];
        $doStringStringWriteElementTypeCacheNoded1[0] = "doString";
        if ((state_0 & 0b10) != 0 /* is-active doString(Object, Object, Object, Object, WriteElementNode, InlinedConditionProfile, InlinedConditionProfile, ToArrayIndexNode, JSToPropertyKeyNode) */) {
            // doString is reported as active only when both of its children are also present.
            if (string_toArrayIndexNode_ != null && string_indexToPropertyKeyNode_ != null) {
                $doStringStringWriteElementTypeCacheNoded1[1] = (byte)1;
                ArrayList<Object> cached1 = new ArrayList<>();
                cached1.add(Arrays.asList(INLINED_IS_IMMUTABLE, INLINED_STRING_IS_INDEX_PROFILE_, string_toArrayIndexNode_, string_indexToPropertyKeyNode_));
                $doStringStringWriteElementTypeCacheNoded1[2] = cached1;
            }
        }
        if ($doStringStringWriteElementTypeCacheNoded1[1] == null) {
            $doStringStringWriteElementTypeCacheNoded1[1] = (byte)0;
        }
        return Introspection.Provider.create(new Object[]{ 0, $doStringIntegerIndexStringWriteElementTypeCacheNoded, $doStringStringWriteElementTypeCacheNoded1 });
    }

    /**
     * Each call returns a new node with state zero and no children, so both children are created
     * lazily on the first non-Long write.
     */
    @NeverDefault
    public static WriteElementNode.StringWriteElementTypeCacheNode create() {
        return new WriteElementNodeFactory$StringWriteElementTypeCacheNodeGen();
    }

}

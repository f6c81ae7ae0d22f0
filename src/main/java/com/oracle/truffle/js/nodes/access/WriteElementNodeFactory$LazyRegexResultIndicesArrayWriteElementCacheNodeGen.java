/*
 * Handles a write into a JS object's script array when that array is a
 * LazyRegexResultIndicesArray, forwarding to doLazyRegexREsultIndicesArray and returning its
 * boolean. The state int packs an activation flag in bit 0 with an inlined in-bounds condition
 * profile in bits 1 and 2. Until the flag is set, and whenever the array has a different type,
 * execution leaves compiled code and goes through executeAndSpecialize. That method either turns
 * the path on and writes, or rejects the arguments with an exception.
 */
package com.oracle.truffle.js.nodes.access;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.InlineSupport;
import com.oracle.truffle.api.dsl.Introspection;
import com.oracle.truffle.api.dsl.NeverDefault;
import com.oracle.truffle.api.dsl.UnsupportedSpecializationException;
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.api.nodes.NodeCost;
import com.oracle.truffle.api.profiles.InlinedConditionProfile;
import com.oracle.truffle.js.runtime.array.ScriptArray;
import com.oracle.truffle.js.runtime.array.dyn.LazyRegexResultIndicesArray;
import com.oracle.truffle.js.runtime.objects.JSDynamicObject;

import java.lang.invoke.MethodHandles;
import java.util.ArrayList;
import java.util.Arrays;

@GeneratedBy(WriteElementNode.LazyRegexResultIndicesArrayWriteElementCacheNode.class)
final class WriteElementNodeFactory$LazyRegexResultIndicesArrayWriteElementCacheNodeGen extends WriteElementNode.LazyRegexResultIndicesArrayWriteElementCacheNode implements Introspection.Provider {

    private static final InlineSupport.StateField STATE_UPDATER = InlineSupport.StateField.create(MethodHandles.lookup(), "state_0_");
    /**
     * Profile bits 1 and 2 share state_0_ with activation bit 0, so the path checks below test
     * only 0b1.
     */
    private static final InlinedConditionProfile INLINED_IN_BOUNDS_IF_ = InlinedConditionProfile.inline(InlineSupport.InlineTarget.create(InlinedConditionProfile.class, STATE_UPDATER.subUpdater(1, 2)));

    @CompilerDirectives.CompilationFinal @InlineSupport.UnsafeAccessedField private int state_0_;

    private WriteElementNodeFactory$LazyRegexResultIndicesArrayWriteElementCacheNodeGen() {
    }

    @Override
    protected boolean executeSetArray(JSDynamicObject arg0Value, ScriptArray arg1Value, long arg2Value, Object arg3Value, WriteElementNode arg4Value) {
        int state = state_0_;
        if ((state & 0b1) != 0 /* is-active doLazyRegexREsultIndicesArray(JSDynamicObject, LazyRegexResultIndicesArray, long, Object, WriteElementNode, InlinedConditionProfile) */ && arg1Value instanceof LazyRegexResultIndicesArray) {
            LazyRegexResultIndicesArray arg1Value_ = (LazyRegexResultIndicesArray) arg1Value;
            return doLazyRegexREsultIndicesArray(arg0Value, arg1Value_, arg2Value, arg3Value, arg4Value, INLINED_IN_BOUNDS_IF_);
        }
        // Compiled code is discarded before specialization runs, even when that specialization
        // ends in an exception.
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return executeAndSpecialize(arg0Value, arg1Value, arg2Value, arg3Value, arg4Value);
    }

    /**
     * There is no second path to try, so a mismatched array type throws
     * UnsupportedSpecializationException right after the type test. The array of five nulls lines
     * up with the five arguments, because none of them comes from a child node.
     */
    private boolean executeAndSpecialize(JSDynamicObject arg0Value, ScriptArray arg1Value, long arg2Value, Object arg3Value, WriteElementNode arg4Value) {
        int state = state_0_;
        if (arg1Value instanceof LazyRegexResultIndicesArray) {
            LazyRegexResultIndicesArray arg1Value_ = (LazyRegexResultIndicesArray) arg1Value;
            this.state_0_ = state = state | 0b1 /* add-active doLazyRegexREsultIndicesArray(JSDynamicObject, LazyRegexResultIndicesArray, long, Object, WriteElementNode, InlinedConditionProfile) */;
            return doLazyRegexREsultIndicesArray(arg0Value, arg1Value_, arg2Value, arg3Value, arg4Value, INLINED_IN_BOUNDS_IF_);
        }
        throw new UnsupportedSpecializationException(this, new Node[] {null, null, null, null, null}, arg0Value, arg1Value, arg2Value, arg3Value, arg4Value);
    }

    @Override
    public NodeCost getCost() {
        int state = state_0_;
        // A single path means only two cost values are possible: UNINITIALIZED before the first
        // write and MONOMORPHIC after it.
        if ((state & 0b1) == 0 /* is-not-active doLazyRegexREsultIndicesArray(JSDynamicObject, LazyRegexResultIndicesArray, long, Object, WriteElementNode, InlinedConditionProfile) */) {
            return NodeCost.UNINITIALIZED;
        } else {
            return NodeCost.MONOMORPHIC;
        }
    }

    @Override
    public Introspection getIntrospectionData() {
        // Two slots: 0, then [name, 1 or 0, list containing the in-bounds profile]. The list is
        // left null until the path becomes active.
        Object[] s0 = new Object[2];
        s0[0] = 0;
        int state = state_0_;
        Object[] s1 = new Object[3];
        s1[0] = "doLazyRegexREsultIndicesArray";
        if ((state & 0b1) != 0 /* is-active doLazyRegexREsultIndicesArray(JSDynamicObject, LazyRegexResultIndicesArray, long, Object, WriteElementNode, InlinedConditionProfile) */) {
            s1[1] = (byte) 1;
            ArrayList<Object> if0 = new ArrayList<>();
            if0.add(Arrays.<Object> asList(INLINED_IN_BOUNDS_IF_));
            s1[2] = if0;
        }
        if (s1[1] == null) {
            s1[1] = (byte) 0;
        }
        s0[1] = s1;
        return Introspection.Provider.create(s0);
    }

    @NeverDefault
    public static WriteElementNode.LazyRegexResultIndicesArrayWriteElementCacheNode create() {
        return new WriteElementNodeFactory$LazyRegexResultIndicesArrayWriteElementCacheNodeGen();
    }

}

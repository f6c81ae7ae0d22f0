/*
 * Handles a write into a JS object's script array when that array is a LazyRegexResultArray. It
 * passes the object, array, long index, value and caller node to doLazyRegexResultArray and
 * returns that call's boolean result. Bit 0 of the state records that the path is active, and bits
 * 1 and 2 hold the in-bounds condition profile. The first call, or any call with another array
 * type, drops to the interpreter and goes through executeAndSpecialize, which either activates the
 * path or throws.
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
import com.oracle.truffle.js.runtime.array.dyn.LazyRegexResultArray;
import com.oracle.truffle.js.runtime.objects.JSDynamicObject;

import java.lang.invoke.MethodHandles;
import java.util.ArrayList;
import java.util.Arrays;

@GeneratedBy(WriteElementNode.LazyRegexResultArrayWriteElementCacheNode.class)
final class WriteElementNodeFactory$LazyRegexResultArrayWriteElementCacheNodeGen extends WriteElementNode.LazyRegexResultArrayWriteElementCacheNode implements Introspection.Provider {

    private static final InlineSupport.StateField STATE_UPDATER = InlineSupport.StateField.create(MethodHandles.lookup(), "state_0_");
    /**
     * The in-bounds profile occupies bits 1 and 2 of state_0_, next to activation bit 0, so the
     * checks below mask with 0b1.
     */
    private static final InlinedConditionProfile INLINED_IN_BOUNDS_IF_ = InlinedConditionProfile.inline(InlineSupport.InlineTarget.create(InlinedConditionProfile.class, STATE_UPDATER.subUpdater(1, 2)));

    @CompilerDirectives.CompilationFinal @InlineSupport.UnsafeAccessedField private int state_0_;

    private WriteElementNodeFactory$LazyRegexResultArrayWriteElementCacheNodeGen() {
    }

    @Override
    protected boolean executeSetArray(JSDynamicObject arg0Value, ScriptArray arg1Value, long arg2Value, Object arg3Value, WriteElementNode arg4Value) {
        int state = state_0_;
        if ((state & 0b1) != 0 /* is-active doLazyRegexResultArray(JSDynamicObject, LazyRegexResultArray, long, Object, WriteElementNode, InlinedConditionProfile) */ && arg1Value instanceof LazyRegexResultArray) {
            LazyRegexResultArray arg1Value_ = (LazyRegexResultArray) arg1Value;
            return doLazyRegexResultArray(arg0Value, arg1Value_, arg2Value, arg3Value, arg4Value, INLINED_IN_BOUNDS_IF_);
        }
        // Invalidation happens even when specialization will throw, because the state may be about
        // to change.
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return executeAndSpecialize(arg0Value, arg1Value, arg2Value, arg3Value, arg4Value);
    }

    /**
     * With a single path, this either sets bit 0 and performs the write, or throws
     * UnsupportedSpecializationException. The five nulls match the five arguments, since no child
     * node supplies any of them.
     */
    private boolean executeAndSpecialize(JSDynamicObject arg0Value, ScriptArray arg1Value, long arg2Value, Object arg3Value, WriteElementNode arg4Value) {
        int state = state_0_;
        if (arg1Value instanceof LazyRegexResultArray) {
            LazyRegexResultArray arg1Value_ = (LazyRegexResultArray) arg1Value;
            this.state_0_ = state = state | 0b1 /* add-active doLazyRegexResultArray(JSDynamicObject, LazyRegexResultArray, long, Object, WriteElementNode, InlinedConditionProfile) */;
            return doLazyRegexResultArray(arg0Value, arg1Value_, arg2Value, arg3Value, arg4Value, INLINED_IN_BOUNDS_IF_);
        }
        throw new UnsupportedSpecializationException(this, new Node[] {null, null, null, null, null}, arg0Value, arg1Value, arg2Value, arg3Value, arg4Value);
    }

    @Override
    public NodeCost getCost() {
        int state = state_0_;
        // With one path, the node reports only UNINITIALIZED or MONOMORPHIC, never POLYMORPHIC.
        if ((state & 0b1) == 0 /* is-not-active doLazyRegexResultArray(JSDynamicObject, LazyRegexResultArray, long, Object, WriteElementNode, InlinedConditionProfile) */) {
            return NodeCost.UNINITIALIZED;
        } else {
            return NodeCost.MONOMORPHIC;
        }
    }

    @Override
    public Introspection getIntrospectionData() {
        // Two slots: 0, then [name, active flag, list holding the in-bounds profile]. The list
        // stays null while the path is inactive.
        Object[] s0 = new Object[2];
        s0[0] = 0;
        int state = state_0_;
        Object[] s1 = new Object[3];
        s1[0] = "doLazyRegexResultArray";
        if ((state & 0b1) != 0 /* is-active doLazyRegexResultArray(JSDynamicObject, LazyRegexResultArray, long, Object, WriteElementNode, InlinedConditionProfile) */) {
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
    public static WriteElementNode.LazyRegexResultArrayWriteElementCacheNode create() {
        return new WriteElementNodeFactory$LazyRegexResultArrayWriteElementCacheNodeGen();
    }

}

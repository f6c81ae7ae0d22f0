/*
 * Serves element reads for objects stored as a HolesJSObjectArray through a single specialization,
 * doHolesJSObjectArray. Control enters at executeArrayGet, where the fast path needs both the
 * active bit in state_0_ and a matching array type. Anything else deoptimizes into
 * executeAndSpecialize, which enables the specialization or throws
 * UnsupportedSpecializationException. The three condition profiles keep their data in the same
 * state_0_ word, and getCost and getIntrospectionData report from it.
 */
package com.oracle.truffle.js.nodes.access;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.CompilerDirectives.CompilationFinal;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.InlineSupport;
import com.oracle.truffle.api.dsl.InlineSupport.UnsafeAccessedField;
import com.oracle.truffle.api.dsl.Introspection;
import com.oracle.truffle.api.dsl.NeverDefault;
import com.oracle.truffle.api.dsl.UnsupportedSpecializationException;
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.api.nodes.NodeCost;
import com.oracle.truffle.api.profiles.InlinedConditionProfile;
import com.oracle.truffle.js.runtime.JSContext;
import com.oracle.truffle.js.runtime.array.ScriptArray;
import com.oracle.truffle.js.runtime.array.dyn.HolesJSObjectArray;
import com.oracle.truffle.js.runtime.objects.JSDynamicObject;

import java.lang.invoke.MethodHandles;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@GeneratedBy(ReadElementNode.HolesJSObjectArrayReadElementCacheNode.class)
final class ReadElementNodeFactory$HolesJSObjectArrayReadElementCacheNodeGen extends ReadElementNode.HolesJSObjectArrayReadElementCacheNode implements Introspection.Provider {

    /**
     * Binds to the state_0_ field through this class's own lookup, which grants access to the
     * private field.
     */
    private static final InlineSupport.StateField STATE_UPDATER = InlineSupport.StateField.create(MethodHandles.lookup(), "state_0_");
    /**
     * This profile takes two bits at offset 1, since bit 0 is reserved for the specialization
     * flag; the next profiles start at offsets 3 and 5, so each range follows the last with no
     * gap.
     */
    private static final InlinedConditionProfile inBoundsProfile = InlinedConditionProfile.inline(InlineSupport.InlineTarget.create(InlinedConditionProfile.class, STATE_UPDATER.subUpdater(1, 2)));
    private static final InlinedConditionProfile notHoleValueProfile = InlinedConditionProfile.inline(InlineSupport.InlineTarget.create(InlinedConditionProfile.class, STATE_UPDATER.subUpdater(3, 2)));
    private static final InlinedConditionProfile needGetPropertyProfile = InlinedConditionProfile.inline(InlineSupport.InlineTarget.create(InlinedConditionProfile.class, STATE_UPDATER.subUpdater(5, 2)));

    @CompilationFinal @UnsafeAccessedField private int state_0_;
    private ReadElementNodeFactory$HolesJSObjectArrayReadElementCacheNodeGen() {
    }

    @Override
    protected Object executeArrayGet(JSDynamicObject object, ScriptArray array, long targetIntIndex, Object target, Object targetObject, JSContext context) {
        // The profiles are passed in as static objects; they act on whichever node they are called
        // with and keep their history in that node's state_0_.
        if ((state_0_ & 0b1) != 0 /* is-active doHolesJSObjectArray(JSDynamicObject, HolesJSObjectArray, long, Object, Object, JSContext, InlinedConditionProfile, InlinedConditionProfile, InlinedConditionProfile) */) {
            if (array instanceof HolesJSObjectArray) {
                HolesJSObjectArray arrayCast_ = (HolesJSObjectArray) array;
                return doHolesJSObjectArray(object, arrayCast_, targetIntIndex, target, targetObject, context, inBoundsProfile, notHoleValueProfile, needGetPropertyProfile);
            }
        }
        // This is required before the state write below; without it, compiled code built for the
        // uninitialized state would keep being used.
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return executeAndSpecialize(object, array, targetIntIndex, target, targetObject, context);
    }

    private Object executeAndSpecialize(JSDynamicObject object, ScriptArray array, long targetIntIndex, Object target, Object targetObject, JSContext context) {
        int state_0 = state_0_;
        if (array instanceof HolesJSObjectArray) {
            HolesJSObjectArray arrayCast_ = (HolesJSObjectArray) array;
            // After this write, a later call with a HolesJSObjectArray takes the fast path, so
            // this method runs at most once per node for such arrays.
            this.state_0_ = state_0 = state_0 | 0b1 /* add-active doHolesJSObjectArray(JSDynamicObject, HolesJSObjectArray, long, Object, Object, JSContext, InlinedConditionProfile, InlinedConditionProfile, InlinedConditionProfile) */;
            return doHolesJSObjectArray(object, arrayCast_, targetIntIndex, target, targetObject, context, inBoundsProfile, notHoleValueProfile, needGetPropertyProfile);
        }
        // No other array type is handled, so the node fails rather than generalizing; the
        // exception gets no child nodes, only the six argument values.
        throw new UnsupportedSpecializationException(this, new Node[] {null, null, null, null, null, null}, object, array, targetIntIndex, target, targetObject, context);
    }

    @Override
    public NodeCost getCost() {
        if ((state_0_ & 0b1) == 0 /* is-not-active doHolesJSObjectArray(JSDynamicObject, HolesJSObjectArray, long, Object, Object, JSContext, InlinedConditionProfile, InlinedConditionProfile, InlinedConditionProfile) */) {
            return NodeCost.UNINITIALIZED;
        } else {
            return NodeCost.MONOMORPHIC;
        }
    }

    @Override
    public Introspection getIntrospectionData() {
        Object[] data = new Object[2];
        data[0] = 0;
        int state_0 = state_0_;
        Object[] values0 = new Object[3];
        values0[0] = "doHolesJSObjectArray";
        if ((state_0 & 0b1) != 0 /* is-active doHolesJSObjectArray(JSDynamicObject, HolesJSObjectArray, long, Object, Object, JSContext, InlinedConditionProfile, InlinedConditionProfile, InlinedConditionProfile) */) {
            // Byte 1 marks the specialization active, and its cache list has one entry listing the
            // three profiles.
            values0[1] = (byte) 1;
            List<Object> cacheValues0 = new ArrayList<>();
            cacheValues0.add(Arrays.asList(inBoundsProfile, notHoleValueProfile, needGetPropertyProfile));
            values0[2] = cacheValues0;
        }
        // This applies only when the specialization never ran, giving byte 0 and no cache list.
        if (values0[1] == null) {
            values0[1] = (byte) 0;
        }
        data[1] = values0;
        return Introspection.Provider.create(data);
    }

    /**
     * The result is always a newly constructed node with state 0, so it reports UNINITIALIZED
     * until first used.
     */
    @NeverDefault
    public static ReadElementNode.HolesJSObjectArrayReadElementCacheNode create() {
        return new ReadElementNodeFactory$HolesJSObjectArrayReadElementCacheNodeGen();
    }

}

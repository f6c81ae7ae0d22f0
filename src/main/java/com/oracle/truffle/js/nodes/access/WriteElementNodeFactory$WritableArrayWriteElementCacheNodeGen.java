/*
 * Writes one element into a JS array whose storage strategy is an AbstractWritableArray, and keeps
 * its state in the single int state_0_. Bit 0 marks the one specialization, doWritableArray, as
 * active. Bits 1-2 hold an inlined in-bounds condition profile that is passed to doWritableArray
 * on each call. executeSetArray takes the fast path when bit 0 is set and the array type matches.
 * Otherwise it invalidates compiled code and calls executeAndSpecialize, which sets bit 0 and
 * performs the write, or throws for any other array type. getCost and getIntrospectionData report
 * from that same bit.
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
import com.oracle.truffle.js.runtime.array.dyn.AbstractWritableArray;
import com.oracle.truffle.js.runtime.objects.JSDynamicObject;

import java.lang.invoke.MethodHandles;
import java.util.ArrayList;
import java.util.Arrays;

@GeneratedBy(WriteElementNode.WritableArrayWriteElementCacheNode.class)
final class WriteElementNodeFactory$WritableArrayWriteElementCacheNodeGen extends WriteElementNode.WritableArrayWriteElementCacheNode implements Introspection.Provider {

    /**
     * Gives atomic access to state_0_, so that inlined profiles can keep their state in bits of
     * the same int instead of in separate fields.
     */
    private static final InlineSupport.StateField STATE_0_WritableArrayWriteElementCacheNode_UPDATER = InlineSupport.StateField.create(MethodHandles.lookup(), "state_0_");
    /**
     * subUpdater(1, 2) gives the profile two bits starting at bit 1, which leaves bit 0 free for
     * the specialization flag; changing either offset would make the profile and the flag
     * overwrite each other.
     */
    private static final InlinedConditionProfile INLINED_IN_BOUNDS_IF_ = InlinedConditionProfile.inline(InlineSupport.InlineTarget.create(InlinedConditionProfile.class,
                    STATE_0_WritableArrayWriteElementCacheNode_UPDATER.subUpdater(1, 2)));

    /**
     * Bit 0 is the doWritableArray flag and bits 1-2 are profile state; compilation-final means
     * compiled code treats it as a constant, so every change must come after an invalidation.
     */
    @CompilerDirectives.CompilationFinal @InlineSupport.UnsafeAccessedField private int state_0_;

    private WriteElementNodeFactory$WritableArrayWriteElementCacheNodeGen() {
    }

    @Override
    protected boolean executeSetArray(JSDynamicObject target, ScriptArray arrayType, long index, Object value, WriteElementNode root) {
        // Read once into a local so that the check below works on a single snapshot of the state.
        int state_0 = state_0_;
        if ((state_0 & 0b1) != 0 /* is-active doWritableArray(JSDynamicObject, AbstractWritableArray, long, Object, WriteElementNode, InlinedConditionProfile) */) {
            // Even with bit 0 set, an array type that is not an AbstractWritableArray falls
            // through to respecialization, which then throws.
            if (arrayType instanceof AbstractWritableArray) {
                AbstractWritableArray writableArray = (AbstractWritableArray) arrayType;
                return doWritableArray(target, writableArray, index, value, root, INLINED_IN_BOUNDS_IF_);
            }
        }
        // Compiled code must be discarded before the state changes, or it would keep acting on the
        // old constant value of state_0_.
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return executeAndSpecialize(target, arrayType, index, value, root);
    }

    private boolean executeAndSpecialize(JSDynamicObject target, ScriptArray arrayType, long index, Object value, WriteElementNode root) {
        int state_0 = state_0_;
        if (arrayType instanceof AbstractWritableArray) {
            AbstractWritableArray writableArray = (AbstractWritableArray) arrayType;
            // The bit is set before the write runs, so later calls take the fast path in
            // executeSetArray.
            this.state_0_ = state_0 | 0b1 /* add doWritableArray(JSDynamicObject, AbstractWritableArray, long, Object, WriteElementNode, InlinedConditionProfile) */;
            return doWritableArray(target, writableArray, index, value, root, INLINED_IN_BOUNDS_IF_);
        }
        // Reached for any arrayType that is not an AbstractWritableArray, including null, since
        // instanceof is false for null; the five nulls stand for the five arguments, none of which
        // comes from a child node.
        throw new UnsupportedSpecializationException(this, new Node[] {null, null, null, null, null}, target, arrayType, index, value, root);
    }

    @Override
    public NodeCost getCost() {
        // Only two states exist, because there is a single specialization: nothing active, or
        // doWritableArray active.
        return (state_0_ & 0b1) == 0 ? NodeCost.UNINITIALIZED : NodeCost.MONOMORPHIC;
    }

    @Override
    public Introspection getIntrospectionData() {
        // Layout: data[0] is 0, then one entry per specialization holding its name, an activity
        // byte (1 active, 0 inactive) and, when active, a list of its cached values.
        Object[] data = new Object[2];
        data[0] = 0;
        int state_0 = this.state_0_;
        Object[] specialization = new Object[3];
        specialization[0] = "doWritableArray";
        if ((state_0 & 0b1) != 0 /* is-active doWritableArray(JSDynamicObject, AbstractWritableArray, long, Object, WriteElementNode, InlinedConditionProfile) */) {
            specialization[1] = (byte) 1;
            ArrayList<Object> cached = new ArrayList<>();
            cached.add(Arrays.asList(new Object[]{INLINED_IN_BOUNDS_IF_}));
            specialization[2] = cached;
        } else {
            specialization[1] = (byte) 0;
        }
        data[1] = specialization;
        return Introspection.Provider.create(data);
    }

    /**
     * Each call returns a new node with state 0, so the first execution always goes through
     * executeAndSpecialize.
     */
    @NeverDefault
    public static WriteElementNode.WritableArrayWriteElementCacheNode create() {
        return new WriteElementNodeFactory$WritableArrayWriteElementCacheNodeGen();
    }

}

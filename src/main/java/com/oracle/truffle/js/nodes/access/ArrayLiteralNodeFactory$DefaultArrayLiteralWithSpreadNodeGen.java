/*
 * Builds the JavaScript array for an array literal that contains spread elements, always through
 * the single doDefault specialization. Two inlined profiles, one for growing the array and one for
 * holes, are shared static objects. Their per-node state lives in bits of this node's state_0_
 * field. execute hands both profiles to doDefault, and executeVoid runs the same path and drops
 * the result.
 */
package com.oracle.truffle.js.nodes.access;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.InlineSupport;
import com.oracle.truffle.api.dsl.Introspection;
import com.oracle.truffle.api.dsl.NeverDefault;
import com.oracle.truffle.api.frame.VirtualFrame;
import com.oracle.truffle.api.nodes.NodeCost;
import com.oracle.truffle.api.profiles.InlinedBranchProfile;
import com.oracle.truffle.api.profiles.InlinedConditionProfile;
import com.oracle.truffle.js.nodes.JavaScriptNode;
import com.oracle.truffle.js.runtime.JSContext;
import com.oracle.truffle.js.runtime.builtins.JSArrayObject;

import java.lang.invoke.MethodHandles;
import java.util.ArrayList;
import java.util.Arrays;

@GeneratedBy(ArrayLiteralNode.DefaultArrayLiteralWithSpreadNode.class)
final class ArrayLiteralNodeFactory$DefaultArrayLiteralWithSpreadNodeGen extends ArrayLiteralNode.DefaultArrayLiteralWithSpreadNode implements Introspection.Provider {

    /**
     * Updater over state_0_ that the two profiles below address by bit range.
     */
    private static final InlineSupport.StateField STATE_0_DefaultArrayLiteralWithSpreadNode_UPDATER = InlineSupport.StateField.create(MethodHandles.lookup(), "state_0_");
    /**
     * The grow branch profile owns bit 0 of state_0_.
     */
    private static final InlinedBranchProfile INLINED_GROW_PROFILE_ = InlinedBranchProfile.inline(InlineSupport.InlineTarget.create(InlinedBranchProfile.class, STATE_0_DefaultArrayLiteralWithSpreadNode_UPDATER.subUpdater(0, 1)));
    /**
     * The holes condition profile owns the two bits starting at bit 1, so the two profiles never
     * overlap.
     */
    private static final InlinedConditionProfile INLINED_HOLES_PROFILE_ = InlinedConditionProfile.inline(InlineSupport.InlineTarget.create(InlinedConditionProfile.class, STATE_0_DefaultArrayLiteralWithSpreadNode_UPDATER.subUpdater(1, 2)));

    /**
     * Profile bits for this node; compilation-final, so compiled code treats what the profiles
     * have recorded as constant until they update.
     */
    private @CompilerDirectives.CompilationFinal @InlineSupport.UnsafeAccessedField int state_0_;

    private ArrayLiteralNodeFactory$DefaultArrayLiteralWithSpreadNodeGen(JSContext context, JavaScriptNode[] elements) {
        super(context, elements);
    }

    @Override
    public JSArrayObject execute(VirtualFrame frameValue) {
        return doDefault(frameValue, INLINED_GROW_PROFILE_, INLINED_HOLES_PROFILE_);
    }

    @Override
    public void executeVoid(VirtualFrame frameValue) {
        // Evaluation still runs in full; only the resulting array is discarded.
        execute(frameValue);
    }

    @Override
    public NodeCost getCost() {
        // Always monomorphic, as there is one specialization and nothing to rewrite.
        return NodeCost.MONOMORPHIC;
    }

    @Override
    public Introspection getIntrospectionData() {
        ArrayList<Object> cached = new ArrayList<>();
        cached.add(Arrays.asList(new Object[]{INLINED_GROW_PROFILE_, INLINED_HOLES_PROFILE_}));
        // Reports doDefault as active (byte 1), with both profiles as its cached values.
        return Introspection.Provider.create(new Object[]{0, new Object[]{"doDefault", (byte) 1, cached}});
    }

    @NeverDefault
    public static ArrayLiteralNode.DefaultArrayLiteralWithSpreadNode create(JSContext context, JavaScriptNode[] elements) {
        return new ArrayLiteralNodeFactory$DefaultArrayLiteralWithSpreadNodeGen(context, elements);
    }

}

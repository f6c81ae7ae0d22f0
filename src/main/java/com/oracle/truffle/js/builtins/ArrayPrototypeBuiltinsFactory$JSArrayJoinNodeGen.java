/*
 * Runs the join builtin through one unconditional path that evaluates the array and separator
 * children and passes them to join along with seven inlined profiles. The profiles are static
 * objects, but each one keeps its counts in a bit range of this node's state_0_ field through the
 * shared state updater, so every node profiles its own calls. Since no guard chooses among paths,
 * the node never respecializes and always reports itself as monomorphic.
 */
package com.oracle.truffle.js.builtins;

import com.oracle.truffle.api.CompilerDirectives.CompilationFinal;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.InlineSupport;
import com.oracle.truffle.api.dsl.InlineSupport.UnsafeAccessedField;
import com.oracle.truffle.api.dsl.Introspection;
import com.oracle.truffle.api.dsl.NeverDefault;
import com.oracle.truffle.api.frame.VirtualFrame;
import com.oracle.truffle.api.nodes.NodeCost;
import com.oracle.truffle.api.profiles.InlinedBranchProfile;
import com.oracle.truffle.api.profiles.InlinedConditionProfile;
import com.oracle.truffle.js.nodes.JavaScriptNode;
import com.oracle.truffle.js.nodes.function.JSBuiltin;
import com.oracle.truffle.js.runtime.JSContext;

import java.lang.invoke.MethodHandles;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@GeneratedBy(ArrayPrototypeBuiltins.JSArrayJoinNode.class)
public final class ArrayPrototypeBuiltinsFactory$JSArrayJoinNodeGen extends ArrayPrototypeBuiltins.JSArrayJoinNode implements Introspection.Provider {

    /**
     * Gives the inlined profiles access to state_0_ by name; renaming that field would break this
     * lookup.
     */
    private static final InlineSupport.StateField STATE_0_JSArrayJoinNode_UPDATER = InlineSupport.StateField.create(MethodHandles.lookup(), "state_0_");
    /**
     * Each condition profile takes two bits: this one uses bits 0–1, and the next four use 2–3,
     * 4–5, 6–7 and 8–9.
     */
    private static final InlinedConditionProfile INLINED_SEPARATOR_NOT_EMPTY_ = InlinedConditionProfile.inline(InlineSupport.InlineTarget.create(InlinedConditionProfile.class, STATE_0_JSArrayJoinNode_UPDATER.subUpdater(0, 2)));
    private static final InlinedConditionProfile INLINED_IS_ZERO_ = InlinedConditionProfile.inline(InlineSupport.InlineTarget.create(InlinedConditionProfile.class, STATE_0_JSArrayJoinNode_UPDATER.subUpdater(2, 2)));
    private static final InlinedConditionProfile INLINED_IS_ONE_ = InlinedConditionProfile.inline(InlineSupport.InlineTarget.create(InlinedConditionProfile.class, STATE_0_JSArrayJoinNode_UPDATER.subUpdater(4, 2)));
    private static final InlinedConditionProfile INLINED_IS_TWO_ = InlinedConditionProfile.inline(InlineSupport.InlineTarget.create(InlinedConditionProfile.class, STATE_0_JSArrayJoinNode_UPDATER.subUpdater(6, 2)));
    private static final InlinedConditionProfile INLINED_IS_SPARSE_ = InlinedConditionProfile.inline(InlineSupport.InlineTarget.create(InlinedConditionProfile.class, STATE_0_JSArrayJoinNode_UPDATER.subUpdater(8, 2)));
    /**
     * Branch profiles need one bit each, so the two of them take bits 10 and 11; ranges must not
     * overlap, or profiles would corrupt each other's counts.
     */
    private static final InlinedBranchProfile INLINED_GROW_PROFILE_ = InlinedBranchProfile.inline(InlineSupport.InlineTarget.create(InlinedBranchProfile.class, STATE_0_JSArrayJoinNode_UPDATER.subUpdater(10, 1)));
    private static final InlinedBranchProfile INLINED_STACK_GROW_PROFILE_ = InlinedBranchProfile.inline(InlineSupport.InlineTarget.create(InlinedBranchProfile.class, STATE_0_JSArrayJoinNode_UPDATER.subUpdater(11, 1)));

    @Child private JavaScriptNode arguments0_;
    @Child private JavaScriptNode arguments1_;

    /**
     * Marked for unsafe access because the profiles write it through the updater rather than by
     * plain field stores.
     */
    @CompilationFinal @UnsafeAccessedField private int state_0_;

    private ArrayPrototypeBuiltinsFactory$JSArrayJoinNodeGen(JSContext context, JSBuiltin builtin, boolean isTypedArrayImplementation, JavaScriptNode[] arguments) {
        super(context, builtin, isTypedArrayImplementation);
        this.arguments0_ = arguments != null && 0 < arguments.length ? arguments[0] : null;
        // Entries past index 1 are ignored, and missing ones leave the child null.
        this.arguments1_ = arguments != null && 1 < arguments.length ? arguments[1] : null;
    }

    @Override
    public JavaScriptNode[] getArguments() {
        return new JavaScriptNode[] {arguments0_, arguments1_};
    }

    @Override
    public Object execute(VirtualFrame frameValue) {
        // The receiver child is evaluated before the separator child, which keeps the argument
        // order seen by the script.
        return join(arguments0_.execute(frameValue), arguments1_.execute(frameValue), INLINED_SEPARATOR_NOT_EMPTY_, INLINED_IS_ZERO_, INLINED_IS_ONE_, INLINED_IS_TWO_, INLINED_IS_SPARSE_, INLINED_GROW_PROFILE_, INLINED_STACK_GROW_PROFILE_);
    }

    @Override
    public void executeVoid(VirtualFrame frameValue) {
        // Unused. Using result value of execute(...).
        execute(frameValue);
    }

    @Override
    public NodeCost getCost() {
        // One path that is always taken, so the cost never starts as uninitialized.
        return NodeCost.MONOMORPHIC;
    }

    @Override
    public Introspection getIntrospectionData() {
        // Slot 0 holds 0 and slot 1 holds the single join entry; its flag is fixed at 1 and its
        // cached list holds the seven profiles in the order execute passes them.
        Object[] data = new Object[2];
        data[0] = 0;
        Object[] specializationData_ = new Object[3];
        specializationData_[0] = "join";
        specializationData_[1] = (byte) 1;
        List<Object> cached = new ArrayList<>();
        cached.add(Arrays.asList(
                INLINED_SEPARATOR_NOT_EMPTY_,
                INLINED_IS_ZERO_,
                INLINED_IS_ONE_,
                INLINED_IS_TWO_,
                INLINED_IS_SPARSE_,
                INLINED_GROW_PROFILE_,
                INLINED_STACK_GROW_PROFILE_));
        specializationData_[2] = cached;
        data[1] = specializationData_;
        return Introspection.Provider.create(data);
    }

    @NeverDefault
    public static ArrayPrototypeBuiltins.JSArrayJoinNode create(JSContext context, JSBuiltin builtin, boolean isTypedArrayImplementation, JavaScriptNode[] arguments) {
        return new ArrayPrototypeBuiltinsFactory$JSArrayJoinNodeGen(context, builtin, isTypedArrayImplementation, arguments);
    }

}

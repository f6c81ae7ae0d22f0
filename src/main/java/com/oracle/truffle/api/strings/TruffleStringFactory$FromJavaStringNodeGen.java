/*
 * Converts a range of a Java string into a TruffleString of the requested encoding by calling the
 * inherited doUTF16 with two inlined helper nodes and one inlined condition profile. The helper
 * and profile objects are static and shared by all instances, while the state they use is spread
 * over this node's twelve int fields state_0_ to state_11_ and one child reference field, with
 * each user owning fixed bit ranges. state_0_ is shared by all three users: the Java-string helper
 * takes bits 0-1, the encoding switch bits 2-26 and the profile bits 27-28. create builds a node
 * per call site, and getUncached returns one shared instance.
 */
package com.oracle.truffle.api.strings;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.InlineSupport;
import com.oracle.truffle.api.dsl.NeverDefault;
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.api.nodes.NodeCost;
import com.oracle.truffle.api.profiles.InlinedConditionProfile;

import java.lang.invoke.MethodHandles;

@GeneratedBy(TruffleString.FromJavaStringNode.class)
final class TruffleStringFactory$FromJavaStringNodeGen extends TruffleString.FromJavaStringNode {

    /**
     * One updater per state int, each bound by name through this class's lookup so the inlined
     * helpers can reach the private fields.
     */
    private static final InlineSupport.StateField STATE_0_FromJavaStringNode_UPDATER = InlineSupport.StateField.create(MethodHandles.lookup(), "state_0_");
    private static final InlineSupport.StateField STATE_1_FromJavaStringNode_UPDATER = InlineSupport.StateField.create(MethodHandles.lookup(), "state_1_");
    private static final InlineSupport.StateField STATE_2_FromJavaStringNode_UPDATER = InlineSupport.StateField.create(MethodHandles.lookup(), "state_2_");
    private static final InlineSupport.StateField STATE_3_FromJavaStringNode_UPDATER = InlineSupport.StateField.create(MethodHandles.lookup(), "state_3_");
    private static final InlineSupport.StateField STATE_4_FromJavaStringNode_UPDATER = InlineSupport.StateField.create(MethodHandles.lookup(), "state_4_");
    private static final InlineSupport.StateField STATE_5_FromJavaStringNode_UPDATER = InlineSupport.StateField.create(MethodHandles.lookup(), "state_5_");
    private static final InlineSupport.StateField STATE_6_FromJavaStringNode_UPDATER = InlineSupport.StateField.create(MethodHandles.lookup(), "state_6_");
    private static final InlineSupport.StateField STATE_7_FromJavaStringNode_UPDATER = InlineSupport.StateField.create(MethodHandles.lookup(), "state_7_");
    private static final InlineSupport.StateField STATE_8_FromJavaStringNode_UPDATER = InlineSupport.StateField.create(MethodHandles.lookup(), "state_8_");
    private static final InlineSupport.StateField STATE_9_FromJavaStringNode_UPDATER = InlineSupport.StateField.create(MethodHandles.lookup(), "state_9_");
    private static final InlineSupport.StateField STATE_10_FromJavaStringNode_UPDATER = InlineSupport.StateField.create(MethodHandles.lookup(), "state_10_");
    private static final InlineSupport.StateField STATE_11_FromJavaStringNode_UPDATER = InlineSupport.StateField.create(MethodHandles.lookup(), "state_11_");
    /**
     * Takes the lowest two bits of state_0_, leaving bit 2 onward for the switch node and the
     * profile.
     */
    private static final TStringInternalNodes.FromJavaStringUTF16Node INLINED_FROM_JAVA_STRING_U_T_F16_NODE_ = TStringInternalNodesFactory.FromJavaStringUTF16NodeGen.inline(InlineSupport.InlineTarget.create(TStringInternalNodes.FromJavaStringUTF16Node.class, STATE_0_FromJavaStringNode_UPDATER.subUpdater(0, 2)));
    /**
     * The switch node needs more state than one int holds: it gets 31, 31, 31, 29, 32, 26, 25, 25,
     * 25, 24 and 32 bits from state_1_ to state_11_, 25 bits of state_0_ starting at bit 2, and a
     * node reference. The slices are passed in a fixed order, and widening any one of them needs
     * free room in its int.
     */
    private static final TruffleString.InternalSwitchEncodingNode INLINED_SWITCH_ENCODING_NODE_ = TruffleStringFactory.InternalSwitchEncodingNodeGen.inline(InlineSupport.InlineTarget.create(TruffleString.InternalSwitchEncodingNode.class, STATE_1_FromJavaStringNode_UPDATER.subUpdater(0, 31), STATE_2_FromJavaStringNode_UPDATER.subUpdater(0, 31), STATE_3_FromJavaStringNode_UPDATER.subUpdater(0, 31), STATE_4_FromJavaStringNode_UPDATER.subUpdater(0, 29), STATE_5_FromJavaStringNode_UPDATER.subUpdater(0, 32), STATE_6_FromJavaStringNode_UPDATER.subUpdater(0, 26), STATE_7_FromJavaStringNode_UPDATER.subUpdater(0, 25), STATE_8_FromJavaStringNode_UPDATER.subUpdater(0, 25), STATE_9_FromJavaStringNode_UPDATER.subUpdater(0, 25), STATE_10_FromJavaStringNode_UPDATER.subUpdater(0, 24), STATE_11_FromJavaStringNode_UPDATER.subUpdater(0, 32), STATE_0_FromJavaStringNode_UPDATER.subUpdater(2, 25), InlineSupport.ReferenceField.create(MethodHandles.lookup(), "switchEncodingNode__field12_", Node.class)));
    /**
     * Offset 27 follows the switch node's slice (2 + 25 = 27), so bits 27-28 go to this profile
     * and bits 29-31 of state_0_ stay free.
     */
    private static final InlinedConditionProfile INLINED_UTF16_PROFILE_ = InlinedConditionProfile.inline(InlineSupport.InlineTarget.create(InlinedConditionProfile.class, STATE_0_FromJavaStringNode_UPDATER.subUpdater(27, 2)));

    /**
     * Each state int is CompilationFinal, so compiled code folds its value, and in this class it
     * is reached only through the updaters above.
     */
    @CompilerDirectives.CompilationFinal @InlineSupport.UnsafeAccessedField private int state_0_;
    @CompilerDirectives.CompilationFinal @InlineSupport.UnsafeAccessedField private int state_1_;
    @CompilerDirectives.CompilationFinal @InlineSupport.UnsafeAccessedField private int state_2_;
    @CompilerDirectives.CompilationFinal @InlineSupport.UnsafeAccessedField private int state_3_;
    @CompilerDirectives.CompilationFinal @InlineSupport.UnsafeAccessedField private int state_4_;
    @CompilerDirectives.CompilationFinal @InlineSupport.UnsafeAccessedField private int state_5_;
    @CompilerDirectives.CompilationFinal @InlineSupport.UnsafeAccessedField private int state_6_;
    @CompilerDirectives.CompilationFinal @InlineSupport.UnsafeAccessedField private int state_7_;
    @CompilerDirectives.CompilationFinal @InlineSupport.UnsafeAccessedField private int state_8_;
    @CompilerDirectives.CompilationFinal @InlineSupport.UnsafeAccessedField private int state_9_;
    @CompilerDirectives.CompilationFinal @InlineSupport.UnsafeAccessedField private int state_10_;
    @CompilerDirectives.CompilationFinal @InlineSupport.UnsafeAccessedField private int state_11_;
    /**
     * Node reference passed to the switch node as its last state slot; as a Child field it belongs
     * to this node's tree.
     */
    @Node.Child @InlineSupport.UnsafeAccessedField private Node switchEncodingNode__field12_;

    private TruffleStringFactory$FromJavaStringNodeGen() {
    }

    @Override
    public TruffleString execute(java.lang.String javaString, int fromIndex, int length, TruffleString.Encoding encoding, boolean lazy) {
        // Arguments are positional, so the helpers and the profile must stay in this order for
        // doUTF16 to use the right state.
        return doUTF16(javaString, fromIndex, length, encoding, lazy, INLINED_FROM_JAVA_STRING_U_T_F16_NODE_, INLINED_SWITCH_ENCODING_NODE_, INLINED_UTF16_PROFILE_);
    }

    @Override
    public NodeCost getCost() {
        // Fixed value, because this node has no specializations whose activation would change its
        // cost.
        return NodeCost.MONOMORPHIC;
    }

    @NeverDefault
    public static TruffleString.FromJavaStringNode create() {
        // Each call returns a node with zeroed state ints and an empty child slot.
        return new TruffleStringFactory.FromJavaStringNodeGen();
    }

    @NeverDefault
    public static TruffleString.FromJavaStringNode getUncached() {
        return UNCACHED;
    }

    private static final TruffleStringFactory.FromJavaStringNodeGen.Uncached UNCACHED = new TruffleStringFactory.FromJavaStringNodeGen.Uncached();

}

/*
 * Evaluates five argument child nodes and hands their values to the inherited
 * constructTemporalPlainDate method, with the first value required to be a JSDynamicObject that is
 * passed on as the new target. The node starts unspecialized: the first call goes through
 * executeAndSpecialize, which creates and adopts an integer-conversion node and a calendar node,
 * publishes them in child fields and sets bit 0 of state_0_. Later calls take the fast path in
 * execute while that bit is set, the first value is a JSDynamicObject and both cached nodes are
 * non-null. Bit 1 of the same state word backs the error-branch profile, and getCost and
 * getIntrospectionData only read the state.
 */
package com.oracle.truffle.js.builtins;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.InlineSupport;
import com.oracle.truffle.api.dsl.Introspection;
import com.oracle.truffle.api.dsl.NeverDefault;
import com.oracle.truffle.api.dsl.UnsupportedSpecializationException;
import com.oracle.truffle.api.frame.VirtualFrame;
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.api.nodes.NodeCost;
import com.oracle.truffle.api.profiles.InlinedBranchProfile;
import com.oracle.truffle.js.nodes.JavaScriptNode;
import com.oracle.truffle.js.nodes.cast.JSToIntegerThrowOnInfinityNode;
import com.oracle.truffle.js.nodes.function.JSBuiltin;
import com.oracle.truffle.js.nodes.temporal.ToTemporalCalendarWithISODefaultNode;
import com.oracle.truffle.js.nodes.temporal.ToTemporalCalendarWithISODefaultNodeGen;
import com.oracle.truffle.js.runtime.JSContext;
import com.oracle.truffle.js.runtime.objects.JSDynamicObject;

import java.lang.invoke.MethodHandles;
import java.lang.invoke.VarHandle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Objects;

@GeneratedBy(ConstructorBuiltins.ConstructTemporalPlainDateNode.class)
public final class ConstructorBuiltinsFactory$ConstructTemporalPlainDateNodeGen extends ConstructorBuiltins.ConstructTemporalPlainDateNode implements Introspection.Provider {

    /**
     * Updater over the int field state_0_, so that inlined profiles can keep their bits inside
     * this node's own state word instead of in separate fields.
     */
    private static final InlineSupport.StateField STATE_0_ConstructTemporalPlainDateNode_UPDATER = InlineSupport.StateField.create(MethodHandles.lookup(), "state_0_");
    /**
     * Branch profile whose one bit is bit 1 of state_0_ (sub-range starting at bit 1, length 1);
     * bit 0 is left for the specialization flag, so both share one int without overlapping.
     */
    private static final InlinedBranchProfile INLINED_ERROR_BRANCH_ = InlinedBranchProfile.inline(InlineSupport.InlineTarget.create(InlinedBranchProfile.class, STATE_0_ConstructTemporalPlainDateNode_UPDATER.subUpdater(1, 1)));

    /**
     * Child nodes for the five call arguments in order; index 0 supplies the new-target value and
     * indexes 1 to 4 are forwarded unchanged.
     */
    @Node.Child private JavaScriptNode arguments0_;
    @Node.Child private JavaScriptNode arguments1_;
    @Node.Child private JavaScriptNode arguments2_;
    @Node.Child private JavaScriptNode arguments3_;
    @Node.Child private JavaScriptNode arguments4_;
    /**
     * Bit 0 set means the single specialization is active; bit 1 belongs to INLINED_ERROR_BRANCH_.
     * Compilation-final, so compiled code treats the value read at compile time as constant and
     * must be invalidated when it changes.
     */
    @CompilerDirectives.CompilationFinal @InlineSupport.UnsafeAccessedField private int state_0_;
    /**
     * Stays null until the first specialization; execute checks both cached nodes for null before
     * using them.
     */
    @Node.Child private JSToIntegerThrowOnInfinityNode toIntegerNode_;
    @Node.Child private ToTemporalCalendarWithISODefaultNode toTemporalCalendarWithISODefaultNode_;

    private ConstructorBuiltinsFactory$ConstructTemporalPlainDateNodeGen(JSContext context, JSBuiltin builtin, boolean isNewTargetCase, JavaScriptNode[] arguments) {
        super(context, builtin, isNewTargetCase);
        // Any slot beyond the supplied array, or every slot when the array is null, becomes null;
        // for example, a three-element array leaves arguments3_ and arguments4_ null.
        this.arguments0_ = arguments == null || arguments.length <= 0 ? null : ((arguments[0])); 
        this.arguments1_ = arguments == null || arguments.length <= 1 ? null : ((arguments[1])); 
        this.arguments2_ = arguments == null || arguments.length <= 2 ? null : ((arguments[2])); 
        this.arguments3_ = arguments == null || arguments.length <= 3 ? null : ((arguments[3])); 
        this.arguments4_ = arguments == null || arguments.length <= 4 ? null : ((arguments[4])); 
    }

    /**
     * Builds a fresh array on each call, in argument order, so callers cannot replace the stored
     * children through it.
     */
    @Override
    public JavaScriptNode[] getArguments() {
        return new JavaScriptNode [] { arguments0_, arguments1_, arguments2_, arguments3_, arguments4_ };
    }

    @Override
    public Object execute(VirtualFrame frameValue) {
        // State is read once before the children run, so the fast-path check uses the value seen
        // at entry.
        int state_0 = this.state_0_;
        // All five children are evaluated, in order, before any type check, so their side effects
        // happen even when specialization later fails.
        Object arguments0Value_ = this.arguments0_.execute(frameValue);
        Object arguments1Value_ = this.arguments1_.execute(frameValue);
        Object arguments2Value_ = this.arguments2_.execute(frameValue);
        Object arguments3Value_ = this.arguments3_.execute(frameValue);
        Object arguments4Value_ = this.arguments4_.execute(frameValue);
        // Fast path needs the active bit and a JSDynamicObject first value; a first value of any
        // other type falls through to the slow path.
        if ((state_0 & 0b1) != 0 /* is-active ConstructTemporalPlainDate(JSDynamicObject, Object, Object, Object, Object, JSToIntegerThrowOnInfinityNode, ToTemporalCalendarWithISODefaultNode, InlinedBranchProfile) */ && (arguments0Value_ instanceof JSDynamicObject)) {
            JSDynamicObject newTarget1_ = (JSDynamicObject) arguments0Value_;
            JSToIntegerThrowOnInfinityNode toIntegerNode__ = (this.toIntegerNode_);
            if (toIntegerNode__ != null) {
                ToTemporalCalendarWithISODefaultNode toTemporalCalendarWithISODefaultNode__ = (this.toTemporalCalendarWithISODefaultNode_);
                if (toTemporalCalendarWithISODefaultNode__ != null) {
                    return constructTemporalPlainDate(newTarget1_, arguments1Value_, arguments2Value_, arguments3Value_, arguments4Value_, toIntegerNode__, toTemporalCalendarWithISODefaultNode__, INLINED_ERROR_BRANCH_);
                }
            }
        }
        // Leaving the fast path invalidates any compiled code that assumed the current state,
        // because executeAndSpecialize may change state_0_ and the child fields.
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return executeAndSpecialize(arguments0Value_, arguments1Value_, arguments2Value_, arguments3Value_, arguments4Value_);
    }

    /**
     * Runs the full evaluation and drops the result, so the construction and all child side
     * effects still happen.
     */
    @Override
    public void executeVoid(VirtualFrame frameValue) {
        execute(frameValue);
        return;
    }

    /**
     * Slow path: on a JSDynamicObject first value it installs the cached nodes, marks the
     * specialization active and constructs; otherwise it throws.
     */
    private JSDynamicObject executeAndSpecialize(Object arguments0Value, Object arguments1Value, Object arguments2Value, Object arguments3Value, Object arguments4Value) {
        int state_0 = this.state_0_;
        if ((arguments0Value instanceof JSDynamicObject)) {
            JSDynamicObject newTarget1_ = (JSDynamicObject) arguments0Value;
            // insert adopts the new node as a child of this node before it is stored.
            JSToIntegerThrowOnInfinityNode toIntegerNode__ = (insert(JSToIntegerThrowOnInfinityNode.create()));
            toIntegerNode__ = Objects.requireNonNull(toIntegerNode__, "Specialization 'constructTemporalPlainDate(JSDynamicObject, Object, Object, Object, Object, JSToIntegerThrowOnInfinityNode, ToTemporalCalendarWithISODefaultNode, InlinedBranchProfile)' cache 'toIntegerNode' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
            // The fence orders the node's construction writes before its publication in the field,
            // so a thread that sees the field non-null sees a fully built node.
            VarHandle.storeStoreFence();
            this.toIntegerNode_ = toIntegerNode__;
            ToTemporalCalendarWithISODefaultNode toTemporalCalendarWithISODefaultNode__ = (insert(ToTemporalCalendarWithISODefaultNodeGen.create(getContext())));
            toTemporalCalendarWithISODefaultNode__ = Objects.requireNonNull(toTemporalCalendarWithISODefaultNode__, "Specialization 'constructTemporalPlainDate(JSDynamicObject, Object, Object, Object, Object, JSToIntegerThrowOnInfinityNode, ToTemporalCalendarWithISODefaultNode, InlinedBranchProfile)' cache 'toTemporalCalendarWithISODefaultNode' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
            VarHandle.storeStoreFence();
            this.toTemporalCalendarWithISODefaultNode_ = toTemporalCalendarWithISODefaultNode__;
            // OR keeps the other bits already in the word; for example, 0b10 with only the profile
            // bit becomes 0b11.
            state_0 = state_0 | 0b1 /* add-active ConstructTemporalPlainDate(JSDynamicObject, Object, Object, Object, Object, JSToIntegerThrowOnInfinityNode, ToTemporalCalendarWithISODefaultNode, InlinedBranchProfile) */;
            this.state_0_ = state_0;
            return constructTemporalPlainDate(newTarget1_, arguments1Value, arguments2Value, arguments3Value, arguments4Value, toIntegerNode__, toTemporalCalendarWithISODefaultNode__, INLINED_ERROR_BRANCH_);
        }
        // Reports the child nodes and the evaluated values so the error shows which inputs had no
        // matching specialization.
        throw new UnsupportedSpecializationException(this, new Node[] {this.arguments0_, this.arguments1_, this.arguments2_, this.arguments3_, this.arguments4_}, arguments0Value, arguments1Value, arguments2Value, arguments3Value, arguments4Value);
    }

    /**
     * UNINITIALIZED until bit 0 is set by executeAndSpecialize, MONOMORPHIC afterwards since there
     * is only one specialization.
     */
    @Override
    public NodeCost getCost() {
        int state_0 = this.state_0_;
        if ((state_0 & 0b1) == 0 /* is-not-active ConstructTemporalPlainDate(JSDynamicObject, Object, Object, Object, Object, JSToIntegerThrowOnInfinityNode, ToTemporalCalendarWithISODefaultNode, InlinedBranchProfile) */) {
            return NodeCost.UNINITIALIZED;
        }
        return NodeCost.MONOMORPHIC;
    }

    /**
     * data[0] holds 0 and data[1] a triple of specialization name, state byte (1 active, 0 not)
     * and, when active, a list holding the two cached nodes and the profile.
     */
    @Override
    public Introspection getIntrospectionData() {
        Object[] data = new Object[2];
        data[0] = 0;
        int state_0 = this.state_0_;
        Object[] s0 = new Object[3];
        s0[0] = "constructTemporalPlainDate";
        if ((state_0 & 0b1) != 0 /* is-active ConstructTemporalPlainDate(JSDynamicObject, Object, Object, Object, Object, JSToIntegerThrowOnInfinityNode, ToTemporalCalendarWithISODefaultNode, InlinedBranchProfile) */ && toIntegerNode_ != null && toTemporalCalendarWithISODefaultNode_ != null) {
                ArrayList<Object> cached = new ArrayList<>();
                cached.add(Arrays.asList(new Object[] {toIntegerNode_, toTemporalCalendarWithISODefaultNode_, INLINED_ERROR_BRANCH_}));
            s0[1] = (byte)1;
            s0[2] = cached;
        }
        // Covers both an unset active bit and an active bit whose cached nodes are still null.
        if (s0[1] == null) {
            s0[1] = (byte)0;  /* no specialization (uninitialized) */
        }
        data[1] = s0;
        return Introspection.Provider.create(data);
    }

    /**
     * Only way to build this node; it always returns a new instance, never null.
     */
    @NeverDefault
    public static ConstructorBuiltins.ConstructTemporalPlainDateNode create(JSContext context, JSBuiltin builtin, boolean isNewTargetCase, JavaScriptNode[] arguments) {
        return new ConstructorBuiltinsFactory$ConstructTemporalPlainDateNodeGen(context, builtin, isNewTargetCase, arguments);
    }

}

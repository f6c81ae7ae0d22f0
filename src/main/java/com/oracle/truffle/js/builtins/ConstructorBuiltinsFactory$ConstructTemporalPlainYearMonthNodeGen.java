/*
 * Builds the node that executes five argument child nodes on every call and then calls the
 * inherited constructTemporalPlainYearMonth specialization, treating argument 0 as the new target.
 * The first call, and any call whose guards fail, drops to the interpreter. There
 * executeAndSpecialize creates and adopts a JSToIntegerThrowOnInfinityNode and a
 * ToTemporalCalendarWithISODefaultNode, stores them, and then sets bit 0 of state_0_. Later calls
 * read state_0_ and the two cached children and call straight through. Bit 1 of the same state
 * word belongs to an inlined branch profile that is passed in as the error branch, and getCost and
 * getIntrospectionData report this state to tooling.
 */
package com.oracle.truffle.js.builtins;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.CompilerDirectives.CompilationFinal;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.InlineSupport;
import com.oracle.truffle.api.dsl.InlineSupport.UnsafeAccessedField;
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

@GeneratedBy(ConstructorBuiltins.ConstructTemporalPlainYearMonth.class)
public final class ConstructorBuiltinsFactory$ConstructTemporalPlainYearMonthNodeGen extends ConstructorBuiltins.ConstructTemporalPlainYearMonth implements Introspection.Provider {

    /**
     * Updater over this class's state_0_ field, so inlined helpers keep their bits inside the
     * node's own state word rather than in fields of their own.
     */
    private static final InlineSupport.StateField STATE_0_ConstructTemporalPlainYearMonth_UPDATER = InlineSupport.StateField.create(MethodHandles.lookup(), "state_0_");
    /**
     * Error-branch profile inlined at offset 1, length 1 of state_0_, which leaves bit 0 free for
     * the specialization flag. It is one static object, so its recorded bit lives in the state_0_
     * of the node it is used with.
     */
    private static final InlinedBranchProfile INLINED_ERROR_BRANCH_ = InlinedBranchProfile.inline(InlineSupport.InlineTarget.create(InlinedBranchProfile.class, STATE_0_ConstructTemporalPlainYearMonth_UPDATER.subUpdater(1, 1)));

    /**
     * Argument slots by position; argument 0 must be a JSDynamicObject for the specialization to
     * apply. A slot stays null when the array given to the constructor is shorter.
     */
    @Node.Child private JavaScriptNode arguments0_;
    @Node.Child private JavaScriptNode arguments1_;
    @Node.Child private JavaScriptNode arguments2_;
    @Node.Child private JavaScriptNode arguments3_;
    @Node.Child private JavaScriptNode arguments4_;
    /**
     * Bit 0 marks the specialization as active and bit 1 is the inlined error profile. Because the
     * field is CompilationFinal, compiled code may fold it as a constant, so it is only changed
     * after transferToInterpreterAndInvalidate.
     */
    @CompilationFinal @UnsafeAccessedField private int state_0_;
    /**
     * Cached helper nodes, null until the first specialization fills them.
     */
    @Node.Child private JSToIntegerThrowOnInfinityNode toInteger_;
    @Node.Child private ToTemporalCalendarWithISODefaultNode toTemporalCalendarWithISODefaultNode_;

    /**
     * Copies at most five nodes into fixed slots and ignores extra entries. For example, a
     * 3-element array leaves arguments3_ and arguments4_ null, and a null array leaves all five
     * null.
     */
    private ConstructorBuiltinsFactory$ConstructTemporalPlainYearMonthNodeGen(JSContext context, JSBuiltin builtin, boolean isNewTargetCall, JavaScriptNode[] arguments) {
        super(context, builtin, isNewTargetCall);
        this.arguments0_ = arguments != null && 0 < arguments.length ? arguments[0] : null;
        this.arguments1_ = arguments != null && 1 < arguments.length ? arguments[1] : null;
        this.arguments2_ = arguments != null && 2 < arguments.length ? arguments[2] : null;
        this.arguments3_ = arguments != null && 3 < arguments.length ? arguments[3] : null;
        this.arguments4_ = arguments != null && 4 < arguments.length ? arguments[4] : null;
    }

    @Override
    public JavaScriptNode[] getArguments() {
        // Always returns a 5-element array in slot order, including any null slots.
        return new JavaScriptNode[] { arguments0_, arguments1_, arguments2_, arguments3_, arguments4_ };
    }

    @Override
    public Object execute(VirtualFrame frame)        {
        int state_0 = state_0_;
        // All five arguments run left to right before any guard, so their side effects happen once
        // even when the call falls back to executeAndSpecialize, which receives the values already
        // computed.
        Object arguments0Value = arguments0_.execute(frame);
        Object arguments1Value = arguments1_.execute(frame);
        Object arguments2Value = arguments2_.execute(frame);
        Object arguments3Value = arguments3_.execute(frame);
        Object arguments4Value = arguments4_.execute(frame);
        // The fast path needs both the active bit from the local state copy and a JSDynamicObject
        // new target, and it reads each cached child once into a local before use.
        if ((state_0 & 0b1) != 0 /* is-active constructTemporalPlainYearMonth(JSDynamicObject, Object, Object, Object, Object, InlinedBranchProfile, JSToIntegerThrowOnInfinityNode, ToTemporalCalendarWithISODefaultNode) */ && arguments0Value instanceof JSDynamicObject) {
            JSDynamicObject newTargetValue1 = (JSDynamicObject) arguments0Value;
            JSToIntegerThrowOnInfinityNode toIntegerValue1 = this.toInteger_;
            if (toIntegerValue1 != null) {
                ToTemporalCalendarWithISODefaultNode toTemporalCalendarWithISODefaultNodeValue1 = this.toTemporalCalendarWithISODefaultNode_;
                if (toTemporalCalendarWithISODefaultNodeValue1 != null) {
                    return constructTemporalPlainYearMonth(newTargetValue1, arguments1Value, arguments2Value, arguments3Value, arguments4Value, INLINED_ERROR_BRANCH_, toIntegerValue1, toTemporalCalendarWithISODefaultNodeValue1);
                }
            }
        }
        // Every miss invalidates compiled code, because the state is about to change, and then
        // specializes using the argument values already evaluated instead of executing the
        // children again.
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return executeAndSpecialize(arguments0Value, arguments1Value, arguments2Value, arguments3Value, arguments4Value);
    }

    @Override
    public void executeVoid(VirtualFrame frame) {
        execute(frame);
    }

    /**
     * Handles the single specialization. For a JSDynamicObject new target it builds both helpers,
     * adopts them with insert, publishes them and sets bit 0, replacing any children cached
     * earlier. Any other argument 0, such as a primitive, throws
     * UnsupportedSpecializationException carrying all five child nodes and their values.
     */
    private JSDynamicObject executeAndSpecialize(Object arguments0Value, Object arguments1Value, Object arguments2Value, Object arguments3Value, Object arguments4Value) {
        int state_0 = state_0_;
        if (arguments0Value instanceof JSDynamicObject) {
            JSDynamicObject newTargetValue = (JSDynamicObject) arguments0Value;
            {
                JSToIntegerThrowOnInfinityNode toIntegerNew1 = this.insert(JSToIntegerThrowOnInfinityNode.create());
                Objects.requireNonNull(toIntegerNew1, "Specialization 'constructTemporalPlainYearMonth(JSDynamicObject, Object, Object, Object, Object, InlinedBranchProfile, JSToIntegerThrowOnInfinityNode, ToTemporalCalendarWithISODefaultNode)' cache 'toInteger' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                // The fence orders the fully built child before its field write, so code that sees
                // the field also sees an initialised node.
                VarHandle.storeStoreFence();
                this.toInteger_ = toIntegerNew1;
                ToTemporalCalendarWithISODefaultNode toTemporalCalendarWithISODefaultNodeNew1 = this.insert(ToTemporalCalendarWithISODefaultNodeGen.create(getContext()));
                Objects.requireNonNull(toTemporalCalendarWithISODefaultNodeNew1, "Specialization 'constructTemporalPlainYearMonth(JSDynamicObject, Object, Object, Object, Object, InlinedBranchProfile, JSToIntegerThrowOnInfinityNode, ToTemporalCalendarWithISODefaultNode)' cache 'toTemporalCalendarWithISODefaultNode' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                VarHandle.storeStoreFence();
                this.toTemporalCalendarWithISODefaultNode_ = toTemporalCalendarWithISODefaultNodeNew1;
                // The active bit is set only after both children are stored, so a set bit 0
                // follows the fields being filled. The OR keeps the profile's bit 1.
                state_0_ = state_0 = state_0 | 0b1 /* add-active constructTemporalPlainYearMonth(JSDynamicObject, Object, Object, Object, Object, InlinedBranchProfile, JSToIntegerThrowOnInfinityNode, ToTemporalCalendarWithISODefaultNode) */;
                // Passes the freshly created locals directly rather than reading the fields again.
                return constructTemporalPlainYearMonth(newTargetValue, arguments1Value, arguments2Value, arguments3Value, arguments4Value, INLINED_ERROR_BRANCH_, toIntegerNew1, toTemporalCalendarWithISODefaultNodeNew1);
            }
        }
        throw new UnsupportedSpecializationException(this, new Node[] { arguments0_, arguments1_, arguments2_, arguments3_, arguments4_}, arguments0Value, arguments1Value, arguments2Value, arguments3Value, arguments4Value);
    }

    @Override
    public NodeCost getCost() {
        // Tests only bit 0, so a set error-profile bit on its own still reports UNINITIALIZED.
        if ((state_0_ & 0b1) == 0 /* is-active constructTemporalPlainYearMonth(JSDynamicObject, Object, Object, Object, Object, InlinedBranchProfile, JSToIntegerThrowOnInfinityNode, ToTemporalCalendarWithISODefaultNode) */) {
            return NodeCost.UNINITIALIZED;
        }
        return NodeCost.MONOMORPHIC;
    }

    @Override
    public Introspection getIntrospectionData() {
        // data[0] is 0 and data[1] describes the one specialization as its name, an active byte (1
        // or 0) and a list holding the profile and both cached children.
        Object[] data = new Object[2];
        data[0] = 0;
        int state_0 = state_0_;
        Object[] data1 = new Object[3];
        data1[0] = "constructTemporalPlainYearMonth";
        if ((state_0 & 0b1) != 0 /* is-active constructTemporalPlainYearMonth(JSDynamicObject, Object, Object, Object, Object, InlinedBranchProfile, JSToIntegerThrowOnInfinityNode, ToTemporalCalendarWithISODefaultNode) */) {
            // Reports the specialization as active only when both children are also present.
            // Otherwise the byte is 0 and data1[2] stays null.
            if (toInteger_ != null && toTemporalCalendarWithISODefaultNode_ != null) {
                data1[1] = (byte)1;
                ArrayList<Object> specializationData = new ArrayList<>();
                specializationData.add(Arrays.asList(new Object[] { INLINED_ERROR_BRANCH_, toInteger_, toTemporalCalendarWithISODefaultNode_ }));
                data1[2] = specializationData;
            }
        }
        if (data1[1] == null) {
            data1[1] = (byte)0;
        }
        data[1] = data1;
        return Introspection.Provider.create(data);
    }

    /**
     * Each call returns a new node with state 0, which specializes on its first execute.
     */
    @NeverDefault
    public static ConstructorBuiltins.ConstructTemporalPlainYearMonth create(JSContext context, JSBuiltin builtin, boolean isNewTargetCall, JavaScriptNode[] arguments) { return new ConstructorBuiltinsFactory$ConstructTemporalPlainYearMonthNodeGen(context, builtin, isNewTargetCall, arguments); }

}

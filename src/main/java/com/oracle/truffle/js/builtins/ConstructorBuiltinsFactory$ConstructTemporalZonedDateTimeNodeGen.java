/*
 * Builds the node that evaluates four argument child nodes on every call and then calls the
 * inherited constructTemporalZonedDateTime, with argument 0 as the new target. The specialization
 * depends on three cached helpers: a ToTemporalTimeZoneNode, a
 * ToTemporalCalendarWithISODefaultNode and a JSToBigIntNode. On the first call, or on any guard
 * miss, execution drops to the interpreter, and executeAndSpecialize creates, adopts and stores
 * all three before setting bit 0 of state_0_. Later calls with a JSDynamicObject new target read
 * the three children and call through directly. Bit 1 of state_0_ is shared with the inlined
 * error-branch profile passed as the last argument.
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
import com.oracle.truffle.js.nodes.cast.JSToBigIntNode;
import com.oracle.truffle.js.nodes.function.JSBuiltin;
import com.oracle.truffle.js.nodes.temporal.ToTemporalCalendarWithISODefaultNode;
import com.oracle.truffle.js.nodes.temporal.ToTemporalCalendarWithISODefaultNodeGen;
import com.oracle.truffle.js.nodes.temporal.ToTemporalTimeZoneNode;
import com.oracle.truffle.js.nodes.temporal.ToTemporalTimeZoneNodeGen;
import com.oracle.truffle.js.runtime.JSContext;
import com.oracle.truffle.js.runtime.objects.JSDynamicObject;

import java.lang.invoke.MethodHandles;
import java.lang.invoke.VarHandle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Objects;

@GeneratedBy(ConstructorBuiltins.ConstructTemporalZonedDateTime.class)
public final class ConstructorBuiltinsFactory$ConstructTemporalZonedDateTimeNodeGen extends ConstructorBuiltins.ConstructTemporalZonedDateTime implements Introspection.Provider {

    /**
     * Updater over state_0_ that lets inlined helpers keep their bits in this node's own state
     * word.
     */
    private static final InlineSupport.StateField STATE_0_ConstructTemporalZonedDateTime_UPDATER = InlineSupport.StateField.create(MethodHandles.lookup(), "state_0_");
    /**
     * Error-branch profile mapped to bit 1 of state_0_ (offset 1, length 1), which leaves bit 0
     * for the specialization flag. As a single static object, it records into the state of the
     * node it is used with.
     */
    private static final InlinedBranchProfile INLINED_ERROR_BRANCH_ = InlinedBranchProfile.inline(InlineSupport.InlineTarget.create(InlinedBranchProfile.class, STATE_0_ConstructTemporalZonedDateTime_UPDATER.subUpdater(1, 1)));

    /**
     * Four argument slots: argument 0 must be a JSDynamicObject new target, and the other three
     * are passed on unconverted. A slot is null when the constructor's array is shorter.
     */
    @Node.Child private JavaScriptNode arguments0_;
    @Node.Child private JavaScriptNode arguments1_;
    @Node.Child private JavaScriptNode arguments2_;
    @Node.Child private JavaScriptNode arguments3_;
    /**
     * Bit 0 marks the specialization as active and bit 1 holds the inlined profile. Being
     * CompilationFinal, it is only written after compiled code has been invalidated.
     */
    @CompilationFinal @UnsafeAccessedField private int state_0_;
    /**
     * Three cached helpers, all null until the first specialization and filled in the order
     * declared.
     */
    @Node.Child private ToTemporalTimeZoneNode toTemporalTimeZone_;
    @Node.Child private ToTemporalCalendarWithISODefaultNode toTemporalCalendarWithISODefaultNode_;
    @Node.Child private JSToBigIntNode toBigIntNode_;

    /**
     * Takes at most four nodes from the array and ignores the rest. For example, a 2-element array
     * leaves arguments2_ and arguments3_ null.
     */
    private ConstructorBuiltinsFactory$ConstructTemporalZonedDateTimeNodeGen(JSContext context, JSBuiltin builtin, boolean isNewTargetCall, JavaScriptNode[] arguments) {
        super(context, builtin, isNewTargetCall);
        this.arguments0_ = arguments != null && 0 < arguments.length ? arguments[0] : null;
        this.arguments1_ = arguments != null && 1 < arguments.length ? arguments[1] : null;
        this.arguments2_ = arguments != null && 2 < arguments.length ? arguments[2] : null;
        this.arguments3_ = arguments != null && 3 < arguments.length ? arguments[3] : null;
    }

    @Override
    public JavaScriptNode[] getArguments() {
        // Always returns four slots in order, null slots included.
        return new JavaScriptNode[] { arguments0_, arguments1_, arguments2_, arguments3_ };
    }

    @Override
    public Object execute(VirtualFrame frame)        {
        int state_0 = state_0_;
        // Arguments run left to right before any guard, so their side effects happen once and a
        // fallback reuses the computed values.
        Object arguments0Value = arguments0_.execute(frame);
        Object arguments1Value = arguments1_.execute(frame);
        Object arguments2Value = arguments2_.execute(frame);
        Object arguments3Value = arguments3_.execute(frame);
        // The fast path needs bit 0 of the local state copy and a JSDynamicObject new target. Each
        // of the three children is then read once into a local and checked for null before the
        // call.
        if ((state_0 & 0b1) != 0 /* is-active constructTemporalZonedDateTime(JSDynamicObject, Object, Object, Object, ToTemporalTimeZoneNode, ToTemporalCalendarWithISODefaultNode, JSToBigIntNode, InlinedBranchProfile) */ && arguments0Value instanceof JSDynamicObject) {
            JSDynamicObject newTargetValue1 = (JSDynamicObject) arguments0Value;
            ToTemporalTimeZoneNode toTemporalTimeZoneValue1 = this.toTemporalTimeZone_;
            if (toTemporalTimeZoneValue1 != null) {
                ToTemporalCalendarWithISODefaultNode toTemporalCalendarWithISODefaultNodeValue1 = this.toTemporalCalendarWithISODefaultNode_;
                if (toTemporalCalendarWithISODefaultNodeValue1 != null) {
                    JSToBigIntNode toBigIntNodeValue1 = this.toBigIntNode_;
                    if (toBigIntNodeValue1 != null) {
                        return constructTemporalZonedDateTime(newTargetValue1, arguments1Value, arguments2Value, arguments3Value, toTemporalTimeZoneValue1, toTemporalCalendarWithISODefaultNodeValue1, toBigIntNodeValue1, INLINED_ERROR_BRANCH_);
                    }
                }
            }
        }
        // Any miss invalidates compiled code, because the state is about to change, and then
        // specializes with the four values already computed.
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return executeAndSpecialize(arguments0Value, arguments1Value, arguments2Value, arguments3Value);
    }

    @Override
    public void executeVoid(VirtualFrame frame) {
        execute(frame);
    }

    /**
     * Builds the single specialization for a JSDynamicObject new target. It creates the time zone,
     * calendar and BigInt helpers in turn, adopts each with insert, publishes each behind a fence
     * and sets bit 0 last. Each call here replaces any children cached before.
     */
    private JSDynamicObject executeAndSpecialize(Object arguments0Value, Object arguments1Value, Object arguments2Value, Object arguments3Value) {
        int state_0 = state_0_;
        if (arguments0Value instanceof JSDynamicObject) {
            JSDynamicObject newTargetValue = (JSDynamicObject) arguments0Value;
            {
                // The time zone and calendar helpers are built with this node's context, while the
                // BigInt helper takes none.
                ToTemporalTimeZoneNode toTemporalTimeZoneNew1 = this.insert(ToTemporalTimeZoneNodeGen.create(getContext()));
                Objects.requireNonNull(toTemporalTimeZoneNew1, "Specialization 'constructTemporalZonedDateTime(JSDynamicObject, Object, Object, Object, ToTemporalTimeZoneNode, ToTemporalCalendarWithISODefaultNode, JSToBigIntNode, InlinedBranchProfile)' cache 'toTemporalTimeZone' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                // The fence orders each child's construction before the field write that publishes
                // it.
                VarHandle.storeStoreFence();
                this.toTemporalTimeZone_ = toTemporalTimeZoneNew1;
                ToTemporalCalendarWithISODefaultNode toTemporalCalendarWithISODefaultNodeNew1 = this.insert(ToTemporalCalendarWithISODefaultNodeGen.create(getContext()));
                Objects.requireNonNull(toTemporalCalendarWithISODefaultNodeNew1, "Specialization 'constructTemporalZonedDateTime(JSDynamicObject, Object, Object, Object, ToTemporalTimeZoneNode, ToTemporalCalendarWithISODefaultNode, JSToBigIntNode, InlinedBranchProfile)' cache 'toTemporalCalendarWithISODefaultNode' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                VarHandle.storeStoreFence();
                this.toTemporalCalendarWithISODefaultNode_ = toTemporalCalendarWithISODefaultNodeNew1;
                JSToBigIntNode toBigIntNodeNew1 = this.insert(JSToBigIntNode.create());
                Objects.requireNonNull(toBigIntNodeNew1, "Specialization 'constructTemporalZonedDateTime(JSDynamicObject, Object, Object, Object, ToTemporalTimeZoneNode, ToTemporalCalendarWithISODefaultNode, JSToBigIntNode, InlinedBranchProfile)' cache 'toBigIntNode' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                VarHandle.storeStoreFence();
                this.toBigIntNode_ = toBigIntNodeNew1;
                // Setting bit 0 only after all three fields are written means that a set bit
                // follows all three being filled. The OR keeps the profile's bit 1 intact.
                state_0_ = state_0 = state_0 | 0b1 /* add-active constructTemporalZonedDateTime(JSDynamicObject, Object, Object, Object, ToTemporalTimeZoneNode, ToTemporalCalendarWithISODefaultNode, JSToBigIntNode, InlinedBranchProfile) */;
                // Uses the new locals directly. Note the profile is passed last here, unlike the
                // PlainYearMonth node, which matches this specialization's parameter order.
                return constructTemporalZonedDateTime(newTargetValue, arguments1Value, arguments2Value, arguments3Value, toTemporalTimeZoneNew1, toTemporalCalendarWithISODefaultNodeNew1, toBigIntNodeNew1, INLINED_ERROR_BRANCH_);
            }
        }
        // Any argument 0 that is not a JSDynamicObject, such as a primitive, lands here with all
        // four child nodes and their values.
        throw new UnsupportedSpecializationException(this, new Node[] { arguments0_, arguments1_, arguments2_, arguments3_}, arguments0Value, arguments1Value, arguments2Value, arguments3Value);
    }

    @Override
    public NodeCost getCost() {
        // Tests only bit 0, so a node whose only set bit is the profile's still reports
        // UNINITIALIZED.
        if ((state_0_ & 0b1) == 0 /* is-active constructTemporalZonedDateTime(JSDynamicObject, Object, Object, Object, ToTemporalTimeZoneNode, ToTemporalCalendarWithISODefaultNode, JSToBigIntNode, InlinedBranchProfile) */) {
            return NodeCost.UNINITIALIZED;
        }
        return NodeCost.MONOMORPHIC;
    }

    @Override
    public Introspection getIntrospectionData() {
        // data[0] is 0 and data[1] holds the specialization's name, an active byte and a list of
        // the cached values in parameter order, with the profile last.
        Object[] data = new Object[2];
        data[0] = 0;
        int state_0 = state_0_;
        Object[] data1 = new Object[3];
        data1[0] = "constructTemporalZonedDateTime";
        if ((state_0 & 0b1) != 0 /* is-active constructTemporalZonedDateTime(JSDynamicObject, Object, Object, Object, ToTemporalTimeZoneNode, ToTemporalCalendarWithISODefaultNode, JSToBigIntNode, InlinedBranchProfile) */) {
            // Reports the specialization as active only when all three children are present.
            // Otherwise the byte stays 0 and no cached-value list is attached.
            if (toTemporalTimeZone_ != null && toTemporalCalendarWithISODefaultNode_ != null && toBigIntNode_ != null) {
                data1[1] = (byte)1;
                ArrayList<Object> specializationData = new ArrayList<>();
                specializationData.add(Arrays.asList(new Object[] { toTemporalTimeZone_, toTemporalCalendarWithISODefaultNode_, toBigIntNode_, INLINED_ERROR_BRANCH_ }));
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
    public static ConstructorBuiltins.ConstructTemporalZonedDateTime create(JSContext context, JSBuiltin builtin, boolean isNewTargetCall, JavaScriptNode[] arguments) { return new ConstructorBuiltinsFactory$ConstructTemporalZonedDateTimeNodeGen(context, builtin, isNewTargetCall, arguments); }

}

/*
 * Passes ten double duration fields, an increment, a unit, a rounding mode and a relative-to
 * object to the inherited add method, together with seven inlined profiles and two child nodes.
 * The first call to execute takes a slow path that creates and adopts a
 * TemporalMoveRelativeDateNode and a ToTemporalDateNode, sets bit 0 of state_0_ and then calls
 * add. Later calls go straight to add with the stored children. The one int state_0_ is shared:
 * bit 0 marks the single specialization as active, and bits 1 to 9 back the inlined profiles.
 * getCost and getIntrospectionData only read this state and the child fields.
 */
package com.oracle.truffle.js.nodes.temporal;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.InlineSupport;
import com.oracle.truffle.api.dsl.Introspection;
import com.oracle.truffle.api.dsl.NeverDefault;
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.api.nodes.NodeCost;
import com.oracle.truffle.api.profiles.InlinedBranchProfile;
import com.oracle.truffle.api.profiles.InlinedConditionProfile;
import com.oracle.truffle.js.runtime.JSContext;
import com.oracle.truffle.js.runtime.builtins.temporal.JSTemporalDurationRecord;
import com.oracle.truffle.js.runtime.objects.JSDynamicObject;
import com.oracle.truffle.js.runtime.util.TemporalUtil;

import java.lang.invoke.MethodHandles;
import java.lang.invoke.VarHandle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Objects;

@GeneratedBy(TemporalRoundDurationNode.class)
public final class TemporalRoundDurationNodeGen extends TemporalRoundDurationNode implements Introspection.Provider {

    /**
     * One StateField over state_0_; each profile below gets a subUpdater(offset, length) slice of
     * it, and these slices must not overlap each other or bit 0.
     */
    private static final InlineSupport.StateField STATE_0_TemporalRoundDurationNode_UPDATER = InlineSupport.StateField.create(MethodHandles.lookup(), "state_0_");
    /**
     * Takes bit 1 alone, since a branch profile only records whether its branch was ever reached.
     */
    private static final InlinedBranchProfile INLINED_ERROR_BRANCH_ = InlinedBranchProfile.inline(
                    InlineSupport.InlineTarget.create(InlinedBranchProfile.class, STATE_0_TemporalRoundDurationNode_UPDATER.subUpdater(1, 1)));
    /**
     * Takes bits 2 and 3, because a condition profile records the true and false outcomes
     * separately.
     */
    private static final InlinedConditionProfile INLINED_HAS_RELATIVE_TO_ = InlinedConditionProfile.inline(
                    InlineSupport.InlineTarget.create(InlinedConditionProfile.class, STATE_0_TemporalRoundDurationNode_UPDATER.subUpdater(2, 2)));
    /**
     * Takes bits 4 and 5, for the same two-outcome reason as the profile above.
     */
    private static final InlinedConditionProfile INLINED_UNIT_Y_M_W_D_ = InlinedConditionProfile.inline(
                    InlineSupport.InlineTarget.create(InlinedConditionProfile.class, STATE_0_TemporalRoundDurationNode_UPDATER.subUpdater(4, 2)));
    /**
     * This and the next three branch profiles take one bit each, bits 6, 7, 8 and 9 in turn, which
     * makes 9 the highest bit of state_0_ in use.
     */
    private static final InlinedBranchProfile INLINED_YEAR_BRANCH_ = InlinedBranchProfile.inline(
                    InlineSupport.InlineTarget.create(InlinedBranchProfile.class, STATE_0_TemporalRoundDurationNode_UPDATER.subUpdater(6, 1)));
    private static final InlinedBranchProfile INLINED_MONTH_BRANCH_ = InlinedBranchProfile.inline(
                    InlineSupport.InlineTarget.create(InlinedBranchProfile.class, STATE_0_TemporalRoundDurationNode_UPDATER.subUpdater(7, 1)));
    private static final InlinedBranchProfile INLINED_WEEK_BRANCH_ = InlinedBranchProfile.inline(
                    InlineSupport.InlineTarget.create(InlinedBranchProfile.class, STATE_0_TemporalRoundDurationNode_UPDATER.subUpdater(8, 1)));
    private static final InlinedBranchProfile INLINED_DAY_OR_LESS_BRANCH_ = InlinedBranchProfile.inline(
                    InlineSupport.InlineTarget.create(InlinedBranchProfile.class, STATE_0_TemporalRoundDurationNode_UPDATER.subUpdater(9, 1)));

    /**
     * Compiled code treats this value as a constant, so any change to it has to follow an
     * invalidation of that code, as in execute before the slow path.
     */
    @CompilerDirectives.CompilationFinal @InlineSupport.UnsafeAccessedField private int state_0_;
    /**
     * Stays null until the first slow-path call stores it, and the fast path checks for that.
     */
    @Node.Child private TemporalMoveRelativeDateNode moveRelativeDateNode_;
    @Node.Child private ToTemporalDateNode toTemporalDateNode_;

    private TemporalRoundDurationNodeGen(JSContext ctx) {
        super(ctx);
    }

    @Override
    public JSTemporalDurationRecord execute(double y, double m, double w, double d, double h, double min, double s, double ms, double mus, double ns, double incrementValue, TemporalUtil.Unit unit,
                    TemporalUtil.RoundingMode roundingMode, JSDynamicObject relativeTo) {
        // Bit 0 set means the children were already stored; with it clear, control drops to the
        // slow path.
        if ((state_0_ & 0b1) != 0 /* is-active add(double, double, double, double, double, double, double, double, double, double, double, Unit, RoundingMode, JSDynamicObject, InlinedBranchProfile, InlinedConditionProfile, InlinedConditionProfile, InlinedBranchProfile, InlinedBranchProfile, InlinedBranchProfile, InlinedBranchProfile, TemporalMoveRelativeDateNode, ToTemporalDateNode) */) {
            // Each field is read once into a local, so the null check and the call to add see the
            // same node even if another thread stores a new one meanwhile.
            TemporalMoveRelativeDateNode moveRelativeDateNodeThreadLocal_ = this.moveRelativeDateNode_;
            ToTemporalDateNode toTemporalDateNodeThreadLocal_ = this.toTemporalDateNode_;
            if (moveRelativeDateNodeThreadLocal_ != null && toTemporalDateNodeThreadLocal_ != null) {
                return add(y, m, w, d, h, min, s, ms, mus, ns, incrementValue, unit, roundingMode, relativeTo, INLINED_ERROR_BRANCH_, INLINED_HAS_RELATIVE_TO_, INLINED_UNIT_Y_M_W_D_, INLINED_YEAR_BRANCH_, INLINED_MONTH_BRANCH_, INLINED_WEEK_BRANCH_, INLINED_DAY_OR_LESS_BRANCH_, moveRelativeDateNodeThreadLocal_, toTemporalDateNodeThreadLocal_);
            }
        }
        // Deoptimizes any compiled code that assumed the old state, because the slow path changes
        // state_0_ and the child fields.
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return executeAndSpecialize(y, m, w, d, h, min, s, ms, mus, ns, incrementValue, unit, roundingMode, relativeTo);
    }

    private JSTemporalDurationRecord executeAndSpecialize(double y, double m, double w, double d, double h, double min, double s, double ms, double mus, double ns, double incrementValue, TemporalUtil.Unit unit,
                    TemporalUtil.RoundingMode roundingMode, JSDynamicObject relativeTo) {
        // The old value is kept so that the OR below keeps any profile bits that add has already
        // set.
        int oldState_0_ = state_0_;
        // insert adopts the new node as a child of this node before it is used.
        TemporalMoveRelativeDateNode moveRelativeDateNode__ = this.insert(TemporalMoveRelativeDateNodeGen.create(ctx));
        // The cache may not hold null, because the fast path reads null as not yet initialized.
        Objects.requireNonNull(moveRelativeDateNode__, "Specialization 'add(double, double, double, double, double, double, double, double, double, double, double, Unit, RoundingMode, JSDynamicObject, InlinedBranchProfile, InlinedConditionProfile, InlinedConditionProfile, InlinedBranchProfile, InlinedBranchProfile, InlinedBranchProfile, InlinedBranchProfile, TemporalMoveRelativeDateNode, ToTemporalDateNode)' cache 'moveRelativeDateNode' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
        // The fence orders the writes that build the child before the field write that publishes
        // it, so a thread that reads a non-null field sees a fully built node.
        VarHandle.storeStoreFence();
        moveRelativeDateNode_ = moveRelativeDateNode__;
        ToTemporalDateNode toTemporalDateNode__ = this.insert(ToTemporalDateNodeGen.create(ctx));
        Objects.requireNonNull(toTemporalDateNode__, "Specialization 'add(double, double, double, double, double, double, double, double, double, double, double, Unit, RoundingMode, JSDynamicObject, InlinedBranchProfile, InlinedConditionProfile, InlinedConditionProfile, InlinedBranchProfile, InlinedBranchProfile, InlinedBranchProfile, InlinedBranchProfile, TemporalMoveRelativeDateNode, ToTemporalDateNode)' cache 'toTemporalDateNode' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
        VarHandle.storeStoreFence();
        toTemporalDateNode_ = toTemporalDateNode__;
        // Bit 0 is set only after both children are stored, so a reader that sees the bit finds
        // both fields filled in.
        state_0_ = oldState_0_ | 0b1 /* add(double, double, double, double, double, double, double, double, double, double, double, Unit, RoundingMode, JSDynamicObject, InlinedBranchProfile, InlinedConditionProfile, InlinedConditionProfile, InlinedBranchProfile, InlinedBranchProfile, InlinedBranchProfile, InlinedBranchProfile, TemporalMoveRelativeDateNode, ToTemporalDateNode) */;
        // Calls add with the locals just created rather than re-reading the fields.
        return add(y, m, w, d, h, min, s, ms, mus, ns, incrementValue, unit, roundingMode, relativeTo, INLINED_ERROR_BRANCH_, INLINED_HAS_RELATIVE_TO_, INLINED_UNIT_Y_M_W_D_, INLINED_YEAR_BRANCH_, INLINED_MONTH_BRANCH_, INLINED_WEEK_BRANCH_, INLINED_DAY_OR_LESS_BRANCH_, moveRelativeDateNode__, toTemporalDateNode__);
    }

    @Override
    public NodeCost getCost() {
        int s0 = state_0_;
        // The one specialization gives two outcomes: bit 0 clear means nothing has run yet, and
        // bit 0 set means the one cached form is in use.
        if ((s0 & 0b1) == 0) {
            return NodeCost.UNINITIALIZED;
        } else {
            return NodeCost.MONOMORPHIC;
        }
    }

    @Override
    public Introspection getIntrospectionData() {
        // cached values of the active specialization, or null if it is not active
        ArrayList<Object> cached = null;
        // Cached values are reported only when the bit is set and both children are present, so a
        // half-finished slow path shows as inactive.
        if ((state_0_ & 0b1) != 0 && moveRelativeDateNode_ != null && toTemporalDateNode_ != null) {
            cached = new ArrayList<>();
            cached.add(Arrays.asList(new Object[]{
                            INLINED_ERROR_BRANCH_,
                            INLINED_HAS_RELATIVE_TO_,
                            INLINED_UNIT_Y_M_W_D_,
                            INLINED_YEAR_BRANCH_,
                            INLINED_MONTH_BRANCH_,
                            INLINED_WEEK_BRANCH_,
                            INLINED_DAY_OR_LESS_BRANCH_,
                            moveRelativeDateNode_,
                            toTemporalDateNode_
            }));
        }
        // For example, an active node yields {0, {"add", 1, [[seven profiles,
        // moveRelativeDateNode_, toTemporalDateNode_]]}}, and a fresh node yields {0, {"add", 0,
        // null}}.
        return Introspection.Provider.create(
                        new Object[]{
                                        0, new Object[]{
                                                        "add",
                                                        (byte) (cached != null ? 1 : 0),
                                                        cached
                                        }
                        });
    }

    /**
     * Factory for callers; the constructor is private, and the new node starts with state 0 and
     * null children until its first execute.
     */
    @NeverDefault
    public static TemporalRoundDurationNode create(JSContext ctx) {
        return new TemporalRoundDurationNodeGen(ctx);
    }

}

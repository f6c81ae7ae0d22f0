/*
 * Supplies the node classes behind the Temporal.Now builtins: each nested class extends the
 * matching TemporalNowBuiltins node and implements Introspection.Provider. A caller gets a node
 * from a static create method, passing the JS context, the builtin descriptor and the argument
 * expression nodes. On execute the node evaluates those argument nodes in order and passes the
 * values to the inherited method named after the builtin. The two argument-free nodes delegate
 * directly, while the others create a ToTemporalCalendarNode and a ToTemporalTimeZoneNode on their
 * first execution, mark that in an int state field and reuse both children afterwards. getCost and
 * getIntrospectionData read the same state to report whether that first-call step has happened.
 */
package com.oracle.truffle.js.builtins.temporal;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.CompilerDirectives.CompilationFinal;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.InlineSupport.InlineTarget;
import com.oracle.truffle.api.dsl.InlineSupport.StateField;
import com.oracle.truffle.api.dsl.InlineSupport.UnsafeAccessedField;
import com.oracle.truffle.api.dsl.Introspection;
import com.oracle.truffle.api.dsl.NeverDefault;
import com.oracle.truffle.api.frame.VirtualFrame;
import com.oracle.truffle.api.nodes.Node.Child;
import com.oracle.truffle.api.nodes.NodeCost;
import com.oracle.truffle.api.profiles.InlinedBranchProfile;
import com.oracle.truffle.js.nodes.JavaScriptNode;
import com.oracle.truffle.js.nodes.function.JSBuiltin;
import com.oracle.truffle.js.nodes.temporal.ToTemporalCalendarNode;
import com.oracle.truffle.js.nodes.temporal.ToTemporalCalendarNodeGen;
import com.oracle.truffle.js.nodes.temporal.ToTemporalTimeZoneNode;
import com.oracle.truffle.js.nodes.temporal.ToTemporalTimeZoneNodeGen;
import com.oracle.truffle.js.runtime.JSContext;
import com.oracle.truffle.js.runtime.builtins.temporal.JSTemporalPlainDateObject;
import com.oracle.truffle.js.runtime.builtins.temporal.JSTemporalPlainDateTimeObject;
import com.oracle.truffle.js.runtime.builtins.temporal.JSTemporalPlainTimeObject;
import com.oracle.truffle.js.runtime.builtins.temporal.JSTemporalZonedDateTimeObject;

import java.lang.invoke.MethodHandles;
import java.lang.invoke.VarHandle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Objects;

/**
 * Holds only nested node classes and has no state or methods of its own; each node is obtained
 * through the static create method of its nested class.
 */
@GeneratedBy(TemporalNowBuiltins.class)
public final class TemporalNowBuiltinsFactory {

    /**
     * Node for the instant builtin, which takes no arguments. It ignores the argument array, keeps
     * no specialization state and calls the inherited instant() on each execution.
     */
    @GeneratedBy(TemporalNowBuiltins.TemporalNowInstantNode.class)
    public static final class TemporalNowInstantNodeGen extends TemporalNowBuiltins.TemporalNowInstantNode implements Introspection.Provider {

        /**
         * The arguments parameter is accepted so this constructor has the same signature as the
         * other nodes here. It is not stored, which is why getArguments returns an empty array.
         */
        private TemporalNowInstantNodeGen(JSContext context, JSBuiltin builtin, JavaScriptNode[] arguments) {
            super(context, builtin);
        }

        @Override
        public JavaScriptNode[] getArguments() {
            // A new empty array is built on each call, so a caller that changes the returned array
            // cannot change this node.
            return new JavaScriptNode[] {};
        }

        @Override
        public Object execute(VirtualFrame frameValue) {
            // No guard or cached child is involved, so the value of instant() is returned as is.
            return instant();
        }

        @Override
        public void executeVoid(VirtualFrame frameValue) {
            // Runs the full execute path and drops the value, so the builtin still runs when the
            // caller does not need its result.
            execute(frameValue);
        }

        @Override
        public NodeCost getCost() {
            // There is nothing to specialize, so the node reports MONOMORPHIC from construction
            // instead of starting as UNINITIALIZED.
            return NodeCost.MONOMORPHIC;
        }

        @Override
        public Introspection getIntrospectionData() {
            // Reports one specialization named instant with activity byte 1, meaning active, and
            // null for cached values because this node has none.
            return Introspection.Provider.create(0, new Object[] {"instant", (byte) 1, null});
        }

        /**
         * The NeverDefault annotation records that this never returns null; each call returns a
         * new instance.
         */
        @NeverDefault
        public static TemporalNowBuiltins.TemporalNowInstantNode create(JSContext context, JSBuiltin builtin, JavaScriptNode[] arguments) {
            return new TemporalNowInstantNodeGen(context, builtin, arguments);
        }

    }

    /**
     * Node for plainDateISO, which takes one argument. It evaluates that argument, then calls the
     * inherited plainDateISO with the value, an error branch profile and two converter children.
     * Both children are created on the first execution and kept for later ones.
     */
    @GeneratedBy(TemporalNowBuiltins.TemporalNowPlainDateISONode.class)
    public static final class TemporalNowPlainDateISONodeGen extends TemporalNowBuiltins.TemporalNowPlainDateISONode implements Introspection.Provider {

        /**
         * Binds to the state_0_ field by its name through a method-handle lookup, so this string
         * and the field name must change together.
         */
        private static final StateField STATE_UPDATER = StateField.create(MethodHandles.lookup(), "state_0_");
        /**
         * subUpdater(1, 1) gives the profile one bit at offset 1 of state_0_, leaving bit 0 for
         * the specialization flag. One static profile serves every node of this class because the
         * recorded bit lives in each node's own state field.
         */
        private static final InlinedBranchProfile INLINED_ERROR_BRANCH = InlinedBranchProfile.inline(InlineTarget.create(InlinedBranchProfile.class, STATE_UPDATER.subUpdater(1, 1)));

        /**
         * Expression node for the first call argument. It is evaluated on every execute before the
         * state is tested.
         */
        @Child private JavaScriptNode argument0_;

        /**
         * Bit 0 is set once the calendar and time zone children exist; bit 1 belongs to the error
         * branch profile. CompilationFinal lets compiled code fold this value, so any change has
         * to follow an invalidation. UnsafeAccessedField marks that the profile writes the field
         * through the updater.
         */
        @CompilationFinal @UnsafeAccessedField private int state_0_;

        /**
         * Converter children that stay null until the first execute. They are assigned before bit
         * 0 is set, and execute still checks each one for null before use.
         */
        @Child private ToTemporalCalendarNode toTemporalCalendar_;
        @Child private ToTemporalTimeZoneNode toTemporalTimeZone_;
        /**
         * Takes the node at index 0 of the arguments, or null when the array is null or empty;
         * later entries are ignored.
         */
        private TemporalNowPlainDateISONodeGen(JSContext context, JSBuiltin builtin, JavaScriptNode[] arguments) {
            super(context, builtin);
            this.argument0_ = arguments == null || arguments.length <= 0 ? null : arguments[0];
        }

        @Override
        public JavaScriptNode[] getArguments() {
            // Returns a fresh array holding the single argument node.
            return new JavaScriptNode[] {argument0_};
        }

        @Override
        public Object execute(VirtualFrame frameValue) {
            // Reads the state once into a local. The argument is evaluated next, before the guard,
            // so it runs exactly once whichever path follows.
            int state_0 = state_0_;
            Object argument0Value_ = this.argument0_.execute(frameValue);
            // Fast path: the mask tests bit 0 only, so a set profile bit alone never counts as
            // active. For example, state 0b10 fails this test and specializes, while 0b01 and 0b11
            // both pass once both children are non-null.
            if ((state_0 & 0b1) != 0 /* is-active plainDateISO(Object, InlinedBranchProfile, ToTemporalCalendarNode, ToTemporalTimeZoneNode) */) {
                ToTemporalCalendarNode toTemporalCalendarNodeValue_ = this.toTemporalCalendar_;
                if (toTemporalCalendarNodeValue_ != null) {
                    ToTemporalTimeZoneNode toTemporalTimeZoneNodeValue_ = this.toTemporalTimeZone_;
                    if (toTemporalTimeZoneNodeValue_ != null) {
                        return plainDateISO(argument0Value_, INLINED_ERROR_BRANCH, toTemporalCalendarNodeValue_, toTemporalTimeZoneNodeValue_);
                    }
                }
            }
            // Reached on the first call, or when a child is still null. Invalidating drops
            // compiled code that assumed the old state and children, which are about to change.
            // The argument value already computed is handed on so it is not evaluated a second
            // time.
            CompilerDirectives.transferToInterpreterAndInvalidate();
            return executeAndSpecialize(argument0Value_);
        }

        @Override
        public void executeVoid(VirtualFrame frameValue) {
            execute(frameValue);
        }

        /**
         * Creates and adopts both converter nodes, stores them, sets bit 0 while keeping any
         * profile bit, and then makes the call that triggered specialization. Later calls find the
         * stored children through the fast path in execute.
         */
        private JSTemporalPlainDateObject executeAndSpecialize(Object argument0Value) {
            int state_0 = state_0_;
            // insert adopts the new node as a child of this one before it is first executed;
            // getContext hands this node's JS context to the converter.
            ToTemporalCalendarNode toTemporalCalendarNodeValue_ = (ToTemporalCalendarNode) insert((ToTemporalCalendarNodeGen.create(getContext())));
            // Throws a NullPointerException with this message if the factory returns null, instead
            // of storing null into a field the fast path reads.
            Objects.requireNonNull(toTemporalCalendarNodeValue_, "Specialization 'plainDateISO(Object, InlinedBranchProfile, ToTemporalCalendarNode, ToTemporalTimeZoneNode)' cache 'toTemporalCalendar' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'." );
            // The fence orders the stores that built the new child before the store that publishes
            // it, so a thread that reads the field sees a fully built node.
            VarHandle.storeStoreFence();
            this.toTemporalCalendar_ = toTemporalCalendarNodeValue_;
            ToTemporalTimeZoneNode toTemporalTimeZoneNodeValue_ = (ToTemporalTimeZoneNode) insert((ToTemporalTimeZoneNodeGen.create(getContext())));
            Objects.requireNonNull(toTemporalTimeZoneNodeValue_, "Specialization 'plainDateISO(Object, InlinedBranchProfile, ToTemporalCalendarNode, ToTemporalTimeZoneNode)' cache 'toTemporalTimeZone' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'." );
            VarHandle.storeStoreFence();
            this.toTemporalTimeZone_ = toTemporalTimeZoneNodeValue_;
            // OR keeps bit 1 from the profile, so 0b10 becomes 0b11 rather than 0b01 and a
            // recorded error branch is kept. Both the field and the local are updated.
            state_0_ = state_0 = state_0 | 0b1 /* add-active plainDateISO(Object, InlinedBranchProfile, ToTemporalCalendarNode, ToTemporalTimeZoneNode) */;
            // Calls the builtin with the children just stored, the same ones the fast path will
            // load on later calls.
            return plainDateISO(argument0Value, INLINED_ERROR_BRANCH, toTemporalCalendarNodeValue_, toTemporalTimeZoneNodeValue_);
        }

        @Override
        public NodeCost getCost() {
            int state_0 = state_0_;
            // Only bit 0 decides the reported cost and the profile bit is ignored, so the node
            // stays UNINITIALIZED until executeAndSpecialize has run.
            if ((state_0 & 0b1) == 0 /* is-not-active plainDateISO(Object, InlinedBranchProfile, ToTemporalCalendarNode, ToTemporalTimeZoneNode) */) {
                return NodeCost.UNINITIALIZED;
            } else {
                return NodeCost.MONOMORPHIC;
            }
        }

        @Override
        public Introspection getIntrospectionData() {
            int state_0 = state_0_;
            ToTemporalCalendarNode toTemporalCalendarNodeValue_ = this.toTemporalCalendar_;
            ToTemporalTimeZoneNode toTemporalTimeZoneNodeValue_ = this.toTemporalTimeZone_;
            // Active needs bit 0 and both children, matching the guard in execute. When inactive,
            // the cached-value list is null.
            boolean active = (state_0 & 0b1) != 0 && toTemporalCalendarNodeValue_ != null && toTemporalTimeZoneNodeValue_ != null;
            // The entry holds the specialization name, an activity byte of 1 or 0, and a list with
            // one inner list of cached values: the branch profile, the calendar node and the time
            // zone node.
            return Introspection.Provider.create(0, new Object[] {"plainDateISO", (byte) (active ? 1 : 0), active ? new ArrayList<>(Arrays.asList(Arrays.asList(INLINED_ERROR_BRANCH, toTemporalCalendarNodeValue_, toTemporalTimeZoneNodeValue_))) : null});
        }

        /**
         * Returns a new node on each call; the arguments array is read only by the constructor.
         */
        @NeverDefault
        public static TemporalNowBuiltins.TemporalNowPlainDateISONode create(JSContext context, JSBuiltin builtin, JavaScriptNode[] arguments) {
            return new TemporalNowPlainDateISONodeGen(context, builtin, arguments);
        }

    }

    /**
     * Node for plainDate, which takes two arguments. It follows the plainDateISO node's scheme,
     * with the same state bit layout, branch profile and lazily created converters, but evaluates
     * and forwards a second argument as well.
     */
    @GeneratedBy(TemporalNowBuiltins.TemporalNowPlainDateNode.class)
    public static final class TemporalNowPlainDateNodeGen extends TemporalNowBuiltins.TemporalNowPlainDateNode implements Introspection.Provider {

        /**
         * The updater is bound to the state field by name, so this string must match the field
         * declared below.
         */
        private static final StateField STATE_UPDATER = StateField.create(MethodHandles.lookup(), "state_0_");
        /**
         * The profile uses bit 1 of state_0_, and bit 0 marks the plainDate specialization as
         * active.
         */
        private static final InlinedBranchProfile INLINED_ERROR_BRANCH = InlinedBranchProfile.inline(InlineTarget.create(InlinedBranchProfile.class, STATE_UPDATER.subUpdater(1, 1)));

        /**
         * Argument nodes for positions 0 and 1. execute evaluates them in that order, matching
         * their order in the call.
         */
        @Child private JavaScriptNode argument0_;
        @Child private JavaScriptNode argument1_;

        /**
         * Shared by the specialization flag in bit 0 and the profile in bit 1. It is written by
         * executeAndSpecialize and, through the updater, by the profile.
         */
        @CompilationFinal @UnsafeAccessedField private int state_0_;

        /**
         * Both stay null until the first execute and are not reset anywhere in this class.
         */
        @Child private ToTemporalCalendarNode toTemporalCalendar_;
        @Child private ToTemporalTimeZoneNode toTemporalTimeZone_;
        /**
         * Missing positions become null: a null array gives two nulls, a one-element array gives a
         * node and a null, and entries past index 1 are ignored.
         */
        private TemporalNowPlainDateNodeGen(JSContext context, JSBuiltin builtin, JavaScriptNode[] arguments) {
            super(context, builtin);
            this.argument0_ = arguments == null || arguments.length <= 0 ? null : arguments[0];
            this.argument1_ = arguments == null || arguments.length <= 1 ? null : arguments[1];
        }

        @Override
        public JavaScriptNode[] getArguments() {
            // The order is index 0, then index 1, the same order the constructor used to fill the
            // fields.
            return new JavaScriptNode[] {argument0_, argument1_};
        }

        @Override
        public Object execute(VirtualFrame frameValue) {
            int state_0 = state_0_;
            // Both arguments are evaluated before the state test, so each runs once per call on
            // either path.
            Object argument0Value_ = this.argument0_.execute(frameValue);
            Object argument1Value_ = this.argument1_.execute(frameValue);
            // Tests bit 0 only. A state of 0b10, where the profile has fired but no specialization
            // exists, still goes to specialization.
            if ((state_0 & 0b1) != 0 /* is-active plainDate(Object, Object, InlinedBranchProfile, ToTemporalCalendarNode, ToTemporalTimeZoneNode) */) {
                ToTemporalCalendarNode toTemporalCalendarNodeValue_ = this.toTemporalCalendar_;
                if (toTemporalCalendarNodeValue_ != null) {
                    ToTemporalTimeZoneNode toTemporalTimeZoneNodeValue_ = this.toTemporalTimeZone_;
                    if (toTemporalTimeZoneNodeValue_ != null) {
                        return plainDate(argument0Value_, argument1Value_, INLINED_ERROR_BRANCH, toTemporalCalendarNodeValue_, toTemporalTimeZoneNodeValue_);
                    }
                }
            }
            // Leaves compiled code before changing compilation-final state, and passes on both
            // values already computed.
            CompilerDirectives.transferToInterpreterAndInvalidate();
            return executeAndSpecialize(argument0Value_, argument1Value_);
        }

        @Override
        public void executeVoid(VirtualFrame frameValue) {
            execute(frameValue);
        }

        /**
         * Follows the same steps as in plainDateISO: create, check, fence and store each
         * converter, set bit 0, then call plainDate with both argument values.
         */
        private JSTemporalPlainDateObject executeAndSpecialize(Object argument0Value, Object argument1Value) {
            int state_0 = state_0_;
            ToTemporalCalendarNode toTemporalCalendarNodeValue_ = (ToTemporalCalendarNode) insert((ToTemporalCalendarNodeGen.create(getContext())));
            // A null from the calendar factory stops here with a NullPointerException before any
            // field is assigned. The state is unchanged, so the next call tries specialization
            // again.
            Objects.requireNonNull(toTemporalCalendarNodeValue_, "Specialization 'plainDate(Object, Object, InlinedBranchProfile, ToTemporalCalendarNode, ToTemporalTimeZoneNode)' cache 'toTemporalCalendar' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'." );
            VarHandle.storeStoreFence();
            this.toTemporalCalendar_ = toTemporalCalendarNodeValue_;
            ToTemporalTimeZoneNode toTemporalTimeZoneNodeValue_ = (ToTemporalTimeZoneNode) insert((ToTemporalTimeZoneNodeGen.create(getContext())));
            // If the time zone factory returns null, the calendar child is already stored but bit
            // 0 is not set. The next call then takes the slow path and replaces both children.
            Objects.requireNonNull(toTemporalTimeZoneNodeValue_, "Specialization 'plainDate(Object, Object, InlinedBranchProfile, ToTemporalCalendarNode, ToTemporalTimeZoneNode)' cache 'toTemporalTimeZone' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'." );
            VarHandle.storeStoreFence();
            this.toTemporalTimeZone_ = toTemporalTimeZoneNodeValue_;
            // Keeps bit 1 intact: 0b00 becomes 0b01, and 0b10 becomes 0b11.
            state_0_ = state_0 = state_0 | 0b1 /* add-active plainDate(Object, Object, InlinedBranchProfile, ToTemporalCalendarNode, ToTemporalTimeZoneNode) */;
            return plainDate(argument0Value, argument1Value, INLINED_ERROR_BRANCH, toTemporalCalendarNodeValue_, toTemporalTimeZoneNodeValue_);
        }

        @Override
        public NodeCost getCost() {
            int state_0 = state_0_;
            // Cost follows bit 0 alone, whether or not the error branch was ever entered.
            if ((state_0 & 0b1) == 0 /* is-not-active plainDate(Object, Object, InlinedBranchProfile, ToTemporalCalendarNode, ToTemporalTimeZoneNode) */) {
                return NodeCost.UNINITIALIZED;
            } else {
                return NodeCost.MONOMORPHIC;
            }
        }

        @Override
        public Introspection getIntrospectionData() {
            int state_0 = state_0_;
            ToTemporalCalendarNode toTemporalCalendarNodeValue_ = this.toTemporalCalendar_;
            ToTemporalTimeZoneNode toTemporalTimeZoneNodeValue_ = this.toTemporalTimeZone_;
            // Requires both children as well as bit 0, so a node whose time zone factory failed
            // reports inactive.
            boolean active = (state_0 & 0b1) != 0 && toTemporalCalendarNodeValue_ != null && toTemporalTimeZoneNodeValue_ != null;
            // Cached values are listed in the order of the specialization parameters that follow
            // the two arguments: profile, calendar node, time zone node.
            return Introspection.Provider.create(0, new Object[] {"plainDate", (byte) (active ? 1 : 0), active ? new ArrayList<>(Arrays.asList(Arrays.asList(INLINED_ERROR_BRANCH, toTemporalCalendarNodeValue_, toTemporalTimeZoneNodeValue_))) : null});
        }

        @NeverDefault
        public static TemporalNowBuiltins.TemporalNowPlainDateNode create(JSContext context, JSBuiltin builtin, JavaScriptNode[] arguments) {
            // Each call builds a separate node with its own state and children.
            return new TemporalNowPlainDateNodeGen(context, builtin, arguments);
        }

    }

    /**
     * Node for plainDateTimeISO, which takes one argument. It has no branch profile, so its state
     * field holds only the specialization flag, and the code compares it with zero instead of
     * masking it.
     */
    @GeneratedBy(TemporalNowBuiltins.TemporalNowPlainDateTimeISONode.class)
    public static final class TemporalNowPlainDateTimeISONodeGen extends TemporalNowBuiltins.TemporalNowPlainDateTimeISONode implements Introspection.Provider {

        @Child private JavaScriptNode argument0_;

        /**
         * 0 before specialization and 1 after. No other bit is used in this class, so it has no
         * updater and no UnsafeAccessedField marker.
         */
        @CompilationFinal private int state_0_;

        /**
         * Converter children created on the first execute and reused on every later one.
         */
        @Child private ToTemporalCalendarNode toTemporalCalendar_;
        @Child private ToTemporalTimeZoneNode toTemporalTimeZone_;
        /**
         * Reads only index 0 of the arguments array; a null or empty array leaves the child null.
         */
        private TemporalNowPlainDateTimeISONodeGen(JSContext context, JSBuiltin builtin, JavaScriptNode[] arguments) {
            super(context, builtin);
            this.argument0_ = arguments == null || arguments.length <= 0 ? null : arguments[0];
        }

        @Override
        public JavaScriptNode[] getArguments() {
            // Returns a new one-element array with the argument node.
            return new JavaScriptNode[] {argument0_};
        }

        @Override
        public Object execute(VirtualFrame frameValue) {
            // The argument is evaluated after the state is copied and before it is tested, so the
            // slow path can reuse the value.
            int state_0 = state_0_;
            Object argument0Value_ = this.argument0_.execute(frameValue);
            // Only one bit can be set, so any non-zero state means the specialization is active.
            if (state_0 != 0 /* is-active plainDateTimeISO(Object, ToTemporalCalendarNode, ToTemporalTimeZoneNode) */) {
                ToTemporalCalendarNode toTemporalCalendarNodeValue_ = this.toTemporalCalendar_;
                if (toTemporalCalendarNodeValue_ != null) {
                    ToTemporalTimeZoneNode toTemporalTimeZoneNodeValue_ = this.toTemporalTimeZone_;
                    if (toTemporalTimeZoneNodeValue_ != null) {
                        return plainDateTimeISO(argument0Value_, toTemporalCalendarNodeValue_, toTemporalTimeZoneNodeValue_);
                    }
                }
            }
            // Invalidates first because compiled code treats both children and state_0_ as
            // constants.
            CompilerDirectives.transferToInterpreterAndInvalidate();
            return executeAndSpecialize(argument0Value_);
        }

        @Override
        public void executeVoid(VirtualFrame frameValue) {
            execute(frameValue);
        }

        /**
         * Stores both converters and sets the state to exactly 1, then calls plainDateTimeISO with
         * the argument value and the new children.
         */
        private JSTemporalPlainDateTimeObject executeAndSpecialize(Object argument0Value) {
            int state_0 = state_0_;
            ToTemporalCalendarNode toTemporalCalendarNodeValue_ = (ToTemporalCalendarNode) insert((ToTemporalCalendarNodeGen.create(getContext())));
            // Throws a NullPointerException if the factory yields null, leaving the state at 0 so
            // the next call retries.
            Objects.requireNonNull(toTemporalCalendarNodeValue_, "Specialization 'plainDateTimeISO(Object, ToTemporalCalendarNode, ToTemporalTimeZoneNode)' cache 'toTemporalCalendar' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'." );
            // The construction stores of the new child are ordered before this publishing store.
            VarHandle.storeStoreFence();
            this.toTemporalCalendar_ = toTemporalCalendarNodeValue_;
            ToTemporalTimeZoneNode toTemporalTimeZoneNodeValue_ = (ToTemporalTimeZoneNode) insert((ToTemporalTimeZoneNodeGen.create(getContext())));
            Objects.requireNonNull(toTemporalTimeZoneNodeValue_, "Specialization 'plainDateTimeISO(Object, ToTemporalCalendarNode, ToTemporalTimeZoneNode)' cache 'toTemporalTimeZone' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'." );
            VarHandle.storeStoreFence();
            this.toTemporalTimeZone_ = toTemporalTimeZoneNodeValue_;
            // Assigns 1 outright because this class has no other bit to preserve.
            state_0_ = state_0 = 1 /* add-active plainDateTimeISO(Object, ToTemporalCalendarNode, ToTemporalTimeZoneNode) */;
            return plainDateTimeISO(argument0Value, toTemporalCalendarNodeValue_, toTemporalTimeZoneNodeValue_);
        }

        @Override
        public NodeCost getCost() {
            int state_0 = state_0_;
            // A state of 0 means no call has specialized this node yet.
            if (state_0 == 0 /* is-not-active plainDateTimeISO(Object, ToTemporalCalendarNode, ToTemporalTimeZoneNode) */) {
                return NodeCost.UNINITIALIZED;
            } else {
                return NodeCost.MONOMORPHIC;
            }
        }

        @Override
        public Introspection getIntrospectionData() {
            int state_0 = state_0_;
            ToTemporalCalendarNode toTemporalCalendarNodeValue_ = this.toTemporalCalendar_;
            ToTemporalTimeZoneNode toTemporalTimeZoneNodeValue_ = this.toTemporalTimeZone_;
            // Active needs a non-zero state and both children, the same test execute uses.
            boolean active = state_0 != 0 && toTemporalCalendarNodeValue_ != null && toTemporalTimeZoneNodeValue_ != null;
            // With no profile, the cached-value list holds only the calendar and time zone nodes.
            return Introspection.Provider.create(0, new Object[] {"plainDateTimeISO", (byte) (active ? 1 : 0), active ? new ArrayList<>(Arrays.asList(Arrays.asList(toTemporalCalendarNodeValue_, toTemporalTimeZoneNodeValue_))) : null});
        }

        /**
         * Returns a new node on each call.
         */
        @NeverDefault
        public static TemporalNowBuiltins.TemporalNowPlainDateTimeISONode create(JSContext context, JSBuiltin builtin, JavaScriptNode[] arguments) {
            return new TemporalNowPlainDateTimeISONodeGen(context, builtin, arguments);
        }

    }

    /**
     * Node for plainDateTime, which takes two arguments. It has no branch profile and uses the
     * same zero-or-one state as plainDateTimeISO, forwarding both argument values to the inherited
     * plainDateTime.
     */
    @GeneratedBy(TemporalNowBuiltins.TemporalNowPlainDateTimeNode.class)
    public static final class TemporalNowPlainDateTimeNodeGen extends TemporalNowBuiltins.TemporalNowPlainDateTimeNode implements Introspection.Provider {

        /**
         * Expression nodes for argument positions 0 and 1, evaluated in that order on every
         * execute.
         */
        @Child private JavaScriptNode argument0_;
        @Child private JavaScriptNode argument1_;

        /**
         * Holds 0 until the converter children exist, then 1; no other value is written in this
         * class.
         */
        @CompilationFinal private int state_0_;

        @Child private ToTemporalCalendarNode toTemporalCalendar_;
        @Child private ToTemporalTimeZoneNode toTemporalTimeZone_;
        /**
         * Each argument slot is filled only if the array is non-null and long enough for that
         * index; a one-element array leaves argument1_ null.
         */
        private TemporalNowPlainDateTimeNodeGen(JSContext context, JSBuiltin builtin, JavaScriptNode[] arguments) {
            super(context, builtin);
            this.argument0_ = arguments == null || arguments.length <= 0 ? null : arguments[0];
            this.argument1_ = arguments == null || arguments.length <= 1 ? null : arguments[1];
        }

        @Override
        public JavaScriptNode[] getArguments() {
            // Returns both argument nodes in position order.
            return new JavaScriptNode[] {argument0_, argument1_};
        }

        @Override
        public Object execute(VirtualFrame frameValue) {
            int state_0 = state_0_;
            Object argument0Value_ = this.argument0_.execute(frameValue);
            // The second argument is evaluated after the first and before the state test, so both
            // values are ready for either path.
            Object argument1Value_ = this.argument1_.execute(frameValue);
            // Non-zero state together with two non-null children selects the cached path.
            if (state_0 != 0 /* is-active plainDateTime(Object, Object, ToTemporalCalendarNode, ToTemporalTimeZoneNode) */) {
                ToTemporalCalendarNode toTemporalCalendarNodeValue_ = this.toTemporalCalendar_;
                if (toTemporalCalendarNodeValue_ != null) {
                    ToTemporalTimeZoneNode toTemporalTimeZoneNodeValue_ = this.toTemporalTimeZone_;
                    if (toTemporalTimeZoneNodeValue_ != null) {
                        return plainDateTime(argument0Value_, argument1Value_, toTemporalCalendarNodeValue_, toTemporalTimeZoneNodeValue_);
                    }
                }
            }
            // Drops compiled code before specializing, because the fields about to be written are
            // treated as constants there.
            CompilerDirectives.transferToInterpreterAndInvalidate();
            return executeAndSpecialize(argument0Value_, argument1Value_);
        }

        @Override
        public void executeVoid(VirtualFrame frameValue) {
            execute(frameValue);
        }

        /**
         * Creates both converters, checks each for null, publishes each after a fence, sets the
         * state to 1 and completes the current call with both argument values.
         */
        private JSTemporalPlainDateTimeObject executeAndSpecialize(Object argument0Value, Object argument1Value) {
            int state_0 = state_0_;
            ToTemporalCalendarNode toTemporalCalendarNodeValue_ = (ToTemporalCalendarNode) insert((ToTemporalCalendarNodeGen.create(getContext())));
            // Throws a NullPointerException before anything is stored if the calendar factory
            // returns null.
            Objects.requireNonNull(toTemporalCalendarNodeValue_, "Specialization 'plainDateTime(Object, Object, ToTemporalCalendarNode, ToTemporalTimeZoneNode)' cache 'toTemporalCalendar' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'." );
            VarHandle.storeStoreFence();
            this.toTemporalCalendar_ = toTemporalCalendarNodeValue_;
            ToTemporalTimeZoneNode toTemporalTimeZoneNodeValue_ = (ToTemporalTimeZoneNode) insert((ToTemporalTimeZoneNodeGen.create(getContext())));
            // On failure here the calendar child stays stored but the state stays 0, so the next
            // call creates both children again.
            Objects.requireNonNull(toTemporalTimeZoneNodeValue_, "Specialization 'plainDateTime(Object, Object, ToTemporalCalendarNode, ToTemporalTimeZoneNode)' cache 'toTemporalTimeZone' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'." );
            VarHandle.storeStoreFence();
            this.toTemporalTimeZone_ = toTemporalTimeZoneNodeValue_;
            // Plain assignment is enough because a single bit exists.
            state_0_ = state_0 = 1 /* add-active plainDateTime(Object, Object, ToTemporalCalendarNode, ToTemporalTimeZoneNode) */;
            return plainDateTime(argument0Value, argument1Value, toTemporalCalendarNodeValue_, toTemporalTimeZoneNodeValue_);
        }

        @Override
        public NodeCost getCost() {
            int state_0 = state_0_;
            // Reports UNINITIALIZED until the first execute has completed specialization.
            if (state_0 == 0 /* is-not-active plainDateTime(Object, Object, ToTemporalCalendarNode, ToTemporalTimeZoneNode) */) {
                return NodeCost.UNINITIALIZED;
            } else {
                return NodeCost.MONOMORPHIC;
            }
        }

        @Override
        public Introspection getIntrospectionData() {
            int state_0 = state_0_;
            ToTemporalCalendarNode toTemporalCalendarNodeValue_ = this.toTemporalCalendar_;
            ToTemporalTimeZoneNode toTemporalTimeZoneNodeValue_ = this.toTemporalTimeZone_;
            // Same test as the guard in execute: state set and both children present.
            boolean active = state_0 != 0 && toTemporalCalendarNodeValue_ != null && toTemporalTimeZoneNodeValue_ != null;
            // Cached values are the calendar node followed by the time zone node.
            return Introspection.Provider.create(0, new Object[] {"plainDateTime", (byte) (active ? 1 : 0), active ? new ArrayList<>(Arrays.asList(Arrays.asList(toTemporalCalendarNodeValue_, toTemporalTimeZoneNodeValue_))) : null});
        }

        /**
         * Returns a fresh node; the arguments array is read only during construction.
         */
        @NeverDefault
        public static TemporalNowBuiltins.TemporalNowPlainDateTimeNode create(JSContext context, JSBuiltin builtin, JavaScriptNode[] arguments) {
            return new TemporalNowPlainDateTimeNodeGen(context, builtin, arguments);
        }

    }

    /**
     * Node for plainTimeISO, which takes one argument. It shares the profiled layout of
     * plainDateISO, with the error branch profile in bit 1 and the specialization flag in bit 0,
     * and returns the inherited plainTimeISO result.
     */
    @GeneratedBy(TemporalNowBuiltins.TemporalNowPlainTimeISONode.class)
    public static final class TemporalNowPlainTimeISONodeGen extends TemporalNowBuiltins.TemporalNowPlainTimeISONode implements Introspection.Provider {

        /**
         * The state field is found by its name, so this string must follow any rename of state_0_.
         */
        private static final StateField STATE_UPDATER = StateField.create(MethodHandles.lookup(), "state_0_");
        /**
         * Gives the profile bit 1 of state_0_. The masks in execute and getCost test bit 0 so they
         * do not pick up this bit.
         */
        private static final InlinedBranchProfile INLINED_ERROR_BRANCH = InlinedBranchProfile.inline(InlineTarget.create(InlinedBranchProfile.class, STATE_UPDATER.subUpdater(1, 1)));

        /**
         * Expression node for the single argument.
         */
        @Child private JavaScriptNode argument0_;

        /**
         * Written by executeAndSpecialize for bit 0 and by the profile through the updater for bit
         * 1, which is why it is marked UnsafeAccessedField.
         */
        @CompilationFinal @UnsafeAccessedField private int state_0_;

        /**
         * Null until the first execute; set once and then reused on every call.
         */
        @Child private ToTemporalCalendarNode toTemporalCalendar_;
        @Child private ToTemporalTimeZoneNode toTemporalTimeZone_;
        /**
         * Keeps only index 0 of the arguments, or null when there is none.
         */
        private TemporalNowPlainTimeISONodeGen(JSContext context, JSBuiltin builtin, JavaScriptNode[] arguments) {
            super(context, builtin);
            this.argument0_ = arguments == null || arguments.length <= 0 ? null : arguments[0];
        }

        @Override
        public JavaScriptNode[] getArguments() {
            // A fresh array with the one argument node.
            return new JavaScriptNode[] {argument0_};
        }

        @Override
        public Object execute(VirtualFrame frameValue) {
            int state_0 = state_0_;
            // Evaluated before the guard, so a slow-path call does not evaluate it again.
            Object argument0Value_ = this.argument0_.execute(frameValue);
            // Masked test: 0b01 and 0b11 take the fast path when both children exist, while 0b00
            // and 0b10 specialize.
            if ((state_0 & 0b1) != 0 /* is-active plainTimeISO(Object, InlinedBranchProfile, ToTemporalCalendarNode, ToTemporalTimeZoneNode) */) {
                ToTemporalCalendarNode toTemporalCalendarNodeValue_ = this.toTemporalCalendar_;
                if (toTemporalCalendarNodeValue_ != null) {
                    ToTemporalTimeZoneNode toTemporalTimeZoneNodeValue_ = this.toTemporalTimeZone_;
                    if (toTemporalTimeZoneNodeValue_ != null) {
                        return plainTimeISO(argument0Value_, INLINED_ERROR_BRANCH, toTemporalCalendarNodeValue_, toTemporalTimeZoneNodeValue_);
                    }
                }
            }
            // Invalidates so compiled code built on the old state is discarded before the children
            // and state change.
            CompilerDirectives.transferToInterpreterAndInvalidate();
            return executeAndSpecialize(argument0Value_);
        }

        @Override
        public void executeVoid(VirtualFrame frameValue) {
            execute(frameValue);
        }

        /**
         * Builds, checks, fences and stores both converters, ORs in bit 0, then calls plainTimeISO
         * for the current argument.
         */
        private JSTemporalPlainTimeObject executeAndSpecialize(Object argument0Value) {
            int state_0 = state_0_;
            ToTemporalCalendarNode toTemporalCalendarNodeValue_ = (ToTemporalCalendarNode) insert((ToTemporalCalendarNodeGen.create(getContext())));
            // If the calendar factory returns null, this throws before any field is assigned, so
            // the state remains unspecialized.
            Objects.requireNonNull(toTemporalCalendarNodeValue_, "Specialization 'plainTimeISO(Object, InlinedBranchProfile, ToTemporalCalendarNode, ToTemporalTimeZoneNode)' cache 'toTemporalCalendar' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'." );
            // Orders the new child's construction stores before the store that makes it visible.
            VarHandle.storeStoreFence();
            this.toTemporalCalendar_ = toTemporalCalendarNodeValue_;
            ToTemporalTimeZoneNode toTemporalTimeZoneNodeValue_ = (ToTemporalTimeZoneNode) insert((ToTemporalTimeZoneNodeGen.create(getContext())));
            Objects.requireNonNull(toTemporalTimeZoneNodeValue_, "Specialization 'plainTimeISO(Object, InlinedBranchProfile, ToTemporalCalendarNode, ToTemporalTimeZoneNode)' cache 'toTemporalTimeZone' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'." );
            VarHandle.storeStoreFence();
            this.toTemporalTimeZone_ = toTemporalTimeZoneNodeValue_;
            // Preserves the profile bit while adding bit 0, for example 0b10 becomes 0b11.
            state_0_ = state_0 = state_0 | 0b1 /* add-active plainTimeISO(Object, InlinedBranchProfile, ToTemporalCalendarNode, ToTemporalTimeZoneNode) */;
            return plainTimeISO(argument0Value, INLINED_ERROR_BRANCH, toTemporalCalendarNodeValue_, toTemporalTimeZoneNodeValue_);
        }

        @Override
        public NodeCost getCost() {
            int state_0 = state_0_;
            // Bit 0 alone decides the cost; a profile bit without bit 0 still reports
            // UNINITIALIZED.
            if ((state_0 & 0b1) == 0 /* is-not-active plainTimeISO(Object, InlinedBranchProfile, ToTemporalCalendarNode, ToTemporalTimeZoneNode) */) {
                return NodeCost.UNINITIALIZED;
            } else {
                return NodeCost.MONOMORPHIC;
            }
        }

        @Override
        public Introspection getIntrospectionData() {
            int state_0 = state_0_;
            ToTemporalCalendarNode toTemporalCalendarNodeValue_ = this.toTemporalCalendar_;
            ToTemporalTimeZoneNode toTemporalTimeZoneNodeValue_ = this.toTemporalTimeZone_;
            // Active requires bit 0 and both children, the same test execute applies.
            boolean active = (state_0 & 0b1) != 0 && toTemporalCalendarNodeValue_ != null && toTemporalTimeZoneNodeValue_ != null;
            // The cached-value list contains the profile, the calendar node and the time zone
            // node, in that order.
            return Introspection.Provider.create(0, new Object[] {"plainTimeISO", (byte) (active ? 1 : 0), active ? new ArrayList<>(Arrays.asList(Arrays.asList(INLINED_ERROR_BRANCH, toTemporalCalendarNodeValue_, toTemporalTimeZoneNodeValue_))) : null});
        }

        /**
         * Returns a new node each time it is called.
         */
        @NeverDefault
        public static TemporalNowBuiltins.TemporalNowPlainTimeISONode create(JSContext context, JSBuiltin builtin, JavaScriptNode[] arguments) {
            return new TemporalNowPlainTimeISONodeGen(context, builtin, arguments);
        }

    }

    /**
     * Node for the timeZone builtin, which takes no arguments. Like the instant node, it keeps no
     * state and calls the inherited timeZone() directly on each execution.
     */
    @GeneratedBy(TemporalNowBuiltins.TemporalNowTimeZoneNode.class)
    public static final class TemporalNowTimeZoneNodeGen extends TemporalNowBuiltins.TemporalNowTimeZoneNode implements Introspection.Provider {

        /**
         * The arguments array is not kept, since this builtin reads no call arguments.
         */
        private TemporalNowTimeZoneNodeGen(JSContext context, JSBuiltin builtin, JavaScriptNode[] arguments) {
            super(context, builtin);
        }

        @Override
        public JavaScriptNode[] getArguments() {
            // A new empty array on each call.
            return new JavaScriptNode[] {};
        }

        @Override
        public Object execute(VirtualFrame frameValue) {
            // Returns the value of timeZone() with no guard or cached child.
            return timeZone();
        }

        @Override
        public void executeVoid(VirtualFrame frameValue) {
            // Executes the builtin for its effect and ignores the returned value.
            execute(frameValue);
        }

        @Override
        public NodeCost getCost() {
            // Reports MONOMORPHIC from the start because this node never changes state.
            return NodeCost.MONOMORPHIC;
        }

        @Override
        public Introspection getIntrospectionData() {
            // One always-active entry named timeZone with activity byte 1 and no cached values.
            return Introspection.Provider.create(0, new Object[] {"timeZone", (byte) 1, null});
        }

        /**
         * Returns a new instance on each call, never null.
         */
        @NeverDefault
        public static TemporalNowBuiltins.TemporalNowTimeZoneNode create(JSContext context, JSBuiltin builtin, JavaScriptNode[] arguments) {
            return new TemporalNowTimeZoneNodeGen(context, builtin, arguments);
        }

    }

    /**
     * Node for zonedDateTimeISO, which takes one argument. It has no branch profile, so its state
     * is a plain 0-or-1 flag, and it forwards the argument and both lazily created converters to
     * the inherited zonedDateTimeISO.
     */
    @GeneratedBy(TemporalNowBuiltins.TemporalNowZonedDateTimeISONode.class)
    public static final class TemporalNowZonedDateTimeISONodeGen extends TemporalNowBuiltins.TemporalNowZonedDateTimeISONode implements Introspection.Provider {

        /**
         * Expression node for argument position 0.
         */
        @Child private JavaScriptNode argument0_;

        /**
         * 0 until both converters are stored, then 1.
         */
        @CompilationFinal private int state_0_;

        /**
         * Created on the first execute and kept for reuse.
         */
        @Child private ToTemporalCalendarNode toTemporalCalendar_;
        @Child private ToTemporalTimeZoneNode toTemporalTimeZone_;
        private TemporalNowZonedDateTimeISONodeGen(JSContext context, JSBuiltin builtin, JavaScriptNode[] arguments) {
            super(context, builtin);
            // Keeps index 0 of the arguments when present, otherwise null.
            this.argument0_ = arguments == null || arguments.length <= 0 ? null : arguments[0];
        }

        @Override
        public JavaScriptNode[] getArguments() {
            // Returns the single argument node in a new array.
            return new JavaScriptNode[] {argument0_};
        }

        @Override
        public Object execute(VirtualFrame frameValue) {
            int state_0 = state_0_;
            // The argument is evaluated once, before the state test, and reused on the slow path.
            Object argument0Value_ = this.argument0_.execute(frameValue);
            // Any non-zero state together with both children non-null selects the cached path.
            if (state_0 != 0 /* is-active zonedDateTimeISO(Object, ToTemporalCalendarNode, ToTemporalTimeZoneNode) */) {
                ToTemporalCalendarNode toTemporalCalendarNodeValue_ = this.toTemporalCalendar_;
                if (toTemporalCalendarNodeValue_ != null) {
                    ToTemporalTimeZoneNode toTemporalTimeZoneNodeValue_ = this.toTemporalTimeZone_;
                    if (toTemporalTimeZoneNodeValue_ != null) {
                        return zonedDateTimeISO(argument0Value_, toTemporalCalendarNodeValue_, toTemporalTimeZoneNodeValue_);
                    }
                }
            }
            // Invalidates compiled code before the compilation-final fields are written.
            CompilerDirectives.transferToInterpreterAndInvalidate();
            return executeAndSpecialize(argument0Value_);
        }

        @Override
        public void executeVoid(VirtualFrame frameValue) {
            execute(frameValue);
        }

        /**
         * Creates and stores both converter nodes, sets the state to 1 and performs the current
         * call with them.
         */
        private JSTemporalZonedDateTimeObject executeAndSpecialize(Object argument0Value) {
            int state_0 = state_0_;
            ToTemporalCalendarNode toTemporalCalendarNodeValue_ = (ToTemporalCalendarNode) insert((ToTemporalCalendarNodeGen.create(getContext())));
            // A null from the calendar factory throws here and leaves the state at 0.
            Objects.requireNonNull(toTemporalCalendarNodeValue_, "Specialization 'zonedDateTimeISO(Object, ToTemporalCalendarNode, ToTemporalTimeZoneNode)' cache 'toTemporalCalendar' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'." );
            // The fence ensures a reader of the field sees the child only after its construction
            // stores.
            VarHandle.storeStoreFence();
            this.toTemporalCalendar_ = toTemporalCalendarNodeValue_;
            ToTemporalTimeZoneNode toTemporalTimeZoneNodeValue_ = (ToTemporalTimeZoneNode) insert((ToTemporalTimeZoneNodeGen.create(getContext())));
            Objects.requireNonNull(toTemporalTimeZoneNodeValue_, "Specialization 'zonedDateTimeISO(Object, ToTemporalCalendarNode, ToTemporalTimeZoneNode)' cache 'toTemporalTimeZone' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'." );
            VarHandle.storeStoreFence();
            this.toTemporalTimeZone_ = toTemporalTimeZoneNodeValue_;
            // Assigns 1 because there is no other bit to keep.
            state_0_ = state_0 = 1 /* add-active zonedDateTimeISO(Object, ToTemporalCalendarNode, ToTemporalTimeZoneNode) */;
            return zonedDateTimeISO(argument0Value, toTemporalCalendarNodeValue_, toTemporalTimeZoneNodeValue_);
        }

        @Override
        public NodeCost getCost() {
            int state_0 = state_0_;
            // Reports UNINITIALIZED while no execute has specialized the node.
            if (state_0 == 0 /* is-not-active zonedDateTimeISO(Object, ToTemporalCalendarNode, ToTemporalTimeZoneNode) */) {
                return NodeCost.UNINITIALIZED;
            } else {
                return NodeCost.MONOMORPHIC;
            }
        }

        @Override
        public Introspection getIntrospectionData() {
            int state_0 = state_0_;
            ToTemporalCalendarNode toTemporalCalendarNodeValue_ = this.toTemporalCalendar_;
            ToTemporalTimeZoneNode toTemporalTimeZoneNodeValue_ = this.toTemporalTimeZone_;
            // Active needs a non-zero state and both children.
            boolean active = state_0 != 0 && toTemporalCalendarNodeValue_ != null && toTemporalTimeZoneNodeValue_ != null;
            // The list holds the calendar node and the time zone node.
            return Introspection.Provider.create(0, new Object[] {"zonedDateTimeISO", (byte) (active ? 1 : 0), active ? new ArrayList<>(Arrays.asList(Arrays.asList(toTemporalCalendarNodeValue_, toTemporalTimeZoneNodeValue_))) : null});
        }

        /**
         * Returns a newly built node.
         */
        @NeverDefault
        public static TemporalNowBuiltins.TemporalNowZonedDateTimeISONode create(JSContext context, JSBuiltin builtin, JavaScriptNode[] arguments) {
            return new TemporalNowZonedDateTimeISONodeGen(context, builtin, arguments);
        }

    }

    /**
     * Node for zonedDateTime, which takes two arguments. It uses the unprofiled 0-or-1 state
     * scheme and forwards both argument values and the two converters to the inherited
     * zonedDateTime.
     */
    @GeneratedBy(TemporalNowBuiltins.TemporalNowZonedDateTimeNode.class)
    public static final class TemporalNowZonedDateTimeNodeGen extends TemporalNowBuiltins.TemporalNowZonedDateTimeNode implements Introspection.Provider {

        /**
         * Argument nodes for positions 0 and 1, evaluated in that order on every execute.
         */
        @Child private JavaScriptNode argument0_;
        @Child private JavaScriptNode argument1_;

        /**
         * Set to 1 by executeAndSpecialize once both children are stored; otherwise 0.
         */
        @CompilationFinal private int state_0_;

        /**
         * Null until the first execute, then reused on every later call.
         */
        @Child private ToTemporalCalendarNode toTemporalCalendar_;
        @Child private ToTemporalTimeZoneNode toTemporalTimeZone_;
        /**
         * Each slot is null when the array is null or too short for that index; entries beyond
         * index 1 are ignored.
         */
        private TemporalNowZonedDateTimeNodeGen(JSContext context, JSBuiltin builtin, JavaScriptNode[] arguments) {
            super(context, builtin);
            this.argument0_ = arguments == null || arguments.length <= 0 ? null : arguments[0];
            this.argument1_ = arguments == null || arguments.length <= 1 ? null : arguments[1];
        }

        @Override
        public JavaScriptNode[] getArguments() {
            // Argument nodes in position order, in a fresh array.
            return new JavaScriptNode[] {argument0_, argument1_};
        }

        @Override
        public Object execute(VirtualFrame frameValue) {
            int state_0 = state_0_;
            Object argument0Value_ = this.argument0_.execute(frameValue);
            // Both values are computed before the state test so that neither is evaluated twice on
            // the slow path.
            Object argument1Value_ = this.argument1_.execute(frameValue);
            // The cached path needs a non-zero state and both children present.
            if (state_0 != 0 /* is-active zonedDateTime(Object, Object, ToTemporalCalendarNode, ToTemporalTimeZoneNode) */) {
                ToTemporalCalendarNode toTemporalCalendarNodeValue_ = this.toTemporalCalendar_;
                if (toTemporalCalendarNodeValue_ != null) {
                    ToTemporalTimeZoneNode toTemporalTimeZoneNodeValue_ = this.toTemporalTimeZone_;
                    if (toTemporalTimeZoneNodeValue_ != null) {
                        return zonedDateTime(argument0Value_, argument1Value_, toTemporalCalendarNodeValue_, toTemporalTimeZoneNodeValue_);
                    }
                }
            }
            // Leaves compiled code before the first-call setup changes fields it treats as
            // constants.
            CompilerDirectives.transferToInterpreterAndInvalidate();
            return executeAndSpecialize(argument0Value_, argument1Value_);
        }

        @Override
        public void executeVoid(VirtualFrame frameValue) {
            execute(frameValue);
        }

        /**
         * Same sequence as the other unprofiled nodes: create, check, fence and store both
         * converters, set the state to 1, then call zonedDateTime with both argument values.
         */
        private JSTemporalZonedDateTimeObject executeAndSpecialize(Object argument0Value, Object argument1Value) {
            int state_0 = state_0_;
            ToTemporalCalendarNode toTemporalCalendarNodeValue_ = (ToTemporalCalendarNode) insert((ToTemporalCalendarNodeGen.create(getContext())));
            // Throws before any assignment if the calendar factory returns null, so a later call
            // retries from the start.
            Objects.requireNonNull(toTemporalCalendarNodeValue_, "Specialization 'zonedDateTime(Object, Object, ToTemporalCalendarNode, ToTemporalTimeZoneNode)' cache 'toTemporalCalendar' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'." );
            VarHandle.storeStoreFence();
            this.toTemporalCalendar_ = toTemporalCalendarNodeValue_;
            ToTemporalTimeZoneNode toTemporalTimeZoneNodeValue_ = (ToTemporalTimeZoneNode) insert((ToTemporalTimeZoneNodeGen.create(getContext())));
            // If this check fails the calendar child is already stored but the state stays 0, so
            // the next call rebuilds both children.
            Objects.requireNonNull(toTemporalTimeZoneNodeValue_, "Specialization 'zonedDateTime(Object, Object, ToTemporalCalendarNode, ToTemporalTimeZoneNode)' cache 'toTemporalTimeZone' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'." );
            VarHandle.storeStoreFence();
            this.toTemporalTimeZone_ = toTemporalTimeZoneNodeValue_;
            // Direct assignment of 1 is enough because only one bit exists.
            state_0_ = state_0 = 1 /* add-active zonedDateTime(Object, Object, ToTemporalCalendarNode, ToTemporalTimeZoneNode) */;
            return zonedDateTime(argument0Value, argument1Value, toTemporalCalendarNodeValue_, toTemporalTimeZoneNodeValue_);
        }

        @Override
        public NodeCost getCost() {
            int state_0 = state_0_;
            // State 0 means the converters have not been set up by a completed specialization.
            if (state_0 == 0 /* is-not-active zonedDateTime(Object, Object, ToTemporalCalendarNode, ToTemporalTimeZoneNode) */) {
                return NodeCost.UNINITIALIZED;
            } else {
                return NodeCost.MONOMORPHIC;
            }
        }

        @Override
        public Introspection getIntrospectionData() {
            int state_0 = state_0_;
            ToTemporalCalendarNode toTemporalCalendarNodeValue_ = this.toTemporalCalendar_;
            ToTemporalTimeZoneNode toTemporalTimeZoneNodeValue_ = this.toTemporalTimeZone_;
            // Active mirrors the guard in execute: a non-zero state and both children present.
            boolean active = state_0 != 0 && toTemporalCalendarNodeValue_ != null && toTemporalTimeZoneNodeValue_ != null;
            // The cached-value list holds the calendar node followed by the time zone node.
            return Introspection.Provider.create(0, new Object[] {"zonedDateTime", (byte) (active ? 1 : 0), active ? new ArrayList<>(Arrays.asList(Arrays.asList(toTemporalCalendarNodeValue_, toTemporalTimeZoneNodeValue_))) : null});
        }

        /**
         * Each call returns a separate node with its own state.
         */
        @NeverDefault
        public static TemporalNowBuiltins.TemporalNowZonedDateTimeNode create(JSContext context, JSBuiltin builtin, JavaScriptNode[] arguments) {
            return new TemporalNowZonedDateTimeNodeGen(context, builtin, arguments);
        }

    }
}

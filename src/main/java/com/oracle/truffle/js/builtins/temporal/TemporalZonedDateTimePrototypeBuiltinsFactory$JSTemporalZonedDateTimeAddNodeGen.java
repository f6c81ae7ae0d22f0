/*
 * Runs the Temporal ZonedDateTime add builtin as a node that specializes itself. It evaluates
 * three argument nodes: the receiver, a second value and a third value. It then routes them to the
 * inherited add method when the receiver is a JSTemporalZonedDateTimeObject, or to invalidReceiver
 * otherwise. One int state field records which of the two paths have been taken, and its higher
 * bits also back two inlined profiles. The first call, and any call that no active path accepts,
 * drops to the interpreter, installs the cached conversion nodes and sets a state bit; later calls
 * take the fast path in execute.
 */
package com.oracle.truffle.js.builtins.temporal;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.CompilerDirectives.CompilationFinal;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.InlineSupport.InlineTarget;
import com.oracle.truffle.api.dsl.InlineSupport.StateField;
import com.oracle.truffle.api.dsl.InlineSupport.UnsafeAccessedField;
import com.oracle.truffle.api.dsl.Introspection;
import com.oracle.truffle.api.dsl.Introspection.Provider;
import com.oracle.truffle.api.dsl.NeverDefault;
import com.oracle.truffle.api.dsl.UnsupportedSpecializationException;
import com.oracle.truffle.api.frame.VirtualFrame;
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.api.nodes.Node.Child;
import com.oracle.truffle.api.nodes.NodeCost;
import com.oracle.truffle.api.profiles.InlinedBranchProfile;
import com.oracle.truffle.api.profiles.InlinedConditionProfile;
import com.oracle.truffle.js.nodes.JSGuards;
import com.oracle.truffle.js.nodes.JavaScriptNode;
import com.oracle.truffle.js.nodes.cast.JSNumberToBigIntNode;
import com.oracle.truffle.js.nodes.cast.JSNumberToBigIntNodeGen;
import com.oracle.truffle.js.nodes.function.JSBuiltin;
import com.oracle.truffle.js.nodes.temporal.ToLimitedTemporalDurationNode;
import com.oracle.truffle.js.nodes.temporal.ToLimitedTemporalDurationNodeGen;
import com.oracle.truffle.js.runtime.JSContext;
import com.oracle.truffle.js.runtime.builtins.temporal.JSTemporalZonedDateTimeObject;

import java.lang.invoke.MethodHandles;
import java.lang.invoke.VarHandle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Objects;

@GeneratedBy(TemporalZonedDateTimePrototypeBuiltins.JSTemporalZonedDateTimeAdd.class)
public final class TemporalZonedDateTimePrototypeBuiltinsFactory$JSTemporalZonedDateTimeAddNodeGen extends TemporalZonedDateTimePrototypeBuiltins.JSTemporalZonedDateTimeAdd implements Provider {

    /**
     * The state field is reached through this updater so that the inlined profiles can keep their
     * own bits in the same int, beside the two specialization flags in bits 0 and 1.
     */
    private static final StateField STATE_UPDATER = StateField.create(MethodHandles.lookup(), "state");
    /**
     * Branch profile handed to add; it owns the single bit at offset 2 of state, so it never
     * overlaps the specialization flags.
     */
    private static final InlinedBranchProfile INLINED_ADD_ERROR_BRANCH = InlinedBranchProfile.inline(InlineTarget.create(InlinedBranchProfile.class, STATE_UPDATER.subUpdater(2, 1)));
    /**
     * Condition profile handed to add; it owns two bits starting at offset 3 (bits 3 and 4), one
     * for each outcome of the condition it profiles.
     */
    private static final InlinedConditionProfile INLINED_ADD_OPTION_UNDEFINED = InlinedConditionProfile.inline(InlineTarget.create(InlinedConditionProfile.class, STATE_UPDATER.subUpdater(3, 2)));

    /**
     * Receiver node; its value is the only one the guards inspect.
     */
    @Child private JavaScriptNode argument0;
    /**
     * The second and third values are passed unexamined to whichever specialization runs.
     */
    @Child private JavaScriptNode argument1;
    @Child private JavaScriptNode argument2;
    /**
     * Bit 0 is set once add is specialized and bit 1 once invalidReceiver is; bits 2 to 4 belong
     * to the profiles. It is written only in executeAndSpecialize.
     */
    @CompilationFinal @UnsafeAccessedField private int state;
    /**
     * Null until the first ZonedDateTime receiver is seen; the next field behaves the same way.
     */
    @Child private JSNumberToBigIntNode toBigInt;
    @Child private ToLimitedTemporalDurationNode toLimitedTemporalDurationNode;

    private TemporalZonedDateTimePrototypeBuiltinsFactory$JSTemporalZonedDateTimeAddNodeGen(JSContext context,
                    JSBuiltin builtin, JavaScriptNode[] argumentNodes) {
        super(context, builtin);
        // Short or null arrays leave fields null; execute evaluates all three nodes, so it needs
        // at least three.
        this.argument0 = argumentNodes != null && argumentNodes.length > 0 ? argumentNodes[0] : null;
        this.argument1 = argumentNodes != null && argumentNodes.length > 1 ? argumentNodes[1] : null;
        this.argument2 = argumentNodes != null && argumentNodes.length > 2 ? argumentNodes[2] : null;
    }

    @Override
    public JavaScriptNode[] getArguments() {
        // Builds a new array on each call, in the order the constructor read the nodes.
        return new JavaScriptNode[]{argument0, argument1, argument2};
    }

    @Override
    public Object execute(VirtualFrame frameValue) {
        // State is read once into a local so that every check in this call sees one value.
        int state = this.state;
        // All three arguments are evaluated in order before any guard runs, so their side effects
        // happen once, whichever path is chosen.
        Object argumentValue0 = argument0.execute(frameValue);
        Object argumentValue1 = argument1.execute(frameValue);
        Object argumentValue2 = argument2.execute(frameValue);
        // The 0b11 mask ignores profile bits, so a state holding only profile bits still counts as
        // unspecialized.
        if ((state & 0b11) != 0 /* is-active add(JSTemporalZonedDateTimeObject, Object, Object, JSNumberToBigIntNode, ToLimitedTemporalDurationNode, InlinedBranchProfile, InlinedConditionProfile) || invalidReceiver(Object, Object, Object) */) {
            if ((state & 0b1) != 0 /* is-active add(JSTemporalZonedDateTimeObject, Object, Object, JSNumberToBigIntNode, ToLimitedTemporalDurationNode, InlinedBranchProfile, InlinedConditionProfile) */ && argumentValue0 instanceof JSTemporalZonedDateTimeObject) {
                JSTemporalZonedDateTimeObject zonedDateTimeObjectCast = (JSTemporalZonedDateTimeObject) argumentValue0;
                JSNumberToBigIntNode toBigInt__ = this.toBigInt;
                ToLimitedTemporalDurationNode toLimitedTemporalDurationNode__ = this.toLimitedTemporalDurationNode;
                // If bit 0 is set but a cache is not yet visible, the call falls through to
                // re-specialization instead of passing null to add.
                if (toBigInt__ != null && toLimitedTemporalDurationNode__ != null) {
                    return add(zonedDateTimeObjectCast, argumentValue1, argumentValue2, toBigInt__, toLimitedTemporalDurationNode__, INLINED_ADD_ERROR_BRANCH, INLINED_ADD_OPTION_UNDEFINED);
                }
            }
            // The guard is the negation of isJSTemporalZonedDateTime, so a ZonedDateTime receiver
            // that missed the add path above falls to executeAndSpecialize rather than here.
            if ((state & 0b10) != 0 /* is-active invalidReceiver(Object, Object, Object) */ && !(JSGuards.isJSTemporalZonedDateTime(argumentValue0))) {
                return invalidReceiver(argumentValue0, argumentValue1, argumentValue2);
            }
        }
        // No active path accepted the arguments, so compiled code that assumed the current state
        // is invalidated and the call continues in the interpreter.
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return executeAndSpecialize(argumentValue0, argumentValue1, argumentValue2);
    }

    @Override
    public void executeVoid(VirtualFrame frameValue) {
        // The result is dropped, but the work and any exception of add or invalidReceiver still
        // happen.
        execute(frameValue);
        return;
    }

    /**
     * Picks the path from the receiver, stores its caches and sets its bit, then runs it on the
     * values already evaluated so the argument nodes are not run twice.
     */
    private Object executeAndSpecialize(Object arg0Value, Object arg1Value, Object arg2Value) {
        int state = this.state;
        if (arg0Value instanceof JSTemporalZonedDateTimeObject) {
            JSTemporalZonedDateTimeObject zonedDateTimeObjectCast = (JSTemporalZonedDateTimeObject) arg0Value;
            // Each time this branch runs it creates fresh nodes and adopts them as children,
            // replacing earlier ones.
            JSNumberToBigIntNode toBigIntNode = insert(JSNumberToBigIntNodeGen.create());
            toBigIntNode = Objects.requireNonNull(toBigIntNode, "Specialization 'add(JSTemporalZonedDateTimeObject, Object, Object, JSNumberToBigIntNode, ToLimitedTemporalDurationNode, InlinedBranchProfile, InlinedConditionProfile)' cache 'toBigInt' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
            // The fence makes the new node's contents visible before the reference is published,
            // because execute reads these fields without locking.
            VarHandle.storeStoreFence();
            this.toBigInt = toBigIntNode;
            ToLimitedTemporalDurationNode toLimitedTemporalDurationNodeNode = insert(ToLimitedTemporalDurationNodeGen.create());
            toLimitedTemporalDurationNodeNode = Objects.requireNonNull(toLimitedTemporalDurationNodeNode, "Specialization 'add(JSTemporalZonedDateTimeObject, Object, Object, JSNumberToBigIntNode, ToLimitedTemporalDurationNode, InlinedBranchProfile, InlinedConditionProfile)' cache 'toLimitedTemporalDurationNode' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
            VarHandle.storeStoreFence();
            this.toLimitedTemporalDurationNode = toLimitedTemporalDurationNodeNode;
            // The bit is set only after both caches are stored, so a fast path that sees bit 0
            // also normally sees the caches.
            this.state = state = state | 0b1 /* add(JSTemporalZonedDateTimeObject, Object, Object, JSNumberToBigIntNode, ToLimitedTemporalDurationNode, InlinedBranchProfile, InlinedConditionProfile) */;
            return add(zonedDateTimeObjectCast, arg1Value, arg2Value, toBigIntNode, toLimitedTemporalDurationNodeNode, INLINED_ADD_ERROR_BRANCH, INLINED_ADD_OPTION_UNDEFINED);
        }
        // A receiver such as undefined or a plain object sets bit 1; both bits can be set
        // together, which makes the node polymorphic.
        if (!(JSGuards.isJSTemporalZonedDateTime(arg0Value))) {
            this.state = state = state | 0b10 /* invalidReceiver(Object, Object, Object) */;
            return invalidReceiver(arg0Value, arg1Value, arg2Value);
        }
        // Reached only when the receiver fails instanceof yet passes isJSTemporalZonedDateTime, so
        // neither guard matches.
        throw new UnsupportedSpecializationException(this, new Node[]{this.argument0, this.argument1, this.argument2}, arg0Value, arg1Value, arg2Value);
    }

    @Override
    public NodeCost getCost() {
        int state = this.state;
        // Example: state 0b11000 holds only profile bits, masks to 0 and reports UNINITIALIZED.
        if ((state & 0b11) == 0 /* only-active uninitialized */) {
            return NodeCost.UNINITIALIZED;
        } else if ((state & 0b11 & ((state & 0b11) - 1)) == 0 /* is-single-active */) {
            return NodeCost.MONOMORPHIC;
        }
        return NodeCost.POLYMORPHIC;
    }

    @Override
    public Introspection getIntrospectionData() {
        // data[0] is fixed at 0; each later slot is an array holding a specialization name, an
        // active byte of 1 or 0, and a list of its cached values.
        Object[] data = new Object[3];
        data[0] = 0;
        int state = this.state;
        Object[] subdata0 = new Object[3];
        subdata0[0] = "add";
        // Reported active only when bit 0 is set and both caches are non-null.
        if ((state & 0b1) != 0 /* add(JSTemporalZonedDateTimeObject, Object, Object, JSNumberToBigIntNode, ToLimitedTemporalDurationNode, InlinedBranchProfile, InlinedConditionProfile) */ && toBigInt != null && toLimitedTemporalDurationNode != null) {
            subdata0[1] = (byte) 1;
            ArrayList<Object> cachedList = new ArrayList<>();
            cachedList.add(Arrays.asList(toBigInt, toLimitedTemporalDurationNode, INLINED_ADD_ERROR_BRANCH, INLINED_ADD_OPTION_UNDEFINED));
            subdata0[2] = cachedList;
        }
        // Inactive entries get an explicit 0 rather than leaving the slot null.
        if (subdata0[1] == null) {
            subdata0[1] = (byte) 0;
        }
        data[1] = subdata0;
        Object[] subdata1 = new Object[3];
        subdata1[0] = "invalidReceiver";
        if ((state & 0b10) != 0 /* invalidReceiver(Object, Object, Object) */) {
            subdata1[1] = (byte) 1;
        }
        if (subdata1[1] == null) {
            subdata1[1] = (byte) 0;
        }
        data[2] = subdata1;
        return Introspection.Provider.create(data);
    }

    /**
     * Entry point for building the node; the annotation marks that it never yields null.
     */
    @NeverDefault
    public static TemporalZonedDateTimePrototypeBuiltins.JSTemporalZonedDateTimeAdd create(JSContext context,
                    JSBuiltin builtin, JavaScriptNode[] argumentNodes) {
        return new TemporalZonedDateTimePrototypeBuiltinsFactory$JSTemporalZonedDateTimeAddNodeGen(context,
                        builtin, argumentNodes);
    }

}

/*
 * Implements the Temporal duration toString builtin as a node that specializes itself on use.
 * execute evaluates the receiver and options argument nodes, then uses bits in the state field to
 * pick one of two paths: toString for a JSTemporalDurationObject receiver, or invalidReceiver for
 * any value that is not a Temporal duration. When no active path fits, executeAndSpecialize
 * creates and inserts the five helper child nodes where needed, sets the matching state bit and
 * runs that path. The same state word also holds the data of two inlined profiles, so their bit
 * ranges must stay clear of the specialization bits. getCost and getIntrospectionData only read
 * the state to report which paths are active.
 */
package com.oracle.truffle.js.builtins.temporal;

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
import com.oracle.truffle.api.profiles.InlinedConditionProfile;
import com.oracle.truffle.api.strings.TruffleString;
import com.oracle.truffle.js.nodes.JSGuards;
import com.oracle.truffle.js.nodes.JavaScriptNode;
import com.oracle.truffle.js.nodes.cast.JSNumberToBigIntNode;
import com.oracle.truffle.js.nodes.cast.JSNumberToBigIntNodeGen;
import com.oracle.truffle.js.nodes.cast.JSToStringNode;
import com.oracle.truffle.js.nodes.function.JSBuiltin;
import com.oracle.truffle.js.nodes.temporal.TemporalGetOptionNode;
import com.oracle.truffle.js.nodes.temporal.TemporalGetOptionNodeGen;
import com.oracle.truffle.js.nodes.temporal.TemporalRoundDurationNode;
import com.oracle.truffle.js.nodes.temporal.TemporalRoundDurationNodeGen;
import com.oracle.truffle.js.runtime.JSContext;
import com.oracle.truffle.js.runtime.builtins.temporal.JSTemporalDurationObject;

import java.lang.invoke.MethodHandles;
import java.lang.invoke.VarHandle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

@GeneratedBy(TemporalDurationPrototypeBuiltins.JSTemporalDurationToString.class)
public final class TemporalDurationPrototypeBuiltinsFactory$JSTemporalDurationToStringNodeGen extends TemporalDurationPrototypeBuiltins.JSTemporalDurationToString implements Introspection.Provider {

    /**
     * Lets the inlined profiles read and update slices of the int field named "state" through this
     * class's lookup, so renaming or retyping that field breaks both profiles.
     */
    private static final InlineSupport.StateField STATE_UPDATER = InlineSupport.StateField.create(MethodHandles
                    .lookup(), "state");
    /**
     * Uses one bit starting at bit 2 of state, just above the two specialization bits 0x1 and 0x2,
     * so the profile never disturbs the dispatch logic.
     */
    private static final InlinedBranchProfile INLINED_TO_STRING_ERROR_BRANCH = InlinedBranchProfile
                    .inline((InlineSupport.InlineTarget) InlineSupport.InlineTarget.create(
                                    InlinedBranchProfile.class, STATE_UPDATER.subUpdater(2, 1)));
    /**
     * Uses two bits starting at bit 3 of state, right after the branch profile's bit, so the three
     * slices do not overlap.
     */
    private static final InlinedConditionProfile INLINED_TO_STRING_OPTION_UNDEFINED = InlinedConditionProfile
                    .inline((InlineSupport.InlineTarget) InlineSupport.InlineTarget.create(
                                    InlinedConditionProfile.class, STATE_UPDATER.subUpdater(3, 2)));

    /**
     * Node that evaluates the receiver; execute passes its value as the first argument of both
     * paths.
     */
    @Node.Child private JavaScriptNode arguments0;
    /**
     * Node that evaluates the options argument, which both paths receive unchanged as their second
     * argument.
     */
    @Node.Child private JavaScriptNode arguments1;
    /**
     * Bit 0 marks toString active, bit 1 marks invalidReceiver active, and bits 2 to 4 belong to
     * the profiles. Compiled code treats this value as constant, so every change to it must come
     * after the transfer to the interpreter in execute.
     */
    @CompilerDirectives.CompilationFinal @InlineSupport.UnsafeAccessedField private int state;
    /**
     * This and the four child fields below stay null until executeAndSpecialize fills them, and
     * execute checks each one for null before taking the fast path.
     */
    @Node.Child private JSNumberToBigIntNode toStringToBigIntNode;
    @Node.Child private JSToStringNode toStringToStringNode;
    @Node.Child private TruffleString.EqualNode toStringEqualNode;
    @Node.Child private TemporalRoundDurationNode toStringRoundDurationNode;
    @Node.Child private TemporalGetOptionNode toStringGetOptionNode;

    /**
     * An array shorter than two leaves the matching argument field null.
     */
    private TemporalDurationPrototypeBuiltinsFactory$JSTemporalDurationToStringNodeGen(JSContext context, JSBuiltin builtin, JavaScriptNode[] arguments) {
        super(context, builtin);
        this.arguments0 = arguments != null && arguments.length > 0 ? arguments[0] : null;
        this.arguments1 = arguments != null && arguments.length > 1 ? arguments[1] : null;
    }

    @Override
    public JavaScriptNode[] getArguments() {
        // Returns both argument nodes in receiver, options order, including any that were left
        // null.
        return new JavaScriptNode[] { arguments0, arguments1 };
    }

    @Override
    public Object execute(VirtualFrame frameValue) {
        // Reads state once so that every check in this call sees the same bits, even if another
        // call changes the field meanwhile.
        int state_ = state;
        // Both arguments are evaluated before any dispatch, so their side effects happen exactly
        // once whichever path runs afterwards.
        Object arguments0Value = this.arguments0.execute(frameValue);
        Object arguments1Value_ = this.arguments1.execute(frameValue);
        // Mask 0x3 covers both specialization bits; if neither is set the node is still
        // uninitialized and goes straight to specialization.
        if ((state_ & 0x3) != 0 /* is-active toString(JSTemporalDurationObject, Object, JSNumberToBigIntNode, JSToStringNode, EqualNode, TemporalRoundDurationNode, TemporalGetOptionNode, InlinedBranchProfile, InlinedConditionProfile) || invalidReceiver(Object, Object) */) {
            // The fast path needs the toString bit, a duration receiver and all five children
            // present. The null checks matter because another thread may see the bit before every
            // field is written.
            if ((state_ & 0x1) != 0 /* is-active toString(JSTemporalDurationObject, Object, JSNumberToBigIntNode, JSToStringNode, EqualNode, TemporalRoundDurationNode, TemporalGetOptionNode, InlinedBranchProfile, InlinedConditionProfile) */) {
                if (arguments0Value instanceof JSTemporalDurationObject) {
                    JSTemporalDurationObject arguments0Value_ = (JSTemporalDurationObject) arguments0Value;
                    JSNumberToBigIntNode toStringToBigIntNode__ = this.toStringToBigIntNode;
                    if (toStringToBigIntNode__ != null) {
                        JSToStringNode toStringToStringNode__ = this.toStringToStringNode;
                        if (toStringToStringNode__ != null) {
                            TruffleString.EqualNode toStringEqualNode__ = this.toStringEqualNode;
                            if (toStringEqualNode__ != null) {
                                TemporalRoundDurationNode toStringRoundDurationNode__ = this.toStringRoundDurationNode;
                                if (toStringRoundDurationNode__ != null) {
                                    TemporalGetOptionNode toStringGetOptionNode__ = this.toStringGetOptionNode;
                                    if (toStringGetOptionNode__ != null) {
                                        return toString(arguments0Value_, arguments1Value_, toStringToBigIntNode__, toStringToStringNode__, toStringEqualNode__, toStringRoundDurationNode__, toStringGetOptionNode__, INLINED_TO_STRING_ERROR_BRANCH, INLINED_TO_STRING_OPTION_UNDEFINED);
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // This guard is the negation of isJSTemporalDuration, so a duration receiver never
            // reaches invalidReceiver here, even when both bits are set.
            if ((state_ & 0x2) != 0 /* is-active invalidReceiver(Object, Object) */) {
                if (!JSGuards.isJSTemporalDuration(arguments0Value)) {
                    return invalidReceiver(arguments0Value, arguments1Value_);
                }
            }
        }
        // Reached when no active path accepts the values. Examples are the first call, or a
        // duration receiver after only invalidReceiver (0x2) was active. Compiled code is
        // invalidated before state is changed.
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return executeAndSpecialize(arguments0Value, arguments1Value_);
    }

    @Override
    public void executeVoid(VirtualFrame frameValue) {
        // The result is dropped, but toString still runs fully, so its errors and side effects
        // still happen.
        execute(frameValue);
        return;
    }

    /**
     * Tries toString before invalidReceiver, the same order execute uses. Each successful match
     * ORs its bit into state, so once both are set state reads 0x3.
     */
    private Object executeAndSpecialize(Object arguments0Value, Object arguments1Value) {
        int state_ = state;
        if (arguments0Value instanceof JSTemporalDurationObject) {
            JSTemporalDurationObject arguments0Value_ = (JSTemporalDurationObject) arguments0Value;
            // insert adopts each new child into this node's tree, and requireNonNull enforces that
            // a cache initializer never yields null.
            JSNumberToBigIntNode toStringToBigIntNode__ = this.insert((JSNumberToBigIntNodeGen.create()));
            Objects.requireNonNull(toStringToBigIntNode__, "Specialization 'toString(JSTemporalDurationObject, Object, JSNumberToBigIntNode, JSToStringNode, EqualNode, TemporalRoundDurationNode, TemporalGetOptionNode, InlinedBranchProfile, InlinedConditionProfile)' cache 'toBigIntNode' returned a 'null' default value. The cache initializer must never return a default value for this cache. " +
                            "Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
            // The fence makes the fully built child visible before the field that execute reads
            // without locking, so no thread sees a partly initialized node.
            VarHandle.storeStoreFence();
            this.toStringToBigIntNode = toStringToBigIntNode__;
            JSToStringNode toStringToStringNode__ = this.insert((JSToStringNode.create()));
            Objects.requireNonNull(toStringToStringNode__, "Specialization 'toString(JSTemporalDurationObject, Object, JSNumberToBigIntNode, JSToStringNode, EqualNode, TemporalRoundDurationNode, TemporalGetOptionNode, InlinedBranchProfile, InlinedConditionProfile)' cache 'toStringNode' returned a 'null' default value. The cache initializer must never return a default value for this cache. " +
                            "Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
            VarHandle.storeStoreFence();
            this.toStringToStringNode = toStringToStringNode__;
            TruffleString.EqualNode toStringEqualNode__ = this.insert((TruffleString.EqualNode.create()));
            Objects.requireNonNull(toStringEqualNode__, "Specialization 'toString(JSTemporalDurationObject, Object, JSNumberToBigIntNode, JSToStringNode, EqualNode, TemporalRoundDurationNode, TemporalGetOptionNode, InlinedBranchProfile, InlinedConditionProfile)' cache 'equalNode' returned a 'null' default value. The cache initializer must never return a default value for this cache. " +
                            "Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
            VarHandle.storeStoreFence();
            this.toStringEqualNode = toStringEqualNode__;
            TemporalRoundDurationNode toStringRoundDurationNode__ = this.insert((TemporalRoundDurationNodeGen.create(getContext())));
            Objects.requireNonNull(toStringRoundDurationNode__, "Specialization 'toString(JSTemporalDurationObject, Object, JSNumberToBigIntNode, JSToStringNode, EqualNode, TemporalRoundDurationNode, TemporalGetOptionNode, InlinedBranchProfile, InlinedConditionProfile)' cache 'roundDurationNode' returned a 'null' default value. The cache initializer must never return a default value for this cache. " +
                            "Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
            VarHandle.storeStoreFence();
            this.toStringRoundDurationNode = toStringRoundDurationNode__;
            TemporalGetOptionNode toStringGetOptionNode__ = this.insert((TemporalGetOptionNodeGen.create()));
            Objects.requireNonNull(toStringGetOptionNode__, "Specialization 'toString(JSTemporalDurationObject, Object, JSNumberToBigIntNode, JSToStringNode, EqualNode, TemporalRoundDurationNode, TemporalGetOptionNode, InlinedBranchProfile, InlinedConditionProfile)' cache 'getOptionNode' returned a 'null' default value. The cache initializer must never return a default value for this cache. " +
                            "Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
            VarHandle.storeStoreFence();
            this.toStringGetOptionNode = toStringGetOptionNode__;
            // The bit is set only after all five children are stored, so a set bit 0x1 together
            // with non-null fields means the fast path is ready.
            state = state_ = state_ | 0x1 /* add-active toString(JSTemporalDurationObject, Object, JSNumberToBigIntNode, JSToStringNode, EqualNode, TemporalRoundDurationNode, TemporalGetOptionNode, InlinedBranchProfile, InlinedConditionProfile) */;
            return toString(arguments0Value_, arguments1Value, toStringToBigIntNode__, toStringToStringNode__, toStringEqualNode__, toStringRoundDurationNode__, toStringGetOptionNode__, INLINED_TO_STRING_ERROR_BRANCH, INLINED_TO_STRING_OPTION_UNDEFINED);
        }
        // Any receiver that failed the instanceof check above is tested here with the guard
        // execute uses for this path.
        if (!JSGuards.isJSTemporalDuration(arguments0Value)) {
            state = state_ = state_ | 0x2 /* add-active invalidReceiver(Object, Object) */;
            return invalidReceiver(arguments0Value, arguments1Value);
        }
        // Reached only if a value fails the JSTemporalDurationObject instanceof check while
        // isJSTemporalDuration still accepts it. The exception carries both argument nodes and
        // values.
        throw new UnsupportedSpecializationException(this, new Node[] {this.arguments0, this.arguments1}, arguments0Value, arguments1Value);
    }

    @Override
    public NodeCost getCost() {
        int s = state;
        // With no specialization bit set, the node has not run yet.
        if ((s & 0x3) == 0 /* is-inactive toString(JSTemporalDurationObject, Object, JSNumberToBigIntNode, JSToStringNode, EqualNode, TemporalRoundDurationNode, TemporalGetOptionNode, InlinedBranchProfile, InlinedConditionProfile) || invalidReceiver(Object, Object) */) {
            return NodeCost.UNINITIALIZED;
        } else if (((s & 0x3) & ((s & 0x3) - 1)) == 0) {
            return NodeCost.MONOMORPHIC;
        } else {
            return NodeCost.POLYMORPHIC;
        }
    }

    @Override
    public Introspection getIntrospectionData() {
        // Slot 0 holds 0, and slots 1 and 2 each describe one path as name, active flag byte and
        // list of cached values.
        Object[] data = new Object[3];
        data[0] = 0;
        int s = state;
        Object[] d0 = new Object[3];
        d0[0] = "toString";
        // Cached values are listed only when the bit is set and every child field is non-null,
        // matching the fast-path checks in execute.
        if ((s & 0x1) != 0 /* is-active toString(JSTemporalDurationObject, Object, JSNumberToBigIntNode, JSToStringNode, EqualNode, TemporalRoundDurationNode, TemporalGetOptionNode, InlinedBranchProfile, InlinedConditionProfile) */ && toStringToBigIntNode != null && toStringToStringNode != null && toStringEqualNode != null && toStringRoundDurationNode != null && toStringGetOptionNode != null) {
            d0[1] = (byte) 1;
            List<Object> s1 = new ArrayList<>();
            s1.add(Arrays.asList(
                            toStringToBigIntNode,
                            toStringToStringNode,
                            toStringEqualNode,
                            toStringRoundDurationNode,
                            toStringGetOptionNode,
                            INLINED_TO_STRING_ERROR_BRANCH,
                            INLINED_TO_STRING_OPTION_UNDEFINED));
            d0[2] = s1;
        }
        // A path whose bit is clear is reported with flag 0 and no cached values.
        if (d0[1] == null) {
            d0[1] = (byte) 0;
        }
        data[1] = d0;
        Object[] d1 = new Object[3];
        d1[0] = "invalidReceiver";
        // invalidReceiver has no cached values, so d1[2] stays null even when the path is active.
        if ((s & 0x2) != 0 /* is-active invalidReceiver(Object, Object) */) {
            d1[1] = (byte) 1;
        }
        if (d1[1] == null) {
            d1[1] = (byte) 0;
        }
        data[2] = d1;
        return Introspection.Provider.create(data);
    }

    /**
     * Public entry point for building the node; the annotation declares that it never returns
     * null, and the arguments array is split in the constructor.
     */
    @NeverDefault
    public static TemporalDurationPrototypeBuiltins.JSTemporalDurationToString create(JSContext context, JSBuiltin builtin, JavaScriptNode[] arguments) {
        return new TemporalDurationPrototypeBuiltinsFactory$JSTemporalDurationToStringNodeGen(context, builtin, arguments);
    }

}

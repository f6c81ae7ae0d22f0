/*
 * Builds Truffle nodes for three PlainDate prototype builtins (add, equals and getISOFields). Each
 * node evaluates its argument child nodes, with the receiver first, and then dispatches to a
 * specialization of its parent builtin class. A bit set in state0_ records which paths have been
 * taken. The fast path in execute runs only a path that is already enabled. Anything else drops to
 * the interpreter, where executeAndSpecialize enables the matching path and runs it. Helper nodes
 * a path needs are created once, published through child fields and reused, while getCost and
 * getIntrospectionData only read the state and caches to report on it.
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
import com.oracle.truffle.js.nodes.access.EnumerableOwnPropertyNamesNode;
import com.oracle.truffle.js.nodes.cast.JSToStringNode;
import com.oracle.truffle.js.nodes.function.JSBuiltin;
import com.oracle.truffle.js.nodes.temporal.ToLimitedTemporalDurationNode;
import com.oracle.truffle.js.nodes.temporal.ToLimitedTemporalDurationNodeGen;
import com.oracle.truffle.js.nodes.temporal.ToTemporalDateNode;
import com.oracle.truffle.js.nodes.temporal.ToTemporalDateNodeGen;
import com.oracle.truffle.js.runtime.JSContext;
import com.oracle.truffle.js.runtime.builtins.temporal.JSTemporalPlainDateObject;
import com.oracle.truffle.js.runtime.objects.JSObject;

import java.lang.invoke.MethodHandles;
import java.lang.invoke.VarHandle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Objects;

/**
 * Holds one final node class per builtin; each is built only through its static create method,
 * because the constructors are private.
 */
@GeneratedBy(TemporalPlainDatePrototypeBuiltins.class)
public final class TemporalPlainDatePrototypeBuiltinsFactory {

    /**
     * Node for add with three evaluated arguments; the receiver picks between add and
     * invalidReceiver, and the other two values are passed through unchanged.
     */
    @GeneratedBy(TemporalPlainDatePrototypeBuiltins.JSTemporalPlainDateAdd.class)
    public static final class JSTemporalPlainDateAddNodeGen extends TemporalPlainDatePrototypeBuiltins.JSTemporalPlainDateAdd implements Provider {

        /**
         * Handle on state0_ that lets the two inlined profiles below keep their own bits inside
         * that same int instead of in separate fields.
         */
        private static final StateField STATE_UPDATER = StateField.create(MethodHandles.lookup(), "state0_");
        /**
         * Branch profile that owns one bit starting at bit 2 of state0_, above the specialization
         * bits 0 and 1.
         */
        private static final InlinedBranchProfile INLINED_ADD_ERROR_BRANCH = InlinedBranchProfile.inline(InlineTarget.create(InlinedBranchProfile.class, STATE_UPDATER.subUpdater(2, 1)));
        /**
         * Condition profile that owns two bits, bits 3 and 4; because profile bits share state0_,
         * tests for active specializations in this class mask with 0b11 rather than testing the
         * whole int.
         */
        private static final InlinedConditionProfile INLINED_ADD_OPTION_UNDEFINED = InlinedConditionProfile.inline(InlineTarget.create(InlinedConditionProfile.class, STATE_UPDATER.subUpdater(3, 2)));

        /**
         * Children are evaluated in this order on every execution; argument0_ is the receiver
         * whose type selects the specialization.
         */
        @Child private JavaScriptNode argument0_;
        @Child private JavaScriptNode argument1_;
        @Child private JavaScriptNode argument2_;

        /**
         * Bit 0 is set once add is enabled and bit 1 once invalidReceiver is enabled; the higher
         * bits belong to the profiles. Bits are only ever ORed in, never cleared.
         */
        @CompilationFinal @UnsafeAccessedField private int state0_;

        /**
         * Caches used only by add; they stay null until the first JSTemporalPlainDateObject
         * receiver is seen, and the fast path null-checks both before use.
         */
        @Child private EnumerableOwnPropertyNamesNode addNamesNode;
        @Child private ToLimitedTemporalDurationNode addToLimitedTemporalDurationNode;

        /**
         * A null or shorter arguments array leaves the missing children null, and execute
         * dereferences all three.
         */
        private JSTemporalPlainDateAddNodeGen(JSContext context, JSBuiltin builtin, JavaScriptNode[] arguments) {
            super(context, builtin);
            this.argument0_ = arguments != null && 0 < arguments.length ? arguments[0] : null;
            this.argument1_ = arguments != null && 1 < arguments.length ? arguments[1] : null;
            this.argument2_ = arguments != null && 2 < arguments.length ? arguments[2] : null;
        }

        /**
         * Builds a fresh array of the current children on each call, so writing into the result
         * does not replace any child.
         */
        @Override
        public JavaScriptNode[] getArguments() {
            return new JavaScriptNode[] {argument0_, argument1_, argument2_};
        }

        @Override
        public Object execute(VirtualFrame frameValue) {
            // The state is read once into a local, so every check in this execution sees the same
            // snapshot.
            int state0 = state0_;
            // All three arguments are evaluated before any dispatch, left to right, so their side
            // effects happen even when the receiver is rejected.
            Object argument0Value = argument0_.execute(frameValue);
            Object argument1Value = argument1_.execute(frameValue);
            Object argument2Value = argument2_.execute(frameValue);
            if ((state0 & 0b11) != 0 /* is-active add(JSTemporalPlainDateObject, Object, Object, EnumerableOwnPropertyNamesNode, ToLimitedTemporalDurationNode, InlinedBranchProfile, InlinedConditionProfile) || is-active invalidReceiver(Object, Object, Object) */) {
                // Add runs only if it is enabled, the receiver is a JSTemporalPlainDateObject and
                // both caches are non-null; if any of these fails, the code falls through to the
                // next check.
                if ((state0 & 0b1) != 0 /* is-active add(JSTemporalPlainDateObject, Object, Object, EnumerableOwnPropertyNamesNode, ToLimitedTemporalDurationNode, InlinedBranchProfile, InlinedConditionProfile) */ && argument0Value instanceof JSTemporalPlainDateObject) {
                    JSTemporalPlainDateObject argument0Value_ = (JSTemporalPlainDateObject) argument0Value;
                    EnumerableOwnPropertyNamesNode addNamesNodeValue = this.addNamesNode;
                    if (addNamesNodeValue != null) {
                        ToLimitedTemporalDurationNode addToLimitedTemporalDurationNodeValue = this.addToLimitedTemporalDurationNode;
                        if (addToLimitedTemporalDurationNodeValue != null) {
                            return add(argument0Value_, argument1Value, argument2Value, addNamesNodeValue, addToLimitedTemporalDurationNodeValue, INLINED_ADD_ERROR_BRANCH, INLINED_ADD_OPTION_UNDEFINED);
                        }
                    }
                }
                // invalidReceiver covers any receiver for which isJSTemporalPlainDate is false,
                // whatever the other two values are.
                if ((state0 & 0b10) != 0 /* is-active invalidReceiver(Object, Object, Object) */ && (!JSGuards.isJSTemporalPlainDate(argument0Value))) {
                    return TemporalPlainDatePrototypeBuiltins.JSTemporalPlainDateAdd.invalidReceiver(argument0Value, argument1Value, argument2Value);
                }
            }
            // No enabled path fits these values, so compiled code is invalidated before the state
            // changes; otherwise it would go on assuming the old set of enabled paths.
            CompilerDirectives.transferToInterpreterAndInvalidate();
            return executeAndSpecialize(argument0Value, argument1Value, argument2Value);
        }

        @Override
        public void executeVoid(VirtualFrame frameValue) {
            // The result is dropped, but evaluation and any exception still happen exactly as in
            // execute.
            execute(frameValue);
            return;
        }

        /**
         * Runs in the interpreter on the values already evaluated by execute, so the argument
         * expressions are not evaluated a second time; it enables the first path whose guard holds
         * and returns that path's result.
         */
        private JSTemporalPlainDateObject executeAndSpecialize(Object argument0Value, Object argument1Value, Object argument2Value) {
            int state0 = state0_;
            if (argument0Value instanceof JSTemporalPlainDateObject) {
                JSTemporalPlainDateObject argument0Value_ = (JSTemporalPlainDateObject) argument0Value;
                // insert adopts the new node as a child of this node before it is stored in the
                // field.
                EnumerableOwnPropertyNamesNode namesNode = this.insert(EnumerableOwnPropertyNamesNode.createKeys(getContext()));
                Objects.requireNonNull(namesNode, "Specialization 'add(JSTemporalPlainDateObject, Object, Object, EnumerableOwnPropertyNamesNode, ToLimitedTemporalDurationNode, InlinedBranchProfile, InlinedConditionProfile)' cache 'namesNode' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                // The fence makes the fully built node visible before the field that publishes it,
                // since the fast path reads that field without any lock.
                VarHandle.storeStoreFence();
                addNamesNode = namesNode;
                ToLimitedTemporalDurationNode toLimitedTemporalDurationNode = this.insert(ToLimitedTemporalDurationNodeGen.create());
                Objects.requireNonNull(toLimitedTemporalDurationNode, "Specialization 'add(JSTemporalPlainDateObject, Object, Object, EnumerableOwnPropertyNamesNode, ToLimitedTemporalDurationNode, InlinedBranchProfile, InlinedConditionProfile)' cache 'toLimitedTemporalDurationNode' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                VarHandle.storeStoreFence();
                addToLimitedTemporalDurationNode = toLimitedTemporalDurationNode;
                // The bit is set only after both caches are stored, so the fast path never sees
                // bit 0 with empty caches; for example, a state of 0b10 becomes 0b11 and both
                // paths are then enabled.
                state0_ = state0 = state0 | 0b1 /* add add(JSTemporalPlainDateObject, Object, Object, EnumerableOwnPropertyNamesNode, ToLimitedTemporalDurationNode, InlinedBranchProfile, InlinedConditionProfile) */;
                return add(argument0Value_, argument1Value, argument2Value, namesNode, toLimitedTemporalDurationNode, INLINED_ADD_ERROR_BRANCH, INLINED_ADD_OPTION_UNDEFINED);
            }
            // Reached for a receiver that is not a JSTemporalPlainDateObject; only bit 1 is ORed
            // in, so any profile bits already in state0 are kept.
            if ((!JSGuards.isJSTemporalPlainDate(argument0Value))) {
                state0_ = state0 | 0b10 /* add invalidReceiver(Object, Object, Object) */;
                return TemporalPlainDatePrototypeBuiltins.JSTemporalPlainDateAdd.invalidReceiver(argument0Value, argument1Value, argument2Value);
            }
            // Reached only when the receiver is not a JSTemporalPlainDateObject but
            // isJSTemporalPlainDate still reports true, so neither guard holds.
            throw new UnsupportedSpecializationException(this, new Node[] {argument0_, argument1_, argument2_}, argument0Value, argument1Value, argument2Value);
        }

        @Override
        public NodeCost getCost() {
            int state0 = state0_;
            // With bits 0 and 1 both clear, no specialization has run yet, whatever the profile
            // bits hold.
            if ((state0 & 0b11) == 0) {
                return NodeCost.UNINITIALIZED;
            } else {
                // x & (x - 1) clears the lowest set bit, giving zero exactly when one
                // specialization bit is set. For state0 0b11101 the masked value is 0b01 and 0b01
                // & 0b00 is 0, so the result is monomorphic; for 0b00011 it is 0b11 & 0b10, which
                // is 0b10, so the result is polymorphic.
                if ((state0 & (0b11 & (state0 & 0b11) - 1)) == 0 /* is-single-active */) {
                    return NodeCost.MONOMORPHIC;
                } else {
                    return NodeCost.POLYMORPHIC;
                }
            }
        }

        @Override
        public Introspection getIntrospectionData() {
            int state0 = state0_;
            // Reports version 0 and then one entry per specialization: its name, an active flag of
            // 1 or 0, and for add a list holding one set of cached values, or null while add is
            // inactive.
            return Introspection.Provider.create(new Object[] {
                0, // constant introspection version
                new Object[] {"add", (state0 & 0b1) != 0  /* is-active */ && addNamesNode != null && addToLimitedTemporalDurationNode != null ? (byte) 1 : (byte) 0,
                            (state0 & 0b1) != 0  /* is-active */ && addNamesNode != null && addToLimitedTemporalDurationNode != null ? new ArrayList<>(java.util.Collections.nCopies(1, Arrays.asList(new Object[] {addNamesNode, addToLimitedTemporalDurationNode, INLINED_ADD_ERROR_BRANCH, INLINED_ADD_OPTION_UNDEFINED}))) : null},
                new Object[] {"invalidReceiver", (state0 & 0b10) != 0  /* is-active */ ? (byte) 1 : (byte) 0, null
                        }
                    });
        }

        /**
         * The only way to construct this node; it always returns a new instance and never null.
         */
        @NeverDefault
        public static TemporalPlainDatePrototypeBuiltins.JSTemporalPlainDateAdd create(JSContext context, JSBuiltin builtin, JavaScriptNode[] arguments) {
            return new JSTemporalPlainDateAddNodeGen(context, builtin, arguments);
        }

    }

    /**
     * Node for equals with the receiver and one further argument; the first call with a plain-date
     * receiver creates two helper nodes and keeps them.
     */
    @GeneratedBy(TemporalPlainDatePrototypeBuiltins.JSTemporalPlainDateEquals.class)
    public static final class JSTemporalPlainDateEqualsNodeGen extends TemporalPlainDatePrototypeBuiltins.JSTemporalPlainDateEquals implements Provider {

        @Child private JavaScriptNode argument0_;
        @Child private JavaScriptNode argument1_;

        /**
         * Only bits 0 and 1 are ever set, so comparing the whole int with zero tests whether any
         * path is enabled.
         */
        @CompilationFinal private int state0_;

        /**
         * Caches for the equals path; they stay null until the first JSTemporalPlainDateObject
         * receiver and are null-checked on the fast path.
         */
        @Child private ToTemporalDateNode equalsToTemporalDate;
        @Child private JSToStringNode equalsToStringNode;

        /**
         * A null or shorter arguments array leaves the missing children null.
         */
        private JSTemporalPlainDateEqualsNodeGen(JSContext context, JSBuiltin builtin, JavaScriptNode[] arguments) {
            super(context, builtin);
            this.argument0_ = arguments != null && 0 < arguments.length ? arguments[0] : null;
            this.argument1_ = arguments != null && 1 < arguments.length ? arguments[1] : null;
        }

        @Override
        public JavaScriptNode[] getArguments() {
            return new JavaScriptNode[] {argument0_, argument1_};
        }

        @Override
        public Object execute(VirtualFrame frameValue) {
            int state0 = state0_;
            Object argument0Value = argument0_.execute(frameValue);
            Object argument1Value = argument1_.execute(frameValue);
            // Same dispatch as executeBoolean, except the boolean result is returned boxed as an
            // Object.
            if (state0 != 0 /* is-active equals(JSTemporalPlainDateObject, Object, ToTemporalDateNode, JSToStringNode) || is-active invalidReceiver(Object, Object) */) {
                if ((state0 & 0b1) != 0 /* is-active equals(JSTemporalPlainDateObject, Object, ToTemporalDateNode, JSToStringNode) */ && argument0Value instanceof JSTemporalPlainDateObject) {
                    JSTemporalPlainDateObject thisObjArg = (JSTemporalPlainDateObject) argument0Value;
                    ToTemporalDateNode equalsToTemporalDateValue = this.equalsToTemporalDate;
                    if (equalsToTemporalDateValue != null) {
                        JSToStringNode equalsToStringNodeValue = this.equalsToStringNode;
                        if (equalsToStringNodeValue != null) {
                            // The equals path is taken only if bit 0 is set and both caches are
                            // present; otherwise the code falls through to invalidReceiver or to
                            // respecializing.
                            return TemporalPlainDatePrototypeBuiltins.JSTemporalPlainDateEquals.equals(thisObjArg, argument1Value, equalsToTemporalDateValue, equalsToStringNodeValue);
                        }
                    }
                }
                if ((state0 & 0b10) != 0 /* is-active invalidReceiver(Object, Object) */ && (!JSGuards.isJSTemporalPlainDate(argument0Value))) {
                    return TemporalPlainDatePrototypeBuiltins.JSTemporalPlainDateEquals.invalidReceiver(argument0Value, argument1Value);
                }
            }
            CompilerDirectives.transferToInterpreterAndInvalidate();
            return executeAndSpecialize(argument0Value, argument1Value);
        }

        /**
         * Variant without boxing; both equals and invalidReceiver yield a boolean here, which is
         * why it can return their results directly.
         */
        @Override
        public boolean executeBoolean(VirtualFrame frameValue) {
            int state0 = state0_;
            Object argument0Value = argument0_.execute(frameValue);
            Object argument1Value = argument1_.execute(frameValue);
            if ((state0 & 0b11) != 0 /* is-active equals(JSTemporalPlainDateObject, Object, ToTemporalDateNode, JSToStringNode) || is-active invalidReceiver(Object, Object) */) {
                if ((state0 & 0b1) != 0 /* is-active equals(JSTemporalPlainDateObject, Object, ToTemporalDateNode, JSToStringNode) */ && argument0Value instanceof JSTemporalPlainDateObject) {
                    JSTemporalPlainDateObject thisObjArg = (JSTemporalPlainDateObject) argument0Value;
                    ToTemporalDateNode equalsToTemporalDateValue = this.equalsToTemporalDate;
                    if (equalsToTemporalDateValue != null) {
                        JSToStringNode equalsToStringNodeValue = this.equalsToStringNode;
                        if (equalsToStringNodeValue != null) {
                            return TemporalPlainDatePrototypeBuiltins.JSTemporalPlainDateEquals.equals(thisObjArg, argument1Value, equalsToTemporalDateValue, equalsToStringNodeValue);
                        }
                    }
                }
                if ((state0 & 0b10) != 0 /* is-active invalidReceiver(Object, Object) */ && (!JSGuards.isJSTemporalPlainDate(argument0Value))) {
                    return TemporalPlainDatePrototypeBuiltins.JSTemporalPlainDateEquals.invalidReceiver(argument0Value, argument1Value);
                }
            }
            // Same invalidation as in execute, so compiled code is discarded before bits are
            // added.
            CompilerDirectives.transferToInterpreterAndInvalidate();
            return executeAndSpecialize(argument0Value, argument1Value);
        }

        @Override
        public void executeVoid(VirtualFrame frameValue) {
            // Goes through executeBoolean, so the result is neither boxed nor kept.
            executeBoolean(frameValue);
            return;
        }

        /**
         * Mirrors the add node: it builds and publishes both helper nodes, then sets bit 0 and
         * runs equals on the values that were already evaluated.
         */
        private boolean executeAndSpecialize(Object argument0Value, Object argument1Value) {
            int state0 = state0_;
            if (argument0Value instanceof JSTemporalPlainDateObject) {
                JSTemporalPlainDateObject thisObjArg = (JSTemporalPlainDateObject) argument0Value;
                ToTemporalDateNode toTemporalDate = this.insert(ToTemporalDateNodeGen.create(getContext()));
                Objects.requireNonNull(toTemporalDate, "Specialization 'equals(JSTemporalPlainDateObject, Object, ToTemporalDateNode, JSToStringNode)' cache 'toTemporalDate' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                // The fence orders the node's construction before the field store that the
                // lock-free fast path reads.
                VarHandle.storeStoreFence();
                equalsToTemporalDate = toTemporalDate;
                JSToStringNode toStringNode = this.insert(JSToStringNode.create());
                Objects.requireNonNull(toStringNode, "Specialization 'equals(JSTemporalPlainDateObject, Object, ToTemporalDateNode, JSToStringNode)' cache 'toStringNode' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                VarHandle.storeStoreFence();
                equalsToStringNode = toStringNode;
                // Bit 0 is set only after both caches are in place, so a fast path that sees it
                // finds them non-null.
                state0_ = state0 = state0 | 0b1 /* add equals(JSTemporalPlainDateObject, Object, ToTemporalDateNode, JSToStringNode) */;
                return TemporalPlainDatePrototypeBuiltins.JSTemporalPlainDateEquals.equals(thisObjArg, argument1Value, toTemporalDate, toStringNode);
            }
            // Any receiver that fails isJSTemporalPlainDate enables invalidReceiver, whatever the
            // second argument is.
            if ((!JSGuards.isJSTemporalPlainDate(argument0Value))) {
                state0_ = state0 | 0b10 /* add invalidReceiver(Object, Object) */;
                return TemporalPlainDatePrototypeBuiltins.JSTemporalPlainDateEquals.invalidReceiver(argument0Value, argument1Value);
            }
            // Reached only for a receiver that is not a JSTemporalPlainDateObject while
            // isJSTemporalPlainDate reports true.
            throw new UnsupportedSpecializationException(this, new Node[] {argument0_, argument1_}, argument0Value, argument1Value);
        }

        @Override
        public NodeCost getCost() {
            int state0 = state0_;
            // No bits set means neither path has run yet.
            if (state0 == 0) {
                return NodeCost.UNINITIALIZED;
            } else {
                // The whole int is tested because no profile bits share it; 0b10 gives 0b10 &
                // 0b01, which is 0, so it is monomorphic, while 0b11 gives 0b10, so it is
                // polymorphic.
                if ((state0 & (state0 - 1)) == 0 /* is-single-active */) {
                    return NodeCost.MONOMORPHIC;
                } else {
                    return NodeCost.POLYMORPHIC;
                }
            }
        }

        @Override
        public Introspection getIntrospectionData() {
            int state0 = state0_;
            // For equals, the cached-values entry lists both helper nodes once bit 0 is set and
            // both are non-null; otherwise it is null.
            return Introspection.Provider.create(new Object[] {
                0, // constant introspection version
                new Object[] {"equals", (state0 & 0b1) != 0  /* is-active */ && equalsToTemporalDate != null && equalsToStringNode != null ? (byte) 1 : (byte) 0,
                            (state0 & 0b1) != 0  /* is-active */ && equalsToTemporalDate != null && equalsToStringNode != null ? new ArrayList<>(java.util.Collections.nCopies(1, Arrays.asList(new Object[] {equalsToTemporalDate, equalsToStringNode}))) : null},
                new Object[] {"invalidReceiver", (state0 & 0b10) != 0  /* is-active */ ? (byte) 1 : (byte) 0, null
                        }
                    });
        }

        /**
         * The only way to construct this node; it always returns a new instance and never null.
         */
        @NeverDefault
        public static TemporalPlainDatePrototypeBuiltins.JSTemporalPlainDateEquals create(JSContext context, JSBuiltin builtin, JavaScriptNode[] arguments) {
            return new JSTemporalPlainDateEqualsNodeGen(context, builtin, arguments);
        }

    }

    /**
     * Node for getISOFields with only the receiver; neither path keeps cached helpers, so enabling
     * a path just sets a bit.
     */
    @GeneratedBy(TemporalPlainDatePrototypeBuiltins.JSTemporalPlainDateGetISOFields.class)
    public static final class JSTemporalPlainDateGetISOFieldsNodeGen extends TemporalPlainDatePrototypeBuiltins.JSTemporalPlainDateGetISOFields implements Provider {

        @Child private JavaScriptNode argument0_;

        /**
         * Bit 0 marks getISOFields enabled and bit 1 marks invalidReceiver enabled; no other bits
         * are used.
         */
        @CompilationFinal private int state0_;

        private JSTemporalPlainDateGetISOFieldsNodeGen(JSContext context, JSBuiltin builtin, JavaScriptNode[] arguments) {
            super(context, builtin);
            this.argument0_ = arguments != null && 0 < arguments.length ? arguments[0] : null;
        }

        @Override
        public JavaScriptNode[] getArguments() {
            return new JavaScriptNode[] {argument0_};
        }

        @Override
        public Object execute(VirtualFrame frameValue) {
            int state0 = state0_;
            Object argument0Value = argument0_.execute(frameValue);
            // Any set bit means at least one path was enabled earlier, so the fast checks are
            // tried.
            if (state0 != 0 /* is-active getISOFields(JSTemporalPlainDateObject) || is-active invalidReceiver(Object) */) {
                if ((state0 & 0b1) != 0 /* is-active getISOFields(JSTemporalPlainDateObject) */ && argument0Value instanceof JSTemporalPlainDateObject) {
                    JSTemporalPlainDateObject thisObjArg = (JSTemporalPlainDateObject) argument0Value;
                    // getISOFields is called on this node itself, unlike invalidReceiver, which is
                    // a static method of the builtin class.
                    return getISOFields(thisObjArg);
                }
                if ((state0 & 0b10) != 0 /* is-active invalidReceiver(Object) */ && (!JSGuards.isJSTemporalPlainDate(argument0Value))) {
                    return TemporalPlainDatePrototypeBuiltins.JSTemporalPlainDateGetISOFields.invalidReceiver(argument0Value);
                }
            }
            // Neither enabled path fits this receiver, so compiled code is invalidated before a
            // new bit is added.
            CompilerDirectives.transferToInterpreterAndInvalidate();
            return executeAndSpecialize(argument0Value);
        }

        @Override
        public void executeVoid(VirtualFrame frameValue) {
            execute(frameValue);
            return;
        }

        /**
         * Enabling a path only sets a bit, so there are no nodes to insert and no fences to place;
         * the result type is JSObject for both paths.
         */
        private JSObject executeAndSpecialize(Object argument0Value) {
            int state0 = state0_;
            if (argument0Value instanceof JSTemporalPlainDateObject) {
                JSTemporalPlainDateObject thisObjArg = (JSTemporalPlainDateObject) argument0Value;
                // Setting the bit before the call means a later fast execution takes getISOFields
                // even if this call throws.
                state0_ = state0 = state0 | 0b1 /* add getISOFields(JSTemporalPlainDateObject) */;
                return getISOFields(thisObjArg);
            }
            if ((!JSGuards.isJSTemporalPlainDate(argument0Value))) {
                state0_ = state0 | 0b10 /* add invalidReceiver(Object) */;
                return TemporalPlainDatePrototypeBuiltins.JSTemporalPlainDateGetISOFields.invalidReceiver(argument0Value);
            }
            // Reached only for a receiver that is not a JSTemporalPlainDateObject while
            // isJSTemporalPlainDate reports true.
            throw new UnsupportedSpecializationException(this, new Node[] {argument0_}, argument0Value);
        }

        @Override
        public NodeCost getCost() {
            int state0 = state0_;
            if (state0 == 0) {
                return NodeCost.UNINITIALIZED;
            } else {
                // A single set bit, as in 0b01 or 0b10, gives zero and so monomorphic; 0b11 leaves
                // 0b10 and so polymorphic.
                if ((state0 & (state0 - 1)) == 0 /* is-single-active */) {
                    return NodeCost.MONOMORPHIC;
                } else {
                    return NodeCost.POLYMORPHIC;
                }
            }
        }

        @Override
        public Introspection getIntrospectionData() {
            int state0 = state0_;
            // Neither specialization keeps cached values, so the third element of both entries is
            // always null.
            return Introspection.Provider.create(new Object[] {
                0, // constant introspection version
                new Object[] {"getISOFields", (state0 & 0b1) != 0  /* is-active */ ? (byte) 1 : (byte) 0, null
                        },
                new Object[] {"invalidReceiver", (state0 & 0b10) != 0  /* is-active */ ? (byte) 1 : (byte) 0, null
                        }
                    });
        }

        /**
         * The only way to construct this node; it always returns a new instance and never null.
         */
        @NeverDefault
        public static TemporalPlainDatePrototypeBuiltins.JSTemporalPlainDateGetISOFields create(JSContext context, JSBuiltin builtin, JavaScriptNode[] arguments) {
            return new JSTemporalPlainDateGetISOFieldsNodeGen(context, builtin, arguments);
        }

    }

}

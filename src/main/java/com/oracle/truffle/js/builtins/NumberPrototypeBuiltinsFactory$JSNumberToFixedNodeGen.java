/*
 * Dispatches toFixed calls by receiver kind, using bits in state_0_ to remember which paths have
 * been seen. execute evaluates the receiver and digits children, then tries each active path in
 * order: JSNumberObject, a value the inlined IsNumberNode accepts, the cached InteropLibrary list,
 * the uncached interop path, and the generic fallback. When no active path fits, compiled code is
 * invalidated and executeAndSpecialize picks the first path whose guard holds. It creates the
 * shared toIntegerNode and doubleToString children on first need, records the bit, and handles the
 * call. getCost and getIntrospectionData report from the same bits.
 */
package com.oracle.truffle.js.builtins;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.CompilerDirectives.CompilationFinal;
import com.oracle.truffle.api.CompilerDirectives.TruffleBoundary;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.InlineSupport;
import com.oracle.truffle.api.dsl.InlineSupport.UnsafeAccessedField;
import com.oracle.truffle.api.dsl.Introspection;
import com.oracle.truffle.api.dsl.NeverDefault;
import com.oracle.truffle.api.frame.VirtualFrame;
import com.oracle.truffle.api.interop.InteropLibrary;
import com.oracle.truffle.api.nodes.EncapsulatingNodeReference;
import com.oracle.truffle.api.nodes.ExplodeLoop;
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.api.nodes.Node.Child;
import com.oracle.truffle.api.nodes.NodeCost;
import com.oracle.truffle.api.profiles.InlinedBranchProfile;
import com.oracle.truffle.api.profiles.InlinedConditionProfile;
import com.oracle.truffle.js.nodes.JSGuards;
import com.oracle.truffle.js.nodes.JavaScriptNode;
import com.oracle.truffle.js.nodes.cast.IsNumberNode;
import com.oracle.truffle.js.nodes.cast.IsNumberNodeGen;
import com.oracle.truffle.js.nodes.cast.JSDoubleToStringNode;
import com.oracle.truffle.js.nodes.cast.JSDoubleToStringNodeGen;
import com.oracle.truffle.js.nodes.cast.JSToIntegerAsIntNode;
import com.oracle.truffle.js.nodes.function.JSBuiltin;
import com.oracle.truffle.js.runtime.JSContext;
import com.oracle.truffle.js.runtime.builtins.JSNumberObject;

import java.lang.invoke.MethodHandles;
import java.lang.invoke.VarHandle;
import java.util.Arrays;

/**
 * Specializing node for Number.prototype.toFixed. Bits of state_0_: 0 toFixed on JSNumberObject, 1
 * toFixedJava, 2 toFixedJava guard checked, 3 cached foreign list, 4 uncached foreign, 5
 * toFixedGeneric, 6 and 7 the two branch profiles, 8-9 the condition profile. Bits 0-6 of state_1_
 * belong to the inlined IsNumberNode.
 */
@GeneratedBy(NumberPrototypeBuiltins.JSNumberToFixedNode.class)
public final class NumberPrototypeBuiltinsFactory$JSNumberToFixedNodeGen extends NumberPrototypeBuiltins.JSNumberToFixedNode implements Introspection.Provider {

    /**
     * Accessor for state_0_, used here only to carve out the profile slices at bits 6 to 9.
     * execute and executeAndSpecialize read and write the specialization bits 0 to 5 as a plain
     * field.
     */
    private static final InlineSupport.StateField STATE_0_UPDATER = InlineSupport.StateField.create(MethodHandles.lookup(), "state_0_");
    /**
     * Accessor for state_1_, used only to give the inlined IsNumberNode its 7 bits. No method of
     * this class reads or writes state_1_ directly.
     */
    private static final InlineSupport.StateField STATE_1_JSNumberToFixedNode_UPDATER = InlineSupport.StateField.create(MethodHandles.lookup(), "state_1_");
    /**
     * Used for the volatile read and the compare-and-set of the cached list head during
     * specialization.
     */
    static final InlineSupport.ReferenceField<NumberPrototypeBuiltinsFactory$JSNumberToFixedNodeGen$ToFixedForeignObject0Data> TO_FIXED_FOREIGN_OBJECT0_CACHE_UPDATER = InlineSupport.ReferenceField.create(MethodHandles.lookup(), "toFixedForeignObject0_cache", NumberPrototypeBuiltinsFactory$JSNumberToFixedNodeGen$ToFixedForeignObject0Data.class);
    /**
     * These bit offsets must not overlap the specialization bits 0-5 of state_0_. Moving a profile
     * means checking every mask in this class.
     */
    private static final InlinedBranchProfile INLINED_DIGITS_ERROR_BRANCH = InlinedBranchProfile.inline(InlineSupport.InlineTarget.create(InlinedBranchProfile.class, STATE_0_UPDATER.subUpdater(6, 1)));
    /**
     * Bit 7 of state_0_, handed to every path as the second branch profile, directly after the
     * digits error profile at bit 6.
     */
    private static final InlinedBranchProfile INLINED_NAN_BRANCH = InlinedBranchProfile.inline(InlineSupport.InlineTarget.create(InlinedBranchProfile.class, STATE_0_UPDATER.subUpdater(7, 1)));
    /**
     * Bits 8 and 9: a condition profile needs two bits because it records true and false outcomes
     * separately. This is the last slice of state_0_ in use, so bits 10 and up are free.
     */
    private static final InlinedConditionProfile INLINED_DTOA_OR_STRING = InlinedConditionProfile.inline(InlineSupport.InlineTarget.create(InlinedConditionProfile.class, STATE_0_UPDATER.subUpdater(8, 2)));
    /**
     * This node keeps its own state in bits 0-6 of state_1_, so it never competes with state_0_
     * for bits.
     */
    private static final IsNumberNode INLINED_TO_FIXED_JAVA_IS_NUMBER_ = IsNumberNodeGen.inline(InlineSupport.InlineTarget.create(IsNumberNode.class, STATE_1_JSNumberToFixedNode_UPDATER.subUpdater(0, 7)));

    /**
     * The receiver and digits expressions, in that order. execute evaluates both on every call,
     * and getArguments returns them in the same order.
     */
    @Child private JavaScriptNode arguments0_;
    @Child private JavaScriptNode arguments1_;

    /**
     * Bits 0 to 5 are only ever added, with one exception. Bit 3 is cleared at the moment bit 4 is
     * set, when the uncached foreign path replaces the cached list. Bits 6 to 9 are written by the
     * inlined profiles.
     */
    @CompilationFinal @UnsafeAccessedField private int state_0_;
    /**
     * Written only by the inlined IsNumberNode through its slice of
     * STATE_1_JSNumberToFixedNode_UPDATER; no dispatch test reads it.
     */
    @CompilationFinal @UnsafeAccessedField private int state_1_;
    /**
     * Shared by toFixed, toFixedJava and both foreign paths; toFixedGeneric does not receive it.
     * It stays null until executeAndSpecialize first needs it. execute treats null as not ready
     * and sends the call back to specialization.
     */
    @Child private JSToIntegerAsIntNode toIntegerNode;
    /**
     * Created and published alongside toIntegerNode. Every path that takes one also takes the
     * other, so execute checks both before calling.
     */
    @Child private JSDoubleToStringNode doubleToString;
    /**
     * Head of the cached foreign list, newest entry first and at most 5 entries long.
     * Specialization replaces it only by compare-and-set. It is set to null once the uncached
     * foreign path takes over, after which bit 3 is also clear.
     */
    @Child @UnsafeAccessedField private NumberPrototypeBuiltinsFactory$JSNumberToFixedNodeGen$ToFixedForeignObject0Data toFixedForeignObject0_cache;

    /**
     * Private; instances come only from create. The context and builtin go to the superclass, and
     * only the first two argument nodes are kept.
     */
    private NumberPrototypeBuiltinsFactory$JSNumberToFixedNodeGen(JSContext context, JSBuiltin builtin, JavaScriptNode[] arguments) {
        super(context, builtin);
        // A null or short array leaves the matching field null instead of failing here.
        this.arguments0_ = arguments != null && 0 < arguments.length ? arguments[0] : null;
        this.arguments1_ = arguments != null && 1 < arguments.length ? arguments[1] : null;
    }

    @Override
    public JavaScriptNode[] getArguments() {
        // A new array is returned on each call, so callers cannot replace the child fields through
        // it.
        return new JavaScriptNode[] { arguments0_, arguments1_ };
    }

    /**
     * Returns true only when none of the earlier specializations could take the value. Before the
     * toFixedJava guard has ever been checked, this returns false, forcing a pass through
     * executeAndSpecialize.
     */
    private boolean fallbackGuard_(int state, Object value0, Object digits) {
        // A JSNumberObject whose path is not active yet must respecialize first, so the fallback
        // refuses it. Example: with state 0b10_0000 and a JSNumberObject receiver, this returns
        // false, so execute falls through to executeAndSpecialize, which sets bit 0.
        if ((state & 0b1) == 0 /* is-not toFixed(JSNumberObject, Object, JSToIntegerAsIntNode, JSDoubleToStringNode, InlinedBranchProfile, InlinedBranchProfile, InlinedConditionProfile) */ &&
            value0 instanceof JSNumberObject) {
            return false;
        }

        IsNumberNode toFixedJava_isNumberNode__ = INLINED_TO_FIXED_JAVA_IS_NUMBER_;
        // A null node or a true guard here means toFixedJava might apply, so the generic path must
        // not claim the value.
        if ((state & 0b10) == 0 /* is-not toFixedJava(Object, Object, IsNumberNode, JSToIntegerAsIntNode, JSDoubleToStringNode, InlinedBranchProfile, InlinedBranchProfile, InlinedConditionProfile) */ &&
            ((state & 0b100) == 0 /* toFixedJava guard not yet checked */ ||
            toFixedJava_isNumberNode__ == null || toFixedJava_isNumberNode__.execute(this, value0))) {
            return false;
        }

        // Foreign values and numbers belong to the uncached foreign path. Bit 3 is not consulted
        // here. So when only the cached list is active, a value that no entry accepted is refused
        // and respecializes, which can add an entry or switch to bit 4.
        if ((state & 0b1_0000) == 0 /* is-not toFixedForeignObject(Object, Object, Node, JSToIntegerAsIntNode, JSDoubleToStringNode, InlinedBranchProfile, InlinedBranchProfile, InlinedConditionProfile, InteropLibrary) */ &&
            JSGuards.isForeignObjectOrNumber(value0)) {
            return false;
        }

        // Example: with state 0b10_0100, a value passes all three tests and the generic path takes
        // it if it is not a JSNumberObject, IsNumberNode rejects it, and it is not foreign or a
        // number.
        return true;
    }

    /**
     * Paths are tried in the same order executeAndSpecialize adds them, so a value that fits two
     * active paths always takes the earlier one. Each path checks its own guards, so a failed
     * guard falls through to the next path rather than respecializing at once.
     */
    @Override
    @ExplodeLoop
    public Object execute(VirtualFrame frameValue) {
        // The state is read once. Every check below uses this snapshot, so a concurrent
        // respecialization cannot mix old and new bits within one call.
        int state_0 = state_0_;
        // Both arguments are evaluated before any dispatch, receiver first and digits second, even
        // when the call later respecializes.
        Object value0_ = arguments0_.execute(frameValue);
        Object digits = arguments1_.execute(frameValue);
        // 0b11_1011 selects the active bits 0, 1, 3, 4 and 5. Bit 2 only records that the
        // toFixedJava guard was evaluated and does not make a path active.
        if ((state_0 & 0b11_1011) != 0 /* is-active toFixed(JSNumberObject, Object, JSToIntegerAsIntNode, JSDoubleToStringNode, InlinedBranchProfile, InlinedBranchProfile, InlinedConditionProfile) || toFixedJava(Object, Object, IsNumberNode, JSToIntegerAsIntNode, JSDoubleToStringNode, InlinedBranchProfile, InlinedBranchProfile, InlinedConditionProfile) || toFixedForeignObject(Object, Object, Node, JSToIntegerAsIntNode, JSDoubleToStringNode, InlinedBranchProfile, InlinedBranchProfile, InlinedConditionProfile, InteropLibrary)&toFixedForeignObject(Object, Object, Node, JSToIntegerAsIntNode, JSDoubleToStringNode, InlinedBranchProfile, InlinedBranchProfile, InlinedConditionProfile, InteropLibrary) || toFixedGeneric(Object, Object) */) {
            // Bit 0 path. A receiver of another type skips it and tries the later paths, so a node
            // that has seen both kinds does not respecialize on every switch.
            if ((state_0 & 0b1) != 0 /* is-active toFixed(JSNumberObject, Object, JSToIntegerAsIntNode, JSDoubleToStringNode, InlinedBranchProfile, InlinedBranchProfile, InlinedConditionProfile) */) {
                if (value0_ instanceof JSNumberObject) {
                    JSNumberObject valueCast0_ = (JSNumberObject) value0_;
                    // The shared nodes are re-checked for null. If a racing thread sees the bit
                    // before the field, it falls through to executeAndSpecialize and does not fail
                    // here.
                    JSToIntegerAsIntNode toIntegerNodeValue_ = this.toIntegerNode;
                    if (toIntegerNodeValue_ != null) {
                        JSDoubleToStringNode doubleToStringNodeValue_ = this.doubleToString;
                        if (doubleToStringNodeValue_ != null) {
                            // Receives the cast JSNumberObject, the two shared nodes and all three
                            // profiles; digits is passed exactly as evaluated.
                            return toFixed(valueCast0_, digits, toIntegerNodeValue_, doubleToStringNodeValue_, INLINED_DIGITS_ERROR_BRANCH, INLINED_NAN_BRANCH, INLINED_DTOA_OR_STRING);
                        }
                    }
                }
            }
            // 0b11_1010 is bits 1, 3, 4 and 5. Example: with state 0b1 and a receiver that is not
            // a JSNumberObject, this test fails and the call goes straight to
            // executeAndSpecialize.
            if ((state_0 & 0b11_1010) != 0) {
                // Bit 1 path. It needs both shared nodes, and then the IsNumberNode guard must
                // hold.
                if ((state_0 & 0b10) != 0 /* is-active toFixedJava(Object, Object, IsNumberNode, JSToIntegerAsIntNode, JSDoubleToStringNode, InlinedBranchProfile, InlinedBranchProfile, InlinedConditionProfile) */) {
                    JSToIntegerAsIntNode toIntegerNodeValue_1 = this.toIntegerNode;
                    if (toIntegerNodeValue_1 != null) {
                        JSDoubleToStringNode doubleToStringNodeValue_1 = this.doubleToString;
                        if (doubleToStringNodeValue_1 != null) {
                            // The toFixedJava guard is evaluated again on every call. If it fails,
                            // the value moves on to the foreign paths.
                            if (INLINED_TO_FIXED_JAVA_IS_NUMBER_.execute(this, value0_)) {
                                // Receives the original value, not a cast, together with the same
                                // inlined IsNumberNode that just tested it.
                                return toFixedJava(value0_, digits, INLINED_TO_FIXED_JAVA_IS_NUMBER_, toIntegerNodeValue_1, doubleToStringNodeValue_1, INLINED_DIGITS_ERROR_BRANCH, INLINED_NAN_BRANCH, INLINED_DTOA_OR_STRING);
                            }
                        }
                    }
                }
                // Bit 3 path: walks the cached entries newest first and uses the first whose
                // library accepts the value. If no entry matches, the call falls through to the
                // uncached path check.
                if ((state_0 & 0b1000) != 0 /* is-active toFixedForeignObject(Object, Object, Node, JSToIntegerAsIntNode, JSDoubleToStringNode, InlinedBranchProfile, InlinedBranchProfile, InlinedConditionProfile, InteropLibrary)&toFixedForeignObject(Object, Object, Node, JSToIntegerAsIntNode, JSDoubleToStringNode, InlinedBranchProfile, InlinedBranchProfile, InlinedConditionProfile, InteropLibrary) */) {
                    // @ExplodeLoop on execute unrolls this loop in compiled code. The list holds
                    // at most 5 entries.
                    for (NumberPrototypeBuiltinsFactory$JSNumberToFixedNodeGen$ToFixedForeignObject0Data s4_ = this.toFixedForeignObject0_cache; s4_ != null; s4_ = s4_.next_) {
                        // The shared nodes are re-read for each entry. If either is null, the
                        // entry is skipped, which ends in respecialization.
                        JSToIntegerAsIntNode toIntegerNodeValue_2 = this.toIntegerNode;
                        if (toIntegerNodeValue_2 != null) {
                            JSDoubleToStringNode doubleToStringNodeValue_2 = this.doubleToString;
                            if (doubleToStringNodeValue_2 != null) {
                                // An entry is only used when its library accepts the value and the
                                // value is also foreign or a number.
                                if (s4_.interop_.accepts(value0_)) {
                                    if (JSGuards.isForeignObjectOrNumber(value0_)) {
                                        // this is passed as the Node argument, the same value
                                        // executeAndSpecialize passes through thisNodeValue_.
                                        return toFixedForeignObject(value0_, digits, this, toIntegerNodeValue_2, doubleToStringNodeValue_2, INLINED_DIGITS_ERROR_BRANCH, INLINED_NAN_BRANCH, INLINED_DTOA_OR_STRING, s4_.interop_);
                                    }
                                }
                            }
                        }
                    }
                }
                // This is the uncached foreign path. It is reached once the cached list has been
                // given up for this node.
                if ((state_0 & 0b1_0000) != 0 /* is-active toFixedForeignObject(Object, Object, Node, JSToIntegerAsIntNode, JSDoubleToStringNode, InlinedBranchProfile, InlinedBranchProfile, InlinedConditionProfile, InteropLibrary) */) {
                    // Bit 4 path. The shared nodes must be present, and the value must still be
                    // foreign or a number, because bit 4 says nothing about this particular value.
                    JSToIntegerAsIntNode toIntegerNodeValue_3 = this.toIntegerNode;
                    if (toIntegerNodeValue_3 != null) {
                        JSDoubleToStringNode doubleToStringNodeValue_3 = this.doubleToString;
                        if (doubleToStringNodeValue_3 != null) {
                            if (JSGuards.isForeignObjectOrNumber(value0_)) {
                                // The state snapshot goes along with the value, digits and both
                                // shared nodes; the library lookup itself runs inside the boundary
                                // method.
                                return toFixedForeignObject1Boundary(state_0, value0_, digits, toIntegerNodeValue_3, doubleToStringNodeValue_3);
                            }
                        }
                    }
                }
                // The generic path is taken only when fallbackGuard_ confirms that no more
                // specific specialization fits. Otherwise the value respecializes.
                if ((state_0 & 0b10_0000) != 0 /* is-active toFixedGeneric(Object, Object) */ && fallbackGuard_(state_0, value0_, digits)) {
                    return toFixedGeneric(value0_, digits);
                }
            }
        }
        // Specialization state is about to change, so compiled code that assumed the old state is
        // invalidated first.
        CompilerDirectives.transferToInterpreterAndInvalidate();
        // The result of whichever path executeAndSpecialize chooses is returned as is, so callers
        // cannot tell a specializing call from a fast one.
        return executeAndSpecialize(value0_, digits);
    }

    /**
     * The uncached library lookup and call are kept out of partial evaluation.
     */
    @TruffleBoundary
    private Object toFixedForeignObject1Boundary(int state_0, Object value0_, Object digits, JSToIntegerAsIntNode toIntegerNodeValue_, JSDoubleToStringNode doubleToStringNodeValue_) {
        // Fetched before set so the finally block can restore it. The library lookup happens
        // inside the try, so a failing lookup also restores the previous node.
        EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
        // This node is made the encapsulating node for the uncached call. The finally block
        // restores the previous node even when toFixedForeignObject throws.
        Node prev_ = encapsulating_.set(this);
        try {
            NumberPrototypeBuiltinsFactory$JSNumberToFixedNodeGen thisNodeValue_ = this;
            // A fresh uncached library is fetched for each value, so no per-type state is kept on
            // this node.
            InteropLibrary interop_ = NumberPrototypeBuiltinsFactory.INTEROP_LIBRARY_.getUncached(value0_);
            // Same shared nodes and profiles as every other path; only the source of the library
            // differs from the cached variant.
            return toFixedForeignObject(value0_, digits, thisNodeValue_, toIntegerNodeValue_, doubleToStringNodeValue_, INLINED_DIGITS_ERROR_BRANCH, INLINED_NAN_BRANCH, INLINED_DTOA_OR_STRING, interop_);
        } finally {
            encapsulating_.set(prev_);
        }
    }

    @Override
    public void executeVoid(VirtualFrame frameValue) {
        // The result is discarded, but the call still runs, since toFixed may throw.
        execute(frameValue);
    }

    /**
     * Tried in order: JSNumberObject, then numbers per IsNumberNode, then the cached foreign list,
     * then the uncached foreign path, then generic. Each branch sets its active bit before
     * returning its result.
     */
    private Object executeAndSpecialize(Object value0, Object digits) {
        // State is re-read here rather than passed in, so bits that another call recorded since
        // execute took its snapshot are kept.
        int state_0 = state_0_;
        // Checked first, so a JSNumberObject never reaches the number, foreign or generic branches
        // below, even when those guards would also accept it.
        if (value0 instanceof JSNumberObject) {
            JSNumberObject value0_ = (JSNumberObject) value0;
            // Read into a local so the path below uses exactly the node it checked or created.
            JSToIntegerAsIntNode toIntegerNode__ = this.toIntegerNode;
            if (toIntegerNode__ == null) {
                // The node is adopted through insert before it is published.
                toIntegerNode__ = (JSToIntegerAsIntNode) this.insert((JSToIntegerAsIntNode.create()));
                if (toIntegerNode__ == null) {
                    throw new IllegalStateException("Specialization 'toFixed(JSNumberObject, Object, JSToIntegerAsIntNode, JSDoubleToStringNode, InlinedBranchProfile, InlinedBranchProfile, InlinedConditionProfile)' contains a shared cache with name 'toIntegerNode' that returned a default value for the cached initializer. Default values are not supported for shared cached initializers because the default value is reserved for the uninitialized state.");
                }
                // The fence makes the inserted node fully visible before the field turns non-null,
                // which other threads use as the initialized signal.
                VarHandle.storeStoreFence();
                this.toIntegerNode = toIntegerNode__;
            }
            // Same create, insert, fence and publish order as toIntegerNode above, so a thread
            // that sees the field non-null also sees the adopted node.
            JSDoubleToStringNode doubleToString__ = this.doubleToString;
            if (doubleToString__ == null) {
                doubleToString__ = (JSDoubleToStringNode) this.insert((JSDoubleToStringNodeGen.create()));
                if (doubleToString__ == null) {
                    throw new IllegalStateException("Specialization 'toFixed(JSNumberObject, Object, JSToIntegerAsIntNode, JSDoubleToStringNode, InlinedBranchProfile, InlinedBranchProfile, InlinedConditionProfile)' contains a shared cache with name 'doubleToString' that returned a default value for the cached initializer. Default values are not supported for shared cached initializers because the default value is reserved for the uninitialized state.");
                }
                VarHandle.storeStoreFence();
                this.doubleToString = doubleToString__;
            }
            // Example: from state 0 this stores 0b1, and from 0b10_0100 it stores 0b10_0101. The
            // bit is written only after both fields are set, matching execute's null checks.
            this.state_0_ = state_0 = state_0 | 0b1 /* add-active toFixed(JSNumberObject, Object, JSToIntegerAsIntNode, JSDoubleToStringNode, InlinedBranchProfile, InlinedBranchProfile, InlinedConditionProfile) */;
            return toFixed(value0_, digits, toIntegerNode__, doubleToString__, INLINED_DIGITS_ERROR_BRANCH, INLINED_NAN_BRANCH, INLINED_DTOA_OR_STRING);
        }
        // If toFixedJava is already active and its guard holds, it is reused without creating
        // nodes again.
        boolean toFixedJava_done = false;
        if ((state_0 & 0b10) != 0 /* is-active toFixedJava(Object, Object, IsNumberNode, JSToIntegerAsIntNode, JSDoubleToStringNode, InlinedBranchProfile, InlinedBranchProfile, InlinedConditionProfile) */) {
            if (this.toIntegerNode != null) {
                if (this.doubleToString != null) {
                    // With bit 1 already set, only the guard is rechecked. A value it rejects
                    // leaves toFixedJava_done false and reaches the block below, which runs the
                    // guard again.
                    if (INLINED_TO_FIXED_JAVA_IS_NUMBER_.execute(this, value0)) {
                        toFixedJava_done = true;
                    }
                }
            }
        }
        if (!(toFixedJava_done)) {
            // Bit 2 is set only in the local copy here. It is written to state_0_ together with
            // whichever specialization this call adds.
            if ((state_0 & 0b100) == 0 /* toFixedJava guard not yet checked */) {
                state_0 = state_0 | 0b100;
            }
            // The second condition stops toFixedJava from being added twice once it is active.
            if (INLINED_TO_FIXED_JAVA_IS_NUMBER_.execute(this, value0) && (state_0 & 0b10) == 0 /* is-not toFixedJava(Object, Object, IsNumberNode, JSToIntegerAsIntNode, JSDoubleToStringNode, InlinedBranchProfile, InlinedBranchProfile, InlinedConditionProfile) */) {
                // Nodes left by an earlier path are reused rather than replaced, so toFixed and
                // toFixedJava share the same two children.
                JSToIntegerAsIntNode toIntegerNode__1 = this.toIntegerNode;
                if (toIntegerNode__1 == null) {
                    this.toIntegerNode = toIntegerNode__1 = (JSToIntegerAsIntNode) this.insert((JSToIntegerAsIntNode.create()));
                    if (toIntegerNode__1 == null) {
                        throw new IllegalStateException("Specialization 'toFixedJava(Object, Object, IsNumberNode, JSToIntegerAsIntNode, JSDoubleToStringNode, InlinedBranchProfile, InlinedBranchProfile, InlinedConditionProfile)' contains a shared cache with name 'toIntegerNode' that returned a default value for the cached initializer. Default values are not supported for shared cached initializers because the default value is reserved for the uninitialized state.");
                    }
                }
                JSDoubleToStringNode doubleToString__1 = this.doubleToString;
                if (doubleToString__1 == null) {
                    this.doubleToString = doubleToString__1 = (JSDoubleToStringNode) this.insert((JSDoubleToStringNodeGen.create()));
                    if (doubleToString__1 == null) {
                        throw new IllegalStateException("Specialization 'toFixedJava(Object, Object, IsNumberNode, JSToIntegerAsIntNode, JSDoubleToStringNode, InlinedBranchProfile, InlinedBranchProfile, InlinedConditionProfile)' contains a shared cache with name 'doubleToString' that returned a default value for the cached initializer. Default values are not supported for shared cached initializers because the default value is reserved for the uninitialized state.");
                    }
                }
                // Example: from state 0 with a number receiver, bit 2 was set in the local above,
                // so this one write stores 0b110.
                this.state_0_ = state_0 = state_0 | 0b10 /* add-active toFixedJava(Object, Object, IsNumberNode, JSToIntegerAsIntNode, JSDoubleToStringNode, InlinedBranchProfile, InlinedBranchProfile, InlinedConditionProfile) */;
                toFixedJava_done = true;
            }
        }
        if (toFixedJava_done) {
            // Reads the fields rather than locals because the already-active branch above set no
            // locals. Both fields were found or made non-null before toFixedJava_done turned true.
            return toFixedJava(value0, digits, INLINED_TO_FIXED_JAVA_IS_NUMBER_, this.toIntegerNode, this.doubleToString, INLINED_DIGITS_ERROR_BRANCH, INLINED_NAN_BRANCH, INLINED_DTOA_OR_STRING);
        }
        // Passed as the Node argument of toFixedForeignObject. It is set to this before any
        // foreign call, so null is only its initial value.
        NumberPrototypeBuiltinsFactory$JSNumberToFixedNodeGen thisNodeValue_ = null;
        // The cached list is only consulted while the uncached variant has not replaced it. After
        // bit 4 is set, this block is skipped.
        if ((state_0 & 0b1_0000) == 0 /* is-not toFixedForeignObject(Object, Object, Node, JSToIntegerAsIntNode, JSDoubleToStringNode, InlinedBranchProfile, InlinedBranchProfile, InlinedConditionProfile, InteropLibrary) */) {
            // retried when another thread changed the cache list concurrently
            while (true) {
                // This counts the entries scanned so far. It bounds the list, since a new entry is
                // added only while the count is below 5.
                int toFixedForeignObject0_cacheCount = 0;
                // Volatile read, so the scan sees every entry another thread has published by
                // compare-and-set, with that entry's interop_ already filled in.
                NumberPrototypeBuiltinsFactory$JSNumberToFixedNodeGen$ToFixedForeignObject0Data s4_ = TO_FIXED_FOREIGN_OBJECT0_CACHE_UPDATER.getVolatile(this);
                // Kept as the expected head for the compare-and-set and as next_ of any new entry,
                // so a new entry links to exactly the list that was scanned.
                NumberPrototypeBuiltinsFactory$JSNumberToFixedNodeGen$ToFixedForeignObject0Data s4_original = s4_;
                // On a match the loop breaks with s4_ at the matching entry. Otherwise it ends
                // with s4_ null and the count equal to the list length.
                while (s4_ != null) {
                    if (this.toIntegerNode != null) {
                        if (this.doubleToString != null) {
                            // The value must be accepted by the entry's library and must also be
                            // foreign or a number, the same two tests the fast path applies.
                            if ((s4_.interop_.accepts(value0))) {
                                if (JSGuards.isForeignObjectOrNumber(value0)) {
                                    thisNodeValue_ = this;
                                    break;
                                }
                            }
                        }
                    }
                    s4_ = s4_.next_;
                    toFixedForeignObject0_cacheCount++;
                }
                boolean isForeignObjectOrNumber;
                // A new entry is considered only when no existing entry matched and the value is
                // foreign or a number.
                if ((s4_ == null)) {
                    if (JSGuards.isForeignObjectOrNumber(value0)) {
                        isForeignObjectOrNumber = true;
                    } else {
                        isForeignObjectOrNumber = false;
                    }
                } else {
                    isForeignObjectOrNumber = false;
                }
                // With 5 entries already present and no match, s4_ stays null. The loop breaks and
                // the value takes the uncached path below.
                if ((isForeignObjectOrNumber & toFixedForeignObject0_cacheCount < 5)) {
                    // The new entry becomes the head, linking to the head seen at the start of
                    // this scan, so the list is ordered newest first.
                    s4_ = this.insert(new NumberPrototypeBuiltinsFactory$JSNumberToFixedNodeGen$ToFixedForeignObject0Data(s4_original));
                    // Example: a scan past 3 entries without a match gives a count of 3, so this
                    // entry becomes the fourth. Once 5 entries exist, the count is 5 and no entry
                    // is made.
                    thisNodeValue_ = this;
                    JSToIntegerAsIntNode toIntegerNode__2 = this.toIntegerNode;
                    if (toIntegerNode__2 == null) {
                        // When absent, the shared nodes are adopted through the new entry and then
                        // stored in this node's fields for every specialization to reuse.
                        toIntegerNode__2 = (JSToIntegerAsIntNode) s4_.insert((JSToIntegerAsIntNode.create()));
                        if (toIntegerNode__2 == null) {
                            throw new IllegalStateException("Specialization 'toFixedForeignObject(Object, Object, Node, JSToIntegerAsIntNode, JSDoubleToStringNode, InlinedBranchProfile, InlinedBranchProfile, InlinedConditionProfile, InteropLibrary)' contains a shared cache with name 'toIntegerNode' that returned a default value for the cached initializer. Default values are not supported for shared cached initializers because the default value is reserved for the uninitialized state.");
                        }
                        this.toIntegerNode = toIntegerNode__2;
                    }
                    JSDoubleToStringNode doubleToString__2 = this.doubleToString;
                    if (doubleToString__2 == null) {
                        doubleToString__2 = (JSDoubleToStringNode) s4_.insert((JSDoubleToStringNodeGen.create()));
                        if (doubleToString__2 == null) {
                            throw new IllegalStateException("Specialization 'toFixedForeignObject(Object, Object, Node, JSToIntegerAsIntNode, JSDoubleToStringNode, InlinedBranchProfile, InlinedBranchProfile, InlinedConditionProfile, InteropLibrary)' contains a shared cache with name 'doubleToString' that returned a default value for the cached initializer. Default values are not supported for shared cached initializers because the default value is reserved for the uninitialized state.");
                        }
                        this.doubleToString = doubleToString__2;
                    }
                    // The library is created for this value and inserted under the entry, so it is
                    // adopted there. Later scans use its accepts to decide which values this entry
                    // serves.
                    InteropLibrary interop__ = (s4_.insert(NumberPrototypeBuiltinsFactory.INTEROP_LIBRARY_.create(value0)));
                    s4_.interop_ = java.util.Objects.requireNonNull(interop__, "Specialization 'toFixedForeignObject(Object, Object, Node, JSToIntegerAsIntNode, JSDoubleToStringNode, InlinedBranchProfile, InlinedBranchProfile, InlinedConditionProfile, InteropLibrary)' cache 'interop' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                    // If another thread changed the head since the scan, this attempt is dropped
                    // and the whole scan is retried against the new list.
                    if (!TO_FIXED_FOREIGN_OBJECT0_CACHE_UPDATER.compareAndSet(this, s4_original, s4_)) {
                        // The entry made on this attempt is dropped. The retry starts with a fresh
                        // volatile read and a count of 0.
                        continue;
                    }
                    state_0 = state_0 | 0b1000 /* add-active toFixedForeignObject(Object, Object, Node, JSToIntegerAsIntNode, JSDoubleToStringNode, InlinedBranchProfile, InlinedBranchProfile, InlinedConditionProfile, InteropLibrary)&toFixedForeignObject(Object, Object, Node, JSToIntegerAsIntNode, JSDoubleToStringNode, InlinedBranchProfile, InlinedBranchProfile, InlinedConditionProfile, InteropLibrary) */;
                    // Stored only after the compare-and-set succeeds, so bit 3 is never written
                    // while the list still lacks this entry.
                    this.state_0_ = state_0;
                }
                // s4_ is either the matching existing entry or the entry just published.
                if ((s4_ != null)) {
                    // thisNodeValue_ is always this here, since both ways of leaving s4_ non-null
                    // set it.
                    return toFixedForeignObject(value0, digits, thisNodeValue_, this.toIntegerNode, this.doubleToString, INLINED_DIGITS_ERROR_BRANCH, INLINED_NAN_BRANCH, INLINED_DTOA_OR_STRING, s4_.interop_);
                }
                // Reached with no match and either a full list or a value that is not foreign or a
                // number. The next step chooses between the uncached and generic paths.
                break;
            }
        }
        InteropLibrary interop__1 = null;
        EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
        // The encapsulating node is set across the uncached path and restored in the finally
        // block, including when no branch returns.
        Node encapsulatingNode_ = encapsulating_.set(this);
        try {
            // Taken when the value is foreign or a number but no cached entry served it, either
            // because the list was full or because bit 4 was already set.
            if (JSGuards.isForeignObjectOrNumber(value0)) {
                thisNodeValue_ = this;
                JSToIntegerAsIntNode toIntegerNode__3 = this.toIntegerNode;
                if (toIntegerNode__3 == null) {
                    toIntegerNode__3 = (JSToIntegerAsIntNode) this.insert((JSToIntegerAsIntNode.create()));
                    if (toIntegerNode__3 == null) {
                        throw new IllegalStateException("Specialization 'toFixedForeignObject(Object, Object, Node, JSToIntegerAsIntNode, JSDoubleToStringNode, InlinedBranchProfile, InlinedBranchProfile, InlinedConditionProfile, InteropLibrary)' contains a shared cache with name 'toIntegerNode' that returned a default value for the cached initializer. Default values are not supported for shared cached initializers because the default value is reserved for the uninitialized state.");
                    }
                    VarHandle.storeStoreFence();
                    this.toIntegerNode = toIntegerNode__3;
                }
                JSDoubleToStringNode doubleToString__3 = this.doubleToString;
                if (doubleToString__3 == null) {
                    doubleToString__3 = (JSDoubleToStringNode) this.insert((JSDoubleToStringNodeGen.create()));
                    if (doubleToString__3 == null) {
                        throw new IllegalStateException("Specialization 'toFixedForeignObject(Object, Object, Node, JSToIntegerAsIntNode, JSDoubleToStringNode, InlinedBranchProfile, InlinedBranchProfile, InlinedConditionProfile, InteropLibrary)' contains a shared cache with name 'doubleToString' that returned a default value for the cached initializer. Default values are not supported for shared cached initializers because the default value is reserved for the uninitialized state.");
                    }
                    VarHandle.storeStoreFence();
                    this.doubleToString = doubleToString__3;
                }
                // Switching to the uncached library drops the cached list and clears bit 3, so the
                // two foreign variants are never both active.
                interop__1 = (NumberPrototypeBuiltinsFactory.INTEROP_LIBRARY_.getUncached(value0));
                this.toFixedForeignObject0_cache = null;
                // Example: state 0b1000 becomes 0b1_0000, since 0xfffffff7 clears only bit 3 and
                // the OR adds bit 4. Every other bit in the local is kept.
                this.state_0_ = state_0 = (state_0 & 0xfffffff7 /* remove-active toFixedForeignObject(Object, Object, Node, JSToIntegerAsIntNode, JSDoubleToStringNode, InlinedBranchProfile, InlinedBranchProfile, InlinedConditionProfile, InteropLibrary)&toFixedForeignObject(Object, Object, Node, JSToIntegerAsIntNode, JSDoubleToStringNode, InlinedBranchProfile, InlinedBranchProfile, InlinedConditionProfile, InteropLibrary) */) | 0b1_0000 /* add-active toFixedForeignObject(Object, Object, Node, JSToIntegerAsIntNode, JSDoubleToStringNode, InlinedBranchProfile, InlinedBranchProfile, InlinedConditionProfile, InteropLibrary) */;
                return toFixedForeignObject(value0, digits, thisNodeValue_, toIntegerNode__3, doubleToString__3, INLINED_DIGITS_ERROR_BRANCH, INLINED_NAN_BRANCH, INLINED_DTOA_OR_STRING, interop__1);
            }
        } finally {
            encapsulating_.set(encapsulatingNode_);
        }
        // Reached for values that are not a JSNumberObject, not a number per IsNumberNode, and not
        // foreign or a number.
        this.state_0_ = state_0 | 0b10_0000 /* add-active toFixedGeneric(Object, Object) */;
        return toFixedGeneric(value0, digits);
    }

    /**
     * Derived from the path bits 0, 1, 3, 4 and 5 and the length of the cached list; bit 2 and the
     * profile bits never affect it.
     */
    @Override
    public NodeCost getCost() {
        int state_0 = state_0_;
        // The mask leaves out bit 2, so a node that has only evaluated the toFixedJava guard still
        // reports as uninitialized.
        if ((state_0 & 0b11_1011) == 0) {
            return NodeCost.UNINITIALIZED;
        }
        // a single active specialization with at most one cached entry
        if (Integer.bitCount(state_0 & 0b11_1011) == 1) {
            NumberPrototypeBuiltinsFactory$JSNumberToFixedNodeGen$ToFixedForeignObject0Data s4_ = this.toFixedForeignObject0_cache;
            // With the cached foreign variant active, two or more entries count as polymorphic
            // even with a single active bit.
            if (s4_ == null || s4_.next_ == null) {
                return NodeCost.MONOMORPHIC;
            }
        }
        // Example: 0b11 has two active paths and is polymorphic. 0b1000 with one list entry is
        // monomorphic, but with two entries it falls through to here.
        return NodeCost.POLYMORPHIC;
    }

    /**
     * Fills six slots: a marker, then one row per specialization in the order execute tries them.
     * The foreign specialization appears twice, cached first and then uncached.
     */
    @Override
    public Introspection getIntrospectionData() {
        // Slot 0 is a format marker. Each later slot is {name, state, cached values}, where state
        // is 0 inactive, 1 active, or 2 excluded.
        Object[] data = new Object[6];
        data[0] = 0;
        int state_0 = state_0_;
        {
            Object[] dynamic = new Object[3];
            dynamic[0] = "toFixed";
            if ((state_0 & 0b1) != 0 /* is-active toFixed(JSNumberObject, Object, JSToIntegerAsIntNode, JSDoubleToStringNode, InlinedBranchProfile, InlinedBranchProfile, InlinedConditionProfile) */) {
                // A path whose bit is set while either shared node is still null is reported as 0,
                // the same as an inactive path.
                if (toIntegerNode != null) {
                    if (doubleToString != null) {
                        dynamic[1] = (byte) 1;
                        java.util.ArrayList<Object> cached = new java.util.ArrayList<>();
                        // The row lists the shared nodes and profiles in the order toFixed
                        // receives them.
                        cached.add(Arrays.asList(toIntegerNode, doubleToString, INLINED_DIGITS_ERROR_BRANCH, INLINED_NAN_BRANCH, INLINED_DTOA_OR_STRING));
                        dynamic[2] = cached;
                    }
                }
            }
            if (dynamic[1] == null) {
                dynamic[1] = (byte) 0;
            }
            data[1] = dynamic;
        }
        {
            Object[] dynamic = new Object[3];
            dynamic[0] = "toFixedJava";
            if ((state_0 & 0b10) != 0 /* is-active toFixedJava(Object, Object, IsNumberNode, JSToIntegerAsIntNode, JSDoubleToStringNode, InlinedBranchProfile, InlinedBranchProfile, InlinedConditionProfile) */) {
                if (toIntegerNode != null) {
                    if (doubleToString != null) {
                        dynamic[1] = (byte) 1;
                        java.util.ArrayList<Object> cached = new java.util.ArrayList<>();
                        // Same as the toFixed row, with the inlined IsNumberNode first.
                        cached.add(Arrays.asList(INLINED_TO_FIXED_JAVA_IS_NUMBER_, toIntegerNode, doubleToString, INLINED_DIGITS_ERROR_BRANCH, INLINED_NAN_BRANCH, INLINED_DTOA_OR_STRING));
                        dynamic[2] = cached;
                    }
                }
            }
            if (dynamic[1] == null) {
                dynamic[1] = (byte) 0;
            }
            data[2] = dynamic;
        }
        {
            Object[] dynamic = new Object[3];
            // This first toFixedForeignObject entry describes the cached variant and lists one row
            // per cached entry.
            dynamic[0] = "toFixedForeignObject";
            if ((state_0 & 0b1000) != 0 /* is-active toFixedForeignObject(Object, Object, Node, JSToIntegerAsIntNode, JSDoubleToStringNode, InlinedBranchProfile, InlinedBranchProfile, InlinedConditionProfile, InteropLibrary)&toFixedForeignObject(Object, Object, Node, JSToIntegerAsIntNode, JSDoubleToStringNode, InlinedBranchProfile, InlinedBranchProfile, InlinedConditionProfile, InteropLibrary) */) {
                if (toIntegerNode != null) {
                    if (doubleToString != null) {
                        dynamic[1] = (byte) 1;
                        java.util.ArrayList<Object> cached = new java.util.ArrayList<>();
                        // One row per cached entry, newest first. All rows share the same two
                        // nodes and profiles and differ only in the library.
                        for (NumberPrototypeBuiltinsFactory$JSNumberToFixedNodeGen$ToFixedForeignObject0Data s4 = this.toFixedForeignObject0_cache; s4 != null; s4 = s4.next_) {
                            cached.add(Arrays.asList(toIntegerNode, doubleToString, INLINED_DIGITS_ERROR_BRANCH, INLINED_NAN_BRANCH, INLINED_DTOA_OR_STRING, s4.interop_));
                        }
                        dynamic[2] = cached;
                    }
                }
            }
            if (dynamic[1] == null) {
                if ((state_0 & 0b1_0000) != 0 /* is-active toFixedForeignObject(Object, Object, Node, JSToIntegerAsIntNode, JSDoubleToStringNode, InlinedBranchProfile, InlinedBranchProfile, InlinedConditionProfile, InteropLibrary) */) {
                    // The cached variant reports 2 (excluded) when the uncached variant has
                    // replaced it.
                    dynamic[1] = (byte) 2;
                } else {
                    dynamic[1] = (byte) 0;
                }
            }
            data[3] = dynamic;
        }
        {
            // This second toFixedForeignObject entry describes the uncached variant.
            Object[] dynamic = new Object[3];
            dynamic[0] = "toFixedForeignObject";
            if ((state_0 & 0b1_0000) != 0 /* is-active toFixedForeignObject(Object, Object, Node, JSToIntegerAsIntNode, JSDoubleToStringNode, InlinedBranchProfile, InlinedBranchProfile, InlinedConditionProfile, InteropLibrary) */) {
                if (toIntegerNode != null) {
                    if (doubleToString != null) {
                        dynamic[1] = (byte) 1;
                        java.util.ArrayList<Object> cached = new java.util.ArrayList<>();
                        // The uncached variant stores no library on the node, so its single row
                        // lists only the shared nodes and profiles.
                        cached.add(Arrays.asList(toIntegerNode, doubleToString, INLINED_DIGITS_ERROR_BRANCH, INLINED_NAN_BRANCH, INLINED_DTOA_OR_STRING));
                        dynamic[2] = cached;
                    }
                }
            }
            if (dynamic[1] == null) {
                dynamic[1] = (byte) 0;
            }
            data[4] = dynamic;
        }
        {
            Object[] dynamic = new Object[3];
            dynamic[0] = "toFixedGeneric";
            // The generic path has no cached values, so slot 2 of this row stays null.
            if ((state_0 & 0b10_0000) != 0 /* is-active toFixedGeneric(Object, Object) */) {
                dynamic[1] = (byte) 1;
            }
            if (dynamic[1] == null) {
                dynamic[1] = (byte) 0;
            }
            data[5] = dynamic;
        }
        // Hands the filled array to the introspection API, which reads it by the slot layout built
        // above.
        return Introspection.Provider.create(data);
    }

    /**
     * Every returned node starts with all state bits clear, so its first execute always runs
     * executeAndSpecialize.
     */
    @NeverDefault
    public static NumberPrototypeBuiltins.JSNumberToFixedNode create(JSContext context, JSBuiltin builtin, JavaScriptNode[] arguments) {
        return new NumberPrototypeBuiltinsFactory$JSNumberToFixedNodeGen(context, builtin, arguments);
    }

}

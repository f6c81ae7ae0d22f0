package com.oracle.truffle.js.builtins;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.InlineSupport;
import com.oracle.truffle.api.dsl.Introspection;
import com.oracle.truffle.api.dsl.NeverDefault;
import com.oracle.truffle.api.dsl.UnsupportedSpecializationException;
import com.oracle.truffle.api.frame.VirtualFrame;
import com.oracle.truffle.api.interop.InteropLibrary;
import com.oracle.truffle.api.nodes.EncapsulatingNodeReference;
import com.oracle.truffle.api.nodes.ExplodeLoop;
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.api.nodes.NodeCost;
import com.oracle.truffle.api.nodes.UnexpectedResultException;
import com.oracle.truffle.api.profiles.InlinedBranchProfile;
import com.oracle.truffle.js.nodes.JSGuards;
import com.oracle.truffle.js.nodes.JavaScriptNode;
import com.oracle.truffle.js.nodes.cast.IsNumberNode;
import com.oracle.truffle.js.nodes.cast.IsNumberNodeGen;
import com.oracle.truffle.js.nodes.cast.JSDoubleToStringNode;
import com.oracle.truffle.js.nodes.cast.JSDoubleToStringNodeGen;
import com.oracle.truffle.js.nodes.cast.JSToDoubleNode;
import com.oracle.truffle.js.nodes.cast.JSToIntegerAsIntNode;
import com.oracle.truffle.js.nodes.function.JSBuiltin;
import com.oracle.truffle.js.runtime.JSContext;
import com.oracle.truffle.js.runtime.builtins.JSNumberObject;

import java.lang.invoke.MethodHandles;
import java.lang.invoke.VarHandle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

/**
 * Extends the node that declares the conversion methods and adds only the dispatch between them
 * and the caches they need. It implements Introspection.Provider so tools can read which cases are
 * active.
 */
@GeneratedBy(NumberPrototypeBuiltins.JSNumberToStringNode.class)
public final class NumberPrototypeBuiltinsFactory$JSNumberToStringNodeGen extends NumberPrototypeBuiltins.JSNumberToStringNode implements Introspection.Provider {

    /**
     * Atomic view over state0. Bits 0 to 9 mark active cases in declaration order, from
     * toStringIntRadix10 as bit 0 up to toStringNoNumber as bit 9. Bits 10 and 11 are handed to
     * the two inlined branch profiles below.
     */
    private static final InlineSupport.StateField STATE_0_UPDATER = InlineSupport.StateField.create(MethodHandles.lookup(), "state0");
    /**
     * Atomic view over state1, whose low 7 bits belong entirely to the inlined IsNumberNode.
     */
    private static final InlineSupport.StateField STATE_1_UPDATER = InlineSupport.StateField.create(MethodHandles.lookup(), "state1");
    /**
     * Gives volatile reads and compare-and-set on the head of the foreign-object cache list.
     * Because of this, two threads specializing at once cannot both publish a list head and lose
     * one of the entries.
     */
    static final InlineSupport.ReferenceField<NumberPrototypeBuiltinsFactory$JSNumberToStringNodeGen$ToStringForeignObject0Data> TO_STRING_FOREIGN_OBJECT0_CACHE_UPDATER = InlineSupport.ReferenceField.create(MethodHandles.lookup(), "toStringForeignObject0Cache", NumberPrototypeBuiltinsFactory$JSNumberToStringNodeGen$ToStringForeignObject0Data.class);
    /**
     * Branch profile stored in bit 10 of state0 and passed to every case that accepts an arbitrary
     * radix. It lies outside the 0b1111111111 mask used for dispatch, so marking it never changes
     * which path execute chooses.
     */
    private static final InlinedBranchProfile INLINED_RADIX_OTHER_BRANCH = InlinedBranchProfile.inline(InlineSupport.InlineTarget.create(InlinedBranchProfile.class, STATE_0_UPDATER.subUpdater(10, 1)));
    /**
     * Second branch profile, kept in bit 11 of state0 and passed to the same cases alongside the
     * bit 10 profile.
     */
    private static final InlinedBranchProfile INLINED_RADIX_ERROR_BRANCH = InlinedBranchProfile.inline(InlineSupport.InlineTarget.create(InlinedBranchProfile.class, STATE_0_UPDATER.subUpdater(11, 1)));
    /**
     * IsNumberNode folded into this node. It keeps its own specialization state in bits 0 to 6 of
     * state1 and is always called with this node as the holder, so there is no separate child
     * instance.
     */
    private static final IsNumberNode INLINED_IS_NUMBER = IsNumberNodeGen.inline(InlineSupport.InlineTarget.create(IsNumberNode.class, STATE_1_UPDATER.subUpdater(0, 7)));

    /**
     * Receiver child. It is evaluated first on every path.
     */
    @Node.Child private JavaScriptNode arguments0Node;
    /**
     * Radix child. On every path it is evaluated after the receiver child.
     */
    @Node.Child private JavaScriptNode arguments1Node;

    /**
     * Case and profile bits; see STATE_0_UPDATER for the layout. Zero in bits 0 to 9 means no case
     * has run yet. Because the field is CompilationFinal, every call into executeAndSpecialize,
     * where it is written, is preceded by transferToInterpreterAndInvalidate.
     */
    @CompilerDirectives.CompilationFinal @InlineSupport.UnsafeAccessedField private int state0;
    /**
     * Holds only the inlined IsNumberNode state.
     */
    @CompilerDirectives.CompilationFinal @InlineSupport.UnsafeAccessedField private int state1;

    /**
     * Shared by toStringRadix10, toString, toStringPrimitiveRadix10, toStringPrimitiveRadixInt,
     * toStringPrimitive and both foreign-object cases. It is created on first need and then
     * reused, so null means no case needing it has been specialized yet.
     */
    @Node.Child private JSDoubleToStringNode doubleToString;
    /**
     * Shared by toString, toStringPrimitive and the foreign-object cases, and created lazily in
     * the same way as doubleToString.
     */
    @Node.Child private JSToIntegerAsIntNode toIntegerNode;
    /**
     * Shared only by toStringPrimitiveRadixInt and toStringPrimitive.
     */
    @Node.Child private JSToDoubleNode toDouble;
    /**
     * Head of a singly linked list of cached InteropLibrary entries for foreign receivers, newest
     * first, with at most 5 entries. It is set to null when the uncached foreign case takes over.
     */
    @Node.Child @InlineSupport.UnsafeAccessedField private NumberPrototypeBuiltinsFactory$JSNumberToStringNodeGen$ToStringForeignObject0Data toStringForeignObject0Cache;

    /**
     * Takes the first two entries of arguments as receiver and radix children. Entries past index
     * 1 are ignored, and a null or shorter array leaves the missing children null.
     */
    private NumberPrototypeBuiltinsFactory$JSNumberToStringNodeGen(JSContext context, JSBuiltin builtin, JavaScriptNode[] arguments) {
        super(context, builtin);
        this.arguments0Node = arguments != null && 0 < arguments.length ? arguments[0] : null;
        this.arguments1Node = arguments != null && 1 < arguments.length ? arguments[1] : null;
    }

    @Override
    public JavaScriptNode[] getArguments() {
        // Builds a new two-element array on each call, so writing into the returned array does not
        // replace this node's children.
        return new JavaScriptNode[] {arguments0Node, arguments1Node};
    }

    @Override
    public Object execute(VirtualFrame frameValue) {
        // Read once so that both tests below see the same snapshot, even if another thread
        // specializes in the meantime.
        int state0_ = state0;
        // Mask 0b1111110111 covers every case bit except bit 3, and the second test rules out the
        // empty state, so this path is taken only when bit 3 is the sole case bit. Example: 0b1000
        // takes it, and so does 0b1000 plus the profile bit 0b10000000000, since bits 10 and 11
        // lie outside both masks. 0b1001 does not take it.
        if ((state0_ & 0b1111110111) == 0 /* only-active toStringPrimitiveIntRadix10(Object, Object) */ && (state0_ & 0b1111111111) != 0 /* is-active any specialization */) {
            return execute_int0(state0_, frameValue);
        } else //
        if ((state0_ & 0b1111011111) == 0 /* only-active toStringPrimitiveRadixInt(Object, int, IsNumberNode, JSToDoubleNode, JSDoubleToStringNode, InlinedBranchProfile, InlinedBranchProfile) */ && (state0_ & 0b1111111111) != 0 /* is-active any specialization */) {
            // Same test with mask 0b1111011111: only bit 5 (toStringPrimitiveRadixInt) is active,
            // so the radix can be read as an unboxed int.
            return execute_int1(state0_, frameValue);
        } else {
            // Mixed or empty state, including the very first call. The generic path checks each
            // case and specializes on a miss.
            return execute_generic2(state0_, frameValue);
        }
    }

    /**
     * Path for an int receiver with radix 10. Reading the receiver through executeInt avoids
     * boxing. If the child yields anything other than an int, the boxed value is recovered from
     * the exception and passed on to specialization.
     */
    private Object execute_int0(int state0_, VirtualFrame frameValue) {
        Object arguments1NodeValue_;
        int arguments0NodeValue_;
        try {
            // only-active toStringPrimitiveIntRadix10(Object, Object)
            arguments0NodeValue_ = arguments0Node.executeInt(frameValue);
        } catch (UnexpectedResultException ex) {
            // Compiled code that assumed an int receiver is discarded before the state is widened.
            CompilerDirectives.transferToInterpreterAndInvalidate();
            // The radix child still runs after the receiver, so evaluation order and any side
            // effects of the second argument match the other paths.
            arguments1NodeValue_ = arguments1Node.execute(frameValue);
            return executeAndSpecialize(ex.getResult(), arguments1NodeValue_);
        }
        arguments1NodeValue_ = arguments1Node.execute(frameValue);
        // Holds because execute only comes here when bit 3 is the sole case bit.
        assert (state0_ & 0b1000) != 0 /* is-active toStringPrimitiveIntRadix10(Object, Object) */;
        // The radix guard is tested on each call. An int receiver with radix 16 falls to
        // specialization, which adds another case bit. From then on execute sends later calls to
        // the generic path.
        if (isRadix10(arguments1NodeValue_)) {
            return toStringPrimitiveIntRadix10(arguments0NodeValue_, arguments1NodeValue_);
        } else {
            CompilerDirectives.transferToInterpreterAndInvalidate();
            return executeAndSpecialize(arguments0NodeValue_, arguments1NodeValue_);
        }
    }

    /**
     * Path used when toStringPrimitiveRadixInt is the only case. The receiver is read as any
     * Object and the radix through executeInt, so an int radix stays unboxed.
     */
    private Object execute_int1(int state0_, VirtualFrame frameValue) {
        Object arguments0NodeValue_;
        int arguments1NodeValue_;
        arguments0NodeValue_ = arguments0Node.execute(frameValue);
        try {
            // only-active toStringPrimitiveRadixInt(Object, int, IsNumberNode, JSToDoubleNode, JSDoubleToStringNode, InlinedBranchProfile, InlinedBranchProfile)
            arguments1NodeValue_ = arguments1Node.executeInt(frameValue);
        } catch (UnexpectedResultException ex) {
            // A non-int radix discards compiled code and re-specializes with the boxed radix. That
            // may add toStringPrimitive, which removes this case's bit.
            CompilerDirectives.transferToInterpreterAndInvalidate();
            return executeAndSpecialize(arguments0NodeValue_, ex.getResult());
        }
        assert (state0_ & 0b100000) != 0 /* is-active toStringPrimitiveRadixInt(Object, int, IsNumberNode, JSToDoubleNode, JSDoubleToStringNode, InlinedBranchProfile, InlinedBranchProfile) */;
        // If either shared node is still unset, or the inlined IsNumberNode rejects the receiver,
        // the call falls to executeAndSpecialize below.
        JSToDoubleNode toDouble1_ = this.toDouble;
        if (toDouble1_ != null) {
            JSDoubleToStringNode doubleToString1_ = this.doubleToString;
            if (doubleToString1_ != null) {
                if (INLINED_IS_NUMBER.execute(this, arguments0NodeValue_)) {
                    return toStringPrimitiveRadixInt(arguments0NodeValue_, arguments1NodeValue_, INLINED_IS_NUMBER, toDouble1_, doubleToString1_, INLINED_RADIX_OTHER_BRANCH, INLINED_RADIX_ERROR_BRANCH);
                }
            }
        }
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return executeAndSpecialize(arguments0NodeValue_, arguments1NodeValue_);
    }

    /**
     * Runs the uncached foreign-object case behind a TruffleBoundary, so the uncached library
     * lookup and its calls stay out of compiled code. This node is installed as the encapsulating
     * node for the call, and the previous one is restored in finally, even when the conversion
     * throws.
     */
    @CompilerDirectives.TruffleBoundary
    private Object toStringForeignObject1Boundary(int state0_, Object arguments0NodeValue_, Object arguments1NodeValue_, JSToIntegerAsIntNode toIntegerNode1, JSDoubleToStringNode doubleToString1) {
        EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
        Node encapsulatingNode_ = encapsulating_.set(this);
        try {
            NumberPrototypeBuiltinsFactory$JSNumberToStringNodeGen self_ = this;
            // A library is looked up for this exact receiver on each call, so any number of
            // foreign receiver kinds can share this path.
            InteropLibrary interop0_ = NumberPrototypeBuiltinsFactory.INTEROP_LIBRARY_.getUncached(arguments0NodeValue_);
            return toStringForeignObject(arguments0NodeValue_, arguments1NodeValue_, self_, toIntegerNode1, doubleToString1, INLINED_RADIX_OTHER_BRANCH, INLINED_RADIX_ERROR_BRANCH, interop0_);
        } finally {
            encapsulating_.set(encapsulatingNode_);
        }
    }

    /**
     * ExplodeLoop unrolls the walk over the foreign-object cache list during compilation. The list
     * never holds more than 5 entries, which bounds the unrolled code.
     */
    @ExplodeLoop
    private Object execute_generic2(int state0_, VirtualFrame frameValue) {
        int state_0 = state0_;
        // Both arguments are evaluated up front as boxed values, receiver first, so every case
        // below sees the same pair.
        Object arguments0NodeValue_ = arguments0Node.execute(frameValue);
        Object arguments1NodeValue_ = arguments1Node.execute(frameValue);
        // With no case bits set this is the first call, which goes straight to specialization.
        if ((state_0 & 0b1111111111) != 0) /* is-active */ {
            // Cases are tried in the order executeAndSpecialize adds them, so the first case whose
            // guards hold is the one specialization would pick. The grouping masks skip whole
            // blocks when none of their bits are set.
            if ((state_0 & 0b11111) != 0 /* is-active toStringIntRadix10(JSNumberObject, Object) || toStringRadix10(JSNumberObject, Object, JSDoubleToStringNode) || toString(JSNumberObject, Object, JSToIntegerAsIntNode, JSDoubleToStringNode, InlinedBranchProfile, InlinedBranchProfile) || toStringPrimitiveIntRadix10(Object, Object) || toStringPrimitiveRadix10(Object, Object, IsNumberNode, JSDoubleToStringNode) */) {
                // Cases for wrapped number objects, tried only when the receiver is a
                // JSNumberObject.
                if ((state_0 & 0b111) != 0 /* is-active toStringIntRadix10(JSNumberObject, Object) || toStringRadix10(JSNumberObject, Object, JSDoubleToStringNode) || toString(JSNumberObject, Object, JSToIntegerAsIntNode, JSDoubleToStringNode, InlinedBranchProfile, InlinedBranchProfile) */ && arguments0NodeValue_ instanceof JSNumberObject) {
                    JSNumberObject arguments0NodeValue__ = (JSNumberObject) arguments0NodeValue_;
                    // Integer-valued wrapper with radix 10. If the radix test fails, control
                    // continues to the next wrapper case instead of returning.
                    if ((state_0 & 0b1) != 0 /* is-active toStringIntRadix10(JSNumberObject, Object) */ && NumberPrototypeBuiltins.JSNumberToStringNode.isJSNumberInteger(arguments0NodeValue__)) {
                        if (isRadix10(arguments1NodeValue_)) {
                            return toStringIntRadix10(arguments0NodeValue__, arguments1NodeValue_);
                        }
                    }
                    // Any wrapper with radix 10 is converted through the shared doubleToString
                    // node.
                    if ((state_0 & 0b10) != 0 /* is-active toStringRadix10(JSNumberObject, Object, JSDoubleToStringNode) */) {
                        JSDoubleToStringNode doubleToString1_ = this.doubleToString;
                        if (doubleToString1_ != null) {
                            if (isRadix10(arguments1NodeValue_)) {
                                return toStringRadix10(arguments0NodeValue__, arguments1NodeValue_, doubleToString1_);
                            }
                        }
                    }
                    // Wrapper with any radix other than undefined. The radix goes through
                    // toIntegerNode, and the two inlined profiles are passed for toString's own
                    // branches.
                    if ((state_0 & 0b100) != 0 /* is-active toString(JSNumberObject, Object, JSToIntegerAsIntNode, JSDoubleToStringNode, InlinedBranchProfile, InlinedBranchProfile) */) {
                        JSToIntegerAsIntNode toIntegerNode1_ = this.toIntegerNode;
                        if (toIntegerNode1_ != null) {
                            JSDoubleToStringNode doubleToString1_ = this.doubleToString;
                            if (doubleToString1_ != null) {
                                if (!JSGuards.isUndefined(arguments1NodeValue_)) {
                                    return toString(arguments0NodeValue__, arguments1NodeValue_, toIntegerNode1_, doubleToString1_, INLINED_RADIX_OTHER_BRANCH, INLINED_RADIX_ERROR_BRANCH);
                                }
                            }
                        }
                    }
                }
                // Boxed Integer receiver with radix 10. This is the same case execute_int0 runs
                // unboxed.
                if ((state_0 & 0b1000) != 0 /* is-active toStringPrimitiveIntRadix10(Object, Object) */ && arguments0NodeValue_ instanceof Integer) {
                    int arguments0NodeValue__ = (int) arguments0NodeValue_;
                    if (isRadix10(arguments1NodeValue_)) {
                        return toStringPrimitiveIntRadix10(arguments0NodeValue__, arguments1NodeValue_);
                    }
                }
                // Any value the inlined IsNumberNode accepts, with radix 10. The number check runs
                // before the radix check.
                if ((state_0 & 0b10000) != 0 /* is-active toStringPrimitiveRadix10(Object, Object, IsNumberNode, JSDoubleToStringNode) */) {
                    JSDoubleToStringNode doubleToString1_ = this.doubleToString;
                    if (doubleToString1_ != null) {
                        if (INLINED_IS_NUMBER.execute(this, arguments0NodeValue_) && isRadix10(arguments1NodeValue_)) {
                            return toStringPrimitiveRadix10(arguments0NodeValue_, arguments1NodeValue_, INLINED_IS_NUMBER, doubleToString1_);
                        }
                    }
                }
            }
            // Cases that accept an arbitrary radix or handle receivers that are not numbers.
            if ((state_0 & 0b1111100000) != 0 /* is-active toStringPrimitiveRadixInt(Object, int, IsNumberNode, JSToDoubleNode, JSDoubleToStringNode, InlinedBranchProfile, InlinedBranchProfile) || toStringPrimitive(Object, Object, IsNumberNode, JSToDoubleNode, JSToIntegerAsIntNode, JSDoubleToStringNode, InlinedBranchProfile, InlinedBranchProfile) || toStringForeignObject(Object, Object, Node, JSToIntegerAsIntNode, JSDoubleToStringNode, InlinedBranchProfile, InlinedBranchProfile, InteropLibrary) || toStringNoNumber(Object, Object) */) {
                // Needs the radix to be a boxed Integer so it can be passed as an int. A
                // non-Integer radix skips this case and may be taken by toStringPrimitive below.
                if ((state_0 & 0b100000) != 0 /* is-active toStringPrimitiveRadixInt(Object, int, IsNumberNode, JSToDoubleNode, JSDoubleToStringNode, InlinedBranchProfile, InlinedBranchProfile) */ && arguments1NodeValue_ instanceof Integer) {
                    int arguments1NodeValue__ = (int) arguments1NodeValue_;
                    JSToDoubleNode toDouble1_ = this.toDouble;
                    if (toDouble1_ != null) {
                        JSDoubleToStringNode doubleToString1_ = this.doubleToString;
                        if (doubleToString1_ != null) {
                            if (INLINED_IS_NUMBER.execute(this, arguments0NodeValue_)) {
                                return toStringPrimitiveRadixInt(arguments0NodeValue_, arguments1NodeValue__, INLINED_IS_NUMBER, toDouble1_, doubleToString1_, INLINED_RADIX_OTHER_BRANCH, INLINED_RADIX_ERROR_BRANCH);
                            }
                        }
                    }
                }
                if ((state_0 & 0b1111000000) != 0 /* is-active toStringPrimitive(Object, Object, IsNumberNode, JSToDoubleNode, JSToIntegerAsIntNode, JSDoubleToStringNode, InlinedBranchProfile, InlinedBranchProfile) || toStringForeignObject(Object, Object, Node, JSToIntegerAsIntNode, JSDoubleToStringNode, InlinedBranchProfile, InlinedBranchProfile, InteropLibrary) || toStringNoNumber(Object, Object) */) {
                    // General number case: any receiver IsNumberNode accepts, with any radix
                    // except undefined. It uses all three shared nodes.
                    if ((state_0 & 0b1000000) != 0 /* is-active toStringPrimitive(Object, Object, IsNumberNode, JSToDoubleNode, JSToIntegerAsIntNode, JSDoubleToStringNode, InlinedBranchProfile, InlinedBranchProfile) */) {
                        JSToDoubleNode toDouble1_ = this.toDouble;
                        if (toDouble1_ != null) {
                            JSToIntegerAsIntNode toIntegerNode1_ = this.toIntegerNode;
                            if (toIntegerNode1_ != null) {
                                JSDoubleToStringNode doubleToString1_ = this.doubleToString;
                                if (doubleToString1_ != null) {
                                    if (INLINED_IS_NUMBER.execute(this, arguments0NodeValue_) && !JSGuards.isUndefined(arguments1NodeValue_)) {
                                        return toStringPrimitive(arguments0NodeValue_, arguments1NodeValue_, INLINED_IS_NUMBER, toDouble1_, toIntegerNode1_, doubleToString1_, INLINED_RADIX_OTHER_BRANCH, INLINED_RADIX_ERROR_BRANCH);
                                    }
                                }
                            }
                        }
                    }
                    // Walks the cached foreign-object entries. An entry matches when its library
                    // accepts the receiver and the receiver passes isForeignObjectOrNumber. The
                    // first match wins, so the newest entry is tried first.
                    if ((state_0 & 0b10000000) != 0 /* is-active cached toStringForeignObject(Object, Object, Node, JSToIntegerAsIntNode, JSDoubleToStringNode, InlinedBranchProfile, InlinedBranchProfile, InteropLibrary) */) {
                        for (NumberPrototypeBuiltinsFactory$JSNumberToStringNodeGen$ToStringForeignObject0Data s21_ = this.toStringForeignObject0Cache; s21_ != null; s21_ = s21_.next_) {
                            // The shared nodes are reread for each entry, and a null one skips
                            // that entry. If no entry matches, control ends at specialization.
                            JSToIntegerAsIntNode toIntegerNode1_ = this.toIntegerNode;
                            if (toIntegerNode1_ != null) {
                                JSDoubleToStringNode doubleToString1_ = this.doubleToString;
                                if (doubleToString1_ != null) {
                                    if (s21_.interop_.accepts(arguments0NodeValue_) && JSGuards.isForeignObjectOrNumber(arguments0NodeValue_)) {
                                        return toStringForeignObject(arguments0NodeValue_, arguments1NodeValue_, this, toIntegerNode1_, doubleToString1_, INLINED_RADIX_OTHER_BRANCH, INLINED_RADIX_ERROR_BRANCH, s21_.interop_);
                                    }
                                }
                            }
                        }
                    }
                    // Uncached foreign case, active only after the cache was given up. The call
                    // goes through the boundary method so the uncached interop stays out of
                    // compiled code.
                    if ((state_0 & 0b100000000) != 0 /* is-active uncached toStringForeignObject(Object, Object, Node, JSToIntegerAsIntNode, JSDoubleToStringNode, InlinedBranchProfile, InlinedBranchProfile, InteropLibrary) */) {
                        JSToIntegerAsIntNode toIntegerNode1_ = this.toIntegerNode;
                        if (toIntegerNode1_ != null) {
                            JSDoubleToStringNode doubleToString1_ = this.doubleToString;
                            if (doubleToString1_ != null) {
                                if (JSGuards.isForeignObjectOrNumber(arguments0NodeValue_)) {
                                    return toStringForeignObject1Boundary(state_0, arguments0NodeValue_, arguments1NodeValue_, toIntegerNode1_, doubleToString1_);
                                }
                            }
                        }
                    }
                    // Fallback for receivers rejected by isJSNumber, isNumber and
                    // isForeignObjectOrNumber alike.
                    if ((state_0 & 0b1000000000) != 0 /* is-active toStringNoNumber(Object, Object) */) {
                        if (!JSGuards.isJSNumber(arguments0NodeValue_)) {
                            if (!JSGuards.isNumber(arguments0NodeValue_)) {
                                if (!JSGuards.isForeignObjectOrNumber(arguments0NodeValue_)) {
                                    return toStringNoNumber(arguments0NodeValue_, arguments1NodeValue_);
                                }
                            }
                        }
                    }
                }
            }
        }
        // No active case matched. Compiled code is discarded because state0 is about to change.
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return executeAndSpecialize(arguments0NodeValue_, arguments1NodeValue_);
    }

    /**
     * Runs the full conversion and drops the result, so side effects and exceptions from the
     * conversion still happen.
     */
    @Override
    public void executeVoid(VirtualFrame frameValue) {
        execute(frameValue);
        return;
    }

    /**
     * Slow path. It tests each case's guards in priority order, creates the shared child nodes the
     * first matching case needs, records that case's bit in state0 and runs it. If no guard holds,
     * it throws UnsupportedSpecializationException carrying both argument nodes and values.
     */
    private Object executeAndSpecialize(Object arguments0Value, Object arguments1Value) {
        // Local copy that accumulates bit changes. Each this.state0 assignment publishes the
        // updated copy.
        int state_0 = state0;
        if (arguments0Value instanceof JSNumberObject) {
            JSNumberObject arguments0Value_ = (JSNumberObject) arguments0Value;
            // Example: a wrapper with an integral value and radix 10 sets bit 0 and needs no child
            // node.
            if (NumberPrototypeBuiltins.JSNumberToStringNode.isJSNumberInteger(arguments0Value_) && isRadix10(arguments1Value)) {
                this.state0 = state_0 = state_0 | 0b1 /* add toStringIntRadix10(JSNumberObject, Object) */;
                return toStringIntRadix10(arguments0Value_, arguments1Value);
            } else //
            if (isRadix10(arguments1Value)) {
                // Each shared node is created at most once. A doubleToString left by an earlier
                // case is reused, not inserted again.
                JSDoubleToStringNode doubleToString1_ = this.doubleToString;
                JSDoubleToStringNode doubleToString1__ = doubleToString1_;
                if (doubleToString1__ == null) {
                    doubleToString1__ = this.insert(JSDoubleToStringNodeGen.create());
                    if (doubleToString1__ == null) {
                        throw new IllegalStateException("Specialization 'toStringRadix10(JSNumberObject, Object, JSDoubleToStringNode)' contains a shared cache with name 'doubleToString' that returned a default value for the cached initializer. Default values are not supported for shared cached initializers because the default value is reserved for the uninitialized state.");
                    }
                    // The store-store fence makes the new node's contents visible before the field
                    // that publishes it. Another thread that reads a non-null doubleToString
                    // therefore sees a fully built node.
                    VarHandle.storeStoreFence();
                    this.doubleToString = doubleToString1__;
                }
                // The bit is written only after the shared node is stored. Even so, the fast paths
                // still check the node for null.
                this.state0 = state_0 = state_0 | 0b10 /* add toStringRadix10(JSNumberObject, Object, JSDoubleToStringNode) */;
                return toStringRadix10(arguments0Value_, arguments1Value, doubleToString1__);
            } else //
            if (!JSGuards.isUndefined(arguments1Value)) {
                JSToIntegerAsIntNode toIntegerNode1_ = this.toIntegerNode;
                JSToIntegerAsIntNode toIntegerNode1__ = toIntegerNode1_;
                if (toIntegerNode1__ == null) {
                    toIntegerNode1__ = this.insert(JSToIntegerAsIntNode.create());
                    if (toIntegerNode1__ == null) {
                        throw new IllegalStateException("Specialization 'toString(JSNumberObject, Object, JSToIntegerAsIntNode, JSDoubleToStringNode, InlinedBranchProfile, InlinedBranchProfile)' contains a shared cache with name 'toIntegerNode' that returned a default value for the cached initializer. Default values are not supported for shared cached initializers because the default value is reserved for the uninitialized state.");
                    }
                    VarHandle.storeStoreFence();
                    this.toIntegerNode = toIntegerNode1__;
                }
                JSDoubleToStringNode doubleToString1_ = this.doubleToString;
                JSDoubleToStringNode doubleToString1__ = doubleToString1_;
                if (doubleToString1__ == null) {
                    doubleToString1__ = this.insert(JSDoubleToStringNodeGen.create());
                    if (doubleToString1__ == null) {
                        throw new IllegalStateException("Specialization 'toString(JSNumberObject, Object, JSToIntegerAsIntNode, JSDoubleToStringNode, InlinedBranchProfile, InlinedBranchProfile)' contains a shared cache with name 'doubleToString' that returned a default value for the cached initializer. Default values are not supported for shared cached initializers because the default value is reserved for the uninitialized state.");
                    }
                    VarHandle.storeStoreFence();
                    this.doubleToString = doubleToString1__;
                }
                this.state0 = state_0 = state_0 | 0b100 /* add toString(JSNumberObject, Object, JSToIntegerAsIntNode, JSDoubleToStringNode, InlinedBranchProfile, InlinedBranchProfile) */;
                return toString(arguments0Value_, arguments1Value, toIntegerNode1__, doubleToString1__, INLINED_RADIX_OTHER_BRANCH, INLINED_RADIX_ERROR_BRANCH);
            }
        }
        // A boxed Integer receiver with radix 10 sets bit 3. If that stays the only bit, execute
        // later uses execute_int0 and reads the receiver unboxed.
        if (arguments0Value instanceof Integer) {
            int arguments0Value_ = (int) arguments0Value;
            if (isRadix10(arguments1Value)) {
                this.state0 = state_0 = state_0 | 0b1000 /* add toStringPrimitiveIntRadix10(Object, Object) */;
                return toStringPrimitiveIntRadix10(arguments0Value_, arguments1Value);
            }
        }
        // Any other receiver the inlined IsNumberNode accepts, with radix 10, sets bit 4.
        if (INLINED_IS_NUMBER.execute(this, arguments0Value)) {
            if (isRadix10(arguments1Value)) {
                JSDoubleToStringNode doubleToString1_ = this.doubleToString;
                JSDoubleToStringNode doubleToString1__ = doubleToString1_;
                if (doubleToString1__ == null) {
                    doubleToString1__ = this.insert(JSDoubleToStringNodeGen.create());
                    if (doubleToString1__ == null) {
                        throw new IllegalStateException("Specialization 'toStringPrimitiveRadix10(Object, Object, IsNumberNode, JSDoubleToStringNode)' contains a shared cache with name 'doubleToString' that returned a default value for the cached initializer. Default values are not supported for shared cached initializers because the default value is reserved for the uninitialized state.");
                    }
                    VarHandle.storeStoreFence();
                    this.doubleToString = doubleToString1__;
                }
                this.state0 = state_0 = state_0 | 0b10000 /* add toStringPrimitiveRadix10(Object, Object, IsNumberNode, JSDoubleToStringNode) */;
                return toStringPrimitiveRadix10(arguments0Value, arguments1Value, INLINED_IS_NUMBER, doubleToString1__);
            }
        }
        // The int-radix case is added only while bit 6 (toStringPrimitive) is absent. The general
        // case also covers int radixes, and setting bit 5 again would undo the replacement made
        // below.
        if ((state_0 & 0b1000000) == 0 /* is-not-merged toStringPrimitive(Object, Object, IsNumberNode, JSToDoubleNode, JSToIntegerAsIntNode, JSDoubleToStringNode, InlinedBranchProfile, InlinedBranchProfile) */ && arguments1Value instanceof Integer) {
            int arguments1Value_ = (int) arguments1Value;
            if (INLINED_IS_NUMBER.execute(this, arguments0Value)) {
                JSToDoubleNode toDouble1_ = this.toDouble;
                JSToDoubleNode toDouble1__ = toDouble1_;
                if (toDouble1__ == null) {
                    toDouble1__ = this.insert(JSToDoubleNode.create());
                    if (toDouble1__ == null) {
                        throw new IllegalStateException("Specialization 'toStringPrimitiveRadixInt(Object, int, IsNumberNode, JSToDoubleNode, JSDoubleToStringNode, InlinedBranchProfile, InlinedBranchProfile)' contains a shared cache with name 'toDouble' that returned a default value for the cached initializer. Default values are not supported for shared cached initializers because the default value is reserved for the uninitialized state.");
                    }
                    VarHandle.storeStoreFence();
                    this.toDouble = toDouble1__;
                }
                JSDoubleToStringNode doubleToString1_ = this.doubleToString;
                JSDoubleToStringNode doubleToString1__1 = doubleToString1_;
                if (doubleToString1__1 == null) {
                    doubleToString1__1 = this.insert(JSDoubleToStringNodeGen.create());
                    if (doubleToString1__1 == null) {
                        throw new IllegalStateException("Specialization 'toStringPrimitiveRadixInt(Object, int, IsNumberNode, JSToDoubleNode, JSDoubleToStringNode, InlinedBranchProfile, InlinedBranchProfile)' contains a shared cache with name 'doubleToString' that returned a default value for the cached initializer. Default values are not supported for shared cached initializers because the default value is reserved for the uninitialized state.");
                    }
                    VarHandle.storeStoreFence();
                    this.doubleToString = doubleToString1__1;
                }
                // If bit 5 ends up as the only case bit, execute uses execute_int1 and reads the
                // radix unboxed.
                this.state0 = state_0 = state_0 | 0b100000 /* add toStringPrimitiveRadixInt(Object, int, IsNumberNode, JSToDoubleNode, JSDoubleToStringNode, InlinedBranchProfile, InlinedBranchProfile) */;
                return toStringPrimitiveRadixInt(arguments0Value, arguments1Value_, INLINED_IS_NUMBER, toDouble1__, doubleToString1__1, INLINED_RADIX_OTHER_BRANCH, INLINED_RADIX_ERROR_BRANCH);
            }
        }
        if (INLINED_IS_NUMBER.execute(this, arguments0Value) && !JSGuards.isUndefined(arguments1Value)) {
            JSToDoubleNode toDouble1_ = this.toDouble;
            JSToDoubleNode toDouble1__ = toDouble1_;
            if (toDouble1__ == null) {
                toDouble1__ = this.insert(JSToDoubleNode.create());
                if (toDouble1__ == null) {
                    throw new IllegalStateException("Specialization 'toStringPrimitive(Object, Object, IsNumberNode, JSToDoubleNode, JSToIntegerAsIntNode, JSDoubleToStringNode, InlinedBranchProfile, InlinedBranchProfile)' contains a shared cache with name 'toDouble' that returned a default value for the cached initializer. Default values are not supported for shared cached initializers because the default value is reserved for the uninitialized state.");
                }
                VarHandle.storeStoreFence();
                this.toDouble = toDouble1__;
            }
            JSToIntegerAsIntNode toIntegerNode1_ = this.toIntegerNode;
            JSToIntegerAsIntNode toIntegerNode1__ = toIntegerNode1_;
            if (toIntegerNode1__ == null) {
                toIntegerNode1__ = this.insert(JSToIntegerAsIntNode.create());
                if (toIntegerNode1__ == null) {
                    throw new IllegalStateException("Specialization 'toStringPrimitive(Object, Object, IsNumberNode, JSToDoubleNode, JSToIntegerAsIntNode, JSDoubleToStringNode, InlinedBranchProfile, InlinedBranchProfile)' contains a shared cache with name 'toIntegerNode' that returned a default value for the cached initializer. Default values are not supported for shared cached initializers because the default value is reserved for the uninitialized state.");
                }
                VarHandle.storeStoreFence();
                this.toIntegerNode = toIntegerNode1__;
            }
            JSDoubleToStringNode doubleToString1_ = this.doubleToString;
            JSDoubleToStringNode doubleToString1__2 = doubleToString1_;
            if (doubleToString1__2 == null) {
                doubleToString1__2 = this.insert(JSDoubleToStringNodeGen.create());
                if (doubleToString1__2 == null) {
                    throw new IllegalStateException("Specialization 'toStringPrimitive(Object, Object, IsNumberNode, JSToDoubleNode, JSToIntegerAsIntNode, JSDoubleToStringNode, InlinedBranchProfile, InlinedBranchProfile)' contains a shared cache with name 'doubleToString' that returned a default value for the cached initializer. Default values are not supported for shared cached initializers because the default value is reserved for the uninitialized state.");
                }
                VarHandle.storeStoreFence();
                this.doubleToString = doubleToString1__2;
            }
            // Replacement happens in one write: bit 5 is cleared and bit 6 set, so later int
            // radixes also go to toStringPrimitive. Example: state 0b100000 becomes 0b1000000.
            state_0 = state_0 & 0xffffffdf /* remove toStringPrimitiveRadixInt(Object, int, IsNumberNode, JSToDoubleNode, JSDoubleToStringNode, InlinedBranchProfile, InlinedBranchProfile) */;
            this.state0 = state_0 = state_0 | 0b1000000 /* add toStringPrimitive(Object, Object, IsNumberNode, JSToDoubleNode, JSToIntegerAsIntNode, JSDoubleToStringNode, InlinedBranchProfile, InlinedBranchProfile) */;
            return toStringPrimitive(arguments0Value, arguments1Value, INLINED_IS_NUMBER, toDouble1__, toIntegerNode1__, doubleToString1__2, INLINED_RADIX_OTHER_BRANCH, INLINED_RADIX_ERROR_BRANCH);
        }
        // The cached foreign case is tried only until the uncached one is enabled. After that,
        // foreign receivers go straight to the uncached path.
        if ((state_0 & 0b100000000) == 0 /* is-not-merged uncached toStringForeignObject(Object, Object, Node, JSToIntegerAsIntNode, JSDoubleToStringNode, InlinedBranchProfile, InlinedBranchProfile, InteropLibrary) */) {
            // Retry loop for the lock-free insertion below. It repeats only when compareAndSet
            // loses a race.
            while (true) {
                int count1_ = 0;
                // Volatile read of the list head, also kept in s21__ as the expected value for
                // compareAndSet.
                NumberPrototypeBuiltinsFactory$JSNumberToStringNodeGen$ToStringForeignObject0Data s21_ = TO_STRING_FOREIGN_OBJECT0_CACHE_UPDATER.getVolatile(this);
                NumberPrototypeBuiltinsFactory$JSNumberToStringNodeGen$ToStringForeignObject0Data s21__ = s21_;
                // Looks for an existing entry that already accepts the receiver, counting the
                // entries passed so the size limit can be checked.
                while (s21_ != null) {
                    // An entry counts as a match only when both shared nodes exist, which mirrors
                    // the test on the generic path.
                    if (this.toIntegerNode != null) {
                        if (this.doubleToString != null) {
                            if (s21_.interop_.accepts(arguments0Value) && JSGuards.isForeignObjectOrNumber(arguments0Value)) {
                                break;
                            }
                        }
                    }
                    s21_ = s21_.next_;
                    count1_++;
                }
                // No entry matched. A new one is made only for receivers accepted by
                // isForeignObjectOrNumber and only while fewer than 5 exist. Example: with 5
                // entries all rejecting the receiver, count1_ is 5, nothing is added, and control
                // moves on to the uncached path.
                if (s21_ == null) {
                    if (JSGuards.isForeignObjectOrNumber(arguments0Value)) {
                        // at most 5 cached interop libraries
                        if (count1_ < 5) {
                            // The new entry links to the old head, so it becomes the first entry
                            // once published.
                            s21_ = this.insert(new NumberPrototypeBuiltinsFactory$JSNumberToStringNodeGen$ToStringForeignObject0Data(s21__));
                            JSToIntegerAsIntNode toIntegerNode1_ = this.toIntegerNode;
                            JSToIntegerAsIntNode toIntegerNode1__1 = toIntegerNode1_;
                            if (toIntegerNode1__1 == null) {
                                // A missing shared node is inserted under the new entry. It is
                                // stored in the shared field only if that field is still null, so
                                // a node already set there is kept.
                                toIntegerNode1__1 = s21_.insert(JSToIntegerAsIntNode.create());
                                if (toIntegerNode1__1 == null) {
                                    throw new IllegalStateException("Specialization 'toStringForeignObject(Object, Object, Node, JSToIntegerAsIntNode, JSDoubleToStringNode, InlinedBranchProfile, InlinedBranchProfile, InteropLibrary)' contains a shared cache with name 'toIntegerNode' that returned a default value for the cached initializer. Default values are not supported for shared cached initializers because the default value is reserved for the uninitialized state.");
                                }
                                if (this.toIntegerNode == null) {
                                    this.toIntegerNode = toIntegerNode1__1;
                                }
                            }
                            JSDoubleToStringNode doubleToString1_ = this.doubleToString;
                            JSDoubleToStringNode doubleToString1__3 = doubleToString1_;
                            if (doubleToString1__3 == null) {
                                doubleToString1__3 = s21_.insert(JSDoubleToStringNodeGen.create());
                                if (doubleToString1__3 == null) {
                                    throw new IllegalStateException("Specialization 'toStringForeignObject(Object, Object, Node, JSToIntegerAsIntNode, JSDoubleToStringNode, InlinedBranchProfile, InlinedBranchProfile, InteropLibrary)' contains a shared cache with name 'doubleToString' that returned a default value for the cached initializer. Default values are not supported for shared cached initializers because the default value is reserved for the uninitialized state.");
                                }
                                if (this.doubleToString == null) {
                                    this.doubleToString = doubleToString1__3;
                                }
                            }
                            // The entry's library is created for this receiver. Later receivers
                            // that its accepts check passes reuse it.
                            InteropLibrary interop0_ = s21_.insert(NumberPrototypeBuiltinsFactory.INTEROP_LIBRARY_.create(arguments0Value));
                            Objects.requireNonNull(interop0_, "Specialization 'toStringForeignObject(Object, Object, Node, JSToIntegerAsIntNode, JSDoubleToStringNode, InlinedBranchProfile, InlinedBranchProfile, InteropLibrary)' cache 'interop' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                            s21_.interop_ = interop0_;
                            // Publishes the entry only if the head is unchanged since the volatile
                            // read. Otherwise the new entry is dropped and the loop starts over
                            // from the current head.
                            if (!TO_STRING_FOREIGN_OBJECT0_CACHE_UPDATER.compareAndSet(this, s21__, s21_)) {
                                continue;
                            }
                            // Bit 7 is set only after a successful publish.
                            this.state0 = state_0 = state_0 | 0b10000000 /* add cached toStringForeignObject(Object, Object, Node, JSToIntegerAsIntNode, JSDoubleToStringNode, InlinedBranchProfile, InlinedBranchProfile, InteropLibrary) */;
                        }
                    }
                }
                // An entry was either found or just added. The case runs with that entry's library
                // and the shared nodes now in the fields.
                if (s21_ != null) {
                    return toStringForeignObject(arguments0Value, arguments1Value, this, this.toIntegerNode, this.doubleToString, INLINED_RADIX_OTHER_BRANCH, INLINED_RADIX_ERROR_BRANCH, s21_.interop_);
                }
                // No entry was found and none was added, because the list is full or the receiver
                // was rejected. Control leaves the loop and tries the uncached case.
                break;
            }
        }
        // This node serves as the encapsulating node while the uncached library is looked up and
        // used, and the previous one is restored in finally.
        EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
        Node encapsulatingNode_ = encapsulating_.set(this);
        try {
            if (JSGuards.isForeignObjectOrNumber(arguments0Value)) {
                NumberPrototypeBuiltinsFactory$JSNumberToStringNodeGen self_ = this;
                JSToIntegerAsIntNode toIntegerNode1_ = this.toIntegerNode;
                JSToIntegerAsIntNode toIntegerNode1__2 = toIntegerNode1_;
                if (toIntegerNode1__2 == null) {
                    toIntegerNode1__2 = this.insert(JSToIntegerAsIntNode.create());
                    if (toIntegerNode1__2 == null) {
                        throw new IllegalStateException("Specialization 'toStringForeignObject(Object, Object, Node, JSToIntegerAsIntNode, JSDoubleToStringNode, InlinedBranchProfile, InlinedBranchProfile, InteropLibrary)' contains a shared cache with name 'toIntegerNode' that returned a default value for the cached initializer. Default values are not supported for shared cached initializers because the default value is reserved for the uninitialized state.");
                    }
                    VarHandle.storeStoreFence();
                    this.toIntegerNode = toIntegerNode1__2;
                }
                JSDoubleToStringNode doubleToString1_ = this.doubleToString;
                JSDoubleToStringNode doubleToString1__4 = doubleToString1_;
                if (doubleToString1__4 == null) {
                    doubleToString1__4 = this.insert(JSDoubleToStringNodeGen.create());
                    if (doubleToString1__4 == null) {
                        throw new IllegalStateException("Specialization 'toStringForeignObject(Object, Object, Node, JSToIntegerAsIntNode, JSDoubleToStringNode, InlinedBranchProfile, InlinedBranchProfile, InteropLibrary)' contains a shared cache with name 'doubleToString' that returned a default value for the cached initializer. Default values are not supported for shared cached initializers because the default value is reserved for the uninitialized state.");
                    }
                    VarHandle.storeStoreFence();
                    this.doubleToString = doubleToString1__4;
                }
                InteropLibrary interop0_ = NumberPrototypeBuiltinsFactory.INTEROP_LIBRARY_.getUncached(arguments0Value);
                // Switching to the uncached case drops the whole cache list and swaps bit 7 for
                // bit 8 in one write. From then on the cached branch in execute_generic2 is
                // skipped and the list is never grown again.
                this.toStringForeignObject0Cache = null;
                this.state0 = state_0 = state_0 & 0xffffff7f /* remove cached toStringForeignObject(Object, Object, Node, JSToIntegerAsIntNode, JSDoubleToStringNode, InlinedBranchProfile, InlinedBranchProfile, InteropLibrary) */ | 0b100000000 /* add uncached toStringForeignObject(Object, Object, Node, JSToIntegerAsIntNode, JSDoubleToStringNode, InlinedBranchProfile, InlinedBranchProfile, InteropLibrary) */;
                return toStringForeignObject(arguments0Value, arguments1Value, self_, toIntegerNode1__2, doubleToString1__4, INLINED_RADIX_OTHER_BRANCH, INLINED_RADIX_ERROR_BRANCH, interop0_);
            }
        } finally {
            encapsulating_.set(encapsulatingNode_);
        }
        // Only receivers that fail all three number guards go to toStringNoNumber.
        if (!JSGuards.isJSNumber(arguments0Value) && !JSGuards.isNumber(arguments0Value) && !JSGuards.isForeignObjectOrNumber(arguments0Value)) {
            this.state0 = state_0 = state_0 | 0b1000000000 /* add toStringNoNumber(Object, Object) */;
            return toStringNoNumber(arguments0Value, arguments1Value);
        }
        // Reached when no case's guards accept the pair.
        throw new UnsupportedSpecializationException(this, new Node[] {this.arguments0Node, this.arguments1Node}, arguments0Value, arguments1Value);
    }

    @Override
    public NodeCost getCost() {
        // No case bits means UNINITIALIZED. Exactly one case bit means MONOMORPHIC, unless the
        // foreign-object cache list holds two or more entries. Any larger number of case bits
        // means POLYMORPHIC. Bits 10 and 11 are masked off, so profile state does not count.
        int state_0 = state0;
        if ((state_0 & 0b1111111111) == 0) {
            return NodeCost.UNINITIALIZED;
        } else {
            if (0 + Integer.bitCount((state_0 & 0b1111111111)) == 1) {
                // Example: state0 0b10000000 with two cache entries reports POLYMORPHIC even
                // though a single case is active.
                return (this.toStringForeignObject0Cache != null && this.toStringForeignObject0Cache.next_ != null) ? NodeCost.POLYMORPHIC : NodeCost.MONOMORPHIC;
            }
            return NodeCost.POLYMORPHIC;
        }
    }

    @Override
    public Introspection getIntrospectionData() {
        // Slot 0 holds 0, and slots 1 to 10 hold one record per case in state-bit order. Each
        // record is the case name, a state byte and the cached values or null. The byte is 1 when
        // the bit is set and any listed shared nodes exist. It is 2 for a case shut out by its
        // replacement (bit 5 once bit 6 is set, the cached foreign case once bit 8 is set), and 0
        // otherwise.
        Object[] data = new Object[11];
        data[0] = 0;
        int s0_ = this.state0;
        data[1] = new Object[] {"toStringIntRadix10", (s0_ & 0b1) != 0 ? (byte) 1 : (byte) 0, null};
        data[2] = new Object[] {"toStringRadix10", (s0_ & 0b10) != 0 && doubleToString != null ? (byte) 1 : (byte) 0, (s0_ & 0b10) != 0 && doubleToString != null ? new ArrayList<>(List.of(Arrays.asList( //
                        doubleToString))) : null};
        data[3] = new Object[] {"toString", (s0_ & 0b100) != 0 && toIntegerNode != null && doubleToString != null ? (byte) 1 : (byte) 0, (s0_ & 0b100) != 0 && toIntegerNode != null && doubleToString != null ? new ArrayList<>(List.of(Arrays.asList( //
                        toIntegerNode, //
                        doubleToString, //
                        INLINED_RADIX_OTHER_BRANCH, //
                        INLINED_RADIX_ERROR_BRANCH))) : null};
        data[4] = new Object[] {"toStringPrimitiveIntRadix10", (s0_ & 0b1000) != 0 ? (byte) 1 : (byte) 0, null};
        data[5] = new Object[] {"toStringPrimitiveRadix10", (s0_ & 0b10000) != 0 && doubleToString != null ? (byte) 1 : (byte) 0, (s0_ & 0b10000) != 0 && doubleToString != null ? new ArrayList<>(List.of(Arrays.asList( //
                        INLINED_IS_NUMBER, //
                        doubleToString))) : null};
        data[6] = new Object[] {"toStringPrimitiveRadixInt", (s0_ & 0b100000) != 0 && toDouble != null && doubleToString != null ? (byte) 1 : (s0_ & 0b1000000) != 0 ? (byte) 2 : (byte) 0, (s0_ & 0b100000) != 0 && toDouble != null && doubleToString != null ? new ArrayList<>(List.of(Arrays.asList( //
                        INLINED_IS_NUMBER, //
                        toDouble, //
                        doubleToString, //
                        INLINED_RADIX_OTHER_BRANCH, //
                        INLINED_RADIX_ERROR_BRANCH))) : null};
        data[7] = new Object[] {"toStringPrimitive", (s0_ & 0b1000000) != 0 && toDouble != null && toIntegerNode != null && doubleToString != null ? (byte) 1 : (byte) 0, (s0_ & 0b1000000) != 0 && toDouble != null && toIntegerNode != null && doubleToString != null ? new ArrayList<>(List.of(Arrays.asList( //
                        INLINED_IS_NUMBER, //
                        toDouble, //
                        toIntegerNode, //
                        doubleToString, //
                        INLINED_RADIX_OTHER_BRANCH, //
                        INLINED_RADIX_ERROR_BRANCH))) : null};
        // One element per cached foreign-object entry, newest first, each pairing the shared nodes
        // with that entry's own library.
        List<Object> data8second1_ = new ArrayList<>();
        for (NumberPrototypeBuiltinsFactory$JSNumberToStringNodeGen$ToStringForeignObject0Data toStringForeignObject0Cache_ = this.toStringForeignObject0Cache; toStringForeignObject0Cache_ != null; toStringForeignObject0Cache_ = toStringForeignObject0Cache_.next_) {
            data8second1_.add(Arrays.asList( //
                            toIntegerNode, //
                            doubleToString, //
                            INLINED_RADIX_OTHER_BRANCH, //
                            INLINED_RADIX_ERROR_BRANCH, //
                            toStringForeignObject0Cache_.interop_));
        }
        data[8] = new Object[] {"toStringForeignObject", (s0_ & 0b10000000) != 0 && toIntegerNode != null && doubleToString != null ? (byte) 1 : (s0_ & 0b100000000) != 0 ? (byte) 2 : (byte) 0, (s0_ & 0b10000000) != 0 && toIntegerNode != null && doubleToString != null ? data8second1_ : null};
        // The uncached foreign case is reported separately under the same name, with the shared
        // nodes but no library, because its library is looked up per call.
        data[9] = new Object[] {"toStringForeignObject", (s0_ & 0b100000000) != 0 && toIntegerNode != null && doubleToString != null ? (byte) 1 : (byte) 0, (s0_ & 0b100000000) != 0 && toIntegerNode != null && doubleToString != null ? new ArrayList<>(List.of(Arrays.asList( //
                        toIntegerNode, //
                        doubleToString, //
                        INLINED_RADIX_OTHER_BRANCH, //
                        INLINED_RADIX_ERROR_BRANCH))) : null};
        // toStringNoNumber holds no cached values.
        data[10] = new Object[] {"toStringNoNumber", (s0_ & 0b1000000000) != 0 ? (byte) 1 : (byte) 0, null};
        return Introspection.Provider.create(data);
    }

    /**
     * Factory that builds a new instance on every call and never returns null.
     */
    @NeverDefault
    public static NumberPrototypeBuiltins.JSNumberToStringNode create(JSContext context, JSBuiltin builtin, JavaScriptNode[] arguments) {
        return new NumberPrototypeBuiltinsFactory$JSNumberToStringNodeGen(context, builtin, arguments);
    }
}

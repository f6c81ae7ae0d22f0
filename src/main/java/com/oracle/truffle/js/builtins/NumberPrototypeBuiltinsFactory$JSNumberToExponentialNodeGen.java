/*
 * Dispatches the toExponential operation of the parent JSNumberToExponentialNode as a
 * self-specializing node. execute evaluates the receiver and digits argument nodes, then reads the
 * bits of state_0_ to pick a specialization that already matched. If none matches, it invalidates
 * compiled code and calls executeAndSpecialize, which tests the guards in a fixed order, creates
 * and inserts the shared child nodes, sets a state bit and calls that specialization. Foreign
 * receivers use linked caches of at most five InteropLibrary entries, and switch to an uncached
 * library once a cache is full. getCost and getIntrospectionData read the same state bits and
 * caches.
 */
package com.oracle.truffle.js.builtins;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.CompilerDirectives.CompilationFinal;
import com.oracle.truffle.api.CompilerDirectives.TruffleBoundary;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.InlineSupport.InlineTarget;
import com.oracle.truffle.api.dsl.InlineSupport.ReferenceField;
import com.oracle.truffle.api.dsl.InlineSupport.StateField;
import com.oracle.truffle.api.dsl.InlineSupport.UnsafeAccessedField;
import com.oracle.truffle.api.dsl.Introspection;
import com.oracle.truffle.api.dsl.NeverDefault;
import com.oracle.truffle.api.dsl.UnsupportedSpecializationException;
import com.oracle.truffle.api.frame.VirtualFrame;
import com.oracle.truffle.api.interop.InteropLibrary;
import com.oracle.truffle.api.nodes.EncapsulatingNodeReference;
import com.oracle.truffle.api.nodes.ExplodeLoop;
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.api.nodes.Node.Child;
import com.oracle.truffle.api.nodes.NodeCost;
import com.oracle.truffle.api.profiles.InlinedBranchProfile;
import com.oracle.truffle.js.nodes.JSGuards;
import com.oracle.truffle.js.nodes.JavaScriptNode;
import com.oracle.truffle.js.nodes.cast.IsNumberNode;
import com.oracle.truffle.js.nodes.cast.IsNumberNodeGen;
import com.oracle.truffle.js.nodes.cast.JSToDoubleNode;
import com.oracle.truffle.js.nodes.cast.JSToIntegerAsIntNode;
import com.oracle.truffle.js.nodes.function.JSBuiltin;
import com.oracle.truffle.js.runtime.JSContext;
import com.oracle.truffle.js.runtime.builtins.JSNumberObject;

import java.lang.invoke.MethodHandles;
import java.lang.invoke.VarHandle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Objects;

@GeneratedBy(NumberPrototypeBuiltins.JSNumberToExponentialNode.class)
public final class NumberPrototypeBuiltinsFactory$JSNumberToExponentialNodeGen extends NumberPrototypeBuiltins.JSNumberToExponentialNode implements Introspection.Provider {

    /**
     * Updater over state_0_. Bits 0 to 8 mark the nine specializations as active, and bit 9
     * belongs to the inlined digits-error branch profile.
     */
    private static final StateField STATE_0_UPDATER = StateField.create(MethodHandles.lookup(), "state_0_");
    /**
     * Updater over state_1_, which holds only the inlined IsNumberNode's state.
     */
    private static final StateField STATE_1_UPDATER = StateField.create(MethodHandles.lookup(), "state_1_");

    /**
     * Atomic accessor for the head of the cached foreign-undefined list, so executeAndSpecialize
     * can read it with getVolatile and replace it with compareAndSet.
     */
    static final ReferenceField<NumberPrototypeBuiltinsFactory$JSNumberToExponentialNodeGen$ToExponentialForeignObjectUndefined0Data> TO_EXPONENTIAL_FOREIGN_OBJECT_UNDEFINED0_CACHE_UPDATER = ReferenceField.create(MethodHandles.lookup(), "toExponentialForeignObjectUndefined0_cache", NumberPrototypeBuiltinsFactory$JSNumberToExponentialNodeGen$ToExponentialForeignObjectUndefined0Data.class);
    /**
     * Atomic accessor for the head of the cached foreign-object list, used the same way as the
     * accessor above.
     */
    static final ReferenceField<NumberPrototypeBuiltinsFactory$JSNumberToExponentialNodeGen$ToExponentialForeignObject0Data> TO_EXPONENTIAL_FOREIGN_OBJECT0_CACHE_UPDATER = ReferenceField.create(MethodHandles.lookup(), "toExponentialForeignObject0_cache", NumberPrototypeBuiltinsFactory$JSNumberToExponentialNodeGen$ToExponentialForeignObject0Data.class);
    /**
     * The profile keeps its one bit at bit 9 of state_0_, above the nine specialization bits, so
     * the 0b111111111 masks in execute and getCost never see it.
     */
    private static final InlinedBranchProfile INLINED_DIGITS_ERROR_BRANCH = InlinedBranchProfile.inline(InlineTarget.create(InlinedBranchProfile.class, STATE_0_UPDATER.subUpdater(9, 1)));
    /**
     * Inlined number check whose state lives in bits 0 to 6 of state_1_. Each call passes this
     * node so the check can find those bits.
     */
    private static final IsNumberNode INLINED_IS_NUMBER = IsNumberNodeGen.inline(InlineTarget.create(IsNumberNode.class, STATE_1_UPDATER.subUpdater(0, 7)));

    /**
     * Child that yields the receiver value on each execute.
     */
    @Child private JavaScriptNode arguments0_;
    /**
     * Child that yields the digits argument. An undefined value selects the Undefined
     * specializations.
     */
    @Child private JavaScriptNode arguments1_;
    /**
     * Bit n set means specialization n is active: 0 number-object undefined, 1 number-object with
     * digits, 2 primitive undefined, 3 primitive with digits, 4/5 foreign undefined
     * cached/uncached, 6/7 foreign with digits cached/uncached, 8 other.
     */
    @CompilationFinal @UnsafeAccessedField private int state_0_;
    @CompilationFinal @UnsafeAccessedField private int state_1_;
    /**
     * Digits converter shared by the toExponential, toExponentialPrimitive and both foreign-object
     * specializations. It is created once by whichever of them specializes first.
     */
    @Child private JSToIntegerAsIntNode toIntegerNode;
    /**
     * Double converter shared by the two primitive specializations.
     */
    @Child private JSToDoubleNode toDouble;
    /**
     * Head of a linked list of per-receiver-kind InteropLibrary entries. New entries go in front
     * of the old head, and the list holds at most five entries.
     */
    @Child @UnsafeAccessedField private NumberPrototypeBuiltinsFactory$JSNumberToExponentialNodeGen$ToExponentialForeignObjectUndefined0Data toExponentialForeignObjectUndefined0_cache;
    /**
     * Head of the equivalent list for foreign receivers with a digits argument. It follows the
     * same five-entry limit.
     */
    @Child @UnsafeAccessedField private NumberPrototypeBuiltinsFactory$JSNumberToExponentialNodeGen$ToExponentialForeignObject0Data toExponentialForeignObject0_cache;

    private NumberPrototypeBuiltinsFactory$JSNumberToExponentialNodeGen(JSContext context, JSBuiltin builtin, JavaScriptNode[] arguments) {
        super(context, builtin);
        // A null or empty array leaves this slot null. So does an array with one element in the
        // case of the second slot.
        this.arguments0_ = arguments != null && arguments.length > 0 ? arguments[0] : null;
        this.arguments1_ = arguments != null && arguments.length > 1 ? arguments[1] : null;
    }

    @Override
    public JavaScriptNode[] getArguments() {
        // Returns a new array on every call, so changing it does not replace the node's children.
        return new JavaScriptNode[] {arguments0_, arguments1_};
    }

    @Override
    @ExplodeLoop
    public Object execute(VirtualFrame frameValue) {
        // Reads the state once into a local, so every check in this call tests the same snapshot
        // even if another thread specializes meanwhile.
        int state_0 = state_0_;
        // Both arguments are evaluated before any dispatch, once per call, in receiver-then-digits
        // order.
        Object arg0Value_ = this.arguments0_.execute(frameValue);
        Object arg1Value_ = this.arguments1_.execute(frameValue);
        // A zero here means nothing has specialized yet, and control goes straight to
        // executeAndSpecialize.
        if ((state_0 & 0b111111111) != 0 /* is-active toExponentialUndefined(JSNumberObject, Object) || toExponential(JSNumberObject, Object, InlinedBranchProfile, JSToIntegerAsIntNode) || toExponentialPrimitiveUndefined(Object, Object, IsNumberNode, JSToDoubleNode) || toExponentialPrimitive(Object, Object, IsNumberNode, JSToDoubleNode, InlinedBranchProfile, JSToIntegerAsIntNode) || toExponentialForeignObjectUndefined(Object, Object, InteropLibrary) || toExponentialForeignObjectUndefined(Object, Object, InteropLibrary) || toExponentialForeignObject(Object, Object, Node, InlinedBranchProfile, JSToIntegerAsIntNode, InteropLibrary) || toExponentialForeignObject(Object, Object, Node, InlinedBranchProfile, JSToIntegerAsIntNode, InteropLibrary) || toExponentialOther(Object, Object) */) {
            // The cheap bit test runs before the instanceof check, so receivers that are not
            // number objects skip this block when bits 0 and 1 are clear.
            if ((state_0 & 0b11) != 0 /* is-active toExponentialUndefined(JSNumberObject, Object) || toExponential(JSNumberObject, Object, InlinedBranchProfile, JSToIntegerAsIntNode) */ && arg0Value_ instanceof JSNumberObject) {
                JSNumberObject arg0Value__ = (JSNumberObject) arg0Value_;
                if ((state_0 & 0b1) != 0 /* is-active toExponentialUndefined(JSNumberObject, Object) */ && (JSGuards.isUndefined(arg1Value_))) {
                    return toExponentialUndefined(arg0Value__, arg1Value_);
                }
                if ((state_0 & 0b10) != 0 /* is-active toExponential(JSNumberObject, Object, InlinedBranchProfile, JSToIntegerAsIntNode) */) {
                    JSToIntegerAsIntNode toIntegerNode_toExponential_digits = this.toIntegerNode;
                    // The shared converter must already be installed. If it is null, the call
                    // falls through and ends in respecialization.
                    if (toIntegerNode_toExponential_digits != null) {
                        if ((!(JSGuards.isUndefined(arg1Value_)))) {
                            return toExponential(arg0Value__, arg1Value_, INLINED_DIGITS_ERROR_BRANCH, toIntegerNode_toExponential_digits);
                        }
                    }
                }
            }
            if ((state_0 & 0b111111100) != 0 /* is-active toExponentialPrimitiveUndefined(Object, Object, IsNumberNode, JSToDoubleNode) || toExponentialPrimitive(Object, Object, IsNumberNode, JSToDoubleNode, InlinedBranchProfile, JSToIntegerAsIntNode) || toExponentialForeignObjectUndefined(Object, Object, InteropLibrary) || toExponentialForeignObjectUndefined(Object, Object, InteropLibrary) || toExponentialForeignObject(Object, Object, Node, InlinedBranchProfile, JSToIntegerAsIntNode, InteropLibrary) || toExponentialForeignObject(Object, Object, Node, InlinedBranchProfile, JSToIntegerAsIntNode, InteropLibrary) || toExponentialOther(Object, Object) */) {
                if ((state_0 & 0b100) != 0 /* is-active toExponentialPrimitiveUndefined(Object, Object, IsNumberNode, JSToDoubleNode) */) {
                    JSToDoubleNode toDoubleNode_toExponentialPrimitiveUndefined_ = this.toDouble;
                    if (toDoubleNode_toExponentialPrimitiveUndefined_ != null) {
                        // The IsNumberNode guard runs before the undefined test. Both must hold,
                        // or the primitive-with-digits branch below gets a chance.
                        if ((INLINED_IS_NUMBER.execute(this, arg0Value_))
                                && (JSGuards.isUndefined(arg1Value_))) {
                            return NumberPrototypeBuiltins.JSNumberToExponentialNode.toExponentialPrimitiveUndefined(arg0Value_, arg1Value_, INLINED_IS_NUMBER, toDoubleNode_toExponentialPrimitiveUndefined_);
                        }
                    }
                }
                if ((state_0 & 0b1000) != 0 /* is-active toExponentialPrimitive(Object, Object, IsNumberNode, JSToDoubleNode, InlinedBranchProfile, JSToIntegerAsIntNode) */) {
                    JSToDoubleNode toDoubleNode_toExponentialPrimitive_ = this.toDouble;
                    if (toDoubleNode_toExponentialPrimitive_ != null) {
                        JSToIntegerAsIntNode toIntegerNode_toExponentialPrimitive_digits = this.toIntegerNode;
                        if (toIntegerNode_toExponentialPrimitive_digits != null) {
                            // Same number guard as above, but this branch requires a defined
                            // digits argument and both shared converters.
                            if ((INLINED_IS_NUMBER.execute(this, arg0Value_))
                                    && (!(JSGuards.isUndefined(arg1Value_)))) {
                                return toExponentialPrimitive(arg0Value_, arg1Value_, INLINED_IS_NUMBER, toDoubleNode_toExponentialPrimitive_, INLINED_DIGITS_ERROR_BRANCH, toIntegerNode_toExponentialPrimitive_digits);
                            }
                        }
                    }
                }
                if ((state_0 & 0b110000) != 0 /* is-active toExponentialForeignObjectUndefined(Object, Object, InteropLibrary) || toExponentialForeignObjectUndefined(Object, Object, InteropLibrary) */) {
                    if ((state_0 & 0b10000) != 0 /* is-active toExponentialForeignObjectUndefined(Object, Object, InteropLibrary) */) {
                        // Walks the cached libraries and uses the first one that accepts this
                        // receiver. A receiver no entry accepts falls through to the uncached test
                        // below.
                        for (NumberPrototypeBuiltinsFactory$JSNumberToExponentialNodeGen$ToExponentialForeignObjectUndefined0Data s3_ = toExponentialForeignObjectUndefined0_cache; s3_ != null; s3_ = s3_.next_) {
                            if ((s3_.interop_.accepts(arg0Value_))
                                    && (JSGuards.isForeignObjectOrNumber(arg0Value_))
                                    && (JSGuards.isUndefined(arg1Value_))) {
                                return toExponentialForeignObjectUndefined(arg0Value_, arg1Value_, s3_.interop_);
                            }
                        }
                    }
                    // Bit 5 is set only after the cached list was dropped. The call then goes
                    // through a boundary with an uncached library.
                    if ((state_0 & 0b100000) != 0 /* is-active toExponentialForeignObjectUndefined(Object, Object, InteropLibrary) */ && (JSGuards.isForeignObjectOrNumber(arg0Value_)) && (JSGuards.isUndefined(arg1Value_))) {
                        return toExponentialForeignObjectUndefined1Boundary(state_0, arg0Value_, arg1Value_);
                    }
                }
                if ((state_0 & 0b11000000) != 0 /* is-active toExponentialForeignObject(Object, Object, Node, InlinedBranchProfile, JSToIntegerAsIntNode, InteropLibrary) || toExponentialForeignObject(Object, Object, Node, InlinedBranchProfile, JSToIntegerAsIntNode, InteropLibrary) */) {
                    if ((state_0 & 0b1000000) != 0 /* is-active toExponentialForeignObject(Object, Object, Node, InlinedBranchProfile, JSToIntegerAsIntNode, InteropLibrary) */) {
                        JSToIntegerAsIntNode toIntegerNode_toExponentialForeignObject_digits = this.toIntegerNode;
                        if (toIntegerNode_toExponentialForeignObject_digits != null) {
                            // Loop over cached libraries for foreign receivers with digits. The
                            // shared converter checked just above must be present.
                            for (NumberPrototypeBuiltinsFactory$JSNumberToExponentialNodeGen$ToExponentialForeignObject0Data s5_ = toExponentialForeignObject0_cache; s5_ != null; s5_ = s5_.next_) {
                                if ((s5_.interop_.accepts(arg0Value_))
                                        && (JSGuards.isForeignObjectOrNumber(arg0Value_))
                                        && (!(JSGuards.isUndefined(arg1Value_)))) {
                                    return toExponentialForeignObject(arg0Value_, arg1Value_, this, INLINED_DIGITS_ERROR_BRANCH, toIntegerNode_toExponentialForeignObject_digits, s5_.interop_);
                                }
                            }
                        }
                    }
                    if ((state_0 & 0b10000000) != 0 /* is-active toExponentialForeignObject(Object, Object, Node, InlinedBranchProfile, JSToIntegerAsIntNode, InteropLibrary) */) {
                        JSToIntegerAsIntNode toIntegerNode_toExponentialForeignObject1_digits = this.toIntegerNode;
                        // The uncached variant still needs the shared digits converter, which
                        // executeAndSpecialize installs before setting bit 7.
                        if (toIntegerNode_toExponentialForeignObject1_digits != null && (JSGuards.isForeignObjectOrNumber(arg0Value_)) && (!(JSGuards.isUndefined(arg1Value_)))) {
                            return toExponentialForeignObject1Boundary(state_0, arg0Value_, arg1Value_, toIntegerNode_toExponentialForeignObject1_digits);
                        }
                    }
                }
                // Other applies only to receivers that are neither JS numbers, primitive numbers
                // nor foreign objects or numbers, so it cannot overlap the specializations above.
                if ((state_0 & 0b100000000) != 0 /* is-active toExponentialOther(Object, Object) */ && !(JSGuards.isJSNumber(arg0Value_)) && !(JSGuards.isNumber(arg0Value_)) && !(JSGuards.isForeignObjectOrNumber(arg0Value_))) {
                    return toExponentialOther(arg0Value_, arg1Value_);
                }
            }
        }
        // Compiled code that assumed the old state is discarded before the state and caches are
        // changed.
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return executeAndSpecialize(arg0Value_, arg1Value_);
    }

    /**
     * Kept out of compiled code because the uncached library is looked up per call. This node is
     * set as the encapsulating node so the uncached call has a location, and the finally block
     * restores the previous one even if the call throws.
     */
    @TruffleBoundary
    private Object toExponentialForeignObjectUndefined1Boundary(int state_0, Object arg0Value, Object arg1Value) {
        EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
        Node prev_ = encapsulating_.set(this);
        try {
            return toExponentialForeignObjectUndefined(arg0Value, arg1Value, NumberPrototypeBuiltinsFactory.INTEROP_LIBRARY_.getUncached(arg0Value));
        } finally {
            encapsulating_.set(prev_);
        }
    }

    @TruffleBoundary
    private Object toExponentialForeignObject1Boundary(int state_0, Object arg0Value, Object arg1Value, JSToIntegerAsIntNode toIntegerNode_toExponentialForeignObject1_digits) {
        EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
        Node prev_ = encapsulating_.set(this);
        try {
            InteropLibrary interop__ = NumberPrototypeBuiltinsFactory.INTEROP_LIBRARY_.getUncached(arg0Value);
            return toExponentialForeignObject(arg0Value, arg1Value, this, INLINED_DIGITS_ERROR_BRANCH, toIntegerNode_toExponentialForeignObject1_digits, interop__);
        } finally {
            encapsulating_.set(prev_);
        }
    }

    @Override
    public void executeVoid(VirtualFrame frameValue) {
        // Evaluates for side effects only; the formatted result is discarded.
        execute(frameValue);
        return;
    }

    /**
     * Tries the specializations in the same order execute checks them, and the first whose guards
     * hold wins. For example, a number object with an undefined digits argument sets bit 0 and
     * returns at the first branch without creating any child node.
     */
    private Object executeAndSpecialize(Object arg0Value, Object arg1Value) {
        int state_0 = state_0_;
        if (arg0Value instanceof JSNumberObject) {
            JSNumberObject arg0Value_ = (JSNumberObject) arg0Value;
            if ((JSGuards.isUndefined(arg1Value))) {
                this.state_0_ = state_0 = state_0 | 0b1 /* add-active toExponentialUndefined(JSNumberObject, Object) */;
                return toExponentialUndefined(arg0Value_, arg1Value);
            }
            if ((!(JSGuards.isUndefined(arg1Value)))) {
                JSToIntegerAsIntNode toIntegerNode_toExponential_digits = this.toIntegerNode;
                if (toIntegerNode_toExponential_digits == null) {
                    {
                        // The shared converter is created only if no earlier specialization
                        // installed it, and insert adopts it as a child of this node.
                        toIntegerNode_toExponential_digits = (JSToIntegerAsIntNode.create());
                        if (toIntegerNode_toExponential_digits == null) {
                            throw new IllegalStateException("Specialization 'toExponential(JSNumberObject, Object, InlinedBranchProfile, JSToIntegerAsIntNode)' contains a shared cache with name 'toIntegerNode' that returned a default value for the cached initializer. Default values are not supported for shared cached initializers because the default value is reserved for the uninitialized state.");
                        }
                        toIntegerNode_toExponential_digits = this.insert(toIntegerNode_toExponential_digits);
                    }
                    // The fence makes the converter's initialisation visible before the field is
                    // published, so a thread that sees the field as non-null also sees a complete
                    // node.
                    VarHandle.storeStoreFence();
                    this.toIntegerNode = toIntegerNode_toExponential_digits;
                }
                // The bit is set only after the converter is stored, so execute never finds bit 1
                // set with a null converter.
                this.state_0_ = state_0 = state_0 | 0b10 /* add-active toExponential(JSNumberObject, Object, InlinedBranchProfile, JSToIntegerAsIntNode) */;
                return toExponential(arg0Value_, arg1Value, INLINED_DIGITS_ERROR_BRANCH, toIntegerNode_toExponential_digits);
            }
        }
        // A number-object receiver with a defined digits argument has already returned above. This
        // test catches primitive numbers, as judged by IsNumberNode.
        if ((INLINED_IS_NUMBER.execute(this, arg0Value))
                && (JSGuards.isUndefined(arg1Value))) {
            JSToDoubleNode toDoubleNode_toExponentialPrimitiveUndefined_ = this.toDouble;
            if (toDoubleNode_toExponentialPrimitiveUndefined_ == null) {
                {
                    toDoubleNode_toExponentialPrimitiveUndefined_ = (JSToDoubleNode.create());
                    if (toDoubleNode_toExponentialPrimitiveUndefined_ == null) {
                        throw new IllegalStateException("Specialization 'toExponentialPrimitiveUndefined(Object, Object, IsNumberNode, JSToDoubleNode)' contains a shared cache with name 'toDouble' that returned a default value for the cached initializer. Default values are not supported for shared cached initializers because the default value is reserved for the uninitialized state.");
                    }
                    // Shared with the primitive-with-digits specialization, so whichever of the
                    // two runs first creates the converter.
                    toDoubleNode_toExponentialPrimitiveUndefined_ = this.insert(toDoubleNode_toExponentialPrimitiveUndefined_);
                }
                VarHandle.storeStoreFence();
                this.toDouble = toDoubleNode_toExponentialPrimitiveUndefined_;
            }
            this.state_0_ = state_0 = state_0 | 0b100 /* add-active toExponentialPrimitiveUndefined(Object, Object, IsNumberNode, JSToDoubleNode) */;
            return NumberPrototypeBuiltins.JSNumberToExponentialNode.toExponentialPrimitiveUndefined(arg0Value, arg1Value, INLINED_IS_NUMBER, toDoubleNode_toExponentialPrimitiveUndefined_);
        }
        // Primitive receiver with a digits argument. This needs both the double converter and the
        // shared digits converter.
        if ((INLINED_IS_NUMBER.execute(this, arg0Value))
                && (!(JSGuards.isUndefined(arg1Value)))) {
            JSToDoubleNode toDoubleNode_toExponentialPrimitive_ = this.toDouble;
            if (toDoubleNode_toExponentialPrimitive_ == null) {
                {
                    toDoubleNode_toExponentialPrimitive_ = (JSToDoubleNode.create());
                    if (toDoubleNode_toExponentialPrimitive_ == null) {
                        throw new IllegalStateException("Specialization 'toExponentialPrimitive(Object, Object, IsNumberNode, JSToDoubleNode, InlinedBranchProfile, JSToIntegerAsIntNode)' contains a shared cache with name 'toDouble' that returned a default value for the cached initializer. Default values are not supported for shared cached initializers because the default value is reserved for the uninitialized state.");
                    }
                    toDoubleNode_toExponentialPrimitive_ = this.insert(toDoubleNode_toExponentialPrimitive_);
                }
                VarHandle.storeStoreFence();
                this.toDouble = toDoubleNode_toExponentialPrimitive_;
            }
            // If toExponential already ran for a number object, its converter is reused here and
            // not recreated.
            JSToIntegerAsIntNode toIntegerNode_toExponentialPrimitive_digits = this.toIntegerNode;
            if (toIntegerNode_toExponentialPrimitive_digits == null) {
                {
                    toIntegerNode_toExponentialPrimitive_digits = (JSToIntegerAsIntNode.create());
                    if (toIntegerNode_toExponentialPrimitive_digits == null) {
                        throw new IllegalStateException("Specialization 'toExponentialPrimitive(Object, Object, IsNumberNode, JSToDoubleNode, InlinedBranchProfile, JSToIntegerAsIntNode)' contains a shared cache with name 'toIntegerNode' that returned a default value for the cached initializer. Default values are not supported for shared cached initializers because the default value is reserved for the uninitialized state.");
                    }
                    toIntegerNode_toExponentialPrimitive_digits = this.insert(toIntegerNode_toExponentialPrimitive_digits);
                }
                VarHandle.storeStoreFence();
                this.toIntegerNode = toIntegerNode_toExponentialPrimitive_digits;
            }
            this.state_0_ = state_0 = state_0 | 0b1000 /* add-active toExponentialPrimitive(Object, Object, IsNumberNode, JSToDoubleNode, InlinedBranchProfile, JSToIntegerAsIntNode) */;
            return toExponentialPrimitive(arg0Value, arg1Value, INLINED_IS_NUMBER, toDoubleNode_toExponentialPrimitive_, INLINED_DIGITS_ERROR_BRANCH, toIntegerNode_toExponentialPrimitive_digits);
        }
        // The cached list is only tried while the uncached variant is inactive. Once bit 5 is set,
        // this whole block is skipped for good.
        if ((state_0 & 0b100000) == 0 /* is-not-active toExponentialForeignObjectUndefined(Object, Object, InteropLibrary) */) {
            while (true) {
                int count3_ = 0;
                // Volatile snapshot of the list head. The original value is kept for the
                // compareAndSet below.
                NumberPrototypeBuiltinsFactory$JSNumberToExponentialNodeGen$ToExponentialForeignObjectUndefined0Data s3_ = TO_EXPONENTIAL_FOREIGN_OBJECT_UNDEFINED0_CACHE_UPDATER.getVolatile(this);
                NumberPrototypeBuiltinsFactory$JSNumberToExponentialNodeGen$ToExponentialForeignObjectUndefined0Data s3_original = s3_;
                // count3_ ends as the number of entries walked. If no entry matches, that is the
                // list length.
                while (s3_ != null) {
                    if ((s3_.interop_.accepts(arg0Value))
                            && (JSGuards.isForeignObjectOrNumber(arg0Value))
                            && (JSGuards.isUndefined(arg1Value))) {
                        break;
                    }
                    count3_++;
                    s3_ = s3_.next_;
                }
                // No entry accepted the receiver. A new one is added only if the guards hold and
                // fewer than five entries exist, so a sixth receiver kind finds count3_ == 5 and
                // is not cached.
                if (s3_ == null) {
                    if ((JSGuards.isForeignObjectOrNumber(arg0Value))
                            && (JSGuards.isUndefined(arg1Value)) && count3_ < 5) {
                        // The new entry points at the old head, so existing entries stay reachable
                        // behind it.
                        s3_ = this.insert(new NumberPrototypeBuiltinsFactory$JSNumberToExponentialNodeGen$ToExponentialForeignObjectUndefined0Data(s3_original));
                        InteropLibrary interop__ = s3_.insert((NumberPrototypeBuiltinsFactory.INTEROP_LIBRARY_.create(arg0Value)));
                        Objects.requireNonNull(interop__, "Specialization 'toExponentialForeignObjectUndefined(Object, Object, InteropLibrary)' cache 'interop' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                        s3_.interop_ = interop__;
                        // If another thread replaced the head since the snapshot, the walk
                        // restarts against the new list, so no entry is lost.
                        if (!TO_EXPONENTIAL_FOREIGN_OBJECT_UNDEFINED0_CACHE_UPDATER.compareAndSet(this, s3_original, s3_)) {
                            // another thread changed the cache, retry
                            continue;
                        }
                        this.state_0_ = state_0 = state_0 | 0b10000 /* add-active toExponentialForeignObjectUndefined(Object, Object, InteropLibrary) */;
                    }
                }
                // s3_ is non-null either because an entry matched or because one was just added.
                if (s3_ != null) {
                    return toExponentialForeignObjectUndefined(arg0Value, arg1Value, s3_.interop_);
                }
                // Reached when the list is full or the guards fail, so the uncached path is tried
                // next.
                break;
            }
        }
        {
            // This node is set as the encapsulating node while the uncached library runs, and the
            // finally block restores the previous one.
            EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
            Node prev_ = encapsulating_.set(this);
            try {
                if ((JSGuards.isForeignObjectOrNumber(arg0Value))
                        && (JSGuards.isUndefined(arg1Value))) {
                    InteropLibrary interop__ = NumberPrototypeBuiltinsFactory.INTEROP_LIBRARY_.getUncached(arg0Value);
                    // Dropping the list and clearing bit 4 (mask 0xffffffef) while setting bit 5
                    // replaces the cached variant. For example, with five entries present, a sixth
                    // receiver kind lands here.
                    this.toExponentialForeignObjectUndefined0_cache = null;
                    this.state_0_ = (state_0 & 0xffffffef) | 0b100000 /* add-active toExponentialForeignObjectUndefined(Object, Object, InteropLibrary) */;
                    return toExponentialForeignObjectUndefined(arg0Value, arg1Value, interop__);
                }
            } finally {
                encapsulating_.set(prev_);
            }
        }
        // Same cache scheme as the undefined case, for foreign receivers with a digits argument,
        // using bits 6 and 7.
        if ((state_0 & 0b10000000) == 0 /* is-not-active toExponentialForeignObject(Object, Object, Node, InlinedBranchProfile, JSToIntegerAsIntNode, InteropLibrary) */) {
            while (true) {
                int count5_ = 0;
                NumberPrototypeBuiltinsFactory$JSNumberToExponentialNodeGen$ToExponentialForeignObject0Data s5_ = TO_EXPONENTIAL_FOREIGN_OBJECT0_CACHE_UPDATER.getVolatile(this);
                NumberPrototypeBuiltinsFactory$JSNumberToExponentialNodeGen$ToExponentialForeignObject0Data s5_original = s5_;
                while (s5_ != null) {
                    // An entry is usable only once the shared digits converter exists.
                    if (this.toIntegerNode != null && (s5_.interop_.accepts(arg0Value))
                            && (JSGuards.isForeignObjectOrNumber(arg0Value))
                            && (!(JSGuards.isUndefined(arg1Value)))) {
                        break;
                    }
                    count5_++;
                    s5_ = s5_.next_;
                }
                if (s5_ == null) {
                    if ((JSGuards.isForeignObjectOrNumber(arg0Value))
                            && (!(JSGuards.isUndefined(arg1Value))) && count5_ < 5) {
                        s5_ = this.insert(new NumberPrototypeBuiltinsFactory$JSNumberToExponentialNodeGen$ToExponentialForeignObject0Data(s5_original));
                        JSToIntegerAsIntNode toIntegerNode_toExponentialForeignObject_digits = this.toIntegerNode;
                        // If no earlier specialization created the shared converter, it is created
                        // and adopted under the new cache entry.
                        if (toIntegerNode_toExponentialForeignObject_digits == null) {
                            toIntegerNode_toExponentialForeignObject_digits = s5_.insert(JSToIntegerAsIntNode.create());
                            if (toIntegerNode_toExponentialForeignObject_digits == null) {
                                throw new IllegalStateException("Specialization 'toExponentialForeignObject(Object, Object, Node, InlinedBranchProfile, JSToIntegerAsIntNode, InteropLibrary)' contains a shared cache with name 'toIntegerNode' that returned a default value for the cached initializer. Default values are not supported for shared cached initializers because the default value is reserved for the uninitialized state.");
                            }
                        }
                        // The converter is published to the shared field only if it is still null,
                        // so a converter installed first by another specialization is kept.
                        if (this.toIntegerNode == null) {
                            this.toIntegerNode = toIntegerNode_toExponentialForeignObject_digits;
                        }
                        InteropLibrary interop__ = s5_.insert((NumberPrototypeBuiltinsFactory.INTEROP_LIBRARY_.create(arg0Value)));
                        Objects.requireNonNull(interop__, "Specialization 'toExponentialForeignObject(Object, Object, Node, InlinedBranchProfile, JSToIntegerAsIntNode, InteropLibrary)' cache 'interop' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                        s5_.interop_ = interop__;
                        // As above, a lost race on the list head restarts the walk.
                        if (!TO_EXPONENTIAL_FOREIGN_OBJECT0_CACHE_UPDATER.compareAndSet(this, s5_original, s5_)) {
                            // another thread changed the cache, retry
                            continue;
                        }
                        this.state_0_ = state_0 = state_0 | 0b1000000 /* add-active toExponentialForeignObject(Object, Object, Node, InlinedBranchProfile, JSToIntegerAsIntNode, InteropLibrary) */;
                    }
                }
                if (s5_ != null) {
                    // Reads the shared field again, which holds the converter installed before
                    // this call or the one just published.
                    return toExponentialForeignObject(arg0Value, arg1Value, this, INLINED_DIGITS_ERROR_BRANCH, this.toIntegerNode, s5_.interop_);
                }
                break;
            }
        }
        {
            EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
            Node prev_ = encapsulating_.set(this);
            try {
                if ((JSGuards.isForeignObjectOrNumber(arg0Value))
                        && (!(JSGuards.isUndefined(arg1Value)))) {
                    JSToIntegerAsIntNode toIntegerNode_toExponentialForeignObject1_digits = this.toIntegerNode;
                    // Creates the shared digits converter if no earlier specialization installed
                    // it, adopting it under this node.
                    if (toIntegerNode_toExponentialForeignObject1_digits == null) {
                        toIntegerNode_toExponentialForeignObject1_digits = this.insert(JSToIntegerAsIntNode.create());
                        if (toIntegerNode_toExponentialForeignObject1_digits == null) {
                            throw new IllegalStateException("Specialization 'toExponentialForeignObject(Object, Object, Node, InlinedBranchProfile, JSToIntegerAsIntNode, InteropLibrary)' contains a shared cache with name 'toIntegerNode' that returned a default value for the cached initializer. Default values are not supported for shared cached initializers because the default value is reserved for the uninitialized state.");
                        }
                    }
                    if (this.toIntegerNode == null) {
                        VarHandle.storeStoreFence();
                        this.toIntegerNode = toIntegerNode_toExponentialForeignObject1_digits;
                    }
                    InteropLibrary interop__ = NumberPrototypeBuiltinsFactory.INTEROP_LIBRARY_.getUncached(arg0Value);
                    // Clears bit 6 with mask 0xffffffbf and sets bit 7, and drops the cached list,
                    // so later foreign receivers with digits use only the uncached path.
                    this.toExponentialForeignObject0_cache = null;
                    this.state_0_ = (state_0 & 0xffffffbf) | 0b10000000 /* add-active toExponentialForeignObject(Object, Object, Node, InlinedBranchProfile, JSToIntegerAsIntNode, InteropLibrary) */;
                    return toExponentialForeignObject(arg0Value, arg1Value, this, INLINED_DIGITS_ERROR_BRANCH, toIntegerNode_toExponentialForeignObject1_digits, interop__);
                }
            } finally {
                encapsulating_.set(prev_);
            }
        }
        // Catch-all for receivers that none of the number or foreign guards accept.
        if (!(JSGuards.isJSNumber(arg0Value)) && !(JSGuards.isNumber(arg0Value)) && !(JSGuards.isForeignObjectOrNumber(arg0Value))) {
            this.state_0_ = state_0 | 0b100000000 /* add-active toExponentialOther(Object, Object) */;
            return toExponentialOther(arg0Value, arg1Value);
        }
        // Reached only when no specialization's guards accept the pair of values.
        throw new UnsupportedSpecializationException(this, new Node[] {arguments0_, arguments1_}, arg0Value, arg1Value);
    }

    @Override
    public NodeCost getCost() {
        // Reports cost from the same bits that execute tests.
        int state_0 = state_0_;
        // No specialization bit set means the node has not run yet.
        if ((state_0 & 0b111111111) == 0) {
            return NodeCost.UNINITIALIZED;
        } else {
            // Exactly one active bit counts as monomorphic only if each foreign cache has at most
            // one entry. For example, bit 4 alone with two cached libraries reports POLYMORPHIC.
            if ((Integer.bitCount((state_0 & 0b111111111))) == 1) {
                NumberPrototypeBuiltinsFactory$JSNumberToExponentialNodeGen$ToExponentialForeignObjectUndefined0Data s3_ = this.toExponentialForeignObjectUndefined0_cache;
                NumberPrototypeBuiltinsFactory$JSNumberToExponentialNodeGen$ToExponentialForeignObject0Data s5_ = this.toExponentialForeignObject0_cache;
                if ((s3_ == null || s3_.next_ == null) && (s5_ == null || s5_.next_ == null)) {
                    return NodeCost.MONOMORPHIC;
                }
            }
        }
        return NodeCost.POLYMORPHIC;
    }

    @Override
    public Introspection getIntrospectionData() {
        {
            // Slot 0 holds 0, and slots 1 to 9 hold one entry per specialization bit in bit order.
            // Each entry is [name, status, cached values], where status 1 means active, 2 means
            // replaced by its uncached variant, and 0 means inactive.
            Object[] data = new Object[10];
            data[0] = 0;
            int state_0 = state_0_;
            Object[] s0_ = new Object[3];
            s0_[0] = "toExponentialUndefined";
            if ((state_0 & 0b1) != 0 /* is-active toExponentialUndefined(JSNumberObject, Object) */) {
                s0_[1] = (byte) 1;
            }
            if (s0_[1] == null) {
                s0_[1] = (byte) 0;
            }
            data[1] = s0_;
            Object[] s1_ = new Object[3];
            s1_[0] = "toExponential";
            // An active specialization that shares a converter also needs that converter to be
            // present before it is listed with its cached values.
            if (((state_0 & 0b10) != 0 /* is-active toExponential(JSNumberObject, Object, InlinedBranchProfile, JSToIntegerAsIntNode) */) && toIntegerNode != null) {
                s1_[1] = (byte) 1;
                ArrayList<Object> cached = new ArrayList<>();
                cached.add(Arrays.asList(INLINED_DIGITS_ERROR_BRANCH, toIntegerNode));
                s1_[2] = cached;
            }
            if (s1_[1] == null) {
                s1_[1] = (byte) 0;
            }
            data[2] = s1_;
            Object[] s2_ = new Object[3];
            s2_[0] = "toExponentialPrimitiveUndefined";
            if (((state_0 & 0b100) != 0 /* is-active toExponentialPrimitiveUndefined(Object, Object, IsNumberNode, JSToDoubleNode) */) && toDouble != null) {
                s2_[1] = (byte) 1;
                ArrayList<Object> cached = new ArrayList<>();
                cached.add(Arrays.asList(INLINED_IS_NUMBER, toDouble));
                s2_[2] = cached;
            }
            if (s2_[1] == null) {
                s2_[1] = (byte) 0;
            }
            data[3] = s2_;
            Object[] s3_ = new Object[3];
            s3_[0] = "toExponentialPrimitive";
            if (((state_0 & 0b1000) != 0 /* is-active toExponentialPrimitive(Object, Object, IsNumberNode, JSToDoubleNode, InlinedBranchProfile, JSToIntegerAsIntNode) */) && toDouble != null && toIntegerNode != null) {
                s3_[1] = (byte) 1;
                ArrayList<Object> cached = new ArrayList<>();
                cached.add(Arrays.asList(INLINED_IS_NUMBER, toDouble, INLINED_DIGITS_ERROR_BRANCH, toIntegerNode));
                s3_[2] = cached;
            }
            if (s3_[1] == null) {
                s3_[1] = (byte) 0;
            }
            data[4] = s3_;
            Object[] s4_ = new Object[3];
            s4_[0] = "toExponentialForeignObjectUndefined";
            // One cached-value list per linked entry, in list order from the head.
            if (((state_0 & 0b10000) != 0 /* is-active toExponentialForeignObjectUndefined(Object, Object, InteropLibrary) */)) {
                s4_[1] = (byte) 1;
                ArrayList<Object> cached = new ArrayList<>();
                NumberPrototypeBuiltinsFactory$JSNumberToExponentialNodeGen$ToExponentialForeignObjectUndefined0Data s3_cached = toExponentialForeignObjectUndefined0_cache;
                while (s3_cached != null) {
                    cached.add(Arrays.asList(s3_cached.interop_));
                    s3_cached = s3_cached.next_;
                }
                s4_[2] = cached;
            }
            if (s4_[1] == null) {
                // Status 2 records that bit 5 replaced this cached variant.
                if (((state_0 & 0b100000) != 0 /* is-active toExponentialForeignObjectUndefined(Object, Object, InteropLibrary) */)) {
                    s4_[1] = (byte) 2;
                } else {
                    s4_[1] = (byte) 0;
                }
            }
            data[5] = s4_;
            Object[] s5_ = new Object[3];
            // Same name as the previous entry. This slot describes the uncached variant at bit 5,
            // which has no cached values of its own.
            s5_[0] = "toExponentialForeignObjectUndefined";
            if (((state_0 & 0b100000) != 0 /* is-active toExponentialForeignObjectUndefined(Object, Object, InteropLibrary) */)) {
                s5_[1] = (byte) 1;
                ArrayList<Object> cached = new ArrayList<>();
                cached.add(Arrays.asList());
                s5_[2] = cached;
            }
            if (s5_[1] == null) {
                s5_[1] = (byte) 0;
            }
            data[6] = s5_;
            Object[] s6_ = new Object[3];
            s6_[0] = "toExponentialForeignObject";
            if (((state_0 & 0b1000000) != 0 /* is-active toExponentialForeignObject(Object, Object, Node, InlinedBranchProfile, JSToIntegerAsIntNode, InteropLibrary) */) && toIntegerNode != null) {
                s6_[1] = (byte) 1;
                ArrayList<Object> cached = new ArrayList<>();
                NumberPrototypeBuiltinsFactory$JSNumberToExponentialNodeGen$ToExponentialForeignObject0Data s5_cached = toExponentialForeignObject0_cache;
                while (s5_cached != null) {
                    cached.add(Arrays.asList(INLINED_DIGITS_ERROR_BRANCH, toIntegerNode, s5_cached.interop_));
                    s5_cached = s5_cached.next_;
                }
                s6_[2] = cached;
            }
            if (s6_[1] == null) {
                // Status 2 here means bit 7, the uncached foreign-object variant, replaced this
                // cached one.
                if (((state_0 & 0b10000000) != 0 /* is-active toExponentialForeignObject(Object, Object, Node, InlinedBranchProfile, JSToIntegerAsIntNode, InteropLibrary) */)) {
                    s6_[1] = (byte) 2;
                } else {
                    s6_[1] = (byte) 0;
                }
            }
            data[7] = s6_;
            Object[] s7_ = new Object[3];
            // Uncached foreign-object variant at bit 7. It lists the branch profile and the shared
            // converter, but no library.
            s7_[0] = "toExponentialForeignObject";
            if (((state_0 & 0b10000000) != 0 /* is-active toExponentialForeignObject(Object, Object, Node, InlinedBranchProfile, JSToIntegerAsIntNode, InteropLibrary) */) && toIntegerNode != null) {
                s7_[1] = (byte) 1;
                ArrayList<Object> cached = new ArrayList<>();
                cached.add(Arrays.asList(INLINED_DIGITS_ERROR_BRANCH, toIntegerNode));
                s7_[2] = cached;
            }
            if (s7_[1] == null) {
                s7_[1] = (byte) 0;
            }
            data[8] = s7_;
            Object[] s8_ = new Object[3];
            s8_[0] = "toExponentialOther";
            if ((state_0 & 0b100000000) != 0 /* is-active toExponentialOther(Object, Object) */) {
                s8_[1] = (byte) 1;
            }
            if (s8_[1] == null) {
                s8_[1] = (byte) 0;
            }
            data[9] = s8_;
            return Introspection.Provider.create(data);
        }
    }

    /**
     * Always returns a new node and never null. A null or short arguments array leaves the missing
     * argument children null.
     */
    @NeverDefault
    public static NumberPrototypeBuiltins.JSNumberToExponentialNode create(JSContext context, JSBuiltin builtin, JavaScriptNode[] arguments) {
        return new NumberPrototypeBuiltinsFactory$JSNumberToExponentialNodeGen(context, builtin, arguments);
    }

}

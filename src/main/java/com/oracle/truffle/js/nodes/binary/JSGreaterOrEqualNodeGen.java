/*
 * Evaluates a greater-or-equal comparison of two child expressions and picks, at run time, among
 * eighteen comparison routines keyed on the operand types: int, SafeInteger, long, implicit
 * double, TruffleString, BigInt, values with overloaded operators, and a generic fallback. The int
 * field state_0_ records which routines are active and which implicit-double conversion each
 * operand went through. The frame-based executeBoolean reads that state and either calls a typed
 * path that asks the children for primitives or evaluates both children as objects. Any mismatch
 * invalidates compiled code and calls executeAndSpecialize, which adds the first routine that
 * fits, creates its cached nodes and runs it. getCost and getIntrospectionData only read the
 * state.
 */
package com.oracle.truffle.js.nodes.binary;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.InlineSupport;
import com.oracle.truffle.api.dsl.Introspection;
import com.oracle.truffle.api.dsl.NeverDefault;
import com.oracle.truffle.api.dsl.UnsupportedSpecializationException;
import com.oracle.truffle.api.frame.VirtualFrame;
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.api.nodes.NodeCost;
import com.oracle.truffle.api.nodes.UnexpectedResultException;
import com.oracle.truffle.api.strings.TruffleString;
import com.oracle.truffle.js.nodes.JSTypes;
import com.oracle.truffle.js.nodes.JSTypesGen;
import com.oracle.truffle.js.nodes.JavaScriptNode;
import com.oracle.truffle.js.nodes.cast.JSStringToNumberNode;
import com.oracle.truffle.js.nodes.cast.JSToBooleanNode;
import com.oracle.truffle.js.nodes.cast.JSToBooleanNodeGen;
import com.oracle.truffle.js.nodes.cast.JSToPrimitiveNode;
import com.oracle.truffle.js.nodes.cast.JSToStringOrNumberNode;
import com.oracle.truffle.js.runtime.BigInt;
import com.oracle.truffle.js.runtime.SafeInteger;

import java.lang.invoke.VarHandle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Objects;

@GeneratedBy(JSGreaterOrEqualNode.class)
public final class JSGreaterOrEqualNodeGen extends JSGreaterOrEqualNode implements Introspection.Provider {

    /**
     * Field handle over OverloadedData.overloaded_state_0_, built from the private-access lookup
     * that OverloadedData hands out. It is static, so one handle serves every node of this class;
     * the bits it reads and writes belong to whichever OverloadedData instance is passed in at
     * call time.
     */
    private static final InlineSupport.StateField OVERLOADED__J_S_GREATER_OR_EQUAL_NODE_OVERLOADED_STATE_0_UPDATER = InlineSupport.StateField.create(JSGreaterOrEqualNodeGen$OverloadedData.lookup_(), "overloaded_state_0_");
    /**
     * Inlined boolean converter whose state occupies bits 0 to 14 of overloaded_state_0_
     * (subUpdater(0, 15)) and whose child sits in overloaded_toBooleanNode__field1_. The shared
     * instance keeps no per-node data, so each use must pass the owning OverloadedData as the node
     * argument, as both calls to doOverloaded do with overloaded_cache.
     */
    private static final JSToBooleanNode INLINED_OVERLOADED_TO_BOOLEAN_NODE_ = JSToBooleanNodeGen.inline(InlineSupport.InlineTarget.create(JSToBooleanNode.class, OVERLOADED__J_S_GREATER_OR_EQUAL_NODE_OVERLOADED_STATE_0_UPDATER.subUpdater(0, 15), InlineSupport.ReferenceField.create(JSGreaterOrEqualNodeGen$OverloadedData.lookup_(), "overloaded_toBooleanNode__field1_", Node.class)));

    /**
     * Bits 0 to 17 flag active routines in this order: doInt, doSafeInteger(int, SafeInteger),
     * doSafeInteger(SafeInteger, int), doSafeInteger(SafeInteger, SafeInteger), doLong, doDouble,
     * doString, doGeneric, doStringDouble, doDoubleString, doStringBigInt, doBigIntString,
     * doBigInt, doBigIntAndInt, doBigIntAndNumber, doIntAndBigInt, doNumberAndBigInt,
     * doOverloaded. Bits 18 to 20 and 21 to 23 hold the implicit-double classes seen for the left
     * and right operand. Compiled code treats this field as a constant, so every write is preceded
     * by transferToInterpreterAndInvalidate.
     */
    @CompilerDirectives.CompilationFinal private int state_0_;
    /**
     * Shared by doStringDouble and doDoubleString: whichever of the two is added first creates the
     * node, and the other reuses it. Reset to null when doGeneric is added.
     */
    @Node.Child private JSStringToNumberNode stringToDouble;
    /**
     * Created when doString is first added; reset to null when doGeneric is added. The fast paths
     * treat null as unusable and fall through to respecialization.
     */
    @Node.Child private TruffleString.CompareCharsUTF16Node string_compareNode_;
    /**
     * Set once, only after its operator node is filled in. doOverloaded is never removed, so it
     * stays active next to doGeneric; their guards are complementary.
     */
    @Node.Child private JSGreaterOrEqualNodeGen$OverloadedData overloaded_cache;
    @Node.Child private JSGreaterOrEqualNodeGen$GenericData generic_cache;

    private JSGreaterOrEqualNodeGen(JavaScriptNode leftNode, JavaScriptNode rightNode) {
        super(leftNode, rightNode);
    }

    /**
     * Compares two values that are already evaluated. Routines that share a left-operand type sit
     * in one group, so each Java type test on the left runs once per group, and the first active
     * routine whose operand types match returns. A pair that no active routine accepts, including
     * any pair on the first call while state_0_ is still zero, falls through to
     * executeAndSpecialize.
     */
    @Override
    public boolean executeBoolean(Object leftValue, Object rightValue) {
        int state_0 = state_0_;
        // 0x3ffff masks bits 0 to 17, the routine flags, and leaves out the implicit-double class
        // bits; zero means nothing has been specialized yet.
        if ((state_0 & 0x3ffff) != 0 /* is-active doInt(int, int) || doSafeInteger(int, SafeInteger) || doSafeInteger(SafeInteger, int) || doSafeInteger(SafeInteger, SafeInteger) || doLong(long, long) || doDouble(double, double) || doString(TruffleString, TruffleString, CompareCharsUTF16Node) || doStringDouble(TruffleString, double, JSStringToNumberNode) || doDoubleString(double, TruffleString, JSStringToNumberNode) || doStringBigInt(TruffleString, BigInt) || doBigIntString(BigInt, TruffleString) || doBigInt(BigInt, BigInt) || doBigIntAndInt(BigInt, int) || doBigIntAndNumber(BigInt, double) || doIntAndBigInt(int, BigInt) || doNumberAndBigInt(double, BigInt) || doOverloaded(Object, Object, Node, JSOverloadedBinaryNode, JSToBooleanNode) || doGeneric(Object, Object, JSToStringOrNumberNode, JSToPrimitiveNode, JSToStringOrNumberNode, JSToPrimitiveNode, JSGreaterOrEqualNode) */) {
            // 0b11 covers the two routines that take an int on the left: doInt and
            // doSafeInteger(int, SafeInteger).
            if ((state_0 & 0b11) != 0 /* is-active doInt(int, int) || doSafeInteger(int, SafeInteger) */ && leftValue instanceof Integer) {
                int leftValue_ = (int) leftValue;
                if ((state_0 & 0b1) != 0 /* is-active doInt(int, int) */ && rightValue instanceof Integer) {
                    int rightValue_ = (int) rightValue;
                    return JSGreaterOrEqualNode.doInt(leftValue_, rightValue_);
                }
                if ((state_0 & 0b10) != 0 /* is-active doSafeInteger(int, SafeInteger) */ && rightValue instanceof SafeInteger) {
                    SafeInteger rightValue_ = (SafeInteger) rightValue;
                    return JSGreaterOrEqualNode.doSafeInteger(leftValue_, rightValue_);
                }
            }
            // 0b1100 covers the two routines that take a SafeInteger on the left; an int right
            // goes to one, a SafeInteger right to the other.
            if ((state_0 & 0b1100) != 0 /* is-active doSafeInteger(SafeInteger, int) || doSafeInteger(SafeInteger, SafeInteger) */ && leftValue instanceof SafeInteger) {
                SafeInteger leftValue_ = (SafeInteger) leftValue;
                if ((state_0 & 0b100) != 0 /* is-active doSafeInteger(SafeInteger, int) */ && rightValue instanceof Integer) {
                    int rightValue_ = (int) rightValue;
                    return JSGreaterOrEqualNode.doSafeInteger(leftValue_, rightValue_);
                }
                if ((state_0 & 0b1000) != 0 /* is-active doSafeInteger(SafeInteger, SafeInteger) */ && rightValue instanceof SafeInteger) {
                    SafeInteger rightValue_1 = (SafeInteger) rightValue;
                    return JSGreaterOrEqualNode.doSafeInteger(leftValue_, rightValue_1);
                }
            }
            // doLong has no sibling with a long left, so once the left matches only the right
            // needs testing.
            if ((state_0 & 0b10000) != 0 /* is-active doLong(long, long) */ && leftValue instanceof Long) {
                long leftValue_1 = (long) leftValue;
                if (rightValue instanceof Long) {
                    long rightValue_2 = (long) rightValue;
                    return JSGreaterOrEqualNode.doLong(leftValue_1, rightValue_2);
                }
            }
            // The left class set is (state_0 & 0x1c0000) >>> 18 and the right one is (state_0 &
            // 0xe00000) >>> 21. For example, state 0x240020 has doDouble on, a left set of 0x40000
            // >>> 18 = 1 and a right set of 0x200000 >>> 21 = 1. The value is accepted only if it
            // falls in a class recorded for that side, and it is then converted the same way.
            if ((state_0 & 0b100000) != 0 /* is-active doDouble(double, double) */ && JSTypesGen.isImplicitDouble((state_0 & 0x1c0000) >>> 18, leftValue)) {
                double leftValue_11 = JSTypesGen.asImplicitDouble((state_0 & 0x1c0000) >>> 18, leftValue);
                if (JSTypesGen.isImplicitDouble((state_0 & 0xe00000) >>> 21, rightValue)) {
                    double rightValue_11 = JSTypesGen.asImplicitDouble((state_0 & 0xe00000) >>> 21, rightValue);
                    return JSGreaterOrEqualNode.doDouble(leftValue_11, rightValue_11);
                }
            }
            // 0x140 covers doString (0x40) and doStringDouble (0x100). doStringBigInt also takes a
            // TruffleString on the left but is tested on its own further down.
            if ((state_0 & 0x140) != 0 /* is-active doString(TruffleString, TruffleString, CompareCharsUTF16Node) || doStringDouble(TruffleString, double, JSStringToNumberNode) */ && leftValue instanceof TruffleString) {
                TruffleString leftValue_2 = (TruffleString) leftValue;
                if ((state_0 & 0x40) != 0 /* is-active doString(TruffleString, TruffleString, CompareCharsUTF16Node) */ && rightValue instanceof TruffleString) {
                    TruffleString rightValue_3 = (TruffleString) rightValue;
                    TruffleString.CompareCharsUTF16Node string_compareNode__ = this.string_compareNode_;
                    // A null node means the string cache is not usable, for example after
                    // doGeneric cleared it. The pair then falls through to respecialization
                    // instead of passing null to doString.
                    if (string_compareNode__ != null) {
                        return JSGreaterOrEqualNode.doString(leftValue_2, rightValue_3, string_compareNode__);
                    }
                }
                // The right operand of doStringDouble is converted with the same right-side class
                // bits that doDouble uses, because both routines write to bits 21 to 23.
                if ((state_0 & 0x100) != 0 /* is-active doStringDouble(TruffleString, double, JSStringToNumberNode) */ && JSTypesGen.isImplicitDouble((state_0 & 0xe00000) >>> 21, rightValue)) {
                    double rightValue_12 = JSTypesGen.asImplicitDouble((state_0 & 0xe00000) >>> 21, rightValue);
                    JSStringToNumberNode stringToDouble = this.stringToDouble;
                    if (stringToDouble != null) {
                        return JSGreaterOrEqualNode.doStringDouble(leftValue_2, rightValue_12, stringToDouble);
                    }
                }
            }
            // doDoubleString reads the left-side class bits, which it shares with doDouble and
            // doNumberAndBigInt.
            if ((state_0 & 0x200) != 0 /* is-active doDoubleString(double, TruffleString, JSStringToNumberNode) */ && JSTypesGen.isImplicitDouble((state_0 & 0x1c0000) >>> 18, leftValue)) {
                double leftValue_13 = JSTypesGen.asImplicitDouble((state_0 & 0x1c0000) >>> 18, leftValue);
                if (rightValue instanceof TruffleString) {
                    TruffleString rightValue_4 = (TruffleString) rightValue;
                    JSStringToNumberNode stringToDouble = this.stringToDouble;
                    if (stringToDouble != null) {
                        return JSGreaterOrEqualNode.doDoubleString(leftValue_13, rightValue_4, stringToDouble);
                    }
                }
            }
            // Has a TruffleString left like the 0x140 group, but is kept in its own test because
            // its right operand is a BigInt.
            if ((state_0 & 0x400) != 0 /* is-active doStringBigInt(TruffleString, BigInt) */ && leftValue instanceof TruffleString) {
                TruffleString leftValue_3 = (TruffleString) leftValue;
                if (rightValue instanceof BigInt) {
                    BigInt rightValue_5 = (BigInt) rightValue;
                    return JSGreaterOrEqualNode.doStringBigInt(leftValue_3, rightValue_5);
                }
            }
            // 0x7800 covers the four routines with a BigInt left: 0x800 with a string right,
            // 0x1000 with a BigInt right, 0x2000 with an int right, and 0x4000 with an
            // implicit-double right.
            if ((state_0 & 0x7800) != 0 /* is-active doBigIntString(BigInt, TruffleString) || doBigInt(BigInt, BigInt) || doBigIntAndInt(BigInt, int) || doBigIntAndNumber(BigInt, double) */ && leftValue instanceof BigInt) {
                BigInt leftValue_4 = (BigInt) leftValue;
                if ((state_0 & 0x800) != 0 /* is-active doBigIntString(BigInt, TruffleString) */ && rightValue instanceof TruffleString) {
                    TruffleString rightValue_6 = (TruffleString) rightValue;
                    return JSGreaterOrEqualNode.doBigIntString(leftValue_4, rightValue_6);
                }
                if ((state_0 & 0x1000) != 0 /* is-active doBigInt(BigInt, BigInt) */ && rightValue instanceof BigInt) {
                    BigInt rightValue_7 = (BigInt) rightValue;
                    return JSGreaterOrEqualNode.doBigInt(leftValue_4, rightValue_7);
                }
                if ((state_0 & 0x2000) != 0 /* is-active doBigIntAndInt(BigInt, int) */ && rightValue instanceof Integer) {
                    int rightValue_8 = (int) rightValue;
                    return JSGreaterOrEqualNode.doBigIntAndInt(leftValue_4, rightValue_8);
                }
                if ((state_0 & 0x4000) != 0 /* is-active doBigIntAndNumber(BigInt, double) */ && JSTypesGen.isImplicitDouble((state_0 & 0xe00000) >>> 21, rightValue)) {
                    double rightValue_9 = JSTypesGen.asImplicitDouble((state_0 & 0xe00000) >>> 21, rightValue);
                    return JSGreaterOrEqualNode.doBigIntAndNumber(leftValue_4, rightValue_9);
                }
            }
            // Grouped on the right operand, because in both routines the BigInt is the right
            // value: 0x8000 takes an int left and 0x10000 an implicit-double left.
            if ((state_0 & 0x18000) != 0 /* is-active doIntAndBigInt(int, BigInt) || doNumberAndBigInt(double, BigInt) */ && rightValue instanceof BigInt) {
                BigInt rightValue_10 = (BigInt) rightValue;
                if ((state_0 & 0x8000) != 0 /* is-active doIntAndBigInt(int, BigInt) */ && leftValue instanceof Integer) {
                    int leftValue_9 = (int) leftValue;
                    return JSGreaterOrEqualNode.doIntAndBigInt(leftValue_9, rightValue_10);
                }
                if ((state_0 & 0x10000) != 0 /* is-active doNumberAndBigInt(double, BigInt) */ && JSTypesGen.isImplicitDouble((state_0 & 0x1c0000) >>> 18, leftValue)) {
                    double leftValue_10 = JSTypesGen.asImplicitDouble((state_0 & 0x1c0000) >>> 18, leftValue);
                    return JSGreaterOrEqualNode.doNumberAndBigInt(leftValue_10, rightValue_10);
                }
            }
            // 0x20080 covers doOverloaded (0x20000) and doGeneric (0x80), the two routines that
            // take any objects and whose choice depends on a guard rather than on a Java type.
            if ((state_0 & 0x20080) != 0 /* is-active doOverloaded(Object, Object, Node, JSOverloadedBinaryNode, JSToBooleanNode) || doGeneric(Object, Object, JSToStringOrNumberNode, JSToPrimitiveNode, JSToStringOrNumberNode, JSToPrimitiveNode, JSGreaterOrEqualNode) */) {
                if ((state_0 & 0x20000) != 0 /* is-active doOverloaded(Object, Object, Node, JSOverloadedBinaryNode, JSToBooleanNode) */) {
                    JSGreaterOrEqualNodeGen$OverloadedData overloaded_cache = this.overloaded_cache;
                    if (overloaded_cache != null) {
                        // doOverloaded is taken when at least one operand has overloaded
                        // operators, even if doGeneric is also active.
                        if ((hasOverloadedOperators(leftValue))
                                        || (hasOverloadedOperators(rightValue))) {
                            return JSGreaterOrEqualNode.doOverloaded(leftValue, rightValue, overloaded_cache, overloaded_cache.overloadedOperatorNode_, INLINED_OVERLOADED_TO_BOOLEAN_NODE_);
                        }
                    }
                }
                if ((state_0 & 0b10000000) != 0 /* is-active doGeneric(Object, Object, JSToStringOrNumberNode, JSToPrimitiveNode, JSToStringOrNumberNode, JSToPrimitiveNode, JSGreaterOrEqualNode) */) {
                    JSGreaterOrEqualNodeGen$GenericData generic_cache = this.generic_cache;
                    if (generic_cache != null) {
                        // This is the exact negation of the doOverloaded guard, so a pair is never
                        // accepted by both routines. Such a pair can still be rejected here if
                        // doGeneric is active but its cache is not yet set.
                        if (!(hasOverloadedOperators(leftValue))
                                        && !(hasOverloadedOperators(rightValue))) {
                            return JSGreaterOrEqualNode.doGeneric(leftValue, rightValue, generic_cache.toStringOrNumber1_, generic_cache.toPrimitive1_, generic_cache.toStringOrNumber2_, generic_cache.toPrimitive2_, generic_cache.greaterOrEqualNode_);
                        }
                    }
                }
            }
        }
        // The state is about to change, so compiled code that assumed the current state_0_ is
        // invalidated and the call continues in the interpreter.
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return executeAndSpecialize(leftValue, rightValue);
    }

    /**
     * Evaluates both children and compares them. When the active bits allow only one routine, or
     * one pair of routines that agree on one operand's primitive type, this calls a path that asks
     * the child for that primitive directly, so no boxing is needed. Otherwise
     * executeBoolean_generic7 evaluates both children as objects.
     */
    @Override
    public boolean executeBoolean(VirtualFrame frameValue) {
        int state_0 = state_0_;
        // 0x3fffe is every routine bit except doInt. If the state masked with it is zero, at most
        // doInt is active, and the inner test confirms that some bit is set at all. The same idiom
        // repeats below with other masks.
        if ((state_0 & 0x3fffe) == 0 /* only-active doInt(int, int) */) {
            if ((state_0 & 0x3ffff) != 0 /* is-active doInt(int, int) */) {
                return executeBoolean_int_int0(state_0, frameValue);
            }
        }
        if ((state_0 & 0x3ffef) == 0 /* only-active doLong(long, long) */) {
            if ((state_0 & 0x3ffff) != 0 /* is-active doLong(long, long) */) {
                return executeBoolean_long_long1(state_0, frameValue);
            }
        }
        if ((state_0 & 0x3ffdf) == 0 /* only-active doDouble(double, double) */) {
            if ((state_0 & 0x3ffff) != 0 /* is-active doDouble(double, double) */) {
                return executeBoolean_double_double2(state_0, frameValue);
            }
        }
        // 0x37ffd leaves out bit 1 (doSafeInteger(int, SafeInteger)) and bit 15 (doIntAndBigInt).
        // Both take an int left, so the left child can be executed as an int. For example, state
        // 0x8002 masks to zero and picks this path, while 0x8003 does not, because bit 0 is also
        // set.
        if ((state_0 & 0x37ffd) == 0 /* only-active doSafeInteger(int, SafeInteger) || doIntAndBigInt(int, BigInt) */) {
            if ((state_0 & 0x3ffff) != 0 /* is-active doSafeInteger(int, SafeInteger) || doIntAndBigInt(int, BigInt) */) {
                return executeBoolean_int3(state_0, frameValue);
            }
        }
        // 0x3dffb leaves out bit 2 and bit 13, the two routines that take an int on the right.
        if ((state_0 & 0x3dffb) == 0 /* only-active doSafeInteger(SafeInteger, int) || doBigIntAndInt(BigInt, int) */) {
            if ((state_0 & 0x3ffff) != 0 /* is-active doSafeInteger(SafeInteger, int) || doBigIntAndInt(BigInt, int) */) {
                return executeBoolean_int4(state_0, frameValue);
            }
        }
        // 0x3beff leaves out bit 8 (doStringDouble) and bit 14 (doBigIntAndNumber), which both
        // take an implicit double on the right.
        if ((state_0 & 0x3beff) == 0 /* only-active doStringDouble(TruffleString, double, JSStringToNumberNode) || doBigIntAndNumber(BigInt, double) */) {
            if ((state_0 & 0x3ffff) != 0 /* is-active doStringDouble(TruffleString, double, JSStringToNumberNode) || doBigIntAndNumber(BigInt, double) */) {
                return executeBoolean_double5(state_0, frameValue);
            }
        }
        // 0x2fdff leaves out bit 9 (doDoubleString) and bit 16 (doNumberAndBigInt), which both
        // take an implicit double on the left.
        if ((state_0 & 0x2fdff) == 0 /* only-active doDoubleString(double, TruffleString, JSStringToNumberNode) || doNumberAndBigInt(double, BigInt) */) {
            if ((state_0 & 0x3ffff) != 0 /* is-active doDoubleString(double, TruffleString, JSStringToNumberNode) || doNumberAndBigInt(double, BigInt) */) {
                return executeBoolean_double6(state_0, frameValue);
            }
        }
        // Reached when no single typed path fits, including on the first call when state_0_ is
        // zero.
        return executeBoolean_generic7(state_0, frameValue);
    }

    /**
     * Fast path for when doInt is the only active routine. Both children are executed as int; if
     * either yields something else, the routine set is widened through executeAndSpecialize.
     */
    private boolean executeBoolean_int_int0(int state_0, VirtualFrame frameValue) {
        int leftValue_;
        try {
            leftValue_ = JSGreaterOrEqualNodeGen.this.leftNode.executeInt(frameValue);
        } catch (UnexpectedResultException ex) {
            CompilerDirectives.transferToInterpreterAndInvalidate();
            // The right child still runs here, so that both children have run exactly once when
            // executeAndSpecialize gets the left child's real value from the exception.
            Object rightValue = rightNode.execute(frameValue);
            return executeAndSpecialize(ex.getResult(), rightValue);
        }
        int rightValue_;
        try {
            rightValue_ = JSGreaterOrEqualNodeGen.this.rightNode.executeInt(frameValue);
        } catch (UnexpectedResultException ex) {
            CompilerDirectives.transferToInterpreterAndInvalidate();
            // The left child has already run and its int is boxed as an Integer for
            // executeAndSpecialize.
            return executeAndSpecialize(leftValue_, ex.getResult());
        }
        assert (state_0 & 0b1) != 0 /* is-active doInt(int, int) */;
        return JSGreaterOrEqualNode.doInt(leftValue_, rightValue_);
    }

    /**
     * Same scheme as the int-only path, for when doLong is the only active routine.
     */
    private boolean executeBoolean_long_long1(int state_0, VirtualFrame frameValue) {
        long leftValue_;
        try {
            leftValue_ = JSGreaterOrEqualNodeGen.this.leftNode.executeLong(frameValue);
        } catch (UnexpectedResultException ex) {
            CompilerDirectives.transferToInterpreterAndInvalidate();
            Object rightValue = rightNode.execute(frameValue);
            return executeAndSpecialize(ex.getResult(), rightValue);
        }
        long rightValue_;
        try {
            rightValue_ = JSGreaterOrEqualNodeGen.this.rightNode.executeLong(frameValue);
        } catch (UnexpectedResultException ex) {
            CompilerDirectives.transferToInterpreterAndInvalidate();
            return executeAndSpecialize(leftValue_, ex.getResult());
        }
        assert (state_0 & 0b10000) != 0 /* is-active doLong(long, long) */;
        return JSGreaterOrEqualNode.doLong(leftValue_, rightValue_);
    }

    /**
     * Fast path for when doDouble is the only active routine. For each operand, the recorded class
     * bits decide how the child is asked for its value.
     */
    private boolean executeBoolean_double_double2(int state_0, VirtualFrame frameValue) {
        int leftValue_1 = 0;
        double leftValue_;
        try {
            // Bits 19 and 20 clear means only the class at bit 18 has been recorded for the left
            // side, so the child is asked for a double directly.
            if ((state_0 & 0x180000) == 0 && (state_0 & 0x3ffff) != 0) {
                leftValue_ = JSGreaterOrEqualNodeGen.this.leftNode.executeDouble(frameValue);
            } else if ((state_0 & 0x140000) == 0 && (state_0 & 0x3ffff) != 0) {
                leftValue_1 = JSGreaterOrEqualNodeGen.this.leftNode.executeInt(frameValue);
                leftValue_ = JSTypes.intToDouble(leftValue_1);
            } else {
                Object leftValue__ = JSGreaterOrEqualNodeGen.this.leftNode.execute(frameValue);
                leftValue_ = (JSTypesGen.expectImplicitDouble((state_0 & 0x1c0000) >>> 18, leftValue__));
            }
        } catch (UnexpectedResultException ex) {
            CompilerDirectives.transferToInterpreterAndInvalidate();
            Object rightValue = rightNode.execute(frameValue);
            return executeAndSpecialize(ex.getResult(), rightValue);
        }
        double rightValue_;
        try {
            // Same three-way choice for the right side, using bits 21 to 23: 0xc00000 clear
            // selects the double request and 0xa00000 clear selects the int request.
            if ((state_0 & 0xc00000) == 0 && (state_0 & 0x3ffff) != 0) {
                rightValue_ = JSGreaterOrEqualNodeGen.this.rightNode.executeDouble(frameValue);
            } else if ((state_0 & 0xa00000) == 0 && (state_0 & 0x3ffff) != 0) {
                rightValue_ = JSTypes.intToDouble(JSGreaterOrEqualNodeGen.this.rightNode.executeInt(frameValue));
            } else {
                Object rightValue__ = JSGreaterOrEqualNodeGen.this.rightNode.execute(frameValue);
                rightValue_ = (JSTypesGen.expectImplicitDouble((state_0 & 0xe00000) >>> 21, rightValue__));
            }
        } catch (UnexpectedResultException ex) {
            CompilerDirectives.transferToInterpreterAndInvalidate();
            // If the right side fails after the left was read as an int, the original int is
            // passed on rather than its widened double, so executeAndSpecialize sees the left
            // operand's real type.
            Object leftValue__ = ((state_0 & 0x140000) == 0 && (state_0 & 0x3ffff) != 0) ? (Object) leftValue_1 : leftValue_;
            return executeAndSpecialize(leftValue__, ex.getResult());
        }
        assert (state_0 & 0b100000) != 0 /* is-active doDouble(double, double) */;
        return JSGreaterOrEqualNode.doDouble(leftValue_, rightValue_);
    }

    /**
     * Path for when the only active routines take an int left: doSafeInteger(int, SafeInteger) and
     * doIntAndBigInt. The left child is executed as an int, and the right is evaluated as an
     * object because the two routines differ on its type.
     */
    private boolean executeBoolean_int3(int state_0, VirtualFrame frameValue) {
        int leftValue_;
        try {
            leftValue_ = JSGreaterOrEqualNodeGen.this.leftNode.executeInt(frameValue);
        } catch (UnexpectedResultException ex) {
            CompilerDirectives.transferToInterpreterAndInvalidate();
            Object rightValue = rightNode.execute(frameValue);
            return executeAndSpecialize(ex.getResult(), rightValue);
        }
        Object rightValue = this.rightNode.execute(frameValue);
        if ((state_0 & 0x8002) != 0 /* is-active doSafeInteger(int, SafeInteger) || doIntAndBigInt(int, BigInt) */) {
            if ((state_0 & 0b10) != 0 /* is-active doSafeInteger(int, SafeInteger) */ && rightValue instanceof SafeInteger) {
                SafeInteger rightValue_ = (SafeInteger) rightValue;
                return JSGreaterOrEqualNode.doSafeInteger(leftValue_, rightValue_);
            }
            if ((state_0 & 0x8000) != 0 /* is-active doIntAndBigInt(int, BigInt) */ && rightValue instanceof BigInt) {
                BigInt rightValue_1 = (BigInt) rightValue;
                return JSGreaterOrEqualNode.doIntAndBigInt(leftValue_, rightValue_1);
            }
        }
        // The right value matched neither routine, so the node respecializes with the int left and
        // the right object.
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return executeAndSpecialize(leftValue_, rightValue);
    }

    /**
     * Mirror of the int-left path: the right child is executed as an int and the left is evaluated
     * as an object, which is then tested for SafeInteger or BigInt.
     */
    private boolean executeBoolean_int4(int state_0, VirtualFrame frameValue) {
        Object leftValue = this.leftNode.execute(frameValue);
        int rightValue_;
        try {
            rightValue_ = JSGreaterOrEqualNodeGen.this.rightNode.executeInt(frameValue);
        } catch (UnexpectedResultException ex) {
            CompilerDirectives.transferToInterpreterAndInvalidate();
            return executeAndSpecialize(leftValue, ex.getResult());
        }
        if ((state_0 & 0x2004) != 0 /* is-active doSafeInteger(SafeInteger, int) || doBigIntAndInt(BigInt, int) */) {
            if ((state_0 & 0b100) != 0 /* is-active doSafeInteger(SafeInteger, int) */ && leftValue instanceof SafeInteger) {
                SafeInteger leftValue_ = (SafeInteger) leftValue;
                return JSGreaterOrEqualNode.doSafeInteger(leftValue_, rightValue_);
            }
            if ((state_0 & 0x2000) != 0 /* is-active doBigIntAndInt(BigInt, int) */ && leftValue instanceof BigInt) {
                BigInt leftValue_1 = (BigInt) leftValue;
                return JSGreaterOrEqualNode.doBigIntAndInt(leftValue_1, rightValue_);
            }
        }
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return executeAndSpecialize(leftValue, rightValue_);
    }

    /**
     * Path for when doStringDouble and doBigIntAndNumber are the only active routines. The right
     * child is read as a double or an int through the right class bits, and the left object
     * decides which routine runs.
     */
    private boolean executeBoolean_double5(int state_0, VirtualFrame frameValue) {
        Object leftValue = this.leftNode.execute(frameValue);
        int rightValue_1 = 0;
        double rightValue_;
        try {
            if ((state_0 & 0xc00000) == 0 && (state_0 & 0x3ffff) != 0) {
                rightValue_ = JSGreaterOrEqualNodeGen.this.rightNode.executeDouble(frameValue);
            } else if ((state_0 & 0xa00000) == 0 && (state_0 & 0x3ffff) != 0) {
                rightValue_1 = JSGreaterOrEqualNodeGen.this.rightNode.executeInt(frameValue);
                rightValue_ = JSTypes.intToDouble(rightValue_1);
            } else {
                Object rightValue__ = JSGreaterOrEqualNodeGen.this.rightNode.execute(frameValue);
                rightValue_ = (JSTypesGen.expectImplicitDouble((state_0 & 0xe00000) >>> 21, rightValue__));
            }
        } catch (UnexpectedResultException ex) {
            CompilerDirectives.transferToInterpreterAndInvalidate();
            return executeAndSpecialize(leftValue, ex.getResult());
        }
        if ((state_0 & 0x4100) != 0 /* is-active doStringDouble(TruffleString, double, JSStringToNumberNode) || doBigIntAndNumber(BigInt, double) */) {
            if ((state_0 & 0x100) != 0 /* is-active doStringDouble(TruffleString, double, JSStringToNumberNode) */ && leftValue instanceof TruffleString) {
                TruffleString leftValue_ = (TruffleString) leftValue;
                JSStringToNumberNode stringToDouble = this.stringToDouble;
                if (stringToDouble != null) {
                    return JSGreaterOrEqualNode.doStringDouble(leftValue_, rightValue_, stringToDouble);
                }
            }
            if ((state_0 & 0x4000) != 0 /* is-active doBigIntAndNumber(BigInt, double) */ && leftValue instanceof BigInt) {
                BigInt leftValue_1 = (BigInt) leftValue;
                return JSGreaterOrEqualNode.doBigIntAndNumber(leftValue_1, rightValue_);
            }
        }
        CompilerDirectives.transferToInterpreterAndInvalidate();
        // When the right child was read as an int, the unwidened int is handed to
        // executeAndSpecialize so that type selection sees the real value.
        return executeAndSpecialize(leftValue, (state_0 & 0xa00000) == 0 && (state_0 & 0x3ffff) != 0 ? (Object) rightValue_1 : rightValue_);
    }

    /**
     * Path for when doDoubleString and doNumberAndBigInt are the only active routines. The left
     * operand is read through the left class bits, and the right object picks the routine.
     */
    private boolean executeBoolean_double6(int state_0, VirtualFrame frameValue) {
        int leftValue_2 = 0;
        double leftValue_;
        try {
            if ((state_0 & 0x180000) == 0 && (state_0 & 0x3ffff) != 0) {
                leftValue_ = JSGreaterOrEqualNodeGen.this.leftNode.executeDouble(frameValue);
            } else if ((state_0 & 0x140000) == 0 && (state_0 & 0x3ffff) != 0) {
                leftValue_2 = JSGreaterOrEqualNodeGen.this.leftNode.executeInt(frameValue);
                leftValue_ = JSTypes.intToDouble(leftValue_2);
            } else {
                Object leftValue__ = JSGreaterOrEqualNodeGen.this.leftNode.execute(frameValue);
                leftValue_ = (JSTypesGen.expectImplicitDouble((state_0 & 0x1c0000) >>> 18, leftValue__));
            }
        } catch (UnexpectedResultException ex) {
            CompilerDirectives.transferToInterpreterAndInvalidate();
            Object rightValue = rightNode.execute(frameValue);
            return executeAndSpecialize(ex.getResult(), rightValue);
        }
        Object rightValue = this.rightNode.execute(frameValue);
        if ((state_0 & 0x10200) != 0 /* is-active doDoubleString(double, TruffleString, JSStringToNumberNode) || doNumberAndBigInt(double, BigInt) */) {
            if ((state_0 & 0x200) != 0 /* is-active doDoubleString(double, TruffleString, JSStringToNumberNode) */ && rightValue instanceof TruffleString) {
                TruffleString rightValue_1 = (TruffleString) rightValue;
                JSStringToNumberNode stringToDouble = this.stringToDouble;
                if (stringToDouble != null) {
                    return JSGreaterOrEqualNode.doDoubleString(leftValue_, rightValue_1, stringToDouble);
                }
            }
            if ((state_0 & 0x10000) != 0 /* is-active doNumberAndBigInt(double, BigInt) */ && rightValue instanceof BigInt) {
                BigInt rightValue_2 = (BigInt) rightValue;
                return JSGreaterOrEqualNode.doNumberAndBigInt(leftValue_, rightValue_2);
            }
        }
        CompilerDirectives.transferToInterpreterAndInvalidate();
        // As on the other paths, an int read from the left child is passed on unwidened when the
        // node respecializes.
        return executeAndSpecialize((state_0 & 0x140000) == 0 && (state_0 & 0x3ffff) != 0 ? (Object) leftValue_2 : leftValue_, rightValue);
    }

    /**
     * Evaluates both children as objects, left first, then runs the same group tests as the
     * two-argument executeBoolean.
     */
    private boolean executeBoolean_generic7(int state_0, VirtualFrame frameValue) {
        Object leftValue = this.leftNode.execute(frameValue);
        Object rightValue = this.rightNode.execute(frameValue);
        if ((state_0 & 0x3ffff) != 0) {
            if ((state_0 & 0b11) != 0 /* is-active doInt(int, int) || doSafeInteger(int, SafeInteger) */ && leftValue instanceof Integer) {
                int leftValue_2 = (int) leftValue;
                if ((state_0 & 0b1) != 0 /* is-active doInt(int, int) */ && rightValue instanceof Integer) {
                    int rightValue_3 = (int) rightValue;
                    return JSGreaterOrEqualNode.doInt(leftValue_2, rightValue_3);
                }
                if ((state_0 & 0b10) != 0 /* is-active doSafeInteger(int, SafeInteger) */ && rightValue instanceof SafeInteger) {
                    SafeInteger rightValue_4 = (SafeInteger) rightValue;
                    return JSGreaterOrEqualNode.doSafeInteger(leftValue_2, rightValue_4);
                }
            }
            if ((state_0 & 0b1100) != 0 /* is-active doSafeInteger(SafeInteger, int) || doSafeInteger(SafeInteger, SafeInteger) */ && leftValue instanceof SafeInteger) {
                SafeInteger leftValue_3 = (SafeInteger) leftValue;
                if ((state_0 & 0b100) != 0 /* is-active doSafeInteger(SafeInteger, int) */ && rightValue instanceof Integer) {
                    int rightValue_5 = (int) rightValue;
                    return JSGreaterOrEqualNode.doSafeInteger(leftValue_3, rightValue_5);
                }
                if ((state_0 & 0b1000) != 0 /* is-active doSafeInteger(SafeInteger, SafeInteger) */ && rightValue instanceof SafeInteger) {
                    SafeInteger rightValue_6 = (SafeInteger) rightValue;
                    return JSGreaterOrEqualNode.doSafeInteger(leftValue_3, rightValue_6);
                }
            }
            if ((state_0 & 0b10000) != 0 /* is-active doLong(long, long) */ && leftValue instanceof Long) {
                long leftValue_4 = (long) leftValue;
                if (rightValue instanceof Long) {
                    long rightValue_7 = (long) rightValue;
                    return JSGreaterOrEqualNode.doLong(leftValue_4, rightValue_7);
                }
            }
            if ((state_0 & 0b100000) != 0 /* is-active doDouble(double, double) */ && JSTypesGen.isImplicitDouble((state_0 & 0x1c0000) >>> 18, leftValue)) {
                double leftValue_5 = JSTypesGen.asImplicitDouble((state_0 & 0x1c0000) >>> 18, leftValue);
                if (JSTypesGen.isImplicitDouble((state_0 & 0xe00000) >>> 21, rightValue)) {
                    double rightValue_8 = JSTypesGen.asImplicitDouble((state_0 & 0xe00000) >>> 21, rightValue);
                    return JSGreaterOrEqualNode.doDouble(leftValue_5, rightValue_8);
                }
            }
            if ((state_0 & 0x140) != 0 /* is-active doString(TruffleString, TruffleString, CompareCharsUTF16Node) || doStringDouble(TruffleString, double, JSStringToNumberNode) */ && leftValue instanceof TruffleString) {
                TruffleString leftValue_6 = (TruffleString) leftValue;
                if ((state_0 & 0x40) != 0 /* is-active doString(TruffleString, TruffleString, CompareCharsUTF16Node) */ && rightValue instanceof TruffleString) {
                    TruffleString rightValue_9 = (TruffleString) rightValue;
                    TruffleString.CompareCharsUTF16Node string_compareNode__ = this.string_compareNode_;
                    if (string_compareNode__ != null) {
                        return JSGreaterOrEqualNode.doString(leftValue_6, rightValue_9, string_compareNode__);
                    }
                }
                if ((state_0 & 0x100) != 0 /* is-active doStringDouble(TruffleString, double, JSStringToNumberNode) */ && JSTypesGen.isImplicitDouble((state_0 & 0xe00000) >>> 21, rightValue)) {
                    double rightValue_10 = JSTypesGen.asImplicitDouble((state_0 & 0xe00000) >>> 21, rightValue);
                    JSStringToNumberNode stringToDouble = this.stringToDouble;
                    if (stringToDouble != null) {
                        return JSGreaterOrEqualNode.doStringDouble(leftValue_6, rightValue_10, stringToDouble);
                    }
                }
            }
            if ((state_0 & 0x200) != 0 /* is-active doDoubleString(double, TruffleString, JSStringToNumberNode) */ && JSTypesGen.isImplicitDouble((state_0 & 0x1c0000) >>> 18, leftValue)) {
                double leftValue_7 = JSTypesGen.asImplicitDouble((state_0 & 0x1c0000) >>> 18, leftValue);
                if (rightValue instanceof TruffleString) {
                    TruffleString rightValue_11 = (TruffleString) rightValue;
                    JSStringToNumberNode stringToDouble = this.stringToDouble;
                    if (stringToDouble != null) {
                        return JSGreaterOrEqualNode.doDoubleString(leftValue_7, rightValue_11, stringToDouble);
                    }
                }
            }
            if ((state_0 & 0x400) != 0 /* is-active doStringBigInt(TruffleString, BigInt) */ && leftValue instanceof TruffleString) {
                TruffleString leftValue_8 = (TruffleString) leftValue;
                if (rightValue instanceof BigInt) {
                    BigInt rightValue_12 = (BigInt) rightValue;
                    return JSGreaterOrEqualNode.doStringBigInt(leftValue_8, rightValue_12);
                }
            }
            if ((state_0 & 0x7800) != 0 /* is-active doBigIntString(BigInt, TruffleString) || doBigInt(BigInt, BigInt) || doBigIntAndInt(BigInt, int) || doBigIntAndNumber(BigInt, double) */ && leftValue instanceof BigInt) {
                BigInt leftValue_9 = (BigInt) leftValue;
                if ((state_0 & 0x800) != 0 /* is-active doBigIntString(BigInt, TruffleString) */ && rightValue instanceof TruffleString) {
                    TruffleString rightValue_13 = (TruffleString) rightValue;
                    return JSGreaterOrEqualNode.doBigIntString(leftValue_9, rightValue_13);
                }
                if ((state_0 & 0x1000) != 0 /* is-active doBigInt(BigInt, BigInt) */ && rightValue instanceof BigInt) {
                    BigInt rightValue_14 = (BigInt) rightValue;
                    return JSGreaterOrEqualNode.doBigInt(leftValue_9, rightValue_14);
                }
                if ((state_0 & 0x2000) != 0 /* is-active doBigIntAndInt(BigInt, int) */ && rightValue instanceof Integer) {
                    int rightValue_15 = (int) rightValue;
                    return JSGreaterOrEqualNode.doBigIntAndInt(leftValue_9, rightValue_15);
                }
                if ((state_0 & 0x4000) != 0 /* is-active doBigIntAndNumber(BigInt, double) */ && JSTypesGen.isImplicitDouble((state_0 & 0xe00000) >>> 21, rightValue)) {
                    double rightValue_16 = JSTypesGen.asImplicitDouble((state_0 & 0xe00000) >>> 21, rightValue);
                    return JSGreaterOrEqualNode.doBigIntAndNumber(leftValue_9, rightValue_16);
                }
            }
            if ((state_0 & 0x18000) != 0 /* is-active doIntAndBigInt(int, BigInt) || doNumberAndBigInt(double, BigInt) */ && rightValue instanceof BigInt) {
                BigInt rightValue_17 = (BigInt) rightValue;
                if ((state_0 & 0x8000) != 0 /* is-active doIntAndBigInt(int, BigInt) */ && leftValue instanceof Integer) {
                    int leftValue_10 = (int) leftValue;
                    return JSGreaterOrEqualNode.doIntAndBigInt(leftValue_10, rightValue_17);
                }
                if ((state_0 & 0x10000) != 0 /* is-active doNumberAndBigInt(double, BigInt) */ && JSTypesGen.isImplicitDouble((state_0 & 0x1c0000) >>> 18, leftValue)) {
                    double leftValue_11 = JSTypesGen.asImplicitDouble((state_0 & 0x1c0000) >>> 18, leftValue);
                    return JSGreaterOrEqualNode.doNumberAndBigInt(leftValue_11, rightValue_17);
                }
            }
            if ((state_0 & 0x20080) != 0 /* is-active doOverloaded(Object, Object, Node, JSOverloadedBinaryNode, JSToBooleanNode) || doGeneric(Object, Object, JSToStringOrNumberNode, JSToPrimitiveNode, JSToStringOrNumberNode, JSToPrimitiveNode, JSGreaterOrEqualNode) */) {
                if ((state_0 & 0x20000) != 0 /* is-active doOverloaded(Object, Object, Node, JSOverloadedBinaryNode, JSToBooleanNode) */) {
                    JSGreaterOrEqualNodeGen$OverloadedData overloaded_cache = this.overloaded_cache;
                    if (overloaded_cache != null) {
                        if ((hasOverloadedOperators(leftValue))
                                        || (hasOverloadedOperators(rightValue))) {
                            return JSGreaterOrEqualNode.doOverloaded(leftValue, rightValue, overloaded_cache, overloaded_cache.overloadedOperatorNode_, INLINED_OVERLOADED_TO_BOOLEAN_NODE_);
                        }
                    }
                }
                if ((state_0 & 0b10000000) != 0 /* is-active doGeneric(Object, Object, JSToStringOrNumberNode, JSToPrimitiveNode, JSToStringOrNumberNode, JSToPrimitiveNode, JSGreaterOrEqualNode) */) {
                    JSGreaterOrEqualNodeGen$GenericData generic_cache = this.generic_cache;
                    if (generic_cache != null) {
                        if (!(hasOverloadedOperators(leftValue))
                                        && !(hasOverloadedOperators(rightValue))) {
                            return JSGreaterOrEqualNode.doGeneric(leftValue, rightValue, generic_cache.toStringOrNumber1_, generic_cache.toPrimitive1_, generic_cache.toStringOrNumber2_, generic_cache.toPrimitive2_, generic_cache.greaterOrEqualNode_);
                        }
                    }
                }
            }
        }
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return executeAndSpecialize(leftValue, rightValue);
    }

    /**
     * The comparison runs for its effects on the children and on the routine state; the boolean
     * result is discarded.
     */
    @Override
    public void executeVoid(VirtualFrame frameValue) {
        executeBoolean(frameValue);
        return;
    }

    /**
     * Runs with compiled code already invalidated. It tests the candidate routines in a fixed
     * order, sets the first match's bit in state_0_, creates any cached nodes it needs and calls
     * it. Because the order is fixed, an int pair always selects doInt before doDouble, even
     * though an int also converts to an implicit double.
     */
    private boolean executeAndSpecialize(Object leftValue, Object rightValue) {
        int state_0 = state_0_;
        if (leftValue instanceof Integer) {
            int leftValue_ = (int) leftValue;
            if (rightValue instanceof Integer) {
                int rightValue_2 = (int) rightValue;
                // The chained assignment updates the field and the local copy together, so later
                // tests in this call see the new bit.
                this.state_0_ = state_0 = state_0 | 0b1 /* add-active doInt(int, int) */;
                return JSGreaterOrEqualNode.doInt(leftValue_, rightValue_2);
            }
            if (rightValue instanceof SafeInteger) {
                SafeInteger rightValue_3 = (SafeInteger) rightValue;
                this.state_0_ = state_0 = state_0 | 0b10 /* add-active doSafeInteger(int, SafeInteger) */;
                return JSGreaterOrEqualNode.doSafeInteger(leftValue_, rightValue_3);
            }
        }
        if (leftValue instanceof SafeInteger) {
            SafeInteger leftValue_1 = (SafeInteger) leftValue;
            if (rightValue instanceof Integer) {
                int rightValue_4 = (int) rightValue;
                this.state_0_ = state_0 = state_0 | 0b100 /* add-active doSafeInteger(SafeInteger, int) */;
                return JSGreaterOrEqualNode.doSafeInteger(leftValue_1, rightValue_4);
            }
            if (rightValue instanceof SafeInteger) {
                SafeInteger rightValue_5 = (SafeInteger) rightValue;
                this.state_0_ = state_0 = state_0 | 0b1000 /* add-active doSafeInteger(SafeInteger, SafeInteger) */;
                return JSGreaterOrEqualNode.doSafeInteger(leftValue_1, rightValue_5);
            }
        }
        if (leftValue instanceof Long) {
            long leftValue_2 = (long) leftValue;
            if (rightValue instanceof Long) {
                long rightValue_6 = (long) rightValue;
                this.state_0_ = state_0 = state_0 | 0b10000 /* add-active doLong(long, long) */;
                return JSGreaterOrEqualNode.doLong(leftValue_2, rightValue_6);
            }
        }
        // specializeImplicitDouble returns a nonzero class code when the value can be converted to
        // a double, and 0 otherwise. For example, with a left Integer 3 and a right Double 2.5,
        // the int, SafeInteger and long tests all fail, both codes are nonzero, and doDouble
        // receives 3.0 and 2.5.
        int rightValue__leftImplicitClass___r = JSTypesGen.specializeImplicitDouble(leftValue);
        if (rightValue__leftImplicitClass___r != 0) {
            double leftValue_3 = JSTypesGen.asImplicitDouble(rightValue__leftImplicitClass___r, leftValue);
            int rightValue_1__rightImplicitClass___r = JSTypesGen.specializeImplicitDouble(rightValue);
            if (rightValue_1__rightImplicitClass___r != 0) {
                double rightValue_7 = JSTypesGen.asImplicitDouble(rightValue_1__rightImplicitClass___r, rightValue);
                // The class codes are ORed into bits 18 to 20 and 21 to 23, so the sets only grow.
                // After one int pair and then one double pair, each side holds two classes, and
                // the doDouble fast path switches to object evaluation with conversion.
                this.state_0_ = state_0 = state_0 | (rightValue__leftImplicitClass___r) << 18 | (rightValue_1__rightImplicitClass___r) << 21 | 0b100000 /* add-active doDouble(double, double) */;
                return JSGreaterOrEqualNode.doDouble(leftValue_3, rightValue_7);
            }
        }
        if (leftValue instanceof TruffleString) {
            TruffleString leftValue_4 = (TruffleString) leftValue;
            // Every string and BigInt routine is guarded by doGeneric being inactive, so once
            // doGeneric exists these pairs go to it and are never specialized again.
            if ((state_0 & 0b10000000) == 0 /* is-not doGeneric(Object, Object, JSToStringOrNumberNode, JSToPrimitiveNode, JSToStringOrNumberNode, JSToPrimitiveNode, JSGreaterOrEqualNode) */ && rightValue instanceof TruffleString) {
                TruffleString rightValue_8 = (TruffleString) rightValue;
                // The compare node is adopted with insert, null-checked, then fenced before it is
                // published. Bit 0x40 is set only after the field, so any reader that sees the bit
                // and then reads the field finds a fully built node.
                TruffleString.CompareCharsUTF16Node compareNode = TruffleString.CompareCharsUTF16Node.create();
                compareNode = this.insert(compareNode);
                Objects.requireNonNull(compareNode, "Specialization 'doString(TruffleString, TruffleString, CompareCharsUTF16Node)' cache 'compareNode' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                VarHandle.storeStoreFence();
                this.string_compareNode_ = compareNode;
                this.state_0_ = state_0 = state_0 | 0x40 /* add-active doString(TruffleString, TruffleString, CompareCharsUTF16Node) */;
                return JSGreaterOrEqualNode.doString(leftValue_4, rightValue_8, compareNode);
            }
            // The right class code is computed even when it goes unused, because the string-double
            // check needs it after the string-pair check fails.
            int rightValue_3__rightImplicitClass___r = JSTypesGen.specializeImplicitDouble(rightValue);
            if ((state_0 & 0b10000000) == 0 /* is-not doGeneric(Object, Object, JSToStringOrNumberNode, JSToPrimitiveNode, JSToStringOrNumberNode, JSToPrimitiveNode, JSGreaterOrEqualNode) */ && rightValue_3__rightImplicitClass___r != 0) {
                double rightValue_21 = JSTypesGen.asImplicitDouble(rightValue_3__rightImplicitClass___r, rightValue);
                JSStringToNumberNode stringToDouble = this.stringToDouble;
                // A node is created only if no sibling routine has created one yet; otherwise the
                // existing one is reused.
                if (stringToDouble == null) {
                    stringToDouble = JSStringToNumberNode.create();
                    stringToDouble = this.insert(stringToDouble);
                    if (stringToDouble == null) {
                        throw new IllegalStateException("Specialization 'doStringDouble(TruffleString, double, JSStringToNumberNode)' contains a shared cache with name 'stringToDouble' that returned a default value for the cached initializer. Default values are not supported for shared cached initializers because the default value is reserved for the uninitialized state.");
                    }
                    // The field is checked again before the write, so a node that is already
                    // installed is never replaced; the local node still serves this call.
                    if (this.stringToDouble == null) {
                        VarHandle.storeStoreFence();
                        this.stringToDouble = stringToDouble;
                    }
                }
                // Records the right class code next to doStringDouble's bit, so the fast path
                // converts the right operand exactly as done here.
                this.state_0_ = state_0 = state_0 | (rightValue_3__rightImplicitClass___r) << 21 | 0x100 /* add-active doStringDouble(TruffleString, double, JSStringToNumberNode) */;
                return JSGreaterOrEqualNode.doStringDouble(leftValue_4, rightValue_21, stringToDouble);
            }
        }
        int leftValue_6__leftImplicitClass___r = JSTypesGen.specializeImplicitDouble(leftValue);
        // Mirror case with a number on the left and a string on the right. It reuses the same
        // stringToDouble node and records the left class code.
        if ((state_0 & 0b10000000) == 0 /* is-not doGeneric(Object, Object, JSToStringOrNumberNode, JSToPrimitiveNode, JSToStringOrNumberNode, JSToPrimitiveNode, JSGreaterOrEqualNode) */ && leftValue_6__leftImplicitClass___r != 0) {
            double leftValue_14 = JSTypesGen.asImplicitDouble(leftValue_6__leftImplicitClass___r, leftValue);
            if (rightValue instanceof TruffleString) {
                TruffleString rightValue_22 = (TruffleString) rightValue;
                JSStringToNumberNode stringToDouble = this.stringToDouble;
                if (stringToDouble == null) {
                    stringToDouble = JSStringToNumberNode.create();
                    stringToDouble = this.insert(stringToDouble);
                    if (stringToDouble == null) {
                        throw new IllegalStateException("Specialization 'doDoubleString(double, TruffleString, JSStringToNumberNode)' contains a shared cache with name 'stringToDouble' that returned a default value for the cached initializer. Default values are not supported for shared cached initializers because the default value is reserved for the uninitialized state.");
                    }
                    if (this.stringToDouble == null) {
                        VarHandle.storeStoreFence();
                        this.stringToDouble = stringToDouble;
                    }
                }
                this.state_0_ = state_0 = state_0 | (leftValue_6__leftImplicitClass___r) << 18 | 0x200 /* add-active doDoubleString(double, TruffleString, JSStringToNumberNode) */;
                return JSGreaterOrEqualNode.doDoubleString(leftValue_14, rightValue_22, stringToDouble);
            }
        }
        // A string paired with a BigInt needs no cached node, so only the bit is set.
        if ((state_0 & 0b10000000) == 0 /* is-not doGeneric(Object, Object, JSToStringOrNumberNode, JSToPrimitiveNode, JSToStringOrNumberNode, JSToPrimitiveNode, JSGreaterOrEqualNode) */ && leftValue instanceof TruffleString) {
            TruffleString leftValue_7 = (TruffleString) leftValue;
            if (rightValue instanceof BigInt) {
                BigInt rightValue_23 = (BigInt) rightValue;
                this.state_0_ = state_0 = state_0 | 0x400 /* add-active doStringBigInt(TruffleString, BigInt) */;
                return JSGreaterOrEqualNode.doStringBigInt(leftValue_7, rightValue_23);
            }
        }
        // A BigInt on the left is tested against a string, a BigInt, an int and then an implicit
        // double, in that order. An int right therefore selects doBigIntAndInt, not
        // doBigIntAndNumber.
        if (leftValue instanceof BigInt) {
            BigInt leftValue_8 = (BigInt) leftValue;
            if ((state_0 & 0b10000000) == 0 /* is-not doGeneric(Object, Object, JSToStringOrNumberNode, JSToPrimitiveNode, JSToStringOrNumberNode, JSToPrimitiveNode, JSGreaterOrEqualNode) */ && rightValue instanceof TruffleString) {
                TruffleString rightValue_24 = (TruffleString) rightValue;
                this.state_0_ = state_0 = state_0 | 0x800 /* add-active doBigIntString(BigInt, TruffleString) */;
                return JSGreaterOrEqualNode.doBigIntString(leftValue_8, rightValue_24);
            }
            if ((state_0 & 0b10000000) == 0 /* is-not doGeneric(Object, Object, JSToStringOrNumberNode, JSToPrimitiveNode, JSToStringOrNumberNode, JSToPrimitiveNode, JSGreaterOrEqualNode) */ && rightValue instanceof BigInt) {
                BigInt rightValue_25 = (BigInt) rightValue;
                this.state_0_ = state_0 = state_0 | 0x1000 /* add-active doBigInt(BigInt, BigInt) */;
                return JSGreaterOrEqualNode.doBigInt(leftValue_8, rightValue_25);
            }
            if ((state_0 & 0b10000000) == 0 /* is-not doGeneric(Object, Object, JSToStringOrNumberNode, JSToPrimitiveNode, JSToStringOrNumberNode, JSToPrimitiveNode, JSGreaterOrEqualNode) */ && rightValue instanceof Integer) {
                int rightValue_26 = (int) rightValue;
                this.state_0_ = state_0 = state_0 | 0x2000 /* add-active doBigIntAndInt(BigInt, int) */;
                return JSGreaterOrEqualNode.doBigIntAndInt(leftValue_8, rightValue_26);
            }
            int rightValue_20__rightImplicitClass___r = JSTypesGen.specializeImplicitDouble(rightValue);
            if ((state_0 & 0b10000000) == 0 /* is-not doGeneric(Object, Object, JSToStringOrNumberNode, JSToPrimitiveNode, JSToStringOrNumberNode, JSToPrimitiveNode, JSGreaterOrEqualNode) */ && rightValue_20__rightImplicitClass___r != 0) {
                double rightValue_27 = JSTypesGen.asImplicitDouble(rightValue_20__rightImplicitClass___r, rightValue);
                this.state_0_ = state_0 = state_0 | (rightValue_20__rightImplicitClass___r) << 21 | 0x4000 /* add-active doBigIntAndNumber(BigInt, double) */;
                return JSGreaterOrEqualNode.doBigIntAndNumber(leftValue_8, rightValue_27);
            }
        }
        // Reached with a BigInt on the right and a left that is neither a string nor a BigInt. An
        // int left selects doIntAndBigInt; any other convertible number selects doNumberAndBigInt.
        if (rightValue instanceof BigInt) {
            BigInt rightValue_28 = (BigInt) rightValue;
            if ((state_0 & 0b10000000) == 0 /* is-not doGeneric(Object, Object, JSToStringOrNumberNode, JSToPrimitiveNode, JSToStringOrNumberNode, JSToPrimitiveNode, JSGreaterOrEqualNode) */ && leftValue instanceof Integer) {
                int leftValue_15 = (int) leftValue;
                this.state_0_ = state_0 = state_0 | 0x8000 /* add-active doIntAndBigInt(int, BigInt) */;
                return JSGreaterOrEqualNode.doIntAndBigInt(leftValue_15, rightValue_28);
            }
            int leftValue_17__leftImplicitClass___r = JSTypesGen.specializeImplicitDouble(leftValue);
            if ((state_0 & 0b10000000) == 0 /* is-not doGeneric(Object, Object, JSToStringOrNumberNode, JSToPrimitiveNode, JSToStringOrNumberNode, JSToPrimitiveNode, JSGreaterOrEqualNode) */ && leftValue_17__leftImplicitClass___r != 0) {
                double leftValue_18 = JSTypesGen.asImplicitDouble(leftValue_17__leftImplicitClass___r, leftValue);
                this.state_0_ = state_0 = state_0 | (leftValue_17__leftImplicitClass___r) << 18 | 0x10000 /* add-active doNumberAndBigInt(double, BigInt) */;
                return JSGreaterOrEqualNode.doNumberAndBigInt(leftValue_18, rightValue_28);
            }
        }
        JSGreaterOrEqualNodeGen$OverloadedData overloaded_cache = null;
        JSGreaterOrEqualNodeGen$GenericData generic_cache = null;
        // Neither typed routine fits, so the choice depends only on whether either operand has
        // overloaded operators. The two branches cover complementary conditions, so one of them is
        // taken.
        if (hasOverloadedOperators(leftValue) || hasOverloadedOperators(rightValue)) {
            // A new OverloadedData is built on each call that reaches here, and the field below is
            // overwritten with it. Its operator node is filled in before the fence.
            overloaded_cache = this.insert(new JSGreaterOrEqualNodeGen$OverloadedData());
            JSGreaterOrEqualNodeGen$OverloadedData overloaded_cache_ = overloaded_cache;
            // The operator node is created with the number hint and left-to-right order, under
            // this node's operator name.
            JSOverloadedBinaryNode overloadedOperatorNode__ = overloaded_cache.insert(JSOverloadedBinaryNode.createHintNumberLeftToRight(getOverloadedOperatorName()));
            Objects.requireNonNull(overloadedOperatorNode__, "Specialization 'doOverloaded(Object, Object, Node, JSOverloadedBinaryNode, JSToBooleanNode)' cache 'overloadedOperatorNode' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
            overloaded_cache.overloadedOperatorNode_ = overloadedOperatorNode__;
            VarHandle.storeStoreFence();
            this.overloaded_cache = overloaded_cache;
            this.state_0_ = state_0 = state_0 | 0x20000 /* add-active doOverloaded(Object, Object, Node, JSOverloadedBinaryNode, JSToBooleanNode) */;
            // overloaded_cache_ is passed as the node that carries the inlined boolean converter's
            // state, as the two fast paths do.
            return JSGreaterOrEqualNode.doOverloaded(leftValue, rightValue, overloaded_cache_, overloadedOperatorNode__, INLINED_OVERLOADED_TO_BOOLEAN_NODE_);
        } else if (!(hasOverloadedOperators(leftValue)) && !(hasOverloadedOperators(rightValue))) {
            // Builds the generic cache: a string-or-number converter and a number-hinted primitive
            // converter for each operand, then a nested greater-or-equal node. Each child is
            // adopted by the cache, not by this node.
            generic_cache = this.insert(new JSGreaterOrEqualNodeGen$GenericData());
            generic_cache.toStringOrNumber1_ = generic_cache.insert(JSToStringOrNumberNode.create());
            JSToPrimitiveNode toPrimitive1__ = generic_cache.insert(JSToPrimitiveNode.createHintNumber());
            Objects.requireNonNull(toPrimitive1__, "Specialization 'doGeneric(Object, Object, JSToStringOrNumberNode, JSToPrimitiveNode, JSToStringOrNumberNode, JSToPrimitiveNode, JSGreaterOrEqualNode)' cache 'toPrimitive1' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
            generic_cache.toPrimitive1_ = toPrimitive1__;
            generic_cache.toStringOrNumber2_ = generic_cache.insert(JSToStringOrNumberNode.create());
            JSToPrimitiveNode toPrimitive2__ = generic_cache.insert(JSToPrimitiveNode.createHintNumber());
            Objects.requireNonNull(toPrimitive2__, "Specialization 'doGeneric(Object, Object, JSToStringOrNumberNode, JSToPrimitiveNode, JSToStringOrNumberNode, JSToPrimitiveNode, JSGreaterOrEqualNode)' cache 'toPrimitive2' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
            generic_cache.toPrimitive2_ = toPrimitive2__;
            generic_cache.greaterOrEqualNode_ = generic_cache.insert(JSGreaterOrEqualNode.create());
            // The fence keeps every child write ahead of the publication of generic_cache.
            VarHandle.storeStoreFence();
            this.generic_cache = generic_cache;
            // The string caches are dropped because their routines are about to be removed.
            this.string_compareNode_ = null;
            this.stringToDouble = null;
            // ~0x1ff40 clears bit 6 and bits 8 to 16: doString and every string or BigInt routine.
            // doInt, the three doSafeInteger variants, doLong, doDouble, doOverloaded and the
            // class bits stay. For example, state 0x1040 (doString and doBigInt) becomes 0x80.
            this.state_0_ = state_0 = state_0 & ~0x1ff40 | 0b10000000 /* add-active doGeneric(Object, Object, JSToStringOrNumberNode, JSToPrimitiveNode, JSToStringOrNumberNode, JSToPrimitiveNode, JSGreaterOrEqualNode) */;
            return JSGreaterOrEqualNode.doGeneric(leftValue, rightValue, generic_cache.toStringOrNumber1_, toPrimitive1__, generic_cache.toStringOrNumber2_, toPrimitive2__, generic_cache.greaterOrEqualNode_);
        } else {
            throw new UnsupportedSpecializationException(this, new Node[] {
                            this.leftNode, this.rightNode
                        },
                        leftValue,
                        rightValue);
        }
    }

    /**
     * Reports cost from the eighteen routine bits only; the class bits are ignored.
     */
    @Override
    public NodeCost getCost() {
        int state_0 = state_0_;
        if ((state_0 & 0x3ffff) == 0) {
            return NodeCost.UNINITIALIZED;
        } else if ((state_0 & 0x3ffff & (state_0 & 0x3ffff) - 1) == 0) {
            return NodeCost.MONOMORPHIC;
        } else {
            return NodeCost.POLYMORPHIC;
        }
    }

    /**
     * Builds a snapshot with data[0] = 0 followed by one entry per routine, in the same order as
     * the state bits. Each entry holds the name, a status byte and, for routines with cached
     * nodes, a list of those nodes. Status 1 means active, 2 means removed because doGeneric is
     * active, and 0 means not active.
     */
    @Override
    public Introspection getIntrospectionData() {
        // 19 slots: the leading 0 plus the eighteen routines.
        Object[] data = new Object[19];
        data[0] = 0;
        int state_0 = state_0_;
        Object[] info1 = new Object[3];
        info1[0] = "doInt";
        if ((state_0 & 0b1) != 0 /* is-active doInt(int, int) */) {
            info1[1] = (byte) 1;
        }
        if (info1[1] == null) {
            info1[1] = (byte) 0;
        }
        data[1] = info1;
        Object[] info2 = new Object[3];
        info2[0] = "doSafeInteger";
        if ((state_0 & 0b10) != 0 /* is-active doSafeInteger(int, SafeInteger) */) {
            info2[1] = (byte) 1;
        }
        if (info2[1] == null) {
            info2[1] = (byte) 0;
        }
        data[2] = info2;
        Object[] info3 = new Object[3];
        info3[0] = "doSafeInteger";
        if ((state_0 & 0b100) != 0 /* is-active doSafeInteger(SafeInteger, int) */) {
            info3[1] = (byte) 1;
        }
        if (info3[1] == null) {
            info3[1] = (byte) 0;
        }
        data[3] = info3;
        Object[] info4 = new Object[3];
        info4[0] = "doSafeInteger";
        if ((state_0 & 0b1000) != 0 /* is-active doSafeInteger(SafeInteger, SafeInteger) */) {
            info4[1] = (byte) 1;
        }
        if (info4[1] == null) {
            info4[1] = (byte) 0;
        }
        data[4] = info4;
        Object[] info5 = new Object[3];
        info5[0] = "doLong";
        if ((state_0 & 0b10000) != 0 /* is-active doLong(long, long) */) {
            info5[1] = (byte) 1;
        }
        if (info5[1] == null) {
            info5[1] = (byte) 0;
        }
        data[5] = info5;
        Object[] info6 = new Object[3];
        info6[0] = "doDouble";
        if ((state_0 & 0b100000) != 0 /* is-active doDouble(double, double) */) {
            info6[1] = (byte) 1;
        }
        if (info6[1] == null) {
            info6[1] = (byte) 0;
        }
        data[6] = info6;
        Object[] info7 = new Object[3];
        info7[0] = "doString";
        // doString is reported active only while its compare node is also present, so a cleared
        // cache shows as removed or inactive rather than active.
        if ((state_0 & 0x40) != 0 /* is-active doString(TruffleString, TruffleString, CompareCharsUTF16Node) */ && string_compareNode_ != null) {
            info7[1] = (byte) 1;
            ArrayList<Object> cached0 = new ArrayList<>();
            cached0.add(Arrays.asList(string_compareNode_));
            info7[2] = cached0;
        }
        if (info7[1] == null) {
            // The routines that doGeneric removes report 2 once doGeneric is active. doInt,
            // doSafeInteger, doLong, doDouble, doOverloaded and doGeneric itself never report 2.
            if ((state_0 & 0b10000000) != 0 /* is-active doGeneric(Object, Object, JSToStringOrNumberNode, JSToPrimitiveNode, JSToStringOrNumberNode, JSToPrimitiveNode, JSGreaterOrEqualNode) */) {
                info7[1] = (byte) 2;
            } else {
                info7[1] = (byte) 0;
            }
        }
        data[7] = info7;
        Object[] info8 = new Object[3];
        info8[0] = "doStringDouble";
        if ((state_0 & 0x100) != 0 /* is-active doStringDouble(TruffleString, double, JSStringToNumberNode) */ && stringToDouble != null) {
            info8[1] = (byte) 1;
            ArrayList<Object> cached0 = new ArrayList<>();
            cached0.add(Arrays.asList(stringToDouble));
            info8[2] = cached0;
        }
        if (info8[1] == null) {
            if ((state_0 & 0b10000000) != 0 /* is-active doGeneric(Object, Object, JSToStringOrNumberNode, JSToPrimitiveNode, JSToStringOrNumberNode, JSToPrimitiveNode, JSGreaterOrEqualNode) */) {
                info8[1] = (byte) 2;
            } else {
                info8[1] = (byte) 0;
            }
        }
        data[8] = info8;
        Object[] info9 = new Object[3];
        info9[0] = "doDoubleString";
        if ((state_0 & 0x200) != 0 /* is-active doDoubleString(double, TruffleString, JSStringToNumberNode) */ && stringToDouble != null) {
            info9[1] = (byte) 1;
            ArrayList<Object> cached0 = new ArrayList<>();
            cached0.add(Arrays.asList(stringToDouble));
            info9[2] = cached0;
        }
        if (info9[1] == null) {
            if ((state_0 & 0b10000000) != 0 /* is-active doGeneric(Object, Object, JSToStringOrNumberNode, JSToPrimitiveNode, JSToStringOrNumberNode, JSToPrimitiveNode, JSGreaterOrEqualNode) */) {
                info9[1] = (byte) 2;
            } else {
                info9[1] = (byte) 0;
            }
        }
        data[9] = info9;
        Object[] info10 = new Object[3];
        info10[0] = "doStringBigInt";
        if ((state_0 & 0x400) != 0 /* is-active doStringBigInt(TruffleString, BigInt) */) {
            info10[1] = (byte) 1;
        }
        if (info10[1] == null) {
            if ((state_0 & 0b10000000) != 0 /* is-active doGeneric(Object, Object, JSToStringOrNumberNode, JSToPrimitiveNode, JSToStringOrNumberNode, JSToPrimitiveNode, JSGreaterOrEqualNode) */) {
                info10[1] = (byte) 2;
            } else {
                info10[1] = (byte) 0;
            }
        }
        data[10] = info10;
        Object[] info11 = new Object[3];
        info11[0] = "doBigIntString";
        if ((state_0 & 0x800) != 0 /* is-active doBigIntString(BigInt, TruffleString) */) {
            info11[1] = (byte) 1;
        }
        if (info11[1] == null) {
            if ((state_0 & 0b10000000) != 0 /* is-active doGeneric(Object, Object, JSToStringOrNumberNode, JSToPrimitiveNode, JSToStringOrNumberNode, JSToPrimitiveNode, JSGreaterOrEqualNode) */) {
                info11[1] = (byte) 2;
            } else {
                info11[1] = (byte) 0;
            }
        }
        data[11] = info11;
        Object[] info12 = new Object[3];
        info12[0] = "doBigInt";
        if ((state_0 & 0x1000) != 0 /* is-active doBigInt(BigInt, BigInt) */) {
            info12[1] = (byte) 1;
        }
        if (info12[1] == null) {
            if ((state_0 & 0b10000000) != 0 /* is-active doGeneric(Object, Object, JSToStringOrNumberNode, JSToPrimitiveNode, JSToStringOrNumberNode, JSToPrimitiveNode, JSGreaterOrEqualNode) */) {
                info12[1] = (byte) 2;
            } else {
                info12[1] = (byte) 0;
            }
        }
        data[12] = info12;
        Object[] info13 = new Object[3];
        info13[0] = "doBigIntAndInt";
        if ((state_0 & 0x2000) != 0 /* is-active doBigIntAndInt(BigInt, int) */) {
            info13[1] = (byte) 1;
        }
        if (info13[1] == null) {
            if ((state_0 & 0b10000000) != 0 /* is-active doGeneric(Object, Object, JSToStringOrNumberNode, JSToPrimitiveNode, JSToStringOrNumberNode, JSToPrimitiveNode, JSGreaterOrEqualNode) */) {
                info13[1] = (byte) 2;
            } else {
                info13[1] = (byte) 0;
            }
        }
        data[13] = info13;
        Object[] info14 = new Object[3];
        info14[0] = "doBigIntAndNumber";
        if ((state_0 & 0x4000) != 0 /* is-active doBigIntAndNumber(BigInt, double) */) {
            info14[1] = (byte) 1;
        }
        if (info14[1] == null) {
            if ((state_0 & 0b10000000) != 0 /* is-active doGeneric(Object, Object, JSToStringOrNumberNode, JSToPrimitiveNode, JSToStringOrNumberNode, JSToPrimitiveNode, JSGreaterOrEqualNode) */) {
                info14[1] = (byte) 2;
            } else {
                info14[1] = (byte) 0;
            }
        }
        data[14] = info14;
        Object[] info15 = new Object[3];
        info15[0] = "doIntAndBigInt";
        if ((state_0 & 0x8000) != 0 /* is-active doIntAndBigInt(int, BigInt) */) {
            info15[1] = (byte) 1;
        }
        if (info15[1] == null) {
            if ((state_0 & 0b10000000) != 0 /* is-active doGeneric(Object, Object, JSToStringOrNumberNode, JSToPrimitiveNode, JSToStringOrNumberNode, JSToPrimitiveNode, JSGreaterOrEqualNode) */) {
                info15[1] = (byte) 2;
            } else {
                info15[1] = (byte) 0;
            }
        }
        data[15] = info15;
        Object[] info16 = new Object[3];
        info16[0] = "doNumberAndBigInt";
        if ((state_0 & 0x10000) != 0 /* is-active doNumberAndBigInt(double, BigInt) */) {
            info16[1] = (byte) 1;
        }
        if (info16[1] == null) {
            if ((state_0 & 0b10000000) != 0 /* is-active doGeneric(Object, Object, JSToStringOrNumberNode, JSToPrimitiveNode, JSToStringOrNumberNode, JSToPrimitiveNode, JSGreaterOrEqualNode) */) {
                info16[1] = (byte) 2;
            } else {
                info16[1] = (byte) 0;
            }
        }
        data[16] = info16;
        Object[] info17 = new Object[3];
        info17[0] = "doOverloaded";
        // The cached list holds the operator node and the shared inlined converter. It stays empty
        // if the cache field has not been set.
        if ((state_0 & 0x20000) != 0 /* is-active doOverloaded(Object, Object, Node, JSOverloadedBinaryNode, JSToBooleanNode) */) {
            info17[1] = (byte) 1;
            ArrayList<Object> cached0 = new ArrayList<>();
            JSGreaterOrEqualNodeGen$OverloadedData overloaded_cache = this.overloaded_cache;
            if (overloaded_cache != null) {
                cached0.add(Arrays.asList(overloaded_cache.overloadedOperatorNode_, INLINED_OVERLOADED_TO_BOOLEAN_NODE_));
            }
            info17[2] = cached0;
        }
        if (info17[1] == null) {
            info17[1] = (byte) 0;
        }
        data[17] = info17;
        Object[] info18 = new Object[3];
        info18[0] = "doGeneric";
        // Lists the five generic children in the order doGeneric takes them, or nothing if
        // generic_cache is still null.
        if ((state_0 & 0b10000000) != 0 /* is-active doGeneric(Object, Object, JSToStringOrNumberNode, JSToPrimitiveNode, JSToStringOrNumberNode, JSToPrimitiveNode, JSGreaterOrEqualNode) */) {
            info18[1] = (byte) 1;
            ArrayList<Object> cached0 = new ArrayList<>();
            JSGreaterOrEqualNodeGen$GenericData generic_cache = this.generic_cache;
            if (generic_cache != null) {
                cached0.add(Arrays.asList(generic_cache.toStringOrNumber1_, generic_cache.toPrimitive1_, generic_cache.toStringOrNumber2_, generic_cache.toPrimitive2_, generic_cache.greaterOrEqualNode_));
            }
            info18[2] = cached0;
        }
        if (info18[1] == null) {
            info18[1] = (byte) 0;
        }
        data[18] = info18;
        return Introspection.Provider.create(data);
    }

    /**
     * The only way to build the node. It starts with state_0_ at zero, so the first evaluation
     * always goes through executeAndSpecialize.
     */
    @NeverDefault
    public static JSGreaterOrEqualNode create(JavaScriptNode leftNode, JavaScriptNode rightNode) {
        return new JSGreaterOrEqualNodeGen(leftNode, rightNode);
    }

}

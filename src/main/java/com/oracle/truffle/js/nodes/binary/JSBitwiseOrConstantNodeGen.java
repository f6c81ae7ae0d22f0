/*
 * Evaluates a bitwise OR between one operand node and a constant right value, choosing among
 * specialized code paths by the operand's runtime type and the isInt flag. The chosen paths are
 * recorded as bits in a single int state field. Each execute entry point reads state once and
 * tries the active specializations in a fixed order. On a miss it calls
 * transferToInterpreterAndInvalidate and then executeAndSpecialize, which sets a new bit, creates
 * any child node it needs and runs the matching case. Two generic specializations replace the
 * narrower ones of their family and clear their bits, while executeInt and executeVoid use typed
 * operand evaluation when state shows only the int or double path active.
 */
package com.oracle.truffle.js.nodes.binary;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.CompilerDirectives.CompilationFinal;
import com.oracle.truffle.api.dsl.DSLSupport;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.InlineSupport;
import com.oracle.truffle.api.dsl.InlineSupport.UnsafeAccessedField;
import com.oracle.truffle.api.dsl.Introspection;
import com.oracle.truffle.api.dsl.NeverDefault;
import com.oracle.truffle.api.dsl.UnsupportedSpecializationException;
import com.oracle.truffle.api.frame.VirtualFrame;
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.api.nodes.NodeCost;
import com.oracle.truffle.api.nodes.UnexpectedResultException;
import com.oracle.truffle.api.profiles.InlinedConditionProfile;
import com.oracle.truffle.js.nodes.JSTypes;
import com.oracle.truffle.js.nodes.JSTypesGen;
import com.oracle.truffle.js.nodes.JavaScriptNode;
import com.oracle.truffle.js.nodes.cast.JSToInt32Node;
import com.oracle.truffle.js.nodes.cast.JSToNumericNode;
import com.oracle.truffle.js.runtime.BigInt;
import com.oracle.truffle.js.runtime.SafeInteger;
import com.oracle.truffle.js.runtime.builtins.JSOverloadedOperatorsObject;

import java.lang.invoke.MethodHandles;
import java.lang.invoke.VarHandle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Objects;

@GeneratedBy(JSBitwiseOrConstantNode.class)
public final class JSBitwiseOrConstantNodeGen extends JSBitwiseOrConstantNode implements Introspection.Provider {

    /**
     * Gives inline support access to the state field by name, so that ranges of its bits can be
     * handed to inlined objects; the string must match the field declared below.
     */
    private static final InlineSupport.StateField STATE_UPDATER = InlineSupport.StateField.create(MethodHandles.lookup(), "state");
    /**
     * Condition profile kept inside state itself: subUpdater(13, 2) gives it the two bits starting
     * at bit 13, above the specialization bits 0 to 9 and the implicit double kind bits 10 to 12.
     * Both generic specializations receive this same instance.
     */
    private static final InlinedConditionProfile INLINED_IS_BIG_INT = InlinedConditionProfile.inline(InlineSupport.InlineTarget.create(InlinedConditionProfile.class, STATE_UPDATER.subUpdater(13, 2)));

    /**
     * Bits: 0 doInteger, 1 doGenericIntCase, 2 doSafeInteger, 3 doDouble, 4 doIntegerThrows, 5
     * doGenericBigIntCase, 6 doDoubleThrows, 7 doBigIntThrows, 8 doBigInt, 9 doOverloaded; bits 10
     * to 12 hold the implicit double kind and bits 13 and 14 the profile. Bits are added only in
     * executeAndSpecialize, and are cleared only when a generic case replaces narrower ones. Zero
     * means no specialization has run yet.
     */
    @CompilationFinal @UnsafeAccessedField private int state;
    /**
     * Shared by both generic specializations; executeAndSpecialize creates it once and reuses an
     * existing instance for the other case.
     */
    @Node.Child private JSToNumericNode toNumeric;
    /**
     * Child used only by doDouble; it is set to null when doGenericIntCase replaces doDouble.
     */
    @Node.Child private JSToInt32Node leftInt32;
    /**
     * Created in executeAndSpecialize the first time a JSOverloadedOperatorsObject operand
     * arrives.
     */
    @Node.Child private JSOverloadedBinaryNode overloadedOperatorNode;
    /**
     * Copy of this node from makeCopy(), handed to doGenericIntCase; it is set when
     * executeAndSpecialize chooses that case.
     */
    @Node.Child private JavaScriptNode innerOrNode;

    /**
     * Private; instances are made through create.
     */
    private JSBitwiseOrConstantNodeGen(JavaScriptNode operand, Object right) {
        super(operand, right);
    }

    @Override
    public Object executeObject(Object operandValue) {
        int state = this.state;
        // Mask 0b1100101111 covers bits 0, 1, 2, 3, 5, 8 and 9, the specializations that return a
        // value. The throwing ones (bits 4, 6 and 7) are not in it, so a node with only those
        // active sends every call to executeAndSpecialize.
        if ((state & 0b1100101111) != 0 /* is-active doInteger(int) || doGenericIntCase(Object, JSToNumericNode, InlinedConditionProfile, JavaScriptNode) || doSafeInteger(SafeInteger) || doDouble(double, JSToInt32Node) || doGenericBigIntCase(Object, JSToNumericNode, InlinedConditionProfile) || doBigInt(BigInt) || doOverloaded(JSOverloadedOperatorsObject, JSOverloadedBinaryNode) */) {
            if ((state & 0b0000000001) != 0 /* is-active doInteger(int) */ && operandValue instanceof Integer) {
                int integerOperand = (int) ((Integer) operandValue);
                // Under assertions, assertIdempotence checks that the isInt guard still holds as
                // it did when this bit was set.
                assert DSLSupport.assertIdempotence(isInt);
                return doInteger(integerOperand);
            }
            if ((state & 0b0000000100) != 0 /* is-active doSafeInteger(SafeInteger) */ && operandValue instanceof SafeInteger) {
                SafeInteger safeIntegerOperand = (SafeInteger) operandValue;
                assert DSLSupport.assertIdempotence(isInt);
                return doSafeInteger(safeIntegerOperand);
            }
            // The kind bits are shifted down before use; for example, a state with only bit 10 of
            // that range set yields kind 1, which tells isImplicitDouble which source types to
            // accept and asImplicitDouble how to convert.
            if ((state & 0b0000001000) != 0 /* is-active doDouble(double, JSToInt32Node) */ && JSTypesGen.isImplicitDouble((state & 0b1110000000000) >>> 10, operandValue)) {
                double doubleOperand = JSTypesGen.asImplicitDouble((state & 0b1110000000000) >>> 10, operandValue);
                JSToInt32Node left = this.leftInt32;
                // The child is null-checked before use; if it is missing, the later checks are
                // tried and the call may end in executeAndSpecialize.
                if (left != null) {
                    assert DSLSupport.assertIdempotence(isInt);
                    return doDouble(doubleOperand, left);
                }
            }
            if ((state & 0b0100000000) != 0 /* is-active doBigInt(BigInt) */ && operandValue instanceof BigInt) {
                BigInt bigIntOperand = (BigInt) operandValue;
                // BigInt operands reach doBigInt only with isInt false; with isInt true,
                // executeAndSpecialize sends them to doBigIntThrows instead.
                assert DSLSupport.assertIdempotence(!isInt);
                return doBigInt(bigIntOperand);
            }
            if ((state & 0b1000000000) != 0 /* is-active doOverloaded(JSOverloadedOperatorsObject, JSOverloadedBinaryNode) */ && operandValue instanceof JSOverloadedOperatorsObject) {
                // The parameter is named right, but it holds the operand value, narrowed to
                // JSOverloadedOperatorsObject.
                JSOverloadedOperatorsObject right = (JSOverloadedOperatorsObject) operandValue;
                JSOverloadedBinaryNode overloadedOperatorNode__ = this.overloadedOperatorNode;
                if (overloadedOperatorNode__ != null) {
                    return doOverloaded(right, overloadedOperatorNode__);
                }
            }
            // Generic cases come last because they accept any value without overloaded operators,
            // and earlier checks would otherwise never be reached.
            if ((state & 0b0000100010) != 0 /* is-active doGenericIntCase(Object, JSToNumericNode, InlinedConditionProfile, JavaScriptNode) || doGenericBigIntCase(Object, JSToNumericNode, InlinedConditionProfile) */) {
                if ((state & 0b0000000010) != 0 /* is-active doGenericIntCase(Object, JSToNumericNode, InlinedConditionProfile, JavaScriptNode) */) {
                    JSToNumericNode numeric = this.toNumeric;
                    if (numeric != null) {
                        JavaScriptNode op = this.innerOrNode;
                        // Values with overloaded operators are excluded here and fall through to
                        // executeAndSpecialize.
                        if (op != null && !(hasOverloadedOperators(operandValue))) {
                            assert DSLSupport.assertIdempotence(isInt);
                            return doGenericIntCase(operandValue, numeric, INLINED_IS_BIG_INT, op);
                        }
                    }
                }
                if ((state & 0b0000100000) != 0 /* is-active doGenericBigIntCase(Object, JSToNumericNode, InlinedConditionProfile) */) {
                    JSToNumericNode numeric = this.toNumeric;
                    if (numeric != null && !(hasOverloadedOperators(operandValue))) {
                        assert DSLSupport.assertIdempotence(!isInt);
                        return doGenericBigIntCase(operandValue, numeric, INLINED_IS_BIG_INT);
                    }
                }
            }
        }
        // No active case matched: compiled code is invalidated and the node specializes in the
        // interpreter, which adds a state bit and also produces this call's result.
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return executeAndSpecialize(operandValue);
    }

    @Override
    public Object execute(VirtualFrame frameValue, Object operandValue) {
        int state = this.state;
        if ((state & 0b1100101111) != 0 /* is-active doInteger(int) || doGenericIntCase(Object, JSToNumericNode, InlinedConditionProfile, JavaScriptNode) || doSafeInteger(SafeInteger) || doDouble(double, JSToInt32Node) || doGenericBigIntCase(Object, JSToNumericNode, InlinedConditionProfile) || doBigInt(BigInt) || doOverloaded(JSOverloadedOperatorsObject, JSOverloadedBinaryNode) */) {
            if ((state & 0b0000000001) != 0 /* is-active doInteger(int) */ && operandValue instanceof Integer) {
                int integerOperand = (int) ((Integer) operandValue);
                assert DSLSupport.assertIdempotence(isInt);
                return doInteger(integerOperand);
            }
            if ((state & 0b0000000100) != 0 /* is-active doSafeInteger(SafeInteger) */ && operandValue instanceof SafeInteger) {
                SafeInteger safeIntegerOperand = (SafeInteger) operandValue;
                assert DSLSupport.assertIdempotence(isInt);
                return doSafeInteger(safeIntegerOperand);
            }
            if ((state & 0b0000001000) != 0 /* is-active doDouble(double, JSToInt32Node) */ && JSTypesGen.isImplicitDouble((state & 0b1110000000000) >>> 10, operandValue)) {
                double doubleOperand = JSTypesGen.asImplicitDouble((state & 0b1110000000000) >>> 10, operandValue);
                JSToInt32Node left = this.leftInt32;
                if (left != null) {
                    assert DSLSupport.assertIdempotence(isInt);
                    return doDouble(doubleOperand, left);
                }
            }
            if ((state & 0b0100000000) != 0 /* is-active doBigInt(BigInt) */ && operandValue instanceof BigInt) {
                BigInt bigIntOperand = (BigInt) operandValue;
                assert DSLSupport.assertIdempotence(!isInt);
                return doBigInt(bigIntOperand);
            }
            if ((state & 0b1000000000) != 0 /* is-active doOverloaded(JSOverloadedOperatorsObject, JSOverloadedBinaryNode) */ && operandValue instanceof JSOverloadedOperatorsObject) {
                JSOverloadedOperatorsObject right = (JSOverloadedOperatorsObject) operandValue;
                JSOverloadedBinaryNode overloadedOperatorNode__ = this.overloadedOperatorNode;
                if (overloadedOperatorNode__ != null) {
                    return doOverloaded(right, overloadedOperatorNode__);
                }
            }
            if ((state & 0b0000100010) != 0 /* is-active doGenericIntCase(Object, JSToNumericNode, InlinedConditionProfile, JavaScriptNode) || doGenericBigIntCase(Object, JSToNumericNode, InlinedConditionProfile) */) {
                if ((state & 0b0000000010) != 0 /* is-active doGenericIntCase(Object, JSToNumericNode, InlinedConditionProfile, JavaScriptNode) */) {
                    JSToNumericNode numeric = this.toNumeric;
                    if (numeric != null) {
                        JavaScriptNode op = this.innerOrNode;
                        if (op != null && !(hasOverloadedOperators(operandValue))) {
                            assert DSLSupport.assertIdempotence(isInt);
                            return doGenericIntCase(operandValue, numeric, INLINED_IS_BIG_INT, op);
                        }
                    }
                }
                if ((state & 0b0000100000) != 0 /* is-active doGenericBigIntCase(Object, JSToNumericNode, InlinedConditionProfile) */) {
                    JSToNumericNode numeric = this.toNumeric;
                    if (numeric != null && !(hasOverloadedOperators(operandValue))) {
                        assert DSLSupport.assertIdempotence(!isInt);
                        return doGenericBigIntCase(operandValue, numeric, INLINED_IS_BIG_INT);
                    }
                }
            }
        }
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return executeAndSpecialize(operandValue);
    }

    @Override
    public Object execute(VirtualFrame frameValue) {
        int state = this.state;
        // (state & 0b1100101110) == 0 rules out every value-returning bit except bit 0, and the
        // second test then requires bit 0. For example, state 0b1 takes execute_int0_, while
        // 0b1001 fails the first test.
        if ((state & 0b1100101110) == 0 /* only-active doInteger(int) */ && (state & 0b1100101111) != 0) {
            return execute_int0_(state, frameValue);
        } else if ((state & 0b1100101111) != 0) {
            // Among the value-returning bits only bit 3 is set, so the operand is evaluated as a
            // double.
            if ((state & 0b1100100111) == 0 /* only-active doDouble(double, JSToInt32Node) */) {
                return execute_double1_(state, frameValue);
            } else {
                return execute_generic2_(state, frameValue);
            }
        } else {
            // No value-returning bit is set, which covers a fresh node with state 0 and a node
            // with only throwing bits; the generic path evaluates the operand as an Object and
            // specializes.
            return execute_generic2_(state, frameValue);
        }
    }

    /**
     * Evaluates the operand as a primitive int. If executeInt throws UnexpectedResultException,
     * the exception carries the value actually produced, which is passed to executeAndSpecialize
     * so the node widens.
     */
    private Object execute_int0_(int state, VirtualFrame frameValue) {
        int operandValue_;
        try {
            operandValue_ = this.operandNode.executeInt(frameValue);
        } catch (UnexpectedResultException ex) {
            CompilerDirectives.transferToInterpreterAndInvalidate();
            return executeAndSpecialize(ex.getResult());
        }
        {
            // execute routes here only when bit 0 is the sole value-returning bit, which the
            // assertion restates.
            assert (state & 0b0000000001) != 0 /* is-active doInteger(int) */;
            assert DSLSupport.assertIdempotence(isInt);
            return doInteger(operandValue_);
        }
    }

    /**
     * Evaluates the operand with the narrowest call that the recorded kind bits allow, converting
     * it to double for doDouble.
     */
    private Object execute_double1_(int state, VirtualFrame frameValue) {
        double leftValue_;
        // The zero only satisfies definite assignment; the variable holds the real int only when
        // the int-only branch ran, and that is the only case in which the fallback below reads it.
        int operandValue_ = 0;
        try {
            // Bits 11 and 12 are clear while some specialization is active, so only the kind
            // labelled double has been seen and executeDouble is called directly.
            if ((state & 0b1100000000000) == 0 /* only double seen */ && (state & 0b1111111111) != 0) {
                leftValue_ = this.operandNode.executeDouble(frameValue);
            } else if ((state & 0b1010000000000) == 0 /* only int seen */ && (state & 0b1111111111) != 0) {
                operandValue_ = this.operandNode.executeInt(frameValue);
                leftValue_ = JSTypes.intToDouble(operandValue_);
            } else {
                // Mixed kinds: the operand is evaluated as an Object, and expectImplicitDouble
                // either converts it by the kind bits or throws UnexpectedResultException carrying
                // the value.
                leftValue_ = JSTypesGen.expectImplicitDouble((state & 0b1110000000000) >>> 10, this.operandNode.execute(frameValue));
            }
        } catch (UnexpectedResultException ex) {
            CompilerDirectives.transferToInterpreterAndInvalidate();
            return executeAndSpecialize(ex.getResult());
        }
        {
            assert (state & 0b0000001000) != 0 /* is-active doDouble(double, JSToInt32Node) */;
            JSToInt32Node left = this.leftInt32;
            if (left != null) {
                assert DSLSupport.assertIdempotence(isInt);
                return doDouble(leftValue_, left);
            }
        }
        CompilerDirectives.transferToInterpreterAndInvalidate();
        // Reached only when leftInt32 is null. The operand is re-boxed in the form it was read:
        // the int if the int-only branch ran, otherwise the double.
        return executeAndSpecialize((state & 0b1010000000000) == 0 /* only int seen */ && (state & 0b1111111111) != 0 ? operandValue_ : (Object) (leftValue_));
    }

    /**
     * Evaluates the operand as an Object and then applies the same dispatch as executeObject.
     */
    private Object execute_generic2_(int state, VirtualFrame frameValue) {
        Object operandValue = this.operandNode.execute(frameValue);
        if ((state & 0b1100101111) != 0 /* is-active doInteger(int) || doGenericIntCase(Object, JSToNumericNode, InlinedConditionProfile, JavaScriptNode) || doSafeInteger(SafeInteger) || doDouble(double, JSToInt32Node) || doGenericBigIntCase(Object, JSToNumericNode, InlinedConditionProfile) || doBigInt(BigInt) || doOverloaded(JSOverloadedOperatorsObject, JSOverloadedBinaryNode) */) {
            if ((state & 0b0000000001) != 0 /* is-active doInteger(int) */ && operandValue instanceof Integer) {
                int integerOperand = (int) ((Integer) operandValue);
                assert DSLSupport.assertIdempotence(isInt);
                return doInteger(integerOperand);
            }
            if ((state & 0b0000000100) != 0 /* is-active doSafeInteger(SafeInteger) */ && operandValue instanceof SafeInteger) {
                SafeInteger safeIntegerOperand = (SafeInteger) operandValue;
                assert DSLSupport.assertIdempotence(isInt);
                return doSafeInteger(safeIntegerOperand);
            }
            if ((state & 0b0000001000) != 0 /* is-active doDouble(double, JSToInt32Node) */ && JSTypesGen.isImplicitDouble((state & 0b1110000000000) >>> 10, operandValue)) {
                double doubleOperand = JSTypesGen.asImplicitDouble((state & 0b1110000000000) >>> 10, operandValue);
                JSToInt32Node left = this.leftInt32;
                if (left != null) {
                    assert DSLSupport.assertIdempotence(isInt);
                    return doDouble(doubleOperand, left);
                }
            }
            if ((state & 0b0100000000) != 0 /* is-active doBigInt(BigInt) */ && operandValue instanceof BigInt) {
                BigInt bigIntOperand = (BigInt) operandValue;
                assert DSLSupport.assertIdempotence(!isInt);
                return doBigInt(bigIntOperand);
            }
            if ((state & 0b1000000000) != 0 /* is-active doOverloaded(JSOverloadedOperatorsObject, JSOverloadedBinaryNode) */ && operandValue instanceof JSOverloadedOperatorsObject) {
                JSOverloadedOperatorsObject right = (JSOverloadedOperatorsObject) operandValue;
                JSOverloadedBinaryNode overloadedOperatorNode__ = this.overloadedOperatorNode;
                if (overloadedOperatorNode__ != null) {
                    return doOverloaded(right, overloadedOperatorNode__);
                }
            }
            if ((state & 0b0000100010) != 0 /* is-active doGenericIntCase(Object, JSToNumericNode, InlinedConditionProfile, JavaScriptNode) || doGenericBigIntCase(Object, JSToNumericNode, InlinedConditionProfile) */) {
                if ((state & 0b0000000010) != 0 /* is-active doGenericIntCase(Object, JSToNumericNode, InlinedConditionProfile, JavaScriptNode) */) {
                    JSToNumericNode numeric = this.toNumeric;
                    if (numeric != null) {
                        JavaScriptNode op = this.innerOrNode;
                        if (op != null && !(hasOverloadedOperators(operandValue))) {
                            assert DSLSupport.assertIdempotence(isInt);
                            return doGenericIntCase(operandValue, numeric, INLINED_IS_BIG_INT, op);
                        }
                    }
                }
                if ((state & 0b0000100000) != 0 /* is-active doGenericBigIntCase(Object, JSToNumericNode, InlinedConditionProfile) */) {
                    JSToNumericNode numeric = this.toNumeric;
                    if (numeric != null && !(hasOverloadedOperators(operandValue))) {
                        assert DSLSupport.assertIdempotence(!isInt);
                        return doGenericBigIntCase(operandValue, numeric, INLINED_IS_BIG_INT);
                    }
                }
            }
        }
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return executeAndSpecialize(operandValue);
    }

    @Override
    public int executeInt(VirtualFrame frameValue) throws UnexpectedResultException {
        int state = this.state;
        // With bit 9 or bit 1 set, the result may not be an Integer, so it goes through the full
        // execute, and expectInteger throws UnexpectedResultException for any other type.
        if ((state & 0b1000000010) != 0 /* is-active doOverloaded(JSOverloadedOperatorsObject, JSOverloadedBinaryNode) || doGenericIntCase(Object, JSToNumericNode, InlinedConditionProfile, JavaScriptNode) */) {
            return JSTypesGen.expectInteger(execute(frameValue));
        } else if ((state & 0b1100) == 0 /* only-active doInteger(int) */ && (state & 0b1101) != 0) {
            return executeInt_int3_(state, frameValue);
        } else {
            // Among bits 0, 2 and 3 only bit 3 is set, so the double path runs.
            if ((state & 0b0101) == 0 /* only-active doDouble(double, JSToInt32Node) */ && (state & 0b1101) != 0) {
                return executeInt_double4_(state, frameValue);
            } else {
                // Covers mixes of bits 0, 2 and 3, and also states with none of them set, such as
                // 0 or a state with only BigInt or throwing bits.
                return executeInt_generic5_(state, frameValue);
            }
        }
    }

    private int executeInt_int3_(int state, VirtualFrame frameValue) throws UnexpectedResultException {
        int operandValue_;
        try {
            operandValue_ = this.operandNode.executeInt(frameValue);
        } catch (UnexpectedResultException ex) {
            CompilerDirectives.transferToInterpreterAndInvalidate();
            // executeAndSpecialize returns an Object; expectInteger turns a non-int result into
            // UnexpectedResultException for the caller of executeInt.
            return JSTypesGen.expectInteger(executeAndSpecialize(ex.getResult()));
        }
        {
            assert (state & 0b0000000001) != 0 /* is-active doInteger(int) */;
            assert DSLSupport.assertIdempotence(isInt);
            return doInteger(operandValue_);
        }
    }

    /**
     * Same typed operand evaluation as execute_double1_, except that results and fallbacks are
     * converted to int for executeInt.
     */
    private int executeInt_double4_(int state, VirtualFrame frameValue) throws UnexpectedResultException {
        double leftValue_;
        int operandValue_ = 0;
        try {
            if ((state & 0b1100000000000) == 0 /* only double seen */ && (state & 0b1111111111) != 0) {
                leftValue_ = this.operandNode.executeDouble(frameValue);
            } else if ((state & 0b1010000000000) == 0 /* only int seen */ && (state & 0b1111111111) != 0) {
                operandValue_ = this.operandNode.executeInt(frameValue);
                leftValue_ = JSTypes.intToDouble(operandValue_);
            } else {
                leftValue_ = JSTypesGen.expectImplicitDouble((state & 0b1110000000000) >>> 10, this.operandNode.execute(frameValue));
            }
        } catch (UnexpectedResultException ex) {
            CompilerDirectives.transferToInterpreterAndInvalidate();
            return JSTypesGen.expectInteger(executeAndSpecialize(ex.getResult()));
        }
        {
            assert (state & 0b0000001000) != 0 /* is-active doDouble(double, JSToInt32Node) */;
            JSToInt32Node left = this.leftInt32;
            if (left != null) {
                assert DSLSupport.assertIdempotence(isInt);
                return doDouble(leftValue_, left);
            }
        }
        CompilerDirectives.transferToInterpreterAndInvalidate();
        // As in execute_double1_, the operand is re-boxed as an int or a double by the kind bits,
        // and the result must then be an Integer.
        return JSTypesGen.expectInteger(executeAndSpecialize((state & 0b1010000000000) == 0 /* only int seen */ && (state & 0b1111111111) != 0 ? operandValue_ : (Object) (leftValue_)));
    }

    /**
     * Tests only doInteger, doSafeInteger and doDouble; any other value goes to
     * executeAndSpecialize, whose result must pass expectInteger.
     */
    private int executeInt_generic5_(int state, VirtualFrame frameValue) throws UnexpectedResultException {
        Object operandValue = this.operandNode.execute(frameValue);
        if ((state & 0b1101) != 0 /* is-active doInteger(int) || doSafeInteger(SafeInteger) || doDouble(double, JSToInt32Node) */) {
            if ((state & 0b0000000001) != 0 /* is-active doInteger(int) */ && operandValue instanceof Integer) {
                int integerOperand = (int) ((Integer) operandValue);
                assert DSLSupport.assertIdempotence(isInt);
                return doInteger(integerOperand);
            }
            if ((state & 0b0000000100) != 0 /* is-active doSafeInteger(SafeInteger) */ && operandValue instanceof SafeInteger) {
                SafeInteger safeIntegerOperand = (SafeInteger) operandValue;
                assert DSLSupport.assertIdempotence(isInt);
                return doSafeInteger(safeIntegerOperand);
            }
            if ((state & 0b0000001000) != 0 /* is-active doDouble(double, JSToInt32Node) */ && JSTypesGen.isImplicitDouble((state & 0b1110000000000) >>> 10, operandValue)) {
                double doubleOperand = JSTypesGen.asImplicitDouble((state & 0b1110000000000) >>> 10, operandValue);
                JSToInt32Node left = this.leftInt32;
                if (left != null) {
                    assert DSLSupport.assertIdempotence(isInt);
                    return doDouble(doubleOperand, left);
                }
            }
        }
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return JSTypesGen.expectInteger(executeAndSpecialize(operandValue));
    }

    @Override
    public void executeVoid(VirtualFrame frameValue) {
        int state = this.state;
        try {
            // Mask 0b1111110010 covers every specialization bit except 0, 2 and 3. With at least
            // one of those three set and nothing else, executeInt avoids boxing the result.
            if ((state & 0b1111110010) == 0 /* only-active doInteger(int) || doSafeInteger(SafeInteger) || doDouble(double, JSToInt32Node) */ && (state & 0b1111111111) != 0) {
                executeInt(frameValue);
                return;
            } else if ((state & 0b1100101111) != 0) {
                execute(frameValue);
                return;
            }
        } catch (UnexpectedResultException ex) {
            CompilerDirectives.transferToInterpreterAndInvalidate();
            return;
        }
        // Reached only when no value-returning bit is set. 0b11000000 tests bits 6 and 7 and
        // 0b11010000 tests bits 4, 6 and 7, so this branch requires doIntegerThrows alone among
        // the throwing cases.
        if ((state & 0b11000000) == 0 /* only-active doIntegerThrows(int) */ && (state & 0b11010000) != 0) {
            executeVoid_int6_(state, frameValue);
            return;
        }
        // Bits 4 and 7 are clear while a throwing bit is set, which leaves doDoubleThrows alone.
        if ((state & 0b10010000) == 0 /* only-active doDoubleThrows(double) */ && (state & 0b11010000) != 0) {
            executeVoid_double7_(state, frameValue);
            return;
        }
        // Handles state 0, doBigIntThrows, and mixes of the throwing bits.
        executeVoid_generic8_(state, frameValue);
    }

    /**
     * Int-typed evaluation for the case where only doIntegerThrows is active; that specialization
     * returns nothing and is called for its effect.
     */
    private void executeVoid_int6_(int state, VirtualFrame frameValue) {
        int operandValue_;
        try {
            operandValue_ = this.operandNode.executeInt(frameValue);
        } catch (UnexpectedResultException ex) {
            CompilerDirectives.transferToInterpreterAndInvalidate();
            executeAndSpecialize(ex.getResult());
            return;
        }
        {
            assert (state & 0b0000010000) != 0 /* is-active doIntegerThrows(int) */;
            assert DSLSupport.assertIdempotence(!isInt);
            doIntegerThrows(operandValue_);
            return;
        }
    }

    /**
     * Double-typed evaluation for the case where only doDoubleThrows is active, choosing
     * executeDouble, executeInt or execute by the kind bits.
     */
    private void executeVoid_double7_(int state, VirtualFrame frameValue) {
        double leftValue_;
        try {
            if ((state & 0b1100000000000) == 0 /* only double seen */ && (state & 0b1111111111) != 0) {
                leftValue_ = this.operandNode.executeDouble(frameValue);
            } else if ((state & 0b1010000000000) == 0 /* only int seen */ && (state & 0b1111111111) != 0) {
                // The int is widened in place and not kept, since the fallback here uses the value
                // from the exception instead.
                leftValue_ = JSTypes.intToDouble(this.operandNode.executeInt(frameValue));
            } else {
                leftValue_ = JSTypesGen.expectImplicitDouble((state & 0b1110000000000) >>> 10, this.operandNode.execute(frameValue));
            }
        } catch (UnexpectedResultException ex) {
            CompilerDirectives.transferToInterpreterAndInvalidate();
            executeAndSpecialize(ex.getResult());
            return;
        }
        {
            assert (state & 0b0001000000) != 0 /* is-active doDoubleThrows(double) */;
            assert DSLSupport.assertIdempotence(!isInt);
            doDoubleThrows(leftValue_);
            return;
        }
    }

    /**
     * Tests the three throwing specializations. A fresh node with state 0 also arrives here and
     * specializes using the value it has just evaluated.
     */
    private void executeVoid_generic8_(int state, VirtualFrame frameValue) {
        Object operandValue = this.operandNode.execute(frameValue);
        if ((state & 0b0011010000) != 0 /* is-active doIntegerThrows(int) || doDoubleThrows(double) || doBigIntThrows(BigInt) */) {
            if ((state & 0b0000010000) != 0 /* is-active doIntegerThrows(int) */ && operandValue instanceof Integer) {
                int integerOperand = (int) ((Integer) operandValue);
                assert DSLSupport.assertIdempotence(!isInt);
                doIntegerThrows(integerOperand);
                return;
            }
            if ((state & 0b0001000000) != 0 /* is-active doDoubleThrows(double) */ && JSTypesGen.isImplicitDouble((state & 0b1110000000000) >>> 10, operandValue)) {
                double doubleOperand = JSTypesGen.asImplicitDouble((state & 0b1110000000000) >>> 10, operandValue);
                assert DSLSupport.assertIdempotence(!isInt);
                doDoubleThrows(doubleOperand);
                return;
            }
            if ((state & 0b0010000000) != 0 /* is-active doBigIntThrows(BigInt) */ && operandValue instanceof BigInt) {
                BigInt bigIntOperand = (BigInt) operandValue;
                // Unlike the other two throwing cases, doBigIntThrows belongs to the isInt family,
                // so this assertion expects isInt to be true.
                assert DSLSupport.assertIdempotence(isInt);
                doBigIntThrows(bigIntOperand);
                return;
            }
        }
        CompilerDirectives.transferToInterpreterAndInvalidate();
        executeAndSpecialize(operandValue);
    }

    /**
     * Runs the first specialization whose guards accept operandValue, setting its bit and creating
     * any child it needs. Tests on bit 1 and bit 5 keep a narrow case from being added again once
     * its family's generic case has replaced it. For example, with isInt true an Integer first
     * sets bit 0; later, a value no narrow case accepts sets bit 1 and clears bits 0, 2, 3 and 7,
     * so subsequent Integers go straight to doGenericIntCase.
     */
    private Object executeAndSpecialize(Object operandValue) {
        int state = this.state;
        if ((state & 0b0000000010) == 0 /* is-not doGenericIntCase(Object, JSToNumericNode, InlinedConditionProfile, JavaScriptNode) */ && operandValue instanceof Integer) {
            int integerOperand = (int) ((Integer) operandValue);
            // isInt splits the cases into two families. True uses doInteger, doSafeInteger,
            // doDouble, doBigIntThrows and doGenericIntCase; false uses doIntegerThrows,
            // doDoubleThrows, doBigInt and doGenericBigIntCase.
            if (isInt) {
                this.state = state = state | 0b0000000001 /* add-active doInteger(int) */;
                return doInteger(integerOperand);
            }
        }
        if ((state & 0b0000000010) == 0 /* is-not doGenericIntCase(Object, JSToNumericNode, InlinedConditionProfile, JavaScriptNode) */ && operandValue instanceof SafeInteger && isInt) {
            SafeInteger safeIntegerOperand = (SafeInteger) operandValue;
            this.state = state = state | 0b0000000100 /* add-active doSafeInteger(SafeInteger) */;
            return doSafeInteger(safeIntegerOperand);
        }
        int implicitDoubleType;
        // specializeImplicitDouble returns a non-zero kind if the value converts to a double and 0
        // otherwise; the kind is saved in bits 10 to 12 for the fast paths.
        if ((state & 0b0000000010) == 0 /* is-not doGenericIntCase(Object, JSToNumericNode, InlinedConditionProfile, JavaScriptNode) */ && (implicitDoubleType = JSTypesGen.specializeImplicitDouble(operandValue)) != 0) {
            double doubleOperand = JSTypesGen.asImplicitDouble(implicitDoubleType, operandValue);
            if (isInt) {
                // insert adopts the new node as a child of this node before it is used.
                JSToInt32Node left = insert(JSToInt32Node.create());
                Objects.requireNonNull(left, "Specialization 'doDouble(double, JSToInt32Node)' cache 'leftInt32' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                // The fence orders the child's construction before its publication in the field,
                // so any thread that sees the field sees an initialized node; the state bit is
                // written only after that.
                VarHandle.storeStoreFence();
                this.leftInt32 = left;
                // Kinds accumulate by OR: for example, kind 1 and later kind 2 leave both bits 10
                // and 11 set, which the typed paths treat as mixed and handle through the Object
                // route.
                this.state = state = state | implicitDoubleType << 10 | 0b0000001000 /* add-active doDouble(double, JSToInt32Node) */;
                return doDouble(doubleOperand, left);
            }
        }
        if ((state & 0b0000100000) == 0 /* is-not doGenericBigIntCase(Object, JSToNumericNode, InlinedConditionProfile) */ && operandValue instanceof Integer) {
            int integerOperand = (int) ((Integer) operandValue);
            if (!isInt) {
                this.state = state = state | 0b0000010000 /* add-active doIntegerThrows(int) */;
                doIntegerThrows(integerOperand);
                // The throwing specializations return void, so null is returned if the call comes
                // back.
                return null;
            }
        }
        int implicitDoubleThrowsType;
        if ((state & 0b0000100000) == 0 /* is-not doGenericBigIntCase(Object, JSToNumericNode, InlinedConditionProfile) */ && (implicitDoubleThrowsType = JSTypesGen.specializeImplicitDouble(operandValue)) != 0) {
            double doubleOperand = JSTypesGen.asImplicitDouble(implicitDoubleThrowsType, operandValue);
            if (!isInt) {
                this.state = state = state | implicitDoubleThrowsType << 10 | 0b0001000000 /* add-active doDoubleThrows(double) */;
                doDoubleThrows(doubleOperand);
                return null;
            }
        }
        // BigInt operands split on isInt, and each branch is blocked once its family's generic
        // case is active.
        if (operandValue instanceof BigInt) {
            BigInt bigIntOperand = (BigInt) operandValue;
            if ((state & 0b0000000010) == 0 /* is-not doGenericIntCase(Object, JSToNumericNode, InlinedConditionProfile, JavaScriptNode) */ && isInt) {
                this.state = state = state | 0b0010000000 /* add-active doBigIntThrows(BigInt) */;
                doBigIntThrows(bigIntOperand);
                return null;
            }
            if ((state & 0b0000100000) == 0 /* is-not doGenericBigIntCase(Object, JSToNumericNode, InlinedConditionProfile) */ && !isInt) {
                this.state = state = state | 0b0100000000 /* add-active doBigInt(BigInt) */;
                return doBigInt(bigIntOperand);
            }
        }
        if (operandValue instanceof JSOverloadedOperatorsObject) {
            JSOverloadedOperatorsObject right = (JSOverloadedOperatorsObject) operandValue;
            // doOverloaded is never replaced. Its child is built from the name that
            // getOverloadedOperatorName() returns.
            JSOverloadedBinaryNode overloadedOperatorNode__ = insert(JSOverloadedBinaryNode.createNumeric(getOverloadedOperatorName()));
            Objects.requireNonNull(overloadedOperatorNode__, "Specialization 'doOverloaded(JSOverloadedOperatorsObject, JSOverloadedBinaryNode)' cache 'overloadedOperatorNode' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
            VarHandle.storeStoreFence();
            this.overloadedOperatorNode = overloadedOperatorNode__;
            this.state = state = state | 0b1000000000 /* add-active doOverloaded(JSOverloadedOperatorsObject, JSOverloadedBinaryNode) */;
            return doOverloaded(right, overloadedOperatorNode__);
        }
        // Fallback for the int family: it accepts any value without overloaded operators.
        if (!(hasOverloadedOperators(operandValue)) && isInt) {
            JSToNumericNode numeric;
            // toNumeric is shared with doGenericBigIntCase, so an instance created by that case is
            // reused here.
            if ((numeric = this.toNumeric) == null) {
                numeric = insert((JSToNumericNode.create()));
                if (numeric == null) {
                    throw new IllegalStateException("Specialization 'doGenericIntCase(Object, JSToNumericNode, InlinedConditionProfile, JavaScriptNode)' contains a shared cache with name 'toNumeric' that returned a default value for the cached initializer. Default values are not supported for shared cached initializers because the default value is reserved for the uninitialized state.");
                }
            }
            // The field is written only if it is still empty, so a shared child that is already in
            // place is never swapped out.
            if (this.toNumeric == null) {
                VarHandle.storeStoreFence();
                this.toNumeric = numeric;
            }
            JavaScriptNode op;
            {
                // makeCopy() supplies the innerOrNode child that this case receives.
                op = insert((makeCopy()));
                Objects.requireNonNull(op, "Specialization 'doGenericIntCase(Object, JSToNumericNode, InlinedConditionProfile, JavaScriptNode)' cache 'innerOrNode' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                VarHandle.storeStoreFence();
                this.innerOrNode = op;
                // leftInt32 belongs to doDouble. It is dropped because the state update that
                // follows clears bits 0, 2, 3 and 7 (mask 0b0010001101) and sets bit 1.
                this.leftInt32 = null;
                // replaces doInteger, doSafeInteger, doDouble and doBigIntThrows
                this.state = state = state & ~0b0010001101 | 0b0000000010 /* add-active doGenericIntCase(Object, JSToNumericNode, InlinedConditionProfile, JavaScriptNode) */;
                JSToNumericNode numeric__ = numeric;
                return doGenericIntCase(operandValue, numeric__, INLINED_IS_BIG_INT, op);
            }
        }
        // Fallback for the BigInt family; its state update clears bits 4, 6 and 8 (mask
        // 0b0101010000) and sets bit 5, and no separate child is needed beyond toNumeric.
        if (!(hasOverloadedOperators(operandValue)) && !(isInt)) {
            JSToNumericNode numeric;
            if ((numeric = this.toNumeric) == null) {
                numeric = insert((JSToNumericNode.create()));
                if (numeric == null) {
                    throw new IllegalStateException("Specialization 'doGenericBigIntCase(Object, JSToNumericNode, InlinedConditionProfile)' contains a shared cache with name 'toNumeric' that returned a default value for the cached initializer. Default values are not supported for shared cached initializers because the default value is reserved for the uninitialized state.");
                }
            }
            if (this.toNumeric == null) {
                VarHandle.storeStoreFence();
                this.toNumeric = numeric;
            }
            {
                JSToNumericNode numeric__ = numeric;
                // replaces doIntegerThrows, doDoubleThrows and doBigInt
                this.state = state = state & ~0b0101010000 | 0b0000100000 /* add-active doGenericBigIntCase(Object, JSToNumericNode, InlinedConditionProfile) */;
                return doGenericBigIntCase(operandValue, numeric__, INLINED_IS_BIG_INT);
            }
        }
        // Reached only when the value has overloaded operators but is not a
        // JSOverloadedOperatorsObject, since both generic cases exclude such values.
        throw new UnsupportedSpecializationException(this, new Node[] {this.operandNode}, operandValue);
    }

    @Override
    public NodeCost getCost() {
        int s = this.state;
        if ((s & 0b1111111111) == 0) {
            return NodeCost.UNINITIALIZED;
        } else if (((s & 0b1111111111) & ((s & 0b1111111111) - 1)) == 0) {
            return NodeCost.MONOMORPHIC;
        } else {
            return NodeCost.POLYMORPHIC;
        }
    }

    @Override
    public Introspection getIntrospectionData() {
        int s = this.state;
        ArrayList<Object> doDoubleCached = null;
        // A cached list is built only when the child is present, so doDouble reports active only
        // if both bit 3 and leftInt32 are set.
        if ((s & 0b0000001000) != 0 /* is-active doDouble(double, JSToInt32Node) */ && leftInt32 != null) {
            doDoubleCached = new ArrayList<>();
            doDoubleCached.add(Arrays.asList(new Object[] {leftInt32}));
        }
        ArrayList<Object> doOverloadedCached = null;
        if ((s & 0b1000000000) != 0 /* is-active doOverloaded(JSOverloadedOperatorsObject, JSOverloadedBinaryNode) */ && overloadedOperatorNode != null) {
            doOverloadedCached = new ArrayList<>();
            doOverloadedCached.add(Arrays.asList(new Object[] {overloadedOperatorNode}));
        }
        ArrayList<Object> doGenericIntCaseCached = null;
        if ((s & 0b0000000010) != 0 /* is-active doGenericIntCase(Object, JSToNumericNode, InlinedConditionProfile, JavaScriptNode) */ && toNumeric != null && innerOrNode != null) {
            doGenericIntCaseCached = new ArrayList<>();
            doGenericIntCaseCached.add(Arrays.asList(new Object[] {toNumeric, INLINED_IS_BIG_INT, innerOrNode}));
        }
        ArrayList<Object> doGenericBigIntCaseCached = null;
        if ((s & 0b0000100000) != 0 /* is-active doGenericBigIntCase(Object, JSToNumericNode, InlinedConditionProfile) */ && toNumeric != null) {
            doGenericBigIntCaseCached = new ArrayList<>();
            doGenericBigIntCaseCached.add(Arrays.asList(new Object[] {toNumeric, INLINED_IS_BIG_INT}));
        }
        // per specialization: name, 1 = active / 2 = excluded / 0 = inactive, cached values
        return Introspection.Provider.create(0,
            new Object[] {
                                "doInteger",
                                (s & 0b0000000001) != 0 ? (byte) 1 : (s & 0b0000000010) != 0 ? (byte) 2 : (byte) 0,
                                null
            },
            new Object[] {
                                "doSafeInteger",
                                (s & 0b0000000100) != 0 ? (byte) 1 : (s & 0b0000000010) != 0 ? (byte) 2 : (byte) 0,
                                null
            },
            new Object[] {
                                "doDouble",
                                doDoubleCached != null ? (byte) 1 : (s & 0b0000000010) != 0 ? (byte) 2 : (byte) 0,
                                doDoubleCached
            },
            new Object[] {
                                "doIntegerThrows",
                                (s & 0b0000010000) != 0 ? (byte) 1 : (s & 0b0000100000) != 0 ? (byte) 2 : (byte) 0,
                                null
            },
            new Object[] {
                                "doDoubleThrows",
                                (s & 0b0001000000) != 0 ? (byte) 1 : (s & 0b0000100000) != 0 ? (byte) 2 : (byte) 0,
                                null
            },
            new Object[] {
                                "doBigIntThrows",
                                (s & 0b0010000000) != 0 ? (byte) 1 : (s & 0b0000000010) != 0 ? (byte) 2 : (byte) 0,
                                null
            },
            new Object[] {
                                "doBigInt",
                                (s & 0b0100000000) != 0 ? (byte) 1 : (s & 0b0000100000) != 0 ? (byte) 2 : (byte) 0,
                                null
            },
            new Object[] {
                                "doOverloaded",
                                doOverloadedCached != null ? (byte) 1 : (byte) 0,
                                doOverloadedCached
            },
            new Object[] {
                                "doGenericIntCase",
                                doGenericIntCaseCached != null ? (byte) 1 : (byte) 0,
                                doGenericIntCaseCached
            },
            new Object[] {
                                "doGenericBigIntCase",
                                doGenericBigIntCaseCached != null ? (byte) 1 : (byte) 0,
                                doGenericBigIntCaseCached
            });
    }

    /**
     * Factory for this node; the annotation declares that it never returns null.
     */
    @NeverDefault
    public static JSBitwiseOrConstantNode create(JavaScriptNode operand, Object right) {
        return new JSBitwiseOrConstantNodeGen(operand, right);
    }

}

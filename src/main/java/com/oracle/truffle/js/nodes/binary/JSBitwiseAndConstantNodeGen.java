/*
 * Self-specializing node that evaluates its one operand child and hands the value to one of ten
 * specialization methods of its superclass, chosen by the value's type and by the superclass flag
 * isInt. The int field state_0_ records which specializations have been seen. Each execute method
 * reads it once, tries the active ones in a fixed order and, when none match, returns to the
 * interpreter and calls executeAndSpecialize, which sets the matching bit, creates any cached
 * child and runs the specialization. The typed entry points (execute, executeInt, executeVoid)
 * take a narrower path when only one specialization is active, so the operand can be read unboxed.
 * Two generic specializations, one for each isInt value, clear the narrower bits they take over.
 */
package com.oracle.truffle.js.nodes.binary;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.CompilerDirectives.CompilationFinal;
import com.oracle.truffle.api.dsl.DSLSupport;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.InlineSupport.InlineTarget;
import com.oracle.truffle.api.dsl.InlineSupport.StateField;
import com.oracle.truffle.api.dsl.InlineSupport.UnsafeAccessedField;
import com.oracle.truffle.api.dsl.Introspection;
import com.oracle.truffle.api.dsl.NeverDefault;
import com.oracle.truffle.api.dsl.UnsupportedSpecializationException;
import com.oracle.truffle.api.frame.VirtualFrame;
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.api.nodes.Node.Child;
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

/**
 * Concrete node, built only through create, that also reports its specialization state to tools
 * through Introspection.
 */
@GeneratedBy(JSBitwiseAndConstantNode.class)
public final class JSBitwiseAndConstantNodeGen extends JSBitwiseAndConstantNode implements Introspection.Provider {

    /**
     * Handle onto state_0_, used here only to carve out the bit range that belongs to the inlined
     * profile; the profile reads and writes those bits itself.
     */
    private static final StateField STATE_0_UPDATER = StateField.create(MethodHandles.lookup(), "state_0_");
    /**
     * subUpdater(13, 2) gives the profile two bits starting at bit 13. The same profile object is
     * passed to both generic specializations, so they share one profile and need no field of their
     * own.
     */
    private static final InlinedConditionProfile INLINED_IS_BIG_INT = InlinedConditionProfile.inline(InlineTarget.create(InlinedConditionProfile.class,
                    STATE_0_UPDATER.subUpdater(13, 2)));

    /*
     * Bits 0-9: active specializations, bits 10-12: implicit double cast, bits 13-14: inlined
     * isBigInt profile.
     */
    @CompilationFinal @UnsafeAccessedField private int state_0_;
    /**
     * Shared between doGeneric and doGenericBigIntCase: whichever is installed first creates it,
     * and the other reuses it. It stays null until then.
     */
    @Child private JSToNumericNode toNumeric;
    /**
     * Cache for doDouble, set together with bit 3. It is cleared when doGeneric takes over
     * doDouble, so the fast paths test it for null before use.
     */
    @Child private JSToInt32Node double_leftInt32_;
    /**
     * Created once, on the first JSOverloadedOperatorsObject value, from the superclass's
     * getOverloadedOperatorName().
     */
    @Child private JSOverloadedBinaryNode overloaded_overloadedOperatorNode_;
    /**
     * Node made by makeCopy() when doGeneric is first chosen; null before that.
     */
    @Child private JavaScriptNode generic_innerAndNode_;

    /**
     * Reached only through create. State starts at zero, so the first run of any entry point goes
     * to executeAndSpecialize.
     */
    private JSBitwiseAndConstantNodeGen(JavaScriptNode operandNode, Object right) {
        super(operandNode, right);
    }

    /**
     * Takes an operand value that has already been evaluated. Mask 0b1100101111 covers bits 0, 1,
     * 2, 3, 5, 8 and 9, the value-returning specializations. The *Throws bits 4, 6 and 7 are not
     * tried here, so a value that fits only one of them goes through executeAndSpecialize.
     */
    @Override
    public Object executeObject(Object frameValue) {
        // State is read once into a local, so every check in this call sees the same bits.
        int state_0 = this.state_0_;
        if ((state_0 & 0b1100101111) != 0) {
            if ((state_0 & 0b1) != 0 && frameValue instanceof Integer) {
                int frameValue1 = (int) frameValue;
                // In runs with assertions enabled, checks that the isInt guard tested when the bit
                // was set still holds. This is why the guard is not tested again on the fast path.
                assert DSLSupport.assertIdempotence(isInt);
                return doInteger(frameValue1);
            }
            if ((state_0 & 0b100) != 0 && frameValue instanceof SafeInteger) {
                SafeInteger frameValue1 = (SafeInteger) frameValue;
                assert DSLSupport.assertIdempotence(isInt);
                return doSafeInteger(frameValue1);
            }
            // Bits 10-12 hold the implicit-cast codes recorded at specialization, and shifting
            // right by 10 recovers them. Only source types already recorded are accepted as double
            // here.
            if ((state_0 & 0b1000) != 0 && JSTypesGen.isImplicitDouble((state_0 & 0b1110000000000) >>> 10, frameValue)) {
                double frameValue1 = JSTypesGen.asImplicitDouble((state_0 & 0b1110000000000) >>> 10, frameValue);
                JSToInt32Node leftInt32__ = this.double_leftInt32_;
                // The cached child can be null even with bit 3 set, for example once doGeneric has
                // cleared it. The value then falls through to the later checks.
                if (leftInt32__ != null) {
                    assert DSLSupport.assertIdempotence(isInt);
                    return doDouble(frameValue1, leftInt32__);
                }
            }
            if ((state_0 & 0b100000000) != 0 && frameValue instanceof BigInt) {
                BigInt frameValue1 = (BigInt) frameValue;
                assert DSLSupport.assertIdempotence(!isInt);
                return doBigInt(frameValue1);
            }
            // doOverloaded has no guard besides the type test and the presence of its cached
            // child.
            if ((state_0 & 0b1000000000) != 0 && frameValue instanceof JSOverloadedOperatorsObject) {
                JSOverloadedOperatorsObject overloadedValue1 = (JSOverloadedOperatorsObject) frameValue;
                JSOverloadedBinaryNode overloaded_overloadedOperatorNode__1 = this.overloaded_overloadedOperatorNode_;
                if (overloaded_overloadedOperatorNode__1 != null) {
                    return doOverloaded(overloadedValue1, overloaded_overloadedOperatorNode__1);
                }
            }
            // Bits 1 and 5 are the generic specializations. They are checked last, so the typed
            // specializations win when both match.
            if ((state_0 & 0b100010) != 0) {
                if ((state_0 & 0b10) != 0) {
                    JSToNumericNode toNumeric__1 = this.toNumeric;
                    if (toNumeric__1 != null) {
                        JavaScriptNode innerAndNode__ = this.generic_innerAndNode_;
                        // Values with overloaded operators are left to doOverloaded, so both
                        // generic cases turn them away.
                        if (innerAndNode__ != null && !hasOverloadedOperators(frameValue)) {
                            assert DSLSupport.assertIdempotence(isInt);
                            return doGeneric(frameValue, toNumeric__1, INLINED_IS_BIG_INT, innerAndNode__);
                        }
                    }
                }
                if ((state_0 & 0b100000) != 0) {
                    JSToNumericNode toNumeric__1 = this.toNumeric;
                    if (toNumeric__1 != null && !hasOverloadedOperators(frameValue)) {
                        assert DSLSupport.assertIdempotence(!isInt);
                        return doGenericBigIntCase(frameValue, toNumeric__1, INLINED_IS_BIG_INT);
                    }
                }
            }
        }
        // No active specialization matched. Compiled code for this node is invalidated and
        // execution returns to the interpreter before the state is changed.
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return executeAndSpecialize(frameValue);
    }

    /**
     * Same dispatch as executeObject, for a caller that has already evaluated the operand; the
     * frame is not read.
     */
    @Override
    public Object execute(VirtualFrame frameValue, Object operandValue) {
        int state_0 = this.state_0_;
        if ((state_0 & 0b1100101111) != 0) {
            if ((state_0 & 0b1) != 0 && operandValue instanceof Integer) {
                int operandValue1 = (int) operandValue;
                assert DSLSupport.assertIdempotence(isInt);
                return doInteger(operandValue1);
            }
            if ((state_0 & 0b100) != 0 && operandValue instanceof SafeInteger) {
                SafeInteger operandValue1 = (SafeInteger) operandValue;
                assert DSLSupport.assertIdempotence(isInt);
                return doSafeInteger(operandValue1);
            }
            if ((state_0 & 0b1000) != 0 && JSTypesGen.isImplicitDouble((state_0 & 0b1110000000000) >>> 10, operandValue)) {
                double operandValue1 = JSTypesGen.asImplicitDouble((state_0 & 0b1110000000000) >>> 10, operandValue);
                JSToInt32Node leftInt32__ = this.double_leftInt32_;
                if (leftInt32__ != null) {
                    assert DSLSupport.assertIdempotence(isInt);
                    return doDouble(operandValue1, leftInt32__);
                }
            }
            if ((state_0 & 0b100000000) != 0 && operandValue instanceof BigInt) {
                BigInt operandValue1 = (BigInt) operandValue;
                assert DSLSupport.assertIdempotence(!isInt);
                return doBigInt(operandValue1);
            }
            if ((state_0 & 0b1000000000) != 0 && operandValue instanceof JSOverloadedOperatorsObject) {
                JSOverloadedOperatorsObject overloadedValue1 = (JSOverloadedOperatorsObject) operandValue;
                JSOverloadedBinaryNode overloaded_overloadedOperatorNode__1 = this.overloaded_overloadedOperatorNode_;
                if (overloaded_overloadedOperatorNode__1 != null) {
                    return doOverloaded(overloadedValue1, overloaded_overloadedOperatorNode__1);
                }
            }
            if ((state_0 & 0b100010) != 0) {
                if ((state_0 & 0b10) != 0) {
                    JSToNumericNode toNumeric__1 = this.toNumeric;
                    if (toNumeric__1 != null) {
                        JavaScriptNode innerAndNode__ = this.generic_innerAndNode_;
                        if (innerAndNode__ != null && !hasOverloadedOperators(operandValue)) {
                            assert DSLSupport.assertIdempotence(isInt);
                            return doGeneric(operandValue, toNumeric__1, INLINED_IS_BIG_INT, innerAndNode__);
                        }
                    }
                }
                if ((state_0 & 0b100000) != 0) {
                    JSToNumericNode toNumeric__1 = this.toNumeric;
                    if (toNumeric__1 != null && !hasOverloadedOperators(operandValue)) {
                        assert DSLSupport.assertIdempotence(!isInt);
                        return doGenericBigIntCase(operandValue, toNumeric__1, INLINED_IS_BIG_INT);
                    }
                }
            }
        }
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return executeAndSpecialize(operandValue);
    }

    /**
     * Chooses how to read the operand from the state. If doInteger is the only value-returning bit
     * set, the operand is read as int; if doDouble is the only one, as double; otherwise as
     * Object. For example, state 0b1 goes to execute_int0, 0b1000 to execute_double1, and 0b1001
     * or 0 to execute_generic2.
     */
    @Override
    public Object execute(VirtualFrame frameValue) {
        int state_0 = this.state_0_;
        if ((state_0 & 0b1100101110) == 0 && (state_0 & 0b1100101111) != 0) {
            return execute_int0(state_0, frameValue);
        }
        if ((state_0 & 0b1100100111) == 0 && (state_0 & 0b1100101111) != 0) {
            return execute_double1(state_0, frameValue);
        }
        return execute_generic2(state_0, frameValue);
    }

    /**
     * If the operand produces a non-int, the value carried by the exception is passed to
     * executeAndSpecialize, so the operand is not evaluated twice.
     */
    private Object execute_int0(int state_0, VirtualFrame frameValue) {
        int operandNodeValue_;
        try {
            operandNodeValue_ = operandNode.executeInt(frameValue);
        } catch (UnexpectedResultException ex) {
            CompilerDirectives.transferToInterpreterAndInvalidate();
            return executeAndSpecialize(ex.getResult());
        }
        assert (state_0 & 0b1) != 0;
        assert DSLSupport.assertIdempotence(isInt);
        return doInteger(operandNodeValue_);
    }

    /**
     * Reads the operand in the narrowest form that the recorded cast codes allow.
     * operandNodeIntValue keeps the raw int so it can be reboxed if respecialization is needed.
     */
    private Object execute_double1(int state_0, VirtualFrame frameValue) {
        int operandNodeIntValue = 0;
        double operandNodeValue__;
        try {
            // With cast bits 11 and 12 clear, the operand is read with executeDouble. With only
            // bit 11 set, it is read as int and widened. Any other mix reads an Object and
            // converts it using the full cast code.
            if ((state_0 & 0b1100000000000) == 0 && (state_0 & 0b1111111111) != 0) {
                operandNodeValue__ = operandNode.executeDouble(frameValue);
            } else if ((state_0 & 0b1010000000000) == 0 && (state_0 & 0b1111111111) != 0) {
                operandNodeIntValue = operandNode.executeInt(frameValue);
                operandNodeValue__ = JSTypes.intToDouble(operandNodeIntValue);
            } else {
                operandNodeValue__ = JSTypesGen.expectImplicitDouble((state_0 & 0b1110000000000) >>> 10, operandNode.execute(frameValue));
            }
        } catch (UnexpectedResultException ex) {
            CompilerDirectives.transferToInterpreterAndInvalidate();
            return executeAndSpecialize(ex.getResult());
        }
        // Holds because execute routes here only when bit 3 is the sole value-returning bit.
        assert (state_0 & 0b1000) != 0;
        JSToInt32Node leftInt32__ = this.double_leftInt32_;
        if (leftInt32__ != null) {
            assert DSLSupport.assertIdempotence(isInt);
            return doDouble(operandNodeValue__, leftInt32__);
        }
        // Without the cached child, the value goes to executeAndSpecialize. It is reboxed as
        // Integer when it was read through executeInt, so its original type drives the new
        // specialization.
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return executeAndSpecialize((state_0 & 0b1010000000000) == 0 && (state_0 & 0b1111111111) != 0 ? (Object) Integer.valueOf(operandNodeIntValue)
                        : Double.valueOf(operandNodeValue__));
    }

    /**
     * Evaluates the operand once as Object, then makes the same ordered checks as executeObject.
     */
    private Object execute_generic2(int state_0, VirtualFrame frameValue) {
        Object operandValue = operandNode.execute(frameValue);
        if ((state_0 & 0b1100101111) != 0) {
            if ((state_0 & 0b1) != 0 && operandValue instanceof Integer) {
                int operandValue1 = (int) operandValue;
                assert DSLSupport.assertIdempotence(isInt);
                return doInteger(operandValue1);
            }
            if ((state_0 & 0b100) != 0 && operandValue instanceof SafeInteger) {
                SafeInteger operandValue1 = (SafeInteger) operandValue;
                assert DSLSupport.assertIdempotence(isInt);
                return doSafeInteger(operandValue1);
            }
            if ((state_0 & 0b1000) != 0 && JSTypesGen.isImplicitDouble((state_0 & 0b1110000000000) >>> 10, operandValue)) {
                double operandValue1 = JSTypesGen.asImplicitDouble((state_0 & 0b1110000000000) >>> 10, operandValue);
                JSToInt32Node leftInt32__ = this.double_leftInt32_;
                if (leftInt32__ != null) {
                    assert DSLSupport.assertIdempotence(isInt);
                    return doDouble(operandValue1, leftInt32__);
                }
            }
            if ((state_0 & 0b100000000) != 0 && operandValue instanceof BigInt) {
                BigInt operandValue1 = (BigInt) operandValue;
                assert DSLSupport.assertIdempotence(!isInt);
                return doBigInt(operandValue1);
            }
            if ((state_0 & 0b1000000000) != 0 && operandValue instanceof JSOverloadedOperatorsObject) {
                JSOverloadedOperatorsObject overloadedValue1 = (JSOverloadedOperatorsObject) operandValue;
                JSOverloadedBinaryNode overloaded_overloadedOperatorNode__1 = this.overloaded_overloadedOperatorNode_;
                if (overloaded_overloadedOperatorNode__1 != null) {
                    return doOverloaded(overloadedValue1, overloaded_overloadedOperatorNode__1);
                }
            }
            if ((state_0 & 0b100010) != 0) {
                if ((state_0 & 0b10) != 0) {
                    JSToNumericNode toNumeric__1 = this.toNumeric;
                    if (toNumeric__1 != null) {
                        JavaScriptNode innerAndNode__ = this.generic_innerAndNode_;
                        if (innerAndNode__ != null && !hasOverloadedOperators(operandValue)) {
                            assert DSLSupport.assertIdempotence(isInt);
                            return doGeneric(operandValue, toNumeric__1, INLINED_IS_BIG_INT, innerAndNode__);
                        }
                    }
                }
                if ((state_0 & 0b100000) != 0) {
                    JSToNumericNode toNumeric__1 = this.toNumeric;
                    if (toNumeric__1 != null && !hasOverloadedOperators(operandValue)) {
                        assert DSLSupport.assertIdempotence(!isInt);
                        return doGenericBigIntCase(operandValue, toNumeric__1, INLINED_IS_BIG_INT);
                    }
                }
            }
        }
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return executeAndSpecialize(operandValue);
    }

    /**
     * When doGeneric or doOverloaded is active (mask 0b1000000010), the result may be of any type.
     * It then goes through execute and expectInteger, which throws UnexpectedResultException
     * carrying the value when it is not an int. Otherwise only bits 0, 2 and 3 are considered,
     * with the same int-only and double-only shortcuts as execute.
     */
    @Override
    public int executeInt(VirtualFrame frameValue) throws UnexpectedResultException {
        int state_0 = this.state_0_;
        if ((state_0 & 0b1000000010) != 0) {
            return JSTypesGen.expectInteger(execute(frameValue));
        }
        // State 0b1 selects executeInt_int3 and 0b1000 selects executeInt_double4. 0b101 fails
        // both tests and goes to executeInt_generic5.
        if ((state_0 & 0b1100) == 0 && (state_0 & 0b1101) != 0) {
            return executeInt_int3(state_0, frameValue);
        }
        if ((state_0 & 0b101) == 0 && (state_0 & 0b1101) != 0) {
            return executeInt_double4(state_0, frameValue);
        }
        return executeInt_generic5(state_0, frameValue);
    }

    private int executeInt_int3(int state_0, VirtualFrame frameValue) throws UnexpectedResultException {
        int operandNodeValue_;
        try {
            operandNodeValue_ = operandNode.executeInt(frameValue);
        } catch (UnexpectedResultException ex) {
            CompilerDirectives.transferToInterpreterAndInvalidate();
            // The respecialized result may be something other than an int. In that case
            // expectInteger passes it back to the caller inside an UnexpectedResultException.
            return JSTypesGen.expectInteger(executeAndSpecialize(ex.getResult()));
        }
        assert (state_0 & 0b1) != 0;
        assert DSLSupport.assertIdempotence(isInt);
        return doInteger(operandNodeValue_);
    }

    private int executeInt_double4(int state_0, VirtualFrame frameValue) throws UnexpectedResultException {
        int operandNodeIntValue = 0;
        double operandNodeValue__;
        try {
            if ((state_0 & 0b1100000000000) == 0 && (state_0 & 0b1111111111) != 0) {
                operandNodeValue__ = operandNode.executeDouble(frameValue);
            } else if ((state_0 & 0b1010000000000) == 0 && (state_0 & 0b1111111111) != 0) {
                operandNodeIntValue = operandNode.executeInt(frameValue);
                operandNodeValue__ = JSTypes.intToDouble(operandNodeIntValue);
            } else {
                operandNodeValue__ = JSTypesGen.expectImplicitDouble((state_0 & 0b1110000000000) >>> 10, operandNode.execute(frameValue));
            }
        } catch (UnexpectedResultException ex) {
            CompilerDirectives.transferToInterpreterAndInvalidate();
            return JSTypesGen.expectInteger(executeAndSpecialize(ex.getResult()));
        }
        // Holds because executeInt routes here only when bit 3 is the sole set bit among 0, 2 and
        // 3.
        assert (state_0 & 0b1000) != 0;
        JSToInt32Node leftInt32__ = this.double_leftInt32_;
        if (leftInt32__ != null) {
            assert DSLSupport.assertIdempotence(isInt);
            return doDouble(operandNodeValue__, leftInt32__);
        }
        CompilerDirectives.transferToInterpreterAndInvalidate();
        // Same reboxing rule as execute_double1, with the result then required to be an int.
        return JSTypesGen.expectInteger(executeAndSpecialize((state_0 & 0b1010000000000) == 0 && (state_0 & 0b1111111111) != 0
                        ? (Object) Integer.valueOf(operandNodeIntValue) : Double.valueOf(operandNodeValue__)));
    }

    /**
     * Only the int-returning specializations (bits 0, 2 and 3) are tried. Any other value goes to
     * executeAndSpecialize, and its result must still be an int.
     */
    private int executeInt_generic5(int state_0, VirtualFrame frameValue) throws UnexpectedResultException {
        Object operandValue = operandNode.execute(frameValue);
        if ((state_0 & 0b1101) != 0) {
            if ((state_0 & 0b1) != 0 && operandValue instanceof Integer) {
                int operandValue1 = (int) operandValue;
                assert DSLSupport.assertIdempotence(isInt);
                return doInteger(operandValue1);
            }
            if ((state_0 & 0b100) != 0 && operandValue instanceof SafeInteger) {
                SafeInteger operandValue1 = (SafeInteger) operandValue;
                assert DSLSupport.assertIdempotence(isInt);
                return doSafeInteger(operandValue1);
            }
            if ((state_0 & 0b1000) != 0 && JSTypesGen.isImplicitDouble((state_0 & 0b1110000000000) >>> 10, operandValue)) {
                double operandValue1 = JSTypesGen.asImplicitDouble((state_0 & 0b1110000000000) >>> 10, operandValue);
                JSToInt32Node leftInt32__ = this.double_leftInt32_;
                if (leftInt32__ != null) {
                    assert DSLSupport.assertIdempotence(isInt);
                    return doDouble(operandValue1, leftInt32__);
                }
            }
        }
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return JSTypesGen.expectInteger(executeAndSpecialize(operandValue));
    }

    /**
     * The result is discarded. If bits 0, 2 and 3 are the only ones set among 0-9, executeInt is
     * reused; if any value-returning bit is set, execute is reused. Otherwise only *Throws
     * specializations are active, or none, and the paths below call them for their effect. A state
     * of 0 fails every test and so specializes through executeVoid_generic8.
     */
    @Override
    public void executeVoid(VirtualFrame frameValue) {
        int state_0 = this.state_0_;
        try {
            // Mask 0b1111110010 covers bits 1 and 4-9. Zero there, with some bit set, means only
            // bits 0, 2 or 3 are active.
            if ((state_0 & 0b1111110010) == 0 && (state_0 & 0b1111111111) != 0) {
                executeInt(frameValue);
                return;
            }
            if ((state_0 & 0b1100101111) != 0) {
                execute(frameValue);
                return;
            }
        } catch (UnexpectedResultException ex) {
            CompilerDirectives.transferToInterpreterAndInvalidate();
            return;
        }
        // Among bits 4, 6 and 7: only bit 4 set gives an int read, only bit 6 set gives a double
        // read, and any other mix reads an Object.
        if ((state_0 & 0b11000000) == 0 && (state_0 & 0b11010000) != 0) {
            executeVoid_int6(state_0, frameValue);
            return;
        }
        if ((state_0 & 0b10010000) == 0 && (state_0 & 0b11010000) != 0) {
            executeVoid_double7(state_0, frameValue);
            return;
        }
        executeVoid_generic8(state_0, frameValue);
    }

    /**
     * Runs only when doIntegerThrows is the sole active void specialization. That specialization
     * belongs to the !isInt family, as the assertion checks.
     */
    private void executeVoid_int6(int state_0, VirtualFrame frameValue) {
        int operandNodeValue_;
        try {
            operandNodeValue_ = operandNode.executeInt(frameValue);
        } catch (UnexpectedResultException ex) {
            CompilerDirectives.transferToInterpreterAndInvalidate();
            executeAndSpecialize(ex.getResult());
            return;
        }
        assert (state_0 & 0b10000) != 0;
        assert DSLSupport.assertIdempotence(!isInt);
        doIntegerThrows(operandNodeValue_);
    }

    /**
     * Uses the same narrow-read rules on the cast bits as execute_double1, but feeds
     * doDoubleThrows and needs no reboxing.
     */
    private void executeVoid_double7(int state_0, VirtualFrame frameValue) {
        double operandNodeValue__;
        try {
            if ((state_0 & 0b1100000000000) == 0 && (state_0 & 0b1111111111) != 0) {
                operandNodeValue__ = operandNode.executeDouble(frameValue);
            } else if ((state_0 & 0b1010000000000) == 0 && (state_0 & 0b1111111111) != 0) {
                operandNodeValue__ = JSTypes.intToDouble(operandNode.executeInt(frameValue));
            } else {
                operandNodeValue__ = JSTypesGen.expectImplicitDouble((state_0 & 0b1110000000000) >>> 10, operandNode.execute(frameValue));
            }
        } catch (UnexpectedResultException ex) {
            CompilerDirectives.transferToInterpreterAndInvalidate();
            executeAndSpecialize(ex.getResult());
            return;
        }
        assert (state_0 & 0b1000000) != 0;
        assert DSLSupport.assertIdempotence(!isInt);
        doDoubleThrows(operandNodeValue__);
    }

    /**
     * Tries the three *Throws specializations in order. doIntegerThrows and doDoubleThrows belong
     * to the !isInt family, and doBigIntThrows to the isInt family.
     */
    private void executeVoid_generic8(int state_0, VirtualFrame frameValue) {
        Object operandValue = operandNode.execute(frameValue);
        if ((state_0 & 0b11010000) != 0) {
            if ((state_0 & 0b10000) != 0 && operandValue instanceof Integer) {
                int operandValue1 = (int) operandValue;
                assert DSLSupport.assertIdempotence(!isInt);
                doIntegerThrows(operandValue1);
                return;
            }
            if ((state_0 & 0b1000000) != 0 && JSTypesGen.isImplicitDouble((state_0 & 0b1110000000000) >>> 10, operandValue)) {
                double operandValue1 = JSTypesGen.asImplicitDouble((state_0 & 0b1110000000000) >>> 10, operandValue);
                assert DSLSupport.assertIdempotence(!isInt);
                doDoubleThrows(operandValue1);
                return;
            }
            if ((state_0 & 0b10000000) != 0 && operandValue instanceof BigInt) {
                BigInt operandValue1 = (BigInt) operandValue;
                assert DSLSupport.assertIdempotence(isInt);
                doBigIntThrows(operandValue1);
                return;
            }
        }
        CompilerDirectives.transferToInterpreterAndInvalidate();
        executeAndSpecialize(operandValue);
    }

    /**
     * Tests the candidates in a fixed order, sets the first match's bit in state_0_ along with any
     * cast code or cache, then runs it. isInt splits them into two families. doInteger,
     * doSafeInteger, doDouble, doBigIntThrows and doGeneric serve isInt. doIntegerThrows,
     * doDoubleThrows, doBigInt and doGenericBigIntCase serve the other case. doOverloaded serves
     * both.
     */
    private Object executeAndSpecialize(Object frameValue) {
        int state_0 = this.state_0_;
        // Bit 1 (doGeneric) means the isInt family's narrow cases have been taken over, so they
        // are not offered again.
        if ((state_0 & 0b10) == 0) {
            if (frameValue instanceof Integer) {
                int frameValue1 = (int) frameValue;
                // isInt is tested after the type, so when isInt is false an Integer moves on to
                // doIntegerThrows below.
                if (isInt) {
                    state_0_ = state_0 = state_0 | 0b1;
                    return doInteger(frameValue1);
                }
            }
        }
        if ((state_0 & 0b10) == 0) {
            if (frameValue instanceof SafeInteger) {
                SafeInteger frameValue1 = (SafeInteger) frameValue;
                if (isInt) {
                    state_0_ = state_0 = state_0 | 0b100;
                    return doSafeInteger(frameValue1);
                }
            }
        }
        int doubleCast1;
        if ((state_0 & 0b10) == 0) {
            // A result of 0 means the value has no implicit double cast. Otherwise the code
            // returned is stored into bits 10-12 by the shift below.
            if ((doubleCast1 = JSTypesGen.specializeImplicitDouble(frameValue)) != 0) {
                double frameValueDouble1 = JSTypesGen.asImplicitDouble(doubleCast1, frameValue);
                if ((isInt)) {
                    // The conversion child is created only when doDouble is first chosen.
                    JSToInt32Node leftInt32__ = insert(JSToInt32Node.create());
                    Objects.requireNonNull(leftInt32__,
                                    "Specialization 'doDouble(double, JSToInt32Node)' cache 'leftInt32' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                    // Orders the inserted child's construction before the field write that
                    // publishes it, so a thread reading the field sees an initialized node.
                    VarHandle.storeStoreFence();
                    double_leftInt32_ = leftInt32__;
                    // OR-ing the cast code keeps codes recorded earlier, so the fast paths accept
                    // every source type this node has seen.
                    state_0_ = state_0 = state_0 | (doubleCast1 << 10) | 0b1000;
                    return doDouble(frameValueDouble1, leftInt32__);
                }
            }
        }
        if ((state_0 & 0b100000) == 0) {
            if (frameValue instanceof Integer) {
                int frameValue1 = (int) frameValue;
                if (!isInt) {
                    state_0_ = state_0 = state_0 | 0b10000;
                    // The *Throws specializations give this node no value, so null is returned if
                    // they return normally.
                    doIntegerThrows(frameValue1);
                    return null;
                }
            }
        }
        int doubleCast2;
        if ((state_0 & 0b100000) == 0) {
            if ((doubleCast2 = JSTypesGen.specializeImplicitDouble(frameValue)) != 0) {
                double frameValueDouble2 = JSTypesGen.asImplicitDouble(doubleCast2, frameValue);
                if ((!isInt)) {
                    // Same cast-code accumulation as for doDouble, but this specialization needs
                    // no cache.
                    state_0_ = state_0 = state_0 | (doubleCast2 << 10) | 0b1000000;
                    doDoubleThrows(frameValueDouble2);
                    return null;
                }
            }
        }
        // A BigInt goes to doBigIntThrows when isInt is true and to doBigInt otherwise. Each is
        // blocked once its family's generic bit is set.
        if (frameValue instanceof BigInt) {
            BigInt frameValue1 = (BigInt) frameValue;
            if ((state_0 & 0b10) == 0 && isInt) {
                state_0_ = state_0 = state_0 | 0b10000000;
                doBigIntThrows(frameValue1);
                return null;
            }
            if ((state_0 & 0b100000) == 0 && !isInt) {
                state_0_ = state_0 = state_0 | 0b100000000;
                return doBigInt(frameValue1);
            }
        }
        // No exclusion check: neither generic specialization clears bit 9, so doOverloaded stays
        // available alongside them.
        if (frameValue instanceof JSOverloadedOperatorsObject) {
            JSOverloadedOperatorsObject overloadedValue1 = (JSOverloadedOperatorsObject) frameValue;
            JSOverloadedBinaryNode overloadedOperatorNode__ = insert(JSOverloadedBinaryNode.createNumeric(getOverloadedOperatorName()));
            Objects.requireNonNull(overloadedOperatorNode__,
                            "Specialization 'doOverloaded(JSOverloadedOperatorsObject, JSOverloadedBinaryNode)' cache 'overloadedOperatorNode' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
            VarHandle.storeStoreFence();
            overloaded_overloadedOperatorNode_ = overloadedOperatorNode__;
            state_0_ = state_0 = state_0 | 0b1000000000;
            return doOverloaded(overloadedValue1, overloadedOperatorNode__);
        }
        // For doGeneric, the shared toNumeric child is created only if doGenericBigIntCase has not
        // already made one.
        if (!hasOverloadedOperators(frameValue) && isInt) {
            JSToNumericNode toNumericNode__ = this.toNumeric;
            if (toNumericNode__ == null) {
                toNumericNode__ = insert(JSToNumericNode.create());
                if (toNumericNode__ == null) {
                    throw new IllegalStateException(
                                    "Specialization 'doGeneric(Object, JSToNumericNode, InlinedConditionProfile, JavaScriptNode)' contains a shared cache with name 'toNumeric' that returned a default value for the cached initializer. Default values are not supported for shared cached initializers because the default value is reserved for the uninitialized state.");
                }
            }
            // Checked again before storing, so an existing shared child is never overwritten.
            if (this.toNumeric == null) {
                VarHandle.storeStoreFence();
                this.toNumeric = toNumericNode__;
            }
            // The copy is inserted as a child, so it is adopted under this node.
            JavaScriptNode innerAndNode__ = insert(makeCopy());
            Objects.requireNonNull(innerAndNode__,
                            "Specialization 'doGeneric(Object, JSToNumericNode, InlinedConditionProfile, JavaScriptNode)' cache 'innerAndNode' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
            VarHandle.storeStoreFence();
            this.generic_innerAndNode_ = innerAndNode__;
            // doDouble's cache is dropped along with its bit.
            double_leftInt32_ = null;
            // Mask 0xffffff72 clears bits 0, 2, 3 and 7 (doInteger, doSafeInteger, doDouble,
            // doBigIntThrows), which doGeneric takes over. For example, state 0b1001 becomes 0b10.
            state_0_ = state_0 = (state_0 & 0xffffff72) | 0b10;
            return doGeneric(frameValue, toNumericNode__, INLINED_IS_BIG_INT, innerAndNode__);
        }
        if (!hasOverloadedOperators(frameValue) && !isInt) {
            JSToNumericNode toNumericNode__ = this.toNumeric;
            if (toNumericNode__ == null) {
                toNumericNode__ = insert(JSToNumericNode.create());
                if (toNumericNode__ == null) {
                    throw new IllegalStateException(
                                    "Specialization 'doGenericBigIntCase(Object, JSToNumericNode, InlinedConditionProfile)' contains a shared cache with name 'toNumeric' that returned a default value for the cached initializer. Default values are not supported for shared cached initializers because the default value is reserved for the uninitialized state.");
                }
            }
            if (this.toNumeric == null) {
                VarHandle.storeStoreFence();
                this.toNumeric = toNumericNode__;
            }
            // Mask 0xfffffeaf clears bits 4, 6 and 8 (doIntegerThrows, doDoubleThrows, doBigInt).
            // For example, state 0b1010000 becomes 0b100000.
            state_0_ = state_0 = (state_0 & 0xfffffeaf) | 0b100000;
            return doGenericBigIntCase(frameValue, toNumericNode__, INLINED_IS_BIG_INT);
        }
        // Reached only for a value that has overloaded operators but is not a
        // JSOverloadedOperatorsObject. Every other value is covered by one of the two generic
        // branches, according to isInt.
        throw new UnsupportedSpecializationException(this, new Node[] {this.operandNode}, frameValue);
    }

    /**
     * Counts active bits among 0-9: none gives UNINITIALIZED, exactly one gives MONOMORPHIC, and
     * more give POLYMORPHIC.
     */
    @Override
    public NodeCost getCost() {
        int state_0 = state_0_;
        if ((state_0 & 0b1111111111) == 0) {
            return NodeCost.UNINITIALIZED;
        } else {
            // x & (x - 1) clears the lowest set bit, so the result is zero only when one bit is
            // set. For example, 0b1000 gives MONOMORPHIC and 0b1001 gives POLYMORPHIC.
            if ((state_0 & 0b1111111111 & ((state_0 & 0b1111111111) - 1)) == 0) {
                return NodeCost.MONOMORPHIC;
            } else {
                return NodeCost.POLYMORPHIC;
            }
        }
    }

    /**
     * Builds a leading 0 followed by one entry per specialization, ten in all. Each entry holds
     * the name, a state byte and, when active, the cached values. The byte is 1 when the
     * specialization's bit is set, 2 when the generic specialization covering it is set, and 0
     * otherwise.
     */
    @Override
    public Introspection getIntrospectionData() {
        Object[] s = new Object[11];
        s[0] = 0;
        int state_0 = state_0_;
        Object[] s1 = new Object[3];
        s1[0] = "doInteger";
        if ((state_0 & 0b1) != 0) {
            s1[1] = (byte) 1;
        }
        if (s1[1] == null) {
            if ((state_0 & 0b10) != 0) {
                s1[1] = (byte) 2;
            } else {
                s1[1] = (byte) 0;
            }
        }
        s[1] = s1;
        Object[] s2 = new Object[3];
        s2[0] = "doSafeInteger";
        if ((state_0 & 0b100) != 0) {
            s2[1] = (byte) 1;
        }
        if (s2[1] == null) {
            if ((state_0 & 0b10) != 0) {
                s2[1] = (byte) 2;
            } else {
                s2[1] = (byte) 0;
            }
        }
        s[2] = s2;
        Object[] s3 = new Object[3];
        s3[0] = "doDouble";
        // doDouble is reported active only while its cached child is still present.
        if ((state_0 & 0b1000) != 0 && double_leftInt32_ != null) {
            s3[1] = (byte) 1;
            ArrayList<Object> cached_double_leftInt32__ = new ArrayList<>();
            cached_double_leftInt32__.add(Arrays.asList(new Object[]{double_leftInt32_}));
            s3[2] = cached_double_leftInt32__;
        }
        if (s3[1] == null) {
            if ((state_0 & 0b10) != 0) {
                s3[1] = (byte) 2;
            } else {
                s3[1] = (byte) 0;
            }
        }
        s[3] = s3;
        Object[] s4 = new Object[3];
        s4[0] = "doIntegerThrows";
        if ((state_0 & 0b10000) != 0) {
            s4[1] = (byte) 1;
        }
        if (s4[1] == null) {
            if ((state_0 & 0b100000) != 0) {
                s4[1] = (byte) 2;
            } else {
                s4[1] = (byte) 0;
            }
        }
        s[4] = s4;
        Object[] s5 = new Object[3];
        s5[0] = "doDoubleThrows";
        if ((state_0 & 0b1000000) != 0) {
            s5[1] = (byte) 1;
        }
        if (s5[1] == null) {
            if ((state_0 & 0b100000) != 0) {
                s5[1] = (byte) 2;
            } else {
                s5[1] = (byte) 0;
            }
        }
        s[5] = s5;
        Object[] s6 = new Object[3];
        s6[0] = "doBigIntThrows";
        if ((state_0 & 0b10000000) != 0) {
            s6[1] = (byte) 1;
        }
        if (s6[1] == null) {
            if ((state_0 & 0b10) != 0) {
                s6[1] = (byte) 2;
            } else {
                s6[1] = (byte) 0;
            }
        }
        s[6] = s6;
        Object[] s7 = new Object[3];
        s7[0] = "doBigInt";
        if ((state_0 & 0b100000000) != 0) {
            s7[1] = (byte) 1;
        }
        if (s7[1] == null) {
            if ((state_0 & 0b100000) != 0) {
                s7[1] = (byte) 2;
            } else {
                s7[1] = (byte) 0;
            }
        }
        s[7] = s7;
        Object[] s8 = new Object[3];
        s8[0] = "doOverloaded";
        if ((state_0 & 0b1000000000) != 0 && overloaded_overloadedOperatorNode_ != null) {
            s8[1] = (byte) 1;
            ArrayList<Object> cached_overloaded_overloadedOperatorNode_ = new ArrayList<>();
            cached_overloaded_overloadedOperatorNode_.add(Arrays.asList(new Object[]{overloaded_overloadedOperatorNode_}));
            s8[2] = cached_overloaded_overloadedOperatorNode_;
        }
        // doOverloaded, doGeneric and doGenericBigIntCase are never covered by another
        // specialization, so they are never reported as 2.
        if (s8[1] == null) {
            s8[1] = (byte) 0;
        }
        s[8] = s8;
        Object[] s9 = new Object[3];
        s9[0] = "doGeneric";
        if ((state_0 & 0b10) != 0 && toNumeric != null && generic_innerAndNode_ != null) {
            s9[1] = (byte) 1;
            ArrayList<Object> cached_toNumeric_ = new ArrayList<>();
            // The inlined profile is listed among doGeneric's cached values even though it lives
            // in state_0_.
            cached_toNumeric_.add(Arrays.asList(new Object[]{toNumeric, INLINED_IS_BIG_INT, generic_innerAndNode_}));
            s9[2] = cached_toNumeric_;
        }
        if (s9[1] == null) {
            s9[1] = (byte) 0;
        }
        s[9] = s9;
        Object[] s10 = new Object[3];
        s10[0] = "doGenericBigIntCase";
        if ((state_0 & 0b100000) != 0 && toNumeric != null) {
            s10[1] = (byte) 1;
            ArrayList<Object> cached_toNumeric_1 = new ArrayList<>();
            cached_toNumeric_1.add(Arrays.asList(new Object[]{toNumeric, INLINED_IS_BIG_INT}));
            s10[2] = cached_toNumeric_1;
        }
        if (s10[1] == null) {
            s10[1] = (byte) 0;
        }
        s[10] = s10;
        return Introspection.Provider.create(s);
    }

    /**
     * Factory for the node; the constructor is private, so this is the only way to create one.
     */
    @NeverDefault
    public static JSBitwiseAndConstantNode create(JavaScriptNode operandNode, Object right) {
        return new JSBitwiseAndConstantNodeGen(operandNode, right);
    }
}

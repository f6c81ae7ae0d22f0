/*
 * Runs the conversion cases of JSNumericToNumberNode and records in one bit mask which operand
 * types it has met. executeNumeric tests the set bits in a fixed order (BigInt, Integer,
 * SafeInteger, Double) and runs the first matching case. An operand whose type is not yet recorded
 * goes to the interpreter, invalidates compiled code, then passes through executeAndSpecialize,
 * which sets that type's bit and computes the result. getCost and getIntrospectionData read the
 * same mask.
 */
package com.oracle.truffle.js.nodes.cast;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.Introspection;
import com.oracle.truffle.api.dsl.NeverDefault;
import com.oracle.truffle.api.dsl.UnsupportedSpecializationException;
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.api.nodes.NodeCost;
import com.oracle.truffle.js.runtime.BigInt;
import com.oracle.truffle.js.runtime.SafeInteger;

@GeneratedBy(JSNumericToNumberNode.class)
public final class JSNumericToNumberNodeGen extends JSNumericToNumberNode implements Introspection.Provider {

    /**
     * Bit mask of active cases: 0b1 is BigInt, 0b10 is Integer, 0b100 is SafeInteger and 0b1000 is
     * Double. Zero means no call has run yet. Because it is compilation-final, compiled code
     * treats it as a constant, so compiled code must be invalidated before the mask changes.
     */
    @CompilerDirectives.CompilationFinal private int state_0_;

    private JSNumericToNumberNodeGen() {
    }

    @Override
    public Number executeNumeric(Object operand) {
        int state = state_0_;
        // A fresh node with zero state skips all four type tests and goes straight to
        // specialization.
        if (state != 0 /* is-active */) {
            if ((state & 0b1) != 0 /* is-active doBigInt(BigInt) */ && operand instanceof BigInt) {
                BigInt operandBigInt = (BigInt) operand;
                return doBigInt(operandBigInt);
            }
            if ((state & 0b10) != 0 /* is-active doInt(Integer) */ && operand instanceof Integer) {
                Integer operandInt = (Integer) operand;
                return doInt(operandInt);
            }
            if ((state & 0b100) != 0 /* is-active doSafeInteger(SafeInteger) */ && operand instanceof SafeInteger) {
                SafeInteger operandSafeInteger = (SafeInteger) operand;
                return doSafeInteger(operandSafeInteger);
            }
            if ((state & 0b1000) != 0 /* is-active doDouble(Double) */ && operand instanceof Double) {
                Double operandDouble = (Double) operand;
                return doDouble(operandDouble);
            }
        }
        // Reached for an operand whose bit is not yet set, or for any other type. Compiled code
        // built on the old mask is discarded before the mask grows.
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return executeAndSpecialize(operand);
    }

    private Number executeAndSpecialize(Object operand) {
        int state = state_0_;
        if (operand instanceof BigInt) {
            BigInt operandBigInt = (BigInt) operand;
            state_0_ = state = state | 0b1 /* add-active doBigInt(BigInt) */;
            return doBigInt(operandBigInt);
        }
        if (operand instanceof Integer) {
            Integer operandInt = (Integer) operand;
            state_0_ = state = state | 0b10 /* add-active doInt(Integer) */;
            return doInt(operandInt);
        }
        if (operand instanceof SafeInteger) {
            SafeInteger operandSafeInteger = (SafeInteger) operand;
            state_0_ = state = state | 0b100 /* add-active doSafeInteger(SafeInteger) */;
            return doSafeInteger(operandSafeInteger);
        }
        if (operand instanceof Double) {
            Double operandDouble = (Double) operand;
            state_0_ = state = state | 0b1000 /* add-active doDouble(Double) */;
            return doDouble(operandDouble);
        }
        // An operand of none of the four types, including null, leaves the mask unchanged and
        // raises an exception.
        throw new UnsupportedSpecializationException(this, new Node[] {null}, operand);
    }

    @NeverDefault
    public static JSNumericToNumberNode create() {
        return new JSNumericToNumberNodeGen();
    }

    @Override
    public NodeCost getCost() {
        int state = state_0_;
        if (state == 0) {
            return NodeCost.UNINITIALIZED;
        } else {
            // state & (state - 1) clears the lowest set bit, so the result is zero only when
            // exactly one bit is set. For example, 0b1010 & 0b1001 = 0b1000, which is not zero, so
            // that state is polymorphic.
            if ((state & (state - 1)) == 0 /* is-single-active  */) {
                return NodeCost.MONOMORPHIC;
            }
            return NodeCost.POLYMORPHIC;
        }
    }

    @Override
    public Introspection getIntrospectionData() {
        int state = state_0_;
        // Each case is listed by name with 1 if its bit is set and 0 otherwise, in the same order
        // as the bits.
        return Introspection.Provider.create(new Object[] {0,
                        new Object[] {"doBigInt", // specialization data
                                        ((state & 0b1) != 0 /* is-active */ ? (byte) 1 : (byte) 0), null},
                        new Object[] {"doInt", // specialization data
                                        ((state & 0b10) != 0 /* is-active */ ? (byte) 1 : (byte) 0), null},
                        new Object[] {"doSafeInteger", // specialization data
                                        ((state & 0b100) != 0 /* is-active */ ? (byte) 1 : (byte) 0), null},
                        new Object[] {"doDouble", // specialization data
                                        ((state & 0b1000) != 0 /* is-active */ ? (byte) 1 : (byte) 0), null}});
    }
}

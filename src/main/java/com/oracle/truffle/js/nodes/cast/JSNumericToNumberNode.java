/*
 * Converts a numeric operand to a Number: a BigInt becomes its double value, while Integer,
 * SafeInteger and Double pass through unchanged, with each case as a separate specialization
 * chosen by the operand's runtime type.
 */
package com.oracle.truffle.js.nodes.cast;

import com.oracle.truffle.api.dsl.Specialization;
import com.oracle.truffle.js.nodes.JavaScriptBaseNode;
import com.oracle.truffle.js.runtime.BigInt;
import com.oracle.truffle.js.runtime.SafeInteger;

public abstract class JSNumericToNumberNode extends JavaScriptBaseNode {

    public abstract Number executeNumeric(Object operand);

    @Specialization
    protected static Double doBigInt(BigInt bi) {
        return bi.doubleValue();
    }

    @Specialization
    protected static Integer doInt(Integer i) {
        return i;
    }

    @Specialization
    protected static SafeInteger doSafeInteger(SafeInteger i) {
        return i;
    }

    @Specialization
    protected static Double doDouble(Double dbl) {
        return dbl;
    }

}

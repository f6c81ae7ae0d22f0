/*
 * Dispatches a unary operation on one operand value among six handlers (int, SafeInteger, implicit
 * double, BigInt, objects with overloaded operators, and a generic conversion path), recording in
 * a bit set which of them have been needed. Every entry point reads that bit set and tries the
 * active handlers in a fixed order. On a miss it drops to the interpreter and calls
 * executeAndSpecialize, which records the new case, creates any cached child it needs and computes
 * the result. Once the generic handler is enabled it replaces the four numeric handlers, so the
 * set stops growing. The typed entry points executeInt and executeVoid share the same state and
 * narrow results with expectInteger.
 */
package com.oracle.truffle.js.nodes.unary;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.CompilerDirectives.CompilationFinal;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.Introspection;
import com.oracle.truffle.api.dsl.Introspection.Provider;
import com.oracle.truffle.api.dsl.NeverDefault;
import com.oracle.truffle.api.dsl.UnsupportedSpecializationException;
import com.oracle.truffle.api.frame.VirtualFrame;
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.api.nodes.Node.Child;
import com.oracle.truffle.api.nodes.NodeCost;
import com.oracle.truffle.api.nodes.UnexpectedResultException;
import com.oracle.truffle.js.nodes.JSTypes;
import com.oracle.truffle.js.nodes.JSTypesGen;
import com.oracle.truffle.js.nodes.JavaScriptNode;
import com.oracle.truffle.js.nodes.cast.JSToInt32Node;
import com.oracle.truffle.js.nodes.cast.JSToNumericNode;
import com.oracle.truffle.js.runtime.BigInt;
import com.oracle.truffle.js.runtime.SafeInteger;
import com.oracle.truffle.js.runtime.builtins.JSOverloadedOperatorsObject;

import java.lang.invoke.VarHandle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

@GeneratedBy(JSComplementNode.class)
public final class JSComplementNodeGen extends JSComplementNode implements Provider {

    /**
     * Bit set of needed cases: bit 0 doInteger, bit 1 doGeneric, bit 2 doSafeInteger, bit 3
     * doDouble, bit 4 doBigInt, bit 5 doOverloaded. Bits 6 to 8 hold the implicit source type
     * codes that doDouble accepted, as returned by specializeImplicitDouble. It is
     * compilation-final, so every write happens in executeAndSpecialize after compiled code has
     * been invalidated.
     */
    @CompilationFinal private int state_0_;
    /**
     * Cached conversion node for doDouble. It is set when doDouble is enabled and cleared once
     * doGeneric takes over, so every reader null-checks it.
     */
    @Child private JSToInt32Node toInt32Node_;
    /**
     * Cached handler for doOverloaded, built for the name from getOverloadedOperatorName. It is
     * kept after doGeneric is enabled.
     */
    @Child private JSOverloadedUnaryNode overloadedOperatorNode_;
    /**
     * Children for doGeneric, published together as one object; null until the generic case is
     * first reached.
     */
    @Child private JSComplementNodeGen$GenericData genericCache_;

    /**
     * Only create builds instances; operand becomes operandNode, which the execute methods without
     * an operand argument evaluate themselves.
     */
    private JSComplementNodeGen(JavaScriptNode operand) {
        super(operand);
    }

    /**
     * Works on an operand that is already evaluated. Handlers are tried in the same order as in
     * execute_generic2. A value that matches no active handler, or whose cached child is still
     * null, goes to executeAndSpecialize.
     */
    @Override
    public Object execute(VirtualFrame frameValue, Object operandValue) {
        int state_0 = state_0_;
        if ((state_0 & 0b111111) != 0 /* is-active doInteger(int) || doSafeInteger(SafeInteger) || doDouble(double, JSToInt32Node) || doBigInt(BigInt) || doOverloaded(JSOverloadedOperatorsObject, JSOverloadedUnaryNode) || doGeneric(VirtualFrame, Object, JSToNumericNode, JSComplementNode) */) {
            if ((state_0 & 0b1) != 0 /* is-active doInteger(int) */ && operandValue instanceof Integer) {
                int operandValue_ = (int) operandValue;
                return doInteger(operandValue_);
            }
            if ((state_0 & 0b100) != 0 /* is-active doSafeInteger(SafeInteger) */ && operandValue instanceof SafeInteger) {
                SafeInteger operandValue_ = (SafeInteger) operandValue;
                return doSafeInteger(operandValue_);
            }
            // isImplicitDouble and asImplicitDouble receive the source type code from bits 6 to 8,
            // so which boxed forms count as a double follows what executeAndSpecialize recorded.
            if ((state_0 & 0b1000) != 0 /* is-active doDouble(double, JSToInt32Node) */ && JSTypesGen.isImplicitDouble(((state_0 & 0b111000000) >>> 6), operandValue)) {
                double operandValue_ = JSTypesGen.asImplicitDouble(((state_0 & 0b111000000) >>> 6), operandValue);
                JSToInt32Node toInt32NodeValue = this.toInt32Node_;
                if (toInt32NodeValue != null) {
                    return doDouble(operandValue_, toInt32NodeValue);
                }
            }
            if ((state_0 & 0b10000) != 0 /* is-active doBigInt(BigInt) */ && operandValue instanceof BigInt) {
                BigInt operandValue_ = (BigInt) operandValue;
                return doBigInt(operandValue_);
            }
            if ((state_0 & 0b100000) != 0 /* is-active doOverloaded(JSOverloadedOperatorsObject, JSOverloadedUnaryNode) */ && operandValue instanceof JSOverloadedOperatorsObject) {
                JSOverloadedOperatorsObject operandValue_ = (JSOverloadedOperatorsObject) operandValue;
                JSOverloadedUnaryNode overloadedOperatorNodeValue = this.overloadedOperatorNode_;
                if (overloadedOperatorNodeValue != null) {
                    return doOverloaded(operandValue_, overloadedOperatorNodeValue);
                }
            }
            if ((state_0 & 0b10) != 0 /* is-active doGeneric(VirtualFrame, Object, JSToNumericNode, JSComplementNode) */) {
                Object operandValue_ = operandValue;
                JSComplementNodeGen$GenericData s5_ = this.genericCache_;
                if (s5_ != null) {
                    // Values that hasOverloadedOperators accepts are kept out of doGeneric, the
                    // same guard that was checked when doGeneric was enabled.
                    if ((!hasOverloadedOperators(operandValue_))) {
                        return doGeneric(frameValue, operandValue_, s5_.toNumericNode_, s5_.recursive_);
                    }
                }
            }
        }
        // state_0_ is compilation-final, so compiled code is discarded before specialization may
        // change it.
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return executeAndSpecialize(frameValue, operandValue);
    }

    /**
     * Evaluates the operand child itself. When only one numeric handler is active, it uses a typed
     * read so that handler gets a primitive without boxing.
     */
    @Override
    public Object execute(VirtualFrame frameValue) {
        int state_0 = state_0_;
        // Example: state 0b1 gives 0b1 & 0b111110 = 0, so the int path runs. State 0 fails the
        // second test and reaches the generic path, which then specializes.
        if ((state_0 & 0b111110) == 0 /* only-active doInteger(int) */ && (state_0 & 0b111111) != 0) {
            return execute_int0(state_0, frameValue);
        }
        // Mask 0b110111 leaves only bit 3, so this holds when doDouble is the sole active handler;
        // the implicit bits 6 to 8 lie outside both masks.
        if ((state_0 & 0b110111) == 0 /* only-active doDouble(double, JSToInt32Node) */ && (state_0 & 0b111111) != 0) {
            return execute_double1(state_0, frameValue);
        }
        return execute_generic2(state_0, frameValue);
    }

    /**
     * Reads the operand as an int. The assert records that this path is chosen only while
     * doInteger is active.
     */
    private Object execute_int0(int state_0, VirtualFrame frameValue) {
        int operandNodeValue_;
        try {
            operandNodeValue_ = operandNode.executeInt(frameValue);
        } catch (UnexpectedResultException ex0) {
            CompilerDirectives.transferToInterpreterAndInvalidate();
            return executeAndSpecialize(frameValue, ex0.getResult());
        }
        assert (state_0 & 0b1) != 0;
        return doInteger(operandNodeValue_);
    }

    /**
     * Reads the operand in the narrowest form the recorded implicit source types allow, then
     * applies doDouble.
     */
    private Object execute_double1(int state_0, VirtualFrame frameValue) {
        double operandNodeValue_;
        int operandNodeValue_1 = 0;
        try {
            // Only bit 6 set among the implicit bits: the operand was only ever a double, so it is
            // read as one.
            if ((state_0 & 0b110000000) == 0 /* implicit source type: double only */ && (state_0 & 0b111111) != 0) {
                operandNodeValue_ = operandNode.executeDouble(frameValue);
            } else if ((state_0 & 0b101000000) == 0 /* implicit source type: int only */ && (state_0 & 0b111111) != 0) {
                operandNodeValue_1 = operandNode.executeInt(frameValue);
                operandNodeValue_ = JSTypes.intToDouble(operandNodeValue_1);
            } else {
                // Several source types are recorded, so the boxed value is converted;
                // expectImplicitDouble throws UnexpectedResultException for a value of no recorded
                // type.
                operandNodeValue_ = JSTypesGen.expectImplicitDouble(((state_0 & 0b111000000) >>> 6), operandNode.execute(frameValue));
            }
        } catch (UnexpectedResultException ex1) {
            CompilerDirectives.transferToInterpreterAndInvalidate();
            return executeAndSpecialize(frameValue, ex1.getResult());
        }
        assert (state_0 & 0b1000) != 0;
        // The field is read again here and can be null if doGeneric cleared it after the state was
        // read; then the value is re-specialized.
        JSToInt32Node toInt32NodeValue = this.toInt32Node_;
        if (toInt32NodeValue != null) {
            return doDouble(operandNodeValue_, toInt32NodeValue);
        }
        CompilerDirectives.transferToInterpreterAndInvalidate();
        // The value is reboxed in the form it was read. An int read becomes an Integer, so
        // executeAndSpecialize still tries doInteger first; otherwise it becomes a Double.
        return executeAndSpecialize(frameValue, ((state_0 & 0b101000000) == 0 /* implicit source type: int only */ && (state_0 & 0b111111) != 0) ? (Object) Integer.valueOf(operandNodeValue_1) : Double.valueOf(operandNodeValue_));
    }

    /**
     * Evaluates the operand once as a boxed value and tries each active handler in the same order
     * as execute(VirtualFrame, Object).
     */
    private Object execute_generic2(int state_0, VirtualFrame frameValue) {
        Object operandValue = operandNode.execute(frameValue);
        if ((state_0 & 0b111111) != 0) {
            if ((state_0 & 0b1) != 0 /* is-active doInteger(int) */ && operandValue instanceof Integer) {
                int operandValue_ = (int) operandValue;
                return doInteger(operandValue_);
            }
            if ((state_0 & 0b100) != 0 /* is-active doSafeInteger(SafeInteger) */ && operandValue instanceof SafeInteger) {
                SafeInteger operandValue_ = (SafeInteger) operandValue;
                return doSafeInteger(operandValue_);
            }
            if ((state_0 & 0b1000) != 0 /* is-active doDouble(double, JSToInt32Node) */ && JSTypesGen.isImplicitDouble(((state_0 & 0b111000000) >>> 6), operandValue)) {
                double operandValue_ = JSTypesGen.asImplicitDouble(((state_0 & 0b111000000) >>> 6), operandValue);
                JSToInt32Node toInt32NodeValue = this.toInt32Node_;
                if (toInt32NodeValue != null) {
                    return doDouble(operandValue_, toInt32NodeValue);
                }
            }
            if ((state_0 & 0b10000) != 0 /* is-active doBigInt(BigInt) */ && operandValue instanceof BigInt) {
                BigInt operandValue_ = (BigInt) operandValue;
                return doBigInt(operandValue_);
            }
            if ((state_0 & 0b100000) != 0 /* is-active doOverloaded(JSOverloadedOperatorsObject, JSOverloadedUnaryNode) */ && operandValue instanceof JSOverloadedOperatorsObject) {
                JSOverloadedOperatorsObject operandValue_ = (JSOverloadedOperatorsObject) operandValue;
                JSOverloadedUnaryNode overloadedOperatorNodeValue = this.overloadedOperatorNode_;
                if (overloadedOperatorNodeValue != null) {
                    return doOverloaded(operandValue_, overloadedOperatorNodeValue);
                }
            }
            if ((state_0 & 0b10) != 0 /* is-active doGeneric(VirtualFrame, Object, JSToNumericNode, JSComplementNode) */) {
                JSComplementNodeGen$GenericData s5_ = this.genericCache_;
                if (s5_ != null && !hasOverloadedOperators(operandValue)) {
                    return doGeneric(frameValue, operandValue, s5_.toNumericNode_, s5_.recursive_);
                }
            }
        }
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return executeAndSpecialize(frameValue, operandValue);
    }

    /**
     * Returns an int, or throws UnexpectedResultException carrying the actual result when it is
     * not an int.
     */
    @Override
    public int executeInt(VirtualFrame frameValue) throws UnexpectedResultException {
        int state_0 = state_0_;
        // doGeneric and doOverloaded may yield non-int values, so with either active the boxed
        // path runs and expectInteger checks the result.
        if ((state_0 & 0b100010) != 0 /* is-active doGeneric(VirtualFrame, Object, JSToNumericNode, JSComplementNode) || doOverloaded(JSOverloadedOperatorsObject, JSOverloadedUnaryNode) */) {
            return JSTypesGen.expectInteger(execute(frameValue));
        }
        // doInteger is active but neither doSafeInteger nor doDouble is, so an int read is enough;
        // an active doBigInt does not matter, because any other operand reaches
        // executeAndSpecialize through the exception.
        if ((state_0 & 0b1100) == 0 /* Is-not: doSafeInteger(SafeInteger), doDouble(double, JSToInt32Node) */ && (state_0 & 0b1101) != 0) {
            return executeInt_int3(state_0, frameValue);
        }
        // Among the three handlers that return int, only doDouble is active.
        if ((state_0 & 0b101) == 0 /* Is-not: doInteger(int), doSafeInteger(SafeInteger) */ && (state_0 & 0b1101) != 0) {
            return executeInt_double4(state_0, frameValue);
        }
        // Several or none of the int-returning handlers are active, so the operand is read boxed
        // and each one is tested.
        return executeInt_generic5(state_0, frameValue);
    }

    private int executeInt_int3(int state_0, VirtualFrame frameValue) throws UnexpectedResultException {
        int operandNodeValue_;
        try {
            operandNodeValue_ = operandNode.executeInt(frameValue);
        } catch (UnexpectedResultException ex0) {
            CompilerDirectives.transferToInterpreterAndInvalidate();
            // Specialization may produce a non-int result, which expectInteger turns into an
            // UnexpectedResultException holding that value.
            return JSTypesGen.expectInteger(executeAndSpecialize(frameValue, ex0.getResult()));
        }
        assert (state_0 & 0b1) != 0;
        return doInteger(operandNodeValue_);
    }

    /**
     * Reads the operand the same way as execute_double1 but returns doDouble's int result
     * directly.
     */
    private int executeInt_double4(int state_0, VirtualFrame frameValue) throws UnexpectedResultException {
        double operandNodeValue_;
        int operandNodeValue_1 = 0;
        try {
            if ((state_0 & 0b110000000) == 0 /* implicit source type: double only */ && (state_0 & 0b111111) != 0) {
                operandNodeValue_ = operandNode.executeDouble(frameValue);
            } else if ((state_0 & 0b101000000) == 0 /* implicit source type: int only */ && (state_0 & 0b111111) != 0) {
                operandNodeValue_1 = operandNode.executeInt(frameValue);
                operandNodeValue_ = JSTypes.intToDouble(operandNodeValue_1);
            } else {
                operandNodeValue_ = JSTypesGen.expectImplicitDouble(((state_0 & 0b111000000) >>> 6), operandNode.execute(frameValue));
            }
        } catch (UnexpectedResultException ex1) {
            CompilerDirectives.transferToInterpreterAndInvalidate();
            return JSTypesGen.expectInteger(executeAndSpecialize(frameValue, ex1.getResult()));
        }
        assert (state_0 & 0b1000) != 0;
        JSToInt32Node toInt32NodeValue = this.toInt32Node_;
        if (toInt32NodeValue != null) {
            return doDouble(operandNodeValue_, toInt32NodeValue);
        }
        CompilerDirectives.transferToInterpreterAndInvalidate();
        // As in execute_double1, an int read is reboxed as an Integer so doInteger can still be
        // chosen.
        return JSTypesGen.expectInteger(executeAndSpecialize(frameValue, ((state_0 & 0b101000000) == 0 /* implicit source type: int only */ && (state_0 & 0b111111) != 0) ? (Object) Integer.valueOf(operandNodeValue_1) : Double.valueOf(operandNodeValue_)));
    }

    private int executeInt_generic5(int state_0, VirtualFrame frameValue) throws UnexpectedResultException {
        Object operandValue = operandNode.execute(frameValue);
        // Only the three handlers that return int are tried. Any other value, including a BigInt,
        // goes through executeAndSpecialize and expectInteger.
        if ((state_0 & 0b1101) != 0 /* is-active doInteger(int), doSafeInteger(SafeInteger), doDouble(double, JSToInt32Node) */) {
            if ((state_0 & 0b1) != 0 /* is-active doInteger(int) */ && operandValue instanceof Integer) {
                int operandValue_ = (int) operandValue;
                return doInteger(operandValue_);
            }
            if ((state_0 & 0b100) != 0 /* is-active doSafeInteger(SafeInteger) */ && operandValue instanceof SafeInteger) {
                SafeInteger operandValue_ = (SafeInteger) operandValue;
                return doSafeInteger(operandValue_);
            }
            if ((state_0 & 0b1000) != 0 /* is-active doDouble(double, JSToInt32Node) */ && JSTypesGen.isImplicitDouble(((state_0 & 0b111000000) >>> 6), operandValue)) {
                double operandValue_ = JSTypesGen.asImplicitDouble(((state_0 & 0b111000000) >>> 6), operandValue);
                JSToInt32Node toInt32NodeValue = this.toInt32Node_;
                if (toInt32NodeValue != null) {
                    return doDouble(operandValue_, toInt32NodeValue);
                }
            }
        }
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return JSTypesGen.expectInteger(executeAndSpecialize(frameValue, operandValue));
    }

    /**
     * Evaluates for side effects only; the result is dropped.
     */
    @Override
    public void executeVoid(VirtualFrame frameValue) {
        try {
            int state_0 = state_0_;
            // Mask 0b110010 covers doGeneric, doBigInt and doOverloaded. With none of them active,
            // every active handler returns int, so executeInt avoids boxing.
            if ((state_0 & 0b110010) == 0  /** Is-not: doGeneric(VirtualFrame, Object, JSToNumericNode, JSComplementNode), doBigInt(BigInt), doOverloaded(JSOverloadedOperatorsObject, JSOverloadedUnaryNode) */ && (state_0 & 0b111111) != 0) {
                executeInt(frameValue);
                return;
            }
            execute(frameValue);
            return;
        } catch (UnexpectedResultException ex0) {
            CompilerDirectives.transferToInterpreterAndInvalidate();
            return;
        }
    }

    /**
     * Runs in the interpreter after invalidation, records the case for this value, creates any
     * cached child it needs and returns the handler's result. It tests Integer, SafeInteger,
     * implicit double, BigInt, overloaded-operator object, then generic. Example: a first Integer
     * 7 sets bit 0, and later Integers take the fast path. A later 2.5 adds bit 3 plus its source
     * code in bits 6 to 8.
     */
    private Object executeAndSpecialize(VirtualFrame frameValue, Object operandValue) {
        int state_0 = state_0_;
        // The four numeric cases can be added only while doGeneric is inactive, since doGeneric
        // replaces them; once it is on, such values fall through to doGeneric below.
        if ((state_0 & 0b10) == 0 /* is-not doGeneric(VirtualFrame, Object, JSToNumericNode, JSComplementNode) */ && operandValue instanceof Integer) {
            int operandValue_ = (int) operandValue;
            this.state_0_ = state_0 = state_0 | 0b1 /* add doInteger(int) */;
            return doInteger(operandValue_);
        }
        if ((state_0 & 0b10) == 0 /* is-not doGeneric(VirtualFrame, Object, JSToNumericNode, JSComplementNode) */ && operandValue instanceof SafeInteger) {
            SafeInteger operandValue_ = (SafeInteger) operandValue;
            this.state_0_ = state_0 = state_0 | 0b100 /* add doSafeInteger(SafeInteger) */;
            return doSafeInteger(operandValue_);
        }
        {
            int doDouble0ImplicitDouble;
            // specializeImplicitDouble returns 0 for a value not usable as a double; otherwise its
            // code is shifted into bits 6 to 8.
            if ((state_0 & 0b10) == 0 /* is-not doGeneric(VirtualFrame, Object, JSToNumericNode, JSComplementNode) */ && (doDouble0ImplicitDouble = JSTypesGen.specializeImplicitDouble(operandValue)) != 0) {
                double operandValue_ = JSTypesGen.asImplicitDouble(doDouble0ImplicitDouble, operandValue);
                JSToInt32Node toInt32NodeValue = (JSToInt32Node) insert((JSToInt32Node.create()));
                Objects.requireNonNull(toInt32NodeValue, "Specialization 'doDouble(double, JSToInt32Node)' cache 'toInt32Node' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                // The fence orders the inserted node's own writes before the field that publishes
                // it, so a thread that sees the field sees a complete node; the state bit is set
                // only after that.
                VarHandle.storeStoreFence();
                this.toInt32Node_ = toInt32NodeValue;
                // The code is OR-ed in, so the source types of successive values accumulate in
                // bits 6 to 8 instead of replacing each other.
                this.state_0_ = state_0 = state_0 | (doDouble0ImplicitDouble << 6) /* set-implicit-state doDouble(double, JSToInt32Node) */ | 0b1000 /* add doDouble(double, JSToInt32Node) */;
                return doDouble(operandValue_, toInt32NodeValue);
            }
        }
        if ((state_0 & 0b10) == 0 /* is-not doGeneric(VirtualFrame, Object, JSToNumericNode, JSComplementNode) */ && operandValue instanceof BigInt) {
            BigInt operandValue_ = (BigInt) operandValue;
            this.state_0_ = state_0 = state_0 | 0b10000 /* add doBigInt(BigInt) */;
            return doBigInt(operandValue_);
        }
        // This case has no doGeneric guard, so it stays reachable after doGeneric is enabled.
        if (operandValue instanceof JSOverloadedOperatorsObject) {
            JSOverloadedOperatorsObject operandValue_ = (JSOverloadedOperatorsObject) operandValue;
            JSOverloadedUnaryNode overloadedOperatorNodeValue = (JSOverloadedUnaryNode) insert((JSOverloadedUnaryNodeGen.create(getOverloadedOperatorName())));
            Objects.requireNonNull(overloadedOperatorNodeValue, "Specialization 'doOverloaded(JSOverloadedOperatorsObject, JSOverloadedUnaryNode)' cache 'overloadedOperatorNode' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
            VarHandle.storeStoreFence();
            this.overloadedOperatorNode_ = overloadedOperatorNodeValue;
            this.state_0_ = state_0 = state_0 | 0b100000 /* add doOverloaded(JSOverloadedOperatorsObject, JSOverloadedUnaryNode) */;
            return doOverloaded(operandValue_, overloadedOperatorNodeValue);
        }
        // Any value that hasOverloadedOperators rejects enables doGeneric. The condition is tested
        // fresh on every call, so it also serves the fast-path guard.
        if ((!hasOverloadedOperators(operandValue))) {
            // The holder is inserted first so its children are adopted under it before the fence
            // and the field write publish it.
            JSComplementNodeGen$GenericData s5_ = ((JSComplementNodeGen$GenericData) insert(new JSComplementNodeGen$GenericData()));
            JSToNumericNode toNumericNodeValue = (JSToNumericNode) s5_.insert((JSToNumericNode.create()));
            Objects.requireNonNull(toNumericNodeValue, "Specialization 'doGeneric(VirtualFrame, Object, JSToNumericNode, JSComplementNode)' cache 'toNumericNode' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
            s5_.toNumericNode_ = toNumericNodeValue;
            s5_.recursive_ = s5_.insert((JSComplementNode.createInner()));
            VarHandle.storeStoreFence();
            this.genericCache_ = s5_;
            // doGeneric replaces the numeric handlers, so doDouble's cached node is dropped and
            // bits 0, 2, 3 and 4 are cleared, while bit 5 and the implicit bits stay.
            toInt32Node_ = null;
            // Example: 0b001101001 (doInteger, doDouble, doOverloaded, source code 1) becomes
            // 0b001100000, then 0b001100010 with doGeneric added.
            this.state_0_ = state_0 = state_0 & ~0b11101 /* remove doInteger(int), doSafeInteger(SafeInteger), doDouble(double, JSToInt32Node), doBigInt(BigInt) */ | 0b10 /* add doGeneric(VirtualFrame, Object, JSToNumericNode, JSComplementNode) */;
            return doGeneric(frameValue, operandValue, toNumericNodeValue, s5_.recursive_);
        }
        // Reached only for a value that is not a JSOverloadedOperatorsObject but for which
        // hasOverloadedOperators is true.
        throw new UnsupportedSpecializationException(this, new Node[] {operandNode}, operandValue);
    }

    /**
     * Classifies by how many handlers are active, ignoring the implicit bits 6 to 8.
     */
    @Override
    public NodeCost getCost() {
        int state_0 = state_0_;
        if ((state_0 & 0b111111) == 0) {
            return NodeCost.UNINITIALIZED;
        } else {
            // x & (x - 1) clears the lowest set bit, so zero means exactly one handler is active.
            // 0b1000 & 0b0111 = 0 is monomorphic, while 0b1001 leaves 0b1000 and is polymorphic.
            if ((state_0 & 0b111111 & ((state_0 & 0b111111) - 1)) == 0) {
                return NodeCost.MONOMORPHIC;
            } else {
                return NodeCost.POLYMORPHIC;
            }
        }
    }

    /**
     * Describes each handler as an array of name, status byte and list of cached children, in the
     * same order executeAndSpecialize tries them.
     */
    @Override
    public Introspection getIntrospectionData() {
        int state_0 = state_0_;
        Object[] doIntegerCachedState_ = new Object[]{"doInteger", null, null};
        if ((state_0 & 0b1) != 0 /* is-active doInteger(int) */) {
            doIntegerCachedState_[1] = (byte) 1;
        }
        // Status 1 means active. For the four numeric handlers, 2 means excluded because doGeneric
        // is active, and 0 means not in use.
        if (doIntegerCachedState_[1] == null) {
            if ((state_0 & 0b10) != 0 /* is-active doGeneric(VirtualFrame, Object, JSToNumericNode, JSComplementNode) */) {
                doIntegerCachedState_[1] = (byte) 2;
            } else {
                doIntegerCachedState_[1] = (byte) 0;
            }
        }
        Object[] doSafeIntegerCachedState_ = new Object[]{"doSafeInteger", null, null};
        if ((state_0 & 0b100) != 0 /* is-active doSafeInteger(SafeInteger) */) {
            doSafeIntegerCachedState_[1] = (byte) 1;
        }
        if (doSafeIntegerCachedState_[1] == null) {
            if ((state_0 & 0b10) != 0 /* is-active doGeneric(VirtualFrame, Object, JSToNumericNode, JSComplementNode) */) {
                doSafeIntegerCachedState_[1] = (byte) 2;
            } else {
                doSafeIntegerCachedState_[1] = (byte) 0;
            }
        }
        Object[] doDoubleCachedState_ = new Object[]{"doDouble", null, null};
        // doDouble counts as active only while its cached node is present, and that node is listed
        // as its cached state.
        if ((state_0 & 0b1000) != 0 /* is-active doDouble(double, JSToInt32Node) */ && toInt32Node_ != null) {
            doDoubleCachedState_[1] = (byte) 1;
            List<Object> toInt32Node__ = new ArrayList<>();
            toInt32Node__.add(Arrays.asList(toInt32Node_));
            doDoubleCachedState_[2] = toInt32Node__;
        }
        if (doDoubleCachedState_[1] == null) {
            if ((state_0 & 0b10) != 0 /* is-active doGeneric(VirtualFrame, Object, JSToNumericNode, JSComplementNode) */) {
                doDoubleCachedState_[1] = (byte) 2;
            } else {
                doDoubleCachedState_[1] = (byte) 0;
            }
        }
        Object[] doBigIntCachedState_ = new Object[]{"doBigInt", null, null};
        if ((state_0 & 0b10000) != 0 /* is-active doBigInt(BigInt) */) {
            doBigIntCachedState_[1] = (byte) 1;
        }
        if (doBigIntCachedState_[1] == null) {
            if ((state_0 & 0b10) != 0 /* is-active doGeneric(VirtualFrame, Object, JSToNumericNode, JSComplementNode) */) {
                doBigIntCachedState_[1] = (byte) 2;
            } else {
                doBigIntCachedState_[1] = (byte) 0;
            }
        }
        Object[] doOverloadedCachedState_ = new Object[]{"doOverloaded", null, null};
        if ((state_0 & 0b100000) != 0 /* is-active doOverloaded(JSOverloadedOperatorsObject, JSOverloadedUnaryNode) */ && overloadedOperatorNode_ != null) {
            doOverloadedCachedState_[1] = (byte) 1;
            List<Object> overloadedOperatorNode__ = new ArrayList<>();
            overloadedOperatorNode__.add(Arrays.asList(overloadedOperatorNode_));
            doOverloadedCachedState_[2] = overloadedOperatorNode__;
        }
        // Nothing excludes doOverloaded or doGeneric, so their status is only ever 1 or 0.
        if (doOverloadedCachedState_[1] == null) {
            doOverloadedCachedState_[1] = (byte) 0;
        }
        Object[] doGenericCachedState_ = new Object[]{"doGeneric", null, null};
        if ((state_0 & 0b10) != 0 /* is-active doGeneric(VirtualFrame, Object, JSToNumericNode, JSComplementNode) */) {
            doGenericCachedState_[1] = (byte) 1;
            List<Object> s5__ = new ArrayList<>();
            JSComplementNodeGen$GenericData s5_ = this.genericCache_;
            // The list of cached children stays empty while genericCache_ is still null.
            if (s5_ != null) {
                s5__.add(Arrays.asList(s5_.toNumericNode_, s5_.recursive_));
            }
            doGenericCachedState_[2] = s5__;
        }
        if (doGenericCachedState_[1] == null) {
            doGenericCachedState_[1] = (byte) 0;
        }
        return Provider.create(new Object[]{0, doIntegerCachedState_, doSafeIntegerCachedState_, doDoubleCachedState_, doBigIntCachedState_, doOverloadedCachedState_, doGenericCachedState_});
    }

    /**
     * Starts with an empty state, so the first execution always goes through executeAndSpecialize.
     */
    @NeverDefault
    public static JSComplementNode create(JavaScriptNode operand) {
        return new JSComplementNodeGen(operand);
    }

}

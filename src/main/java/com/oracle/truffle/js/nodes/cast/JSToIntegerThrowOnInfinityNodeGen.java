/*
 * Converts a value to an integer through the JSToIntegerThrowOnInfinityNode routine that fits its
 * runtime type, and records which routines have been needed so far. execute tests the bits of
 * state_ and runs an already enabled routine whose type test passes. When none applies, it drops
 * to the interpreter and calls executeAndSpecialize, which picks the first matching case, sets
 * that case's bit, creates any child nodes the case needs and returns the result. The string and
 * object cases share one recursive child, recToIntOrInf, and each case also has its own converter
 * child. getCost and getIntrospectionData only read state_ and those children.
 */
package com.oracle.truffle.js.nodes.cast;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.CompilerDirectives.CompilationFinal;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.Introspection;
import com.oracle.truffle.api.dsl.Introspection.Provider;
import com.oracle.truffle.api.dsl.NeverDefault;
import com.oracle.truffle.api.dsl.UnsupportedSpecializationException;
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.api.nodes.Node.Child;
import com.oracle.truffle.api.nodes.NodeCost;
import com.oracle.truffle.api.strings.TruffleString;
import com.oracle.truffle.js.nodes.JSGuards;
import com.oracle.truffle.js.nodes.JSTypesGen;
import com.oracle.truffle.js.runtime.BigInt;
import com.oracle.truffle.js.runtime.SafeInteger;
import com.oracle.truffle.js.runtime.Symbol;

import java.lang.invoke.VarHandle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Objects;

/**
 * The node holds no value of its own; everything it learns lives in state_ and the three child
 * fields, which are filled lazily on the slow path.
 */
@GeneratedBy(JSToIntegerThrowOnInfinityNode.class)
public final class JSToIntegerThrowOnInfinityNodeGen extends JSToIntegerThrowOnInfinityNode implements Provider {

    /**
     * Bits 0-10: active specializations; bits 11-13: implicit double type of doDoubleInfinite.
     */
    @CompilationFinal private int state_;
    /**
     * Shared by doString and doJSOrForeignObject: whichever of those two cases is enabled first
     * creates this child, and the other reuses it. It stays null until then.
     */
    @Child private JSToIntegerThrowOnInfinityNode recToIntOrInf;
    /**
     * Set only when doString is first enabled; execute runs doString only when both this field and
     * recToIntOrInf are non-null.
     */
    @Child private JSStringToNumberNode stringToNumberNode;
    /**
     * Set only when doJSOrForeignObject is first enabled; execute needs both this field and
     * recToIntOrInf to be non-null before it uses that case.
     */
    @Child private JSToNumberNode toNumberNode;

    /**
     * Instances come from create() with state_ at 0, so the first execute call always goes through
     * executeAndSpecialize.
     */
    private JSToIntegerThrowOnInfinityNodeGen() {
    }

    @Override
    public Object execute(Object value) {
        int state = state_;
        // One mask test over bits 0-10 lets a node with no enabled case skip every type check and
        // go straight to specialization.
        if ((state & 0b11111111111) != 0 /* is-active doInteger(int) || doLong(long) || doBoolean(boolean) || doSafeInteger(SafeInteger) || doDoubleInfinite(double) || doNull(Object) || doUndefined(Object) || doSymbol(Symbol) || doBigInt(BigInt) || doString(TruffleString, JSToIntegerThrowOnInfinityNode, JSStringToNumberNode) || doJSOrForeignObject(Object, JSToIntegerThrowOnInfinityNode, JSToNumberNode) */) {
            // Groups the two integral cases so that a node using neither of them pays for only one
            // bit test.
            if ((state & 0b11) != 0 /* is-active doInteger(int) || doLong(long) */) {
                if ((state & 0b1) != 0 /* is-active doInteger(int) */ && value instanceof Integer) {
                    int valueInt_ = (int) value;
                    return JSToIntegerThrowOnInfinityNode.doInteger(valueInt_);
                }
                if ((state & 0b10) != 0 /* is-active doLong(long) */ && value instanceof Long) {
                    long valueLong_ = (long) value;
                    return JSToIntegerThrowOnInfinityNode.doLong(valueLong_);
                }
            }
            if ((state & 0b100) != 0 /* is-active doBoolean(boolean) */ && value instanceof Boolean) {
                boolean value1 = (boolean) value;
                return JSToIntegerThrowOnInfinityNode.doBoolean(value1);
            }
            if ((state & 0b1000) != 0 /* is-active doSafeInteger(SafeInteger) */ && value instanceof SafeInteger) {
                SafeInteger value1 = (SafeInteger) value;
                return JSToIntegerThrowOnInfinityNode.doSafeInteger(value1);
            }
            // Bits 11-13 are shifted down to a small index in the range 0-7, holding the implicit
            // double source types recorded when this case was enabled. isImplicitDouble accepts
            // the value only if it matches that recorded state. Otherwise the value falls through
            // and may reach executeAndSpecialize.
            if ((state & 0b10000) != 0 /* is-active doDoubleInfinite(double) */ && JSTypesGen.isImplicitDouble((state & 0b11100000000000) >>> 11, value)) {
                return doDoubleInfinite(JSTypesGen.asImplicitDouble((state & 0b11100000000000) >>> 11, value));
            }
            if ((state & 0b1100000) != 0 /* is-active doNull(Object) || doUndefined(Object) */) {
                if ((state & 0b100000) != 0 /* is-active doNull(Object) */ && (JSGuards.isJSNull(value))) {
                    return JSToIntegerThrowOnInfinityNode.doNull(value);
                }
                if ((state & 0b1000000) != 0 /* is-active doUndefined(Object) */ && (JSGuards.isUndefined(value))) {
                    return JSToIntegerThrowOnInfinityNode.doUndefined(value);
                }
            }
            if ((state & 0b10000000) != 0 /* is-active doSymbol(Symbol) */ && value instanceof Symbol) {
                Symbol value1 = (Symbol) value;
                return doSymbol(value1);
            }
            if ((state & 0b100000000) != 0 /* is-active doBigInt(BigInt) */ && value instanceof BigInt) {
                BigInt value1 = (BigInt) value;
                return doBigInt(value1);
            }
            if ((state & 0b1000000000) != 0 /* is-active doString(TruffleString, JSToIntegerThrowOnInfinityNode, JSStringToNumberNode) */ && value instanceof TruffleString) {
                TruffleString value1_ = (TruffleString) value;
                // Each child field is read once into a local. The case runs only if both children
                // are present; otherwise control continues to the later checks.
                JSToIntegerThrowOnInfinityNode recToIntOrInfExpropriateThis_ = this.recToIntOrInf;
                JSStringToNumberNode stringToNumberNodeCasted_ = this.stringToNumberNode;
                if (recToIntOrInfExpropriateThis_ != null && stringToNumberNodeCasted_ != null) {
                    return doString(value1_, recToIntOrInfExpropriateThis_, stringToNumberNodeCasted_);
                }
            }
            if ((state & 0b10000000000) != 0 /* is-active doJSOrForeignObject(Object, JSToIntegerThrowOnInfinityNode, JSToNumberNode) */) {
                JSToIntegerThrowOnInfinityNode recToIntOrInfExpropriateThis_ = this.recToIntOrInf;
                JSToNumberNode toNumberNodeCasted_ = this.toNumberNode;
                // Besides needing both children, this case requires the value to be a JS object or
                // a foreign object. Any other leftover value falls through to specialization.
                if (recToIntOrInfExpropriateThis_ != null && toNumberNodeCasted_ != null && (JSGuards.isJSObject(value) || JSGuards.isForeignObject(value))) {
                    return doJSOrForeignObject(value, recToIntOrInfExpropriateThis_, toNumberNodeCasted_);
                }
            }
        }
        // Discards compiled code for this node before state_ changes, so the new bits take effect
        // after recompilation rather than in stale machine code.
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return executeAndSpecialize(value);
    }

    /**
     * Tests the cases in the same order as execute and enables the first one that matches. Bits
     * are only ever ORed in, never cleared, so the set of enabled cases only grows.
     */
    private Object executeAndSpecialize(Object value) {
        int state = state_;
        if (value instanceof Integer) {
            int valueInt_ = (int) value;
            this.state_ = state = state | 0b1 /* add-active doInteger(int) */;
            return JSToIntegerThrowOnInfinityNode.doInteger(valueInt_);
        }
        if (value instanceof Long) {
            long valueLong_ = (long) value;
            this.state_ = state = state | 0b10 /* add-active doLong(long) */;
            return JSToIntegerThrowOnInfinityNode.doLong(valueLong_);
        }
        if (value instanceof Boolean) {
            boolean value1 = (boolean) value;
            this.state_ = state = state | 0b100 /* add-active doBoolean(boolean) */;
            return JSToIntegerThrowOnInfinityNode.doBoolean(value1);
        }
        if (value instanceof SafeInteger) {
            SafeInteger value1 = (SafeInteger) value;
            this.state_ = state = state | 0b1000 /* add-active doSafeInteger(SafeInteger) */;
            return JSToIntegerThrowOnInfinityNode.doSafeInteger(value1);
        }
        {
            // specializeImplicitDouble returns 0 when the value cannot be read as a double. A
            // nonzero index is shifted into bits 11-13; for example, index 2 becomes 2 << 11 =
            // 4096. Because it is ORed in, a later call with another source type adds to the bits
            // recorded there.
            int fallbackIndex_ = JSTypesGen.specializeImplicitDouble(value);
            if (fallbackIndex_ != 0) {
                double valueDouble = JSTypesGen.asImplicitDouble(fallbackIndex_, value);
                this.state_ = state = state | 0b10000 /* add-active doDoubleInfinite(double) */ | (fallbackIndex_ << 11) /* set-implicit-state doDoubleInfinite(double) double */;
                return doDoubleInfinite(valueDouble);
            }
        }
        // Null and undefined are tested only after every numeric case has failed to match.
        if (JSGuards.isJSNull(value)) {
            this.state_ = state = state | 0b100000 /* add-active doNull(Object) */;
            return JSToIntegerThrowOnInfinityNode.doNull(value);
        }
        if (JSGuards.isUndefined(value)) {
            this.state_ = state = state | 0b1000000 /* add-active doUndefined(Object) */;
            return JSToIntegerThrowOnInfinityNode.doUndefined(value);
        }
        if (value instanceof Symbol) {
            Symbol value1 = (Symbol) value;
            this.state_ = state = state | 0b10000000 /* add-active doSymbol(Symbol) */;
            return doSymbol(value1);
        }
        if (value instanceof BigInt) {
            BigInt value1 = (BigInt) value;
            this.state_ = state = state | 0b100000000 /* add-active doBigInt(BigInt) */;
            return doBigInt(value1);
        }
        if (value instanceof TruffleString) {
            TruffleString value1_ = (TruffleString) value;
            JSToIntegerThrowOnInfinityNode recToIntOrInfThis_ = this.recToIntOrInf;
            JSToIntegerThrowOnInfinityNode recToIntOrInfThisCasted_;
            // Creates the shared recursive child only if the object case has not already done so;
            // otherwise the existing child is reused.
            if (recToIntOrInfThis_ == null) {
                recToIntOrInfThisCasted_ = insert(JSToIntegerThrowOnInfinityNode.create());
                if (recToIntOrInfThisCasted_ != null) {
                    // The fence orders the writes that build the inserted child before the store
                    // that publishes it, so a thread reading the field sees a fully built node.
                    VarHandle.storeStoreFence();
                    this.recToIntOrInf = recToIntOrInfThisCasted_;
                } else {
                    // A null result cannot be stored, because null in this field means the child
                    // has not been created yet.
                    throw new IllegalStateException("Specialization 'doString(TruffleString, JSToIntegerThrowOnInfinityNode, JSStringToNumberNode)' contains a shared cache with name 'toIntOrInf' that returned a default value for the cached initializer. Default values are not supported for shared cached initializers because the default value is reserved for the uninitialized state.");
                }
            } else {
                recToIntOrInfThisCasted_ = recToIntOrInfThis_;
            }
            // The string converter belongs to this case alone, so it is created and inserted here
            // with no check for an earlier instance.
            JSStringToNumberNode stringToNumberNodeThisCasted_ = insert(JSStringToNumberNode.create());
            Objects.requireNonNull(stringToNumberNodeThisCasted_, "Specialization 'doString(TruffleString, JSToIntegerThrowOnInfinityNode, JSStringToNumberNode)' cache 'stringToNumberNode' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
            VarHandle.storeStoreFence();
            this.stringToNumberNode = stringToNumberNodeThisCasted_;
            // The state bit is set only after both child fields are stored, so execute never needs
            // to create them.
            this.state_ = state = state | 0b1000000000 /* add-active doString(TruffleString, JSToIntegerThrowOnInfinityNode, JSStringToNumberNode) */;
            return doString(value1_, recToIntOrInfThisCasted_, stringToNumberNodeThisCasted_);
        }
        // JS and foreign objects go through toNumberNode, with the recursive child shared with the
        // string case.
        if (JSGuards.isJSObject(value) || JSGuards.isForeignObject(value)) {
            JSToIntegerThrowOnInfinityNode recToIntOrInfThis_ = this.recToIntOrInf;
            JSToIntegerThrowOnInfinityNode recToIntOrInfThisCasted_;
            if (recToIntOrInfThis_ == null) {
                recToIntOrInfThisCasted_ = insert(JSToIntegerThrowOnInfinityNode.create());
                if (recToIntOrInfThisCasted_ != null) {
                    VarHandle.storeStoreFence();
                    this.recToIntOrInf = recToIntOrInfThisCasted_;
                } else {
                    throw new IllegalStateException("Specialization 'doJSOrForeignObject(Object, JSToIntegerThrowOnInfinityNode, JSToNumberNode)' contains a shared cache with name 'toIntOrInf' that returned a default value for the cached initializer. Default values are not supported for shared cached initializers because the default value is reserved for the uninitialized state.");
                }
            } else {
                recToIntOrInfThisCasted_ = recToIntOrInfThis_;
            }
            // This converter is not shared; it is created and inserted here, then published behind
            // a fence in the same way as the string converter.
            JSToNumberNode toNumberNodeThisCasted_ = insert(JSToNumberNode.create());
            Objects.requireNonNull(toNumberNodeThisCasted_, "Specialization 'doJSOrForeignObject(Object, JSToIntegerThrowOnInfinityNode, JSToNumberNode)' cache 'toNumberNode' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
            VarHandle.storeStoreFence();
            this.toNumberNode = toNumberNodeThisCasted_;
            this.state_ = state = state | 0b10000000000 /* add-active doJSOrForeignObject(Object, JSToIntegerThrowOnInfinityNode, JSToNumberNode) */;
            return doJSOrForeignObject(value, recToIntOrInfThisCasted_, toNumberNodeThisCasted_);
        }
        // Reached for any value no case accepts, such as a host object that is neither a JS object
        // nor a foreign object. The exception carries this node and the offending value.
        throw new UnsupportedSpecializationException(this, new Node[] {null}, value);
    }

    @Override
    public NodeCost getCost() {
        int state = state_;
        // Only bits 0-10 count; the implicit double bits 11-13 are masked off so they cannot
        // change the result.
        if ((state & 0b11111111111) == 0 /* no specialization active */) {
            return NodeCost.UNINITIALIZED;
        } else if ((state & 0b11111111111 & ((state & 0b11111111111) - 1)) == 0 /* exactly one specialization active */) {
            return NodeCost.MONOMORPHIC;
        }
        return NodeCost.POLYMORPHIC;
    }

    @NeverDefault
    public static JSToIntegerThrowOnInfinityNode create() {
        return new JSToIntegerThrowOnInfinityNodeGen();
    }

    @Override
    public Introspection getIntrospectionData() {
        int state = this.state_;
        // Slot 0 holds 0, and slots 1-11 hold one entry per case in dispatch order. Each entry has
        // the name, an active byte of 1 or 0, and a list of cached values, which is null for cases
        // without children.
        Object[] data = new Object[12];
        data[0] = 0;
        // doInteger(int)
        data[1] = new Object[]{"doInteger", (state & 0b1) != 0 ? (byte) 1 : (byte) 0, null};
        // doLong(long)
        data[2] = new Object[]{"doLong", (state & 0b10) != 0 ? (byte) 1 : (byte) 0, null};
        // doBoolean(boolean)
        data[3] = new Object[]{"doBoolean", (state & 0b100) != 0 ? (byte) 1 : (byte) 0, null};
        // doSafeInteger(SafeInteger)
        data[4] = new Object[]{"doSafeInteger", (state & 0b1000) != 0 ? (byte) 1 : (byte) 0, null};
        // doDoubleInfinite(double)
        data[5] = new Object[]{"doDoubleInfinite", (state & 0b10000) != 0 ? (byte) 1 : (byte) 0, null};
        // doNull(Object)
        data[6] = new Object[]{"doNull", (state & 0b100000) != 0 ? (byte) 1 : (byte) 0, null};
        // doUndefined(Object)
        data[7] = new Object[]{"doUndefined", (state & 0b1000000) != 0 ? (byte) 1 : (byte) 0, null};
        // doSymbol(Symbol)
        data[8] = new Object[]{"doSymbol", (state & 0b10000000) != 0 ? (byte) 1 : (byte) 0, null};
        // doBigInt(BigInt)
        data[9] = new Object[]{"doBigInt", (state & 0b100000000) != 0 ? (byte) 1 : (byte) 0, null};
        // doString(TruffleString, JSToIntegerThrowOnInfinityNode, JSStringToNumberNode)
        Object[] doStringData = new Object[]{"doString", (byte) 0, null};
        // doString is reported active only when its bit is set and both of its children exist; its
        // cached list then holds one entry with the two children.
        if ((state & 0b1000000000) != 0 && this.recToIntOrInf != null && this.stringToNumberNode != null) {
            doStringData[1] = (byte) 1;
            ArrayList<Object> cached = new ArrayList<>();
            cached.add(Arrays.asList(new Object[]{recToIntOrInf, stringToNumberNode}));
            doStringData[2] = cached;
        }
        data[10] = doStringData;
        // doJSOrForeignObject(Object, JSToIntegerThrowOnInfinityNode, JSToNumberNode)
        Object[] doJSOrForeignObjectData = new Object[]{"doJSOrForeignObject", (byte) 0, null};
        // The object case is reported the same way, pairing the shared recursive child with
        // toNumberNode.
        if ((state & 0b10000000000) != 0 && this.recToIntOrInf != null && this.toNumberNode != null) {
            doJSOrForeignObjectData[1] = (byte) 1;
            ArrayList<Object> cached = new ArrayList<>();
            cached.add(Arrays.asList(new Object[]{recToIntOrInf, toNumberNode}));
            doJSOrForeignObjectData[2] = cached;
        }
        data[11] = doJSOrForeignObjectData;
        // Provider.create wraps the array into the Introspection object returned to callers.
        return Provider.create(data);
    }

}

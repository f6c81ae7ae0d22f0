/*
 * Reads one element from a Uint32 typed-array store by choosing one of three read methods and
 * recording the choice in the bit field state. executeArrayGet and its int and double variants
 * look at the active bits, call the matching method and fall back to executeAndSpecialize when
 * none applies. executeAndSpecialize tries doTypedUint32Array, then doTypedUint32ArrayDouble, then
 * doTypedUint32ArrayGet, skipping any method that has been excluded. An UnexpectedResultException
 * from the first two clears its active bit and sets its excluded bit, so the choice only moves
 * forward. The two inlined condition profiles keep their data in higher bits of the same state
 * field; getCost and getIntrospectionData only read it.
 */
package com.oracle.truffle.js.nodes.access;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.CompilerDirectives.CompilationFinal;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.InlineSupport;
import com.oracle.truffle.api.dsl.Introspection;
import com.oracle.truffle.api.dsl.NeverDefault;
import com.oracle.truffle.api.dsl.UnsupportedSpecializationException;
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.api.nodes.NodeCost;
import com.oracle.truffle.api.nodes.UnexpectedResultException;
import com.oracle.truffle.api.profiles.InlinedConditionProfile;
import com.oracle.truffle.js.nodes.JSTypesGen;
import com.oracle.truffle.js.runtime.JSContext;
import com.oracle.truffle.js.runtime.array.TypedArray;
import com.oracle.truffle.js.runtime.objects.JSDynamicObject;

import java.lang.invoke.MethodHandles;
import java.util.ArrayList;
import java.util.Arrays;

@GeneratedBy(ReadElementNode.Uint32ArrayReadElementCacheNode.class)
final class ReadElementNodeFactory$Uint32ArrayReadElementCacheNodeGen extends ReadElementNode.Uint32ArrayReadElementCacheNode implements Introspection.Provider {

    /**
     * Gives the inlined profiles below access to the state field, so their data sits in the same
     * int as the specialization bits.
     */
    private static final InlineSupport.StateField STATE_0_UPDATER = InlineSupport.StateField.create(MethodHandles.lookup(), "state");
    /**
     * Takes bits 5 and 6 of state, just above the five specialization bits 0 to 4, so profile
     * updates never disturb the selection bits.
     */
    private static final InlinedConditionProfile INLINED_IN_BOUNDS = InlinedConditionProfile.inline(
                    InlineSupport.InlineTarget.create(InlinedConditionProfile.class, STATE_0_UPDATER.subUpdater(5, 2)));
    /**
     * Takes bits 7 and 8 of state, right after INLINED_IN_BOUNDS, so the two profiles never share
     * a bit.
     */
    private static final InlinedConditionProfile INLINED_NOT_NEGATIVE = InlinedConditionProfile.inline(
                    InlineSupport.InlineTarget.create(InlinedConditionProfile.class, STATE_0_UPDATER.subUpdater(7, 2)));

    /**
     * Bit 0 marks doTypedUint32Array active and bit 1 marks it excluded; bits 2 and 3 do the same
     * for doTypedUint32ArrayDouble; bit 4 marks doTypedUint32ArrayGet active; bits 5 to 8 belong
     * to the profiles. Every mask in this class depends on this layout.
     */
    @CompilationFinal @InlineSupport.UnsafeAccessedField private int state;

    /**
     * Only create calls this; arrayType goes unchanged to the superclass.
     */
    private ReadElementNodeFactory$Uint32ArrayReadElementCacheNodeGen(TypedArray arrayType) {
        super(arrayType);
    }

    @Override
    protected Object executeArrayGet(JSDynamicObject target, com.oracle.truffle.js.runtime.array.ScriptArray array, long index, Object targetObject, Object targetGetObject, JSContext context) {
        // Reads the field once so every test in this call sees the same value, even if a nested
        // call rewrites this.state.
        int state = this.state;
        // 0b10101 selects the three active bits; if none is set or the array is another kind,
        // control drops to the specialization path below.
        if ((state & 0b10101) != 0 /* is-active doTypedUint32Array || doTypedUint32ArrayDouble || doTypedUint32ArrayGet */ && array instanceof TypedArray.AbstractUint32Array) {
            TypedArray.AbstractUint32Array castArray = (TypedArray.AbstractUint32Array) array;
            if ((state & 0b1) != 0 /* is-active doTypedUint32Array(JSDynamicObject, AbstractUint32Array, long, Object, Object, JSContext, InlinedConditionProfile, InlinedConditionProfile) */) {
                try {
                    // The exception carries the value that did not fit the narrow result, so the
                    // read still completes with that value after the state is updated.
                    return doTypedUint32Array(target, castArray, index, targetObject, targetGetObject, context, INLINED_IN_BOUNDS, INLINED_NOT_NEGATIVE);
                } catch (UnexpectedResultException ex) {
                    // Invalidates compiled code that relied on this method before the state
                    // changes, so that code is not used with the new bits.
                    CompilerDirectives.transferToInterpreterAndInvalidate();
                    // Clearing bit 0 and setting bit 1 turns 0b00001 into 0b00010; with no active
                    // bit left, the next call goes to executeAndSpecialize, which then moves on to
                    // doTypedUint32ArrayDouble.
                    this.state = this.state & 0xfffffffe | 0b10 /* add-excluded doTypedUint32Array(JSDynamicObject, AbstractUint32Array, long, Object, Object, JSContext, InlinedConditionProfile, InlinedConditionProfile) */;
                    return ex.getResult();
                }
            } else if ((state & 0b100) != 0 /* is-active doTypedUint32ArrayDouble(JSDynamicObject, AbstractUint32Array, long, Object, Object, JSContext, InlinedConditionProfile) */) {
                try {
                    return doTypedUint32ArrayDouble(target, castArray, index, targetObject, targetGetObject, context, INLINED_IN_BOUNDS);
                } catch (UnexpectedResultException ex) {
                    CompilerDirectives.transferToInterpreterAndInvalidate();
                    // Clearing bit 2 and setting bit 3 turns 0b00110 into 0b01010, so only
                    // doTypedUint32ArrayGet is left for executeAndSpecialize to pick.
                    this.state = this.state & 0xfffffffb | 0b1000 /* add-excluded doTypedUint32ArrayDouble(JSDynamicObject, AbstractUint32Array, long, Object, Object, JSContext, InlinedConditionProfile) */;
                    return ex.getResult();
                }
            } else if ((state & 0b10000) != 0 /* is-active doTypedUint32ArrayGet(JSDynamicObject, AbstractUint32Array, long, Object, Object, JSContext, InlinedConditionProfile, InlinedConditionProfile) */) {
                // No catch here: this method returns an Object and never signals a result of the
                // wrong type, so nothing is excluded after it.
                return doTypedUint32ArrayGet(target, castArray, index, targetObject, targetGetObject, context, INLINED_IN_BOUNDS, INLINED_NOT_NEGATIVE);
            }
        }
        // Reached when no method is active or the array is not an AbstractUint32Array;
        // executeAndSpecialize then picks a method or throws.
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return executeAndSpecialize(target, array, index, targetObject, targetGetObject, context);
    }

    @Override
    protected double executeArrayGetDouble(JSDynamicObject target, com.oracle.truffle.js.runtime.array.ScriptArray array, long index, Object targetObject, Object targetGetObject, JSContext context)
                    throws UnexpectedResultException {
        int state = this.state;
        // With the general method active, its Object result is checked by expectDouble, which
        // throws UnexpectedResultException to the caller when the value is not a double.
        if ((state & 0b10000) != 0 /* is-active doTypedUint32ArrayGet(JSDynamicObject, AbstractUint32Array, long, Object, Object, JSContext, InlinedConditionProfile, InlinedConditionProfile) */) {
            return JSTypesGen.expectDouble(executeArrayGet(target, array, index, targetObject, targetGetObject, context));
        } else if ((state & 0b100) != 0 /* is-active doTypedUint32ArrayDouble(JSDynamicObject, AbstractUint32Array, long, Object, Object, JSContext, InlinedConditionProfile) */ && array instanceof TypedArray.AbstractUint32Array) {
            TypedArray.AbstractUint32Array castArray1 = (TypedArray.AbstractUint32Array) array;
            try {
                return doTypedUint32ArrayDouble(target, castArray1, index, targetObject, targetGetObject, context, INLINED_IN_BOUNDS);
            } catch (UnexpectedResultException ex) {
                CompilerDirectives.transferToInterpreterAndInvalidate();
                this.state = this.state & 0xfffffffb | 0b1000 /* add-excluded doTypedUint32ArrayDouble(JSDynamicObject, AbstractUint32Array, long, Object, Object, JSContext, InlinedConditionProfile) */;
                // The leftover value is itself checked by expectDouble, so a non-double result
                // still reaches the caller as an UnexpectedResultException.
                return JSTypesGen.expectDouble(ex.getResult());
            }
        } else {
            CompilerDirectives.transferToInterpreterAndInvalidate();
            // Covers the cases where nothing is active or only doTypedUint32Array is active;
            // executeAndSpecialize returns an Object that must then pass expectDouble.
            return JSTypesGen.expectDouble(executeAndSpecialize(target, array, index, targetObject, targetGetObject, context));
        }
    }

    @Override
    protected int executeArrayGetInt(JSDynamicObject target, com.oracle.truffle.js.runtime.array.ScriptArray array, long index, Object targetObject, Object targetGetObject, JSContext context)
                    throws UnexpectedResultException {
        int state = this.state;
        // Mirrors executeArrayGetDouble, with doTypedUint32Array taking the direct-return role and
        // expectInteger checking each Object result.
        if ((state & 0b10000) != 0 /* is-active doTypedUint32ArrayGet(JSDynamicObject, AbstractUint32Array, long, Object, Object, JSContext, InlinedConditionProfile, InlinedConditionProfile) */) {
            return JSTypesGen.expectInteger(executeArrayGet(target, array, index, targetObject, targetGetObject, context));
        } else if ((state & 0b1) != 0 /* is-active doTypedUint32Array(JSDynamicObject, AbstractUint32Array, long, Object, Object, JSContext, InlinedConditionProfile, InlinedConditionProfile) */ && array instanceof TypedArray.AbstractUint32Array) {
            TypedArray.AbstractUint32Array castArray1 = (TypedArray.AbstractUint32Array) array;
            try {
                return doTypedUint32Array(target, castArray1, index, targetObject, targetGetObject, context, INLINED_IN_BOUNDS, INLINED_NOT_NEGATIVE);
            } catch (UnexpectedResultException ex) {
                CompilerDirectives.transferToInterpreterAndInvalidate();
                this.state = this.state & 0xfffffffe | 0b10 /* add-excluded doTypedUint32Array(JSDynamicObject, AbstractUint32Array, long, Object, Object, JSContext, InlinedConditionProfile, InlinedConditionProfile) */;
                return JSTypesGen.expectInteger(ex.getResult());
            }
        } else {
            CompilerDirectives.transferToInterpreterAndInvalidate();
            return JSTypesGen.expectInteger(executeAndSpecialize(target, array, index, targetObject, targetGetObject, context));
        }
    }

    /**
     * Slow path: picks the first method that is not excluded, sets its active bit before the call
     * and runs it, so the next fast-path call finds it. Example: from state 0, bit 0 is set and
     * doTypedUint32Array runs; if that throws, bit 1 is set, and the next call here sets bit 2 and
     * tries doTypedUint32ArrayDouble.
     */
    private Object executeAndSpecialize(JSDynamicObject target, com.oracle.truffle.js.runtime.array.ScriptArray array, long index, Object targetObject, Object targetGetObject, JSContext context) {
        int state = this.state;
        if (array instanceof TypedArray.AbstractUint32Array) {
            TypedArray.AbstractUint32Array castArray = (TypedArray.AbstractUint32Array) array;
            if ((state & 0b10) == 0 /* is-not-excluded doTypedUint32Array(JSDynamicObject, AbstractUint32Array, long, Object, Object, JSContext, InlinedConditionProfile, InlinedConditionProfile) */) {
                // The bit is set before the call so that an exception handler below can clear it
                // again.
                this.state = state = state | 0b1 /* add-active doTypedUint32Array(JSDynamicObject, AbstractUint32Array, long, Object, Object, JSContext, InlinedConditionProfile, InlinedConditionProfile) */;
                try {
                    return doTypedUint32Array(target, castArray, index, targetObject, targetGetObject, context, INLINED_IN_BOUNDS, INLINED_NOT_NEGATIVE);
                } catch (UnexpectedResultException ex) {
                    CompilerDirectives.transferToInterpreterAndInvalidate();
                    this.state = this.state & 0xfffffffe | 0b10 /* add-excluded doTypedUint32Array(JSDynamicObject, AbstractUint32Array, long, Object, Object, JSContext, InlinedConditionProfile, InlinedConditionProfile) */;
                    return ex.getResult();
                }
            } else if ((state & 0b1000) == 0 /* is-not-excluded doTypedUint32ArrayDouble(JSDynamicObject, AbstractUint32Array, long, Object, Object, JSContext, InlinedConditionProfile) */) {
                this.state = state = state | 0b100 /* add-active doTypedUint32ArrayDouble(JSDynamicObject, AbstractUint32Array, long, Object, Object, JSContext, InlinedConditionProfile) */;
                try {
                    return doTypedUint32ArrayDouble(target, castArray, index, targetObject, targetGetObject, context, INLINED_IN_BOUNDS);
                } catch (UnexpectedResultException ex) {
                    CompilerDirectives.transferToInterpreterAndInvalidate();
                    this.state = this.state & 0xfffffffb | 0b1000 /* add-excluded doTypedUint32ArrayDouble(JSDynamicObject, AbstractUint32Array, long, Object, Object, JSContext, InlinedConditionProfile) */;
                    return ex.getResult();
                }
            } else {
                // Last resort, with no excluded bit; once reached, this method stays active for
                // good.
                this.state = state = state | 0b10000 /* add-active doTypedUint32ArrayGet(JSDynamicObject, AbstractUint32Array, long, Object, Object, JSContext, InlinedConditionProfile, InlinedConditionProfile) */;
                return doTypedUint32ArrayGet(target, castArray, index, targetObject, targetGetObject, context, INLINED_IN_BOUNDS, INLINED_NOT_NEGATIVE);
            }
        }
        // Only AbstractUint32Array stores are handled; the six null node entries match the six
        // arguments passed along for the error report.
        throw new UnsupportedSpecializationException(this, new Node[]{null, null, null, null, null, null}, target, array, index, targetObject, targetGetObject, context);
    }

    @Override
    public NodeCost getCost() {
        int state = this.state;
        // No active bit means nothing has run yet.
        if ((state & 0b10101) == 0 /* is-active none */) {
            return NodeCost.UNINITIALIZED;
        }
        // x & (x - 1) clears the lowest set bit, so a zero result means exactly one active bit:
        // 0b00100 gives 0b00100 & 0b00011 = 0, so MONOMORPHIC; 0b00101 gives 0b00100, so
        // POLYMORPHIC.
        if ((state & 0b10101 & (state & 0b10101) - 1) == 0 /* only-active doTypedUint32Array(JSDynamicObject, AbstractUint32Array, long, Object, Object, JSContext, InlinedConditionProfile, InlinedConditionProfile) || doTypedUint32ArrayDouble(JSDynamicObject, AbstractUint32Array, long, Object, Object, JSContext, InlinedConditionProfile) || doTypedUint32ArrayGet(JSDynamicObject, AbstractUint32Array, long, Object, Object, JSContext, InlinedConditionProfile, InlinedConditionProfile) */) {
            return NodeCost.MONOMORPHIC;
        }
        return NodeCost.POLYMORPHIC;
    }

    @Override
    public Introspection getIntrospectionData() {
        // Slot 0 holds 0 and slots 1 to 3 hold one entry per method: its name, a status byte and,
        // when active, the list of profiles it uses.
        Object[] values = new Object[4];
        values[0] = 0;
        int state = this.state;
        Object[] values1 = new Object[3];
        values1[0] = "doTypedUint32Array";
        if ((state & 0b1) != 0 /* is-active doTypedUint32Array(JSDynamicObject, AbstractUint32Array, long, Object, Object, JSContext, InlinedConditionProfile, InlinedConditionProfile) */) {
            // 1 marks the method active; the profile list is filled in only then.
            values1[1] = (byte) 1;
            ArrayList<Object> info1 = new ArrayList<>(1);
            info1.add(Arrays.asList(INLINED_IN_BOUNDS, INLINED_NOT_NEGATIVE));
            values1[2] = info1;
        }
        if (values1[1] == null) {
            if ((state & 0b10) == 0 /* is-not-excluded doTypedUint32Array(JSDynamicObject, AbstractUint32Array, long, Object, Object, JSContext, InlinedConditionProfile, InlinedConditionProfile) */) {
                // 0 means inactive but still selectable.
                values1[1] = (byte) 0;
            } else {
                // 2 means excluded after an UnexpectedResultException.
                values1[1] = (byte) 2;
            }
        }
        values[1] = values1;
        Object[] values2 = new Object[3];
        values2[0] = "doTypedUint32ArrayDouble";
        if ((state & 0b100) != 0 /* is-active doTypedUint32ArrayDouble(JSDynamicObject, AbstractUint32Array, long, Object, Object, JSContext, InlinedConditionProfile) */) {
            values2[1] = (byte) 1;
            ArrayList<Object> info1 = new ArrayList<>(1);
            info1.add(Arrays.asList(INLINED_IN_BOUNDS));
            values2[2] = info1;
        }
        if (values2[1] == null) {
            if ((state & 0b1000) == 0 /* is-not-excluded doTypedUint32ArrayDouble(JSDynamicObject, AbstractUint32Array, long, Object, Object, JSContext, InlinedConditionProfile) */) {
                values2[1] = (byte) 0;
            } else {
                values2[1] = (byte) 2;
            }
        }
        values[2] = values2;
        Object[] values3 = new Object[3];
        values3[0] = "doTypedUint32ArrayGet";
        if ((state & 0b10000) != 0 /* is-active doTypedUint32ArrayGet(JSDynamicObject, AbstractUint32Array, long, Object, Object, JSContext, InlinedConditionProfile, InlinedConditionProfile) */) {
            values3[1] = (byte) 1;
            ArrayList<Object> info1 = new ArrayList<>(1);
            info1.add(Arrays.asList(INLINED_IN_BOUNDS, INLINED_NOT_NEGATIVE));
            values3[2] = info1;
        }
        // doTypedUint32ArrayGet has no excluded bit, so its status is only ever 1 or 0.
        if (values3[1] == null) {
            values3[1] = (byte) 0;
        }
        values[3] = values3;
        return Introspection.Provider.create(values);
    }

    @NeverDefault
    public static ReadElementNode.Uint32ArrayReadElementCacheNode create(TypedArray arrayType) {
        return new ReadElementNodeFactory$Uint32ArrayReadElementCacheNodeGen(arrayType);
    }

}

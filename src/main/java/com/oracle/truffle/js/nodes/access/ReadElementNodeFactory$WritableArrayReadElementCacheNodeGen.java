/*
 * Reads one element from a writable dynamic array store by choosing among an int read, a double
 * read and a general read, and records the choice in the bit field state. The executeArrayGet,
 * executeArrayGetInt and executeArrayGetDouble entry points look at the active bits, call the
 * matching method directly and otherwise fall back to executeAndSpecialize. That slow path picks
 * doWritableArrayInt, then doWritableArrayDouble, then doWritableArray, skipping excluded ones and
 * marking the chosen one active before the call. When the int or double method throws
 * UnexpectedResultException, its active bit is cleared, its excluded bit is set and the leftover
 * value is returned. The inlined in-bounds and need-get-property profiles share the same state
 * int; getCost and getIntrospectionData report on it without changing it.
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
import com.oracle.truffle.js.runtime.objects.JSDynamicObject;

import java.lang.invoke.MethodHandles;
import java.util.ArrayList;
import java.util.Arrays;

@GeneratedBy(ReadElementNode.WritableArrayReadElementCacheNode.class)
final class ReadElementNodeFactory$WritableArrayReadElementCacheNodeGen extends ReadElementNode.WritableArrayReadElementCacheNode implements Introspection.Provider {

    /**
     * Lets the two inlined profiles store their data in the state field instead of in fields of
     * their own.
     */
    private static final InlineSupport.StateField STATE_0_UPDATER = InlineSupport.StateField.create(MethodHandles.lookup(), "state");
    /**
     * Uses bits 5 and 6 of state, above the specialization bits 0 to 4, so profiling writes never
     * touch the selection bits.
     */
    private static final InlinedConditionProfile INLINED_IN_BOUNDS = InlinedConditionProfile.inline(
                    InlineSupport.InlineTarget.create(InlinedConditionProfile.class, STATE_0_UPDATER.subUpdater(5, 2)));
    /**
     * Uses bits 7 and 8 of state, following INLINED_IN_BOUNDS without overlap.
     */
    private static final InlinedConditionProfile INLINED_NEED_GET_PROPERTY = InlinedConditionProfile.inline(
                    InlineSupport.InlineTarget.create(InlinedConditionProfile.class, STATE_0_UPDATER.subUpdater(7, 2)));

    /**
     * Bits 0 and 1 are active and excluded for doWritableArrayInt, bits 2 and 3 the same for
     * doWritableArrayDouble, bit 4 is active for doWritableArray, and bits 5 to 8 hold the
     * profiles. The masks in all methods below assume this layout.
     */
    @CompilationFinal @InlineSupport.UnsafeAccessedField private int state;

    /**
     * Takes no arguments; instances come only from create.
     */
    private ReadElementNodeFactory$WritableArrayReadElementCacheNodeGen() {
    }

    @Override
    protected Object executeArrayGet(JSDynamicObject target, com.oracle.truffle.js.runtime.array.ScriptArray array, long index, Object targetObject, Object targetGetObject, JSContext context) {
        // A single read of the field keeps all tests in this call consistent even if a called
        // method rewrites this.state.
        int state = this.state;
        // 0b10101 tests the three active bits together; an inactive node or a store that is not an
        // AbstractWritableArray goes to the slow path below.
        if ((state & 0b10101) != 0 /* is-active doWritableArrayInt || doWritableArrayDouble || doWritableArray */ && array instanceof com.oracle.truffle.js.runtime.array.dyn.AbstractWritableArray) {
            com.oracle.truffle.js.runtime.array.dyn.AbstractWritableArray castArray = (com.oracle.truffle.js.runtime.array.dyn.AbstractWritableArray) array;
            if ((state & 0b1) != 0 /* is-active doWritableArrayInt(JSDynamicObject, AbstractWritableArray, long, Object, Object, JSContext, InlinedConditionProfile, InlinedConditionProfile) */) {
                try {
                    // Each of the three methods gets both shared profiles, so they all update the
                    // same bits 5 to 8.
                    return doWritableArrayInt(target, castArray, index, targetObject, targetGetObject, context, INLINED_IN_BOUNDS, INLINED_NEED_GET_PROPERTY);
                } catch (UnexpectedResultException ex) {
                    // Compiled code built on doWritableArrayInt must be dropped before the state
                    // changes to exclude it.
                    CompilerDirectives.transferToInterpreterAndInvalidate();
                    // Clears bit 0 and sets bit 1, e.g. 0b00001 becomes 0b00010; the next call
                    // finds nothing active and executeAndSpecialize goes on to the double method.
                    this.state = this.state & 0xfffffffe | 0b10 /* add-excluded doWritableArrayInt(JSDynamicObject, AbstractWritableArray, long, Object, Object, JSContext, InlinedConditionProfile, InlinedConditionProfile) */;
                    // The value that did not fit an int is still the correct element, so it is
                    // returned instead of reading again.
                    return ex.getResult();
                }
            } else if ((state & 0b100) != 0 /* is-active doWritableArrayDouble(JSDynamicObject, AbstractWritableArray, long, Object, Object, JSContext, InlinedConditionProfile, InlinedConditionProfile) */) {
                try {
                    return doWritableArrayDouble(target, castArray, index, targetObject, targetGetObject, context, INLINED_IN_BOUNDS, INLINED_NEED_GET_PROPERTY);
                } catch (UnexpectedResultException ex) {
                    CompilerDirectives.transferToInterpreterAndInvalidate();
                    // Clears bit 2 and sets bit 3, e.g. 0b00110 becomes 0b01010, leaving
                    // doWritableArray as the only choice left.
                    this.state = this.state & 0xfffffffb | 0b1000 /* add-excluded doWritableArrayDouble(JSDynamicObject, AbstractWritableArray, long, Object, Object, JSContext, InlinedConditionProfile, InlinedConditionProfile) */;
                    return ex.getResult();
                }
            } else if ((state & 0b10000) != 0 /* is-active doWritableArray(JSDynamicObject, AbstractWritableArray, long, Object, Object, JSContext, InlinedConditionProfile, InlinedConditionProfile) */) {
                // The general method returns an Object and has no exclusion path, so no catch is
                // needed.
                return doWritableArray(target, castArray, index, targetObject, targetGetObject, context, INLINED_IN_BOUNDS, INLINED_NEED_GET_PROPERTY);
            }
        }
        // Reached on a first call, after an exclusion, or for a store of another kind; the slow
        // path decides which.
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return executeAndSpecialize(target, array, index, targetObject, targetGetObject, context);
    }

    @Override
    protected double executeArrayGetDouble(JSDynamicObject target, com.oracle.truffle.js.runtime.array.ScriptArray array, long index, Object targetObject, Object targetGetObject, JSContext context)
                    throws UnexpectedResultException {
        int state = this.state;
        // When the general method is active, its Object result must pass expectDouble, which
        // throws UnexpectedResultException to the caller for a non-double value.
        if ((state & 0b10000) != 0 /* is-active doWritableArray(JSDynamicObject, AbstractWritableArray, long, Object, Object, JSContext, InlinedConditionProfile, InlinedConditionProfile) */) {
            return JSTypesGen.expectDouble(executeArrayGet(target, array, index, targetObject, targetGetObject, context));
        } else if ((state & 0b100) != 0 /* is-active doWritableArrayDouble(JSDynamicObject, AbstractWritableArray, long, Object, Object, JSContext, InlinedConditionProfile, InlinedConditionProfile) */ && array instanceof com.oracle.truffle.js.runtime.array.dyn.AbstractWritableArray) {
            com.oracle.truffle.js.runtime.array.dyn.AbstractWritableArray castArray1 = (com.oracle.truffle.js.runtime.array.dyn.AbstractWritableArray) array;
            try {
                return doWritableArrayDouble(target, castArray1, index, targetObject, targetGetObject, context, INLINED_IN_BOUNDS, INLINED_NEED_GET_PROPERTY);
            } catch (UnexpectedResultException ex) {
                CompilerDirectives.transferToInterpreterAndInvalidate();
                this.state = this.state & 0xfffffffb | 0b1000 /* add-excluded doWritableArrayDouble(JSDynamicObject, AbstractWritableArray, long, Object, Object, JSContext, InlinedConditionProfile, InlinedConditionProfile) */;
                // The leftover value is checked again, so a caller that asked for a double may
                // still get an UnexpectedResultException.
                return JSTypesGen.expectDouble(ex.getResult());
            }
        } else {
            CompilerDirectives.transferToInterpreterAndInvalidate();
            // Covers an inactive node and the case where only the int method is active; either way
            // the Object result is checked with expectDouble.
            return JSTypesGen.expectDouble(executeAndSpecialize(target, array, index, targetObject, targetGetObject, context));
        }
    }

    @Override
    protected int executeArrayGetInt(JSDynamicObject target, com.oracle.truffle.js.runtime.array.ScriptArray array, long index, Object targetObject, Object targetGetObject, JSContext context)
                    throws UnexpectedResultException {
        int state = this.state;
        // Same scheme as executeArrayGetDouble, with doWritableArrayInt giving the direct result
        // and expectInteger checking Object results.
        if ((state & 0b10000) != 0 /* is-active doWritableArray(JSDynamicObject, AbstractWritableArray, long, Object, Object, JSContext, InlinedConditionProfile, InlinedConditionProfile) */) {
            return JSTypesGen.expectInteger(executeArrayGet(target, array, index, targetObject, targetGetObject, context));
        } else if ((state & 0b1) != 0 /* is-active doWritableArrayInt(JSDynamicObject, AbstractWritableArray, long, Object, Object, JSContext, InlinedConditionProfile, InlinedConditionProfile) */ && array instanceof com.oracle.truffle.js.runtime.array.dyn.AbstractWritableArray) {
            com.oracle.truffle.js.runtime.array.dyn.AbstractWritableArray castArray1 = (com.oracle.truffle.js.runtime.array.dyn.AbstractWritableArray) array;
            try {
                return doWritableArrayInt(target, castArray1, index, targetObject, targetGetObject, context, INLINED_IN_BOUNDS, INLINED_NEED_GET_PROPERTY);
            } catch (UnexpectedResultException ex) {
                CompilerDirectives.transferToInterpreterAndInvalidate();
                this.state = this.state & 0xfffffffe | 0b10 /* add-excluded doWritableArrayInt(JSDynamicObject, AbstractWritableArray, long, Object, Object, JSContext, InlinedConditionProfile, InlinedConditionProfile) */;
                // Even after excluding the int method, the leftover value must pass expectInteger
                // for this int entry point.
                return JSTypesGen.expectInteger(ex.getResult());
            }
        } else {
            CompilerDirectives.transferToInterpreterAndInvalidate();
            return JSTypesGen.expectInteger(executeAndSpecialize(target, array, index, targetObject, targetGetObject, context));
        }
    }

    /**
     * Slow path that keeps the fixed order int, double, general, skipping any excluded method.
     * Example: from state 0 it sets bit 0 and runs doWritableArrayInt; after that throws, state is
     * 0b00010, so the next call here sets bit 2 and runs doWritableArrayDouble.
     */
    private Object executeAndSpecialize(JSDynamicObject target, com.oracle.truffle.js.runtime.array.ScriptArray array, long index, Object targetObject, Object targetGetObject, JSContext context) {
        int state = this.state;
        if (array instanceof com.oracle.truffle.js.runtime.array.dyn.AbstractWritableArray) {
            com.oracle.truffle.js.runtime.array.dyn.AbstractWritableArray castArray = (com.oracle.truffle.js.runtime.array.dyn.AbstractWritableArray) array;
            if ((state & 0b10) == 0 /* is-not-excluded doWritableArrayInt(JSDynamicObject, AbstractWritableArray, long, Object, Object, JSContext, InlinedConditionProfile, InlinedConditionProfile) */) {
                // The active bit is set before the call, so the catch below has a bit to clear if
                // the call throws.
                this.state = state = state | 0b1 /* add-active doWritableArrayInt(JSDynamicObject, AbstractWritableArray, long, Object, Object, JSContext, InlinedConditionProfile, InlinedConditionProfile) */;
                try {
                    return doWritableArrayInt(target, castArray, index, targetObject, targetGetObject, context, INLINED_IN_BOUNDS, INLINED_NEED_GET_PROPERTY);
                } catch (UnexpectedResultException ex) {
                    CompilerDirectives.transferToInterpreterAndInvalidate();
                    this.state = this.state & 0xfffffffe | 0b10 /* add-excluded doWritableArrayInt(JSDynamicObject, AbstractWritableArray, long, Object, Object, JSContext, InlinedConditionProfile, InlinedConditionProfile) */;
                    return ex.getResult();
                }
            } else if ((state & 0b1000) == 0 /* is-not-excluded doWritableArrayDouble(JSDynamicObject, AbstractWritableArray, long, Object, Object, JSContext, InlinedConditionProfile, InlinedConditionProfile) */) {
                this.state = state = state | 0b100 /* add-active doWritableArrayDouble(JSDynamicObject, AbstractWritableArray, long, Object, Object, JSContext, InlinedConditionProfile, InlinedConditionProfile) */;
                try {
                    return doWritableArrayDouble(target, castArray, index, targetObject, targetGetObject, context, INLINED_IN_BOUNDS, INLINED_NEED_GET_PROPERTY);
                } catch (UnexpectedResultException ex) {
                    CompilerDirectives.transferToInterpreterAndInvalidate();
                    this.state = this.state & 0xfffffffb | 0b1000 /* add-excluded doWritableArrayDouble(JSDynamicObject, AbstractWritableArray, long, Object, Object, JSContext, InlinedConditionProfile, InlinedConditionProfile) */;
                    return ex.getResult();
                }
            } else {
                // Reached only after both narrow methods are excluded; with no excluded bit of its
                // own it stays active from then on.
                this.state = state = state | 0b10000 /* add-active doWritableArray(JSDynamicObject, AbstractWritableArray, long, Object, Object, JSContext, InlinedConditionProfile, InlinedConditionProfile) */;
                return doWritableArray(target, castArray, index, targetObject, targetGetObject, context, INLINED_IN_BOUNDS, INLINED_NEED_GET_PROPERTY);
            }
        }
        // Any store that is not an AbstractWritableArray is rejected; the six null entries line up
        // with the six arguments in the report.
        throw new UnsupportedSpecializationException(this, new Node[]{null, null, null, null, null, null}, target, array, index, targetObject, targetGetObject, context);
    }

    @Override
    public NodeCost getCost() {
        int state = this.state;
        // A node whose three active bits are all clear has never run a read method.
        if ((state & 0b10101) == 0 /* is-active none */) {
            return NodeCost.UNINITIALIZED;
        }
        // Removing the lowest set bit with x & (x - 1) leaves zero only when one bit was set:
        // 0b10000 & 0b01111 = 0 gives MONOMORPHIC, while 0b10100 leaves 0b10000 and gives
        // POLYMORPHIC.
        if ((state & 0b10101 & (state & 0b10101) - 1) == 0 /* only-active doWritableArrayInt(JSDynamicObject, AbstractWritableArray, long, Object, Object, JSContext, InlinedConditionProfile, InlinedConditionProfile) || doWritableArrayDouble(JSDynamicObject, AbstractWritableArray, long, Object, Object, JSContext, InlinedConditionProfile, InlinedConditionProfile) || doWritableArray(JSDynamicObject, AbstractWritableArray, long, Object, Object, JSContext, InlinedConditionProfile, InlinedConditionProfile) */) {
            return NodeCost.MONOMORPHIC;
        }
        return NodeCost.POLYMORPHIC;
    }

    @Override
    public Introspection getIntrospectionData() {
        // Slot 0 holds 0, and slots 1 to 3 each describe one method as its name, a status byte
        // and, for an active method, its profiles.
        Object[] values = new Object[4];
        values[0] = 0;
        int state = this.state;
        Object[] values1 = new Object[3];
        values1[0] = "doWritableArrayInt";
        if ((state & 0b1) != 0 /* is-active doWritableArrayInt(JSDynamicObject, AbstractWritableArray, long, Object, Object, JSContext, InlinedConditionProfile, InlinedConditionProfile) */) {
            // Status 1 means active; only then is the list of the two profiles attached.
            values1[1] = (byte) 1;
            ArrayList<Object> info1 = new ArrayList<>(1);
            info1.add(Arrays.asList(INLINED_IN_BOUNDS, INLINED_NEED_GET_PROPERTY));
            values1[2] = info1;
        }
        if (values1[1] == null) {
            if ((state & 0b10) == 0 /* is-not-excluded doWritableArrayInt(JSDynamicObject, AbstractWritableArray, long, Object, Object, JSContext, InlinedConditionProfile, InlinedConditionProfile) */) {
                // Byte 0 means not yet used but still selectable.
                values1[1] = (byte) 0;
            } else {
                // Byte 2 means excluded after an UnexpectedResultException.
                values1[1] = (byte) 2;
            }
        }
        values[1] = values1;
        Object[] values2 = new Object[3];
        values2[0] = "doWritableArrayDouble";
        if ((state & 0b100) != 0 /* is-active doWritableArrayDouble(JSDynamicObject, AbstractWritableArray, long, Object, Object, JSContext, InlinedConditionProfile, InlinedConditionProfile) */) {
            values2[1] = (byte) 1;
            ArrayList<Object> info1 = new ArrayList<>(1);
            info1.add(Arrays.asList(INLINED_IN_BOUNDS, INLINED_NEED_GET_PROPERTY));
            values2[2] = info1;
        }
        if (values2[1] == null) {
            if ((state & 0b1000) == 0 /* is-not-excluded doWritableArrayDouble(JSDynamicObject, AbstractWritableArray, long, Object, Object, JSContext, InlinedConditionProfile, InlinedConditionProfile) */) {
                values2[1] = (byte) 0;
            } else {
                values2[1] = (byte) 2;
            }
        }
        values[2] = values2;
        Object[] values3 = new Object[3];
        values3[0] = "doWritableArray";
        if ((state & 0b10000) != 0 /* is-active doWritableArray(JSDynamicObject, AbstractWritableArray, long, Object, Object, JSContext, InlinedConditionProfile, InlinedConditionProfile) */) {
            values3[1] = (byte) 1;
            ArrayList<Object> info1 = new ArrayList<>(1);
            info1.add(Arrays.asList(INLINED_IN_BOUNDS, INLINED_NEED_GET_PROPERTY));
            values3[2] = info1;
        }
        // doWritableArray cannot be excluded, so it reports only 1 or 0.
        if (values3[1] == null) {
            values3[1] = (byte) 0;
        }
        values[3] = values3;
        return Introspection.Provider.create(values);
    }

    @NeverDefault
    public static ReadElementNode.WritableArrayReadElementCacheNode create() {
        return new ReadElementNodeFactory$WritableArrayReadElementCacheNodeGen();
    }

}

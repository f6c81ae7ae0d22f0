/*
 * A self-specializing Truffle node that converts a JavaScript value to the WebAssembly value type
 * named by a TruffleString. Each case seen so far sets a bit in state_0_. execute tries only the
 * active cases; on a miss it deoptimizes and calls executeAndSpecialize, which creates any child
 * conversion node the case needs, stores it, sets the case bit and performs the conversion. The
 * f32 and f64 cases share one toNumber child, and the anyfunc error profile keeps its bit in the
 * same state field. getCost and getIntrospectionData read those bits to report the node's state,
 * and getUncached returns the stateless variant.
 */
package com.oracle.truffle.js.nodes.wasm;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.CompilerDirectives.CompilationFinal;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.InlineSupport.InlineTarget;
import com.oracle.truffle.api.dsl.InlineSupport.StateField;
import com.oracle.truffle.api.dsl.InlineSupport.UnsafeAccessedField;
import com.oracle.truffle.api.dsl.Introspection;
import com.oracle.truffle.api.dsl.NeverDefault;
import com.oracle.truffle.api.nodes.Node.Child;
import com.oracle.truffle.api.nodes.NodeCost;
import com.oracle.truffle.api.profiles.InlinedBranchProfile;
import com.oracle.truffle.api.strings.TruffleString;
import com.oracle.truffle.js.nodes.cast.JSToBigIntNode;
import com.oracle.truffle.js.nodes.cast.JSToInt32Node;
import com.oracle.truffle.js.nodes.cast.JSToNumberNode;
import com.oracle.truffle.js.runtime.builtins.wasm.JSWebAssemblyValueTypes;

import java.lang.invoke.MethodHandles;
import java.lang.invoke.VarHandle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Objects;

@GeneratedBy(ToWebAssemblyValueNode.class)
public final class ToWebAssemblyValueNodeGen extends ToWebAssemblyValueNode implements Introspection.Provider {

    /**
     * Updater over state_0_ that lets an inlined profile keep its own bits inside that int.
     */
    private static final StateField STATE_0_ToWebAssemblyValueNode_UPDATER = StateField.create(MethodHandles.lookup(), "state_0_");
    /**
     * The anyfunc error profile owns bit 7 of state_0_ (subUpdater(7, 1)), which sits just above
     * the case bits 0 to 6. The 0b1111111 masks ignore it, so a profile change never counts as an
     * active case.
     */
    private static final InlinedBranchProfile INLINED_ANYFUNC_ERROR_BRANCH_ = InlinedBranchProfile.inline(InlineTarget.create(InlinedBranchProfile.class, STATE_0_ToWebAssemblyValueNode_UPDATER.subUpdater(7, 1)));
    /**
     * Single stateless instance returned by every call to getUncached.
     */
    private static final ToWebAssemblyValueNodeGen$Uncached UNCACHED = new ToWebAssemblyValueNodeGen$Uncached();

    /**
     * Bits 0 to 6 mark the active cases i32, i64, f32, f64, anyfunc, externref and fallback, and
     * bit 7 belongs to the anyfunc profile. Compiled code treats the field as a constant, so every
     * added bit comes after a deoptimization.
     */
    @CompilationFinal @UnsafeAccessedField private int state_0_;
    /**
     * Shared by f32 and f64 and stored once by whichever of those cases specializes first; it is
     * never replaced after that.
     */
    @Child private JSToNumberNode toNumber;
    /**
     * Stored before bit 0 is set and read only while that bit is set.
     */
    @Child private JSToInt32Node i32_toInt32Node_;
    /**
     * Stored before bit 1 is set and read only while that bit is set.
     */
    @Child private JSToBigIntNode i64_toBigIntNode_;

    /**
     * Private constructor, so instances come only from create(), each starting with no active
     * case.
     */
    private ToWebAssemblyValueNodeGen() {
    }

    /**
     * Returns false when the type matches a case that is not yet active, so fallback only takes
     * type names no other case would accept. For example, with state 0b1000000 and type i32, bit 0
     * is clear and isI32 holds, so the result is false. execute then specializes and activates i32
     * instead of sending the value to fallback. A match on a case that is already active is
     * skipped, because execute returns at that case before it reaches fallback.
     */
    private boolean fallbackGuard_(int state, Object value, TruffleString type) {
        if ((state & 0b1) == 0 /* is-not i32(Object, TruffleString, JSToInt32Node) */ && (JSWebAssemblyValueTypes.isI32(type))) {
            return false;
        } else if ((state & 0b10) == 0 /* is-not i64(Object, TruffleString, JSToBigIntNode) */ && (JSWebAssemblyValueTypes.isI64(type))) {
            return false;
        } else if ((state & 0b100) == 0 /* is-not f32(Object, TruffleString, JSToNumberNode) */ && (JSWebAssemblyValueTypes.isF32(type))) {
            return false;
        } else if ((state & 0b1000) == 0 /* is-not f64(Object, TruffleString, JSToNumberNode) */ && (JSWebAssemblyValueTypes.isF64(type))) {
            return false;
        } else if ((state & 0b10000) == 0 /* is-not anyfunc(Object, TruffleString, InlinedBranchProfile) */ && (JSWebAssemblyValueTypes.isAnyfunc(type))) {
            return false;
        } else if ((state & 0b100000) == 0 /* is-not externref(Object, TruffleString) */ && (JSWebAssemblyValueTypes.isExternref(type))) {
            return false;
        }
        // The type matched no inactive case, so fallback may handle it.
        return true;
    }

    @Override
    public Object execute(Object valueArg, TruffleString typeArg) {
        // Read the state once into a local, so all the checks below see one consistent snapshot.
        int state_0 = state_0_;
        // With no case bit set the node is uninitialized, and it goes straight to specialization.
        if ((state_0 & 0b1111111) != 0 /* is-active execute(Object, TruffleString) */) {
            if ((state_0 & 0b1) != 0 /* is-active i32(Object, TruffleString, JSToInt32Node) */) {
                JSToInt32Node i32_toInt32Node__ = this.i32_toInt32Node_;
                // Both the bit and a stored child are required; otherwise control falls through to
                // specialization.
                if (i32_toInt32Node__ != null && (JSWebAssemblyValueTypes.isI32(typeArg))) {
                    return ToWebAssemblyValueNode.i32(valueArg, typeArg, i32_toInt32Node__);
                }
            }
            if ((state_0 & 0b10) != 0 /* is-active i64(Object, TruffleString, JSToBigIntNode) */) {
                JSToBigIntNode i64_toBigIntNode__ = this.i64_toBigIntNode_;
                if (i64_toBigIntNode__ != null && (JSWebAssemblyValueTypes.isI64(typeArg))) {
                    return ToWebAssemblyValueNode.i64(valueArg, typeArg, i64_toBigIntNode__);
                }
            }
            if ((state_0 & 0b100) != 0 /* is-active f32(Object, TruffleString, JSToNumberNode) */) {
                JSToNumberNode toNumber_ = this.toNumber;
                if (toNumber_ != null && (JSWebAssemblyValueTypes.isF32(typeArg))) {
                    return ToWebAssemblyValueNode.f32(valueArg, typeArg, toNumber_);
                }
            }
            if ((state_0 & 0b1000) != 0 /* is-active f64(Object, TruffleString, JSToNumberNode) */) {
                JSToNumberNode toNumber_ = this.toNumber;
                if (toNumber_ != null && (JSWebAssemblyValueTypes.isF64(typeArg))) {
                    return ToWebAssemblyValueNode.f64(valueArg, typeArg, toNumber_);
                }
            }
            if ((state_0 & 0b10000) != 0 /* is-active anyfunc(Object, TruffleString, InlinedBranchProfile) */ && (JSWebAssemblyValueTypes.isAnyfunc(typeArg))) {
                return anyfunc(valueArg, typeArg, INLINED_ANYFUNC_ERROR_BRANCH_);
            }
            if ((state_0 & 0b100000) != 0 /* is-active externref(Object, TruffleString) */ && (JSWebAssemblyValueTypes.isExternref(typeArg))) {
                return externref(valueArg, typeArg);
            }
            // The fallback bit alone is not enough: the guard also has to confirm that no inactive
            // case claims this type.
            if ((state_0 & 0b1000000) != 0 /* is-active fallback(Object, TruffleString, Object, TruffleString) */ && fallbackGuard_(state_0, valueArg, typeArg)) {
                return fallback(valueArg, typeArg);
            }
        }
        {
            // Invalidate compiled code before the state changes, so the code is recompiled with
            // the new case bit. Specialization then runs in the interpreter.
            CompilerDirectives.transferToInterpreterAndInvalidate();
            return executeAndSpecialize(valueArg, typeArg);
        }
    }

    /**
     * Tests the type in the same order as the uncached variant, and the first match wins. The new
     * bit is ORed in without clearing others, so a node only grows more polymorphic. For example,
     * an i32 call followed by an f64 call leaves state 0b1001.
     */
    private Object executeAndSpecialize(Object valueArg, TruffleString typeArg) {
        int state_0 = state_0_;
        if (JSWebAssemblyValueTypes.isI32(typeArg)) {
            // insert adopts the new child into this node's tree.
            JSToInt32Node toInt32Node = insert(JSToInt32Node.create());
            Objects.requireNonNull(toInt32Node, "Specialization 'i32(Object, TruffleString, JSToInt32Node)' cache 'toInt32Node' returned a 'null' default value. " + "The cache initializer must never return a default value for this cache. " + "Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
            // Makes the fully built child's stores visible before its reference is published in
            // the field.
            VarHandle.storeStoreFence();
            i32_toInt32Node_ = toInt32Node;
            state_0 = state_0 | 0b1 /* add-active i32(Object, TruffleString, JSToInt32Node) */;
            // State is written after the child field, so a reader that sees the bit also sees the
            // child.
            state_0_ = state_0;
            return ToWebAssemblyValueNode.i32(valueArg, typeArg, toInt32Node);
        } else if (JSWebAssemblyValueTypes.isI64(typeArg)) {
            JSToBigIntNode toBigIntNode = insert(JSToBigIntNode.create());
            Objects.requireNonNull(toBigIntNode, "Specialization 'i64(Object, TruffleString, JSToBigIntNode)' cache 'toBigIntNode' returned a 'null' default value. " + "The cache initializer must never return a default value for this cache. " + "Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
            VarHandle.storeStoreFence();
            i64_toBigIntNode_ = toBigIntNode;
            state_0 = state_0 | 0b10 /* add-active i64(Object, TruffleString, JSToBigIntNode) */;
            state_0_ = state_0;
            return ToWebAssemblyValueNode.i64(valueArg, typeArg, toBigIntNode);
        } else if (JSWebAssemblyValueTypes.isF32(typeArg)) {
            JSToNumberNode toNumberNode;
            // Reuse toNumber if the f64 case already created it, so the two float cases share one
            // child.
            if ((toNumberNode = this.toNumber) == null) {
                toNumberNode = insert(JSToNumberNode.create());
                if (toNumberNode == null) {
                    throw new IllegalStateException("Specialization 'f32(Object, TruffleString, JSToNumberNode)' contains a shared cache with name 'toNumberNode' that returned a default value for the cached initializer. Default values are not supported for shared cached initializers because the default value is reserved for the uninitialized state.");
                }
            }
            // Publish only when no child is stored yet, so a shared child that is already stored
            // is never replaced.
            if (this.toNumber == null) {
                VarHandle.storeStoreFence();
                this.toNumber = toNumberNode;
            }
            state_0 = state_0 | 0b100 /* add-active f32(Object, TruffleString, JSToNumberNode) */;
            state_0_ = state_0;
            return ToWebAssemblyValueNode.f32(valueArg, typeArg, toNumberNode);
        } else if (JSWebAssemblyValueTypes.isF64(typeArg)) {
            JSToNumberNode toNumberNode;
            // Reuse toNumber if the f32 case already created it.
            if ((toNumberNode = this.toNumber) == null) {
                toNumberNode = insert(JSToNumberNode.create());
                if (toNumberNode == null) {
                    throw new IllegalStateException("Specialization 'f64(Object, TruffleString, JSToNumberNode)' contains a shared cache with name 'toNumberNode' that returned a default value for the cached initializer. Default values are not supported for shared cached initializers because the default value is reserved for the uninitialized state.");
                }
            }
            if (this.toNumber == null) {
                VarHandle.storeStoreFence();
                this.toNumber = toNumberNode;
            }
            state_0 = state_0 | 0b1000 /* add-active f64(Object, TruffleString, JSToNumberNode) */;
            state_0_ = state_0;
            return ToWebAssemblyValueNode.f64(valueArg, typeArg, toNumberNode);
        } else if (JSWebAssemblyValueTypes.isAnyfunc(typeArg)) {
            // anyfunc needs no child because its profile lives in bit 7 of state_0_.
            state_0 = state_0 | 0b10000 /* add-active anyfunc(Object, TruffleString, InlinedBranchProfile) */;
            state_0_ = state_0;
            return anyfunc(valueArg, typeArg, INLINED_ANYFUNC_ERROR_BRANCH_);
        } else if (JSWebAssemblyValueTypes.isExternref(typeArg)) {
            state_0 = state_0 | 0b100000 /* add-active externref(Object, TruffleString) */;
            state_0_ = state_0;
            return externref(valueArg, typeArg);
        } else {
            // Reached only when the type matches none of the six named cases.
            state_0 = state_0 | 0b1000000 /* add-active fallback(Object, TruffleString, Object, TruffleString) */;
            state_0_ = state_0;
            return fallback(valueArg, typeArg);
        }
    }

    @Override
    public NodeCost getCost() {
        // Only bits 0 to 6 count. For example, masked state 0b0101 gives 0b0101 & 0b0100 = 0b0100,
        // which is not zero, so the node is polymorphic. For 0b0100, the result is 0b0100 & 0b0011
        // = 0, so it is monomorphic.
        int state_0 = state_0_;
        if ((state_0 & 0b1111111) == 0 /* is-not-active execute(Object, TruffleString) */) {
            return NodeCost.UNINITIALIZED;
        } else if ((state_0 & 0b1111111 & ((state_0 & 0b1111111) - 1)) == 0 /* is-single-active execute(Object, TruffleString) */) {
            return NodeCost.MONOMORPHIC;
        } else {
            return NodeCost.POLYMORPHIC;
        }
    }

    @Override
    public Introspection getIntrospectionData() {
        // Slot 0 holds 0, and slots 1 to 7 hold one entry per case in bit order. Each entry is the
        // case name, an active flag of 1 or 0, and the list of cached values when the case is
        // active.
        Object[] data = new Object[8];
        data[0] = 0;
        final int state_0 = this.state_0_;
        Object[] data_1 = new Object[3];
        data_1[0] = "i32";
        // A case is reported active only when its bit is set and its child is stored.
        if ((state_0 & 0b1) != 0 /* is-active i32(Object, TruffleString, JSToInt32Node) */ && i32_toInt32Node_ != null) {
            data_1[1] = (byte)1;
            ArrayList<Object> cached_values = new ArrayList<>();
            cached_values.add(Arrays.asList(i32_toInt32Node_));
            data_1[2] = cached_values;
        }
        if (data_1[1] == null) {
            data_1[1] = (byte)0;
        }
        data[1] = data_1;
        Object[] data_2 = new Object[3];
        data_2[0] = "i64";
        if ((state_0 & 0b10) != 0 /* is-active i64(Object, TruffleString, JSToBigIntNode) */ && i64_toBigIntNode_ != null) {
            data_2[1] = (byte)1;
            ArrayList<Object> cached_values = new ArrayList<>();
            cached_values.add(Arrays.asList(i64_toBigIntNode_));
            data_2[2] = cached_values;
        }
        if (data_2[1] == null) {
            data_2[1] = (byte)0;
        }
        data[2] = data_2;
        Object[] data_3 = new Object[3];
        data_3[0] = "f32";
        // The f32 and f64 entries both list the same shared toNumber child.
        if ((state_0 & 0b100) != 0 /* is-active f32(Object, TruffleString, JSToNumberNode) */ && toNumber != null) {
            data_3[1] = (byte)1;
            ArrayList<Object> cached_values = new ArrayList<>();
            cached_values.add(Arrays.asList(toNumber));
            data_3[2] = cached_values;
        }
        if (data_3[1] == null) {
            data_3[1] = (byte)0;
        }
        data[3] = data_3;
        Object[] data_4 = new Object[3];
        data_4[0] = "f64";
        if ((state_0 & 0b1000) != 0 /* is-active f64(Object, TruffleString, JSToNumberNode) */ && toNumber != null) {
            data_4[1] = (byte)1;
            ArrayList<Object> cached_values = new ArrayList<>();
            cached_values.add(Arrays.asList(toNumber));
            data_4[2] = cached_values;
        }
        if (data_4[1] == null) {
            data_4[1] = (byte)0;
        }
        data[4] = data_4;
        Object[] data_5 = new Object[3];
        data_5[0] = "anyfunc";
        if ((state_0 & 0b10000) != 0 /* is-active anyfunc(Object, TruffleString, InlinedBranchProfile) */) {
            data_5[1] = (byte)1;
            ArrayList<Object> cached_values = new ArrayList<>();
            cached_values.add(Arrays.asList(INLINED_ANYFUNC_ERROR_BRANCH_));
            data_5[2] = cached_values;
        }
        if (data_5[1] == null) {
            data_5[1] = (byte)0;
        }
        data[5] = data_5;
        Object[] data_6 = new Object[3];
        data_6[0] = "externref";
        // externref and fallback cache nothing, so their third slot stays null even when active.
        if ((state_0 & 0b100000) != 0 /* is-active externref(Object, TruffleString) */) {
            data_6[1] = (byte)1;
        }
        if (data_6[1] == null) {
            data_6[1] = (byte)0;
        }
        data[6] = data_6;
        Object[] data_7 = new Object[3];
        data_7[0] = "fallback";
        if ((state_0 & 0b1000000) != 0 /* is-active fallback(Object, TruffleString, Object, TruffleString) */) {
            data_7[1] = (byte)1;
        }
        if (data_7[1] == null) {
            data_7[1] = (byte)0;
        }
        data[7] = data_7;
        return Introspection.Provider.create(data);
    }

    @NeverDefault
    public static ToWebAssemblyValueNode create() {
        return new ToWebAssemblyValueNodeGen();
    }

    @NeverDefault
    public static ToWebAssemblyValueNode getUncached() {
        return ToWebAssemblyValueNodeGen.UNCACHED;
    }
}

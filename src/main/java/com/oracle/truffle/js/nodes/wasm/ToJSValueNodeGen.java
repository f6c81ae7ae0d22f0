/*
 * Turns a value into a JS value by choosing one of five paths: an Integer goes to i32, a Long to
 * i64, a Float to f32, anything accepted as an implicit double to f64, and any other value to
 * convert, which uses cached interop libraries and a string encoding node. The state_ bits record
 * which paths have been seen. execute tries only those paths. On a miss it leaves compiled code
 * and calls executeAndSpecialize, which adds the matching bit and runs that path. Uncached makes
 * the same choices in the same order with no state.
 */
package com.oracle.truffle.js.nodes.wasm;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.CompilerDirectives.CompilationFinal;
import com.oracle.truffle.api.CompilerDirectives.TruffleBoundary;
import com.oracle.truffle.api.dsl.DSLSupport.SpecializationDataNode;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.Introspection;
import com.oracle.truffle.api.dsl.NeverDefault;
import com.oracle.truffle.api.interop.InteropLibrary;
import com.oracle.truffle.api.library.LibraryFactory;
import com.oracle.truffle.api.nodes.DenyReplace;
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.api.nodes.Node.Child;
import com.oracle.truffle.api.nodes.NodeCost;
import com.oracle.truffle.api.strings.TruffleString;
import com.oracle.truffle.js.nodes.JSTypesGen;

import java.lang.invoke.VarHandle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Objects;

@GeneratedBy(ToJSValueNode.class)
@SuppressWarnings({"javadoc", "unused", "cast", "fallthrough", "static-method", "surface.javadoc"})
public final class ToJSValueNodeGen extends ToJSValueNode implements Introspection.Provider {

    // One shared instance, returned by getUncached for callers that run outside a node tree.
    private static final Uncached UNCACHED = new Uncached();

    // Resolved once and shared: the cached node makes dispatched libraries from it, and Uncached
    // takes its uncached library.
    static final LibraryFactory<InteropLibrary> INTEROP_LIBRARY_ = LibraryFactory.resolve(InteropLibrary.class);

    // Bits 0 to 4 mark the i32, i64, f32, f64 and convert paths. Bits 5 to 7 hold the
    // implicit-double type code. Bits are only ever added. Because the field is compilation-final,
    // compiled code treats it as a constant, so each change must first invalidate that code.
    @CompilationFinal private int state_;
    // Child nodes used only by the convert path. The field is null until the first value reaches
    // that path.
    @Child private FallbackData fallbackCache_;

    private ToJSValueNodeGen() {
    }

    // Keeps convert from taking a value that a typed path should handle. A Long or Float is
    // refused while its own bit is still unset, and any implicit double is always refused. A
    // refused value then falls through to executeAndSpecialize, which gives it its typed path.
    private boolean fallbackGuard_(int state, Object value) {
        if ((state & 0b10) == 0 /* is-not State_0_ConvertI64 */ && value instanceof Long) {
            return false;
        }
        if ((state & 0b100) == 0 /* is-not State_0_ConvertF32 */ && value instanceof Float) {
            return false;
        }
        if (JSTypesGen.isImplicitDouble(value)) {
            return false;
        }
        return true;
    }

    @Override
    public Object execute(Object value) {
        int state_ = this.state_;
        // With no path bit set (state 0), this skips all checks and goes straight to
        // specialization.
        if ((state_ & 0b11111) != 0 /* is-active State_0_ConvertI32 || State_0_ConvertI64 || State_0_ConvertF32 || State_0_ConvertF64 || State_0_Convert */) {
            if ((state_ & 0b1) != 0 /* is-state State_0_ConvertI32 */ && value instanceof Integer) {
                return i32((int) value);
            }
            if ((state_ & 0b10) != 0 /* is-state State_0_ConvertI64 */ && value instanceof Long) {
                return i64((long) value);
            }
            if ((state_ & 0b100) != 0 /* is-state State_0_ConvertF32 */ && value instanceof Float) {
                return f32((float) value);
            }
            // The stored type code limits this check to source types already seen. For example,
            // state 0b00101000 enables f64, and (0b00101000 & 0b11100000) >>> 5 yields code 1.
            if ((state_ & 0b1000) != 0 /* is-state State_0_ConvertF64 */ && JSTypesGen.isImplicitDouble((state_ & 0b11100000) >>> 5, value)) {
                return f64(JSTypesGen.asImplicitDouble((state_ & 0b11100000) >>> 5, value));
            }
            if ((state_ & 0b10000) != 0 /* is-state State_0_Convert */) {
                FallbackData fallbackCache = this.fallbackCache_;
                // The null check covers a read of the bit before fallbackCache_ is visible. In
                // that case the call falls through to specialization.
                if (fallbackCache != null && fallbackGuard_(state_, value)) {
                    return convert(value, fallbackCache.isFuncLib, fallbackCache.funcTypeLib, fallbackCache.asTStringLib, fallbackCache.switchEncoding);
                }
            }
        }
        // No recorded path matched. The state is about to change, so the compiled code is dropped
        // first.
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return executeAndSpecialize(value);
    }

    // Checks the types in the same order as execute, and the first match wins. Because of this
    // order, an Integer or Long always takes its own path and never reaches the implicit-double or
    // convert paths.
    private Object executeAndSpecialize(Object value) {
        int state_ = this.state_;
        if (value instanceof Integer) {
            int value0 = (int) value;
            this.state_ = state_ = state_ | 0b1 /* add-state State_0_ConvertI32 */;
            return i32(value0);
        }
        if (value instanceof Long) {
            long value1 = (long) value;
            this.state_ = state_ = state_ | 0b10 /* add-state State_0_ConvertI64 */;
            return i64(value1);
        }
        if (value instanceof Float) {
            float value2 = (float) value;
            this.state_ = state_ = state_ | 0b100 /* add-state State_0_ConvertF32 */;
            return f32(value2);
        }
        // A result of 0 means the value cannot be read as a double. A nonzero code is shifted into
        // bits 5 to 7 and ORed with any code stored before.
        int implicitState3 = JSTypesGen.specializeImplicitDouble(value);
        if (implicitState3 != 0) {
            double value3 = JSTypesGen.asImplicitDouble(implicitState3, value);
            this.state_ = state_ = state_ | implicitState3 << 5 | 0b1000 /* add-state State_0_ConvertF64 */;
            return f64(value3);
        }
        {
            // Builds the convert data. It holds three dispatched interop libraries with a limit of
            // 5 and a switch-encoding node, each adopted as a child of the data node so that it
            // sits in the tree.
            FallbackData fallbackCache_shared = insert(new FallbackData());
            fallbackCache_shared.isFuncLib = fallbackCache_shared.insert(INTEROP_LIBRARY_.createDispatched(5));
            Objects.requireNonNull(fallbackCache_shared.isFuncLib, "Specialization 'convert(Object, InteropLibrary, InteropLibrary, InteropLibrary, SwitchEncodingNode)' cache 'isFuncLib' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
            fallbackCache_shared.funcTypeLib = fallbackCache_shared.insert(INTEROP_LIBRARY_.createDispatched(5));
            Objects.requireNonNull(fallbackCache_shared.funcTypeLib, "Specialization 'convert(Object, InteropLibrary, InteropLibrary, InteropLibrary, SwitchEncodingNode)' cache 'funcTypeLib' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
            fallbackCache_shared.asTStringLib = fallbackCache_shared.insert(INTEROP_LIBRARY_.createDispatched(5));
            Objects.requireNonNull(fallbackCache_shared.asTStringLib, "Specialization 'convert(Object, InteropLibrary, InteropLibrary, InteropLibrary, SwitchEncodingNode)' cache 'asTStringLib' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
            fallbackCache_shared.switchEncoding = fallbackCache_shared.insert(TruffleString.SwitchEncodingNode.create());
            Objects.requireNonNull(fallbackCache_shared.switchEncoding, "Specialization 'convert(Object, InteropLibrary, InteropLibrary, InteropLibrary, SwitchEncodingNode)' cache 'switchEncoding' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
            // The fence makes the child fields visible before fallbackCache_ is published. The bit
            // is set only after that, so any thread that sees both the bit and the cache also sees
            // complete data.
            VarHandle.storeStoreFence();
            fallbackCache_ = fallbackCache_shared;
            this.state_ = state_ = state_ | 0b10000 /* add-state State_0_Convert */;
            return convert(value, fallbackCache_shared.isFuncLib, fallbackCache_shared.funcTypeLib, fallbackCache_shared.asTStringLib, fallbackCache_shared.switchEncoding);
        }
    }

    @Override
    public NodeCost getCost() {
        int state_ = this.state_;
        // The node counts as uninitialized until some path bit is set.
        if ((state_ & 0b11111) == 0 /* is-not State_0_ConvertI32 || State_0_ConvertI64 || State_0_ConvertF32 || State_0_ConvertF64 || State_0_Convert */) {
            return NodeCost.UNINITIALIZED;
        } else if ((state_ & (state_ & 0b11111) & ((state_ & 0b11111) - 1)) == 0 /* only-active State_0_ConvertI32 || State_0_ConvertI64 || State_0_ConvertF32 || State_0_ConvertF64 || State_0_Convert */) {
            return NodeCost.MONOMORPHIC;
        }
        return NodeCost.POLYMORPHIC;
    }

    @Override
    public Introspection getIntrospectionData() {
        int state_ = this.state_;
        // The list stays null unless convert is active. It holds one entry with the four cached
        // nodes once the cache is published.
        ArrayList<Object> convertCached = null;
        if ((state_ & 0b10000) != 0 /* is-state State_0_Convert */) {
            convertCached = new ArrayList<>();
            FallbackData fallbackCache = this.fallbackCache_;
            if (fallbackCache != null) {
                convertCached.add(Arrays.asList(new Object[]{fallbackCache.isFuncLib, fallbackCache.funcTypeLib, fallbackCache.asTStringLib, fallbackCache.switchEncoding}));
            }
        }
        return Introspection.Provider.create(new Object[]{
                    0,
                    new Object[]{
                            "i32", (state_ & 0b1) != 0  /* is-state State_0_ConvertI32 */ ? (byte) 1 : (byte) 0, null
                    },
                    new Object[]{
                            "i64", (state_ & 0b10) != 0  /* is-state State_0_ConvertI64 */ ? (byte) 1 : (byte) 0, null
                    },
                    new Object[]{
                            "f32", (state_ & 0b100) != 0  /* is-state State_0_ConvertF32 */ ? (byte) 1 : (byte) 0, null
                    },
                    new Object[]{
                            "f64", (state_ & 0b1000) != 0  /* is-state State_0_ConvertF64 */ ? (byte) 1 : (byte) 0, null
                    },
                    new Object[]{
                            "convert", (state_ & 0b10000) != 0  /* is-state State_0_Convert */ ? (byte) 1 : (byte) 0, convertCached
                    }
                });
    }

    @NeverDefault
    public static ToJSValueNode create() {
        return new ToJSValueNodeGen();
    }

    @NeverDefault
    public static ToJSValueNode getUncached() {
        return UNCACHED;
    }

    @GeneratedBy(ToJSValueNode.class)
    @DenyReplace
    @SuppressWarnings("javadoc")
    static final class FallbackData extends Node implements SpecializationDataNode {

        @Child InteropLibrary isFuncLib;
        @Child InteropLibrary funcTypeLib;
        @Child InteropLibrary asTStringLib;
        @Child TruffleString.SwitchEncodingNode switchEncoding;

        @Override
        public NodeCost getCost() {
            return NodeCost.NONE;
        }
    }

    @GeneratedBy(ToJSValueNode.class)
    @DenyReplace
    @SuppressWarnings("javadoc")
    static final class Uncached extends ToJSValueNode {

        @Override
        @TruffleBoundary
        public Object execute(Object value) {
            if (value instanceof Integer) {
                int value0 = (int) value;
                return i32(value0);
            }
            if (value instanceof Long) {
                long value1 = (long) value;
                return i64(value1);
            }
            if (value instanceof Float) {
                float value2 = (float) value;
                return f32(value2);
            }
            if (JSTypesGen.isImplicitDouble(value)) {
                double value3 = JSTypesGen.asImplicitDouble(value);
                return f64(value3);
            }
            // Every value not caught above ends here, the same as the convert path in the cached
            // node.
            return convert(value, ToJSValueNodeGen.INTEROP_LIBRARY_.getUncached(), ToJSValueNodeGen.INTEROP_LIBRARY_.getUncached(), ToJSValueNodeGen.INTEROP_LIBRARY_.getUncached(), TruffleString.SwitchEncodingNode.getUncached());
        }

        @Override
        public NodeCost getCost() {
            return NodeCost.MEGAMORPHIC;
        }

        @Override
        public boolean isAdoptable() {
            return false;
        }
    }

}

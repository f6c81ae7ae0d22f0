/*
 * Computes the byte length of a typed array object as an inlined node whose specialization state
 * and single cached array type live in fields of the caller's inlining target. executeInt tries
 * the active specializations in order (the cached array type, the generic not-detached path, then
 * the detached path) and falls back to executeAndSpecialize when none applies. That method picks a
 * path, records it in a 3-bit state mask and returns its result. The cache holds at most one array
 * type and gives way to the generic path on a mismatch.
 */
package com.oracle.truffle.js.nodes.access;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.InlineSupport;
import com.oracle.truffle.api.dsl.Introspection;
import com.oracle.truffle.api.dsl.UnsupportedSpecializationException;
import com.oracle.truffle.api.nodes.DenyReplace;
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.js.runtime.JSContext;
import com.oracle.truffle.js.runtime.array.TypedArray;
import com.oracle.truffle.js.runtime.builtins.JSTypedArrayObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Objects;

@GeneratedBy(ArrayBufferViewGetByteLengthNode.class)
@DenyReplace
final class ArrayBufferViewGetByteLengthNodeGen$Inlined extends ArrayBufferViewGetByteLengthNode implements Introspection.Provider {

    /**
     * Bit 0 marks the cached-type path, bit 1 the generic not-detached path, bit 2 the detached
     * path; bits combine, e.g. 0b101 after a cached type and then a detached buffer.
     */
    private final InlineSupport.StateField state_0_;
    /**
     * Single slot for the cached type data; it is set back to null when the node turns generic.
     */
    private final InlineSupport.ReferenceField<ArrayBufferViewGetByteLengthNodeGen$GetByteLengthData> getByteLength_cache;

    ArrayBufferViewGetByteLengthNodeGen$Inlined(InlineSupport.InlineTarget target) {
        super();
        assert target.getTargetClass().isAssignableFrom(ArrayBufferViewGetByteLengthNode.class);
        // Uses state field 0 of the target, 3 bits wide, one bit per specialization.
        this.state_0_ = target.getState(0, 3);
        // Field 1 of the target is the reference slot for the cached type data.
        this.getByteLength_cache = target.getReference(1, ArrayBufferViewGetByteLengthNodeGen$GetByteLengthData.class);
    }

    @Override
    public int executeInt(Node inliningTarget0, JSTypedArrayObject needsValidation, JSContext context) {
        // State is read through inliningTarget0, so this object itself keeps no per-use state.
        int state_0 = state_0_.get(inliningTarget0);
        if ((state_0 != 0)) {
            if ((state_0 & 0b1) != 0 /* cached array type */) {
                ArrayBufferViewGetByteLengthNodeGen$GetByteLengthData s1_ = getByteLength_cache.get(inliningTarget0);
                if (s1_ != null) {
                    // Matches only when the buffer is attached and the view's array type is the
                    // very same object as the cached one; identity is compared, not equality.
                    if ((!hasDetachedBuffer(needsValidation, context)) && ((s1_.cachedArray_) == (getArrayType(needsValidation)))) {
                        return getByteLength(needsValidation, context, s1_.cachedArray_);
                    }
                }
            }
            // Once this bit is set, any attached view is handled here whatever its array type.
            if ((state_0 & 0b10) != 0 /* generic, not detached */) {
                if ((!hasDetachedBuffer(needsValidation, context))) {
                    return getByteLengthOverLimit(needsValidation, context);
                }
            }
            if ((state_0 & 0b100) != 0 /* detached buffer */) {
                if (hasDetachedBuffer(needsValidation, context)) {
                    return getByteLengthDetached(needsValidation, context);
                }
            }
        }
        // No active path matched, so leave compiled code and invalidate it, because the state mask
        // is about to change.
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return executeAndSpecialize(inliningTarget0, needsValidation, context);
    }

    /**
     * Example: a first attached view of type A finds no cache, stores A, sets state 0b1 and
     * returns getByteLength for A. A later attached view of type B fails the match and is counted
     * against the limit of 1, so it gets no entry. It then falls to the generic path, leaving
     * state 0b10.
     */
    private int executeAndSpecialize(Node inliningTarget0, JSTypedArrayObject needsValidation, JSContext context) {
        int state_0 = state_0_.get(inliningTarget0);
        // Skipped once the generic bit is set, so a node that went generic never caches a type
        // again.
        if ((state_0 & 0b10) == 0) {
            while (true) {
                // at most one array type is cached
                int s1_limit_ = 1;
                // Counts an existing cache that does not match; with a limit of 1, such a mismatch
                // rules out a new entry.
                int s1_cachedArray_shared_ = 0;
                // The value read here is the expected value for the compare-and-set below.
                ArrayBufferViewGetByteLengthNodeGen$GetByteLengthData s1_original = getByteLength_cache.getVolatile(inliningTarget0);
                ArrayBufferViewGetByteLengthNodeGen$GetByteLengthData s1_ = s1_original;
                if (s1_ != null) {
                    if (!((!hasDetachedBuffer(needsValidation, context)) && ((s1_.cachedArray_) == (getArrayType(needsValidation))))) {
                        s1_cachedArray_shared_++;
                        s1_ = null;
                    }
                }
                if (s1_ == null) {
                    if (s1_cachedArray_shared_ < (s1_limit_) && (!hasDetachedBuffer(needsValidation, context))) {
                        TypedArray s1_cachedArray__ = getArrayType(needsValidation);
                        if ((s1_cachedArray__) == (getArrayType(needsValidation))) {
                            s1_ = new ArrayBufferViewGetByteLengthNodeGen$GetByteLengthData();
                            // A null array type throws NullPointerException here instead of being
                            // cached.
                            s1_.cachedArray_ = Objects.requireNonNull(s1_cachedArray__, "Specialization 'getByteLength(JSTypedArrayObject, JSContext, TypedArray)' cache 'cachedArray' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                            // Another thread replaced the cache since the read, so loop and test
                            // again against its new value.
                            if (!getByteLength_cache.compareAndSet(inliningTarget0, s1_original, s1_)) {
                                continue;
                            }
                            state_0 = state_0 | 0b1 /* add cached array type */;
                            state_0_.set(inliningTarget0, state_0);
                        }
                    }
                }
                if (s1_ != null) {
                    return getByteLength(needsValidation, context, s1_.cachedArray_);
                }
                break;
            }
        }
        // An attached view that could not use the cache drops the cache and bit 0 and switches to
        // the generic path for good.
        if (!hasDetachedBuffer(needsValidation, context)) {
            getByteLength_cache.set(inliningTarget0, null);
            state_0 = state_0 & 0xfffffffe /* remove cached array type */;
            state_0 = state_0 | 0b10 /* add generic, not detached */;
            state_0_.set(inliningTarget0, state_0);
            return getByteLengthOverLimit(needsValidation, context);
        }
        // Detached buffers get their own path; bit 2 is added beside whatever bits are already
        // set.
        if (hasDetachedBuffer(needsValidation, context)) {
            state_0 = state_0 | 0b100 /* add detached buffer */;
            state_0_.set(inliningTarget0, state_0);
            return getByteLengthDetached(needsValidation, context);
        }
        // Reached only if the two hasDetachedBuffer calls above give different answers.
        throw new UnsupportedSpecializationException(this, new Node[] {null, null, null}, inliningTarget0, needsValidation, context);
    }

    @Override
    public boolean isAdoptable() {
        // State lives in the inlining target's fields, so this instance is not adopted as a child
        // node.
        return false;
    }

    @Override
    public Introspection getIntrospectionData(Node node) {
        // Builds the DSL introspection record: a leading 0, then for each specialization its name,
        // a state byte and, for the cached path, the cached values.
        int state_0 = state_0_.get(node);
        Object[] getByteLengthData = new Object[3];
        getByteLengthData[0] = "getByteLength";
        if ((state_0 & 0b1) != 0) {
            getByteLengthData[1] = (byte) 1;
            ArrayList<Object> cached = new ArrayList<>();
            ArrayBufferViewGetByteLengthNodeGen$GetByteLengthData s1_ = getByteLength_cache.get(node);
            if (s1_ != null) {
                cached.add(Arrays.asList(new Object[]{s1_.cachedArray_}));
            }
            getByteLengthData[2] = cached;
        } else if ((state_0 & 0b10) != 0) {
            // Byte 2 reports the cached path as removed, since the generic path replaced it.
            getByteLengthData[1] = (byte) 2;
        } else {
            getByteLengthData[1] = (byte) 0;
        }
        Object[] overLimitData = new Object[3];
        overLimitData[0] = "getByteLengthOverLimit";
        overLimitData[1] = (state_0 & 0b10) != 0 ? (byte) 1 : (byte) 0;
        Object[] detachedData = new Object[3];
        detachedData[0] = "getByteLengthDetached";
        detachedData[1] = (state_0 & 0b100) != 0 ? (byte) 1 : (byte) 0;
        return Introspection.Provider.create(new Object[]{0, getByteLengthData, overLimitData, detachedData});
    }

}
